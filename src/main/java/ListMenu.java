import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An object of this class will show popup menus to the user
 * 
 * It draws a framed list of items in the middle of the screen
 * and passes the chosen item back to the object that owns it. 
 */
public final class ListMenu {
	
	/** Coordinates of the left top corner */
	private int x, y;
	
	/** Maximum number of items in the menu that can be shown at once */
	private int visibleRows = 4;

	/** Pixel height of the lines. Those obtained from querying the font object. */
	private int lineHeight;

	/** Pixel width of the widest item or message */
	private int textWidth;
	
	/** 
	 * Pixel width and height of the screen where the popup
	 * menu is going to be shown. We need to know so that we
	 * can draw the popup in the middle of the screen.
	 */
	private int screenWidth, screenHeight;

	/** 
	 * Pixel width and height of the popup menu. This is different 
	 * to the textWidth since the popup must be framed. 
	 */
	private int totalWidth, totalHeight;
	
	/** 
	 * Size in pixels of space between the edges of the popup
	 * and its frame 
	 */
	private byte padding = 2;
	
	/** Thickness of the frame around the popup menu */
	private byte borderWidth = 2; 

	/** 
	 * Size of the gap between the menu and the borders 
	 * of the popup menus. 
	 */
	private byte gap = 2; 
	
	/** Background color */
	private int fillColor = 0xff;
		
	/** Text color */
	private int borderColor = 0x44;
		
	/** Color being used before entering the menu */
	private int savedColor;

	/** 
	 * Used when painting label menu items to know how many pixels 
	 * we need to put before the text of every item. 
	 */
	private int prefixWidth, prefixOffset; // Positions in the x axis
	
	/** Currently selected item */
	private byte selected;
	
	/** Item whose label shows the letter X before it */
	private byte marker;
	
	/** If true then the menu draws a bullet before the labels */
	private boolean numbered = false;
	
	/** String array with all the items of the menu */
	private String[] items;
	
	/** The graphics object being used */
	private Graphics graphics;

	/** The font object that has to be used */
 	private Font font; 
 	
	/**  Font being used before entering the menu */
	private Font savedFont;

	/** A reference to the object that started the menu action */
	private PuzzleCanvas owner;

	/** 
	 * Constructor that takes 5 parameters. 
	 * 
	 * @param g The graphics object to be used 
	 * @param f The font object that has to be used
	 * @param w Width of the screen
	 * @param h Height of the screen
	 * @param p The canvas that owns the menu
	 */
	public ListMenu(Graphics g,Font f,int w,int h,PuzzleCanvas p) {
	
		// Save owner
		owner = p;

		// Save a reference
		graphics = g;
		font = f;
		screenWidth = w;
		screenHeight = h;

		// Save height of given font
		lineHeight = font.getHeight();
		
		// Provide a default value just in case
		if (lineHeight < 0) 
			lineHeight = 20;
	}
	
	/**
	 * This method is used to change the items of the menu. 
	 * 
	 * Empty items are allowed. 
	 * 
	 * They painted as short blank rows on the popup.
	 * 
	 * @param newItems An array of string items. Must not be null or have length zero.
	 */
	public final void setItems(String[] newItems) {
		
		// Save new items
		items = newItems;

		// Plain list without bullets. layout() also resets the selection to the first item and
		// repaints the popup at once, so setItems draws as well as stores.
		layout(false);
	}

	/**
	 * This method is used to change the items of the menu while marking one of them.
	 * 
	 * Empty items are allowed. They are painted as short blank rows on the popup.
	 * It is used, for example, to create a popup menu with a list of puzzles to 
	 * choose from. A pre-defined string is used to point which one the user has selected.
	 * 
	 * @param newItems An array of string items. Must not be null or have length zero.
	 * @param selected A value that indicates which item must be marked
	 */
	public final void setItemsWithSelection(String[] newItems, byte selected) {
		// Save new items
		items = newItems;

		// Index of the item drawn with "(X". drawItem compares it with each item's position, so it
		// is the item index, not a row on screen.
		marker = selected;
		layout(true);
	}

