/*
 * Builds a spec picker that allows one choice per group and keeps track of what is chosen.
 * initSpecView renders each spec group from JSON as a titled, wrapping row of image or text
 * options. It tags every option with its option id, group id, selected flag and JSON, and
 * specViewList and specValMap keep the groups and their options for later lookups. Tapping an
 * option toggles it and clears the other options in its group, then getSpecPrice requests a price,
 * and the SpecPriceChangeListener hears back only when every group has a choice. initSpecView only
 * appends, so clearSpec must reset the state before another product is loaded.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.widget.WrapViewGroup;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.MallRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecChooseLinearLayout extends LinearLayout {

	private Context context;
	private JSONArray sepcList;
	private String goodsId;//商品标识
	private SpecPriceChangeListener specPriceChangeListener;
	/**
	 * Group views in display order; getSelectSpec walks this order, so the first group without a
	 * choice is the one it reports.
	 */
	private List<View> specViewList = new ArrayList<View>();
	/**
	 * Maps a group's specId to its option views; a repeated specId replaces the earlier list.
	 */
	private Map<String, List<View>> specValMap = new HashMap<String, List<View>>();
	
	private LinearLayout specContainer;
	private LayoutInflater inflater;
	public SpecChooseLinearLayout(Context context) {
		super(context);
		this.context=context;
	}

	public SpecChooseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only this constructor sets inflater and specContainer, which initSpecView and clearSpec
		// depend on.
		specContainer=(LinearLayout) inflater.inflate(R.layout.view_mall_spec_choose, this).findViewById(R.id.layput_spec_container);
	}
	
	public void initSpecView(JSONArray jsonArr,String goodsId,final SpecPriceChangeListener specPriceChangeListener){
		this.sepcList=jsonArr;
		this.goodsId = goodsId;
		this.specPriceChangeListener=specPriceChangeListener;
		if(sepcList != null && sepcList.length()>0){
			for(int i=0;i<sepcList.length();i++){
				JSONObject spec = sepcList.optJSONObject(i);
				View specType =inflater.inflate(R.layout.view_mall_spec_type, null);
				TextView specName = (TextView) specType.findViewById(R.id.tv_spec_name);
				WrapViewGroup warp = (WrapViewGroup) specType.findViewById(R.id.warp_spec);
				specName.setText(spec.optString("specName"));
				JSONArray specAtt = spec.optJSONArray("specPro");
				View attview;
				List<View> specValList = new ArrayList<View>();
				// specPro must be present in each group. Each option becomes an image tile when
				// the group's specType is "img" and a text button otherwise.
				for (int j = 0; j < specAtt.length(); j++) {
					JSONObject att = specAtt.optJSONObject(j);
					if("img".equals(spec.optString("specType"))){
						attview =inflater.inflate(R.layout.view_mall_spec_image, null);
						ImageView attimg = (ImageView) attview.findViewById(R.id.image_specatt);
						ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + att.optString("specimagepath"), attimg,
								ImageLoaderHelper.getRoundedImageOptions(3));
					}else{
						attview =inflater.inflate(R.layout.view_mall_spec_btn, null);
						TextView attbtn = (TextView) attview.findViewById(R.id.tv_specatt);
						attbtn.setText(att.optString("value"));
					}
					attview.setOnClickListener(clicklistener);
					// These tags carry all the click handler needs: _id is the option's gsId,
					// _parentid links back to the group's specId, and _select starts as false.
					attview.setTag(R.id._id, att.optString("gsId"));
					attview.setTag(R.id._parentid, spec.optString("specId"));
					attview.setTag(R.id._select,false);
					attview.setTag(R.id._data,att);
					warp.addView(attview);
					specValList.add(attview);
				}
				
				specValMap.put(spec.optString("specId"), specValList);
				specType.setTag(R.id._id, spec.optString("specId"));
				specType.setTag(R.id._data,spec);
				specViewList.add(specType);
				specContainer.addView(specType);
			}
		}
	}
	
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the tapped option's own group is changed. In that group the tapped option flips
			// and every other option is cleared, so at most one option stays selected. For
			// example, with B selected, tapping A selects A and clears B, and tapping A again
			// leaves nothing selected.
			for(View specView:specViewList){
				if(String.valueOf(v.getTag(R.id._parentid)).equals(String.valueOf(specView.getTag(R.id._id)))){
					String specType = String.valueOf(v.getTag(R.id._id));
					List<View> specVallist =specValMap.get(v.getTag(R.id._parentid));
					for(View specVal:specVallist){
						LinearLayout speclayout = (LinearLayout) specVal.findViewById(R.id.layout_specatt);
						if(specType.equals(String.valueOf(specVal.getTag(R.id._id)))){
							if(Boolean.valueOf(String.valueOf(specVal.getTag(R.id._select)))){
								speclayout.setBackgroundResource(R.drawable.mall_round_shape_none);
								specVal.setTag(R.id._select,false);
							}else{
								speclayout.setBackgroundResource(R.drawable.mall_round_shape_select);
								specVal.setTag(R.id._select,true);
							}
						}else{
							speclayout.setBackgroundResource(R.drawable.mall_round_shape_none);
							specVal.setTag(R.id._select,false);
						}
					}
				}
			}
			// Runs after every tap, including a deselect; getSpecPrice itself skips the request
			// while any group lacks a choice.
			getSpecPrice();
		}
	};
	
	public void clearSpec(){
		specValMap.clear();
		specViewList.clear();
		specContainer.removeAllViews();
	}
	
	/**
	 * Collects the selected ids group by group. If a group has none, the list is cleared and the
	 * loop stops, so the result is either every group's id joined by commas (such as "12,34" for
	 * two groups) or empty. When isToast is true, a toast names the first group without a choice.
	 */
	public String getSelectSpec(boolean isToast){
		List<String> specvals = new ArrayList<String>();
		for(View specView:specViewList){
			boolean checked=false;
			List<View> specVallist =specValMap.get(specView.getTag(R.id._id));
			for(View specVal:specVallist){
				if(Boolean.valueOf(String.valueOf(specVal.getTag(R.id._select)))){
					checked=true;
					specvals.add(String.valueOf(specVal.getTag(R.id._id)));
				}
			}
			if(!checked){
				JSONObject json =(JSONObject) specView.getTag(R.id._data);
				if(isToast)
				Toast.makeText(context, "请选择"+json.optString("specName"), Toast.LENGTH_SHORT).show();
				specvals.clear();
				break;
			}
		}
		String result="";
		for(String str:specvals){
			result+=str+",";
		}
		// Removes the trailing comma; an empty result is returned unchanged.
		if(StringUtil.isNotEmpty(result)){
			result=result.substring(0, result.length()-1);
		}
		
		return result;
	}
	
	public boolean isChecked(){
		// With no groups there is nothing to choose, so the selection counts as complete;
		// otherwise a non-empty result means every group has a choice.
		if(specViewList.size()==0)return true;
		String result=getSelectSpec(true);
		return !StringUtil.isEmpty(result);
	}
	
	/**
	 * The listener is called only when requestCode is 1 and returnCode is 1; any other response
	 * leaves the last reported price in place.
	 */
	public void getSpecPrice(){
		if(!StringUtil.isEmpty(getSelectSpec(false)))
		MallRequest.getSpecPrice(goodsId, getSelectSpec(false), context, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int requestCode, Object result) {
					if(requestCode==1){
						JSONObject allinfo=(JSONObject) result;
						if(allinfo.optInt("returnCode")==1){
							JSONObject priceJson=allinfo.optJSONObject("data");
							if(specPriceChangeListener!=null){
								specPriceChangeListener.specChange(priceJson);
							}
						}
					}
			}
		});
	}
	public interface SpecPriceChangeListener {
		
		public void specChange(JSONObject prices);
	}

}
