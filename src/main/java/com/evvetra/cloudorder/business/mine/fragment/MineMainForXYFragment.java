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
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.base.xiaoneng.XiaoNengUtil;
import com.evvetra.cloudorder.business.mall.activity.AddressActivity;
import com.evvetra.cloudorder.business.mall.activity.OrderListActivity;
import com.evvetra.cloudorder.business.mall.activity.RefundListActivity;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.activity.BasicInformation;
import com.evvetra.cloudorder.business.mine.activity.FavoriteActivity;
import com.evvetra.cloudorder.business.mine.activity.MessageCenterActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.SetUpActivity;
import com.evvetra.cloudorder.business.mine.activity.StaffEditActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestActivity;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.operate.activity.OperateActivity;
import com.evvetra.cloudorder.business.order.request.OrderRequset;

import org.json.JSONObject;

/**
 * 我的页面 fragment
 */
public class MineMainForXYFragment extends Fragment implements View.OnClickListener {

    private View view;
    private MineReceive mineReceive = new MineReceive();
    private boolean receiverRegistered = false;
    /**
     * 已退数量
     */
    private TextView tv_me_return_num;
    /**
     * 已完成数量
     */
    private TextView tv_me_over_num;
    /**
     * 待收货数量
     */
    private TextView tv_me_receive;
    /**
     * 待发货数量
     */
    private TextView tv_no_sent_num;
    /**
     * 待支付数量
     */
    private TextView tv_no_pay_num;

