package com.evvetra.cloudorder.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.evvetra.cloudorder.AppTestSupport;
import org.robolectric.RuntimeEnvironment;

/** What the purchase-list and checkout tests do on screens besides AppTestSupport: popups, texts, results. */
final class Screens {
    private Screens() {}

    /** The content of the popup shown last (the app's dialogs, pickers and keypad are popups). */
    static View popupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the view of that id in the popup shown last. */
    static void popup(int id) {
        popupView().findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Hands the finished child's result back to the caller that started it with that intent. */
    static void back(Activity caller, Intent started, Activity child) {
        AppTestSupport.waitFor(child::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
