/*
 * Shows a full-screen popup over an activity that invites the user to join, and reports the join
 * choice to the caller. The constructor inflates the layout and wires four clickable views to one
 * shared listener; show() centres the window over the activity view whose id is layoutId. Every
 * click that reaches the listener closes the popup, with rl_bg and iv_join calling join() first
 * and ll_partner and iv_close only closing.
 */
package com.evvetra.cloudorder.business.operate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;

public class PartnerView {
	public interface PartnerListener{
		void join();
	}
	private Activity act;// 当前所在activity
	private PopupWindow popView;// popwindow 弹出框
	private int layoutId;// 当前activity的 layout的id
	private PartnerListener partnerListener;
	/**
	 * The listener field is set by its initializer before this constructor body runs, so it is
	 * non-null when it is handed to the four views below.
	 */
	public PartnerView(Activity act, int layoutId, PartnerListener partnerListener) {
		this.act = act;
		this.layoutId = layoutId;
		this.partnerListener =partnerListener;

		LayoutInflater mLayoutInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popview = (LinearLayout) mLayoutInflater.inflate(
				R.layout.view_partner, null);
		popView = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置允许在外点击消失
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		popview.findViewById(R.id.ll_partner).setOnClickListener(listener);
		popview.findViewById(R.id.iv_close).setOnClickListener(listener);
		popview.findViewById(R.id.iv_join).setOnClickListener(listener);
		popview.findViewById(R.id.rl_bg).setOnClickListener(listener);
	}

	public void show() {

		popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
	}

	public void close() {
		if (popView != null&&popView.isShowing()) {
			popView.dismiss();
		}
	}
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_bg:
				partnerListener.join();
				break;
			case R.id.iv_join:
				partnerListener.join();
				break;
			default:
				break;
			}
			close();
		}
	};
}
