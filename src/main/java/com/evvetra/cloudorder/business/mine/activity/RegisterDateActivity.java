/*
 * Collects a dealer's application data (company, optional parent dealer, business-license photo,
 * shop, bank, sales brands, delivery area, address and coordinates) and sends it to the server as
 * a draft, a first submission or a modification request. onCreate reads the "type" and "hideTop"
 * extras, refreshes the local area table, binds the views, and, depending on type and the stored
 * audit status, starts location and loads the existing dealer record and the delivery-area list.
 * Click handlers, network callbacks and onActivityResult fill shared fields such as dPid,
 * dPdIdStatus, dAreaId, dBusinessLicenseImgId, dStoreLight, lat/lon, map and dealerAreaIds, and
 * save() reads them all when the user saves or submits. The photo path runs from PhotoView to the
 * camera or gallery, then to onActivityResult and the upload in getImageToView; the delivery-area
 * path runs from ChoosePeisongActivity to onActivityResult(PEISONG) and then setPeisong.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.BaseDBHelper;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.location.LocationActivity;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpFileRequest;
import com.evvetra.cloudorder.base.util.FileUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.ToastUtil;
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.widget.AutoWrapView;
import com.evvetra.cloudorder.base.widget.CitiesChooseNetView;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mall.view.PayTypeView;
import com.evvetra.cloudorder.business.mine.dao.AddressDao;
import com.evvetra.cloudorder.business.mine.model.Address;
import com.evvetra.cloudorder.business.mine.model.Peisong;
import com.evvetra.cloudorder.business.mine.request.AddressRequest;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.view.PhotoView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交资料审核 / 企业资料修改
 */

public class RegisterDateActivity extends BaseActivity {

    private TextView tv_result;//审核意见


    private ImageView iv_license;//营业执照
    private EditText et_company_name, et_dealer_phone, et_shop_name,
            et_shop_person, et_bank_name, et_bank_person, et_bank_phone,
            et_service_name, et_service_phone, et_wall, et_door, et_dStoreHeight, et_dStoreWidth;
    private TextView tv_save, tv_submit;
    private TextView tv_dealer_name, tv_shop_phone;
    private TextView tv_lamp, tv_dealer, tv_area, tv_peisong_content;
    /**
     * Holds this activity and is assigned at the start of onCreate, before any listener or request
     * uses it as a context.
     */
    private Activity act;
    private LinearLayout ll_top_dealer, ll_result, ll_liscense, ll_peisong;
    private RelativeLayout rl_lamp, rl_dealer, rl_area, rl_addr, rl_peisong;
    private CitiesChooseNetView citiesChooseView; // 地区选择
    private EditText et_addr;
    private AutoWrapView autoWrapView;//销售类型

    /**
     * Request codes routed by onActivityResult: the gallery pick returns under 1 and the camera
     * under 2; the crop started by startPhotoZoom returns under 0.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final String shotPath = Environment.getExternalStorageDirectory() + "/cloudOrder";
    private static final int RESULT_REQUEST_CODE = 0;
    /**
     * Request code whose result onActivityResult treats as the delivery-area selection, replacing
     * cityList and set.
     */
    public static final int PEISONG = 5;

    /**
     * Filled together with the codes below by chooselistener or initAddr; the names are handed
     * back to the area picker as its defaults and, with the codes, to ChoosePeisongActivity.
     */
    private String proviceName, cityName, areaName;// 临时地址名称
    private String proviceCode, cityCode, areaCode; // 临时地址code
    /**
     * locListener also writes the full address string into city; chooselistener and initAddr later
     * overwrite it.
     */
    private String province = "", city = "", area = ""; // 记录省市区
    /**
     * "0" means no parent. The value comes from showDealer or from the phone lookup in
     * initTopDealer, and save forces it to "0" when the user answered "否".
     */
    private String dPid;//上级分销商id
    private String dAreaId;// 所属地区id
    /**
     * "1" means yes and "-1" means no; showDealer shows the "请选择" prompt for an empty value or
     * "0".
     */
    private String dStoreLight;//是否点亮爆闪灯
    /**
     * Set only by a successful upload in getImageToView or loaded by showDealer; a submission
     * treats null, empty or "0" as not uploaded.
     */
    private String dBusinessLicenseImgId;//营业执照图片id
    /**
     * Remembers the PhotoView choice (1 for camera, anything else for gallery) so that the
     * permission result with code 5 can open the right source.
     */
    private static int imgType = 0;
    /**
     * Comes from the "type" extra. 0 is a first submission: location starts and existing data is
     * not loaded. Any non-zero value loads the existing dealer record, and 2 also changes the
     * title, the step bar, the back action and the save flow.
     */
    private int type = 0; // type等于2 表示资料修改
    /**
     * Sent to the server as the string "1" or "-1"; when it is -1, save skips the parent-dealer
     * checks and sends dPid "0".
     */
    private int dPdIdStatus = 1;//是上级分销商 1 否 -1
    /**
     * cityList holds the chosen delivery cities, each with its districts. set collects the ids
     * that setPeisong joins into dealerAreaIds; the LinkedHashSet keeps first-seen order and drops
     * duplicate ids.
     */
    List<Peisong.City> cityList = new ArrayList<>();
    Set<String> set = new LinkedHashSet<>();
    private int hideTop = 0;//隐藏顶部导航条
    private String dealerAreaIds;//配送区域id集合，逗号分隔
    LocationClient mLocClient;
    /**
     * Passed to the server unchanged. Value 1 (draft) skips all validation in save, 2 is a first
     * submission and 3 a modification; after success, 1 only shows a toast.
     */
    private int saveType;//1.保存  2.提交  3.修改后提交

    private PhotoView photoView;

