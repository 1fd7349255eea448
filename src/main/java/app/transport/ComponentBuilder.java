/*
 * Callers set the application context, then call build; the setter returns a ComponentBuilder so
 * calls can chain.
 */
package app.transport;

import android.content.Context;

/**
 * Builds a TransportComponent for one application context.
 */
interface ComponentBuilder {
    ComponentBuilder setApplicationContext(Context applicationContext);

    TransportComponent build();
}
