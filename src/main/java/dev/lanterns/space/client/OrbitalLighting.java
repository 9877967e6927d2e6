/*
 * For a player on a planet, computes where each visible body appears in the sky, how large it
 * looks, and from which direction the central star lights it. It also derives daylight, eclipse
 * and tint. The sky is rotated so that the nearest star, seen from the player's point on the
 * planet sphere, lines up with the day-cycle sun direction. Results are cached in static fields
 * keyed by world tick, partial-tick bits and player position, and invalidate() marks the cache
 * stale.
 */
package dev.lanterns.space.client;

import dev.lanterns.space.CelestialLightModel;
import dev.lanterns.space.PlanetTerrainShape;
import dev.lanterns.space.SurfaceSkyCatalog;
import dev.lanterns.space.UniverseData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Sky bodies and lighting as seen from the planet surface, cached per tick, partial tick and position. */
public final class OrbitalLighting {
    /**
     * localLight is the direction to the central star in the disc's own frame, where the disc
     * faces +z.
     */
    public record Body(UniverseData.Body entry, CelestialLightModel.Disc disc,
            float radius, Vec3 localLight) {
    }

    public record State(List<Body> bodies, Vec3 sun, Vector3f tint,
            float eclipse, float daylight) {
        public boolean active() {
            return !bodies.isEmpty();
        }

        /**
         * White moved 25% toward the tint, then darkened by up to 88% at full eclipse (eclipse 1
         * leaves 0.12).
         */
        public Vector3f ambient() {
            return new Vector3f(1f).lerp(tint, .25f).mul(1f - eclipse * .88f);
        }
    }

    /**
     * Returned when there is no player, level or surface; its empty body list makes active()
     * false.
     */
    private static final State EMPTY = new State(List.of(), new Vec3(0, 1, 0),
            new Vector3f(1f), 0f, 0f);

    /**
     * invalidate() sets this to -1 to mark the cache stale.
     */
    private static long tick = -1;
    private static int partialBits;
    private static Vec3 observer = Vec3.f_82478_;
    private static State cached = EMPTY;

    public static void invalidate() {
        tick = -1;
    }

