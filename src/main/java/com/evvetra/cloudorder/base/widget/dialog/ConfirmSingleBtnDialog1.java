/*
 * Shows a one-button notice as a full-screen PopupWindow centred on a view of the given activity,
 * inflated from widget_dialog_single_btn_confirm. A tap on the wired view calls confirm.sure and
 * then close. The two constructors wire different views: the short one listens on confirm_btn,
 * while the long one listens on the ll_confirm container and also relabels confirm_btn.
 */
package com.evvetra.cloudorder.base.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class ConfirmSingleBtnDialog1 {
    private PopupWindow popView;
    private Activity act;
    private ConfirmSingleBtnDialog1.Confirm confirm;
    /**
     * Id of a view in act that show uses as the popup's anchor.
     */
    private int layoutId;

    public ConfirmSingleBtnDialog1(Activity act, int layoutId, String text, ConfirmSingleBtnDialog1.Confirm confirm) {
        this.act = act;
        this.layoutId = layoutId;
        this.confirm = confirm;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.widget_dialog_single_btn_confirm, null);
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(true);


        // clickListener is a field initializer, already set when the constructor body runs.
        layout.findViewById(R.id.confirm_btn).setOnClickListener(
                clickListener);

        TextView textView = (TextView) layout.findViewById(R.id.confirm_text);
        textView.setText(text);
    }

    public ConfirmSingleBtnDialog1(Activity act, int layoutId, String text, String btnString, ConfirmSingleBtnDialog1.Confirm confirm) {
        this.act = act;
        this.layoutId = layoutId;
        this.confirm = confirm;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.widget_dialog_single_btn_confirm, null);
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(true);

        // The listener goes on the ll_confirm container here, not on confirm_btn as in the other
        // constructor.
        layout.findViewById(R.id.ll_confirm).setOnClickListener(
                clickListener);

        TextView textView = (TextView) layout.findViewById(R.id.confirm_text);
        textView.setText(text);
        TextView btn = (TextView) layout.findViewById(R.id.confirm_btn);
        btn.setText(btnString);

    }
    /**
     * 点击处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // confirm is called without a null check, so both constructors need a non-null
            // Confirm.
            confirm.sure();
            close();
        }
    };

    /**
     * 显示
     */
    public void show() {
        // layoutId must name a view in act's current content view, or findViewById returns null
        // and there is no anchor.
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER,
                0, 0);
    }

    /**
     * 关闭
     */
    public void close() {
        // Repeated calls do nothing once the popup is hidden.
        if (popView != null && popView.isShowing())
            popView.dismiss();
    }

    public interface Confirm {
        void sure();

    }

}
