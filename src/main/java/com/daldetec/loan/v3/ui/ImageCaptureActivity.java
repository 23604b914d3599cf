/*
 * Runs a full-screen camera capture flow. The caller supplies an output Uri, a target size and an
 * optional overlay image; the finished picture is written as a JPEG to that Uri and the activity
 * returns RESULT_OK. Control moves from the camera permission check to setupCamera and
 * tryStartCamera, then to the shutter and onPictureTaken. A background CaptureTask then decodes
 * and rotates the JPEG bytes, the user reviews the result, and saveImage writes it after any
 * storage permission check. The fields cameraInitialized, capturing and permissionState decide
 * whether the lifecycle callbacks may restart the preview.
 */
package com.daldetec.loan.v3.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.daldetec.loan.R;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.custom.view.ConfirmDialog;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.util.DisplayUtils;
import com.daldetec.maf.util.ToastHelper;
import com.daldetec.module.camera.BitmapUtils;
import com.daldetec.module.camera.CameraController;
import com.daldetec.module.camera.CameraException;
import com.daldetec.module.camera.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * 拍照Activity, 默认期望分辨率480 X 800.
 *
 *  v3 拍照界面入参
 * 1 :采用
 * Intent intent = ImageCaptureActivity.createIntent(getActivity(), Uri.fromFile(new File(outputPath)), markImageRes);
 * startActivityForResult(intent, requestCode);
 * 期望宽高根据屏幕分辨率计算;
 * <p>
 * 2 或者用 intent = ImageCaptureActivity.createIntent(getActivity(), Uri.fromFile(new File(outputPath)), markImageRes,desiredWidth,desiredHeight);
 * 自行传入想要的宽和高(请设置的比较接近真实的比例);
 */
@RuntimePermissions
public class ImageCaptureActivity extends BaseActivity implements Camera.PictureCallback {

    /**
     * 默认期望分辨率
     */
    private static int DEFAULT_WIDTH = 480;
    /**
     * The fallback target size used when no size extra is present; createIntent also uses it as
     * the lower clamp, and double it as the upper cap.
     */
    private static int DEFAULT_HEIGHT = 800;

    /**
     * If provide, mark image will be overlaid over the preview.
     * <p>
     * Eg, Placing over the preview is an idcard image, helps user to
     * align idcard with camera
     */
    public static String EXTRA_MARK_IMAGE_RES = "MARK_IMAGE_RES";
    /**
     * Key for the destination Uri. Its presence alone decides whether restoreArguments accepts a
     * Bundle, so an Intent without it makes the activity finish at once.
     */
    public static String EXTRA_OUTPUT = "output";
    public static String EXTRA_DESIRED_WIDTH = "DESIRED_WIDTH";
    public static String EXTRA_DESIRED_HEIGHT = "DESIRED_HEIGHT";
    /**
     * createIntent never sets this key; only onSaveInstanceState writes it, so a new launch always
     * starts with camera 0.
     */
    public static String EXTRA_DEFAULT_CAMERA_ID = "DEFAULT_CAMERA_ID";


    private CameraPreview cameraPreview;
    private ImageView previewImage;
    private View selectImageButton;
    private View recaptureButton;
    private View switchButton;
    private View flashButton;
    private View backButton3;
    private View shutterButton;
    private View functionBoardView;
    private ImageView markImage;

    private CaptureTask captureTask;
    private int markImageRes;

    /**
     * The size requested for the decoded bitmap, given in portrait order. CaptureTask swaps the
     * two values for 90 and 270 degree rotations.
     */
    private int desiredWidth = DEFAULT_WIDTH;
    private int desiredHeight = DEFAULT_HEIGHT;
    private int cameraId = 0;

    private Uri imageUri;
    /**
     * Holds the decoded picture from the moment it is shown for review until saveImage recycles it
     * and clears the field.
     */
    private Bitmap capturedBitmap;

    private CameraController cameraController;

    private ConfirmDialog errorDialog;

