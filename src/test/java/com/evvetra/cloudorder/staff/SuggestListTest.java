/*
 * Opens the feedback-list screen directly with a "backTotal" extra of 1 and reads the one row its
 * adapter loads. The test checks the feedback text and the supplier's reply, that the reply block
 * is visible and that the third picture slot is hidden. Clicking the row's second picture then
 * starts the photo viewer with two pictures, beginning at index 1.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestDeatilActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** One's feedback with the supplier's reply; a picture opens that feedback's pictures. */
public class SuggestListTest extends StaffTestBase {

    @Test
    public void showsFeedbackWithReplyAndOpensItsPictures() {
        Intent in = new Intent().putExtra("backTotal", 1);
        // The intent names the screen's class in the app's package, so Robolectric builds it as an
        // explicit launch would.
        in.setClassName("com.evvetra.cloudorder", SuggestDeatilActivity.class.getName());
        SuggestDeatilActivity act = Robolectric.buildActivity(SuggestDeatilActivity.class, in).setup().get();
        ListView lv = act.findViewById(R.id.lv_list);
        // The list fills only after its request answers, so the test waits until exactly one row
        // is there.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // A null convertView makes the adapter inflate and bind a fresh row.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("希望增加按品牌筛选商品的功能", ((TextView) row.findViewById(R.id.suggest_content)).getText().toString());
        assertEquals("感谢建议，品牌筛选将在下个版本上线", ((TextView) row.findViewById(R.id.recall_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_recall).getVisibility());
        // With two pictures the third slot is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_pic3).getVisibility());

        row.findViewById(R.id.img2).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("piclist").size());
        // The order is zero-based, so img2 gives 1.
        assertEquals(1, viewer.getIntExtra("order", -1));
    }
}
