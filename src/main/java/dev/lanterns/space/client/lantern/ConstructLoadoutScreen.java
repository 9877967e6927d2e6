/*
 * Screen where the player picks one of four ring construct behaviors and, for behavior 3, a
 * circuit component from a paged grid of 16. The first choices come from the held ring's tag. Each
 * click updates a field and rebuilds all widgets through m_7856_, which also draws the selection
 * markers; the equip button sends the choice in a Design packet and closes the screen. m_88315_
 * draws the background, the title and the text for the current behavior.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceUi;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.EnergyCircuits;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ConstructLoadoutScreen extends Screen {
    public static final String[] MODES = ConstructLibrary.MODES;
    private int behavior;
    private int component;
    private int page;

    public ConstructLoadoutScreen() {
        super(Component.m_237113_("Ring construct loadout"));
        var stack = GreenLantern.ring(Minecraft.m_91087_().f_91074_);
        // Behavior is clamped to 0..3 so it can index MODES; the page opens where the saved
        // component sits, e.g. component 37 opens page 2 (counting from 0).
        behavior = Mth.m_14045_(stack.m_41784_().m_128451_("Behavior"), 0, 3);
        component = EnergyCircuits.index(stack.m_41783_().m_128451_("Component"));
        page = component / 16;
    }

    protected void m_7856_() {
        // Clears the existing widgets first, so repeated rebuilds do not stack duplicates.
        m_169413_();
        // Four equal columns with 4-pixel gaps between them and a margin of about 9 pixels; a
        // 350-wide screen gives (350 - 30) / 4 = 80.
        int width = (f_96543_ - 30) / 4;
        for (int i = 0; i < 4; i++) {
            // Copied into an effectively final local so each lambda keeps its own index.
            int choice = i;
            m_142416_(SpaceUi.button(9 + i * (width + 4), 32, width, 20,
                    (behavior == choice ? "> " : "") + MODES[i], LanternUi.accent(), () -> {
                behavior = choice;
                m_7856_();
            }));
        }
        // Behavior 3 places components, so list them in pages of 16.
        if (behavior == 3) {
            for (int i = 0; i < 16; i++) {
                int index = page * 16 + i;
                // The last page may be short, so the loop stops once the index passes the end of
                // the component list.
                if (index >= EnergyCircuits.IDS.length) break;
                // Four columns, with rows 28 pixels apart starting at y 74.
                int x = 10 + i % 4 * (width + 4), y = 74 + i / 4 * 28;
                // Labels are trimmed to the button width minus 8.
                var button = SpaceUi.button(x, y, width, 23, f_96547_.m_92834_(
                        (component == index ? "> " : "") + EnergyCircuits.name(index), width - 8),
                        LanternUi.accent(), () -> {
                    component = index;
                    m_7856_();
                });
                button.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                        EnergyCircuits.name(index) + " · vanilla behavior, energy projection")));
                m_142416_(button);
            }
            m_142416_(SpaceUi.button(10, f_96544_ - 54, 30, 18, "<", LanternUi.accent(), () -> {
                // The page count rounds up: 40 ids give (40 + 15) / 16 = 3 pages, and stepping
                // back from page 0 wraps to page 2.
                page = Math.floorMod(page - 1, (EnergyCircuits.IDS.length + 15) / 16);
                m_7856_();
            }));
            m_142416_(SpaceUi.button(f_96543_ - 40, f_96544_ - 54, 30, 18, ">", LanternUi.accent(), () -> {
                // Stepping forward from the last page wraps to page 0.
                page = (page + 1) % ((EnergyCircuits.IDS.length + 15) / 16);
                m_7856_();
            }));
        }
        m_142416_(SpaceUi.button(f_96543_ / 2 - 76, f_96544_ - 27, 152, 20,
                "Equip selection", LanternUi.accent(), () -> {
            // Only behavior and component vary here; the other packet fields are fixed.
            LanternNetwork.send(new LanternNetwork.Design(7,
                    128, true, false, 3,
                    70, new int[0], behavior, component));
            f_96541_.m_91152_(null);
        }));
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, LanternUi.shade(0.06F), -16447218);
        graphics.m_280056_(f_96547_, "RING / CONSTRUCT LOADOUT", 12, 12, LanternUi.text(), false);
        String description = switch (behavior) {
            case 1 -> "C summons your drawn pickaxe. X / left-click swings."
                    + " Large designs mine a 3 x 3 face.";
            case 2 -> "C summons your drawn hand. X grabs/releases an aimed mob or dropped item.";
            case 3 -> "C places the selected component at your crosshair."
                    + " Normal redstone rules apply.";
            default -> "C projects your saved drawing with collision."
                        + " Draw and size it at the lantern.";
        };
        if (behavior == 3) {
            // The page label counts from 1 and uses the same rounded-up page count as the arrow
            // buttons.
            graphics.m_280056_(f_96547_, "Components / "
                    + (page + 1) + " of " + ((EnergyCircuits.IDS.length + 15) / 16),
                    12, 59, LanternUi.accent(), false);
            graphics.m_280137_(f_96547_, "C places · right-click interacts", f_96543_ / 2,
                    f_96544_ - 49, LanternUi.accent());
        } else {
            graphics.m_280554_(f_96547_, Component.m_237113_(description),
                    20, 80, f_96543_ - 40, LanternUi.text());
            graphics.m_280554_(f_96547_, Component.m_237113_(
                    "Your drawing controls its shape. The selected behavior controls what it does. Use the workshop's Functions view for starter shapes."), 20, 128,
                    f_96543_ - 40, LanternUi.accent());
        }
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }

    public boolean m_7043_() { return false; }
}
