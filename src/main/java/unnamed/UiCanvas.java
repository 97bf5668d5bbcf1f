/*
 * Abstract full-screen MIDP canvas whose static helpers draw bitmap digits, bordered panels, tabs,
 * slot selectors and a cursor by cutting rectangles out of three images loaded once in the static
 * initializer. Every sprite draw goes through drawRegion, which clips the Graphics to the target
 * rectangle and shifts the whole sheet so only the wanted cell shows. Panel and frame sizes are
 * counted in 16-pixel tiles, border included. Subclasses call playTransition once per repaint; it
 * advances animFrame, covers the screen and places one band of the title sheet, returning true
 * after its last frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiCanvas extends Canvas {

    /**
     * Source offsets in ui.png of 16x16 button tiles; drawButtonFrame indexes this array directly,
     * so its frame argument must be 0 to 3.
     */
    private static final byte[][] buttonFrames = new byte[][]{{0x30, 0x00}, {0x30, 0x10}, {0x30, 0x20}, {0x30, 0x30}};
    /**
     * Source offsets in ui.png of 16x16 slot icons; entries 0 to 2 serve the three-slot and tab
     * rows, entries 3 and 4 the two-slot row.
     */
    public static final byte[][] slotFrames = new byte[][]{{0x40, 0x00}, {0x40, 0x10}, {0x40, 0x20}, {0x40, 0x30}, {0x40, 0x40}};
    /**
     * By use, entries 0 to 3 are the top-left, top-right, bottom-left and bottom-right corners, 4
     * the top edge, 5 the left edge, 6 the right edge and 7 the bottom edge, each a 16x16 source
     * offset.
     */
    private static final byte[][] frameCorners = new byte[][]{
        {0x00, 0x00}, {0x20, 0x00}, {0x00, 0x20}, {0x20, 0x20},
        {0x10, 0x00}, {0x00, 0x10}, {0x20, 0x10}, {0x10, 0x20}
    };
    /**
     * Each entry is {srcX, srcY, width, height}; by use, 0 is the top-left, 1 the top-right and 2
     * the repeated top middle piece (42 pixels tall), while 3 and 4 are the 16x16 bottom-left and
     * bottom-right caps.
     */
    private static final byte[][] panelPieces = new byte[][]{
        {0x00, 0x30, 0x10, 42}, {0x20, 0x30, 0x10, 42}, {0x10, 0x30, 0x10, 42},
        {0x00, 0x4A, 0x10, 0x10}, {0x20, 0x4A, 0x10, 0x10}
    };
    /**
     * Stored as {srcX, srcY, width, height}; the 24x24 cursor is 8 pixels larger than a tile.
     */
    private static final byte[] cursorRect = new byte[]{0x00, 0x5A, 0x18, 0x18};
    public static final byte[][] arrowFrames = new byte[][]{{0x18, 0x5A, 18, 19}, {0x2A, 0x5A, 18, 19}};
    /**
     * Side of one square digit cell; it stays 8 if number.png fails to load, since the
     * reassignment below is then skipped.
     */
    private static byte digitWidth = 8;
    public static Image numberImage = null;
    public static Image fontImage = null;
    public static Image uiImage = null;
    public int animFrame = 0;
    public int transitionType = -1;
    // number.png holds '+', '-' and then the digits, so '0' sits in the third cell
    public static int digitBase = 0x2E;

    static {
        try {
            numberImage = Image.createImage("/number.png");
            // Twelve cells across: the sign and minus cells plus ten digits.
            digitWidth = (byte) (numberImage.getWidth() / 12);
            fontImage = Image.createImage("/font.png");
            uiImage = Image.createImage("/ui.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public UiCanvas() {
        // Full-screen mode makes getWidth and getHeight cover the whole display, which
        // playTransition uses to tile the screen.
        setFullScreenMode(true);
    }

    public static final void drawText(Graphics graphics, String text, int x, int y) {
        // Each character advances one cell, so characters drawChar does not handle still leave a
        // blank gap.
        for (int i = 0; i < text.length(); i++) {
            drawChar(graphics, text.charAt(i), x + (digitWidth * i), y);
        }
    }

    public static final void drawChar(Graphics graphics, char c, int x, int y) {
        char ch = c;
        // The clip limits drawing to one cell, so shifting the whole strip left exposes just the
        // wanted glyph.
        graphics.setClip(x, y, digitWidth, digitWidth);
        if (Character.isDigit(c)) {
            // Shifts by the cell index, e.g. '7' gives 0x37 - 0x2E = 9, so the strip is drawn 72
            // pixels left of x when cells are 8 wide.
            graphics.drawImage(numberImage, x - ((ch - digitBase) * digitWidth), y, 0x14);
            return;
        }
        switch (c) {
            case '+':
                graphics.drawImage(numberImage, x, y, 0x14);
                return;

            case '-':
                graphics.drawImage(numberImage, x - digitWidth, y, 0x14);
                break;
        }
    }

    /**
     * w and h count 16-pixel tiles including the border, e.g. w = 4 and h = 3 give a 64x48 panel
     * whose filled interior is 32x16 at (x + 16, y + 16).
     */
    public static final void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x + 0x10, y + 0x10, (w - 2) * 0x10, (h - 2) * 0x10);
        graphics.setColor(0x134e);
        graphics.fillRect(x + 0x10, y + 0x10, (w - 2) * 0x10, (h - 2) * 0x10);
        // The clip set above only covers the interior, but each drawRegion call replaces it with
        // its own tile rectangle.
        drawRegion(graphics, uiImage, x, y, frameCorners[0][0], frameCorners[0][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y, frameCorners[1][0], frameCorners[1][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x, y + (0x10 * (h - 1)), frameCorners[2][0], frameCorners[2][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y + (0x10 * (h - 1)), frameCorners[3][0], frameCorners[3][1], 0x10, 0x10);
        for (int k = 1; k < (w - 1); k++) {
            drawRegion(graphics, uiImage, x + (k * 0x10), y, frameCorners[4][0], frameCorners[4][1], 0x10, 0x10);
            drawRegion(graphics, uiImage, x + (k * 0x10), y + (0x10 * (h - 1)), frameCorners[7][0], frameCorners[7][1], 0x10, 0x10);
        }
        for (int k = 1; k < (h - 1); k++) {
            drawRegion(graphics, uiImage, x, y + (k * 0x10), frameCorners[5][0], frameCorners[5][1], 0x10, 0x10);
            drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y + (k * 0x10), frameCorners[6][0], frameCorners[6][1], 0x10, 0x10);
        }
    }

    /**
     * Fixed height: the top pieces are 42 pixels tall and the bottom caps start at y + 42, so the
     * panel spans 58 pixels while the fill covers 48 rows from y + 16.
     */
    public static final void drawHeaderPanel(Graphics graphics, int x, int y, int w) {
        graphics.setClip(x + 0x10, y + 0x10, (w - 2) * 0x10, 0x30);
        graphics.setColor(0x134e);
        graphics.fillRect(x + 0x10, y + 0x10, (w - 2) * 0x10, 0x30);
        drawRegion(graphics, uiImage, x, y, panelPieces[0][0], panelPieces[0][1], panelPieces[0][2], panelPieces[0][3]);
        drawRegion(graphics, uiImage, x, y + 42, panelPieces[3][0], panelPieces[3][1], panelPieces[3][2], panelPieces[3][3]);
        drawRegion(graphics, uiImage, x + ((w - 1) * 0x10), y, panelPieces[1][0], panelPieces[1][1], panelPieces[1][2], panelPieces[1][3]);
        drawRegion(graphics, uiImage, x + ((w - 1) * 0x10), y + 42, panelPieces[4][0], panelPieces[4][1], panelPieces[4][2], panelPieces[4][3]);
        for (int k = 1; k < (w - 1); k++) {
            drawRegion(graphics, uiImage, x + (k * 0x10), y, panelPieces[2][0], panelPieces[2][1], panelPieces[2][2], panelPieces[2][3]);
        }
    }

    /**
     * Same border layout as drawPanel without the fill, so whatever was drawn beneath stays
     * visible inside.
     */
    public static final void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        drawRegion(graphics, uiImage, x, y, frameCorners[0][0], frameCorners[0][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y, frameCorners[1][0], frameCorners[1][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x, y + (0x10 * (h - 1)), frameCorners[2][0], frameCorners[2][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y + (0x10 * (h - 1)), frameCorners[3][0], frameCorners[3][1], 0x10, 0x10);
        for (int k = 1; k < (w - 1); k++) {
            drawRegion(graphics, uiImage, x + (k * 0x10), y, frameCorners[4][0], frameCorners[4][1], 0x10, 0x10);
            drawRegion(graphics, uiImage, x + (k * 0x10), y + (0x10 * (h - 1)), frameCorners[7][0], frameCorners[7][1], 0x10, 0x10);
        }
        for (int k = 1; k < (h - 1); k++) {
            drawRegion(graphics, uiImage, x, y + (k * 0x10), frameCorners[5][0], frameCorners[5][1], 0x10, 0x10);
            drawRegion(graphics, uiImage, x + (0x10 * (w - 1)), y + (k * 0x10), frameCorners[6][0], frameCorners[6][1], 0x10, 0x10);
        }
    }

    /**
     * Draws the whole image offset so source point (srcX, srcY) lands on (x, y); anchor 0x14 is
     * TOP | LEFT. The clip stays set after returning, so later drawing must set its own.
     */
    public static final void drawRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 0x14);
    }

    public static final void drawCursor(Graphics graphics, int x, int y) {
        // The 4-pixel offset centres the 24x24 cursor over a 16x16 tile, since (24 - 16) / 2 = 4.
        drawRegion(graphics, uiImage, x - 4, y - 4, cursorRect[0], cursorRect[1], cursorRect[2], cursorRect[3]);
    }

    /**
     * Each unselected tab gets button tile 0 drawn over its icon, so only the tab at page stays
     * plain; e.g. page = 1 leaves x + 16 untouched and puts the cursor at (x + 12, y - 4).
     */
    public static final void drawTabs(Graphics graphics, int x, int y, int page, boolean three) {
        drawRegion(graphics, uiImage, x, y, slotFrames[0][0], slotFrames[0][1], 0x10, 0x10);
        if (page != 0) {
            drawButtonFrame(graphics, x, y, 0);
        }
        drawRegion(graphics, uiImage, x + 0x10, y, slotFrames[1][0], slotFrames[1][1], 0x10, 0x10);
        if (page != 1) {
            drawButtonFrame(graphics, x + 0x10, y, 0);
        }
        if (three) {
            drawRegion(graphics, uiImage, x + 0x20, y, slotFrames[2][0], slotFrames[2][1], 0x10, 0x10);
            if (page != 2) {
                drawButtonFrame(graphics, x + 0x20, y, 0);
            }
        }
        drawCursor(graphics, x + (page * 0x10), y);
    }

    public static final void drawMarker(Graphics graphics, int x, int y, int index) {
        drawRegion(graphics, uiImage, x, y, slotFrames[1][0], slotFrames[1][1], 0x10, 0x10);
        drawCursor(graphics, x, y);
    }

    /**
     * The modulo picks the two other slots, e.g. index = 2 gives (3 % 3) = 0 and (4 % 3) = 1, so
     * tiles 0 and 1 are covered; index must be 0 to 2 for the cursor to land on a slot.
     */
    public static final void drawThreeSlots(Graphics graphics, int x, int y, int index) {
        drawRegion(graphics, uiImage, x, y, slotFrames[0][0], slotFrames[0][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + 0x10, y, slotFrames[1][0], slotFrames[1][1], 0x10, 0x10);
        drawRegion(graphics, uiImage, x + 0x20, y, slotFrames[2][0], slotFrames[2][1], 0x10, 0x10);
        drawButtonFrame(graphics, x + (((index + 1) % 3) * 0x10), y, 0);
        drawButtonFrame(graphics, x + (((index + 2) % 3) * 0x10), y, 0);
        drawCursor(graphics, x + (index * 0x10), y);
    }

    /**
     * Like drawTabs with two tabs, but using slot icons 3 and 4.
     */
    public static final void drawTwoSlots(Graphics graphics, int x, int y, int index) {
        drawRegion(graphics, uiImage, x, y, slotFrames[3][0], slotFrames[3][1], 0x10, 0x10);
        if (index != 0) {
            drawButtonFrame(graphics, x, y, 0);
        }
        drawRegion(graphics, uiImage, x + 0x10, y, slotFrames[4][0], slotFrames[4][1], 0x10, 0x10);
        if (index != 1) {
            drawButtonFrame(graphics, x + 0x10, y, 0);
        }
        drawCursor(graphics, x + (index * 0x10), y);
    }

    public static final void drawButtonFrame(Graphics graphics, int x, int y, int frame) {
        drawRegion(graphics, uiImage, x, y, buttonFrames[frame][0], buttonFrames[frame][1], 0x10, 0x10);
    }

    public static final void drawTitleRow(Graphics graphics, int index, int x, int y) {
        // The font sheet is split into six equal horizontal bands and index picks one, e.g. a
        // 120-pixel sheet gives 20-pixel bands and index 4 reads from srcY = 80; index must be 0
        // to 5.
        drawRegion(graphics, fontImage, x, y, 0, (index * fontImage.getHeight()) / 6, fontImage.getWidth(), fontImage.getHeight() / 6);
    }

    // Type 4 drops the title in from the top, every other type slides it across
    public final boolean playTransition(Graphics graphics) {
        // The switches below match only frames 2 to 15, so animFrame must be back at 0 or 1 for a
        // new run to play; frame 1 shows only the background, and calls past 15 return false
        // without drawing a title.
        animFrame++;
        int step = (fontImage.getWidth() + getWidth()) / 10;
        // The inclusive bounds add one tile past each edge so screens not a multiple of 16 are
        // fully covered.
        for (int row = 0; row <= getHeight() / 0x10; row++) {
            for (int col = 0; col <= getWidth() / 0x10; col++) {
                drawButtonFrame(graphics, col * 0x10, row * 0x10, 0);
            }
        }
        if (transitionType == 4) {
            // The title's top moves from 2 to 6 tenths of the screen height, e.g. a 320-pixel
            // screen gives y = 64, 96, 128, 160, 192, then holds at 192 for frames 7 to 14.
            int unit = getHeight() / 10;
            switch (animFrame) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    drawTitleRow(graphics, transitionType, (getWidth() - fontImage.getWidth()) / 2, unit * animFrame);
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    drawTitleRow(graphics, transitionType, (getWidth() - fontImage.getWidth()) / 2, unit * 6);
                    break;

                case 15:
                    // Clearing transitionType here marks the transition finished; the title band
                    // uses it as its index, so it must be 0 to 5 while playing.
                    transitionType = -1;
                    return true;
            }
        } else {
            switch (animFrame) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // With a 100-pixel title and a 240-pixel screen, step is 34 and x runs -100,
                    // -66, -32, 2, 36 over frames 2 to 6.
                    drawTitleRow(graphics, transitionType, -fontImage.getWidth() + (step * (animFrame - 2)), getHeight() / 2);
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                    // Five steps put the title near the horizontal centre, since -w + (w + W) / 2
                    // = (W - w) / 2, giving 70 in the example above.
                    drawTitleRow(graphics, transitionType, -fontImage.getWidth() + (step * 5), getHeight() / 2);
                    break;

                case 11:
                case 12:
                case 13:
                case 14:
                    // animFrame - 5 resumes at six steps, so x continues 104, 138, 172, 206 in the
                    // example, without ever sliding fully off screen.
                    drawTitleRow(graphics, transitionType, -fontImage.getWidth() + (step * (animFrame - 5)), getHeight() / 2);
                    break;

                case 15:
                    transitionType = -1;
                    return true;
            }
        }
        return false;
    }
}
