/*
 * Shows a goods spec-choice popup: it reads a goods id from the launching intent, fetches the
 * goods detail, and fills the image, name, price and stock. If the request reports failure or the
 * goods is marked off-shelf, a non-cancelable dialog closes the screen. When the detail has specs,
 * the spec layout reports each chosen spec through a callback that replaces the price info and the
 * stock limit. The quantity stepper and the confirm button both check against that shared
 * inventory value. Confirm sends a cart-add request and finishes the screen, but it does nothing
 * until a successful load has set goodsinfo.
 */
package com.evvetra.cloudorder.business.mall.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmSingleBtnDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.request.MallRequest;
import com.evvetra.cloudorder.business.mall.view.AddAndSubLinearLayout;
import com.evvetra.cloudorder.business.mall.view.SpecChooseLinearLayout;
import com.evvetra.cloudorder.business.order.request.CartRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallSpecViewActivity extends FragmentActivity {
    private Activity act;
    private SpecChooseLinearLayout speclayout;
    private AddAndSubLinearLayout ads_num;
    /**
     * Set on each successful load from whether specArray is non-empty; it selects which confirm
     * branch runs.
     */
    boolean hasspecs = false;
    /**
     * Stays null until a detail load succeeds with returnCode 1, and confirm ignores taps while it
     * is null.
     */
    JSONObject goodsinfo;
    JSONObject resultInfo;
    /**
     * Only the spec-change callback assigns it, so it holds the last spec the spec layout
     * reported.
     */
    JSONObject priceJson;//当前选中规格的信息
    /**
     * Stock limit shared by the stepper listener and the confirm check; while it is 0, any count
     * above 0 is rolled back.
     */
    private int inventory = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept as the context for toasts, requests and the dialog inside the anonymous callbacks.
        act = this;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.widget_view_spec);
        // These four views share one listener that switches on view id; layout_empty has no case
        // in it, so tapping it does nothing.
        findViewById(R.id.pop_background).setOnClickListener(onClicklistener);
        findViewById(R.id.layout_empty).setOnClickListener(onClicklistener);
        findViewById(R.id.iv_close).setOnClickListener(onClicklistener);
        findViewById(R.id.btn_confir).setOnClickListener(onClicklistener);
        speclayout = (SpecChooseLinearLayout) findViewById(R.id.layout_spec);

        ads_num = (AddAndSubLinearLayout) findViewById(R.id.ads_num);
        ads_num.setChangelistener(new AddAndSubLinearLayout.addAndSubChangeListener() {
            @Override
            public void onNumChange(int num, View changeview, AddAndSubLinearLayout.addAndSubChangeCompleteListener listener) {
                // For example, with inventory 3, a count of 4 shows the stock toast and rolls the
                // stepper back, while a count of 3 completes.
                if(num > inventory){
                    ToastUtil.showMessage(act,"商品库存不足");
                    listener.rollbackNum();
                }else{
                    listener.complete();
                }
            }
        });
        ads_num.initNum(1);
        // The id comes from the goodsId string extra; without an intent nothing is loaded and
        // goodsinfo stays null.
        if(getIntent() != null){
            String goodsId = getIntent().getStringExtra("goodsId");
            initGoodsInfo(goodsId);
        }
    }

    /**
     * Resets the spec choices and sets the quantity to 1, then requests the detail; results are
     * applied later in the callback, so it can be called again to load another goods.
     */
    public void initGoodsInfo(final String goodsId){
        speclayout.clearSpec();
        ads_num.initNum(1);
        MallRequest.getGoodsDetail(goodsId, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int requestCode, Object result) {
                // Only requestCode 1 is handled; any other code leaves the screen unchanged.
                if(requestCode == 1){
                    try{
                        JSONObject jsonObject = (JSONObject) result;
                        int returnCode = jsonObject.optInt("returnCode");
                        // Any returnCode other than 1 is treated like an off-shelf goods and shows
                        // the closing dialog.
                        if(returnCode == 1){
                            resultInfo = jsonObject.optJSONObject("data");
                            goodsinfo = resultInfo.optJSONObject("goodsInfo");
                            // A goodsStatus of "1" skips filling the view and shows the closing
                            // dialog instead.
                            if("1".equals(goodsinfo.optString("goodsStatus"))){//下架
                                showDialog();
                            }else{
                                // The image comes from a fixed download endpoint, with the
                                // goodsMainPhoto value as the file id.
                                ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + goodsinfo.optString("goodsMainPhoto"), ((ImageView)findViewById(R.id.iv_iamge)));
                                ((TextView)findViewById(R.id.tv_goodsName)).setText(goodsinfo.optString("goodsName"));
                                // The base stock and store price apply until a spec is chosen; a
                                // missing goodsInventory gives 0.
                                inventory = goodsinfo.optInt("goodsInventory",0);
                                ((TextView)findViewById(R.id.tv_price)).setText("￥"+ StringUtil.fomatPrice(goodsinfo.optString("storePrice")));
                                ((TextView)findViewById(R.id.tv_inventory)).setText("(库存"+ inventory +")");
                                // If specArray is absent, this throws and the catch below prints
                                // it, leaving hasspecs and the spec area as they were.
                                if(resultInfo.optJSONArray("specArray").length() > 0){//有规格信息
                                    hasspecs = true;
                                    // Each spec change replaces the price info and the inventory
                                    // limit; for example, a spec with goodsInventory 5 lets
                                    // confirm accept up to 5.
                                    speclayout.initSpecView(resultInfo.optJSONArray("specArray"), goodsId, new SpecChooseLinearLayout.SpecPriceChangeListener() {
                                        @Override
                                        public void specChange(JSONObject priceinfo) {
                                            priceJson = priceinfo;
                                            inventory = priceJson.optInt("goodsInventory",0);
                                            ((TextView)findViewById(R.id.tv_price)).setText("￥"+ StringUtil.fomatPrice(priceJson.optString("goodsPrice")));
                                            ((TextView)findViewById(R.id.tv_inventory)).setText("(库存"+ inventory +")");
                                        }
                                    });
                                    // The spec area and its separator are shown or hidden
                                    // together, in step with hasspecs.
                                    findViewById(R.id.layout_spec).setVisibility(View.VISIBLE);
                                    findViewById(R.id.separate).setVisibility(View.VISIBLE);
                                }else{
                                    hasspecs = false;
                                    findViewById(R.id.layout_spec).setVisibility(View.GONE);
                                    findViewById(R.id.separate).setVisibility(View.GONE);
                                }
                            }
                        }else{//下架
                            showDialog();
                        }
                    }catch (Exception e){
                        // Parse failures, including a missing data or goodsInfo object, are only
                        // printed, and the screen keeps whatever it had already shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Builds a one-item array in which the selected spec serves as both goodsSkuId and goodsSku
     * alongside the count, then posts it with the "add" action.
     */
    private void addCart(String goodsId,String selspec,int num,String price){
        // The selected spec value ids are the SKU ids (dskId) of the goods.
        JSONArray goodsInfoArray = new JSONArray();
        try { goodsInfoArray.put(new JSONObject().put("goodsSkuId", selspec).put("goodsSku", selspec).put("goodsCount", num)); } catch (Exception e) { }
        CartRequest.updateGoodsSkuCart(goodsInfoArray, "add", act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int requestCode, Object result) {
                // A success toast uses act even though confirm has already called finish right
                // after starting this request.
                if(requestCode == 1){
                    try{
                        JSONObject resultJson = (JSONObject) result;
                        int returnCode = resultJson.optInt("returnCode");
                        if(returnCode == 1){
                            ToastUtil.showMessage(act,"添加采购单成功");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
    }





    /**
     * The single button finishes the activity, and cancel is turned off, so an off-shelf goods
     * cannot stay on screen.
     */
    private void showDialog() {
        ConfirmSingleBtnDialog confirmSingleBtnDialog = new ConfirmSingleBtnDialog(act, "该商品已下架。", "我知道了", new ConfirmSingleBtnDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI() {
                act.finish();
            }
        });
        confirmSingleBtnDialog.setPromptContext("该商品已下架。");
        confirmSingleBtnDialog.setCancelable(false);
        confirmSingleBtnDialog.setCancelable(false);
        confirmSingleBtnDialog.show();
    }

    View.OnClickListener onClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The background tap and the close icon both just finish the screen.
            switch (v.getId()) {
                case R.id.pop_background://点击空白区域
                    finish();
                    break;
                case R.id.iv_close://点击关闭按钮
                    finish();
                    break;
                // Checks run in this order: count above 0, goods loaded, a spec chosen when specs
                // exist, then count within inventory. For example, inventory 2 with count 3 shows
                // the stock toast and keeps the screen open.
                case R.id.btn_confir:
                    if(ads_num.getNum() > 0){
                        if(goodsinfo != null){
                            if(hasspecs){
                                // When specs exist but isChecked() is false, the tap does nothing
                                // and no toast appears.
                                if(speclayout.isChecked()){
                                    if(inventory >= ads_num.getNum()){
                                        // The spec layout's selection string becomes the SKU value
                                        // sent to the cart, and the screen closes right after the
                                        // request starts.
                                        addCart(goodsinfo.optString("id"),speclayout.getSelectSpec(false),ads_num.getNum(),priceJson.optString("goodsPrice"));
                                        finish();
                                    }else{
                                        ToastUtil.showMessage(act,"商品库存不足");
                                    }
                                }
                            }else{
                                if(inventory >= ads_num.getNum()){
                                    // Goods without specs send an empty spec string.
                                    addCart(goodsinfo.optString("id"),"",ads_num.getNum(),goodsinfo.optString("storePrice"));
                                    finish();
                                }else{
                                    ToastUtil.showMessage(act,"商品库存不足");
                                }
                            }
                        }
                    }else{
                        ToastUtil.showMessage(act,"请选择商品数量");
                    }
            }
        }
    };
}
