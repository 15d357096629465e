/*
 * Shows download progress in a dialog. Callers give the total size with setDMax and then running
 * byte counts with setDProgress. Each update sends a message to a handler created in onCreate,
 * which redraws the bar, the size text and the percentage. Both sizes are stored already divided
 * by the unit that setDMax picks, so setDMax must come first for the two to share a unit.
 * setDProgress also needs onCreate to have run, which show() triggers, because the handler does
 * not exist before then. The cancel area dismisses the dialog and then passes the inflated view to
 * the caller's callback.
 */
package com.evvetra.cloudorder.base.widget.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MyProgressDialog extends Dialog implements OnClickListener
{
	/**
	 * Kept so onClick can pass the inflated root to leftOnclick.
	 */
	View view;
	private MyProgressBar mProgress;
	private TextView mProgressNumber;
	private TextView mProgressPercent;
	private LinearLayout ll_button_cancel;
	private Handler mViewUpdateHandler;
	/**
	 * Formats a fraction as a percentage, so 0.5 becomes "50%".
	 */
	private static final NumberFormat nf = NumberFormat.getPercentInstance();
	/**
	 * Prints at most two decimals and drops trailing zeros, so 2.50 prints as "2.5".
	 */
	private static final DecimalFormat df = new DecimalFormat("###.##");
	public static final int K = 1024;
	public static final int M = 1024 * 1024;
	/**
	 * Divisor for both sizes, either K or M; it starts as K until setDMax chooses.
	 */
	private int middle = 1024;
	private double dMax;
	private double dProgress;
	/**
	 * Last whole percent that was drawn; redraws are skipped while the rounded percent is
	 * unchanged, because setDProgress may be called for every small chunk read.
	 */
	private int prev = 0;
	Context context;
	private IDialogOnclickInterface dialogOnclickInterface;
	public interface IDialogOnclickInterface{
		public void leftOnclick(View view);
	}

	public MyProgressDialog(Context context, int theme,
			IDialogOnclickInterface dialogOnclickInterface) {
		super(context, theme);
		this.context = context;
		this.dialogOnclickInterface = dialogOnclickInterface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Created in onCreate, so it handles messages on the thread that built the dialog, which
		// lets setDProgress be called from a download thread while the views are still touched
		// from this one.
		mViewUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Example: dMax 2.5 and dProgress 1.25 (both in M) give 0.5, which is drawn as 50
				// on the bar; with dMax 0 the double division yields NaN or infinity instead of
				// throwing.
				double precent = dProgress / dMax; 
				if (prev != (int)(precent * 100)) {
					mProgress.setProgress((int)(precent * 100));
					// Example output: "1.25M/2.5M"; the suffix follows middle, so both numbers
					// always carry the same unit.
					mProgressNumber.setText(df.format(dProgress) + (middle == K ? "K" : "M") + "/" + df.format(dMax) + (middle == K ? "K" : "M"));
					mProgressPercent.setText(nf.format(precent));
					prev = (int)(precent * 100);
				}
			}
		};
		view = inflater.inflate(R.layout.widget_version_update_install_dialog, null);
		mProgress = (MyProgressBar) view.findViewById(R.id.progressbar);

		mProgressNumber = (TextView) view.findViewById(R.id.top_content);
		mProgressPercent = (TextView) view.findViewById(R.id.middle_content);
		ll_button_cancel = (LinearLayout) view.findViewById(R.id.ll_button_cancel);
		ll_button_cancel.setOnClickListener(this);

		setContentView(view);
		// Queues a first refresh once the views exist; at zero progress the percent equals prev
		// and nothing is redrawn.
		onProgressChanged();
		super.onCreate(savedInstanceState);
	}

	private void onProgressChanged(){
		mViewUpdateHandler.sendEmptyMessage(0);
	}

	public double getDMax() {
		return dMax;
	}

	// Sizes above 1 MB are shown in megabytes, otherwise in kilobytes
	public void setDMax(double max) {
		if (max > M) 
			middle = M;
		else
			middle = K;
		// Example: 5,242,880 bytes is above M, so middle becomes M and dMax is 5; 512,000 bytes
		// keeps K and gives 500; exactly 1,048,576 stays in K as 1024.
		dMax = max / middle;
	}

	public double getDProgress() {
		return dProgress;
	}

	public void setDProgress(double progress) {
		// Divided by the middle chosen in setDMax, so calling this before setDMax leaves progress
		// in K.
		dProgress = progress / middle;
		onProgressChanged();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_button_cancel:
			// The dialog is dismissed before the callback runs, so the callback sees it already
			// closed.
			dismiss();
			dialogOnclickInterface.leftOnclick(view);
			break;
		default:
			break;
		}
	}
}
