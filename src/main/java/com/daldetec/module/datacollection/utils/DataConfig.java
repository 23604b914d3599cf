package com.daldetec.module.datacollection.utils;

import android.content.Context;

import com.daldetec.module.datacollection.base.JsonConverter;
import com.daldetec.module.datacollection.base.UploadHandler;

/**
 * 数据采集的配置, 由接入方在启动时设置
 */
public class DataConfig {

    public static Context context;
    public static String businessType = "";
    public static String userId = "";
    public static String specialVersionName = "";
    public static String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
    /** true: 各类数据分别上传; false: 合成一次上传 */
    public static boolean grade;
    /** 是否带上传时间 UploadTime */
    public static boolean collectionUploadTime;
    /** 图片属性每次最多上传条数, 0 为不限 */
    public static int imageAttrUploadOnceCountLimit;
    public static UploadHandler uploadHandler;
    public static JsonConverter jsonConverter;

    public static void initApplicationcontext(Context value) {
        context = value.getApplicationContext();
    }

    public static void setBusinessType(String value) {
        businessType = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static void setSpecialVersionName(String value) {
        specialVersionName = value;
    }

    public static void setDateFormatPattern(String value) {
        dateFormatPattern = value;
    }

    public static void setGrade(boolean value) {
        grade = value;
    }

    public static void setCollectionUploadTime(boolean value) {
        collectionUploadTime = value;
    }

    public static void setImageAttrUploadOnceCountLimit(int value) {
        imageAttrUploadOnceCountLimit = value;
    }

    public static void setUploadhandler(UploadHandler value) {
        uploadHandler = value;
    }

    public static void setJsonConvert(JsonConverter value) {
        jsonConverter = value;
    }
}
