// Stand-in for Minecraft Forge 47 (PacketDistributor), not the library: written for Cynemex's build and example.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Where a server message goes. */
public class PacketDistributor<T> {
    /** To one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER");

    private PacketDistributor(String name) { }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input); }

    public static final class PacketTarget {
        private final Supplier<?> input;

        PacketTarget(PacketDistributor<?> distributor, Supplier<?> input) {
            this.input = input;
        }

        /** Glue: the target the supplier names (the player for PLAYER). */
        public Object target() { return input.get(); }
    }
}
