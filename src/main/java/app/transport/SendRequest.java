/*
 * Carries one scheduled event with its destination context, transport name, transformer and
 * encoding, so the backend can encode it later. The payload bytes are not computed when the
 * request is built. getPayload produces them each time it is called.
 */
package app.transport;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * One event on its way from a transport to the backend, with what is needed to encode it.
 */
final class SendRequest {
    private final TransportContext transportContext;
    private final String transportName;
    private final Event<?> event;
    private final Transformer<?, byte[]> transformer;
    private final Encoding encoding;

    SendRequest(TransportContext transportContext, String transportName, Event<?> event,
                Transformer<?, byte[]> transformer, Encoding encoding) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.event = event;
        this.transformer = transformer;
        this.encoding = encoding;
    }

    TransportContext getTransportContext() {
        return transportContext;
    }

    String getTransportName() {
        return transportName;
    }

    Event<?> getEvent() {
        return event;
    }

    Encoding getEncoding() {
        return encoding;
    }

    /**
     * The event's payload as the transformer encodes it.
     */
    @SuppressWarnings("unchecked")
    byte[] getPayload() {
        // The cast is unchecked. TransportImpl pairs an Event<T> with a Transformer<T, byte[]>, so
        // for requests it builds the transformer always accepts event.getPayload(). Each call runs
        // the transformer again rather than reusing earlier bytes.
        return ((Transformer<Object, byte[]>) transformer).apply(event.getPayload());
    }
}
