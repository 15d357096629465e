/*
 * Shows one block per goods category, with a colour-coded title and lines, a banner image, an
 * optional grid of product pictures, and a bottom spacer on the last block only. Each bind reuses
 * the row's ViewHolder but builds a new CellAdapter for the picture grid.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.model.IndexGoodsModel;

import java.util.List;

public class IndexGoodsAdapter extends BaseAdapter{

	Context pAct;
	public List<IndexGoodsModel> list;
	/**
	 * Eight accent colours, picked by row position in getView.
	 */
	public String[] colors = {"#58b9f7","#ff6e40","#47c1a8","#ab47bc","#fb8c00","#95be3e","#ec407a","#6f6ec0"};
	
	
	public IndexGoodsAdapter(Context cxt,List<IndexGoodsModel> list){
		pAct = cxt;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexGoodsModel model = list.get(position);
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(pAct).inflate(R.layout.list_mall_index_goods_item,null);
			holder.gvImg = (GridView) convertView.findViewById(R.id.gv_img);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tvKind = (TextView) convertView.findViewById(R.id.tv_kind);
			holder.tvLine = (View) convertView.findViewById(R.id.tv_line);
			holder.tvLine1 = (View) convertView.findViewById(R.id.tv_line1);
			holder.ll_buttom = (LinearLayout) convertView.findViewById(R.id.ll_buttom);
			holder.v_buttom = (View) convertView.findViewById(R.id.v_buttom);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 always takes the first colour. Other rows take index 7 when position is a multiple
		// of 8, and position % 7 otherwise: position 3 gives 3, 7 gives 0, 8 gives 7 and 9 gives
		// 2.
		if(position == 0){
			holder.tvLine.setBackgroundColor(Color.parseColor(colors[0]));
			holder.tvLine1.setBackgroundColor(Color.parseColor(colors[0]));
			holder.tvKind.setTextColor(Color.parseColor(colors[0]));
		}else{
			holder.tvLine.setBackgroundColor(Color.parseColor(colors[position%8==0?7:position%7]));
			holder.tvLine1.setBackgroundColor(Color.parseColor(colors[position%8==0?7:position%7]));
			holder.tvKind.setTextColor(Color.parseColor(colors[position%8==0?7:position%7]));
		}
		holder.tvKind.setText(model.getKind());
		ImageLoaderHelper.displayImage(
				"http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
						+ model.getImgId(), holder.ivImg,
				ImageLoaderHelper.getRoundedImageOptions(0),
				R.drawable.bg_default_banner);
		
		// A null or empty picture list hides the grid, so a recycled row does not keep showing the
		// previous category's pictures.
		if(model.getGoodsImgs() != null && model.getGoodsImgs().size()!=0){
			holder.gvImg.setVisibility(View.VISIBLE);
			CellAdapter cellAdapter = new CellAdapter(pAct, model.getGoodsImgs());
			holder.gvImg.setAdapter(cellAdapter);
		}else{
			holder.gvImg.setVisibility(View.GONE);
		}
		// Because the spacer's visibility is set on every bind, a recycled view cannot carry it to
		// another row.
		if(position == list.size()-1){
			holder.v_buttom.setVisibility(View.VISIBLE);
		}else{
			holder.v_buttom.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder{
		GridView gvImg;
		ImageView ivImg;
		TextView tvKind;
		View tvLine,tvLine1;
		LinearLayout ll_buttom;
		View v_buttom;
	}
}
