// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A built config: its values by dotted path, each holding its default until set or loaded. */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
        for (ConfigValue<?> v : values.values()) v.spec = this;
    }

    /** Sets a value from loaded text or objects; returns false if the path is unknown or the value invalid. */
    public boolean load(String path, Object raw) {
        ConfigValue<?> v = values.get(path);
        return v != null && v.accept(raw);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * Forge keeps these comment lines for the next value defined, but this stub ignores them.
         */
        public Builder comment(String... lines) { return this; }

        /**
         * Forge attaches this translation key to the next value defined, but this stub ignores it.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String name) { path.add(name); return this; }

        /**
         * Popping with nothing pushed throws IndexOutOfBoundsException from the list here, while
         * Forge throws IllegalArgumentException.
         */
        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = String.join(".", full);
            values.put(value.path, value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        String path;
        ForgeConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        @Override public T get() { return value != null ? value : defaultValue; }

        public void set(T newValue) { value = newValue; }

        /** The stand-in keeps values in memory only; saving writes nothing. */
        public void save() {}

        /** Converts a loaded value (object or text) and stores it if valid. */
        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            Object v = convert(raw);
            if (v == null || !validator.test(v)) return false;
            value = (T) v;
            return true;
        }

        Object convert(Object raw) { return raw; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, v -> v instanceof Boolean); }

        @Override Object convert(Object raw) {
            if (raw instanceof String s) return s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : null;
            return raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) { super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max); }

        @Override Object convert(Object raw) {
            if (raw instanceof Number n && n.doubleValue() == n.intValue()) return n.intValue();
            if (raw instanceof String s) try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return null; }
            return raw;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) { super(defaultValue, v -> v instanceof Double d && d >= min && d <= max); }

        @Override Object convert(Object raw) {
            if (raw instanceof Number n) return n.doubleValue();
            if (raw instanceof String s) try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return null; }
            return raw;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(T defaultValue) {
            super(defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v));
            this.type = defaultValue.getDeclaringClass();
        }

        @Override Object convert(Object raw) {
            if (raw instanceof String s) {
                for (T c : type.getEnumConstants()) if (c.name().equalsIgnoreCase(s.trim())) return c;
                return null;
            }
            return raw;
        }
    }
}
