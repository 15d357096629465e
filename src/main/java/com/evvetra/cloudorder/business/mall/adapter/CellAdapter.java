/*
 * Adapter giving each CellAdaptorModel a fixed-height ImageView whose picture is fetched by the
 * model's image id, passing a default drawable to the loader.
 */
package com.evvetra.cloudorder.business.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.model.CellAdaptorModel;

import java.util.List;

/**
 * 首页分类格子：每格一张商品图片，格子以 R.id._data 携带其 CellAdaptorModel
 */
public class CellAdapter extends BaseAdapter {

	private Context pAct;
	private List<CellAdaptorModel> list;

	public CellAdapter(Context ctx, List<CellAdaptorModel> list) {
		this.pAct = ctx;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views can only be ImageViews made below, so the cast holds.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(pAct);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// New cells are 100 dp tall and crop to fill; recycled ones keep these settings.
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (100 * pAct.getResources().getDisplayMetrics().density)));
		}
		CellAdaptorModel model = list.get(position);
		ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + model.getImgId(), iv,
				ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.bg_pro_default);
		// Lets code holding only the view get the model back with getTag(R.id._data); it is reset
		// on each bind because views are recycled.
		iv.setTag(R.id._data, model);
		return iv;
	}
}
