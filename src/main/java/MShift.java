import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Principal class of the M-Shift application. 
 * 
 * It loads the images and puzzles, initializes graphics, shows a start-up screen 
 * and then loads the main screen with the puzzle. It also saves the state of the
 * game when the application is destroyed. 
 * 
 * It uses LocaleStrings to load data from the puzzles.txt and images.txt files.  
 *
 * @see LocaleStrings
 */
public class MShift extends MIDlet {

	/** The Display object that allows to switch from a screen to another */
	private Display display;

	/** A reusable Alert object */
	private Alert alert = null;

	/** The canvas containing the sliding puzzle */
	private PuzzleCanvas puzzleView = null;

	/** The object that handles saving and loading saved game states. */
	private PuzzleStore store = null;

	/** The canvas that displays the start-up screen */
	private SplashCanvas splash;

	/** The logo image shown by the start-up screen */
	private Image logo;

	/** The banner image shown by the start-up screen */
	private Image banner;

	/** The background image passed to the puzzle canvas */
	private Image background;

	/** Names of the puzzles, shown in the Image menu */
	private String[] puzzleNames;

	/** Names of the complete images */
	private String[] imageFiles;

	/** Names of the arrow tile images */
	private String[] arrowFiles;

	/** Names of the cursor images */
	private String[] cursorFiles;

	/** Names of the images listed in images.txt */
	private String[] imageList;

	/** Number of columns: second field of every puzzle line in puzzles.txt */
	private byte[] columns;
	
	/** Number of rows: third field of every puzzle line in puzzles.txt */
	private byte[] rows;
	
	/**
	 * Number of arrow tiles at each level: fourth, fifth and sixth fields of every puzzle line in puzzles.txt. 
	 */ 
	private byte[][] arrowCounts;
	
	/** 
	 * This is used to report an error during the construction process.
	 * If an error message is saved here then the MIDlet will exit. 
	 */
	private String errorMessage = null;

	/** 
	 * Flag set by the start-up screen when it disappears so that the MIDlet knows
	 * we can proceed.
	 */ 
	private boolean splashDone = false;

