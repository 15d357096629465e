/*
 * Shows the signed-in user's personal center screen. The view is built once, filled from shared
 * preferences, and updated by several asynchronous server requests (staff and outlet counts, order
 * counts per status, WeChat binding) plus a local unread-message query. onCreateView inflates and
 * wires the view on first use, registers one broadcast receiver for six refresh actions, and
 * reruns the loaders on every call. MineReceive reruns single loaders when another screen
 * broadcasts a change. onClick reads user and dealer ids from preferences and routes each tapped
 * row to its activity, choosing targets by user type and by the WeChat state that initWeiXin
 * leaves in isGrand. initView must run before the loaders, because most of them write into
 * TextView fields that it looks up.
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
import com.evvetra.cloudorder.business.mine.activity.BindWeiXinActivity;
import com.evvetra.cloudorder.business.mine.activity.FavoriteActivity;
import com.evvetra.cloudorder.business.mine.activity.MessageCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.SentCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffListActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffSentDetailActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestActivity;
import com.evvetra.cloudorder.business.mine.activity.WeiXinDetailActivity;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.activity.CouponWebActivity;
import com.evvetra.cloudorder.business.operate.request.OperateRequest;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

/**
 * The fragment itself is the single click listener for every row wired in initView; onClick tells
 * the rows apart by view id.
 */
public class MineMainFragmentNew extends Fragment implements View.OnClickListener {
	/**
	 * Root view, inflated once and reused across onCreateView calls so the screen keeps its
	 * content when shown again; null until the first call.
	 */
	private View view;
	/**
	 * Badge counters for order states, filled by initOrderStatistics and hidden whenever their
	 * count is not positive.
	 */
	private TextView tv_me_return_num, tv_me_over_num, tv_me_receive, tv_no_sent_num, tv_no_pay_num;
	private TextView tv_integral, tv_coupon;

	/**
	 * One receiver instance handles all six actions registered in onCreateView; onReceive
	 * dispatches on the intent action.
	 */
	private MineReceive mineReceive = new MineReceive();
	/**
	 * Guards registration so repeated onCreateView calls on the same fragment instance register
	 * the receiver only once.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Shows the bound WeChat nickname or the unbound label; set only by initWeiXin.
	 */
	private TextView tv_weixin;
	private LinearLayout gridLayout;
	/**
	 * WeChat binding state from initWeiXin: 0 when the server reports no wxId, 1 when a wxId
	 * exists but its open id is empty, 2 when an open id is present. It stays 0 until the request
	 * completes, so a tap on the WeChat row before that opens the bind screen.
	 */
	private int isGrand = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 首次启动页面
		if (view == null) {
			// First call only; later calls skip inflation and initView and reuse the same view
			// with its listeners and text.
			view = inflater.inflate(R.layout.fragment_mine_main, null);
			initView();
		}

		// On later calls the cached view may still be attached to the container from a previous
		// pass; it is detached here because a view that already has a parent cannot be added to
		// another.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		// Six separate filters all route to the same receiver; the handling for each action is in
		// MineReceive.onReceive.
		if (!receiverRegistered) {
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.userinfo.refresh"));
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.messagestatus.change"));
		getContext().registerReceiver(mineReceive,
				new IntentFilter("com.evvetra.business.orders.statistics.refresh"));
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.company.refresh"));
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.staff.refresh"));
		getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.weixin.refresh"));
		receiverRegistered = true;
		}
		
