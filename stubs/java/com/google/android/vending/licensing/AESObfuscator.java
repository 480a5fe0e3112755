// Stand-in for the Google Play licensing library, which no registry serves: holds what the
// obfuscation would be keyed on; the stand-in stores nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
