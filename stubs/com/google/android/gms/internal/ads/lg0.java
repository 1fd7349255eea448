/*
 * Stand-in for a class of the ads SDK (its internal name), which is not part of this build.
 */
package com.google.android.gms.internal.ads;

/** Handles ad events passed on to it. */
public interface lg0 {
    void f(eb event);
}
