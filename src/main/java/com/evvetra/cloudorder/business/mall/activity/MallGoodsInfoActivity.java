/*
 * Shows the detail page for one mall product, whose goodsId arrives as an intent extra. Data loads
 * through asynchronous requests, and each reply fills its views when it arrives. onCreate binds
 * the views, starts the detail request and, in parallel, asks whether the product is available;
 * any status but 2 shows a dialog that closes the page. A successful detail reply stores
 * resultInfo and paramInfo, then fires the service, favorite and spec requests. The spec reply
 * builds two ChooseSpecView dialogs over the same spec list, and buttonType tells the second one
 * whether to add to the cart or go to ordering.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.widget.ImageSwitchLinearLayout;
import com.evvetra.cloudorder.base.widget.MTextView;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog1;
import com.evvetra.cloudorder.base.xiaoneng.XiaoNengUtil;
import com.evvetra.cloudorder.business.mall.fragment.GoodsDetialFragment;
import com.evvetra.cloudorder.business.mall.fragment.GoodsParamFragment;
import com.evvetra.cloudorder.business.mall.fragment.GoodsServiceFragment;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.request.SpecRequest;
import com.evvetra.cloudorder.business.mall.view.ChooseSpecView;
import com.evvetra.cloudorder.business.mall.view.ServiceView;
import com.evvetra.cloudorder.business.mine.MineHelper;
import com.evvetra.cloudorder.business.mine.request.FavRequest;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound in setTitleTop, which onCreate runs before starting any request, so
 * reply callbacks can use the fields without a null check.
 */
public class MallGoodsInfoActivity extends BaseActivity {

	private LinearLayout ll_sale, ll_discount,ll_promission;
	private Activity act;
	private TextView tv_param, tv_detail, tv_goodsname, tv_price, tv_oldprice,
			tv_sale_name, tv_sale_content, tv_discount_name,
			tv_discount_content, tv_shop;
	private TextView service_advice, tv_cart_num;
	private View tv_shop_hide,tv_addcart_hide;
	private ImageSwitchLinearLayout imageSwitchlayout;
	private RelativeLayout rl_spec;
	private ImageView spec_more, iv_like, iv_img1, iv_img2;
	private TextView tv_like, tv_addcart;
	/**
	 * Read from the intent in onCreate; it keys goodsStatusMap and is sent with every request on
	 * this page.
	 */
	private String goodsId = "";
	/**
	 * Empty until the detail reply sets it; it is passed to addLikes and to both spec dialogs.
	 */
	private String goodsName = "";
	/**
	 * Starts as an empty object and is replaced by the detail reply's dealerGoodsInfo, so a
	 * fragment built before the reply gets the empty one.
	 */
	private JSONObject resultInfo = new JSONObject();
	private JSONArray paramInfo = new JSONArray();
	private JSONArray skus = new JSONArray();
	/**
	 * Mirrors the favorite icon; initFavGoods sets it from the server, and the like button flips
	 * it before its request returns.
	 */
	private boolean isCollect = false;
	/**
	 * Filled by queryDealerShopGoodsAreaStatusForApp, mapping goodsId to goodsIdStatus; every
	 * check here treats 2 as available and a missing key as 1.
	 */
	private Map<String, Integer> goodsStatusMap = new HashMap<>();
	private FragmentManager fragmentManager;
	private GoodsDetialFragment goodsDetialFragment;
	private GoodsParamFragment goodsParamFragment;
	private GoodsServiceFragment goodsServiceFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Registered in initCartReceiver and unregistered in onDestroy, so it lives exactly as long as
	 * the activity.
	 */
	private CartReceiver cartReceiver;
	private RelativeLayout rl_service;
	private TextView tv_inventory,tv_spec_content;
	/**
	 * Stays null until the service reply has at least one item, so tapping rl_service before then
	 * does nothing.
	 */
	private ServiceView serviceView;
	private TextView tv_content1, tv_content2;

	//已包含选择商品view,直接传递数量
	ChooseSpecView view;


