// Stand-in for Minecraft's net.minecraft.client.resources.SkinManager.
package net.minecraft.client.resources;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public ResourceLocation m_118825_(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type) {
        // Nothing is downloaded or registered, unlike Minecraft.
        return new ResourceLocation("minecraft", "skins/" + Integer.toHexString(texture.hashCode()));
    }
}
