// Stand-in for the Google Play licensing library, which no registry serves: there is no licence
// server and no key, so every check answers "not licensed" (on the main looper).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        Log.i("License", "checking: no licence server, not licensed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
