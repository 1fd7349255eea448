/*
 * Produces Transport objects bound to one TransportContext and one backend. It refuses any payload
 * encoding missing from the supported set. Each transport wraps an event, its name, transformer
 * and encoding into a SendRequest and passes it straight to the backend, so nothing is queued or
 * encoded in this class. All transports from one factory share its context and backend.
 */
package app.transport;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;

import java.util.Set;

/**
 * Makes transports for one destination. A transport only takes an encoding that the destination
 * supports.
 */
final class TransportFactoryImpl implements TransportFactory {
    private final Set<Encoding> supportedEncodings;
    private final TransportContext transportContext;
    private final TransportBackend backend;

    TransportFactoryImpl(Set<Encoding> supportedEncodings, TransportContext transportContext, TransportBackend backend) {
        this.supportedEncodings = supportedEncodings;
        this.transportContext = transportContext;
        this.backend = backend;
    }

    @Override
    public <T> Transport<T> getTransport(String name, Class<T> payloadType, Transformer<T, byte[]> payloadTransformer) {
        // Defaults to the "proto" encoding, so on a factory whose set lacks proto this overload
        // throws as well.
        return getTransport(name, payloadType, Encoding.of("proto"), payloadTransformer);
    }

    @Override
    public <T> Transport<T> getTransport(String name, Class<T> payloadType, Encoding payloadEncoding, Transformer<T, byte[]> payloadTransformer) {
        // The check runs once, when the transport is made, so an unsupported encoding fails at
        // getTransport and never at send time. The message lists the supported set to show what
        // was available.
        if (!supportedEncodings.contains(payloadEncoding)) {
            throw new IllegalArgumentException(payloadEncoding + " is not supported by this factory. Supported encodings are: " + supportedEncodings + ".");
        }
        return new TransportImpl<>(transportContext, name, payloadEncoding, payloadTransformer, backend);
    }

    /**
     * Hands each event, with its transformer and encoding, to the backend.
     */
    private static final class TransportImpl<T> implements Transport<T> {
        private final TransportContext transportContext;
        private final String name;
        private final Encoding encoding;
        private final Transformer<T, byte[]> transformer;
        private final TransportBackend backend;

        TransportImpl(TransportContext transportContext, String name, Encoding encoding, Transformer<T, byte[]> transformer, TransportBackend backend) {
            this.transportContext = transportContext;
            this.name = name;
            this.encoding = encoding;
            this.transformer = transformer;
            this.backend = backend;
        }

        @Override
        public void send(Event<T> event) {
            // send is fire-and-forget: its callback ignores the error it receives, so any failure
            // reported for this event is dropped.
            schedule(event, new TransportScheduleCallback() {
                @Override
                public void onSchedule(Exception error) {
                }
            });
        }

        @Override
        public void schedule(Event<T> event, TransportScheduleCallback callback) {
            // A new SendRequest is built per event. The transformer is not applied here, only when
            // getPayload is later called on the request.
            backend.send(new SendRequest(transportContext, name, event, transformer, encoding), callback);
        }
    }
}
