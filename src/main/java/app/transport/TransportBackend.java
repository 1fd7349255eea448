/*
 * A single-method sink from the transports; the outcome of each request, including any scheduling
 * error, goes to its callback.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Takes the requests of the transports and reports the outcome of each to its callback.
 */
interface TransportBackend {
    void send(SendRequest request, TransportScheduleCallback callback);
}
