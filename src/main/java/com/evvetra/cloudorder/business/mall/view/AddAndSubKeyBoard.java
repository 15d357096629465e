/*
 * Shows a full-screen popup keypad for typing a quantity and hands the confirmed number to an
 * OnKeyboradListener. The constructor inflates the keypad, looks up the anchor view inside the
 * given parent and wires every key. The text of key_num is the only record of the number being
 * typed: show() seeds it, digit keys grow it through add(), the back key shrinks it through
 * remove(), and the confirm key parses it, notifies the listener and then dismisses the popup.
 */
package com.evvetra.cloudorder.business.mall.view;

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
import com.evvetra.cloudorder.base.util.StringUtil;

/**
 *数据输入框
 */
public class AddAndSubKeyBoard {

	int[] location = new int[2];
	private PopupWindow popView;
	TextView key_num;
	private RelativeLayout layout;
	OnKeyboradListener keyboradListener;
	private View parentview;
	View locaview;

	public interface OnKeyboradListener {
		public void onNumComplete(int num);
	}

	public AddAndSubKeyBoard(View view, int viewid, OnKeyboradListener keyboradListener) {
		this.parentview = view;
		this.keyboradListener = keyboradListener;
		// The anchor must be a descendant of the given parent (or the parent itself); show() uses
		// it only to reach a window to attach the popup to.
		locaview = parentview.findViewById(viewid);
		locaview.getLocationOnScreen(location);
		LayoutInflater inflater = (LayoutInflater) parentview.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(R.layout.view_keyboard, null);
		popView = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A PopupWindow needs a background for setOutsideTouchable to dismiss it, so an empty
		// drawable is set rather than none.
		popView.setBackgroundDrawable(new BitmapDrawable()); // 设置空的背景
		popView.setOutsideTouchable(true); // 点击外边可取消

		layout.findViewById(R.id.pop_background).setOnClickListener(onClicklistener); // 点击关闭
		// This click reaches the default branch and does nothing, but it consumes taps on the
		// keypad body so they never reach pop_background, which would close the popup.
		layout.findViewById(R.id.layout_empty).setOnClickListener(onClicklistener); // 拦截点击
		key_num = (TextView) layout.findViewById(R.id.key_num); // 输入数量
		layout.findViewById(R.id.key_sure).setOnClickListener(onClicklistener); // 确定
		layout.findViewById(R.id.key_back).setOnClickListener(onClicklistener);// 退格

		layout.findViewById(R.id.key_0).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_1).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_2).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_3).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_4).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_5).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_6).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_7).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_8).setOnClickListener(onNumClistener);
		layout.findViewById(R.id.key_9).setOnClickListener(onNumClistener);
	}

	/**
	 * Overwrites whatever was typed earlier, so an entry abandoned without confirming is discarded
	 * on the next show.
	 */
	public void show(int num) {
		key_num.setText(String.valueOf(num));
		popView.showAtLocation(locaview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void close() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}

	View.OnClickListener onClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.key_sure:
					// Falls back to 1 only when the display is empty; a display of "0" confirms 0.
					int num=1;
					if (StringUtil.isNotEmpty(key_num.getText().toString())) {
						num =Integer.valueOf(key_num.getText().toString());
					}
					if (keyboradListener!=null) {
						keyboradListener.onNumComplete(num);
					}
					// Called after the listener so the callback runs while the popup is still
					// showing.
					close();
					break;

				case R.id.key_back:
					remove();
					break;

				case R.id.pop_background:
					close();
					break;

				default:
					break;
			}
		}
	};

	View.OnClickListener onNumClistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.key_0:
					add(0);
					break;

				case R.id.key_1:
					add(1);
					break;

				case R.id.key_2:
					add(2);
					break;
				case R.id.key_3:
					add(3);
					break;
				case R.id.key_4:
					add(4);
					break;
				case R.id.key_5:
					add(5);
					break;
				case R.id.key_6:
					add(6);
					break;
				case R.id.key_7:
					add(7);
					break;
				case R.id.key_8:
					add(8);
					break;
				case R.id.key_9:
					add(9);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The length check allows at most six digits, so the largest value is 999999 and Integer
	 * parsing cannot overflow. Parsing and reformatting drops a leading zero: "0" plus 5 gives
	 * "05", shown as "5"; pressing 0 on "0" leaves "0".
	 */
	public void add(int number) {
		String numstr = key_num.getText().toString();
		if (numstr.length() < 6) {
			numstr = numstr + String.valueOf(number);
			key_num.setText(String.valueOf(Integer.valueOf(numstr)));
		}
	}

	/**
	 * Drops the last character, and an empty result shows "0": "123" becomes "12", "7" becomes
	 * "0". If what remains cannot be parsed, such as "-" left from "-5", the catch also shows "0".
	 */
	public void remove() {
		String numstr = key_num.getText().toString();
		if (StringUtil.isEmpty(numstr)) {
			key_num.setText(String.valueOf(0));
		} else {
			numstr = numstr.substring(0, numstr.length() - 1);
			if (StringUtil.isEmpty(numstr)) {
				key_num.setText(String.valueOf(0));
			} else {
				try {
					key_num.setText(String.valueOf(Integer.valueOf(numstr)));
				} catch (Exception e) {
					key_num.setText("0");
				}
			}
		}

	}

}