    /**
     * The root view is kept in a field and inflated only once. Later calls reuse it, so initView
     * runs only on the first inflation or when the userinfo.refresh broadcast arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.mine_main_for_xy, null);
            initView();
        }
        // A reused view may still be attached to the container from an earlier onCreateView.
        // Android throws IllegalStateException when a view that already has a parent is added
        // again, so it is detached first.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }

        // One receiver instance is registered under several actions, and onReceive tells them
        // apart by action string. Any action string added here also needs a matching branch in
        // MineReceive.
        if (!receiverRegistered) {
        getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.userinfo.refresh"));
        getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.messagestatus.change"));
        getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.orders.statistics.refresh"));
        getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.company.refresh"));
        getContext().registerReceiver(mineReceive, new IntentFilter("com.evvetra.business.staff.refresh"));
        receiverRegistered = true;
        }

        // Order counts are requested again every time the view is created, so the badges reflect
        // the server when the page is shown.
        initOrderStatistics();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregisterReceiver call removes this receiver from every filter it was
        // registered with above.
        getContext().unregisterReceiver(mineReceive);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //订单管理
            case R.id.order_layout:
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                // The "type" extra selects which list OrderListActivity opens with. Here 1 is
                // order management, and the status cards below pass 2 to 5 in the order 待支付, 待发货,
                // 待收货, 已完成.
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
                break;
            //地址管理
            case R.id.addr_layout:
                Intent intent2 = new Intent(getActivity(), AddressActivity.class);
                getActivity().startActivity(intent2);
                break;

            case R.id.rl_mine_center:
                // User type 3 is the one shown as "网点员工" in initView, and it opens
                // StaffEditActivity. Any other value, including the default 0 when nothing is
                // stored, opens BasicInformation.
                if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3) {
                    Intent staffIntent = new Intent(getActivity(), StaffEditActivity.class);
                    startActivity(staffIntent);
                } else {
                    Intent positionIntent = new Intent(getActivity(), BasicInformation.class);
                    startActivity(positionIntent);

                }
                break;
            case R.id.basic_layout:
                Intent basicIntent = new Intent(getActivity(), BasicInformation.class);
                startActivity(basicIntent);
                break;
            case R.id.company_layout:
                //进入资质状态查看页面
                initCompanyInfo();
                Intent selQuaIntent = new Intent(getActivity(), RegisterDateActivity.class);
                selQuaIntent.putExtra("type", 2);
                selQuaIntent.putExtra("hideTop", 1);
                startActivity(selQuaIntent);
                break;
            case R.id.adapt_layout:
                Intent appButIntent = new Intent(getActivity(), OperateActivity.class);
                String user = String.valueOf(SPUtil.getInt(Constants.SP_USER_TYPE, 0));
                // The query string is put together from the stored user id, the user type (as a
                // number string) and the top-dealer value, with businessType fixed at 1.
                String url = "http://203.0.113.1:8080/app/carModels/car.model.match.brand.jsp?userid=" + SPUtil.getString(Constants.SP_LOGIN_USERID) + "&userType=" + user + "&dlTopDealerStatus=" + SPUtil.getString(Constants.SP_DEALER_TOP) + "&businessType=1";
                appButIntent.putExtra("path", url);
                startActivity(appButIntent);
                break;
            //待支付
            case R.id.ll_payment:
                Intent intent1 = new Intent(getActivity(), OrderListActivity.class);
                intent1.putExtra("type", 2);
                getActivity().startActivity(intent1);
                break;
            //待发货
            case R.id.ll_sentgoods:
                Intent intent3 = new Intent(getActivity(), OrderListActivity.class);
                intent3.putExtra("type", 3);
                getActivity().startActivity(intent3);
                break;
            //待收货
            case R.id.ll_receivegood:
                Intent intent4 = new Intent(getActivity(), OrderListActivity.class);
                intent4.putExtra("type", 4);
                getActivity().startActivity(intent4);
                break;
            //已完成
            case R.id.ll_complete:
                Intent intent5 = new Intent(getActivity(), OrderListActivity.class);
                intent5.putExtra("type", 5);
                getActivity().startActivity(intent5);
                break;
            //售后退款
            case R.id.ll_return:
                Intent intent6 = new Intent(getActivity(), RefundListActivity.class);
                startActivity(intent6);
                break;
            //基本信息
            case R.id.base_info:
                Intent infoI = new Intent(getActivity(), BasicInformation.class);
                startActivity(infoI);
                break;
            //设置
            case R.id.set_up:
                // SetUpActivity opens only when MineHelper.startLoginActivity returns true.
                // Otherwise this click opens nothing here.
                if (MineHelper.startLoginActivity(getActivity())) {
                    Intent setUpI = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(setUpI);
                }
                break;
            //意见反馈
            case R.id.suggest_layout:
                Intent suggestI = new Intent(getActivity(), SuggestActivity.class);
                startActivity(suggestI);
                break;
            //平台客服
            case R.id.service_layout:
                XiaoNengUtil.startConversation(getActivity());
                break;
            //收藏管理
            case R.id.fav_layout:
                Intent favIntent = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(favIntent);
                break;
            case R.id.iv_news:
                Intent newsCenter = new Intent(getActivity(), MessageCenterActivity.class);
                newsCenter.putExtra("type", "advice");
                startActivity(newsCenter);
                break;
            default:
                break;
        }
    }


    /**
     * This method can run more than once, on first inflation and on every userinfo.refresh
     * broadcast. Each run re-reads the stored profile values and rebinds the listeners, and
     * setOnClickListener replaces rather than adds.
     */
    private void initView() {

        //设置头像
        ImageView mine_pic = (ImageView) view.findViewById(R.id.mine_pic);
        String pic_path = SPUtil.getString(Constants.SP_USER_PIC);
        ImageLoaderHelper.displayImage("http://203.0.113.1:8080/ImgBase/sys/DownFileServlet?id=" + pic_path, mine_pic,
                ImageLoaderHelper.getCircleImageOptions(), R.drawable.about_head);

        //设置用户等级
        if (SPUtil.getInt(Constants.SP_USER_TYPE, 0) != 3) {
            TextView userLev = (TextView) view.findViewById(R.id.main_level);
            String userLevStr = SPUtil.getString(Constants.SP_USER_LEVEL);
            userLev.setText(userLevStr);
        } else {
            TextView userLev = (TextView) view.findViewById(R.id.main_level);
            userLev.setText("网点员工");
        }

        //设置手机号码
        TextView mine_phone = (TextView) view.findViewById(R.id.mine_phone);
        String phone = SPUtil.getString(Constants.SP_USER_PHONE);
        mine_phone.setText(phone);

        view.findViewById(R.id.service_layout).setOnClickListener(this);
        view.findViewById(R.id.suggest_layout).setOnClickListener(this);
        view.findViewById(R.id.set_up).setOnClickListener(this);
        view.findViewById(R.id.service_layout).setOnClickListener(this);
        //收藏管理
        view.findViewById(R.id.fav_layout).setOnClickListener(this);
        //待支付
        view.findViewById(R.id.ll_payment).setOnClickListener(this);
        //待发货
        view.findViewById(R.id.ll_sentgoods).setOnClickListener(this);
        //待收货
        view.findViewById(R.id.ll_receivegood).setOnClickListener(this);
        //已完成
        view.findViewById(R.id.ll_complete).setOnClickListener(this);
        //售后退款
        view.findViewById(R.id.ll_return).setOnClickListener(this);
        //订单管理
        view.findViewById(R.id.order_layout).setOnClickListener(this);
        //地址管理
        view.findViewById(R.id.addr_layout).setOnClickListener(this);
        //点击头像
        view.findViewById(R.id.rl_mine_center).setOnClickListener(this);
        //基本信息
        view.findViewById(R.id.basic_layout).setOnClickListener(this);
        //企业资质
        view.findViewById(R.id.company_layout).setOnClickListener(this);
        //适配车型
        view.findViewById(R.id.adapt_layout).setOnClickListener(this);

        // These badge views are filled later by initOrderStatistics, so they must be looked up
        // before that callback can run.
        tv_me_return_num = (TextView) view.findViewById(R.id.tv_me_return_num);
        tv_me_over_num = (TextView) view.findViewById(R.id.tv_me_over_num);
        tv_me_receive = (TextView) view.findViewById(R.id.tv_me_receive);
        tv_no_sent_num = (TextView) view.findViewById(R.id.tv_no_sent_num);
        tv_no_pay_num = (TextView) view.findViewById(R.id.tv_no_pay_num);
        view.findViewById(R.id.iv_news).setOnClickListener(this);
    }

