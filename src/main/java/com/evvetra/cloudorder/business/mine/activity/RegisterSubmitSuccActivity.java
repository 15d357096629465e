/*
 * Shows the page confirming that a registration was submitted, with step two of the progress bar
 * highlighted in red. Its back control logs the user out through MineHelper, clears the remembered
 * password, opens LoginActivity and closes this screen.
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
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.MineHelper;

/*
 * 注册提交成功
 */
public class RegisterSubmitSuccActivity extends BaseActivity {

	/**
	 * Holds this activity so the anonymous click listener can start LoginActivity and finish this
	 * screen.
	 */
	private Activity act;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_register_submit);
		
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blanks the stored password before returning to login, so the saved credentials
				// no longer hold it.
				SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
				MineHelper.setUserLoginSp(false);

				act.startActivity(new Intent(act, LoginActivity.class));
				act.finish();
			}
		});
		
		((TextView) findViewById(R.id.title_txt)).setText("注册");
		
		initViewTop();
	}
	
	/*
	 * 注册步骤
	 */
	private void initViewTop(){
		// Paints step one's right connector, the step-two circle, its left connector and its label
		// red; no step-three views are touched here.
		findViewById(R.id.ll_register_top).setBackgroundColor(Color.parseColor("#f2f2f2"));
		findViewById(R.id.v_step1_right).setBackgroundColor(Color.parseColor("#ed1236"));
		findViewById(R.id.tv_step2).setBackgroundResource(R.drawable.oval_shape_red);
		findViewById(R.id.v_step2_left).setBackgroundColor(Color.parseColor("#ed1236"));
		((TextView) findViewById(R.id.tv_step2_name)).setTextColor(Color.parseColor("#ed1236"));
	}
}
