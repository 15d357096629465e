/*
 * Shows a swipeable series of full-screen guide images loaded from the app's "guide" asset folder,
 * with one indicator dot per image, then leaves for another screen chosen by the "type" extra.
 * onCreate loads the bitmaps into the images list, gives that list to the pager adapter, builds
 * the dots from its size and wires up the buttons. PageListener keeps the dots and buttons in step
 * with the current page. onClick, shared by both buttons, routes by type and finishes this
 * activity.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.business.mine.adapter.GuideAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager; 
	private ViewGroup viewGroup; 
	private Button btnBegin;
	private Button btnSkip;
	private Activity act;
	/**
	 * Destination selector read from the launching intent's "type" extra; it is 0 when the extra
	 * is absent.
	 */
	int type = 0;

	/**
	 * Pages for the pager, one ImageView per asset file; its size also sets the number of dots.
	 */
	private List<View> images = new ArrayList<View>(); 
	/**
	 * Indicator dots, index-aligned with images so that page i highlights dot i.
	 */
	private List<ImageView> listDot = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.act = this;
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_mine_guide);	
		// Stores false under the guide-version preference key as soon as the guide opens, before
		// any button is pressed.
		SPUtil.putBoolean(Constants.SP_BASE_SYS_GUIDE_VERSION, false);
		type = this.getIntent().getIntExtra("type", 0); 
		// Must run before the adapter is set and before initDot, since both read images.
		loadAssetsImage();
		viewPager = (ViewPager) findViewById(R.id.launcher_viewpager);  
		viewGroup = (ViewGroup) findViewById(R.id.launcher_viewpager_dotgroup); 
		viewPager.setAdapter(new GuideAdapter(images));  
		viewPager.setCurrentItem(0);  
		viewPager.setOnPageChangeListener(new PageListener()); 
		initDot();
		btnBegin = (Button) findViewById(R.id.btn_begin);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnBegin.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
	}
	
	/**
	 * Adds one dot per loaded page to the dot group, and only the first starts selected, matching
	 * setCurrentItem(0). Each dot is 15 by 15 pixels with 10 pixels on each side, so three pages
	 * take 3 × 35 = 105 pixels of width.
	 */
	public void initDot() { 
		for (int i = 0; i < images.size(); i++) {  
			ImageView imageView = new ImageView(act);  
			imageView.setLayoutParams(new ViewGroup.LayoutParams(  
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
			listDot.add(imageView);  
			if (i == 0) {  
				listDot.get(i).setBackgroundResource(R.drawable.base_dot_sel);  
			} else {  
				listDot.get(i).setBackgroundResource(R.drawable.base_dot_nor);  
			}  
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
					new ViewGroup.LayoutParams(15, 15));  
			params.leftMargin = 10;  
			params.rightMargin = 10;  
			viewGroup.addView(imageView, params);  

		}  
	}

	public void loadAssetsImage() {
		AssetManager am = act.getResources().getAssets(); 
		String[] imgList = null;
		try {
			imgList=am.list("guide");	
		} catch (IOException e) {
			e.printStackTrace();
		}	
		// Each file under guide becomes one page, in the order the asset manager lists the names;
		// a file that fails to open is skipped and gets no page and no dot.
		for(String s:imgList)
		{	
			Bitmap image = null;
			InputStream is = null;
			try {  
				is = am.open("guide/"+s);					
				image = BitmapFactory.decodeStream(is);	
				ImageView iv = new ImageView(act);  
				iv.setImageBitmap(image);  
				iv.setLayoutParams(new ViewGroup.LayoutParams(  
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
				// FIT_XY stretches each bitmap to fill the page, ignoring its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				images.add(iv);  
			} catch (IOException e) {  
				e.printStackTrace();  
			}finally{
				// The stream is closed whether decoding succeeded or not.
				if(is!=null)
				{
					try {
						is.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, so skipping and beginning lead to the same screen.
		// Types 3 and 4 behave the same, both passing type 1 on; any other value, including the
		// default 0, matches no case and the click does nothing.
		switch(type)
		{
		case 1:
		case 6:
			// Only types 1 and 6 send this broadcast before opening the main screen.
			act.sendBroadcast(new Intent("com.evvetra.core.mine.login"));
			startActivity(new Intent(act,MineMainActivity.class));
			act.finish();
			break;
		case 2:
			Intent intent = new Intent(act, RegisterSuccActivity.class);
			startActivity(intent);
			act.finish();
			break;
		case 3:
			Intent intent2 = new Intent(act, RegisterDateActivity.class);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			act.finish();
			break;
		case 4:
			Intent intent3 = new Intent(act, RegisterDateActivity.class);
			intent3.putExtra("type", 1);
			startActivity(intent3);
			act.finish();
			break;
		case 5:
			Intent intent4 = new Intent(act, RegisterSubmitSuccActivity.class);
			startActivity(intent4);
			act.finish();
			break;
		case 7:
			this.startActivity(new Intent(act,LoginActivity.class));
			this.finish();
			break;
		}
	}

	class PageListener implements ViewPager.OnPageChangeListener {  

		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {  

		}  

		@Override  
		public void onPageSelected(int seleteindex) {  

			// The modulo leaves an in-range index unchanged; for example, page 2 of 3 gives 2 % 3
			// = 2.
			setImageBackground(seleteindex % images.size());  
			// Only the last page shows the begin button; every other page shows the skip button
			// instead.
			if(seleteindex==images.size()-1)
			{
				btnBegin.setVisibility(View.VISIBLE);
				btnSkip.setVisibility(View.GONE);
			}else
			{
				btnBegin.setVisibility(View.GONE);
				btnSkip.setVisibility(View.VISIBLE);
			}
		}  

		@Override  
		public void onPageScrollStateChanged(int arg0) {  

		}  

		/** 
		 * 设置指示点的选中状态 
		 */  
		private void setImageBackground(int selectItems) {  
			// Resets every dot so that exactly one, the one at selectItems, appears selected.
			for (int i = 0; i < listDot.size(); i++) {  
				if (i == selectItems) {  
					listDot.get(i).setBackgroundResource(R.drawable.base_dot_sel);  
				} else {  
					listDot.get(i).setBackgroundResource(R.drawable.base_dot_nor);  

				}  
			}  
		}  

	}
}
