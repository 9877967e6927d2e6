package dev.lanterns.space.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

/** Optional integration with the Iris shader-pack API, looked up by reflection. */
public final class ShaderPackCompatibility {
    private record Api(Object instance, Method enabled, Method shadow) {
    }

    /**
     * Resolved once at class load; null means no supported API was found.
     */
    private static final Api API = findApi();

    private static boolean warned;

    /** {@code true} only when a compatible shader-pack pipeline is active. */
    public static boolean active() {
        if (API == null) {
            return false;
        }
        try {
            // Anything but Boolean.TRUE, including null, counts as inactive.
            return Boolean.TRUE.equals(API.enabled.invoke(API.instance));
        } catch (ReflectiveOperationException failure) {
            // Logs only the first failure so a broken API does not flood the log every frame.
            if (!warned) {
                warned = true;
                LogUtils.getLogger().warn("Lanterns could not query the optional shader-pack API", failure);
            }
            return false;
        }
    }

    /** Whether a shader-pack shadow pass is being rendered; false when the API or query is unavailable. */
    public static boolean shadowPass() {
        if (API == null || API.shadow == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(API.shadow.invoke(API.instance));
        } catch (ReflectiveOperationException failure) {
            return false;
        }
    }

    private static Api findApi() {
        // Both package names are tried in order; the first one that resolves wins.
        for (String prefix : new String[] {"net.irisshaders.iris", "net.coderbot.iris"}) {
            try {
                Class<?> type = Class.forName(prefix + ".api.v0.IrisApi");
                Method shadow;
                try {
                    shadow = type.getMethod("isRenderingShadowPass");
                } catch (NoSuchMethodException absent) {
                    shadow = null; // the shadow-pass query is optional.
                }
                return new Api(type.getMethod("getInstance").invoke(null),
                        type.getMethod("isShaderPackInUse"), shadow);
            } catch (ClassNotFoundException expected) {
                // Try the next package; the API may simply be absent.
            } catch (ReflectiveOperationException failure) {
                LogUtils.getLogger().warn("Lanterns could not initialise the optional shader-pack API", failure);
            }
        }
        return null;
    }

    private ShaderPackCompatibility() {
    }
}
