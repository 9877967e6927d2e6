/*
 * A full-screen, paged picker lists circuit components filtered by search text. Clicking a card
 * passes the component's index to the callback and returns to the parent screen. m_7856_ rebuilds
 * the grid and page count from scratch each time. The page arrows call it again directly and the
 * search box triggers m_232761_, so query and page are kept in fields that survive the rebuild.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceUi;
import dev.lanterns.space.lantern.EnergyCircuits;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CircuitPickerScreen extends Screen
{
    private final Screen parent;
    /**
     * Index of the component currently chosen; its card is prefixed with "> ".
     */
    private final int selected;
    private final IntConsumer choose;
    /**
     * Survives rebuilds, so the search box is refilled and the filter is applied again.
     */
    private String query = "";
    private int page;
    private int pages;

    public CircuitPickerScreen(Screen parent, int selected, IntConsumer choose)
    {
        super(Component.m_237113_("Circuit component"));
        this.parent = parent;
        this.selected = selected;
        this.choose = choose;
    }

    @Override
    protected void m_7856_()
    {
        // Removes the previous widgets first, because this method runs again on every page change.
        m_169413_();
        EditBox search = new EditBox(f_96547_, 12, 32, f_96543_ - 24, 18,
                Component.m_237113_("Search components"));
        search.m_257771_(Component.m_237113_("Search redstone, piston, rail..."));
        search.m_94144_(query);
        search.m_94151_(value ->
        {
            query = value;
            // A new query starts again at the first page.
            page = 0;
            m_232761_();
        });
        m_142416_(search);

        // Columns are about 138 pixels wide, clamped to between 2 and 4. Rows are 25 pixels tall
        // after 96 pixels are kept for header and footer, with at least one row. A 600 by 300
        // screen gives 4 columns (576/138), 8 rows (204/25) and 32 cards per page.
        int columns = Math.max(2, Math.min(4, (f_96543_ - 24) / 138));
        int rows = Math.max(1, (f_96544_ - 96) / 25);
        int visible = columns * rows;
        List<Integer> matches = new ArrayList<>();
        for (int i = 0; i < EnergyCircuits.IDS.length; i++)
        {
            // Matches on display name and id together, ignoring case; an empty query matches every
            // component.
            String haystack = (EnergyCircuits.name(i) + " " + EnergyCircuits.IDS[i])
                    .toLowerCase(Locale.ROOT);
            if (haystack.contains(query.toLowerCase(Locale.ROOT)))
            {
                matches.add(i);
            }
        }

        // Ceiling division with a floor of one page, so an empty result still shows page 1 of 1.
        // The clamp below keeps page in range when the list has shrunk. For example, 33 matches at
        // 32 per page gives 2 pages.
        pages = Math.max(1, (matches.size() + visible - 1) / visible);
        page = Math.min(page, pages - 1);
        // Splits the inner width across the columns with 4-pixel gaps. Cards fill row by row
        // starting at y 59.
        int cardWidth = (f_96543_ - 24 - (columns - 1) * 4) / columns;
        for (int i = 0; i < visible && page * visible + i < matches.size(); i++)
        {
            int circuit = matches.get(page * visible + i);
            String name = (circuit == selected ? "> " : "") + EnergyCircuits.name(circuit);
            int x = 12 + i % columns * (cardWidth + 4);
            int y = 59 + i / columns * 25;
            Button button = SpaceUi.button(x, y, cardWidth, 22, f_96547_.m_92834_(name, cardWidth - 10),
                    LanternUi.accent(), () ->
                    {
                        choose.accept(circuit);
                        f_96541_.m_91152_(parent);
                    });
            button.m_257544_(Tooltip.m_257550_(
                    Component.m_237113_(name + " / vanilla interaction, projected energy")));
            m_142416_(button);
        }

        m_142416_(SpaceUi.button(12, f_96544_ - 27, 32, 18, "<", LanternUi.accent(), () ->
        {
            // floorMod wraps from the first page to the last, and the forward arrow wraps back to
            // the first with %.
            page = Math.floorMod(page - 1, pages);
            m_7856_();
        }));
        m_142416_(SpaceUi.button(f_96543_ - 44, f_96544_ - 27, 32, 18, ">", LanternUi.accent(), () ->
        {
            page = (page + 1) % pages;
            m_7856_();
        }));
        m_142416_(SpaceUi.button(f_96543_ / 2 - 60, f_96544_ - 27, 120, 18,
                "Back", LanternUi.accent(), this::m_7379_));
        m_264313_(search);
    }

    @Override
    public void m_7379_()
    {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial)
    {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF07120D);
        // page is stored zero-based and shown one-based.
        graphics.m_280488_(f_96547_, "CIRCUIT TYPE / " + (page + 1) + " of " + pages, 12, 12, LanternUi.text());
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }
}
