// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundSource), not the library: written for Cynemex's build and example.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
