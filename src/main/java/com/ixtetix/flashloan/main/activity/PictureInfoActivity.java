/*
 * Lets the user attach bank card, work, house and scene photos to a cached user profile and
 * uploads each one to the server. initData reads the cached user JSON and shows any photos already
 * on record. A click on a slot stores the slot in pickType, then a gallery or camera intent comes
 * back through onActivityResult, which sets imagePath and calls uploadImage with pickType plus
 * two. On a success code uploadImage writes the returned URL into userJson and saves the object
 * back to preferences, so the next startup shows it. pickType, imagePath and cameraImagePath are
 * shared between the click, the result handler and the upload, so each must be set before the
 * result that reads it arrives.
 */
package com.ixtetix.flashloan.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.FileUtils;
import com.ixtetix.flashloan.utils.ImageTools;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetCallBack;
import com.ixtetix.flashloan.utils.RequestClient;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.view.LoadingDialog;
import com.ixtetix.flashloan.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureInfoActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	/**
	 * Stays -1 until the first click; 0 and 1 are identity sides, 2 scene, 3 bank front, 4 work, 5
	 * house, 6 bank back, and every result branch maps it to upload index pickType + 2.
	 */
	private int pickType = -1; // 当前选择的图片位置
	/**
	 * Computed once when the activity object is built; camera photos and re-encoded crops are
	 * written here, and mkdirs is called before each write.
	 */
	private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";
	private File saveDirFile;
	/**
	 * Set in openCamera before the capture intent starts and read back under request code 0,
	 * because the camera writes to this file rather than returning the image.
	 */
	private String cameraImagePath;
	private Cursor mediaCursor;
	private ImageView frontPictureIv, backPictureIv, titleBackIv;
	private TextView titleTv;
	private RoundImageView bankFrontIv, bankBackIv, sceneIv, houseIv, workIv;

	/**
	 * imagePath is the local file the next uploadImage call sends; every result branch sets it
	 * before uploading.
	 */
	private String imagePath, creditPhotoUrl;
	/**
	 * Cached user fields; uploadImage adds each new URL here before writing the whole object back
	 * to preferences.
	 */
	private JSONObject userJson;
	private ImageLoader imageLoader;
	private int userId;

	private LinearLayout llBankFront, llBankBack, llHouse, llWork, llScene;
	private ImageView bankFrontDefaultIv, bankFrontLoadingIv, bankBackDefaultIv, bankBackLoadingIv, sceneDefaultIv, sceneLoadingIv, houseDefaultIv, houseLoadingIv, workDefaultIv, workLoadingIv;
	private View bankFrontMask, bankBackMask, houseMask, workMask, sceneMask;

	/**
	 * Latest server URL per slot, filled from the cache in initData or from an upload reply.
	 */
	private String	identityCorrectSideUrl	= "";//身份证正面
	private String	identityOppositeSideUrl	= "";//反面
	private String	sceneUrl				= "";//场景照
	private String	unusedUrl				= "";//备用
	private String	pendingUrl				= "";
	private String	cardPhotoUrl				= "";//借记卡正面
	private String	workPhotoUrl			= "";//工作证明
	private String	housePhotoUrl			= "";//房屋照片


	@Override
	public void initBase() {
		super.initBase();
		// Kept so that dialogs, toasts and network calls inside the anonymous listeners and
		// callbacks below can reach the activity.
		context = this;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_picture_info_new;
	}

	@Override
	public void findViews() {
		titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("图片资料");

		// Each photo slot has a rounded image, a default placeholder, a loading indicator and a
		// mask, which initData and the result handlers switch together.
		bankFrontIv = (RoundImageView) findViewById(R.id.iv_bank_front);
		bankFrontDefaultIv = (ImageView) findViewById(R.id.iv_bank_default_front);
		bankFrontLoadingIv = (ImageView) findViewById(R.id.iv_loading_front);
		bankFrontMask = findViewById(R.id.view_mask_front);

		bankBackIv = (RoundImageView) findViewById(R.id.iv_bank_back);
		bankBackDefaultIv = (ImageView) findViewById(R.id.iv_bank_default_back);
		houseLoadingIv = (ImageView) findViewById(R.id.iv_loading_house);
		bankBackMask = findViewById(R.id.view_mask_back);

		houseIv = (RoundImageView) findViewById(R.id.iv_house);
		houseDefaultIv = (ImageView) findViewById(R.id.iv_house_default);
		bankBackLoadingIv = (ImageView) findViewById(R.id.iv_loading_back);
		houseMask = findViewById(R.id.view_mask_house);

		workIv = (RoundImageView) findViewById(R.id.iv_work);
		workDefaultIv = (ImageView) findViewById(R.id.iv_work_default);
		workLoadingIv = (ImageView) findViewById(R.id.iv_loading_work);
		workMask = findViewById(R.id.view_mask_work);

		sceneIv = (RoundImageView) findViewById(R.id.iv_scene);
		sceneDefaultIv = (ImageView) findViewById(R.id.iv_scene_default);
		sceneLoadingIv = (ImageView) findViewById(R.id.iv_loading_scene);
		sceneMask = findViewById(R.id.view_mask_scene);

		llBankFront = (LinearLayout) findViewById(R.id.ll_bank_front);
		llBankBack = (LinearLayout) findViewById(R.id.ll_bank_back);
		llHouse = (LinearLayout) findViewById(R.id.ll_house);
		llWork = (LinearLayout) findViewById(R.id.ll_work);
		llScene = (LinearLayout) findViewById(R.id.ll_scene);
	}

	@Override
	public void setListeners() {
		// Only the title back button and the five slot containers get this activity as click
		// listener.
		titleBackIv.setOnClickListener(this);
		llBankFront.setOnClickListener(this);
		llBankBack.setOnClickListener(this);
		llHouse.setOnClickListener(this);
		llWork.setOnClickListener(this);
		llScene.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Requires the stored uid to parse as an integer, because Integer.valueOf throws
		// NumberFormatException otherwise, and this call sits outside the try below.
		this.userId = Integer.valueOf(NetConstantParams.getUid(context));
		imageLoader = ImageLoader.getInstance();
		// Shows the default icon while a remote image loads and caches downloads on disk, so
		// reopening the screen need not fetch them again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon).cacheOnDisk(true).build();
		String info = SPUtil.getString(context, "User", "", 2);
		Log.e("PictureInfoActivity缓存信息", info);
		Log.e("PictureInfoActivity缓存信息", "**********************");
		// An empty cache means no stored user, and every slot keeps its placeholder.
		if (!info.equals("")) {
			try {
				// The cached text was written by Gson from a JSONObject, which nests the pairs
				// under this key, so the key/value map is read from inside it.
				JSONObject jsonQueue = new JSONObject(info).optJSONObject("nameValuePairs");
				userJson = jsonQueue;
				Log.e("user=", userJson.toString());

				// optString returns an empty string for a missing key, so a slot with no URL keeps
				// its placeholder.
				sceneUrl = userJson.optString("iden_scene");
				if (!TextUtils.isEmpty(sceneUrl)) {
					sceneIv.setVisibility(View.VISIBLE);
					sceneDefaultIv.setVisibility(View.GONE);
					sceneLoadingIv.setVisibility(View.VISIBLE);
					sceneMask.setVisibility(View.VISIBLE);

					// The scene slot alone uses radius 16 and FIT_XY; the other slots use radius 8
					// and keep their layout scale type.
					sceneIv.setRoundRadius(16f);
					sceneIv.setScaleType(ScaleType.FIT_XY);
					imageLoader.displayImage(sceneUrl, sceneIv, options);
				}

				cardPhotoUrl = userJson.optString("card_photo");
				if (!TextUtils.isEmpty(cardPhotoUrl)) {
					bankFrontIv.setVisibility(View.VISIBLE);
					bankFrontDefaultIv.setVisibility(View.GONE);
					bankFrontLoadingIv.setVisibility(View.VISIBLE);
					bankFrontMask.setVisibility(View.VISIBLE);

					bankFrontIv.setRoundRadius(8f);
					imageLoader.displayImage(cardPhotoUrl, bankFrontIv, options);
				}

				creditPhotoUrl = userJson.optString("credit_photo");
				if (!TextUtils.isEmpty(creditPhotoUrl)) {
					bankBackIv.setVisibility(View.VISIBLE);
					bankBackDefaultIv.setVisibility(View.GONE);
					bankBackLoadingIv.setVisibility(View.VISIBLE);
					bankBackMask.setVisibility(View.VISIBLE);

					bankBackIv.setRoundRadius(8f);
					imageLoader.displayImage(creditPhotoUrl, bankBackIv, options);
				}

				workPhotoUrl = userJson.optString("work_photo");
				if (!TextUtils.isEmpty(workPhotoUrl)) {
					workIv.setVisibility(View.VISIBLE);
					workDefaultIv.setVisibility(View.GONE);
					workLoadingIv.setVisibility(View.VISIBLE);
					workMask.setVisibility(View.VISIBLE);

					workIv.setRoundRadius(8f);
					imageLoader.displayImage(workPhotoUrl, workIv, options);
				}

				housePhotoUrl = userJson.optString("house_photo");
				if (!TextUtils.isEmpty(housePhotoUrl)) {
					houseIv.setVisibility(View.VISIBLE);
					houseDefaultIv.setVisibility(View.GONE);
					houseLoadingIv.setVisibility(View.VISIBLE);
					houseMask.setVisibility(View.VISIBLE);

					houseIv.setRoundRadius(8f);
					imageLoader.displayImage(housePhotoUrl, houseIv, options);
				}

			} catch (Exception e) {
				// All five slots share one try, so an exception in one slot leaves the later slots
				// unfilled.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs the back event and still passes the key to super, so the default back handling
		// still closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			StatisticsUtil.onEvent("image_info_back", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			StatisticsUtil.onEvent("image_info_back", "");
			finish();
			break;
		case R.id.identity_front_picture_iv:
			pickType = 0;
			showPickDialog(context, false);
			break;
		case R.id.identity_back_picture_iv:
			pickType = 1;
			showPickDialog(context, false);
			break;
		case R.id.bank_card_back_picture_iv:
			pickType = 6;
			showPickDialog(context, false);
			break;

			// Each slot sets pickType before the dialog, because the result arrives later and only
			// pickType tells which slot it belongs to.
			case R.id.ll_bank_front:
				pickType = 3;
				showPickDialog(context, false);
				break;
			case R.id.ll_bank_back:
				pickType = 6;
				showPickDialog(context, false);
				break;
			// For example, a tap on the house slot sets 5, which the result handlers turn into
			// upload index 7, stored as house_photo.
			case R.id.ll_house:
				pickType = 5;
				showPickDialog(context, false);
				break;
			case R.id.ll_work:
				pickType = 4;
				showPickDialog(context, false);
				break;
			// The scene slot skips the gallery choice and goes straight to the camera, so scene
			// photos are always fresh captures.
			case R.id.ll_scene:
				pickType = 2;
				openCamera(context);
				break;

		default:
			break;
		}
	}

	/**
	 * Item 0 opens the gallery with request code 1, item 1 opens the camera with request code 0;
	 * isHasDefault does not change the dialog.
	 */
	public void showPickDialog(Context context, final boolean isHasDefault) {
		CharSequence[] items = new CharSequence[] { "相册", "拍照" };

		new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 1);
				} else {
					try {
						// Runtime permissions exist from API 23, so only then is the camera
						// permission checked before opening; openCamera checks it again itself.
						if (Build.VERSION.SDK_INT >= 23) {
							// 检测是否有运行时权限
							boolean isGranted = PermissionChecker.checkSelfPermission(PictureInfoActivity.this.context, Manifest.permission.CAMERA)==PermissionChecker.PERMISSION_GRANTED;
							if (isGranted) {
								openCamera(PictureInfoActivity.this.context);
							}else{
								showToast("启动相机失败，请检查设备并开放权限！");
							}
						}else{
							openCamera(PictureInfoActivity.this.context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).create().show();
		Log.e("PictureInfoActivity已选择", "－－－－－－－－－－－－－－");
	}

	private void openCamera(Context context) {
		// Without the camera permission no intent starts and only a toast is shown.
		if(PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)==PermissionChecker.PERMISSION_GRANTED) {
			String state = Environment.getExternalStorageState();
			// The capture target lives on external storage, so nothing is started unless that
			// storage is mounted.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String status = Environment.getExternalStorageState();
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context, "未检测到内存卡", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 创建文件夹
					new File(storageDir).mkdirs();
					// The name carries the current millisecond, so at 1234 ms the file is
					// storageDir/IMG1234.jpg and each capture gets a new file.
					cameraImagePath = storageDir + "/" + "IMG" + System.currentTimeMillis() + ".jpg";
					// With EXTRA_OUTPUT the camera writes the full image to this file, and the
					// result data may be null, which is why request code 0 reads cameraImagePath
					// instead.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));

					startActivityForResult(intent, 0);
				}
			} else {
				Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}else{
			showToast("启动相机失败，请检查设备并开放权限！");
		}
	}

	public void cropImage(Uri uri) {
		Log.e("PictureInfoActivity小米5", "开始裁减");
		// Asks a system crop activity for a square 150x150 cut; with return-data true the result
		// is a small bitmap in the extras under "data", handled as request code 11.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 11);
	}

	/**
	 * Like cropImage, but the size and request code come from the caller, and the result is asked
	 * for as JPEG with face detection turned off.
	 */
	public void cropImageWithSize(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 返回格式  
		intent.putExtra("noFaceDetection", true);// 取消人脸识别  
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 图片上传
	 *
	 * @param index
	 *            2-iden_correct_side；3-iden_opposite_side；4-iden_scene；5-card_photo；6-work_photo；7-house_photo；8-credit_photo
	 */
	private void uploadImage(final int index) {
		// The dialog cannot be cancelled, and every path below dismisses it: success, failure or a
		// missing file.
		LoadingDialog.showWithMessage(context, "图片上传...", false);
		// Seconds, not milliseconds: 1000999 ms becomes 1000 after integer division.
		long tms = System.currentTimeMillis() / 1000;
		String token = tms + NetConstantParams.getSignKey(context);
		String did = NetConstantParams.getDeviceIdOrDefault(context);
		String token_md5 = "";
		try {
			// The token is the seconds joined to the sign key, hashed, and cut to characters 8
			// through 23, which is 16 characters; if hashing throws, an empty token is sent.
			token_md5 = MD5Util.md5(token).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Timestamp, device id and user id go in the query string next to the token, so the server
		// can rebuild the same hash.
		String upload_image_url = NetConstantParams.UPLOAD_IMAGE_URL + token_md5 + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid="
				+ NetConstantParams.getUid(context);;
		System.out.println("PictureInfoActivity-upload_image_url:" + NetConstantParams.UPLOAD_IMAGE_URL);
		// upload img
		try {
			RequestParams imgRequestParams = new RequestParams();
			// "ut" tells the server which slot the file is for; the file is passed through
			// FileUtils.compressImage before it is sent.
			imgRequestParams.put("ut", index);
			imgRequestParams.put("upfile", FileUtils.compressImage(imagePath));
			RequestClient.post(upload_image_url, imgRequestParams, new NetCallBack() {
				@Override
				public void onMySuccess(String result) {
					LoadingDialog.dismiss();
					Log.e("success", result.toString());
					try {
						JSONObject root = new JSONObject(result);
						int code = root.optInt("rs_code");
						String msg = root.optString("rs_msg");
						JSONObject details = root.optJSONObject("details");

						// 1000 is the only code treated as success; any other code shows the
						// server's rs_msg.
						if (code == 1000) {
							// Each index writes the returned img_url to its own field and JSON
							// key, for example 7 to housePhotoUrl and house_photo.
							if (index == 2) {
								identityCorrectSideUrl	= details.optString("img_url");//身份证正面
								userJson.put("iden_correct_side", identityCorrectSideUrl);
								Log.e("iden_correct_side", identityCorrectSideUrl);
							} else if (index == 3) {
								identityOppositeSideUrl	= details.optString("img_url");//反面
								userJson.put("iden_opposite_side", identityOppositeSideUrl);
								Log.e("iden_opposite_side", identityOppositeSideUrl);
							} else if (index == 4) {
								sceneUrl				= details.optString("img_url");//场景照
								userJson.put("iden_scene", sceneUrl);
								Log.e("iden_scene", sceneUrl);
							}else if (index == 5) {
								cardPhotoUrl			= details.optString("img_url");//借记卡正面
								userJson.put("card_photo", cardPhotoUrl);
								Log.e("cardUrl", cardPhotoUrl);
							}else if (index == 6) {
								workPhotoUrl			= details.optString("img_url");//工作证明
								userJson.put("work_photo", workPhotoUrl);
								Log.e("work_photo_url", workPhotoUrl);
							}else if (index == 7) {
								housePhotoUrl			= details.optString("img_url");//房屋照片
								userJson.put("house_photo", housePhotoUrl);
								Log.e("house_photo_url", housePhotoUrl);
							}else if (index == 8) {
								creditPhotoUrl			= details.optString("img_url");
								userJson.put("credit_photo", creditPhotoUrl);
								Log.e("credit_photo", creditPhotoUrl);
							}
							// The full object goes back to the "User" entry, so initData shows
							// this URL on the next start.
							String newUser = new Gson().toJson(userJson);
							Log.e("jsons", newUser);
							SPUtil.putString(context, "User", newUser, 2);
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						System.out.println("Exception:" + e.getMessage());
					}
				}

				@Override
				public void onMyFailure(Throwable error) {
					// A failed request only closes the dialog and logs; the slot keeps whatever
					// preview it showed.
					LoadingDialog.dismiss();
					Log.e("exception", error.toString());
				}
			});
		} catch (FileNotFoundException e) {
			// Thrown when the file at imagePath cannot be read; the dialog is closed and nothing
			// is sent.
			LoadingDialog.dismiss();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so pickType and imagePath keep their last
		// values.
		if (Activity.RESULT_OK == resultCode) {
			Log.i("返回数据", "");

			/**
			 * 0为相机
			 * 1为相册
			 */
			switch (requestCode) {
			case 0:
				Log.e("小米5", "开启相机");
				// The camera returned no image data, so the file named before launch becomes the
				// upload source.
				imagePath = cameraImagePath;
				// Uploads the full camera photo under pickType + 2, for example 6 becomes 8 for
				// credit_photo.
				switch (pickType) {
				case 0:
					uploadImage(2);
					break;
				case 1:
					uploadImage(3);
					break;
				case 2:
					uploadImage(4);
					break;
				case 3:
					uploadImage(5);
					break;
				case 4:
					uploadImage(6);
					break;
				case 5:
					uploadImage(7);
					break;
				case 6:
					uploadImage(8);
					break;
				}
				// 裁减图片
				cropImage(Uri.fromFile(new File(cameraImagePath)));
				break;
			case 1:
				// 图片来源于相册
				ContentResolver resolver = context.getContentResolver();
				// The gallery returns a content uri, which is turned into both a bitmap for the
				// preview and a file path for the upload.
				Uri originalUri = data.getData();
				try {
					Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					String[] imgs = { MediaStore.Images.Media.DATA };
					// Asks the media provider for the file path column; a null cursor means the
					// uri is not from that provider, so its own path is used.
					mediaCursor = context.getContentResolver().query(originalUri, imgs, null, null, null);
					if (mediaCursor == null) {
						imagePath = originalUri.getPath();
					} else {
						mediaCursor.moveToFirst();
						int index = mediaCursor.getColumnIndex(imgs[0]);
						imagePath = mediaCursor.getString(index);
						mediaCursor.close();
					}
					if (originalBitmap != null) {
						// Asks for half of each side, so a 4000x3000 image is requested at
						// 2000x1500; the original is recycled once the scaled copy exists.
						Bitmap zoomBitmap = ImageTools.zoomBitmap(originalBitmap, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);
						originalBitmap.recycle();
						// Each branch uploads under pickType + 2 and shows the scaled bitmap in
						// the slot with its loading views on.
						switch (pickType) {
							case 0:
								uploadImage(2);
								frontPictureIv.setImageBitmap(zoomBitmap);
								frontPictureIv.setScaleType(ScaleType.FIT_XY);
								break;
							case 1:
								uploadImage(3);
								backPictureIv.setImageBitmap(zoomBitmap);
								backPictureIv.setScaleType(ScaleType.FIT_XY);
								break;
							case 2:
								uploadImage(4);
								sceneIv.setVisibility(View.VISIBLE);
								sceneIv.setImageBitmap(zoomBitmap);
								sceneDefaultIv.setVisibility(View.GONE);
								sceneLoadingIv.setVisibility(View.VISIBLE);
								sceneMask.setVisibility(View.VISIBLE);
								break;
							case 3:
								uploadImage(5);
								bankFrontIv.setVisibility(View.VISIBLE);
								bankFrontIv.setImageBitmap(zoomBitmap);
								bankFrontDefaultIv.setVisibility(View.GONE);
								bankFrontLoadingIv.setVisibility(View.VISIBLE);
								bankFrontMask.setVisibility(View.VISIBLE);
								break;
							case 4:
								workIv.setVisibility(View.VISIBLE);
								workIv.setImageBitmap(zoomBitmap);
								workDefaultIv.setVisibility(View.GONE);
								workLoadingIv.setVisibility(View.VISIBLE);
								workMask.setVisibility(View.VISIBLE);

								uploadImage(6);
								break;
							case 5:
								houseIv.setVisibility(View.VISIBLE);
								houseIv.setImageBitmap(zoomBitmap);
								houseDefaultIv.setVisibility(View.GONE);
								houseLoadingIv.setVisibility(View.VISIBLE);
								houseMask.setVisibility(View.VISIBLE);

								uploadImage(7);
								break;
							case 6:
								bankBackIv.setVisibility(View.VISIBLE);
								bankBackIv.setImageBitmap(zoomBitmap);
								bankBackDefaultIv.setVisibility(View.GONE);
								bankBackLoadingIv.setVisibility(View.VISIBLE);
								bankBackMask.setVisibility(View.VISIBLE);

								uploadImage(8);
								break;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Takes the uri from the result when there is one, otherwise rebuilds it from the
				// "tempName" entry in the "temp" preferences under the storage root.
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					System.out.println("Data");
				} else {
					System.out.println("File");
					String fileName = context.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
				}
				// Crops to a 500x500 square and sends the result back as request code 3.
				cropImageWithSize(uri, 500, 500, 3);
				break;
			case 3:
				// 裁剪后图片过程：
				Uri uri1 = data.getData();
				Bitmap b = null;
				if (uri1 != null) {
					// Tries the crop result as a file path first; when that gives no bitmap, the
					// bitmap in the extras is used.
					b = BitmapFactory.decodeFile(uri1.getPath());
				}

				if (b == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bm = (Bitmap) extras.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						// 创建文件夹
						new File(storageDir).mkdirs();
						// The bitmap from the extras is re-encoded at JPEG quality 100 into a new
						// file named by the current millisecond, and that file becomes the upload
						// source.
						imagePath = storageDir + "/" + System.currentTimeMillis() + ".jpg";// 照片命名
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(imagePath);
							if (fos != null) {
								bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							}
							// Same mapping as the camera branch: upload index is pickType + 2.
							switch (pickType) {
							case 0:
								uploadImage(2);
								break;
							case 1:
								uploadImage(3);
								break;
							case 2:
								uploadImage(4);
								break;
							case 3:
								uploadImage(5);
								break;
							case 4:
								uploadImage(6);
								break;
							case 5:
								uploadImage(7);
								break;
							case 6:
								uploadImage(8);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Flushes and closes the file even when an upload call throws.
							if (fos != null) {
								try {
									fos.flush();
									fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
			case 11:
				if (data != null) {
					// Only the crop started by cropImage returns this code, with the small bitmap
					// in the extras.
					saveCroppedBitmap(data);
				}
				break;
			}
		}
	}

	/**
	 * Writes the crop bitmap to a new JPEG file, points imagePath at it and shows it in the slot
	 * chosen by pickType; it does not upload.
	 */
	private void saveCroppedBitmap(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// getParcelable returns null when the crop put no bitmap under "data"; compress then
			// throws, and the catch below only prints the error.
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			// 创建文件夹
			saveDirFile = new File(storageDir);
			saveDirFile.mkdirs();
			// A new name per crop, made from the current millisecond, so earlier files are not
			// overwritten.
			imagePath = storageDir + "/" + System.currentTimeMillis() + ".jpg";// 照片命名
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imagePath);
				if (fos != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					// Each slot shows the cropped bitmap and switches its placeholder, loading
					// indicator and mask.
					switch (pickType) {
					case 0:
						frontPictureIv.setScaleType(ScaleType.FIT_XY);
						frontPictureIv.setImageBitmap(bitmap);
						break;
					case 1:
						backPictureIv.setScaleType(ScaleType.FIT_XY);
						backPictureIv.setImageBitmap(bitmap);
						break;

					case 2:
						sceneIv.setVisibility(View.VISIBLE);
						sceneIv.setImageBitmap(bitmap);
						sceneDefaultIv.setVisibility(View.GONE);
						sceneLoadingIv.setVisibility(View.VISIBLE);
						sceneMask.setVisibility(View.VISIBLE);
						break;
					case 3:
						bankFrontIv.setVisibility(View.VISIBLE);
						bankFrontIv.setImageBitmap(bitmap);
						bankFrontDefaultIv.setVisibility(View.GONE);
						bankFrontLoadingIv.setVisibility(View.VISIBLE);
						bankFrontMask.setVisibility(View.VISIBLE);
						break;
					case 4:
						workIv.setVisibility(View.VISIBLE);
						workIv.setImageBitmap(bitmap);
						workDefaultIv.setVisibility(View.GONE);
						workLoadingIv.setVisibility(View.VISIBLE);
						workMask.setVisibility(View.GONE);
						break;
					case 5:
						houseIv.setVisibility(View.VISIBLE);
						houseIv.setImageBitmap(bitmap);
						houseDefaultIv.setVisibility(View.GONE);
						houseLoadingIv.setVisibility(View.VISIBLE);
						houseMask.setVisibility(View.VISIBLE);
						break;
					case 6:
						bankBackIv.setVisibility(View.VISIBLE);
						bankBackIv.setImageBitmap(bitmap);
						bankBackDefaultIv.setVisibility(View.GONE);
						bankBackLoadingIv.setVisibility(View.VISIBLE);
						bankBackMask.setVisibility(View.VISIBLE);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the stream even when compress or the view updates throw, so the file
				// handle is not left open.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
