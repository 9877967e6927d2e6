// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: goals by priority, each started, ticked and stopped as it can run.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class Entry {
        final int priority; final Goal goal; boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }
    public List<Goal> goals() { List<Goal> out = new ArrayList<>(); for (Entry e : goals) out.add(e.goal); return out; }

    /**
     * Every goal starts whenever it can, while Minecraft also holds back lower-priority goals that
     * want the same control flags.
     */
    public void m_25373_() {
        for (Entry e : List.copyOf(goals)) {
            if (e.running && !e.goal.m_8045_()) { e.running = false; e.goal.m_8041_(); }
            else if (!e.running && e.goal.m_8036_()) { e.running = true; e.goal.m_8056_(); }
            if (e.running) e.goal.m_8037_();
        }
    }
}