	/**
	 * Recomputes the popup geometry from the current items and font, then paints. With padding,
	 * borderWidth and gap all 2, the popup is 12 pixels wider and taller than its text area.
	 */
	private void layout(boolean useNumbers) {
		
		numbered = useNumbers;
		
		// Compute size of elements used to drawn the bullet of every menu item		
		prefixWidth = font.stringWidth("(X");
		// prefixOffset is the width of "(X) ". The last item in a numbered menu has no bullet and
		// starts at this offset, so its text lines up with the other labels.
		prefixOffset = prefixWidth + font.stringWidth(") ");
	
		// Compute width of the texts
		textWidth = 0;
		// The widest label sets textWidth. In a numbered menu the bullet width is added after this
		// loop.
		for (int i = 0; i < items.length; i++) 
			if (font.stringWidth(items[i]) > textWidth)
				textWidth = font.stringWidth(items[i]);
			
		// If we are using numbers for every item then make space for them
		if (numbered)
			textWidth += prefixWidth + font.stringWidth(") ");

		// Add 20 pixels to the widest text if there is room for it
		if (textWidth < screenWidth - 30) 
			textWidth += 20;

		// Show at most 4 lines at a time
		if (items.length < 4)
			visibleRows = items.length;
		else
			visibleRows = 4;
			
		// Compute width and height of the area of the menu
		totalWidth = 2 * (padding + borderWidth + gap) + textWidth;
		// Centred with integer division, e.g. screen 176 and totalWidth 112 gives x = 32. A popup
		// wider than the screen gets a negative x.
		x = (screenWidth - totalWidth) / 2;
		// For example, 4 rows of 15 pixels give 60 + 12 = 72 pixels.
		totalHeight = 2 * (padding + borderWidth + gap) + visibleRows * lineHeight;
		y = (screenHeight - totalHeight) / 2;
		
		// Get current font and color from given graphics object
		savedFont = graphics.getFont();
		// Font and color are captured here so FIRE can restore them before control goes back to
		// the owner, which keeps drawing with the same Graphics.
		savedColor = graphics.getColor();
		
		// Make first row visible and paint the menu
		selected = 0;
		// The selection always restarts at the first item whenever the items change.
		paint((byte) 0, selected);
	}

	/**
	 * Handles the user pressing the up and down buttons to scroll on the menu
	 * and the fire button to choose an item.
	 * 
	 * @param keyCode The value of key
	 */
	public final void handleKey(int keyCode) {
		
		// Find out what this key does in the game
		switch (owner.getGameAction(keyCode)) {
		case Canvas.UP:
			// The selected item is always painted on the top row: paint gets zero rows above it
			// and the selection as the first visible item. The list rotates while the highlight
			// stays in place. UP from the first item wraps to the last.
			selected--;
			if (selected < 0) 
				selected = (byte) (items.length - 1);
			
			// Show current screen with the new selected item
			paint((byte)0, selected);
			break;

		case Canvas.DOWN:
			selected++;
			// DOWN from the last item wraps to the first.
			if (selected >= items.length)
				selected = 0;

			// Show current screen with the new selected item
			paint((byte)0, selected);
			break;

		// Only UP, DOWN and FIRE do anything. Every other game action is ignored.
		case Canvas.FIRE:
			// Set the font and color of the GC object back to what they were before
			// entering the popup menu
			graphics.setFont(savedFont);
			graphics.setColor(savedColor);
						
			// Pass the selected item to the owner
			owner.handleInput(selected);
		}
	}

