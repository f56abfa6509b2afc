// Stand-in for the Facebook Audience Network SDK's settings; it keeps nothing.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
