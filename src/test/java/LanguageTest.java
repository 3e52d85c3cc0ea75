/*
 * Checks that the game's texts follow the JVM default Locale at start. menuItems sets the locale
 * and starts MShift from the built classes on its own loader. It then reads
 * LocaleStrings.menuItems reflectively from that loader, so each start's strings are read, not
 * those of a class already initialised. The After method puts back the JVM default.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each start loads its own LocaleStrings on the MIDlet's class loader, in the phone's language. */
public class LanguageTest {

    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private final Locale system = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(system);
    }

    private static String[] menuItems(Locale phone) throws Exception {
        Locale.setDefault(phone);
        Phone.startWith(new File("target/classes"), "PuzzleCanvas");
        // The test's own LocaleStrings would be a different class, fixed by whichever locale first
        // initialised it.
        Class<?> strings = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("LocaleStrings");
        return (String[]) strings.getField("menuItems").get(null);
    }

    @Test
    public void germanReplacesTheMenuAndCreditsComeBeforeInfo() throws Exception {
        assertArrayEquals(new String[] {"Neustart", "Neues Puzzle", "Optionen", "Info", "Speichern&Ende", "Abbrechen"},
                menuItems(Locale.GERMAN));
        Phone.press(Phone.SOFT, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        String info = Phone.alert();
        // The whole info text is the failure message, so a mismatch shows what was shown.
        assertTrue(info, info.startsWith("Deutsche Übersetzung\n\r\nBased on M-Shift v0.1.0 [de]"));
    }

    @Test
    public void englishKeepsTheDefaults() throws Exception {
        assertArrayEquals(new String[] {"Restart", "New Puzzle", "Options", "Info", "Save&Exit", "Cancel"},
                menuItems(Locale.ENGLISH));
    }

    @Test
    public void noPhoneLocaleStartsInEnglish() throws Exception {
        System.clearProperty("microedition.locale");
        try {
            // startGame uses the system class loader, so the test reads LocaleStrings directly
            // below.
            Phone.startGame(false);
        } finally {
            // Restored even on failure, because the other tests rely on the "en" value that Phone
            // sets once in its static block.
            System.setProperty("microedition.locale", "en");
        }
        assertArrayEquals(new String[] {"Easy", "Medium", "Difficult", "Cancel"}, LocaleStrings.difficultyNames);
    }
}
