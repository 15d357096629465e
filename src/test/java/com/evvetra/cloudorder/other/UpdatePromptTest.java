/*
 * Builds the update prompt activity without extras and checks its root layout: a ColorDrawable
 * background of 0xa0000000 and the prompt's three texts in order.
 */
package com.evvetra.cloudorder.other;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.TenXunUpdate.TengXunUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The self-update prompt screen: the new-version prompt over the dimmed screen. */
public class UpdatePromptTest extends AppTestSupport {

    @Test
    public void showsTheUpdatePromptOverADimmedScreen() {
        TengXunUpdateActivity a = Robolectric.buildActivity(TengXunUpdateActivity.class).setup().get();
        // 0xa0000000 is black with alpha 0xa0, so the screen behind shows through darkened.
        assertEquals(0xa0000000, ((ColorDrawable) a.findViewById(R.id.ll_tengxun).getBackground()).getColor());
        assertEquals("发现新版本|立即更新|以后再说|", texts(a.findViewById(R.id.ll_tengxun)));
    }
}
