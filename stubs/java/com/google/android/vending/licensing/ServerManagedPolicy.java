// Stand-in for the Google Play licensing library, which no registry serves: the policy the
// checker is built with; with no licence server nothing is cached as licensed.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
