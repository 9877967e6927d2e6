// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The HUD as Forge draws it: RenderGuiEvent Pre/Post around each vanilla overlay's Pre/Post (the overlays draw nothing). */
public class ForgeGui extends Gui {
    public int leftHeight = 39, rightHeight = 39;

    public ForgeGui(Minecraft minecraft) { super(minecraft); }

    public boolean shouldDrawSurvivalElements() { return f_92986_.f_91074_ != null && !f_92986_.f_91074_.m_150110_().f_35937_; }

    @Override public void m_280421_(GuiGraphics g, float partialTick) {
        var window = f_92986_.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) return;
        leftHeight = rightHeight = 39;
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values())
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, overlay.type())))
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay.type()));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
    }
}
