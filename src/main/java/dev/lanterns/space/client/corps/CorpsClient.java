/*
 * Keeps the client's latest corps state tag, opens or refreshes CorpsScreen from it, requests
 * snapshots through CorpsNetwork and draws an objective banner on the HUD. open() shows a
 * placeholder screen at once and remembers the id its load() returns. receive() caches each
 * incoming tag, then applies a reply marked as requested only while that id and screen still
 * match. tick() clears all of this state when the player or level disappears.
 */
package dev.lanterns.space.client.corps;

import dev.lanterns.space.corps.CorpsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class CorpsClient {
    private CorpsClient() {}

    private static CompoundTag data = new CompoundTag();
    private static int ticks;
    private static boolean connected;
    private static long menuRequest;
    private static CorpsScreen requestedScreen;
    public static CompoundTag snapshot() { return data.m_6426_(); }

    /** Switches immediately; the packet only makes an existing menu authoritative. */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ instanceof CorpsScreen) return;
        CompoundTag initial = data.m_6426_();
        initial.m_128379_("OpenConversation", false);
        initial.m_128359_("Message", "Loading your journal...");
        requestedScreen = new CorpsScreen(initial, mc.f_91080_);
        mc.m_91152_(requestedScreen);
        menuRequest = requestedScreen.load();
    }

    public static void receive(CompoundTag incoming, boolean open) {
        if (incoming == null) return; data = incoming.m_6426_();
        Minecraft mc = Minecraft.m_91087_();
        boolean requested = data.m_128441_("RequestId") && data.m_128461_("Action").equals("open");
        // Unrequested pushes never open a screen over another one, or without a level, or unless
        // the player passes m_6084_ and fails m_5833_; the cache has already been updated by then.
        if (open && !requested && (mc.f_91080_ != null || mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()
                || mc.f_91074_.m_5833_())) return;
        // Stale requested replies, such as one arriving after the player left the requested
        // screen, are cached but not shown.
        if (requested && (data.m_128454_("RequestId") != menuRequest || mc.f_91080_ != requestedScreen)) return;
        if (mc.f_91080_ instanceof CorpsScreen screen) screen.update(data);
        else if (open && mc.f_91074_ != null) mc.m_91152_(new CorpsScreen(data, mc.f_91080_));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // The connected flag makes this reset run once per disconnect rather than on every
            // tick.
            if (connected) { data = new CompoundTag(); ticks = 0; connected = false; requestedScreen = null; menuRequest = 0L; }
            return;
        }
        if (!connected) { connected = true; ticks = 0; }
        // Counting from reconnect, a snapshot is requested at tick 30 unconditionally, then at
        // ticks 100, 200 and so on only while Active is set or a CorpsScreen is open.
        if (++ticks == 30 || (ticks % 100 == 0
                && (data.m_128471_("Active") || mc.f_91080_ instanceof CorpsScreen))) CorpsNetwork.send("snapshot", "");
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_ || !data.m_128471_("Tracked")
                || !data.m_128471_("Active")) return;
        GuiGraphics graphics = event.getGuiGraphics();
        // Width is the smaller of 260 and m_280182_ minus 20, e.g. 200 gives 180, leaving 168 for
        // the trimmed text inside 12 pixels of padding.
        int available = Math.min(260, graphics.m_280182_() - 20);
        String text = data.m_128461_("Objective");
        if (text.isBlank()) text = data.m_128461_("Title");
        if (text.isBlank()) return;
        text = mc.f_91062_.m_92834_(text, available - 12);
        int w = mc.f_91062_.m_92895_(text) + 12, x = graphics.m_280182_() - w - 7, y = 7;
        graphics.m_280509_(x, y, x + w, y + 16, 0xB9081411);
        graphics.m_280509_(x, y, x + 2, y + 16, 0xFF70E899);
        graphics.m_280056_(mc.f_91062_, text, x + 6, y + 4, 0xFFD9F5E1, false);
    }
}
