/*
 * Shows a popup in which the user picks a quantity for each available variant (dskId) of one goods
 * item and confirms the choice. The constructors fill the header with the price range, name, image
 * and the spec names taken from the first entry, then init() builds one row with plus, minus and
 * keypad input for each entry whose dskStatus is 2. Every change writes the row's count into map
 * and calls countTotal() to refresh the sum label. countNum() caps each row so that the units of
 * all rows (count × pack size dskExt2) stay within that row's inventory. The two confirm buttons
 * hand map and skuMap to the Confirm callback.
 */
package com.evvetra.cloudorder.business.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择规格
 */
public class ChooseSpecView {

	private Activity act;
	private int layoutId;
	LayoutInflater inflater;
	private PopupWindow popView;
	/**
	 * Total item count across rows, recomputed from scratch by countTotal().
	 */
	private int totalNum;
	private double totalPrice;
	/**
	 * The chosen quantity per dskId of this picker. Each constructor clears it.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Unit sale price per dskId, multiplied by the row count in countTotal().
	 */
	private Map<String, Double> priceMap = new HashMap<String, Double>();
	private Map<String, Boolean> flagMap = new HashMap<String, Boolean>();
	/**
	 * SKU code per dskId, passed to the Confirm callback together with map.
	 */
	private Map<String, String> skuMap = new HashMap<String, String>();
	/**
	 * Pack size per dskId (dskExt2, default 1): each counted item uses this many inventory units
	 * in countNum().
	 */
	private Map<String, Integer> skuNumMap = new HashMap<String, Integer>();
	private TextView tv_sum;
	private Confirm confirm;

