import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator without a window and drives it the way the phone does. */
class GameDriver {
    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet by class name and waits for the main menu. */
    static TreasureCanvas start() {
        Headless.main(new String[] {"--usesystemclassloader", "PharaohTreasure"});
        waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_START);
        return PharaohTreasure.gameView;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the game");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
