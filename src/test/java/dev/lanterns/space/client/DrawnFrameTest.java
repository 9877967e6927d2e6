package dev.lanterns.space.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.lantern.LanternContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The frame in the overworld first; the marker's test leaves the player in space. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DrawnFrameTest {
    @Test
    void aFrameRunsTheModsRenderersForAnEchoConstructsALanternAZombieAndTheRingHand() {
        ServerPlayer player = Play.launcher().player;
        List<Player> bodies = new ArrayList<>();
        List<ItemStack> handsTaken = new ArrayList<>();
        // Listeners at LOWEST that receive cancelled events see each event after all others,
        // including cancelled ones.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderPlayerEvent.Pre.class, e -> bodies.add(e.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderHandEvent.class, e -> {
            // Only cancelled hand events are recorded, meaning another pass drew that hand.
            if (e.isCanceled()) handsTaken.add(e.getItemStack());
        });
        BlockPos feet = player.m_20183_();
        // A lantern set down to the east, constructs projected to the north, the echo summoned to the south.
        Play.run("/lantern kit", "slot 2", "useon " + at(feet.m_7918_(2, -1, 0)) + " up", "slot 1", "look " + at(feet.m_7918_(0, 0, -6)),
                "key C", "wait 3", "look " + at(feet.m_7918_(0, 0, 6)), "/backup create", "/backup summon", "/summon minecraft:zombie ~-3 ~ ~", "wait 2");
        // Events from the setup frames are dropped so that only the "hud" frame is checked.
        bodies.clear();
        handsTaken.clear();
        String frame = Play.run("hud");
        assertTrue(frame.contains("[hud] RING ENERGY"), frame);
        // The echo's renderer dresses a copy of its owner and draws it through a player renderer.
        assertTrue(bodies.stream().anyMatch(body -> body instanceof RemotePlayer && body.m_7755_().getString().equals("Dev")), bodies.toString());
        // The hand holding the ring is drawn by the ring's own hand pass instead.
        assertTrue(handsTaken.stream().anyMatch(stack -> stack.m_150930_(LanternContent.RING.get())), handsTaken.toString());
        // Dismisses the echo so it does not remain for the next test.
        Play.run("/backup dismiss");
    }

    @Test
    void theTargetMarkerTurnsWithTheView() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/space launch", "wait 200");
        // Launching gives the client a target, which every marker check below depends on.
        UniverseData.Body target = SpaceClient.target();
        assertNotNull(target);
        Vec3 eye = player.m_146892_(), ahead = target.position().m_82546_(eye).m_82541_();
        // Rotates ahead to (-z, 0, x) in the horizontal plane; for example, ahead (1,0,0) gives
        // (0,0,1).
        Vec3 right = new Vec3(-ahead.f_82481_, 0, ahead.f_82479_).m_82541_();
        // Looking at the target it is framed; turned to its right it lies to the left, and the other way round.
        assertEquals(List.of(), arrows(Play.run(look(eye.m_82549_(ahead.m_82490_(20))), "hud")));
        assertEquals(List.of("<"), arrows(Play.run(look(eye.m_82549_(right.m_82490_(20))), "hud")));
        assertEquals(List.of(">"), arrows(Play.run(look(eye.m_82546_(right.m_82490_(20))), "hud")));
    }

    /**
     * Block coordinates as "x y z" for the harness commands.
     */
    private static String at(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    /**
     * Floors before casting so that negatives round down: -0.5 becomes -1, not 0.
     */
    private static String look(Vec3 at) {
        return "look " + (int) Math.floor(at.f_82479_) + " " + (int) Math.floor(at.f_82480_) + " " + (int) Math.floor(at.f_82481_);
    }

    /**
     * Reads the first HUD line without its "[hud] " prefix, split on "  |  ". A framed target
     * leaves no arrow field.
     */
    private static List<String> arrows(String shown) {
        String hud = shown.lines().filter(line -> line.startsWith("[hud] ")).findFirst().orElseThrow();
        return Arrays.stream(hud.substring(6).split("  \\|  ")).filter(text -> text.equals("<") || text.equals(">")).toList();
    }
}
