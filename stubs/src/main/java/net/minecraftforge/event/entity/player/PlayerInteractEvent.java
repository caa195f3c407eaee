// Stand-in for Minecraft Forge 47 (PlayerInteractEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
    }

    public Level getLevel() { return getEntity().m_9236_(); }

    /** Right-click on an entity; cancelled: the interaction does not happen. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() { return target; }

        @Override public boolean isCancelable() { return true; }
    }
}
