/*
 * Checks how MShift reacts to data files it cannot use, and to a picture wider than the screen.
 * Each case writes one file into its own folder and starts the MIDlet through Phone.startWith,
 * which puts that folder ahead of the built classes on a separate class loader. The first test
 * reads the message on the form and closes it. The second opens Info from the game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DataFilesTest {

    /** A folder holding only the given data file. */
    private static File folderWith(String name, String text) throws Exception {
        // The text's hash is in the folder name, so each case gets its own folder. A folder left
        // from an earlier run is reused and its file is rewritten.
        File folder = new File("target/data/" + name + text.hashCode());
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
        return folder;
    }

    @Test
    public void brokenDataShowsTheMessageAndCloseEndsTheMIDlet() throws Exception {
        // Each row holds the file name, its content and the expected text of the form's first
        // item. The short puzzles line has three fields where the loaded one has nine.
        String[][] cases = {
            {"images.txt", "background.png\n", "images.txt file does not exist or its syntax is not correct."},
            {"puzzles.txt", "Blue,4,4\n", "Error in puzzles.txt. Offending line: Blue,4,4"},
            {"puzzles.txt", "Blue,4,4,3,5,7,none.png,arrows.png,cursor.png\n",
                "Error loading image: none.png-arrows.png-cursor.png"},
        };
        for (String[] c : cases) {
            Form form = (Form) Phone.startWith(folderWith(c[0], c[1]), Form.class.getName());
            assertEquals(c[2], ((StringItem) form.get(0)).getText());
            Phone.choose("Close");
            // Compared by class name, because this MShift comes from the separate class loader, so
            // an instanceof test against the test's own MShift class would not match.
            assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MShift"));
        }
    }

    @Test
    public void infoWarnsFirstWhenThePictureIsLargerThanTheScreen() throws Exception {
        Phone.startWith(folderWith("puzzles.txt", "Wide,9,2,3,3,3,arrows.png,arrows.png,cursor.png\n"),
                "PuzzleCanvas");
        // The soft key opens the menu, and three DOWNs reach the fourth item, Info.
        Phone.press(Phone.SOFT, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertTrue(Phone.alert().startsWith("Some pictures in this puzzle are larger than your device screen.\n"));
    }
}
