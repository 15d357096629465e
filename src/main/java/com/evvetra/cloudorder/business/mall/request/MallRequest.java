/*
 * Builds JSON request bodies for mall server operations and sends each one asynchronously,
 * reporting back through a caller-supplied HttpCompleteListener. Each public method fills a biz
 * object with an operation key and its parameters, then wraps it with RequestUtil.RequestProtocol
 * under a service name. It passes the result to HttpRequest.execute with one of three URL
 * constants and an anonymous RequestListener. Most listeners pass any non-null reply on as status
 * 1 with the reply, and a null reply as status 0 with null. The class keeps only static final
 * constants, so methods can be called in any order and from any caller.
 */
package com.evvetra.cloudorder.business.mall.request;

import android.content.Context;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpRequest;
import com.evvetra.cloudorder.base.network.HttpRequest.RequestListener;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.network.RequestUtil;
import com.evvetra.cloudorder.base.util.SPUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallRequest {

	/**商品搜索的默认排序*/
	public static final int GOODS_ORDER_DEFAULT = 0;
	/**商品搜索的销量优先排序*/
	public static final int GOODS_ORDER_SALES = 1;
	/**商品搜索的最热排序*/
	public static final int GOODS_ORDER_HOT = 2;
	/**商品搜索的价格排序*/
	public static final int GOODS_ORDER_PRICE = 3;
	/**商品搜索的最新排序*/
	public static final int GOODS_ORDER_ONLINE = 4;
	/**商品搜索的收藏排序*/
	public static final int GOODS_ORDER_COLLECTION = 5;
	/**商品搜索的折扣排序*/
	public static final int GOODS_ORDER_DISCOUNT = 6;

	//请求构建
	private static final String goodsSearchRequestUrl = "http://203.0.113.10:8080/control/BusinessServlet";
	/**
	 * Shares the host of goodsSearchRequestUrl but targets the server root; the current-state,
	 * spec-price and recommendation requests send here.
	 */
	private static final String goodsDetailRequestUrl = "http://203.0.113.10:8080/";
	/**
	 * Target of both comment methods, getGoodsCommentInfo and commentGoodsInfo.
	 */
	private static final String goodsCommentsSearchRequestUrl = "http://203.0.113.10:8080/";

	/**
	 * 搜索加载商品列表
	 * @param key
	 * @param brandList
	 * @param shopClassList
	 * @param propertyList
	 * @param typeList
	 * @param sortTypeName 排序方式，取值为GOODS_ORDER_*
	 * @param lowPrice
	 * @param higPrice
	 * @param pageNo
	 * @param pageSize
	 * @param sortTypeValue
	 * @param ctx
	 * @param completeListener
	 */
	public static void getGoodsSearchList(String key, List<String> brandList, List<String> shopClassList, List<String> propertyList, List<String> typeList, int sortTypeName, double lowPrice, double higPrice, int pageNo, int pageSize, int sortTypeValue, Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "dealerGoodsSearch");
			biz.put("pageNo", pageNo);
			biz.put("pageSize", pageSize);
			JSONObject sort = new JSONObject();
			// Each case writes back the constant it matched, so the value sent equals the argument
			// for 0 through 6; any other number leaves sortTypeName out of the sort object, while
			// sortTypeValue below is still sent.
			switch(sortTypeName){
			case GOODS_ORDER_DEFAULT:
				sort.put("sortTypeName", GOODS_ORDER_DEFAULT);
				break;
			case GOODS_ORDER_SALES:
				sort.put("sortTypeName", GOODS_ORDER_SALES);
				break;
			case GOODS_ORDER_HOT:
				sort.put("sortTypeName", GOODS_ORDER_HOT);
				break;
			case GOODS_ORDER_PRICE:
				sort.put("sortTypeName", GOODS_ORDER_PRICE);
				break;
			case GOODS_ORDER_ONLINE:
				sort.put("sortTypeName", GOODS_ORDER_ONLINE);
				break;
			case GOODS_ORDER_COLLECTION:
				sort.put("sortTypeName", GOODS_ORDER_COLLECTION);
				break;
			case GOODS_ORDER_DISCOUNT:
				sort.put("sortTypeName", GOODS_ORDER_DISCOUNT);
				break;
			}
			// sortTypeValue is sent unchanged and unchecked, whichever sort name was chosen.
			sort.put("sortTypeValue", sortTypeValue);
			biz.put("sort", sort);
			// The price filter is left out only when both bounds are exactly zero; for example
			// lowPrice 0 and higPrice 100 still sends {lowPrice:0, higPrice:100}.
			if(!(lowPrice == 0 && higPrice == 0)){
				JSONObject price = new JSONObject();
				price.put("lowPrice", lowPrice);
				price.put("higPrice", higPrice);
				biz.put("price", price);
			}
			// Null and empty brand lists behave the same: the brandList key is not sent at all.
			if(brandList != null && brandList.size() != 0){
				JSONArray brandB = new JSONArray();
				for(String brand : brandList){
					brandB.put(brand);
				}
				biz.put("brandList", brandB);
			}
			// The array is always created, but it is attached only when propertyList has entries.
			JSONArray properArry = new JSONArray();
			if(propertyList != null && propertyList.size() != 0){
				// Entries are read as "valueId_attrId" and grouped by attrId; for example
				// ["11_3","12_3","20_5"] becomes
				// [{attrId:"3",attrValIds:["11","12"]},{attrId:"5",attrValIds:["20"]}], with group
				// order following HashSet iteration rather than input order.
				Set<String> set = new HashSet<String>();
				for(String c : propertyList){
					// Each entry needs at least one underscore; without one split returns a single
					// element and [1] throws ArrayIndexOutOfBoundsException, which the
					// JSONException handler below does not catch. Anything after a second
					// underscore is ignored.
					set.add(c.split("_")[1]);
				}
				Iterator<String> iterator = set.iterator();
				while(iterator.hasNext()){
					String attrId = iterator.next();
					JSONObject properObj = new JSONObject();
					properObj.put("attrId", attrId);
					JSONArray classList = new JSONArray();
					// The full list is scanned again for every distinct attrId, so value ids keep
					// their input order within each group and duplicates are kept.
					for(String c : propertyList){
						String[] str = c.split("_");
						if(attrId.equals(str[1])){
							classList.put(str[0]);
						}
					}
					properObj.put("attrValIds", classList);
					properArry.put(properObj);
				}
				biz.put("propertyList", properArry);
			}
			// A null key omits the field, so the search runs on the other filters alone.
			if(key != null){
				biz.put("key", key);
			}
			if(shopClassList != null && shopClassList.size() != 0){
				JSONArray shopClassB = new JSONArray();
				for(String shopClass : shopClassList){
					shopClassB.put(shopClass);
				}
				biz.put("shopClassList",shopClassB);
			}
			if(typeList != null && typeList.size() != 0){
				JSONArray typeB = new JSONArray();
				for(String type : typeList){
					typeB.put(type);
				}
				// The type list goes to the server under the goodsTagCodeList key.
				biz.put("goodsTagCodeList", typeB);
			}
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl,new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						// optInt yields 0 when returnCode is missing or not numeric, so such
						// replies are reported as failure with a null result.
						if(result.optInt("returnCode") == 1)
						completeListener.onHttpComplete(1, result);
						else
							completeListener.onHttpComplete(0, null);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(true));
		}catch(JSONException e){
			// If building the body throws, the exception is only printed and the listener is never
			// called, so callers waiting on it get no callback.
			e.printStackTrace();
		}
	}

	/**
	 * 推荐店铺分类
	 * @param dscRecommendStatus
	 * @param pageNo
	 * @param pageSize
	 * @param ctx
	 * @param completeListener
	 */
	public static void getRecomendShopClassForAppIndex(int dscRecommendStatus , int pageNo, int pageSize, Context ctx,final HttpCompleteListener completeListener){
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "getRecomendShopClassForAppIndex");
			// The recommendation status is sent as given, with no range check.
			biz.put("dscRecommendStatus", dscRecommendStatus);
			biz.put("pageNo", pageNo);
			biz.put("pageSize", pageSize);
			
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.shopClass", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					// Any non-null reply counts as success here, with no returnCode check as in
					// getGoodsSearchList, so server-side errors reach the caller as status 1.
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据优惠条件搜索优惠商品
	 * @param discountType
	 * @param pageNo
	 * @param pageSize
	 * @param ctx
	 * @param completeListener
	 */
	public static void getGoodsSearchActList(String discountType, int pageNo, int pageSize, Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryDiscountGoodsList");
			// discountType goes to the discount.web.service service as given; a null value is
			// passed straight to put.
			biz.put("discountType", discountType);
			biz.put("pageNo", pageNo);
			biz.put("pageSize", pageSize);
			
			JSONObject reqJson = RequestUtil.RequestProtocol("discount.web.service", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl,new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 根据商品id加载商品详情
	 * @param goodsId
	 * @param ctx
	 * @param completeListener
	 */
	public static void getGoodsDetail(String goodsId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz = new JSONObject();
			// The server looks up a single goods record by goodsId.
			biz.put("optCode", "queryDealerGoodsInfoByGoodsId");
			biz.put("goodsId", goodsId);
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据商品id集合 查询商品信息
	 * @param goodsIds
	 * @param ctx
	 * @param completeListener
	 */
	public static void queryDealerShopGoodsAreaStatusForApp(String goodsIds, Context ctx, final HttpCompleteListener completeListener){
		try {
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryDealerShopGoodsAreaStatusForApp");
			// goodsIds is sent as one string exactly as the caller built it, not as a JSON array.
			biz.put("goodsIds", goodsIds);
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询商品详细信息1
	 * @param goodsId
	 * @param ctx
	 * @param completeListener
	 */
	public static void queryDealerGoodsListByNoPage(String goodsId, Context ctx,
			final HttpCompleteListener completeListener) {
		try {
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryDealerGoodsListByNoPage");
			
			// The single id is wrapped in a one-element JSON array, because this operation takes a
			// list of ids.
			JSONArray goodsIds = new JSONArray();
			goodsIds.put(goodsId);
			biz.put("goodsIds", goodsIds);
			JSONObject reqJson = RequestUtil.RequestProtocol("dealer.frame.dealerGoods", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取商品当前状态
	 * @param goodsId
	 * @param ctx
	 * @param completeListener
	 */
	public static void getGoodsCutsent(String goodsId, Context ctx, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz = new JSONObject();
			// Sent to the goodsDetailRequestUrl endpoint under the sale.cutsentinfo.query service
			// rather than the servlet URL.
			biz.put("optCode", "lastSaleCutsentInfo");
			biz.put("goodsId", goodsId);
			JSONObject reqJson = RequestUtil.RequestProtocol("sale.cutsentinfo.query", biz);
			HttpRequest.execute(reqJson, goodsDetailRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 加载商品库存价格
	 * @param goodsId
	 * @param specIds
	 * @param ctx
	 * @param completeListener
	 */
	public static void getSpecPrice(String goodsId, String specIds, Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "goodsInventory");
			biz.put("goodsId", goodsId);
			// The spec id string goes to the server under the gsp key.
			biz.put("gsp", specIds);
			JSONObject reqJson = RequestUtil.RequestProtocol("goods.detail.query", biz);
			HttpRequest.execute(reqJson, goodsDetailRequestUrl,new RequestListener() {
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
	 * 加载推荐商品列表
	 * @param ctx
	 * @param completeListener
	 */
	public static void getRecommendGoodsList(Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "goodsRecommendation");
			// The recommendation type is fixed to "wx" and cannot be changed by callers.
			biz.put("recomType","wx");
			JSONObject reqJson = RequestUtil.RequestProtocol("goods.search.app", biz);
			HttpRequest.execute(reqJson, goodsDetailRequestUrl,new RequestListener() {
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
	 * 获取商品评论信息
	 * @param goodsId
	 * @param pageNo
	 * @param pageSize
	 * @param ctx
	 * @param completeListener
	 */
	public static void getGoodsCommentInfo( String goodsId, int pageNo, int pageSize, Context ctx, final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			// commentaryType is always "goods", and paging follows pageNo and pageSize as given.
			biz.put("optCode", "goodsEvaluateList");
			biz.put("goodsId", goodsId);
			biz.put("commentaryType", "goods");
			biz.put("pageNo", pageNo);
			biz.put("pageSize", pageSize);
			JSONObject reqJson = RequestUtil.RequestProtocol("goods.evaluate.query", biz);
			HttpRequest.execute(reqJson, goodsCommentsSearchRequestUrl, new RequestListener() {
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
	 * 商品评论请求
	 * @param evaluate_goods_id
	 * @param description_evaluate
	 * @param service_evaluate
	 * @param ship_evaluate
	 * @param access
	 * @param evaluateInfo
	 * @param ctx
	 * @param completeListener
	 */
	public static void commentGoodsInfo(String evaluate_goods_id,int description_evaluate, int service_evaluate, int ship_evaluate, String access,String evaluateInfo, Context ctx,final HttpCompleteListener completeListener){
		try{
			JSONObject biz = new JSONObject();
			// This request names its operation under the "function" key instead of optCode.
			biz.put("function", "evaluateSubmit");
			biz.put("evaluate_goods_id",evaluate_goods_id);
			// The user id is read from SPUtil at call time under Constants.SP_LOGIN_USERID, so it
			// reflects whoever is stored then.
			biz.put("evaluate_user_id",SPUtil.getString(Constants.SP_LOGIN_USERID));
			biz.put("description_evaluate", description_evaluate);
			biz.put("service_evaluate", service_evaluate);
			biz.put("ship_evaluate", ship_evaluate);
			biz.put("evaluate_type", access);
			biz.put("evaluate_info", evaluateInfo);
			JSONObject reqJson = RequestUtil.RequestProtocol("demo.querylist", biz);
			HttpRequest.execute(reqJson, goodsCommentsSearchRequestUrl, new RequestListener() {
				
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						JSONObject dataObject ;
						// When the reply has a data field, only that part is passed on; if data is
						// present but not a JSON object, optJSONObject returns null and the caller
						// gets status 1 with a null object.
						if(result.has("data"))
							dataObject = result.optJSONObject("data");
						else
							dataObject = result;
						completeListener.onHttpComplete(1, dataObject);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载云便利活动的滚动图片
	 * @param ctx
	 * @param completeListener
	 */
	public static void getActPic(Context ctx,final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			// Uses a fixed ad class; the overload below takes the class as an argument and also
			// passes HttpSetting(false).
			biz.put("adCls","AD_CLASS_CLOUDORDER2");
			biz.put("platform", "cloudOrder");
			biz.put("optCode", "queryAppAdList");
			JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取云便利活动图片
	 * @param adCls
	 * @param ctx
	 * @param completeListener
	 */
	public static void getActPic(String adCls, Context ctx,final HttpCompleteListener completeListener) {
		try{
			JSONObject biz = new JSONObject();
			// Same body as the fixed-class overload, but with the ad class chosen by the caller.
			biz.put("adCls",adCls);
			biz.put("platform", "cloudOrder");
			biz.put("optCode", "queryAppAdList");
			JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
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
	 * 获取热门搜索关键字
	 * @param ctx
	 * @param completeListener
	 */
	public static void hotSearch(Context ctx,final HttpCompleteListener completeListener){
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryBaseDictList");
			// Same operation as defaultSearchKey; only dicTypeCode differs, which selects the
			// dictionary to return.
			biz.put("dicTypeCode", "YUN_ORDER_HOT_SEARCH");
			JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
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
	 * 获取默认搜索词
	 * @param ctx
	 * @param completeListener
	 */
	public static void defaultSearchKey(Context ctx,final HttpCompleteListener completeListener){
		try{
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryBaseDictList");
			// Asks for the ORDER_CLOUD_KEY dictionary through the same queryBaseDictList operation
			// that hotSearch uses.
			biz.put("dicTypeCode", "ORDER_CLOUD_KEY");
			JSONObject reqJson = RequestUtil.RequestProtocol("auto.frame.base", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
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
	 * 查询服务过程
	 * @param goodsId
	 */
	public static void  queryServiceModelListNoPage(Context ctx, String goodsId, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryServiceModelListNoPage");
			// The goods id is the only filter sent; with no paging fields, the reply covers every
			// matching service model.
			biz.put("goodsId", goodsId);
			JSONObject reqJson = RequestUtil.RequestProtocol("serviceModel.frame.serviceModel", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a goods record for editing from the goods.frame.goods service, keyed by goodsId;
	 * reply handling matches the other plain requests, any non-null reply giving status 1.
	 */
	public static void queryGoodsForEdit(Context ctx, String goodsId, final HttpCompleteListener completeListener) {
		try {
			JSONObject biz = new JSONObject();
			biz.put("optCode", "queryGoodsForEdit");
			biz.put("goodsId", goodsId);
			JSONObject reqJson = RequestUtil.RequestProtocol("goods.frame.goods", biz);
			HttpRequest.execute(reqJson, goodsSearchRequestUrl, new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					if(result != null){
						completeListener.onHttpComplete(1, result);
					}else{
						completeListener.onHttpComplete(0, null);
					}
				}
			}, ctx, new HttpSetting(false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
