// Stand-in for the InMobi SDK's banner animations.
package com.inmobi.commons;

public enum AnimationType {
    ROTATE_HORIZONTAL_AXIS
}
