/*
 * A quantity stepper that inflates its layout into itself and offers plus and minus buttons plus a
 * tappable number that opens an AddAndSubKeyBoard anchored at layout_addsub. Each change, from the
 * buttons or the keypad, is shown at once and reported to changelistener together with
 * completeListener. The listener answers through that callback: complete() records the shown
 * number as lastNum, and rollbackNum() puts lastNum back on screen. initNum() sets the display and
 * lastNum together, making the initial value the confirmed one.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

/**
 * 加减商品数量
 */
public class AddAndSubLinearLayout extends LinearLayout {
	private TextView iv_add;
	private TextView iv_sub;
	private TextView tv_num;
	private View view;
	private Context context;
	/**
	 * Last quantity the change listener confirmed through complete(), or the value given to
	 * initNum(); rollbackNum() restores it.
	 */
	private int lastNum = 0;
	private addAndSubChangeListener changelistener;
	private AddAndSubKeyBoard keyboard;

	public AddAndSubLinearLayout(Context context) {
		this(context, null);
		this.context = context;
	}

	public AddAndSubLinearLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is given, inflate attaches the layout to this view and returns this view,
		// so `view` is the stepper itself and is what listeners receive.
		view = inflater.inflate(R.layout.view_cart_addsub, this);
		// The keypad is built before tv_num is looked up; this works because its callback reads
		// tv_num only later, when the user confirms a number.
		keyboard = new AddAndSubKeyBoard(view, R.id.layout_addsub, new AddAndSubKeyBoard.OnKeyboradListener() {
			@Override
			public void onNumComplete(int num) {
				tv_num.setText(String.valueOf(num)); // 数量
				if (changelistener != null) {
					changelistener.onNumChange(num, view, completeListener);
				}
			}
		});

		tv_num = (TextView) view.findViewById(R.id.tv_num);
		iv_add = (TextView) view.findViewById(R.id.iv_btn_add);
		iv_sub = (TextView) view.findViewById(R.id.iv_btn_sub);
		iv_add.setOnClickListener(clicklistener);
		iv_sub.setOnClickListener(clicklistener);
		tv_num.setOnClickListener(clicklistener);
	}

	public void setChangelistener(addAndSubChangeListener changelistener) {
		this.changelistener = changelistener;
	}

	public void initNum(int num) {
		lastNum = num;
		tv_num.setText(String.valueOf(num));
	}

	/**
	 * Parses the display text; every path in this class writes an integer there.
	 */
	public int getNum() {
		return Integer.valueOf(tv_num.getText().toString());
	}

	OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The displayed value is read first so each branch starts from what the user currently
			// sees.
			int num = Integer.valueOf(tv_num.getText().toString());
			switch (v.getId()) {
				case R.id.iv_btn_add:
					num++;
					tv_num.setText(String.valueOf(num));
					if (changelistener != null) {
						changelistener.onNumChange(num, view, completeListener);
					}
					break;

				case R.id.iv_btn_sub:
					// The count never goes below 0, but the listener is still notified; at 0 a
					// minus tap reports 0 again.
					if (num > 0) {
						num--;
						tv_num.setText(String.valueOf(num));
					}
					if (changelistener != null) {
						changelistener.onNumChange(num, view, completeListener);
					}
					break;
				case R.id.tv_num:
					// The keypad opens showing the current count, so typing appends to it.
					keyboard.show(getNum());
					break;

				default:
					break;
			}
		}
	};

	addAndSubChangeCompleteListener completeListener = new addAndSubChangeCompleteListener() {

		@Override
		public void rollbackNum() {
			tv_num.setText(String.valueOf(lastNum));
		}

		@Override
		public void complete() {
			// Reads the number on screen at the moment of the call, which may have changed since
			// onNumChange was sent.
			lastNum = getNum();
		}
	};

	/**
	 * 当加减号被点击时的数据回调监听
	 */
	public interface addAndSubChangeListener {
		/**
		 * @param newnum 当前的具体数值
		 * @param view 挂靠view
		 * @param completeListener 完成后的回调
		 */
		void onNumChange(int newnum, View view, addAndSubChangeCompleteListener completeListener);
	}

	/**
	 * 当完成后的监听
	 */
	public interface addAndSubChangeCompleteListener {
		/**
		 * 恢复为上次确认的数量
		 */
		void rollbackNum();

		/**
		 * 将当前数量记为已确认
		 */
		void complete();
	}
}
