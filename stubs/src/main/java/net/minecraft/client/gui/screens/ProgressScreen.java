// Stand-in for Minecraft's net.minecraft.client.gui.screens.ProgressScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    public ProgressScreen(boolean clearScreenAfterStop) { super(Component.m_237119_()); }
    @Override public boolean m_6913_() { return false; }
}
