// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources), not the library: written for Cynemex's build and example.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The damage sources of a level (Level.m_269111_()). */
public class DamageSources {
    public static final DamageType GENERIC = new DamageType("generic");
    public static final DamageType MOB_ATTACK = new DamageType("mob");
    public static final DamageType PLAYER_ATTACK = new DamageType("player");

    private final DamageSource generic = new DamageSource(GENERIC);

    public DamageSources() {}

    /** Glue: generic */
    public DamageSource generic() { return generic; }
    /** Glue: a mob's melee hit */
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    /** Glue: a player's hit */
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
}
