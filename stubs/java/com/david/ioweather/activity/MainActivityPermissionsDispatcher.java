// Stand-in for PermissionsDispatcher, which no registry serves: the dispatcher its annotation
// processor would generate from MainActivity's @NeedsPermission and @OnPermissionDenied methods.
package com.david.ioweather.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_SETUPLOC = 0;
    private static final String[] PERMISSION_SETUPLOC = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private MainActivityPermissionsDispatcher() {
    }

    static void setUpLocWithCheck(MainActivity target) {
        for (String permission : PERMISSION_SETUPLOC) {
            if (ActivityCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(target, PERMISSION_SETUPLOC, REQUEST_SETUPLOC);
                return;
            }
        }
        target.setUpLoc();
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_SETUPLOC) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            target.setUpLoc();
        } else {
            target.showDeniedForLocationSensors();
        }
    }
}
