/*
 * Lets the user write feedback text, attach up to three photos from the camera or the gallery, and
 * submit them. A chosen image returns through onActivityResult into getImageToView, which
 * compresses and uploads it; on completion the returned id goes into idList and a display URL into
 * picList at the same index. refresh redraws the three photo slots from the size of picList, and
 * the click, long-click and submit paths all index both lists by slot position. Both lists are
 * static, so they persist across instances of this screen until a successful submit clears them.
 * count fetches the user's total feedback count, and runs again whenever the refresh broadcast
 * arrives.
 */
package com.evvetra.cloudorder.business.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.evvetra.cloudorder.base.util.UtilMethod;
import com.evvetra.cloudorder.base.widget.dialog.ConfirmDialog;
import com.evvetra.cloudorder.base.widget.dialog.ProgressDialog;
import com.evvetra.cloudorder.base.widget.imageView.PhotoViewPagerActivity;
import com.evvetra.cloudorder.base.widget.imageloader.ImageLoaderHelper;
import com.evvetra.cloudorder.business.mine.request.SuggestRequest;
import com.evvetra.cloudorder.business.mine.view.PhotoView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 */
public class SuggestActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell results apart: RESULT_REQUEST_CODE for the
	 * crop started by startPhotoZoom, IMAGE_REQUEST_CODE for the gallery and CAMERA_REQUEST_CODE
	 * for the camera.
	 */
	private static final int RESULT_REQUEST_CODE = 0;
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;

	private static final String shotPath = Environment.getExternalStorageDirectory() + "/cloudOrder";
	/**
	 * File the camera is told to write into. When it is null when the result comes back,
	 * onActivityResult rebuilds it from the path saved under Constants.FILE_PATH.
	 */
	static File tempFilepath;
	long picName;

	/**
	 * Image URI that getImageToView reads. It is set by the gallery result, the camera result or
	 * startPhotoZoom before each upload.
	 */
	static Uri uritempFile;

	private Activity act;
	private ImageView img1, img2, img3;
	private LinearLayout pic1, pic2, pic3;
	private Button submit;
	/**
	 * picList holds display URLs and idList holds the matching upload ids. Index i in both belongs
	 * to photo slot i+1, so every add and remove must touch both lists at the same position.
	 */
	private static ArrayList<String> picList = new ArrayList<>();
	private static ArrayList<String> idList = new ArrayList<>();

	private TextView backNum;
	private int backTotal;
	private MineReceive mineReceive;


	private PhotoView photoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		act = this;
		// PhotoView reports 1 for the camera and any other value for the gallery. The three
		// permission results are compared with -1, the value of PackageManager.PERMISSION_DENIED.
		// If any of them is denied, all three are requested and no picker opens on that tap.
		photoView = new PhotoView(act,R.id.suggest_layout, new PhotoView.PhotoSelectListener() {
			@Override
			public void photoSelected(int potion) {
				int permissionCamera = act.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
				int permissionWrite = act.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permissionRead = act.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
				if (permissionCamera != -1 && permissionWrite != -1 && permissionRead != -1) {
					if (potion == 1) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The temp path is saved in SPUtil before the camera starts, so the camera
						// branch of onActivityResult can recover it when the static field is null.
						String filePath = FileUtil.getTempFilePath();
						SPUtil.putString(Constants.FILE_PATH, filePath);
						tempFilepath = new File(filePath);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFilepath));
						startActivityForResult(intent, CAMERA_REQUEST_CODE);
					} else {
						picName = System.currentTimeMillis();
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					}
				} else {
					String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
					ActivityCompat.requestPermissions(act, permissions, 123);
				}
			}
		});
		// init must run before the receiver is registered, because the receiver calls count, which
		// writes to backNum.
		init();
		mineReceive = new MineReceive();
		registerReceiver(mineReceive,new IntentFilter("com.evvetra.business.mine.suggest.refresh"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mineReceive);
	}

	/**
	 * All three slots share one click listener and one long-click listener, which branch on the
	 * view id. The method ends by drawing the slots and loading the feedback count.
	 */
	private void init() {
		///图片
		pic1 = (LinearLayout) findViewById(R.id.ll_pic1);
		pic1.setOnClickListener(clickListener);
		pic1.setOnLongClickListener(longClickListener);
		pic2 = (LinearLayout) findViewById(R.id.ll_pic2);
		pic2.setOnClickListener(clickListener);
		pic2.setOnLongClickListener(longClickListener);
		pic3 = (LinearLayout) findViewById(R.id.ll_pic3);
		pic3.setOnClickListener(clickListener);
		pic3.setOnLongClickListener(longClickListener);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		//返回键
		findViewById(R.id.layout_back).setOnClickListener(clickListener);
		//我的反馈
		findViewById(R.id.rl_mySuggest).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.title_txt)).setText("意见反馈");
		///提交按钮
		submit = (Button) findViewById(R.id.btn_sub);
		submit.setOnClickListener(clickListener);

		findViewById(R.id.rl_mySuggest).setOnClickListener(clickListener);
		backNum = (TextView) findViewById(R.id.back_num);

		// Because picList is static, photos attached during an earlier visit are drawn again here.
		refresh();
		count();
	}

	private void count() {
		// Asks for page 1 with a page size of 1, only to read totalCountKey from the response. If
		// what is 1 but obj is null, a toast is shown. Any other value of what is ignored.
		SuggestRequest.querySuggestionByPage(act, 1, 1, new HttpCompleteListener() {
			@Override
			public void onHttpComplete(int what, Object obj) {
				if(what == 1){
					if(obj != null){
						JSONObject json = (JSONObject)obj;
						if(json.optInt("returnCode") == 1){
							try {
								JSONObject data = json.getJSONObject("data");
								int count = data.getInt("totalCountKey");
								backNum.setText(count +"条反馈");
								// Kept so the detail screen can choose between its empty view and
								// its list.
								backTotal = count;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast.makeText(act,"网络请求失败",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * A slot whose index is below picList's size holds a photo and opens the viewer at that index.
	 * Otherwise it opens the picker. Example: with one photo, tapping pic2 checks 1 < 2 and opens
	 * the picker, while tapping pic1 views photo 0.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				///返回
				case R.id.layout_back:
					act.finish();
					break;
				///提交
				case R.id.btn_sub:
					submit();
					break;
				///我的反馈
				case R.id.rl_mySuggest:
					Intent intent = new Intent(act, SuggestDeatilActivity.class);
					intent.putExtra("backTotal",backTotal);
					startActivity(intent);
					break;
				case R.id.ll_pic1:
					if (picList.size() < 1) {
						photoView.show();
					} else {
						startViewPage(0);
					}
					break;
				case R.id.ll_pic2:

					if (picList.size() < 2) {
						photoView.show();
					} else {
						startViewPage(1);
					}
					break;
				case R.id.ll_pic3:
					if (picList.size() < 3) {
						photoView.show();
					} else {
						startViewPage(2);
					}

					break;
			}
		}
	};
	ConfirmDialog dialog;
	/**
	 * A long press on a filled slot asks for confirmation and then removes that index from both
	 * lists. sure() checks the size again because the lists can change while the dialog is open.
	 * Example: deleting slot 1 of three shifts the other two left, and refresh redraws two photos
	 * plus a camera slot.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int count = picList.size();
			switch (v.getId()) {
				case R.id.ll_pic1:
					if (count >= 1) {
						dialog = new ConfirmDialog(act, R.id.suggest_layout, "是否删除照片？", new ConfirmDialog.Confirm() {
							@Override
							public void sure() {
								if (picList.size() > 0) {
									picList.remove(0);
									idList.remove(0);
									refresh();
								}
							}

							@Override
							public void cancel() {

							}
						});
						dialog.show();
					}
					break;
				case R.id.ll_pic2:
					if (count >= 2) {
						dialog = new ConfirmDialog(act, R.id.suggest_layout, "是否删除照片？", new ConfirmDialog.Confirm() {
							@Override
							public void sure() {
								if (picList.size() > 1) {
									picList.remove(1);
									idList.remove(1);
									refresh();
								}
							}

							@Override
							public void cancel() {

							}
						});
						dialog.show();
					}
					break;
				case R.id.ll_pic3:
					if (count == 3) {
						dialog = new ConfirmDialog(act, R.id.suggest_layout, "是否删除照片？", new ConfirmDialog.Confirm() {
							@Override
							public void sure() {
								if (picList.size() > 2) {
									picList.remove(2);
									idList.remove(2);
									refresh();
								}
							}

							@Override
							public void cancel() {

							}
						});
						dialog.show();
					}
					break;
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};

	/**
	 * Passes the whole picList along with the index to open first.
	 */
	private void startViewPage(int type) {
		Intent intent = new Intent(act, PhotoViewPagerActivity.class);
		intent.putStringArrayListExtra("piclist", picList);
		intent.putExtra("order", type);
		startActivity(intent);
	}

	/**
	 * With n photos, the first n slots show images. Slot n+1 shows the camera icon when n < 3, and
	 * later slots are INVISIBLE so the row keeps its layout. Example: with n = 1, slot 1 shows the
	 * photo, slot 2 shows the camera and slot 3 is hidden. The last branch covers three or more
	 * and shows only the first three.
	 */
	private void refresh() {
		int count = picList.size();
		if (count == 0) {
			pic1.setVisibility(View.VISIBLE);
			img1.setImageResource(R.drawable.icon_camera);
			pic2.setVisibility(View.INVISIBLE);
			img2.setImageResource(R.drawable.icon_camera);
			pic3.setVisibility(View.INVISIBLE);
			img3.setImageResource(R.drawable.icon_camera);
		} else if (count == 1) {
			pic1.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
			pic2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.icon_camera);
			pic3.setVisibility(View.INVISIBLE);
			img3.setImageResource(R.drawable.icon_camera);

		} else if (count == 2) {
			pic1.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
			pic2.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(1), img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
			pic3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.icon_camera);

		} else {
			pic1.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(0), img1, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
			pic2.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(1), img2, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
			pic3.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage(picList.get(2), img3, ImageLoaderHelper.getRoundedImageOptions(0), R.drawable.icon_camera);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_CANCELED is skipped. Any other result code is processed.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
				case IMAGE_REQUEST_CODE:

					// The gallery returns the picked image's content URI in the result intent.
					uritempFile = data.getData();
					getImageToView();

					break;
				case CAMERA_REQUEST_CODE:
					if (FileUtil.checkSDCard()) {

						if (tempFilepath == null) {
							String path = SPUtil.getString(Constants.FILE_PATH);
							tempFilepath = new File(path);
						}
						uritempFile = Uri.fromFile(tempFilepath);
						getImageToView();
					} else {
						Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
					break;

				// uritempFile was already pointed at the crop output by startPhotoZoom, so it is
				// uploaded as it is.
				case RESULT_REQUEST_CODE:

					if (FileUtil.checkSDCard()) {

						getImageToView();
					} else {
						Toast.makeText(act, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
					break;

			}
		}

	}

	/**
	 * Starts a square crop with a 200 by 200 output, written as JPEG to small.jpg in the external
	 * storage root. The result comes back under RESULT_REQUEST_CODE.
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
		uritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");

		Log.i("jdoe", "图片路径" + uritempFile);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 压缩并上传选中的图片，成功后刷新显示

	public void getImageToView() {
		// Resolves uritempFile to a file path, compresses a copy tagged "suggest", and uploads it
		// as a one-element array. Any exception along the way is printed, and nothing is added to
		// the lists.
		try {
			String picturePath = UtilMethod.getRealFilePath(act, uritempFile);
			File[] files = new File[1];
			String newPath = UtilMethod.comPressNewPath(picturePath, "suggest");
			File file1 = new File(newPath);
			files[0] = file1;
			ProgressDialog.showProgressDialog(act, null);
			HttpFileRequest.uploadFile("baseUser", 1, files, new HttpFileRequest.FileRequestListener() {
                @Override
                public void onComplete(String response) {
                    // The server's response is stored raw in idList for submission, and also built
                    // into a URL in picList for display, at the same index.
                    picList.add("http://203.0.113.10:8080/ImgBase/sys/DownFileServlet?id=" + response);
					idList.add(response);
                    refresh();
                }
            }, act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 提交
	 */
	private void submit() {
		// Rejects empty text and text longer than 500 characters. Example: 501 characters is
		// refused, while exactly 500 is sent.
		View suggest = findViewById(R.id.suggest_content);
		TextView editext = (TextView) suggest;
		String suggestContent = editext.getText().toString();
		if ("".equals(suggestContent)) {
			Toast.makeText(act, "反馈信息不能为空", Toast.LENGTH_SHORT).show();
		} else if (suggestContent.length() > 500) {
			Toast.makeText(act, "字数超过500字", Toast.LENGTH_SHORT).show();
		} else {
			PackageInfo pi = getPackageInfo(act);
			int versionCode = pi.versionCode;
			String model = android.os.Build.MODEL; // 手机型号
			String release = android.os.Build.VERSION.RELEASE; // 获取系统版本
			// Missing image slots are sent as "0". Example: with one photo, the ids sent are its
			// id, "0", "0".
			SuggestRequest.addBaseSuggestion(act
					, (idList.size() > 0) ? idList.get(0) : "0"
					, (idList.size() > 1) ? idList.get(1) : "0"
					, (idList.size() > 2) ? idList.get(2) : "0"
					, SPUtil.getString(Constants.SP_LOGIN_USERID)
					, SPUtil.getString(Constants.SP_USER_PHONE)
					, suggestContent, model, "android", release, versionCode + "",
					new HttpCompleteListener() {
						@Override
						public void onHttpComplete(int what, Object obj) {
							// After a successful submit, the success screen opens and the form is
							// reset to the same state refresh draws for zero photos: pic1 visible
							// with the camera icon, and pic2 and pic3 hidden.
							if (what == 1) {
								Intent intent = new Intent(act, SuggestSuccActivity.class);
								startActivity(intent);
								///清空数据
								picList.clear();
								idList.clear();
								((TextView)findViewById(R.id.suggest_content)).setText("");
								img1.setImageResource(R.drawable.icon_camera);
								img2.setImageResource(R.drawable.icon_camera);
								pic2.setVisibility(View.INVISIBLE);
								img3.setImageResource(R.drawable.icon_camera);
								pic3.setVisibility(View.INVISIBLE);
							}
						}
					});
		}

	}


	/**
	 * Returns null if the package lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}


	/**
	 * On ACTION_DOWN, hides the soft keyboard when HidenKeyBoardUtil decides the touch calls for
	 * it. Every other action goes to the window first, then to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (HidenKeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}

	/**
	 * Listens for the refresh action registered in onCreate and reloads the feedback count label.
	 */
	private class MineReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.evvetra.business.mine.suggest.refresh".equals(intent.getAction())){
				count();
			}
		}
	}
}
