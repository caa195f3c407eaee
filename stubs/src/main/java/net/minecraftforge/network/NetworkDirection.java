// Stand-in for Minecraft Forge 47 (NetworkDirection), not the library: written for Cynemex's build and example.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
