/*
 * Shows the third guide page and forwards taps on its next button to the host through an optional
 * callback. The host calls setGuideThreeInterface after creating the fragment; the listener lives
 * only in a field, so a fragment the system recreates ignores taps until the setter is called
 * again.
 */
package com.evvetra.cloudorder.base.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvetra.cloudorder.R;

/**
 * 引导页（第 3 张新功能介绍）；点击下一步通过 GuideThreeInterface 通知宿主
 */
public class GuideThreeFragment extends Fragment implements View.OnClickListener {

    private GuideThreeInterface guideThreeInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_pic3, container, false);
        view.findViewById(R.id.iv_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (guideThreeInterface != null) {
            guideThreeInterface.onClick();
        }
    }

    public interface GuideThreeInterface {
        public void onClick();
    }

    public void setGuideThreeInterface(GuideThreeInterface guideThreeInterface) {
        this.guideThreeInterface = guideThreeInterface;
    }
}
