// Stand-in for Minecraft 1.20.1 (Items), not the library: written for Cynemex's build and example.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names (by id in its settings), registered into ForgeRegistries.ITEMS. */
public class Items {
    /** AIR */
    public static final Item f_41852_ = reg("air", new Item.Properties());

    public static final Item ARROW = reg("arrow", new Item.Properties());
    /**
     * Food items here carry only the edible flag, with no nutrition or saturation as in Minecraft.
     */
    public static final Item BREAD = reg("bread", new Item.Properties().foodGlue());
    public static final Item CHAINMAIL_HELMET = reg("chainmail_helmet", armour("head"));
    public static final Item CHAINMAIL_CHESTPLATE = reg("chainmail_chestplate", armour("chest"));
    public static final Item CHAINMAIL_LEGGINGS = reg("chainmail_leggings", armour("legs"));
    public static final Item COAL = reg("coal", new Item.Properties());
    public static final Item COOKED_BEEF = reg("cooked_beef", new Item.Properties().foodGlue());
    public static final Item CROSSBOW = reg("crossbow", tool());
    public static final Item DIAMOND = reg("diamond", new Item.Properties());
    public static final Item DIAMOND_SWORD = reg("diamond_sword", tool());
    public static final Item EMERALD = reg("emerald", new Item.Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = reg("enchanted_golden_apple", new Item.Properties().foodGlue());
    public static final Item GOLD_INGOT = reg("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = reg("gold_nugget", new Item.Properties());
    public static final Item GOLDEN_APPLE = reg("golden_apple", new Item.Properties().foodGlue());
    public static final Item GUNPOWDER = reg("gunpowder", new Item.Properties());
    public static final Item IRON_AXE = reg("iron_axe", tool());
    public static final Item IRON_HELMET = reg("iron_helmet", armour("head"));
    public static final Item IRON_CHESTPLATE = reg("iron_chestplate", armour("chest"));
    public static final Item IRON_BOOTS = reg("iron_boots", armour("feet"));
    public static final Item IRON_INGOT = reg("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = reg("iron_nugget", new Item.Properties());
    public static final Item IRON_SWORD = reg("iron_sword", tool());
    public static final Item LEATHER = reg("leather", new Item.Properties());
    public static final Item LEATHER_HELMET = reg("leather_helmet", armour("head"));
    public static final Item LEATHER_CHESTPLATE = reg("leather_chestplate", armour("chest"));
    public static final Item LEATHER_LEGGINGS = reg("leather_leggings", armour("legs"));
    public static final Item LEATHER_BOOTS = reg("leather_boots", armour("feet"));
    public static final Item SHIELD = reg("shield", tool());
    public static final Item STICK = reg("stick", new Item.Properties());
    public static final Item STONE_SWORD = reg("stone_sword", tool());
    public static final Item STRING = reg("string", new Item.Properties());
    public static final Item WHEAT = reg("wheat", new Item.Properties());
    public static final Item ENDER_PEARL = reg("ender_pearl", new Item.Properties().m_41487_(16));
    public static final Item EGG = reg("egg", new Item.Properties().m_41487_(16));
    public static final Item SNOWBALL = reg("snowball", new Item.Properties().m_41487_(16));

    /**
     * Minecraft's swords, axe, crossbow and shield are dedicated item classes with durability;
     * here each is a plain Item stacking to 1.
     */
    private static Item.Properties tool() { return new Item.Properties().m_41487_(1); }
    /**
     * The slot argument is ignored: each armour piece is a plain Item stacking to 1, while
     * Minecraft's are armour items bound to a slot that wear out.
     */
    private static Item.Properties armour(String slot) { return new Item.Properties().m_41487_(1); }

    private static Item reg(String path, Item.Properties props) {
        Item item = new Item(props);
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
