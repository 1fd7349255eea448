/*
 * Stand-in for a class of the ads SDK (its internal name), which is not part of this build.
 */
package com.google.android.gms.internal.ads;

/** An ad event. */
public class eb {
}
