/*
 * Shrinks images. Files under 200 KB are returned unchanged. Larger files are decoded at a reduced
 * sample size, rotated upright from their EXIF orientation and re-encoded as JPEG at quality 80
 * into a new file under saveDir, named with the current milliseconds. readExifRotation and
 * rotateBitmap handle the rotation step.
 */
package com.ixtetix.flashloan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Fixed when the class loads, from the external storage root. compressImage writes into this
     * directory without creating it, so the directory must already exist.
     */
    public static final String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashloan";


    public static File compressImage(String imagePath) {
        File temp = new File(imagePath);
        Log.e("original", temp.length() + "");
        long originalSize = temp.length();
        long newSize = 200 * 1024;
        double ratio = 1.0;
        if (originalSize >= newSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int originalHeight = options.outHeight;
            int originalWidth = options.outWidth;
            int picHeight = 0;
            int picWidth = 0;
            // Area grows with the square of each side, so the side ratio is the square root of the
            // size factor. An 800 KB file gives sqrt(4) = 2.
            ratio = Math.sqrt((float) originalSize / newSize);
            picHeight = (int) (originalHeight / ratio);
            picWidth = (int) (originalWidth / ratio);
            options.outHeight = picHeight;
            options.outWidth = picWidth;
            // inSampleSize is the ratio rounded to the nearest integer: 2.0 gives 2 and 1.4 gives
            // 1. The decoder then rounds the value down to a power of two.
            options.inSampleSize = (int) (ratio + 0.5);
            options.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(imagePath, options);
            int degree = readExifRotation(imagePath);
            Log.e("图片旋转角度", "" + degree);
            if (degree != 0) {
                b = rotateBitmap(b, degree);
            }
            String fileName = saveDir + "/" + System.currentTimeMillis() + ".jpg";
            temp = new File(fileName);
            try {
                FileOutputStream fos = new FileOutputStream(temp);
                // A write failure is only logged, and the returned File may then be empty or
                // missing.
                b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("length", temp.length() + "");
            if (!b.isRecycled()) {
                b.recycle();// Bitmap回收
            }

        }
        return temp;
    }

    /**
     * 读取图片旋转角度
     */
    private static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal. Normal, like flips and every other value, maps to
            // 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 旋转图片
     *
     * @param rotatingImage 旋转角度
     * @return Bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotatingImage) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatingImage);
        // Passing true filters the rotated pixels for smoothness. The source bitmap is not
        // recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
