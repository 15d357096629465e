/*
 * Chat screen for talking to a fixed service account through EMClient. On create, a worker thread
 * registers an account from the saved user id and password and then logs in. After a successful
 * login it loads groups and conversations and attaches a connection listener. Tapping the input
 * field sends its text. Holding the message area records AMR audio to one file, and releasing
 * sends it as a voice message with its length in whole seconds. onDestroy releases any recorder,
 * detaches the listener and logs out.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;

import java.io.IOException;

public class ServiceActivity extends BaseActivity {

    /**
     * One fixed file is used for recording, so each new recording overwrites the previous one.
     */
    private static final String shotPath = Environment.getExternalStorageDirectory()
            + "/cloudOrder/radio";
    /**
     * Static, so they are shared by every instance of this activity. startTime is set on press and
     * endTime on release, and their difference gives the voice duration.
     */
    private static long startTime = 0;
    private static long endTime = 0;
    private Activity act;
    private ImageView voice;
    private ImageView keyboard;
    private RelativeLayout rlvoice;
    private RelativeLayout rlKeyboard;
    private EditText tvInput;
    private MediaRecorder mRecorder;
    private TextView tvText;
    /**
     * The same instance is added after login and removed in onDestroy, so the removal matches the
     * registration.
     */
    private final MyConnectionListener connectionListener = new MyConnectionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        act = this;

        // Registration starts a worker thread, and login is called from inside it once
        // createAccount returns or throws.
        registerAccount();

        init();
    }

    private void loginAccount() {
        // Both user id and password are lowercased here and in registerAccount, so the two calls
        // use identical credentials.
        EMClient.getInstance().login(SPUtil.getString(Constants.SP_LOGIN_USERID).toLowerCase(),
                SPUtil.getString(Constants.SP_REMEMBER_LOGIN_PASSWORD).toLowerCase(), new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        // The listener is attached only after a successful login; a failed login
                        // leaves it unattached.
                        EMClient.getInstance().addConnectionListener(connectionListener);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
    }

    private void init() {
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_txt)).setText("在线客服");
        voice = (ImageView) findViewById(R.id.icon_voice);
        voice.setOnClickListener(clickListener);
        keyboard = (ImageView) findViewById(R.id.icon_keyboard);
        keyboard.setOnClickListener(clickListener);
        rlvoice = (RelativeLayout) findViewById(R.id.rl_voice);
        rlKeyboard = (RelativeLayout) findViewById(R.id.rl_keyboard);
        tvInput = (EditText) findViewById(R.id.et_input);
        tvInput.setOnClickListener(clickListener);

        // Works as push-to-talk: press starts recording, release sends it, cancel discards it.
        // Returning true keeps the touch stream coming, so UP and CANCEL arrive after DOWN.
        findViewById(R.id.ll_message).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下语音录制按钮时
                if (v.getId() == R.id.ll_message) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                        // tvText is assigned at the end of init, before any touch can reach this
                        // listener.
                        tvText.setText("松开  发送");
                        mRecorder = new MediaRecorder();
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        // shotPath names the file itself, so its parent directories are the ones
                        // created.
                        new java.io.File(shotPath).getParentFile().mkdirs();
                        mRecorder.setOutputFile(shotPath);
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        // If prepare or start fails, the recorder is released and set to null,
                        // which makes the UP and CANCEL branches skip this press.
                        try {
                            mRecorder.prepare();
                            mRecorder.start();
                        } catch (IOException e) {
                            mRecorder.release();
                            mRecorder = null;
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP && mRecorder != null) {
                        endTime = System.currentTimeMillis();
                        tvText.setText("按住  说话");
                        try {
                            // stop throws RuntimeException when no valid audio was captured, such
                            // as on a very short press. In that case nothing is sent.
                            mRecorder.stop();
                        } catch (RuntimeException e) {
                            mRecorder.release();
                            mRecorder = null;
                            return true;
                        }
                        mRecorder.release();
                        mRecorder = null;

                        long l = endTime - startTime;
                        // The duration is truncated to whole seconds: 2,700 ms gives 2, and any
                        // press under a second gives 0.
                        int time = new Long(l / 1000).intValue();
                        // 创建消息对象
                        EMMessage message = EMMessage.createVoiceSendMessage(shotPath, time, Common.SERVICENAME);
                        //发送消息
                        EMClient.getInstance().chatManager().sendMessage(message);
                    }

                    // A cancelled gesture releases the recorder without stopping it or sending
                    // anything.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL && mRecorder != null) {
                        tvText.setText("按住  说话");
                        mRecorder.release();
                        mRecorder = null;
                    }
                }
                return true;
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.et_input:
                    // Text that is empty or all whitespace is skipped. Otherwise the untrimmed
                    // text is sent and the field is cleared.
                    String content = tvInput.getText().toString();
                    if (content.trim().length() == 0) {
                        break;
                    }
                    EMMessage message = EMMessage.createTxtSendMessage(content, Common.SERVICENAME);
                    EMClient.getInstance().chatManager().sendMessage(message);
                    tvInput.setText("");
                    break;
                case R.id.icon_voice:
                    // The voice icon shows the keyboard panel and hides the voice panel; the
                    // keyboard icon does the reverse.
                    rlKeyboard.setVisibility(View.VISIBLE);
                    rlvoice.setVisibility(View.INVISIBLE);
                    break;
                case R.id.icon_keyboard:
                    rlKeyboard.setVisibility(View.INVISIBLE);
                    rlvoice.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a recorder left open when the screen closes during a press.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // The listener is removed before logout so that the screen no longer receives connection
        // events after it is destroyed.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        EMClient.getInstance().logout(true, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }


    //环信
    public void registerAccount() {
        // createAccount is a blocking network call, so it runs off the UI thread; loginAccount is
        // then called from this same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMClient.getInstance().createAccount(
                            SPUtil.getString(Constants.SP_LOGIN_USERID).toLowerCase(),
                            SPUtil.getString(Constants.SP_REMEMBER_LOGIN_PASSWORD).toLowerCase());
                } catch (HyphenateException e) {
                    // Registration errors, such as an account that already exists, are only
                    // printed, and login is still attempted.
                    e.printStackTrace();
                }
                loginAccount();
            }
        }).start();
    }

    //环信
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // Connection callbacks may arrive on a background thread, so the check is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // The error code separates a removed user from a login conflict. Any other
                    // code falls to a check of whether the network is reachable.
                    if (error == EMError.USER_REMOVED) {
                    } else if (error == EMError.CONNECTION_CONFLICT) {
                    } else {
                        if (NetUtils.hasNetwork(ServiceActivity.this)) {

                        } else {

                        }
                    }
                }
            });
        }
    }
}
