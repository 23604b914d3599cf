package com.daldetec.loan.gather;

import com.alibaba.fastjson.JSON;
import com.daldetec.module.datacollection.base.JsonConverter;

/**
 * 数据采集的 JSON 序列化 (fastjson)
 */
public class FastJsonConverter implements JsonConverter {

    @Override
    public String toJson(Object value) {
        return JSON.toJSONString(value);
    }
}