	/**
	 * Constructor that reads the puzzles.txt and images.txt files and
	 * takes care of all the set-up work.
	 * 
	 * If anything fails during these steps the application will exit showing diagnostic
	 * messages.
	 */
	public MShift() {
	
		// Load master image list
		imageList = LocaleStrings.splitLines(LocaleStrings.readResource("images.txt", this));
		// images.txt must have 2 or 3 lines: background, banner and an optional logo.
		if (imageList == null || (imageList.length != 3 && imageList.length != 2)) {
			errorMessage = "images.txt file does not exist or its syntax is not correct.";
		}
		
		// Load start-up screen images
		if (errorMessage == null) try {
			// The logo is read only when its third line is present. Otherwise the start-up screen
			// gets null.
			if (imageList.length == 3) {
				logo = Image.createImage("/" + imageList[2]);
			} else {
				logo = null;
			}
			// The leading "/" names the resource from the root of the application's resources.
			banner = Image.createImage("/" + imageList[1]);
		} catch (IOException e) {
			errorMessage = "images.txt file does not exist or its syntax is not correct.";
		}

		// Load locale
		LocaleStrings.loadLocale(this);

		// Get display object
		display = Display.getDisplay(this);

		// If there was an error from loading images.txt then abort
		if (errorMessage != null) {
			// showMessage needs display, which is why an error found earlier is only reported
			// after getDisplay.
			showMessage(errorMessage, null);
			// With puzzleView still null this saves nothing and does not end the MIDlet. The Close
			// command on the error form ends it through destroy().
			destroyApp(true);
			return;
		}

		// Load splash		
		splash = new SplashCanvas(this, display, logo, banner, null, 2000);
		splash.show();

		// Load list of puzzles and their properties
		String[] lines = LocaleStrings.splitLines(LocaleStrings.readResource("puzzles.txt", this));
		if (lines == null || lines.length == 0) {
			showMessage("puzzles.txt file does not exist or its syntax is not correct.", null);
			destroyApp(true);
			return;
		}
		// Parallel arrays: index i in each one describes the puzzle on line i of puzzles.txt.
		columns = new byte[lines.length];
		rows = new byte[lines.length];
		arrowCounts = new byte[lines.length][3];
		puzzleNames = new String[lines.length];
		imageFiles = new String[lines.length];
		arrowFiles = new String[lines.length];
		cursorFiles = new String[lines.length];
		// The loop stops at the first error, because errorMessage is no longer null.
		for (int i = 0; i < puzzleNames.length && errorMessage == null; i++) {
			String[] parts = LocaleStrings.splitCommas(lines[i]);
			// Each line needs exactly 9 comma-separated fields: name, columns, rows, three arrow
			// counts, image, arrow image and cursor image.
			if (parts.length != 9) {
				errorMessage = "Error in puzzles.txt. Offending line: " + lines[i];
				break;
			}
			
			// Get puzzle name
			puzzleNames[i] = parts[0];
			
			// Get puzzle definition
			try {
				// Byte.parseByte accepts only -128 to 127. A larger value throws
				// NumberFormatException and rejects the line.
				columns[i] = Byte.parseByte(parts[1]);
				rows[i] = Byte.parseByte(parts[2]);
				arrowCounts[i][0] = Byte.parseByte(parts[3]);
				arrowCounts[i][1] = Byte.parseByte(parts[4]);
				arrowCounts[i][2] = Byte.parseByte(parts[5]);
			} catch (NumberFormatException e) {
				errorMessage = "Error in puzzles.txt. Offending line: " + lines[i];
				break;
			} 
			
			// Get images
			imageFiles[i] = parts[6];
			arrowFiles[i] = parts[7];
			cursorFiles[i] = parts[8];

			// Try to load images
			try {
				// The images are created only to check that each one exists and decodes. The
				// results are discarded, and System.gc() below frees them before the next puzzle.
				Image.createImage("/" + imageFiles[i]);
				Image.createImage("/" + arrowFiles[i]);
				Image.createImage("/" + cursorFiles[i]);
			}
			catch (IOException e) {
				errorMessage = "Error loading image: " + imageFiles[i] + "-" + 
					arrowFiles[i] + "-" + cursorFiles[i];
			}
			System.gc();
		}

		// Load background image
		if (errorMessage == null)
			try {
				background = Image.createImage("/" + imageList[0]);
			}
			catch (IOException e) {
				errorMessage = "Error loading image: " + imageList[0];
			}

		// If there was an error from loading puzzles.txt then abort
		if (errorMessage != null) {
			showMessage(errorMessage, null);
			destroyApp(true);
			return;
		}
		
		// Load puzzle state and create canvas
		store = new PuzzleStore();
		// The canvas receives the parallel arrays indexed by puzzle.
		puzzleView = new PuzzleCanvas(
			this, store, puzzleNames, imageFiles, arrowFiles, cursorFiles, 
			background, columns, rows, arrowCounts);
		// The next screen is set before the start-up screen becomes dismissable, so it always has
		// a screen to switch to.
		splash.nextScreen = puzzleView;
		
		// Let the start-up screen switch to the puzzle
		splash.setDismissable(true);
	}
	
	/**
	 * Called by the VM each time the player resumes the application.
	 * 
	 * It puts the puzzle canvas on the screen.
	 */
	public void startApp() {
	
		// startApp runs again after every pause. Until notifySplashClosed has run, the start-up
		// screen stays current instead of the puzzle.
		if (puzzleView != null && splashDone)
			display.setCurrent(puzzleView);
		else if (splash != null)
			// The start-up screen was shown before the MIDlet was active: paint it now
			splash.repaint();
	}

	/**
	 * A small hook called by the SplashCanvas class when is being dismissed so we
	 * can remove the reference to it in our MIDlet class. 
	 *
	 * It uses garbage collection to retrieve the memory used by the start-up screen.
	 */
	public void notifySplashClosed() {
	
		// The reference is dropped before System.gc() so the start-up screen's memory can be
		// reclaimed.
		splash = null;
		System.gc();
		splashDone = true;
	}

	/**
	 * Called by the VM each time the player pauses the application.
	 * 
	 * It does nothing.
	 */
	public void pauseApp() {
	}

	/**
	 * Called by the VM each time the application is being destroyed.
	 * 
	 * It saves the state of the game.
	 */
	public void destroyApp(boolean unconditional) {
	
		// puzzleView is null when construction aborted, so then nothing is saved.
		if (puzzleView != null) 
			puzzleView.saveState();
	}

