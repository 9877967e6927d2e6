// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;

/** Slots as Minecraft numbers them: 0 result, 1-4 crafting, 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
    public final boolean f_39840_;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(0);
        this.f_39840_ = active;
        this.owner = owner;
        SimpleContainer craft = new SimpleContainer(5);
        // All plain slots: nothing crafts, and armor slots take any item, unlike Minecraft.
        for (int i = 0; i < 5; i++) m_38897_(new Slot(craft, i, 0, 0));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    public boolean m_6875_(Player player) { return true; }

    /** broadcastChanges: a server player's client gets the slots that changed, before any message sent after. */
    @Override public void m_38946_() { if (owner instanceof ServerPlayer player) player.connection.syncInventory(); }
}
