// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    /**
     * Only two of Forge's many vanilla overlays are listed here.
     */
    HOTBAR("hotbar"), PLAYER_HEALTH("player_health");

    private final ResourceLocation id;
    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); this.overlay = new NamedGuiOverlay(this.id); }

    public ResourceLocation id() { return id; }
    public NamedGuiOverlay type() { return overlay; }
}
