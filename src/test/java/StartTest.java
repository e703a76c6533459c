/*
 * Checks what start-up loads, plus the main menu's soft keys and its Units item, on the shared
 * midlet. Each test opens the main menu and runs frames before reading command ids, menu labels
 * and the settings bits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start, the main menu and its Units item (jobs 1, 8 and 9). */
public class StartTest {

    @Test
    public void startLoadsAssetsAndShowsMainMenuWithBackAndOk() throws Exception {
        // Emulator.start() waits for state 5, the main menu, which follows loadAssets in state 0.
        JavaGolfMIDlet midlet = Emulator.start();
        assertEquals(33, midlet.canvas.clubTable.length);
        assertEquals(6, midlet.canvas.lieIcons.length);
        assertEquals(176, midlet.canvas.horizonImages[1].getWidth());
        midlet.openMainMenu();
        Emulator.frames(1);
        // These ids are text indices: 8 and 95 are the Back and OK labels that DataFileTest
        // checks.
        assertEquals(8, midlet.canvas.leftCommandId);
        assertEquals(95, midlet.canvas.rightCommandId);
        assertEquals("1 Player", midlet.text(midlet.menuData[0][0]));
    }

    @Test
    public void unitsItemTogglesMetresAndItsLabel() throws Exception {
        JavaGolfMIDlet midlet = Emulator.start();
        midlet.openMainMenu();
        Emulator.menuItem(2);
        // The cursor stops at the last item.
        Emulator.press('8');
        Emulator.frames(5);
        // 2 << 8 is item 2 in the cursor's 8.8 form, so pressing '8' at the last item leaves the
        // cursor there.
        assertEquals(2 << 8, midlet.menuData[0][22]);
        Emulator.tap('5');
        // Bit 0 of settings holds the unit choice, and selecting the item sets the bit and
        // relabels menu entry 2.
        assertEquals(1, midlet.settings & 1);
        assertEquals("Units: Metres", midlet.text(midlet.menuData[0][2]));
        // The right soft key acts on the selected item on the next frame, clearing bit 0 again.
        midlet.canvas.commandAction(midlet.canvas.rightCommand, midlet.canvas);
        Emulator.frames(1);
        assertEquals(0, midlet.settings & 1);
        assertEquals("Units: Yards", midlet.text(midlet.menuData[0][2]));
    }
}
