/*
 * Shows the guide_pic layout as the first guide page and forwards a tap on its next image to the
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
import android.widget.ImageView;

import com.evvetra.cloudorder.R;

public class GuideFragment extends Fragment implements  View.OnClickListener{

    private View view;
    private ImageView iv_next;
    private GuideInterface guideInterface;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container. The FragmentManager attaches the returned view itself.
        view = inflater.inflate(R.layout.guide_pic, null);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                guideInterface.onClick();
                break;
        }
    }
    public interface GuideInterface {

        public void onClick();
    }

    public void setGuideInterface(GuideInterface guideInterface) {
        this.guideInterface = guideInterface;
    }

}
