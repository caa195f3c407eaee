// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Holder), not the library: written for Cynemex's build and example.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    /** value */
    T m_203334_();

    @Override default T get() { return m_203334_(); }

    class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        @Override public T m_203334_() { return value; }
    }
}
