// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.WrappedGoal), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal in a selector, with its priority and whether it is running. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** canBeReplacedBy: interruptable and the other goal has a higher priority (lower number) */
    public boolean m_26002_(WrappedGoal other) { return m_6767_() && other.priority < this.priority; }

    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public boolean m_6767_() { return goal.m_6767_(); }
    @Override public void m_8056_() { if (!running) { running = true; goal.m_8056_(); } }
    @Override public void m_8041_() { if (running) { running = false; goal.m_8041_(); } }
    @Override public void m_8037_() { goal.m_8037_(); }
    @Override public EnumSet<Flag> m_7684_() { return goal.m_7684_(); }

    /** isRunning */
    public boolean m_7620_() { return running; }
    /** getPriority */
    public int m_26012_() { return priority; }
    /** getGoal */
    public Goal m_26015_() { return goal; }

    @Override
    public boolean equals(Object o) { return o instanceof WrappedGoal w && w.goal.equals(goal); }
    @Override
    public int hashCode() { return goal.hashCode(); }
}
