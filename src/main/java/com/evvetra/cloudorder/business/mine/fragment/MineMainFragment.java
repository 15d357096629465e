/*
 * Shows the account page of the app: the user's avatar, level and phone, order-count badges, staff
 * and outlet counts, and a list of entries that open other screens. Creating the view inflates the
 * layout once, hides entries by the stored user type, and then fires asynchronous requests whose
 * callbacks write server counts into the cached view. Session values such as user id, dealer id,
 * user type and audit status are read from SPUtil, and the outlet-info request writes audit status
 * back there for later view creations. A broadcast receiver, registered once on the first view
 * creation and unregistered in onDestroy, reruns single refresh methods when other screens
 * announce changes.
 */
package com.evvetra.cloudorder.business.mine.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.base.xiaoneng.XiaoNengUtil;
import com.evvetra.cloudorder.business.integral.activity.IntegralActivity;
import com.evvetra.cloudorder.business.mall.activity.AddressActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderListActivity;
import com.evvetra.cloudorder.business.mall.activity.RefundListActivity;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.BasicInformation;
import com.evvetra.cloudorder.business.mine.activity.FavoriteActivity;
import com.evvetra.cloudorder.business.mine.activity.MessageCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.SentCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffListActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSentDetailActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestActivity;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.activity.CouponWebActivity;
import com.evvetra.cloudorder.business.operate.request.OperateRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

