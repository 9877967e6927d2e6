/*
 * Draws the WillVision entity as a glowing sphere whose look depends on its phase: a small bobbing
 * orb, with a bright core in phase 1 and a spinning ring item in phase 3. In phase 2 it becomes a
 * large, faint sphere with a tunnel of streaks around it. All spheres go through sphere(), which
 * builds a 12 by 24 latitude/longitude mesh and passes each quad to EnergyRender.face. Colour
 * comes from the entity's palette id.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.recruitment.WillVision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

public final class WillVisionRenderer extends EntityRenderer<WillVision> {
    public WillVisionRenderer(EntityRendererProvider.Context c) { super(c); }

    /**
     * The culling box is grown by 3 blocks because the phase-2 sphere and the streaks reach well
     * beyond the entity's own box.
     */
    @Override public boolean m_5523_(WillVision e, Frustum f, double x, double y, double z) { return e.m_6000_(x,y,z)&&f.m_113029_(e.m_20191_().m_82400_(3)); }
    @Override public ResourceLocation m_5478_(WillVision e) { return new ResourceLocation("minecraft", "textures/block/emerald_block.png"); }
    @Override
    public void m_7392_(WillVision e, float yaw, float pt, PoseStack pose, MultiBufferSource b, int light) {
        if (e.phase() == 0) return;
        int c = LanternPalette.energy(LanternPalette.forId(e.color()).defaultHue()); float age=e.f_19797_+pt;
        VertexConsumer s=b.m_6299_(EnergyRender.SURFACE); pose.m_85836_();
        // In phase 2 the sphere is lifted 0.9 and held still; otherwise it bobs up and down by at
        // most 0.06.
        boolean near = e.phase() == 2; pose.m_85837_(0,near?.9:Math.sin(age*.07)*.06,0);
        sphere(pose,s,near?1.45:.38,near?.055F:.28F,c);
        // The rim shell is slightly larger than the surface and mixed 35% toward white, so it
        // outlines the body.
        sphere(pose,b.m_6299_(EnergyRender.RIM),near?1.46:.44,near?.3F:.6F,LanternPalette.mix(c,0xFFFFFF,.35F));
        if(e.phase()==1) sphere(pose,b.m_6299_(EnergyRender.SURFACE),.16,.85F,LanternPalette.mix(c,0xFFFFFF,.8F));
        // Spins the ring 1.5 degrees per tick and scales it by 1.6, drawing at full brightness
        // regardless of light.
        if(e.phase()==3){ pose.m_252781_(Axis.f_252436_.m_252977_(age*1.5F)); pose.m_85841_(1.6F,1.6F,1.6F);
            Minecraft.m_91087_().m_91291_().m_269128_(LanternCreative.ring(LanternPalette.forId(e.color())),ItemDisplayContext.GROUND,0xF000F0,OverlayTexture.f_118083_,pose,b,e.m_9236_(),e.m_19879_()); }
        // The pose is popped before the streaks, so they ignore the 0.9 lift. Twenty streaks sit
        // on circles of radius 2.6 to 4.6. Each starts at z = 28 - ((age*1.6 + i*3) mod 36), so it
        // slides from 28 back toward -8 and wraps; each streak is 4 long and 0.05 thick.
        pose.m_85849_(); if(near){ s=b.m_6299_(EnergyRender.SURFACE); for(int i=0;i<20;i++){double a=i*Math.PI*2/20,z=28-((age*1.6+i*3)%36),x=Math.cos(a)*(2.6+i%3),y=1+Math.sin(a)*(2.6+i%3);
            EnergyRender.box(pose,s,new AABB(x-.025,y-.025,z,x+.025,y+.025,z+4),c,.55F);} }
        super.m_7392_(e,yaw,pt,pose,b,light);
    }
    /**
     * Splits the sphere into 12 latitude bands from -90 to 90 degrees and 24 longitude slices.
     * Corners t=0..3 step around each cell, and the cell-centre direction is used as its normal.
     */
    private static void sphere(PoseStack p, VertexConsumer v, double r, float a, int c){
        for(int y=0;y<12;y++)for(int x=0;x<24;x++){ double[][] q=new double[4][3]; for(int t=0;t<4;t++){double lx=(x+(t==1||t==2?1:0))*Math.PI*2/24,ly=(y+(t>=2?1:0))*Math.PI/12-Math.PI/2;
            q[t]=new double[]{r*Math.cos(ly)*Math.cos(lx),r*Math.sin(ly),r*Math.cos(ly)*Math.sin(lx)};}
            double x2=(x+.5)*Math.PI*2/24,y2=(y+.5)*Math.PI/12-Math.PI/2; EnergyRender.face(p,v,q,(float)(Math.cos(y2)*Math.cos(x2)),(float)Math.sin(y2),(float)(Math.cos(y2)*Math.sin(x2)),c,a);} }
}