    /**
     * Becomes true only in setupCamera, once the layout and controller exist. This keeps onStart
     * from touching null views before the permission is granted.
     */
    private AtomicBoolean cameraInitialized;
    /**
     * True from the shutter press until a recapture. It stops onStart from restarting the preview
     * while the user is reviewing a taken picture.
     */
    private AtomicBoolean capturing;
    // 2: 正常, 4: 相机权限被拒绝, 8: 存储权限被拒绝
    private int permissionState = 2;



    /**
     * Derives the target size from half the screen, clamped to 480..960 wide and 800..1600 high.
     * Example: a 1080x1920 screen gives 540x960, and a 720x1280 screen gives 360x640, which is
     * raised to 480x800. A 2560-wide screen gives 1280, which is above 1024 and so becomes 960.
     */
    public static Intent createIntent(Context context, Uri output, int markImageRes) {
        DisplayUtils.init(context.getApplicationContext());
        int w = DisplayUtils.screenWidth / 2;
        int h = DisplayUtils.screenHeight / 2;
        if (w > 1024) {
            w = DEFAULT_WIDTH * 2;
        }
        if (w < DEFAULT_WIDTH) {
            w = DEFAULT_WIDTH;
        }

        if (h > 2048) {
            h = DEFAULT_HEIGHT * 2;
        }
        if (h < DEFAULT_HEIGHT) {
            h = DEFAULT_HEIGHT;
        }

        Log.d("###", w + "  " + h);

        return createIntent(context, output, markImageRes, w, h);
    }

    /**
     * No camera id is put in the Intent, so the activity opens camera 0 unless it is restored from
     * saved state.
     */
    public static Intent createIntent(Context context, Uri output, int markImageRes, int desiredWidth, int desiredHeight) {
        Intent intent = new Intent(context, ImageCaptureActivity.class);
        intent.putExtra(EXTRA_OUTPUT, output);
        intent.putExtra(EXTRA_DESIRED_WIDTH, desiredWidth);
        intent.putExtra(EXTRA_DESIRED_HEIGHT, desiredHeight);
        intent.putExtra(EXTRA_MARK_IMAGE_RES, markImageRes);

        return intent;
    }

