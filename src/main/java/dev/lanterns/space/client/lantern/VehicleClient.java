/*
 * Handles the client side of riding a ConstructVehicle, with riding() as the shared check on the
 * local player's vehicle. tick() sends a leave request through ConstructBar for each LEAVE press
 * and shows a hint on the first tick of a ride, using wasRiding to spot that edge.
 * cameraPosition() replaces the detached camera position, and hud() draws the banner each frame,
 * plus a horizon line while piloting a plane.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.ui.ButtonStyle;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.ConstructVehicle;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side piloting UX for {@link ConstructVehicle}: chase camera with collision, driving HUD and the leave key
    (sent via ConstructBar, action 11). */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class VehicleClient {
  /** Dedicated leave binding. */
  public static final KeyMapping LEAVE = new KeyMapping("key.lanternsspace.leave_vehicle", 90, "key.categories.lanternsspace"); // Z by default.
  /**
   * Riding state from the previous tick; the hint shows only on a change from false to true.
   */
  private static boolean wasRiding;

  /**
   * Null unless a local player exists and its m_20202_ is a ConstructVehicle.
   */
  public static ConstructVehicle riding() {
    var mc = Minecraft.m_91087_();
    return mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof ConstructVehicle v ? v : null;
  }

  /** Client tick: leave-key edge (works on the vehicle, not only its driver) + first-mount hint. */
  static void tick() {
    var mc=Minecraft.m_91087_();var v=riding();
    while(LEAVE.m_90859_())if(v!=null)ConstructBar.send(ConstructNetwork.LEAVE,0,0,false);
    if(v!=null&&!wasRiding)mc.f_91065_.m_93063_(Component.m_237113_("["+LEAVE.m_90863_().getString()+"] to leave the construct"),false);
    wasRiding=v!=null;
  }

  /** Third-person chase camera behind the vehicle, pulled in when any of eight corner rays hits a block. In F5 front
      view the camera is placed in front instead. */
  public static Vec3 cameraPosition(Camera camera) {
    // Falls back to the camera's own position when not riding, when there is no level, or when
    // m_90594_ is false.
    var mc=Minecraft.m_91087_();var v=riding();if(v==null||mc.f_91073_==null||!camera.m_90594_())return camera.m_90583_();
    // Distance is 4 plus 0.9 times the larger of extent[2] and extent[1], clamped to 4..26; an
    // extent of 10 gives 13.
    double[]ex=v.extent();double distance=Mth.m_14008_(4+Math.max(ex[2],ex[1])*0.9,4,26);boolean front=mc.f_91066_.m_92176_()==CameraType.THIRD_PERSON_FRONT;
    // The eye is raised by a quarter of extent[1], and the offset runs along m_253058_, negated
    // unless in front view.
    Vec3 eye=mc.f_91074_.m_20299_(mc.m_91296_()).m_82520_(0,ex[1]*0.25,0);Vec3 back=new Vec3(camera.m_253058_()).m_82490_(front?distance:-distance);
    Vec3 desired=eye.m_82549_(back);double fraction=1.0;
    // Casts rays from the eight corners of a 0.4-wide cube around the eye, with bits of i choosing
    // each axis sign. A hit cuts fraction to the hit distance minus 0.15, over the ray length. A
    // hit 5 blocks along a 10-block ray gives 0.485, and the smallest fraction wins.
    for(int i=0;i<8;i++){Vec3 offset=new Vec3((i&1)==0?-0.2:0.2,(i&2)==0?-0.2:0.2,(i&4)==0?-0.2:0.2);Vec3 from=eye.m_82549_(offset),to=desired.m_82549_(offset);BlockHitResult hit=mc.f_91073_.m_45547_(new ClipContext(from,to,ClipContext.Block.VISUAL,ClipContext.Fluid.NONE,mc.f_91074_));if(hit.m_6662_()!=HitResult.Type.MISS)fraction=Math.min(fraction,Math.max(0,from.m_82554_(hit.m_82450_())-0.15)/Math.max(0.001,from.m_82554_(to)));}
    // Scaling the eye-to-desired vector keeps the camera on the same line, only closer.
    return eye.m_82549_(desired.m_82546_(eye).m_82490_(fraction));
  }

  /** Driving HUD: kind, speed, engine and altitude, key hints, and a horizon line for planes. */
  @SubscribeEvent
  public static void hud(RenderGuiEvent.Post e) {
    var mc = Minecraft.m_91087_();
    ConstructVehicle v = riding();
    if(v == null || mc.f_91066_.f_92062_) return;
    GuiGraphics g = e.getGuiGraphics();
    int w = mc.m_91268_().m_85445_();
    int h = mc.m_91268_().m_85446_();
    // Speed is the motion length times 20, turning blocks per tick into per second.
    boolean pilot=v.m_6688_()==mc.f_91074_;int drive=v.drive();double speed = v.m_20184_().m_82553_() * 20.0;
    int y=8;
    // Top-of-screen banner.
    String kind=new String[]{"CAR","PLANE","HELICOPTER","SEAT"}[drive]+(pilot?"":" \u00b7 PASSENGER"),line = kind + "  \u00b7  " + Math.round(speed) + " m/s" + ((drive==1||drive==2)?"  \u00b7  ENGINE "+Math.round(v.engine()*100)+"%  \u00b7  ALT "+Math.round(v.m_20186_()):""), keys=drive==3||!pilot?"["+LEAVE.m_90863_().getString()+"] Leave":(drive==1?"W/S throttle  \u00b7  A/D bank  \u00b7  Space up  \u00b7  Sneak down":drive==2?"W/S tilt  \u00b7  A/D turn  \u00b7  Space climb  \u00b7  Sneak descend":"W/S drive  \u00b7  A/D steer  \u00b7  Sneak brake")+"  \u00b7  Sprint boost  \u00b7  ["+LEAVE.m_90863_().getString()+"] Leave";
    // The panel fits the longer of the two lines plus 16 pixels, and each line is centered on its
    // own.
    int wide=Math.max(mc.f_91062_.m_92895_(line),mc.f_91062_.m_92895_(keys))+16;g.m_280509_(w/2-wide/2,y-4,w/2+wide/2,y+23,0x66000000);g.m_280656_(w/2-wide/2,w/2+wide/2-1,y-4,ButtonStyle.alpha(LanternUi.accent(),.6f));g.m_280056_(mc.f_91062_,line,w/2-mc.f_91062_.m_92895_(line)/2,y,LanternUi.text(),false);g.m_280056_(mc.f_91062_,keys,w/2-mc.f_91062_.m_92895_(keys)/2,y+11,LanternUi.accent(),false);
    // m_146909_ shifts the line by 0.8 pixels per unit and roll tilts a 52-pixel line about the
    // screen center; a 5-pixel square marks the center.
    if(drive==1&&pilot){int cx=w/2,cy=h/2;double roll=Math.toRadians(v.roll());int dy=(int)(v.m_146909_()*.8),s=26,x0=(int)(cx-Math.cos(roll)*s),y0=(int)(cy+dy-Math.sin(roll)*s),x1=(int)(cx+Math.cos(roll)*s),y1=(int)(cy+dy+Math.sin(roll)*s);line(g,x0,y0,x1,y1,LanternUi.accent());g.m_280509_(cx-2,cy-2,cx+3,cy+3,LanternUi.text());}
  }

  /**
   * Plots one pixel per step along the longer axis span; Math.max(1, steps) avoids dividing by
   * zero when both ends coincide, which draws a single pixel.
   */
  private static void line(GuiGraphics g,int x0,int y0,int x1,int y1,int color){int steps=Math.max(Math.abs(x1-x0),Math.abs(y1-y0));for(int i=0;i<=steps;i++){int x=x0+(x1-x0)*i/Math.max(1,steps),y=y0+(y1-y0)*i/Math.max(1,steps);g.m_280509_(x,y,x+1,y+1,color);}}
  private VehicleClient() {
  }
}
