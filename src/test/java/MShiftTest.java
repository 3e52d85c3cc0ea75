/*
 * Exercises whole-game flows with MShift on the system class loader, so tests can read MShift,
 * PuzzleCanvas and PuzzleStore directly. Game state is checked through Phone.saved, which destroys
 * the MIDlet so that it saves, and reads the store back. Each test starts its own game, and
 * Phone.start ends whatever MIDlet is still running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MShiftTest {

    @Test
    public void startShowsANewShuffleOfTheFirstPuzzleAtEasy() throws Exception {
        Phone.startGame(false);
        // The board shows with the cursor on its top left cell
        PuzzleCanvas board = (PuzzleCanvas) Phone.screen();
        Image shown = Image.createImage(board.getWidth(), board.getHeight());
        board.paint(shown.getGraphics());
        int[] cursor = new int[1];
        // Samples one pixel 20 pixels inside a 160-pixel square centred on the canvas, where the
        // top left cell is. On a 240x320 canvas that is x = 40 + 20 = 60 and y = 80 + 20 = 100.
        shown.getRGB(cursor, 0, 1, (board.getWidth() - 160) / 2 + 20, (board.getHeight() - 160) / 2 + 20, 1, 1);
        // The mask drops the alpha byte, so only the cursor colour is compared.
        assertEquals(0xf02020, cursor[0] & 0xffffff);
        PuzzleStore game = Phone.saved();
        assertEquals(4, game.columns);
        assertEquals(4, game.rows);
        assertEquals(0, game.level);
        assertEquals(0, game.pack);
        // Easy shuffles place three arrow tiles. Medium places five and Difficult seven.
        assertEquals(3, Phone.arrows(game));
        // The restart point equals the fresh shuffle.
        assertArrayEquals(game.savedSlots, game.tileSlots);
        assertFalse(Arrays.deepEquals(Phone.solved(), game.tileSlots));
    }

    @Test
    public void solvingShowsTheTimeAndShufflesAgain() throws Exception {
        // The top row is one turn to the right away from home
        int[][] slots = Phone.solved();
        // Column c holds piece c+1 in the top row, and column 3 wraps to piece 0. The solved row
        // is 0, 1, 2, 3.
        for (int c = 0; c < 4; c++) {
            slots[c][0] = (c + 1) % 4;
        }
        byte[][] tiles = new byte[4][4];
        tiles[0][0] = 3;
        // A 5000 ms time is saved with the board, so the reported time starts from five seconds.
        Phone.resume(slots, tiles, 5000L);
        Phone.press(Canvas.FIRE, Canvas.FIRE);
        String message = Phone.alert();
        assertTrue(message, message.matches("CONGRATULATIONS!!!\nPuzzle solved!!!\nTime: \\d+ second\\(s\\)"));
        PuzzleStore game = Phone.saved();
        // After the congratulations, a new shuffle replaces the solved board.
        assertFalse(Arrays.deepEquals(Phone.solved(), game.tileSlots));
        assertEquals(3, Phone.arrows(game));
    }

    @Test
    public void infoShowsTheAboutText() throws Exception {
        Phone.startGame(false);
        Phone.menu(3);
        assertEquals(LocaleStrings.getAboutText(), Phone.alert());
    }

    @Test
    public void saveAndExitIsResumedAtTheNextStart() throws Exception {
        Phone.startGame(true);
        // Item 4 is Save&Exit, which ends the MIDlet. Files RMS keeps the game across the restart.
        Phone.menu(4);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MShift);
        // Reads the game as it was left on exit, before the next start.
        PuzzleStore before = new PuzzleStore();
        Phone.startGame(true);
        PuzzleStore after = Phone.saved();
        assertEquals(before.level, after.level);
        assertEquals(before.pack, after.pack);
        assertArrayEquals(before.tileSlots, after.tileSlots);
        assertArrayEquals(before.tiles, after.tiles);
        assertArrayEquals(before.savedSlots, after.savedSlots);
        assertArrayEquals(before.savedTiles, after.savedTiles);
        // The time saved on the second stop is at least a second more than the one read back after
        // exit.
        assertTrue(after.elapsedTime >= before.elapsedTime + 1000);
    }

    @Test
    public void resumingAfterAPauseShowsTheBoard() throws Exception {
        MShift midlet = Phone.startGame(false);
        Phone.menu(3);
        Phone.alert();
        // Calls pause and start through MIDletAccess, as the runtime would. The board must come
        // back, not the Info alert.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Phone.await("PuzzleCanvas");
    }

    @Test
    public void timeIsShownInTheUnitsItNeeds() throws Exception {
        MShift midlet = Phone.startGame(false);
        String[] units = LocaleStrings.getTimeUnits();
        // 59999 ms truncates to 59 seconds. 3605000 ms is 1 hour, 0 minutes and 5 seconds.
        assertEquals("59 second(s)", midlet.formatTime(59999L, units));
        assertEquals("1 minute(s) 0 second(s)", midlet.formatTime(60000L, units));
        assertEquals("1 hour(s) 0 minute(s) 5 second(s)", midlet.formatTime(3605000L, units));
    }
}
