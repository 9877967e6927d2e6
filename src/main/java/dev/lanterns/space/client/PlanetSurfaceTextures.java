/*
 * Builds and caches the textures for planet and moon surface maps, with a small quick preview and
 * a full-size map for each body. `texture()` is the render-side lookup: it returns whatever is
 * ready and queues missing pixel jobs on two single-thread executors. `tick()` runs at the end of
 * each client tick and uploads finished jobs on the client thread. `clear()` drops everything and
 * bumps `generation`, so jobs still running abandon their work. The maps and `clock` are changed
 * only from `texture()`, `tick()` and `clear()`; worker threads read only their key and the
 * volatile `generation`.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.lanterns.space.PlanetSurfaceStyle;
import dev.lanterns.space.PlanetTerrainShape;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class PlanetSurfaceTextures {
    /**
     * Maximum number of full-size textures held in `CACHE` before the least recently accessed one
     * is evicted.
     */
    private static final int LIMIT = 32;
    private static final int PREVIEW_W = 64;
    private static final int PREVIEW_H = 32;
    /**
     * Identifies one rendered map; two bodies that differ in any field get separate jobs and cache
     * entries.
     */
    private record Key(long id, long seed, int palette, boolean moon) {}
    private static final Map<Key, Integer> USED = new HashMap<>();
    private static final Set<Key> FAILED = new HashSet<>();
    /**
     * Counts unpaused ticks with a level loaded and is reset by `clear()`; `USED` and
     * `PREVIEW_USED` record the tick each entry was last requested.
     */
    private static int clock;
    private static volatile int generation;
    /**
     * Access order is on, so every `CACHE.get` in `texture()` moves the entry to the tail and the
     * first key is always the least recently accessed.
     */
    private static final Map<Key, ResourceLocation> CACHE = new LinkedHashMap<>(128, 0.75F, true);
    private static final Map<Key, ResourceLocation> PREVIEWS = new HashMap<>();
    private static final Map<Key, Integer> PREVIEW_USED = new HashMap<>();
    private static final Map<Key, CompletableFuture<int[]>> PENDING = new LinkedHashMap<>();
    private static final Map<Key, CompletableFuture<int[]>> PREVIEWING = new LinkedHashMap<>();
    private static final ExecutorService WORKER = worker("Lanterns planet maps");
    private static final ExecutorService QUICK = worker("Lanterns planet previews");

    private static ExecutorService worker(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
    /**
     * Moon maps are half the size of planet maps in each direction: 256x128 against 512x256.
     */
    private static int width(Key key) {
        return key.moon ? 256 : 512;
    }

    private static int height(Key key) {
        return key.moon ? 128 : 256;
    }

    public static ResourceLocation texture(long id, long seed, int palette, ResourceLocation fallback) {
        return texture(id, seed, palette, false, fallback);
    }
    public static ResourceLocation texture(long id, long seed, int palette, boolean moon, ResourceLocation fallback) {
        return texture(id, seed, palette, moon, fallback, true);
    }
    /**
     * With `full` false, the call never starts a full-size job, though it may still queue a
     * preview.
     */
    public static ResourceLocation texture(long id, long seed, int palette, boolean moon,
                                           ResourceLocation fallback, boolean full) {
        Key key = new Key(id, seed, palette, moon);
        ResourceLocation ready = CACHE.get(key);
        if (ready != null) {
            USED.put(key, clock);
            return ready;
        }
        if (FAILED.contains(key)) {
            return fallback;
        }
        ResourceLocation preview = PREVIEWS.get(key);
        if (preview != null) {
            PREVIEW_USED.put(key, clock);
        }
        // At most 8 preview jobs wait or run at once, and a key already queued is not queued
        // again.
        if (preview == null && PREVIEWING.size() < 8 && !PREVIEWING.containsKey(key)) {
            int epoch = generation;
            PREVIEWING.put(key, CompletableFuture.supplyAsync(() -> pixels(key, epoch, PREVIEW_W, PREVIEW_H), QUICK));
        }
        if (!full) {
            return preview != null ? preview : fallback;
        }
        // When the cache is full and even its least recently accessed entry was used within the
        // last 200 ticks, evicting it would just thrash, so no full job is queued. For example, at
        // clock 500 with an oldest entry last used at 350, the difference is 150 and the caller
        // gets the preview or fallback. A null fallback skips this check.
        if (fallback != null && CACHE.size() >= LIMIT
                && clock - USED.getOrDefault(CACHE.keySet().iterator().next(), 0) < 200) {
            return preview != null ? preview : fallback;
        }
        // At most 2 full-size jobs wait or run at once.
        if (PENDING.size() < 2 && !PENDING.containsKey(key)) {
            int epoch = generation;
            PENDING.put(key, CompletableFuture.supplyAsync(
                    () -> pixels(key, epoch, width(key), height(key)), WORKER));
        }
        return preview != null ? preview : fallback;
    }
    /**
     * Samples the terrain colours onto a `w` by `h` grid. The same sampling serves both tiers, so
     * a preview is simply a coarser version of the full map.
     */
    private static int[] pixels(Key key, int epoch, int w, int h) {
        int[] pixels = new int[w * h];
        int width = PlanetTerrainShape.width(key.moon);
        for (int y = 0; y < h; y++) {
            // Checked once per row, so a job started before `clear()` stops within one row of the
            // bump and completes exceptionally rather than returning stale pixels.
            if (epoch != generation) {
                throw new CancellationException();
            }
            for (int x = 0; x < w; x++) {
                // Each pixel samples its own centre. `x` from 0 to w-1 is spread over the terrain
                // width and centred on zero. `pz` divides by `h` but scales by the same `width`,
                // so the rows also cover the full width.
                int px = (int) (((x + 0.5) * width / w) - width * 0.5);
                int pz = (int) (((y + 0.5) * width / h) - width * 0.5);
                int rgb = PlanetSurfaceStyle.orbitColor(
                        key.id, key.seed, key.palette, key.moon, px, pz);
                // Swaps the low and high colour bytes and forces alpha opaque. For example,
                // 0x112233 becomes 0xFF332211.
                pixels[y * w + x] = 0xFF000000 | ((rgb & 255) << 16) | (rgb & 0xFF00) | (rgb >> 16 & 255);
            }
        }
        return pixels;
    }

    /**
     * Copies the packed values into a new `NativeImage` one `(x, y)` at a time and wraps it in a
     * `DynamicTexture`. The texture is registered under a name built from the tier, the unsigned
     * id, the palette and a moon suffix. For example, tier "preview_", id 5, palette 3 and a moon
     * give "lanternsspace_surface_preview_5_3_moon".
     */
    private static ResourceLocation upload(Key key, int[] pixels, int w, int h, String tier) {
        NativeImage image = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.m_84988_(x, y, pixels[y * w + x]);
            }
        }
        DynamicTexture texture = new DynamicTexture(image);
        texture.m_117960_(true, false);
        return Minecraft.m_91087_().m_91097_().m_118490_("lanternsspace_surface_" + tier + Long.toUnsignedString(key.id)
                + "_" + key.palette + (key.moon ? "_moon" : ""), texture);
    }

    /**
     * Calls `CelestialRenderType.forget` before handing the location to the texture manager.
     */
    private static void discard(ResourceLocation location) {
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        CelestialRenderType.forget(location);
        manager.m_118513_(location);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, all textures and jobs are dropped.
        if (mc.f_91073_ == null) {
            clear();
            return;
        }
        // Returns before `clock` advances, so usage ages and finished jobs simply wait.
        if (mc.m_91104_()) {
            return;
        }
        clock++;
        int previews = 0;
        Iterator<Map.Entry<Key, CompletableFuture<int[]>>> quick = PREVIEWING.entrySet().iterator();
        // Uploads at most 4 previews per tick to limit upload work per frame. Unfinished jobs are
        // skipped without counting, and so are failed ones, which are dropped without being marked
        // failed, so the preview can be requested again.
        while (quick.hasNext() && previews < 4) {
            Map.Entry<Key, CompletableFuture<int[]>> entry = quick.next();
            if (!entry.getValue().isDone()) {
                continue;
            }
            quick.remove();
            // A preview finished after its full texture is already cached is thrown away.
            if (!entry.getValue().isCompletedExceptionally() && !CACHE.containsKey(entry.getKey())) {
                // At 512 previews, the one with the oldest `PREVIEW_USED` tick is discarded, and a
                // preview never requested counts as tick 0.
                if (PREVIEWS.size() >= 512) {
                    Key stale = PREVIEWS.keySet().stream()
                            .min(Comparator.comparingInt(k -> PREVIEW_USED.getOrDefault(k, 0))).orElse(null);
                    if (stale != null) {
                        discard(PREVIEWS.remove(stale));
                        PREVIEW_USED.remove(stale);
                    }
                }
                // If a preview already exists for the key, the old texture is released only after
                // the new one is in place.
                ResourceLocation old = PREVIEWS.put(entry.getKey(), upload(
                        entry.getKey(), entry.getValue().join(), PREVIEW_W, PREVIEW_H, "preview_"));
                if (old != null) {
                    discard(old);
                }
                previews++;
            }
        }
        Iterator<Map.Entry<Key, CompletableFuture<int[]>>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Key, CompletableFuture<int[]>> entry = iterator.next();
            if (!entry.getValue().isDone()) {
                continue;
            }
            iterator.remove();
            // A cancelled job, thrown either directly or wrapped as the cause, is dropped quietly.
            // Any other failure marks the key in `FAILED`, so `texture()` returns the fallback
            // until the next `clear()`.
            if (entry.getValue().isCompletedExceptionally()) {
                try {
                    entry.getValue().join();
                } catch (CancellationException | CompletionException ex) {
                    if (!(ex instanceof CancellationException)
                            && !(ex.getCause() instanceof CancellationException)) {
                        FAILED.add(entry.getKey());
                    }
                }
                continue;
            }
            // Evicts the head of the access-ordered `CACHE`, which is the least recently accessed
            // full texture.
            if (CACHE.size() >= LIMIT) {
                Iterator<Map.Entry<Key, ResourceLocation>> oldest = CACHE.entrySet().iterator();
                Map.Entry<Key, ResourceLocation> eldest = oldest.next();
                USED.remove(eldest.getKey());
                discard(eldest.getValue());
                oldest.remove();
            }
            Key key = entry.getKey();
            CACHE.put(key, upload(key, entry.getValue().join(), width(key), height(key), ""));
            USED.put(key, clock);
            // Once the full map is cached, the preview for that key is no longer needed.
            ResourceLocation preview = PREVIEWS.remove(key);
            if (preview != null) {
                discard(preview);
            }
            // Uploads at most one full texture per tick; the remaining finished jobs wait for
            // later ticks.
            break;
        }
    }

    public static void clear() {
        // When there is nothing to drop, this returns without bumping `generation`, since `tick()`
        // calls it on every tick while no level is loaded.
        if (CACHE.isEmpty() && PENDING.isEmpty() && FAILED.isEmpty()
                && PREVIEWS.isEmpty() && PREVIEWING.isEmpty()) {
            return;
        }
        // Bumped first so running workers see the new value at their next row check.
        generation++;
        clock = 0;
        USED.clear();
        PREVIEW_USED.clear();
        FAILED.clear();
        for (CompletableFuture<int[]> future : PENDING.values()) {
            future.cancel(false);
        }
        PENDING.clear();
        for (CompletableFuture<int[]> future : PREVIEWING.values()) {
            future.cancel(false);
        }
        PREVIEWING.clear();
        for (ResourceLocation location : CACHE.values()) {
            discard(location);
        }
        CACHE.clear();
        for (ResourceLocation location : PREVIEWS.values()) {
            discard(location);
        }
        PREVIEWS.clear();
    }

    private PlanetSurfaceTextures() {
    }
}
