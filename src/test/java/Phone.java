import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MShift in MicroEmulator, headless and in-process, as the phone does,
 * and presses keys on the screen it shows.
 */
final class Phone {

    /** Key code of the left soft key */
    static final int SOFT = -6;

    static {
        // The file record store lives under user.home
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
        // Tests start in English whatever the host locale is.
        System.setProperty("microedition.locale", "en");
    }

    /** Ends the MIDlet running, starts MShift with the given emulator options and waits for the screen. */
    static Displayable start(String screen, String... options) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            // Only one MIDlet runs at a time, so the one before is ended first.
            MIDletBridge.notifyDestroyed();
        }
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        // The MIDlet class goes after all emulator options.
        args[options.length] = "MShift";
        Headless.main(args);
        return await(screen);
    }

    /** Waits until the screen shown is of the named class. */
    static Displayable await(String screen) throws InterruptedException {
        // Checks every 100 ms, 100 times, so it gives up after about ten seconds.
        for (int i = 0; i < 100; i++) {
            Displayable shown = screen();
            if (shown != null && shown.getClass().getName().equals(screen)) {
                return shown;
            }
            Thread.sleep(100);
        }
        // The message names the screen that was shown instead.
        throw new AssertionError(screen + " not shown but " + screen());
    }

    /** Waits for an alert and gives its text. */
    static String alert() throws InterruptedException {
        return ((Alert) await(Alert.class.getName())).getString();
    }

    /** Starts MShift on the system class loader, keeping the game in files when asked. */
    static MShift startGame(boolean files) throws Exception {
        // With the system class loader the test can use MShift, PuzzleStore and LocaleStrings
        // directly. With --rms file the store is kept as files under user.home and survives a
        // restart.
        start("PuzzleCanvas", files ? new String[] {"--rms", "file", "--appclassloader", "system"}
                : new String[] {"--appclassloader", "system"});
        return (MShift) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable screen() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Releases keys on the board: game actions, or the soft key. */
    static void press(int... keys) throws Exception {
        Canvas board = (Canvas) screen();
        for (int key : keys) {
            // getMethod finds only public methods, so the board must declare keyReleased public.
            // SOFT goes through as a raw key code, and every other value is a game action mapped
            // to its key code.
            board.getClass().getMethod("keyReleased", int.class)
                    .invoke(board, key == SOFT ? SOFT : board.getKeyCode(key));
        }
    }

    /** Opens the game menu with the soft key and chooses its item. */
    static void menu(int item) throws Exception {
        press(SOFT);
        // Items count from 0, so item n takes n DOWNs from the first item.
        for (int i = 0; i < item; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** Starts MShift on its own class loader, taking data files from the folder first. */
    static Displayable startWith(File data, String screen) throws Exception {
        return start(screen, "--appclasspath",
                data.getAbsolutePath() + File.pathSeparator + new File("target/classes").getAbsolutePath());
    }

    /** Chooses the command of the screen shown, as its soft key does. */
    static void choose(String command) {
        // Only the label is given; type OK and priority 1 are fixed.
        MIDletBridge.getMIDletAccess().getDisplayAccess()
                .commandAction(new Command(command, Command.OK, 1), screen());
    }

    /** The game as MShift saves it when the runtime destroys it. */
    static PuzzleStore saved() {
        ((MShift) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        // destroyApp(true) makes MShift write the game, and a new store reads it back.
        return new PuzzleStore();
    }

    /** Ends the running game and starts again on a saved 4x4 board of the first puzzle at Easy. */
    static MShift resume(int[][] slots, byte[][] tiles, long elapsed) throws Exception {
        // The game is ended before writing, so the board written next is the one the following
        // start reads.
        startGame(true).exitRequested();
        // Puzzle 0 at level 0 on a 4 by 4 board. The same slots and tiles serve as both the
        // current and the saved state, so Restart returns to them.
        new PuzzleStore().save((byte) 0, (byte) 0, (byte) 4, (byte) 4, slots, slots, tiles, tiles, elapsed);
        return startGame(true);
    }

    /** The pieces of a solved 4x4 board */
    static int[][] solved() {
        int[][] slots = new int[4][4];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                // Indexed [column][row]; for example column 1, row 2 holds 9.
                slots[c][r] = r * 4 + c;
            }
        }
        return slots;
    }

    static int arrows(PuzzleStore game) {
        int count = 0;
        for (byte[] column : game.tiles) {
            for (byte tile : column) {
                // Tile 0 is a plain tile, and any other value is an arrow.
                count += tile == 0 ? 0 : 1;
            }
        }
        return count;
    }
}
