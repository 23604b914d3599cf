package com.daldetec.module.datacollection.base;

import java.util.Map;

/**
 * 由接入方实现: 把一份采集数据 (表单字段) 提交到 url (相对路径), 结果回调给 resultCallback。
 */
public interface UploadHandler {

    void uploadData(Map map, String url, ResultCallback resultCallback);
}
