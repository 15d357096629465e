/*
 * Drives MallSearchActivity through one search session: hot words load into their container, a
 * typed keyword goes out by broadcast, history comes back only for the same stored user id, and
 * clearing it hides the list. Every open builds a new activity, so each call reads stored history
 * again. lastBroadcast reads the newest broadcast the application recorded, which is how each
 * search is checked.
 */
package com.evvetra.cloudorder.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mall.activity.MallSearchActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search (MallSearchActivity): keyword, hot words, the history kept per user and cleared on demand. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends MallTestBase {

    /**
     * Builds and sets up a new activity with type 1 on each call, so later opens show whatever
     * history the previous ones left stored.
     */
    private Activity open() {
        return Robolectric.buildActivity(MallSearchActivity.class, new Intent().putExtra("type", 1)).setup().get();
    }

    /**
     * Takes the last entry of the recorded list; this throws if nothing has been broadcast yet.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void searchesKeepsHistoryPerUserAndShowsHotWords() {
        Activity a = open();
        ViewGroup hot = a.findViewById(R.id.ll_hot_container);
        // Hot words arrive after setup, so the test polls until three child views exist before
        // reading them.
        waitFor(() -> hot.getChildCount() == 3);
        assertEquals(List.of("机油", "轮胎", "蓄电池"), textList(hot));
        // With nothing searched yet, the history list stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layout_searchlist).getVisibility());
        ((EditText) a.findViewById(R.id.et_searchkey)).setText("机油");
        a.findViewById(R.id.layout_search).performClick();
        // A search sends index_goods_list_refresh carrying the keyword as searchKey, then finishes
        // the search screen.
        assertEquals("index_goods_list_refresh", lastBroadcast().getAction());
        assertEquals("机油", lastBroadcast().getStringExtra("searchKey"));
        assertTrue(a.isFinishing());

        Activity again = open();
        assertEquals(List.of("机油"), textList(again.findViewById(R.id.layout_search_container)));
        // History is read per stored user id: with 1002 the list is hidden, and 1001 is put back
        // so the later opens read the dealer's history again.
        SPUtil.putString(Constants.SP_LOGIN_USERID, "1002");
        assertEquals("another user has no history", View.GONE, open().findViewById(R.id.layout_searchlist).getVisibility());
        SPUtil.putString(Constants.SP_LOGIN_USERID, "1001");

        // Clearing hides the list on the open screen.
        again.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_searchlist).getVisibility());
        ViewGroup hot2 = again.findViewById(R.id.ll_hot_container);
        waitFor(() -> hot2.getChildCount() == 3);
        // Tapping the second hot word searches for it; the open that follows still shows no
        // history, so a hot-word tap adds nothing to it.
        hot2.getChildAt(1).performClick();
        assertEquals("轮胎", lastBroadcast().getStringExtra("searchKey"));
        assertEquals(View.GONE, open().findViewById(R.id.layout_searchlist).getVisibility());
    }
}
