/*
 * Checks that the two first-run guides open the screen that their "type" extra chooses. TARGET
 * gives the expected screen for types 1 to 7 of the old guide. Type 0 must start nothing. The new
 * guide is paged by tapping through its fragments, and one test recreates the activity partway
 * through to check that paging continues from the page it was on.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.guide.GuideNewActivity;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.GuideActivity;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSubmitSuccActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSuccActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first-run guides lead where the type the launcher chose says. */
public class GuideTest extends AppTestSupport {

    /**
     * Indexed by type. Slot 0 is null because type 0 starts nothing, and types 3 and 4 both lead
     * to the registration form.
     */
    static final Class<?>[] TARGET = {null, MineMainActivity.class, RegisterSuccActivity.class,
            RegisterDateActivity.class, RegisterDateActivity.class, RegisterSubmitSuccActivity.class,
            MineMainActivity.class, LoginActivity.class};

    static <T extends Activity> T start(Class<T> cls, int type) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("type", type))
                .setup().get();
    }

    @Test
    public void guideLeadsByType() {
        // Each guide started clears the guide flag in SPUtil, and skipping must open TARGET[type].
        // Only types 3 and 4 pass type 1 on; every other type passes 0.
        for (int type = 1; type <= 7; type++) {
            GuideActivity guide = start(GuideActivity.class, type);
            assertFalse(SPUtil.getBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, true));
            guide.findViewById(R.id.btn_skip).performClick();
            Intent next = nextStarted();
            assertEquals(TARGET[type].getName(), next.getComponent().getClassName());
            assertEquals(type == 3 || type == 4 ? 1 : 0, next.getIntExtra("type", 0));
        }
        start(GuideActivity.class, 0).findViewById(R.id.btn_skip).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newGuidePagesThroughToItsTarget() {
        GuideNewActivity guide = start(GuideNewActivity.class, 5);
        // The pages are fragments that appear after the looper runs. So each tap waits for its
        // button to exist, and the looper is idled after the tap.
        int[] taps = {R.id.iv_next, R.id.btn_begin, R.id.iv_next, R.id.iv_next, R.id.iv_next};
        for (int id : taps) {
            waitFor(() -> guide.findViewById(id) != null);
            guide.findViewById(id).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(RegisterSubmitSuccActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newGuideGoesOnFromThePageItWasRecreatedOn() {
        ActivityController<GuideNewActivity> c = Robolectric.buildActivity(GuideNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideNewActivity.class).putExtra("type", 5)).setup();
        c.get().findViewById(R.id.iv_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The activity is recreated after the first tap, when the page with btn_begin is shown.
        // Restoring must leave exactly one fragment rather than stacking a new one, and btn_begin
        // must still lead on to the next page.
        GuideNewActivity guide = c.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, guide.getSupportFragmentManager().getFragments().size());
        guide.findViewById(R.id.btn_begin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull("page one follows", guide.findViewById(R.id.iv_next));
    }
}
