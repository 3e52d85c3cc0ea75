import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class MShiftTest {

    @Test
    public void startShowsANewShuffleOfTheFirstPuzzleAtEasy() throws Exception {
        Phone.startGame(false);
        PuzzleStore game = Phone.saved();
        assertEquals(4, game.columns);
        assertEquals(4, game.rows);
        assertEquals(0, game.mode);
        assertEquals(0, game.variant);
        assertEquals(3, Phone.arrows(game));
        assertArrayEquals(game.indexB, game.indexA);
        assertFalse(Arrays.deepEquals(Phone.solved(), game.indexA));
    }
}
