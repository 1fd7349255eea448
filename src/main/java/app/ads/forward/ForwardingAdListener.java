/*
 * Adapts an lg0 to the za interface: each eb passed to a goes unchanged to the stored delegate's f
 * method.
 */
package app.ads.forward;

import com.google.android.gms.internal.ads.eb;
import com.google.android.gms.internal.ads.lg0;
import com.google.android.gms.internal.ads.za;

final class ForwardingAdListener implements za {

    final lg0 delegate;

    ForwardingAdListener(lg0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void a(eb event) {
        delegate.f(event);
    }
}
