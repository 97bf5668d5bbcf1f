/*
 * Draws a tile map on a 16-pixel grid through a scrolling camera, and turns key presses into
 * cursor moves, state changes and planned actions for the selected unit. drawMap recomputes the
 * visible tile window and pixel offsets each frame, and toScreen and every later draw use them, so
 * drawMap must run first in each draw method. The key handlers only set scroll flags or pick an
 * outcome; updateScroll acts on the flags at the start of the next state draw. Confirm keys either
 * switch canvas.state or fill actionPlanner through begin, addTile and commit before opening the
 * two-item command menu that handleCommandKey reads. selectedUnit is shared: getUnitAtCursor and
 * paint assign it, and most draw and key methods read it without a null check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TacticsMap
{
   /**
    * Owner of this map, set by setCanvas; supplies the screen size and the current state, and its
    * setState is how every handler here switches modes.
    */
   public GameScreen canvas = null;

    /**
     * Pixel results of the last toScreen call; every toScreen call overwrites them, so read them
     * straight after the call that set them.
     */
    public int screenX;
    public int screenY;

    /**
     * Camera position in map pixels, for the top-left corner of the view; scrolling moves it 8
     * pixels, half a tile, per step.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Visible tile window and sub-tile offset, recomputed by drawMap and clamped to the map;
     * updateScroll and the visibility tests in the draw methods use the values from the most
     * recent drawMap.
     */
    public int firstCol;
    public int firstRow;
    public int lastCol;
    public int lastRow;
    public int pixelOffsetX;
    public int pixelOffsetY;

    /**
     * When true, arrow keys move the cursor cell by cell and drawUnitAt draws a highlight button
     * under the unit; when false, the cursor stays still and drawHoverCursor draws an outline
     * instead.
     */
    public boolean snapToGrid = true;

    /**
     * Cursor cell in tile units; tiles is indexed [cursorY][cursorX].
     */
    private int cursorX;
    private int cursorY;
    /**
     * While set, the move, range and target key handlers pass keys to handleCommandKey, and their
     * draw methods add the command tabs.
     */
    public boolean menuOpen = false;
    /**
     * Shared by the action menu, which uses indices 0 to 2, and the command menu, which uses 0 and
     * 1.
     */
    public int menuIndex = 0;
    private Unit selectedUnit;

    
    /**
     * Only set to true in this class; updateScroll reads them to move the camera and cursor.
     */
    public boolean scrollUp;
    public boolean scrollDown;
    public boolean scrollLeft;
    public boolean scrollRight;
    
    public GameLogic actionPlanner;   
    public TargetSelector targetSelector;
    public Animation effectPlayer;    

    /**
     * Static off-screen image at canvas size, created in setCanvas; drawMap draws all tiles into
     * it and then copies it to the screen in one drawImage call.
     */
    public static Image buffer;
    public static Graphics bufferGraphics;
    public Image[] tileImages;
    /**
     * Indexed [row][col]; slotIndex selects the tile image, and data holds the unit standing on
     * the cell or null.
     */
    public SaveSlot[][] tiles;      
    public Unit[] allies;
    public Unit[] enemies;
    
    
    /**
     * Column count of the first row; the map is treated as rectangular and must have at least one
     * row.
     */
    public final int getMapWidth()
    {
        return tiles[0].length;
    }

    public final int getMapHeight()
    {
        return tiles.length;
    }

    /**
     * Also stores the result in selectedUnit; synchronized with drawUnits on this map.
     */
    public final synchronized Unit getUnitAtCursor()
    {
        selectedUnit = tiles[cursorY][cursorX].data;

        return selectedUnit;
    }

    /**
     * Must be called before any drawing, since the draw methods read canvas and drawMap writes
     * into buffer. Setting the colour to black once makes drawMap's fillRect clear the buffer to
     * black, so any other colour set on bufferGraphics would change the clear colour.
     */
    public final void setCanvas(GameScreen can)
    {
        canvas = can;

       buffer = Image.createImage(canvas.getWidth(),canvas.getHeight());
       bufferGraphics = buffer.getGraphics();
       bufferGraphics.setColor(0x000000);

    }

    

    

    /**
     * In state 14 the index only toggles between 0 and 2. Otherwise it wraps over three entries
     * when the unit still has moveLeft, or over two when it has none.
     */
    public final void cycleMenu(boolean rightPressed)
    {
        switch (canvas.state)
        {
            case 14:
                menuIndex = menuIndex == 0 ? 2 : 0;
                return;

            default:
                int step = rightPressed  ? 1 : -1;
                int moves = selectedUnit.moveLeft > 0 ? 3 : 2;

                // Worked example with 3 entries: index 2 plus 1 gives 3 % 3 = 0; index 0 minus 1
                // gives -1, which is below 0, so the index becomes moves - 1 = 2.
                menuIndex = menuIndex + step >= 0 ? (menuIndex + step) % moves : moves - 1;

                return;
        }
    }

     public final void resetMenuIndex()
    {
        menuIndex = 0;
    }

    public final SaveSlot getCursorTile()
    {
        return tiles[cursorY][cursorX];
    }

    

    /**
     * Draws only when snapping is off and the cell lies inside the window from the last drawMap;
     * the colour is the RGB value 0xFFFF00.
     */
    public final void drawHoverCursor(Graphics g, byte col, byte row)
    {
        if (snapToGrid)
        {
            return;
        }

        if (col >= firstCol && col <= lastCol && row >= firstRow && row <= lastRow)
        {
            toScreen(col, row);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.setColor(16776960);
            g.drawRect(screenX, screenY, 16, 16);
        }
    }


   /**
    * Example with cameraX 40 on a 176-pixel-wide canvas: firstCol is 2, pixelOffsetX is 8, and
    * lastCol is min(216 / 16 = 13, width - 1). Column 2 is then drawn at x = -8, so partly visible
    * tiles are included at both edges. Anchor 20 is Graphics.TOP | Graphics.LEFT.
    */
   public final void drawMap(Graphics g)
    {
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        firstCol = Math.max(cameraX / 16, 0);
        firstRow = Math.max(cameraY / 16, 0);
        lastCol = Math.min((cameraX + canvas.getWidth()) / 16, tiles[0].length - 1);
        lastRow = Math.min((cameraY + canvas.getHeight()) / 16, tiles.length - 1);
        pixelOffsetX = cameraX % 16;
        pixelOffsetY = cameraY % 16;
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

        for (int row = firstRow; row <= lastRow; ++row)
        {
            for (int col = firstCol; col <= lastCol; ++col)
            {
                toScreen(col, row);

                bufferGraphics.drawImage(tileImages[tiles[row][col].slotIndex], screenX, screenY, 20);
            }
        }

        g.drawImage(buffer, 0, 0, 20);
    }

    /**
     * Draws only living units inside the visible window, allies and then enemies, with a "-" 12
     * pixels into the cell for units that have acted; a null array is skipped.
     */
    public final synchronized void drawUnits(Graphics graphics)
    {
        int unitLength;

        if (allies != null)
        {
            for (unitLength = 0; unitLength < allies.length; ++unitLength)
            {
                if (allies[unitLength].alive && allies[unitLength].col >= firstCol &&
                    allies[unitLength].col <= lastCol && allies[unitLength].row >= firstRow &&
                    allies[unitLength].row <= lastRow)
                {
                    toScreen(allies[unitLength].col, allies[unitLength].row);
                    allies[unitLength].draw(graphics, screenX, screenY);

                    if (allies[unitLength].hasActed)
                    {
                        HudCanvas.drawText(graphics, "-", screenX + 12, screenY + 12);
                    }
                }
            }
        }

        if (enemies != null)
        {
            for (unitLength = 0; unitLength < enemies.length; ++unitLength)
            {
                if (enemies[unitLength].alive && enemies[unitLength].col >= firstCol && enemies[unitLength].col <= lastCol &&
                    enemies[unitLength].row >= firstRow && enemies[unitLength].row <= lastRow)
                {
                    toScreen(enemies[unitLength].col, enemies[unitLength].row);
                    enemies[unitLength].draw(graphics, screenX, screenY);

                    if (enemies[unitLength].hasActed)
                    {
                        HudCanvas.drawText(graphics, "-", screenX + 12, screenY + 12);
                    }
                }
            }
        }
    }

    

    /**
     * Takes pixel coordinates directly, so it ignores the camera; it draws the terrain and then
     * any unit on top.
     */
    public final void drawTile(Graphics g, SaveSlot tile, int xPos, int yPos)
    {
        g.drawImage(tileImages[tile.slotIndex], xPos, yPos, 20);
        
         if (tile.data != null)
        {
            tile.data.draw(g, xPos, yPos);
        }
    }

    /**
     * Redraws only the terrain of one cell at its camera position, without the unit.
     */
    public final void drawCell(Graphics g, int col, int row)
    {
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        toScreen(col, row);
        g.drawImage(tileImages[tiles[row][col].slotIndex], screenX, screenY, 20);
    }

    /**
     * Draw order is terrain, then the highlight button when snapping (with flag as its style),
     * then the unit, so the highlight sits under the unit.
     */
    private final void drawUnitAt(Graphics graphics, int col, int row, int flag)
    {
        toScreen(col, row);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawImage(tileImages[tiles[row][col].slotIndex], screenX, screenY, 20);

        if (snapToGrid)
        {
            HudCanvas.drawButton(graphics, screenX, screenY, flag);
        }
        
        if (tiles[row][col].data != null)
        {
            tiles[row][col].data.draw(graphics, screenX, screenY);
        }
    }

    /**
     * Example: col 5 with firstCol 2 and pixelOffsetX 8 gives screenX = 3 * 16 - 8 = 40.
     */
    private final void toScreen(int col, int row)
    {
        screenX = (col - firstCol) * 16 - pixelOffsetX;
        screenY = (row - firstRow) * 16 - pixelOffsetY;
    }

    public final void drawCursor(Graphics g, int col, int row)
    {
        toScreen(col, row);
        HudCanvas.drawCursor(g, screenX, screenY);
    }

    /**
     * Same formula as toScreen, but it returns the value and leaves screenX untouched.
     */
    public final int toScreenX(int col)
    {
        return (col - firstCol) * 16 - pixelOffsetX;
    }

    public final int toScreenY(int row)
    {
        return (row - firstRow) * 16 - pixelOffsetY;
    }

    /**
     * Draws map, units and cursor, then sets selectedUnit to the ally under the cursor, or to null
     * for an enemy or an empty cell. Any exception ends the frame early and is dropped.
     */
    public final void paint(Graphics g)
    {
        try
        {
            drawMap(g);
            drawUnits(g);
            drawCursor(g, cursorX, cursorY);

            if ((tiles[cursorY][cursorX]).data != null && ((tiles[cursorY][cursorX]).data).isAlly)
            {
                selectedUnit = (tiles[cursorY][cursorX]).data;
            }
            else
            {
                selectedUnit = null;
            }
        }
        catch (Exception e)
        {
        }
    }

  

    /**
     * For each set flag, the camera steps 8 pixels when the cursor is within two cells of that
     * edge and the camera is not yet at the map border. The cursor moves one cell only while
     * snapping and stays inside the last window. Example: 20 rows and a 208-pixel canvas cap
     * cameraY at 320 - 208 = 112.
     */
    public final void updateScroll()
    {
        if (scrollUp)
        {
            if (cameraY > 0 && cursorY < firstRow + 2)
            {
                cameraY -= 8;
            }

            if (snapToGrid && cursorY > 0 && cursorY > firstRow)
            {
                --cursorY;

                
            }
        }

        if (scrollDown)
        {
            if (cameraY < getMapHeight() * 16 - canvas.getHeight() && cursorY > lastRow - 2)
            {
                cameraY += 8;
            }

            if (snapToGrid && cursorY < getMapHeight() - 1 && cursorY < lastRow)
            {
                ++cursorY;
                
            }
        }

        if (scrollLeft)
        {
            if (cameraX > 0 && cursorX < firstCol + 2)
            {
                cameraX -= 8;
            }

            if (snapToGrid && cursorX > 0 && cursorX > firstCol)
            {
                --cursorX;

               
            }
        }

        if (scrollRight)
        {
            if (cameraX < getMapWidth() * 16 - canvas.getWidth() && cursorX > lastCol - 2)
            {
                cameraX += 8;
            }

            if (snapToGrid && cursorX < getMapWidth() - 1 && cursorX < lastCol)
            {
                ++cursorX;

                
            }
        }
    }

    /**
     * Key values 1, 2, 5, 6 and 8 match the Canvas game-action constants UP, LEFT, RIGHT, DOWN and
     * FIRE. On confirm, an empty cell switches to state 8. An ally that has not acted resets the
     * menu and goes to state 14 for type 7, or state 2 for any other type. Enemies and allies that
     * have acted are ignored.
     */
    public final void handleKey(int keyCode)
    {
        switch (keyCode)
        {
            case 1:
                scrollUp = true;
                break;

            case 2:
                scrollLeft = true;
                break;

            case 5:
                scrollRight = true;
                break;

            case 6:
                scrollDown = true;
                break;

            case 8:
                if (getUnitAtCursor() == null)
                {
                    canvas.setState((byte)8);
                }
                else if (getUnitAtCursor() != null && getUnitAtCursor().isAlly && !getUnitAtCursor().hasActed)
                {
                    resetMenuIndex();

                    if (getUnitAtCursor().type == 7)
                    {
                        canvas.setState((byte)14);
                    }
                    else
                    {
                        canvas.setState((byte)2);
                    }
                }
        }
    }

    /**
     * The selected tab goes one row below the unit, or one row above when the unit is within one
     * row of the last visible row.
     */
    public final void drawTargetInfo(Graphics g)
    {
        drawMap(g);
        drawUnitAt(g, cursorX, cursorY, 3);
        drawUnits(g);

        int drawCellX = selectedUnit.col;
        int drawCellY = selectedUnit.row + 1;

        if (selectedUnit.row >= lastRow - 1)
        {
            drawCellY = selectedUnit.row - 1;
        }

        HudCanvas.drawSelectedTab(g, toScreenX(drawCellX), toScreenY(drawCellY), menuIndex);
    }

    /**
     * The tabs start one column left of the unit and one row below it. They shift right next to
     * the left edge, two columns left next to the right edge, and one row up near the bottom; when
     * both column rules hold, the right-edge rule wins because it runs last. Example: col 10 with
     * lastCol 11 gives drawCellX 8.
     */
    public final void drawActionMenu(Graphics g)
    {
        
        drawMap(g);
        drawUnitAt(g, cursorX, cursorY, 1);
        drawUnits(g);

        int drawCellX = selectedUnit.col - 1;
        int drawCellY = selectedUnit.row + 1;

        if (selectedUnit.col <= firstCol + 1)
        {
            drawCellX = selectedUnit.col;
        }

        if (selectedUnit.col >= lastCol - 1)
        {
            drawCellX = selectedUnit.col - 2;
        }

        if (selectedUnit.row >= lastRow - 1)
        {
            drawCellY = selectedUnit.row - 1;
        }

        int drawX = toScreenX(drawCellX);
        int drawY = toScreenY(drawCellY);

        if (canvas.state == 14)
        {
            HudCanvas.drawRotatingTabs(g, drawX, drawY, menuIndex);
        }
        else
        {
            // Passing whether moveLeft > 0 matches cycleMenu's choice between three entries and
            // two.
            HudCanvas.drawTabs(g, drawX, drawY, menuIndex, selectedUnit.moveLeft > 0);
        }
    }

    /**
     * Up or down leaves the menu for state 1, except in state 9. In state 9, confirm goes to state
     * 4. Otherwise index 0 starts target selection at the cursor when attackRange is at least 1,
     * index 1 goes to state 4, and index 2 goes to state 5 only if the unit has a skill.
     */
    public final void handleActionKey(int keyCode)
    {
        
        switch (keyCode)
        {
            case 1:
            case 6:

                if (canvas.state != 9)
                {
                    canvas.setState((byte) 1);
                }
                break;

            case 2:
                cycleMenu(false);
                break;

            case 5:
                cycleMenu(true);
                break;

            case 8:

                if (canvas.state == 9)
                {
                    canvas.setState((byte) 4);
                }
                else
                {
                    switch (menuIndex)
                    {
                        case 0:

                            if (selectedUnit.attackRange < 1)
                            {
                                return;
                            }

                            targetSelector.start(cursorX, cursorY, selectedUnit.attackRange);
                            canvas.setState((byte) 3);
                            return;

                        case 1:
                            canvas.setState((byte) 4);
                            return;

                        case 2:
                            if (selectedUnit.skill == null)
                            {
                                return;
                            }

                            canvas.setState((byte) 5);
                            return;
                    }
                }
        }
    }

    /**
     * Scroll is applied before drawMap so the window and the overlay use the new camera; the
     * overlay comes from targetSelector.grid around the unit.
     */
    public final void drawMoveState(Graphics g)
    {
        updateScroll();
        drawMap(g);
        drawUnitAt(g, selectedUnit.col, selectedUnit.row, 1);
        drawUnits(g);
        drawRangeOverlay(g, 1);
        drawCursor(g, cursorX, cursorY);

        if (menuOpen)
        {
            drawCursorInfo(g);
        }
    }

    /**
     * Confirming on the unit's own cell returns to state 1, and a cell the selector rejects is
     * ignored. Otherwise the selector restarts from the unit and selects the cursor cell, the plan
     * starts from the unit's tile, and effects play at the cursor and at the selector's target.
     * actionCode is then set to 10 and the command menu opens.
     */
    public final void handleMoveKey(int keyCode)
    {
        if (menuOpen)
        {
            handleCommandKey(keyCode);
        }
        else
        {
            switch (keyCode)
            {
                case 1:
                    scrollUp = true;
                    break;

                case 2:
                    scrollLeft = true;
                    break;

                case 5:
                    scrollRight = true;
                    break;

                case 6:
                    scrollDown = true;
                    break;

                case 8:
                    if (selectedUnit.col == cursorX && selectedUnit.row == cursorY)
                    {
                        canvas.setState((byte) 1);
                        return;
                    }

                    if (!targetSelector.canTarget(cursorX, cursorY))
                    {
                        return;
                    }

                    targetSelector.start(selectedUnit.col, selectedUnit.row, selectedUnit.attackRange);
                    targetSelector.select(cursorX, cursorY);

                    actionPlanner.begin(tiles[selectedUnit.row][selectedUnit.col]);
                    effectPlayer.playAt(cursorX, cursorY);

                    effectPlayer.playAt(targetSelector.targetX, targetSelector.targetY);
                    actionPlanner.actionCode = 10;
                    openCommandMenu();
            }
        }
    }

    

    /**
     * Tab style is 3 in state 4, 2 in state 6 and 1 otherwise; placement follows the same edge
     * rules as drawActionMenu, plus an 8-pixel shift to the right.
     */
    private final void drawCursorInfo(Graphics g)
    {
        int tabStyle = 1;

        if (canvas.state == 4)
        {
            tabStyle = 3;
        }
        else if (canvas.state == 6)
        {
            tabStyle = 2;
        }

        drawUnitAt(g, cursorX, cursorY, tabStyle);

        int drawCellX = cursorX - 1;
        int drawCellY = cursorY + 1;

        if (cursorX <= firstCol + 1)
        {
            drawCellX = cursorX;
        }

        if (cursorX >= lastCol - 1)
        {
            drawCellX = cursorX - 2;
        }

        if (cursorY >= lastRow - 1)
        {
            drawCellY = cursorY - 1;
        }

        HudCanvas.drawTwoTabs(g, toScreenX(drawCellX) + 8, toScreenY(drawCellY), menuIndex);
    }

    /**
     * A target is accepted only on the unit's row, strictly to its left, within
     * rangeTable[actionCode][0] columns and held by a non-ally; every other case returns to state
     * 1. Example: unit col 6, cursor col 4 and range 3 give distance 2, which passes, and columns
     * 5, 4 and 3 are then scanned.
     */
    private final void finishMove()
    {
        if (selectedUnit.row != cursorY)
        {
            canvas.setState((byte) 1);
        }
        else if (selectedUnit.col - cursorX <= 0)
        {
            canvas.setState((byte) 1);
        }
        else if (selectedUnit.col - cursorX > GameLogic.rangeTable[actionPlanner.actionCode][0])
        {
            canvas.setState((byte) 1);
        }
        else if (tiles[cursorY][cursorX].data == null)
        {
            canvas.setState((byte) 1);
        }
        else if (tiles[cursorY][cursorX].data.isAlly)
        {
            canvas.setState((byte) 1);
        }
        else
        {
            actionPlanner.begin(tiles[selectedUnit.row][selectedUnit.col]);

            // Adds each non-ally on the cells left of the unit up to the range; a negative column
            // throws ArrayIndexOutOfBoundsException, which ends the scan.
            for (int attackRange = 1; attackRange <= GameLogic.rangeTable[actionPlanner.actionCode][0]; ++attackRange)
            {
                try
                {
                    SaveSlot tile = tiles[selectedUnit.row][selectedUnit.col - attackRange];

                    if (tile.data != null && !tile.data.isAlly)
                    {
                        actionPlanner.addTile(tile);
                    }
                }
                catch (Exception e)
                {
                    // the line runs off the left edge of the map
                    break;
                }
            }

            actionPlanner.commit();
            openCommandMenu();
        }
    }

    /**
     * Units are drawn before drawUnitAt, so the selected unit's cell is painted over them. For
     * unit class 5 the diamond leaves out the four adjacent cells, matching handleRangeKey, which
     * refuses distance-1 targets for that class.
     */
    public final void drawRangeState(Graphics g)
    {
        updateScroll();
        drawMap(g);
        drawUnits(g);
        drawUnitAt(g, selectedUnit.col, selectedUnit.row, 3);

        if (GameLogic.unitClass(selectedUnit) == 5)
        {
            drawDiamond(g, selectedUnit.range, 3, selectedUnit.col, selectedUnit.row, true);
        }
        else
        {
            drawDiamond(g, selectedUnit.range, 3, selectedUnit.col, selectedUnit.row, false);
        }

        drawCursor(g, cursorX, cursorY);

        if (menuOpen)
        {
            drawCursorInfo(g);
        }
    }

    /**
     * Confirm needs a Manhattan distance within selectedUnit.range and an occupied cell. Example:
     * unit at (3,3) and cursor at (5,4) give distance 3. The unit's own cell returns to state 1,
     * while allies and adjacent targets for class 5 are ignored. Class 5 plans with actionCode -1
     * and others with -2, then one target is committed and the command menu opens.
     */
    public final void handleRangeKey(int keyCode)
    {
        if (menuOpen)
        {
            handleCommandKey(keyCode);
        }
        else
        {
            switch (keyCode)
            {
                case 1:
                    scrollUp = true;
                    break;

                case 2:
                    scrollLeft = true;
                    break;

                case 5:
                    scrollRight = true;
                    break;

                case 6:
                    scrollDown = true;
                    break;

                case 8:
                    if (Math.abs(cursorY - selectedUnit.row) + Math.abs(cursorX - selectedUnit.col) <= selectedUnit.range &&
                            (tiles[cursorY][cursorX]).data != null)
                    {
                        if (selectedUnit.col == cursorX && selectedUnit.row == cursorY)
                        {
                            canvas.setState((byte) 1);
                            return;
                        }

                        if ((tiles[cursorY][cursorX].data).isAlly)
                        {
                            return;
                        }

                        if (GameLogic.unitClass(selectedUnit) == 5 &&
                                Math.abs(cursorY - selectedUnit.row) + Math.abs(cursorX - selectedUnit.col) == 1)
                        {
                            return;
                        }

                        if (GameLogic.unitClass(selectedUnit) == 5)
                        {
                            actionPlanner.actionCode = -1;
                        }
                        else
                        {
                            actionPlanner.actionCode = -2;
                        }

                        actionPlanner.begin(tiles[selectedUnit.row][selectedUnit.col]);
                        actionPlanner.addTile(tiles[cursorY][cursorX]);
                        actionPlanner.commit();
                        openCommandMenu();
                    }
            }
        }
    }

    /**
     * For actionCode 0 or above, the map and units are redrawn before each effect frame. For
     * negative codes only -3 redraws them, so the others play over the previous frame. The
     * follow-up runs only once playFrame returns true.
     */
    public final void drawWaitState(Graphics g)
    {
        boolean flag;

        if (actionPlanner.actionCode >= 0)
        {
            drawMap(g);
            drawUnits(g);
            flag = effectPlayer.playFrame(g);

            if (flag)
            {
                // After code 10 by an ally, any living enemy within selectedUnit.range switches to
                // state 9 with the menu on index 1; only when none is in range does the action
                // finish.
                if (actionPlanner.actionCode == 10 && selectedUnit.isAlly)
                {
                    for (int i = 0; i < enemies.length; ++i)
                    {
                        if ((enemies[i].alive) && Math.abs((enemies[i]).col - selectedUnit.col) +
                                Math.abs((enemies[i]).row - selectedUnit.row) <= selectedUnit.range)
                        {
                            canvas.setState((byte) 9);
                            menuIndex = 1;
                            return;
                        }
                    }

                    finishAction();
                }
                else if (actionPlanner.actionCode == 11)
                {
                    return;
                }
                else
                {
                    finishAction();
                }

                return;
            }
        }
        else
        {
            if (actionPlanner.actionCode == -3)
            {
                drawMap(g);
                drawUnits(g);
            }

            flag = effectPlayer.playFrame(g);

            if (flag)
            {
                if (actionPlanner.actionCode == 11)
                {
                    return;
                }

                finishAction();
            }
        }
    }

    /**
     * States 11 and 15 are left as they are; any other state returns to 1.
     */
    private final void finishAction()
    {
        if (canvas.state == 11 || canvas.state == 15)
        {
            return;
        }

        canvas.setState((byte) 1);
    }

    /**
     * Resets every unit in both arrays, dead ones included; both arrays must be non-null.
     */
    public final void updateAllUnits()
    {
        int i;

        for (i = 0; i < allies.length; ++i)
        {
            allies[i].reset();
        }

        for (i = 0; i < enemies.length; ++i)
        {
            enemies[i].reset();
        }
    }

    /**
     * Dead allies are skipped, so the result is true when every living ally has acted, and also
     * for an empty array.
     */
    public final boolean allPlayersFinished()
    {
        for (int i = 0; i < allies.length; ++i)
        {
            if (allies[i].alive && !allies[i].hasActed)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Centres the view on the unit and then clamps it to the map. Example: a 176-pixel width gives
     * 11 columns, half is 5, and unit col 12 gives cameraX = 192 - 80 = 112. The cursor is then
     * moved onto the unit.
     */
    public final void centerCameraOn(Unit unit)
    {
        canvas.getWidth();

        int visibleCols = canvas.getWidth() / 16;
        int visibleRows = canvas.getHeight() / 16;
        cameraX = unit.col * 16 - (visibleCols / 2) * 16;
        cameraY = unit.row * 16 - (visibleRows / 2) * 16;

        if (cameraX < 0)
        {
            cameraX = 0;
        }

        if (cameraX > getMapWidth() * 16 - visibleCols * 16)
        {
            cameraX = getMapWidth() * 16 - visibleCols * 16;
        }

        if (cameraY < 0)
        {
            cameraY = 0;
        }

        if (cameraY > getMapHeight() * 16 - visibleRows * 16)
        {
            cameraY = getMapHeight() * 16 - visibleRows * 16;
        }

        cursorX = unit.col;
        cursorY = unit.row;
    }

    /**
     * Moves the camera one 8-pixel step per axis when the cell is within two cells of the window
     * edge, with the same map limits as updateScroll, but leaves the cursor alone.
     */
    public final void scrollCameraToward(int col, int row)
    {
        if (cameraY > 0 && row < firstRow + 2)
        {
            cameraY -= 8;
        }

        if (cameraY < getMapHeight() * 16 - canvas.getHeight() && row > lastRow - 2)
        {
            cameraY += 8;
        }

        if (cameraX > 0 && col < firstCol + 2)
        {
            cameraX -= 8;
        }

        if (cameraX < getMapWidth() * 16 - canvas.getWidth() && col > lastCol - 2)
        {
            cameraX += 8;
        }
    }

    public final void toggleSnap()
    {
        snapToGrid = !snapToGrid;
    }

    /**
     * Resetting the index makes the command menu always open on its first item.
     */
    private final void openCommandMenu()
    {
        menuIndex = 0;
        menuOpen = true;
    }

    /**
     * Left or right toggles between the two items; confirm closes the menu and other keys are
     * ignored. Item 1 returns to state 1 unless the state is 3, where only the menu closes. Item 0
     * moves states 3, 4 and 6 to state 7 and leaves other states unchanged.
     */
    public final void handleCommandKey(int keyCode)
    {
     

        switch (keyCode)
        {
            case 2:
            case 5:
                menuIndex = menuIndex == 0 ? 1 : 0;
                return;

            case 8:
                menuOpen = false;

                if (menuIndex == 1)
                {
                    if (canvas.state == 3)
                    {
                        return;
                    }

                    canvas.setState((byte) 1);
                }
                else
                {
                    switch (canvas.state)
                    {
                        case 3:
                        case 4:
                        case 6:
                            canvas.setState((byte) 7);
                            return;

                        default:
                            return;
                    }
                }
        }
    }

    /**
     * Grid cell [row][col] is drawn (col - attackRange, row - attackRange) cells from the unit,
     * and only cells with a positive value are drawn. Example: with attackRange 2, cell [0][2]
     * lands two cells straight above the unit.
     */
    public final void drawRangeOverlay(Graphics g, int style)
    {
        toScreen(selectedUnit.col, selectedUnit.row);

        int[][] grid = targetSelector.grid;


        for (int row = 0; row < grid.length; ++row)
        {
            for (int col = 0; col < grid[0].length; ++col)
            {
                // the grid is centred on the unit; its own cell is skipped
                if (col != selectedUnit.attackRange || row != selectedUnit.attackRange)
                {
                    int cellValue = grid[row][col];

                    if (cellValue > 0)
                    {
                        HudCanvas.drawButton(g, screenX - selectedUnit.attackRange * 16 + col *
                                16, screenY - selectedUnit.attackRange * 16 + row * 16,
                                style);
                    }
                }
            }
        }
    }

    /**
     * rangeTable is indexed by actionPlanner.actionCode, so the code must be a valid non-negative
     * row here. Type 7 gets a leftward line, matching finishMove's scan; other types get a reach
     * diamond around the unit in style 2 and an area diamond around the cursor in style 3.
     */
    public final void drawAttackState(Graphics g)
    {
        updateScroll();
        drawMap(g);
        drawUnits(g);
        drawUnitAt(g, selectedUnit.col, selectedUnit.row, 2);

        if (selectedUnit.type == 7)
        {
            drawLine(g, GameLogic.rangeTable[actionPlanner.actionCode][0], 3, selectedUnit.col,
                     selectedUnit.row);
        }
        else
        {
            drawDiamond(g, GameLogic.rangeTable[actionPlanner.actionCode][0], 2, selectedUnit.col, selectedUnit.row, false);
            drawDiamond(g, GameLogic.rangeTable[actionPlanner.actionCode][1], 3, cursorX, cursorY, false);
        }

        drawCursor(g, cursorX, cursorY);

        if (menuOpen)
        {
            drawCursorInfo(g);
        }
    }

    

    /**
     * Marks cells 1 to length to the left of the given cell, never the cell itself; a length of 0
     * or less draws nothing.
     */
    private final void drawLine(Graphics g, int length, int style, int col, int row)
    {
        toScreen(col, row);

        for (int i = 1; i <= length; ++i)
        {
            HudCanvas.drawButton(g, screenX - i * 16, screenY, style);
        }
    }

    /**
     * Walks one quadrant where dx + dy is at most range and mirrors it. Cells on an axis are drawn
     * twice, not four times, so none is repeated. Example: range 2 gives 4 + 6 + 2 = 12 cells, and
     * range 0 draws nothing. skipAngle leaves out the four cells at distance 1.
     */
    public final void drawDiamond(Graphics g, int range, int style, int centerCol, int centerRow, boolean skipAngle)
    {
        toScreen(centerCol, centerRow);

        for (int dy = 0; dy <= range; ++dy)
        {
            for (int dx = 0; dx <= range - dy; ++dx)
            {
                if (dx != 0 || dy != 0)
                {
                    if (!skipAngle || Math.abs(dx) + Math.abs(dy) != 1)
                    {
                        if (dx == 0)
                        {
                            HudCanvas.drawButton(g, screenX, screenY + dy * 16, style);
                            HudCanvas.drawButton(g, screenX, screenY - dy * 16, style);
                        }
                        else if (dy == 0)
                        {
                            HudCanvas.drawButton(g, screenX + dx * 16, screenY, style);
                            HudCanvas.drawButton(g, screenX - dx * 16, screenY, style);
                        }
                        else
                        {
                            HudCanvas.drawButton(g, screenX + dx * 16, screenY + dy * 16, style);
                            HudCanvas.drawButton(g, screenX - dx * 16, screenY + dy * 16, style);
                            HudCanvas.drawButton(g, screenX + dx * 16, screenY - dy * 16, style);
                            HudCanvas.drawButton(g, screenX - dx * 16, screenY - dy * 16, style);
                        }
                    }
                }
            }
        }
    }

    

    /**
     * With actionCode 9, confirm is handed to finishMove. Otherwise the target must be occupied
     * and within rangeTable[code][0]. Codes 6 and 7 need an ally, including possibly the unit
     * itself, and gather allies; other codes reject the unit's own cell and allies, and gather
     * enemies. A target out of reach, or a unit with no moveLeft, returns to state 1.
     */
    public final void handleTargetKey(int keyCode)
    {
        if (menuOpen)
        {
            handleCommandKey(keyCode);
        }
        else
        {
            switch (keyCode)
            {
                case 1:
                    scrollUp = true;
                    break;

                case 2:
                    scrollLeft = true;
                    break;

                case 5:
                    scrollRight = true;
                    break;

                case 6:
                    scrollDown = true;
                    break;

                case 8:
                    if (actionPlanner.actionCode == 9)
                    {
                        finishMove();
                        return;
                    }
                    else if (Math.abs(cursorY - selectedUnit.row) + Math.abs(cursorX - selectedUnit.col) <=
                            GameLogic.rangeTable[actionPlanner.actionCode][0] &&
                            tiles[cursorY][cursorX].data != null)
                    {
                        if (tiles[cursorY][cursorX].data == null)
                        {
                            canvas.setState((byte) 1);
                            return;
                        }

                        Unit[] targets = null;

                        if (actionPlanner.actionCode == 6 || actionPlanner.actionCode == 7)
                        {
                            if (!tiles[cursorY][cursorX].data.isAlly)
                            {
                                canvas.setState((byte) 1);
                                return;
                            }

                            targets = allies;
                        }
                        else
                        {
                            if (selectedUnit.col == cursorX && selectedUnit.row == cursorY)
                            {
                                canvas.setState((byte) 1);
                                return;
                            }

                            if (tiles[cursorY][cursorX].data.isAlly)
                            {
                                canvas.setState((byte) 1);
                                return;
                            }

                            targets = enemies;
                        }

                        if (selectedUnit.moveLeft <= 0)
                        {
                            canvas.setState((byte) 1);
                            return;
                        }

                        actionPlanner.begin(tiles[selectedUnit.row][selectedUnit.col]);
                        actionPlanner.addTile(tiles[cursorY][cursorX]);

                        // Adds every other living unit on the chosen side within the area radius
                        // of the cursor, skipping the chosen target so it is not added twice.
                        // Example: radius 1 with the cursor at (4,4) adds units at (4,5) and (5,4)
                        // but not at (5,5).
                        for (int targetIndex = 0; targetIndex < targets.length; ++targetIndex)
                        {
                            if (targets[targetIndex].alive &&
                                    Math.abs(cursorX - targets[targetIndex].col) + Math.abs(cursorY - targets[targetIndex].row) <=
                                    GameLogic.rangeTable[actionPlanner.actionCode][1] &&
                                    (targets[targetIndex] != tiles[cursorY][cursorX].data))
                            {
                                actionPlanner.addTile(tiles[targets[targetIndex].row][targets[targetIndex].col]);
                            }
                        }

                        actionPlanner.commit();
                        openCommandMenu();
                    }
                    else
                    {
                        canvas.setState((byte) 1);
                    }
            }
        }
    }

}
