/*
 * Builds once and caches a list of service rows, one service_view_item per serviceList entry
 * showing an image fetched by dsImgId, the name and the content. Later onCreateView calls return
 * the cached view.
 */
package com.evvetra.cloudorder.business.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 售后服务：列出 dealerGoodsInfo 的 serviceList（dsServiceName、dsServiceContent、dsImgId）
 */
public class GoodsServiceFragment extends Fragment {

    private View view;
    private JSONObject goodsinfo = new JSONObject();

    /**
     * Must be set before the first onCreateView; the view is built once.
     */
    public void setGoodsinfo(JSONObject goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public static GoodsServiceFragment newInstance() {
        return new GoodsServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mall_goodsservice, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_services);
            // optJSONArray gives null when the key is missing or not an array, and the loop then
            // ends at once; a null goodsinfo acts the same.
            JSONArray services = goodsinfo == null ? null : goodsinfo.optJSONArray("serviceList");
            for (int i = 0; services != null && i < services.length(); i++) {
                JSONObject obj = services.optJSONObject(i);
                // Each row is inflated without a parent and added to layout_services in list
                // order.
                View item = inflater.inflate(R.layout.service_view_item, null);
                // optString yields an empty string for a missing key, so such a row shows blank
                // text and requests an image with an empty id.
                ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + obj.optString("dsImgId"),
                        (ImageView) item.findViewById(R.id.iv_img), ImageLoaderHelper.getRoundedImageOptions(0));
                ((TextView) item.findViewById(R.id.tv_name)).setText(obj.optString("dsServiceName"));
                ((TextView) item.findViewById(R.id.tv_content)).setText(obj.optString("dsServiceContent"));
                layout.addView(item);
            }
        }
        ViewGroup vg = (ViewGroup) view.getParent();
        // Detached from any earlier parent because the cached view can be attached to only one.
        if (vg != null) {
            vg.removeView(view);
        }
        return view;
    }
}
