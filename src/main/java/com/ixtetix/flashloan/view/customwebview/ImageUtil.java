package com.ixtetix.flashloan.view.customwebview;

import android.os.Environment;

import java.io.File;

/**
 * 网页上传图片时用的本地目录与文件名。
 */
public class ImageUtil {

    public static String getImageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "flashloan" + File.separator + "images" + File.separator;
    }

    /** 新图片的保存路径(目录不存在时建出) */
    public static String getImageSavePath() {
        File dir = new File(getImageDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return getImageDir() + System.currentTimeMillis() + ".jpg";
    }
}
