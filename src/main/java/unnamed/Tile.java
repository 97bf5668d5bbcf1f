package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images are read from the Game singleton once, when this class is first initialized, so they
 * must be loaded before any Tile is touched. Later changes are not picked up.
 */
public final class Tile {
    //plain tile, no selection
    private static Image plainTileImage = GameCore.getInstance().enemyImage;
    //selected tile image
    private static Image selectedTileImage = GameCore.getInstance().playerImage;

    //tile flag - selected
    public boolean selected = false;
    //tile flag - active
    public boolean active = false;
    //tile flag - means is visible
    public boolean visible = true;
    //tile frame, 1-based index into the tile image
    public int frame;

    //tile animation positions (alternative positions)
    public int[] frames;
    /**
     * frame is 1-based into a strip of 16x16 cells: frame 1 draws from x 0, frame 3 from x 32. A
     * frame of 0 gives a negative source x.
     */
    public int[] frameAlt;

    //movement variables
    public int speed, timer;

    //tile position on canvas
    public int row, col, width, height, offsetX, offsetY;

    //next tile
    public Tile next = null;

    //deactivates tile
    public final void deactivate() {
        // Only active changes; visible and selected keep their values.
        active = false;
    }

    //draw tile
    public final void draw( final Graphics g, final int xpos, final int ypos ) {
        //check selected flag
        if( selected ) {
            //tile is selected
            UiCanvas.drawRegion( g,  selectedTileImage, xpos, ypos, ( frame - 1 ) * 16, 0, 16, 16 );
        } else {
            //tile is not selected
            UiCanvas.drawRegion( g,  plainTileImage, xpos, ypos, ( frame - 1 ) * 16, 0, 16, 16 );
        }
    }

    //draws tile and it's state on screen
    public final static void drawTile( final Graphics g, final int x, final int y, byte type, boolean selected ) {
        //check selected flag
        if( selected ) {
            //tile is selected
            UiCanvas.drawRegion( g,  selectedTileImage, x, y, ( type - 1 ) * 16, 0, 16, 16 );
        } else {
            //tile is not selected
            UiCanvas.drawRegion( g,  plainTileImage, x, y, ( type - 1 ) * 16, 0, 16, 16 );
        }
    }
}
