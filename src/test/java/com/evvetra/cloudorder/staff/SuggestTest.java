/*
 * Reaches the feedback screen through the mine tab and waits for its count of one. It fills all
 * three photo slots through the gallery, then checks that a tap on a full slot opens the viewer.
 * It long-presses to delete the second photo and submits text. The stored record must carry the
 * first and third image ids in slots one and two, with "0" in slot three. Once the success screen
 * starts, the count reaches two. The second test checks that empty text and 501-character text
 * each give a toast and store nothing.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestActivity;
import com.evvetra.cloudorder.business.mine.activity.SuggestSuccActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback with up to three photos, one deleted again, submitted; the count follows. */
public class SuggestTest extends StaffTestBase {

    @Test
    public void submitsFeedbackWithPhotos() throws Exception {
        SuggestActivity act = fromMineTab(R.id.suggest_layout);
        waitFor(() -> StaffTest.text(act, R.id.back_num).equals("1条反馈"));
        int[] slots = {R.id.ll_pic1, R.id.ll_pic2, R.id.ll_pic3};
        // Slot two is still invisible before any photo, so the loop fills the slots in order.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ll_pic2).getVisibility());
        for (int slot : slots) pickFromGallery(act, act.findViewById(slot));
        // Three photos at most: a tap on a filled slot opens the viewer instead of the picker.
        act.findViewById(R.id.ll_pic3).performClick();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's three URLs are copied now because the ids are checked after a photo is
        // deleted.
        List<String> shown = new ArrayList<>(viewer.getStringArrayListExtra("piclist"));
        assertEquals(3, shown.size());
        // Index 2 is the third slot, the one tapped.
        assertEquals(2, viewer.getIntExtra("order", -1));

        act.findViewById(R.id.ll_pic2).performLongClick();
        // Confirming the popup removes the second photo, so the third moves up to slot two.
        popupClick(R.id.confirm_sure);
        ((TextView) act.findViewById(R.id.suggest_content)).setText("配送时效希望能在首页显示");
        act.findViewById(R.id.btn_sub).performClick();
        Intent succ = nextStarted();
        assertEquals(SuggestSuccActivity.class.getName(), succ.getComponent().getClassName());
        JSONObject s = server.store().find("suggestion", "sSuggestionConten", "配送时效希望能在首页显示");
        String first = shown.get(0), third = shown.get(2);
        // The image id is the URL text after "id=", e.g. "…?id=42" gives "42".
        assertEquals(first.substring(first.indexOf("id=") + 3), s.getString("sImgId1"));
        assertEquals(third.substring(third.indexOf("id=") + 3), s.getString("sImgId2"));
        // "0" marks the slot left empty by the deletion.
        assertEquals("0", s.getString("sImgId3"));
        assertEquals("", StaffTest.text(act, R.id.suggest_content));

        launch(succ);
        // The feedback screen's count goes from one to two after the success screen.
        waitFor(() -> StaffTest.text(act, R.id.back_num).equals("2条反馈"));
    }

    @Test
    public void refusesEmptyOrOverlongText() {
        SuggestActivity act = open(SuggestActivity.class);
        act.findViewById(R.id.btn_sub).performClick();
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) act.findViewById(R.id.suggest_content)).setText(new String(new char[501]).replace('\0', '好'));
        act.findViewById(R.id.btn_sub).performClick();
        assertEquals("字数超过500字", ShadowToast.getTextOfLatestToast());
        // The table still holds only the one row that was there at the start, so neither tap
        // stored a suggestion.
        assertEquals(1, server.store().table("suggestion").size());
    }
}
