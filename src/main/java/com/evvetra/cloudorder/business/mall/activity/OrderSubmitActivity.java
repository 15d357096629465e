/*
 * Shows the outcome screen after an order is placed or paid for. It reads three intent extras:
 * orderId, type (0 means success, anything else failure) and payment (1 marks the payment flow).
 * It then fetches the order to fill in its number, count and total. The outcome title, icon and
 * colour are set only inside the response callback, so a failed or ignored request leaves no
 * outcome title set. The click handler also branches on type, sending success to the order detail
 * screen and failure to the online payment screen, and each time finishes this screen.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单成功/失败
 */
public class OrderSubmitActivity extends BaseActivity {

	private String orderId;
	private Activity act;//上下文
	/**
	 * Read from the intent with default 0, so a caller that omits the extra is treated as a
	 * success.
	 */
	private int type ;
	/**
	 * Set to 1 by the payment screen, which switches the titles from order wording to payment
	 * wording; defaults to 0.
	 */
	private int payment;
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back://返回
				act.finish();
				break;
			case R.id.tv_return://返回首页
				// Opens the main screen with fragmentIndex 0 and finishes this one, so Back does
				// not return to the result page.
				Intent intent=new Intent(act,MineMainActivity.class);
				intent.putExtra("fragmentIndex", 0);
				startActivity(intent);
				act.finish();
				break;
			case R.id.tv_look_order://查看详情
				// The same button serves both outcomes; on failure the callback relabels it to
				// continue paying, and here it reopens the online payment screen for the same
				// order.
				if(type==0){//成功
					Intent intent1=new Intent(act,OrderDetailActivity.class);
					intent1.putExtra("orderId", orderId);
					startActivity(intent1);
					act.finish();
				}else{//失败
					Intent payAgain=new Intent(act,PayOnlineActivity.class);
					payAgain.putExtra("orderId", orderId);
					startActivity(payAgain);
					act.finish();
				}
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
		setContentView(R.layout.activity_order_submit);
		initView();
	}

	private void initView(){
		//事件监听
		this.findViewById(R.id.layout_back).setOnClickListener(clickListener);
		this.findViewById(R.id.tv_return).setOnClickListener(clickListener);
		this.findViewById(R.id.tv_look_order).setOnClickListener(clickListener);
		//获取从上个界面传过来的订单类型0:成功；1:失败
		Intent intent=getIntent();
		// orderId may be null if the extra is absent; it is passed straight to the order query.
		orderId=intent.getStringExtra("orderId");
		type=intent.getIntExtra("type", 0);
		payment=intent.getIntExtra("payment", 0);
		
		initOrder();
	}
	
	private void initOrder() {
		OrderRequset.queryOrderByOrderId(orderId, act, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				// Only responses with what equal to 1 and a non-null body are handled; anything
				// else leaves the screen untouched.
				if(what==1){
					if(obj!=null){
						JSONObject json=(JSONObject) obj;
						JSONObject ojson=json.optJSONObject("data");
						try {
							if(ojson!=null){
								// getJSONObject throws if dealerOrder is missing, which jumps to
								// the catch before any label is set.
								JSONObject djson=ojson.getJSONObject("dealerOrder");
								//订单总数/总金额
								((TextView)findViewById(R.id.tv_order_num)).setText(ojson.optString("dealerOrderTotalNum"));
								((TextView)findViewById(R.id.tv_order_id)).setText(djson.optString("dOrderNo"));
								((TextView)findViewById(R.id.tv_order_money)).setText("￥"+djson.optString("dOrderTotalPrice"));
								if(type==0){//成功
									if(payment==1){
										((TextView)findViewById(R.id.title_txt)).setText("支付成功");
										((TextView)findViewById(R.id.tv_title)).setText("支付成功");
									}else{
										((TextView)findViewById(R.id.title_txt)).setText("下单成功");
										((TextView)findViewById(R.id.tv_title)).setText("下单成功");
									}

									// The start time row is shown only when the value is
									// non-empty; otherwise the whole row is hidden rather than
									// left blank.
									if(djson.optString("dStartTime")!=null&&!"".equals(djson.optString("dStartTime"))){
										((TextView)findViewById(R.id.tv_order_time)).setText(djson.optString("dStartTime"));
									}else{
										findViewById(R.id.ll_order_time).setVisibility(View.GONE);
									}
									((ImageView)findViewById(R.id.iv_pic)).setImageResource(R.drawable.icon_order_passed);
								}else{//失败
									// A failed outcome never shows the order time row.
									findViewById(R.id.ll_order_time).setVisibility(View.GONE);
									if(payment==1){
										((TextView)findViewById(R.id.title_txt)).setText("支付失败");
										((TextView)findViewById(R.id.tv_title)).setText("支付失败");
									}else{
										((TextView)findViewById(R.id.title_txt)).setText("下单失败");
										((TextView)findViewById(R.id.tv_title)).setText("下单失败");
									}

									((TextView)findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#ed1236"));
									((ImageView)findViewById(R.id.iv_pic)).setImageResource(R.drawable.icon_order_nopassed);
									((TextView)findViewById(R.id.tv_look_order)).setText("继续支付");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}
				}
			}
		});
	}
}
