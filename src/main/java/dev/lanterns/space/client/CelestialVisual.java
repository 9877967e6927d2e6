/*
 * Draws stars, moons, gas giants and worlds in two ways: render builds a spinning 3D sphere in the
 * world through buffered render types, and sky paints a flat textured disc with immediate
 * Tesselator draws. Both choose the atlas texture, star colour and air colour from the spectral
 * kind and subtype through the same helpers. Kind 4 draws the photosphere, 2 a gas atlas, 1 a moon
 * atlas and the rest a world atlas; kind 3 also gets rings. render pushes one scaled, spun pose
 * for the body and sets shader uniforms in that spun frame. It pops that pose before drawing
 * rings, corona and prominences, which therefore scale by radius themselves. When a custom shader
 * is missing, each layer falls back to vertex colours lit on the CPU.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.lanterns.space.CelestialLightModel;
import dev.lanterns.space.ExoticWorlds;
import dev.lanterns.space.PlanetSurfaceStyle;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.corps.world.CorpsWorlds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Shared 3D meshes and authored-atlas selection for all star/world sources. */
public final class CelestialVisual {
    /**
     * Star tints used by starColor; the subtype cycles through the six entries.
     */
    private static final int[] STAR = {16773296, 16765078, 16120831, 10803711, 16750699, 16760191};
    /**
     * Default air colours, indexed by subtype mod 6; in air the home world always takes entry 0.
     */
    private static final int[] AIR = {7715583, 15179896, 11722740, 12426479, 7136983, 16044707};
    private static ResourceLocation map(String n){return ResourceLocation.fromNamespaceAndPath("lanternsspace", "textures/entity/deep_space/atlas_v3/"+n+".png");}

    /**
     * floorMod keeps the index in 0..5 for negative keys too, e.g. k=-1 gives STAR[5].
     */
    public static int starColor(int k){return STAR[Math.floorMod(k,STAR.length)];}

    public static ResourceLocation texture(long id, long seed, int spectral, int subtype){return texture(id, seed, spectral, subtype, true);}
    /**
     * The variant v is floorMod(seed,4), so any seed, negative included, picks one of four images;
     * e.g. spectral 2, subtype 13, seed -5 gives gas_1_3. Moons and worlds pass their atlas image
     * and a moon flag to PlanetSurfaceTextures, which returns the final location; high asks for
     * the higher-detail variant.
     */
    public static ResourceLocation texture(long id, long seed, int spectral, int subtype, boolean high){
        if(spectral==4) return map("photosphere");
        int v=Math.floorMod(seed,4);
        if(spectral==1) return PlanetSurfaceTextures.texture(id,seed,subtype,true,map("moon_"+v),high);
        if(spectral==2) return map("gas_"+Math.floorMod(subtype,6)+"_"+v);
        return PlanetSurfaceTextures.texture(id,seed,subtype,false,map("world_"+Math.floorMod(subtype,6)+"_"+v),high);
    }
    public static boolean original(long id){
        return false;
    }
    private static float glow(){return 1.0F;}
    private static float coronaSize(){return 2.8F;}

