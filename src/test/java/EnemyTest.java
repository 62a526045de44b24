import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnemyTest {
    /** Pauses and puts the hero in the enemy's way, dx pixels ahead of it. */
    static void pauseAndPlaceAhead(Player2 enemy, int dx) {
        GameDriver.pauseAndPlaceBehind(enemy, 48); // where it is drawn and moves
        GameDriver.resume();
        // Waits until the enemy is active, has not just bumped and the hero is not invulnerable,
        // so the next touch counts as a fresh hit.
        GameDriver.waitFor(() -> enemy.state == Player2.state_active && !enemy.hasBumped && !Hero.invulnerable);
        GameDriver.pause();
        GameDriver.placeBeside(enemy, (enemy.facing * 2 - 1) * dx);
    }

    @Test
    public void attacksKillAndEnemiesCostEnergyLivesAndTheGame() {
        GameDriver.startLevel();
        Hero hero = TreasureCanvas.player;

        // attack (3) toward a snake from behind it: it falls, then its points count
        Player2 snake = TreasureCanvas.snakesAndBats[0];
        int score = TreasureCanvas.totalScore;
        GameDriver.waitFor(() -> snake.state == Player2.state_active);
        GameDriver.pauseAndPlaceBehind(snake, 10);
        GameDriver.resume();
        GameDriver.tap(51);
        // The points come after the snake falls, so the wait also needs the score to change before
        // checking it.
        GameDriver.waitFor(() -> snake.state == Player2.state_dead && TreasureCanvas.totalScore != score);
        assertEquals(score + 100, TreasureCanvas.totalScore);

        // a snake walking into the hero takes energy; at none a life goes and the level starts again
        pauseAndPlaceAhead(TreasureCanvas.snakesAndBats[1], 12);
        // These are set while paused so that the game sees them before it runs again.
        Hero.lives = 3;
        Hero.energy = 3;
        // A clock of 1:05 tells the restart, which goes to 4 minutes with more than 5 seconds,
        // apart from the clock simply ticking.
        TreasureCanvas.minutesLeft = 1;
        TreasureCanvas.secondsLeft = 5;
        GameDriver.resume();
        GameDriver.waitFor(() -> Hero.energy == 1);
        pauseAndPlaceAhead(TreasureCanvas.snakesAndBats[2], 12);
        GameDriver.resume();
        GameDriver.waitFor(() -> Hero.lives == 2 && TreasureCanvas.minutesLeft == 4 && TreasureCanvas.secondsLeft > 5);
        // Losing a life refills the energy to 20.
        assertEquals(20, Hero.energy);
        assertEquals(Hero.spawnX, hero.x);
        assertEquals(Hero.spawnY, hero.y);
        assertEquals(MapRenderer.startX, MapRenderer.offsetX);

        // on the last life the game ends, and 5 leads to the menu without points, else to the result screen
        pauseAndPlaceAhead(TreasureCanvas.snakesAndBats[3], 12);
        Hero.lives = 1;
        Hero.energy = 2;
        // A score of 0 makes 5 lead to the menu instead of the result screen.
        TreasureCanvas.totalScore = 0;
        GameDriver.resume();
        // The close wipe comes before the game over, and this waits for both in that order.
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_CLOSE_WIPE);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_GAME_OVER);
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_START);

        // the next game's clock (the result's time used) starts with it
        long restart = System.currentTimeMillis();
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PLAY);
        GameDriver.waitFor(() -> PharaohTreasure.gameView.levelStartMillis >= restart);
        // Points on a forced game over make 5 lead to the result screen.
        TreasureCanvas.totalScore = 100;
        TreasureCanvas.state = TreasureCanvas.STATE_GAME_OVER;
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_RESULT);
    }
}
