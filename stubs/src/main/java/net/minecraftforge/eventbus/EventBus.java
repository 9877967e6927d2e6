// Stand-in for Forge's net.minecraftforge.eventbus.EventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** In-process event bus: listeners ordered by priority, then by registration. */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;          // null: unknown (lambda), resolved by trying the cast
        final Type genericFilter;     // for GenericEvent listeners, else null
        final Consumer<Event> target;
        final Object owner;
        final long order;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type genericFilter,
                Consumer<Event> target, Object owner, long order) {
            this.priority = priority; this.receiveCanceled = receiveCanceled; this.type = type;
            this.genericFilter = genericFilter; this.target = target; this.owner = owner; this.order = order;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> cache = new ConcurrentHashMap<>();
    private long counter;

    public EventBus(String name) { this.name = name; }

    @Override public String toString() { return "EventBus[" + name + "]"; }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass
                        && found.stream().noneMatch(o -> o.getName().equals(m.getName())
                                && java.util.Arrays.equals(o.getParameterTypes(), m.getParameterTypes())))
                    found.add(m);
        for (Method m : found) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                    && m.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                Type arg = p.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType pa ? pa.getRawType() : arg;
            }
            Object instance = isClass ? null : target;
            add(new Listener(info.priority(), info.receiveCanceled(), m.getParameterTypes()[0], generic, event -> {
                try {
                    m.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException r) throw r;
                    if (cause instanceof Error r) throw r;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }, target, counter++));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Like the priority overload below, this passes no event type, so the listener is offered
        // every posted event and kept only for event classes whose cast succeeds (see post). Forge
        // instead resolves the lambda's event type when the listener is added, and throws if it
        // cannot.
        addListener(EventPriority.NORMAL, false, null, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, null, consumer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, e -> ((Consumer<Event>) consumer).accept(e), consumer, counter++));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        cache.clear();
    }

    private List<Listener> listenersFor(Class<?> eventClass) {
        return cache.computeIfAbsent(eventClass, c -> {
            List<Listener> list = new ArrayList<>();
            for (Listener l : listeners) if (l.type == null || l.type.isAssignableFrom(c)) list.add(l);
            list.sort((a, b) -> a.priority != b.priority ? a.priority.compareTo(b.priority) : Long.compare(a.order, b.order));
            return list;
        });
    }

    /** Delivers the event to every matching listener; returns true if the event ended cancelled. */
    @Override
    public boolean post(Event event) {
        Class<?> cls = event.getClass();
        for (Listener l : listenersFor(cls)) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.genericFilter != null && event instanceof GenericEvent<?> g && !l.genericFilter.equals(g.getGenericType()))
                continue;
            if (l.type != null) {
                l.target.accept(event);
                continue;
            }
            Boolean ok = l.accepts.get(cls);
            if (ok == Boolean.FALSE) continue;
            try {
                l.target.accept(event);
                if (ok == null) l.accepts.put(cls, Boolean.TRUE);
            } catch (ClassCastException e) {
                if (ok != null || !castAtEntry(e)) throw e;
                l.accepts.put(cls, Boolean.FALSE);
            }
        }
        return event.isCanceled();
    }

    /** True when the exception comes from the lambda's own parameter cast, not from inside its body. */
    private static boolean castAtEntry(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        for (StackTraceElement frame : trace) {
            String cls = frame.getClassName();
            if (cls.contains("$$Lambda")) continue;
            return cls.equals(EventBus.class.getName()) || cls.startsWith(EventBus.class.getName() + "$");
        }
        return false;
    }
}