	/**
	 * This method paints a rectangle over the screen with the same color of the background
	 * and draws the menu on top of it.
	 * 
	 * The menu 'knows' where it should be in the display and how large it should be based
	 * on the parameters provided to the constructor.
	 * 
	 * @param rows Number of rows painted above the highlighted one
	 * @param firstVisible Item that needs to be shown first
	 */
	public final void paint(byte rows, byte firstVisible) {
		
		// Make sure that we are not showing more rows than those available
		if (rows < 0) 
			rows = 0;
		else if (rows >= visibleRows) 
			rows = (byte) visibleRows;

		// Set fill color and paint a filled rectangle
		graphics.setColor(fillColor);
		// Filling the whole popup first clears the rows painted by the previous call.
		graphics.fillRect(x, y, totalWidth, totalHeight);

		// Draw a border along the perimeter of the menu
		graphics.setColor(borderColor);
		// Each pass draws a rectangle one pixel further in, giving a frame borderWidth pixels
		// thick. drawRect covers width + 1 pixels, hence the -1. With totalWidth 112, the outer
		// rectangle spans x+2 to x+109, leaving 2 pixels of padding on each side.
		for (int i = 0; i < borderWidth; i++)
			graphics.drawRect( 
				x + padding + i, 
				y + padding + i, 
				totalWidth - 2 * (padding + i) - 1, 
				totalHeight - 2 * (padding + i) - 1);

		// Position of the first row and index of the first item
		int yTemp = y + padding + borderWidth + gap;
		// Indexes taken modulo items.length wrap past the last item back to the first, so the rows
		// after the selection continue from the top of the list.
		int next = firstVisible;
		
		// Set the font of the menu
		graphics.setFont(font);
		
		// Paint first items on top
		for (int i = 0; i < rows; i++) {
			drawItem( 
				items[next % items.length], x + padding + borderWidth + gap, 
				yTemp, next % items.length);
			yTemp += lineHeight;
			next++;
		}
		
		// Draw the rectangle across the line that is highlighted
		graphics.fillRect(x + padding + borderWidth + gap, yTemp, textWidth, lineHeight);

		// Draw the item that is highlighted
		graphics.setColor(fillColor);
		// The bar above was filled in borderColor, so drawing this label in fillColor shows the
		// highlighted row in inverted colors.
		drawItem(
			items[next % items.length], x + padding + borderWidth + gap, 
			yTemp, next % items.length);
		yTemp += lineHeight;
		next++;

		// Repaint the labels in the list after the highlighted row
		graphics.setColor(borderColor);
		// When rows is below visibleRows, this loop paints the rest: rows + 1 + (visibleRows -
		// rows - 1) = visibleRows rows in all.
		for (int i = rows + 1; i < visibleRows; i++) { 
			drawItem(
				items[next % items.length], x + padding + borderWidth + gap, 
				yTemp, next % items.length);
			yTemp += lineHeight;
			next++;
		}

		// Show graphics in the screen
		owner.flushGraphics();
	}

	/**
	 * A method to draw a string onscreen. 
	 * 
	 * It will draw the string and prepend a bullet to it, if the menu is set
	 * to use them.
	 * 
	 * @param item
	 * @param x
	 * @param y
	 * @param number
	 */
	private void drawItem(String item,int x,int y,int number) {
		// Draw item if the menu is not using numbered items
		if (!numbered) {
			// LEFT | TOP anchoring makes y the top of the row, matching the rows stepped by
			// lineHeight in paint.
			graphics.drawString(item, x, y, Graphics.LEFT | Graphics.TOP);
		}
		// Leave space for the blank or the 'X' if this is not the last item
		else {
			// The last item of a numbered menu gets no bullet, only the indent.
			if (number == items.length - 1)
				graphics.drawString(item, x + prefixOffset, y, Graphics.LEFT | Graphics.TOP); 
			else {
				// "(" is narrower than "(X", but ") " is always drawn at prefixWidth, so the
				// closing brackets line up whether or not the X is shown.
				graphics.drawString((number == marker ? "(X" : "("), x, y, Graphics.LEFT | Graphics.TOP);
				graphics.drawString(") " + item, x + prefixWidth, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
}
