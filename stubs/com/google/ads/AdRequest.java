// Stand-in for the old AdMob SDK: a request for an ad, with the test devices named in it.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode {
        NO_FILL
    }

    private final Set<String> mTestDevices = new HashSet<String>();

    public AdRequest addTestDevice(String testDevice) {
        mTestDevices.add(testDevice);
        return this;
    }
}
