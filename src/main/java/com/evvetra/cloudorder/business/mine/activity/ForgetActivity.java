/*
 * Resets a forgotten password by phone number. The code button requests an SMS code for a valid
 * mobile number and, on success, starts a countdown that disables the button. The reset button
 * checks the inputs and submits phone, code and new password, and closes the screen on success.
 * The timer is cancelled in onDestroy.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class ForgetActivity extends BaseActivity {

	private Activity act;

	private TextView btn_code;
	private EditText et_phone, et_code, et_password;
	/**
	 * Set from the "rmk" field of a successful SMS code reply.
	 */
	private String smsCode;
	private TimeCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		act = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_forget);

		setTitleTop();

		// 59000 ms with 1000 ms ticks, so the code button shows a falling seconds count for about
		// a minute before it can be tapped again.
		timer = new TimeCount(59000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks from updating btn_code once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void setTitleTop() {
		findViewById(R.id.layout_back).setOnClickListener(clicklistener);
		findViewById(R.id.layout_other).setOnClickListener(clicklistener);

		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText("找回密码");
		title.setTextColor(getResources().getColor(R.color.black));
		title.setTextSize(16);

		btn_code = (TextView) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(clicklistener);
		findViewById(R.id.btn_reset).setOnClickListener(clicklistener);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.btn_code:
				final String phone = et_phone.getText().toString().trim();
				// Only a number that passes StringUtil.isMobileNO is sent. The countdown starts
				// only on returnCode 1; any other code shows the not-registered toast.
				if (StringUtil.isMobileNO(phone)) {
					MineRequest.smsCode(phone, "resetPass", act, new HttpCompleteListener() {
						@Override
						public void onHttpComplete(int what, Object obj) {
							if (what == 1) {
								try {
									JSONObject result = (JSONObject) obj;
									if (result.optInt("returnCode") == 1) {
										smsCode = result.optString("rmk");
										timer.start();
									} else {
										ToastUtil.showMessage(act, "该手机号码尚未注册，请先进行注册");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					ToastUtil.showMessage(act, "手机号格式不正确");
				}
				break;
			case R.id.btn_reset:
				resetPassword();
				break;
			default:
				break;
			}
		}
	};

	private void resetPassword() {
		final String phone = et_phone.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		final String code = et_code.getText().toString().trim();

		// Checks run in order and stop at the first failure: phone, code and password present,
		// then password length 6 to 20 inclusive, so 5 characters are rejected and 20 accepted.
		if (StringUtil.isEmpty(phone)) {
			Toast.makeText(act, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(code)) {
			Toast.makeText(act, "请输入短信验证码", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(password)) {
			Toast.makeText(act, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(act, "密码位数错误，请输入6~20位密码", Toast.LENGTH_SHORT).show();
		} else {
			MineRequest.updatePasswordByMobile(phone, code, password, "resetPass", act, new HttpCompleteListener() {
				@Override
				public void onHttpComplete(int what, Object obj) {
					if (what == 1) {
						try {
							JSONObject result = (JSONObject) obj;
							// returnCode 1 closes the screen and 101 reports a missing user; every
							// other code is reported as a wrong SMS code.
							if (result.optInt("returnCode") == 1) {
								act.finish();
							} else if (result.optInt("returnCode") == 101){
								Toast.makeText(act, "用户不存在！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(act, "短信验证码输入错误", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's text, colour and clickability once the countdown ends.
			btn_code.setText("获取验证码");
			btn_code.setClickable(true);
			btn_code.setTextColor(Color.parseColor("#ed1236"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_code.setClickable(false);
			// Integer division truncates, so 58999 ms left shows 58s.
			btn_code.setText("剩" + millisUntilFinished / 1000 + "s");
			btn_code.setTextColor(Color.parseColor("#999999"));
		}
	}
}
