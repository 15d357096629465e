/*
 * Shows a full-screen confirm popup with save and cancel buttons. show centres it over the
 * activity view whose id is layoutId. Save calls the StaffAddChange callback, cancel does nothing
 * else, and the popup is dismissed either way.
 */
package com.evvetra.cloudorder.business.mine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvetra.cloudorder.R;

public class StaffAddView {
    private PopupWindow popView;
    private Activity act;
    private int layoutId;
    private StaffAddChange sad;

    /**
     * sad must be non-null, because save calls it directly.
     */
    public StaffAddView(Activity act, int layoutId, StaffAddChange sad) {
        this.act = act;
        this.layoutId = layoutId;
        this.sad = sad;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.view_staff_edit_confirm, null);
        // 创建PopupWindow对象
        popView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popView.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popView.setOutsideTouchable(true);
        // Only these two views get the click listener.
        view.findViewById(R.id.staff_add_save).setOnClickListener(clickListener);
        view.findViewById(R.id.staff_add_cancel).setOnClickListener(clickListener);
    }

    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0,0);
    }

    public void close() {
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.staff_add_save:
                    // The callback runs before the popup closes.
                    sad.statusChange();
                    break;
                case R.id.staff_add_cancel:
                    // Closing here and again after the switch is harmless, because close only
                    // dismisses while the popup is showing.
                    close();
                    break;
            }
            close();
        }
    };

    public interface StaffAddChange {
        void statusChange();
    }
}