public class MineMainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated on the first onCreateView and reused for every later one; every callback
	 * and refresh method finds its widgets through it.
	 */
	private View view;
	/**
	 * Badge widgets looked up in initView and filled by initOrderStatistics, which depends on
	 * initView having run first.
	 */
	private TextView tv_me_return_num;
	private TextView tv_me_over_num;
	private TextView tv_me_receive;
	private TextView tv_no_sent_num;
	private TextView tv_no_pay_num;
	private TextView tv_integral;
	private TextView tv_coupon;
	private LinearLayout gridLayout;
	/**
	 * One receiver instance serves all five actions, so the single unregister in onDestroy removes
	 * every registration.
	 */
	private MineReceive mineReceive = new MineReceive();
	/**
	 * Stops a second onCreateView, such as after the view is detached and recreated, from
	 * registering the same receiver again.
	 */
	private boolean receiverRegistered = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating and wiring happen only once per fragment instance; the widget fields set in
		// initView stay valid because the same view object is returned each time.
		if (view == null) {
			view = inflater.inflate(R.layout.mine_main, null);
			initView();
		}

		// A cached view may still sit in the container it was first returned to, and Android
		// refuses to add a view that already has a parent, so it is detached before being returned
		// again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Registration happens here rather than in onAttach, so the receiver only exists once the
		// view and its widget fields do.
		if (!receiverRegistered) {
		getContext().registerReceiver(mineReceive,
				new IntentFilter("com.evvetra.business.userinfo.refresh"));
		getContext()
				.registerReceiver(
						mineReceive,
						new IntentFilter("com.evvetra.business.messagestatus.change"));
		getContext()
				.registerReceiver(
						mineReceive,
						new IntentFilter("com.evvetra.business.orders.statistics.refresh"));
		getContext()
				.registerReceiver(
						mineReceive,
						new IntentFilter("com.evvetra.business.company.refresh"));
		getContext()
				.registerReceiver(
						mineReceive,
						new IntentFilter("com.evvetra.business.staff.refresh"));
		receiverRegistered = true;
		}
		// Uses the modify-audit status cached by an earlier initCompanyInfo reply; the value 1
		// shows the waiting image and any other value, including the default 0 when nothing is
		// stored, hides it.
		if (1 == SPUtil.getInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, 0)) {
			view.findViewById(R.id.img_wait).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.img_wait).setVisibility(View.GONE);
		}
		// These requests run on every view creation and finish later through their callbacks, so
		// the page first shows whatever the previous reply or the layout left in the widgets.
		initNum();
		initOrderStatistics();
		initCouponNum();
		return view;
	}

	/**
	 * 初始化优惠券数量
	 */
	private void initCouponNum() {
		// Sends the coupon count query with the host activity.
		OperateRequest.queryMyDealerCouponInfoCountForApp(
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						if (1 == what && obj != null) {
							JSONObject jobj = (JSONObject) obj;
							if (1 == jobj.optInt("returnCode", 0)) {
							}
						}
					}
				}, getActivity());
	}

	/**
	 * 初始化积分
	 */
	private void initIntegral() {
		OperateRequest.queryDealerWalletIntegralByDealerId(getActivity(), new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int what, Object obj) {
				if (1==what&&obj!=null) {
					JSONObject job = (JSONObject) obj;
					if (1==job.optInt("returnCode")) {
						String num = job.optString("data");
						if (!StringUtil.isEmpty(num)) {
							tv_integral.setText("可用积分"+num);
							
						}
					}
				}
				
				
			}
		}); 
	}

	/**
	 * 初始化员工和网点人数
	 */
	private void initNum() {
		// Queries both counts with the stored user id and dealer id; on a reply with what 1 and
		// returnCode 1, the userCount and dealerCount fields are written as text, and a missing
		// field comes back from optString as an empty string.
		MineRequest.getSubDealerCountAndSubUserCount(
				SPUtil.getString(Constants.SP_LOGIN_USERID),
				SPUtil.getString(Constants.SP_DEALER_DID), getActivity(),
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						if (1 == what && obj != null) {
							JSONObject jobj = (JSONObject) obj;
							if (1 == jobj.optInt("returnCode")) {
								JSONObject jobj2 = jobj.optJSONObject("data");
								// A reply without a data object leaves the previous numbers on
								// screen.
								if (jobj2 != null) {
									((TextView) view.findViewById(R.id.staff_num)).setText(jobj2.optString("userCount"));
									((TextView) view.findViewById(R.id.dealer_num)).setText(jobj2.optString("dealerCount"));
								}
							}
						}
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the one-time registration in onCreateView.
		getContext().unregisterReceiver(mineReceive);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Session values are read fresh on each click, so a login change is picked up without
		// rebuilding the view.
		String userid = SPUtil.getString(Constants.SP_LOGIN_USERID);
		String dealerid = SPUtil.getString(Constants.SP_DEALER_DID);
		String dealerlvl = SPUtil.getString(Constants.SP_DEALER_TOP);
		// The signature is an MD5 of a fixed prefix followed by level, dealer id and user id
		// joined by underscores; for level "1", dealer "D9" and user "U5" the hashed text ends in
		// "1_D9_U5". Only the three points-page entries send it.
		String s = Md5Util.md5("evvetra_1_"
				+ dealerlvl + "_" + dealerid + "_" + userid);
		switch (v.getId()) {
		case R.id.set_up:
			// The settings screen opens only when the helper returns true.
			if (MineHelper.startLoginActivity(getActivity())) {
				startActivity(new Intent(getActivity(), SetUpActivity.class));
			}
			break;
		case R.id.suggest_layout:// 我的建议
			Intent suggestIntent = new Intent(getActivity(),
					SuggestActivity.class);
			startActivity(suggestIntent);
			break;
		case R.id.statis_layout:// 今日发货统计
			// User type 3 gets the detail screen with a userType extra of "2"; any other type,
			// including the default 0, gets the summary screen.
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
				Intent sentCenterIntent = new Intent(getActivity(),
						SentCenterActivity.class);
				startActivity(sentCenterIntent);

			} else {
				Intent sentDetailIntent = new Intent(getActivity(),
						StaffSentDetailActivity.class);
				sentDetailIntent.putExtra("userType", "2");
				startActivity(sentDetailIntent);
			}
			break;
		case R.id.dealer:// 网点
			// StaffListActivity serves both lists and tells them apart by the int "type" in the
			// bundle: 2 here and 1 for the staff entry below.
			Intent intent = new Intent(getActivity(), StaffListActivity.class);
			Bundle bund = new Bundle();
			bund.putInt("type", 2);
			intent.putExtras(bund);
			startActivity(intent);
			break;
		case R.id.staff:// 员工

			Intent staffIntent = new Intent(getActivity(),
					StaffListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			staffIntent.putExtras(bundle);
			startActivity(staffIntent);
			break;
		case R.id.base_info:// 基本信息
			Intent basicIntent = new Intent(getActivity(),
					BasicInformation.class);
			startActivity(basicIntent);
			break;
		case R.id.dealer_info:// 网点信息
			// The outlet-info request is only started here, and the screen opens at once without
			// waiting for it; the reply updates the cached audit status and the waiting image
			// later.
			initCompanyInfo();
			Intent dealerIntent = new Intent(getActivity(),
					RegisterDateActivity.class);
			dealerIntent.putExtra("type", 2);
			dealerIntent.putExtra("hideTop", 1);
			startActivity(dealerIntent);
			break;
		case R.id.service_layout:// 在线客服
			XiaoNengUtil.startConversation(getActivity());
			break;
		case R.id.fav_layout:// 我的收藏
			Intent favIntent = new Intent(getActivity(),
					FavoriteActivity.class);
			startActivity(favIntent);
			break;
		case R.id.coupon_layout:// 优惠券
			Intent couponIntent = new Intent(getActivity(),
					CouponWebActivity.class);
			// The coupon page gets the user id and dealer id as plain query values, without the
			// signature that the points pages carry.
			String path = "http://203.0.113.10:8080/app/coupons/member_coupon.jsp"
					+ "?userId=" + SPUtil.getString(Constants.SP_LOGIN_USERID) + "&dealerId="
					+ SPUtil.getString(Constants.SP_DEALER_DID);
			couponIntent.putExtra("path", path);
			startActivity(couponIntent);
			break;
		case R.id.ll_payment:
			// 待付款
			Intent paymentList = new Intent(getActivity(),
					OrderListActivity.class);
			// OrderListActivity picks its tab from the int "type": 1 for all new orders, 2 for
			// awaiting payment, 3 for awaiting shipment, 4 for awaiting receipt and 5 for
			// completed, matching the comment on each case.
			paymentList.putExtra("type", 2);
			getActivity().startActivity(paymentList);
			break;
		case R.id.ll_sentgoods:
			// 待发货
			Intent sentgoodsList = new Intent(getActivity(),
					OrderListActivity.class);
			sentgoodsList.putExtra("type", 3);
			getActivity().startActivity(sentgoodsList);
			break;

		case R.id.ll_receivegood:
			// 待收货
			Intent receivegoodList = new Intent(getActivity(),
					OrderListActivity.class);
			receivegoodList.putExtra("type", 4);
			getActivity().startActivity(receivegoodList);
			break;
		case R.id.ll_complete:
			// 已完成
			Intent completeList = new Intent(getActivity(),
					OrderListActivity.class);
			completeList.putExtra("type", 5);
			getActivity().startActivity(completeList);
			break;
		case R.id.ll_return:
			// 退货
			Intent returnIntent = new Intent(getActivity(),
					RefundListActivity.class);
			startActivity(returnIntent);
			break;
		case R.id.ll_all_new:
			// 全部新单
			Intent allNewList = new Intent(getActivity(),
					OrderListActivity.class);
			allNewList.putExtra("type", 1);
			getActivity().startActivity(allNewList);
			break;
		// Opens the same list as ll_all_new, with type 1.
		case R.id.order_layout:// 全部新单
			Intent orderList = new Intent(getActivity(),
					OrderListActivity.class);
			orderList.putExtra("type", 1);
			getActivity().startActivity(orderList);
			break;
		case R.id.addr_layout:// 地址
			Intent addrIntent = new Intent(getActivity(),
					AddressActivity.class);
			getActivity().startActivity(addrIntent);
			break;
		case R.id.rl_mine_center:
			// 员工点击跳转到我的界面
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				Intent mineCenterIntent = new Intent(getActivity(),
						StaffEditActivity.class);
				startActivity(mineCenterIntent);
			} else {
				Intent mineCenterIntent = new Intent(getActivity(),
						BasicInformation.class);
				startActivity(mineCenterIntent);
			}
			break;
		case R.id.integral_layout:// 积分
			Intent integralIntent = new Intent(getActivity(),
					IntegralActivity.class);
			// The three points pages share one query layout: userid, dealerid, businessType fixed
			// at 1, dealerlvl and the signature s. Values are appended as they are, without URL
			// encoding.
			StringBuffer sb =new StringBuffer("http://203.0.113.10:8080/app/integral.jsp?");
			sb.append("userid="+userid);
			sb.append("&dealerid="+dealerid);
			sb.append("&businessType=1");
			sb.append("&dealerlvl="+dealerlvl);
			sb.append("&s="+s);
			integralIntent.putExtra("path",sb.toString());
			startActivity(integralIntent);
			break;
		case R.id.integral_change_layout:// 积分兑换
			Intent integralChangeIntent = new Intent(getActivity(),
					IntegralActivity.class);
			StringBuffer sb1 =new StringBuffer("http://203.0.113.10:8080/integralshop/dealer/order/order_list.jsp?");
			sb1.append("userid="+userid);
			sb1.append("&dealerid="+dealerid);
			sb1.append("&businessType=1");
			sb1.append("&dealerlvl="+dealerlvl);
			sb1.append("&s="+s);
			integralChangeIntent.putExtra("path",sb1.toString());
			startActivity(integralChangeIntent);
			break;
		case R.id.integral_shouhou_layout:// 积分售后
			Intent shouhouIntent = new Intent(getActivity(),
					IntegralActivity.class);
			StringBuffer sb3 = new StringBuffer(
					"http://203.0.113.10:8080/integralshop/dealer/home/integral.service.list.jsp?");
			sb3.append("userid=" + userid);
			sb3.append("&dealerid=" + dealerid);
			sb3.append("&businessType=1");
			sb3.append("&dealerlvl=" + dealerlvl);
			sb3.append("&s=" + s);
			shouhouIntent.putExtra("path", sb3.toString());
			startActivity(shouhouIntent);
			break;
		case R.id.iv_news:
			Intent newsCenter = new Intent(getActivity(),
					MessageCenterActivity.class);
			// The message center opens on its "advice" category.
			newsCenter.putExtra("type", "advice");
			startActivity(newsCenter);
			break;
		case R.id.mine_layout:
			// 如果是员工点击
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				Intent mineIntent = new Intent(getActivity(),
						StaffEditActivity.class);
				startActivity(mineIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化View和UI控件
	 */
	private void initView() {
		// Loads the avatar by appending the stored picture id to the image download path, drawn
		// with circle options and about_head as the fallback drawable.
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
				+ SPUtil.getString(Constants.SP_USER_PIC), ((ImageView) view
				.findViewById(R.id.mine_pic)),
				ImageLoaderHelper.getCircleImageOptions(),R.drawable.about_head);
		// User type 3 shows a fixed label in place of the stored level.
		if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
			((TextView) view.findViewById(R.id.main_level)).setText(SPUtil
					.getString(Constants.SP_USER_LEVEL));
		} else {
			((TextView) view.findViewById(R.id.main_level)).setText("网点员工");
		}
		((TextView) view.findViewById(R.id.mine_phone)).setText(SPUtil
				.getString(Constants.SP_USER_PHONE));
		
		//设置点击
		view.findViewById(R.id.statis_layout).setOnClickListener(this);
		view.findViewById(R.id.service_layout).setOnClickListener(this);
		view.findViewById(R.id.suggest_layout).setOnClickListener(this);
		view.findViewById(R.id.set_up).setOnClickListener(this);
		view.findViewById(R.id.staff).setOnClickListener(this);
		view.findViewById(R.id.dealer).setOnClickListener(this);
		view.findViewById(R.id.dealer_info).setOnClickListener(this);
		view.findViewById(R.id.base_info).setOnClickListener(this);
		view.findViewById(R.id.service_layout).setOnClickListener(this);
		view.findViewById(R.id.fav_layout).setOnClickListener(this);
		view.findViewById(R.id.ll_payment).setOnClickListener(this);
		view.findViewById(R.id.ll_sentgoods).setOnClickListener(this);
		view.findViewById(R.id.ll_receivegood).setOnClickListener(this);
		view.findViewById(R.id.ll_complete).setOnClickListener(this);
		view.findViewById(R.id.ll_return).setOnClickListener(this);
		view.findViewById(R.id.ll_all_new).setOnClickListener(this);
		view.findViewById(R.id.order_layout).setOnClickListener(this);
		view.findViewById(R.id.addr_layout).setOnClickListener(this);
		view.findViewById(R.id.rl_mine_center).setOnClickListener(this);
		view.findViewById(R.id.integral_layout).setOnClickListener(this);
		view.findViewById(R.id.integral_change_layout).setOnClickListener(this);
		view.findViewById(R.id.integral_shouhou_layout).setOnClickListener(this);
		view.findViewById(R.id.coupon_layout).setOnClickListener(this);
		// These lookups must run before initOrderStatistics, which writes into them without null
		// checks; onCreateView keeps that order.
		tv_me_return_num = (TextView) view.findViewById(R.id.tv_me_return_num);
		tv_me_over_num = (TextView) view.findViewById(R.id.tv_me_over_num);
		tv_me_receive = (TextView) view.findViewById(R.id.tv_me_receive);
		tv_no_sent_num = (TextView) view.findViewById(R.id.tv_no_sent_num);
		tv_no_pay_num = (TextView) view.findViewById(R.id.tv_no_pay_num);
		tv_integral = (TextView) view.findViewById(R.id.tv_integral);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		gridLayout = (LinearLayout) view.findViewById(R.id.grid_layout);
		// For user type 1 the stored top flag chooses what is hidden: any value other than "1"
		// hides the dealer entry, and "1" hides the order block and favorites.
		if (SPUtil.getInt(Constants.SP_USER_TYPE,0) == 1) {
			if (!"1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))) {
				view.findViewById(R.id.dealer).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ll_mine_order).setVisibility(View.GONE);
				view.findViewById(R.id.fav_layout).setVisibility(View.GONE);
			}
		}
		if (SPUtil.getInt(Constants.SP_USER_TYPE,0) == 2) {
			view.findViewById(R.id.dealer).setVisibility(View.GONE);
		}
		// User type 3 repurposes the mine row as a link to basic information and hides the grid,
		// the order, favorite, address, points and coupon entries.
		if (SPUtil.getInt(Constants.SP_USER_TYPE,0) == 3) {
			view.findViewById(R.id.mine_arrow_right).setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.mine)).setImageResource(R.drawable.icon_myself);
			((TextView) view.findViewById(R.id.mine_text)).setText("基本信息");
			view.findViewById(R.id.mine_layout).setOnClickListener(this);
			gridLayout.setVisibility(View.GONE);
			view.findViewById(R.id.ll_mine_order).setVisibility(View.GONE);
			view.findViewById(R.id.fav_layout).setVisibility(View.GONE);
			view.findViewById(R.id.addr_layout).setVisibility(View.GONE);
			view.findViewById(R.id.integral_layout).setVisibility(View.GONE);
			view.findViewById(R.id.integral_change_layout).setVisibility(View.GONE);
			view.findViewById(R.id.integral_shouhou_layout).setVisibility(View.GONE);
			view.findViewById(R.id.addr_layout).setVisibility(View.GONE);
			view.findViewById(R.id.ll_integral_divide).setVisibility(View.GONE);
			view.findViewById(R.id.ll_mine_order).setVisibility(View.GONE);
			view.findViewById(R.id.coupon_layout).setVisibility(View.GONE);
		}
		// Attached for every user type, after the type-specific hiding.
		view.findViewById(R.id.iv_news).setOnClickListener(this);
	}

	/**
	 * 订单统计
	 */
	private void initOrderStatistics() {
		// Each count in the data object controls one badge. A value above 0 shows the badge with
		// the number as text, and 0, a missing key or a non-number hides it; for example
		// noPayOrder 3 shows "3" on tv_no_pay_num, while a reply without refundOrder hides
		// tv_me_return_num.
		OrderRequset.queryDealerOrderCountByUserId(getActivity(),new HttpCompleteListener() {
					@Override
					public void onHttpComplete(int what, Object obj) {
						if (1 == what && obj != null) {
							JSONObject jobj = (JSONObject) obj;
							if (1 == jobj.optInt("returnCode")) {
								JSONObject jobj2 = jobj.optJSONObject("data");
								if (jobj2 != null) {
									if (jobj2.optInt("noPayOrder") > 0) {
										tv_no_pay_num
												.setVisibility(View.VISIBLE);
										tv_no_pay_num.setText(jobj2
												.optString("noPayOrder"));
									} else {
										tv_no_pay_num.setVisibility(View.GONE);
									}
									if (jobj2.optInt("noSendOrder") > 0) {
										tv_no_sent_num
												.setVisibility(View.VISIBLE);
										tv_no_sent_num.setText(jobj2
												.optString("noSendOrder"));
									} else {
										tv_no_sent_num.setVisibility(View.GONE);
									}
									if (jobj2.optInt("noReceiverOrder") > 0) {
										tv_me_receive.setVisibility(View.VISIBLE);
										tv_me_receive.setText(jobj2
												.optString("noReceiverOrder"));
									} else {
										tv_me_receive.setVisibility(View.GONE);
									}
									if (jobj2.optInt("successOrder") > 0) {
										tv_me_over_num.setVisibility(View.VISIBLE);
										tv_me_over_num.setText(jobj2
												.optString("successOrder"));
									} else {
										tv_me_over_num.setVisibility(View.GONE);
									}
									if (jobj2.optInt("refundOrder") > 0) {
										tv_me_return_num
												.setVisibility(View.VISIBLE);
										tv_me_return_num.setText(jobj2
												.optString("refundOrder"));
									} else {
										tv_me_return_num.setVisibility(View.GONE);
									}
								}
							} else if (getActivity() != null) {
								Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 调用网点信息接口
	 */
	private void initCompanyInfo() {
		// Looks up outlet info by user id; the reply refreshes the waiting image at once and also
		// stores both audit statuses for the check in onCreateView.
		MineRequest.selectDealerInfoByUserId(SPUtil
				.getString(Constants.SP_LOGIN_USERID), getActivity(),new HttpCompleteListener() {

			@Override
			public void onHttpComplete(int what, Object obj) {
				if (1 == what && null != obj) {
					JSONObject jobject = (JSONObject) obj;
					if (1 == jobject.optInt("returnCode")) {
						JSONObject dataObject = jobject
								.optJSONObject("data");
						if (dataObject != null) {
							// optInt gives 0 when the field is missing, so a partial reply stores
							// 0 and hides the waiting image.
							int dAuditStatus = dataObject
									.optInt("dAuditStatus");
							SPUtil.putInt(
									Constants.SP_DEALER_AUDIT_STATUS,
									dAuditStatus);

							int dModifyAuditStatus = dataObject
									.optInt("dModifyAuditStatus");
							SPUtil.putInt(
									Constants.SP_DEALER_MODIFY_AUDIT_STATUS,
									dModifyAuditStatus);
							// The same rule as in onCreateView: only status 1 shows the waiting
							// image.
							if (1 == dModifyAuditStatus) {
								view.findViewById(R.id.img_wait)
										.setVisibility(View.VISIBLE);
							} else {
								view.findViewById(R.id.img_wait)
										.setVisibility(View.GONE);
							}

							// 网点审核状态
							SPUtil.putInt(
									Constants.SP_DEALER_AUDIT_STATUS,
									dAuditStatus);

							// Both statuses end up stored whatever the earlier writes held, so
							// readers of SPUtil see this reply's values.
							SPUtil.putInt(
									Constants.SP_DEALER_MODIFY_AUDIT_STATUS,
									dModifyAuditStatus);
						}
					}
				}
			}
		});
	}

	private void initNewMessage() {
		// Counts unread messages of category "2" in the shared local database and toggles the
		// new-message dot. It runs only when the message-status broadcast arrives, so the dot
		// keeps its layout state until then.
		SQLiteDatabase db = BaseDBHelper.getDatabase();
		int adviceCount = MessageDao.selectNoReadCount("2", db);
		if (adviceCount > 0) {
			((ImageView) view.findViewById(R.id.iv_new_news))
					.setVisibility(View.VISIBLE);
		} else {
			((ImageView) view.findViewById(R.id.iv_new_news))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each registered action to one refresh method. Receivers registered through a Context
	 * without a handler run on the main thread, so these methods can update views directly.
	 */
	public class MineReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A user-info refresh reruns initView in full, which reloads the avatar, level and
			// phone and attaches the listeners again on the same cached view.
			if ("com.evvetra.business.userinfo.refresh".equals(intent
					.getAction())) {
				initView();
			} else if ("com.evvetra.business.messagestatus.change"
					.equals(intent.getAction())) {
				initNewMessage();
			} else if ("com.evvetra.business.company.refresh".equals(intent
					.getAction())) {
				// A company refresh updates the stored audit statuses and the waiting image
				// through a new outlet-info request.
				initCompanyInfo();
			} else if ("com.evvetra.business.staff.refresh".equals(intent
					.getAction())) {
				// A staff refresh reloads both the staff count and the outlet count.
				initNum();
			} else if ("com.evvetra.business.orders.statistics.refresh"
					.equals(intent.getAction())) {
				// Any action not listed here is ignored, though only these five are registered.
				initOrderStatistics();
			}
		}

	}

}
