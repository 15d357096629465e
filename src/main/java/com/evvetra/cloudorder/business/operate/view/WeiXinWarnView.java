/*
 * Shows a full-screen warning popup with one of two images and reports whether the user accepted
 * or dismissed it. The constructor inflates the layout, registers two views with a shared click
 * listener and picks the image from type. show() centres the window over the activity view with id
 * layoutId. Each handled click calls sure() or cancel() on the caller's listener and then closes
 * the popup.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evvetra.cloudorder.R;

public class WeiXinWarnView {
	public interface WeiXinWarnListener {
		void sure();

		void cancel();
	}

	private Activity act;// 当前所在activity
	private PopupWindow popView;// popwindow 弹出框
	private int layoutId;// 当前activity的 layout的id
	private WeiXinWarnListener weiXinWarnListener;

	public WeiXinWarnView(Activity act, int layoutId,
			WeiXinWarnListener weiXinWarnListener, int type) {
		this.act = act;
		this.layoutId = layoutId;
		this.weiXinWarnListener = weiXinWarnListener;

		LayoutInflater mLayoutInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popview = (LinearLayout) mLayoutInflater.inflate(
				R.layout.view_weixin_warn, null);
		popView = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置允许在外点击消失
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		popview.findViewById(R.id.ll_weixin_wran).setOnClickListener(listener);
		popview.findViewById(R.id.iv_warn).setOnClickListener(listener);
		// type 1 selects bg_intro1; every other value, including 0 or a negative number, selects
		// bg_intro2.
		if (type == 1) {
			((ImageView) popview.findViewById(R.id.iv_warn))
					.setImageResource(R.drawable.bg_intro1);
		} else {
			((ImageView) popview.findViewById(R.id.iv_warn))
					.setImageResource(R.drawable.bg_intro2);
		}
	}

	public void show() {

		popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
	}

	/**
	 * The isShowing check makes a repeated call, such as one after a click has already closed the
	 * window, do nothing.
	 */
	public void close() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the image confirms and tapping the surrounding container cancels; any click,
			// matched or not, closes the popup afterwards.
			switch (v.getId()) {
			case R.id.iv_warn:
				weiXinWarnListener.sure();
				break;
			case R.id.ll_weixin_wran:
				weiXinWarnListener.cancel();
				break;
			default:
				break;
			}
			close();
		}
	};
}
