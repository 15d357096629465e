/*
 * Shows the final registration page, with all three steps of the progress bar highlighted. Back
 * performs the same logout as RegisterSubmitSuccActivity. The "use" control sends the login-status
 * update through MineRequest. A returnCode of 1 opens MineMainActivity and closes this screen; any
 * other code shows a failure toast.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

/*
 * 注册成功
 */
public class RegisterSuccActivity extends BaseActivity {

	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_succ);

		// Set before initView wires the listener; the listener reads act only when a click
		// happens.
		act = this;
		
		initViewTop();
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("注册");
		findViewById(R.id.tv_use).setOnClickListener(clickListener);
	}

	/**
	 * One listener serves both clickable views and picks its action by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
				MineHelper.setUserLoginSp(false);
				startActivity(new Intent(act, LoginActivity.class));
				act.finish();
				break;
			case R.id.tv_use:
				// 更新登录状态接口
				MineRequest.updateDealerRegLoginStatus(act,
						new HttpCompleteListener() {
							@Override
							public void onHttpComplete(int what, Object obj) {
								// Only what == 1 with a non-null body is handled; any other
								// outcome leaves the screen as it is and shows no message.
								if (what == 1 && obj != null) {
									JSONObject jObject = (JSONObject) obj;
									int returnCode = jObject
											.optInt("returnCode");
									// optInt yields 0 when returnCode is absent, so a reply
									// without it also takes the failure branch.
									if (returnCode == 1) {

										Intent intent = new Intent(act,
												MineMainActivity.class);
										startActivity(intent);
										act.finish();

									} else {
										ToastUtil.showMessage(act, "登陆失败");
									}
								}
							}
						});

				break;
			default:
				break;
			}
		}
	};

	/*
	 * 注册步骤
	 */
	private void initViewTop() {
		// Does everything the submit screen does, and also lights step two's right connector, the
		// step-three circle, its left connector and its label.
		findViewById(R.id.ll_register_top).setBackgroundColor(
				Color.parseColor("#f2f2f2"));
		findViewById(R.id.v_step1_right).setBackgroundColor(
				Color.parseColor("#ed1236"));
		findViewById(R.id.tv_step2).setBackgroundResource(
				R.drawable.oval_shape_red);
		findViewById(R.id.v_step2_left).setBackgroundColor(
				Color.parseColor("#ed1236"));
		findViewById(R.id.v_step2_right).setBackgroundColor(
				Color.parseColor("#ed1236"));

		findViewById(R.id.tv_step3).setBackgroundResource(
				R.drawable.oval_shape_red);
		findViewById(R.id.v_step3_left).setBackgroundColor(
				Color.parseColor("#ed1236"));

		((TextView) findViewById(R.id.tv_step2_name))
				.setTextColor(Color.parseColor("#ed1236"));
		((TextView) findViewById(R.id.tv_step3_name))
				.setTextColor(Color.parseColor("#ed1236"));
	}
}
