/*
 * Fills each row with a goods record from list: its image, current price, market price and name.
 * Each record is a JSONObject. Child views are looked up once per inflated row and kept in a
 * ViewHolder stored as the row's tag, so recycled rows skip findViewById. The count and every row
 * come from whatever list holds at the time of the call.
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
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.MTextView;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MayLikeAdapter extends BaseAdapter {

	/**
	 * Raw list with no element type: getView casts each element to JSONObject, so any other
	 * element type throws ClassCastException when its row is drawn.
	 */
	public List list = new ArrayList();
	Context pAct;
	
	public MayLikeAdapter(Context actContext) {
		super();
		pAct = actContext;
		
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
		// The id is just the position, so an item's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject item = (JSONObject) list.get(position);
		ViewHolder viewHolder;

		// A row is inflated only when the framework hands over no recycled view; a recycled row
		// already carries its ViewHolder as its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(pAct).inflate(R.layout.list_maylike_goods_item, null);
			
			viewHolder.tv_goodsname = (MTextView) convertView.findViewById(R.id.tv_goodsname);
			viewHolder.tv_goodsprice = (TextView) convertView.findViewById(R.id.tv_goodsprice);
			viewHolder.tv_originalprice = (TextView) convertView.findViewById(R.id.tv_originalprice);
			viewHolder.iv_goodsimage = (ImageView) convertView.findViewById(R.id.iv_goodsimage);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The record's image id is appended to a fixed download URL, and the image loader fetches
		// the result into the row's image view.
		String image = item.optString("imgURL");
		ImageLoaderHelper.displayImage("http://203.0.113.28:8080/ImgBase/sys/DownFileServlet?id=" + image, viewHolder.iv_goodsimage);
		viewHolder.tv_goodsprice.setText("￥"+StringUtil.fomatPrice(item.optString("price")));
		viewHolder.tv_originalprice.setText("市场价￥"+StringUtil.fomatPrice(item.optString("goodsprice")));
		viewHolder.tv_goodsname.setMText(item.optString("goodsName"));
		viewHolder.tv_goodsname.setTextColor(pAct.getResources().getColor(R.color.black));
		viewHolder.tv_goodsname.setTextSize(14);
		viewHolder.tv_goodsname.invalidate();
		// The image is made square at half the parent's measured width minus 5 px; a parent 720 px
		// wide gives a 355 x 355 image.
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(parent.getMeasuredWidth()/2-5, parent.getMeasuredWidth()/2-5);
		viewHolder.iv_goodsimage.setLayoutParams(pp);
		// The record is also kept under a keyed tag, so code that has only the row view can read
		// back its JSONObject.
		convertView.setTag(R.id._data, item);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_goodsimage;
		MTextView tv_goodsname;
		TextView tv_goodsprice;
		TextView tv_originalprice;
	}
	
}
