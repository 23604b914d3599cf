package com.daldetec.module.network;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 把响应体按 Content-Type 声明的字符集解成文本; 未声明时按 UTF-8 (而非 Volley 默认的 ISO-8859-1)。
 */
public class ResponseParser2 implements ResponseParser<String> {

    @Override
    public String parse(NetworkResponse response) {
        byte[] data = response.data == null ? new byte[0] : response.data;
        try {
            return new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