	//只需要选择 直接传递商品规格参数
	ChooseSpecView sureView;

	/**
	 * Called back only after the status reply succeeded and goodsStatusMap has been filled.
	 */
	private interface GoodsStatusQueryCompleteInterface {

		public void complete();

	}

	/*
	 * 点击触发事件
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Defaults to 1 so a product with no entry in goodsStatusMap is refused by the add and
			// buy buttons.
			int goodsStatusFlag = 1;
			switch (arg0.getId()) {
			case R.id.rl_service:
				if(serviceView!=null){
					serviceView.show();
				}
				break;
			case R.id.iv_like:
				// The icon and isCollect flip right away, before the request returns, and are
				// reverted if the request does not succeed.
				if (isCollect) {
					isCollect = false;
					setFavorite(isCollect);
					// Removing sends only goodsId; adding also sends goodsName, which is still
					// empty if the detail reply has not arrived.
					FavRequest.removeLikes(goodsId, act,
							new HttpCompleteListener() {
								@Override
								public void onHttpComplete(int what, Object obj) {
									if (what == 1 && obj != null) {
										JSONObject result = (JSONObject) obj;
										if (result.optInt("returnCode") == 1) {
											return;
										}
									}
									isCollect = true;
									setFavorite(isCollect);
								}
							});
				} else {
					isCollect = true;
					setFavorite(isCollect);
					FavRequest.addLikes(goodsId, goodsName, act,
							new HttpCompleteListener() {

								@Override
								public void onHttpComplete(int what, Object obj) {
									if (what == 1 && obj != null) {
										JSONObject result = (JSONObject) obj;
										if (result.optInt("returnCode") == 1) {
											return;
										}
									}
									isCollect = false;
									setFavorite(isCollect);
								}
							});
				}
				break;
			case R.id.rl_spec:
				// dskInventory comes from the first spec row in check(); until that reply lands it
				// is 0, so the spec row shows the out-of-stock toast.
				if(dskInventory<=0){
					Toast.makeText(act, "该商品没有库存", Toast.LENGTH_SHORT).show();
					break;
				}

				// Returning here leaves onClick just as break would, since nothing follows the
				// switch.
				if (!flag) {
					return;
				}
				// view is built by the spec reply; with no spec rows it stays null and the tap is
				// ignored.
				if(view!=null){
					view.show();
				}
				break;
			case R.id.layout_back:
				act.finish();
				break;
			case R.id.layout_service:
				XiaoNengUtil.startConversation(act);
				break;
			case R.id.layout_tele:
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intentTele = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:400-000-0000"));
				intentTele.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentTele);
				break;
			case R.id.layout_catlist:
				Intent intent = new Intent(act, GoodsCartActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_addcart:
				// Records which button opened sureView; its sure callback reads this to choose
				// between cart and ordering.
				buttonType = 1;
				if(goodsStatusMap.get(goodsId)!=null){
					goodsStatusFlag = goodsStatusMap.get(goodsId);
				}
				// Only status 2 lets the dialog open; any other value, including the default 1,
				// shows the toast.
				if(goodsStatusFlag==2){
					if (!flag) {
						break;
					}
					if(sureView!=null){
						sureView.show();
					}
				}else{
					Toast.makeText(act, "该商品已失效", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_shop:
				// Same gate as the add button, with buttonType 2 so sureView's sure callback opens
				// the order page instead.
				buttonType = 2;
				if(goodsStatusMap.get(goodsId)!=null){
					goodsStatusFlag = goodsStatusMap.get(goodsId);
				}
				if(goodsStatusFlag!=2){
					Toast.makeText(act, "该商品已失效", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!flag) {
					return;
				}
				if(sureView!=null){
					sureView.show();
				}

				break;
			default:
				break;
			}
		}
	};
	JSONObject goodsParam = null;

	/**
	 * Checked before the spec dialogs open; when false the taps are ignored.
	 */
	boolean flag = true;
	/**
	 * 0 until a button is tapped, then 1 for add to cart and 2 for buy; with 0, sureView's sure
	 * does nothing.
	 */
	int buttonType = 0;
	/**
	 * Inventory of the first spec row only, set by check(); 0 blocks the spec row.
	 */
	int dskInventory=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_goodsinfo);
		act = this;
		fragmentManager = getSupportFragmentManager();
		goodsId = getIntent().getStringExtra("goodsId");
		initCartReceiver();
		setTitleTop();
		loadMallGoodsInfo();
		// Wraps the single id in brackets as a one-element array string, e.g. goodsId 123 becomes
		// "[123]".
		queryDealerShopGoodsAreaStatusForApp("["+goodsId + "]",
				new GoodsStatusQueryCompleteInterface() {

					@Override
					public void complete() {
						// complete() only runs after a successful reply, so a failed status
						// request shows no dialog; a reply lacking this goodsId falls back to 1
						// and does.
						int goodsStatusFlag = 1;
						if (goodsStatusMap.get(goodsId) != null) {
							goodsStatusFlag = goodsStatusMap.get(goodsId);
						} else {
							goodsStatusFlag = 1;
						}

						if (goodsStatusFlag != 2) {
							ConfirmSingleBtnDialog1 dialog1 = new ConfirmSingleBtnDialog1(
									act, R.id.goods_info, "该商品已失效", "我知道了",
									new ConfirmSingleBtnDialog1.Confirm() {
										@Override
										public void sure() {
											act.finish();
										}
									});
							dialog1.show();
						}
					}
				});
	}

	/**
	 * The same three actions are tested again in onReceive, so only these trigger a refresh.
	 */
	private void initCartReceiver() {
		cartReceiver = new CartReceiver();
		IntentFilter cartFilter = new IntentFilter();
		cartFilter.addAction("com.evvetra.business.mall.cartnum");
		cartFilter.addAction("com.evvetra.core.mine.login");
		cartFilter.addAction("com.evvetra.core.mine.logout");
		registerReceiver(cartReceiver, cartFilter);
	}

	/**
	 * Each matching broadcast starts a new cart-count request; the badge updates when that reply
	 * arrives.
	 */
	public class CartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.evvetra.business.mall.cartnum".equals(intent.getAction()) ||
					"com.evvetra.core.mine.login".equals(intent.getAction()) ||
					"com.evvetra.core.mine.logout".equals(intent.getAction())) {
				showCartCount();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving the receiver registered would keep the
		// destroyed activity referenced.
		unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The carousel runs only while the page is visible; onStop stops it.
		imageSwitchlayout.start(5);
	}

	@Override
	public void onStop() {
		super.onStop();
		imageSwitchlayout.stop();
	}

	/**
	 * Binds every view field and click listener; it must run before any reply callback touches
	 * these fields. It finishes by requesting the cart count and setting up the tabs, both of
	 * which need the views bound above.
	 */
	private void setTitleTop() {
		findViewById(R.id.layout_back).setOnClickListener(clicklistener);
		findViewById(R.id.layout_other).setOnClickListener(clicklistener);

		((TextView) findViewById(R.id.title_txt)).setText("商品详情");

		findViewById(R.id.layout_catlist).setOnClickListener(clicklistener);
		findViewById(R.id.tv_addcart).setOnClickListener(clicklistener);
		findViewById(R.id.layout_tele).setOnClickListener(clicklistener);
		findViewById(R.id.layout_service).setOnClickListener(clicklistener);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		tv_like = (TextView) findViewById(R.id.tv_like);
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_param = (TextView) findViewById(R.id.tv_param);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
		service_advice = (TextView) findViewById(R.id.service_advice);
		tv_inventory=(TextView) findViewById(R.id.tv_inventory);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
		tv_sale_name = (TextView) findViewById(R.id.tv_sale_name);
		tv_sale_content = (TextView) findViewById(R.id.tv_sale_content);
		tv_discount_name = (TextView) findViewById(R.id.tv_discount_name);
		tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
		tv_discount_content = (TextView) findViewById(R.id.tv_discount_content);
		tv_spec_content = (TextView) findViewById(R.id.tv_spec_content);
		//促销
		ll_promission = (LinearLayout)findViewById(R.id.ll_promission);
		ll_promission.setOnClickListener(clicklistener);
		ll_sale = (LinearLayout) findViewById(R.id.ll_sale);
		ll_discount = (LinearLayout) findViewById(R.id.ll_discount);

		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);

		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		rl_service.setOnClickListener(clicklistener);
		rl_spec = (RelativeLayout) findViewById(R.id.rl_spec);
		rl_spec.setOnClickListener(clicklistener);
		imageSwitchlayout = (ImageSwitchLinearLayout) findViewById(R.id.imageswitch);
		iv_like.setOnClickListener(clicklistener);
		tv_addcart = (TextView) findViewById(R.id.tv_addcart);
		tv_addcart.setOnClickListener(clicklistener);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_shop.setOnClickListener(clicklistener);
		tv_shop_hide=findViewById(R.id.tv_shop_hide);
		tv_addcart_hide=findViewById(R.id.tv_addcart_hide);
		showCartCount();
		initTabs();
	}




	private void loadMallGoodsInfo() {
		// Only what 1 with returnCode 1 fills the page; other outcomes go to showDialog. A missing
		// data object throws inside the try and is only printed, leaving the page empty.
		MallRequest.getGoodsDetail(goodsId, act, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				try {
					JSONObject result;
					if (what == 1) {
						result = (JSONObject) obj;
						if (result.optInt("returnCode") == 1) {
							JSONObject data = result.optJSONObject("data");
							// 存放商品基本信息
							resultInfo = data.optJSONObject("dealerGoodsInfo");
							// 存放商品参数信息的数组
							paramInfo = data.optJSONArray("dealerGoodsParamRelas");
							initGoodsinfo();
						} else {
							showDialog();
						}
					} else {
						showDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initGoodsinfo() {
		// Images and text are filled first, then the dependent requests fire. switchFragment runs
		// after resultInfo is set, so a detail fragment first built here receives the loaded
		// object.
		initImages();
		goodsName = resultInfo.optString("dsGoodsName");
		((MTextView) findViewById(R.id.tv_goodsname)).setMText(resultInfo
				.optString("dsGoodsName"));
		tv_price.setText("￥" + resultInfo.optString("salePriceScope"));
		tv_oldprice
				.setText("市场价￥" + resultInfo.optString("marketPriceScope"));

		tv_spec_content.setText(resultInfo.optString("specName"));
		// A missing inventory reads as 0 and counts as out of stock: both buttons are disabled and
		// their overlay views are shown.
		int inventory= resultInfo.optInt("inventory",0);
		if(inventory>0){
			((TextView) findViewById(R.id.tv_inventory)).setText("库存：" + inventory + "件");
		}else{
			((TextView) findViewById(R.id.tv_inventory)).setText("暂无库存");
			tv_addcart.setEnabled(false);
			tv_shop.setEnabled(false);
			tv_addcart_hide.setVisibility(View.VISIBLE);
			tv_shop_hide.setVisibility(View.VISIBLE);
		}
		// optString gives "" for a missing key, so absent or empty features hide the advice view.
		if ("".equals(resultInfo.optString("dsGoodsFeatures"))) {
			service_advice.setVisibility(View.GONE);
		} else {
			service_advice.setText(resultInfo.optString("dsGoodsFeatures"));
		}
		initService();
		resultInfo.optJSONArray("specArray");
		switchFragment("goodsDetialFragment");
		initFavGoods(goodsId);
		loadRecommendgoods();
		loadCoupons();
		loadCutsentInfo();
		// dsImg1Id is passed as the main picture the spec dialogs show.
		check(goodsId, resultInfo.optString("dsImg1Id"));
		showCartCount();
	}

	private void initFavGoods(String goodsId) {
		// Any non-empty dataKey array marks the product as favorited. An empty array, a failed
		// request or a missing key leaves isCollect at false; getJSONArray throws on a missing
		// key, and that is caught.
		FavRequest.getLikesList(act, 1, 1, goodsId,
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						if (what == 1 && obj != null) {
							JSONObject result = (JSONObject) obj;
							if (result.optInt("returnCode") == 1) {
								JSONObject object = result.optJSONObject("data");
								try {
									JSONArray array = object
											.getJSONArray("dataKey");
									if (array != null && array.length() > 0) {
										iv_like.setImageResource(R.drawable.icon_detail_collect2);
										tv_like.setText("已收藏");
										tv_like.setTextColor(getResources().getColor(R.color.order_cloud_red));
										isCollect = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	private void initService() {
		// An empty list hides the service row and builds no ServiceView. Otherwise the first two
		// names fill tv_content1 and tv_content2, and the dialog gets the whole array. With three
		// services A, B and C, the row shows A and B, and the dialog lists all three.
		MallRequest.queryServiceModelListNoPage(act, goodsId,
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						if (what == 1 && obj != null) {
							JSONObject object = (JSONObject) obj;
							try {
								JSONArray serviceArr = object.getJSONArray("data");
								if (serviceArr.length() == 0) {
									rl_service.setVisibility(View.GONE);
									return;
								} else {
									for (int i = 0; i < serviceArr.length(); i++) {
										JSONObject service = serviceArr.getJSONObject(i);
										if(i==0){
											tv_content1.setText(service.optString("dsServiceName"));
										}
										if(serviceArr.length()>1){
											if (i == 1) {
												tv_content2.setText(service.optString("dsServiceName"));
											}
										}else{
											// With a single service the second slot is made
											// INVISIBLE, not GONE, so it keeps its space in the
											// row.
											findViewById(R.id.ll_service2).setVisibility(View.INVISIBLE);
										}
									}
									serviceView = new ServiceView(
											act, R.id.goods_info, serviceArr,
											new ServiceView.Confirm() {

												@Override
												public void cancel() {

												}
											});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void initImages() {
		// dsImg1Id is always used; ids 2 to 5 are appended only if checkImg accepts them. The
		// comma-joined string is split again and each id becomes a download URL under the key
		// image_path_. Ids "a", "0" and "c" for slots 1 to 3 give "a,c", so two images.
		try {
			String goodsPhoto = resultInfo.optString("dsImg1Id");
			if (checkImg(resultInfo.optString("dsImg2Id"))) {
				goodsPhoto += ("," + resultInfo.optString("dsImg2Id"));
			}
			if (checkImg(resultInfo.optString("dsImg3Id"))) {
				goodsPhoto += ("," + resultInfo.optString("dsImg3Id"));
			}
			if (checkImg(resultInfo.optString("dsImg4Id"))) {
				goodsPhoto += ("," + resultInfo.optString("dsImg4Id"));
			}
			if (checkImg(resultInfo.optString("dsImg5Id"))) {
				goodsPhoto += ("," + resultInfo.optString("dsImg5Id"));
			}
			String[] photos = goodsPhoto.split(",");
			List<JSONObject> pathlist = new ArrayList<JSONObject>();
			for (String s : photos) {
				// The regex matches one backslash and replaces it with a forward slash, so the id
				// can sit in a URL query.
				s = s.replaceAll("\\\\", "\\/");
				JSONObject json = new JSONObject();
				json.put(
						"image_path_",
						"http://203.0.113.28:8080"
								+ "/ImgBase/sys/DownFileServlet?id=" + s);
				pathlist.add(json);
			}
			imageSwitchlayout.setImages(pathlist, ImageView.ScaleType.CENTER_CROP);
			// Width and height are both the screen width, so the carousel is square.
			imageSwitchlayout.setLayoutParams(new LinearLayout.LayoutParams(
					act.getWindowManager().getDefaultDisplay().getWidth(), act
							.getWindowManager().getDefaultDisplay().getWidth()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkImg(String imgId) {
		// The literal "null" is rejected because Android's org.json optString turns a JSON null
		// into that text; "" and "0" also mean no image.
		return (imgId != null && !"null".equals(imgId) && !"".equals(imgId) && !"0"
				.equals(imgId));
	}

	/**
	 * 设置收藏状况的图标，文字
	 *
	 * @param flag 是否收藏
	 */
	public void setFavorite(boolean flag) {
		if (flag) {
			iv_like.setImageResource(R.drawable.icon_detail_collect2);
			tv_like.setText("已收藏");
			tv_like.setTextColor(getResources().getColor(R.color.order_cloud_red));
		} else {
			iv_like.setImageResource(R.drawable.icon_detail_collect);
			tv_like.setText("收藏");
			tv_like.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void loadRecommendgoods() {
	}

	private void loadCoupons() {

	}

	private void loadCutsentInfo() {

	}

	public void initTabs() {
		// The detail tab starts with the red indicator. Each tap swaps the red and white
		// indicators and text colors between the two tabs, then swaps the fragment in
		// R.id.content.
		UtilMethod.setTextViewIndicator(tv_detail, act,
				R.drawable.shape_nav_indicator_red, 3.0f);
		tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilMethod.setTextViewIndicator(tv_detail, act,
						R.drawable.shape_nav_indicator_red, 3.0f);
				tv_detail.setTextColor(getResources().getColor(
						R.color.app_tab_press));
				UtilMethod.setTextViewIndicator(tv_param, act,
						R.drawable.shape_nav_indicator_white, 3.0f);
				tv_param.setTextColor(getResources().getColor(R.color.black));
				switchFragment("goodsDetialFragment");
			}
		});
		tv_param.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilMethod.setTextViewIndicator(tv_detail, act,
						R.drawable.shape_nav_indicator_white, 3.0f);
				tv_detail.setTextColor(getResources().getColor(R.color.black));
				UtilMethod.setTextViewIndicator(tv_param, act,
						R.drawable.shape_nav_indicator_red, 3.0f);
				tv_param.setTextColor(getResources().getColor(
						R.color.app_tab_press));
				switchFragment("goodsParamFragment");
			}
		});
	}

	public void switchFragment(String fragment) {
		// Each fragment is created on first use and reused after. It gets resultInfo or paramInfo
		// only at creation, so it keeps whatever object the field held then. replace drops
		// whichever fragment was in R.id.content; an unknown name changes nothing.
		if ("goodsDetialFragment".equals(fragment)) {
			if (goodsDetialFragment == null) {
				goodsDetialFragment = GoodsDetialFragment.newInstance();
				goodsDetialFragment.setGoodsinfo(resultInfo);
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content, goodsDetialFragment);
			fragmentTransaction.commit();
		} else if ("goodsParamFragment".equals(fragment)) {
			if (goodsParamFragment == null) {
				goodsParamFragment = GoodsParamFragment.newInstance();
				goodsParamFragment.setGoodsinfo(paramInfo);
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content, goodsParamFragment);
			fragmentTransaction.commit();
		} else if ("goodsServiceFragment".equals(fragment)) {
			if (goodsServiceFragment == null) {
				goodsServiceFragment = GoodsServiceFragment.newInstance();
				goodsServiceFragment.setGoodsinfo(resultInfo);
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content, goodsServiceFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 设置购物车数量
	 */
	public void showCartCount() {
		// No request is made when the user is not logged in, and the badge is hidden.
		if (MineHelper.isUserLogin()) {
			// The reply is applied only on what 1 with returnCode 1; getInt throws on a missing
			// count, which is caught.
			CartRequest.getCartCount(act, new HttpCompleteListener() {
				@Override
				public void onHttpComplete(int what, Object obj) {
					if (what == 1 && obj != null) {
						try {
							JSONObject result = (JSONObject) obj;
							if (result.optInt("returnCode") == 1) {
								JSONObject data = result.optJSONObject("data");
								int count = data.getInt("goodsTotalCount");
								// A count of 0 hides the badge; 3 shows "3".
								if (count < 1) {
									tv_cart_num.setVisibility(View.GONE);
								} else {
									tv_cart_num.setText("" + count);
									tv_cart_num.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			tv_cart_num.setVisibility(View.GONE);
		}
	}

	private void showDialog() {

	}

	private void check(String goodsId, final String goodsMainPic) {
		// No spec rows hides the spec row and leaves both dialogs null, which makes the spec, add
		// and buy taps do nothing. Otherwise it records the first row's inventory and the price
		// range, then builds both dialogs over the same list.
		SpecRequest.getSpecProList(act, goodsId,
				new HttpCompleteListener() {

					@Override
					public void onHttpComplete(int what, Object obj) {
						if (what == 1 && obj != null) {
							try {
								JSONObject result = (JSONObject) obj;
								JSONArray results = result.getJSONArray("data");
								if (results != null) {
									if (results.length() == 0) {
										rl_spec.setVisibility(View.GONE);
									} else if (results.length() >= 1) {
										// 0 marks an unset bound, and only dskStatus 2 rows count.
										// Prices 5, 3, 8 give high 5 and low 5, then low 3, then
										// high 8, shown as "3.0" and "8.0". If no row has status
										// 2, both stay 0.
										double high = 0, low = 0;
										List<JSONObject> list = new ArrayList<JSONObject>();
										for (int i = 0; i < results.length(); i++) {
											JSONObject o = results.getJSONObject(i);
											double price = o.optDouble("dskSalePrice");
											list.add(o);
											if(i==0){
                                                dskInventory = o.optInt("dskInventory",0);
											}
											// 只统计状态为2的规格的价格区间
											if (o.optInt("dskStatus", 0) == 2) {
												if (price >= high || high == 0.0) {
													high = price;
												}
												if (price <= low || low == 0.0) {
													low = price;
												}
											}
										}
										// Mode 1 dialog opened from the spec row. Its sure opens
										// the order page and its cancel adds to the cart.
										view = new ChooseSpecView(
												act, R.id.goods_info, low + "", high
												+ "", list, goodsMainPic,
												new ChooseSpecView.Confirm() {
													@Override
													public void sure(
															Map<String, Integer> hs,
															Map<String, String> skuName) {
														// This local flag hides the field of the same name;
														// it is true once any count is above 0.
														boolean flag = false;
														ArrayList<String> list = new ArrayList<String>();
														for (String string : hs.keySet()) {
															if (hs.get(string) > 0) {
																flag = true;
															}
															// Every key is listed, zero counts included, as
															// key-count-name; key s1 with count 2 and name n
															// gives "s1-2-n".
															list.add(string + "-" + hs.get(string) + "-" + skuName.get(string));
														}
														if (flag) {
															Intent intent = new Intent(act, FireOrderActivity.class);
															intent.putStringArrayListExtra("goodsSkus", list);
															intent.putExtra("type", 1);
															startActivity(intent);
															// The detail page closes once the order page starts.
															act.finish();
															if (view != null) {
																view.close();
															}
														} else {
															Toast.makeText(act, "请选择商品",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}

													@Override
													public void cancel(
															Map<String, Integer> hs,
															Map<String, String> skuName) {
														try {
															JSONArray array = new JSONArray();
															for (String string : hs.keySet()) {
																JSONObject object = new JSONObject();
																object.put("goodsSkuId", string);
																object.put("goodsSku", skuName.get(string));
																// Only SKUs with a positive count are sent to the
																// cart.
																if (hs.get(string) > 0) {
																	object.put("goodsCount", hs.get(string));
																	array.put(object);
																}
															}
															if (array.length() > 0) {
																CartRequest.updateGoodsSkuCart(
																		array, "add",
																		act,
																		new HttpCompleteListener() {

																			@Override
																			public void onHttpComplete(
																					int what,
																					Object obj) {
																				if (what == 1 && obj != null) {
																					JSONObject result = (JSONObject) obj;
																					if (result.optInt("returnCode") == 1) {
																						Toast.makeText(act, "添加进货单成功", Toast.LENGTH_SHORT).show();
																						// The sent action differs from the cartnum action
																						// this page listens for, so the badge here is
																						// refreshed by this direct call.
																						showCartCount();
																						Intent intent = new Intent("com.evvetra.business.mall.cart");
																						sendBroadcast(intent);
																						if (view != null) {
																							view.close();
																						}
																					} else {
																						Toast.makeText(act, "添加进货单失败", Toast.LENGTH_SHORT).show();
																					}
																				}
																			}
																		});
															} else {
																Toast.makeText(act, "请选择商品", Toast.LENGTH_SHORT).show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}, 1, goodsName);
										// Mode 2 dialog used by the add and buy buttons; both its
										// paths keep only SKUs with a positive count.
										sureView = new ChooseSpecView(
												act, R.id.goods_info, low + "", high
												+ "", list, goodsMainPic,
												new ChooseSpecView.Confirm() {
													@Override
													public void sure(
															Map<String, Integer> hs,
															Map<String, String> skuName) {
														try {
															//创建需要添加到购物车的商品
															JSONArray array = new JSONArray();
															//创建有商品要购买的商品参数
															ArrayList<String> list = new ArrayList<String>();
															for (String key:hs.keySet()) {
																JSONObject object = new JSONObject();
																object.put("goodsSkuId", key);
																object.put("goodsSku", skuName.get(key));
																// goodsCount is set before the filter below, so
																// zero-count objects are built but never added.
																object.put("goodsCount", hs.get(key));
																if (hs.get(key) > 0) {
																	array.put(object);
																	list.add(key + "-" + hs.get(key) + "-" + skuName.get(key));
																}
															}
															// Add to cart; the dialog closes only when the
															// server returns returnCode 1.
															if (buttonType == 1) {
																if (array.length() > 0) {
																	CartRequest.updateGoodsSkuCart(
																			array, "add",
																			act,
																			new HttpCompleteListener() {
																				@Override
																				public void onHttpComplete(
																						int what,
																						Object obj) {
																					if (what == 1 && obj != null) {
																						JSONObject result = (JSONObject) obj;
																						if (result.optInt("returnCode") == 1) {
																							Toast.makeText(act, "添加进货单成功", Toast.LENGTH_SHORT).show();
																							showCartCount();
																							Intent intent = new Intent("com.evvetra.business.mall.cart");
																							sendBroadcast(intent);
																							if (sureView != null) {
																								sureView.close();
																							}
																						} else {
																							Toast.makeText(act, "添加进货单失败", Toast.LENGTH_SHORT).show();
																						}
																					}
																				}
																			});
																} else {
																	Toast.makeText(act, "请选择商品", Toast.LENGTH_SHORT).show();
																}
															}
															// Buy now: the dialog closes before the order page
															// starts and the detail page finishes.
															if (buttonType == 2) {
																if (list.size() > 0) {
																	if (sureView != null) {
																		sureView.close();
																	}
																	Intent intent = new Intent(act, FireOrderActivity.class);
																	intent.putStringArrayListExtra("goodsSkus", list);
																	intent.putExtra("type", 1);
																	startActivity(intent);
																	act.finish();
																} else {
																	Toast.makeText(act, "请选择商品", Toast.LENGTH_SHORT).show();
																}
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void cancel(
															Map<String, Integer> hs,
															Map<String, String> skuName) {

													}
												}, 2, goodsName);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void queryDealerShopGoodsAreaStatusForApp(String goodsIds,
													  final GoodsStatusQueryCompleteInterface goodsStatusQueryCompleteInterface) {
		MallRequest.queryDealerShopGoodsAreaStatusForApp(goodsIds, act,
				new HttpCompleteListener() {
					@Override
					public void onHttpComplete(int what, Object obj) {
						if (what == 1 && obj != null) {
							JSONObject result = (JSONObject) obj;
							if (result.optInt("returnCode", 0) == 1) {
								JSONArray data = result.optJSONArray("data");
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.optJSONObject(i);
									goodsStatusMap.put(
											item.optString("goodsId"),
											item.optInt("goodsIdStatus"));
								}
								goodsStatusQueryCompleteInterface.complete();
							}
						}
					}
				});
	}
}
