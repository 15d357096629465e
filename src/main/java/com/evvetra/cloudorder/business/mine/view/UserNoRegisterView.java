/*
 * Shows a full-screen popup that can dial the number shown in its layout. The number is read from
 * the no_register_phone TextView when confirm is pressed. Confirming opens the dialer with that
 * number, cancelling does nothing extra, and both close the popup. show centres the popup over the
 * activity view whose id is layoutId.
 */
package com.evvetra.cloudorder.business.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class UserNoRegisterView {
    private PopupWindow popView;
    private Activity act;
    private int layoutId;
    private TextView phone;
    private TextView sure;
    private TextView cancel;

    public UserNoRegisterView(Activity act, int layoutId) {
        this.act = act;
        this.layoutId = layoutId;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.view_no_register, null);
        // 创建PopupWindow对象
        popView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popView.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popView.setOutsideTouchable(true);

        // Kept as a field so the click handler can read its current text at the moment confirm is
        // pressed.
        phone = (TextView) view.findViewById(R.id.no_register_phone);
        view.findViewById(R.id.no_register_sure).setOnClickListener(clickListener);
        view.findViewById(R.id.no_register_cancel).setOnClickListener(clickListener);
    }

    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0,0);
    }

    public void close() {
        // Skips dismiss when the popup is already hidden, so repeated close calls have no effect.
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.no_register_sure:
                    // Text "123" becomes the URI "tel:123". ACTION_DIAL only fills in the dialer;
                    // it does not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+phone.getText().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                    break;
                case R.id.no_register_cancel:
                    break;
            }
            // Runs for both buttons, so the popup closes whether or not the dialer opened.
            close();
        }

    };
}
