/*
 * Refund or after-sales detail screen. It reads refundNo from the intent, binds the label views,
 * then asks RefundRequest for that refund. The response holds a refundInfo object, whose status,
 * type and shipping codes are turned into text by RefundRequest helpers. It also holds a
 * goodsInfoList array, where each goods entry becomes an inflated card followed by one row per
 * SKU. Each card header carries its goods id as a view tag, which the shared click listener reads
 * to open the goods info screen.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.order.request.RefundRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款/售后详情页
 */
public class RefundDetailActivity extends BaseActivity{
	
	private Activity act;
	
	/**
	 * Stays null when the intent has no refundNo extra, and is passed as is to the detail query.
	 */
	private String refundNo;//退款单号
	
	public TextView tv_refund_num;//退款单号
	public TextView tv_refund_status;//退款状态
	public TextView tv_ship_type;//发货状态
	public TextView tv_refund_addr;//退款地址
	public TextView tv_refund_type;//退款类型
	public TextView tv_refund_money;//退款金额
	public TextView tv_refund_result;//审批结果
	public TextView tv_refund_time;//退款时间
	
	public LinearLayout ll_refund_goods_list;
	
	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:// 返回
				act.finish();
				break;
			case R.id.ll_goods_top:// 商品详情
				// The tag was set to goodsId when the card was built, so the cast to String holds
				// for the cards wired by this screen.
				startActivity(new Intent(act, MallGoodsInfoActivity.class).putExtra("goodsId", (String) v.getTag()));
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_refund_detail);
		Intent intent=getIntent();
		if(intent.hasExtra("refundNo")){
			refundNo=intent.getStringExtra("refundNo");
		}
		// initView must run first so that the label fields are bound before the response callback
		// writes to them.
		initView();
		initRefundDetail();
	}

	private void initView(){
		this.findViewById(R.id.layout_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("售后详情");
		tv_refund_num=(TextView) findViewById(R.id.tv_refund_num);
		tv_refund_status=(TextView) findViewById(R.id.tv_refund_status);
		tv_ship_type=(TextView) findViewById(R.id.tv_ship_type);
		tv_refund_addr=(TextView) findViewById(R.id.tv_refund_addr);
		tv_refund_type=(TextView) findViewById(R.id.tv_refund_type);
		tv_refund_money=(TextView) findViewById(R.id.tv_refund_money);
		tv_refund_result=(TextView) findViewById(R.id.tv_refund_result);
		tv_refund_time=(TextView) findViewById(R.id.tv_refund_time);

		ll_refund_goods_list=(LinearLayout) findViewById(R.id.ll_refund_goods_list);
	}
	
	/**
	 * 退款详情
	 */
	private void initRefundDetail(){
		RefundRequest.queryDealerRefundInfoApp(act, refundNo, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				if(what==1){
					if(obj!=null){
						JSONObject json=(JSONObject) obj;
						// Besides what equal to 1, the body must carry returnCode 1; any other
						// code leaves the screen unchanged.
						if(json.optInt("returnCode")==1){
							JSONObject dataObj=json.optJSONObject("data");
							if(dataObj!=null){
								JSONObject refundJson=dataObj.optJSONObject("refundInfo");
								JSONArray goodsJson=dataObj.optJSONArray("goodsInfoList");
								tv_refund_num.setText(refundJson.optString("reNo"));
								// The address parts are joined with no separator, so province,
								// city, district and detail run together in one string.
								tv_refund_addr.setText(refundJson.optString("reAddrProvince")+
										refundJson.optString("reAddrCity")+refundJson.optString("reAddrDistrict")+
										refundJson.optString("reAddrDetail"));
								tv_refund_money.setText(refundJson.optString("reRefundMoney"));
								tv_refund_result.setText(refundJson.optString("reDicCode"));
								// Missing codes default to 0 before conversion to text.
								tv_refund_status.setText(RefundRequest.refundStatusToString(refundJson.optInt("reRefundStatus",0)));
								tv_refund_time.setText(refundJson.optString("reCreateTime"));
								tv_refund_type.setText(RefundRequest.refundTypeToString(refundJson.optInt("reType",0)));
								tv_ship_type.setText(RefundRequest.reShipToString(refundJson.optInt("reShipType",0)));

								// Clearing first keeps the goods list from doubling if the
								// callback runs more than once.
								ll_refund_goods_list.removeAllViews();
								for (int i = 0; i < goodsJson.length(); i++) {
									JSONObject glistjson=goodsJson.optJSONObject(i);
									JSONArray sarry=glistjson.optJSONArray("goodsSkuInfo");
									String goodsId=glistjson.optString("goodsId");
									String name=glistjson.optString("dogGoodsName");
									String url=glistjson.optString("dealerGoodsMainPhotoId");
									// Inflated with no parent, so the card is attached only by the
									// addView after its SKU rows are appended.
									LinearLayout layout=(LinearLayout) LayoutInflater.from(act).inflate(R.layout.fire_order_goods_item, null);
									// The tag carries this goods id to the click handler, letting
									// one listener serve every card.
									layout.findViewById(R.id.ll_goods_top).setTag(goodsId);
									layout.findViewById(R.id.ll_goods_top).setOnClickListener(clickListener);
									ImageView iv_goodspic=(ImageView) layout.findViewById(R.id.iv_goodspic);
									// The photo id is appended to a fixed download address as its
									// id query parameter.
									ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+url, iv_goodspic, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_hot_pro);
									TextView tv_goodsname=(TextView) layout.findViewById(R.id.tv_goodsname);
									tv_goodsname.setText(name);
									// Each SKU row is added to the card below its header, in array
									// order.
									for (int j = 0; j < sarry.length(); j++) {
										JSONObject sjson=sarry.optJSONObject(j);
										LinearLayout sl_output=(LinearLayout) LayoutInflater.from(act).inflate(R.layout.fire_order_goods_spec_item, null);
										TextView tv_spec=(TextView) sl_output.findViewById(R.id.tv_spec);
										TextView tv_price=(TextView) sl_output.findViewById(R.id.tv_price);
										TextView tv_num=(TextView) sl_output.findViewById(R.id.tv_num);
										tv_spec.setText(sjson.optString("specValStr"));
										// Price and count get a prefix; for example, price 12.5
										// and count 3 appear as ￥12.5 and x3.
										tv_price.setText("￥"+sjson.optString("dogGoodsPrice"));
										tv_num.setText("x"+sjson.optString("dogGoodsCount"));
										layout.addView(sl_output);
									}
									ll_refund_goods_list.addView(layout);
								}
							}
						}
					}
				}
			}
		});
	}
}
