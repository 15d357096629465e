/*
 * Settings screen whose rows lead to changing the phone number or password, clearing cached
 * messages and images, checking for an app update, and logging out. onCreate wires each row to one
 * shared click listener that dispatches on the view id, and shows the current version name from
 * the package manager. Logging out wipes the stored session values, closes the main screen and
 * opens login.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.uiapi.Ntalker;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseApplication;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.base.widget.update.VersionUpdateDao;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.operate.request.OperateRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SetUpActivity extends BaseActivity {

	private RelativeLayout layoutBack;
	private Activity act;
	private TextView tvVersion;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
                SetUpActivity.this.finish();
				// Only a hint to the runtime to collect garbage once the screen closes.
				System.gc();
				break;
			case R.id.sep_up_changePhone:
				// Changing the phone is allowed for user type 3, or when the dealer audit status
				// is 3 and the modify audit status is 2; any other combination shows the
				// under-review toast.
				if(SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3 || (SPUtil.getInt(Constants.SP_DEALER_AUDIT_STATUS, 0) == 3 && SPUtil.getInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, 0) == 2)){
					startActivity(new Intent(act, ChangePhoneConfirmActivity.class));
				}else{
					Toast.makeText(act, "资料正在审核，不能修改手机号！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.set_up_changePwd:
				startActivity(new Intent(act, ChangePwdActivity.class));
				break;
			case R.id.set_up_clearCache:
				// Empties the message table, then clears the image cache asynchronously; the
				// success toast appears only when the image clear reports success, and a failure
				// shows nothing.
				MessageDao.cleanTable(BaseDBHelper.getDatabase());
				ImageLoaderHelper.clearImageloaderCache(new ImageLoaderHelper.ImageloaderClearListener() {
					@Override
					public void onClearComplete(boolean isSucceed) {
						if (isSucceed) {
							Toast.makeText(act, "清除成功！", Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			case R.id.set_up_updateVersion:
				checkUpdate();
				break;
			case R.id.lay_out:
				layout();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up);
		act = this;
		
		((TextView)findViewById(R.id.title_txt)).setText("设置");
		layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(clickListener);
		findViewById(R.id.lay_out).setOnClickListener(clickListener);
		findViewById(R.id.sep_up_changePhone).setOnClickListener(
				clickListener);
		findViewById(R.id.set_up_changePwd).setOnClickListener(
				clickListener);
		findViewById(R.id.set_up_clearCache).setOnClickListener(clickListener);
		findViewById(R.id.set_up_updateVersion).setOnClickListener(clickListener);
		tvVersion=(TextView)findViewById(R.id.version_num);	
		tvVersion.setText("当前版本为"+getPackageInfo(SetUpActivity.this).versionName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 检查更新：有新版本时显示更新提示框，否则提示已是最新版本
	 */
	private void checkUpdate() {
		OperateRequest.queryAppUpdateVersionInfo(getPackageName(), "android", BaseApplication.versionName, "" + BaseApplication.version,
				new HttpCompleteListener() {
					@Override
					public void onHttpComplete(int what, Object obj) {
						// The dialog needs both versionSwitch 2 and a nextVersionNum above the
						// running version code; with version 12 and nextVersionNum 13 it offers
						// "V13". A successful response that fails either test shows the up-to-date
						// toast, while a failed request shows nothing.
						JSONObject data = what == 1 && obj != null ? ((JSONObject) obj).optJSONObject("data") : null;
						if (data != null && data.optInt("versionSwitch") == 2 && data.optInt("nextVersionNum", 0) > BaseApplication.version) {
							VersionUpdateDao.init(act, "V" + data.optInt("nextVersionNum"), data.optString("androidDownLoadURL"), R.id.ll_set_up, data);
							VersionUpdateDao.showUpdataDialog();
						} else if (what == 1 && obj != null) {
							Toast.makeText(act, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				}, act);
	}

	private void layout()
	{
		// Clears the remembered login, password, user id and profile values, sets user type to -1
		// and the status values to 0, so the stored session reads as signed out.
		SPUtil.putString(Constants.SP_REMEMBER_LOGIN, "");
		SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
		SPUtil.putString(Constants.SP_LOGIN_USERID, "");
		SPUtil.putInt(Constants.SP_USER_TYPE, -1);
		SPUtil.putString(Constants.SP_USER_PID, "");
		SPUtil.putString(Constants.SP_USER_PHONE, "");
		SPUtil.putString(Constants.SP_USER_PIC, "");
		SPUtil.putString(Constants.SP_USER_LEVEL, "");
		SPUtil.putString(Constants.SP_DEALER_LEVEL, "");
		SPUtil.putString(Constants.SP_DEALER_DID, "");
		SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS , 0);
		SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS , 0);
		SPUtil.putInt(Constants.SP_USER_FAST_ENTRY , 0);	
		MineHelper.setUserLoginSp(false);
		// Ends the analytics user profile for this sign-out.
		MobclickAgent.onProfileSignOff();
		// Closes the main screen if an instance is still open, then opens login, logs out of the
		// chat session and finishes this screen, so neither this screen nor the main screen stays
		// behind the login screen.
		if (MineMainActivity.instanceActivity != null) {
			MineMainActivity.instanceActivity.finish();
		}
		startActivity(new Intent(act, LoginActivity.class));
		Ntalker.getInstance().logout();
		act.finish();
	}
	
	
	@SuppressWarnings("deprecation")
	private static PackageInfo getPackageInfo(Context context) {  
        PackageInfo pi = null;  
  
        try {  
            PackageManager pm = context.getPackageManager();  
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);  
  
            return pi;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
  
        return pi;  
    } 
}
