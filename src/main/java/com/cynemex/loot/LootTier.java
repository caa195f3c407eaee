package com.cynemex.loot;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * How well a caravan is stocked, which decides what its wagons drop when they break.
 */
public enum LootTier {
    POOR("wagon_poor", ChatFormatting.GRAY),
    AVERAGE("wagon_average", ChatFormatting.AQUA),
    PERFECT("wagon_perfect", ChatFormatting.GOLD);

    private final String path;
    private final ChatFormatting colour;

    LootTier(String path, ChatFormatting colour) {
        this.path = path;
        this.colour = colour;
    }

    /** The loot table to draw from. */
    public ResourceLocation table() {
        // For example, POOR reads the table at "chests/wagon_poor".
        return Cynemex.id("chests/" + path);
    }

    public Component displayName() {
        // The key comes from the constant name, for example "cynemex.loot.perfect". Locale.ROOT
        // keeps it independent of the server locale. Renaming a constant changes the key.
        return Component.m_237115_("cynemex.loot." + name().toLowerCase(Locale.ROOT))
                .m_130940_(colour);
    }

    /**
     * Rolls a tier from the configured weights. If the weights add up to zero or
     * less, the tier is average.
     */
    public static LootTier roll(RandomSource random) {
        int poor = CaravanConfig.LOOT_WEIGHT_POOR.get();
        int average = CaravanConfig.LOOT_WEIGHT_AVERAGE.get();
        // PERFECT takes its weight from the entry named RICH.
        int perfect = CaravanConfig.LOOT_WEIGHT_RICH.get();
        int total = poor + average + perfect;
        if (total <= 0) return AVERAGE;

        // With weights 5, 3 and 2, a roll below 5 is POOR, 5 to 7 is AVERAGE, and 8 or more is
        // PERFECT.
        int roll = random.m_188503_(total);
        if (roll < poor) return POOR;
        if (roll < poor + average) return AVERAGE;
        return PERFECT;
    }
}
