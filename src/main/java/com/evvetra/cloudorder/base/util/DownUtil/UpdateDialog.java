/*
 * Shows an update prompt with feature text and a confirm label, and lets a stored flag decide
 * whether the user may dismiss it. Both constructors inflate the same layout and then call
 * initView. initView binds the texts, sets cancelability and wires the close and confirm buttons
 * to the optional UpdateInterface callback.
 */
package com.evvetra.cloudorder.base.util.DownUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;

public class UpdateDialog extends Dialog implements DialogInterface {

	private String content;
	private String confirm;
	private UpdateInterface updateInterface;
	private int layoutId;
	private Activity act;
	private PopupWindow popView;
	private LinearLayout ll_close;

	/**
	 * Leaves content, confirm and the callback null, so initView sets both texts to null and the
	 * buttons only dismiss.
	 */
	public UpdateDialog(Context context) {
		super(context, R.style.widget_dialog_confim);
		setContentView(R.layout.tengxun_update_dialog);
		initView();
	}

	public UpdateDialog(Context context, String content, String confirm, UpdateInterface updateInterface) {
	    super(context, R.style.widget_dialog_confim);
	    this.content = content;
	    this.confirm = confirm;
	    this.updateInterface = updateInterface;
	    setContentView(R.layout.tengxun_update_dialog);
	    initView();
	}

	public void initView() {
		TextView tv_feature = (TextView) findViewById(R.id.tv_feature);
		tv_feature.setText(content);
		TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setText(confirm);
		ll_close = (LinearLayout)findViewById(R.id.ll_close);
		// A stored value of 1 makes the update mandatory: the close row is hidden and back or
		// outside touches no longer cancel. A missing value defaults to -1, which keeps the dialog
		// optional.
		int mustStatus = SPUtil.getInt(Constants.MUSTSTATUS,-1);
		if(mustStatus==1){
			ll_close.setVisibility(View.GONE);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}else {
			ll_close.setVisibility(View.VISIBLE);
			setCanceledOnTouchOutside(true);
			setCancelable(true);
		}
		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button runs the callback, if one was given, before dismissing.
				if (updateInterface != null) {
					updateInterface.cancel();
				}
				dismiss();
			}
		});
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateInterface != null) {
					updateInterface.sure();
				}
				dismiss();
			}
		});
	}

	public interface UpdateInterface {
		void sure();
		void cancel();
	}
}
