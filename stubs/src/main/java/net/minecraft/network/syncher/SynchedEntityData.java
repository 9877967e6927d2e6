// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values by id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** Ids count on from the highest id any superclass defined, as each class adds its own values. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(owner)) id = LAST_ID.get(owner) + 1;
            else {
                id = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                    if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            LAST_ID.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
        keys.put(key.m_135015_(), key);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data item " + key.m_135015_());
        return (T) values.get(key.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data item " + key.m_135015_());
        if (Objects.equals(values.get(key.m_135015_()), value)) return;
        // No dirty flag is set here, unlike Minecraft, which also marks the value for the next
        // data packet.
        values.put(key.m_135015_(), value);
        entity.m_7350_(key);
    }

    /**
     * The values of the same entity on the server, as its data packets bring them to the client copy
     * (tags and stacks copied); each one that changes is reported to the entity.
     */
    public void assignStandIn(SynchedEntityData from) {
        for (var entry : from.values.entrySet()) {
            Object value = entry.getValue();
            if (!keys.containsKey(entry.getKey()) || Objects.equals(values.get(entry.getKey()), value)) continue;
            values.put(entry.getKey(), value instanceof net.minecraft.nbt.CompoundTag tag ? tag.m_6426_()
                    : value instanceof net.minecraft.world.item.ItemStack stack ? stack.m_41777_() : value);
            entity.m_7350_(keys.get(entry.getKey()));
        }
    }

}
