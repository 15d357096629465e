package com.evvetra.cloudorder.base.widget.dialog;

import android.content.Context;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.util.StringUtil;

public class ProgressDialog {

	/**
	 * Holds at most one dialog. A show call while one exists is ignored, even with a different
	 * message.
	 */
	private static LoadingDialog mProgressDialog = null;
	
	public static void showProgressDialog(Context context,String msg){
		try {
			if (mProgressDialog == null) {
				if(StringUtil.isEmpty(msg)) {
					msg = "拼命加载中...";
				}
				mProgressDialog = new LoadingDialog(context, R.style.dialogNeed,msg);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		} catch (Exception e) {
			mProgressDialog = null;
		}
	}
	
	public static void dismissProgressDialog(Context context){
		try {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Cleared whether or not it was still showing, so the next show builds a fresh
				// dialog with its own context and message.
				mProgressDialog = null;
			}
		} catch (Exception e) {
			mProgressDialog = null;
		}
	}
	
}
