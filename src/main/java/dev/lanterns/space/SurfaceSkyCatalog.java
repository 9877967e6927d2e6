/*
 * Chooses which bodies to draw in a planet's sky and where to draw them. visible builds an
 * ordered, duplicate-free set: first the nearest star, then up to three nearest parent or child
 * bodies, then the largest-looking planets until four non-star bodies are present.
 * apparentPosition leaves stars and direct relatives in place and tilts every other body by a
 * per-family inclination seeded from the viewing body.
 */
package dev.lanterns.space;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class SurfaceSkyCatalog {
    public static List<UniverseData.Body> visible(UniverseData.Body current, Collection<UniverseData.Body> all) {
        // Insertion order is the draw priority, and the set stops a relative from being added
        // again in the last step.
        LinkedHashSet<UniverseData.Body> selected = new LinkedHashSet<>();
        all.stream().filter(body -> body.kind() == UniverseData.Kind.STAR)
                .min(Comparator.comparingDouble(body -> body.position().m_82557_(current.position())))
                .ifPresent(selected::add);

        all.stream().filter(body -> body.id() != current.id()
                        && (body.id() == current.parent() || body.parent() == current.id()))
                .sorted(Comparator.comparingDouble(body -> body.position().m_82557_(current.position())))
                .limit(3).forEach(selected::add);

        all.stream().filter(body -> body.id() != current.id() && !selected.contains(body))
                .filter(body -> switch (body.kind()) {
                    case PLANET, MOON, GAS_GIANT, RINGED_PLANET, HOME -> true;
                    default -> false;
                })
                .filter(body -> angularSize(current, body) >= 0.012D)
                .sorted(Comparator.comparingDouble((UniverseData.Body body) -> angularSize(current, body)).reversed()
                        .thenComparingLong(UniverseData.Body::id))
                .limit(Math.max(0L, 4L - selected.stream()
                        .filter(body -> body.kind() != UniverseData.Kind.STAR).count()))
                .forEach(selected::add);
        return List.copyOf(selected);
    }

    /**
     * Radius divided by distance, with the distance clamped to at least 1 so very close bodies do
     * not give huge or infinite values.
     */
    private static double angularSize(UniverseData.Body eye, UniverseData.Body body) {
        return body.radius() / Math.max(1.0D, eye.position().m_82554_(body.position()));
    }

    public static Vec3 apparentPosition(UniverseData.Body current, UniverseData.Body body) {
        if (body.kind() == UniverseData.Kind.STAR || body.parent() == current.id()
                || current.parent() == body.id()) return body.position();
        Vec3 offset = body.position().m_82546_(current.position());
        double distance = offset.m_82553_();
        double horizontal = offset.m_165924_();
        // Bodies nearly on top of the viewer, or almost straight above or below it, keep their
        // true position, which also avoids dividing by a tiny horizontal value.
        if (distance < 1.0D || horizontal < 0.01D) return body.position();

        // Tilt unrelated bodies by a per-family inclination while keeping their distance and azimuth
        long family = body.parent() != 0L ? body.parent() : body.id();
        // The unit value is centred on 0.5 and scaled by 0.90 to give the inclination added to the
        // real elevation angle.
        double inclination = (CelestialLayout.unit(SpaceHash.mix64(family ^ current.seed())) - 0.5D) * 0.90D;
        // Elevation is clamped to ±1.30 radians, so tilted bodies never reach straight up or
        // straight down.
        double elevation = Math.max(-1.30D, Math.min(1.30D, Math.atan2(offset.f_82480_, horizontal) + inclination));
        double collapsedDistance = distance * Math.cos(elevation);
        // Scaling x and z by the same factor keeps the azimuth, and together with the sine term
        // for y the offset keeps its original length.
        double azimuthScale = collapsedDistance / horizontal;
        return current.position().m_82520_(offset.f_82479_ * azimuthScale, Math.sin(elevation) * distance,
                offset.f_82481_ * azimuthScale);
    }

    private SurfaceSkyCatalog() {}
}
