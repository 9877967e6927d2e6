// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    /** The connection; {@code connection} is the same object under its mapped name. */
    public final ServerGamePacketListenerImpl f_8906_;
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override protected int m_8088_() { return f_8924_.m_129944_(m_36316_()); }
    public ServerLevel serverLevel() { return m_284548_(); }

    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    public void m_6885_() { if (connection != null) connection.syncAbilities(); }

    public boolean m_20310_(int level) { return f_8924_ != null && f_8924_.m_129944_(m_36316_()) >= level; }

    public void m_213846_(Component message) { m_240418_(message, false); }
    public void m_240418_(Component message, boolean overlay) {
        // Prints the message to standard output with a tag, where Minecraft sends it to the
        // player's client as a system chat packet.
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }
    public void m_5661_(Component message, boolean actionBar) { m_240418_(message, actionBar); }

    /**
     * drop: throws one item of the selected stack (the whole stack when fullStack), as the drop key
     * does; Forge's ItemTossEvent may cancel the throw, and then the thrown item is taken away again.
     */
    public boolean m_182294_(boolean fullStack) {
        net.minecraft.world.item.ItemStack selected = m_150109_().m_36056_();
        if (selected.m_41619_()) return false;
        net.minecraft.world.entity.item.ItemEntity item = m_7197_(m_150109_().m_7407_(m_150109_().f_35977_, fullStack ? selected.m_41613_() : 1), false, true);
        if (item == null) return false;
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.item.ItemTossEvent(item, this))) return true;
        item.m_146870_();
        return false;
    }

    /** teleportTo: the server moves its player, and tells the client, through the connection. */
    @Override public void m_6021_(double x, double y, double z) { connection.m_9774_(x, y, z, m_146908_(), m_146909_()); }

    /** Moves the player, to another level when {@code level} is not its own (posting PlayerChangedDimensionEvent). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level == from) {
            connection.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        m_8127_();
        from.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
        m_146912_();
        m_284535_(level);
        m_7678_(x, y, z, yRot, xRot);
        level.m_8817_(this);
        connection.m_9953_();
        connection.teleports++;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }

    /** Opens the provider's menu as this player's current container menu (the previous one is closed). */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        // Unlike Minecraft, no open-screen packet is sent and the menu is not set up to sync with
        // a client.
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public float m_8962_() { return respawnAngle; }
    public boolean m_8964_() { return respawnForced; }
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) { respawnDimension = Level.f_46428_; respawnPosition = null; respawnAngle = 0.0F; respawnForced = false; return; }
        if (sendMessage && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension)))
            m_213846_(Component.m_237113_("Respawn point set"));
        respawnDimension = dimension; respawnPosition = pos; respawnAngle = angle; respawnForced = forced;
    }
}
