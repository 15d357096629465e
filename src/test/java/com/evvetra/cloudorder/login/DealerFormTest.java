/*
 * Fills in and submits the registration form of a newly registered dealer, then checks how an
 * approved dealer starts using the app. The first test runs the launcher so the local area table
 * is filled, since the region picker reads from it. It grants the camera, storage and location
 * permissions, then works through each part of the form: the licence photo, the parent dealer, the
 * region, a brand and the delivery area. It saves and then submits, and checks the dealer row in
 * the server store after each step. The helpers find views by their exact text, and they copy
 * intents through a Parcel so extras cross as they would between processes.
 */
package com.evvetra.cloudorder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvetra.cloudorder.AppTestSupport;
import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.business.mine.activity.ChoosePeisongActivity;
import com.evvetra.cloudorder.business.mine.activity.GuideActivity;
import com.evvetra.cloudorder.business.mine.activity.LauncherActivity;
import com.evvetra.cloudorder.business.mine.dao.AddressDao;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSubmitSuccActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSuccActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/** The dealer form: licence upload, parent lookup, region, brands, delivery area, save and submit; then the review states. */
public class DealerFormTest extends AppTestSupport {

    /**
     * Returns the view with this id inside the content of the popup shown most recently.
     */
    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Clicks the first view whose text matches exactly. The AssertionError names the missing text
     * rather than failing later on a null.
     */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
    }

    /**
     * Depth-first, in child order. A parent is checked before its children, and the first match
     * wins. contentEquals compares the characters, so styled text matches as well. Returns null
     * when nothing in the tree matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The intent as another process gets it (Robolectric hands extras over by reference). */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        // The position must be rewound to 0 after writing, or createFromParcel would read from the
        // end of the data. The Parcel goes back to the pool once the copy is made.
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void formIsSavedThenSubmittedForReview() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup(); // the start fills the local area table
        // The launcher fills the area table in the background, so the test waits until it has the
        // 3 top-level areas with parent id "0".
        waitFor(() -> new AddressDao().queryAddressByApid("0", BaseDBHelper.getDatabase()).length == 3);
        // Running two seconds of the main looper's delayed work lets the launcher start the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // it leads on to the guide
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Launches the intent that RegisterTest.registerNewDealer returns and waits for the brand
        // list to load before it touches the form.
        RegisterDateActivity form = launch(RegisterTest.registerNewDealer());
        View root = form.findViewById(R.id.ll_main);
        waitFor(() -> find(root, "星河启停电池") != null);
        String dId = server.store().find("dealer", "dContactMobile", RegisterTest.NEW_PHONE).get("dId").toString();

        // licence photo from the gallery, uploaded to the server
        form.findViewById(R.id.ll_liscense).performClick();
        // The photo popup's gallery button starts a picker. The test answers it with a freshly
        // written 40×30 JPEG file given by its file URI.
        popupView(R.id.btn_image).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        File photo = File.createTempFile("licence", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // parent dealer by phone, region from the local table, a brand, the delivery area
        type(form, R.id.et_dealer_phone, DEALER_PHONE);
        // Typing the parent's phone triggers a server lookup, which fills in the parent dealer's
        // name.
        waitFor(() -> "广州天河汽配商行".contentEquals(((TextView) form.findViewById(R.id.tv_dealer_name)).getText()));
        form.findViewById(R.id.rl_area).performClick();
        // Picking the province and then the district lets the form fill in the city between them.
        clickText(popupView(R.id.id_province), "江苏省");
        clickText(popupView(R.id.id_area), "鼓楼区");
        popupView(R.id.btn_choose).performClick();
        assertEquals("江苏省 南京市 鼓楼区", ((TextView) form.findViewById(R.id.tv_area)).getText().toString());
        clickText(root, "星河启停电池");
        form.findViewById(R.id.rl_peisong).performClick();
        Intent choose = shadowOf(form).getNextStartedActivity();
        // The choose intent is parcelled on the way in, and the returned result is parcelled too,
        // so each screen works on copies of the extras rather than shared objects.
        ChoosePeisongActivity peisong = launch(parcelled(choose));
        clickText(peisong.findViewById(R.id.ll_content), "鼓楼区");
        peisong.findViewById(R.id.tv_submit).performClick();
        shadowOf(form).receiveResult(choose, shadowOf(peisong).getResultCode(), parcelled(shadowOf(peisong).getResultIntent()));
        waitFor(() -> "南京市【鼓楼区】".contentEquals(((TextView) form.findViewById(R.id.tv_peisong_content)).getText()));

        type(form, R.id.et_company_name, "南京玄武汽配商行");
        // Saving stores the company name but leaves dAuditStatus at 1. Only submitting raises it.
        form.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject dealer = server.store().find("dealer", "dId", dId);
        assertEquals("南京玄武汽配商行", dealer.getString("dCompanyName"));
        assertEquals(1, dealer.getInt("dAuditStatus"));

        type(form, R.id.et_shop_name, "玄武汽配");
        type(form, R.id.et_shop_person, "周敏");
        type(form, R.id.et_addr, "中山路1号");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals(RegisterSubmitSuccActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After submit the row carries status 2, parent 2001, district 320106, the brand code with
        // a trailing comma, the province, city and district ids of the delivery area, and a
        // licence image id.
        assertEquals(2, dealer.getInt("dAuditStatus"));
        assertEquals("2001", dealer.getString("dPid"));
        assertEquals("320106", dealer.getString("dAreaId"));
        assertEquals("SB01,", dealer.getString("dExt3"));
        assertEquals("320000,320100,320106", dealer.getString("dealerAreaIds"));
        assertNotEquals("", dealer.getString("dBusinessLicenseImgId"));
        // Once the form is submitted, logging in with the new account goes to the awaiting-review
        // screen.
        assertEquals(RegisterSubmitSuccActivity.class.getName(),
                logIn(RegisterTest.NEW_PHONE, "pass1234").getComponent().getClassName());
    }

    @Test
    public void approvedDealerStartsUsingTheApp() throws Exception {
        Intent succ = logIn("13800000002", "123456");
        assertEquals(RegisterSuccActivity.class.getName(), succ.getComponent().getClassName());
        RegisterSuccActivity screen = launch(succ);
        screen.findViewById(R.id.tv_use).performClick();
        assertEquals(MineMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping the start button sets userRegStatus to "1" for user 1002, and from then on
        // logging in goes straight to the main screen.
        assertEquals("1", server.store().find("user", "userId", 1002).getString("userRegStatus"));
        assertEquals(MineMainActivity.class.getName(), logIn("13800000002", "123456").getComponent().getClassName());
    }
}
