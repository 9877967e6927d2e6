// Stand-in for Mojang's com.mojang.authlib.minecraft.MinecraftProfileTexture: a skin, cape or elytra texture.
package com.mojang.authlib.minecraft;

import java.util.Map;

public class MinecraftProfileTexture {
    private final String url;
    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, Map<String, String> metadata) { this.url = url; this.metadata = metadata; }

    public enum Type {
        SKIN, CAPE, ELYTRA
    }
}
