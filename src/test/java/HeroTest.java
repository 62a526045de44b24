/*
 * Runs hero checks for walking, climbing, jumping, shooting, pickups, the clock and scoring on one
 * level 0 that is started once for the whole class. The hero, score, lives and clock therefore
 * carry over from test to test, in whatever order JUnit runs them. Most tests pause the game, set
 * the hero or static state while it is paused, resume, and then poll for the expected state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HeroTest {
    @BeforeClass
    public static void startLevel() {
        GameDriver.startLevel();
    }

    @Test
    public void upClimbsTheLadderToTheFloorAboveAndDownClimbsBack() {
        GameDriver.pauseAndPlace(21 * 32 + 22, 162); // ladder column 21, middle floor (row 10)
        GameDriver.resume();
        // Key 2 is held until the hero stands on row 5 in state 0. holdUntil presses it again
        // every 2 seconds in case a bump swallowed the press.
        GameDriver.holdUntil(50, () -> GameDriver.heroRow() == 5 && TreasureCanvas.player.state == 0);
        GameDriver.holdUntil(56, () -> GameDriver.heroRow() == 10 && TreasureCanvas.player.state == 0);
    }

    @Test
    public void oneJumpsTwoTilesAheadBackToTheFloor() {
        GameDriver.pauseAndPlace(560, 82); // top floor (row 5)
        Hero.facing = 1;
        GameDriver.resume();
        GameDriver.tap(49);
        // 608 is 48 pixels right of the start at 560. Waiting for state 0 lets the jump land
        // before the row is checked.
        GameDriver.waitFor(() -> GameDriver.heroWorldX() >= 608 && TreasureCanvas.player.state == 0);
        assertEquals(5, GameDriver.heroRow());
    }

    @Test
    public void aWeaponShotFliesOffTheScreenAndIsSpent() {
        GameDriver.pauseAndPlace(560, 82); // top floor (row 5)
        Hero.facing = 1;
        TreasureCanvas.player.activateWeapon();
        GameDriver.resume();
        // Field 2 of slot 0 turns non-zero once the shot is fired and -1 once it is spent, so the
        // firing is awaited first.
        GameDriver.holdUntil(51, () -> Hero.projectiles[0][2] != 0);
        GameDriver.waitFor(() -> Hero.projectiles[0][2] == -1);
        assertTrue("spent at x " + Hero.projectiles[0][0], Hero.projectiles[0][0] >= 176);
    }

    @Test
    public void treasureShowsOnFirstTouchAndHoppingIntoItAgainTakesIt() {
        Pickup treasure = TreasureCanvas.pickups[5]; // level 0's {160, 210}: above the bottom floor
        // With the feet at y 242, the hero stands 32 pixels below the treasure's y of 210.
        GameDriver.pauseAndPlace(160, 242);
        int before = TreasureCanvas.totalScore;
        assertEquals(0, treasure.state);
        GameDriver.resume();
        GameDriver.holdUntil(50, () -> treasure.state != 0);
        assertEquals(1, treasure.state);
        assertEquals(before, TreasureCanvas.totalScore);
        // A second hop moves it to state 2. The points are read only once the hero is back in
        // state 0.
        GameDriver.holdUntil(50, () -> treasure.state == 2);
        GameDriver.waitFor(() -> TreasureCanvas.totalScore != before && TreasureCanvas.player.state == 0);
        assertEquals(before + 1000, TreasureCanvas.totalScore);
    }

    @Test
    public void clockRunningOutCostsALifeAndStartsAgain() {
        GameDriver.pause();
        Hero.lives = 3;
        TreasureCanvas.minutesLeft = 0;
        TreasureCanvas.secondsLeft = 0;
        GameDriver.resume();
        // The lost life resets the clock to four minutes, and play goes on instead of the game
        // ending.
        GameDriver.waitFor(() -> Hero.lives == 2 && TreasureCanvas.minutesLeft == 4);
        assertEquals(TreasureCanvas.STATE_PLAY, TreasureCanvas.state);
    }

    @Test
    public void scoreGivesALifeEachTenThousandUpToNineAndStopsAt999999() {
        GameDriver.pause();
        int score = TreasureCanvas.totalScore;
        Hero.lives = 7;
        Hero.scoreRemainder = 0;
        TreasureCanvas.totalScore = 0;
        // Starting from 0 with no remainder, 9999 points stay below the first 10000 and give no
        // life.
        TreasureCanvas.player.addScore(9999);
        assertEquals(7, Hero.lives);
        TreasureCanvas.player.addScore(30001);
        // 30001 more makes 40000, which crosses four multiples of 10000, yet lives stop at 9
        // instead of 11.
        assertEquals(9, Hero.lives);
        assertEquals(40000, TreasureCanvas.totalScore);
        TreasureCanvas.totalScore = 999000;
        TreasureCanvas.player.addScore(5000);
        // 999000 + 5000 = 1004000, which is clamped to 999999.
        assertEquals(999999, TreasureCanvas.totalScore);
        // Putting the saved score back keeps later tests' score deltas based on the game's own
        // total.
        TreasureCanvas.totalScore = score;
        GameDriver.resume();
    }
}
