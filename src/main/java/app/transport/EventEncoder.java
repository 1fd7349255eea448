package app.transport;

import com.google.firebase.encoders.proto.ProtobufEncoder;

import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

public abstract class EventEncoder {
    /**
     * One encoder is built at class load and shared by all encode calls.
     */
    private static final ProtobufEncoder encoder = ProtobufEncoder.builder().configureWith(AutoProtoEncoderDoNotUseEncoder.CONFIG).build();

    /**
     * The private constructor blocks any instance or subclass outside this class.
     */
    private EventEncoder() {
    }

    public static byte[] encode(final Object event) {
        return encoder.encode(event);
    }

    public abstract ClientMetrics getClock();

}
