import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Class to load, save and recover the state of the game. 
 */
public final class PuzzleStore {

	/** Number of characters used to save the value of the time. */
	private static final int timeDigits = Long.toString(Long.MAX_VALUE).length();
	
	/** Size of the header record: four state bytes followed by the time digits. */
	private static final int headerSize = 4 + timeDigits;

	/** Reference to record store that is used to load and save the game */
	private RecordStore store = null;

	/** Difficulty level being played when the game was saved */
	public byte level = 0;
	
	/** Index of the puzzle being played when the game was saved */ 
	public byte pack = 0;
	
	/** Board size */
	public byte columns, rows;
	
	/** Game matrices: the arrow tiles now and at the start of the puzzle */
	public byte[][] tiles = null, savedTiles = null;
	
	/** Index matrices: the picture piece in every cell now and at the start of the puzzle */
	public int[][] tileSlots = null, savedSlots = null;
	
	/** Time saved with the game */
	public long elapsedTime = 0L;	
	
	/** Flag to know if the game was successfully loaded when initializing */ 
	public boolean loaded = false;

	/**
	 * Constructor. 
	 * 
	 * It will try to reconstruct the board and everything else that is needed to
	 * bring the game to same state it in which it was at the time the game was
	 * stopped. 
	 */ 
	public PuzzleStore() {
	
		// Attempt to load previous game settings
		try {
			// Passing true creates the "puzzle" store when it does not exist yet.
			store = RecordStore.openRecordStore("puzzle", true);
	
			// If there are no records available then use default settings  
			if (store.getNumRecords() == 0) 
				return;
	
			// Read the header record
			byte[] header = new byte[store.getRecordSize(1)];
			// Fixed record IDs: 1 header, 2 savedSlots, 3 tileSlots, 4 savedTiles, 5 tiles. Any
			// early return below leaves loaded false, and fields set so far keep their values.
			try {
				store.getRecord(1, header, 0);
			} catch (ArrayIndexOutOfBoundsException arrException) {
				// If failed to extract header data then save command will overwrite it
				return;
			}
			
			// Set state vars
			columns = header[0];
			rows = header[1];
			level = header[2];
			pack = header[3];

			// Set time (it is saved with a fixed number of digits)
			try {
				// The time occupies timeDigits characters starting at offset 4, padded with
				// leading zeros by padNumber. Text that does not parse resets the time to 0.
				elapsedTime = Long.parseLong(new String(header, 4, timeDigits));
			} catch (NumberFormatException numFormExcep) {
				// If the time failed to load then set it to 0
				elapsedTime = 0L;
			}

			// Recover matrices and indexes
			savedSlots = new int[columns][rows];
			byte[] bytes;
			// Two bytes per cell, so a record of the wrong size stops loading.
			if (store.getRecordSize(2) != 2 * columns * rows) { 
				return;
			}
			bytes = new byte[2 * columns * rows];
			try {
				store.getRecord(2, bytes, 0);
			} catch (ArrayIndexOutOfBoundsException arrException) {
				return;
			}
			// Cells are stored row by row. Each slot is decoded as first byte * columns + second
			// byte, e.g. with 4 columns bytes 2 and 1 give slot 9.
			for (byte y = 0; y < rows; y++) 
				for (byte x = 0; x < columns; x++) 
					savedSlots[x][y] = 
						bytes[2 * (y * columns + x)] * columns +
						bytes[2 * (y * columns + x) + 1];

			tileSlots = new int[columns][rows];
			if (store.getRecordSize(3) != 2 * columns * rows) { 
				return;
			}
			bytes = new byte[2 * columns * rows];
			try {
				store.getRecord(3, bytes, 0);
			} catch (ArrayIndexOutOfBoundsException arrException) {
				// If failed to extract data abort loading procedure
				return;
			}
			for (byte y = 0; y < rows; y++) 
				for (byte x = 0; x < columns; x++) 
					tileSlots[x][y] = 
						bytes[2 * (y * columns + x)] * columns +
						bytes[2 * (y * columns + x) + 1];

			savedTiles = new byte[columns][rows];
			// One byte per cell for the tile matrices.
			if (store.getRecordSize(4) != columns * rows) { 
				return;
			}
			bytes = new byte[columns * rows];
			try {
				store.getRecord(4, bytes, 0);
			} catch (ArrayIndexOutOfBoundsException arrException) {
				// If failed to extract data abort loading procedure
				return;
			}
			for (byte y = 0; y < rows; y++) 
				for (byte x = 0; x < columns; x++) 
					savedTiles[x][y] = bytes[y * columns + x];

			tiles = new byte[columns][rows];
			if (store.getRecordSize(5) != columns * rows) { 
				return;
			}
			bytes = new byte[columns * rows];
			try {
				store.getRecord(5, bytes, 0);
			} catch (ArrayIndexOutOfBoundsException arrException) {
				// If failed to extract data abort loading procedure
				return;
			}
			for (byte y = 0; y < rows; y++) 
				for (byte x = 0; x < columns; x++) 
					tiles[x][y] = bytes[y * columns + x];
		} catch (RecordStoreNotFoundException notFoundException) {
			return;
		} catch (RecordStoreFullException fullException) {
			return;
		} catch (RecordStoreException recordStoreException) {
			return;
		}
		
		// Everything was loaded
		loaded = true;
	}

