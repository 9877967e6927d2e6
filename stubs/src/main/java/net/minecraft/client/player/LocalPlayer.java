// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.MovementInputUpdateEvent;

/** The player of this client: its movement comes from {@link #f_108618_}, its commands go through {@link #f_108617_}. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    public final ClientPacketListener f_108617_;
    public Input f_108618_;
    /** The sneak key as last sent to the server. */
    private boolean wasShiftKeyDown;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = minecraft != null && minecraft.f_91066_ != null ? new KeyboardInput(minecraft.f_91066_) : new Input();
    }

    public boolean m_6144_() { return f_108618_ != null && f_108618_.f_108573_; }

    /**
     * Prints to standard output, unlike the game's, which shows the message in chat or on the
     * action bar.
     */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** Ticks the player, then sends the server where it moved. */
    @Override public void m_8119_() {
        super.m_8119_();
        f_108617_.sendPosition(this);
    }

    /**
     * Reads the input (Forge may adjust it through MovementInputUpdateEvent; sneaking slows it unless
     * flying) and sends the server what it needs of it, flies up/down, then moves.
     */
    public void m_8107_() {
        f_108618_.m_108575_(m_20089_() == Pose.CROUCHING || m_6144_() && !m_150110_().f_35935_, 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        f_108617_.sendInput(f_108618_.f_108566_, f_108618_.f_108567_, f_108618_.f_108572_, m_20159_(), f_108618_.f_108573_, f_108618_.f_108573_ != wasShiftKeyDown);
        wasShiftKeyDown = f_108618_.f_108573_;
        if (m_150110_().f_35935_ && !m_20159_()) {
            int vertical = (f_108618_.f_108573_ ? -1 : 0) + (f_108618_.f_108572_ ? 1 : 0);
            if (vertical != 0) m_20256_(m_20184_().m_82520_(0.0, vertical * m_150110_().m_35942_() * 3.0F, 0.0));
        }
        super.m_8107_();
    }

    protected void m_6140_() {
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        f_20899_ = f_108618_.f_108572_;
    }
}
