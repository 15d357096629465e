/*
 * Shows four delivery-order tiles whose size comes from the screen width, each with a count badge
 * filled from a server query. onCreateView registers a broadcast receiver, measures the tile
 * width, binds the views and then requests the counts. initView must run after measureWidth,
 * because the tile layout params read width. Tapping a tile opens SentActivity with a page path
 * chosen from the tile and the stored user type, followed by query parameters read from SPUtil.
 * Each refresh broadcast re-runs the count query, and onDestroy unregisters the receiver.
 */
package com.evvetra.cloudorder.business.order.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.order.activity.SentActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

public class StaffOrderMainFragment extends Fragment {
	private View view;

	/**
	 * Pixel width of one tile, set by measureWidth; initView uses it for both tile columns and
	 * takes the tile height as two thirds of it.
	 */
	private int width;

	private RelativeLayout rl_send_service;

	private RelativeLayout rl_shop_service;

	private RelativeLayout rl_psend_service;

	private RelativeLayout rl_pmend_service;

	private TextView tv_send_service;

	private TextView tv_shop_service;

	private TextView tv_psend_service;

	private TextView tv_pmend_service;

	private LinearLayout ll_pifa;

	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreateView registered.
	 */
	private MineReceive mineReceive;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.staff_order_main_fragment, null);
		//注册送货单数量刷新广播
		if (mineReceive == null) {
			mineReceive = new MineReceive();
			getActivity().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.order.send.num.refresh"));
		}
		// measureWidth must come first because initView builds its layout params from width; the
		// count query runs last so its callback finds the badge TextViews already bound.
		measureWidth();
		initView();
		initSendTotal();
		return view;
	}

	/**
	 * [获取屏幕宽度]<br/>
	 */
	private void measureWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int totalWidth = wm.getDefaultDisplay().getWidth();
		// The 38dp subtracted equals the tile margins set in initView (15 + 8 on the left tile, 15
		// on the right). Example: a 1080 px screen at density 3 gives 38dp = 114 px, so width =
		// (1080 - 114) / 2 = 483.
		width = (totalWidth - dip2px(getContext(), 38)) / 2;
	}

	/**
	 * [初始化控件]<br/>
	 */
	private void initView() {
		// Integer division sets the tile height: 483 * 2 / 3 = 322 px. Left tiles get 15dp outside
		// and 8dp between the columns; right tiles get only 15dp outside.
		LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(width, width * 2 / 3);
		layoutParamsLeft.setMargins(dip2px(getContext(), 15), 0, dip2px(getContext(), 8), 0);
		LinearLayout.LayoutParams layoutParamsRigth = new LinearLayout.LayoutParams(width, width * 2 / 3);
		layoutParamsRigth.setMargins(0, 0, dip2px(getContext(), 15), 0);
		view.findViewById(R.id.layout_back).setVisibility(View.INVISIBLE);
		((TextView)view.findViewById(R.id.title_txt)).setText("配送单");
		rl_send_service = (RelativeLayout) view.findViewById(R.id.rl_send_service);
		rl_send_service.setLayoutParams(layoutParamsLeft);
		rl_send_service.setOnClickListener(clickListener);
		rl_shop_service = (RelativeLayout) view.findViewById(R.id.rl_shop_service);
		rl_shop_service.setLayoutParams(layoutParamsRigth);
		rl_shop_service.setOnClickListener(clickListener);
		rl_psend_service = (RelativeLayout) view.findViewById(R.id.rl_psend_service);
		rl_psend_service.setLayoutParams(layoutParamsLeft);
		rl_psend_service.setOnClickListener(clickListener);
		rl_pmend_service = (RelativeLayout) view.findViewById(R.id.rl_pmend_service);
		rl_pmend_service.setLayoutParams(layoutParamsRigth);
		rl_pmend_service.setOnClickListener(clickListener);

		ll_pifa=(LinearLayout) view.findViewById(R.id.ll_pifa);

		tv_send_service = (TextView) view.findViewById(R.id.tv_send_service);
		tv_shop_service = (TextView) view.findViewById(R.id.tv_shop_service);
		tv_psend_service = (TextView) view.findViewById(R.id.tv_psend_service);
		tv_pmend_service = (TextView) view.findViewById(R.id.tv_pmend_service);
		// Only for user type 3: when SP_DEALER_TOP is "1" just the rl_pmend_service tile is
		// hidden; otherwise the whole ll_pifa group is hidden.
		if(SPUtil.getInt(Constants.SP_USER_TYPE,0)==3){
			if("1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))){
				rl_pmend_service.setVisibility(View.GONE);
			}else{
				ll_pifa.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * [查询送货单数量]<br/>
	 */
	private void initSendTotal(){
		//送货单类别总计查询
		OrderRequset.queryDistributeTotalNumByCategory(getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
			// The badges change only when the request succeeded (what 1) and the server returned
			// returnCode 1; any other answer leaves them as they were.
			if(what == 1 && obj != null){
				JSONObject reslut = (JSONObject)obj;
				if(reslut.optInt("returnCode") == 1){
					JSONObject data = reslut.optJSONObject("data");
					// Each badge follows the same rule. For example, c_daodian 5 shows "5" on the
					// shop tile, while 0 or a missing key (optInt default 0) hides it.
					if(data.optInt("c_daodian",0)>0){
						tv_shop_service.setText(data.optString("c_daodian"));
						tv_shop_service.setVisibility(View.VISIBLE);
					} else tv_shop_service.setVisibility(View.GONE);
					if(data.optInt("c_peisong",0)>0){
						tv_send_service.setText(data.optString("c_peisong"));
						tv_send_service.setVisibility(View.VISIBLE);
					} else tv_send_service.setVisibility(View.GONE);
					if(data.optInt("b_shouhou",0)>0){
						tv_pmend_service.setText(data.optString("b_shouhou"));
						tv_pmend_service.setVisibility(View.VISIBLE);
					} else tv_pmend_service.setVisibility(View.GONE);
					if(data.optInt("b_peisong",0)>0){
						tv_psend_service.setText(data.optString("b_peisong"));
						tv_psend_service.setVisibility(View.VISIBLE);
					} else tv_psend_service.setVisibility(View.GONE);
				}
			}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SentActivity.class);
			// Each tap builds the target address afresh: base, then a page chosen by tile and user
			// type, then the query string.
			StringBuffer buffer = new StringBuffer("http://203.0.113.10:8080/");
			// User types 1 and 2 share one page per tile and type 3 has its own. The
			// rl_pmend_service tile has a page only for types 1 and 2.
			switch (v.getId()) {
			case R.id.rl_shop_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.c.dd.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.c.dd.psy.jsp");
				}
				break;
			case R.id.rl_send_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.c.ps.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.c.ps.psy.jsp");
				}
				break;
			case R.id.rl_psend_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.b.ps.jxs.jsp");
				} else if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
					buffer.append("app/delivery/delivery.b.ps.psy.jsp");
				}
				break;
			case R.id.rl_pmend_service:
				if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1 || SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
					buffer.append("app/delivery/delivery.b.sh.jxs.jsp");
				}
				break;
			}
			// The four query parameters are appended after the switch, so they are added whichever
			// tile was tapped.
			buffer.append("?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID));
			buffer.append("&dealerid=" + SPUtil.getString(Constants.SP_DEALER_DID));
			buffer.append("&dealerlvl=" + SPUtil.getString(Constants.SP_DEALER_LEVEL));
			buffer.append("&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP));
			// SentActivity receives the full address under the "path" extra.
			intent.putExtra("path", buffer.toString());
			startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, which uses the same activity.
		getActivity().unregisterReceiver(mineReceive);
	}

	public class MineReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards on the action even though the receiver is registered for this single action
			// only.
			if("com.evvetra.business.order.send.num.refresh".equals(intent.getAction())){
					initSendTotal();
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15dp at density
		// 2.75 gives 41.25 + 0.5 = 41.75, which becomes 41.
		return (int) (dpValue * scale + 0.5f);
	}
}