	/**
	 * Method to save the state of the game. 
	 */
	public final void save(
		byte level, byte pack, byte columns, byte rows, 
		int[][] savedSlots, int[][] tileSlots, byte[][] savedTiles, byte[][] tiles,
		long elapsedTime) {
	
		// Try to get handle on puzzle file if not opened already
		if (store == null) {
			// Opened here when the constructor could not open the store.
			try {
				store = RecordStore.openRecordStore("puzzle", true);
			} catch (RecordStoreNotFoundException notFoundException) {
				return;
			} catch (RecordStoreFullException fullException) {
				return;
			} catch (RecordStoreException recordStoreException) {
				return;
			}
		} 
		
		// Write a permanent header containing state variables:
		// a 4 byte area and a fixed-width area for saving the time
		byte[] header = new byte[headerSize];
		// Header layout: columns, rows, level and pack in bytes 0 to 3, then the time digits. Its
		// size is 4 + 19 = 23, since Long.MAX_VALUE has 19 digits.
		header[0] = columns;
		header[1] = rows;
		header[2] = level;
		header[3] = pack;
		// Padding makes the digits exactly timeDigits long, e.g. 1234 becomes sixteen zeros
		// followed by 1234. The arraycopy of timeDigits bytes relies on that length.
		String numberString = padNumber(Long.toString(elapsedTime));
		System.arraycopy(numberString.getBytes(), 0, header, 4, timeDigits);
		try {
			// A store with fewer records gets this one appended. Adding records in order 1 to 5 to
			// a new store gives them the IDs that the constructor reads.
			if (store.getNumRecords() < 1) 
				store.addRecord(header, 0, header.length);
			else 
				store.setRecord(1, header, 0, header.length);
		} catch (RecordStoreException recordStoreException) {
			// Header hasn't been saved but game continues
		}

		// Save indexes
		byte[] full = new byte[2 * columns * rows];
		for (byte y = 0; y < rows; y++) {
			for (byte x = 0; x < columns; x++) {
				// Each slot is split into quotient and remainder by columns, e.g. slot 9 with 4
				// columns becomes bytes 2 and 1. Both values must fit in a signed byte.
				full[2 * (y * columns + x)] = (byte) (savedSlots[x][y] / columns);
				full[2 * (y * columns + x) + 1] = (byte) (savedSlots[x][y] % columns);
			}
		}

		try {
			if (store.getNumRecords() < 2) 
				store.addRecord(full, 0, full.length);
			else 
				store.setRecord(2, full, 0, full.length);
		} catch (RecordStoreException recordStoreException) {
			// Game state hasn't been saved but game continues
		}
		
		// tileSlots uses the same two-byte encoding and goes to record 3.
		full = new byte[2 * columns * rows];
		for (byte y = 0; y < rows; y++) {
			for (byte x = 0; x < columns; x++) {
				full[2 * (y * columns + x)] = (byte) (tileSlots[x][y] / columns);
				full[2 * (y * columns + x) + 1] = (byte) (tileSlots[x][y] % columns);
			}
		}
		try {
			if (store.getNumRecords() < 3) 
				store.addRecord(full, 0, full.length);
			else 
				store.setRecord(3, full, 0, full.length);
		} catch (RecordStoreException recordStoreException) {
			// Game state hasn't been saved but game continues
		}

		// Save contents of the static puzzle
		full = new byte[columns * rows];
		// savedTiles is stored one byte per cell, row by row, as record 4.
		for (byte y = 0; y < rows; y++) 
			for (byte x = 0; x < columns; x++) 
				full[y * columns + x] = savedTiles[x][y];

		try {
			if (store.getNumRecords() < 4) 
				store.addRecord(full, 0, full.length);
			else 
				store.setRecord(4, full, 0, full.length);
		} catch (RecordStoreException recordStoreException) { }

		// Save contents of moving puzzle
		full = new byte[columns * rows];
		// The moving tiles go to record 5 in the same layout.
		for (byte y = 0; y < rows; y++) 
			for (byte x = 0; x < columns; x++) 
				full[y * columns + x] = tiles[x][y];

		try {
			if (store.getNumRecords() < 5) 
				store.addRecord(full, 0, full.length);
			else 
				store.setRecord(5, full, 0, full.length);
		} catch (RecordStoreException recordStoreException) { }
	}

	// Auxiliary function to pad a string representing a number with zeros at its left.
	public final String padNumber(String n) {
		String result = n;
		// Strings already timeDigits long or longer are returned unchanged.
		int padding = timeDigits - n.length();
		for (int i = 0; i < padding; i++)
			result = "0" + result;
		return result;
	}
}
