// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Position), not the library: written for Cynemex's build and example.
package net.minecraft.core;

public interface Position {
    /** x */ double m_7096_();
    /** y */ double m_7098_();
    /** z */ double m_7094_();
}
