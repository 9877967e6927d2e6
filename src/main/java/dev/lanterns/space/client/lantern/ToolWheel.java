/*
 * Turns the construct key into a tap-or-hold gesture and tracks one pending server request. tick()
 * runs each client tick. It first expires the pending request after five seconds, on losing the
 * player or level, or when MindScreen opens. Then, while the player can act in world or
 * construct-bar mode, it counts held ticks to open ToolWheelScreen, or sends action 6 on a short
 * tap. requesting() and replied() set and clear the pending request around a round trip.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ToolWheel {
  private static int held;
  private static boolean armed;
  private static String pending;
  private static long deadline;

  static void cancelGesture() {
    held = 0;
    armed = false;
    // Drains queued presses so a press made before the cancel cannot arm the gesture on the next
    // tick.
    while (LanternClient.USE_CONSTRUCT.m_90859_()) {
    }
  }

  static void requesting(String action) {
    pending = action;
    // Five seconds in nanoseconds; tick() compares it against System.nanoTime().
    deadline = System.nanoTime() + 5_000_000_000L;
    feedback("Requesting: " + action + "...");
  }

  // Clears the pending request once its reply arrives.
  public static void replied() {
    pending = null;
  }

  static void feedback(String message) {
    var mc = Minecraft.m_91087_();
    if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(message), true);
  }

  public static void tick() {
    // A missing player or level, or an open MindScreen, drops the request silently, and only the
    // deadline reports a timeout.
    var mc=Minecraft.m_91087_(); KeyMapping key=LanternClient.USE_CONSTRUCT; if(mc.f_91074_==null||mc.f_91073_==null) pending=null; if(pending!=null&&mc.f_91080_ instanceof MindScreen) pending=null; if(pending!=null&&System.nanoTime()>=deadline){feedback("No response for "+pending+". Check the result before trying again."); pending=null;}
         if(mc.f_91080_ instanceof ToolWheelScreen) return;
    // Outside the allowed states, queued presses are consumed and the gesture is reset, so nothing
    // fires on return.
    var owner=LanternInput.owner(); if(mc.f_91074_==null||!mc.f_91074_.m_6084_()||mc.f_91074_.m_5833_()||(owner!=LanternInput.Owner.WORLD&&owner!=LanternInput.Owner.CONSTRUCT_BAR)){while(key.m_90859_()){} held=0;armed=false;return;}

    // Holding the key for 5 ticks opens the wheel; a shorter press sends action 6 on release.
    while(key.m_90859_())armed=true;
    // On the fifth held tick the gesture disarms, so the later release sends nothing; without a
    // ring, the ringless Will state picks the message.
    if(armed&&key.m_90857_()){held++;if(held==5){armed=false;if(owner!=LanternInput.Owner.WORLD)mc.f_91074_.m_5661_(Component.m_237113_("Leave construct-bar mode to open the tool wheel."),true); else if(GreenLantern.ring(mc.f_91074_).m_41619_()&&!RinglessClient.available())feedback(RinglessClient.earnedGreen()?(RinglessClient.qualified()||RinglessClient.will()!=1000?"Ringless casting requires 100% character Will.":"Ringless casting: let Will fall below 100%, then reach it again."):"Hold your ring to open the ability wheel.");else mc.m_91152_(new ToolWheelScreen());}}
    else{if(armed)LanternNetwork.action(6);armed=false;held=0;}
  }
  private ToolWheel(){}
}
