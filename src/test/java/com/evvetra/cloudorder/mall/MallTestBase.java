package com.evvetra.cloudorder.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.evvetra.cloudorder.AppTestSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The mall tests: the seeded dealer logged in through the log-in screen; popups and texts read off the screen. */
public abstract class MallTestBase extends AppTestSupport {

    @Before
    public void logInDealer() {
        logIn(DEALER_PHONE, DEALER_PASSWORD);
    }

    /** The content of the popup shown last (spec pickers, keypads, confirm dialogs), null if none shows. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    /** Every TextView text under v, in order (MTextView's zero-width breaks removed). */
    static List<String> textList(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().replace("\u200b", ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textList(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().replace("\u200b", "");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().replace("\u200b", "");
    }
}
