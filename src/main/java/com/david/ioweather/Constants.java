package com.david.ioweather;

public class Constants {
    // Salt for the licence check's obfuscator: 20 random bytes
    public static final byte[] SALT = new byte[] {
            27, -84, 113, -6, 52, -97, 8, 71, -40, 95, -123, 36, 60, -15, 102, -69, 14, -58, 83, -31
    };
}
