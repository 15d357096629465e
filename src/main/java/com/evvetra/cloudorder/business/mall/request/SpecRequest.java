/*
 * Sends two spec-related requests to one servlet URL: all shop classes, and the SKU list for one
 * goods id. Each goes through RequestUtil.RequestProtocol and HttpRequest.execute and reports
 * status 1 with the reply or 0 with null. A separate static helper pulls a parent id out of a
 * '|'-separated id path.
 */
package com.evvetra.cloudorder.business.mall.request;

import android.content.Context;

import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpRequest.RequestListener;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecRequest {

	private static final String specRequestUrl = "http://203.0.113.10:8080/control/BusinessServlet";

	/**
	 * Returns the second '|'-separated segment, or "" when there are fewer than two; for example
	 * "|12|34" splits into ["", "12", "34"] and gives "12", "5|7" gives "7", and "5" gives "". A
	 * null path throws NullPointerException.
	 */
	public static String getClassParentId(String idpath) {
		String[] ids = idpath.split("\\|");
		String parentId = "";
		if(ids.length >=2)
			parentId = ids[1];
		return parentId;
	}
	/**
	 * 获取规格列表
	 * @param ctx
	 * @param completeListener
	 */
	public static void getSpecList(Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			// Sends no parameters beyond the operation code, under the dealer.frame.shopClass
			// service.
			biz.put("optCode", "getAllShopClassForRecomendByApp");
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.shopClass", biz);
			HttpRequest.execute(reqJson, specRequestUrl,new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(false));
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 加载规格商品信息
	 * @param ctx
	 */
	public static void getSpecProList(Context ctx, String goodsId, final HttpCompleteListener completeListener){
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryGoodsSkuListByGoodsId");
			
			// The single goods id is wrapped in a one-element array, because the operation takes a
			// list of ids.
			JSONArray goodsIds = new JSONArray();
			goodsIds.put(goodsId);
			biz.put("goodsIds", goodsIds);
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", biz);
			HttpRequest.execute(reqJson, specRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(false));
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
