/*
 * Sort bar with three sort tabs and a filter button, inflated from a layout into this
 * LinearLayout. Clicks on the tabs go through one shared listener into changeText, which recolors
 * the tabs and sets order and sortType. changeText tells the OnCursorListener only when that pair
 * differs from the last pair it reported. The third tab flips sortType on each click through the
 * flag field, while the filter button only forwards to onFilter.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;

public class CursorLinearLayout extends LinearLayout { 

	private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private TextView iv_switch;
    
    private LinearLayout layout_tab3;
    
    private OnCursorListener curosrListener;
	
    private ImageView iv_tab3;
    
    private View view;
    
    private Context context;
    
    /**
     * True means the next click on the third tab sets sortType to 1 with the up icon; false means
     * it sets 0 with the down icon.
     */
    private boolean flag = true;
    
    private int sortType = 0;
    
    /**
     * Together with lastSortType, this holds the pair last sent to the listener. Both start at 0,
     * so a first click on tab 0 reports nothing.
     */
    private int lastorder = 0;
    
    private int lastSortType = 0;
    
    private int order = 0;
    
    boolean listswitch = true;
    
    /**
     * Maps a clicked view to a tab index. The whole layout_tab3 row, not just its text, counts as
     * the third tab.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_tab1:
				changeText(0);
				break;
			case R.id.layout_tab3:
				changeText(2);
				break;
			case R.id.tv_tab2:
				changeText(1);
				break;
			case R.id.iv_switch:
				if(curosrListener!=null){
					curosrListener.onFilter();
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public CursorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's children to this view, which is why
        // initView can find them with findViewById.
        view = inflater.inflate(R.layout.view_mall_cursor_layout, this);
        this.initView();
    }
    
    
    /**
     * 构造方法
     * @param context
     */
    public CursorLinearLayout(Context context) {
    	super(context);
    	this.context=context;
    	LayoutInflater inflater = (LayoutInflater) context
    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	view = inflater.inflate(R.layout.view_mall_cursor_layout, this);
    	this.initView();
    }
    
    /**
     * 初始化控件
     *
     */
    private void initView(){
        tv_tab1 =  (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        layout_tab3 = (LinearLayout) findViewById(R.id.layout_tab3);
        iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
        iv_switch = (TextView) findViewById(R.id.iv_switch);
        tv_tab1.setOnClickListener(clicklistener);
        layout_tab3.setOnClickListener(clicklistener);
        tv_tab2.setOnClickListener(clicklistener);
        iv_switch.setOnClickListener(clicklistener);
    }
    
    /**
     * 
     * 初始化
     * @param curorder 排序方式
     */
    public void initCursorView(int curorder){
    	
    	// Only order is set here; lastorder stays as it was. For example, after initCursorView(1),
    	// the first click on tab 1 is still reported, because 1 differs from lastorder 0.
    	order = curorder;
    }
    
    
    /**
     * 
     * 修改文字颜色，排序变化时通知监听
     * @param index 标签序号（0、1、2）
     */
    public void changeText(int index){
    	// Resets the third tab's arrow to the plain down icon before the switch; only case 2
    	// replaces it with a pressed icon.
    	iv_tab3.setImageResource(R.drawable.mall_select_down);
        switch (index) {
		case 0:
			order = 0;
			sortType = 0;
			// The context is cast to Activity, so this view must be built with an Activity
			// context, or a ClassCastException is thrown on the first tab change.
			tv_tab1.setTextColor(((Activity)context).getResources().getColor(R.color.app_tab_press));
	        tv_tab2.setTextColor(((Activity)context).getResources().getColor(R.color.black));
	        tv_tab3.setTextColor(((Activity)context).getResources().getColor(R.color.black));
			break;
		case 1:
			order = 1;
			sortType = 0;
			tv_tab2.setTextColor(((Activity)context).getResources().getColor(R.color.app_tab_press));
	        tv_tab1.setTextColor(((Activity)context).getResources().getColor(R.color.black));
	        tv_tab3.setTextColor(((Activity)context).getResources().getColor(R.color.black));
			break;
		case 2:
			// The third tab reports order 3, not 2.
			order = 3;
			// Trace: first click, flag true → sortType 1, flag false; second click → sortType 0,
			// flag true. Each click changes sortType, so each click is reported.
			if(flag){
				flag = false;
				sortType =1;
				iv_tab3.setImageResource(R.drawable.mall_select_up_press);
			}else{
				flag = true;
				sortType =0;
				iv_tab3.setImageResource(R.drawable.mall_select_down_press);
			}
			tv_tab3.setTextColor(((Activity)context).getResources().getColor(R.color.app_tab_press));
			tv_tab1.setTextColor(((Activity)context).getResources().getColor(R.color.black));
	        tv_tab2.setTextColor(((Activity)context).getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
        // Repeated clicks on tab 0 or tab 1 report only once. An index outside 0 to 2 leaves order
        // and sortType unchanged, so nothing is reported.
        if(order!=lastorder||lastSortType!=sortType){
			lastorder=order;
			lastSortType=sortType;
			if(curosrListener!=null){
				curosrListener.onCursorChange(order,sortType);
			}
		}
    }
    
	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}


	/**
	 * onCursorChange receives order 0, 1 or 3 and sortType 0 or 1; onFilter fires from the filter
	 * button.
	 */
	public interface OnCursorListener{
		
		public void onCursorChange(int order,int sortType);
		public void onFilter();
    }
	
	
	/**
	 * @param curosrListener the curosrListener to set
	 */
	public void setCurosrListener(OnCursorListener curosrListener) {
		this.curosrListener = curosrListener;
	}
	
	
}
