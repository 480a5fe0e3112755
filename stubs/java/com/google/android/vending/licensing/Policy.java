// Stand-in for the Google Play licensing library, which no registry serves.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
