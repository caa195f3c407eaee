package com.cynemex.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * A single named, weighted loot table.
 *
 * <p>The id is a stable lowercase token rather than a translation key.
 * {@link #displayName} is what normally shows in-game, coloured by {@link #color}.</p>
 */
public class LootTierDef
{
    /** Stable lowercase identifier. Shown only when no display name is set. */
    public String id = "poor";
    /** Player-facing name. Colour is applied from {@link #color}, not embedded here. */
    public String displayName = "Poor";
    /** A {@link ChatFormatting} name; unknown names fall back to white. */
    public String color = "GRAY";

    /** Relative pick weight across all tiers. */
    public int weight = 55;

    /** How many stacks to draw from {@link #entries}, inclusive bounds. */
    public int minStacks = 3;
    public int maxStacks = 6;

    /** Breach window for this tier, in seconds. */
    public int breachSeconds = -1;

    /** Extra reinforcements summoned on breach. */
    public int reinforcementCount = 0;
    /** Number of reinforcement waves, 1..10. */
    public int reinforcementWaves = 1;
    /** Reinforcement delay, in ticks. */
    public int reinforcementDelayTicks = 200;

    /** The item pool. Rolled by summed weight, then sized by {@link #minStacks}..{@link #maxStacks}. */
    public List<ItemSpec> entries = new ArrayList<>();

    public LootTierDef()
    {
    }

    public LootTierDef(String id, String displayName, String color, int weight)
    {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.weight = weight;
    }

    /** The formatting for this tier's colour. */
    public ChatFormatting chatColor()
    {
        // Upper-cased first so lower-case colour names in the file, such as "aqua", still match.
        ChatFormatting found = color == null ? null : ChatFormatting.m_126657_(color.toUpperCase(Locale.ROOT));
        return found == null ? ChatFormatting.WHITE : found;
    }

    /** A styled component for chat and the GUI, or the raw id if no name is configured. */
    public Component label()
    {
        return Component.m_237113_(displayName == null || displayName.isBlank() ? id : displayName)
                .m_130940_(chatColor());
    }

    /**
     * Rolls one full loot set: between {@link #minStacks} and {@link #maxStacks} draws,
     * each weighted over the valid entries and itself gated by {@link ItemSpec#chance}.
     * Returns an empty list rather than null when the table is empty.
     */
    public List<ItemStack> roll(RandomSource random)
    {
        List<ItemStack> out = new ArrayList<>();
        List<ItemSpec> usable = new ArrayList<>();
        int totalWeight = 0;
        for (ItemSpec spec : entries)
        {
            // Entries with no item or with weight 0 or below are left out of both the pool and the
            // total.
            if (spec != null && !spec.isEmpty() && spec.weight > 0)
            {
                usable.add(spec);
                totalWeight += spec.weight;
            }
        }
        if (usable.isEmpty() || totalWeight <= 0) return out;

        int lo = Math.max(0, Math.min(minStacks, maxStacks));
        int hi = Math.max(0, Math.max(minStacks, maxStacks));
        // minStacks 3 and maxStacks 6 give 3 to 6 draws. Reversed bounds are swapped and negatives
        // floored at 0.
        int draws = hi > lo ? lo + random.m_188503_(hi - lo + 1) : lo;

        for (int i = 0; i < draws; i++)
        {
            // Draws are with replacement, so one entry can be picked on several draws.
            int roll = random.m_188503_(totalWeight);
            for (ItemSpec spec : usable)
            {
                roll -= spec.weight;
                if (roll < 0)
                {
                    ItemStack stack = spec.roll(random);
                    // A draw whose chance roll fails, or whose item does not resolve, adds
                    // nothing, so the list can be shorter than the draw count.
                    if (!stack.m_41619_()) out.add(stack);
                    break;
                }
            }
        }
        return out;
    }
}
