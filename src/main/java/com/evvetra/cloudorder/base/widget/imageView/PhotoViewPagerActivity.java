/*
 * Shows the pictures listed in the launching Intent as swipeable pages, one PhotoView per page.
 * onCreate sets up the title bar, hands the "piclist" strings to SamplePagerAdapter and opens at
 * the "order" index. For each page the adapter decodes the cached file named by the entry's
 * Md5Util hash when ImageLoaderHelper reports it exists. Otherwise it downloads the picture on an
 * AsyncTask into that same path and then decodes it. A shared loadingCount keeps the progress bar
 * visible while any download runs, and the back controls or a long press on a picture close the
 * screen.
 */
package com.evvetra.cloudorder.base.widget.imageView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.network.HttpSetting;
import com.evvetra.cloudorder.base.util.Md5Util;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public  class PhotoViewPagerActivity extends BaseActivity {

	Activity act;
	private ProgressBar progressBar;
	/**
	 * Number of downloads started but not yet finished or cancelled. It is only changed in
	 * AsyncTask callbacks that run on the UI thread, so it needs no locking.
	 */
	private int loadingCount;
	int currPostion;
	int currPx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		act = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_view_pager);
		setTitleTop();
		Intent i = getIntent();

		ViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		// The Intent must carry a "piclist" string list, because the adapter copies it with
		// addAll, which throws on null.
		adapter = new SamplePagerAdapter(i.getStringArrayListExtra("piclist"));
		mViewPager.setAdapter(adapter);
		// Opens on the "order" index, or on page 0 when that extra is absent.
		mViewPager.setCurrentItem(i.getIntExtra("order", 0));

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int postion, float arg1, int arg2) {
				// Keeps the leftmost visible page and its pixel offset from the latest scroll
				// callback.
				currPostion = postion;
				currPx = arg2;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if(currPostion == adapter.picList.size() - 1){

				}

			}
		});
	}

	/**
	 * Shared by both back controls; clicks on any other view id do nothing.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.iv_back:
					act.finish();
					break;
				case R.id.layout_back:
					act.finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Must run after setContentView, because every lookup here reads the layout set there. It also
	 * stores the progress bar that the page downloads show and hide.
	 */
	private void setTitleTop() {

		findViewById(R.id.layout_back).setOnClickListener(clicklistener);
		findViewById(R.id.layout_other).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title_txt)).setText("查看图片");

		findViewById(R.id.iv_back).setOnClickListener(clicklistener);

		progressBar =  (ProgressBar)findViewById(R.id.progressbar);
	}

	SamplePagerAdapter adapter;
	class SamplePagerAdapter extends PagerAdapter {


		/**
		 * The adapter's own copy of the Intent list, so the page count doesn't follow later
		 * changes to the caller's list.
		 */
		ArrayList<String> picList = new ArrayList<String>();

		public SamplePagerAdapter(ArrayList<String> list) {
			picList.addAll(list);
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {


		// A new view for each page; it is final because the download task sets its image later.
		final	PhotoView photoView = new PhotoView(container.getContext());


			// A cache hit needs a non-empty file under the hash name, so a zero-length file is
			// downloaded again.
			if (ImageLoaderHelper.checkImgExist(Md5Util.md5(picList.get(position)))) {

				Bitmap pngBM = BitmapFactory.decodeFile(ImageLoaderHelper.getImgpath(Md5Util.md5(picList.get(position))));
				photoView.setImageBitmap(pngBM);
			}
			else{
				new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected void onCancelled() {
						// Example: two downloads start and the count goes 0→1→2. The first to
						// finish or cancel leaves 1 and the bar stays; the second brings it to 0
						// and hides the bar.
						if (--loadingCount == 0) {
							progressBar.setVisibility(View.GONE);
						}
						super.onCancelled();
					}

					@Override
					protected void onPreExecute() {
						loadingCount++;
						progressBar.setVisibility(View.VISIBLE);
						super.onPreExecute();
					}

					@Override
					protected Bitmap doInBackground(String... paras) {
						Bitmap pngBM = null;
						InputStream in = null;
						FileOutputStream fos = null;
						boolean saved = false;
						try {
							// paras[0] is the list entry passed to execute, and HttpSetting.server
							// builds the address to fetch from it.
							URL picUrl = new URL(HttpSetting.server(paras[0]));
							in =picUrl.openStream();

							fos = new FileOutputStream(ImageLoaderHelper.getImgpath(Md5Util.md5(picList.get(position))));


							// Copies the stream in 1024-byte chunks straight into the cache file;
							// read returns -1 at end of stream.
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf, 0, 1024)) != -1) {
								fos.write(buf, 0, len);
							}
							fos.close();
							// Set only after the file is fully written and closed, so the finally
							// block can tell a complete file from a partial one.
							saved = true;
							in.close();
							// Decodes the file just written, so the bitmap matches what later
							// cache hits will load.
							pngBM = BitmapFactory.decodeFile(ImageLoaderHelper.getImgpath(Md5Util.md5(picList.get(position))));

						} catch (Exception e) {

							e.printStackTrace();
						} finally {
							try {
								if (in != null) in.close();
							} catch (IOException ignored) {
							}
							try {
								if (fos != null) fos.close();
							} catch (IOException ignored) {
							}
							// Removes a file that was opened but not completed, for example when
							// the connection drops after 3 KB. Without this, checkImgExist would
							// see the non-empty partial file as cached and never download it
							// again.
							if (fos != null && !saved) {
								new File(ImageLoaderHelper.getImgpath(Md5Util.md5(picList.get(position)))).delete();
							}
						}
						return pngBM;

					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// A null result means the download or the decode failed, and the default
						// drawable is shown instead.
						if(result != null){
							photoView.setImageBitmap(result);
						}
						else{
							photoView.setImageResource(R.drawable.base_default_img);
						}

						if (--loadingCount == 0) {
							progressBar.setVisibility(View.GONE);
						}
					}


				}.execute(picList.get(position));

			}

			photoView.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					act.finish();
					// Returning false leaves the long press unconsumed after the screen is closed.
					return false;
				}

			});
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}

	}

}
