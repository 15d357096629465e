/*
 * Shows a promotion's cut rules and gift rules as two text lines, inflated from a layout.
 * initSaleInfo walks the detailList array. It collects comma-joined cut rules from entries whose
 * cutMoney is above 0, and gift rules from entries with a non-empty saleDetailGoodsDtos array. It
 * then trims the trailing comma and either fills each line or hides it.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleInfoLinearLayout extends LinearLayout { 

	private View view;
    
    private Context context;
	

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public SaleInfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root lets initSaleInfo find tv_cut, tv_sent and their rows
        // with findViewById.
        view = inflater.inflate(R.layout.view_goods_saleinfo, this);
    }

    
    /**
     * 构造方法
     * @param context
     */
    public SaleInfoLinearLayout(Context context) {
    	// This constructor does not inflate the layout, so the views that initSaleInfo looks up
    	// exist only when the two-argument constructor is used.
    	super(context);
        this.context=context;
    }

    /**
     * @param data
     */
    public void initSaleInfo(JSONObject data){
    	// detailList must be present: optJSONArray returns null when it is missing, and the loop
    	// would then throw on length().
    	JSONArray detailList = data.optJSONArray("detailList");
    	String saleCut = "";
    	String saleSent = "";
    	for (int i = 0; i < detailList.length(); i++) {
			JSONObject sale = detailList.optJSONObject(i);
			// optDouble gives NaN for a missing or non-numeric cutMoney, and NaN > 0 is false, so
			// such entries add no cut rule.
			if(sale.optDouble("cutMoney")>0){
				saleCut += "满￥"+StringUtil.fomatPrice(sale.optString("detLimit"))+"减￥"+ StringUtil.fomatPrice(sale.optString("cutMoney")) + ",";
			}
			if (sale.optJSONArray("saleDetailGoodsDtos") != null && sale.optJSONArray("saleDetailGoodsDtos").length()>0) {
				// Each gift rule pairs the entry's detLimit threshold with the names of all its
				// gift goods.
				saleSent += "满￥"+StringUtil.fomatPrice(sale.optString("detLimit"))+"赠" + getSentGoodsName(sale.optJSONArray("saleDetailGoodsDtos")) + ",";
			}
		}
    	if (StringUtil.isNotEmpty(saleCut)) {
    		// Each rule ends with a comma, so the last one is dropped. Example: "A,B," becomes
    		// "A,B".
    		saleCut = saleCut.substring(0,saleCut.length()-1);
    		((TextView) findViewById(R.id.tv_cut)).setText(saleCut);			
		}else {
			findViewById(R.id.layout_cut).setVisibility(View.GONE);
		}
    	if (StringUtil.isNotEmpty(saleSent)) {
    		// The suffix is appended once, after the last comma is removed, so it appears only at
    		// the end of the whole gift line.
    		saleSent = saleSent.substring(0,saleSent.length()-1) + "（赠完即止）";
    		((TextView) findViewById(R.id.tv_sent)).setText(saleSent);			
		}else {
			findViewById(R.id.layout_sent).setVisibility(View.GONE);
		}
    }   
    

     /**
      * 赠送商品名称拼接
 	 * @param jsonArr
 	 * @return 
 	 */
 	public static String getSentGoodsName(JSONArray jsonArr){
 		String name = "";
 		for (int i = 0; i < jsonArr.length(); i++) {
 			JSONObject json = jsonArr.optJSONObject(i);
 			// Example: goods names "x" and "y" build "x,y,", which the trim below turns into
 			// "x,y".
 			name += json.optString("goodsName") + ",";
 		}
 		if(StringUtil.isNotEmpty(name)){
 			name = name.substring(0, name.length()-1);
 		}
 		return name;
 	}
}
