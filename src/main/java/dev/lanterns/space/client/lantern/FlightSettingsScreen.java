package dev.lanterns.space.client.lantern;

import net.minecraft.client.gui.screens.Screen;

/** Alternate entry name for the flight tuning screen. */
public final class FlightSettingsScreen extends FlightTuningScreen {
    /**
     * Adds no behaviour; it opens the same tuning screen under another class name.
     */
    public FlightSettingsScreen(final Screen parent) { super(parent); }
}
