// Stand-in for Minecraft 1.20.1 (ItemStack), not the library: written for Cynemex's build and example.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * A stack here is an item, a count and an optional compound tag, saved as id, Count and tag;
 * unlike Minecraft's, it has no damage handling.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private @Nullable CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    /** grow */
    public void grow(int n) { m_41764_(count + n); }
    /** shrink */
    public void m_41774_(int n) { grow(-n); }
    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }
    /**
     * Minecraft also refuses to stack a damaged damageable item; with no damage here, only the
     * maximum size decides.
     */
    public boolean isStackable() { return m_41741_() > 1; }
    /** isEdible */
    public boolean m_41614_() { return m_41720_().isEdibleGlue(); }

    /** split: takes up to n off this stack */
    public ItemStack split(int n) {
        int take = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        out.m_41764_(take);
        m_41774_(take);
        return out;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    public ItemStack copyWithCount(int n) { ItemStack c = m_41777_(); c.m_41764_(n); return c; }

    /** getTag */
    public @Nullable CompoundTag m_41783_() { return tag; }
    /**
     * Unlike Minecraft, which also needs a non-empty compound, a stack holding an empty tag still
     * counts as tagged here.
     */
    public boolean hasTag() { return tag != null && !m_41619_(); }
    /** getOrCreateTag */
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) { if (this != f_41583_) this.tag = tag; }
    /** getTagElement */
    public @Nullable CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag t = m_41737_(key);
        if (t == null) { t = new CompoundTag(); m_41784_().m_128365_(key, t); }
        return t;
    }

    public boolean hasCustomHoverName() { CompoundTag d = m_41737_("display"); return d != null && d.m_128425_("Name", 8); }
    /** getHoverName: the custom name ("display"/"Name", plain text here) or the item's translated name */
    public Component m_41786_() {
        if (hasCustomHoverName()) return Component.m_237113_(m_41737_("display").m_128461_("Name"));
        return m_41720_().getName(this);
    }

    /** save: writes id, Count and tag into the given compound */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: reads a stack written by save; an unknown id gives EMPTY */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && isSameItemSameTags(a, b);
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
