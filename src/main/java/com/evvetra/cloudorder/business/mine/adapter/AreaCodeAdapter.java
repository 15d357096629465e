/*
 * Lists area codes from Peisong.Code items as bordered text cells, drawing checked entries in red
 * and the rest in grey. The adapter keeps no selection of its own: it reads each item's isCheck
 * flag, and a tap only reports the position to the registered onLLClickListener. Highlighting
 * therefore changes only after the flags are updated and the adapter is refreshed.
 */
package com.evvetra.cloudorder.business.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.business.mine.model.Peisong;

import java.util.List;

public class AreaCodeAdapter extends BaseAdapter {
    public List<Peisong.Code> codeList;
    /**
     * getView overwrites this with the item being bound, so a value set through setData lasts only
     * until the next row is bound.
     */
    private Peisong.Code code;
    private final LayoutInflater inflater;
    public Context context;

    private onLLClickListener mOnLLClickListener;

    /**
     * Register this before the list is shown; cell taps call the listener directly.
     */
    public void setOnLLClickListener(onLLClickListener mOnLLClickListener) {
        this.mOnLLClickListener = mOnLLClickListener;
    }

    public AreaCodeAdapter(Context ctx, List<Peisong.Code> codeList) {
        this.context = ctx;
        this.codeList = codeList;
        this.inflater = LayoutInflater.from(ctx);
    }

    public void setData(Peisong.Code code) {
        this.code = code;
    }
    
    public List<Peisong.Code> getPersonData() {
    	return codeList;
    }

    @Override
    public int getCount() {
    	return codeList.size();
	}

    @Override
    public Object getItem(int i) {
    	return codeList.get(i);
	}

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int posi, View view, ViewGroup viewGroup) {
        ViewHoder viewHoder = null;

        if (view == null) {
            viewHoder = new ViewHoder();
            view = inflater.inflate(R.layout.item_areacode, null);
            viewHoder.ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
            viewHoder.tv_area = (TextView) view.findViewById(R.id.tv_area);
            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }

        code = codeList.get(posi);
        viewHoder.tv_area.setText(code.getArea());

        // Checked cells get the red border and #ed1236 text, the others the grid border and
        // #333333. Both branches set both properties, so a recycled cell never keeps the previous
        // item's look.
        if (code.isCheck()) {
            viewHoder.ll_area.setBackgroundResource(R.drawable.base_auto_view_border_red);
            viewHoder.tv_area.setTextColor(Color.parseColor("#ed1236"));
        } else {
            viewHoder.ll_area.setBackgroundResource(R.drawable.base_auto_view_border_grid);
            viewHoder.tv_area.setTextColor(Color.parseColor("#333333"));
        }

        // The listener sits on the text view, not on the ll_area layout, and captures posi, so a
        // tap reports the position this cell was last bound to.
        viewHoder.tv_area.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
                mOnLLClickListener.onLLClick(posi);
            }
        });
        return view;
    }

    public class ViewHoder {
        public TextView tv_area;
        public LinearLayout ll_area;
    }

    public interface onLLClickListener {
        void onLLClick(int position);
    }
}
