// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static boolean slim(UUID uuid) { return (uuid.hashCode() & 1) == 1; }

    public static ResourceLocation m_118627_(UUID uuid) { return new ResourceLocation("minecraft", slim(uuid) ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png"); }
    public static String m_118629_(UUID uuid) { return slim(uuid) ? "slim" : "default"; }
}
