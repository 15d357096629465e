/*
 * A themed Dialog with a message and one confirm button, built from widget_dialog_single_confirm.
 * Each constructor sets the content view, stores whatever text and listener it was given, then
 * calls initView before initListener, because the click wiring needs tv_sure to be found first.
 * Tapping the button calls refreshPriorityUI if a listener is set, and dismisses either way.
 */
package com.evvetra.cloudorder.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class ConfirmSingleBtnDialog extends Dialog implements
        DialogInterface {
    private PriorityListener listener;

    /**
     * Every constructor calls initListener, so tapping tv_sure notifies listener and dismisses.
     */
    public ConfirmSingleBtnDialog(Context context, PriorityListener listener) {
        super(context, R.style.widget_dialog_confim);
        // set content
        setContentView(R.layout.widget_dialog_single_confirm);
        this.listener = listener;
        initView();
        initListener();

    }

    /**
     * content and sure must be assigned before initView reads them. The other constructors leave
     * them null, which TextView shows as empty text.
     */
    public ConfirmSingleBtnDialog(Context context, String content, String sureStr, PriorityListener listener1) {
        super(context, R.style.widget_dialog_confim);
        // set content
        setContentView(R.layout.widget_dialog_single_confirm);
        this.content = content;
        this.sure = sureStr;
        this.listener = listener1;
        initView();
        initListener();

    }


    public ConfirmSingleBtnDialog(Context context) {
        super(context, R.style.widget_dialog_confim);
        // set content
        setContentView(R.layout.widget_dialog_single_confirm);
        initView();
        initListener();
    }


    /**
     * Only delegates to Dialog.setCancelable.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }


    TextView tv_sure;
    TextView tv_content;
    String content;
    String sure;

    /**
     * tv_content is found in every constructor, so this can replace the message at any time after
     * construction.
     */
    public void setPromptContext(String contentText) {
        tv_content.setText(contentText);
    }

    private void initView() {
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_sure.setText(sure);

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(content);

    }


    /**
     * The click handler reads the field when tapped, so a listener set here applies from the next
     * tap on.
     */
    public void setPriorityListener(PriorityListener listener) {
        this.listener = listener;
    }


    private void initListener() {
        // ok
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.refreshPriorityUI();
                }
                dismiss();
            }
        });


    }

    // 回调函数 供调用常提供 监听的方法
    public interface PriorityListener {
        /**
         * refresh priority UI after sucess
         */
        public void refreshPriorityUI();
    }


}
