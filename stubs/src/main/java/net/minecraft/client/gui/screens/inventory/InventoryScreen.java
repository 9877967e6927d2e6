// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) { super(Component.m_237115_("container.crafting")); }
    /** An entity drawn in a screen at x, y, by its renderer, turned by pose (and seen from cameraOrientation if given). */
    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 50);
        g.m_280168_().m_85841_(scale, scale, -scale);
        g.m_280168_().m_252781_(pose);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        // Conjugates a copy, so the caller's quaternion stays as given, while Minecraft's
        // conjugates the argument itself; this stub also sets up no inventory entity lighting.
        if (cameraOrientation != null) dispatcher.m_252923_(new Quaternionf(cameraOrientation).conjugate());
        dispatcher.m_114468_(false);
        dispatcher.m_114384_(entity, 0, 0, 0, 0, 1, g.m_280168_(), g.m_280091_(), 0xF000F0);
        g.m_280091_().m_109911_();
        dispatcher.m_114468_(true);
        g.m_280168_().m_85849_();
    }
}
