/*
 * Keeps a per-instance map from event name to a list of handlers. on and once append to that list,
 * emit runs a name's handlers in registration order, and removeEventListener or clearEventHandlers
 * prune them. Handlers added with once are dropped right after their first run.
 */
package io.elnovan.android.utils.events

import io.elnovan.android.provider.data.EventHandler
import io.elnovan.android.utils.PortalLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class EventBus {

    // Safe to change from one thread while another emits or changes it.
    private var events = ConcurrentHashMap<String, MutableList<EventHandler>>()

    fun clearEventHandlers() {
        events.clear()
    }

    fun emit(event: String, data: Any) {
        PortalLogger.debug("[PortalProvider] Emitting event: $event")

        // An unregistered name is ignored without logging; a name whose list was emptied by
        // removals keeps its key and reaches the empty check below.
        if (events.containsKey(event)) {

            // Iterate over a copy so that handlers can be removed while emitting.
            var eventHandlers = events.get(event)?.toTypedArray() ?: emptyArray()

            if (eventHandlers.isEmpty()) {
                PortalLogger.debug("[PortalConnectEventBus] No event handlers found for event: $event. Ignoring...")
                return
            }

            eventHandlers.forEach { eventHandler ->
                eventHandler.handler(data)

                // If a handler throws, the loop stops, so later handlers don't run and a throwing
                // once handler stays registered.
                if (eventHandler.once) {
                    events.get(event)?.remove(eventHandler)
                }
            }
        }
    }

    fun on(event: String, handler: (Any) -> Unit) {
        PortalLogger.debug("[PortalConnectEventBus] Registering event handler for event: $event")

        if (!events.containsKey(event)) {
            events.putIfAbsent(event, CopyOnWriteArrayList())
        }

        events[event]?.add(EventHandler(handler, false))
    }

    fun once(event: String, handler: (Any) -> Unit) {
        if (!events.containsKey(event)) {
            events.putIfAbsent(event, CopyOnWriteArrayList())
        }

        events[event]?.add(EventHandler(handler, true))
    }

    fun removeEventListener(event: String, handler: ((Any) -> Unit)? = null): Boolean {
        if (!events.containsKey(event)) {
            return true;
        }

        // A null handler removes every handler registered for the event.
        events[event]!!.toList().forEach {
            if (handler == null || it.handler == handler) {
                events[event]?.remove(it)
            }
        }

        return true
    }
}
