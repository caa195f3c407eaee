// Stand-in for Minecraft 1.20.1 (SimpleMenuProvider), not the library: written for Cynemex's build and example.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    /**
     * Vanilla takes the separate MenuConstructor interface rather than this nested one.
     */
    @FunctionalInterface
    public interface Constructor { AbstractContainerMenu create(int containerId, Inventory inventory, Player player); }

    private final Constructor menuConstructor;
    private final Component title;

    public SimpleMenuProvider(Constructor menuConstructor, Component title) { this.menuConstructor = menuConstructor; this.title = title; }

    @Override public Component m_5446_() { return title; }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return menuConstructor.create(id, inv, player); }
}
