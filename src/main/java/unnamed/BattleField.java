/*
 * Renders and drives a tactics map of 16-pixel cells. tiles is indexed [row][column], the cursor
 * is the cell (x, y), and scrollX/scrollY hold a pixel scroll that paintMap turns into a visible
 * cell window (minX..maxX, minY..maxY) plus sub-cell offsets. Every cell-to-pixel conversion
 * (resetXy, screenX, screenY) and the edge scrolling in move and scrollToward read that window, so
 * paintMap must run before them in each frame. The key handlers for each screen state only set
 * scroll flags, change the screen state, or set up ai targets and the planner; the matching paint
 * method calls move to act on the flags. focus is the unit being commanded, and the menu, move,
 * attack and range methods read it without a null check. A chosen action passes through the shared
 * confirm menu (show) and ends in paintAnimation, which picks the next screen state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleField {
    /**
     * Receives the attacker, the targets and the action code chosen here; action is also read back
     * to choose which range to draw and how paintAnimation ends.
     */
    public BattleAi ai;
    /**
     * Plays the move or attack animation; the result of its render call tells paintAnimation when
     * the action is finished.
     */
    public AttackAnimation animation;
    /**
     * Supplies the movement reach (reachMap, canReach) and the path (pathCols, pathRows) for the
     * unit being moved.
     */
    public MovePlanner anim;
    /**
     * Indexed by a tile's terrain value; each image is drawn at a cell's top-left pixel.
     */
    public Image[] tileImages;
    /**
     * Visible cell window, bounds inclusive, recomputed by every paintMap call; resetXy, move,
     * scrollToward and the menu placement all read it.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Pixels by which the scroll sits inside the first visible cell, subtracted when cells are
     * converted to screen pixels.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Unit being commanded, set from the cursor cell by getCursorUnit and paint.
     */
    private Tile focus;
    /**
     * Set by the key handlers and acted on by move, one cell step per call.
     */
    public boolean scrollUp;
    public boolean scrollDown;
    public boolean scrollLeft;
    public boolean scrollRight;
    /**
     * Cursor cell as column and row.
     */
    private int x;
    private int y;
    /**
     * Pixel scroll of the map's top-left corner, changed in steps of 8 by move and scrollToward,
     * or set outright by centerOn.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Indexed [row][column]; each cell holds a terrain index and an optional unit.
     */
    public Tile2[][] tiles;
    public Tile[] allies;
    public Tile[] enemies;
    /**
     * Highlighted entry of whichever menu is open; every menu reuses this one field, so opening a
     * menu resets it.
     */
    public int menuItemNum = 0;
    public GameScreen screen = null;
    /**
     * Output of resetXy; each call overwrites it, so it must be read before the next conversion.
     */
    public int tmpX;
    public int tmpY;
    /**
     * When true, paintCell draws a highlight frame on the cell and paintMoveRange draws nothing.
     */
    public boolean showButton = true;
    /**
     * True while the two-entry confirm menu is open; the move, target and range key handlers then
     * pass every key to checkKeyForConfirmMenu.
     */
    public boolean show = false;

    public final int getColNum() {
        return this.tiles[0].length;
    }

    public final int getRowNum() {
        return this.tiles.length;
    }

    /**
     * Unlike paint, this sets focus to any unit at the cursor, player or not, and to null on an
     * empty cell.
     */
    public final synchronized Tile getCursorUnit() {
        this.focus = this.tiles[this.y][this.x].unit;
        return this.focus;
    }

    public final void selectMenuItem(boolean forward) {
        switch (this.screen.state) {
            case 14:
                // In state 14 the menu has only entries 0 and 2, so any step toggles between them.
                this.menuItemNum = this.menuItemNum == 0 ? 2 : 0;
                return;
            default: {
                int step = forward ? 1 : -1;
                // a third entry is available only while the unit has mp left
                int count = this.focus.mp > 0 ? 3 : 2;
                // Wraps both ways: with count 3, stepping forward from 2 gives 3 % 3 = 0, and
                // stepping back from 0 gives -1, which becomes count - 1 = 2.
                this.menuItemNum = this.menuItemNum + step >= 0 ? (this.menuItemNum + step) % count : count - 1;
                return;
            }
        }
    }

    public final void resetMenuItemNum() {
        this.menuItemNum = 0;
    }

    public final Tile2 getFocusTile() {
        return this.tiles[this.y][this.x];
    }

    public final void paintMoveRange(Graphics g, byte x, byte y) {
        // Drawn only while button frames are off, and only for cells inside the window from the
        // last paintMap.
        if (this.showButton) {
            return;
        }
        if (x < this.minX || x > this.maxX || y < this.minY || y > this.maxY) {
            return;
        }
        this.resetXy(x, y);
        g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
        g.setColor(0xffff00);
        g.drawRect(tmpX,tmpY,16,16);
    }

    public final void paintMap(Graphics g) {
        g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
        // Example: scrollX 40 gives minX 2 and offsetX 8, and a 176-pixel screen gives maxX (40 +
        // 176) / 16 = 13, capped at the last column.
        this.minX = Math.max(this.scrollX / 16, 0);
        this.minY = Math.max(this.scrollY / 16, 0);
        this.maxX = Math.min((this.scrollX + this.screen.getWidth()) / 16, this.tiles[0].length - 1);
        this.maxY = Math.min((this.scrollY + this.screen.getHeight()) / 16, this.tiles.length - 1);
        this.offsetX = this.scrollX % 16;
        this.offsetY = this.scrollY % 16;

        // Draws every terrain image in the window, anchored top-left (20 is Graphics.TOP |
        // Graphics.LEFT).
        for (int ix = this.minY; ix <= this.maxY; ix++) {
            for (int ix1 = this.minX; ix1 <= this.maxX; ix1++) {
                this.resetXy(ix1, ix);
                g.drawImage(this.tileImages[this.tiles[ix][ix1].terrain], this.tmpX, this.tmpY, 20);
            }
        }
    }

    /**
     * The map is indexed [y][x]; a unit's x is tested against the x bounds and its y
     * against the y bounds. Every array entry must be non-null.
     */
    public final synchronized void paintUnits(Graphics g) {
        if (this.allies != null) {
            for (int ix = 0; ix < this.allies.length; ix++) {
                if (this.allies[ix].alive
                        && this.allies[ix].x >= this.minX
                        && this.allies[ix].x <= this.maxX
                        && this.allies[ix].y >= this.minY
                        && this.allies[ix].y <= this.maxY) {
                    this.resetXy(this.allies[ix].x, this.allies[ix].y);
                    // Allies are drawn before enemies, so where they overlap an enemy lies on top;
                    // a moved unit gets a '-' mark near its lower right corner.
                    this.allies[ix].draw(g, this.tmpX, this.tmpY);
                    if (this.allies[ix].moved) {
                        UiCanvas.drawText(g, "-", this.tmpX + 12, this.tmpY + 12);
                    }
                }
            }
        }

        if (this.enemies != null) {
            for (int ix = 0; ix < this.enemies.length; ix++) {
                if (this.enemies[ix].alive
                        && this.enemies[ix].x >= this.minX
                        && this.enemies[ix].x <= this.maxX
                        && this.enemies[ix].y >= this.minY
                        && this.enemies[ix].y <= this.maxY) {
                    this.resetXy(this.enemies[ix].x, this.enemies[ix].y);
                    this.enemies[ix].draw(g, this.tmpX, this.tmpY);
                    if (this.enemies[ix].moved) {
                        UiCanvas.drawText(g, "-", this.tmpX + 12, this.tmpY + 12);
                    }
                }
            }
        }
    }

    /**
     * Takes pixel coordinates, not cells, and leaves the clip unchanged.
     */
    public final void paintTile(Graphics g, Tile2 tile, int x, int y) {
        g.drawImage(this.tileImages[tile.terrain], x, y, 20);
        if (tile.unit != null) {
            tile.unit.draw(g, x, y);
        }
    }

    /**
     * Repaints only the terrain of one cell; a unit standing on it is not redrawn.
     */
    public final void drawTileAt(Graphics g, int x, int y) {
        g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
        this.resetXy(x, y);
        g.drawImage(this.tileImages[this.tiles[y][x].terrain], this.tmpX, this.tmpY, 20);
    }

    /**
     * Draws the terrain, then the frame chosen by frameIdx when button frames are on, then the
     * unit, so the unit stays on top of its highlight.
     */
    private void paintCell(Graphics g, int x, int y, int frameIdx) {
        this.resetXy(x, y);
        g.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
        g.drawImage(this.tileImages[this.tiles[y][x].terrain], this.tmpX, this.tmpY, 20);
        if (this.showButton) {
            UiCanvas.drawButtonFrame(g, this.tmpX, this.tmpY, frameIdx);
        }

        if (this.tiles[y][x].unit != null) {
            this.tiles[y][x].unit.draw(g, this.tmpX, this.tmpY);
        }
    }

    /**
     * Example: with minX 2 and offsetX 8, column 3 lands at (3 - 2) * 16 - 8 = 8 pixels.
     */
    private void resetXy(int x, int y) {
        this.tmpX = (x - this.minX) * 16 - this.offsetX;
        this.tmpY = (y - this.minY) * 16 - this.offsetY;
    }

    public final void drawCursorAt(Graphics g, int x, int y) {
        this.resetXy(x, y);
        UiCanvas.drawCursor(g, tmpX,tmpY);
    }

    /**
     * Same conversion as resetXy, but returned instead of stored, so tmpX and tmpY stay untouched.
     */
    public final int screenX(int x) {
        return (x - this.minX) * 16 - this.offsetX;
    }

    public final int screenY(int y) {
        return (y - this.minY) * 16 - this.offsetY;
    }

    /**
     * Paint errors are swallowed, so a bad cursor or map state shows up as a missing frame, not a
     * crash. focus stays set only while the cursor is on a player unit.
     */
    public final void paint(Graphics g) {
        try {
            // Map, then units, then cursor, so each later layer draws over the earlier ones.
            this.paintMap(g);
            this.paintUnits(g);
            this.drawCursorAt(g, this.x, this.y);
            if (this.tiles[this.y][this.x].unit != null && this.tiles[this.y][this.x].unit.isPlayer) {
                this.focus = this.tiles[this.y][this.x].unit;
            } else {
                this.focus = null;
            }
        } catch (Exception e) {
            // a failed frame is skipped
        }
    }

    /**
     * Steps the cursor one cell per call in each flagged direction. An 8-pixel scroll comes first
     * when the cursor is within two cells of the window edge, using the window from the last
     * paintMap, and the cursor itself cannot leave that window or the map.
     */
    public final void move() {
        if (this.scrollUp) {
            // Example: with minY 3, cursor row 4 (below 5) and scrollY 48, the view scrolls up to
            // 40 and the cursor moves to row 3.
            if (this.scrollY > 0 && this.y < this.minY + 2) {
                this.scrollY -= 8;
            }

            if (this.y > 0 && this.y > this.minY) {
                this.y--;
            }
        }

        if (this.scrollDown) {
            // Scrolling stops once the screen's bottom edge reaches the map's last pixel row, that
            // is rows * 16 - screen height.
            if (this.scrollY < this.getRowNum() * 16 - this.screen.getHeight() && this.y > this.maxY - 2) {
                this.scrollY += 8;
            }

            if (this.y < this.getRowNum() - 1 && this.y < this.maxY) {
                this.y++;
            }
        }

        if (this.scrollLeft) {
            if (this.scrollX > 0 && this.x < this.minX + 2) {
                this.scrollX -= 8;
            }

            if (this.x > 0 && this.x > this.minX) {
                this.x--;
            }
        }

        if (this.scrollRight) {
            if (this.scrollX < this.getColNum() * 16 - this.screen.getWidth() && this.x > this.maxX - 2) {
                this.scrollX += 8;
            }

            if (this.x < this.getColNum() - 1 && this.x < this.maxX) {
                this.x++;
            }
        }
    }

    /**
     * The codes are the MIDP Canvas game-action values: 1 up, 2 left, 5 right, 6 down, 8 fire.
     */
    public final void checkKeyForSelecting(int gameKeyCode) {
        switch (gameKeyCode) {
            case 1:
                this.scrollUp = true;
                break;
            case 2:
                this.scrollLeft = true;
                break;
            case 5:
                this.scrollRight = true;
                break;
            case 6:
                this.scrollDown = true;
                break;
            case 8:
                // Fire on an empty cell goes to state 8. On a player unit that has not yet
                // moved, it opens the unit menu: state 14 for type 7 units, otherwise state 2.
                if (this.getCursorUnit() == null) {
                    this.screen.setState((byte) 8);
                } else if (this.getCursorUnit().isPlayer && !this.getCursorUnit().moved) {
                    this.resetMenuItemNum();
                    if (this.getCursorUnit().typeId == 7) {
                        this.screen.setState((byte) 14);
                    } else {
                        this.screen.setState((byte) 2);
                    }
                }
        }
    }

    /**
     * Needs focus set. The marker goes one row below the unit, or one row above when the unit is
     * on the window's last two rows.
     */
    public final void paintForSelecting(Graphics g) {
        this.paintMap(g);
        this.paintCell(g, this.x, this.y, 3);
        this.paintUnits(g);
        int posX = this.focus.x;
        int posY = this.focus.y + 1;
        if (this.focus.y >= this.maxY - 1) {
            posY = this.focus.y - 1;
        }

        UiCanvas.drawMarker(g, this.screenX(posX), this.screenY(posY), this.menuItemNum);
    }

    public final void drawActionMenu(Graphics g) {
        this.paintMap(g);
        this.paintCell(g, this.x, this.y, 1);
        this.paintUnits(g);
        // The menu sits one cell left of and one below the unit. Near the left edge it starts at
        // the unit's column, near the right edge two columns left, and near the bottom one row
        // above; for example, focus.x = maxX - 1 gives posX = focus.x - 2.
        int posX = this.focus.x - 1;
        int posY = this.focus.y + 1;
        if (this.focus.x <= this.minX + 1) {
            posX = this.focus.x;
        }

        if (this.focus.x >= this.maxX - 1) {
            posX = this.focus.x - 2;
        }

        if (this.focus.y >= this.maxY - 1) {
            posY = this.focus.y - 1;
        }

        int tx = this.screenX(posX);
        int ty = this.screenY(posY);
        // State 14 draws the three-slot menu; otherwise the tabs are told whether mp is left, the
        // same test that gives selectMenuItem its third entry.
        if (this.screen.state == 14) {
            UiCanvas.drawThreeSlots(g, tx, ty, this.menuItemNum);
        } else {
            UiCanvas.drawTabs(g, tx, ty, this.menuItemNum, this.focus.mp > 0);
        }
    }

    public final void checkKeyForMenuItem(int gameKeyCode) {
        switch (gameKeyCode) {
            // Up or down closes the menu back to state 1, except in state 9.
            case 1:
            case 6:
                if (this.screen.state != 9) {
                    this.screen.setState((byte) 1);
                }
                break;
            case 2:
                this.selectMenuItem(false);
                break;
            case 5:
                this.selectMenuItem(true);
                break;
            case 8:
                // In state 9, fire always goes to state 4, whichever item is highlighted.
                if (this.screen.state == 9) {
                    this.screen.setState((byte) 4);
                    break;
                }

                switch (this.menuItemNum) {
                    case 0:
                        // Item 0 is the move: a unit with speed below 1 cannot use it, and
                        // otherwise the planner is set up from the cursor cell with the unit's
                        // speed.
                        if (this.focus.speed < 1) {
                            return;
                        }

                        this.anim.setup(this.x, this.y, this.focus.speed);
                        this.screen.setState((byte) 3);
                        break;
                    case 1:
                        this.screen.setState((byte) 4);
                        break;
                    case 2:
                        // Item 2 is ignored when the unit has no spells.
                        if (this.focus.spellIds == null) {
                            return;
                        }

                        this.screen.setState((byte) 5);
                }
                break;
        }
    }

    public final void paintMoveMap(Graphics g) {
        // move runs first so the flagged cursor steps show in the same frame; the unit's cell gets
        // frame 1 and each reachable cell a blue frame.
        this.move();
        this.paintMap(g);
        this.paintCell(g, this.focus.x, this.focus.y, 1);
        this.paintUnits(g);
        this.paintBlueMoveRange(g, 1);
        this.drawCursorAt(g, this.x, this.y);
        if (this.show) {
            this.paintConfirmMenu(g);
        }
    }

    public final void checkKeyForMoveMap(int gameKeyCode) {
        if (this.show) {
            this.checkKeyForConfirmMenu(gameKeyCode);
        } else {
            switch (gameKeyCode) {
                case 1:
                    this.scrollUp = true;
                    break;
                case 2:
                    this.scrollLeft = true;
                    break;
                case 5:
                    this.scrollRight = true;
                    break;
                case 6:
                    this.scrollDown = true;
                    break;
                case 8:
                    // Fire on the unit's own cell cancels to state 1, and a cell the planner
                    // cannot reach is ignored.
                    if (this.focus.x == this.x && this.focus.y == this.y) {
                        this.screen.setState((byte) 1);
                        break;
                    } else if (!this.anim.canReach(this.x, this.y)) {
                        return;
                    }

                    // The planner is set up again from the unit's cell before setTarget, and its
                    // path arrays go to the animation only after that. Action 10 marks a move for
                    // paintAnimation, and the confirm menu opens at item 0.
                    this.anim.setup(this.focus.x, this.focus.y, this.focus.speed);
                    this.anim.setTarget(this.x, this.y);
                    this.ai.setAttacker(this.tiles[this.focus.y][this.focus.x]);
                    this.animation.setCell(this.x, this.y);
                    this.animation.setOffsets(this.anim.pathCols, this.anim.pathRows);
                    this.ai.action = 10;
                    this.showActionMenu();
            }
        }
    }

    private void showActionMenu() {
        this.menuItemNum = 0;
        this.show = true;
    }

    public final void checkKeyForConfirmMenu(int gameKeyCode) {
        switch (gameKeyCode) {
            case 2:
            case 5:
                // Either left or right toggles between the two items.
                this.menuItemNum = this.menuItemNum == 0 ? 1 : 0;
                break;
            case 8:
                this.show = false;
                // Item 1 backs out: in state 3 it only closes the menu so another cell can be
                // picked, and elsewhere it returns to state 1.
                if (this.menuItemNum == 1) {
                    if (this.screen.state == 3) {
                        return;
                    }

                    this.screen.setState((byte) 1);
                } else {
                    // Item 0 commits: states 3, 4 and 6 go to state 7, and in any other state only
                    // the menu closes.
                    switch (this.screen.state) {
                        case 3:
                        case 4:
                        case 6:
                            this.screen.setState((byte) 7);
                    }
                }
        }
    }

    /**
     * reachMap is centred on the unit, so entry [row][col] is the map cell (focus.x - speed + col,
     * focus.y - speed + row); speed 2 puts entry [0][0] two cells left and two up. Each positive
     * entry gets a frame.
     */
    public final void paintBlueMoveRange(Graphics g, int frameIdx) {
        this.resetXy(this.focus.x, this.focus.y);
        int[][] moveRange = this.anim.reachMap;

        for (int ix1 = 0; ix1 < moveRange.length; ix1++) {
            for (int ix = 0; ix < moveRange[0].length; ix++) {
                // the unit's own cell sits at (speed, speed) and is not highlighted
                if ((ix != this.focus.speed || ix1 != this.focus.speed) && moveRange[ix1][ix] > 0) {
                   UiCanvas.drawButtonFrame(g, this.tmpX - this.focus.speed * 16 + ix * 16,
                            this.tmpY - this.focus.speed * 16 + ix1 * 16, frameIdx);
                }
            }
        }
    }

    public final void drawAttackState(Graphics g) {
        this.move();
        this.paintMap(g);
        this.paintUnits(g);
        this.paintCell(g, this.focus.x, this.focus.y, 2);

        // The two diamond radii, skillInfo[action][0] for reach around the unit in frame 2 and
        // skillInfo[action][1] for the area around the cursor in frame 3, are the ones
        // handleTargetKey tests.
        if (this.focus.typeId == 7) {
            this.paintLineRange(g, BattleAi.skillInfo[this.ai.action][0], 3, this.focus.x, this.focus.y);
        } else {
            this.paintDiamondRange(g, BattleAi.skillInfo[this.ai.action][0], 2, this.focus.x, this.focus.y, false);
            this.paintDiamondRange(g, BattleAi.skillInfo[this.ai.action][1], 3, this.x, this.y, false);
        }

        this.drawCursorAt(g, this.x, this.y);
        if (this.show) {
            this.paintConfirmMenu(g);
        }
    }

    // marks the cells to the left of (x, y)
    private void paintLineRange(Graphics g, int radius, int frameIdx, int x, int y) {
        this.resetXy(x, y);

        for (int ix = 1; ix <= radius; ix++) {
            UiCanvas.drawButtonFrame(g, this.tmpX - ix * 16, this.tmpY, frameIdx);
        }
    }

    /**
     * Marks every cell within Manhattan distance radius of (x, y) except the centre by mirroring
     * one quadrant four ways, with the axis cells handled apart so none is drawn twice. Radius 2
     * marks 12 cells, and skipAdjacent drops the 4 at distance 1, leaving 8.
     */
    public final void paintDiamondRange(Graphics g, int radius, int frameIdx, int x, int y, boolean skipAdjacent) {
        this.resetXy(x, y);

        for (int dy = 0; dy <= radius; dy++) {
            for (int dx = 0; dx <= radius - dy; dx++) {
                if ((dx != 0 || dy != 0) && (!skipAdjacent || Math.abs(dx) + Math.abs(dy) != 1)) {
                    if (dx == 0) {
                        UiCanvas.drawButtonFrame(g, this.tmpX, this.tmpY + dy * 16, frameIdx);
                        UiCanvas.drawButtonFrame(g, this.tmpX, this.tmpY - dy * 16, frameIdx);
                    } else if (dy == 0) {
                        UiCanvas.drawButtonFrame(g, this.tmpX + dx * 16, this.tmpY, frameIdx);
                        UiCanvas.drawButtonFrame(g, this.tmpX - dx * 16, this.tmpY, frameIdx);
                    } else {
                        UiCanvas.drawButtonFrame(g, this.tmpX + dx * 16, this.tmpY + dy * 16, frameIdx);
                        UiCanvas.drawButtonFrame(g, this.tmpX - dx * 16, this.tmpY + dy * 16, frameIdx);
                        UiCanvas.drawButtonFrame(g, this.tmpX + dx * 16, this.tmpY - dy * 16, frameIdx);
                        UiCanvas.drawButtonFrame(g, this.tmpX - dx * 16, this.tmpY - dy * 16, frameIdx);
                    }
                }
            }
        }
    }

    public final void handleTargetKey(int gameKeyCode) {
        if (this.show) {
            this.checkKeyForConfirmMenu(gameKeyCode);
        } else {
            switch (gameKeyCode) {
                case 1:
                    this.scrollUp = true;
                    break;
                case 2:
                    this.scrollLeft = true;
                    break;
                case 5:
                    this.scrollRight = true;
                    break;
                case 6:
                    this.scrollDown = true;
                    break;
                case 8:
                    // Action 9 uses the straight-line rule in checkLineTarget, not the diamond
                    // range.
                    if (this.ai.action == 9) {
                        this.checkLineTarget();
                        return;
                    }

                    // Example: a unit at (4, 5) and the cursor at (6, 4) are 3 apart, so with
                    // skillInfo[action][0] of 2 the choice is rejected; an empty cell is rejected
                    // as well.
                    if (Math.abs(this.y - this.focus.y) + Math.abs(this.x - this.focus.x)
                                    > BattleAi.skillInfo[this.ai.action][0]
                            || this.tiles[this.y][this.x].unit == null) {
                        this.screen.setState((byte) 1);
                        return;
                    }

                    if (this.tiles[this.y][this.x].unit == null) {
                        this.screen.setState((byte) 1);
                        return;
                    }

                    Tile[] units = null;
                    // Actions 6 and 7 target player units and collect extra targets from
                    // allies. All other actions need an enemy target other than the unit
                    // itself and collect from enemies.
                    if (this.ai.action == 6 || this.ai.action == 7) {
                        if (!this.tiles[this.y][this.x].unit.isPlayer) {
                            this.screen.setState((byte) 1);
                            return;
                        }

                        units = this.allies;
                    } else {
                        if (this.focus.x == this.x && this.focus.y == this.y) {
                            this.screen.setState((byte) 1);
                            return;
                        }

                        if (this.tiles[this.y][this.x].unit.isPlayer) {
                            this.screen.setState((byte) 1);
                            return;
                        }

                        units = this.enemies;
                    }

                    // Any action needs the unit's mp to be above 0.
                    if (this.focus.mp <= 0) {
                        this.screen.setState((byte) 1);
                        return;
                    }

                    // The source is set first, then the primary target, then any other living
                    // units within skillInfo[..][1] of the target cell. The primary target is
                    // excluded from that pass so it is added only once.
                    this.ai.setAttacker(this.tiles[this.focus.y][this.focus.x]);
                    this.ai.addTarget(this.tiles[this.y][this.x]);

                    // Example: with area 1 and the target at (6, 4), a living unit from the same
                    // array at (6, 5) is also added. The array is read without a null check here.
                    for (int i = 0; i < units.length; i++) {
                        if (units[i].alive
                                && Math.abs(this.x - units[i].x) + Math.abs(this.y - units[i].y)
                                        <= BattleAi.skillInfo[this.ai.action][1]
                                && units[i] != this.tiles[this.y][this.x].unit) {
                            this.ai.addTarget(this.tiles[units[i].y][units[i].x]);
                        }
                    }

                    // Damage is computed only after every target is added, and the confirm menu
                    // then opens at item 0.
                    this.ai.calcActionDamage();
                    this.showActionMenu();
            }
        }
    }

    /**
     * The target must be on the unit's row, strictly to its left, within skillInfo[..][0], and
     * hold an enemy unit. Every failure returns to state 1.
     */
    private void checkLineTarget() {
        if (this.focus.y != this.y) {
            this.screen.setState((byte) 1);
        } else if (this.focus.x - this.x <= 0) {
            this.screen.setState((byte) 1);
        } else if (this.focus.x - this.x > BattleAi.skillInfo[this.ai.action][0]) {
            this.screen.setState((byte) 1);
        } else if (this.tiles[this.y][this.x].unit == null) {
            this.screen.setState((byte) 1);
        } else if (this.tiles[this.y][this.x].unit.isPlayer) {
            this.screen.setState((byte) 1);
        } else {
            this.ai.setAttacker(this.tiles[this.focus.y][this.focus.x]);

            // Every enemy unit on that line up to the range is hit, not only the chosen one.
            for (int distance = 1; distance <= BattleAi.skillInfo[this.ai.action][0]; distance++) {
                try {
                    // Example: a unit at column 2 with range 4 reads column -1 at distance 3,
                    // which throws and ends the loop.
                    Tile2 tile = this.tiles[this.focus.y][this.focus.x - distance];
                    if (tile.unit != null && !tile.unit.isPlayer) {
                        this.ai.addTarget(tile);
                    }
                } catch (Exception e) {
                    // stops at the left edge of the map
                    break;
                }
            }

            this.ai.calcActionDamage();
            this.showActionMenu();
        }
    }

    public final void drawRangeState(Graphics g) {
        this.move();
        this.paintMap(g);
        this.paintUnits(g);
        this.paintCell(g, this.focus.x, this.focus.y, 3);
        // The reach comes from focus.reach. Tier 5 units cannot target adjacent cells, so those
        // cells are left unmarked.
        if (BattleAi.getUnitTier(this.focus) == 5) {
            this.paintDiamondRange(g, this.focus.reach, 3, this.focus.x, this.focus.y, true);
        } else {
            this.paintDiamondRange(g, this.focus.reach, 3, this.focus.x, this.focus.y, false);
        }

        this.drawCursorAt(g, this.x, this.y);
        if (this.show) {
            this.paintConfirmMenu(g);
        }
    }

    public final void handleRangeKey(int gameKeyCode) {
        if (this.show) {
            this.checkKeyForConfirmMenu(gameKeyCode);
        } else {
            switch (gameKeyCode) {
                case 1:
                    this.scrollUp = true;
                    break;
                case 2:
                    this.scrollLeft = true;
                    break;
                case 5:
                    this.scrollRight = true;
                    break;
                case 6:
                    this.scrollDown = true;
                    break;
                case 8:
                    // Unlike handleTargetKey, an out-of-reach or empty cell is ignored here and
                    // the state is kept; only the unit's own cell cancels to state 1.
                    if (Math.abs(this.y - this.focus.y) + Math.abs(this.x - this.focus.x)
                            > this.focus.reach
                            || this.tiles[this.y][this.x].unit == null) {
                        return;
                    }

                    if (this.focus.x == this.x && this.focus.y == this.y) {
                        this.screen.setState((byte) 1);
                        break;
                    } else if (this.tiles[this.y][this.x].unit.isPlayer) {
                        return;
                    } else if (BattleAi.getUnitTier(this.focus) == 5
                            && Math.abs(this.y - this.focus.y) + Math.abs(this.x - this.focus.x) == 1) {
                        return;
                    }

                    // Negative action codes send paintAnimation down its second branch: -1 for
                    // tier 5 units, -2 for the rest.
                    if (BattleAi.getUnitTier(this.focus) == 5) {
                        this.ai.action = -1;
                    } else {
                        this.ai.action = -2;
                    }

                    this.ai.setAttacker(this.tiles[this.focus.y][this.focus.x]);
                    // A range attack has exactly one target, the unit under the cursor.
                    this.ai.addTarget(this.tiles[this.y][this.x]);
                    this.ai.calcActionDamage();
                    this.showActionMenu();
            }
        }
    }

    public final void paintAnimation(Graphics g) {
        // Codes 0 and up redraw the map and units under the animation; of the negative codes, only
        // -3 does.
        if (this.ai.action >= 0) {
            this.paintMap(g);
            this.paintUnits(g);
            boolean finished = this.animation.render(g);
            if (finished) {
                // After a move by a player unit, any living enemy within focus.reach
                // opens the state 9 prompt with item 1 preselected. Otherwise the turn step ends.
                if (this.ai.action == 10 && this.focus.isPlayer) {
                    for (int ix = 0; ix < this.enemies.length; ix++) {
                        // Example: a unit at (5, 5) with reach 1 and a living enemy at (5, 6) are
                        // distance 1 apart, so state 9 opens.
                        if (this.enemies[ix].alive
                                && Math
                                                .abs(this.enemies[ix].x - this.focus.x)
                                        + Math.abs(this.enemies[ix].y - this.focus.y)
                                        <= this.focus.reach) {
                            this.screen.setState((byte) 9);
                            this.menuItemNum = 1;
                            return;
                        }
                    }

                    this.endScreen();
                    return;
                } else if (this.ai.action == 11) {
                    return;
                }

                this.endScreen();
            }
        } else {
            if (this.ai.action == -3) {
                this.paintMap(g);
                this.paintUnits(g);
            }

            boolean finished = this.animation.render(g);
            if (finished) {
                if (this.ai.action == 11) {
                    return;
                }

                this.endScreen();
            }
        }
    }

    private void endScreen() {
        // States 11 and 15 are kept; any other state returns to 1.
        if (this.screen.state != 11 && this.screen.state != 15) {
            this.screen.setState((byte) 1);
        }
    }

    public final void refreshUnits() {
        // Clears the moved mark on both sides; both arrays must be set.
        for (int ix = 0; ix < this.allies.length; ix++) {
            this.allies[ix].resetMoved();
        }

        for (int ix = 0; ix < this.enemies.length; ix++) {
            this.enemies[ix].resetMoved();
        }
    }

    /**
     * Only living allies count. With none alive, this returns true.
     */
    public final boolean allPlayersDone() {
        for (int ix = 0; ix < this.allies.length; ix++) {
            if (this.allies[ix].alive && !this.allies[ix].moved) {
                return false;
            }
        }

        return true;
    }

    /**
     * Puts the cursor on the unit and scrolls so it sits near the middle, clamped to the map.
     * Example: 176 px width gives 11 cells, and unit.x 3 gives 48 - 80 = -32, clamped to 0.
     */
    public final void centerOn(Tile unit) {
        this.screen.getWidth();
        int width = this.screen.getWidth() / 16;
        int height = this.screen.getHeight() / 16;
        this.scrollX = unit.x * 16 - width / 2 * 16;
        this.scrollY = unit.y * 16 - height / 2 * 16;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }

        // The right and bottom limits use whole cells of screen: for a 20-column map and 11
        // visible cells, scrollX is at most 320 - 176 = 144.
        if (this.scrollX > this.getColNum() * 16 - width * 16) {
            this.scrollX = this.getColNum() * 16 - width * 16;
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
        }

        if (this.scrollY > this.getRowNum() * 16 - height * 16) {
            this.scrollY = this.getRowNum() * 16 - height * 16;
        }

        this.x = unit.x;
        this.y = unit.y;
    }

    public final void scrollToward(int targetX, int targetY) {
        // Same edge test as move, but for any cell and without moving the cursor; each call
        // scrolls at most 8 pixels per axis, so reaching a far cell takes repeated calls.
        if (this.scrollY > 0 && targetY < this.minY + 2) {
            this.scrollY -= 8;
        }

        if (this.scrollY < this.getRowNum() * 16 - this.screen.getHeight() && targetY > this.maxY - 2) {
            this.scrollY += 8;
        }

        if (this.scrollX > 0 && targetX < this.minX + 2) {
            this.scrollX -= 8;
        }

        if (this.scrollX < this.getColNum() * 16 - this.screen.getWidth() && targetX > this.maxX - 2) {
            this.scrollX += 8;
        }
    }

    public final void toggleShowButton() {
        // Flips both the frames in paintCell and whether paintMoveRange draws.
        this.showButton = !this.showButton;
    }

    private void paintConfirmMenu(Graphics g) {
        int frame = 1;
        // The cursor cell gets frame 3 in state 4, frame 2 in state 6, and frame 1 otherwise.
        if (this.screen.state == 4) {
            frame = 3;
        } else if (this.screen.state == 6) {
            frame = 2;
        }

        this.paintCell(g, this.x, this.y, frame);
        // Placed the same way as drawActionMenu, but from the cursor cell and then shifted 8
        // pixels right.
        int posX = this.x - 1;
        int posY = this.y + 1;
        if (this.x <= this.minX + 1) {
            posX = this.x;
        }

        if (this.x >= this.maxX - 1) {
            posX = this.x - 2;
        }

        if (this.y >= this.maxY - 1) {
            posY = this.y - 1;
        }

        UiCanvas.drawTwoSlots(g, this.screenX(posX) + 8, this.screenY(posY), this.menuItemNum);
    }
}
