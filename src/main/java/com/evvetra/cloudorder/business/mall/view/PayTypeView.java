/*
 * Full-screen popup offering two payment choices, shown centered over a view in the host activity.
 * The constructor inflates the popup and routes clicks on both options and on the background
 * through one listener. That listener reports 1 for tv_online and 2 for tv_money to the
 * PaymentSelectListener and then closes the popup. A background click only closes it.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class PayTypeView {

	private PopupWindow popView;
	
	private TextView tv_online,tv_money;
	
	private Activity act;
	
	private PaymentSelectListener paymentSelectListener;
	
	private int layoutId;
    View.OnClickListener onClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_money:
				if (paymentSelectListener != null)
					paymentSelectListener.photoSelected(2);
				break;
			case R.id.tv_online:
				if (paymentSelectListener != null)
					paymentSelectListener.photoSelected(1);
				break;
			}
			// Runs after every click, including the background, which has no case of its own.
			close();
		}
	};
	
	public PayTypeView(final Activity act,int layoutId,PaymentSelectListener paymentSelectListener) {
		this.act = act;
		this.layoutId = layoutId;
		this.paymentSelectListener = paymentSelectListener;
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_pay_type, null);
		popView = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// On Android, PopupWindow needs a background drawable for outside touches to dismiss it,
		// which setOutsideTouchable enables.
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		tv_online = (TextView)layout.findViewById(R.id.tv_online);
		tv_money = (TextView)layout.findViewById(R.id.tv_money);
		layout.findViewById(R.id.pop_background).setOnClickListener(onClicklistener);
		tv_online.setOnClickListener(onClicklistener);
		tv_money.setOnClickListener(onClicklistener);
	}
	
	
	/**
	 * 
	 * 显示popwindow
	 *
	 */
	public void show(){
		// layoutId must name a view in the activity's current content; that view serves as the
		// parent the popup is attached to.
		popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 
	 * 关闭popwindow
	 *
	 */
	public void close(){
		// Does nothing when the popup is not showing, so the click listener can call it
		// unconditionally.
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}

	/**
	 * Sets the labels of the two options only; the payType codes reported on click stay 1 and 2.
	 */
	public void setText(String online,String money){
		tv_money.setText(money);
		tv_online.setText(online);
	}
	

	/**
	 * 支付类型选择接口
	 */
	public interface PaymentSelectListener {
		//1：线上支付 2：货到付款
	    public void photoSelected(int payType);
	}
	
}
