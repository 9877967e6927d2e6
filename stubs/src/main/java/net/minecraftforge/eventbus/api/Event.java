// Stand-in for Forge's net.minecraftforge.eventbus.api.Event.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;

    public Event() {}

    /** True for event classes marked @Cancelable (or with such a superclass). */
    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        return false;
    }

    public boolean isCanceled() { return canceled; }

    /** Events are marked cancelable with @Cancelable; the stand-in does not refuse others. */
    public void setCanceled(boolean cancel) { canceled = cancel; }
}
