/*
 * Shows a yes/no prompt as a full-screen PopupWindow centred over a view of the given activity.
 * Each constructor inflates widget_dialog_confirm, sets the message and wires both buttons to one
 * shared clickListener; the longer one also relabels the buttons. A click runs confirm.sure or
 * confirm.cancel and then close, so the popup hides after either choice. show needs the view with
 * id layoutId to be in the activity's current layout.
 */
package com.evvetra.cloudorder.base.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class ConfirmDialog {
    private PopupWindow popView;
    RelativeLayout layout;
    private Activity act;
    private Confirm confirm;
    /**
     * Id of a view in act, used only as the anchor that show centres the popup over.
     */
    private int layoutId;

    public ConfirmDialog(Activity act, int layoutId, String text, Confirm confirm) {
        this.act = act;
        this.layoutId = layoutId;
        this.confirm = confirm;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater
                .inflate(R.layout.widget_dialog_confirm, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup dismiss itself on outside or back touches. Such a
        // dismissal calls neither sure nor cancel.
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(true);

        // clickListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here.
        layout.findViewById(R.id.confirm_sure).setOnClickListener(
                clickListener);
        layout.findViewById(R.id.confirm_cancel).setOnClickListener(
                clickListener);
        TextView textView = (TextView) layout.findViewById(R.id.confirm_text);
        textView.setText(text);

    }

    public ConfirmDialog(Activity act, int layoutId, String text, String cancleString, String sureString, Confirm confirm) {
        this.act = act;
        this.layoutId = layoutId;
        this.confirm = confirm;
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater
                .inflate(R.layout.widget_dialog_confirm, null);
        popView = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(true);

        layout.findViewById(R.id.confirm_sure).setOnClickListener(
                clickListener);
        layout.findViewById(R.id.confirm_cancel).setOnClickListener(
                clickListener);
        TextView textView = (TextView) layout.findViewById(R.id.confirm_text);
        textView.setText(text);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.confirm_cancel);
        tv_cancel.setText(cancleString);
        TextView tv_sure = (TextView) layout.findViewById(R.id.confirm_sure);
        tv_sure.setText(sureString);
    }
    /**
     * 点击处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_sure:
                    // confirm is called without a null check, so every constructor must receive a
                    // non-null Confirm.
                    confirm.sure();
                    break;
                case R.id.confirm_cancel:
                    confirm.cancel();
                    break;
                default:
                    break;

            }
            // Runs after either button's callback, so the popup is hidden once the click is
            // handled.
            close();
        }
    };

    /**
     * 显示
     */
    public void show() {
        // If layoutId is not found in act's content view, findViewById returns null and the popup
        // has no anchor.
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER,
                0, 0);
    }

    /**
     * 关闭
     */
    public void close() {
        // The isShowing check makes repeated calls do nothing.
        if (popView != null && popView.isShowing())
            popView.dismiss();
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" (for example "#FF0000" is
     * red) and throws IllegalArgumentException for text it cannot parse.
     */
    public void setTextColor(String color) {
        TextView textView = (TextView) layout.findViewById(R.id.confirm_text);
        textView.setTextColor(Color.parseColor(color));
    }

    public interface Confirm {
        void sure();

        void cancel();
    }

}
