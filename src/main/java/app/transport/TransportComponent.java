/*
 * Exposes the shared event store and runtime; tests reach the store through it to inspect
 * persisted events.
 */
package app.transport;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The transport object graph: the event store and the runtime that schedules into it.
 */
abstract class TransportComponent {
    abstract EventStore getEventStore();

    abstract TransportRuntime getTransportRuntime();
}
