import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelEndTest {
    /** Kills the mummy with attacks (3) from behind it. */
    static void kill(Player2 mummy) {
        GameDriver.pauseAndPlaceBehind(mummy, 48); // where it is drawn and moves
        GameDriver.resume();
        while (mummy.state != Player2.state_dead) {
            // Waits until the hero is idle and the mummy is neither hurt nor falling, so the
            // attack starts from a known state.
            GameDriver.waitFor(() -> TreasureCanvas.player.state == 0
                    && (mummy.state == Player2.state_active || mummy.state == Player2.state_dead));
            if (mummy.state == Player2.state_active) {
                GameDriver.pauseAndPlaceBehind(mummy, 12);
                Hero.energy = 20; // its bumps are not what is tested here
                GameDriver.resume();
                GameDriver.tap(51);
                // Uses within, not waitFor, so a missed attack only repeats the loop instead of
                // failing.
                GameDriver.within(1000, () -> mummy.state != Player2.state_active);
            }
        }
    }

    /** Puts the hero near the level's exit, walks into it with the key and checks the time left is paid for. */
    static void walkIntoExit(int worldX, int worldY, int key) {
        Pickup exit = TreasureCanvas.exitDoor;
        GameDriver.pauseAndPlace(worldX, worldY);
        int score = TreasureCanvas.totalScore;
        // Time left in seconds: 2:30 gives 150, so a bonus of at most 750 at 5 per second.
        int timeLeft = TreasureCanvas.minutesLeft * 60 + TreasureCanvas.secondsLeft;
        GameDriver.resume();
        // The exit shows, as state 1, once the hero holds three relics.
        GameDriver.waitFor(() -> exit.state == 1);
        GameDriver.holdUntil(key, () -> TreasureCanvas.state == TreasureCanvas.STATE_LEVEL_END);
        // A new level brings a new exit door object. After the last level the state goes to the
        // result screen instead.
        GameDriver.waitFor(() -> TreasureCanvas.exitDoor != exit && !TreasureCanvas.wipeActive
                || TreasureCanvas.state == TreasureCanvas.STATE_RESULT);
        int bonus = TreasureCanvas.totalScore - score;
        if (TreasureCanvas.state != TreasureCanvas.STATE_RESULT) { // the last level's end pays no time bonus
            assertTrue("time bonus " + bonus, bonus > 0 && bonus % 5 == 0 && bonus <= timeLeft * 5);
        }
    }

    /** Gives the hero the three relics of a level and walks into its exit. */
    static void passLevel(int level, int worldX, int worldY, int key) {
        assertEquals(level, TreasureCanvas.currentLevel);
        // Every level's map is 37 columns wide.
        assertEquals(37, MapRenderer.tiles.length);
        GameDriver.pause();
        Hero.relics = 3;
        GameDriver.resume();
        walkIntoExit(worldX, worldY, key);
    }

    @Test
    public void relicsShowTheExitAndTheFourLevelsEndInTheResult() {
        GameDriver.startLevel();
        // One box may hold the weapon instead of a relic, so this loops until three relics are
        // held, not over a fixed number of boxes.
        for (int i = 0; Hero.relics < 3; i++) {
            Player2 mummy = TreasureCanvas.mummies[i];
            Pickup box = TreasureCanvas.relicBoxLids[i];
            kill(mummy);
            GameDriver.pauseAndPlaceBeside(box, 12);
            GameDriver.resume();
            GameDriver.tap(51);
            GameDriver.waitFor(() -> box.step > 10); // its content is given at step 10
            assertEquals(i + 1, Hero.relics + (Hero.weaponReady ? 1 : 0)); // a relic, or once the weapon
            assertEquals(0, TreasureCanvas.exitDoor.state);
        }
        // 52 is the 4 key (left) and 54 is the 6 key (right).
        walkIntoExit(100, 242, 52);
        passLevel(1, 1000, 66, 54);
        passLevel(2, 140, 146, 52);
        passLevel(3, 80, 66, 52);
        assertEquals(TreasureCanvas.STATE_RESULT, TreasureCanvas.state);
        GameDriver.waitFor(() -> "4".equals(PharaohTreasure.gameView.gateNumber)); // set just after the state
    }
}
