// Stand-in for Minecraft 1.20.1 (CreativeModeTab), not the library: written for Cynemex's build and example.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps only the display-items generator: the Builder's title and icon never reach the tab, unlike
 * Minecraft's, and the generator is handed empty parameters.
 */
public class CreativeModeTab {
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) { this.generator = b.generator; }

    public static Builder builder() { return new Builder(); }

    /** Glue: runs the tab's display-items generator and returns what it accepted, in order. */
    public List<ItemStack> displayItemsGlue() {
        List<ItemStack> out = new ArrayList<>();
        if (generator != null) generator.accept(new ItemDisplayParameters(), stack -> out.add(stack));
        return out;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }
        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    public static class ItemDisplayParameters {}

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output output); }

    @FunctionalInterface
    public interface Output {
        void acceptGlue(ItemStack stack);
        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) { acceptGlue(new ItemStack(item)); }
    }
}
