/*
 * Builds a titled, collapsible panel of filter chips from a JSON array, three chips per row.
 * initItem places the first two rows in an always-visible section and later rows in an overflow
 * section that the title click shows or hides. It colors each chip by whether its key is already
 * in the map for its model. A chip click toggles that key and restyles the chip, and resetItem
 * clears all three maps. The attach and detach hooks relink map entries to this panel's chips.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collapsible grid of selectable filter chips, three per row. Selections live in static maps that
 * every instance shares. Each map goes from the item key to the chip view while that chip is
 * attached, so the chip can be restyled later.
 */
public class FilterLinearLayout extends LinearLayout { 

	private View view;
    
    private Context context;
    
    /**
     * Keys are the item's value. propertyList instead uses value_parentId, so the same value under
     * two parents is selected separately.
     */
    public static Map<String, View> brandList = new HashMap<String, View>();// 品牌
    
    public static Map<String, View> classList = new HashMap<String, View>();
    
    public static Map<String, View> propertyList = new HashMap<String, View>();
    
    public static Map<String, JSONArray> map = new HashMap<String, JSONArray>();
    
    public static int id = 0;
    
    LinearLayout layout_filter;
    
    LinearLayout ll_item_1;
	
	TextView tv_name_1;
    
    LinearLayout ll_item_2;
	
	TextView tv_name_2;
	
	LinearLayout ll_item_3;
	
	TextView tv_name_3;
	
	private JSONObject checkJson;
	
	/**
	 * Flipped by each title click; it decides whether that click shows or hides the overflow rows.
	 */
	private boolean isOpen = false;
	
	private LayoutInflater inflater;
	
	private LinearLayout layout_items;
	
