/*
 * Shows a full-screen popup that lists services. The constructor inflates one row per JSON entry
 * into a container, and each row shows an image, a name and a content text. show() anchors the
 * popup at the centre of the view that layoutId finds in the activity, and close() dismisses it. A
 * tap on the cancel control or on the v_top view closes the popup, and only the cancel control
 * calls the Confirm callback first.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceView {
	private PopupWindow popView;
	private Confirm confirm;
	private Activity act;
	private int layoutId;
	private LinearLayout layout_container;

	public ServiceView(Activity activity, int layoutId, JSONArray serverlist,Confirm confirm) {
		this.act = activity;
		this.layoutId=layoutId;
		this.confirm =confirm;
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.service_view, null);
		popView = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Setting a background drawable and making the popup outside-touchable lets touches
		// outside its content dismiss it.
		popView.setBackgroundDrawable(new BitmapDrawable());
		popView.setOutsideTouchable(true);
		layout.findViewById(R.id.confirm_cancel).setOnClickListener(clickListener);
		layout_container=(LinearLayout) layout.findViewById(R.id.layout_container);
		layout.findViewById(R.id.v_top).setOnClickListener(clickListener);
		// getJSONObject throws for an entry that is not a JSON object, and the catch then skips
		// only that row, so later rows are still added.
		for (int i = 0; i < serverlist.length(); i++) {
			LinearLayout layout_item=(LinearLayout) inflater.inflate(R.layout.service_view_item, null);
			JSONObject obj;
			try {
				obj = serverlist.getJSONObject(i);
			
			// optString gives a default instead of throwing when a key is missing, so a row with
			// absent fields is still added.
			ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
					+ obj.optString("dsImgId"),
					(ImageView) layout_item.findViewById(R.id.iv_img), ImageLoaderHelper.getRoundedImageOptions(0));
			((TextView) layout_item.findViewById(R.id.tv_name)).setText(obj.optString("dsServiceName"));
			((TextView) layout_item.findViewById(R.id.tv_content)).setText(obj.optString("dsServiceContent"));
			layout_container.addView(layout_item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void show() {
		// layoutId is looked up in the activity on each call, so that view must be in the
		// activity's current layout when show() runs.
		popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
	}

	public void close() {
		// Dismisses only while showing, so calling it again after the popup is closed does
		// nothing.
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click on a registered view closes the popup; the switch only decides whether
			// cancel() runs first.
			switch (v.getId()) {
			case R.id.confirm_cancel:
				confirm.cancel();
				break;
			default:
				break;
			}
			close();

		}

	};

	/**
	 * The caller's callback; it fires only for the cancel control, not for other ways of closing.
	 */
	public interface Confirm {
		public void cancel();
	}
}
