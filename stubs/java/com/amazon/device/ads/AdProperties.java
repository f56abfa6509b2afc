// Stand-in for the Amazon ads SDK's loaded-ad properties.
package com.amazon.device.ads;

public class AdProperties {
}
