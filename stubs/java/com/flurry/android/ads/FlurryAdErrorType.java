// Stand-in for the Flurry SDK's error kinds.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
