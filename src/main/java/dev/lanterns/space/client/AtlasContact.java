/*
 * Wraps a universe body as an atlas chart contact and builds the player's navigation snapshot for
 * the chart. nodes() turns the client's body list into contacts, leaving out asteroids. state()
 * combines the player's position with the current surface, route target and flight flag read from
 * SpaceClient.state.
 */
package dev.lanterns.space.client;

import dev.lanterns.space.GalaxyRoutePlanner;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.UniverseData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public record AtlasContact(UniverseData.Body value) {
    /**
     * Returns the contact itself, so callers can write n.body().x() whether they hold a contact or
     * its body.
     */
    public AtlasContact body() { return this; }
    public long id() { return value.id(); }
    public long seed() { return value.seed(); }
    public double x() { return value.position().f_82479_; }
    public double y() { return value.position().f_82480_; }
    public double z() { return value.position().f_82481_; }
    public int palette() { return value.palette(); }
    public int bodyKind() { return SurfaceOrbit.kind(value); }
    /**
     * Only black holes map to 1; every other kind maps to 0.
     */
    public int type() { return value.kind() == UniverseData.Kind.BLACK_HOLE ? 1 : 0; }
    public String name() { return value.name(); }
    public boolean landable() { return value.landable(); }
    /**
     * Always false here, so the atlas never reports a contact as locked.
     */
    public boolean locked() { return false; }
    public static List<AtlasContact> nodes() {
        return SpaceClient.state.bodies().stream().filter(b -> b.kind() != UniverseData.Kind.ASTEROID).map(AtlasContact::new).toList();
    }
    public record State(double x, double y, double z, long current, long target, boolean hasPod, boolean inSpace) {
    public String phase() { return "AUTO-FLIGHT"; }
    /**
     * Measured from this snapshot's position to the client's current target, or 0 seconds when no
     * target is set.
     */
    public int eta() { UniverseData.Body b = SpaceClient.target(); return b == null ? 0 : GalaxyRoutePlanner.eta(b.position().m_82554_(new Vec3(x, y, z))); }
    }
    public static State state() {
        Minecraft mc = Minecraft.m_91087_();
        // Null when there is no local player.
        if (mc.f_91074_ == null) return null;
        UniverseData.Body b = SpaceClient.surface();
        boolean space = mc.f_91073_.m_46472_().equals(SpaceDimensions.SPACE);
        // In space the player's own position is used; on a surface it is the surface body's
        // position, or the origin when no surface body is known.
        Vec3 pos = space ? mc.f_91074_.m_20182_() : b == null ? Vec3.f_82478_ : b.position();
        // current is 0 while in space, and target is 0 unless a route is active.
        return new State(pos.f_82479_, pos.f_82480_, pos.f_82481_, space ? 0L : SpaceClient.state.surface(), SpaceClient.state.routing() ? SpaceClient.state.target() : 0L, SpaceClient.state.flight(), space);
    }
    /**
     * Splits seconds into minutes and remainder, e.g. 125 gives "2m 5s".
     */
    public static String eta(int s) { return s / 60 + "m " + s % 60 + "s"; }
}
