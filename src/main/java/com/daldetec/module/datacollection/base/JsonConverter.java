package com.daldetec.module.datacollection.base;

/**
 * 由接入方实现的 JSON 序列化 (用于上传字段 ExtraInfo)
 */
public interface JsonConverter {

    String toJson(Object value);
}
