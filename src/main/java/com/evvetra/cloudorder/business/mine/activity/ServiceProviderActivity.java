/*
 * Shows a read-only profile of one dealer, looked up by the "userId" launch extra, and lets the
 * user save a remark name for that dealer. onCreate inflates the layout and calls setTitle, which
 * binds the views and starts initUserInfo. That response fills the text fields, store photos and
 * delivery-area rows, and starts two more requests: one that resolves the area name and one,
 * through initMainCategories, that builds the category tags. The dealer id read from the first
 * response is shared state that addRemark needs before it will send anything. dispatchTouchEvent
 * hides the soft keyboard on a press when the helper says so.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.widget.AutoWrapView;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.request.AddressRequest;
import com.evvetra.cloudorder.business.mine.request.MineRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProviderActivity extends BaseActivity {
	/**
	 * Holds this activity so the anonymous listeners can finish it and pass it as the context for
	 * requests.
	 */
	private Activity act;
	
	//判断是否有数据
	private boolean flag = true;

	
	private View basicPhone;
	private View basicPhoto;
	private View basicName;
	private View basicNetName;
	private View basicLevel;
	private View basicAddrName;
	private View basicDetailAddr;
	private LinearLayout basicMessageArea;
	
	private ImageView img1,img2,img3;

	private TextView doorHeader,tv_lamp,tv_level_name;
	private TextView et_dStoreWidth,et_dStoreHeight,et_door,et_wall;
	private LinearLayout ll_pic1,ll_pic2,ll_pic3;
	private List<String> imgList;
	private TextView addCata;
	String picId;
	
	/**
	 * Routes the title bar's back button to finishing the screen and its right-hand button,
	 * labelled as save in setTitle, to addRemark.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.layout_other:
				addRemark();
				break;
			default:
				break;
			}
		}
	};
	
	private String dealerDid = "";
	
	/**
	 * Sends the text of the remark field as the dealer's remark name. A response with returnCode 1
	 * closes the screen and broadcasts the refresh action; any other result leaves the screen open
	 * with no message.
	 */
	private void addRemark(){
		if("".equals(dealerDid)){
			return;
		}
		String remarkName = ((EditText)findViewById(R.id.tv_remark)).getText().toString();
		MineRequest.updateDealerNameRemarkByDid(dealerDid, remarkName, act, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int requestCode, Object response) {
				if(requestCode == 1){
					if(response!=null){
						JSONObject temp = (JSONObject)response;
						if(temp.optInt("returnCode")==1){
							act.finish();
							sendBroadcast(new Intent("com.evvetra.business.userlist.refresh"));
						}
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.activity_service_provider);
		setTitle();
		
		imgList = new ArrayList<String>();
	}
	
	/**
	 * Binds every view field and wires the title buttons, then reads "userId" from the launch
	 * extras and starts loading. The views must be bound first because the response callbacks
	 * write to them, and the extras must be present because bundle is read without a check.
	 */
	private void setTitle(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		findViewById(R.id.layout_back).setOnClickListener(clicklistener);
		findViewById(R.id.layout_other).setOnClickListener(clicklistener);
		
		basicPhone = findViewById(R.id.basic_phone);
		basicPhoto = findViewById(R.id.basic_photo);
		basicName = findViewById(R.id.basic_name);
		basicNetName = findViewById(R.id.basic_net_name);
		basicLevel = findViewById(R.id.basic_level);
		basicDetailAddr = findViewById(R.id.basic_detail_addr);
		basicAddrName = findViewById(R.id.basic_addr_name);
		basicMessageArea = (LinearLayout)findViewById(R.id.basic_message_area);
		((TextView)findViewById(R.id.title_txt)).setText("基本信息");
		
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		img3 = (ImageView)findViewById(R.id.img3);
		ll_pic1 = (LinearLayout)findViewById(R.id.ll_pic1);
		ll_pic2 = (LinearLayout)findViewById(R.id.ll_pic2);
		ll_pic3 = (LinearLayout)findViewById(R.id.ll_pic3);
		doorHeader = (TextView)findViewById(R.id.door_header);
		tv_lamp = (TextView)findViewById(R.id.tv_lamp);
		et_dStoreWidth = (TextView)findViewById(R.id.et_dStoreWidth);
		et_dStoreHeight = (TextView)findViewById(R.id.et_dStoreHeight);
		et_door = (TextView)findViewById(R.id.et_door);
		et_wall = (TextView)findViewById(R.id.et_wall);
		tv_level_name = (TextView)findViewById(R.id.tv_level_name);
		addCata = (TextView) findViewById(R.id.add_cata);
		((TextView) findViewById(R.id.txt_other)).setText("保存");
		((TextView) findViewById(R.id.txt_other)).setTextColor(getResources().getColor(R.color.order_cloud_red));
		
		userId = bundle.getString("userId");
		initUserInfo(userId);
	}
	
	private String userId;
	/**
	 * Loads the user and dealer record for userId and fills the screen from it. Fields are written
	 * in order inside one try block, so a JSONException part way leaves the earlier fields set and
	 * skips everything after it, including the area request and the delivery-area rows.
	 */
	private void initUserInfo(String userId){
		MineRequest.getUserInfo(act, userId, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int requestCode, Object response) {
				if(requestCode == 1){
					if(response!=null){
						JSONObject temp = (JSONObject)response;
						if(temp.optInt("returnCode")==1){
							JSONObject result;
							try {
								result = temp.getJSONObject("data");
								JSONObject dealerInfo = result.getJSONObject("dealerInfo");
								// Until this response sets dealerDid, it stays "", and addRemark
								// sends nothing.
								dealerDid = dealerInfo.optString("dId");
								((TextView)findViewById(R.id.tv_remark)).setText(dealerInfo.optString("dNameRemark"));
								JSONObject userInfo = result.getJSONObject("userInfo");
								initMainCategories(dealerInfo.optString("dBusinessRange"));
								((TextView)basicPhone).setText(userInfo.optString("userMobile"));
								((TextView)basicName).setText(dealerInfo.optString("dContactName"));
								((TextView)basicNetName).setText(dealerInfo.optString("dShopName"));
								((TextView)basicLevel).setText(dealerInfo.optString("dlLevelName"));
								((TextView)basicDetailAddr).setText(dealerInfo.optString("dAddress"));
								// dStoreLight of 1 shows 是; any other value, including a missing
								// key read as 0, shows 否.
								tv_lamp.setText((dealerInfo.optInt("dStoreLight")==1)?"是":"否");
								et_dStoreHeight.setText(dealerInfo.optString("dStoreHeight"));
								et_door.setText(dealerInfo.optString("dStoreSize"));
								et_wall.setText(dealerInfo.optString("dStoreTie"));
								et_dStoreWidth.setText(dealerInfo.optString("dStoreWidth"));
								tv_level_name.setText(dealerInfo.optString("dlLevelName"));
								
								ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+userInfo.optString("userImgId"), (ImageView)basicPhoto, ImageLoaderHelper.getCircleImageOptions(), R.drawable.about_head);
								
								// An image id of "0" or an empty string means no photo. Each photo
								// that is present also reveals the next picture slot, so a set
								// dStoreImg1 shows ll_pic2 and a set dStoreImg2 shows ll_pic3;
								// present ids go into imgList in the order found.
								String img1Id = dealerInfo.optString("dStoreImg1");
								if(!"0".equals(img1Id)&&!"".equals(img1Id)){
									ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+img1Id, img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
									ll_pic2.setVisibility(View.VISIBLE);
									imgList.add(img1Id);
								}
								String img2Id = dealerInfo.optString("dStoreImg2");
								if(!"0".equals(img2Id)&&!"".equals(img2Id)){
									ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+img2Id, img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
									ll_pic3.setVisibility(View.VISIBLE);
									imgList.add(img2Id);
								}
								String img3Id = dealerInfo.optString("dStoreImg3");
								if(!"0".equals(img3Id)&&!"".equals(img3Id)){
									ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="+img3Id, img3, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
									imgList.add(img3Id);
								}
								
								doorHeader.setText(dealerInfo.optString("dStoreNo"));

								addCata.setText(dealerInfo.optString("dBusinessRangeDesc"));
								// Resolves dAreaId to a readable name by joining provinceName,
								// cityName and areaName with no separator, so a, b and c give
								// "abc". This is a separate request, so the area label can fill in
								// after the rest of the screen.
								AddressRequest.getAreaByDareaId(dealerInfo.optString("dAreaId"), act, new HttpCompleteListener() {
									
									@Override
									public void onHttpComplete(int requestCode, Object response) {
										if(requestCode == 1){
											if(response!=null){
												JSONObject temp = (JSONObject)response;
												if(temp.optInt("returnCode")==1){
													JSONObject result = null;
													try {
														result = temp.getJSONObject("data");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													if(result!=null){
														String addressArea = result.optString("provinceName")+result.optString("cityName")+result.optString("areaName");
														((TextView)basicAddrName).setText(addressArea);
													}
												}else{
													flag = false;
												}
											}
										}else{
											flag = false;
										}
									}
								});
								LayoutInflater inflater = getLayoutInflater();
								// dealerAreaInfoStr is an array of groups, each an array of
								// entries holding maxArea, pro and a city array; the
								// delivery-scope section is hidden when there are no groups.
								JSONArray areaArray = result.getJSONArray("dealerAreaInfoStr");
								if(areaArray==null || areaArray.length()==0){
									findViewById(R.id.send_scope).setVisibility(View.GONE);
								}else{
									findViewById(R.id.send_scope).setVisibility(View.VISIBLE);
								}
								for(int i=0;i<areaArray.length();i++){
									JSONArray detailArray = (JSONArray)areaArray.get(i);
									for(int j=0;j<detailArray.length();j++){
										// One row is inflated per entry and appended to
										// basicMessageArea in order.
										View view = inflater.inflate(R.layout.basic_message_area_layout, null);
										JSONObject detail = (JSONObject) detailArray.get(j);
										((TextView)view.findViewById(R.id.area_name)).setText(detail.optString("maxArea"));
										JSONArray cityArray = detail.getJSONArray("city");
										// Builds the row text as the province followed by its
										// cities in brackets joined by 、, so pro "P" with cities A
										// and B gives "P (A、B)", and an empty city array gives "P
										// ()".
										String cityStr = detail.optString("pro")+" (";
										for(int k=0;k<cityArray.length();k++){
											cityStr +=cityArray.get(k);
											if(k!=(cityArray.length()-1)){
												cityStr += "、";
											}
										}
										cityStr += ")";
										((TextView)view.findViewById(R.id.aera_content)).setText(cityStr);
										// The area name shows only on a group's first row and the
										// divider only on its last, so a one-entry group shows
										// both.
										if(j==0){
											view.findViewById(R.id.area_name).setVisibility(View.VISIBLE);
										}
										if(j==(detailArray.length()-1)){
											view.findViewById(R.id.area_divide).setVisibility(View.VISIBLE);
										}
										basicMessageArea.addView(view);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							flag = false;
						}
					}else{
						flag = false;
					}
				}
			}
		});
	}

    /**
     * Maps the id of each selected category view to its name; filled only by initMainCategories.
     */
    private Map buttonMap = new HashMap();
	/**
	 * Fetches the full category dictionary and adds one tag view per non-empty dName to the
	 * wrapping layout, marking in red the names found in categrories, a comma-separated list from
	 * the dealer record. Each view's id is its index in the dictionary array. For categrories
	 * "A,B" and a dictionary of A and C, A turns red and C stays grey.
	 */
	private void initMainCategories(String categrories){
		AutoWrapView autoWrapView = (AutoWrapView)findViewById(R.id.main_categories);
		MineRequest.queryBaseDictListByDicTypeCode(act, new HttpCompleteListener() {
			
			@Override
			public void onHttpComplete(int requestCode, Object response) {
				if(requestCode == 1){
					if(response!=null){
						JSONObject result = (JSONObject)response;
						if(result!=null){
							if(result.optInt("returnCode")==1){
								try {
									JSONArray array = result.getJSONArray("data");
									for(int i=0;i<array.length();i++){
										String cataName = array.getJSONObject(i).optString("dName");
										// Every dName, empty ones included, is kept in list, so
										// its positions line up with the dictionary array and the
										// view ids.
										list.add(cataName);
										if(cataName==null || "".equals(cataName)){
											continue;
										}

										final TextView  view = new TextView(act);
										view.setId(i);
										view.setText(cataName);
										view.setTextSize(14);

										// Height is a fixed 50 pixels; width wraps the text.
										view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
										view.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
										view.setTextColor(Color.parseColor("#333333"));

                                        // Matching is exact and case-sensitive against each
                                        // comma-separated entry, so a space after a comma, as in
                                        // "A, B", stops B from matching.
                                        String[] dto = categrories.split(",");
                                        boolean flag = false;
                                        outer:
                                        for(int j=0; j<dto.length; j++){
        									String cataname = dto[j];
                                            if(cataName==null || "".equals(cataName)){
                                                break;
                                            }

                                            if(cataname.equals(cataName)){
                                                buttonMap.put(view.getId(), cataname);
                                                flag = true;
                                                break outer;
											}
                                        }

                                        if(flag){
											view.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
                                            view.setTextColor(Color.parseColor("#ed1236"));
                                            flag = false;
										}
										autoWrapView.addView(view);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}



			}
		});
	}


	/**
	 * Category names in dictionary order, filled by initMainCategories.
	 */
	List<String> list = new ArrayList<String>();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