	/**
	 * type 1 relabels and recolours both buttons, type 2 hides the cancel button, and any other
	 * value keeps the layout's own button text.
	 */
	public ChooseSpecView(Activity act, int layoutId, String low, String high, List<JSONObject> list, String imgId, Confirm confirm, int type, String goodsName) {
		this.act = act;
		this.layoutId = layoutId;
		this.confirm = confirm;
		map.clear();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.choose_spec_view, null);
		popView = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popView.setBackgroundDrawable(new BitmapDrawable()); // 设置空的背景
		popView.setOutsideTouchable(true); // 点击外边可取消
		popView.setFocusable(true); // 获取焦点
		layout.findViewById(R.id.confirm_sure).setOnClickListener(clickListener);
		layout.findViewById(R.id.confirm_cancel).setOnClickListener(clickListener);
		layout.findViewById(R.id.tv_close).setOnClickListener(clickListener);
		layout.findViewById(R.id.ll_top).setOnClickListener(clickListener);
		tv_sum = (TextView) layout.findViewById(R.id.tv_sum);
		// The low price is hidden when it is zero or equals the high price, leaving just "￥" +
		// high; with low "12" and high "20" the header reads "￥12 - ￥20". low must be non-null.
		if ("0".equals(low) || "0.0".equals(low) || low.equals(high)) {
			layout.findViewById(R.id.tv_low).setVisibility(View.GONE);
		} else {
			((TextView) layout.findViewById(R.id.tv_low)).setText("￥" + low + " - ");
		}
		if (type == 1) {
			((TextView) layout.findViewById(R.id.confirm_sure)).setText("立即购买");
			layout.findViewById(R.id.confirm_sure).setBackgroundColor(Color.parseColor("#ed1236"));
			((TextView) layout.findViewById(R.id.confirm_cancel)).setText("加入进货单");
			((TextView) layout.findViewById(R.id.confirm_cancel)).setTextColor(Color.parseColor("#ffffff"));
			layout.findViewById(R.id.confirm_cancel).setBackgroundColor(Color.parseColor("#ffa726"));
		} else if (type == 2) {
			layout.findViewById(R.id.confirm_cancel).setVisibility(View.GONE);
		}
		((TextView) layout.findViewById(R.id.tv_high)).setText("￥" + high);
		((TextView) layout.findViewById(R.id.tv_name)).setText(goodsName);
		String img_url = "http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgId;
		// The goods image is loaded by id with corners rounded by 4 dp, converted to pixels
		// through dip2px.
		ImageLoaderHelper.displayImage(img_url, (ImageView) layout.findViewById(R.id.iv_goods), ImageLoaderHelper.getRoundedImageOptions(dip2px(act, 4)), R.drawable.bg_hot_pro);
		// Spec names come only from the first entry, so the list must be non-empty, and every
		// ";"-separated part of specVal must contain ":". For "color:red;size:L" the header
		// becomes "规格(color,size)".
		String specVa = list.get(0).optString("specVal");
		specVa = specVa.trim();
		String[] specValArray = specVa.split(";");
		String specValname = "";
		for (int i = 0; i < specValArray.length; i++) {
			specValname = specValname + specValArray[i].substring(0, specValArray[i].indexOf(":"));
			// A comma goes between names only, never after the last one.
			if (specValArray.length > 1) {
				if (i != specValArray.length - 1) {
					specValname = specValname + ",";
				}
			}
		}
		((TextView) layout.findViewById(R.id.tv_specVa)).setText("规格(" + specValname + ")");
		LinearLayout listView = (LinearLayout) layout.findViewById(R.id.ll_spec);
		init(listView, list);
	}

	/**
	 * Same setup as the other constructor without the type handling, so both buttons keep their
	 * layout text.
	 */
	public ChooseSpecView(Activity act, int layoutId, String low, String high, List<JSONObject> list, String imgId, Confirm confirm, String goodsName) {
		this.act = act;
		this.layoutId = layoutId;
		this.confirm = confirm;
		map.clear();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.choose_spec_view, null);
		popView = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popView.setBackgroundDrawable(new BitmapDrawable()); // 设置空的背景
		popView.setOutsideTouchable(true); // 点击外边可取消
		popView.setFocusable(true); // 获取焦点
		layout.findViewById(R.id.confirm_sure).setOnClickListener(clickListener);
		layout.findViewById(R.id.confirm_cancel).setOnClickListener(clickListener);
		layout.findViewById(R.id.tv_close).setOnClickListener(clickListener);
		layout.findViewById(R.id.ll_top).setOnClickListener(clickListener);
		tv_sum = (TextView) layout.findViewById(R.id.tv_sum);

		if ("0".equals(low) || "0.0".equals(low) || low.equals(high)) {
			layout.findViewById(R.id.tv_low).setVisibility(View.GONE);
		} else {
			((TextView) layout.findViewById(R.id.tv_low)).setText("￥" + low + " - ");
		}

		((TextView) layout.findViewById(R.id.tv_high)).setText("￥" + high);
		((TextView) layout.findViewById(R.id.tv_name)).setText(goodsName);
		String img_url = "http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgId;
		ImageLoaderHelper.displayImage(img_url, (ImageView) layout.findViewById(R.id.iv_goods), ImageLoaderHelper.getRoundedImageOptions(dip2px(act, 4)), R.drawable.bg_hot_pro);

		String specVa = list.get(0).optString("specVal");
		specVa = specVa.trim();
		String[] specValArray = specVa.split(";");
		String specValname = "";
		for (int i = 0; i < specValArray.length; i++) {
			specValname = specValname + specValArray[i].substring(0, specValArray[i].indexOf(":"));
			if (specValArray.length > 1) {
				if (i != specValArray.length - 1) {
					specValname = specValname + ",";
				}
			}
		}
		((TextView) layout.findViewById(R.id.tv_specVa)).setText("规格(" + specValname + ")");
		LinearLayout listView = (LinearLayout) layout.findViewById(R.id.ll_spec);
		init(listView, list);
	}

	private void init(LinearLayout listView, List<JSONObject> list) {
		// Entries whose dskStatus is not 2 get no row and no map entry, so they count toward
		// neither the totals nor the inventory check.
		listView.removeAllViews();
		for (final JSONObject obj : list) {
			if (obj.optInt("dskStatus") == 2) {
				final View convertView = inflater.inflate(R.layout.choose_spec_item, null);
				TextView tv_kucun = (TextView) convertView.findViewById(R.id.tv_kucun);
				TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				TextView tv_spec_name = (TextView) convertView.findViewById(R.id.tv_spec_name);
				final int dskInventory = (obj.optInt("dskInventory"));
				final String dskId = obj.optString("dskId");
				final TextView tv_spec_num = (TextView) convertView.findViewById(R.id.tv_spec_num);

				// One keypad per row, anchored at the activity view with id layoutId; calling
				// findViewById on that view with its own id returns the view itself.
				final AddAndSubKeyBoard board = new AddAndSubKeyBoard(act.findViewById(layoutId), layoutId, new AddAndSubKeyBoard.OnKeyboradListener() {
					@Override
					public void onNumComplete(int num) {
						// A typed value above what inventory allows is lowered to countNum's limit
						// before it is stored and totalled.
						int maxCount = countNum(dskId, dskInventory);
						if (num > maxCount) {
							num = maxCount;
						}
						tv_spec_num.setText("" + num);
						map.put(dskId, num);
						countTotal();
					}
				});

				tv_spec_num.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						board.show(Integer.parseInt(tv_spec_num.getText().toString()));
					}
				});

				tv_spec_num.setTag(dskId);
				// Every shown row starts at 0 and stays in map even if untouched, so Confirm also
				// receives zero entries.
				map.put(dskId, 0);
				skuMap.put(dskId, obj.optString("dskSku"));
				// A missing dskExt2 counts as a pack size of 1.
				skuNumMap.put(dskId, obj.optInt("dskExt2", 1));
				LinearLayout ll_jia = (LinearLayout) convertView.findViewById(R.id.ll_jia);
				LinearLayout ll_jian = (LinearLayout) convertView.findViewById(R.id.ll_jian);
				final ImageView iv_jia = (ImageView) convertView.findViewById(R.id.iv_jia);
				final ImageView iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
				changePic(0, dskInventory, iv_jian, iv_jia);
				tv_spec_name.setText(obj.optString("specValStr"));
				tv_price.setText("￥" + obj.optString("dskSalePrice"));
				tv_kucun.setText(obj.optInt("dskExt2") + "只装");
				priceMap.put(obj.optString("dskId"), obj.optDouble("dskSalePrice"));
				ll_jia.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(tv_spec_num.getText().toString());
						int maxCount = countNum(dskId, dskInventory);
						// With a limit of 5, a count of 3 becomes 4, but a count of 4 takes the
						// else branch and is set to 5 with the toast, so reaching the exact
						// maximum already shows the warning. A count above a lowered limit is
						// pulled down to it.
						if (num + 1 < maxCount) {
							map.put(dskId, num + 1);
							iv_jia.setImageResource(R.drawable.icon_jia2);
							tv_spec_num.setText("" + (num + 1));
						} else {
							map.put(dskId, maxCount);
							iv_jia.setImageResource(R.drawable.icon_jia);
							tv_spec_num.setText("" + maxCount);
							Toast.makeText(act, "商品数量已超过最大库存", Toast.LENGTH_SHORT).show();
						}
						countTotal();
					}
				});

				ll_jian.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(tv_spec_num.getText().toString());
						// The count never drops below 0.
						if (num - 1 < 0) {
							map.put(dskId, 0);
							tv_spec_num.setText("0");
						} else {
							map.put(dskId, num - 1);
							tv_spec_num.setText("" + (num - 1));
						}
						countTotal();
					}
				});

				listView.addView(convertView);
			}
		}
	}

	public void show() {
		// Centres the popup over the activity view with id layoutId.
		popView.showAtLocation((View) act.findViewById(layoutId), Gravity.CENTER, 0, 0);
	}

	public void close() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
	}

	/**
	 * Sums the counts and count × unit price over every row in map, then rounds the price to two
	 * decimals, half up. Counts of 2 at 9.99 and 1 at 5.5 give "共3个 ￥25.48".
	 */
	private void countTotal() {
		totalPrice = 0;
		totalNum = 0;
		for (String sku : map.keySet()) {
			totalNum += map.get(sku);
			totalPrice = totalPrice + map.get(sku) * priceMap.get(sku);
		}
		BigDecimal totalPrice2 = new BigDecimal(totalPrice);
		totalPrice =  totalPrice2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_sum.setText("共" + totalNum + "个 ￥" + totalPrice);
	}

	private void changePic(int num, int max, ImageView iv_jian, ImageView iv_jia) {
		if (num == 0) {
			iv_jian.setImageResource(R.drawable.icon_jian2);
			iv_jia.setImageResource(R.drawable.icon_jia);
		}
		if (num <= max) {
			iv_jian.setImageResource(R.drawable.icon_jian);
			iv_jia.setImageResource(R.drawable.icon_jia2);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 2.625 is 10.5
		// + 0.5, giving 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inventory units already used by the other rows (count × pack size) are subtracted from
	 * this row's inventory, and what remains is divided by this row's own pack size, rounding
	 * down. Inventory 100 with another row holding 3 packs of 10 leaves 70 units, and a pack size
	 * of 6 allows 11.
	 */
	public synchronized int countNum(String dskId, int dskInventory) {
		int total = 0;
		for (String id : map.keySet()) {
			if (!id.equals(dskId)) {
				int num = map.get(id);
				int sendNum = skuNumMap.get(id);
				total += num * sendNum;
			}
		}
		int num = dskInventory - total;
		int sendNum = skuNumMap.get(dskId);
		return num / sendNum;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.confirm_sure:
					// Neither confirm button closes the popup here; the callback receives the same
					// map objects that this picker keeps updating.
					confirm.sure(map, skuMap);

					break;
				case R.id.confirm_cancel:
					confirm.cancel(map, skuMap);
					break;
				case R.id.tv_close:
					close();
					break;
				// A tap on the top area closes the popup just as the close button does.
				case R.id.ll_top:
					close();
					break;
				default:
					break;
			}
		}
	};

	public interface Confirm {
		void sure(Map<String, Integer> map, Map<String, String> skuMap);

		void cancel(Map<String, Integer> map, Map<String, String> skuMap);
	}
}
