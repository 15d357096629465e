/*
 * Displays a swipeable image carousel in a ViewPager with a row of dot indicators, built from JSON
 * objects whose "image_path_" value is loaded into each page. setImages builds the page views,
 * dots, adapter and listeners. start then advances the page on a timer: a background ScrollTask
 * sends a message to a Handler, which moves the pager, and stop ends the timer.
 * ImagePageChangeListener keeps currentItem and the highlighted dot in step with the shown page,
 * whether the timer or a swipe reached it. Tapping an image calls a custom listener if one is set,
 * and otherwise opens PhotoViewPagerActivity with every path.
 */
package com.evvetra.cloudorder.base.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * auto image switch。
 */
public class ImageSwitchLinearLayout extends LinearLayout {


    private List<ImageView> imageViews;
    private List<View> dots;
    private int currentItem = 0;
    private ScheduledExecutorService scheduledExecutorService;
    private Context context;
    private ViewPager viewPager;

    /**
     * Runs on the thread that created the view and advances one page, wrapping to the first: with
     * 3 images, index 2 goes to 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            currentItem = (currentItem + 1) % imageViews.size();
            viewPager.setCurrentItem(currentItem);

        }
    };

    /**
     * Set only by the two-argument constructor, which also inflates the layout holding image_vp;
     * setImages relies on both.
     */
    LinearLayout layoutDot;

    /**
     * Instantiates a new image linear layout.
     *
     * @param context the context
     */
    public ImageSwitchLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Instantiates a new image linear layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ImageSwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_imageswitch, this);
        layoutDot = (LinearLayout) findViewById(R.id.dot_layout);
    }

    /**
     * When set, this listener replaces the default full-screen viewer for image taps.
     */
    OnClickListener onImageClickListener;

    public void setOnImageClickListener(OnClickListener listener) {
        onImageClickListener = listener;
    }

    // starts switching images every given number of seconds
    public void start(int seconds){
        // Does nothing until setImages has run. The first advance comes 1 second after the call
        // and then one every seconds; calling start while a timer is running keeps the existing
        // interval.
        if(imageViews != null) {
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(
                        new ScrollTask(), 1, seconds, TimeUnit.SECONDS);
            } else {
                if (scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(
                            new ScrollTask(), 1, seconds, TimeUnit.SECONDS);
                }
            }
        }
    }

    // stops the automatic switching
    public void stop(){
        // shutdown stops further runs; a later start builds a fresh executor because isShutdown
        // then returns true.
        if(scheduledExecutorService != null) {
            if(!scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdown();
            }
        }
    }

    private void onImageClick(int postion, ArrayList<String> list) {
        // Without read access, the tap only requests the permission (request code 123) and the
        // viewer does not open, so the user has to tap again after granting it. context must be an
        // Activity here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        } else {

            // The viewer receives every path under "piclist" and the tapped index under "order".
            Intent share_intent = new Intent(context, PhotoViewPagerActivity.class);
            share_intent.putStringArrayListExtra("piclist", list);
            share_intent.putExtra("order", postion);
            context.startActivity(share_intent);
        }
    }
    public  void  setImages(List<JSONObject> pathlist,ImageView.ScaleType scaleType) {
        // A null or empty list changes nothing and leaves any earlier images in place.
        if(pathlist != null && pathlist.size() > 0) {
            layoutDot.removeAllViews();
            currentItem = 0;
            // aList gets each path in the same order as imageViews, so the captured index clicki
            // points at the tapped image within it.
            final ArrayList<String> aList = new ArrayList<String>();
            imageViews = new ArrayList<ImageView>();

            for (int i = 0; i < pathlist.size(); i++) {
                final int clicki = i;
                final JSONObject imageJson = pathlist.get(i);
                final ImageView imageView = new ImageView(context);
                ImageLoaderHelper.displayImage(imageJson.optString("image_path_"), imageView, ImageLoaderHelper.getImageScaleTypeImageOptions(ImageScaleType.EXACTLY));
                aList.add(imageJson.optString("image_path_"));
                imageView.setScaleType(scaleType);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClickListener == null) {
                            onImageClick(clicki, aList);
                        } else {
                            // The JSON object is tagged on the view under R.id._data for the
                            // custom listener, and that listener replaces this wrapper, so later
                            // taps reach it directly.
                            v.setTag(R.id._data, imageJson);
                            v.setOnClickListener(onImageClickListener);
                            onImageClickListener.onClick(v);
                        }
                    }
                });
                imageViews.add(imageView);
            }

            dots = new ArrayList<View>();
            for (int i = 0; i < pathlist.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding(8, 8, 8, 8);
                // -2 is WRAP_CONTENT for both width and height.
                LayoutParams lp = new LayoutParams(-2, -2);
                lp.setMargins(10, 2, 10, 2);
                imageView.setLayoutParams(lp);
                // currentItem was just reset to 0, so the first dot starts highlighted.
                if (i == currentItem) {
                    imageView.setBackgroundResource(R.drawable.base_dot_sel);
                } else {
                    imageView.setBackgroundResource(R.drawable.base_dot_nor);
                }
                layoutDot.addView(imageView);
                dots.add(imageView);
            }
            viewPager = (ViewPager) findViewById(R.id.image_vp);
            viewPager.setAdapter(new ImageAdapter());
            // A new page change listener starts with oldPosition 0, matching the freshly reset
            // dots.
            viewPager.setOnPageChangeListener(new ImagePageChangeListener());
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Both points are newly created at (0, 0), so the comparison below always
                    // holds.
                    PointF downP = new PointF();
                    PointF curP = new PointF();

                    int act = event.getAction();
                    // On down, move and up, the parent is told not to intercept, so swipes stay
                    // with the pager inside scrolling containers; returning false on every path
                    // leaves the event to the pager's own handling.
                    if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP) {
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        if (downP.x == curP.x && downP.y == curP.y) {

                            return false;
                        }

                    }

                    return false;
                }
            });

            // A single image hides the dots; INVISIBLE keeps their space in the layout.
            if (pathlist.size() == 1) {
                findViewById(R.id.dot_layout).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.dot_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    private class ScrollTask implements Runnable {

        public void run() {
            // Runs on the executor thread and only sends an empty message, so the page change
            // itself happens on the handler's thread.
            synchronized (viewPager) {
                handler.obtainMessage().sendToTarget();
            }

        }
    }

    /**
     * Pages are the prebuilt ImageViews from setImages, added to and removed from the pager by
     * position and matched by identity.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

    }


    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem makes the timer continue from a page reached by swiping; the
            // previous page's dot is cleared before the new one is lit.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.base_dot_nor);
            dots.get(position).setBackgroundResource(R.drawable.base_dot_sel);
            oldPosition = position;
        }
    }

}