	/**
	 * Exits from the MIDlet.
	 * 
	 * It saves the state and notifies the VM that the MIDlet is destroyed.
	 * 
	 * It is called by the commands on error dialog boxes.
	 */
	public void destroy() {
	
		destroyApp(true);

		// Tell the VM that the MIDlet is destroyed
		notifyDestroyed();
	}

	/**
	 * Procedure to show an informative text about the "about" command.
	 * @param largeImage Whether to prepend the warning text
	 */
	public void showAbout(boolean largeImage) {
	
		showMessage((largeImage ? LocaleStrings.largeImageWarning + 
			LocaleStrings.getAboutText() : LocaleStrings.getAboutText()), puzzleView);
	}

	/**
	 * Method used to put the main puzzle screen in the display.
	 */
	public void showPuzzle() {
	
		// Show puzzle canvas
		display.setCurrent(puzzleView);
	}

	/**
	 * Event received from the puzzle canvas telling the MIDlet that the user
	 * has solved the puzzle. 
	 * 
	 * It will give information about the time used. It will then shuffle the 
	 * puzzle again after asking the PuzzleView object to release some arrays.
	 * 
	 * @param level Difficulty level of the puzzle
	 * @param pack  Index of the puzzle
	 * @param elapsedTime Time, in milliseconds taken to solve the puzzle
	 */
	public void notifySolved(byte level, byte pack, long elapsedTime) {

		// Release arrays
		puzzleView.releaseArrays();
	
		// Puzzle is solved. Reshuffle the cells for the player to solve the puzzle again
		puzzleView.reshuffle();

		// Tell player the time it took to solve the puzzle
		showMessage(LocaleStrings.getSolvedMessage() + 
			formatTime(elapsedTime, LocaleStrings.getTimeUnits()), puzzleView);
	}

	/**
	 * This method creates a nice informative String about how the user solved the puzzle.
	 * Appropriate units are used depending if they solved it within a minute or so.
	 * 
	 * @param elapsedTime Time (in milliseconds) it took the user to solve the puzzle
	 * @param timeUnits Localized units to be attached to the time used
	 */
	public final String formatTime(long elapsedTime, String[] timeUnits) {

		// Convert to seconds
		long elapsedSeconds = elapsedTime / 1000L;	

		// Seconds only
		String secondsText = (elapsedSeconds % 60) + " " + timeUnits[2];
		// Example: 3725000 ms is 3725 s, giving "5" seconds, 62 minutes shown as "2" minutes, and
		// 1 hour. timeUnits must hold hours, minutes and seconds at 0, 1 and 2. Hours are not
		// wrapped.
		if (elapsedSeconds < 60) 
			return secondsText; 
		
		// Minutes and seconds
		long elapsedMinutes = elapsedSeconds / 60;
		String minutesText = (elapsedMinutes % 60) + " " + timeUnits[1] + " " + secondsText;
		if (elapsedMinutes < 60)
			return minutesText; 

		// Hours, minutes and seconds
		long elapsedHours = elapsedMinutes / 60;
		return elapsedHours + " " + timeUnits[0] + " " + minutesText;
	}

	/**
	 * The puzzle canvas has requested to close the application
	 */
	public void exitRequested() {
	
		destroyApp(true);

		// Tell the VM that the MIDlet is destroyed
		notifyDestroyed();
	}
	
	/**
	 * Auxiliary routine to show information to the user in an alert, or in a new
	 * form with a command that closes the application when no next screen is given. 
	 */
	private void showMessage(String message, Displayable next) {
		
		// Create the alert the first time
		if (alert == null) {
			// One Alert is created and reused for every later message.
			alert = new Alert("M-Shift");
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.INFO);
		}
			
		// Show pre-made messages
		alert.setString(message);
		// With a next screen, the alert stays up until dismissed (timeout FOREVER), and then next
		// is shown.
		if (next != null)
			display.setCurrent(alert, next);
		
		// Show error messages 
		else {
			// Put messages in a form
			Form errorForm = new Form("");
			// Without a next screen, the message goes in a form whose only command ends the
			// MIDlet.
			errorForm.append(message);
	
			// Add command to the form to exit the MIDlet
			errorForm.addCommand(new Command("Close", Command.OK, 1));
			errorForm.setCommandListener(new CommandListener() {
				public final void commandAction(Command c, Displayable d) {
					destroy();
				}
			});
			// Show message in form
			display.setCurrent(errorForm);
		}
	}
}
