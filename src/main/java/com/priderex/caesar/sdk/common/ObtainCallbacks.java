package com.priderex.caesar.sdk.common;

public class ObtainCallbacks {
    public interface ObtainListener {
        /**
         * 当机器码获取成功时会回调此方法，返回机器码
         * 
         * @param deviceId
         *            返回的机器码
         */
        public void obtainSucceed(String deviceId);

        /**
         * 当机器码获取失败时会回调此方法
         * 
         * @param errorCode
         *            错误代码
         * @param desc
         *            错误详细描述
         */
        public void obtainFailed(int errorCode, String desc);
    }

}