    public static State state(float partial) {
        Minecraft minecraft = Minecraft.m_91087_();
        UniverseData.Body surface = SpaceClient.surface();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || surface == null) {
            return EMPTY;
        }
        // Comparing the partial tick's bits means only an identical float reuses the cache.
        if (tick == minecraft.f_91073_.m_46467_()
                && partialBits == Float.floatToIntBits(partial)
                && observer.equals(minecraft.f_91074_.m_20182_())) {
            return cached;
        }
        tick = minecraft.f_91073_.m_46467_();
        partialBits = Float.floatToIntBits(partial);
        observer = minecraft.f_91074_.m_20182_();
        List<UniverseData.Body> visible = SurfaceSkyCatalog.visible(
                surface, SpaceClient.state.bodies());
        Vec3 planet = surface.position();
        // Frame the sky by the nearest visible star.
        UniverseData.Body centralStar = visible.stream()
                .filter(body -> body.kind() == UniverseData.Kind.STAR)
                .min(Comparator.comparingDouble(body -> body.position().m_82557_(planet)))
                .orElse(null);
        // With no visible star, the reference is a point 10,000 units along +z from the planet.
        Vec3 centralStarPosition = centralStar == null
                ? planet.m_82520_(0, 0, 10_000) : centralStar.position();
        Vec3 centralSun = centralStarPosition.m_82546_(planet).m_82541_();
        Vec3 sun = CelestialLightModel.sunDirection(
                minecraft.f_91073_.m_46942_(partial), -40f);
        // Rotation taking the planet-to-star direction onto the sun direction.
        Quaternionf worldFromCanonical = rotation(centralSun, sun);
        // Observer's point on the sphere, from the player's longitude within the region.
        double x = (minecraft.f_91074_.m_20185_() - SpaceClient.state.regionX())
                / PlanetTerrainShape.width(surface.moon());
        double heading = x * Math.PI * 2.0;
        Vector3f toEast = new Vector3f((float) Math.sin(heading), (float) Math.cos(heading), 0f);
        // Rotated back into canonical space and scaled by the planet radius, it gives the
        // observer's point on the sphere.
        worldFromCanonical.invert(new Quaternionf()).transform(toEast);
        Vec3 surfacePosition = planet.m_82549_(new Vec3(toEast.x, toEast.y, toEast.z)
                .m_82490_(surface.radius()));
        // Orient the sky so the central star seen from the observer follows the day-cycle sun.
        Vec3 toCentralStar = centralStarPosition.m_82546_(surfacePosition).m_82541_();
        // Unlike the rotation above, this one uses the star direction from the surface point
        // rather than from the planet centre.
        Quaternionf cameraFromCanonical = rotation(toCentralStar, sun);
        ArrayList<Body> result = new ArrayList<>();
        for (UniverseData.Body body : visible) {
            Vec3 apparentPosition = SurfaceSkyCatalog.apparentPosition(surface, body);
            Vec3 toBody = apparentPosition.m_82546_(surfacePosition);
            // Flooring the distance at 1 keeps the normalization below from dividing by less than
            // one.
            double distance = Math.max(1, toBody.m_82553_());
            Vector3f canonical = new Vector3f((float) (toBody.f_82479_ / distance),
                    (float) (toBody.f_82480_ / distance), (float) (toBody.f_82481_ / distance));
            cameraFromCanonical.transform(canonical);
            boolean star = body.kind() == UniverseData.Kind.STAR;
            // Stars get 13,000 / distance clamped to 2.3–7 (distance 2,600 gives 5); other bodies
            // get 85 × radius / distance capped at 26 (radius 50 at 1,000 gives 4.25). The disc's
            // angular size is atan(radius / 85).
            float radius = star
                    ? (float) Math.max(2.3, Math.min(7.0, 13_000 / Math.max(1_000, distance)))
                    : (float) Math.min(26, 85.0 * body.radius() / Math.max(100, distance));
            CelestialLightModel.Disc disc = new CelestialLightModel.Disc(
                    body.id(), new Vec3(canonical.x, canonical.y, canonical.z).m_82541_(),
                    distance, Math.atan(radius / 85f), star);
            // The light direction runs from the body toward the central star, then goes into
            // camera space and the disc frame.
            Vec3 toSun = centralStarPosition.m_82546_(apparentPosition).m_82541_();
            Vector3f light = new Vector3f((float) toSun.f_82479_, (float) toSun.f_82480_, (float) toSun.f_82481_);
            cameraFromCanonical.transform(light);
            // Express the light direction in the disc's own frame.
            rotation(new Vec3(0, 0, 1), disc.direction()).invert().transform(light);
            result.add(new Body(body, disc, radius, new Vec3(light.x, light.y, light.z)));
        }
        // Farthest first.
        result.sort(Comparator.comparingDouble((Body body) -> body.disc.distance()).reversed());
        // The central star's own entry is found by id for the eclipse test.
        Body localStar = centralStar == null ? null : result.stream()
                .filter(body -> body.entry.id() == centralStar.id()).findFirst().orElse(null);
        // Daylight ramps linearly from 0 at sun y = -0.0625 to 1 at 0.0625; y = 0 gives 0.5.
        float daylight = (float) Math.max(0.0, Math.min(1.0,
                (sun.f_82480_ + 0.0625) / 0.125));
        float eclipse = 0f;
        if (localStar != null) {
            // Scaling by daylight makes the eclipse term fade out as daylight falls to zero.
            eclipse = (float) CelestialLightModel.covered(localStar.disc,
                    result.stream().map(Body::disc).toList()) * daylight;
        }
        int centralRgb = centralStar == null ? 0xffffff
                : CelestialVisual.starColor(centralStar.palette());
        Vector3f tint = new Vector3f(((centralRgb >> 16) & 255) / 255f,
                ((centralRgb >> 8) & 255) / 255f, (centralRgb & 255) / 255f);
        // Dividing by Rec. 709 luminance normalizes the tint to luminance 1 and keeps its hue;
        // white stays (1, 1, 1).
        float luminance = tint.dot(new Vector3f(.2126f, .7152f, .0722f));
        tint.div(luminance);
        cached = new State(List.copyOf(result), sun, tint, eclipse, daylight);
        return cached;
    }

    private static Quaternionf rotation(Vec3 from, Vec3 to) {
        return new Quaternionf().rotationTo((float) from.f_82479_, (float) from.f_82480_,
                (float) from.f_82481_, (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_);
    }
}
