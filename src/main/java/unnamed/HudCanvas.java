/*
 * Abstract full-screen canvas base whose static helpers draw HUD pieces cut from three sprite
 * sheets loaded in the static initializer. Every sprite draw goes through drawRegion, which clips
 * to the destination rectangle and draws the whole sheet shifted so only one region shows.
 * Bordered panels and frames are tiled from 16-pixel pieces, tab rows are drawn as icons with a
 * button overlay and a cursor, digits come from a strip of glyph cells, and banners are strips of
 * fontImage. Each instance also runs a banner animation: the caller sets bannerIndex and then
 * calls playBannerAnimation once per frame until it returns true.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class HudCanvas
        extends Canvas
{
    public static Font defaultFont = Font.getDefaultFont();
    /**
     * Each row is the srcX, srcY pair of a 16x16 cell in uiImage, passed to drawRegion; drawButton
     * picks a row by frameIndex, and every caller here passes 0.
     */
    private static final byte[][] buttonFrames = new byte[][]{{48, 0}, {48, 16}, {48, 32}, {48, 48}};
    /**
     * Rows are srcX, srcY pairs in uiImage: rows 0–2 are used by the three-tab methods and rows
     * 3–4 by drawTwoTabs.
     */
    public static final byte[][] tabFrames = new byte[][]{{64, 0}, {64, 16}, {64, 32}, {64, 48}, {64, 64}};
    /**
     * The srcX, srcY pairs of 16x16 border pieces: rows 0–3 are the corners placed top-left,
     * top-right, bottom-left and bottom-right by drawPanel and drawFrame, rows 4 and 7 the top and
     * bottom edges, and rows 5 and 6 the left and right edges.
     */
    private static final byte[][] cornerFrames = new byte[][]{{0, 0}, {32, 0}, {0, 32}, {32, 32}, {16, 0}, {0, 16}, {32, 16}, {16, 32}};
    /**
     * Rows are srcX, srcY, width, height: rows 0 and 1 are the 42-pixel-tall ends of a header's
     * top, row 2 its repeated middle, and rows 3 and 4 the 16-pixel pieces placed 42 pixels lower
     * under each end.
     */
    private static final byte[][] headerFrames = new byte[][]{{0, 48, 16, 42}, {32, 48, 16, 42}, {16, 48, 16, 42}, {0, 74, 16, 16}, {32, 74, 16, 16}};
    /**
     * One 24x24 region; drawCursor places it 4 pixels up and left, so it overhangs a 16x16 tile by
     * 4 pixels on every side.
     */
    private static final byte[] cursorFrame = new byte[]{0, 90, 24, 24};
    /**
     * Same srcX, srcY, width, height layout as headerFrames.
     */
    public static final byte[][] indicatorFrames = new byte[][]{{24, 90, 18, 19}, {42, 90, 18, 19}};
    /**
     * Width and height of one glyph cell; the static initializer replaces the default of 8 with a
     * twelfth of numberImage's width.
     */
    private static byte digitWidth = 8;
    public static Image numberImage = null;
    public static Image fontImage = null;
    public static Image uiImage = null;
    /**
     * Incremented once per playBannerAnimation call; frames 2–14 show the banner and frame 15 ends
     * it.
     */
    public int frameCounter = 0;
    /**
     * The fontImage strip that the animation shows; 4 selects the drop-down motion, and it is set
     * back to -1 when the animation ends.
     */
    public int bannerIndex = -1;
    /**
     * Character code that drawChar subtracts to find a digit's column in numberImage; it is set at
     * the end of the static initializer.
     */
    public static int digitOffset;

    public HudCanvas()
    {
        this.setFullScreenMode(true);
    }

    /**
     * Glyphs are placed digitWidth apart with no spacing; a character drawChar cannot draw still
     * takes up a cell and leaves a gap.
     */
    public static final void drawText(Graphics g, String text, int x, int y)
    {
        int i = 0;
        while (i < text.length())
        {
            drawChar(g, text.charAt(i), x + digitWidth * i, y);
            i++;
        }
    }

    public static final void drawChar(Graphics g, char ch, int x, int y)
    {
        char origCh = ch;
        // The clip limits the drawn strip to one cell; it stays set after return, so a caller that
        // draws afterwards must reset it.
        g.setClip(x, y, digitWidth, digitWidth);
        if (Character.isDigit(ch))
        {
            // The strip is shifted left so the wanted cell sits under the clip: with digitOffset
            // 46, '0' (code 48) lands in column 2 and '9' in column 11, the last of the twelve
            // cells.
            g.drawImage(numberImage, x - (origCh - digitOffset) * digitWidth, y, 16 + 4);
            return;
        }
        switch (ch)
        {
            // '+' is column 0 and '-' is column 1; any other character draws nothing.
            case '+':
                g.drawImage(numberImage, x, y, 16 + 4);
                return;
            case '-':
                g.drawImage(numberImage, x - digitWidth, y, 16 + 4);
                break;
        }
    }

    /**
     * Needs widthTiles and heightTiles of at least 2; for example, widthTiles 5 at x 0 puts
     * corners at 0 and 64, edges at 16, 32 and 48, and fills an interior 48 pixels wide starting
     * at 16.
     */
    public static final void drawPanel(Graphics g, int x, int y, int widthTiles, int heightTiles)
    {
        // Clipping to the interior first keeps the fill off the border; each drawRegion call below
        // then sets its own clip.
        g.setClip(x + 16, y + 16, (widthTiles - 2) * 16, (heightTiles - 2) * 16);
        g.setColor(0x134e);
        g.fillRect(x + 16, y + 16, (widthTiles - 2) * 16, (heightTiles - 2) * 16);
        drawRegion(g, uiImage, x, y, cornerFrames[0][0], cornerFrames[0][1], 16, 16);
        drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y, cornerFrames[1][0], cornerFrames[1][1], 16, 16);
        drawRegion(g, uiImage, x, y + 16 * (heightTiles - 1), cornerFrames[2][0], cornerFrames[2][1], 16, 16);
        drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y + 16 * (heightTiles - 1), cornerFrames[3][0],
                cornerFrames[3][1], 16, 16);
        int col = 1;
        while (col < widthTiles - 1)
        {
            drawRegion(g, uiImage, x + col * 16, y, cornerFrames[4][0], cornerFrames[4][1], 16, 16);
            drawRegion(g, uiImage, x + col * 16, y + 16 * (heightTiles - 1), cornerFrames[7][0], cornerFrames[7][1],
                    16, 16);
            col++;
        }
        int row = 1;
        while (row < heightTiles - 1)
        {
            drawRegion(g, uiImage, x, y + row * 16, cornerFrames[5][0], cornerFrames[5][1], 16, 16);
            drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y + row * 16, cornerFrames[6][0], cornerFrames[6][1], 16, 16);
            row++;
        }
    }

    /**
     * Fills a 48-pixel-high interior under tall top pieces; the bottom corners are drawn 42 pixels
     * down, and no pieces run along the bottom or the sides between them.
     */
    public static final void drawHeaderPanel(Graphics g, int x, int y, int widthTiles)
    {
        g.setClip(x + 16, y + 16, (widthTiles - 2) * 16, 48);
        g.setColor(0x134e);
        g.fillRect(x + 16, y + 16, (widthTiles - 2) * 16, 48);
        drawRegion(g, uiImage, x, y, headerFrames[0][0], headerFrames[0][1], headerFrames[0][2], headerFrames[0][3]);
        drawRegion(g, uiImage, x, y + 42, headerFrames[3][0], headerFrames[3][1], headerFrames[3][2], headerFrames[3][3]);
        drawRegion(g, uiImage, x + (widthTiles - 1) * 16, y, headerFrames[1][0], headerFrames[1][1],
                headerFrames[1][2], headerFrames[1][3]);
        drawRegion(g, uiImage, x + (widthTiles - 1) * 16, y + 42, headerFrames[4][0], headerFrames[4][1],
                headerFrames[4][2], headerFrames[4][3]);
        int i = 1;
        while (i < widthTiles - 1)
        {
            drawRegion(g, uiImage, x + i * 16, y, headerFrames[2][0], headerFrames[2][1], headerFrames[2][2],
                    headerFrames[2][3]);
            i++;
        }
    }

    /**
     * Same tiling as drawPanel but with no interior fill, so whatever is already drawn inside
     * stays visible.
     */
    public static final void drawFrame(Graphics g, int x, int y, int widthTiles, int heightTiles)
    {
        drawRegion(g, uiImage, x, y, cornerFrames[0][0], cornerFrames[0][1], 16, 16);
        drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y, cornerFrames[1][0], cornerFrames[1][1], 16, 16);
        drawRegion(g, uiImage, x, y + 16 * (heightTiles - 1), cornerFrames[2][0], cornerFrames[2][1], 16, 16);
        drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y + 16 * (heightTiles - 1), cornerFrames[3][0],
                cornerFrames[3][1], 16, 16);
        int col = 1;
        while (col < widthTiles - 1)
        {
            drawRegion(g, uiImage, x + col * 16, y, cornerFrames[4][0], cornerFrames[4][1], 16, 16);
            drawRegion(g, uiImage, x + col * 16, y + 16 * (heightTiles - 1), cornerFrames[7][0], cornerFrames[7][1],
                    16, 16);
            col++;
        }
        int row = 1;
        while (row < heightTiles - 1)
        {
            drawRegion(g, uiImage, x, y + row * 16, cornerFrames[5][0], cornerFrames[5][1], 16, 16);
            drawRegion(g, uiImage, x + 16 * (widthTiles - 1), y + row * 16, cornerFrames[6][0], cornerFrames[6][1], 16, 16);
            row++;
        }
    }

    /**
     * Every sprite draw here goes through this method: it clips to the destination rectangle, then
     * draws the whole sheet shifted by (srcX, srcY) so only that region falls inside the clip. 16
     * + 4 is Graphics.TOP | Graphics.LEFT, and the clip stays set afterwards.
     */
    public static final void drawRegion(Graphics g, Image src, int destX, int destY, int srcX, int srcY, int width,
                                        int height)
    {
        g.setClip(destX, destY, width, height);
        g.drawImage(src, destX - srcX, destY - srcY, 16 + 4);
    }

    public static final void drawCursor(Graphics g, int x, int y)
    {
        drawRegion(g, uiImage, x - 4, y - 4, cursorFrame[0], cursorFrame[1], cursorFrame[2], cursorFrame[3]);
    }

    /**
     * Draws two or three tab icons, covers each unselected one with button frame 0 and puts the
     * cursor on the selected one; selected is 0, 1 or 2 and picks the 16-pixel column.
     */
    public static final void drawTabs(Graphics g, int x, int y, int selected, boolean threeTabs)
    {
        drawRegion(g, uiImage, x, y, tabFrames[0][0], tabFrames[0][1], 16, 16);
        if (selected != 0)
        {
            drawButton(g, x, y, 0);
        }
        drawRegion(g, uiImage, x + 16, y, tabFrames[1][0], tabFrames[1][1], 16, 16);
        if (selected != 1)
        {
            drawButton(g, x + 16, y, 0);
        }
        if (threeTabs)
        {
            drawRegion(g, uiImage, x + 32, y, tabFrames[2][0], tabFrames[2][1], 16, 16);
            if (selected != 2)
            {
                drawButton(g, x + 32, y, 0);
            }
        }
        drawCursor(g, x + selected * 16, y);
    }

    /**
     * Draws the tabFrames row 1 icon at (x, y) with the cursor over it.
     */
    public static final void drawSelectedTab(Graphics g, int x, int y, int index)
    {
        drawRegion(g, uiImage, x, y, tabFrames[1][0], tabFrames[1][1], 16, 16);
        drawCursor(g, x, y);
    }

    /**
     * All three icons are drawn and the two not at activeIndex are covered: for activeIndex 1, (1
     * + 1) % 3 = 2 and (1 + 2) % 3 = 0 cover x + 32 and x, and the cursor goes to x + 16.
     */
    public static final void drawRotatingTabs(Graphics g, int x, int y, int activeIndex)
    {
        drawRegion(g, uiImage, x, y, tabFrames[0][0], tabFrames[0][1], 16, 16);
        drawRegion(g, uiImage, x + 16, y, tabFrames[1][0], tabFrames[1][1], 16, 16);
        drawRegion(g, uiImage, x + 32, y, tabFrames[2][0], tabFrames[2][1], 16, 16);
        drawButton(g, x + (activeIndex + 1) % 3 * 16, y, 0);
        drawButton(g, x + (activeIndex + 2) % 3 * 16, y, 0);
        drawCursor(g, x + activeIndex * 16, y);
    }

    /**
     * Two-tab form of drawTabs using tabFrames rows 3 and 4; selected is 0 or 1.
     */
    public static final void drawTwoTabs(Graphics g, int x, int y, int selected)
    {
        drawRegion(g, uiImage, x, y, tabFrames[3][0], tabFrames[3][1], 16, 16);
        if (selected != 0)
        {
            drawButton(g, x, y, 0);
        }
        drawRegion(g, uiImage, x + 16, y, tabFrames[4][0], tabFrames[4][1], 16, 16);
        if (selected != 1)
        {
            drawButton(g, x + 16, y, 0);
        }
        drawCursor(g, x + selected * 16, y);
    }

    public static final void drawButton(Graphics g, int x, int y, int frameIndex)
    {
        drawRegion(g, uiImage, x, y, buttonFrames[frameIndex][0], buttonFrames[frameIndex][1], 16, 16);
    }

    /**
     * fontImage is split into six equal horizontal strips and index picks one; index * height is
     * taken before dividing, so on a 120-pixel sheet index 2 starts at srcY 40 and is 20 pixels
     * tall.
     */
    public static final void drawBanner(Graphics g, int index, int x, int y)
    {
        drawRegion(g, fontImage, x, y, 0, index * fontImage.getHeight() / 6, fontImage.getWidth(), fontImage
                .getHeight() / 6);
    }

    /**
     * Draws one frame of the banner animation; returns true once it is finished.
     */
    public final boolean playBannerAnimation(Graphics g)
    {
        // frameCounter is never reset in this class, so a new run needs it set back to 0 first;
        // past 15 no case matches and every call returns false.
        this.frameCounter += 1;
        // One tenth of the distance from fully off the left edge (x = -W, W being the banner
        // width) to fully past the screen's right edge.
        int slideStep = (fontImage.getWidth() + this.getWidth()) / 10;
        int y = 0;
        // Each frame covers 21 rows of 16-pixel button tiles (336 pixels) across the full width,
        // painting over the banner's previous position.
        while (y <= 20)
        {
            int x = 0;
            while (x <= this.getWidth() / 16)
            {
                drawButton(g, x * 16, y * 16, 0);
                x += 1;
            }
            y += 1;
        }
        // Strip 4 drops down instead of sliding: y = 32 * frameCounter gives 64 to 192 over frames
        // 2–6, then it holds at 192 (0xc0) through frame 14, centered horizontally.
        if (this.bannerIndex == 4)
        {
            switch (this.frameCounter)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    drawBanner(g, this.bannerIndex, (this.getWidth() - fontImage.getWidth()) / 2,
                            32 * this.frameCounter);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    drawBanner(g, this.bannerIndex, (this.getWidth() - fontImage.getWidth()) / 2, 0xc0);
                    break;
                // Frame 15 ends either motion: bannerIndex returns to -1 and the caller is told
                // the animation is done.
                case 15:
                    this.bannerIndex = -1;
                    return true;
            }
        } else
        {
            // Other strips slide in at y 160 (0xa0), and -W + 5 * slideStep is about (screenWidth
            // - W) / 2, so frames 7–10 hold the banner centered; for example, W 120 on a 240-wide
            // screen gives a step of 36 and x from -120 to 24, then 60, then 96 to 204.
            switch (this.frameCounter)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    drawBanner(g, this.bannerIndex, -fontImage.getWidth() + slideStep * (this.frameCounter - 2),
                            0xa0);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    drawBanner(g, this.bannerIndex, -fontImage.getWidth() + slideStep * 5, 0xa0);
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    drawBanner(g, this.bannerIndex, -fontImage.getWidth() + slideStep * (this.frameCounter - 5),
                            0xa0);
                    break;
                case 15:
                    this.bannerIndex = -1;
                    return true;
            }
        }
        return false;
    }

    /**
     * Loads the three sheets when the class loads; if a load throws, the sheets after it stay
     * null, and if number.png fails, digitWidth keeps 8. digitOffset is set outside the try, so it
     * is assigned either way.
     */
    static
    {
        try
        {
            numberImage = Image.createImage("/number.png");
            // numberImage holds twelve equal cells side by side, so a 96-pixel-wide strip gives
            // 8-pixel glyphs.
            digitWidth = (byte) (numberImage.getWidth() / 12);
            fontImage = Image.createImage("/font.png");
            uiImage = Image.createImage("/ui.png");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        digitOffset = 46;
    }
}
