/*
 * Runs a sliding picture puzzle on a full-screen game canvas. The picture is cut into a grid of
 * pieces, and some cells carry arrow tiles; pressing fire on an arrow rotates the whole row,
 * column or diagonal through it one cell along the arrow. tileSlots holds which piece sits in each
 * cell, cellCol and cellRow hold the inverse map, and tiles holds the arrow kind per cell, so
 * every move must update all three together. A level is built by placing arrows on the solved
 * picture and sliding lines against them, and that starting layout is copied so it can be
 * restored. The mode field routes keys to play, to one of four ListMenu screens or to the solved
 * picture, and drawing copies from an offscreen tiled background with flushGraphics after each
 * change.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PuzzleCanvas extends GameCanvas implements CommandListener {

    // Slide direction per tile kind (index 0 means no direction)
    private static final byte[] dirX = {0, 0, 1, 1, 1, 0, -1, -1, -1};
    /**
     * Kinds 1 to 8 go clockwise from up on screen: kind 1 is (0,-1) up, kind 3 is (1,0) right,
     * kind 5 is (0,1) down and kind 7 is (-1,0) left, with the even kinds on the diagonals between
     * them.
     */
    private static final byte[] dirY = {0, -1, -1, 0, 1, 1, 1, 0, -1};

    /**
     * Moment play began, shifted back by any saved elapsed time so that the time reported on
     * solving includes earlier sessions.
     */
    private long startTime;

    private MShift midlet;
    private PuzzleStore store;
    private ListMenu menu;
    private Image background;
    private Image backBuffer;
    private Image pieces;
    private Image overlay;
    private Image cursor;
    private String[] imageNames;
    private String[] overlayNames;
    private String[] cursorNames;
    private Random random;

    /**
     * Inverse of tileSlots: for piece index p, cellCol[p] and cellRow[p] give the cell where that
     * piece now sits.
     */
    private byte[] cellCol;
    private byte[] cellRow;
    /**
     * Grid width and height per pack, indexed by pack; the board arrays are sized from the current
     * pack's entries.
     */
    private byte[] columns;
    private byte[] rows;
    /**
     * Arrow kind on each cell, indexed [col][row]; 0 is a plain cell, and 1 to 8 index dirX and
     * dirY.
     */
    private byte[][] tiles;
    /**
     * Number of arrows to place, indexed [pack][level].
     */
    private byte[][] arrowCounts;
    /**
     * Copies of tiles and tileSlots as they were right after shuffling, used by restoreState to
     * restart the level.
     */
    private byte[][] savedTiles;

    /**
     * Piece index held by each cell, indexed [col][row]. Piece p belongs at column p % columns and
     * row p / columns, so the board is solved when every cell holds its own row-major index.
     */
    private int[][] tileSlots;
    private int[][] savedSlots;

    private byte level;
    private byte pack;
    /**
     * Input state: 0 play, 1 game menu, 2 main menu, 3 level menu, 4 pack menu, 5 solved picture
     * waiting for a key.
     */
    private byte mode;

    private byte cursorCol;
    private byte cursorRow;
    /**
     * Cell offsets, relative to the cursor cell, of the range of cells the cursor image overlaps;
     * both are 0 when the cursor fits inside one cell.
     */
    private byte clipMinCol;
    private byte clipMaxCol;
    private byte clipMinRow;
    private byte clipMaxRow;

    private int screenWidth;
    private int screenHeight;
    /**
     * Screen position of the grid's top-left corner, chosen to centre the grid.
     */
    private int boardX;
    private int boardY;
    /**
     * Top-left of the grid's area inside the pieces image, centring it when the image is larger
     * than the grid.
     */
    private int pieceX;
    private int pieceY;
    private int cellW;
    private int cellH;
    /**
     * Position of the cursor image inside its cell; it is negative when the cursor is larger than
     * a cell.
     */
    private int offsetX;
    private int offsetY;
    private int packCount;

    /**
     * Pack names plus one trailing entry taken from the last game menu item, so the pack menu has
     * one more item than there are packs.
     */
    private String[] menuLabels;

    /**
     * Set when the pieces image is at least as large as the screen on either axis and the cell
     * size is taken from the screen instead; it is passed on to the about screen.
     */
    private boolean scaled = false;

    public PuzzleCanvas(MShift m, PuzzleStore ps,
            String[] names, String[] images, String[] overlays, String[] cursors,
            Image bg, byte[] cols, byte[] rowCounts, byte[][] arrowCounts) {
        super(false);
        setFullScreenMode(true);
        setCommandListener(this);
        midlet = m;
        store = ps;
        imageNames = images;
        overlayNames = overlays;
        cursorNames = cursors;
        packCount = images.length;
        columns = cols;
        rows = rowCounts;
        this.arrowCounts = arrowCounts;
        menuLabels = new String[names.length + 1];
        System.arraycopy(names, 0, menuLabels, 0, names.length);
        menuLabels[names.length] = LocaleStrings.getMenuItems()[LocaleStrings.getMenuItems().length - 1];
        background = bg;
        this.random = new Random(System.currentTimeMillis());
        screenWidth = getWidth();
        screenHeight = getHeight();
        boolean needNewLevel = false;
        // A saved game is resumed only when its pack still exists and its grid size matches that
        // pack's current size; otherwise a fresh first level is built.
        if (ps.loaded) {
            level = ps.level;
            pack = ps.pack;
            if (pack >= packCount || ps.columns != columns[pack] || ps.rows != rows[pack]) {
                needNewLevel = true;
            }
            if (!needNewLevel) {
                tileSlots = ps.tileSlots;
                savedSlots = ps.savedSlots;
                tiles = ps.tiles;
                savedTiles = ps.savedTiles;
                cellCol = new byte[columns[pack] * rows[pack]];
                cellRow = new byte[columns[pack] * rows[pack]];
                // The inverse piece-to-cell map is not taken from the store, so it is rebuilt here
                // from the restored tileSlots.
                for (byte ci = 0; ci < columns[pack]; ci++) {
                    for (byte ri = 0; ri < rows[pack]; ri++) {
                        cellCol[tileSlots[ci][ri]] = ci;
                        cellRow[tileSlots[ci][ri]] = ri;
                    }
                }
                startTime = System.currentTimeMillis() - ps.elapsedTime;
                loadAssets();
            }
        } else {
            needNewLevel = true;
        }
        if (needNewLevel) {
            startFirstLevel();
        }
        cursorCol = 0;
        cursorRow = 0;
        mode = 0;
        // The menu shares this canvas's graphics and screen size.
        menu = new ListMenu(getGraphics(), Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), getWidth(), getHeight(), this);
        // buildBackground also calls loadAssets, so cell sizes and offsets are recomputed for the
        // current pack at the end of construction.
        buildBackground();
    }

    /**
     * Tiles the background image across an offscreen buffer the size of the screen. The loops run
     * while a tile's left or top edge is still on screen, so the last row and column may hang past
     * the edge. Drawing copies from this buffer to erase.
     */
    private void buildBackground() {
        byte bx = 0;
        byte by = 0;
        backBuffer = Image.createImage(screenWidth, screenHeight);
        int bgW = background.getWidth();
        int bgH = background.getHeight();
        Graphics g = backBuffer.getGraphics();
        while (by * bgH <= screenHeight) {
            bx = 0;
            while (bx * bgW <= screenWidth) {
                g.drawImage(background, bx * bgW, by * bgH, Graphics.TOP | Graphics.LEFT);
                bx++;
            }
            by++;
        }
        loadAssets();
    }

    /**
     * Loads the current pack's pieces, overlay and cursor images and derives the cell size, board
     * placement and cursor clip range from them. For example, a 176-pixel-wide screen, a
     * 120-pixel-wide pieces image and 4 columns give cellW 30, boardX (176-120)/2 = 28 and pieceX
     * 0. An image 200 pixels wide would instead give cellW 176/4 = 44, pieceX 12 and set scaled,
     * and the grid then uses only the centre 176 pixels of the image.
     */
    private void loadAssets() {
        try {
            pieces = Image.createImage("/" + imageNames[pack]);
            overlay = Image.createImage("/" + overlayNames[pack]);
            cursor = Image.createImage("/" + cursorNames[pack]);
        } catch (IOException e) {
        }
        if (pieces.getWidth() < screenWidth) {
            cellW = pieces.getWidth() / columns[pack];
        } else {
            cellW = screenWidth / columns[pack];
            scaled = true;
        }
        if (pieces.getHeight() < screenHeight) {
            cellH = pieces.getHeight() / rows[pack];
        } else {
            cellH = screenHeight / rows[pack];
            scaled = true;
        }
        boardX = (screenWidth - cellW * columns[pack]) / 2;
        boardY = (screenHeight - cellH * rows[pack]) / 2;
        pieceX = (pieces.getWidth() - cellW * columns[pack]) / 2;
        pieceY = (pieces.getHeight() - cellH * rows[pack]) / 2;
        offsetX = (cellW - cursor.getWidth()) / 2;
        offsetY = (cellH - cursor.getHeight()) / 2;
        if (offsetX >= 0) {
            clipMinCol = 0;
            clipMaxCol = 0;
        } else {
            // With a 20-pixel cell and a 30-pixel cursor, offsetX is -5, clipMinCol is
            // (-5-20+1)/20 = -1 (integer division truncates toward zero), and clipMaxCol is
            // (-5+30-1)/20 = 1. Erasing the cursor therefore repaints one cell on either side.
            clipMinCol = (byte) ((offsetX - cellW + 1) / cellW);
            clipMaxCol = (byte) ((offsetX + cursor.getWidth() - 1) / cellW);
        }
        if (offsetY >= 0) {
            clipMinRow = 0;
            clipMaxRow = 0;
        } else {
            clipMinRow = (byte) ((offsetY - cellH + 1) / cellH);
            clipMaxRow = (byte) ((offsetY + cursor.getHeight() - 1) / cellH);
        }
    }

    /**
     * Repaints the whole screen: first the background buffer, then each piece, looked up by its
     * home column ci and row ri. For each piece it draws the arrow overlay of the cell the piece
     * now occupies, then the piece's part of the picture at that cell. Overlay frame k starts at x
     * = k * cellW in the overlay image.
     */
    private void drawBoard() {
        Graphics g = getGraphics();
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (byte ci = 0; ci < columns[pack]; ci++) {
            for (byte ri = 0; ri < rows[pack]; ri++) {
                // ci + ri * columns is the piece index, so cellCol and cellRow give the cell where
                // that piece is now.
                byte kind = tiles[cellCol[ci + ri * columns[pack]]][cellRow[ci + ri * columns[pack]]];
                if (kind > 0) {
                    g.drawRegion(overlay, kind * cellW, 0, cellW, cellH, 0,
                            boardX + cellCol[ci + ri * columns[pack]] * cellW,
                            boardY + cellRow[ci + ri * columns[pack]] * cellH, Graphics.TOP | Graphics.LEFT);
                }
                g.drawRegion(pieces, pieceX + ci * cellW, pieceY + ri * cellH, cellW, cellH, 0,
                        boardX + cellCol[ci + ri * columns[pack]] * cellW,
                        boardY + cellRow[ci + ri * columns[pack]] * cellH, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the cursor over the current cell.
     */
    private void refresh() {
        paintView(true);
    }

    /**
     * With highlight true, draws the cursor at the cursor cell. With false, erases it: copies the
     * background under the cursor image's screen rectangle, clipped to the screen, then repaints
     * each cell in the clip range around the cursor, clamped to the grid. Both cases end with
     * flushGraphics.
     */
    private void paintView(boolean highlight) {
        Graphics g = getGraphics();
        if (highlight) {
            g.drawRegion(cursor, 0, 0, cursor.getWidth(), cursor.getHeight(), 0,
                    cursorCol * cellW + offsetX + boardX, cursorRow * cellH + offsetY + boardY, Graphics.TOP | Graphics.LEFT);
        } else {
            byte minC = (byte) Math.max(0, cursorCol + clipMinCol);
            byte minR = (byte) Math.max(0, cursorRow + clipMinRow);
            byte maxC = (byte) Math.min(columns[pack] - 1, cursorCol + clipMaxCol);
            byte maxR = (byte) Math.min(rows[pack] - 1, cursorRow + clipMaxRow);
            int clipX = cursorCol * cellW + offsetX + boardX;
            int clipY = cursorRow * cellH + offsetY + boardY;
            int clipW = cursor.getWidth();
            int clipH = cursor.getHeight();
            // Clamping the rectangle to the screen keeps drawRegion's source area inside the
            // screen-sized backBuffer.
            if (clipX < 0) {
                clipW += clipX;
                clipX = 0;
            }
            if (clipY < 0) {
                clipH += clipY;
                clipY = 0;
            }
            if (clipW + clipX > screenWidth) {
                clipW = screenWidth - clipX;
            }
            if (clipH + clipY > screenHeight) {
                clipH = screenHeight - clipY;
            }
            g.drawRegion(backBuffer, clipX, clipY, clipW, clipH, 0, clipX, clipY, Graphics.TOP | Graphics.LEFT);
            for (byte ci = minC; ci <= maxC; ci++) {
                for (byte ri = minR; ri <= maxR; ri++) {
                    paintCell(ci, ri);
                }
            }
        }
        flushGraphics();
    }

    /**
     * Redraws one cell from its background, arrow overlay and piece. The piece's source area comes
     * from its home position, with piece p at column p % columns and row p / columns; with 4
     * columns, for example, piece 6 is taken from column 2, row 1.
     */
    private void paintCell(byte col, byte row) {
        Graphics g = getGraphics();
        g.drawRegion(backBuffer, boardX + col * cellW, boardY + row * cellH, cellW, cellH, 0,
                boardX + col * cellW, boardY + row * cellH, Graphics.TOP | Graphics.LEFT);
        if (tiles[col][row] > 0) {
            g.drawRegion(overlay, tiles[col][row] * cellW, 0, cellW, cellH, 0,
                    boardX + col * cellW, boardY + row * cellH, Graphics.TOP | Graphics.LEFT);
        }
        g.drawRegion(pieces, pieceX + tileSlots[col][row] % columns[pack] * cellW,
                pieceY + tileSlots[col][row] / columns[pack] * cellH, cellW, cellH, 0,
                boardX + col * cellW, boardY + row * cellH, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Level 0 of pack 0.
     */
    private void startFirstLevel() {
        generateLevel((byte) 0, (byte) 0);
    }

    /**
     * Builds a new random layout for the current level and pack and restarts the clock.
     */
    public final void reshuffle() {
        generateLevel(level, pack);
    }

    /**
     * Puts back the layout saved just after shuffling and rebuilds the inverse map; the caller
     * repaints.
     */
    public final void restoreState() {
        for (byte ci = 0; ci < columns[pack]; ci++) {
            for (byte ri = 0; ri < rows[pack]; ri++) {
                tiles[ci][ri] = savedTiles[ci][ri];
                tileSlots[ci][ri] = savedSlots[ci][ri];
                cellCol[tileSlots[ci][ri]] = ci;
                cellRow[tileSlots[ci][ri]] = ri;
            }
        }
    }

    /**
     * Builds a new level. It resets the clock and cursor, reloads the pack's images and lays the
     * pieces in solved order with no arrows. It then places the arrows, shuffles, and saves that
     * layout as the restart point. The board arrays are newly allocated each time, since packs may
     * differ in size.
     */
    private void generateLevel(byte difficulty, byte packIdx) {
        startTime = System.currentTimeMillis();
        level = difficulty;
        pack = packIdx;
        cursorCol = 0;
        cursorRow = 0;
        int totalSlots = columns[pack] * rows[pack];
        loadAssets();
        tileSlots = new int[columns[pack]][rows[pack]];
        tiles = new byte[columns[pack]][rows[pack]];
        savedSlots = new int[columns[pack]][rows[pack]];
        savedTiles = new byte[columns[pack]][rows[pack]];
        cellCol = new byte[totalSlots];
        cellRow = new byte[totalSlots];
        for (int ai = 0; ai < cellCol.length; ai++) {
            cellCol[ai] = (byte) (ai % columns[pack]);
            cellRow[ai] = (byte) (ai / columns[pack]);
            tileSlots[cellCol[ai]][cellRow[ai]] = ai;
            tiles[cellCol[ai]][cellRow[ai]] = 0;
        }
        int placed = 0;
        // Arrows go on distinct cells with a random kind from 1 to 8. This loop ends only once
        // that many empty cells have been found, so the count must not exceed the number of cells.
        while (placed < arrowCounts[pack][level]) {
            int slot = random.nextInt(totalSlots);
            byte col = (byte) (slot % columns[pack]);
            byte row = (byte) (slot / columns[pack]);
            if (tiles[col][row] == 0) {
                tiles[col][row] = (byte) (random.nextInt(8) + 1);
                placed++;
            }
        }
        // Shuffles by sliding the line through a random arrow cell against its arrow, four times
        // per arrow; the whole batch repeats if the board comes out solved.
        do {
            int moved = 0;
            while (moved < 4 * arrowCounts[pack][level]) {
                int slot = random.nextInt(totalSlots);
                byte col = (byte) (slot % columns[pack]);
                byte row = (byte) (slot / columns[pack]);
                if (tiles[col][row] != 0) {
                    slideLine(col, row, true);
                    moved++;
                }
            }
        } while (isSolved());
        // Copies the start layout for restoreState and saveState.
        for (byte ci = 0; ci < columns[pack]; ci++) {
            for (byte ri = 0; ri < rows[pack]; ri++) {
                savedTiles[ci][ri] = tiles[ci][ri];
                savedSlots[ci][ri] = tileSlots[ci][ri];
            }
        }
    }

    /**
     * A player move slides the line along the arrow's own direction.
     */
    private void slideTile(byte col, byte row) {
        slideLine(col, row, false);
    }

    // Rotates the whole line through (col, row) by one cell in the tile's direction
    // (reversed when shuffling).
    private void slideLine(byte col, byte row, boolean silent) {
        // The line through (col, row) runs in direction (dx, dy). It is walked from its start
        // cell, the end that faces against the movement, so each step can hand on the previous
        // cell's contents. Piece, arrow and inverse map all move together, so the arrow itself
        // travels with the line.
        int lineLen;
        byte lineCol;
        byte lineRow;
        byte kind = tiles[col][row];
        if (kind == 0) {
            return;
        }
        byte dx = dirX[kind];
        byte dy = dirY[kind];
        // When silent is true the direction is reversed; generateLevel uses this when shuffling.
        if (silent) {
            dx = (byte) (-dx);
            dy = (byte) (-dy);
        }
        // Straight moves use the whole column or row. The start is row 0 when moving down and the
        // last row when moving up; likewise it is column 0 when moving right and the last column
        // when moving left.
        if (dx == 0) {
            lineLen = rows[pack];
            lineCol = col;
            if (dy > 0) {
                lineRow = 0;
            } else {
                lineRow = (byte) (rows[pack] - 1);
            }
        } else if (dy == 0) {
            lineLen = columns[pack];
            if (dx > 0) {
                lineCol = 0;
            } else {
                lineCol = (byte) (columns[pack] - 1);
            }
            lineRow = row;
        } else {
            // Diagonal: count the cells ahead up to the edge, then walk back past (col, row) to
            // the other edge. On a 4x4 grid from (1,2) with direction (1,-1), two cells lie ahead
            // and one behind, so lineLen is 4 and the start cell is (0,3).
            byte forward = 0;
            byte c = col;
            byte r = row;
            while (true) {
                c += dx;
                r += dy;
                if (c < 0 || c >= columns[pack] || r < 0 || r >= rows[pack]) {
                    break;
                }
                forward++;
            }
            lineLen = forward + 1;
            c = col;
            r = row;
            while (true) {
                c -= dx;
                r -= dy;
                if (c < 0 || c >= columns[pack] || r < 0 || r >= rows[pack]) {
                    break;
                }
                lineLen++;
            }
            // c and r stopped one step outside the grid, so stepping forward once gives the first
            // cell of the line.
            lineCol = (byte) (c + dx);
            lineRow = (byte) (r + dy);
        }
        // A diagonal through a corner cell can hold only that cell, so there is nothing to rotate.
        if (lineLen < 2) {
            return;
        }
        byte cc = lineCol;
        byte cr = lineRow;
        int slot = tileSlots[cc][cr];
        byte tile = tiles[cc][cr];
        // Carries the start cell's contents forward: each cell takes what the previous cell held,
        // and the last cell's contents wrap round into the start cell after the loop.
        for (byte step = 1; step < lineLen; step++) {
            cc += dx;
            cr += dy;
            int nextSlot = tileSlots[cc][cr];
            byte nextTile = tiles[cc][cr];
            tileSlots[cc][cr] = slot;
            tiles[cc][cr] = tile;
            // Keeps the inverse map in step with tileSlots.
            cellCol[tileSlots[cc][cr]] = cc;
            cellRow[tileSlots[cc][cr]] = cr;
            slot = nextSlot;
            tile = nextTile;
        }
        tileSlots[lineCol][lineRow] = slot;
        tiles[lineCol][lineRow] = tile;
        cellCol[tileSlots[lineCol][lineRow]] = lineCol;
        cellRow[tileSlots[lineCol][lineRow]] = lineRow;
    }

    /**
     * Keys act on release. In mode 5, any key reports the solve with the elapsed time to the
     * midlet and returns to play mode; in menu modes the menu gets the key.
     */
    public final void keyReleased(int key) {
        if (mode == 0) {
            handleGameAction(key);
        } else if (mode == 5) {
            midlet.notifySolved(level, pack, System.currentTimeMillis() - startTime);
            mode = 0;
        } else {
            menu.handleKey(key);
        }
    }

    /**
     * Dispatches a chosen menu item, action, to the handler of the open menu; in play mode it is
     * ignored.
     */
    public final void handleInput(byte action) {
        switch (mode) {
            case 0:
            default:
                return;
            case 1:
                handleGameMenu(action);
                return;
            case 2:
                handleMainMenu(action);
                return;
            case 3:
                handleLevelMenu(action);
                return;
            case 4:
                handlePackMenu(action);
                return;
        }
    }

    /**
     * Items: 0 restarts the saved start layout, 1 reshuffles the same level, 2 opens the main
     * menu, 3 returns to play and shows the about screen, 4 exits, and 5 returns to play. Each
     * path back to play repaints the board and cursor before mode goes back to 0.
     */
    private void handleGameMenu(byte action) {
        switch (action) {
            case 0:
                restoreState();
                drawBoard();
                refresh();
                mode = 0;
                flushGraphics();
                return;
            case 1:
                generateLevel(level, pack);
                drawBoard();
                refresh();
                mode = 0;
                flushGraphics();
                return;
            case 2:
                drawBoard();
                refresh();
                openMainMenu();
                return;
            case 3:
                drawBoard();
                refresh();
                mode = 0;
                flushGraphics();
                midlet.showAbout(scaled);
                return;
            case 4:
                midlet.exitRequested();
                return;
            case 5:
                drawBoard();
                refresh();
                mode = 0;
                flushGraphics();
                return;
            default:
                return;
        }
    }

    /**
     * Any command during play opens the game menu; commands are ignored while a menu or the solved
     * picture is up.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (mode == 0) {
            openGameMenu();
        }
    }

    /**
     * Direction keys move the cursor, wrapping at the grid edges; the cursor is erased at the old
     * cell before being drawn at the new one. Fire on an arrow cell slides its line, repaints and
     * checks for a solve. Fire on a plain cell does nothing, and any other key opens the game
     * menu.
     */
    private void handleGameAction(int key) {
        switch (getGameAction(key)) {
            case UP:
                paintView(false);
                if (cursorRow > 0) {
                    cursorRow--;
                } else {
                    cursorRow = (byte) (rows[pack] - 1);
                }
                paintView(true);
                return;
            case DOWN:
                paintView(false);
                if (cursorRow < rows[pack] - 1) {
                    cursorRow++;
                } else {
                    cursorRow = 0;
                }
                paintView(true);
                return;
            case LEFT:
                paintView(false);
                if (cursorCol > 0) {
                    cursorCol--;
                } else {
                    cursorCol = (byte) (columns[pack] - 1);
                }
                paintView(true);
                return;
            case RIGHT:
                paintView(false);
                if (cursorCol < columns[pack] - 1) {
                    cursorCol++;
                } else {
                    cursorCol = 0;
                }
                paintView(true);
                return;
            case FIRE:
                if (tiles[cursorCol][cursorRow] != 0) {
                    slideTile(cursorCol, cursorRow);
                    drawBoard();
                    refresh();
                    flushGraphics();
                    if (isSolved()) {
                        showSolved();
                        return;
                    }
                }
                break;
            default:
                openGameMenu();
                break;
        }
    }

    /**
     * Shows the unscrambled picture over the background and sets mode 5, so the next key release
     * reports the solve.
     */
    private void showSolved() {
        mode = 5;
        getGraphics().drawRegion(backBuffer, 0, 0, screenWidth, screenHeight, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        getGraphics().drawRegion(pieces, pieceX, pieceY, cellW * columns[pack], cellH * rows[pack], 0, boardX, boardY, Graphics.TOP | Graphics.LEFT);
        flushGraphics();
    }

    private void openGameMenu() {
        mode = 1;
        menu.setItems(LocaleStrings.menuItems);
    }

    private void openMainMenu() {
        mode = 2;
        menu.setItems(LocaleStrings.dialogItems);
    }

    /**
     * The level and pack menus open with the current level or pack selected.
     */
    private void openLevelMenu() {
        mode = 3;
        menu.setItemsWithSelection(LocaleStrings.difficultyNames, level);
    }

    private void openPackMenu() {
        mode = 4;
        menu.setItemsWithSelection(menuLabels, pack);
    }

    /**
     * Only indices below the last difficulty name start a new level at that difficulty; the last
     * item just returns to play.
     */
    private void handleLevelMenu(byte action) {
        if (action < LocaleStrings.difficultyNames.length - 1) {
            generateLevel(action, pack);
        }
        drawBoard();
        refresh();
        mode = 0;
        flushGraphics();
    }

    /**
     * Index packCount is the extra trailing label in menuLabels. It, and anything above it, just
     * returns to play, while a pack index starts a new level of that pack at the current
     * difficulty.
     */
    private void handlePackMenu(byte action) {
        if (action < packCount) {
            generateLevel(level, action);
        }
        drawBoard();
        refresh();
        mode = 0;
        flushGraphics();
    }

    /**
     * Item 0 opens the pack menu, item 1 opens the level menu, and any other item returns to play.
     */
    private void handleMainMenu(byte action) {
        switch (action) {
            case 0:
                drawBoard();
                refresh();
                openPackMenu();
                return;
            case 1:
                drawBoard();
                refresh();
                openLevelMenu();
                return;
            default:
                drawBoard();
                refresh();
                mode = 0;
                flushGraphics();
                return;
        }
    }

    /**
     * The board is solved when each cell (col, row) holds piece col + row * columns; cells are
     * checked row by row, stopping at the first mismatch.
     */
    private boolean isSolved() {
        for (byte row = 0; row < rows[pack]; row++) {
            for (byte col = 0; col < columns[pack]; col++) {
                if (tileSlots[col][row] != columns[pack] * row + col) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stores both the restart layout and the current one, along with the elapsed time that the
     * constructor subtracts from the clock on resume.
     */
    public final void saveState() {
        store.save(level, pack, columns[pack], rows[pack],
                savedSlots, tileSlots, savedTiles, tiles,
                System.currentTimeMillis() - startTime);
    }

    /**
     * Repaints everything whenever the canvas becomes visible.
     */
    public final void showNotify() {
        drawBoard();
        refresh();
        flushGraphics();
    }

    /**
     * Drops the board arrays; methods that read them need generateLevel, which allocates new ones,
     * before they run again.
     */
    public final void releaseArrays() {
        cellCol = null;
        cellRow = null;
        tileSlots = null;
        savedSlots = null;
        tiles = null;
        savedTiles = null;
    }
}
