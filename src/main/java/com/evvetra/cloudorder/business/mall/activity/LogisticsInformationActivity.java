/*
 * Shows shipment details for the delivery whose id arrives as the "sentId" extra. onCreate binds
 * the views and configures the WebView, then initDate requests the delivery detail through
 * OrderRequset. The callback fills the number, company, dispatch-time and expected-arrival labels
 * and picks a layout from deliveryType. Types 1 and 2 show a timeline built from the detail list.
 * Type 3 hides that timeline and loads an external tracking page in the WebView, where injected
 * script hides parts of the page. The copy and link buttons act on whatever text their labels
 * currently show.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsInformationActivity extends BaseActivity{

	private Activity act;
	private TextView tv_sent_no;
	private TextView tv_sent_company;
	private TextView tv_sent_company_name;
	private TextView tv_sent_time;
	private TextView tv_wish_time;
	private TextView tv_copy;
	private TextView tv_net;
	private LinearLayout ll_sent_line;
	private LinearLayout ll_logistics;
	private LinearLayout ll_logistics_webview;
	/**
	 * Read once in onCreate and passed unchanged to the detail request; it is null if the extra is
	 * absent.
	 */
	private String sentId;
	private WebView wv_logistics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_logistics_information);
		sentId = getIntent().getStringExtra("sentId");
		initView();
		initDate();
	}
	private void initDate() {
		// The UI is filled only when the reply has what == 1, returnCode 1 and a data object.
		// Otherwise the labels keep their layout defaults.
		OrderRequset.queryDealerOrderDeliveryDetailInfo(act, sentId,new 
				HttpCompleteListener() {
					
					public void onHttpComplete(int what, Object obj) {
						if (what == 1
								&& obj != null) {
							JSONObject json = (JSONObject) obj;
							if (json.optInt("returnCode") == 1) {
								JSONObject data = json.optJSONObject("data");
								if(data != null){
									JSONObject deliveryInfo = data.optJSONObject("deliveryInfo");
									// The three deliveryType checks are separate ifs. A value
									// outside 1 to 3 changes no visibility, and only the time
									// labels and the timeline below get filled.
									if(deliveryInfo.optInt("deliveryType",0) == 1){
										ll_sent_line.setVisibility(View.VISIBLE);
										ll_logistics.setVisibility(View.GONE);
										tv_sent_company.setVisibility(View.GONE);
										// INVISIBLE rather than GONE, so the copy button keeps its
										// space and the row does not shift.
										tv_copy.setVisibility(View.INVISIBLE);
										tv_sent_no.setText(StringUtil.isEmpty(deliveryInfo.optString("dLogisticsNumber")) ? "暂无"  : deliveryInfo.optString("dLogisticsNumber"));
										tv_sent_company_name.setText("集团配送");
									}
									if(deliveryInfo.optInt("deliveryType",0) == 2){
										ll_sent_line.setVisibility(View.VISIBLE);
										ll_logistics.setVisibility(View.GONE);
										tv_sent_company.setVisibility(View.VISIBLE);
										tv_sent_company.setText("网点配送");
										tv_copy.setVisibility(View.INVISIBLE);
										tv_sent_no.setText(StringUtil.isEmpty(deliveryInfo.optString("dNo")) ? "暂无"  : deliveryInfo.optString("dNo"));
										// A non-empty company name is wrapped in parentheses, e.g.
										// "X" becomes "(X)". An empty name leaves the label blank.
										tv_sent_company_name.setText(StringUtil.isEmpty(deliveryInfo.optString("transportCompanyName")) ? ""  : "("+ deliveryInfo.optString("transportCompanyName") + ")");
									}
									if(deliveryInfo.optInt("deliveryType",0) == 3){
										ll_sent_line.setVisibility(View.GONE);
										ll_logistics_webview.setVisibility(View.VISIBLE);
										tv_sent_company.setVisibility(View.VISIBLE);
										tv_copy.setVisibility(View.VISIBLE);
										String dLogisticsNumber = deliveryInfo.optString("dLogisticsNumber");
										// optString returns an empty string for a missing key, so
										// a missing number takes this branch, which shows the
										// placeholder and hides the copy button.
										if(dLogisticsNumber == null || "".equals(deliveryInfo.optString("dLogisticsNumber"))){
											tv_sent_no.setText("暂无" );
											tv_copy.setVisibility(View.INVISIBLE);
										}else{
											tv_sent_no.setText(dLogisticsNumber);
											String dLogisticsCompany = deliveryInfo.optString("dLogisticsCompany");
											// The tracking page is loaded only when a number
											// exists, with the company code and the number placed
											// in its query string.
											wv_logistics.loadUrl("http://m.kuaidi100.com/index_all.html?type=" + dLogisticsCompany +"&postid=" + dLogisticsNumber +"#result");
											
										}
										if(deliveryInfo.optString("transportCompanyName") == null || "".equals(deliveryInfo.optString("transportCompanyName"))){
											tv_sent_company_name.setText("");
										}else{
											tv_sent_company_name.setText("("+ deliveryInfo.optString("transportCompanyName") + ")");
										}
									}
									tv_sent_time.setText(StringUtil.isEmpty(deliveryInfo.optString("deliverySentGoodsTime")) ? "暂无"  : deliveryInfo.optString("deliverySentGoodsTime"));
									// The arrival time is cut to its first ten characters (indexes
									// 0 to 9), and anything after them is dropped.
									tv_wish_time.setText(StringUtil.isEmpty(deliveryInfo.optString("deliveryArriveTime")) ? "暂无"  : deliveryInfo.optString("deliveryArriveTime").substring(0, 10));
									JSONArray deliveryDetailList = data.optJSONArray("deliveryDetailList");
									// Cleared first so the layout holds only rows from this reply.
									// The timeline is still built for type 3, even though its
									// container was just hidden.
									ll_sent_line.removeAllViews();
									for(int i = 0; deliveryDetailList != null && i < deliveryDetailList.length(); i++){
										JSONObject deliveryDetail = deliveryDetailList.optJSONObject(i);
										LinearLayout view = null;
										TextView tv_text = null;
										TextView tv_time = null;
										// The first entry uses the top-row layout and every later
										// entry the normal-row layout, so the first row of the
										// list looks different.
										if(i == 0){
											view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.logistics_information_item_top,null);
											 tv_text = (TextView) view.findViewById(R.id.tv_text);
											 tv_time = (TextView) view.findViewById(R.id.tv_time);
										}else{
											view = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.logistics_information_item_narmol,null);
											 tv_text = (TextView) view.findViewById(R.id.tv_text);
											 tv_time = (TextView) view.findViewById(R.id.tv_time);
										}
										tv_text.setText(deliveryDetail.optString("dDetailRecord"));
										tv_time.setText(deliveryDetail.optString("dDetailAddTime"));
										ll_sent_line.addView(view);
									}
								}
							}
						}
					}
		});
		
	}
	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("物流详情");
		tv_sent_no = (TextView) findViewById(R.id.tv_sent_no);
		tv_copy = (TextView) findViewById(R.id.tv_copy);
		tv_copy.setOnClickListener(clickListener);
		tv_net = (TextView) findViewById(R.id.tv_net);
		tv_net.setOnClickListener(clickListener);
		tv_sent_company = (TextView) findViewById(R.id.tv_sent_company);
		tv_sent_company_name = (TextView) findViewById(R.id.tv_sent_company_name);
		tv_sent_time = (TextView) findViewById(R.id.tv_sent_time);
		tv_wish_time = (TextView) findViewById(R.id.tv_wish_time);
		ll_logistics = (LinearLayout) findViewById(R.id.ll_logistics);
		ll_logistics_webview = (LinearLayout) findViewById(R.id.ll_logistics_webview);
		wv_logistics = (WebView) findViewById(R.id.wv_logistics);
		initWebView();
		ll_sent_line = (LinearLayout) findViewById(R.id.ll_sent_line);
	}

	 /**
	  * JavaScript must be on for the injected script to run. The two viewport settings scale the
	  * page to the WebView's width.
	  */
	 private void initWebView() {  
	        WebSettings settings = wv_logistics.getSettings();  
	        settings.setJavaScriptEnabled(true);  
	        settings.setUseWideViewPort(true);  
	        settings.setLoadWithOverviewMode(true);  
	      
	       
	        // The same script runs on every progress update and again when the page finishes, so
	        // the targeted elements stay hidden while the page renders. It relies on the loaded
	        // page providing jQuery as $.
	        wv_logistics.setWebChromeClient(new WebChromeClient() {  
	            @Override  
	            public void onProgressChanged(WebView view, int newProgress) {  
	                super.onProgressChanged(view, newProgress);  
	                // Hides a save button, the header and the second child div of the primary
	                // content block, then pulls the content up 60 pixels to close the header gap.
	                wv_logistics.loadUrl("javascript:"
						+ "$('#saveBtn').hide();$('.ui-header').hide();$('.ui-content').css('margin-top','-60px');"
						+ "$($('.content-primary').children('div')[1]).hide();");
	            }  
	        });  
	        
	        
	        wv_logistics.setWebViewClient(new WebViewClient(){ 
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wv_logistics.loadUrl("javascript:"
						+ "$('#saveBtn').hide();$('.ui-header').hide();$('.ui-content').css('margin-top','-60px');"
						+ "$($('.content-primary').children('div')[1]).hide();");
			} });
	    }
	
	/**
	 * Back finishes the screen, copy puts the shown number on the clipboard, and the link label
	 * opens its own text as an address.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.tv_copy:
				// Uses the older android.text ClipboardManager and copies exactly what tv_sent_no
				// currently displays.
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cm.setText(tv_sent_no.getText());
				Toast.makeText(act, "复制成功", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.tv_net:
				// The label's own text becomes the target address through Uri.parse, with no
				// checks on it.
				String url = tv_net.getText().toString();
		        Intent intent = new Intent();        
		        intent.setData(Uri.parse(url));    
		        intent.setAction(Intent.ACTION_VIEW);
		        startActivity(intent); //启动浏览器
				break;
			default:
				break;
			}
		}
	};
}
