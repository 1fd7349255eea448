/*
 * Runs the transport runtime end to end under Robolectric. Before each test, TransportRuntime's
 * static component is cleared by reflection, so initialize and the not-initialized check start
 * fresh. A test backend becomes discoverable through a TransportBackendDiscovery service whose
 * meta-data maps the factory class to the backend name. Transports are then built through
 * newFactory and getTransport with the UTF8 transformer. The schedule helper waits on a latch for
 * the callback. The tests cover the event store seen through the component, the error for an
 * unknown backend, the encoding check and the protobuf encoder.
 */
package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EncodedDestination;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendFactory;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.CreationContext;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportRuntimeTest {

    private static final String BACKEND = "test-backend";
    /**
     * Turns a payload string into its UTF-8 bytes. The stored payload is later compared with this
     * same transformer's output.
     */
    private static final Transformer<String, byte[]> UTF8 = new Transformer<String, byte[]>() {
        @Override
        public byte[] apply(String text) {
            return text.getBytes(StandardCharsets.UTF_8);
        }
    };

    private final Context context = RuntimeEnvironment.getApplication();

    /** The backend that the library finds through the discovery service's meta-data. */
    public static final class TestBackendFactory implements BackendFactory {
        @Override
        public com.google.android.datatransport.runtime.backends.TransportBackend create(CreationContext creationContext) {
            return new com.google.android.datatransport.runtime.backends.TransportBackend() {
                @Override
                public EventInternal decorate(EventInternal event) {
                    return event;
                }

                @Override
                public BackendResponse send(BackendRequest request) {
                    // Every send reports success, so this backend never makes scheduling fail.
                    return BackendResponse.ok(0);
                }
            };
        }
    }

    private static Field componentField() throws Exception {
        Field field = TransportRuntime.class.getDeclaredField("component");
        // The field is not public, so reflection is needed both to reset it and to read the
        // component.
        field.setAccessible(true);
        return field;
    }

    @Before
    public void startWithoutRuntime() throws Exception {
        // Static state survives between tests in one JVM. Clearing it makes getInstance throw
        // again until initialize runs.
        componentField().set(null, null);
    }

    private void registerBackend() {
        ServiceInfo info = new ServiceInfo();
        // The runtime finds backends through this service's meta-data, where each "backend:" +
        // factory class key maps to a backend name.
        info.name = TransportBackendDiscovery.class.getName();
        info.packageName = context.getPackageName();
        info.applicationInfo = context.getApplicationInfo();
        info.metaData = new Bundle();
        info.metaData.putString("backend:" + TestBackendFactory.class.getName(), BACKEND);
        // The package manager shadow is what makes this service and its meta-data visible to the
        // runtime's lookup.
        shadowOf(context.getPackageManager()).addOrUpdateService(info);
    }

    private static EncodedDestination destination(final String name, String... encodings) {
        final Set<Encoding> supported = new HashSet<>();
        for (String encoding : encodings) {
            supported.add(Encoding.of(encoding));
        }
        return new EncodedDestination() {
            @Override
            public Set<Encoding> getSupportedEncodings() {
                return supported;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public byte[] getExtras() {
                // No extras; the destination is described only by its name and its encodings.
                return null;
            }
        };
    }

    /** Schedules one event and returns what the callback got. */
    private static Exception schedule(Transport<String> transport, Event<String> event) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        transport.schedule(event, new TransportScheduleCallback() {
            @Override
            public void onSchedule(Exception e) {
                error[0] = e;
                done.countDown();
            }
        });
        // Fails the test if the callback has not arrived within 10 seconds instead of hanging. The
        // one-element array carries the error out of the anonymous callback.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return error[0];
    }

    private Transport<String> transport(String backend) {
        return TransportRuntime.getInstance().newFactory(destination(backend, "proto"))
                .getTransport("events", String.class, Encoding.of("proto"), UTF8);
    }

    @Test
    public void scheduledEventLandsInTheEventStoreWithItsPriority() throws Exception {
        registerBackend();
        TransportRuntime.initialize(context);
        // A null error means the event was scheduled successfully.
        assertNull(schedule(transport(BACKEND), Event.ofUrgent("hello")));

        TransportComponent component = (TransportComponent) componentField().get(null);
        // The lookup context must match the stored one exactly: the backend name plus HIGHEST
        // priority, which Event.ofUrgent maps to.
        TransportContext urgent = TransportContext.builder().setBackendName(BACKEND).setPriority(Priority.HIGHEST).build();
        List<PersistedEvent> stored = new ArrayList<>();
        for (PersistedEvent event : component.getEventStore().loadBatch(urgent)) {
            stored.add(event);
        }
        assertEquals(1, stored.size());
        assertEquals("events", stored.get(0).getEvent().getTransportName());
        // The stored payload is the transformer's output, so its bytes equal UTF8 applied to
        // "hello".
        assertArrayEquals(UTF8.apply("hello"), stored.get(0).getEvent().getEncodedPayload().getBytes());
        // The same backend has nothing pending at DEFAULT priority, so priority is part of how
        // events are stored.
        assertFalse(component.getEventStore().hasPendingEventsFor(urgent.withPriority(Priority.DEFAULT)));
    }

    @Test
    public void unregisteredBackendIsReportedToTheCallback() throws Exception {
        TransportRuntime.initialize(context);
        // No backend is registered under "nowhere". The failure reaches the callback as an
        // IllegalArgumentException rather than being thrown from schedule.
        Exception error = schedule(transport("nowhere"), Event.ofData("hello"));
        assertTrue(error instanceof IllegalArgumentException);
        assertTrue(error.getMessage().contains("not registered"));
    }

    @Test
    public void runtimeRefusesUseBeforeInitializeAndEncodingsTheDestinationLacks() {
        try {
            // The component was cleared before this test, so getInstance throws
            // IllegalStateException.
            TransportRuntime.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        }
        TransportRuntime.initialize(context);
        try {
            // The destination supports only json, so the factory's encoding check refuses a proto
            // transport.
            TransportRuntime.getInstance().newFactory(destination(BACKEND, "json"))
                    .getTransport("events", String.class, Encoding.of("proto"), UTF8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void encoderGivesTheLibrarysProtobufBytes() {
        ClientMetrics metrics = ClientMetrics.newBuilder()
                .setAppNamespace("app.example")
                .setWindow(TimeWindow.newBuilder().setStartMs(1000).setEndMs(2000).build())
                .build();
        byte[] bytes = EventEncoder.encode(metrics);
        assertTrue(bytes.length > 0);
        // EventEncoder must give exactly the message's own protobuf serialization. The next line
        // rules out an encoding that ignores the fields set above.
        assertArrayEquals(metrics.toByteArray(), bytes);
        assertFalse(Arrays.equals(ClientMetrics.getDefaultInstance().toByteArray(), bytes));
    }
}
