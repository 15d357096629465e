/*
 * Lets the user pick one of three invoice options (0, 1 or 2 in type), prefills the chosen form
 * from the server, and submits it. onCreate reads the starting option from the launching intent
 * and binds the views. It then calls changePic, which toggles the selection icons and form panels
 * and, the first time each form is shown, fills it from the dealer's saved invoice list.
 * Confirming validates the visible form and posts it with CartRequest. On success it hands the
 * option, a display title and the server's invoice id back to the caller as a RESULT_OK result and
 * finishes. The static type field is the state every step reads.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity {

	private LinearLayout ll_common;
	private LinearLayout ll_add;
	/**
	 * Kept so the anonymous listeners and network callbacks can use the activity as a Context and
	 * call finish on it.
	 */
	private Activity act;
	private EditText et_invoice_account, et_invoice_addr, et_invoice_bank,
			et_invoice_commpany, et_invoice_tax, et_invoice_title;
	private int invoiceId = 0;
    /**
     * The plain-form prefill request is sent only while this is zero. It is bumped right after the
     * request is issued, not on success, so a failed load is not repeated while this screen lives.
     */
    private int commonFlag = 0;
    /**
     * Same send-once guard as commonFlag, for the fields of option 2.
     */
    private int addFlag = 0;
	private ImageView iv_add_invoice, iv_common_invoice, iv_no_invoice;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives it. onCreate
	 * overwrites it from the intent each time the screen opens.
	 */
	private static int type = 0; // 0不开发票 1 普通发票 2 增票
	private TextView tv_sure;

	private static final int INVOICE_RETURN_FLAG = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.invoice_activity);
		// A missing extra defaults to 0, so the screen then opens with no form panel shown.
		type = getIntent().getIntExtra("type", 0);
		initView();
		// Must follow initView, because changePic dereferences the image and layout fields that
		// initView assigns.
		changePic();
	}

	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("发票");
		findViewById(R.id.ll_no_invoice).setOnClickListener(clickListener);
		findViewById(R.id.ll_common_invoice).setOnClickListener(clickListener);
		findViewById(R.id.ll_add_invoice).setOnClickListener(clickListener);

		ll_common = (LinearLayout) findViewById(R.id.ll_common);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(clickListener);
		et_invoice_account = (EditText) findViewById(R.id.et_invoice_account);
		et_invoice_addr = (EditText) findViewById(R.id.et_invoice_addr);
		et_invoice_bank = (EditText) findViewById(R.id.et_invoice_bank);
		et_invoice_commpany = (EditText) findViewById(R.id.et_invoice_commpany);
		et_invoice_tax = (EditText) findViewById(R.id.et_invoice_tax);
		et_invoice_title = (EditText) findViewById(R.id.et_invoice_title);
		iv_add_invoice = (ImageView) findViewById(R.id.iv_add_invoice);
		iv_common_invoice = (ImageView) findViewById(R.id.iv_common_invoice);
		iv_no_invoice = (ImageView) findViewById(R.id.iv_no_invoice);
	}

	/**
	 * Routes every click on the screen. Back finishes without a result, the three option rows set
	 * type and redraw, and the confirm button validates and submits.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.ll_no_invoice:
				type = 0;
				changePic();
				break;
			case R.id.ll_common_invoice:
				type = 1;
				changePic();
				break;
			case R.id.ll_add_invoice:
				type = 2;
				changePic();
				break;
			case R.id.tv_sure:
				// When this check fails, control skips the whole submit block and falls through to
				// default, which just breaks.
				boolean flag = checkBeforeSubmit();
				if(flag){
				final String invoice_title = et_invoice_title.getText()
						.toString();
				final String invoice_bank = et_invoice_bank.getText()
						.toString();
				final String invoice_account = et_invoice_account.getText()
						.toString();
				final String invoice_commpany = et_invoice_commpany.getText()
						.toString();
				final String invoice_addr = et_invoice_addr.getText().toString();
				final String invoice_tax = et_invoice_tax.getText().toString();
				// A break inside these checks leaves the switch itself, so nothing is sent when a
				// required field is empty.
				if (type == 1) {
					if (StringUtil.isEmpty(invoice_title)) {
						Toast.makeText(act, "发票抬头不能为空", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} else if (type == 2) {
					if (StringUtil.isEmpty(invoice_bank)) {
						Toast.makeText(act, "开户行不能为空", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (StringUtil.isEmpty(invoice_account)) {
						Toast.makeText(act, "银行账号不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isEmpty(invoice_commpany)) {
						Toast.makeText(act, "公司名称不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (StringUtil.isEmpty(invoice_addr)) {
						Toast.makeText(act, "注册地址不能为空", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (StringUtil.isEmpty(invoice_tax)) {
						Toast.makeText(act, "增值税号不能为空", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}

				// Copied into a final local because type is static and can change through another
				// tap before the asynchronous reply arrives.
				final int submitType = type;
				// Option 0 is sent as "3" and the others as their own number, e.g. type 2 becomes
				// "2".
				String invoiceType = type==0?"3":type+"";
				CartRequest.insertDealerOrderInvoice(invoiceType, invoice_title,
						invoice_bank, invoice_account, invoice_commpany,
						invoice_addr, invoice_tax, act,
						new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {
								// A result is produced only when the request reports what == 1 and
								// the body's returnCode is 1. Any other reply leaves the screen
								// open with no message.
								if (what == 1
										&& obj != null) {
									JSONObject json = (JSONObject) obj;
									if (json.optInt("returnCode") == 1) {
										// The launching intent is reused as the result intent.
										// putExtras merges the bundle into its existing extras,
										// and the bundle's "type" replaces the one passed in.
										Intent intent = getIntent();
										Bundle bundle = new Bundle();
										bundle.putInt("type", submitType);
										// The title returned is the invoice heading for option 1
										// and the company name for option 2. Option 0 returns no
										// title.
										if (submitType == 1) {
											bundle.putString("title",
													invoice_title);
										}
										if (submitType == 2) {
											bundle.putString("title",
													invoice_commpany);
										}
										// If the reply has no "data" key, getString throws and the
										// id is left out, but the result is still returned and the
										// screen closes.
										try {
											bundle.putString("invoiceId",
													json.getString("data"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										act.finish();
									}

								}
							}
						});
				
				break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Checks only the fields of the selected option, stopping at the first empty one. It shows a
	 * toast for that field and returns false. Option 0 always passes.
	 */
	private boolean checkBeforeSubmit() {
		boolean flag = true;
		if (type == 1) {
			String invoice_title = et_invoice_title.getText()
					.toString();
			if (StringUtil.isEmpty(invoice_title)) {
				Toast.makeText(act, "请填写发票抬头", Toast.LENGTH_SHORT)
						.show();
				flag = false;
				return flag;
			}
		}
		
		if(type == 2){
			String invoice_bank = et_invoice_bank.getText()
					.toString();
			String invoice_account = et_invoice_account.getText()
					.toString();
			String invoice_commpany = et_invoice_commpany.getText()
					.toString();
			String invoice_addr = et_invoice_addr.getText().toString();
			String invoice_tax = et_invoice_tax.getText().toString();
			if(StringUtil.isEmpty(invoice_bank)){
				Toast.makeText(act, "请输入银行名称", Toast.LENGTH_SHORT)
				.show();
				flag = false;
				return flag;
			}
			if(StringUtil.isEmpty(invoice_account)){
				Toast.makeText(act, "请填写银行账号", Toast.LENGTH_SHORT)
				.show();
				flag = false;
				return flag;
			}
			if(StringUtil.isEmpty(invoice_commpany)){
				Toast.makeText(act, "请填写公司名称", Toast.LENGTH_SHORT)
				.show();
				flag = false;
				return flag;
			}
			if(StringUtil.isEmpty(invoice_addr)){
				Toast.makeText(act, "请填写注册地址", Toast.LENGTH_SHORT)
				.show();
				flag = false;
				return flag;
			}
			if(StringUtil.isEmpty(invoice_tax)){
				Toast.makeText(act, "请填写增值税号", Toast.LENGTH_SHORT)
				.show();
				flag = false;
				return flag;
			}
		}
		
		return flag;
	}

	/**
	 * Redraws the option state from type. All three icons are reset first so exactly one ends up
	 * selected, and any value other than 0 or 1 is shown as option 2.
	 */
	private void changePic() {
		iv_add_invoice.setImageResource(R.drawable.icon_unselect);
		iv_common_invoice.setImageResource(R.drawable.icon_unselect);
		iv_no_invoice.setImageResource(R.drawable.icon_unselect);
		if (type == 0) {
			iv_no_invoice.setImageResource(R.drawable.icon_select);
			ll_common.setVisibility(View.GONE);
			ll_add.setVisibility(View.GONE);
		} else if (type == 1) {
			iv_common_invoice.setImageResource(R.drawable.icon_select);
			ll_common.setVisibility(View.VISIBLE);
			ll_add.setVisibility(View.GONE);
		} else {
			iv_add_invoice.setImageResource(R.drawable.icon_select);
			ll_common.setVisibility(View.GONE);
			ll_add.setVisibility(View.VISIBLE);
		}
		// Prefill runs only for options that have a form, and at most once per option per activity
		// instance thanks to commonFlag and addFlag.
		if (type != 0) {
			if (type == 1) {
				if(commonFlag<=0){
				// The saved invoice list is queried with the option number as its type argument,
				// and only the first entry of the reply is used.
				CartRequest.queryDealerOrderInvoiceList("0", type + "", "100",
						act, new HttpCompleteListener() {

							@Override
							public void onHttpComplete(int what, Object obj) {
								if (what == 1
										&& obj != null) {
									JSONObject json = (JSONObject) obj;
									if (json.optInt("returnCode") == 1) {
										JSONArray data = json.optJSONArray("data");
										if (data != null) {
											try {
												// An empty array makes getJSONObject(0) throw, which
												// is caught, so the field keeps its text. A found
												// entry overwrites whatever the user has already
												// typed.
												JSONObject jo = data.getJSONObject(0);
												et_invoice_title.setText(jo
														.optString("dInvoiceInfo"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								}
							}
						});
				commonFlag++;
				}
			}else if( type == 2){
				if(addFlag<=0){
				CartRequest.queryDealerOrderInvoiceList("0", type + "", "100",
						act, new HttpCompleteListener() {

							@Override
							public void onHttpComplete(int what, Object obj) {
								if (what == 1
										&& obj != null) {
									JSONObject json = (JSONObject) obj;
									if (json.optInt("returnCode") == 1) {
										JSONArray data = json.optJSONArray("data");
										if (data != null) {
											try {
												// The five option-2 fields are copied from the first
												// saved entry. Each becomes an empty string when its
												// key is missing, since optString returns "" rather
												// than null.
												JSONObject jo = data.getJSONObject(0);
												et_invoice_bank.setText(jo
														.optString("dInvoiceBank"));
												et_invoice_account
														.setText(jo.optString("dInvoiceBankNum"));
												et_invoice_commpany
														.setText(jo.optString("dInvoiceCompany"));
												et_invoice_addr.setText(jo
														.optString("dInvoiceCompanyAddress"));
												String invoice_tax = et_invoice_tax.getText().toString();
												et_invoice_tax.setText(jo.optString("dInvoiceNo"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						});
				addFlag++;
				}
			}
		}
	}

	/**
	 * Hides the soft keyboard when a press lands outside the focused input, as judged by
	 * HidenKeyBoardUtil.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN runs the keyboard check and the normal super dispatch. Every other
		// action goes straight to the window's view tree and, when no view consumes it, to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// getSystemService may return null, so the hide call is guarded.
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
