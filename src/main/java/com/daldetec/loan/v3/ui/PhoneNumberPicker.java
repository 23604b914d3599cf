package com.daldetec.loan.v3.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

/**
 * 从通讯录选一个手机号
 */
public class PhoneNumberPicker {

    public interface PhoneNumberCallback {
        void onPhoneNumberPicked(String number, String name);
    }

    static final int REQUEST_PICK_PHONE = 0x124;

    public static void startPhoneNumberPick(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        fragment.startActivityForResult(intent, REQUEST_PICK_PHONE);
    }

    /** 选号的结果交给 callback; 不是选号的结果时不做任何事 */
    public static void handlePhoneNumberResult(int requestCode, int resultCode, Intent data, PhoneNumberCallback callback) {
        if (requestCode != REQUEST_PICK_PHONE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || !(callback instanceof Fragment) || ((Fragment) callback).getActivity() == null) {
            return;
        }
        Cursor cursor = ((Fragment) callback).getActivity().getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                callback.onPhoneNumberPicked(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }
}
