/*
 * Shows and edits a dealer profile loaded from the server: contact and shop names, avatar, up to
 * three store photos, business categories, store number, address and service areas. Whether the
 * launching intent has extras picks the mode: without them it is the signed-in user's own editable
 * profile, saved through updateDealer; with them it is another user's profile, read-only except a
 * remark saved through updateDealerNameRemarkByDid. A photo goes from the PhotoView choice through
 * a permission check, the camera or gallery, a crop, compression and upload, and the returned id
 * lands in picId or imgList. Which target gets the next upload is kept in the static imageType and
 * mirrored in SPUtil, and the values first loaded are kept in orignalInformation so the back
 * button can detect unsaved edits. Saving needs initUserInfo to have finished, since it supplies
 * did, dealerDid and picId.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.BaseActivity;
import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.network.HttpCompleteListener;
import com.evvetra.cloudorder.base.network.HttpFileRequest;
import com.evvetra.cloudorder.base.util.FileUtil;
import com.evvetra.cloudorder.base.util.HidenKeyBoardUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.util.ViewUtil;
import com.evvetra.cloudorder.base.widget.AutoWrapView;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.request.AddressRequest;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.view.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicInformation extends BaseActivity {
    /**
     * Set to this activity in onCreate before setTitle, because listeners, dialogs, requests and
     * PhotoView built there all take it.
     */
    private Activity act;
    private View basicPhone;
    private View basicPhoto;
    private View basicName;
    private View basicNetName;
    private View basicLevel;
    private View basicDetailAddr;
    private View basicAddrName;
    private EditText doorHeader;
    private TextView addCata;
    /**
     * Snapshot of the values as loaded by initUserInfo; layoutBack compares five of its keys with
     * the current fields to decide whether to prompt.
     */
    private JSONObject orignalInformation = new JSONObject();
    private String userId;
    /**
     * Read from the extras key "type"; when it is 1 the back button finishes at once without the
     * unsaved-changes check.
     */
    private int type = 0;
    private PhotoView photoView;
    private LinearLayout ll_pic1;
    private LinearLayout ll_pic2;
    private LinearLayout ll_pic3;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    /**
     * Server ids of the store photos in slot order: index 0 drives img1, 1 drives img2, 2 drives
     * img3. Filled by initUserInfo, changed by uploads and deletes, and sent by save.
     */
    private List<String> imgList;
    /**
     * Target of the next uploaded image: 1 avatar, 2 to 4 store photo slots 1 to 3. It is static
     * and also written to SPUtil, so getImageToView can restore it when the static has fallen back
     * to 0.
     */
    private static int imageType;
    /**
     * Handles the back and save buttons of the title bar and taps on the avatar and photo slots; a
     * tap on a slot records its target, then opens the photo source chooser.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back:
                    // type 1 leaves at once; any other value goes through layoutBack, which may
                    // ask for confirmation.
                    if (type == 1) {
                        act.finish();
                    } else {
                        layoutBack();
                    }
                    break;
                case R.id.layout_other:
                    // hideType 1 is the own profile and saves every field; otherwise only the
                    // remark is sent.
                    if (hideType == 1) {
                        save();
                    } else {
                        addRemark();
                    }
                    break;
                case R.id.basic_photo:
                    imageType = 1;
                    photoView.show();
                    break;
                case R.id.img1:
                    imageType = 2;
                    photoView.show();
                    break;
                case R.id.img2:
                    imageType = 3;
                    photoView.show();
                    break;
                case R.id.img3:
                    imageType = 4;
                    photoView.show();
                    break;
                default:
                    break;
            }
            // Runs for every click, the back and save buttons included, so the stored copy always
            // matches the static value after a click.
            SPUtil.putInt(Constants.IMAGE_TYPE, imageType);
        }
    };
    /**
     * The PhotoView choice (1 camera, anything else gallery), kept while a permission request is
     * pending so onRequestPermissionsResult can go on with it.
     */
    private static int imgType = 0;

    /**
     * 存入修改后的信息
     */
    private void addRemark() {
        // Used only in hideType 2. dealerDid comes from initUserInfo; before that load completes
        // nothing is sent.
        if ("".equals(dealerDid)) {
            return;
        }
        // The remark is read from the edit field that initUserInfo filled with dNameRemark.
        String local = ((EditText) findViewById(R.id.tv_remark)).getText().toString();
        MineRequest.updateDealerNameRemarkByDid(dealerDid, local, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                // Only what 1 plus returnCode 1 finishes the screen and broadcasts a list refresh;
                // any other outcome leaves the screen open with no message.
                if (what == 1) {
                    if (obj != null) {
                        JSONObject temp = (JSONObject) obj;
                        if (temp.optInt("returnCode") == 1) {
                            act.finish();
                            sendBroadcast(new Intent(
                                    "com.evvetra.business.userlist.refresh"));
                        }
                    }
                }
            }
        });
    }

    /**
     * A long press on a filled slot asks whether to delete its photo; on an empty slot it behaves
     * like a tap and opens the chooser for that slot.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.img1:
                    // Slot 1 counts as filled when the list has at least one id; slot 2 needs two
                    // and slot 3 needs three.
                    if (imgList.size() > 0) {
                        // Reuses the shared dialog field, replacing the unsaved-changes dialog;
                        // layoutBack calls initConfirm again before showing so it never shows a
                        // delete prompt.
                        dialog = new ConfirmDialog(act,R.id.layout_basic,
                                "是否删除照片？", new ConfirmDialog.Confirm() {
                            @Override
                            public void sure() {
                                // Size is checked again when confirming because the list may have
                                // changed while the dialog was open. Removing index 0 shifts later
                                // ids down: [a, b, c] becomes [b, c], so refresh shows b in slot
                                // 1, c in slot 2 and a camera icon in slot 3.
                                if (imgList.size() > 0) {
                                    imgList.remove(0);
                                    refresh();
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        dialog.show();
                    } else {
                        imageType = 2;
                        SPUtil.putInt(Constants.IMAGE_TYPE, imageType);
                        photoView.show();
                    }
                    break;
                case R.id.img2:
                    if (imgList.size() > 1) {
                        dialog = new ConfirmDialog(act,R.id.layout_basic,
                                "是否删除照片？", new ConfirmDialog.Confirm() {
                            @Override
                            public void sure() {
                                if (imgList.size() > 1) {
                                    imgList.remove(1);
                                    refresh();
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        dialog.show();
                    } else {
                        imageType = 3;
                        SPUtil.putInt(Constants.IMAGE_TYPE, imageType);
                        photoView.show();
                    }
                    break;
                case R.id.img3:
                    if (imgList.size() == 3) {
                        dialog = new ConfirmDialog(act,R.id.layout_basic,
                                "是否删除照片？", new ConfirmDialog.Confirm() {
                            @Override
                            public void sure() {
                                if (imgList.size() > 2) {
                                    imgList.remove(2);
                                    refresh();
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        dialog.show();
                    } else {
                        imageType = 4;
                        SPUtil.putInt(Constants.IMAGE_TYPE, imageType);
                        photoView.show();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes the long press, so the slot's click listener does not also
            // open the chooser.
            return true;
        }
    };

    /**
     * 刷新方法
     */
    private void refresh() {
        // Redraws the three slots from imgList: filled slots show their image, the first empty
        // slot shows a visible camera icon, and slots after it are hidden. With one id, slot 1
        // shows the photo, slot 2 shows the camera icon and slot 3 is invisible.
        int count = imgList.size();
        if (count == 0) {
            ll_pic1.setVisibility(View.VISIBLE);
            img1.setImageResource(R.drawable.icon_camera);
            ll_pic2.setVisibility(View.INVISIBLE);
            img2.setImageResource(R.drawable.icon_camera);
            ll_pic3.setVisibility(View.INVISIBLE);
            img3.setImageResource(R.drawable.icon_camera);
        } else if (count == 1) {
            ll_pic1.setVisibility(View.VISIBLE);
            // Each image is loaded by appending its id to a fixed download servlet address, with
            // the camera icon as fallback.
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
            ll_pic2.setVisibility(View.VISIBLE);
            img2.setImageResource(R.drawable.icon_camera);
            ll_pic3.setVisibility(View.INVISIBLE);
            img3.setImageResource(R.drawable.icon_camera);
        } else if (count == 2) {
            ll_pic1.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
            ll_pic2.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(1), img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
            ll_pic3.setVisibility(View.VISIBLE);
            img3.setImageResource(R.drawable.icon_camera);
        } else {
            ll_pic1.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
            ll_pic2.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(1), img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
            ll_pic3.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + imgList.get(2), img3, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
        }
    }

    /**
     * Starts true and turns false when the profile or area lookup fails or the loaded contact name
     * is empty; while false, layoutBack skips the required-name checks so the user can still
     * leave.
     */
    private boolean flag = true;
    /**
     * Dealer id from the loaded profile, passed to updateDealer; stays null until initUserInfo
     * succeeds.
     */
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.basic_information);
        setTitle();
        imgList = new ArrayList<>();
    }

    /**
     * Binds the views, chooses the mode from the extras, starts the profile load, builds the photo
     * chooser and prepares the unsaved-changes dialog.
     */
    private void setTitle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        findViewById(R.id.layout_back).setOnClickListener(clicklistener);
        findViewById(R.id.layout_other).setOnClickListener(clicklistener);
        basicPhone = findViewById(R.id.basic_phone);
        basicPhoto = findViewById(R.id.basic_photo);
        basicName = findViewById(R.id.basic_name);
        basicNetName = findViewById(R.id.basic_net_name);
        basicLevel = findViewById(R.id.basic_level);
        basicDetailAddr = findViewById(R.id.basic_detail_addr);
        basicAddrName = findViewById(R.id.basic_addr_name);
        basicMessageArea = (LinearLayout) findViewById(R.id.basic_message_area);
        ((TextView) findViewById(R.id.title_txt)).setText("基本信息");
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        ll_pic1 = (LinearLayout) findViewById(R.id.ll_pic1);
        ll_pic2 = (LinearLayout) findViewById(R.id.ll_pic2);
        ll_pic3 = (LinearLayout) findViewById(R.id.ll_pic3);
        doorHeader = (EditText) findViewById(R.id.door_header);
        addCata = (TextView) findViewById(R.id.add_cata);
        ((TextView) findViewById(R.id.txt_other)).setText("保存");
        ((TextView) findViewById(R.id.txt_other)).setTextColor(getResources().getColor(R.color.order_cloud_red));
        // No extras: the own profile. Avatar and photo slots respond to taps and long presses, the
        // remark row is hidden and the user id comes from the stored login.
        if (bundle == null) {
            hideType = 1;
            basicPhoto.setOnClickListener(clicklistener);
            findViewById(R.id.ll_remark).setVisibility(View.GONE);
            img1.setOnLongClickListener(longClickListener);
            img1.setOnClickListener(clicklistener);
            img2.setOnLongClickListener(longClickListener);
            img2.setOnClickListener(clicklistener);
            img3.setOnLongClickListener(longClickListener);
            img3.setOnClickListener(clicklistener);
            userId = SPUtil.getString(Constants.SP_LOGIN_USERID);
            findViewById(R.id.max_num).setVisibility(View.VISIBLE);
            initUserInfo(SPUtil.getString(Constants.SP_LOGIN_USERID));
        } else {
            // Extras present: another user's profile. Name, category, store number and address
            // inputs are disabled, the photo views get no listeners, and only the remark row is
            // editable.
            hideType = 2;
            type = bundle.getInt("type");
            userId = bundle.getString("userId");
            findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
            ((EditText) basicNetName).setEnabled(false);
            ((EditText) basicNetName).setTextColor(getResources().getColor(R.color.gray_text));
            ((EditText) basicName).setEnabled(false);
            ((EditText) basicName).setTextColor(getResources().getColor(R.color.gray_text));
            findViewById(R.id.max_num).setVisibility(View.GONE);
            addCata.setEnabled(false);
            doorHeader.setEnabled(false);
            doorHeader.setHint("");
            basicDetailAddr.setEnabled(false);
            initUserInfo(userId);
        }

        // The callback gets the chooser result in potion: 1 starts the camera, any other value
        // opens the gallery.
        photoView = new PhotoView(act, R.id.layout_basic, new PhotoView.PhotoSelectListener() {
            @Override
            public void photoSelected(int potion) {
                // From API 23 permissions are granted at run time. If camera, write or read
                // storage is denied, the choice is saved in imgType and a request with code 234 is
                // made; onRequestPermissionsResult then starts the same camera or gallery launch
                // as below.
                if (Build.VERSION.SDK_INT >= 23) {
                    imgType = potion;
                    int hasPermissionC = act.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
                    int hasPermissionW = act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasPermissionR = act.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (hasPermissionC == PackageManager.PERMISSION_DENIED || hasPermissionW == PackageManager.PERMISSION_DENIED || hasPermissionR == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 234);
                    } else {
                        if (potion == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to a temp file; its path goes into SPUtil and the
                            // static tempFilepath so the camera result can find the file even if
                            // the static was cleared.
                            String filePath = FileUtil.getTempFilePath();
                            SPUtil.putString(Constants.FILE_PATH, filePath);
                            tempFilepath = new File(filePath);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(tempFilepath));
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        } else {
                            // The timestamp becomes the file name that getImageToView builds in
                            // shotPath.
                            picName = System.currentTimeMillis();
                            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        }
                    }
                } else {
                    if (potion == 1) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String filePath = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, filePath);
                        tempFilepath = new File(filePath);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFilepath));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        picName = System.currentTimeMillis();
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    }
                }
            }
        });
        // Builds the unsaved-changes dialog now so the dialog field is set before any back press.
        initConfirm();
        // 监听焦点移动光标 先移动到最后
        initOnFocusChangeListener();
    }

    // 裁剪返回码
    private static final int RESULT_REQUEST_CODE = 0;
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * Folder on external storage that getImageToView creates if it does not exist.
     */
    private static final String shotPath = Environment
            .getExternalStorageDirectory() + "/cloudOrder";

    /**
     * Camera output file; static, so a new instance in the same process still sees it, and the
     * SPUtil copy covers the case where it is null.
     */
    static File tempFilepath;
    String picId;
    long picName;
    /**
     * Where the crop tool writes its output; getImageToView reads it from here.
     */
    static Uri uritempFile;

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/small.jpg");
        Log.i("BasicInfo", "图片路径" + uritempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    public void getImageToView() {
        // Ensures the shotPath folder exists before anything is written.
        File path = new File(shotPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String uri = path + "/" + picName + ".jpg";

        try {
            // Resolves uritempFile to a file path and compresses it to a new file, which is the
            // one uploaded. Any exception here or in starting the upload is logged and reported
            // with a toast.
            String picselect = UtilMethod.getRealFilePath(act, uritempFile);
            String path2 = UtilMethod.comPressNewPath(picselect, "basic");
            final File file2 = new File(path2);

            // A progress dialog is shown before the upload starts.
            ProgressDialog.showProgressDialog(act, null);
            HttpFileRequest.uploadFile("baseUser", 1,
                    new File[]{file2}, new HttpFileRequest.FileRequestListener() {
                        @Override
                        public void onComplete(String pathid1) {
                            // A null or "0" id means the upload failed; a toast is shown and no
                            // slot changes.
                            if (pathid1 == null || "0".equals(pathid1)) {
                                Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
                            } else {
                                // 0 means the static target was lost, for example after the
                                // process was recreated, so it is read back from SPUtil.
                                if (imageType == 0) {
                                    imageType = SPUtil.getInt(Constants.IMAGE_TYPE, 0);
                                }
                                // The avatar is shown as a circle and picId is set; the id is only
                                // stored on the server when save runs.
                                if (imageType == 1) {
                                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id="
                                            + pathid1, (ImageView) basicPhoto,
                                            ImageLoaderHelper.getCircleImageOptions());
                                    picId = pathid1;

                                } else if (imageType == 2) {
                                    // Replaces the id in that slot or adds it. With imgList [a, b]
                                    // and imageType 3, remove(1) gives [a] and add(1, new) gives
                                    // [a, new].
                                    if (imgList.size() > 0) {
                                        imgList.remove(0);
                                    }
                                    imgList.add(0, pathid1);
                                    refresh();
                                } else if (imageType == 3) {
                                    if (imgList.size() > 1) {
                                        imgList.remove(1);
                                    }
                                    imgList.add(1, pathid1);
                                    refresh();
                                } else if (imageType == 4) {
                                    if (imgList.size() > 2) {
                                        imgList.remove(2);
                                    }
                                    imgList.add(2, pathid1);
                                    refresh();
                                }
                            }
                        }
                    }, act);
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(act, "照片上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; any other result code is handled by request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULT_REQUEST_CODE:
                    if (FileUtil.checkSDCard()) {
                        getImageToView();
                    } else {
                        Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case IMAGE_REQUEST_CODE:
                    // The gallery returns the picked image's URI in data, which goes straight to
                    // the crop step.
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (FileUtil.checkSDCard()) {
                        // tempFilepath can be null when a new instance receives the camera result,
                        // so it is rebuilt from the path saved when the camera was started.
                        if (tempFilepath == null) {
                            tempFilepath = new File(SPUtil.getString(Constants.FILE_PATH));
                        }
                        startPhotoZoom(Uri.fromFile(tempFilepath));
                    } else {
                        Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the own-profile update: categories from map, store number and photo ids, with "0" for
     * each empty slot. Both names are required; an empty one shows a toast and nothing is sent.
     */
    private void save() {
        // One comma-terminated string of the selected category names, for example "A,B,".
        String businessRank = mapToString(map);
        String addcata = addCata.getText().toString();
        String doorheader = doorHeader.getText().toString();
        String img1 = "0";
        String img2 = "0";
        String img3 = "0";
        // The three checks test exact sizes: with [a, b], img1 is a, img2 is b and img3 stays "0".
        if (imgList.size() == 1) {
            img1 = imgList.get(0);
        }
        if (imgList.size() == 2) {
            img1 = imgList.get(0);
            img2 = imgList.get(1);
        }
        if (imgList.size() == 3) {
            img1 = imgList.get(0);
            img2 = imgList.get(1);
            img3 = imgList.get(2);
        }

        String name = ((EditText) basicName).getText().toString();
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(act, "负责人名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String netName = ((EditText) basicNetName).getText().toString();
        if (StringUtil.isEmpty(netName)) {
            Toast.makeText(act, "网点名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // did and picId come from the loaded profile or a later avatar upload; the request sends
        // whatever they hold at this moment.
        MineRequest.updateDealer(act, did, picId, netName, name,
                businessRank, addcata, img1, img2, img3, doorheader, new HttpCompleteListener() {
                    @Override
                    public void onHttpComplete(int what, Object obj) {
                        // Only what 1 is handled; on any other result the screen stays open with
                        // no message.
                        if (what == 1) {
                            // On success the profile screens are told to refresh, and the avatar
                            // id is cached.
                            sendBroadcast(new Intent("com.evvetra.business.userinfo.refresh"));
                            // 缓存用户头像id
                            SPUtil.putString(Constants.SP_USER_PIC, picId);
                            act.finish();
                        }
                    }
                });
    }

    /**
     * Shared by the unsaved-changes prompt and the photo-delete prompts; whichever was built last
     * is the one held here.
     */
    ConfirmDialog dialog;

    /**
     * 点击返回按钮事件
     */
    private void layoutBack() {
        // Leaves directly when the name, shop name, avatar id, store number and category text all
        // equal the loaded values; otherwise it asks first. Only these five values are compared.
        String name = ((EditText) basicName).getText().toString();
        String netName = ((EditText) basicNetName).getText().toString();
        String addcata = addCata.getText().toString();
        String doorheader = doorHeader.getText().toString();
        // When the profile was not loaded properly, flag is false and the required-name checks are
        // skipped so the user can still go back.
        if (flag) {
            if (StringUtil.isEmpty(name)) {
                Toast.makeText(act, "负责人名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isEmpty(netName)) {
                Toast.makeText(act, "网点名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // optString gives "" for a missing key. If picId is still null, "".equals(null) is false,
        // so the confirm dialog appears even with no edits.
        if (orignalInformation.optString("dContactName").equals(name)
                && orignalInformation.optString("dShopName").equals(netName)
                && orignalInformation.optString("userImgId").equals(picId)
                && orignalInformation.optString("dStoreNo").equals(doorheader)
                && orignalInformation.optString("dBusinessRangeDesc").equals(addcata)) {
            act.finish();
        } else {
            // Rebuilt because a delete prompt may have replaced the dialog field.
            initConfirm();
            dialog.show();
        }

    }

    /**
     * 初始化确认dialog
     */
    private void initConfirm() {
        // Confirming finishes the activity; cancelling only closes the dialog.
        dialog = new ConfirmDialog(act,R.id.layout_basic,
                "修改信息未保存，确认要返回吗?", new ConfirmDialog.Confirm() {
            @Override
            public void sure() {
                act.finish();
            }

            @Override
            public void cancel() {

            }
        });
    }


    /**
     * Container that gets one inflated row for each service area entry built in initUserInfo.
     */
    private LinearLayout basicMessageArea;
    /**
     * 1 for the own editable profile, 2 for another user's; set in setTitle before initUserInfo
     * runs, and read by the save button, the category views and avatar caching.
     */
    private int hideType;

    /**
     * Fetches the profile. On returnCode 1 it fills the views and orignalInformation, sets
     * dealerDid, did and picId, starts the category and area requests and builds the area rows. A
     * transport failure or another returnCode sets flag false. A JSONException partway stops
     * filling at that point.
     */
    private void initUserInfo(String userId) {
        MineRequest.getUserInfo(act, userId, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    if (obj != null) {
                        JSONObject temp = (JSONObject) obj;
                        if (temp.optInt("returnCode") == 1) {
                            try {
                                JSONObject result = temp.getJSONObject("data");
                                JSONObject dealerInfo = result.getJSONObject("dealerInfo");
                                // Same value as did below: addRemark uses dealerDid, save uses
                                // did.
                                dealerDid = dealerInfo.optString("dId");
                                String dNameRemark = dealerInfo.optString("dNameRemark");
                                ((TextView) findViewById(R.id.tv_remark)).setText(dNameRemark);
                                JSONObject userInfo = result.getJSONObject("userInfo");
                                // The dealer's selected categories, as comma-separated names, are
                                // passed on so the matching category views can be highlighted.
                                initMainCategories(dealerInfo.optString("dBusinessRange"));    //经营类别的请求
                                ((TextView) basicPhone).setText(userInfo.optString("userMobile"));
                                orignalInformation.put("userMobile", userInfo.optString("userMobile"));
                                ((EditText) basicName).setText(dealerInfo.optString("dContactName"));
                                orignalInformation.put("dContactName", dealerInfo.optString("dContactName"));
                                ((EditText) basicNetName).setText(dealerInfo.optString("dShopName"));
                                orignalInformation.put("dShopName", dealerInfo.optString("dShopName"));
                                ((TextView) basicLevel).setText(dealerInfo.optString("dlLevelName"));
                                orignalInformation.put("dlLevelName", dealerInfo.optString("dlLevelName"));
                                ((EditText) basicDetailAddr).setText(dealerInfo.optString("dAddress"));
                                orignalInformation.put("dAddress", dealerInfo.optString("dAddress"));
                                ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + userInfo.optString("userImgId"), (ImageView) basicPhoto, ImageLoaderHelper.getCircleImageOptions(), R.drawable.about_head);
                                String dStoreImg1 = dealerInfo.optString("dStoreImg1");
                                orignalInformation.put("dStoreImg1", dStoreImg1);
                                // Both "0" and "" mean no photo. Ids are appended in field order,
                                // so if only dStoreImg2 is set its id lands at index 0 and refresh
                                // shows it in slot 1.
                                if (!"0".equals(dStoreImg1) && !"".equals(dStoreImg1)) {
                                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + dStoreImg1, img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
                                    ll_pic2.setVisibility(View.VISIBLE);
                                    imgList.add(dStoreImg1);
                                }
                                String dStoreImg2 = dealerInfo.optString("dStoreImg2");
                                orignalInformation.put("dStoreImg2", dStoreImg2);
                                if (!"0".equals(dStoreImg2) && !"".equals(dStoreImg2)) {
                                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + dStoreImg2, img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
                                    ll_pic3.setVisibility(View.VISIBLE);
                                    imgList.add(dStoreImg2);
                                }
                                String dStoreImg3 = dealerInfo.optString("dStoreImg3");
                                orignalInformation.put("dStoreImg3", dStoreImg3);
                                if (!"0".equals(dStoreImg3) && !"".equals(dStoreImg3)) {
                                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + dStoreImg3, img3, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
                                    imgList.add(dStoreImg3);
                                }
                                // Redraws all slots from the list count, replacing the per-slot
                                // visibility just set above.
                                refresh();
                                String dStoreNo = dealerInfo.optString("dStoreNo");
                                doorHeader.setText(dStoreNo);
                                orignalInformation.put("dStoreNo", dStoreNo);
                                // Records the loaded avatar id, which layoutBack compares picId
                                // against. On the user's own profile it is also cached.
                                picId = userInfo.optString("userImgId");
                                orignalInformation.put("userImgId", userInfo.optString("userImgId"));
                                if (hideType == 1) {
                                    SPUtil.putString(Constants.SP_USER_PIC, picId);
                                }
                                did = dealerInfo.optString("dId");
                                addCata.setText(dealerInfo.optString("dBusinessRangeDesc"));
                                orignalInformation.put("dBusinessRangeDesc", dealerInfo.optString("dBusinessRangeDesc"));
                                // An independent request for the area names; a failed call or
                                // another returnCode sets flag false, and the rest of this method
                                // does not wait for it.
                                AddressRequest.getAreaByDareaId(dealerInfo.optString("dAreaId"), act, new HttpCompleteListener() {
                                    @Override
                                    public void onHttpComplete(int what, Object obj) {
                                        if (what == 1) {
                                            if (obj != null) {
                                                JSONObject temp = (JSONObject) obj;
                                                if (temp.optInt("returnCode") == 1) {
                                                    JSONObject result = null;
                                                    try {
                                                        result = temp.getJSONObject("data");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (result != null) {
                                                        // The three names are joined with no separator: "P",
                                                        // "C" and "A" give "PCA".
                                                        String addressArea = result.optString("provinceName") + result.optString("cityName") + result.optString("areaName");
                                                        ((TextView) basicAddrName).setText(addressArea);
                                                        try {
                                                            orignalInformation.put("addressArea", addressArea);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else {
                                                    flag = false;
                                                }
                                            }

                                        } else {
                                            flag = false;
                                        }
                                    }
                                });


                                LayoutInflater inflater = getLayoutInflater();


                                // dealerAreaInfoStr is an array of groups, each an array of
                                // objects. Each object becomes a row with its maxArea label and a
                                // text such as "P (X、Y)" from pro "P" and cities ["X", "Y"]; an
                                // empty city list gives "P ()".
                                JSONArray areaArray = result.getJSONArray("dealerAreaInfoStr");
                                for (int i = 0; i < areaArray.length(); i++) {
                                    JSONArray detailArray = (JSONArray) areaArray.get(i);
                                    for (int j = 0; j < detailArray.length(); j++) {
                                        View view = (View) inflater.inflate(R.layout.basic_message_area_layout, null);
                                        JSONObject detail = (JSONObject) detailArray.get(j);
                                        ((TextView) view.findViewById(R.id.area_name)).setText(detail.optString("maxArea"));
                                        JSONArray cityArray = detail.getJSONArray("city");
                                        String cityStr = detail.optString("pro") + " (";
                                        for (int k = 0; k < cityArray.length(); k++) {
                                            cityStr += cityArray.get(k);
                                            if (k != cityArray.length() - 1) {
                                                cityStr += "、";
                                            }
                                        }
                                        cityStr += ")";
                                        ((TextView) view.findViewById(R.id.aera_content)).setText(cityStr);
                                        // The group label is made visible only on a group's first
                                        // row and the divider only on its last row, so a one-row
                                        // group shows both.
                                        if (j == 0) {
                                            view.findViewById(R.id.area_name).setVisibility(View.VISIBLE);
                                        }
                                        if (j == detailArray.length() - 1) {
                                            view.findViewById(R.id.area_divide).setVisibility(View.VISIBLE);
                                        }
                                        basicMessageArea.addView(view);
                                    }
                                }
                                // get throws if the key is missing, but dContactName was put
                                // above. An empty contact name turns off the required-name checks.
                                if ((orignalInformation.get("dContactName") == null)
                                        || ("").equals(orignalInformation.get("dContactName"))) {
                                    flag = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                }
            }
        });
    }

    /**
     * Appends every value followed by a comma, in HashMap iteration order, which need not match
     * the on-screen order. Values "A" and "B" give "A,B,"; an empty map gives "".
     */
    private String mapToString(Map map) {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = map.keySet().iterator();

        Object key;
        while (iterator.hasNext()) {
            key = iterator.next();
            buffer.append(map.get(key) + ",");
        }
        return buffer.toString();
    }

    /**
     * "" until the profile load succeeds; addRemark sends nothing while it is empty.
     */
    private String dealerDid = "";

    /**
     * 经营品类的获取
     */
    private void initMainCategories(final String categrories) {
        final AutoWrapView autoWrapView = (AutoWrapView) findViewById(R.id.main_categories);
        MineRequest.queryBaseDictListByDicTypeCode(act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object obj) {
                if (what == 1) {
                    if (obj != null) {
                        JSONObject result = (JSONObject) obj;
                        if (result.optInt("returnCode") == 1) {
                            try {
                                JSONArray array = result.getJSONArray("data");
                                String cataName = null;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    cataName = jsonObject.optString("dName");
                                    // Every dName is added to list, empty ones included.
                                    list.add(cataName);
                                    if (cataName != null && !"".equals(cataName)) {
                                        TextView view = new TextView(act);
                                        // The view id is the entry's index in the response, so map
                                        // keys are these indices.
                                        view.setId(i);
                                        view.setText(cataName);
                                        view.setTextSize(14);
                                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
                                        view.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                                        view.setTextColor(Color.parseColor("#333333"));
                                        // Splitting "A,B" gives ["A", "B"]; an empty categrories
                                        // gives [""], which never equals a non-empty name.
                                        String[] dto = categrories.split(",");
                                        for (int j = 0; j < dto.length; j++) {
                                            String cataname = dto[j];
                                            // This local flag shadows the field of the same name
                                            // and only controls the highlight for one comparison.
                                            boolean flag = false;
                                            if (cataName != null && !"".equals(cataName) && cataname.equals(cataName)) {
                                                map.put(view.getId(), cataname);
                                                flag = true;
                                            }
                                            if (flag) {
                                                view.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
                                                view.setTextColor(Color.parseColor("#ed1236"));
                                            }
                                        }
                                        if (hideType == 1) {
                                            view.setOnClickListener(buttonClick);
                                        }
                                        autoWrapView.addView(view);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Selected categories, keyed by the category view id, holding the displayed name; save turns
     * the values into the request string.
     */
    private Map map = new HashMap();

    /**
     * Toggles a category: a selected one is removed from map and shown grey, an unselected one is
     * added and shown red.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (map.containsKey(v.getId())) {
                map.remove(v.getId());
                v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_grid));
                ((TextView) v).setTextColor(Color.parseColor("#333333"));
            } else {
                // Stores the view's text as a CharSequence; mapToString appends its toString.
                map.put(v.getId(), ((TextView) v).getText());
                v.setBackground(getResources().getDrawable(R.drawable.base_auto_view_border_red));
                ((TextView) v).setTextColor(Color.parseColor("#ed1236"));
            }
        }
    };
    List<String> list = new ArrayList<>();

    /**
     * 如果点击区域以外的空白区域，隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, hides the keyboard when HidenKeyBoardUtil judges the touch outside the
        // focused input, then dispatches normally. Other actions go to the window first and fall
        // back to onTouchEvent.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * 监听焦点移动光标 先移动到最后
     */
    private void initOnFocusChangeListener() {
        ViewUtil.moveCurserToEnd((EditText) basicName);
        ViewUtil.moveCurserToEnd((EditText) basicNetName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls super; imgList, picId and the other fields are not saved here, and only
        // imageType and the camera file path have SPUtil copies.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 234 is the code used by the request in photoSelected.
        switch (requestCode) {
            case 234:
                // The camera needs both results (camera, storage), the gallery only storage. If
                // one is denied, nothing opens and the user has to pick again.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && (imgType != 1 || grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // imgType holds the choice made before the permission request (1 = camera)
                    if (imgType == 1) {
                        // Same camera launch as in photoSelected: temp path saved to SPUtil and
                        // tempFilepath, result under CAMERA_REQUEST_CODE.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String filePath = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, filePath);
                        tempFilepath = new File(filePath);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFilepath));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        // Same gallery launch as in photoSelected, with a new timestamp for
                        // picName.
                        picName = System.currentTimeMillis();
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    }
                }
                break;
        }
    }
}
