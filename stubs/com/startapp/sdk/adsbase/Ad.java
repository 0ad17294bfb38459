// Stand-in for the StartApp ad SDK's ad type, handed to the display listener's callbacks.
package com.startapp.sdk.adsbase;

public class Ad {
}
