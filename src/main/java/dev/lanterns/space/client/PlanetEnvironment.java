/*
 * Keeps the current planet's environment in static fields and uses it to drive fog color, fog
 * distance and weather particles on the client. accept stores the palette, tier, seed, body kind
 * and planet id, and every handler and getter reads that shared state. The state counts only while
 * active is set and the key from m_46472_ equals SpaceDimensions.SURFACE. The tick handler clears
 * active once that check fails, so accept has to be called again. weather() feeds both fog
 * handlers and the particles, so they all agree on the same weather.
 */
package dev.lanterns.space.client;

import dev.lanterns.space.PlanetClimate;
import dev.lanterns.space.PlanetSurfaceStyle;
import dev.lanterns.space.PlanetTerrainShape;
import dev.lanterns.space.SpaceDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class PlanetEnvironment {
    /**
     * Each row is an RGB triple in 0..1, picked by floorMod of the palette: palette 8 gives row 2,
     * and a negative palette wraps instead of throwing.
     */
    private static final float[][] FOG = {{0.18f,.46f,.42f},{.55f,.20f,.12f},{.34f,.55f,.70f},{.40f,.20f,.58f},{.08f,.38f,.34f},{.65f,.44f,.18f}};
    private static boolean active; private static int palette,tier,bodyKind; private static long seed,planetId;
    /**
     * The palette is normalized together with the body kind before it is stored, so every later
     * lookup sees the normalized value.
     */
    private PlanetEnvironment(){} public static void accept(boolean on,int p,int t,long s,int kind,long id){active=on;palette=PlanetSurfaceStyle.normalize(kind,p);tier=t;seed=s;bodyKind=kind;planetId=id;}
    /**
     * When f_91074_ is non-null, the FOG row is replaced by the horizon color scaled by daylight.
     * The pulse is 0.94±0.035, phased by the seed's low byte. Non-clear weather blends toward its
     * tint by intensity*0.65, so intensity 1 gives 65% tint. A full eclipse scales the result by
     * 0.12.
     */
    @SubscribeEvent public static void onFogColor(ViewportEvent.ComputeFogColor e){if(!isActuallyActive())return;if(e.getCamera().m_167685_()!=FogType.NONE)return;float[] c=FOG[Math.floorMod(palette,FOG.length)];Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null){int base=PlanetSkyEffects.horizon(PlanetSkyEffects.atmosphereColor());float sun=PlanetSkyEffects.daylight(mc.f_91073_.m_46942_((float)e.getPartialTick()));c=new float[]{((base>>16)&255)/255f*sun,((base>>8)&255)/255f*sun,(base&255)/255f*sun};}float pulse=.94f+(float)Math.sin((e.getPartialTick()+Minecraft.m_91087_().f_91073_.m_46467_())*.0025+(seed&0xff))*.035f;PlanetClimate.State w=weather();float blend=w.intensity()*.65f;int tint=switch(w.weather()){case DUST->0xAC7849;case HEAT->0xC99566;case COLD->0xB9D1DE;default->0x718A92;};if(w.weather()!=PlanetClimate.Weather.CLEAR)for(int i=0;i<3;i++)c[i]=c[i]*(1-blend)+((tint>>(16-i*8))&255)/255f*blend;var light=OrbitalLighting.state((float)e.getPartialTick());pulse*=1f-light.eclipse()*0.88f;e.setRed(c[0]*pulse);e.setGreen(c[1]*pulse);e.setBlue(c[2]*pulse);}
    /**
     * Particles spawn only above intensity 0.1, numbering (int)(intensity*7): intensity 0.5 gives
     * 3. They land within ±14 blocks horizontally and 0..10 up. Drift follows a fixed heading of
     * (seed&1023)*0.01 radians, at speed 0.5 horizontally and -0.06 vertically.
     */
    @SubscribeEvent public static void onClientTick(TickEvent.ClientTickEvent e){if(e.phase!=TickEvent.Phase.END||!active)return;Minecraft mc=Minecraft.m_91087_();if(mc.f_91073_==null||!mc.f_91073_.m_46472_().equals(SpaceDimensions.SURFACE)){active=false;return;}if(mc.m_91104_())return;mc.f_91073_.m_46734_(0f);mc.f_91073_.m_46707_(0f);var player=mc.f_91074_;if(player==null)return;var w=weather();if(w.intensity()<0.1||!mc.f_91073_.m_45527_(player.m_20183_()))return;var rng=mc.f_91073_.f_46441_;int n=(int)(w.intensity()*7);for(int i=0;i<n;i++){double x=player.m_20185_()+(rng.m_188500_()-.5)*28,y=player.m_20186_()+rng.m_188500_()*10,z=player.m_20189_()+(rng.m_188500_()-.5)*28;var pos=BlockPos.m_274561_(x,y,z);if(!mc.f_91073_.m_45527_(pos))continue;ParticleOptions type=switch(w.weather()){case DUST->new BlockParticleOption(ParticleTypes.f_123814_,Blocks.f_49993_.m_49966_());case HEAT->ParticleTypes.f_123762_;case COLD->ParticleTypes.f_175821_;default->ParticleTypes.f_123796_;};double a=(seed&1023)*.01;mc.f_91073_.m_7106_(type,x,y,z,Math.cos(a)*.5,-.06,Math.sin(a)*.5);}}
    private static boolean isActuallyActive(){Minecraft mc=Minecraft.m_91087_();return active&&mc.f_91073_!=null&&mc.f_91073_.m_46472_().equals(SpaceDimensions.SURFACE);}

    /**
     * Returns CLEAR with intensity 0 when inactive or when there is no player. Terrain is sampled
     * at the truncated player x/z minus the region origin, and body kind 1 counts as a moon.
     */
    public static PlanetClimate.State weather(){Minecraft mc=Minecraft.m_91087_();if(!isActuallyActive()||mc.f_91074_==null)return new PlanetClimate.State(PlanetClimate.Weather.CLEAR,0);boolean moon=bodyKind==1;int biome=PlanetTerrainShape.sample(planetId,seed,(int)mc.f_91074_.m_20185_()-SpaceClient.state.regionX(),(int)mc.f_91074_.m_20189_()-SpaceClient.state.regionZ(),moon,palette).biome();return PlanetClimate.sample(seed,mc.f_91073_.m_46467_(),moon,biome);}
    /**
     * The far plane is capped at the weather base plus (1-intensity)*180: DUST at 0.5 gives
     * 36+90=126. Cancelling the event is what makes Forge apply the changed distances.
     */
    @SubscribeEvent public static void fogDistance(ViewportEvent.RenderFog e){if(e.getCamera().m_167685_()!=FogType.NONE)return;if(!isActuallyActive())return;var w=weather();if(w.intensity()<0.1)return;float sky=switch(w.weather()){case DUST->36;case HEAT->110;case COLD->65;case WIND->140;default->512;};e.setFarPlaneDistance(Math.min(e.getFarPlaneDistance(),sky+(1-w.intensity())*180));e.setNearPlaneDistance(Math.min(e.getNearPlaneDistance(),e.getFarPlaneDistance()*.25f));e.setCanceled(true);}

    /**
     * isActive applies the dimension check, so it can be false while the raw flag is still set.
     */
    public static int getPalette(){return palette;} public static int getTier(){return tier;} public static long getSeed(){return seed;} public static int getBodyKind(){return bodyKind;} public static long getPlanetId(){return planetId;} public static boolean isActive(){return isActuallyActive();}
}
