package com.daldetec.module.camera;

import android.app.Activity;
import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头的打开、预览、闪光灯、前后切换与拍照 (android.hardware.Camera)。
 */
public class CameraController {

    private final Activity activity;
    private final CameraPreview preview;
    private Camera camera;
    private int cameraId;
    private int desiredWidth;
    private int desiredHeight;

    public CameraController(Activity activity, CameraPreview preview) {
        this.activity = activity;
        this.preview = preview;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDesiredSize(int width, int height) {
        this.desiredWidth = width;
        this.desiredHeight = height;
    }

    public boolean isCurrentCamera(int id) {
        return cameraId == id;
    }

    /** 打开当前摄像头并开始预览 */
    public void startPreview() throws CameraException {
        stopPreview();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size preview = closest(params.getSupportedPreviewSizes());
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            Camera.Size picture = closest(params.getSupportedPictureSizes());
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            stopPreview();
            throw new CameraException("open camera " + cameraId + " failed", e);
        }
        this.preview.setCamera(camera, cameraId);
    }

    public void stopPreview() {
        if (camera != null) {
            preview.setCamera(null, cameraId);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 与期望尺寸 (横向计) 面积最接近的尺寸 */
    private Camera.Size closest(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        long target = (long) Math.max(desiredWidth, 1) * Math.max(desiredHeight, 1);
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }

    public boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void toggleFlash() {
        if (!isFlashSupported()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
    }

    public boolean isSwitchSupported() {
        return Camera.getNumberOfCameras() > 1;
    }

    /** 换到下一个摄像头并重新预览 */
    public void switchCamera() throws CameraException {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        cameraId = (cameraId + 1) % count;
        startPreview();
    }

    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null && !activity.isFinishing()) {
            camera.takePicture(null, null, callback);
        }
    }
}
