// Stand-in for Forge's ForgeConfigSpec (host, not rebuilt): a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * Always rewrites the file after loading, even when no value needed correcting; Forge saves only
 * when correction was needed.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    /** Loads {@code file}, writing defaults when it is missing and resetting missing or invalid values. */
    public void load(Path file) {
        this.file = file;
        CommentedConfig loaded = TomlFormat.newConfig(LinkedHashMap::new);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                TomlFormat.instance().createParser().parse(reader, loaded, ParsingMode.REPLACE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        CommentedConfig corrected = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            Object stored = loaded.get(value.path);
            corrected.set(value.path, value.valid.test(stored) ? stored : value.defaultValue);
            if (value.comment != null) corrected.setComment(value.path, value.comment);
        }
        this.config = corrected;
        save();
    }

    public Path getFile() { return file; }

    public void save() {
        if (file == null) throw new IllegalStateException("Config not loaded");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        String comment;

        /**
         * Unlike Forge, push does not take the pending comment, so a comment set before push stays
         * pending and lands on the next defined value.
         */
        public Builder push(String name) { path.add(name); return this; }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, v -> v instanceof Boolean);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue,
                    v -> (v instanceof Integer || v instanceof Long) && ((Number) v).longValue() >= min && ((Number) v).longValue() <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue,
                    v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        private <V extends ConfigValue<?>> V add(V value, String name, Object defaultValue, Predicate<Object> valid) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = full;
            value.defaultValue = defaultValue;
            value.valid = valid;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(new ArrayList<>(values)); }
    }

    public abstract static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path;
        Object defaultValue;
        Predicate<Object> valid;
        String comment;

        /**
         * Reads the loaded config on every call, with no cached value as Forge keeps.
         */
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.config.get(path));
        }

        abstract T convert(Object raw);

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, value);
        }

        public void save() { spec.save(); }

        public List<String> getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        Boolean convert(Object raw) { return (Boolean) raw; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
