/*
 * Stand-in for the ads SDK, which is not part of this build. There is no ad network here, so no ad
 * ever loads.
 */
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdError, this stub holds no code, message or domain.
 */
public class AdError {
}
