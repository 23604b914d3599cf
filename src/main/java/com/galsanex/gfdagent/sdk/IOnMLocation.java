/*
 * Receives each location result from GFDAgent's listener, with success flag and consumed extra.
 */
package com.galsanex.gfdagent.sdk;

/**
 * 百度定位结束后回调
 */
public interface IOnMLocation {
    void onMLocation(boolean mLocationScu, String extra);
}
