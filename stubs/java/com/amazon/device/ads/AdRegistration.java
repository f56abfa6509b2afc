// Stand-in for the Amazon ads SDK's registration; it keeps nothing.
package com.amazon.device.ads;

public class AdRegistration {

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String appKey) {
    }
}
