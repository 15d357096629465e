/*
 * Builds once and caches a page showing goodsinfo's dsGoodsDetail HTML in a WebView, returning the
 * cached view on later onCreateView calls.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpSetting;

import org.json.JSONObject;

/**
 * 商品详情：以网页显示 dealerGoodsInfo 的图文详情 dsGoodsDetail（其中的图片地址相对服务器根）
 */
public class GoodsDetialFragment extends Fragment {

    private View view;
    private JSONObject goodsinfo = new JSONObject();

    /**
     * Must be set before the first onCreateView; the view is built once.
     */
    public void setGoodsinfo(JSONObject goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public static GoodsDetialFragment newInstance() {
        return new GoodsDetialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mall_goodsdetail, null);
            WebView webView = (WebView) view.findViewById(R.id.wv_detail);
            // A null goodsinfo or a missing key gives an empty body.
            String html = goodsinfo == null ? "" : goodsinfo.optString("dsGoodsDetail");
            // The server root as base URL lets relative image paths resolve; the viewport tag and
            // max-width rule make wide images fit the screen.
            webView.loadDataWithBaseURL(HttpSetting.server("http://203.0.113.10:8080/"),
                    "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                            + "<style>img{max-width:100%;}</style></head><body>" + html + "</body></html>",
                    "text/html", "UTF-8", null);
        }
        ViewGroup vg = (ViewGroup) view.getParent();
        // The cached view may still be attached to its old parent, and a view can have only one
        // parent, so it is detached before being returned.
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }
}
