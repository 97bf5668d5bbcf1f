package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images are read from the Game singleton once, when this class is first initialized, so they
 * must be loaded before any Tile is touched. Later changes are not picked up.
 */
public final class Tile {
    //enemy unit image
    private static Image enemyImage = GameCore.getInstance().enemyImage;
    //player unit image
    private static Image playerImage = GameCore.getInstance().playerImage;

    //unit flag - player side
    public boolean isPlayer = false;
    //unit flag - has acted this round
    public boolean moved = false;
    //unit flag - means is alive
    public boolean alive = true;
    /**
     * Unit type, also the 1-based frame in a strip of 16x16 cells: type 1 draws from x 0, type 3
     * from x 32. A type of 0 gives a negative source x.
     */
    public int typeId;

    //spell ids, indexes into BattleAi.skillNames
    public int[] spellIds;
    //AI behaviour ids, tried in order by BattleAi.runAi
    public int[] behaviourIds;

    //move range and magic points
    public int speed, mp;

    //map cell (column, row), hit points, attack, defence and attack reach
    public int x, y, hp, attack, defence, reach;

    //the unit that last damaged this one
    public Tile lastAttacker = null;

    //lets the unit act again in a new round
    public final void resetMoved() {
        // Only moved changes; alive and isPlayer keep their values.
        moved = false;
    }

    //draw unit
    public final void draw( final Graphics g, final int xpos, final int ypos ) {
        //check player flag
        if( isPlayer ) {
            //player unit
            UiCanvas.drawRegion( g,  playerImage, xpos, ypos, ( typeId - 1 ) * 16, 0, 16, 16 );
        } else {
            //enemy unit
            UiCanvas.drawRegion( g,  enemyImage, xpos, ypos, ( typeId - 1 ) * 16, 0, 16, 16 );
        }
    }

    //draws a unit of the given type, the portrait in dialogues
    public final static void drawPortrait( final Graphics g, final int x, final int y, byte type, boolean isPlayer ) {
        //check player flag
        if( isPlayer ) {
            //player unit
            UiCanvas.drawRegion( g,  playerImage, x, y, ( type - 1 ) * 16, 0, 16, 16 );
        } else {
            //enemy unit
            UiCanvas.drawRegion( g,  enemyImage, x, y, ( type - 1 ) * 16, 0, 16, 16 );
        }
    }
}
