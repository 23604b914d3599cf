/*
 * Captures a photo for one dynamic form field, uploads it, and hands the server's image URL back
 * to the calling screen. The field comes from the "key" extra and gives the title, the empty-value
 * message, the upload subtype and any existing image URL, which is shown and kept as the current
 * result. Tapping the picture starts the camera, which writes to a timestamped file. Its result
 * uploads that file and then opens a square crop whose bitmap is saved and shown as the preview.
 * The upload callback sets imageUrl, and Save returns it as "result" with RESULT_OK. imagePath is
 * shared state: each result branch sets it, and uploadImage reads it.
 */
package com.ixtetix.flashloan.main.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.DynamicFormBean;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.FileUtils;
import com.ixtetix.flashloan.utils.ImageTools;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetCallBack;
import com.ixtetix.flashloan.utils.RequestClient;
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

public class HandleIDCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView ,contentView;
    private ImageView backView,defaultSceneImage,loadingImage;
    private TextView rightTitleView;
    private RelativeLayout picLayout;
    private RoundImageView sceneImage;
    private View maskView;
    private ImageLoader imageLoader;
    private static final String TAG = HandleIDCardActivity.class.getSimpleName();
    private Context context = this;
    /**
     * Built once when the activity is created; camera output and cropped images are all written
     * under this folder.
     */
    private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/flashloan";
    /**
     * The camera is told to write here, so the request-0 result reads the photo from this path
     * rather than from the result Intent.
     */
    private String captureFilePath;//拍摄的照片地址
    /**
     * uploadImage compresses and sends whatever file this points to, so each branch must set it
     * before calling the upload.
     */
    private String imagePath;//选择的照片地址
    private Cursor cursor;
    private File storageDir;//创建本地目录
    private DynamicFormBean.FieldsBean field;
    /**
     * The URL that Save returns. It is set from the field's default value or from a successful
     * upload, and Save refuses while it is empty.
     */
    private String imageUrl;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // initData and onClick dereference field without a null check, so callers must pass a
        // FieldsBean under "key".
        field = (DynamicFormBean.FieldsBean) getIntent().getSerializableExtra("key");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_handle_idcard;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.tv);
        picLayout = (RelativeLayout) findViewById(R.id.rl_pic);
        sceneImage = (RoundImageView) findViewById(R.id.iv_scene);
        loadingImage = (ImageView) findViewById(R.id.iv_loading_scene);
        defaultSceneImage = (ImageView) findViewById(R.id.iv_scene_default);
        maskView = findViewById(R.id.view_mask_scene);
        backView = (ImageView) findViewById(R.id.title_back_iv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        rightTitleView.setText("保存");
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setTextColor(getResources().getColor(R.color.btn_save));
        rightTitleView.setTextSize(16);
    }

    @Override
    public void initListeners() {
        backView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        picLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(field.getName());
        contentView.setText(field.getName());
        imageLoader = ImageLoader.getInstance();
        /**
         * 图片加载:先显示默认的，显示图片;
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .cacheOnDisk(true).build();
        // An existing value is shown at once and copied into imageUrl, so the user can save
        // without taking a new photo.
        if (!TextUtils.isEmpty(field.getDefaultValue())) {
            sceneImage.setVisibility(View.VISIBLE);
            defaultSceneImage.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            sceneImage.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(field.getDefaultValue(), sceneImage, options);
            imageUrl = field.getDefaultValue();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.rl_pic: //点击拍照
                takePhoto(context);
                break;
            case R.id.right_title_tv: //点击保存
                // A photo whose upload has not yet succeeded leaves imageUrl unchanged, so Save
                // then returns the earlier URL or shows the field's empty message.
                if (TextUtils.isEmpty(imageUrl)) {
                    showToast(field.getEmptymsg());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", imageUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void takePhoto(Context mContext) {
        // The permission is only checked here, not requested; without it the user gets a toast and
        // the camera is not opened.
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED){
            // External storage must be mounted, because the camera output file is created under
            // storagePath.
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                //检测可用内存
                if (!Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    Toast toast = Toast.makeText(mContext, "未检测到内存卡",
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    //存放照片的文件夹
                    File vFile = new File(storagePath);

                    if (!vFile.exists()) {
                        vFile.mkdirs();
                    }
                    //文件的绝对路径
                    captureFilePath = storagePath + "/IMG" + System.currentTimeMillis() + ".jpg";
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(captureFilePath)));
                    // Request code 0 routes the camera result to the first case in
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }

            } else {
                Toast toast = Toast.makeText(mContext, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            showToast("启动相机失败，请检查设备并开放权限！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK != resultCode)//以拍摄时按取消，防止intent为null
        {
            return;
        }
        Log.i("返回数据", "");
        switch (requestCode) {
            // The uncropped camera file is uploaded first; the crop that follows (request 11) only
            // replaces the preview and imagePath and does not upload again.
            case 0: //拍摄照片
                Log.e("小米", "开启相机");
                imagePath = captureFilePath;
                File picture = new File(captureFilePath);
                uploadImage(field.getSubType());
                cropImage(Uri.fromFile(picture));
                break;

            case 1: //选取照片
                // 获得图片的uri
                ContentResolver resolver = context.getContentResolver();
                // 返回的uri
                Uri Imageuri = intent.getData();
                try {
                    // 读取图片
                    Bitmap Imagebitmap = MediaStore.Images.Media.getBitmap(
                            resolver, Imageuri);
                    //地址
                    String pathStr;
                    //图片在sd卡上时
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The MediaStore DATA column gives the file path that uploadImage needs; if
                    // the provider returns no cursor, the URI's own path is used instead.
                    cursor = context.getContentResolver().query(
                            Imageuri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        pathStr = Imageuri.getPath();
                    } else {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathStr = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    imagePath = pathStr;
                    if (Imagebitmap != null) {
                        // The preview is scaled to half width and height, so a 4000x3000 photo is
                        // shown at 2000x1500. The original is recycled right after scaling and
                        // must not be used again.
                        Bitmap zoomedBitmap = ImageTools.zoomBitmap(Imagebitmap, Imagebitmap.getWidth() / 2, Imagebitmap.getHeight() / 2);
                        Imagebitmap.recycle();
                        // The upload reads the file at imagePath set above, not the decoded
                        // bitmap.
                        uploadImage(field.getSubType());
                        sceneImage.setVisibility(View.VISIBLE);
                        sceneImage.setImageBitmap(zoomedBitmap);
                        sceneImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        defaultSceneImage.setVisibility(View.GONE);
                        loadingImage.setVisibility(View.VISIBLE);
                        maskView.setVisibility(View.VISIBLE);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // The image URI comes from the result Intent when there is one. Otherwise it is
            // rebuilt from the file name stored under "tempName" in the "temp" preferences,
            // relative to the external storage root. The image is then cropped to 500x500 with
            // request code 3.
            case 2:
                Uri uri = null;
                //从相册返回的数据
                if (intent != null) {
                    uri = intent.getData();
                    System.out.println("Data");
                }
                //从相机返回的数据
                else {
                    System.out.println("File");
                    String fileName = context.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
                    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                }
                cropImageWithSize(uri, 500, 500, 3);
                break;
            case 3:
                //避免空指针
                Bitmap bitmap_wschool = null;
                // The bitmap is decoded from the returned URI's path first. Only when that yields
                // nothing is the "data" bitmap in the extras used and written to a new timestamped
                // jpg, which updates imagePath. Nothing is uploaded in this branch.
                Uri uri_wschool = intent.getData();
                if (uri_wschool != null) {
                    //这个方法是根据Uri获取Bitmap图片的静态方法
                    bitmap_wschool = BitmapFactory.decodeFile(uri_wschool.getPath());
                }
                if (bitmap_wschool == null) {
                    Bundle extras_wschool = intent.getExtras();
                    if (extras_wschool != null) {
                        //这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
                        bitmap_wschool = (Bitmap) extras_wschool.get("data");
                        ByteArrayOutputStream baos_wschool = new ByteArrayOutputStream();
                        bitmap_wschool.compress(Bitmap.CompressFormat.JPEG, 100, baos_wschool);
                        File vFile = new File(storagePath);

                        if (!vFile.exists()) {
                            vFile.mkdirs();
                        }
                        //文件的绝对路径
                        imagePath = storagePath + "/" + System.currentTimeMillis() + ".jpg";
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(imagePath);
                            bitmap_wschool.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Flush and close sit in finally so the file is closed even when
                            // compress throws.
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            // Result of cropImage; the cropped bitmap comes back in the extras because that intent
            // asks for return-data.
            case 11:
                if (intent != null) {
                    saveCroppedBitmap(intent);
                }
                break;
        }
    }

    /**
     * 图片上传
     */
    private void uploadImage(String utStr) {
        // The dialog opened here is dismissed in the success callback, the failure callback and
        // the FileNotFoundException path.
        LoadingDialog.showWithMessage(context, "图片上传...", false);
        // The timestamp is in seconds. It is joined with the auth key and hashed, and characters 8
        // to 23 of the MD5Util.md5 result (16 characters) form the auth token. If hashing throws,
        // auth stays empty and the request is still sent.
        long tms = System.currentTimeMillis() / 1000;
        String s = tms + NetConstantParams.getAuthKey(context);

        String did = NetConstantParams.getDeviceId(context);
        String auth = "";
        try {
            auth = MD5Util.md5(s).substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The token is appended straight after UPLOAD_IMAGE_URL, then the timestamp, device id and
        // user id follow as query parameters, so the constant must end where the auth value
        // begins.
        String url = NetConstantParams.UPLOAD_IMAGE_URL + auth + "&auth_tms=" + tms + "&auth_did=" + did + "&auth_uid=" + NetConstantParams.getUserId(context);
        System.out.println(TAG + url);
        try {
            RequestParams params = new RequestParams();
            // "ut" carries the field's subtype and "upfile" carries the compressed image from
            // imagePath; compressImage may throw the FileNotFoundException caught below.
            params.put("ut", utStr);
            params.put("upfile", FileUtils.compressImage(imagePath));
            RequestClient.post(url, params, new NetCallBack() {
                @Override
                public void onMySuccess(String arg0) {
                    LoadingDialog.dismiss();
                    Log.e("success", arg0.toString());

                    try {
                        JSONObject object = new JSONObject(arg0);
                        int result = object.optInt("rs_code");
                        String resultMsg = object.optString("rs_msg");
                        JSONObject details = object.optJSONObject("details");
                        if (result == 1000) {
                            imageUrl = details.optString("img_url");
                        } else {
                            Toast.makeText(context, resultMsg,  Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        System.out.println("Exception:" + e.getMessage());
                    }
                }

                @Override
                public void onMyFailure(Throwable arg0) {
                    LoadingDialog.dismiss();
                    Log.e("exception", arg0.toString());
                }
            });
        } catch (FileNotFoundException e) {
            LoadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * 剪切
     */
    public void cropImage(Uri uri) {
        Log.e("PictureInfoActivity小米5", "开始裁减");
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 11);
    }

    /**
     * 剪切
     */
    public void cropImageWithSize(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void saveCroppedBitmap(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap mBitmap = extras.getParcelable("data");
            storageDir = new File(storagePath);
            // mkdirs runs on every save; it just returns false when the folder already exists.
            storageDir.mkdirs();
            //文件的绝对路径
            imagePath = storagePath + "/" + System.currentTimeMillis() + ".jpg";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imagePath);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                sceneImage.setVisibility(View.VISIBLE);
                sceneImage.setImageBitmap(mBitmap);
                sceneImage.setScaleType(ImageView.ScaleType.FIT_XY);
                defaultSceneImage.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
