/*
 * Builds a full-screen popup that announces a new version from a JSON object. The mustStatus field
 * picks between a forced layout and a closable one, each updateDsc entry becomes one text row, and
 * buttonTitle labels the confirm button. show() anchors the popup to the view whose id was given,
 * inside the given activity. Both buttons report to the PriorityListener and then close the popup.
 */
package com.evvetra.cloudorder.base.widget.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVersionDialog {

    private Activity act;
    LinearLayout layout;
    private JSONObject result;
    /**
     * Fills the whole window; created once here and reused by show and close.
     */
    private PopupWindow popView;
    private int layoutId;
    private TextView tv_title;
    private TextView tv_title_close;
    private PriorityListener confirm;

    public MyVersionDialog(JSONObject data,Activity act, int layoutId, PriorityListener confirm) {
        this.act = act;
        this.layoutId = layoutId;
        this.confirm=confirm;
        this.result = data;
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                R.layout.widget_version_update_dialog, null);
        popView = new PopupWindow(layout, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        // A background drawable is set together with setOutsideTouchable so that taps outside the
        // popup can dismiss it.
        popView.setBackgroundDrawable(new BitmapDrawable());
        popView.setOutsideTouchable(true);
        layout.findViewById(R.id.tv_sure).setOnClickListener(clickListener);
        layout.findViewById(R.id.rl_close).setOnClickListener(clickListener);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title_close = (TextView) layout.findViewById(R.id.tv_title_close);
        // optInt gives 0 when the field is absent, so a missing mustStatus leads to the closable
        // layout.
        int mustStatus = result.optInt("mustStatus");
        String title = result.optString("title");
        // Value 1 is the forced case: rl_close is hidden and outside taps are turned off, leaving
        // tv_sure to move on.
        if (mustStatus == 1) {
            layout.findViewById(R.id.rl_open).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.rl_close).setVisibility(View.GONE);
            popView.setOutsideTouchable(false);
            tv_title.setText(title);
        } else {
            layout.findViewById(R.id.rl_open).setVisibility(View.GONE);
            layout.findViewById(R.id.rl_close).setVisibility(View.VISIBLE);
            tv_title_close.setText(title);
        }
        JSONArray descArray = result.optJSONArray("updateDsc");
        LinearLayout container = (LinearLayout) layout.findViewById(R.id.ll_version_update);
        // Clears any rows already in the layout so only the server's lines are shown.
        container.removeAllViews();
        // The null check in the loop condition skips the rows when updateDsc is missing or is not
        // an array.
        for (int i = 0; descArray != null && i < descArray.length(); i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(
                    R.layout.update_item, null);
            TextView tv_item = (TextView) item.findViewById(R.id.tv_item);
            // optString gives the entry as text; a non-string entry is converted to its string
            // form.
            tv_item.setText(descArray.optString(i));
            container.addView(item);
        }
        ((TextView) layout.findViewById(R.id.tv_sure)).setText(result
                .optString("buttonTitle"));
    }
    public void show() {
        // layoutId must belong to a view in act's current content, because that view is the anchor
        // for the popup.
        popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
    }

    public void close() {
        // Does nothing when the popup is already hidden, so it can be called more than once.
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
    }

    public static interface PriorityListener {
        public void refreshPriorityUI();
        public void cancelPriority();
    }

    /**
     * rl_close maps to cancelPriority and tv_sure to refreshPriorityUI; in both cases the popup is
     * closed after the callback returns.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_close:
                    confirm.cancelPriority();
                    break;
                case R.id.tv_sure:
                    confirm.refreshPriorityUI();
                    break;
            }
            close();
        }
    };
}