    private void initOrderStatistics() {
        // A response counts only when id is 1 and the value is non-null. Any other id is ignored
        // without a message, while a returnCode other than 1 shows a toast.
        OrderRequset.queryDealerOrderCountByUserId(getActivity(), new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int id, Object value) {
                if (id == 1 && value != null) {
                    JSONObject json = (JSONObject) value;
                    if (json.optInt("returnCode") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            //待付款订单数量
                            if (data.optInt("noPayOrder") > 0) {
                                tv_no_pay_num.setVisibility(View.VISIBLE);
                                tv_no_pay_num.setText(data.optString("noPayOrder"));
                            } else {
                                tv_no_pay_num.setVisibility(View.GONE);
                            }
                            //待发货订单数量
                            if (data.optInt("noSendOrder") > 0) {
                                tv_no_sent_num.setVisibility(View.VISIBLE);
                                tv_no_sent_num.setText(data.optString("noSendOrder"));
                            } else {
                                tv_no_sent_num.setVisibility(View.GONE);
                            }
                            //待收货订单数量
                            if (data.optInt("noReceiverOrder") > 0) {
                                tv_me_receive.setVisibility(View.VISIBLE);
                                tv_me_receive.setText(data.optString("noReceiverOrder"));
                            } else {
                                tv_me_receive.setVisibility(View.GONE);
                            }
                            //已完成订单数量
                            if (data.optInt("successOrder") > 0) {
                                tv_me_over_num.setVisibility(View.VISIBLE);
                                tv_me_over_num.setText(data.optString("successOrder"));
                            } else {
                                tv_me_over_num.setVisibility(View.GONE);
                            }
                            //售后/退款订单数量
                            if (data.optInt("refundOrder") > 0) {
                                tv_me_return_num.setVisibility(View.VISIBLE);
                                tv_me_return_num.setText(data.optString("refundOrder"));
                            } else {
                                tv_me_return_num.setVisibility(View.GONE);
                            }
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(MineMainForXYFragment.this.getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public class MineReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared by string, and an action with no branch here does nothing.
            if ("com.evvetra.business.userinfo.refresh".equals(intent.getAction())) {
                initView();
            } else if ("com.evvetra.business.messagestatus.change".equals(intent.getAction())) {
                initNewMessage();
            } else if ("com.evvetra.business.company.refresh".equals(intent.getAction())) {
                initCompanyInfo();
            } else if ("com.evvetra.business.orders.statistics.refresh".equals(intent.getAction())) {
                initOrderStatistics();
            }
        }
    }

    /**
     * 查询企业资质审核状态并保存到本地
     */
    private void initCompanyInfo() {
        // Status values are stored only after a successful response with a data object. A failed
        // call leaves the previously saved values unchanged.
        MineRequest.selectDealerInfoByUserId(SPUtil.getString(Constants.SP_LOGIN_USERID), getActivity(), new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int id, Object value) {
                if (id == 1 && value != null) {
                    JSONObject json = (JSONObject) value;
                    if (json.optInt("returnCode") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // optInt stores 0 when the field is absent, so a missing status is
                            // saved as 0 rather than skipped.
                            int dAuditStatus = data.optInt("dAuditStatus");
                            SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                            int dModifyAuditStatus = data.optInt("dModifyAuditStatus");
                            SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
                            SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                            SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
                        }
                    }
                }
            }
        });
    }

    /**
     * 消息中心未读消息
     */
    private void initNewMessage() {
        //消息中心未读消息
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        // "2" is the category key passed to the DAO, and any unread row in it shows the
        // new-message dot. This runs only from the broadcast receiver, which is registered after
        // the view has been inflated, so the view is set by then.
        int adviceCount = MessageDao.selectNoReadCount("2", db);
        if (adviceCount > 0) {
            view.findViewById(R.id.iv_new_news).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.iv_new_news).setVisibility(View.GONE);

        }
    }
}