    /**
     * Only stars tint their texture, by star colour; every other body draws white so the texture
     * shows unchanged.
     */
    public static int surfaceTint(int spectral, int subtype){return spectral==4?starColor(subtype):0xFFFFFF;}
    /**
     * Checks run in order: subtypes 48 and 49 win over the exotic-world table, then 7 and 6, then
     * the AIR table.
     */
    public static int air(long id,int subtype){
        if(subtype==48)return 0xFF8A3A;
        if(subtype==49)return 0x8C7E74;
        if(ExoticWorlds.planet(subtype)) return ExoticWorlds.color(subtype);
        return subtype==7?0x96BB65:subtype==6?0xBCA9F1:AIR[id==UniverseData.HOME?0:Math.floorMod(subtype,AIR.length)];
    }
    /**
     * sun and eye are given in the unspun frame. segments is raised to at least 8 and also gates
     * detail: 20+ selects high textures, 12+ the atmosphere shader, 22+ the CPU atmosphere and 32+
     * prominences.
     */
    public static void render(PoseStack p, MultiBufferSource b, long id, long seed, int spectral, int subtype, float radius, float age, int segments, Vec3 sun, Vec3 eye){
        segments=Math.max(8,segments); boolean star=spectral==4;
        // Spin is in degrees: age*0.08 plus a seed phase of 0..359, e.g. age 100 and seed 370 give
        // 8+10=18. The pose is scaled by radius, so every sphere below uses unit radius.
        float spin=age*.08F+Math.floorMod(seed,360); p.m_85836_(); p.m_85841_(radius,radius,radius); p.m_252781_(Axis.f_252436_.m_252977_(spin));
        // Rotating by -spin undoes the Y spin and carries sun and eye into the mesh's own frame,
        // so lighting stays fixed while the surface turns.
        double ang=Math.toRadians(-spin); Vec3 planetSun=rotate(sun.m_82541_(),ang), planetEye=rotate(eye.m_82541_(),ang);
        // StarTime gets age/20 only when the star shader loaded; a missing uniform is skipped.
        boolean starShader=star&&CelestialShaders.star()!=null; if(starShader){Uniform u=CelestialShaders.star().m_173348_("StarTime"); if(u!=null)u.m_5985_(age/20F);}
        // Stars never use the planet shader. pEye keeps the eye's length, unlike planetEye,
        // because it feeds EyePos.
        ShaderInstance pshader=star?null:CelestialShaders.planet(); Vec3 pEye=rotate(eye,ang);
        // AirColor unpacks 0xRRGGBB into 0..1 floats, e.g. 0x96BB65 becomes 0.588, 0.733, 0.396.
        // In PlanetParams, x is .60 for kinds 0 and 3 and 0 otherwise, y is .25 for moons and 1
        // otherwise, and w is .045 for moons and .03 otherwise.
        if(pshader!=null){int ac=air(id,subtype);float[]n=nightLights(id,subtype);pshader.m_173356_("SunDir").m_5889_((float)planetSun.f_82479_,(float)planetSun.f_82480_,(float)planetSun.f_82481_);pshader.m_173356_("EyePos").m_5889_((float)pEye.f_82479_,(float)pEye.f_82480_,(float)pEye.f_82481_);pshader.m_173356_("AirColor").m_5889_(((ac>>16)&255)/255F,((ac>>8)&255)/255F,(ac&255)/255F);pshader.m_173356_("NightLights").m_5805_(n[0],n[1],n[2],n[3]);pshader.m_173356_("PlanetParams").m_5805_(spectral==0||spectral==3?.60F:0F,spectral==1?.25F:1F,0F,spectral==1?.045F:.03F);}
        // Render type order is star shader, then planet shader, then plain surface. CPU lighting
        // from planetSun applies only on the last path for non-stars. The shader paths pass null
        // for the sun and keep mesh normals.
        sphere(p,b.m_6299_(starShader?CelestialRenderType.STAR:pshader!=null?CelestialRenderType.planet(texture(id,seed,spectral,subtype,segments>=20)):CelestialRenderType.surface(texture(id,seed,spectral,subtype,segments>=20))),segments,1,surfaceTint(spectral,subtype),!star&&pshader==null?planetSun:null,1,pshader!=null);
        // Kinds 0 and 3 with terrain palette 0 get a cloud shell at 1.012 radius; original returns
        // false for every id, so the palette alone decides. Clouds add their own turn of age*0.014
        // degrees, so sun and eye are rotated once more into that frame. Without the cloud shader
        // the shell uses a plain translucent texture type at alpha .80 with CPU lighting.
        if(spectral==0||spectral==3){int pt=PlanetSurfaceStyle.terrainPalette(subtype); boolean seasonal=!original(id)&&pt==0; if(seasonal){p.m_85836_();float cs=age*.014F;p.m_252781_(Axis.f_252436_.m_252977_(cs));ShaderInstance cshader=CelestialShaders.clouds();if(cshader!=null){double ca=Math.toRadians(-cs);Vec3 csun=rotate(planetSun,ca),ceye=rotate(pEye,ca);int ac=air(id,subtype);cshader.m_173356_("SunDir").m_5889_((float)csun.f_82479_,(float)csun.f_82480_,(float)csun.f_82481_);cshader.m_173356_("EyePos").m_5889_((float)ceye.f_82479_,(float)ceye.f_82480_,(float)ceye.f_82481_);cshader.m_173356_("AirColor").m_5889_(((ac>>16)&255)/255F,((ac>>8)&255)/255F,(ac&255)/255F);cshader.m_173356_("NightLights").m_5805_(0F,0F,0F,0F);cshader.m_173356_("PlanetParams").m_5805_(0F,.30F,0F,.015F);}sphere(p,b.m_6299_(cshader!=null?CelestialRenderType.clouds(map("cloud_"+Math.floorMod(seed,4))):RenderType.m_234338_(map("cloud_"+Math.floorMod(seed,4)))),segments,1.012F,0xFFFFFF,cshader!=null?null:planetSun,.80F,cshader!=null);p.m_85849_();}}
        // Shaded shell at 1.04 radius for bodies that are neither moons nor stars; PlanetParams y
        // is .55 for gas and .80 otherwise, and z repeats the shell radius. The CPU fallback needs
        // 22+ segments, so 12 to 21 segments without the shader draw no atmosphere.
        if(spectral!=1&&!star&&segments>=12&&CelestialShaders.atmosphere()!=null){ShaderInstance sh=CelestialShaders.atmosphere();int ac=air(id,subtype);sh.m_173356_("SunDir").m_5889_((float)planetSun.f_82479_,(float)planetSun.f_82480_,(float)planetSun.f_82481_);sh.m_173356_("EyePos").m_5889_((float)pEye.f_82479_,(float)pEye.f_82480_,(float)pEye.f_82481_);sh.m_173356_("AirColor").m_5889_(((ac>>16)&255)/255F,((ac>>8)&255)/255F,(ac&255)/255F);sh.m_173356_("PlanetParams").m_5805_(0F,spectral==2?.55F:.80F,1.04F,0F);sphere(p,b.m_6299_(CelestialRenderType.ATMOSPHERE),segments,1.04F,0xFFFFFF,null,1,true);}
        else if(spectral!=1&&!star&&segments>=22) atmosphere(p,b,Math.min(32,segments),air(id,subtype),planetEye,planetSun);
        // Popping removes the scale and spin. Subtype 17 adds an icy second ring set to the usual
        // one.
        p.m_85849_(); if(spectral==3){rings(p,b,radius,seed,Math.max(24,segments),false);if(subtype==17)rings(p,b,radius,seed,Math.max(24,segments),true);} if(star){corona(p,b,radius,starColor(subtype),age,seed,segments); if(segments>=32&&glow()>0)prominences(p,b,radius,starColor(subtype),age,seed);}
    }

