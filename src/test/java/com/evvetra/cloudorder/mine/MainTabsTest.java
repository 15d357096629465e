/*
 * Checks MineMainActivity's tab host. The fragmentIndex extra picks the tab both at creation and
 * in a later intent, a bar label switches the fragment and moves the selected state, and unread
 * messages from the server light the mark on the mine tab. current reads whichever fragment sits
 * in realtabcontent, and the tests poll it because the fragment changes land after the call that
 * asks for them.
 */
package com.evvetra.cloudorder.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.mall.fragment.MallIndexFragmentNew;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.dao.MessageDao;
import com.evvetra.cloudorder.business.mine.fragment.MineMainFragmentNew;
import com.evvetra.cloudorder.business.operate.fragment.OperateForXYFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MineTestSupport {

    /**
     * Returns null until a tab fragment has been attached to realtabcontent.
     */
    private static Fragment current(MineMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void fragmentIndexOpensTheAskedTab() {
        // Index 4 opens the mine fragment, as the wait below confirms; the controller is kept so a
        // new intent can reach the same activity.
        ActivityController<MineMainActivity> controller = mainController(4);
        MineMainActivity main = controller.get();
        assertEquals(4, MineMainActivity.mTabHost.getCurrentTab());
        waitFor(() -> current(main) instanceof MineMainFragmentNew);

        // the car-model tab: the web page of the replacement server, with the user's type
        controller.newIntent(new Intent().putExtra("fragmentIndex", 1));
        // The new intent with index 1 switches the running activity to OperateForXYFragment, whose
        // static webView is then read.
        waitFor(() -> current(main) instanceof OperateForXYFragment);
        String url = shadowOf(OperateForXYFragment.webView).getLastLoadedUrl();
        // Only a prefix is compared, because the trailing & shows more parameters follow; it pins
        // user 1001 and userType 1, and the message argument prints the real URL on failure.
        assertTrue(url, url.startsWith(server.baseUrl() + "/app/carModels/car.model.match.brand.jsp?userid=1001&userType=1&"));
    }

    @Test
    public void tappingABarLabelSwitchesTheTabAndHighlightsIt() {
        MineMainActivity main = main(0);
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        // The bar's children are the labels themselves, and index 2 carries the mall label.
        assertEquals("商城", ((TextView) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        waitFor(() -> current(main) instanceof MallIndexFragmentNew);
        // main(0) started on the first label; after the tap the selection has moved to index 2
        // alone.
        assertTrue(bar.getChildAt(2).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void theServersMessagesReachTheMineTabWhenItIsOpened() {
        // Starts from the intent that logIn returns, which carries no fragmentIndex extra.
        MineMainActivity main = start(logIn(PHONE, PASSWORD), MineMainActivity.class);
        // Messages sync in the background, so the test waits until the local table holds unread
        // rows of type 2 before opening the tab.
        waitFor(() -> MessageDao.selectNoReadCount("2", BaseDBHelper.getDatabase()) > 0);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).performClick();
        // The view stays null until the fragment has built it, so both conditions are polled.
        waitFor(() -> current(main) instanceof MineMainFragmentNew && current(main).getView() != null);
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.iv_new_news).getVisibility());
    }
}
