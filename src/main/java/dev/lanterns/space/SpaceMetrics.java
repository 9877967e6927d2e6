/*
 * Collects timing samples for route planning, terrain chunk builds and server ticks, plus one CSV
 * row per journey. It summarises the samples as percentiles and writes everything to files in a
 * space-evidence folder resolved from the server's m_6237_ path.
 */
package dev.lanterns.space;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;

public final class SpaceMetrics {
    /**
     * Each sample list keeps only its first 20,000 values, and the journey list only its first
     * 2,000; later entries are dropped, not rotated.
     */
    private static final List<Long> TERRAIN = new ArrayList<>(), TICKS = new ArrayList<>(), PLANS = new ArrayList<>(); private static final List<String> JOURNEYS = new ArrayList<>();
    public static synchronized void planned(long ns) { if (PLANS.size()<20_000) PLANS.add(ns); }
    public static void terrain(long ns) { if (TERRAIN.size()<20_000) TERRAIN.add(ns); }
    public static void tick(long ns) { if (TICKS.size()<20_000) TICKS.add(ns); }
    /**
     * Commas in the destination become underscores so each row keeps four columns, and 1,234,567
     * ns is written as 1.235.
     */
    public static void journey(String destination, long ns, int ticks, boolean cancelled) { if (JOURNEYS.size()<2_000) JOURNEYS.add(destination.replace(',','_') + "," + String.format(Locale.ROOT,"%.3f",ns/1e6) + "," + ticks + "," + cancelled); }
    /**
     * Works on a sorted copy. p50 is index n/2 and p95 is index min(n − 1, floor(0.95n)), so n =
     * 10 uses indices 5 and 9. All values are shown in milliseconds.
     */
    private static String summarize(String name, List<Long> values) { if (values.isEmpty()) return name + ": no samples\n"; ArrayList<Long> v = new ArrayList<>(values); Collections.sort(v); return String.format(Locale.ROOT,"%s: n=%d mean=%.3fms p50=%.3fms p95=%.3fms max=%.3fms%n",name,v.size(),v.stream().mapToLong(x->x).average().orElse(0)/1e6,v.get(v.size()/2)/1e6,v.get(Math.min(v.size()-1,(int)(v.size()*.95)))/1e6,v.get(v.size()-1)/1e6); }
    public static synchronized String summary() { return summarize("Route planning worker elapsed",PLANS) + summarize("Terrain chunk build elapsed",TERRAIN) + summarize("Server tick wall time",TICKS); }
    /**
     * Any failure while creating the folder or writing is logged and not rethrown. performance.txt
     * holds a platform line followed by the summary, and journeys.csv holds a header followed by
     * the rows.
     */
    public static void write(MinecraftServer server) { try { Path dir = server.m_6237_().toPath().resolve("space-evidence"); Files.createDirectories(dir); Files.writeString(dir.resolve("performance.txt"), System.getProperty("os.name") + " / Java " + System.getProperty("java.version") + " / CPUs " + Runtime.getRuntime().availableProcessors() + "\n" + summary()); Files.writeString(dir.resolve("journeys.csv"), "destination,milliseconds,ticks,cancelled\n" + String.join("\n", JOURNEYS)); } catch (Exception e) { LogUtils.getLogger().error("Cannot write space metrics", e); } }
    public static void reset() { TERRAIN.clear(); TICKS.clear(); PLANS.clear(); JOURNEYS.clear(); }
}
