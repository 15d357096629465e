/*
 * Shows one stored message whose id and type arrive as intent extras: the type picks the header
 * text, and the first matching row from MessageDao supplies the time, title, sender department and
 * an HTML body drawn in a WebView.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.model.MessageModel;

import java.util.List;

/**
 * 消息
 *
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private Activity act;

	private TextView tvTime;

	private SQLiteDatabase db;

	private TextView messageTitle;

	private TextView tvPerson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		act = this;

		db = BaseDBHelper.getDatabase();

		findViewById(R.id.layout_back).setOnClickListener(this);

		initMessage();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			act.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * When the query returns no rows, the time, title, sender and body views are left untouched.
	 */
	private void initMessage() {
		Intent intent = getIntent();
		String messageId = intent.getStringExtra("messageId");

		String messageType = intent.getStringExtra("messageType");

		messageTitle = (TextView) findViewById(R.id.message_title);
		tvPerson = (TextView) findViewById(R.id.tv_person);

		tvTime = (TextView) findViewById(R.id.tv_time);

		// Types "1" to "4" each set a header text; any other or missing type leaves the header as
		// it is.
		if ("1".equals(messageType)) {
			((TextView) findViewById(R.id.title_txt)).setText("系统公告");
		} else if ("2".equals(messageType)) {
			((TextView) findViewById(R.id.title_txt)).setText("订单消息");
		} else if ("3".equals(messageType)) {
			((TextView) findViewById(R.id.title_txt)).setText("售后消息");
		} else if ("4".equals(messageType)) {
			((TextView) findViewById(R.id.title_txt)).setText("系统消息（站内信）");
		}

		List<MessageModel> list = MessageDao.selectByUserIdAndMessageId(messageId, "2", messageType,
				db);
		if (list != null && list.size() > 0) {
			// The time shown here is lastupdatetime, while the message list shows addtime.
			tvTime.setText(list.get(0).getLastupdatetime());
			// Turns both real newline characters and the two-character text backslash followed by
			// n into <br/>, so a body of a, backslash, n, b renders as two lines.
			String content = list.get(0).getMessage()
					.replaceAll("\\n", "<br/>")
					.replaceAll("\\\\n", "<br/>");

			((WebView) findViewById(R.id.tv_message)).loadDataWithBaseURL(null,
					"<font style='font-size:13px;'>"
							+ content
							+ "</font>", "text/html",
					"UTF-8", null);

			messageTitle.setText(list.get(0).getnTitle());

			tvPerson.setText("发布单位:" + list.get(0).getnSendDept());
		}

	}

}
