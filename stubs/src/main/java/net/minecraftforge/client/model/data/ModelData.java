// Stand-in for Forge's net.minecraftforge.client.model.data.ModelData.
package net.minecraftforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

/** An immutable map of model properties to values. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) { this.values = values; }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) values.get(property); }
    public Builder derive() { return new Builder(new HashMap<>(values)); }
    public static Builder builder() { return new Builder(new HashMap<>()); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values;
        private Builder(Map<ModelProperty<?>, Object> values) { this.values = values; }
        /**
         * Forge checks the value against the property's predicate before storing it, but this stub
         * stores any value unchecked.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { values.put(property, value); return this; }
        public ModelData build() { return new ModelData(Map.copyOf(values)); }
    }
}
