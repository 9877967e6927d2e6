// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Plays nothing; it keeps which sounds are active and ticks the tickable ones until they stop. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { if (!playing.contains(sound)) playing.add(sound); }
    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }
    public void m_120399_(SoundInstance sound) { playing.remove(sound); }
    public void m_120389_() {
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (s instanceof TickableSoundInstance t) { if (!t.m_7801_()) t.m_7788_(); if (t.m_7801_()) playing.remove(s); }
            else playing.remove(s);
        }
    }
}
