package com.cynemex.config;

import com.cynemex.Cynemex;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One probabilistic item entry, used by loot tiers and guard loadouts.
 *
 * <p>The item is addressed by its resource id <em>as a string</em> rather than a held
 * {@code Item} reference and is resolved at roll time, so an unresolved entry degrades
 * to "skip the item" instead of failing on load.</p>
 *
 * <p>NBT is likewise held as SNBT text so it survives the JSON round trip untouched.</p>
 */
public class ItemSpec
{
    /**
     * Static and shared by every spec. Keys are item ids, or id plus SNBT for unparseable NBT, so
     * each broken reference logs once until resetWarnings runs.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /** Namespaced item id, e.g. {@code minecraft:iron_helmet}. */
    public String item = "minecraft:air";
    /** Inclusive lower bound for the stack count. */
    public int min = 1;
    /** Inclusive upper bound for the stack count. */
    public int max = 1;
    /** Optional SNBT payload applied to the stack tag. Empty means no NBT. */
    public String nbt = "";
    /** Weight inside a weighted random pool. 0 disables the entry. */
    public int weight = 10;
    /** Probability, 0..1, that a roll yields the item. 1 always does. */
    public float chance = 1.0F;

    public ItemSpec()
    {
    }

    public ItemSpec(String item, int min, int max)
    {
        this.item = item;
        this.min = min;
        this.max = max;
    }

    public ItemSpec(String item, int min, int max, int weight)
    {
        this(item, min, max);
        this.weight = weight;
    }

    /** Builds a spec from a real stack, keeping its item, count and tag. */
    public static ItemSpec of(ItemStack stack, int weight)
    {
        ItemSpec spec = new ItemSpec();
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        spec.item = key == null ? "minecraft:air" : key.toString();
        // min and max both take the stack count, so rolling the spec reproduces that exact count.
        spec.min = stack.m_41613_();
        spec.max = stack.m_41613_();
        spec.weight = weight;
        CompoundTag tag = stack.m_41783_();
        // No tag becomes the empty string, which build treats as "no NBT".
        spec.nbt = tag == null ? "" : tag.toString();
        return spec;
    }

    /** {@code true} when this entry cannot produce an item. */
    public boolean isEmpty()
    {
        return item == null || item.isBlank() || "minecraft:air".equals(item);
    }

    /** A single-item display stack; empty if the id does not resolve. */
    public ItemStack icon()
    {
        return build(1);
    }

    /**
     * Rolls this entry. Returns an empty stack when the chance roll fails or the item id
     * does not resolve - callers never need to null-check.
     */
    public ItemStack roll(RandomSource random)
    {
        // A chance of 1 or more skips the random draw entirely.
        if (chance < 1.0F && random.m_188501_() > chance)
        {
            return ItemStack.f_41583_;
        }
        // Bounds are accepted in either order and floored at 0: min 5, max 2 rolls 2..5. A count
        // of 0 yields an empty stack.
        int lo = Math.max(0, Math.min(min, max));
        int hi = Math.max(0, Math.max(min, max));
        int count = hi > lo ? lo + random.m_188503_(hi - lo + 1) : lo;
        return count <= 0 ? ItemStack.f_41583_ : build(count);
    }

    /**
     * Resolves the item id to a stack of the given count, applying NBT when present.
     * Logs the broken reference once per id so a typo'd config is diagnosable without
     * spamming the log on every roll.
     */
    private ItemStack build(int count)
    {
        // Air and blank ids return empty before any registry lookup, so they are never warned
        // about.
        if (isEmpty()) return ItemStack.f_41583_;
        ResourceLocation location = ResourceLocation.m_135820_(item);
        Item resolved = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        if (resolved == null || resolved == Items.f_41852_)
        {
            warnOnce(item, location == null ? "is not a valid item id" : "is not registered on this server");
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(resolved, Math.min(count, resolved.m_41459_()));
        if (nbt != null && !nbt.isBlank())
        {
            try
            {
                stack.m_41751_(TagParser.m_129359_(nbt));
            }
            catch (Exception e)
            {
                // The stack is still returned, without NBT, when parsing fails.
                warnOnce(item + nbt, "has NBT that could not be parsed (" + e.getMessage() + ")");
            }
        }
        return stack;
    }

    // --- Broken-reference reporting ----------------------------------------------------

    private static void warnOnce(String key, String reason)
    {
        if (WARNED.add(key))
        {
            Cynemex.LOGGER.warn("Caravan config: item '{}' {} - the entry is being skipped.", key, reason);
        }
    }

    /** Clears the warn-once cache, so entries are reported again after the settings change. */
    public static void resetWarnings()
    {
        WARNED.clear();
    }

    public ItemSpec copy()
    {
        // Every field is carried over, so the copy rolls the same as the source.
        ItemSpec copy = new ItemSpec(item, min, max, weight);
        copy.nbt = nbt;
        copy.chance = chance;
        return copy;
    }
}
