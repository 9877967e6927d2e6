/*
 * Provides the sky for the "lanternsspace:surface" effects, registered on the mod bus.
 * atmosphereColor builds a base tint from the planet theme, palette overrides and the first star.
 * renderSky draws a shaded dome from that tint, then CosmosSky stars, then each orbital body from
 * OrbitalLighting, then rings for body kind 3. Its behaviour splits between the normal pass and
 * the pass where CelestialSkyPass.drawing() is true. ShaderPackCompatibility cuts the normal pass
 * short and disables the lightmap tint.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.lanterns.space.ExoticWorlds;
import dev.lanterns.space.PlanetTerrainShape;
import dev.lanterns.space.UniverseData;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid="lanternsspace",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public final class PlanetSkyEffects extends DimensionSpecialEffects {
    private PlanetSkyEffects() { super(Float.NaN,false,SkyType.NORMAL,false,false); }
    @SubscribeEvent public static void register(RegisterDimensionSpecialEffectsEvent e){e.register(ResourceLocation.fromNamespaceAndPath("lanternsspace","surface"),new PlanetSkyEffects());}
    /**
     * Scales the color by 0.25+0.75*daylight, so zero daylight still leaves a quarter of the
     * brightness.
     */
    @Override public Vec3 m_5927_(Vec3 color,float daylight){return color.m_82490_(0.25+0.75*daylight);}
    @Override public boolean m_5781_(int x,int z){return false;}
    /**
     * Returning true tells Forge the clouds are handled, so nothing more is drawn for them.
     */
    @Override public boolean renderClouds(ClientLevel l,int t,float pt,PoseStack p,double x,double y,double z,Matrix4f m){return true;}
    /**
     * Interpolates each RGB channel linearly and truncates: mix(0x000000,0xFFFFFF,0.5) gives
     * 0x7F7F7F. Alpha bits are dropped.
     */
    private static int mix(int a,int b,float f){int o=0;for(int s:new int[]{16,8,0}){int r=(int)(((a>>s)&255)*(1-f)+((b>>s)&255)*f);o|=r<<s;}return o;}
    /**
     * Order matters here. Palettes 7 and 6 overwrite the theme color. Palettes 48 and 49 return at
     * once, skipping the star tint. Exotic palettes overwrite again. Finally, the first STAR body
     * adds 23% of its color.
     */
    public static int atmosphereColor(){int base=switch(PlanetTerrainShape.theme(PlanetEnvironment.getPlanetId(),PlanetEnvironment.getBodyKind()==1,PlanetEnvironment.getPalette())){case CRIMSON->0xAB7961;case DUNE->0xBBA578;case GLACIAL->0x617C9F;case ASTRAL->0x514366;case VOLCANIC->0x514854;case LUNAR->0x080C16;default->0x477B9C;};if(PlanetEnvironment.getPalette()==7)base=0x768547;if(PlanetEnvironment.getPalette()==6)base=0x647FAD;if(PlanetEnvironment.getPalette()==48)return 0xC44B09;if(PlanetEnvironment.getPalette()==49)return 0x343039;if(ExoticWorlds.planet(PlanetEnvironment.getPalette()))base=switch(PlanetEnvironment.getPalette()){case 9->0xB6A570;case 10->0x87B9DA;case 12->0x47466C;case 13->0x5DBFCB;case 14->0x403D60;case 17->0x455F54;default->ExoticWorlds.color(PlanetEnvironment.getPalette());};for(UniverseData.Body b:SpaceClient.state.bodies())if(b.kind()==UniverseData.Kind.STAR)return mix(base,CelestialVisual.starColor(b.palette()),0.23f);return base;}
    static int horizon(int sky){return mix(sky,0xEEE8DC,0.42f);}
    /**
     * Pushes each channel 1.7x away from the luma k, then scales by 0.82/0.86/0.95 and adds 0.04
     * to blue, clamped to 0..1. A pure gray keeps k but is darkened per channel.
     */
    static int zenith(int sky){float r=((sky>>16)&255)/255f,g=((sky>>8)&255)/255f,b=(sky&255)/255f,k=0.3f*r+0.59f*g+.11f*b;r=Math.max(0,Math.min(1,(k+(r-k)*1.7f)*.82f));g=Math.max(0,Math.min(1,(k+(g-k)*1.7f)*.86f));b=Math.max(0,Math.min(1,(k+(b-k)*1.7f)*.95f+.04f));return(int)(r*255)<<16|(int)(g*255)<<8|(int)(b*255);}
    /**
     * Time 0 gives 1.0, while time 0.25 or 0.5 gives the 0.25 floor.
     */
    static float daylight(float time){return 0.25f+0.75f*Math.max(0,(float)Math.cos(time*Math.PI*2));}

    @Override
    public boolean renderSky(ClientLevel level,int ticks,float pt,PoseStack pose,Camera camera,Matrix4f projection,boolean foggy,Runnable fog){
        boolean shadow=CelestialSkyPass.drawing();
        // Only the shadow pass tests depth; the normal pass draws the sky behind everything.
        if(shadow)RenderSystem.enableDepthTest();else RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);RenderSystem.disableCull();RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();RenderSystem.setShaderColor(1,1,1,1);try{
            boolean moon=PlanetEnvironment.getBodyKind()==1;float time=level.m_46942_(pt),day=daylight(time);int base=atmosphereColor();
            // On moons the dome gets strength 0; elsewhere it gets daylight reduced by up to 88%
            // in an eclipse. With a shader pack, the normal pass stops after the dome, and finally
            // still restores render state.
            if(!shadow){dome(pose,base,moon?0:(day*(1f-OrbitalLighting.state(pt).eclipse()*0.88f)));if(ShaderPackCompatibility.active())return true;} if(shadow&&moon)dome(pose,base,0);
            // Only the shadow pass dims by weather: DUST at intensity 1 leaves 1-0.85 = 0.15.
            var weather=PlanetEnvironment.weather();float cloud = shadow ? 1f-weather.intensity()*switch(weather.weather()){case DUST,COLD->0.85f;case WIND->0.35f;case HEAT->0.2f;default->0;} : 1f;
            // Star brightness is 0.85 on moons; elsewhere it runs from 0.06 at full day up to 0.61
            // at night.
            CosmosSky.draw(pose,ticks+pt,(moon?0.85f:0.06f+(1-day)*.55f)*cloud);
            // Each body is drawn by rotating +Z onto its direction and pushing 85 units out. The
            // alpha comes from the weather factor.
            RenderSystem.setShaderColor(1,1,1,cloud);if(SpaceClient.surface()!=null)for(var v:OrbitalLighting.state(pt).bodies()){var body=v.entry();Vec3 dir=v.disc().direction();pose.m_85836_();pose.m_252781_(new Quaternionf().rotationTo(0,0,1,(float)dir.f_82479_,(float)dir.f_82480_,(float)dir.f_82481_));float size=v.radius();pose.m_252880_(0,0,85);CelestialVisual.sky(pose,body.id(),body.seed(),SurfaceOrbit.kind(body),body.palette(),size,level.m_46467_()+pt,v.localLight());pose.m_85849_();}
            // Palette 17 adds a second ring set in a fixed color, rotated 76 degrees.
            if(PlanetEnvironment.getBodyKind()==3){rings(pose,base);if(PlanetEnvironment.getPalette()==17){pose.m_85836_();pose.m_252781_(Axis.f_252403_.m_252977_(76));rings(pose,0x43AE65);pose.m_85849_();}}
        }finally{RenderSystem.setShaderColor(1,1,1,1);RenderSystem.defaultBlendFunc();RenderSystem.disableBlend();RenderSystem.enableCull();RenderSystem.depthMask(true);RenderSystem.depthFunc(515);RenderSystem.enableDepthTest();}
        return true;
    }
    /**
     * directed = max(0,(sky-block)/15)*daylight, and the color is multiplied by a lerp from 1
     * toward ambient. Sky 15, block 0 and daylight 1 give the full ambient tint, while block ≥ sky
     * leaves the color unchanged.
     */
    @Override public void adjustLightmapColors(ClientLevel level,float partial,float skyDarken,float blockFlicker,float skyLight,int block,int sky,Vector3f color){if(ShaderPackCompatibility.active())return;var light=OrbitalLighting.state(partial);if(!light.active())return;float directed=Math.max(0,(sky-block)/15f)*light.daylight();color.mul(new Vector3f(1).lerp(light.ambient(),directed));}

    /**
     * Draws 16 latitude bands of 72 quads on a sphere of radius 98. The sunset factor is 1 with
     * the sun at the horizon and 0 once |y| ≥ 0.38 or y ≤ -0.22. The sun glow uses at least
     * strength 0.3, so it still shows at strength 0. A null sun is treated as straight up.
     */
    private static void dome(PoseStack p,int base,float strength){RenderSystem.setShader(ShaderPackCompatibility.active()&&!CelestialSkyPass.drawing()?GameRenderer::m_172811_:CelestialShaders::color);var orbital=OrbitalLighting.state(Minecraft.m_91087_().m_91296_());Vec3 sun=orbital.sun()==null?new Vec3(0,1,0):orbital.sun().m_82541_();float sunset=(float)(1-Math.min(1,Math.abs(sun.f_82480_)/.38))*(sun.f_82480_>-.22?1:0);int top=zenith(base),bottom=horizon(base);Tesselator t=Tesselator.m_85913_();BufferBuilder b=t.m_85915_();b.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_);for(int i=0;i<16;i++)for(int s=0;s<72;s++){double a0=s*Math.PI*2/72,a1=(s+1)*Math.PI*2/72,l0=-Math.PI/2+i*Math.PI/16,l1=l0+Math.PI/16;for(double[] q:new double[][]{{a0,l0},{a1,l0},{a1,l1},{a0,l1}}){double cy=Math.cos(q[1]);Vec3 d=new Vec3(cy*Math.sin(q[0]),Math.sin(q[1]),cy*Math.cos(q[0]));float h=(float)d.f_82480_,f=h>=0?smooth(0,.62f,h):smooth(.25f,1,-h);int color=h>=0?mix(bottom,top,f):mix(bottom,mix(bottom,base,.5f),f);float toward=(float)Math.max(0,d.m_82526_(sun)),band=sunset*toward*toward*(1-smooth(0,.55f,Math.abs(h)));color=mix(color,0xFF9C5A,Math.min(.75f,band*.9f));float sun2=(float)(Math.pow(toward,7)*0.32+Math.pow(toward,48)*0.55),lift=h<0?1f:(float)Math.exp(-h*3);float bright=strength*(0.86f+0.14f*lift)+sun2*Math.max(strength,0.30f);vertex(b,p.m_85850_().m_252922_(),q[0],q[1],98,color,bright,1);}}
        t.m_85914_();}
    /**
     * Smoothstep of x between a and z, clamped to 0..1.
     */
    private static float smooth(float a,float z,float x){float u=Math.max(0,Math.min(1,(x-a)/(z-a)));return u*u*(3-2*u);}
    /**
     * a is longitude and l is latitude on radius rr. The RGB is scaled by s and o becomes alpha.
     */
    private static void vertex(BufferBuilder b,Matrix4f m,double a,double l,double rr,int c,float s,float o){b.m_252986_(m,(float)(rr*Math.cos(l)*Math.sin(a)),(float)(rr*Math.sin(l)),(float)(rr*Math.cos(l)*Math.cos(a))).m_85950_((c>>16&255)/255f*s,(c>>8&255)/255f*s,(c&255)/255f*s,o).m_5752_();}
    /**
     * Of 18 strips, 6 and 12 are skipped, leaving 16 gaps-separated bands. Every third strip uses
     * alpha 0.45 and the others 0.23. Latitude waves by ±0.65 rad, and each strip sits 0.012
     * further from strip 9.
     */
    private static void rings(PoseStack p,int base){RenderSystem.setShader(CelestialShaders::color);Tesselator t=Tesselator.m_85913_();BufferBuilder b=t.m_85915_();b.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_);int c=mix(base,0xECE1C6,0.72f);for(int j=0;j<18;j++)for(int i=0;i<128;i++){if(j==6||j==12)continue;float a=j%3==0?.45f:.23f;for(int[] q:new int[][]{{0,0},{1,0},{1,1},{0,1}}){double ang=(i+q[0])*Math.PI*2/128,lat=0.65*Math.sin(ang+0.5)+(j+q[1]-9)*.012;vertex(b,p.m_85850_().m_252922_(),ang,lat,75,c,1,a);}}t.m_85914_();}
}
