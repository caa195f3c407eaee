// Stand-in for Brigadier (CommandContext), not the library: written for Cynemex's build and example.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Collections.unmodifiableMap(arguments);
    }

    public S getSource() { return source; }

    /** A parsed argument by node name; missing or of another type is an error. */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == float.class ? Float.class
                : clazz == double.class ? Double.class : clazz == boolean.class ? Boolean.class
                : clazz == long.class ? Long.class : clazz;
        if (!boxed.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        @SuppressWarnings("unchecked") V v = (V) value;
        return v;
    }
}
