/*
 * Gives the app one shared database helper built on StaticDBHelper under a fixed name and version.
 * Its content comes from a raw resource packaged with the app, and creation errors are logged
 * rather than rethrown. The single instance is created lazily from SdkContext's context, so that
 * context must be available before the first getInstance call.
 */
package com.daldetec.loan.db;

import android.content.Context;
import android.util.Log;

import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;

import java.io.InputStream;

public class DaldeTecDBHelper extends StaticDBHelper{
	


	private DaldeTecDBHelper(Context context) {
		super(context, DB_NAME, DB_VERSION);
	}

	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "ppd_city.db";
	
	private static DaldeTecDBHelper sInstance;
	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * building an instance.
	 */
	public static DaldeTecDBHelper getInstance() {
        if (sInstance == null) {
            synchronized (DaldeTecDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new DaldeTecDBHelper(SdkContext.getContext());
                }
            }
        }
        return sInstance;
    }
	
	

	@Override
	public void createDatabaseError(Exception e) {
		Log.e("DaldeTecDBHelper", "createDatabaseError", e);
	}


	@Override
	public InputStream createDatabaseInputStream(Context context) {
		// Supplies the content through the base class hook from the packaged ppd_city raw
		// resource.
		return context.getResources().openRawResource(R.raw.ppd_city);
	}
}
