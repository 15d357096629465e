/*
 * Shows a full-screen popup for choosing male or female. The constructor inflates the layout and
 * routes the background and both options through one listener. show centres the popup over the
 * activity view whose id is layoutId. A click reports 1 for male or 0 for female to the
 * SexSelectListener, if one was given, and then closes the popup.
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

public class SexView {
    private PopupWindow popView;
    private Activity act;
    private int layoutId;
    private SexSelectListener sexSelectListener;

    /**
     * The popup is built once here and reused by every show call.
     */
    public SexView(Activity act, int layoutId, SexSelectListener sexSelectListener) {
        this.act = act;
        this.layoutId = layoutId;
        this.sexSelectListener = sexSelectListener;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.view_mine_sex, null);
        // 创建PopupWindow对象
        popView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popView.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popView.setOutsideTouchable(true);
        // Background taps match no case below, so they only dismiss the popup.
        view.findViewById(R.id.pop_background).setOnClickListener(onClicklistener);
        view.findViewById(R.id.tv_male).setOnClickListener(onClicklistener);
        view.findViewById(R.id.tv_female).setOnClickListener(onClicklistener);
    }

    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0,0);
    }

    public void close() {
        // Dismisses only while showing, so extra calls do nothing.
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }

    View.OnClickListener onClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_male:
                    if (sexSelectListener != null) {
                        sexSelectListener.sexSelected(1);
                    }
                    break;
                case R.id.tv_female:
                    if (sexSelectListener != null) {
                        sexSelectListener.sexSelected(0);
                    }
                    break;
            }
            // Reached for every click, after any callback has run.
            close();
        }
    };

    /**
     * Receives 1 for male and 0 for female.
     */
    public interface SexSelectListener {
        void sexSelected(int sex);
    }
}
