/*
 * Serves one screen for three cases chosen from the launching intent: the logged-in user's own
 * profile when no extras arrive, a blank form for a new staff member when the "type" extra is
 * "add", and an existing staff member otherwise, loaded by the "userId" extra. Loaded values are
 * kept in fields and also shown in the views, so that leaving can tell whether anything was
 * edited. Saving, adding and deleting go through MineRequest and, on success, broadcast refresh
 * intents and finish. A photo passes through a chain of activity results: camera or gallery, then
 * a square crop, then compression and upload, whose returned id becomes picId and is sent with the
 * next save.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.request.MineRequest;
import com.evvetra.cloudorder.business.mine.view.PhotoView;
import com.evvetra.cloudorder.business.mine.view.SexView;
import com.evvetra.cloudorder.business.mine.view.StaffAddView;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增员工
 */

public class StaffEditActivity extends BaseActivity {
    /**
     * Request codes for onActivityResult: the crop result, a gallery pick and a camera capture;
     * each step of the photo chain starts the next with its own code.
     */
    private static final int RESULT_REQUEST_CODE = 0;
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private Activity act;
    private TextView staffSex, staffSave, staffCancel;
    private ImageView staffPic;
    private PhotoView photoView;
    private SexView sexView;
    private StaffAddView staffAddView;
    /**
     * Holds only the sex picked in SexView, stored as an int and read back with optString, so a
     * pick of 1 reads as "1" and shows 男; saves take the sex from the TextView text instead.
     */
    private JSONObject userJson = new JSONObject();
    /**
     * Values as loaded by initView; the back handler compares the views against them to decide
     * whether anything changed, and picId also carries the uploaded picture id into every save.
     * They stay null in add mode.
     */
    private String picId, uid, name, status, phone, sex;
    /**
     * The "type" extra; it is null in the own-profile case, so every "add".equals(type) check
     * treats that case like editing.
     */
    String type;
    private TextView uidText, picText;
    private EditText staffName, staffPhone;
    private ToggleButton toggleButton;
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_edit);

        act = this;
        staffSex = (TextView) findViewById(R.id.staff_sex);
        staffSave = (TextView) findViewById(R.id.staff_add_save);
        staffSave.setOnClickListener(clickListener);
        staffCancel = (TextView) findViewById(R.id.staff_add_cancel);
        staffCancel.setOnClickListener(clickListener);
        staffPic = (ImageView) findViewById(R.id.staff_pic);
        picText = (TextView) findViewById(R.id.pic_id);

        findViewById(R.id.layout_back).setOnClickListener(clickListener);
        staffName = (EditText) findViewById(R.id.staff_name);
        staffPhone = (EditText) findViewById(R.id.staff_phone);
        toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
        this.findViewById(R.id.staff_add_save_1).setOnClickListener(clickListener);
        uidText = (TextView) findViewById(R.id.user_id);
        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        String userId;
        // No extras means the own-profile case: the id comes from the saved login, the phone
        // cannot be edited, and the sex and picture stay tappable.
        if (params == null){
            staffSex.setOnClickListener(clickListener);
            ((TextView) findViewById(R.id.title_txt)).setText("基本信息");
            findViewById(R.id.staff_basic_save).setVisibility(View.VISIBLE);
            findViewById(R.id.staff_add_edit).setVisibility(View.GONE);
            userId = SPUtil.getString(Constants.SP_LOGIN_USERID);
            staffPhone.setEnabled(false);
            findViewById(R.id.limit_layout).setVisibility(View.INVISIBLE);
            staffPic.setOnClickListener(clickListener);
            initView(userId);
        } else {
            findViewById(R.id.staff_basic_save).setVisibility(View.GONE);
            findViewById(R.id.staff_add_edit).setVisibility(View.VISIBLE);
            type = params.getString("type");
            // Only add mode lets sex and picture be tapped. Editing an existing staff member locks
            // name and phone, relabels cancel as delete and builds the delete confirmation before
            // loading the user.
            if ("add".equals(type)){
                ((TextView) findViewById(R.id.title_txt)).setText("新增门店员工");
                staffSex.setOnClickListener(clickListener);
                staffPic.setOnClickListener(clickListener);
            } else {
                ((TextView) findViewById(R.id.title_txt)).setText("门店员工");
                staffCancel.setText("删除");
                userId = params.getString("userId");
                staffName.setEnabled(false);
                staffPhone.setEnabled(false);
                initConfirmDialog();
                initView(userId);
            }
        }

        // The three pop-up views all attach to R.id.layout_main and are shown from the click
        // handler; their callbacks feed back into this activity.
        sexView = new SexView(act, R.id.layout_main, new SexView.SexSelectListener() {

            @Override
            public void sexSelected(int sex) {
                try {
                    userJson.put("sex", sex);
                    ((TextView) findViewById(R.id.staff_sex)).setText("1".equals(userJson.optString("sex")) ? "男" : "女");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Its callback simply closes the screen; the back handler shows it when the fields differ
        // from the loaded values.
        staffAddView = new StaffAddView(act, R.id.layout_main, new StaffAddView.StaffAddChange() {
            @Override
            public void statusChange() {
                act.finish();
            }
        });

        photoView = new PhotoView(act, R.id.layout_main, new PhotoView.PhotoSelectListener() {
            @Override
            public void photoSelected(int potion) {
                // From API 23 the three permissions are checked at run time; -1 is
                // PackageManager.PERMISSION_DENIED, so all three must be granted before the camera
                // or gallery opens. imgType remembers the choice so onRequestPermissionsResult can
                // resume it after the prompt.
                if (Build.VERSION.SDK_INT >= 23) {
                    imgType = potion;
                    int checkCallPhonePermission = act.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
                    int permission1 = act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permission2 = act.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (checkCallPhonePermission != -1 && permission1 != -1 && permission2 != -1) {
                        if (potion == 1) {
                            // 用于保存调用相机拍照后所生成的文件
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to this temp path, which is kept both in the
                            // static tempFilepath and in SPUtil so onActivityResult can rebuild it
                            // if the static field is null when the result arrives.
                            String path = FileUtil.getTempFilePath();
                            SPUtil.putString(Constants.FILE_PATH, path);
                            tempFilepath = new File(path);
                            // tempFilepath为照相后的保存的文件，因为intent默认没有返回值，
                            // 所以要在保存图片的路径下再次获取改图片
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        } else {
                            // Any choice other than 1 picks an existing image from the gallery
                            // instead of taking a photo.
                            picName = Calendar.getInstance().getTimeInMillis();
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        }

                    } else {
                        ActivityCompat.requestPermissions(act,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                234);
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so the same camera or
                    // gallery step runs directly.
                    if (potion == 1) {
                        // 用于保存调用相机拍照后所生成的文件
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, path);
                        tempFilepath = new File(path);
                        // tempFilepath为照相后的保存的文件，因为intent默认没有返回值，
                        // 所以要在保存图片的路径下再次获取改图片
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        picName = Calendar.getInstance().getTimeInMillis();
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                }
            }
        });
    }

     /**
      * Fetches the user through MineRequest.getUserInfo and, only when what is 1, reads
      * data.userInfo into both the fields and the views; any other result leaves the form
      * unchanged. optString yields an empty string rather than null for a missing key, so after a
      * load the back-button comparisons never take their null branches.
      */
     private void initView(String userId){
         MineRequest.getUserInfo(act, userId, new HttpCompleteListener() {
             @Override
             public void onHttpComplete(int what, Object response) {
                 try {
                 if (1 == what) {
                     JSONObject user = ((JSONObject)response).getJSONObject("data");
                     JSONObject users = user.getJSONObject("userInfo");
                     uid = users.optString("userId");
                     picId = users.optString("userImgId");
                     ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + picId,
                             (ImageView)findViewById(R.id.staff_pic), ImageLoaderHelper.getCircleImageOptions(), R.drawable.head_small_default);
                     // picText keeps the loaded picture id; an upload changes picId but not this
                     // text, so after a new picture the back handler sees a change.
                     picText.setText(picId);
                     name = users.optString("userTrueName");
                     staffName.setText(name);
                     phone = users.optString("userMobile");
                     staffPhone.setText(phone);
                     sex = users.optString("userSex");
                     staffSex.setText("1".equals(sex) ? "男" : "女");
                     // Status is inverted against the toggle: a userStatus other than "1" checks
                     // the toggle and is stored as "1", while "1" leaves it unchecked and stored
                     // as "0". This matches currentStatus in the back handler; saves send "-1" for
                     // checked and "1" for unchecked.
                     if (!"1".equals(users.optString("userStatus"))){
                         toggleButton.setChecked(true);
                         status= "1";
                     } else {
                         toggleButton.setChecked(false);
                         status = "0";
                     }
                     uidText.setText(users.optString("userId"));
                 }
                 } catch (JSONException e) {
                 e.printStackTrace();
                 }
             }
         });
     }

    /**
     * One listener serves every tappable view and dispatches by id; the sex and picture views only
     * receive it in the modes that set it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_back:
                    // Add mode leaves at once with result code 7. Otherwise each flag is true when
                    // its value is unchanged, so the screen closes only if all five match; a
                    // loaded value still null, as before initView answers, counts as changed and
                    // shows staffAddView.
                    if ("add".equals(type)){
                        setResult(7);
                        act.finish();
                    } else {
                        String currentStatus = "0";
                        if (toggleButton.isChecked()) {
                            currentStatus = "1";
                        }
                        boolean picChange, nameChange, statusChange, phoneChange, sexChange;
                        if (picId != null){
                            picChange = picId.equals(picText.getText().toString().trim());
                        } else {
                            picChange = false;
                        }
                        if (name != null){
                            nameChange = name.equals(staffName.getText().toString().trim());
                        } else {
                            nameChange = false;
                        }
                        // Sex is compared by display text: a loaded "1" maps to 男 and anything
                        // else to 女, the same mapping initView uses.
                        String changeSex =  "1".equals(sex) ? "男" : "女";
                        sexChange = changeSex.equals(staffSex.getText().toString().trim());
                        if (currentStatus != null){
                            statusChange = currentStatus.equals(status);
                        } else {
                            statusChange = false;
                        }
                        if (phone != null){
                            phoneChange = phone.equals(staffPhone.getText().toString().trim());
                        } else {
                            phoneChange = false;
                        }
                        if (picChange && nameChange && sexChange && statusChange && phoneChange){
                            act.finish();
                        }else {
                            staffAddView.show();
                        }
                    }

                    break;
                case R.id.staff_sex:
                    sexView.show();
                    break;
                // In add mode cancel broadcasts a list refresh and closes; in the edit case the
                // button reads 删除 and opens the confirmation built by initConfirmDialog.
                case R.id.staff_add_cancel:
                    if ("add".equals(type)){
                        Intent intent = new Intent("com.evvetra.business.userlist.refresh");
                        intent.putExtra("type", 1);
                        sendBroadcast(intent);
                        act.finish();
                    }else {
                        dialog.show();
                    }
                    break;
                case R.id.staff_add_save:
                    if ("add".equals(type)){
                        addDealerUser();
                    } else {
                        updateDealerUser();
                    }
                    break;
                // Save for the own-profile case: sends the form with the same encoding as
                // updateDealerUser, then on success stores picId as the logged-in user's picture
                // in SPUtil and broadcasts a user-info refresh.
                case R.id.staff_add_save_1:
                    MineRequest.updateUserInfo(staffName.getText().toString(), "男".equals(staffSex.getText()) ? "1" : "2"
                            ,staffPhone.getText().toString(), toggleButton.isChecked() ? "-1" : "1", uidText.getText().toString(),
                            picId, act, new HttpCompleteListener() {
                                @Override
                                public void onHttpComplete(int what, Object object) {
                                    if (1 == what) {
                                        SPUtil.putString(Constants.SP_USER_PIC, picId);
                                        Intent intent = new Intent("com.evvetra.business.userinfo.refresh");
                                        intent.putExtra("type", 1);
                                        sendBroadcast(intent);
                                        act.finish();
                                    }
                                }
                            });
                    break;
                case R.id.staff_pic:
                    photoView.show();
                    break;
            }
        }
    };

    /**
     * Static, so these values survive a new instance of this activity within the same process;
     * tempFilepath is also restored from SPUtil when null. imgType records the photo choice, 1 for
     * camera, for resuming after the permission prompt.
     */
    static File tempFilepath;
    private static int imgType = 0;
    static Uri uritempFile;

    /**
     * Launches the system crop action on the picked or captured image, asking for a square 200 by
     * 200 JPEG written to small.jpg at the external storage root. That URI is kept in uritempFile
     * for getImageToView, which runs when RESULT_REQUEST_CODE returns.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    long picName;
    File filePath;
    /**
     *  提取保存裁剪之后的图片数据，并设置头像部分的View
     */
    public void getImageToView() {
        // The cropped file at uritempFile is resolved to a path, compressed by UtilMethod under
        // the "basic" name, and uploaded as the only file; any exception on the way shows a retry
        // toast instead.
        try {
            File imageFile = new File(UtilMethod.comPressNewPath(UtilMethod
                    .getRealFilePath(act, uritempFile), "basic"));
            File[] files = new File[1];
            files[0] = imageFile;
            ProgressDialog.showProgressDialog(act, null);
            HttpFileRequest.uploadFile("baseUser", 1, files, new HttpFileRequest.FileRequestListener() {

                @Override
                public void onComplete(String paths) {
                    // The returned id becomes picId, which the next save sends, and replaces the
                    // shown picture.
                    picId = paths;
                    ImageLoaderHelper.displayImage("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + paths, staffPic, ImageLoaderHelper.getCircleImageOptions());
                    // Only one's own profile changes the logged-in user's picture at once; a staff
                    // member's picture is saved with the staff member.
                    if (getIntent().getExtras() != null) {
                        return;
                    }
                    // Own-profile only: the id is registered as the logged-in user's photo, and a
                    // user-info refresh is broadcast whatever the result code.
                    MineRequest.uploadUserPhoto(paths, act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object response) {
                            act.sendBroadcast(new Intent("com.evvetra.business.userinfo.refresh"));
                        }
                    });
                }
            }, act);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "图片处理失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step ends the chain. Gallery results crop the picked URI, camera results
        // crop the temp file, and crop results are uploaded; the last two need external storage,
        // or a toast is shown instead.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (FileUtil.checkSDCard()) {
                        // When the static field is null, as after the process restarts, the path
                        // stored in SPUtil before the capture is used.
                        if (tempFilepath == null){
                            tempFilepath = new File(SPUtil.getString(Constants.FILE_PATH));
                        }
                        startPhotoZoom(Uri.fromFile(tempFilepath));
                    } else {
                        Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (FileUtil.checkSDCard()) {
                        getImageToView();
                    } else {
                        Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    }

    /**
     * Checks stop at the first failure: a name blank after trimming, a name longer than 10
     * characters, a blank phone, or a phone whose untrimmed length is not 11; each shows a toast
     * and sends nothing. For example, an 11-digit phone typed with a trailing space has 12
     * characters and is rejected.
     */
    private void addDealerUser(){
        if (StringUtil.isEmpty(staffName.getText().toString().trim())){
            Toast.makeText(act, "请输入用户名", Toast.LENGTH_SHORT).show();
        }else if (staffName.getText().length() > 10){
            Toast.makeText(act, "名字不超过十个字", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(staffPhone.getText().toString().trim())){
            Toast.makeText(act, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (staffPhone.getText().toString().length() != 11){
            Toast.makeText(act, "请输入十一位手机号", Toast.LENGTH_SHORT).show();
        } else {
            MineRequest.addDealerUser(staffName.getText().toString(), "男".equals(staffSex.getText()) ? "1" : "2"
                    ,staffPhone.getText().toString(), toggleButton.isChecked() ? "-1" : "1", uidText.getText().toString(),
                    picId, act, new HttpCompleteListener() {
                        @Override
                        public void onHttpComplete(int what, Object object) {
                            // A returnCode of "-1" in a successful response is a refusal, shown
                            // with the server's rmk text, and the screen stays open so the form
                            // can be corrected. Otherwise both the user list and the staff views
                            // are told to refresh.
                            if (1 == what) {
                                if ("-1".equals(((JSONObject) object).optString("returnCode"))) {
                                    Toast.makeText(act, ((JSONObject) object).optString("rmk"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent("com.evvetra.business.userlist.refresh");
                                    intent.putExtra("type", 1);
                                    sendBroadcast(intent);
                                    sendBroadcast(new Intent("com.evvetra.business.staff.refresh"));
                                    act.finish();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Sends the edited staff member with no local checks. Sex goes as "1" when the sex text equals
     * 男, else "2"; status goes as "-1" when the toggle is checked, else "1". Only a what of 1
     * broadcasts the list refresh and closes.
     */
    private void updateDealerUser(){
        MineRequest.updateUserInfo(staffName.getText().toString(), "男".equals(staffSex.getText()) ? "1" : "2"
                ,staffPhone.getText().toString(), toggleButton.isChecked() ? "-1" : "1", uidText.getText().toString(),
                picId, act, new HttpCompleteListener() {
            @Override
            public void onHttpComplete(int what, Object object) {
                if (1 == what) {
                    Intent intent = new Intent("com.evvetra.business.userlist.refresh");
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    act.finish();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Builds the delete confirmation once for the edit case. Confirming deletes uid under the
     * dealer id stored in SPUtil; uid is set only by initView's response, so it is null until
     * then. Cancelling does nothing.
     */
    private void initConfirmDialog(){
        dialog = new ConfirmDialog(act, R.id.layout_main, "确定要删除该网点员工？", new ConfirmDialog.Confirm() {
            @Override
            public void sure() {
                MineRequest.deleteStaff(SPUtil.getString(Constants.SP_DEALER_DID), uid, act, new HttpCompleteListener() {
                    @Override
                    public void onHttpComplete(int what, Object obj) {
                        // On success the screen closes and both the user list and the staff views
                        // receive refresh broadcasts.
                        if (what == 1){
                            act.finish();
                            Intent intent = new Intent("com.evvetra.business.userlist.refresh");
                            intent.putExtra("type", 1);
                            sendBroadcast(intent);
                            sendBroadcast(new Intent("com.evvetra.business.staff.refresh"));
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 234, the one photoSelected uses, is handled; grant results follow the
        // requested order, CAMERA then WRITE_EXTERNAL_STORAGE.
        switch (requestCode) {
            case 234: {
                // The camera needs both results, CAMERA and WRITE_EXTERNAL_STORAGE, the gallery
                // only the second, before the pending action is resumed.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && (imgType != 1 || grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // When the grants pass, the step saved in imgType runs again, with a fresh
                    // temp path for the camera, just as photoSelected would have run it.
                    if (imgType ==1) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = FileUtil.getTempFilePath();
                        SPUtil.putString(Constants.FILE_PATH, path);
                        tempFilepath = new File(path);
                        // tempFilepath为照相后的保存的文件，因为intent默认没有返回值，
                        // 所以要在保存图片的路径下再次获取改图片
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        picName = Calendar.getInstance().getTimeInMillis();
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

}
