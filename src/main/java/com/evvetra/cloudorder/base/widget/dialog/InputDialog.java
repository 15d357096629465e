/*
 * A themed Dialog from widget_dialog_input that asks for one line of text. The constructor finds
 * the views, then attaches click handlers to the OK and cancel containers. The handlers read
 * listener when clicked, so it can come from the two-argument constructor or from
 * setPriorityListener at any time. OK passes non-empty text to refreshPriorityUI and dismisses;
 * cancel calls cancelPriority and dismisses. show also opens the soft keyboard.
 */
package com.evvetra.cloudorder.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class InputDialog extends Dialog implements
        DialogInterface {
    private PriorityListener listener;

    public InputDialog(Context context) {
        super(context, R.style.widget_dialog_confim);
        // set content
        setContentView(R.layout.widget_dialog_input);
        // Stored here because the Runnable in show uses it.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initListener();
    }


    public InputDialog(Context context, PriorityListener listener) {
        this(context);
        // Assigned after this(context) has wired the handlers, which works because they read
        // listener only when clicked.
        this.listener = listener;
    }

    /**
     * Unlike getTitle, returns "" instead of failing when tv_title is null; appending "" turns the
     * CharSequence into a String.
     */
    public String getTitleContent() {
        if (null != tv_title) {
            return tv_title.getText() + "";
        }
        return "";
    }

    TextView tv_title;
    TextView tv_cancel;
    EditText et_input;
    TextView tv_sure;

    LinearLayout linearOk;
    LinearLayout linearCancel;

    InputMethodManager imm;


    @Override
    public void show() {
        super.show();
        // Posted 10 ms later so the dialog window is up first. toggleSoftInput flips the keyboard
        // state, so it shows the keyboard only if it is hidden at that moment.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                //显示键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 10);
    }

    /**
     * All three views come from initView, so this works any time after construction.
     */
    public void setTitleAndBtns(String titleText, String submit, String cancel) {
        tv_title.setText(titleText);
        tv_sure.setText(submit);
        tv_cancel.setText(cancel);
    }

    private void initView() {
        linearOk = (LinearLayout) findViewById(R.id.ll_button_ok);
        linearCancel = (LinearLayout) findViewById(R.id.ll_button_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_input = (EditText) findViewById(R.id.et_input);

    }


    public void setPriorityListener(PriorityListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return tv_title.getText().toString();
    }

    public void setInput(String inputStr) {
        et_input.setText(inputStr);
    }

    private void initListener() {
        // ok
        linearOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = et_input.getText().toString();
                // Empty input keeps the dialog open with no callback; text made only of spaces
                // counts as non-empty and is passed on.
                if (!"".equals(input)) {
                    if (listener != null) {
                        listener.refreshPriorityUI(input);
                    }
                    dismiss();
                }

            }
        });
        linearCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelPriority();
                }
                // Cancel dismisses even when no listener is set.
                dismiss();
            }
        });


    }

    // 回调函数 供调用常提供 监听的方法
    public interface PriorityListener {
        /**
         * refresh priority UI after sucess
         */
        public void refreshPriorityUI(String inputStr);

        /**
         * cancel
         */
        public void cancelPriority();
    }


}
