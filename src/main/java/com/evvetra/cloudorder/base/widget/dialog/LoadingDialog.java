/*
 * A Dialog that shows a spinning image and a message, built from widget_dialog_loading. The
 * constructors only find the views. The message and the animation are applied in
 * onWindowFocusChanged, which runs again on each focus change and restarts the animation.
 */
package com.evvetra.cloudorder.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class LoadingDialog extends Dialog {
	private ImageView wLoading;
	String name = "正在加载,请稍后";

	private TextView text_update;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.widget_dialog_loading);
		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
		text_update = (TextView) findViewById(R.id.text_update);

	}

	public LoadingDialog(Context context) {
		// 指定dialog的样式
		this(context, R.style.dialogNeed);
	}

	/**
	 * The theme argument is not passed on; this constructor always uses R.style.dialogNeed. name
	 * replaces the default message after this() has built the views.
	 */
	public LoadingDialog(Context context, int theme, String name) {
		this(context, R.style.dialogNeed);
		this.name = name;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		text_update.setText(name);
		wLoading.setBackgroundResource(R.drawable.base_spinner_small);
		// The cast requires base_spinner_small to be an animation drawable; any other drawable
		// throws ClassCastException here.
		AnimationDrawable ad = (AnimationDrawable) wLoading.getBackground();
		ad.start();
		super.onWindowFocusChanged(hasFocus);
	}
}
