/*
 * Shows the guide_pic5 layout as one guide page and forwards a tap on its begin button to the
 * GuideInterface given to setGuideInterface. The owner has to set that interface before the view
 * can be tapped.
 */
package com.evvetra.cloudorder.base.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvetra.cloudorder.R;

public class GuideFiveFragment extends Fragment implements  View.OnClickListener {
    private View view;
    private Button btn_begin;
    /**
     * Set only in code, so a copy that the FragmentManager rebuilds after recreation has this null
     * until an owner sets it again.
     */
    private GuideInterface guideInterface;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_begin:
                guideInterface.onClick();
                break;
        }
    }

    public interface GuideInterface {

        public void onClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.guide_pic5, null);
        btn_begin = (Button) view.findViewById(R.id.btn_begin);
        btn_begin.setOnClickListener(this);
        return view;
    }

    public void setGuideInterface(GuideInterface guideInterface) {
        this.guideInterface = guideInterface;
    }
}
