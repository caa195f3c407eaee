// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.AbstractChestedHorse), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A horse that can carry a chest. Inventory slots: 0 saddle, 1 armour, 2..16 the chest (15 slots). The chest
 * items are saved as "Items" (each with its "Slot" byte) and read back from there.
 */
public abstract class AbstractChestedHorse extends AbstractHorse {
    public static final int INVENTORY_SIZE = 17;
    private boolean chested;
    private final ItemStack[] inventory = new ItemStack[INVENTORY_SIZE];

    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
        java.util.Arrays.fill(inventory, ItemStack.f_41583_);
    }

    /** Glue: the vanilla chested-horse attributes. */
    public static AttributeSupplier.Builder createBaseChestedHorseAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.JUMP_STRENGTH, 0.5)
                .m_22268_(Attributes.f_22276_, 53.0).m_22268_(Attributes.f_22279_, 0.175);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ChestedHorse", chested);
        if (chested) {
            ListTag items = new ListTag();
            for (int i = 2; i < INVENTORY_SIZE; i++) {
                if (inventory[i].m_41619_()) continue;
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) i);
                inventory[i].m_41739_(entry);
                items.add(entry);
            }
            tag.m_128365_("Items", items);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        chested = tag.m_128471_("ChestedHorse");
        java.util.Arrays.fill(inventory, 2, INVENTORY_SIZE, ItemStack.f_41583_);
        if (chested) {
            ListTag items = tag.m_128437_("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.m_128728_(i);
                int slot = entry.m_128445_("Slot") & 255;
                if (slot >= 2 && slot < INVENTORY_SIZE) inventory[slot] = ItemStack.m_41712_(entry);
            }
        }
    }
}
