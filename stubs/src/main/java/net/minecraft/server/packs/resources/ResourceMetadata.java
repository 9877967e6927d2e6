// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceMetadata.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public interface ResourceMetadata {
    /** EMPTY */
    ResourceMetadata f_215577_ = new ResourceMetadata() {
        @Override public <T> Optional<T> m_214059_(MetadataSectionSerializer<T> serializer) { return Optional.empty(); }
    };

    /** getSection */
    <T> Optional<T> m_214059_(MetadataSectionSerializer<T> serializer);

    /** fromJsonStream: each top-level object of the .mcmeta file is a section read by its serializer. */
    static ResourceMetadata m_215580_(InputStream stream) throws IOException {
        JsonObject json;
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid metadata", e);
        }
        return new ResourceMetadata() {
            @Override
            public <T> Optional<T> m_214059_(MetadataSectionSerializer<T> serializer) {
                String name = serializer.m_7991_();
                // With ofNullable, a serializer returning null gives empty here, where Minecraft's
                // Optional.of would throw.
                return json.has(name) ? Optional.ofNullable(serializer.m_6322_(json.getAsJsonObject(name))) : Optional.empty();
            }
        };
    }
}
