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
        // The system class loader lets the tests read the MIDlet's own static fields, such as
        // TreasureCanvas.state, instead of separate copies.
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

    /**
     * Press and release follow at once, with no pause between them.
     */
    static void tap(int key) {
        press(key);
        release(key);
    }

    static void waitFor(Condition condition) {
        // Fails after 60 s instead of hanging the build.
        if (!within(60000, condition)) {
            fail("timed out waiting for the game");
        }
    }

    static boolean within(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 5 ms. It returns false only when the condition still fails after the
        // deadline.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Condition declares no exceptions, so the interrupt becomes unchecked.
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Starts the MIDlet, chooses Start in the main menu and waits through the loading screen into level 0. */
    static TreasureCanvas startLevel() {
        start();
        tap(53);
        waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_LOADING);
        waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PLAY && !TreasureCanvas.wipeActive);
        return PharaohTreasure.gameView;
    }

    /** Holds the key down until the condition holds, pressing it again when the game did not take it (a bump). */
    static void holdUntil(int key, Condition condition) {
        // Each try holds the key for up to 2 s, then releases it. The 60 s limit of waitFor caps
        // this at about 30 tries.
        waitFor(() -> {
            press(key);
            boolean done = within(2000, condition);
            release(key);
            return done;
        });
    }

    /** Pauses the game, puts the hero at a world position (y at the feet) and scrolls the world to show it. */
    static void pauseAndPlace(int worldX, int worldY) {
        pause();
        place(worldX, worldY);
    }

    /** Pauses the game and puts the hero dx pixels beside the sprite, on its level. */
    static void pauseAndPlaceBeside(Sprite sprite, int dx) {
        pause();
        placeBeside(sprite, dx);
    }

    /** Pauses the game and puts the hero dx pixels behind the enemy, facing it. */
    static void pauseAndPlaceBehind(Player2 enemy, int dx) {
        pause();
        // Facing the same way as the enemy turns the hero toward its back.
        Hero.facing = enemy.facing;
        // This is the opposite sign of placing ahead: facing 1 gives -dx and facing 0 gives +dx.
        placeBeside(enemy, (1 - enemy.facing * 2) * dx);
    }

    /** With the game paused, puts the hero dx pixels beside the sprite, on its level. */
    static void placeBeside(Sprite sprite, int dx) {
        // Sprite x and y are screen positions. Subtracting the offset, which is at most 0, gives
        // world ones.
        place(sprite.x - MapRenderer.offsetX + dx, sprite.y - MapRenderer.offsetY);
    }

    static void pause() {
        waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PLAY);
        // 35 is the # key, which toggles the pause.
        tap(35);
        waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PAUSE);
    }

    /** Resumes; a key tapped next is taken before the game moves on. */
    static void resume() {
        tap(35);
    }

    private static void place(int worldX, int worldY) {
        // Aims the hero at screen x 72 and y 88, with the offset kept within -1008..0 and -48..0.
        // For example, worldX 560 gives -488, worldX 40 gives 0 and worldX 1200 gives -1008.
        int offsetX = Math.max(-1008, Math.min(0, 72 - worldX));
        int offsetY = Math.max(-48, Math.min(0, 88 - worldY));
        // moveWorld takes a change, so this passes the difference from the current offset.
        PharaohTreasure.gameView.moveWorld(offsetX - MapRenderer.offsetX, offsetY - MapRenderer.offsetY);
        // The hero's position is on screen: world plus offset, for example 560 - 488 = 72.
        TreasureCanvas.player.setPosition(worldX + offsetX, worldY + offsetY);
    }

    static int heroWorldX() {
        return TreasureCanvas.player.x - MapRenderer.offsetX;
    }

    static int heroRow() {
        // Index 1 of the tile coordinates is the row.
        return TreasureCanvas.player.toTileCoords(MapRenderer.offsetX, MapRenderer.offsetY)[1];
    }
}
