/*
 * Stand-in for Getui's push SDK (com.igexin.sdk.PushConsts): the keys and actions of the broadcast the
 * Getui service sends to the app's receiver (bundle "action" = GET_MSG_DATA with "payload", or GET_CLIENTID
 * with "clientid"). Values as in Getui's SDK.
 */
package com.igexin.sdk;

public class PushConsts {
    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
}
