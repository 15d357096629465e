/*
 * Shows toasts from any thread by posting to a main-looper Handler, and keeps the last toast so it
 * can be cancelled. The short and long overloads for string and resource messages all delegate to
 * the two three-argument methods. Each of those spawns a thread whose only job is to post the
 * toast creation to the main thread.
 */
package com.evvetra.cloudorder.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 类描述：只显示一个Toast
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so toast creation and show always run on the UI thread regardless
     * of the caller's thread.
     */
    private static Handler handler=new Handler(Looper.getMainLooper());

    private static Toast toast=null;

    /**
     * 默认显示Toast.LENGTH_SHORT字符串
     */
    public static void showMessage(Context act, String msg){
        showMessage(act,msg, Toast.LENGTH_SHORT);
    }

    /**
     * 默认显示Toast.LENGTH_LONG字符串
     */
    public static void showMessageLong(Context act,String msg){
        showMessage(act,msg, Toast.LENGTH_LONG);
    }

    /**
     * 默认显示Toast.LENGTH_SHORT资源
     */
    public static void showMessage(Context act,int msg){
        showMessage(act,msg, Toast.LENGTH_SHORT);
    }

    /**
     * 默认显示Toast.LENGTH_LONG资源
     */
    public static void showMessageLong(Context act,int msg) {
        showMessage(act,msg, Toast.LENGTH_LONG);
    }


    /**
     * 自定义显示Toast时间
     *
     * @param act
     * @param msg
     * @param len
     */
    public static void showMessage(final Context act, final int msg, final int len) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Each call replaces the static reference, so cancelCurrentToast cancels
                        // only the most recently created toast; earlier toasts are not cancelled.
                        toast=Toast.makeText(act, msg, len);
                        toast.show();
                    }
                });
            }}).start();
    }

    /**
     * 自定义显示Toast时间
     */
    public static void showMessage(final Context act, final String msg, final int len) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        toast=Toast.makeText(act, msg, len);
                        toast.show();
                    }
                });

            }}).start();
    }

    /**
     * Does nothing before any toast has been shown.
     */
    public static void cancelCurrentToast(){
        if (toast != null) {
            toast.cancel();
        }
    }
}