    long picName;
    /**
     * Static so the camera target survives while the camera app is in front. If it is null when
     * the result arrives, it is rebuilt from the path stored under Constants.FILE_PATH.
     */
    static File tempFilepath;
    /**
     * The image that getImageToView compresses and uploads: the gallery result URI, the camera
     * file, or the crop output.
     */
    static Uri uritempFile;


    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view; every clickable row and button in initView
            // registers this same listener.
            switch (v.getId()) {
                case R.id.layout_back:// 返回按钮
                    // Outside modification mode, going back clears the remembered password and
                    // opens the login screen, so the user has to sign in again. In mode 2 the
                    // activity just closes.
                    if (type != 2) {
                        SPUtil.putString(Constants.SP_REMEMBER_LOGIN_PASSWORD, "");
                        Intent intent = new Intent(act, LoginActivity.class);
                        startActivity(intent);
                    }
                    act.finish();
                    break;
                case R.id.ll_liscense:// 营业执照
                    photoView.show();
                    break;
                case R.id.rl_area:// 选择所属地区
                    if (citiesChooseView != null) {

                        // Passes the last chosen names so the picker opens on the current
                        // selection; before any choice, or before initAddr has answered, they are
                        // null.
                        citiesChooseView.setDefalut(proviceName, cityName, areaName);
                        citiesChooseView.show();
                    }
                    break;
                case R.id.rl_addr:
                    // From API 23 on, a missing fine-location grant triggers a request for coarse
                    // and fine location with code 2 and stops here. onRequestPermissionsResult
                    // opens LocationActivity once the first permission is granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED) {
                            //进入到这里代表没有权限.

                            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                            return;
                        } else {
                            // LocationActivity answers under LOCATION (4); its result fills lat,
                            // lon and the address field.
                            startActivityForResult(new Intent(act, LocationActivity.class), LOCATION);
                        }
                    } else {
                        startActivityForResult(new Intent(act, LocationActivity.class), LOCATION);
                    }

                    break;
                case R.id.rl_dealer:// 是否经销商
                    // PayTypeView is reused as a two-option chooser labelled "是" and "否"; position
                    // 1 is the first label.
                    PayTypeView payTypeView = new PayTypeView(act, R.id.ll_main, new PayTypeView.PaymentSelectListener() {
                        @Override
                        public void photoSelected(int potion) {
                            if (potion == 1) {
                                tv_dealer.setText("是");
                                ll_top_dealer.setVisibility(View.VISIBLE);
                                dPdIdStatus = 1;
                                // Once the phone field holds exactly 11 characters, the parent
                                // dealer is looked up by that number. initTopDealer then fills the
                                // company name and dPid.
                                et_dealer_phone.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if (et_dealer_phone.getText().length() == 11) {
                                            String dealerPhone = et_dealer_phone.getText().toString();
                                            initTopDealer(dealerPhone);
                                        }
                                    }
                                });
                            } else {
                                tv_dealer.setText("否");
                                // Hiding the parent section and setting -1 makes save replace dPid
                                // with "0" and skip the parent-phone checks.
                                ll_top_dealer.setVisibility(View.GONE);
                                dPdIdStatus = -1;
                            }
                        }
                    });
                    payTypeView.setText("是", "否");
                    payTypeView.show();
                    break;
                case R.id.rl_lamp:// 是否点亮爆闪灯
                    PayTypeView payView = new PayTypeView(act, R.id.ll_main, new PayTypeView.PaymentSelectListener() {
                        @Override
                        public void photoSelected(int potion) {
                            if (potion == 1) {
                                tv_lamp.setText("是");
                                // Uses the same "1"/"-1" encoding that showDealer reads back from
                                // dStoreLight.
                                dStoreLight = "1";
                            } else {
                                tv_lamp.setText("否");
                                dStoreLight = "-1";
                            }
                        }
                    });
                    payView.setText("是", "否");
                    payView.show();
                    break;
                case R.id.rl_peisong://配送区域
                    // The delivery-area picker needs the province and city codes from the area
                    // choice. An empty field or the placeholder text "选择地区" means no area was
                    // chosen yet.
                    if (StringUtil.isEmpty(tv_area.getText().toString().trim()) || "选择地区".equals(tv_area.getText().toString().trim())) {
                        ToastUtil.showMessage(act, "请先选择所属地区");
                    } else {
                        // Passes the current cityList and set so the picker starts from the
                        // existing selection; its answer comes back under PEISONG.
                        ChoosePeisongActivity.openChoosePeisongActivity(act, cityList, set, proviceCode, proviceName, cityCode, cityName);
                    }
                    break;
                case R.id.tv_save:// 保存 可先不填写，需提交标记
                    // A draft save: save() skips every validation and sends whatever has been
                    // entered.
                    saveType = 1;
                    save();
                    break;
                case R.id.tv_submit:// 提交
                    // In modification mode a submission is sent as 3; otherwise as 2. Both go
                    // through the full validation in save().
                    if (type == 2) {
                        saveType = 3;
                    } else {
                        saveType = 2;
                    }
                    save();
                    break;
            }

        }
    };


    /**
     * Maps each brand code to 0 (unselected) or 1 (selected); save joins the codes marked 1.
     * nameMap maps the same codes to their tag views so that showDealer can highlight stored
     * brands. initSaleType fills both.
     */
    private Map<String, Integer> map = new HashMap<>(); // 销售类型
    private Map<String, TextView> nameMap = new HashMap<>();

    View.OnClickListener brandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the brand code set in initSaleType. The click flips its entry between 0
            // and 1 and swaps the red selected border and text for the grey unselected ones.
            String name = v.getTag().toString();
            int flag = map.get(name);

            if (flag == 0) {
                map.put(name, 1);
                v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
                ((TextView) v).setTextColor(Color.parseColor("#ed1236"));
            } else {
                map.put(name, 0);
                v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                ((TextView) v).setTextColor(Color.parseColor("#333333"));
            }
        }

    };
    /**
     * Request code for LocationActivity, used both by the address row and by the permission result
     * with code 2.
     */
    private static final int LOCATION = 4;
    private Double lon;// 经度
    private Double lat;// 纬度
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;


    /**
     * 注册定位监听
     */
    private BDLocationListener locListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix writes the address string into the address field and updates the
            // coordinates that submit sends. A null location leaves everything unchanged.
            if (location != null) {
                city = location.getAddrStr();
                lat = location.getLatitude();
                lon = location.getLongitude();
                et_addr.setText(city);
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    };
    /**
     * Per-parent counters used by initAddress to number cities and districts within their parent,
     * starting at 0.
     */
    private Map<String, Integer> citySeq = new ArrayMap<>();
    private Map<String, Integer> AreaSeq = new ArrayMap<>();

    /**
     * 地址选择回调
     */
    CitiesChooseNetView.CitiesChooseListener chooselistener = new CitiesChooseNetView.CitiesChooseListener() {
        @Override
        public void OnCityChoose(Address proviceJson, Address cityJson, Address areaJson) {
            // Stores the names for display and the aid values as codes. dAreaId becomes the
            // district id sent by submit, so choosing an area also satisfies the area check in
            // save.
            province = proviceJson.getName();
            city = cityJson.getName();
            area = areaJson.getName();
            dAreaId = areaJson.getAid();
            // Shows the three names separated by single spaces, the same format that initAddr
            // writes from the server response.
            tv_area.setText(province + " " + city + " " + area);
            // 临时地址
            proviceCode = proviceJson.getAid();
            proviceName = proviceJson.getName();
            cityCode = cityJson.getAid();
            cityName = cityJson.getName();
            areaCode = areaJson.getAid();
            areaName = areaJson.getName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_register_date);
        // Refreshes the local area table before the area picker can be opened.
        initAddress();
        Intent intent = getIntent();
        // The extras are read before initView because initView uses type for the title and for
        // deciding whether to attach the phone watcher.
        if (intent.hasExtra("type")) {
            type = intent.getIntExtra("type", 0);
        }
        if (intent.hasExtra("hideTop")) {
            hideTop = intent.getIntExtra("hideTop", 0);
        }
        initView();
        // hideTop 0 keeps the registration step bar and colours it; any other value hides the bar
        // and its title.
        if (hideTop == 0) {
            initViewTop();
        } else {
            findViewById(R.id.register_top).setVisibility(View.GONE);
            findViewById(R.id.tv_title_top).setVisibility(View.GONE);
        }

        // Location starts for a first submission or when the stored audit status is 1. That status
        // is the one saved on a previous run, because initDealer refreshes it asynchronously
        // afterwards.
        if (type == 0 || SPUtil.getInt(Constants.SP_DEALER_AUDIT_STATUS, 0) == 1) {
            initBaiduMap();
        }
        // Any non-zero type loads the existing dealer record into the form.
        if (type != 0) {
            initDealer();
        }
        if (type == 2) {
            tv_save.setVisibility(View.GONE);
            // In modification mode there is no draft save. A stored modify-audit status of 1 also
            // makes submit unclickable and grey.
            int dealerModifyAuditStatus = SPUtil.getInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, 0);
            if (dealerModifyAuditStatus == 1) {
                tv_submit.setClickable(false);
                tv_submit.setBackgroundColor(Color.parseColor("#b2b2b2"));
            }

        } else {
            tv_save.setVisibility(View.VISIBLE);
        }
        // The photo picker and the delivery-area download are set up last, after every view they
        // touch has been bound.
        initPhoto();
        getPeisongData();
    }


    private void initPhoto() {
        // Position 1 opens the camera; any other position opens the gallery. From API 23 on, a
        // missing camera, write-storage or read-storage grant triggers a request for camera and
        // write storage with code 5, and onRequestPermissionsResult then resumes the chosen
        // source.
        photoView = new PhotoView(act, R.id.ll_main, new PhotoView.PhotoSelectListener() {
            @Override
            public void photoSelected(int potion) {
                if (Build.VERSION.SDK_INT >= 23) {
                    imgType = potion;
                    int checkCall = act.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
                    int checkCall1 = act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int checkCall2 = act.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (checkCall == PackageManager.PERMISSION_DENIED || checkCall1 == PackageManager.PERMISSION_DENIED || checkCall2 == PackageManager.PERMISSION_DENIED) {
                        //进入到这里代表没有权限.

                        ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        return;
                    } else {
                        if (potion == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String filePath = FileUtil.getTempFilePath();
                            // The temp path is also stored in preferences so the camera result can
                            // rebuild tempFilepath if the static field was lost while the camera
                            // was open.
                            SPUtil.putString(Constants.FILE_PATH, filePath);
                            tempFilepath = new File(filePath);
                            // 指定调用相机拍照后照片的储存路径
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(tempFilepath));

                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        } else {
                            picName = System.currentTimeMillis();
                            // The gallery answers with the chosen image URI in data.getData(),
                            // which onActivityResult copies into uritempFile.
                            Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        }
                    }
                } else {
                    // Below API 23 runtime permissions are not requested, so the same two branches
                    // run directly.
                    if (potion == 1) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String filePath = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, filePath);
                        tempFilepath = new File(filePath);
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFilepath));

                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        picName = System.currentTimeMillis();
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    }
                }
            }
        });
    }


    /**
     * Launches the system crop action for a square 200 by 200 JPEG written to small.jpg at the
     * root of external storage. The result arrives under RESULT_REQUEST_CODE (0), where
     * getImageToView uploads the cropped file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // Overwrites uritempFile so that the later upload reads the crop output instead of the
        // source image.
        uritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        Log.i("register_photo", "图片路径" + uritempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }


    public void getImageToView() {
        try {

            // Turns uritempFile into a file path, compresses it into a new file tagged "register"
            // and uploads that single file. Any exception raised on the way, for example while
            // resolving or compressing the file, ends in the failure toast in the catch block.
            String path = UtilMethod.comPressNewPath(UtilMethod.getRealFilePath(act, uritempFile), "register");
            File[] files2 = new File[1];
            files2[0] = new File(path);
            ProgressDialog.showProgressDialog(act, null);
            HttpFileRequest.uploadFile("baseUser", 1, files2, new HttpFileRequest.FileRequestListener() {
                @Override
                public void onComplete(String path) {
                    // The callback gets the stored file id. Null or "0" means the upload failed;
                    // otherwise the id is kept for submission and the image is loaded into the
                    // license view.
                    if (path != null && !"0".equals(path)) {
                        dBusinessLicenseImgId = path;
                        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + path, iv_license, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
                    } else {
                        Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }, act);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 初始化经销商信息
     */
    private void initDealer() {
        // Fetches the dealer record for the logged-in user id and stores its audit status and
        // modify-audit status. When the modify status is 1 and the screen is in modification mode,
        // it loads the data from the pending modification; otherwise it loads the current dealer
        // record. Both results go to showDealer.
        MineRequest.selectDealerInfoByUserId(SPUtil.getString(Constants.SP_LOGIN_USERID), act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            int dAuditStatus = data.optInt("dAuditStatus"); // 审核状态
                            SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                            int dModifyAuditStatus = data.optInt("dModifyAuditStatus"); // 修改审核状态
                            SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);

                            SPUtil.putInt(Constants.SP_DEALER_AUDIT_STATUS, dAuditStatus);
                            SPUtil.putInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, dModifyAuditStatus);
                            // Reads back the value that was just stored, so the choice depends on
                            // this response, not on an earlier run.
                            if (SPUtil.getInt(Constants.SP_DEALER_MODIFY_AUDIT_STATUS, 0) == 1 && type == 2) {
                                MineRequest.getDealerInfoByDealerIdForModifyAduit(SPUtil.getString(Constants.SP_DEALER_DID), act, new HttpCompleteListener() {
                                    @Override
                                    public void onHttpComplete(int what, Object obj) {
                                        if (what == 1) {
                                            JSONObject result = (JSONObject) obj;
                                            if (result.optInt("returnCode") == 1) {
                                                JSONObject data = result.optJSONObject("data");
                                                if (data != null) {
                                                    showDealer(data);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                MineRequest.getDealerInfoByDealerId(SPUtil.getString(Constants.SP_DEALER_DID), act, new HttpCompleteListener() {
                                    @Override
                                    public void onHttpComplete(int what, Object obj) {
                                        if (what == 1) {
                                            JSONObject result = (JSONObject) obj;
                                            if (result.optInt("returnCode") == 1) {
                                                JSONObject data = result.optJSONObject("data");
                                                if (data != null) {

                                                    showDealer(data);
                                                }
                                            }

                                        }
                                    }
                                });
                            }

                        }
                    }
                }

            }
        });

    }

    private void showDealer(JSONObject obj) {
        // Copies the server fields into the form. optString gives "" for missing keys, so absent
        // fields show as empty text.
        et_addr.setText(obj.optString("dAddress"));
        et_company_name.setText(obj.optString("dCompanyName"));


        String dAuditContent = obj.optString("dAuditContent");//提交资料未通过的审核说明
        String dModifyAuditContent = obj.optString("dModifyAuditContent");//资料修改未通过的审核说明

        // Trimming turns a whitespace-only comment into "", so the checks below hide the result
        // panel instead of showing blank text.
        if (dAuditContent != null && !"".equals(dAuditContent)) {
            dAuditContent = dAuditContent.trim();
        }
        if (dModifyAuditContent != null && !"".equals(dModifyAuditContent)) {
            dModifyAuditContent = dModifyAuditContent.trim();
        }

        // An audit status of 1 or 2 with a comment shows the audit comment. Status 3 then decides
        // again from the modify fields: for example, dAuditStatus 3 with dModifyAuditStatus 1 and
        // a non-empty dModifyAuditContent shows that content; any other combination under status 3
        // hides the panel.
        if ((obj.optInt("dAuditStatus") == 1 || obj.optInt("dAuditStatus") == 2) && !"".equals(dAuditContent)) {
            tv_result.setText(dAuditContent);
            ll_result.setVisibility(View.VISIBLE);
        } else {
            ll_result.setVisibility(View.GONE);
        }
        if (obj.optInt("dAuditStatus") == 3) {
            if (obj.optInt("dModifyAuditStatus") == 1 && !"".equals(dModifyAuditContent)) {
                tv_result.setText(dModifyAuditContent);
                ll_result.setVisibility(View.VISIBLE);
            } else {
                ll_result.setVisibility(View.GONE);
            }
        }


        dPid = obj.optString("dPid");
        // With no parent ("0"), a stored audit status of 1 still shows the parent section answered
        // "是" so that the user can enter one; any other status shows "否".
        if (dPid == null || "0".equals(dPid)) {
            if (SPUtil.getInt(Constants.SP_DEALER_AUDIT_STATUS, 0) == 1) {
                dPdIdStatus = 1;
                tv_dealer.setText("是");
                ll_top_dealer.setVisibility(View.VISIBLE);
            } else {
                dPdIdStatus = -1;
                tv_dealer.setText("否");
                ll_top_dealer.setVisibility(View.GONE);
            }

        } else {
            // With a parent id, its company name and phone are fetched asynchronously by
            // queryParentInfoByPid.
            dPdIdStatus = 1;
            queryParentInfoByPid(dPid);
            tv_dealer.setText("是");
            ll_top_dealer.setVisibility(View.VISIBLE);
        }

        dBusinessLicenseImgId = obj.optString("dBusinessLicenseImgId");
        ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + dBusinessLicenseImgId, iv_license, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
        et_bank_name.setText(obj.optString("dBankName"));
        et_bank_person.setText(obj.optString("dBankUserName"));
        et_bank_phone.setText(obj.optString("dBankCard"));
        et_shop_name.setText(obj.optString("dShopName"));
        et_shop_person.setText(obj.optString("dContactName"));
        et_service_name.setText(obj.optString("dBusinessUserName"));
        et_service_phone.setText(obj.optString("dBusinessUserMobile"));
        et_wall.setText(obj.optString("dStoreTie"));
        et_door.setText(obj.optString("dStoreSize"));
        // Decodes the stored light flag with the same "1"/"-1" encoding the chooser writes. An
        // empty value or "0" shows the prompt; any other value leaves the label unchanged.
        dStoreLight = obj.optString("dStoreLight");
        et_dStoreWidth.setText(obj.optString("dStoreWidth"));
        et_dStoreHeight.setText(obj.optString("dStoreHeight"));
        if (dStoreLight == null || "".equals(dStoreLight) || "0".equals(dStoreLight)) {
            tv_lamp.setText("请选择");
        } else if ("1".equals(dStoreLight)) {
            tv_lamp.setText("是");
        } else if ("-1".equals(dStoreLight)) {
            tv_lamp.setText("否");
        }
        dAreaId = obj.optString("dAreaId");

        //将已分配的品牌标为选中
        if (obj.has("dExt3")) {
            String dBrand = obj.optString("dExt3");
            if (dBrand != null) {
                String[] brands = dBrand.split(",");
                for (String brand : brands) {
                    if (StringUtil.isNotEmpty(brand)) {
                        TextView v = nameMap.get(brand);
                        if (v != null) {
                            v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
                            v.setTextColor(Color.parseColor("#ed1236"));
                            map.put(brand, 1);
                        }
                    }
                }
            }
        }

        // optDouble gives NaN for missing keys, and submit would then send the text "NaN" for the
        // coordinates.
        lat = obj.optDouble("dLat");
        lon = obj.optDouble("dLon");
        // Resolves the stored district id into names and codes so the area label, the picker
        // defaults and the delivery-area prerequisite are filled.
        initAddr(dAreaId);
    }


    /**
     * initSaleType:(初始化销售类型). <br/>
     */
    private void initSaleType() {
        // Each entry of data.dataKey becomes a clickable tag in the wrap view, keyed by its DCode
        // and labelled with dName. Each tag starts unselected (0 in map), is 50 px high and uses
        // brandClick to toggle.
        MineRequest.querySaleBrand(act, new HttpCompleteListener() {

            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            JSONArray brands = data.optJSONArray("dataKey");
                            for (int i = 0; i < brands.length(); i++) {
                                JSONObject brand = brands.optJSONObject(i);
                                TextView view = new TextView(act);
                                nameMap.put(brand.optString("DCode"), view);
                                view.setTag(brand.optString("DCode"));
                                map.put(brand.optString("DCode"), 0);
                                view.setText(brand.optString("dName"));
                                view.setTextSize(14);
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        50);
                                view.setLayoutParams(layoutParams);
                                view.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                                view.setTextColor(Color.parseColor("#333333"));
                                view.setOnClickListener(brandClick);
                                autoWrapView.addView(view);

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询省市区
     */
    private void initAddr(String dAreaId) {
        // Asks the server for the province and city above the given district id, then fills the
        // label and the code/name fields that the area picker and ChoosePeisongActivity use.
        MineRequest.queryAreaParentByAreaId(dAreaId, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONObject data = result.optJSONObject("data");
                        // This local variable shadows the field area, so the assignment below
                        // changes only the local; areaCode receives the district code taken from
                        // it.
                        String area = data.optString("provinceName") + " " + data.optString("cityName") + " " + data.optString("areaName");
                        tv_area.setText(area);
                        province = data.optString("province");
                        city = data.optString("city");
                        area = data.optString("area");

                        proviceCode = province;
                        proviceName = data.optString("provinceName");
                        cityCode = city;
                        cityName = data.optString("cityName");
                        areaCode = area;
                        areaName = data.optString("areaName");
                    }
                }
            }
        });
    }


    /**
     * 根据pid查询上级经销商信息
     */
    private void queryParentInfoByPid(String pId) {
        // Loads the parent dealer by id and shows its company name and contact mobile. The watcher
        // is added after setText, so this fill does not trigger it; later edits that reach 11
        // characters look up a parent again.
        MineRequest.getDealerInfoByDealerId(pId, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONObject dealer = result.optJSONObject("data");
                        tv_dealer_name.setText(dealer.optString("dCompanyName"));
                        et_dealer_phone.setText(dealer.optString("dContactMobile"));
                        et_dealer_phone.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (et_dealer_phone.getText().length() == 11) {
                                    String dealerPhone = et_dealer_phone.getText().toString();
                                    initTopDealer(dealerPhone);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * From API 23 on, a missing fine-location grant triggers a request with code 7 and stops here;
     * onRequestPermissionsResult calls this method again once the grant is given. Otherwise the
     * client is configured and started, its fixes go to locListener, and onDestroy stops it.
     */
    private void initBaiduMap() {
        //6.0以上版本获取权限
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED) {
                //进入到这里代表没有权限.

                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 7);
                return;
            }
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(locListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 设置是否打开GPS
        // Coordinates are reported in this coordinate type and submitted unchanged.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);// 设置是否需要地址消息
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Binds every view and click listener. The title depends on type. initSaleType runs last
     * because it adds tag views to autoWrapView, which is bound just before.
     */
    private void initView() {
        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        if (type == 2) {
            ((TextView) findViewById(R.id.title_txt)).setText("企业资料");
        } else {
            ((TextView) findViewById(R.id.title_txt)).setText("提交资料审核");
        }
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_dealer_phone = (EditText) findViewById(R.id.et_dealer_phone);
        // The parent-phone watcher is attached up front only for a first submission or when the
        // stored audit status is 1; the other cases attach it through the "是" choice or
        // queryParentInfoByPid.
        if (type == 0 || SPUtil.getInt(Constants.SP_DEALER_AUDIT_STATUS, 0) == 1) {
            et_dealer_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (et_dealer_phone.getText().length() == 11) {
                        String dealerPhone = et_dealer_phone.getText().toString();
                        initTopDealer(dealerPhone);
                    }
                }
            });
        }
        et_shop_name = (EditText) findViewById(R.id.et_shop_name);
        et_shop_person = (EditText) findViewById(R.id.et_shop_person);
        tv_shop_phone = (TextView) findViewById(R.id.tv_shop_phone);
        // The contact phone is prefilled from the remembered login in a non-editable view; a
        // submission requires it to have 11 characters.
        tv_shop_phone.setText(SPUtil.getString(Constants.SP_REMEMBER_LOGIN));
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_door = (EditText) findViewById(R.id.et_door);
        et_wall = (EditText) findViewById(R.id.et_wall);

        et_bank_name = (EditText) findViewById(R.id.et_bank_name);
        et_bank_person = (EditText) findViewById(R.id.et_bank_person);
        et_bank_phone = (EditText) findViewById(R.id.et_bank_phone);

        et_service_name = (EditText) findViewById(R.id.et_service_name);
        et_service_phone = (EditText) findViewById(R.id.et_service_phone);

        et_dStoreWidth = (EditText) findViewById(R.id.et_dStoreWidth);
        et_dStoreHeight = (EditText) findViewById(R.id.et_dStoreHeight);
        tv_dealer_name = (TextView) findViewById(R.id.tv_dealer_name);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(clickListener);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(clickListener);
        tv_lamp = (TextView) findViewById(R.id.tv_lamp);
        tv_dealer = (TextView) findViewById(R.id.tv_dealer);
        // 地区选择
        tv_area = (TextView) findViewById(R.id.tv_area);

        iv_license = (ImageView) findViewById(R.id.iv_license);

        rl_dealer = (RelativeLayout) findViewById(R.id.rl_dealer);
        rl_dealer.setOnClickListener(clickListener);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setOnClickListener(clickListener);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        rl_addr.setOnClickListener(clickListener);
        rl_lamp = (RelativeLayout) findViewById(R.id.rl_lamp);
        rl_lamp.setOnClickListener(clickListener);

        ll_top_dealer = (LinearLayout) findViewById(R.id.ll_top_dealer);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        // 营业执照
        ll_liscense = (LinearLayout) findViewById(R.id.ll_liscense);
        ll_liscense.setOnClickListener(clickListener);


        // The area picker reports its choice to chooselistener.
        citiesChooseView = new CitiesChooseNetView(act, R.id.ll_main,
                chooselistener);


        // 销售类型
        autoWrapView = (AutoWrapView) findViewById(R.id.aw_sale_type);

        //配送区域
        ll_peisong = (LinearLayout) findViewById(R.id.ll_peisong);
        rl_peisong = (RelativeLayout) findViewById(R.id.rl_peisong);
        rl_peisong.setOnClickListener(clickListener);
        tv_peisong_content = (TextView) findViewById(R.id.tv_peisong_content);
        initSaleType();
    }


    /**
     * 根据手机号码查询上级经销商信息
     */
    private void initTopDealer(String dealerPhone) {
        // Clears the old company name first, so a failed lookup leaves the name empty and save
        // rejects the parent. A valid number takes the first dealer in the result: its company
        // name is shown and its dId becomes dPid. An empty result or a non-1 returnCode gives the
        // "not found" toast.
        tv_dealer_name.setText("");
        if (StringUtil.isMobileNO(dealerPhone)) {
            MineRequest.queryDealerListNoPage(act, dealerPhone, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1 && obj != null) {
                        JSONObject result = (JSONObject) obj;

                        if (result.optInt("returnCode", 0) == 1) {
                            JSONArray data = result.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                JSONObject dealer = data.optJSONObject(0);
                                tv_dealer_name.setText(dealer.optString("dCompanyName"));
                                dPid = dealer.optString("dId");
                            } else {
                                ToastUtil.showMessage(act, "没有查询到相关经销商信息");
                            }
                        } else {
                            ToastUtil.showMessage(act, "没有查询到相关经销商信息");
                        }
                    }
                }
            });
        } else {
            ToastUtil.showMessage(act, "请输入正确手机号");
        }
    }

    /**
     * dbAddress数据库操作
     */
    private void initAddress() {
        // Creates the address table if needed. createtime is stored in seconds, so an empty table
        // or one whose newest row is more than 86400 s (60*60*24) old is wiped and downloaded
        // again; otherwise the cached rows are kept.
        AddressDao dao = new AddressDao();
        SQLiteDatabase db = BaseDBHelper.getDatabase();
        String sql = "create table if not exists address (id INTEGER PRIMARY KEY AUTOINCREMENT, aid TEXT,apid TEXT,name TEXT,createtime INTEGER,type INTEGER,seq INTEGER)";
        db.execSQL(sql);
        long maxTime = dao.queryMaxCreateTime(db);
        long systemTime = System.currentTimeMillis() / 1000;
        if (systemTime - maxTime > 60 * 60 * 24) {
            //超过一天则删除全部地址后重新拉取
            dao.deleteAllAddress(db);
            AddressRequest.getAllAddress(act, new HttpCompleteListener() {
                @Override
                public void onHttpComplete(int what, Object obj) {
                    if (what == 1 && obj != null) {
                        JSONObject result = (JSONObject) obj;
                        if (result.optInt("returnCode", 0) == 1) {
                            JSONArray data = result.optJSONArray("data");
                            List<Address> list = new ArrayList<>();
                            // Provinces (areaLevel 0) are numbered in download order 0, 1, 2 and
                            // so on; cities (1) and districts (2) are numbered per parent id
                            // through citySeq and AreaSeq.
                            int j = 0;
                            for (int i = 0; i < data.length(); i++) {
                                Address address = new Address();
                                JSONObject item = data.optJSONObject(i);
                                if (item.optInt("areaLevel") == 0) {
                                    address.setSeq(j);
                                    address.setType(0);
                                    j++;
                                } else if (item.optInt("areaLevel") == 1) {//市
                                    address.setType(1);
                                    // The stored counter is never 0, so this branch means the
                                    // parent has been seen before. For example, the first city
                                    // under parent P gets seq 0 and the counter becomes 1; the
                                    // next city gets 1 and the counter becomes 2.
                                    if (citySeq.get(item.optString("areaParentId")) != null && citySeq.get(item.optString("areaParentId")) != 0) {
                                        address.setSeq(citySeq.get(item.optString("areaParentId")));
                                        citySeq.put(item.optString("areaParentId"), citySeq.get(item.optString("areaParentId")) + 1);
                                    } else {
                                        address.setSeq(0);
                                        citySeq.put(item.optString("areaParentId"), 1);
                                    }
                                } else if (item.optInt("areaLevel") == 2) {//区
                                    // This 0 is overwritten by either branch below, which picks
                                    // the district's position under its parent.
                                    address.setSeq(0);
                                    address.setType(2);
                                    if (AreaSeq.get(item.optString("areaParentId")) != null && AreaSeq.get(item.optString("areaParentId")) != 0) {
                                        address.setSeq(AreaSeq.get(item.optString("areaParentId")));
                                        AreaSeq.put(item.optString("areaParentId"), AreaSeq.get(item.optString("areaParentId")) + 1);
                                    } else {
                                        address.setSeq(0);
                                        AreaSeq.put(item.optString("areaParentId"), 1);
                                    }
                                }
                                address.setCreateDate(System.currentTimeMillis() / 1000);
                                address.setName(item.optString("areaName"));
                                address.setAid(item.optString("areaId"));
                                address.setApid(item.optString("areaParentId"));
                                list.add(address);
                            }
                            // Writes the rows in batches of 100 and then the remainder; for
                            // example, 250 rows are inserted as 100, 100 and 50.
                            List<Address> temp = new ArrayList<>();
                            for (Address address : list) {
                                temp.add(address);
                                if (temp.size() == 100) {
                                    dao.insertAddr(temp, db);
                                    temp = new ArrayList<>();
                                }
                            }
                            if (temp.size() > 0) {
                                dao.insertAddr(temp, db);
                            }

                        }
                    }
                }
            });

        }
    }


    /**
     * save:(保存并提交经销商申请资料). <br/>
     */
    private void save() {
        // 企业名称
        String dCompanyName = et_company_name.getText().toString();
        // 上级经销商联系人电话
        String dealerPhone = et_dealer_phone.getText().toString();
        // 上级经销商公司名称
        String dealerName = tv_dealer_name.getText().toString();
        // 门店名称
        String dShopName = et_shop_name.getText().toString();
        // 联系人姓名
        String dContactName = et_shop_person.getText().toString();
        // 联系人手机号码
        String contactMobile = tv_shop_phone.getText().toString();
        // 地址
        String dAddress = et_addr.getText().toString();
        // 门头
        String dStoreTie = et_wall.getText().toString();
        // 门面尺寸
        String dStoreSize = et_door.getText().toString();
        // 银行名称
        String dBankName = et_bank_name.getText().toString();
        // 持卡人名字
        String dBankUserName = et_bank_person.getText().toString();
        // 银行卡号
        String dBankCard = et_bank_phone.getText().toString();
        // 业务经理
        String dBusinessUserName = et_service_name.getText().toString();
        // 业务经理手机号
        String dBusinessUserMobile = et_service_phone.getText().toString();

        // Store height and width are sent as typed and are never validated.
        String dStoreHeight = et_dStoreHeight.getText().toString();

        String dStoreWidth = et_dStoreWidth.getText().toString();

        // Joins every brand code marked 1, each followed by a comma, in HashMap iteration order;
        // for example, codes A and B selected give "A,B,".
        StringBuffer brand = new StringBuffer();
        for (String name : map.keySet()) {
            if (1 == map.get(name)) {
                brand.append(name + ",");
            }
        }

        //判断提交的时候作相关校验，保存不作校验
        if (saveType != 1) {
            // Submissions (saveType 2 or 3) are validated in order, and the first failing check
            // shows its toast and returns without sending; drafts skip straight to submit.
            if(dCompanyName==null || dCompanyName.length() < 2 || dCompanyName.length() > 40){
                ToastUtil.showMessage(act,"企业名称为2到40个字符");
                return;
            }
            // Without a parent, dPid is forced to "0". With a parent, the phone must have exactly
            // 11 characters and initTopDealer must already have filled the company name.
            if (dPdIdStatus != 1) {
                dPid = "0";
            } else {
                if (dealerPhone == null || "".equals(dealerPhone)) {
                    ToastUtil.showMessage(act, "上级经销商手机号不能为空");
                    return;
                }
                if (dealerPhone.length() != 11) {
                    ToastUtil.showMessage(act, "上级经销商手机号格式不正确");
                    return;
                }
                if (dealerName.length() <= 0) {
                    ToastUtil.showMessage(act, "上级经销商企业名称不能为空");
                    return;
                }
            }
            // The license must have been uploaded or loaded, so that dBusinessLicenseImgId holds a
            // real file id.
            if (dBusinessLicenseImgId == null || "".equals(dBusinessLicenseImgId) || "0".equals(dBusinessLicenseImgId)) {
                ToastUtil.showMessage(act, "请上传营业执照");
                return;
            }
            if(dShopName==null || dShopName.length() < 2 || dShopName.length() > 40){
                ToastUtil.showMessage(act,"门店名称为2到40个字符");
                return;
            }
            if(dContactName==null || dContactName.length() < 2 || dContactName.length() > 40){
                ToastUtil.showMessage(act,"联系人姓名为2到40个字符");
                return;
            }
            if (contactMobile == null || contactMobile.length() != 11) {
                ToastUtil.showMessage(act, "请输入11位联系人手机号码");
                return;
            }

            if (dAddress == null || dAddress.length() == 0) {
                ToastUtil.showMessage(act, "请输入详细地址");
                return;
            }

            if (brand.toString().length() == 0) {
                ToastUtil.showMessage(act, "请选择代理蓄电池");
                return;
            }

            // The business manager's mobile is optional but must pass StringUtil.isMobileNO when
            // it is given.
            if (!StringUtil.isEmpty(dBusinessUserMobile) && !StringUtil.isMobileNO(dBusinessUserMobile)) {
                ToastUtil.showMessage(act, "请输入正确的业务经理手机号码");
                return;
            }

            // dealerAreaIds is built by setPeisong; it is empty or null when no delivery area was
            // loaded or chosen.
            if(StringUtil.isEmpty(dealerAreaIds)){
                ToastUtil.showMessage(act, "请选择配送区域");
                return;
            }
            // With no district id, "0" is sent and the user must confirm that the province, city
            // and district are written into the detailed address. The request goes out only from
            // sure(), with the values captured at this point, and the early return prevents a
            // second send.
            if (dAreaId == null || "0".equals(dAreaId)) {
                dAreaId = "0";
                new ConfirmDialog(act, R.id.ll_main,
                        "请务必将省市区信息填入详细地址中，若已填写请确定，若未填写请填写后提交！",
                        new ConfirmDialog.Confirm() {
                            @Override
                            public void sure() {
                                submit(dCompanyName, dBankName, dBankUserName, dBankCard, dContactName, dShopName, contactMobile, dAddress, dBusinessUserName, dBusinessUserMobile, dStoreTie, dStoreSize, brand.toString(), dStoreHeight, dStoreWidth, dealerAreaIds);
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                return;
            }
        }

        // Reached for drafts, and for submissions that passed every check and have a district id.
        submit(dCompanyName, dBankName, dBankUserName, dBankCard, dContactName, dShopName, contactMobile, dAddress, dBusinessUserName, dBusinessUserMobile, dStoreTie, dStoreSize, brand.toString(), dStoreHeight, dStoreWidth, dealerAreaIds);

    }


    private void submit(String dCompanyName, String dBankName, String dBankUserName, String dBankCard, String dContactName, String dShopName, String contactMobile, String dAddress, String dBusinessUserName, String dBusinessUserMobile, String dStoreTie, String dStoreSize, String dBrand, String dStoreHeight, String dStoreWidth, String dealerAreaIds) {
        // lon and lat are joined into strings, so a null coordinate is sent as "null" and a
        // missing one from optDouble as "NaN".
        MineRequest.submitDealerInfoForApp(dPid, dPdIdStatus + "", dBusinessLicenseImgId, dCompanyName, dBankName, dBankUserName, dBankCard, dContactName, dShopName, contactMobile, dAreaId, dAddress, lon + "", lat + "", dBusinessUserName, dBusinessUserMobile, dStoreTie, dStoreSize, dStoreLight, dBrand, saveType, act, dStoreHeight, dStoreWidth, dealerAreaIds, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {

                        // On returnCode 1: outside modification mode a submission opens the
                        // success screen and closes this one, while a draft only shows a toast. In
                        // mode 2 submit is disabled, the refresh action is broadcast, and the
                        // screen closes after 1000 ms.
                        if (type != 2) {
                            if (saveType != 1) {
                                Intent intent = new Intent(act, RegisterSubmitSuccActivity.class);
                                startActivity(intent);
                                act.finish();
                            } else {
                                ToastUtil.showMessage(act, "保存成功");
                            }

                        } else {
                            ToastUtil.showMessage(act, "资料修改申请提交成功，请等待审核");
                            tv_submit.setClickable(false);

                            //发送刷新广播
                            sendBroadcast(new Intent("com.evvetra.business.company.refresh"));

                            //延时关闭页面
                            new Handler() {
                            }.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    act.finish();
                                }
                            }, 1000);
                        }
                    } else {
                        // A response with any other returnCode shows "保存失败"; a response where what
                        // is not 1 or obj is null is ignored silently.
                        ToastUtil.showMessage(act, "保存失败");
                    }
                }
            }
        });
    }


    /**
     * Colours the step bar up to step 2; modification mode also colours step 3 and its connector.
     */
    private void initViewTop() {
        ((TextView) findViewById(R.id.tv_step2_name)).setTextColor(Color.parseColor("#ed1236"));
        findViewById(R.id.v_step1_right).setBackgroundColor(Color.parseColor("#ed1236"));

        findViewById(R.id.tv_step2).setBackgroundResource(R.drawable.oval_shape_red);

        findViewById(R.id.v_step2_left).setBackgroundColor(Color.parseColor("#ed1236"));


        if (type == 2) {//资料修改时点亮第三步
            ((TextView) findViewById(R.id.tv_step3_name)).setTextColor(Color.parseColor("#ed1236"));

            findViewById(R.id.v_step2_right).setBackgroundColor(Color.parseColor("#ed1236"));

            findViewById(R.id.v_step3_left).setBackgroundColor(Color.parseColor("#ed1236"));

            findViewById(R.id.tv_step3).setBackgroundResource(R.drawable.oval_shape_red);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The crop result is uploaded whenever storage is present; resultCode is not checked
            // here.
            case RESULT_REQUEST_CODE:
                if (FileUtil.checkSDCard()) {
                    getImageToView();
                } else {
                    Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }

                break;
            case IMAGE_REQUEST_CODE:
                // The gallery result is used whenever data is non-null; the chosen URI replaces
                // uritempFile before the upload.
                if (data != null) {
                    uritempFile = data.getData();
                    getImageToView();
                }

                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (FileUtil.checkSDCard()) {
                    // The static field can be null after the process was recreated while the
                    // camera was open; the path saved in preferences restores it.
                    if (tempFilepath == null) {
                        String filePath = SPUtil.getString(Constants.FILE_PATH);
                        tempFilepath = new File(filePath);
                    }
                    uritempFile = Uri.fromFile(tempFilepath);
                    getImageToView();
                } else {
                    Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
            case LOCATION:
                if (data != null) {
                    // This local type shadows the field. Only a result whose extra type is 2 is
                    // applied, filling the coordinates and the address text.
                    int type = data.getIntExtra("type", 0);
                    if (type == 2) {
                        lat = data.getDoubleExtra("lat", 0);
                        lon = data.getDoubleExtra("lon", 0);
                        et_addr.setText(data.getStringExtra("addr"));
                    }
                }
                break;
            case PEISONG:
                if (data != null) {
                    // Replaces the selection with the list and set returned by the picker.
                    // setPeisong runs even when data is null, rebuilding the text and ids from the
                    // current cityList.
                    cityList.clear();
                    set.clear();
                    cityList = (List<Peisong.City>) data.getSerializableExtra("data");
                    set = (Set<String>) data.getSerializableExtra("set");

                }
                setPeisong();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 resumes the address picker, 7 restarts location setup and 5 resumes the photo
        // choice; every case acts only when the needed grants arrived.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(act, LocationActivity.class), LOCATION);
                }
                break;
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initBaiduMap();
                }
                break;
            case 5:
                // Index 1 is write storage, which both sources need; index 0 (camera) matters only
                // when imgType is 1. For example, choosing the gallery with the camera denied and
                // storage granted still opens the gallery.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && (imgType != 1 || grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (imgType == 1) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String filePath = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, filePath);
                        tempFilepath = new File(filePath);
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFilepath));

                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        picName = System.currentTimeMillis();
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    }
                }
                break;

        }
    }

    /**
     * 获取配送区域数据
     */
    private void getPeisongData() {
        MineRequest.queryPeisongData(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1 && obj != null) {
                    // The delivery-area section becomes visible on any response, even one whose
                    // returnCode is not 1.
                    ll_peisong.setVisibility(View.VISIBLE);
                    JSONObject result = (JSONObject) obj;
                    if (result.optInt("returnCode") == 1) {
                        JSONArray data = result.optJSONArray("data");
                        // The first pass turns every level "1" entry into a checked city.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            if (item.optString("aLevel").equals("1")) {
                                Peisong.City city = new Peisong().new City();
                                city.setCity(item.optString("aAreaName"));
                                city.setAid(item.optString("aId"));
                                city.setAll(item.optString("allArea"));
                                city.setCheck(true);
                                city.setPid(item.optString("aParentId"));
                                cityList.add(city);
                            }
                        }

                        // The second pass attaches each level "2" entry to the city whose aid
                        // equals its parent id, and the district inherits that city's pid. An
                        // entry matching no city is dropped.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            for (Peisong.City city : cityList) {
                                if (city.getAid().equals(item.optString("aParentId"))) {
                                    if ("2".equals(item.optString("aLevel"))) {
                                        Peisong.Code code = new Peisong().new Code();
                                        code.setArea(item.optString("aAreaName"));
                                        code.setAid(item.optString("aId"));
                                        code.setCheck(true);
                                        code.setCid(item.optString("aParentId"));
                                        code.setPid(city.getPid());
                                        city.code.add(code);
                                    }
                                }
                            }
                        }
                        setPeisong();
                    }

                }
            }
        });
    }

    /**
     * 拼写TextView控件的值
     */
    private void setPeisong() {
        // Builds one line per city: the city name, then, when its all flag is "0", its districts
        // inside 【】 separated by "/". A city with all "1" shows only its name but still adds every
        // district id.
        if(cityList.size()>0){
            tv_peisong_content.setVisibility(View.VISIBLE);
        }else{
            tv_peisong_content.setVisibility(View.GONE);
        }
        Log.e("!!!", cityList.toString());
        String content = "";
        for (int i = 0; i < cityList.size(); i++) {
            content += cityList.get(i).getCity();
            // set receives each city's pid and aid and its district ids. set is not cleared here,
            // so ids from earlier calls stay unless onActivityResult cleared it first.
            set.add(cityList.get(i).getPid());
            set.add(cityList.get(i).getAid());
            if (cityList.get(i).getAll().equals("0")) {
                content += "【";
                for (int j = 0; j < cityList.get(i).code.size(); j++) {
                    content = content + cityList.get(i).code.get(j).getArea();
                    set.add(cityList.get(i).code.get(j).getAid());
                    if (cityList.get(i).code.size() > 1 && j != cityList.get(i).code.size() - 1) {
                        content += "/";
                    }
                }
                content += "】";
            } else if (cityList.get(i).getAll().equals("1")) {
                for (int j = 0; j < cityList.get(i).code.size(); j++) {
                    set.add(cityList.get(i).code.get(j).getAid());
                }
            }
            if (i != cityList.size() - 1) {
                content += "\n";
            }
        }
        tv_peisong_content.setText(content);
        // For example, a city with pid P and aid C whose districts are D1 and D2 gives
        // ",P,C,D1,D2" before trimming.
        dealerAreaIds = "";
        for (String code : set) {
            dealerAreaIds += "," + code;
        }
        // Drops the leading comma: ",P,C" becomes "P,C". An empty set gives indexOf -1, so
        // substring(0, 0) yields "", which a submission rejects as no delivery area.
        dealerAreaIds = dealerAreaIds.substring(dealerAreaIds.indexOf(",") + 1, dealerAreaIds.length());
        Log.e("!!!", dealerAreaIds.toString());

    }
}
