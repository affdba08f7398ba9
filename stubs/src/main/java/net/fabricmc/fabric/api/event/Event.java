// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event): listeners, called in order through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /** EventFactory.createArrayBacked: the invoker walks the listeners registered so far. */
    public static synchronized <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        Event<T> event = new Event<>(invokerFactory);
        ALL.add(event);
        return event;
    }

    public void register(T listener) {
        // A null listener is accepted here; Fabric throws on one.
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** The host's fresh start: every event loses its listeners, as at a new game start. */
    public static synchronized void clearAll() {
        for (Event<?> event : ALL) event.listeners.clear();
    }
}