    /**
     * Rotates about the Y axis by a radians; a negative angle inverts a pose Y rotation of the
     * same size in degrees.
     */
    private static Vec3 rotate(Vec3 v,double a){return new Vec3(v.f_82479_*Math.cos(a)+v.f_82481_*Math.sin(a),v.f_82480_,-v.f_82479_*Math.sin(a)+v.f_82481_*Math.cos(a));}
    /**
     * Mesh vertices lie on the unit sphere, so each position doubles as its normal. With a sun,
     * light is 0.14+0.86*max(0,n·sun): 1.0 facing the sun and 0.14 on the night side; tinted
     * channels clamp at 1. Light is packed full-bright, so world light is ignored. nativeNormals
     * writes the raw mesh normal; otherwise the up normal goes through the pose.
     */
    private static void sphere(PoseStack p,VertexConsumer c,int segments,float radius,int tint,Vec3 sun,float alpha,boolean nativeNormals){for(var v:dev.lanterns.space.client.CelestialMesh.sphere(segments)){float light=sun==null?1:(float)(0.14+0.86*Math.max(0,v.x()*sun.f_82479_+v.y()*sun.f_82480_+v.z()*sun.f_82481_));PoseStack.Pose pose=p.m_85850_();VertexConsumer out=c.m_252986_(pose.m_252922_(),v.x()*radius,v.y()*radius,v.z()*radius);out.m_85950_(Math.min(1f,((tint>>16)&255)/255f*light),Math.min(1f,((tint>>8)&255)/255f*light),Math.min(1f,(tint&255)/255f*light),alpha).m_7421_(v.u(),v.v()).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880);if(nativeNormals)out.m_5601_(v.x(),v.y(),v.z());else out.m_252939_(pose.m_252943_(),0,1,0);out.m_5752_();}}

    /**
     * Four NightLights values per world. Subtype 48 is checked first, then the fixed corps ids,
     * then the home world; any other world gets zeros.
     */
    static float[] nightLights(long id, int subtype){
        if(subtype==48)return new float[]{1.0F,0.42F,0.08F,1.50F};
        if(id==CorpsWorlds.OA_ID)return new float[]{0.45F,1.0F,0.58F,1.10F};
        if(id==CorpsWorlds.RELIEF_ID)return new float[]{1.0F,0.82F,0.50F,0.55F};
        if(id==CorpsWorlds.MERIDIAN_ID)return new float[]{0.55F,0.88F,1.0F,0.70F};
        if(id==UniverseData.HOME)return new float[]{1.0F,0.78F,0.45F,0.80F};
        return new float[]{0,0,0,0};
    }

    /**
     * Quad corners: q[0] steps to the next angle, q[1] to the outer edge or the next band.
     */
    private static final int[][] QUAD={{0,0},{1,0},{1,1},{0,1}};
    /**
     * Three fallback shells at 1.025, 1.043 and 1.061 radius. rim is 1-|n·eye|, so it peaks where
     * the surface is seen edge-on. It is raised to the fourth power, divided by shell+1 and scaled
     * by sunlight from .35 to 1; a sunlit limb vertex on shell 0 gets .24 and the disc centre 0.
     * The value goes to vertex as brightness with alpha 1.
     */
    private static void atmosphere(PoseStack p,MultiBufferSource b,int seg,int tint,Vec3 eye,Vec3 sun){VertexConsumer out=b.m_6299_(BlackHoleRenderType.WORLD_PLASMA);for(int shell=0;shell<3;shell++){float r=1.025F+shell*.018F;for(var v:CelestialMesh.sphere(seg)){double facing=v.x()*eye.f_82479_+v.y()*eye.f_82480_+v.z()*eye.f_82481_;double rim=Math.max(0,1-Math.abs(facing));float a=(float)(rim*rim*rim*rim*(.24/(shell+1))*(.35+.65*Math.max(0,v.x()*sun.f_82479_+v.y()*sun.f_82480_+v.z()*sun.f_82481_)));vertex(out,p.m_85850_(),v.x()*r,v.y()*r,v.z()*r,.5F,.5F,tint,a,1F);}}}

    /**
     * The rings spin by a seed phase and tilt -38 degrees when icy, 22 to 39 otherwise. Bands 10,
     * 11 and 19 are skipped as gaps. Band k spans r*(1.28+.025k) to that plus .024r, e.g. band 0
     * runs from 1.28r to 1.304r, leaving .001r seams. Every fourth band is darker, and bands below
     * 10 are more opaque (.75 against .48).
     */
    private static void rings(PoseStack p,MultiBufferSource b,float r,long seed,int seg,boolean icy){p.m_85836_();p.m_252781_(Axis.f_252436_.m_252977_(Math.floorMod(seed,360)));p.m_252781_(Axis.f_252403_.m_252977_(icy?-38:22+Math.floorMod(seed>>>8,18)));VertexConsumer out=b.m_6299_(RenderType.m_234338_(BlackHoleVisual.WHITE));for(int band=0;band<24;band++){if(band==10||band==11||band==19)continue;float inner=r*(1.28F+band*.025F),outer=inner+r*.024F;int color=icy?(band%4==0?0x5BA663:0xA2E585):(band%4==0?0xA5957C:band<10?0xD8CBAF:0xB7AA91);float alpha=band<10?.75F:.48F;for(int i=0;i<seg;i++)for(int[] q:QUAD){double a=(i+q[0])*Math.PI*2/seg;float yr=q[1]==0?inner:outer;vertex(out,p.m_85850_(),(float)Math.cos(a)*yr,0,(float)Math.sin(a)*yr,.5F,.5F,color,.85F,alpha);}}p.m_85849_();}
    /**
     * The camera rotation turns the XY disc toward the viewer. reach is 2.8*1.55=4.34, so the
     * outer edge reaches about 4.34r when ray is 1. Two sines move ray between .60 and 1.00 to
     * form streamers. Brightness falls from 1.6 at the surface, clamped to full by vertex, to
     * about .068 at f=.5. Low detail uses 8 bands by 32 angles instead of 22 by 96.
     */
    private static void corona(PoseStack p,MultiBufferSource b,float r,int tint,float age,long seed,int seg){p.m_85836_();p.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());VertexConsumer out=b.m_6299_(BlackHoleRenderType.WORLD_PLASMA);float reach=coronaSize()*1.55F;float g=glow()*1.60F;int bands=seg>=32?22:8,angles=seg>=32?96:32;for(int band=0;band<bands;band++){for(int i=0;i<angles;i++)for(int[] q:QUAD){float f=(float)(band+q[1])/bands;double a=(i+q[0])*Math.PI*2/angles;double ray=.80+.12*Math.sin(a*13+seed%53+age*.003)+.08*Math.sin(a*29-age*.006);float rr=r*(1.002F+f*(reach-1F)*(float)ray);float alpha=(float)(g*(Math.pow(1-f,3)*.34+Math.exp(-f*22)*.66));vertex(out,p.m_85850_(),(float)Math.cos(a)*rr,(float)Math.sin(a)*rr,0,.5F,.5F,tint,alpha,1F);}}p.m_85849_();}
    /**
     * Seven arches sit at seed-shifted longitudes and latitudes up to .9 radians. Each takes 32
     * steps over u in 0..pi, rising sin(u)*.22*breathe above the surface while sliding from +.15r
     * to -.15r along the east tangent t. side gives the arch a width of .01r. breathe pulses
     * between .85 and 1.0 over age.
     */
    private static void prominences(PoseStack p,MultiBufferSource b,float r,int tint,float age,long seed){VertexConsumer out=b.m_6299_(BlackHoleRenderType.WORLD_PLASMA);float activity=glow();for(int loop=0;loop<7;loop++){double a=loop*2.399+seed%91,lat=Math.sin(loop*5.3+seed%31)*.90;Vec3 n=new Vec3(Math.cos(lat)*Math.cos(a),Math.sin(lat),Math.cos(lat)*Math.sin(a)),t=new Vec3(-Math.sin(a),0,Math.cos(a)),side=n.m_82537_(t);float breathe=.85F+.15F*(float)Math.sin(age*.007+loop);for(int i=0;i<32;i++)for(int[] q:QUAD){double u=(i+q[0])*Math.PI/32,h=Math.sin(u)*.22*breathe;Vec3 v=n.m_82490_(r*(1+h)).m_82549_(t.m_82490_(Math.cos(u)*r*.15)).m_82549_(side.m_82490_((q[1]-.5)*r*.010));vertex(out,p.m_85850_(),(float)v.f_82479_,(float)v.f_82480_,(float)v.f_82481_,.5F,.5F,tint,.80F*activity,1F);}}}
    /**
     * b multiplies the tint and each channel clamps at 1, while a is the alpha. Light is
     * full-bright, and the up normal goes through the pose's normal matrix.
     */
    private static void vertex(VertexConsumer out,PoseStack.Pose p,float x,float y,float z,float u,float v,int tint,float b,float a){out.m_252986_(p.m_252922_(),x,y,z).m_85950_(Math.min(1f,((tint>>16)&255)/255f*b),Math.min(1f,((tint>>8)&255)/255f*b),Math.min(1f,(tint&255)/255f*b),a).m_7421_(u,v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(p.m_252943_(),0,1,0).m_5752_();}

    /**
     * Without a sun, the disc mesh's stored per-vertex light is used.
     */
    public static void sky(PoseStack p,long id,long seed,int spectral,int subtype,float radius,float age){sky(p,id,seed,spectral,subtype,radius,age,null);}
    /**
     * Draw order is halo, rear ring half, disc, clouds at z -.01, then front ring half, so the
     * rings cross both behind and in front of the body. Rotation is shown by scrolling u by
     * age*.00022 plus seed%360/360, with clouds drifting a further age*.00004. Stars are unshaded,
     * and radius 5 or more asks for the high texture.
     */
    public static void sky(PoseStack p,long id,long seed,int spectral,int subtype,float radius,float age,Vec3 sun){if(spectral==4)skyHalo(p,radius,starColor(subtype),age);if(spectral==3){skyRings(p,radius,seed,false,false);if(subtype==17)skyRings(p,radius,seed,false,true);}RenderSystem.setShader(CelestialShaders::textureColor);RenderSystem.setShaderTexture(0,texture(id,seed,spectral,subtype,radius>=5F));Tesselator t=Tesselator.m_85913_();BufferBuilder b=t.m_85915_();b.m_166779_(VertexFormat.Mode.TRIANGLES,DefaultVertexFormat.f_85819_);int tint=surfaceTint(spectral,subtype);float rot=age*.00022F+(seed%360)/360F;for(var v:CelestialDiscMesh.TRIANGLES){float light=spectral==4?1F:skyLight(v,sun);b.m_252986_(p.m_85850_().m_252922_(),v.x()*radius,v.y()*radius,0).m_7421_(v.u()+rot,v.v()).m_85950_(((tint>>16)&255)/255F*light,((tint>>8)&255)/255F*light,(tint&255)/255F*light,1F).m_5752_();}t.m_85914_();if(spectral==0||spectral==3){int pt=PlanetSurfaceStyle.terrainPalette(subtype);if(!original(id)&&pt==0){RenderSystem.setShaderTexture(0,map("cloud_"+Math.floorMod(seed,4)));b.m_166779_(VertexFormat.Mode.TRIANGLES,DefaultVertexFormat.f_85819_);for(var v:CelestialDiscMesh.TRIANGLES){float light=skyLight(v,sun);b.m_252986_(p.m_85850_().m_252922_(),v.x()*radius,v.y()*radius,-.01F).m_7421_(v.u()+rot+age*.00004F,v.v()).m_85950_(light,light,light,.75F).m_5752_();}t.m_85914_();}}if(spectral==3){skyRings(p,radius,seed,true,false);if(subtype==17)skyRings(p,radius,seed,true,true);}}
    /**
     * With a sun, CelestialLightModel shades each vertex from its disc position.
     */
    private static float skyLight(CelestialDiscMesh.Vertex v,Vec3 sun){return sun==null?v.light():CelestialLightModel.surfaceLight(v.x(),v.y(),sun);}
    /**
     * Flat halo at z .02 with 24 bands reaching 2.8r; the extension wobbles 5% over 13 lobes.
     * Unlike corona, falloff is real alpha capped at 1: .95 at the rim and 0 at the edge.
     */
    private static void skyHalo(PoseStack p,float r,int tint,float age){RenderSystem.setShader(CelestialShaders::color);Tesselator t=Tesselator.m_85913_();BufferBuilder b=t.m_85915_();b.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_);float reach=coronaSize(),g=glow();for(int band=0;band<24;band++)for(int i=0;i<96;i++)for(int[] q:QUAD){float f=(band+q[1])/24F,rr=r*(1+f*(reach-1)*(1+.05F*(float)Math.sin((i+q[0])*Math.PI*2/96*13+age*.003))),a=(float)Math.min(1,g*(Math.pow(1-f,3)*.65+Math.exp(-f*22)*.30));double ang=(i+q[0])*Math.PI*2/96;b.m_252986_(p.m_85850_().m_252922_(),(float)Math.cos(ang)*rr,(float)Math.sin(ang)*rr,.02F).m_85950_(((tint>>16)&255)/255F,((tint>>8)&255)/255F,(tint&255)/255F,a).m_5752_();}t.m_85914_();}
    /**
     * Each call draws half an ellipse: angles 0..pi at z .02 when front is false, and pi..2pi at z
     * -.02 when true. y is squashed to .34 of x, then the ellipse is rotated -32 degrees when icy,
     * or 18 to 41 by seed. Adjacent band edges meet here because the outer edge uses band+1.
     */
    private static void skyRings(PoseStack p,float r,long seed,boolean front,boolean icy){RenderSystem.setShader(CelestialShaders::color);Tesselator t=Tesselator.m_85913_();BufferBuilder b=t.m_85915_();b.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85815_);double tilt=Math.toRadians(icy?-32:18+Math.floorMod(seed,24));for(int band=0;band<24;band++){if(band==10||band==11||band==19)continue;for(int i=0;i<48;i++)for(int[] q:QUAD){double a=((front?48:0)+i+q[0])*Math.PI/48,x=Math.cos(a),y=Math.sin(a);float rr=r*(1.28F+(band+q[1])*.025F);x*=rr;y*=rr*.34;int color=icy?(band<10?0xA2E585:0x5BA663):(band<10?0xD8CBAF:0xB7AA91);b.m_252986_(p.m_85850_().m_252922_(),(float)(x*Math.cos(tilt)-y*Math.sin(tilt)),(float)(x*Math.sin(tilt)+y*Math.cos(tilt)),front?-.02F:.02F).m_85950_(((color>>16)&255)/255F,((color>>8)&255)/255F,(color&255)/255F,band<10?.75F:.48F).m_5752_();}}t.m_85914_();}
    private CelestialVisual(){}
}
