// Stand-in for Minecraft Forge 47 (Dist), not the library: written for Cynemex's build and example.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
