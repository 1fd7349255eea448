/*
 * Checks that ForwardingAdListener hands each event it receives to the wrapped delegate, exactly
 * once and in arrival order. The delegate records every event it gets, and the test compares those
 * events by identity.
 */
package app.ads.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.internal.ads.eb;
import com.google.android.gms.internal.ads.lg0;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ForwardingAdListenerTest {

    @Test
    public void handsEachEventToTheDelegate() {
        final List<eb> received = new ArrayList<>();
        ForwardingAdListener listener = new ForwardingAdListener(new lg0() {
            @Override
            public void f(eb event) {
                received.add(event);
            }
        });
        eb first = new eb();
        eb second = new eb();
        listener.a(first);
        listener.a(second);
        assertEquals(2, received.size());
        // assertSame rather than assertEquals: the very same objects must arrive, not equal
        // copies.
        assertSame(first, received.get(0));
        assertSame(second, received.get(1));
    }
}
