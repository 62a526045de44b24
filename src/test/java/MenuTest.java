/*
 * Starts the game once for the class and checks the main menu: that the game canvas is on the
 * display, that Help opens and the right soft key returns from it, and that the star key toggles
 * sound. The tests share the menu, so each one leaves the cursor where it found it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    static TreasureCanvas game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
    }

    @Test
    public void startsShowingTheMainMenu() {
        assertEquals(TreasureCanvas.STATE_START, TreasureCanvas.state);
        assertSame(game, GameDriver.display().getCurrent());
    }

    @Test
    public void helpOpensAndRightSoftKeyReturns() {
        GameDriver.tap(56); // down to Help
        // Here loadStep follows the menu cursor, with 1 on Help and 0 on Start.
        GameDriver.waitFor(() -> TreasureCanvas.loadStep == 1);
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_HELP);
        GameDriver.tap(-7);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_START);
        // Returning the cursor to Start lets the other tests begin from the same place.
        GameDriver.tap(50); // back up to Start
        GameDriver.waitFor(() -> TreasureCanvas.loadStep == 0);
    }

    @Test
    public void starTogglesSound() {
        boolean before = TreasureCanvas.soundEnabled;
        GameDriver.tap(42);
        GameDriver.waitFor(() -> TreasureCanvas.soundEnabled != before);
        GameDriver.tap(42);
        GameDriver.waitFor(() -> TreasureCanvas.soundEnabled == before);
    }
}
