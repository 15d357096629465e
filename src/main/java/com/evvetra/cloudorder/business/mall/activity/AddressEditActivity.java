/*
 * Edits or creates one receiving address, choosing the mode by whether the "addressinfo" JSON has
 * a dOrderReceiverId other than "0" (a missing id counts as "0"). onCreate parses the extras,
 * setTitleTop binds the views and sets the title and delete visibility, and initAddressInfo then
 * fills the fields; that order matters because initAddressInfo writes to views that setTitleTop
 * looks up. The province, city, area and areaId fields are shared between the loaded address, the
 * city picker callback and the save request. Successful saves and deletes finish with RESULT_OK so
 * the caller reloads, and touches outside the focused input hide the soft keyboard.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.CitiesChooseNetView;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.business.mall.request.AddressRequest;
import com.evvetra.cloudorder.business.mine.model.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity {
	private Activity act;
	private CitiesChooseNetView citiesChooseView;//选地址控件
	private EditText tv_trueName, tv_mobile, tv_areainfo;
	private TextView tv_city;

	/**
	 * Region parts start empty and are filled from the stored address or by the picker; an empty
	 * area blocks saving.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	private String areaId = "";
	
	/**
	 * Starts as an empty object, so a missing or unparsable extra puts the screen in new-address
	 * mode.
	 */
	private JSONObject addressInfo = new JSONObject();
	/**
	 * Number of addresses already listed by the caller; 0 makes a new address the default when
	 * saved.
	 */
	private int addressCount;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_addredit);
        // A malformed addressinfo string throws here and is only logged. addressInfo then stays
        // empty, and addressCount stays 0 because it is read after the parse.
        try {
			if (getIntent() != null) {
				if(getIntent().hasExtra("addressinfo")){
					addressInfo = new JSONObject(getIntent().getStringExtra("addressinfo"));
				}
				if(getIntent().hasExtra("addressCount")){
					addressCount = getIntent().getIntExtra("addressCount",0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        setTitleTop();
        initAddressInfo();
	}
	
	/**
     * 设置头标题
     */
    private void setTitleTop() {
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        // A new address has no server record, so the delete button is hidden.
        if("0".equals(addressInfo.optString("dOrderReceiverId","0"))){
        	((TextView) findViewById(R.id.title_txt)).setText("新增收货地址");
        	findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }else{
        	((TextView) findViewById(R.id.title_txt)).setText("编辑收货地址");
        }
        
        tv_trueName = (EditText) findViewById(R.id.tv_trueName);
        tv_areainfo = (EditText) findViewById(R.id.tv_areainfo);
        tv_mobile = (EditText) findViewById(R.id.tv_mobile);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(clicklistener);
        findViewById(R.id.tv_delete).setOnClickListener(clicklistener);
        findViewById(R.id.tv_save).setOnClickListener(clicklistener);
        
        // The picker attaches to R.id.layout_main and reports the chosen region through
        // chooselistener.
        citiesChooseView = new CitiesChooseNetView(act, R.id.layout_main, chooselistener);
    }
    
    private void initAddressInfo() {
    	if(!"0".equals(addressInfo.optString("dOrderReceiverId","0"))){
    		tv_trueName.setText(addressInfo.optString("dReceiverName"));
    		tv_areainfo.setText(addressInfo.optString("dReceiverAddress"));
    		tv_mobile.setText(addressInfo.optString("dReceiverMobile"));
    		province = addressInfo.optString("dReceiverProvince");
    		city = addressInfo.optString("dReceiverCity");
    		area = addressInfo.optString("dReceiverDistrict");
    		// dExt1 supplies the area id that save sends back as areaId.
    		areaId = addressInfo.optString("dExt1");
    		
			tv_city.setText(province + city + area);
    	}
    }
    
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    act.finish();
                    break;
                case R.id.tv_city:
                    if (citiesChooseView != null) {
                        // Preselects the current region so reopening the picker starts from the
                        // saved choice.
                        citiesChooseView.setDefalut(province, city, area);
                        citiesChooseView.show();
                    }
                    break;
                case R.id.tv_delete:
                	new ConfirmDialog(act, R.id.layout_main, "确认删除吗？", new ConfirmDialog.Confirm() {
                        @Override
                        public void sure() {
                        	// Deletion applies only to a stored address; with id "0" confirming
                        	// does nothing.
                        	if(!"0".equals(addressInfo.optString("dOrderReceiverId","0"))){
                        		// Deletion is sent through the update call with "-1" as its second
                        		// argument, where save passes "0".
                        		AddressRequest.updateDealerReceiverAddress(addressInfo.optString("dOrderReceiverId"), "-1", "", "", "", "", "", "", "", "0", act, new HttpCompleteListener() {
        							@Override
        							public void onHttpComplete(int what, Object obj) {
        								if (what == 1 && obj != null) {
        									if (((JSONObject) obj).optInt("returnCode") == 1) {
        										
        										// 删除的是默认地址时，将剩余的第一个地址设为默认
        										if(addressInfo.optInt("dIsDefault") == 2){
        											// The list is queried again after the delete, so
        											// element 0 is the first remaining address. If this
        											// query fails or returns a code other than 1,
        											// nothing further happens and the screen stays open.
        											AddressRequest.queryDealerReceiverAddress("", "", act, new HttpCompleteListener() {
    													@Override
    													public void onHttpComplete(int what, Object obj) {
    														if(what == 1 && obj != null) {
    								                            JSONObject result = (JSONObject) obj;
    						                        			if (result.optInt("returnCode") == 1) {
    						                        				JSONArray jsonArr = result.optJSONArray("data");
    						                        				// A null or empty list means the deleted default was
    						                        				// the last address, so the screen just closes with
    						                        				// OK.
    						                        				if(jsonArr != null && jsonArr.length() > 0) {
    						                        					 try {
	                        												AddressRequest.updateDealerReceiverAddress(jsonArr.getJSONObject(0).optString("dOrderReceiverId"),
																	    		 "", "", "", "", "", "", "", "",
																	    		 "2", act, new HttpCompleteListener() {
    																				@Override
    																				public void onHttpComplete(int what, Object obj) {
    																					if(what == 1) {
    																		                try {
    																		                	JSONObject result = (JSONObject) obj;
    																		        			if (result.optInt("returnCode") == 1) {
    																		        				// The launching intent itself is returned as result
    																		        				// data; AddressActivity only checks the result code.
    																		        				Intent intent = getIntent();
    																		        			    setResult(Activity.RESULT_OK, intent);
    																		        			    act.finish();
    																		        			}else{
    																		        				Toast.makeText(act,"网络请求失败",Toast.LENGTH_SHORT).show();
    																		        			}
    																						} catch (Exception e) {
    																								e.printStackTrace();
    																						}
    																	                }
    																				}
    																			});
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
                        												}else{
                        										        	Intent intent = getIntent();
                        										        	setResult(Activity.RESULT_OK, intent);
                        										        	act.finish();
                        										        }
    								                        		}
    								                        	}
    													}
    												});
        										}else{
        											Intent intent = getIntent();
        								        	setResult(Activity.RESULT_OK, intent);
        								        	act.finish();
        										}

        									} else {
        										Toast.makeText(act, "删除地址失败", Toast.LENGTH_SHORT).show();
        									}
        								}
        							}
        						});
                        	}
                        }

                        @Override
                        public void cancel() {
                        }
                    }).show();
                    break;
                case R.id.tv_save:
                	final String trueName = tv_trueName.getText().toString();
                	String areainfo = tv_areainfo.getText().toString();
                	String mobile = tv_mobile.getText().toString();
                	
                	// Checks run in this order and only the first failing one is shown. The 60
                	// limit counts the chars returned by String.length, so a 61-character address
                	// is rejected.
                	if (StringUtil.isEmpty(trueName)) {
                    	Toast.makeText(act, "收货人不能为空", Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isEmpty(areainfo)) {
                        Toast.makeText(act, "收货地址不能为空", Toast.LENGTH_SHORT).show();
                    } else if (areainfo.length() > 60) {
                        Toast.makeText(act, "收货地址不可超过60字", Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isEmpty(mobile)) {
                        Toast.makeText(act, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!StringUtil.isMobileNO(mobile)) {
                        Toast.makeText(act, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isEmpty(area)) {
                        ToastUtil.showMessage(act, "请选择区域");
                    } else {
                    	if("0".equals(addressInfo.optString("dOrderReceiverId","0"))){
                    		// With addressCount 0 the new address is sent with "2", the default
                    		// flag, so the dealer's first address becomes default; when others
                    		// exist it is sent with "1".
                    		AddressRequest.insertDealerReceiverAddress(mobile, province, city, trueName, areaId, area, areainfo, (addressCount > 0 ? "1" : "2"), act, new HttpCompleteListener() {
								@Override
								public void onHttpComplete(int what, Object obj) {
									if (what == 1) {
										try {
			                            	JSONObject json = (JSONObject) obj;
											if (json.optInt("returnCode") == 1) {
												Intent intent = getIntent();
									        	setResult(Activity.RESULT_OK, intent);
									        	act.finish();
											} else {
												Toast.makeText(act,"地址保存失败",Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
                    	}else{
                    		// The argument order differs from insert: here the province follows
                    		// mobile and the city comes after area.
                    		AddressRequest.updateDealerReceiverAddress(addressInfo.optString("dOrderReceiverId"), "0", mobile, province, trueName, areaId, area, city, areainfo, "0", act, new HttpCompleteListener() {
    							@Override
    							public void onHttpComplete(int what, Object obj) {
    								// A response with what other than 1 or a null object shows no
    								// message and keeps the screen open.
    								if (what == 1 && obj != null) {
    									if (((JSONObject) obj).optInt("returnCode") == 1) {
    										Intent intent = getIntent();
    							        	setResult(Activity.RESULT_OK, intent);
    							        	act.finish();
    									} else {
    										Toast.makeText(act, "地址保存失败", Toast.LENGTH_SHORT).show();
    									}
    								}
    							}	
    						});
    					}
    				}
                    break;
                
            }
        }
    };
    
    CitiesChooseNetView.CitiesChooseListener chooselistener = new CitiesChooseNetView.CitiesChooseListener() {

        @Override
        public void OnCityChoose(Address proviceJson, Address cityJson, Address areaJson) {
            // All four region fields are replaced together, so areaId matches the area shown in
            // tv_city.
            province = proviceJson.getName();
            city = cityJson.getName();
            area = areaJson.getName();
            areaId = areaJson.getAid();
            tv_city.setText(province + city + area);
        }
    };
    
    /**
     * 点击当前焦点控件以外位置时隐藏软键盘
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        
        boolean suc;
        // A finger-down can hide the keyboard, and it is still passed to super afterwards so the
        // touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //判断触屏是否在edittext树外
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            suc = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent when no view
            // consumes them.
            if (getWindow().superDispatchTouchEvent(ev)) {
                suc = true;
            } else {
                suc = onTouchEvent(ev);
            }
        }
        return suc;
    }
    
	
	
}
