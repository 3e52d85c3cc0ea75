/*
 * Drives PuzzleCanvas by key releases and checks the game that Phone.saved reads back. Most tests
 * resume a 4x4 board whose solved layout is also its restart point. The rest start a fresh game
 * and go through the Options menus.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PuzzleCanvasTest {

    private static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
            RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

    @Test
    public void cursorWrapsAndFireTurnsTheLineOfAnArrow() throws Exception {
        byte[][] tiles = new byte[4][4];
        tiles[3][3] = 8; // up-left, on the main diagonal
        // Here the arrow sits on the cell where the cursor must end.
        Phone.resume(Phone.solved(), tiles, 0L);
        // FIRE on the plain top left tile, then round the edges to the bottom right one
        Phone.press(FIRE, UP, LEFT, DOWN, UP, RIGHT, LEFT, FIRE);
        PuzzleStore game = Phone.saved();
        int[][] slots = Phone.solved();
        // Each diagonal piece moves one cell toward the top left. Piece 5 lands on (0,0), and
        // piece 0 wraps to (3,3).
        slots[0][0] = 5;
        slots[1][1] = 10;
        slots[2][2] = 15;
        slots[3][3] = 0;
        assertArrayEquals(slots, game.tileSlots);
        tiles[3][3] = 0;
        // The arrow moves with its tile to (2,2).
        tiles[2][2] = 8;
        assertArrayEquals(tiles, game.tiles);
    }

    @Test
    public void gameMenuCancelsRestartsAndShufflesAnew() throws Exception {
        byte[][] tiles = new byte[4][4];
        tiles[0][0] = 5; // down
        Phone.resume(Phone.solved(), tiles, 0L);
        Phone.press(FIRE);
        int[][] turned = Phone.saved().tileSlots;
        // Item 5, Cancel, leaves the turned board as it was.
        Phone.menu(5);
        assertArrayEquals(turned, Phone.saved().tileSlots);
        Phone.menu(0);
        // Restart returns to the saved slots, which resume set to the solved layout.
        assertArrayEquals(Phone.solved(), Phone.saved().tileSlots);
        Phone.menu(1);
        PuzzleStore game = Phone.saved();
        assertFalse(Arrays.deepEquals(Phone.solved(), game.tileSlots));
        assertArrayEquals(game.savedSlots, game.tileSlots);
        assertEquals(3, Phone.arrows(game));
    }

    @Test
    public void imageOptionShufflesTheChosenPuzzle() throws Exception {
        Phone.startGame(false);
        // Options is the third item. Its first choice opens the puzzle list, and DOWN picks the
        // second, a 3x3 puzzle.
        Phone.press(Phone.SOFT, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE);
        PuzzleStore game = Phone.saved();
        assertEquals(1, game.pack);
        assertEquals(3, game.columns);
        assertEquals(3, game.rows);
    }

    @Test
    public void levelOptionShufflesWithThatLevelsArrows() throws Exception {
        Phone.startGame(false);
        Phone.press(Phone.SOFT, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, FIRE);
        PuzzleStore game = Phone.saved();
        assertEquals(2, game.level);
        assertEquals(7, Phone.arrows(game));
    }

    @Test
    public void menuScrollingWrapsAroundBothEnds() throws Exception {
        Phone.startGame(false);
        // UP from Easy passes Cancel to Difficult
        Phone.press(Phone.SOFT, DOWN, DOWN, FIRE, DOWN, FIRE, UP, UP, FIRE);
        assertEquals(2, Phone.saved().level);
        // DOWN past Cancel comes back to Easy, then Medium
        Phone.press(Phone.SOFT, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        PuzzleStore game = Phone.saved();
        assertEquals(1, game.level);
        assertEquals(5, Phone.arrows(game));
    }
}
