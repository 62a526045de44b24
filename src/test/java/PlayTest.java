/*
 * Starts level 0 and checks the loaded map and the hero's start. It then walks the hero right and
 * left with keys 6 and 4, pauses and resumes with #, and opens the in-game menu with -6, closing
 * it with 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
    @Test
    public void startLoadsLevelZeroWhereTheHeroWalksPausesAndOpensTheMenu() {
        GameDriver.startLevel();
        Hero hero = TreasureCanvas.player;
        assertEquals(0, TreasureCanvas.currentLevel);
        assertEquals(37, MapRenderer.tiles.length);
        assertEquals(16, MapRenderer.tiles[0].length);
        assertEquals(64, hero.x);
        assertEquals(82, hero.y);
        assertEquals(0, MapRenderer.offsetX);

        // Positions are compared in world coordinates, so a scroll of the map during the walk does
        // not hide the hero's move.
        int start = GameDriver.heroWorldX();
        GameDriver.holdUntil(54, () -> GameDriver.heroWorldX() > start);
        int right = GameDriver.heroWorldX();
        GameDriver.holdUntil(52, () -> GameDriver.heroWorldX() < right);

        GameDriver.tap(35);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PAUSE);
        GameDriver.tap(35);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PLAY);

        GameDriver.tap(-6);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_MENU);
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_PLAY);
    }
}
