/*
 * Lets a subclass get a photo from the camera or gallery and upload it: takePic launches the
 * chosen app, onActivityResult resolves the file path, compresses the image, shows a progress
 * dialog and uploads it, and uploadSucc receives the server's image id. uploadSucc does nothing
 * here, so subclasses override it. Any type other than 1 opens the gallery.
 */
package com.evvetra.cloudorder.base;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evvetra.cloudorder.base.network.HttpFileRequest;
import com.evvetra.cloudorder.base.util.FileUtil;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;

import java.io.File;

/**
 * 拍照或从相册选图，压缩后上传，上传成功后交给 uploadSucc(图片id)
 */
public class PhotographActivity extends BaseActivity {
    /*  使用照相机拍照获取图片  */
    private static final int CAMERA_REQUEST_CODE = 2;
    /*  使用相册中的图片  */
    private static final int IMAGE_REQUEST_CODE = 1;

    /**
     * type 1 拍照，2 从相册选择
     */
    public void takePic(int type) {
        if (type == 1) {
            // The path goes to SharedPreferences rather than a field, so onActivityResult can
            // still find it if this activity is recreated while the camera app is in front.
            String path = FileUtil.getTempFilePath();
            SPUtil.putString(Constants.FILE_PATH, path);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to this file, so the path is read back
            // later instead of taking image data from the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_REQUEST_CODE);
        }
    }

    /**
     * 图片上传成功后的回调，imgId 为服务器返回的图片id
     */
    public void uploadSucc(String imgId) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks stop here with no upload and no message.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == CAMERA_REQUEST_CODE) {
            path = SPUtil.getString(Constants.FILE_PATH);
        } else if (requestCode == IMAGE_REQUEST_CODE && data != null) {
            // The gallery returns a content URI; getRealFilePath turns it into a file path, and a
            // null or empty result stops the flow just below.
            path = UtilMethod.getRealFilePath(this, data.getData());
        }
        if (path == null || path.length() == 0) {
            return;
        }
        // The upload sends the file at the path comPressNewPath returns, not the original photo.
        File[] imgs = {new File(UtilMethod.comPressNewPath(path, "register"))};
        ProgressDialog.showProgressDialog(this, null);
        HttpFileRequest.uploadFile("baseUser", 1, imgs, new HttpFileRequest.FileRequestListener() {
            @Override
            public void onComplete(String imgId) {
                // An id that is null, empty or "0" counts as a failed upload and only shows a
                // toast; uploadSucc is not called.
                if (imgId == null || imgId.length() == 0 || "0".equals(imgId)) {
                    Toast.makeText(PhotographActivity.this, "照片上传失败", Toast.LENGTH_SHORT).show();
                } else {
                    uploadSucc(imgId);
                }
            }
        }, this);
    }
}
