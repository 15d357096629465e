/*
 * Runs a five-page onboarding guide in R.id.container and, when the last page is confirmed, opens
 * a screen chosen by the launching intent's type extra. The first page is GuideFragment, and
 * changeFragment steps 1 to 4 show GuideFiveFragment, GuideOneFragment, GuideTwoFragment and
 * GuideThreeFragment. Each page's callback calls changeFragment with the next step, and the last
 * page's callback calls click(). mCurrentFragment tracks the page on screen, so each step can
 * remove it in the same transaction that adds the next page. Later pages are created on first use
 * and kept in fields.
 */
package com.evvetra.cloudorder.base.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.activity.LoginActivity;
import com.evvetra.cloudorder.business.mine.activity.MineMainActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterDateActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSubmitSuccActivity;
import com.evvetra.cloudorder.business.mine.activity.RegisterSuccActivity;

public class GuideNewActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Fragment mCurrentFragment; //保存当前的Fragment
    private GuideFragment guideFragment;
    private GuideOneFragment guideOneFragment;
    private GuideTwoFragment guideTwoFragment;
    private GuideThreeFragment guideThreeFragment;
    private GuideFiveFragment guideFiveFragment;
    private Activity act;
    /**
     * Selects the exit in click(). The default 0, used when the extra is absent, matches no case.
     */
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_new);
        act = this;
        // Stores false under the guide-version key through SPUtil as soon as the guide opens,
        // before any page is shown.
        SPUtil.putBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, false);
        type = getIntent().getIntExtra("type", 0);

        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already re-added the last page on screen, but
        // that page's callback is null because it was set only in code.
        Fragment restored = fragmentManager.findFragmentById(R.id.container);
        if (restored != null && !(restored instanceof GuideFragment)) {
            // Replaces the page restored after recreation with a connected copy of the same page.
            mCurrentFragment = restored;
            // Maps the restored type to its step: GuideFiveFragment gives 1, GuideOneFragment 2,
            // GuideTwoFragment 3, and anything else 4. For example, a restored GuideTwoFragment
            // gives 3, which removes it and adds a fresh GuideTwoFragment wired to step 4.
            changeFragment(restored instanceof GuideFiveFragment ? 1
                    : restored instanceof GuideOneFragment ? 2
                    : restored instanceof GuideTwoFragment ? 3 : 4);
            // Returning skips building a first page that would otherwise be added over the
            // restored one.
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        guideFragment = new GuideFragment();
        guideFragment.setGuideInterface(new GuideFragment.GuideInterface() {
            @Override
            public void onClick() {
                changeFragment(1);
            }
        });
        fragmentTransaction.add(R.id.container, guideFragment);
        // A restored first page is dropped in the same commit that adds the new, wired one,
        // because its own callback would be null.
        if (restored != null) {
            fragmentTransaction.remove(restored);
        }
        fragmentTransaction.commit();
        // The next changeFragment call removes this page when it adds step 1.
        mCurrentFragment = guideFragment;
    }

    /**
     * Adds the page for num and removes mCurrentFragment in one transaction, then records the new
     * page as current. A page's callback is wired only when that page is first created, so a
     * repeat visit reuses the same instance and the same next step.
     */
    public void changeFragment(int num) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (num == 1) {
            if (guideFiveFragment == null) {
                guideFiveFragment = new GuideFiveFragment();
                guideFiveFragment.setGuideInterface(new GuideFiveFragment.GuideInterface() {
                        @Override
                        public void onClick() {
                            changeFragment(2);
                        }
                    });
            }
            fragmentTransaction.add(R.id.container, guideFiveFragment);
            fragmentTransaction.remove(mCurrentFragment);
            mCurrentFragment = guideFiveFragment;
        } else if (num == 2) {

            if (guideOneFragment == null) {
                guideOneFragment = new GuideOneFragment();
                guideOneFragment.setGuideOneInterface(new GuideOneFragment.GuideOneInterface() {

                    @Override
                    public void onClick() {
                        changeFragment(3);
                    }
                });
            }
            fragmentTransaction.add(R.id.container, guideOneFragment);
            fragmentTransaction.remove(mCurrentFragment);
            mCurrentFragment = guideOneFragment;
        } else if (num == 3) {
            if (guideTwoFragment == null) {
                guideTwoFragment = new GuideTwoFragment();
                guideTwoFragment.setGuideTwoInterface(new GuideTwoFragment.GuideTwoInterface() {

                    @Override
                    public void onClick() {
                        changeFragment(4);
                    }
                });
            }
            fragmentTransaction.remove(mCurrentFragment);
            fragmentTransaction.add(R.id.container, guideTwoFragment);
            mCurrentFragment = guideTwoFragment;
        } else {
            // Any num other than 1 to 3 lands here, including the 4 used by the restore path for
            // an unrecognised page. Only this page's callback leaves the guide, through click().
            if (guideThreeFragment == null) {
                guideThreeFragment = new GuideThreeFragment();
                guideThreeFragment.setGuideThreeInterface(new GuideThreeFragment.GuideThreeInterface() {
                    @Override
                    public void onClick() {
                        click();
                    }
                });
            }
            fragmentTransaction.remove(mCurrentFragment);
            fragmentTransaction.add(R.id.container, guideThreeFragment);
            mCurrentFragment = guideThreeFragment;
        }
        fragmentTransaction.commit();
    }

    /**
     * Starts the screen chosen by type and finishes this activity. Cases 1 and 6 send the login
     * broadcast and open MineMainActivity, and cases 3 and 4 both open RegisterDateActivity with
     * type 1. Case 2 opens RegisterSuccActivity, 5 opens RegisterSubmitSuccActivity and 7 opens
     * LoginActivity. Any other type does nothing, and the guide stays on screen.
     */
    public void click() {

        Intent intent;
        switch (type) {
            case 1:

                act.sendBroadcast(new Intent("com.evvetra.core.mine.login"));
                startActivity(new Intent(act, MineMainActivity.class));
                act.finish();
                break;
            case 2:
                intent = new Intent(act, RegisterSuccActivity.class);
                startActivity(intent);
                act.finish();
                break;
            case 3:
                intent = new Intent(act, RegisterDateActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                act.finish();
                break;
            case 4:
                intent = new Intent(act, RegisterDateActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                act.finish();
                break;
            case 5:
                intent = new Intent(act, RegisterSubmitSuccActivity.class);
                startActivity(intent);
                act.finish();
                break;
            case 6:
                act.sendBroadcast(new Intent("com.evvetra.core.mine.login"));
                startActivity(new Intent(act, MineMainActivity.class));
                act.finish();
                break;
            case 7:
                startActivity(new Intent(act, LoginActivity.class));
                finish();
                break;
        }
    }
}