    @Override
    	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Intent extras win when present. The saved Bundle is read only if the Intent has no
        // output extra, and if neither holds one the activity closes.
        if (!hasArguments(getIntent()) && !restoreArguments(savedInstanceState)) {
            finish();
        } else {
            cameraInitialized = new AtomicBoolean(false);
            capturing = new AtomicBoolean(false);
            // From target SDK 23, setup is deferred to the permission callback. Below that, the
            // camera is set up right away and onStart starts the preview.
            if (PermissionUtils.getTargetSdkVersion(this) >= 23) {
                ImageCapturePermissions.requestCameraPermission(this);
            } else {
                setupCamera();
            }
        }
    }

    private void initViews() {
        functionBoardView = findViewById(R.id.function_btn_board);
        backButton3 = findViewById(R.id.back_btn);
        flashButton = findViewById(R.id.flash_btn);
        switchButton = findViewById(R.id.switch_btn);
        recaptureButton = findViewById(R.id.recapture_btn);
        shutterButton = findViewById(R.id.shutter_btn);
        selectImageButton = findViewById(R.id.select_image_btn);
        cameraPreview = (CameraPreview) findViewById(R.id.preview);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        markImage = (ImageView) findViewById(R.id.mark_image);
        markImage.setImageResource(markImageRes);
        // The shutter stays disabled until startCamera succeeds, so an early tap cannot call
        // takePicture on an idle camera.
        disableShutter();
    }

    /**
     * The permission result may arrive off the UI thread, so setup and start are posted there.
     * Both are needed here because onStart has already run by the time the grant arrives.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void onCameraPermissionGranted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupCamera();
                tryStartCamera();
            }
        });

    }

    private void setupCamera() {
        cameraInitialized.set(true);
        // The layout is only inflated at this point, so until permission is granted the screen has
        // no content view and every view field is null.
        setContentView(R.layout.ppd_v3_activity_image_capture);
        initViews();

        cameraController = new CameraController(this, cameraPreview);

        cameraController.setCameraId(cameraId);
        cameraController.setDesiredSize(desiredWidth, desiredHeight);
    }

    /**
     * The request continues at once without showing any explanation to the user.
     */
    @OnShowRationale
    void showRationale(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * State 4 makes tryStartCamera skip the camera and makes onResume show the camera error
     * dialog.
     */
    @OnPermissionDenied
    void onCameraPermissionDenied() {
        permissionState = 4;
    }

    @OnNeverAskAgain
    void onCameraNeverAskAgain() {
        permissionState = 4;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the permission dispatcher, which calls the annotated methods
        // above and below.
        ImageCapturePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A null Intent or missing extras count as having no arguments.
     */
    private boolean hasArguments(Intent data) {
        return data != null && restoreArguments(data.getExtras());
    }

    /**
     * Reports success only when the output Uri key is present. Each other value falls back to its
     * default, so a Bundle with just the Uri is enough.
     */
    private boolean restoreArguments(Bundle savedInstanceState) {
        boolean success = false;

        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_OUTPUT)) {
            imageUri = savedInstanceState.getParcelable(EXTRA_OUTPUT);
            desiredWidth = savedInstanceState.getInt(EXTRA_DESIRED_WIDTH, DEFAULT_WIDTH);
            desiredHeight = savedInstanceState.getInt(EXTRA_DESIRED_HEIGHT, DEFAULT_HEIGHT);
            markImageRes = savedInstanceState.getInt(EXTRA_MARK_IMAGE_RES, 0);
            cameraId = savedInstanceState.getInt(EXTRA_DEFAULT_CAMERA_ID, 0);
            success = true;
        }
        return success;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_OUTPUT, imageUri);
        outState.putInt(EXTRA_DESIRED_WIDTH, desiredWidth);
        outState.putInt(EXTRA_DESIRED_HEIGHT, desiredHeight);
        outState.putInt(EXTRA_MARK_IMAGE_RES, markImageRes);
        outState.putInt(EXTRA_DEFAULT_CAMERA_ID, cameraId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        tryStartCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any denial state shows the error dialog; closing that dialog finishes the activity.
        if (permissionState == 4) {
            showCameraError(true);
        } else if (permissionState == 8) {
            showCameraError(false);
        }
    }

    /**
     * Starts the preview only when no permission was denied, setup has run, and no captured
     * picture is waiting for review.
     */
    private void tryStartCamera() {
        if (permissionState != 4
                && permissionState != 8
                && cameraInitialized.get()
                && !capturing.get()) {
            startCamera();
        }
    }

    private void startCamera() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Without the grant, or if
        // startPreview throws, the user gets the error dialog in place of a preview.
        if (android.support.v4.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
            try {
                selectImageButton.setVisibility(View.INVISIBLE);
                recaptureButton.setVisibility(View.INVISIBLE);
                shutterButton.setVisibility(View.VISIBLE);
                functionBoardView.setVisibility(View.VISIBLE);
                enableShutter();
                // Clears any earlier captured picture so the live preview is not covered by it
                // after a recapture.
                hidePreview();
                cameraController.startPreview();

                // Run after startPreview, because flash and switch support depend on the camera
                // that was just opened.
                updateButtonStates();
            } catch (Exception exception) {
                showCameraError(true);
            }
        } else {
            showCameraError(true);
        }
    }

    private void updateButtonStates() {
        if (cameraController != null) {
            flashButton.setEnabled(cameraController.isFlashSupported());
            switchButton.setEnabled(cameraController.isSwitchSupported());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseCamera();
    }

    /**
     * Stops the preview and switches to the review buttons. It does this only when the camera
     * permission is held, since otherwise the controller was never started.
     */
    private void releaseCamera() {
        if (android.support.v4.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == 0) {
            cameraController.stopPreview();
            functionBoardView.setVisibility(View.GONE);
            selectImageButton.setVisibility(View.VISIBLE);
            recaptureButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.INVISIBLE);
        }
    }


    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    public void onToggleFlashBtnClick(View view) {
        if (cameraController != null) {
            cameraController.toggleFlash();
        }
    }

    public void onToggleSwitchCameraBtnClick(View view) {
        try {
            if (cameraController != null) {
                cameraController.switchCamera();
                updateButtonStates();
            }
        } catch (CameraException e) {
            showCameraError(true);
        }
    }

    /**
     * Clears the capturing flag before restarting; without this, later onStart calls would not
     * restart the preview.
     */
    public void onReCaptureBtnClick(View view) {
        capturing.set(false);
        startCamera();
    }

    public void onShutterBtnClick(View view) {
        if (cameraController != null) {
            // Set before takePicture so that an onStop/onStart pair during the capture does not
            // restart the preview under the pending picture.
            capturing.set(true);
            disableShutter();
            // The loading overlay stays attached until showCapturedBitmap hides it once decoding
            // finishes.
            LoadingManager.getInstance().attach(this);
            cameraController.takePicture(this);
        }
    }

    private void disableShutter() {
        shutterButton.setEnabled(false);
    }

    private void enableShutter() {
        shutterButton.setEnabled(true);
    }


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Stops the preview first, which swaps the shutter for the save and recapture buttons
        // while decoding runs.
        releaseCamera();
        processCapture(data);
    }

    private void cancelCaptureTask() {
        if (captureTask != null && !captureTask.isCancelled()) {
            captureTask.cancel(true);
        }
        captureTask = null;
    }

    /**
     * Any decode still running is cancelled, so only the latest capture can reach the preview
     * image.
     */
    private void processCapture(byte[] jpegData) {
        cancelCaptureTask();

        int rotation = cameraPreview.getRotationDegrees();
        // 前置摄像头(id 为 1)需要镜像角度
        if (cameraController.isCurrentCamera(1)) {
            // The front camera mirrors its angle. For example, 90 becomes 270, 270 becomes 90, and
            // 0 stays 0.
            rotation = (360 - rotation) % 360;
        }

        // The subclass runs its result code on the UI thread. A cancelled task gets no
        // onPostExecute, and the isFinishing check keeps views from being touched after finish.
        captureTask = new CaptureTask(rotation, desiredWidth, desiredHeight) {
            @Override
            protected void onPostExecute(Object o) {
                showBitmap((Bitmap) o);
            }

            protected void showBitmap(Bitmap bitmap) {
                if (!isCancelled() && !isFinishing()) {
                    previewImage.setVisibility(View.VISIBLE);
                    showCapturedBitmap(bitmap);
                }
            }
        };
        // The JPEG bytes are wrapped as the single parameter, which decode reads back as
        // rawData[0].
        captureTask.execute(new byte[][]{jpegData});
    }

    /**
     * Decodes the JPEG to roughly the target size and rotates it upright. Any exception is logged
     * and yields a null bitmap.
     */
    abstract static class CaptureTask extends AsyncTask {

        private int rotation;
        private int width;
        private int height;

        @Override
        protected Object doInBackground(Object[] params) {
            return decode((byte[][]) params);
        }

        public CaptureTask(int rotation, int desiredWidth, int desiredHeight) {
            this.rotation = rotation;
            this.width = desiredWidth;
            this.height = desiredHeight;
        }

        protected Bitmap decode(byte[]... rawData) {
            Bitmap result = null;
            try {
                int orientation = this.rotation;

                // A quarter turn swaps the axes, so the size is flipped before decoding. Example:
                // 480x800 with rotation 90 decodes at 800x480, which becomes 480x800 after the
                // rotation.
                if (orientation == 90 || orientation == 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }

                if (!isCancelled()) {
                    // Skipped if the task was cancelled, in which case null is returned and no
                    // work is wasted.
                    Bitmap decodedBitmap = BitmapUtils.decode(rawData[0], width, height);// 依据预览比例
                    result = BitmapUtils.rotate(decodedBitmap, orientation);
                }
            } catch (Exception e) {
                Logger.logError("###", "onPictureTaken " + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Re-enables the shutter and removes the loading overlay that onShutterBtnClick attached, then
     * keeps the bitmap for saveImage.
     */
    private void showCapturedBitmap(Bitmap bitmap) {
        enableShutter();
        hideLoading();
        previewImage.setImageBitmap(capturedBitmap = bitmap);
    }

    private void hidePreview() {
        previewImage.setVisibility(View.INVISIBLE);
        previewImage.setImageBitmap(null);
    }

    /**
     * Paths starting with /data are written without asking for storage permission. Any other path
     * goes through the storage permission request when the target SDK is 23 or higher.
     */
    public void onSelectImageBtnClick(View view) {
        Logger.logDebug("path", imageUri.getPath().toString());
        if (imageUri.getPath().startsWith("/data")) {
            saveImage();
        } else {
            if (PermissionUtils.getTargetSdkVersion(this) >= 23) {
                ImageCapturePermissions.requestStoragePermission(this);
            } else {
                saveImage();
            }
        }
    }

    /**
     * This does nothing when no bitmap is held, for example when decoding failed.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void saveImage() {
        if (capturedBitmap != null) {
            try {
                // Writes a JPEG at quality 100 to the Uri's file path. Success returns RESULT_OK
                // with no data, so the caller reads the file it asked for.
                if (capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imageUri.getPath())))) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastHelper.with(this).show("保存失败，请重试");
                    startCamera();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.logError("###", "compress fail " + e.getMessage());
                showCameraError(false);
            } finally {
                if (capturedBitmap != null) {
                    previewImage.setImageBitmap(null);
                    capturedBitmap.recycle();
                }
                capturedBitmap = null;
            }
        }
    }

    @OnShowRationale
    void showStorageRationale(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * State 8 blocks tryStartCamera and makes onResume show the storage variant of the error
     * dialog.
     */
    @OnPermissionDenied
    void onStoragePermissionDenied() {
        permissionState = 8;
    }

    @OnNeverAskAgain
    void onStorageNeverAskAgain() {
        permissionState = 8;
    }

    /**
     * Any earlier dialog is closed first so that only one is shown. The flag picks the camera or
     * the storage message, and both buttons dismiss the dialog, which finishes the activity.
     */
    private void showCameraError(boolean isCamera) {
        dismissErrorDialog();
        errorDialog = new ConfirmDialog();
        errorDialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
        errorDialog.setTitle(getString(R.string.ppd_dialog_title_open_camera_failure));
        errorDialog.setMessage(getString(isCamera ? R.string.ppd_dialog_content_open_camera_failure
                : R.string.ppd_dialog_content_storage_permission_failure));
        errorDialog.setNegativeButton(getString(R.string.ppd_dialog_btn_negative_open_camera_failure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        errorDialog.setPositiveButton(getString(R.string.ppd_dialog_btn_positive_open_camera_failure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                        dialog.dismiss();
                    }
                });
        // Every way of closing the dialog ends the activity, including after opening settings.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismissAllowingStateLoss();
        }
        errorDialog = null;
    }

    /**
     * Opens this app's details page in system settings. If that screen cannot be started, it falls
     * back to the general settings screen.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // While a captured picture is under review the shutter is hidden, so Back returns to the
        // live preview instead of leaving.
        if (KeyEvent.KEYCODE_BACK == keyCode && shutterButton.getVisibility() != View.VISIBLE) {
            onReCaptureBtnClick(null);
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // The pending decode is cancelled, so its result never reaches the views of a destroyed
        // activity.
        showLoading();
        cancelCaptureTask();
        super.onDestroy();
    }
}
