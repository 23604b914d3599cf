/*
 * Shared constants; SdkContext reports SDK_VERSION to the data collection module as its version
 * name.
 */
package com.daldetec.loan;

public class Config {

    public static final String SDK_VERSION = "3.0.0";

    public static final String SDK_SOURCE_TYPE = "4";
}
