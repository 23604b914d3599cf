/*
 * Detects a debuggable host build by reading DEBUG from the host package's BuildConfig through
 * reflection, and only then requires two Apache multipart classes to be loadable, throwing
 * ClassNotFoundException when either is absent. Non-debug builds skip the class check.
 */
package com.daldetec.loan.util;

import com.daldetec.loan.SdkContext;

public class DebugUtil {

    public static void checkDebugDependencies() throws Exception {
        if (isDebugBuild()) {
            try {
                checkMultipartClasses();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static boolean isDebugBuild() {
        String pkg = SdkContext.getContext().getPackageName();
        boolean ret = false;
        try {
            // The class name is built from the application package name; if that class or its
            // DEBUG field is missing, the exception is printed and false is returned, so the check
            // is skipped.
            ret = (boolean) Class.forName(pkg + ".BuildConfig")
                    .getDeclaredField("DEBUG").get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Throws if the Apache multipart classes are missing
    private static void checkMultipartClasses() throws ClassNotFoundException {
        Class.forName("org.apache.http.entity.mime.HttpMultipartMode");
        Class.forName("org.apache.http.entity.mime.MultipartEntityBuilder");
    }
}
