// Stand-in for Minecraft 1.20.1 (BossEvent), not the library: written for Cynemex's build and example.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id = UUID.randomUUID();
    protected Component name;
    protected float progress = 1.0F;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public UUID getId() { return id; }
    /** setProgress */
    public void m_142711_(float progress) { this.progress = progress; }

    public enum BossBarColor { BLUE, RED, GREEN, YELLOW, WHITE }
    public enum BossBarOverlay { PROGRESS }
}
