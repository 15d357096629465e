/*
 * Shows a popup at the bottom of the screen where the user picks spec options and a quantity for
 * one product, then reports the choice. initGoodsInfo resets the picker and loads the product's
 * details. It fills in the image, name, base price and stock, builds the spec picker when specs
 * exist, and only then shows the popup. Each spec change updates priceJson, priceSpec and
 * inventory through the picker's listener, and the quantity control rolls back any count above
 * inventory. Confirm passes the id, spec ids, count and price to SpecOnSelectListener once the
 * selection matches the last priced one and stock covers the count.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.MallRequest;

import org.json.JSONObject;

public class SpecView {
	private PopupWindow popView;
	private RelativeLayout layout;
	private Activity act;
	private SpecChooseLinearLayout speclayout;
	private SpecOnSelectListener speclistener;
	private AddAndSubLinearLayout ads_num;
	/**
	 * priceJson and priceSpec hold the last price response and the selection it belongs to;
	 * confirm compares priceSpec with the current selection so it rejects a price fetched for an
	 * earlier choice.
	 */
	JSONObject priceJson;
	String priceSpec;

	JSONObject goodsinfo;
	JSONObject resultInfo;
	int[] location = new int[2];
	boolean hasspecs = false;
	/**
	 * The stock limit for quantity checks. It starts at 0, is set from the product details, and is
	 * then replaced by each priced spec's own stock.
	 */
	private int inventory = 0;
	View locaview;

	public SpecView(Activity activity, int layoutId, SpecOnSelectListener listener) {
		this.act = activity;
		this.speclistener = listener;
		locaview = act.findViewById(layoutId);
		locaview.getLocationOnScreen(location);

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(R.layout.view_spec, null);
		popView = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		layout.findViewById(R.id.pop_background).setOnClickListener(onClicklistener);
		layout.findViewById(R.id.layout_empty).setOnClickListener(onClicklistener);
		layout.findViewById(R.id.iv_close).setOnClickListener(onClicklistener);
		layout.findViewById(R.id.btn_confir).setOnClickListener(onClicklistener);
		speclayout = (SpecChooseLinearLayout) layout.findViewById(R.id.layout_spec);
		ads_num = (AddAndSubLinearLayout) layout.findViewById(R.id.ads_num);
		ads_num.setChangelistener(new AddAndSubLinearLayout.addAndSubChangeListener() {

			@Override
			public void onNumChange(int num, View v, AddAndSubLinearLayout.addAndSubChangeCompleteListener completeListener) {
				// A count above inventory is rolled back with a stock warning: with inventory 3, a
				// change to 4 is rolled back, while a change to 3 completes.
				if (num > inventory) {
					ToastUtil.showMessage(act, "商品库存不足");
					completeListener.rollbackNum();
				} else {
					completeListener.complete();
				}
			}

		});
		ads_num.initNum(1);
	}

	public void initGoodsInfo(final String goodsId) {

		// Clears the previous product's spec groups, price state and quantity before the request,
		// so none of them carry over to this product.
		speclayout.clearSpec();
		priceJson = null;
		priceSpec = null;
		ads_num.initNum(1);
		MallRequest.getGoodsDetail(goodsId, act, new HttpCompleteListener() {

			@Override
			public void onHttpComplete(int requestCode, Object result) {
				try {
					// Nothing is shown unless requestCode is 1; any returnCode other than 1 shows
					// an off-sale message and closes the popup.
					if (requestCode == 1) {
						JSONObject allinfo = (JSONObject) result;
						if (allinfo.optInt("returnCode") == 1) {
							resultInfo = allinfo.optJSONObject("data");
							goodsinfo = resultInfo.optJSONObject("goodsInfo");
							ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
									+ goodsinfo.optString("goodsMainPhoto"),
									(ImageView) layout.findViewById(R.id.iv_iamge));
							((TextView) layout.findViewById(R.id.tv_goodsName)).setText(goodsinfo.optString("goodsName"));
							inventory = goodsinfo.optInt("goodsInventory", 0);
							((TextView) layout.findViewById(R.id.tv_price)).setText("￥"
									+ StringUtil.fomatPrice(goodsinfo.optString("storePrice")));
							((TextView) layout.findViewById(R.id.tv_inventory)).setText("(库存" + inventory + ")");

							// specArray must be present; any exception in this block is caught and
							// logged, and show() is then never reached.
							if (resultInfo.optJSONArray("specArray").length() > 0) {
								hasspecs = true;
								speclayout.initSpecView(resultInfo.optJSONArray("specArray"), goodsId,
										new SpecChooseLinearLayout.SpecPriceChangeListener() {

											@Override
											public void specChange(JSONObject prices) {
												priceJson = prices;
												// Records the selection that is current when this
												// price arrives, which confirm later compares
												// against.
												priceSpec = speclayout.getSelectSpec(false);
												inventory = priceJson.optInt("goodsInventory", 0);
												((TextView) layout.findViewById(R.id.tv_price)).setText("￥"
														+ StringUtil.fomatPrice(priceJson.optString("goodsPrice")));
												((TextView) layout.findViewById(R.id.tv_inventory)).setText("(库存" + inventory + ")");

											}
										});
								layout.findViewById(R.id.layout_spec).setVisibility(View.VISIBLE);
								layout.findViewById(R.id.separate).setVisibility(View.VISIBLE);
							} else {
								hasspecs = false;
								layout.findViewById(R.id.layout_spec).setVisibility(View.GONE);
								layout.findViewById(R.id.separate).setVisibility(View.GONE);
							}
							show();
						} else {
							ToastUtil.showMessage(act, "该商品已下架");
							close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void show() {
		// Anchors at the bottom centre of the window that holds locaview.
		popView.showAtLocation(locaview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void close() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}

	public interface SpecOnSelectListener {
		/**
		 * Called when the selection is confirmed.
		 */
		public void onSpecSelect(String id, String specval, int num, String price);
	}

	View.OnClickListener onClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close:
				close();
				break;
			case R.id.btn_confir:
				// Confirm needs a positive count and loaded product info. With specs, every group
				// must have a choice and a price must have been fetched for exactly the current
				// selection; otherwise the tap has no effect, apart from the toast isChecked may
				// show for a missing group. Stock is checked again because a spec change can lower
				// inventory.
				if (ads_num.getNum() > 0) {
					if (goodsinfo != null) {
						if (hasspecs) {
							if (speclayout.isChecked() && priceJson != null
									&& speclayout.getSelectSpec(false).equals(priceSpec)) {
								if (inventory >= ads_num.getNum()) {
									if (speclistener != null)
										speclistener.onSpecSelect(goodsinfo.optString("id"),
												speclayout.getSelectSpec(false), ads_num.getNum(),
												priceJson.optString("goodsPrice"));
									close();
								} else {
									ToastUtil.showMessage(act, "商品库存不足");
								}
							}

						} else {
							// Without specs, an empty spec string and the product's store price
							// are reported.
							if (inventory >= ads_num.getNum()) {
								if (speclistener != null)
									speclistener.onSpecSelect(goodsinfo.optString("id"), "", ads_num.getNum(),
											goodsinfo.optString("storePrice"));
								close();
							} else {
								ToastUtil.showMessage(act, "商品库存不足");
							}
						}

					}
				} else {
					ToastUtil.showMessage(act, "请选择商品数量");
				}
				break;
			// layout_empty is registered too but falls to the default case, so taps on it are
			// consumed without closing the popup.
			case R.id.pop_background:
				close();
				break;
			default:
				break;
			}
		}

	};
}
