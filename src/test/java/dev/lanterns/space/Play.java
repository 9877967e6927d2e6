package dev.lanterns.space;

import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Starts the mod once per test JVM as the launcher does, and plays input lines through it. */
public final class Play {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Launcher launcher;

    private Play() {}

    public static synchronized Launcher launcher() {
        if (launcher == null) {
            // Output is captured once per JVM; run() and waitUntil() read what the player is shown
            // from it.
            System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
            try {
                // Each test JVM runs its game in a fresh temporary directory.
                launcher = new Launcher(new File(Files.createTempDirectory("lanternsspace").toFile(), "run"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return launcher;
    }

    /** Runs the input lines (one tick each) and returns what the player was shown meanwhile. */
    public static String run(String... lines) {
        launcher();
        // Cleared here so only this call's output is returned.
        OUT.reset();
        for (String line : lines) launcher.line(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /**
     * Lets ticks pass, ten at a time, until the condition holds (at most maxTicks), and returns what
     * the player was shown meanwhile. Work the mod spreads over ticks by wall-clock budget (site
     * building, route planning) takes more ticks on a busy machine.
     */
    public static String waitUntil(BooleanSupplier condition, int maxTicks) {
        launcher();
        OUT.reset();
        // The condition is checked before each step of ten ticks, so up to maxTicks rounded up to
        // a multiple of ten can pass: 25 allows 30.
        for (int ticks = 0; ticks < maxTicks && !condition.getAsBoolean(); ticks += 10) launcher.line("wait 10");
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** The back-up echoes within 32 blocks of the player. */
    public static List<DigitalEcho> echoes(ServerPlayer player) {
        // The search box is the player's box grown 32 blocks on every side.
        return player.m_9236_().m_6443_(DigitalEcho.class, player.m_20191_().m_82400_(32), echo -> !echo.m_213877_());
    }

    /** The input line that turns the player to the entity's head (the block above its feet). */
    public static String lookAt(Entity entity) {
        return "look " + entity.m_20183_().m_123341_() + " " + (entity.m_20183_().m_123342_() + 1) + " " + entity.m_20183_().m_123343_();
    }

    /** The construct blocks placed around the player. */
    public static List<BlockPos> constructs(ServerPlayer player) {
        List<BlockPos> found = new ArrayList<>();
        // Searches 12 blocks around on x and z, from 4 below to 12 above.
        for (BlockPos pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-12, -4, -12), player.m_20183_().m_7918_(12, 12, 12)))
            if (player.m_9236_().m_8055_(pos).m_60713_(LanternContent.CONSTRUCT.get())) found.add(pos.m_7949_());
        return found;
    }
}
