// Stand-in for Minecraft 1.20.1 (Player), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** The player entity type (not registered; players are never created from a type). */
    public static final EntityType<Player> TYPE_GLUE =
            EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** inventoryMenu: the menu open when no container is */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu */
    public AbstractContainerMenu f_36096_;
    private int permissionLevel;
    private boolean shiftDown;
    private boolean spectator;

    public Player(Level level, GameProfile profile) {
        super(TYPE_GLUE, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, this);
        this.f_36096_ = f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** Glue: the operator permission level (0..4). */
    public void setPermissionLevelGlue(int level) { permissionLevel = level; }
    /** hasPermissions */
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** isShiftKeyDown */
    @Override public boolean m_6144_() { return shiftDown; }
    /** setShiftKeyDown */
    @Override public void m_20260_(boolean down) { shiftDown = down; }
    /** isSecondaryUseActive: sneaking */
    public boolean m_36341_() { return shiftDown; }

    /** isSpectator */
    @Override public boolean m_5833_() { return spectator; }
    /** isCreative */
    public boolean m_7500_() { return abilities.f_35937_ && !spectator; }

    /** Glue: switches game mode ("survival", "creative", "adventure", "spectator"). */
    public void setGameModeGlue(String mode) {
        spectator = mode.equals("spectator");
        boolean creative = mode.equals("creative");
        abilities.f_35937_ = creative;
        abilities.invulnerable = creative || spectator;
        abilities.mayfly = creative || spectator;
        if (!abilities.mayfly) abilities.flying = false;
    }

    @Override public Component m_5446_() { return Component.m_237113_(gameProfile.getName()); }

    /** displayClientMessage: the client of a plain Player shows nothing */
    public void m_5661_(Component message, boolean actionBar) {}
    /** playNotifySound (no sound here) */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- hands and equipment live in the inventory -------------------------------------------

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.m_8020_(40);
    }
    @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.selected, stack);
        else inventory.m_6836_(40, stack);
    }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return inventory.m_8020_(invSlot(slot)); }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { inventory.m_6836_(invSlot(slot), stack); }

    private int invSlot(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND: return inventory.selected;
            case OFFHAND: return 40;
            case FEET: return 36;
            case LEGS: return 37;
            case CHEST: return 38;
            default: return 39;
        }
    }

    /** Glue: drops a stack out of the inventory (there are no item entities; it is gone). */
    public void dropGlue(ItemStack stack) {
        if (!stack.m_41619_()) System.out.println("[drop] " + stack);
    }

    /** Glue: closes the open menu (its removed() runs) and goes back to the inventory menu. */
    public void closeContainer() {
        AbstractContainerMenu open = f_36096_;
        f_36096_ = f_36095_;
        if (open != f_36095_) open.m_6877_(this);
    }
}