    /**
     * The chip's tag must be the JSONObject set by initItem. A chip counts as selected exactly
     * when its key is present in the map for its model.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			JSONObject json = (JSONObject)v.getTag();
			String model = json.optString("model");
			// The model checks are independent ifs. A tag whose model names none of the three maps
			// makes the click do nothing.
			if(model.equals("brandList")){
				if(brandList.containsKey(json.optString("value"))){
					brandList.remove(json.optString("value"));
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
					((TextView)v).setTextColor(Color.parseColor("#333333"));
				}else{
					brandList.put(json.optString("value"), v);
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
					((TextView)v).setTextColor(Color.parseColor("#ed1236"));
				}
			}
			if(model.equals("classList")){
				if(classList.containsKey(json.optString("value"))){
					classList.remove(json.optString("value"));
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
					((TextView)v).setTextColor(Color.parseColor("#333333"));
				}else{
					classList.put(json.optString("value"), v);
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
					((TextView)v).setTextColor(Color.parseColor("#ed1236"));
				}
			}
			if(model.equals("propertyList")){
				// Example: value "5" with parentId "2" gives the key "5_2".
				if(propertyList.containsKey(json.optString("value")+"_"+json.optString("parentId"))){
					propertyList.remove(json.optString("value")+"_"+json.optString("parentId"));
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
					((TextView)v).setTextColor(Color.parseColor("#333333"));
				}else{
					propertyList.put(json.optString("value")+"_"+json.optString("parentId"), v);
					v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
					((TextView)v).setTextColor(Color.parseColor("#ed1236"));
				}
			}
		}
	};

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public FilterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflater = (LayoutInflater) 
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches view_filter's children to this panel.
        view = inflater.inflate(R.layout.view_filter, this);
        layout_items = (LinearLayout)view.findViewById(R.id.layout_items);
        layout_items.setVisibility(View.VISIBLE);
        // The title click looks up ll_increase inside layout_items, so initItem must have run
        // first, or findViewById returns null. If several sections exist, the first match found is
        // the one toggled.
        view.findViewById(R.id.layout_title).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isOpen){
					((ImageView)findViewById(R.id.tv_open)).setImageResource(R.drawable.base_arrow);
					layout_items.findViewById(R.id.ll_increase).setVisibility(View.GONE);
				}else{
					((ImageView)findViewById(R.id.tv_open)).setImageResource(R.drawable.base_arr_down);
					layout_items.findViewById(R.id.ll_increase).setVisibility(View.VISIBLE);
				}
				isOpen = !isOpen;
			}
		});
    }

    
    /**
     * 构造方法
     * @param context
     */
    public FilterLinearLayout(Context context) {
    	super(context);
        this.context=context;
        inflater = (LayoutInflater) 
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same setup as the two-argument constructor.
        view = inflater.inflate(R.layout.view_filter, this);
        layout_items = (LinearLayout)view.findViewById(R.id.layout_items);
        layout_items.setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_title).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isOpen){
					((ImageView)findViewById(R.id.tv_open)).setImageResource(R.drawable.base_arrow);
					layout_items.findViewById(R.id.ll_increase).setVisibility(View.GONE);
				}else{
					((ImageView)findViewById(R.id.tv_open)).setImageResource(R.drawable.base_arr_down);
					layout_items.findViewById(R.id.ll_increase).setVisibility(View.VISIBLE);
				}
				isOpen = !isOpen;
			}
		});
    }

    /**
     * @param title
     */
    public void setTitle(String title){
    	TextView tv_title = (TextView)findViewById(R.id.tv_title);
    	tv_title.setText(title);
    }

	/**
	 * @return the checkJson
	 */
	public JSONObject getCheckJson() {
		return checkJson;
	}

	/**
	 * @param checkJson the checkJson to set
	 */
	public void setCheckJson(JSONObject checkJson) {
		this.checkJson = checkJson;
	}
	
	/**
	 * Inflates a fresh row with three hidden slots and repoints the row fields at it. Callers must
	 * fill the row before the next call, because the fields then move to the new row.
	 */
	private void initLayout(){
		layout_filter = (LinearLayout)inflater
                .inflate(R.layout.filter_button_item, null);
		ll_item_1 = (LinearLayout)layout_filter.findViewById(R.id.ll_item_1);
		tv_name_1 = (TextView)layout_filter.findViewById(R.id.tv_name_1);
		ll_item_2 = (LinearLayout)layout_filter.findViewById(R.id.ll_item_2);
		tv_name_2 = (TextView)layout_filter.findViewById(R.id.tv_name_2);
		ll_item_3 = (LinearLayout)layout_filter.findViewById(R.id.ll_item_3);
		tv_name_3 = (TextView)layout_filter.findViewById(R.id.tv_name_3);
	}
		
	/**
	 * 
	 * 初始化，每行三个，前两行默认显示
	 * @param jsonArr
	 * @param type
	 */
	public void initItem(JSONArray jsonArr,int type){
		int sum;
		// Fewer than 7 items fit in the two default rows (at most 6 chips), so the open arrow is
		// hidden. With 7 items there is a third row.
		if(jsonArr.length()<7) {
			view.findViewById(R.id.tv_open).setVisibility(View.GONE);
		}
		View item = inflater.inflate(R.layout.view_filter_item, null);
		LinearLayout ll_default = (LinearLayout)item.findViewById(R.id.ll_default);
		LinearLayout ll_increase = (LinearLayout)item.findViewById(R.id.ll_increase);
		// sum is the row count, rounded up. For example, 7 items → 7/3 + 1 = 3 rows, and 6 items →
		// 2 rows.
		if(jsonArr.length() % 3==0){
			sum = jsonArr.length() / 3;
		}else{
			sum = jsonArr.length() / 3 + 1;
		}
		int length = jsonArr.length();
		for (int i = 0; i <sum; i++) {
			initLayout();
			int start = i*3;
			// The last row is clamped to the array length. For example, with length 7 and i = 2:
			// start 6, end 7, so one chip.
			int end = (i * 3) + 3 > length ? length : (i * 3) + 3; 
			for (int j = start; j< end; j++) {
				JSONObject json = jsonArr.optJSONObject(j);
				String model = json.optString("model");
				// Uses the same key format as the click listener, so selections made earlier, even
				// in other panels, show as selected here.
				boolean flag = isCheck(model,"propertyList".equals(model) ? json.optString("value")+"_"+json.optString("parentId") : json.optString("value"));
				if(j%3==0){
					// start is always a multiple of 3, so this runs for every row. The row that
					// gets filled and added is the one inflated here.
					initLayout();
					ll_item_1.setVisibility(View.VISIBLE);
					tv_name_1.setText(json.optString("name"));
					// An already selected item has its map entry repointed to this new chip, so
					// later clicks and resetItem restyle the view that is on screen.
					if(flag){
						tv_name_1.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
						tv_name_1.setTextColor(Color.parseColor("#ed1236"));
						if("brandList".equals(model)){
							brandList.put(json.optString("value"), tv_name_1);
						}
						if("classList".equals(model)){
							classList.put(json.optString("value"), tv_name_1);
						}
						if("propertyList".equals(model)){
							propertyList.put(json.optString("value")+"_"+json.optString("parentId"), tv_name_1);
						}
					}else{
						tv_name_1.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
						tv_name_1.setTextColor(Color.parseColor("#333333"));
					}
					tv_name_1.setTag(json);
					tv_name_1.setOnClickListener(clicklistener);
				}
				if(j%3==1){
					ll_item_2.setVisibility(View.VISIBLE);
					tv_name_2.setText(json.optString("name"));
					if(flag){
						tv_name_2.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
						tv_name_2.setTextColor(Color.parseColor("#ed1236"));
						if("brandList".equals(model)){
							brandList.put(json.optString("value"), tv_name_2);
						}
						if("classList".equals(model)){
							classList.put(json.optString("value"), tv_name_2);
						}
						if("propertyList".equals(model)){
							propertyList.put(json.optString("value")+"_"+json.optString("parentId"), tv_name_2);
						}
					}else{
						tv_name_2.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
						tv_name_2.setTextColor(Color.parseColor("#333333"));
					}
					tv_name_2.setTag(json);
					tv_name_2.setOnClickListener(clicklistener);
				}
				if(j%3==2){
					ll_item_3.setVisibility(View.VISIBLE);
					tv_name_3.setText(json.optString("name"));
					if(flag){
						tv_name_3.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
						tv_name_3.setTextColor(Color.parseColor("#ed1236"));
						if("brandList".equals(model)){
							brandList.put(json.optString("value"), tv_name_3);
						}
						if("classList".equals(model)){
							classList.put(json.optString("value"), tv_name_3);
						}
						if("propertyList".equals(model)){
							propertyList.put(json.optString("value")+"_"+json.optString("parentId"), tv_name_3);
						}
					}else{
						tv_name_3.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
						tv_name_3.setTextColor(Color.parseColor("#333333"));
					}
					tv_name_3.setTag(json);
					tv_name_3.setOnClickListener(clicklistener);
				}
			}
			// Rows 0 and 1 go into the default section; rows 2 and later go into the section the
			// title toggles.
			if (i<2) {
				ll_default.addView(layout_filter);
			}else{
				ll_increase.addView(layout_filter);
			}
		}
		// Each call appends a whole new section, and chips from earlier calls remain.
		layout_items.addView(item);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Claims map entries for this panel's chips once the panel is on screen.
		linkChips(this, true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases this panel's chips before the parent detach completes.
		linkChips(this, false);
		super.onDetachedFromWindow();
	}

	/**
	 * Walks the view tree and handles only the leaves whose tag is a JSONObject. On attach, a key
	 * already present, even with a null value, is pointed at this chip. On detach, an entry
	 * pointing at this chip is set to null, but the key is kept. Example: brand "7" is selected
	 * and the panel is detached → {"7": null}. It stays selected for isCheck and gets this chip
	 * again on reattach.
	 */
	private void linkChips(View v, boolean attach) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				linkChips(g.getChildAt(i), attach);
			}
			return;
		}
		if (!(v.getTag() instanceof JSONObject)) return;
		JSONObject json = (JSONObject) v.getTag();
		String model = json.optString("model");
		Map<String, View> m = "brandList".equals(model) ? brandList
				: "classList".equals(model) ? classList
				: "propertyList".equals(model) ? propertyList : null;
		if (m == null) return;
		String key = "propertyList".equals(model) ? json.optString("value")+"_"+json.optString("parentId") : json.optString("value");
		// Entries owned by another panel's chip are left alone on detach.
		if (attach ? m.containsKey(key) : m.get(key) == v) {
			m.put(key, attach ? v : null);
		}
	}
	
	/**
	 * Null entries are skipped because they belong to detached panels. Clearing the static maps
	 * drops the selections for every panel.
	 */
	public void resetItem(String value){
		
		for(View v: brandList.values()) {
			if (v == null) continue;
			v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
			((TextView)v).setTextColor(Color.parseColor("#333333"));
		}
		brandList.clear();
		for(View v: classList.values()) {
			if (v == null) continue;
			v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
			((TextView)v).setTextColor(Color.parseColor("#333333"));
		}
		classList.clear();
		for(View v: propertyList.values()) {
			if (v == null) continue;
			v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
			((TextView)v).setTextColor(Color.parseColor("#333333"));
		}
		propertyList.clear();
	}
	
	/**
	 * 
	 * 创建Item对象
	 * @param name
	 * @param value
	 * @param model
	 * @param parentId
	 * @return
	 */
	public static JSONObject createItem(String name,String value,String model,String parentId){
		// Builds an item in the shape initItem and the click listener read. If a JSONException
		// occurs, the stack trace is printed and the object is returned with only the fields put
		// before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("value", value);
			json.put("model", model);
			json.put("parentId", parentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 
	 * 判断是否选中
	 * @param model
	 * @param id
	 * @return
	 */
	private boolean isCheck(String model,String id){
		// A linear scan of the keys, equal to a containsKey lookup. An unknown model returns
		// false.
		boolean flag = false;
		if("brandList".equals(model)){
			for (String key : brandList.keySet()) {
				if(id.equals(key)){
					flag = true;
					break;
				}
			}
		}
		if("classList".equals(model)){
			for (String key : classList.keySet()) {
				if(id.equals(key)){
					flag = true;
					break;
				}
			}
		}
		if("propertyList".equals(model)){
			for (String key : propertyList.keySet()) {
				if(id.equals(key)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
