// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvent), not the library: written for Cynemex's build and example.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id; the stand-in plays no sound. */
public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