		// Shows the pending-review marker when the stored modify-audit status is 1.
		// initCompanyInfo writes that value, so the marker reflects the last fetched dealer info
		// and stays hidden when nothing has been stored yet.
		if (1 == SPUtil.getInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, 0)) {
			view.findViewById(R.id.img_wait).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.img_wait).setVisibility(View.GONE);
		}

		// 从后台获取员工和网点列表数量
		initNum();
		// These loaders run on every onCreateView, not only after the first inflate, so the counts
		// refresh each time the screen is shown; their callbacks update the cached view when
		// responses arrive.
		initOrderStatistics();
		initCouponNum();
		initWeiXin();
		// The unread-message dot is computed synchronously from the local database, unlike the
		// network loaders above.
		initNewMessage();
		return view;
	}
	
	/**
	 * Fetches the user's WeChat binding and sets both the label and isGrand. A failed response, a
	 * returnCode other than 1 or missing data leaves both unchanged.
	 */
	private void initWeiXin(){
		MineRequest.queryUserWeixinByUserId(getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int responseCode, Object result) {
				if(responseCode == 1 && null != result){
					JSONObject results = (JSONObject)result;
					if(results.optInt("returnCode", 0) == 1){
						JSONObject weixinInfo = results.optJSONObject("data");
						if(null != weixinInfo){
							String openId = weixinInfo.optString("userWxOpenId");
							String unionid = weixinInfo.optString("userUnionId");
							int wxId = weixinInfo.optInt("wxId", 0);
							// A zero or missing wxId means the server has no binding record.
							if(wxId == 0){
								isGrand = 0;
								tv_weixin.setText("未绑定");
							}else{
							// A record without an open id is shown as unbound but recorded as
							// state 1, which onClick passes on to the bind screen.
							if(null == openId || "".equals(openId)){
								tv_weixin.setText("未绑定");
								isGrand = 1;
							}else{
								// Open id and union id are cached in preferences only when the
								// binding is complete.
								SPUtil.putString(Constants.SP_USER_OPEN_ID, openId);
								SPUtil.putString(Constants.SP_USER_UNION_ID, unionid);
								tv_weixin.setText(weixinInfo.optString("userWxNickName"));
								isGrand = 2;
							}
						  }
						}
					}
				}
			}
		});
	}
	
	private void initCouponNum(){
		OperateRequest.queryMyDealerCouponInfoCountForApp(new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int responseCode, Object result) {
				if(responseCode == 1 && null != result){
					JSONObject results = (JSONObject)result;
					if(results.optInt("returnCode", 0) == 1){
					}
				}
			}
		}, getActivity());
	}
	
	/**
	 * 加载用户积分
	 */
	private void initIntegral() {
		OperateRequest.queryDealerWalletIntegralByDealerId(getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int responseCode, Object result) {
				if (responseCode == 1 && result != null) {
					JSONObject results = (JSONObject) result;
					if (results.optInt("returnCode") == 1) {
						String integral = results.optString("data");
						if(!StringUtil.isEmpty(integral)){
							tv_integral.setText("可用积分"+integral );
						}
					}
				}
			}
		});
	}

	/**
	 * 从后台获取员工和网点列表数量
	 */
	private void initNum() {
		// Sends the stored login user id and dealer id, then writes the returned userCount and
		// dealerCount strings straight into the staff and outlet counters. A missing key shows as
		// an empty string, because optString returns "" for absent fields.
		MineRequest.getSubDealerCountAndSubUserCount(SPUtil.getString(Constants.SP_LOGIN_USERID),
				SPUtil.getString(Constants.SP_DEALER_DID), getActivity(), new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int responseCode, Object result) {
						if (responseCode == 1 && result != null) {
							JSONObject results = (JSONObject) result;
							if (results.optInt("returnCode") == 1) {
								JSONObject json = results.optJSONObject("data");
								if (json != null) {
									// 员工数量显示
									((TextView) view.findViewById(R.id.staff_num)).setText(json.optString("userCount"));
									// 网点数量显示
									((TextView) view.findViewById(R.id.dealer_num))
											.setText(json.optString("dealerCount"));
								}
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

	/**
	 * The receiver is released with the fragment rather than with its view, which matches
	 * registration happening at most once per fragment instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(mineReceive);
	}

	/**
	 * Reads the ids and the dealer level from preferences on every tap and builds the signature up
	 * front, although only the three integral rows use it.
	 */
	@Override
	public void onClick(View v) {
		String userid = SPUtil.getString(Constants.SP_LOGIN_USERID);
		String dealerid = SPUtil.getString(Constants.SP_DEALER_DID);
		String dealerlvl = SPUtil.getString(Constants.SP_DEALER_TOP);
		// The signature is the MD5 of a fixed prefix joined by underscores with dealer level,
		// dealer id and user id, in that order. The integral pages receive it as the s parameter,
		// so changing the order or the separator changes every signature.
		String sign = Md5Util.md5(
				"evvetra_1" + "_" + dealerlvl + "_" + dealerid + "_" + userid);
		switch (v.getId()) {
		// The employee and outlet rows open the same list screen as the staff and dealer rows
		// below: type 1 lists employees and type 2 lists outlets.
		case R.id.employ_new_layout:
			Intent employIntent = new Intent(getActivity(), StaffListActivity.class);
			Bundle employBundle = new Bundle();
			employBundle.putInt("type", 1);
			employIntent.putExtras(employBundle);
			startActivity(employIntent);
			break;	
		case R.id.shop_new_layout:
			Intent shopIntent = new Intent(getActivity(), StaffListActivity.class);
			Bundle shopBundle = new Bundle();
			shopBundle.putInt("type", 2);
			shopIntent.putExtras(shopBundle);
			startActivity(shopIntent);
			break;
		// Company info opens the registration data screen in type 2 with its top part hidden;
		// dealer_info below opens the same screen.
		case R.id.company_new_layout:
			Intent companyIntent = new Intent(getActivity(), RegisterDateActivity.class);
			companyIntent.putExtra("type", 2);
			companyIntent.putExtra("hideTop", 1);
			startActivity(companyIntent);
			break;
			
		   //基本信息
		case R.id.base_info:
			Intent basicIntent = new Intent(getActivity(), BasicInformation.class);
			startActivity(basicIntent);
			break;
			
		//特约服务中心
		case R.id.dealer_info:
			// Dealer info is fetched again so that the stored audit statuses and the pending
			// marker update when the response arrives; the activity starts without waiting for it.
			initCompanyInfo();
			Intent dealerIntent = new Intent(getActivity(), RegisterDateActivity.class);
			dealerIntent.putExtra("type", 2);
			dealerIntent.putExtra("hideTop", 1);
			startActivity(dealerIntent);
			break;

		case R.id.set_up:
			// 设置
			if (MineHelper.startLoginActivity(getActivity())) {
				startActivity(new Intent(getActivity(), SetUpActivity.class));
			}
			break;

		case R.id.service_layout:
			// 商务客服
			XiaoNengUtil.startConversation(getActivity());
			break;
			
		case R.id.fav_layout:
			//我的收藏
			Intent favIntent = new Intent(getActivity(), FavoriteActivity.class);
			startActivity(favIntent);
			break;
		case R.id.staff:
			// 员工列表
			Intent staffIntent = new Intent(getActivity(), StaffListActivity.class);
			Bundle staffBundle = new Bundle();
			staffBundle.putInt("type", 1);
			staffIntent.putExtras(staffBundle);
			startActivity(staffIntent);
			break;

		case R.id.dealer:
			// 网点列表
			Intent intent = new Intent(getActivity(), StaffListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.suggest_layout:
			//意见反馈
			Intent suggestIntent = new Intent(getActivity(), SuggestActivity.class);
			startActivity(suggestIntent);
			break;
			
			//我的积分
		case R.id.integral_layout:
			Intent integralIntent = new Intent(getActivity(), IntegralActivity.class);
			// Each integral page URL carries user id, dealer id, business type 1, dealer level and
			// the signature as query parameters; the three integral rows differ only in the page
			// path.
			StringBuffer buffer = new StringBuffer(
					"http://203.0.113.10:8080/app/integral.jsp?");
			buffer.append("userid="+userid);
			buffer.append("&dealerid="+dealerid);
			buffer.append("&businessType="+1);
			buffer.append("&dealerlvl="+dealerlvl);
			buffer.append("&s="+sign);
			integralIntent.putExtra("path", buffer.toString());
			startActivity(integralIntent);
			break;
			
			//积分兑换
		case R.id.integral_change_layout:
			Intent integralChangeIntent = new Intent(getActivity(), IntegralActivity.class);
			StringBuffer buffer1 = new StringBuffer(
					"http://203.0.113.10:8080/integralshop/dealer/order/order_list.jsp?");
			buffer1.append("userid="+userid);
			buffer1.append("&dealerid="+dealerid);
			buffer1.append("&businessType="+1);
			buffer1.append("&dealerlvl="+dealerlvl);
			buffer1.append("&s="+sign);
			integralChangeIntent.putExtra("path", buffer1.toString());
			startActivity(integralChangeIntent);
			break;
			
			//积分售后
		case R.id.integral_shouhou_layout:
			Intent shouhouIntent = new Intent(getActivity(), IntegralActivity.class);
			StringBuffer buffer2 = new StringBuffer(
					"http://203.0.113.10:8080/integralshop/dealer/home/integral.service.list.jsp?");
			buffer2.append("userid="+userid);
			buffer2.append("&dealerid="+dealerid);
			buffer2.append("&businessType="+1);
			buffer2.append("&dealerlvl="+dealerlvl);
			buffer2.append("&s="+sign);
			shouhouIntent.putExtra("path", buffer2.toString());
			startActivity(shouhouIntent);
			break;
		//优惠券
		case R.id.coupon_layout:
			Intent couponIntent = new Intent(getActivity(), CouponWebActivity.class);
			// The coupon URL carries only the user and dealer ids, without the signature the
			// integral pages use.
			couponIntent.putExtra("path", "http://203.0.113.10:8080/app/coupons/member_coupon.jsp?userId="
			+ SPUtil.getString(Constants.SP_LOGIN_USERID) + "&dealerId="
			+ SPUtil.getString(Constants.SP_DEALER_DID)); 
			startActivity(couponIntent);
			break;
			
		//微信
		case R.id.weixin_layout:
			// Only a fully bound account (state 2) goes to the detail screen. States 0 and 1 open
			// the bind screen, which receives the state as the isGrand extra.
			if(isGrand == 2){
				Intent weiXinIntent = new Intent(getActivity(), WeiXinDetailActivity.class);
				startActivity(weiXinIntent);
			}else{
			Intent weiXinIntent = new Intent(getActivity(), BindWeiXinActivity.class);
			weiXinIntent.putExtra("isGrand", isGrand);
			startActivity(weiXinIntent);
			}
			break;
		case R.id.iv_news:
			// 消息通知
			Intent newsCenter = new Intent(getActivity(), MessageCenterActivity.class);
			newsCenter.putExtra("type", "advice");
			startActivity(newsCenter);
			break;
		// Each order row passes its own type code to the order list: 1 for order_layout and
		// ll_all_new, 2 for ll_payment, 3 for ll_sentgoods, 4 for ll_receivegood and 5 for
		// ll_complete.
		case R.id.ll_complete:
			// 查看订单——已评价
			Intent completeList = new Intent(getActivity(), OrderListActivity.class);
			completeList.putExtra("type", 5);
			getActivity().startActivity(completeList);
			break;
		case R.id.addr_layout:
			//收货地址
			Intent addrIntent = new Intent(getActivity(), AddressActivity.class);
			getActivity().startActivity(addrIntent);
			break;
		case R.id.order_layout:
			//全部订单——查看全部订单
			Intent orderList = new Intent(getActivity(), OrderListActivity.class);
			orderList.putExtra("type", 1);
			getActivity().startActivity(orderList);
			break;
		// Refunds use a separate list screen rather than an order list type code.
		case R.id.ll_return:
			Intent returnIntent = new Intent(getActivity(), RefundListActivity.class);
			startActivity(returnIntent);
			break;
		case R.id.ll_all_new:
			// 查看订单——全部新单
			Intent allNewList = new Intent(getActivity(), OrderListActivity.class);
			allNewList.putExtra("type", 1);
			getActivity().startActivity(allNewList);
			break;
		case R.id.ll_payment:
			// 查看订单——待付款
			Intent paymentList = new Intent(getActivity(), OrderListActivity.class);
			paymentList.putExtra("type", 2);
			getActivity().startActivity(paymentList);
			break;
		case R.id.ll_sentgoods:
			// 查看订单——未发货
			Intent sentgoodsList = new Intent(getActivity(), OrderListActivity.class);
			sentgoodsList.putExtra("type", 3);
			getActivity().startActivity(sentgoodsList);
			break;
		case R.id.ll_receivegood:
			// 查看订单——待收货
			Intent receivegoodList = new Intent(getActivity(), OrderListActivity.class);
			receivegoodList.putExtra("type", 4);
			getActivity().startActivity(receivegoodList);
			break;
		// initView attaches a listener to mine_layout only for user type 3, and this handler
		// checks the type again before opening the staff edit screen.
		case R.id.mine_layout:
			// 员工，点击个人中心跳转到编辑页面
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				Intent mineStaffIntent = new Intent(getActivity(), StaffEditActivity.class);
				startActivity(mineStaffIntent);			
			}
			break;
		// Every user type except 3 sees the sales center; type 3 sees its own sales detail, opened
		// with userType "2".
		case R.id.statis_layout:
			// 销售统计
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
				Intent sentCenterIntent = new Intent(getActivity(), SentCenterActivity.class);
				startActivity(sentCenterIntent);
			} else {
				Intent sentDetailIntent = new Intent(getActivity(), StaffSentDetailActivity.class);
				sentDetailIntent.putExtra("userType", "2");
				startActivity(sentDetailIntent);
			}
			break;
		// Same split as statis_layout: type 3 edits its staff record, and every other type opens
		// basic information.
		case R.id.rl_mine_center:
			// 个人中心,员工点击直接to edit，否则直接to basicinfo
			if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
				Intent mineCenterIntent = new Intent(getActivity(), StaffEditActivity.class);
				startActivity(mineCenterIntent);
			} else {
				Intent mineCenterIntent = new Intent(getActivity(), BasicInformation.class);
				startActivity(mineCenterIntent);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Fills the header from preferences, sets this fragment as click listener, caches the badge
	 * and label views, and then applies user-type rules to row visibility. It runs once after
	 * inflation and again on the userinfo refresh broadcast, so every step has to be repeatable:
	 * listeners and text are simply set again, and visibility is recomputed from the same stored
	 * values.
	 */
	private void initView() {
		// 加载用户头像
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + SPUtil.getString(Constants.SP_USER_PIC),
				(ImageView) view.findViewById(R.id.mine_pic), ImageLoaderHelper.getCircleImageOptions(),
				R.drawable.about_head);
		// 加载用户级别
		if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
			((TextView) view.findViewById(R.id.main_level)).setText(SPUtil.getString(Constants.SP_USER_LEVEL));

		} else {
			((TextView) view.findViewById(R.id.main_level)).setText("网点员工");
		}
		// 加载电话号码
		((TextView) view.findViewById(R.id.mine_phone)).setText(SPUtil.getString(Constants.SP_USER_PHONE));

		// 销售统计
		view.findViewById(R.id.statis_layout).setOnClickListener(this);

		// 在线客服
		view.findViewById(R.id.service_layout).setOnClickListener(this);
		// 意见反馈
		view.findViewById(R.id.suggest_layout).setOnClickListener(this);
		// 设置
		view.findViewById(R.id.set_up).setOnClickListener(this);
		// 员工
		view.findViewById(R.id.staff).setOnClickListener(this);
		// 网点
		view.findViewById(R.id.dealer).setOnClickListener(this);
		//我的基本信息
		view.findViewById(R.id.dealer_info).setOnClickListener(this);
		//基本信息
		view.findViewById(R.id.base_info).setOnClickListener(this);
		//在线客服
		view.findViewById(R.id.service_layout).setOnClickListener(this);
		//我的收藏
		view.findViewById(R.id.fav_layout).setOnClickListener(this);
		
		//查看订单
		view.findViewById(R.id.ll_payment).setOnClickListener(this);
		view.findViewById(R.id.ll_sentgoods).setOnClickListener(this);
		view.findViewById(R.id.ll_receivegood).setOnClickListener(this);
		view.findViewById(R.id.ll_complete).setOnClickListener(this);
		view.findViewById(R.id.ll_return).setOnClickListener(this);

		// ll_all_new and order_layout both open the order list with type 1.
		view.findViewById(R.id.ll_all_new).setOnClickListener(this);
		
		//在线订单
		view.findViewById(R.id.order_layout).setOnClickListener(this);
		
		//收货地址
		view.findViewById(R.id.addr_layout).setOnClickListener(this);
		
		view.findViewById(R.id.rl_mine_center).setOnClickListener(this);
		//积分
		view.findViewById(R.id.integral_layout).setOnClickListener(this);
		//积分兑换
		view.findViewById(R.id.integral_change_layout).setOnClickListener(this);
		//积分售后
		view.findViewById(R.id.integral_shouhou_layout).setOnClickListener(this);
		//我的优惠券
		view.findViewById(R.id.coupon_layout).setOnClickListener(this);
		//企业信息
		view.findViewById(R.id.company_new_layout).setOnClickListener(this);
		//门店信息
		view.findViewById(R.id.shop_new_layout).setOnClickListener(this);
		//员工信息
		view.findViewById(R.id.employ_new_layout).setOnClickListener(this);
		//微信公众号
		view.findViewById(R.id.weixin_layout).setOnClickListener(this);
		// The views that the asynchronous loaders write into are looked up once here; they stay
		// valid because the inflated view is cached for the fragment's lifetime.
		tv_me_return_num = (TextView) view.findViewById(R.id.tv_me_return_num);
		tv_me_over_num = (TextView) view.findViewById(R.id.tv_me_over_num);
		tv_me_receive = (TextView) view.findViewById(R.id.tv_me_receive);
		tv_no_sent_num = (TextView) view.findViewById(R.id.tv_no_sent_num);
		tv_no_pay_num = (TextView) view.findViewById(R.id.tv_no_pay_num);
		tv_integral = (TextView) view.findViewById(R.id.tv_integral);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
		gridLayout = (LinearLayout)view.findViewById(R.id.grid_layout);
		// 是否显示门店信息和员工信息
		if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 1) {
			// For user type 1, the outlet row is hidden unless the stored top flag is "1"; when
			// the flag is "1", the store info row is shown instead.
			if (!"1".equals(SPUtil.getString(Constants.SP_DEALER_TOP))) {
				view.findViewById(R.id.dealer).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.shop_new_layout).setVisibility(View.VISIBLE);
			}
				
		}
		// Type 2 users never see the outlet row.
		if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 2) {
			view.findViewById(R.id.dealer).setVisibility(View.GONE);
		}
		// Type 3 gets the staff layout. The personal row becomes a basic-info entry with its own
		// listener, and the grid, order, favourites, address, integral, coupon and WeChat sections
		// are hidden.
		if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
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
			view.findViewById(R.id.coupon_layout).setVisibility(View.GONE);
			view.findViewById(R.id.weixin_layout).setVisibility(View.GONE);

		}

		// The news icon listener is set last and outside the type checks, so it applies to every
		// user type.
		view.findViewById(R.id.iv_news).setOnClickListener(this);

	}

	/**
	 * Each badge shows the server's string when its integer value is positive and is hidden
	 * otherwise. For example, noPayOrder 3 shows "3", while a missing or zero noSendOrder hides
	 * that badge because optInt returns 0.
	 */
	private void initOrderStatistics() {
		OrderRequset.queryDealerOrderCountByUserId(getActivity(), new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int responseCode, Object result) {
				if (responseCode == 1 && result != null) {
					JSONObject results = (JSONObject) result;
					if (results.optInt("returnCode") == 1) {
						JSONObject json = results.optJSONObject("data");
						if (json != null) {

							if (json.optInt("noPayOrder") > 0) {
								tv_no_pay_num.setVisibility(View.VISIBLE);
								tv_no_pay_num.setText(json.optString("noPayOrder"));
							} else {
								tv_no_pay_num.setVisibility(View.GONE);
							}
							if (json.optInt("noSendOrder") > 0) {
								tv_no_sent_num.setVisibility(View.VISIBLE);
								tv_no_sent_num.setText(json.optString("noSendOrder"));
							} else {
								tv_no_sent_num.setVisibility(View.GONE);
							}
							if (json.optInt("noReceiverOrder") > 0) {
								tv_me_receive.setVisibility(View.VISIBLE);
								tv_me_receive.setText(json.optString("noReceiverOrder"));
							} else {
								tv_me_receive.setVisibility(View.GONE);
							}
							if (json.optInt("successOrder") > 0) {
								tv_me_over_num.setVisibility(View.VISIBLE);
								tv_me_over_num.setText(json.optString("successOrder"));
							} else {
								tv_me_over_num.setVisibility(View.GONE);
							}
							if (json.optInt("refundOrder") > 0) {
								tv_me_return_num.setVisibility(View.VISIBLE);
								tv_me_return_num.setText(json.optString("refundOrder"));
							} else {
								tv_me_return_num.setVisibility(View.GONE);
							}

						}
					} else {
						// A returnCode other than 1 shows a toast, guarded because the response
						// may arrive after the fragment has detached; a responseCode other than 1
						// shows nothing.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches dealer info for the stored user and saves the audit and modify-audit statuses to
	 * preferences, where onCreateView reads the modify status on its next call. It also updates
	 * the pending marker at once. Missing fields are stored as 0 through optInt, which hides the
	 * marker.
	 */
	private void initCompanyInfo() {
		String userId = SPUtil.getString(Constants.SP_LOGIN_USERID);
		MineRequest.selectDealerInfoByUserId(userId, getActivity(), new HttpCompleteListener() {

			@Override
			public void onHttpComplete(int responseCode, Object result) {
				if (responseCode == 1 && null != result) {
					JSONObject results = (JSONObject) result;
					if (results.optInt("returnCode") == 1) {
						JSONObject json = results.optJSONObject("data");
						if (null != json) {
							int dAuditStatus = json.optInt("dAuditStatus");
							SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
							int dModifyAuditStatus = json.optInt("dModifyAuditStatus");
							SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
							if (1 == dModifyAuditStatus) {
							view.findViewById(R.id.img_wait).setVisibility(View.VISIBLE);
							} else {
								view.findViewById(R.id.img_wait).setVisibility(View.GONE);
							}

							SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
							SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
						}
					}
				}
			}
		});
	}

	/**
	 * Maps each refresh action to the loader that owns the affected views. The userinfo action
	 * rebuilds the header through initView, and the orders action reruns the statistics. Any other
	 * action is ignored.
	 */
	public class MineReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evvetra.business.userinfo.refresh".equals(intent.getAction())) {
				initView();

			} else if ("com.evvetra.business.messagestatus.change".equals(intent.getAction())) {
				// 有新消息
				initNewMessage();
			} else if ("com.evvetra.business.company.refresh".equals(intent.getAction())) {
				initCompanyInfo();
			}  else if ("com.evvetra.business.staff.refresh".equals(intent.getAction())) {
				// 员工列表/网点列表刷新
				initNum();
			} else if ("com.evvetra.business.orders.statistics.refresh".equals(intent.getAction())) {
				// 销售统计需要刷新
				initOrderStatistics();
			}
			else if ("com.evvetra.business.weixin.refresh".equals(intent.getAction())) {
				//绑定微信后刷新
				initWeiXin();
			}
		}
	}

	/**
	 * Counts unread messages for the "2" argument in the local database on the calling thread and
	 * toggles the new-message dot. It is called from onCreateView and on the message-status
	 * broadcast.
	 */
	private void initNewMessage() {
		SQLiteDatabase database = BaseDBHelper.getDatabase();
		int adviceCount = MessageDao.selectNoReadCount("2", database);
		if (adviceCount > 0) {
			((ImageView) view.findViewById(R.id.iv_new_news)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) view.findViewById(R.id.iv_new_news)).setVisibility(View.GONE);
		}
	}

}
