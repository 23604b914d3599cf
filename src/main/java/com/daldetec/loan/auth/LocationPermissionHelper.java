/*
 * Handles the fine-location permission for PersonalInfoOtherFragment using PermissionsDispatcher
 * utilities. If the permission is already held, the fragment requests a location at once. If a
 * rationale should be shown, the fragment gets a request object to proceed or cancel. Otherwise
 * the permission is requested with code 0. For result code 0, every branch ends in
 * requestLocation; other codes are ignored.
 */
package com.daldetec.loan.auth;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationPermissionHelper {

    private static final String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION" };

    static void requestLocationPermission(@NonNull PersonalInfoOtherFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), locationPermissions)) {
            target.requestLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), locationPermissions)) {
            target.showRationale(new LocationPermissionRequest(target));
        } else {
            // Request code 0 must match the case that onPermissionResult handles.
            target.requestPermissions(locationPermissions, 0);
        }
    }

    static void onPermissionResult(@NonNull PersonalInfoOtherFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // For apps targeting below API 23 with the permission still missing, grantResults
                // is not consulted.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), locationPermissions)) {
                    target.requestLocation();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocation();
                    break;
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), locationPermissions)) {
                        target.requestLocation();
                    } else {
                        target.requestLocation();
                    }
                    break;
                }
            default:
        }
    }

    /**
     * Passed to the rationale UI. proceed asks again with code 0, and cancel goes straight to
     * requestLocation. The fragment is held weakly, and both methods do nothing once it has been
     * collected.
     */
    private static final class LocationPermissionRequest implements PermissionRequest {
        private final WeakReference<PersonalInfoOtherFragment> fragmentRef;

        private LocationPermissionRequest(@NonNull PersonalInfoOtherFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            PersonalInfoOtherFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(locationPermissions, 0);
        }

        @Override
        public void cancel() {
            PersonalInfoOtherFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestLocation();
        }
    }
}
