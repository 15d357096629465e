/*
 * Shows one row per spec JSONObject with plus and minus buttons. A chosen count is kept per object
 * in the counts map, so the number survives rows being rebuilt on scroll. Each click parses the
 * count currently shown and clamps the new value to between 0 and dskInventory. It writes that
 * value to the text and to counts, then reports it through the SpecAddAndReduce callback given at
 * construction.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseSpecAdapter extends BaseAdapter {
	/**
	 * The field is overwritten on every getView call. The click listeners capture the row's views
	 * as final locals instead, so each row keeps its own views.
	 */
	private ViewHolder holder;
	private List<JSONObject> list;
	private Context ctx;
	private SpecAddAndReduce specAddAndReduce;
	/**
	 * JSONObject does not override equals or hashCode, so entries match by identity. A count is
	 * restored only while the same object instances stay in the list.
	 */
	private final Map<JSONObject,Integer> counts=new HashMap<JSONObject,Integer>();
	private static final int JIA=0,JIAN=1;	
	/**
	 * num is the new clamped total for that spec, not a step of one.
	 */
	public interface SpecAddAndReduce{
		void reduceSpec(JSONObject obj,int num);
		void addSpec(JSONObject obj,int num);
	}
		
	/**
	 * The list is held by reference, so the caller's later changes show up after
	 * notifyDataSetChanged.
	 */
	public ChooseSpecAdapter(List<JSONObject> list, Context ctx,SpecAddAndReduce specAddAndReduce) {
		this.list=list;
		this.ctx=ctx;
		this.specAddAndReduce = specAddAndReduce;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject obj=list.get(position);
		// convertView is never reused: each call inflates and binds a new row. The shown count
		// is restored from counts, or starts from the layout's own tv_spec_num text.
		holder=new ViewHolder();
		View view=((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_spec_item, null);
		holder.tv_kucun=(TextView) view.findViewById(R.id.tv_kucun);
		holder.tv_price=(TextView) view.findViewById(R.id.tv_price);
		holder.tv_spec_name=(TextView) view.findViewById(R.id.tv_spec_name);
		holder.tv_spec_num=(TextView) view.findViewById(R.id.tv_spec_num);
		if(counts.get(obj)!=null) holder.tv_spec_num.setText(counts.get(obj)+"");
		holder.ll_jia=(LinearLayout) view.findViewById(R.id.ll_jia);
		holder.ll_jian=(LinearLayout) view.findViewById(R.id.ll_jian);
		holder.iv_jia=(ImageView) view.findViewById(R.id.iv_jia);
		holder.iv_jian=(ImageView) view.findViewById(R.id.iv_jian);
		
		holder.tv_spec_name.setText(obj.optString("specVal"));
		holder.tv_price.setText("￥"+obj.optString("dskSalePrice"));
		// A missing dskInventory gives optInt's default of 0, which also caps the plus button at
		// 0.
		holder.tv_kucun.setText("库存:"+obj.optInt("dskInventory")+"件");
		
		final TextView spec_num=holder.tv_spec_num;
		final ImageView iv_jia=holder.iv_jia;
		final ImageView iv_jian=holder.iv_jian;
		
		holder.ll_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// parseInt relies on the text being an integer, and every setText in this adapter
				// writes one.
				int num=Integer.parseInt(spec_num.getText().toString());
				// Example with dskInventory 5: a shown 3 becomes 4 with icon_jia2. A shown 4 fails
				// 5 < 5 and is set to 5 with icon_jia, and further clicks keep it at 5.
				if((num+1)<obj.optInt("dskInventory")){//未达到库存
					iv_jia.setImageResource(R.drawable.icon_jia2);
					spec_num.setText((num+1)+"");
				}else{
					iv_jia.setImageResource(R.drawable.icon_jia);
					spec_num.setText(obj.optInt("dskInventory")+"");
				}
				// The callback gets the shown count.
				counts.put(obj, Math.min(num+1, obj.optInt("dskInventory")));
				// counts gets the same clamped value the branch wrote, so a rebuilt row shows it
				// again.
				specAddAndReduce.addSpec(obj, Math.min(num+1, obj.optInt("dskInventory")));
			}
		});
		holder.ll_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num=Integer.parseInt(spec_num.getText().toString());
				// The shown count never drops below 0. The callback gets the shown count.
				if((num-1)<0){//如果小于0
					// Example: a shown 0 stays 0 with icon_jian2, and a shown 3 becomes 2 with
					// icon_jian.
					iv_jian.setImageResource(R.drawable.icon_jian2);
					spec_num.setText(0+"");
				}else{
					iv_jian.setImageResource(R.drawable.icon_jian);
					spec_num.setText((num-1)+"");
				}
				counts.put(obj, Math.max(num-1, 0));
				specAddAndReduce.reduceSpec(obj, Math.max(num-1, 0));
			}
		});
		return view;
	}
	
	private static class ViewHolder{
		TextView tv_spec_name,tv_spec_num,tv_price,tv_kucun;
		LinearLayout ll_jian,ll_jia;
		ImageView iv_jian,iv_jia;
	}
	
	
}
