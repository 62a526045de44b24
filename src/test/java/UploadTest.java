/*
 * Drives the score upload from the result screen against a local ScoreServer. Each test forces a
 * game over with points, opens the name form with key 1 and fires the form's commands straight at
 * the display. The outcome is then read from the server's log or from the game state. The three
 * tests share one started game, and each leaves it on the menu or the result screen, from which
 * toResult can start again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {
    static TreasureCanvas game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
    }

    /** A game over with points, then 5: the result screen, as after a game. */
    static void toResult() {
        TreasureCanvas.totalScore = 1200;
        TreasureCanvas.redrawNeeded = true;
        TreasureCanvas.state = TreasureCanvas.STATE_GAME_OVER;
        GameDriver.tap(53);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_RESULT);
    }

    static void openNameForm() {
        GameDriver.tap(49);
        GameDriver.waitFor(() -> game.uploadForm != null && GameDriver.display().getCurrent() == game.uploadForm);
    }

    static void confirm(String name) {
        game.nameField.setString(name);
        // Fires the command as if it were chosen on the phone, and returns without waiting for the
        // game to act on it.
        GameDriver.display().commandAction(game.confirmCommand, game.uploadForm);
    }

    static void pointUploadAt(int port) {
        System.setProperty("score.url", "http://127.0.0.1:" + port + "/gamescore/addscore.asp?");
    }

    @Test
    public void namedScoreUploadsAndAKeyReturnsToMenu() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Port 0 takes a free port, and each entry the server accepts is printed into log, which
        // is flushed on every line.
        HttpServer server = ScoreServer.start(0, new PrintStream(log, true));
        try {
            pointUploadAt(server.getAddress().getPort());
            toResult();
            openNameForm();
            // An empty name keeps the game on the form and sends nothing, so the log stays empty.
            confirm("");
            assertEquals(TreasureCanvas.STATE_NAME_ENTRY, TreasureCanvas.state);
            assertSame(game.uploadForm, GameDriver.display().getCurrent());
            assertEquals("", log.toString());
            confirm("Ann & Bo");
            GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_UPLOADED);
            // The name arrives decoded with its '&' intact, so the game escaped it in the query.
            // 1200 is the score that toResult set.
            assertTrue(log.toString(), log.toString().startsWith("score: PharaohTreasure Ann & Bo 1200 gate 1"));
            GameDriver.tap(48);
            GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_START);
        } finally {
            // Stopping with no delay frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerShowsErrorAndAKeyReturnsToResult() throws Exception {
        // Binding port 0 and then closing it leaves a port that nothing listens on, so the upload
        // cannot connect.
        ServerSocket free = new ServerSocket(0);
        pointUploadAt(free.getLocalPort());
        free.close();
        toResult();
        openNameForm();
        confirm("Ann");
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_ERROR);
        assertEquals("ERROR!", game.uploadResult);
        GameDriver.tap(48);
        // After an error, key 0 goes back to the result screen rather than to the menu.
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_RESULT);
    }

    @Test
    public void quitOnResultAndCancelOnFormReturnToMenu() {
        toResult();
        GameDriver.tap(50);
        GameDriver.waitFor(() -> TreasureCanvas.state == TreasureCanvas.STATE_START);
        toResult();
        openNameForm();
        GameDriver.display().commandAction(game.cancelCommand, game.uploadForm);
        // Cancel switches the state at once, but the display change is awaited because it may take
        // effect later.
        assertEquals(TreasureCanvas.STATE_START, TreasureCanvas.state);
        GameDriver.waitFor(() -> GameDriver.display().getCurrent() == game);
    }
}
