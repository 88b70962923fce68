// Stand-in for Cobblemon's EventObservable: Kotlin-function handlers, posted to by priority (highest first),
// in subscription order within a priority.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private final List<Handler<T>> handlers = new CopyOnWriteArrayList<>();

    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        int i = 0;
        while (i < handlers.size() && handlers.get(i).priority().compareTo(priority) >= 0) i++;
        handlers.add(i, new Handler<>(priority, handler));
    }

    public void post(T event) {
        handlers.forEach(h -> h.function().invoke(event));
    }

    private record Handler<T>(Priority priority, Function1<T, Unit> function) {
    }
}
