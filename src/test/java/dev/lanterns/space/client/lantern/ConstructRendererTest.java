/*
 * Places a construct with the C key, then renders its block-entity data once through
 * ConstructRenderer with a buffer source that records each render type requested and hands back a
 * counting VertexConsumer. The test passes when only EnergyRender.SURFACE was requested and at
 * least 24 vertices with some nonzero alpha were drawn.
 */
package dev.lanterns.space.client.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.LanternContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ConstructRendererTest {
    @Test
    void aPlacedConstructDrawsItsStructureInTheMainPass() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "key C", "wait 40");
        // The first construct listed for the player is taken, so the C press must have placed one
        // within the 40 tick wait.
        var data = (LanternContent.ConstructData) player.m_9236_().m_7702_(Play.constructs(player).get(0));
        List<RenderType> types = new ArrayList<>();
        // drawn[0] counts vertices and drawn[1] holds the largest alpha seen; an array lets the
        // anonymous class update them.
        int[] drawn = new int[2];
        // Counts the vertices drawn and keeps the highest alpha among them.
        VertexConsumer out = new VertexConsumer() {
            @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { drawn[1] = Math.max(drawn[1], a); return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_7122_(int u, int v) { return this; }
            @Override public VertexConsumer m_7120_(int u, int v) { return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            @Override public void m_5752_() { drawn[0]++; }
            @Override public void m_7404_(int r, int g, int b, int a) {}
            @Override public void m_141991_() {}
        };
        // A null constructor argument is enough here; the buffer lambda logs each requested type
        // before returning the counting consumer.
        new ConstructRenderer(null).m_6922_(data, 0, new PoseStack(), type -> { types.add(type); return out; }, 0xF000F0, 0);
        assertEquals(List.of(EnergyRender.SURFACE), types);
        // 24 vertices is a lower bound, not an exact count, and alpha above 0 rules out a fully
        // transparent draw.
        assertTrue(drawn[0] >= 24 && drawn[1] > 0, drawn[0] + " vertices, alpha up to " + drawn[1]);
    }
}
