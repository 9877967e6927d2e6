// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/**
 * The packs on the classpath: a location namespace:path is read from root/namespace/path, where root
 * is "data" for the server and "assets" for the client. A missing file is an empty result.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final String root;

    public MultiPackResourceManager(String root) { this.root = root; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // Only the first copy on the classpath is found; Minecraft lets a higher pack override a
        // lower one.
        URL url = find(location.m_135827_() + "/" + location.m_135815_());
        if (url == null) return Optional.empty();
        URL meta = find(location.m_135827_() + "/" + location.m_135815_() + ".mcmeta");
        return Optional.of(new Resource(url::openStream,
                () -> meta == null ? ResourceMetadata.f_215577_ : read(meta)));
    }

    private static ResourceMetadata read(URL meta) throws IOException {
        try (InputStream in = meta.openStream()) { return ResourceMetadata.m_215580_(in); }
    }

    private URL find(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MultiPackResourceManager.class.getClassLoader();
        return loader.getResource(root + "/" + path);
    }
}
