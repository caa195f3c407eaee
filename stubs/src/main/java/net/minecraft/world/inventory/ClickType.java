// Stand-in for Minecraft 1.20.1 (ClickType), not the library: written for Cynemex's build and example.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, PICKUP_ALL }
