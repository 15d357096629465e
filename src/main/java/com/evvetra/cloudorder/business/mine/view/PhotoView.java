/*
 * Shows a full-screen popup for picking a photo from the camera or from images. The constructor
 * inflates the layout once and wires all four views to one click listener. show centres the popup
 * over the activity view whose id is layoutId. Every click reports the choice, if there is one, to
 * the PhotoSelectListener and then closes the popup.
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

public class PhotoView {
    private PopupWindow popView;
    private Activity act;
    private int layoutId;
    private PhotoSelectListener photoSelectListener;

    /**
     * The popup is built here once and reused by every show call. layoutId is looked up in act
     * each time show runs.
     */
    public PhotoView(Activity act, int layoutId, PhotoSelectListener photoSelectListener) {
        this.act = act;
        this.layoutId = layoutId;
        this.photoSelectListener = photoSelectListener;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.view_mine_photo, null);
        // 创建PopupWindow对象
        popView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popView.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popView.setOutsideTouchable(true);
        // The background and cancel views match no case in onClick, so tapping them only closes
        // the popup.
        view.findViewById(R.id.pop_background).setOnClickListener(onClicklistener);
        view.findViewById(R.id.btn_camera).setOnClickListener(onClicklistener);
        view.findViewById(R.id.btn_image).setOnClickListener(onClicklistener);
        view.findViewById(R.id.btn_cancle).setOnClickListener(onClicklistener);
    }

    public void show() {
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0,0);
    }

    public void close() {
        // Dismisses only while showing, so repeated close calls do nothing.
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }

    View.OnClickListener onClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera:
                    if (photoSelectListener != null) {
                        // 1 means camera; 2, below, means image.
                        photoSelectListener.photoSelected(1);
                    }
                    break;
                case R.id.btn_image:
                    if (photoSelectListener != null) {
                        photoSelectListener.photoSelected(2);
                    }
                    break;
            }
            // Runs after every click, so any choice also dismisses the popup.
            close();
        }
    };

    public interface PhotoSelectListener {
        void photoSelected(int photoNum);
    }
}
