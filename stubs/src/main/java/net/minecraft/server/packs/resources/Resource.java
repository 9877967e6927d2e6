// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One file of a pack: its content and its .mcmeta metadata, both opened on demand. */
public class Resource {
    private final IoSupplier<InputStream> stream;
    private final IoSupplier<ResourceMetadata> metadata;

    public Resource(IoSupplier<InputStream> stream, IoSupplier<ResourceMetadata> metadata) {
        this.stream = stream;
        this.metadata = metadata;
    }

    /** open */
    public InputStream m_215507_() throws IOException { return stream.get(); }

    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }

    /** metadata */
    public ResourceMetadata m_215509_() throws IOException { return metadata.get(); }
}
