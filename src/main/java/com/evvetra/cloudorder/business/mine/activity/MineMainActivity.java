/*
 * Hosts the app's five bottom tabs in a FragmentTabHost, paired with a custom bar of TextViews
 * that both switches tabs and shows which one is selected. onCreate builds the tabs, picks the
 * first tab's fragment from the saved user type, opens the tab named by the intent, and starts
 * pulling messages and notices in the background. onNewIntent reuses the same activity to jump to
 * another tab. The activity and its tab host are published in static fields so other code can
 * reach them.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mall.fragment.GoodsCartFargment;
import com.evvetra.cloudorder.business.mall.fragment.MallIndexFragmentNew;
import com.evvetra.cloudorder.business.mine.fragment.MineMainFragmentNew;
import com.evvetra.cloudorder.business.mine.request.MessageRequest;
import com.evvetra.cloudorder.business.operate.fragment.OperateForXYFragment;
import com.evvetra.cloudorder.business.order.fragment.OrderMainFragment;
import com.evvetra.cloudorder.business.order.fragment.StaffOrderMainFragment;

/**
 * 主页面：首页（配送单，店员看店员版）、车型、商城、进货单、我的 五个标签
 */
public class MineMainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
     * destroying an older instance does not wipe a newer one.
     */
    public static Activity instanceActivity;
    /**
     * Assigned only after all tabs are added; the tab-change listener and showTab both read it, so
     * it must be set before showTab runs.
     */
    public static TabHost mTabHost;
    private ViewGroup tabBar;

    private static final String[] TAB_NAMES = {"首页", "车型", "商城", "进货单", "我的"};
    private static final Class<?>[] TAB_FRAGMENTS = {
            OrderMainFragment.class,
            OperateForXYFragment.class,
            MallIndexFragmentNew.class,
            GoodsCartFargment.class,
            MineMainFragmentNew.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_main);
        instanceActivity = this;
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Must run before the addTab loop, since addTab reads this slot; user type 3 swaps in
        // StaffOrderMainFragment, any other value keeps OrderMainFragment.
        TAB_FRAGMENTS[0] = SPUtil.getInt(Constants.SP_USER_TYPE, 0) == 3 ? StaffOrderMainFragment.class : OrderMainFragment.class;
        tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(TAB_NAMES[i]).setIndicator(TAB_NAMES[i]), TAB_FRAGMENTS[i], null);
            final int index = i;
            // Assumes the bar's child i is a TextView and that it has at least as many children as
            // TAB_NAMES; otherwise this cast or setText fails.
            TextView tab = (TextView) tabBar.getChildAt(i);
            tab.setText(TAB_NAMES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHost.setCurrentTab(index);
                }
            });
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Keeps the custom bar in step when the tab changes by any route, not only through
                // the bar's own clicks.
                hideTab(mTabHost.getCurrentTab());
            }
        });
        mTabHost = tabHost;
        showTab(getIntent());
        // 把服务器上的消息和通知取进本地库，有新消息时通知"我的"标签
        MessageRequest.InitNewMessage messageChanged = new MessageRequest.InitNewMessage() {
            @Override
            public void refresh() {
                // Receivers registered for this action learn that new messages arrived; the same
                // callback serves both requests below.
                sendBroadcast(new Intent("com.evvetra.business.messagestatus.change"));
            }
        };
        MessageRequest.initMessage(this, messageChanged);
        MessageRequest.initAdvice(this, messageChanged);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras rather than the
        // launch ones.
        setIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        // The fragmentIndex extra picks the tab, defaulting to 0; for example 3 opens the 进货单 tab.
        mTabHost.setCurrentTab(intent.getIntExtra("fragmentIndex", 0));
        hideTab(mTabHost.getCurrentTab());
    }

    /**
     * 标签栏只高亮 index 一项
     */
    public void hideTab(int index) {
        // An index with no matching child, such as -1, leaves every item unselected.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanceActivity == this) {
            instanceActivity = null;
        }
    }
}
