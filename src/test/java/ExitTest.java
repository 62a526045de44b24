/*
 * Starts the game, moves the menu cursor to Exit, taps key -6 and waits until the game MIDlet is
 * no longer current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        GameDriver.start();
        GameDriver.tap(50); // up from Start wraps to Exit
        GameDriver.waitFor(() -> TreasureCanvas.loadStep == 2);
        GameDriver.tap(-6);
        GameDriver.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof PharaohTreasure));
    }
}
