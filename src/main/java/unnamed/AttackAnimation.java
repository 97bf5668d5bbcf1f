/*
 * Plays battle animations on the board one frame per call. Each render call advances step, picks a
 * routine by the controller's current action, draws that frame and returns true on the frame the
 * sequence ends. The routines share step, cellX and cellY, and read the attacker, target, targets
 * and damage values from the controller. Routines that draw several targets start each one two
 * frames after the one before it. Finishing routines set step back to -2 and, apart from the smoke
 * and move paths, apply the controller's damage. A move needs setCell and setOffsets called first,
 * and sprites are cut from attack.png using the region tables below.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public controller and board fields are read on every frame, so both must be set before the
 * first render call.
 */
public final class AttackAnimation
{
    /**
     * A single source rectangle in attackImage, read as {x, y, width, height} like every region
     * below; index 2 is treated as the width and index 3 as the height when offsets are computed.
     * The bonus-turn part of renderSetup draws it three times per frame.
     */
    private static final byte[] flashRegion = new byte[] { 107, 49, 5, 15 };
    /**
     * Row 3 is the attacker's small sprite, drawn at the attacker's cell plus 3 px down by the
     * attack routines other than swoop and smoke. Row 0 is the piece that falls in during an
     * explosion, and rows 1 and 2 alternate after it lands.
     */
    private static final byte[][] bodyRegions = new byte[][] {
        { 1, 52, 12, 12 },
        { 16, 52, 16, 12 },
        { 32, 52, 16, 12 },
        { 69, 23, 9, 9 }
    };
    /**
     * In renderThrow, rows 0 and 1 alternate by step parity for the thrown effect, and row 2 is
     * drawn on each target.
     */
    private static final byte[][] effectRegions = new byte[][] {
        { 0, 24, 33, 27 },
        { 33, 24, 33, 27 },
        { 112, 32, 16, 16 }
    };
    /**
     * In renderDirectAttack, row 0 slides in diagonally and row 1 is held on the target
     * afterwards.
     */
    private static final byte[][] hitRegions = new byte[][] {
        { 112, 3, 13, 13 },
        { 112, 16, 16, 16 }
    };
    /**
     * Rows 0 and 1 are 4 px strips that alternate at the bottom of the target cell. Rows 2 to 4
     * cycle over the unit on every third frame.
     */
    private static final byte[][] impactRegions = new byte[][] {
        { 112, 56, 16, 4 },
        { 112, 60, 16, 4 },
        { 96, 0, 16, 13 },
        { 96, 13, 16, 13 },
        { 96, 26, 16, 14 }
    };
    /**
     * Rows 0 and 1 are the small stacked column pieces in renderFlash, and rows 2 and 3 are the
     * wider piece that alternates on top of them.
     */
    private static final byte[][] popupRegions = new byte[][] {
        { 0, 0, 7, 16 },
        { 8, 0, 7, 16 },
        { 16, 0, 26, 24 },
        { 43, 0, 26, 24 }
    };
    /**
     * In renderSwoop, row 0 is the piece that sweeps away from the attacker, and rows 1 and 2
     * alternate on each target.
     */
    private static final byte[][] bonusRegions = new byte[][] {
        { 82, 47, 24, 17 },
        { 66, 48, 16, 16 },
        { 50, 52, 12, 12 }
    };
    /**
     * Shared by every instance and loaded once in the static block below; every drawRegion call in
     * this class cuts from it.
     */
    static Image attackImage = null;
    /**
     * Four frames, indexed 0 to 3 by the smoke and bonus-turn code.
     */
    static Image[] smokeImages = null;
    
    /**
     * Frame counter. It is incremented before anything is drawn, so from the initial -2 the first
     * render runs at step -1, which most routines leave blank. Routines set it back to -2 when
     * they end.
     */
    public int step = -2;
    public BattleAi controller;
    public BattleField board = null;
    /**
     * Cell being drawn. Most routines overwrite it as scratch on every frame, but moveUnit reads
     * it as the destination stored by setCell.
     */
    public int cellX;
    public int cellY;
    
    /**
     * Per-frame cell offsets for a move, indexed by step. They are cleared to null when the move
     * ends.
     */
    private int[] xOffsets;
    private int[] yOffsets;
    
    static {
        // Loads run in order. If one throws, the remaining loads are skipped and the fields keep
        // whatever had already been assigned.
        try {
            AttackAnimation.attackImage = Image.createImage("/attack.png");
            AttackAnimation.smokeImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                // With i from 0 to 3 this loads smoke_1.png to smoke_4.png into slots 0 to 3.
                AttackAnimation.smokeImages[i] = Image.createImage("/smoke_" + (i + 1) + ".png");
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sets the cell a move must reach. moveUnit compares each frame's computed cell against it.
     */
    public final void setCell(final int x, final int y) {
        this.cellX = x;
        this.cellY = y;
    }
    
    /**
     * The y array comes first in the parameter list and x second. Calls must pass them in that
     * order, or the move path is mirrored.
     */
    public final void setOffsets(final int[] yOffsets, final int[] xOffsets) {
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;
    }
    
    // Advances one frame; the controller's current action selects the animation.
    public final boolean render(final Graphics graphics) {
        // Incrementing first means reset(), which sets -1, makes the next frame step 0.
        ++this.step;
        // On the first frame of an attack exchange (action -1 or -2), the cell is pointed at the
        // target and Critter.startRound gets the controller before renderSetup draws anything.
        // Move action -3 is left out of this.
        if (this.step == 0 && this.controller.action < 0 && this.controller.action != -3) {
            this.cellX = this.controller.target.unit.x;
            this.cellY = this.controller.target.unit.y;
            Critter.startRound(this.controller);
        }
        // An action with no case returns true at once, so the caller treats it as already
        // finished.
        switch (this.controller.action) {
            case 0: {
                return this.renderDirectAttack(graphics);
            }
            case 1: {
                return this.renderThrow(graphics);
            }
            case 2:
            case 3:
            case 8: {
                return this.renderFlash(graphics);
            }
            case 4:
            case 5: {
                return this.renderExplosion(graphics);
            }
            case 6:
            case 7: {
                return this.renderDamage(graphics);
            }
            case 9: {
                return this.renderSwoop(graphics);
            }
            case 10: {
                return this.moveUnit(graphics);
            }
            case 11: {
                return this.renderSmoke(graphics);
            }
            // Both attack-exchange actions share renderSetup, which ends the exchange itself at
            // step 89.
            case -1:
            case -2: {
                return this.renderSetup(graphics);
            }
            // After the move, renderMove switches action to -2, so the exchange animation follows
            // without a new call from outside.
            case -3: {
                return this.renderMove(graphics);
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * Each target goes through four smoke images over eight frames and then has its unit removed
     * from its tile.
     */
    private final boolean renderSmoke(final Graphics graphics) {
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            // Target i starts 2 frames after target i-1. At step 5, for example, target 0 is at
            // frame 5, target 1 is at frame 3, and target 2 is at frame 1.
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                // Once frame 8 has set the unit to null, later frames for that target draw
                // nothing.
                if (entry.unit != null) {
                    this.cellX = entry.unit.x;
                    this.cellY = entry.unit.y;
                    switch (n) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            // The tile is repainted under the smoke on each frame so the previous
                            // frame's image does not remain.
                            this.board.drawTileAt(graphics, this.cellX, this.cellY);
                            // The unit is visible through frame 4 and then hidden for frames 5 to
                            // 7, before it is removed at frame 8.
                            if (n <= 4) {
                                entry.unit.draw(graphics, this.board.screenX(this.cellX), this.board.screenY(this.cellY));
                            }
                            // n / 2 maps frames 0 to 7 onto images 0 to 3, two frames each. Anchor
                            // 20 is Graphics.TOP | Graphics.LEFT, so the image's corner sits on
                            // the cell's corner.
                            graphics.drawImage(AttackAnimation.smokeImages[n / 2], this.board.screenX(this.cellX), this.board.screenY(this.cellY), 20);
                            continue;
                        }
                        case 8: {
                            // The unit is removed from the tile object itself, not only from the
                            // drawing.
                            entry.unit = null;
                            continue;
                        }
                    }
                }
            }
        }
        // The last target is cleared at step 6 + 2*size, so the sequence ends two frames later.
        // With three targets it clears at 12 and ends at 14. This path skips finish(), so there is
        // no mp cost and no applyDamage, and action is left at 0.
        if (this.step == 8 + targets.size() * 2) {
            this.step = -2;
            this.controller.action = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Multi-target routine. It highlights each target, plays the attacker's recoil, brings down a
     * falling piece, alternates two landing pieces, shakes the target, then shows its damage
     * number. Frames 2 and 21 draw nothing for a target.
     */
    private final boolean renderExplosion(final Graphics graphics) {
        final Tile2 attacker = this.controller.attacker;
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                this.cellX = entry.unit.x;
                this.cellY = entry.unit.y;
                switch (n) {
                    case 0: {
                        // renderUnit centres the board only when step is 0, so it centres for
                        // target 0 but not for the later targets.
                        this.renderUnit(graphics);
                        continue;
                    }
                    case 1:
                    case 3: {
                        this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                        continue;
                    }
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28: {
                        // pendingDamage is indexed by the target's position in the targets vector,
                        // so it needs at least as many entries as there are targets.
                        this.renderValueLabel(graphics, 22, 28, n, this.controller.pendingDamage[i], entry.unit);
                        continue;
                    }
                    case 18:
                    case 19:
                    case 20: {
                        this.renderCellPiece(graphics, 18, n, entry.unit);
                        continue;
                    }
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17: {
                        // n % 2 + 1 alternates between rows 1 and 2, for example row 2 at frame 13
                        // and row 1 at frame 14. They are drawn 8 px below the cell top.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY) + 8, AttackAnimation.bodyRegions[n % 2 + 1][0], AttackAnimation.bodyRegions[n % 2 + 1][1], AttackAnimation.bodyRegions[n % 2 + 1][2], AttackAnimation.bodyRegions[n % 2 + 1][3]);
                        continue;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        // The piece starts (12 - n) widths right and (12 - n) heights up. With the
                        // 12 px row, frame 7 is 4 + 60 px right and 60 px up, and frame 12 lands
                        // at 4 px right on the cell top.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 4 + (12 - n) * AttackAnimation.bodyRegions[0][2], this.board.screenY(this.cellY) - (12 - n) * AttackAnimation.bodyRegions[0][3], AttackAnimation.bodyRegions[0][0], AttackAnimation.bodyRegions[0][1], AttackAnimation.bodyRegions[0][2], AttackAnimation.bodyRegions[0][3]);
                        continue;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        // The x offset 6 - n gives 2, 1 and 0 px over frames 4 to 6, a small
                        // recoil that ends at the resting position drawn below.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x) + (6 - n), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
                        continue;
                    }
                }
            }
        }
        // The attacker's sprite stays drawn at rest from step 7 until the sequence ends.
        if (this.step > 6) {
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
        }
        // The last target's label ends at frame 28, which is step 28 + 2 * (size - 1). The
        // sequence ends two frames later; with two targets that is step 34.
        if (this.step == 30 + targets.size() * 2) {
            this.finish();
            return true;
        }
        return false;
    }
    
    /**
     * Single-target version of the explosion timing, using hitRegions and controller.getDamage()
     * instead of per-target pendingDamage. Frame 21 and frame 29 draw nothing.
     */
    private final boolean renderDirectAttack(final Graphics graphics) {
        final Tile2 attacker = this.controller.attacker;
        this.cellX = this.controller.target.unit.x;
        this.cellY = this.controller.target.unit.y;
        switch (this.step) {
            case 0: {
                this.renderUnit(graphics);
                break;
            }
            case 1: {
                this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                break;
            }
            case 2: {
                this.renderUnit(graphics);
                break;
            }
            case 3: {
                this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                break;
            }
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28: {
                this.renderValueLabel(graphics, 22, 28, this.step, this.controller.getDamage(), this.controller.target.unit);
                break;
            }
            case 18:
            case 19:
            case 20: {
                this.renderCellPiece(graphics, 18, this.step, this.controller.target.unit);
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY), AttackAnimation.hitRegions[1][0], AttackAnimation.hitRegions[1][1], AttackAnimation.hitRegions[1][2], AttackAnimation.hitRegions[1][3]);
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                // With the 13 px row, step 7 draws the piece 3 + 65 px right and 65 px up, and
                // each step removes one width and one height until step 12 reaches 3 px right of
                // the cell top.
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 3 + (12 - this.step) * AttackAnimation.hitRegions[0][2], this.board.screenY(this.cellY) - (12 - this.step) * AttackAnimation.hitRegions[0][3], AttackAnimation.hitRegions[0][0], AttackAnimation.hitRegions[0][1], AttackAnimation.hitRegions[0][2], AttackAnimation.hitRegions[0][3]);
                break;
            }
            case 4:
            case 5:
            case 6: {
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x) + (6 - this.step), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
                break;
            }
            // Returning here skips the resting attacker sprite on the last frame.
            case 30: {
                this.finish();
                return true;
            }
        }
        if (this.step > 6) {
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
        }
        return false;
    }
    
    /**
     * Multi-target routine. Over frames 7 to 17 it plays a layered impact on each target, then
     * raises a "+" value. There is no renderValueLabel step, and the value is read from
     * pendingDamage by target index.
     */
    private final boolean renderDamage(final Graphics graphics) {
        final Tile2 attacker = this.controller.attacker;
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                this.cellX = entry.unit.x;
                this.cellY = entry.unit.y;
                switch (n) {
                    case 0: {
                        this.renderUnit(graphics);
                        continue;
                    }
                    case 1:
                    case 3: {
                        this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                        continue;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22: {
                        // The text rises 1 px per frame, from 0 px at frame 18 to 4 px at frame
                        // 22.
                        UiCanvas.drawText(graphics, "+" + this.controller.pendingDamage[i], this.board.screenX(this.cellX), this.board.screenY(this.cellY) - (n - 18));
                        continue;
                    }
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17: {
                        // Strips 0 and 1 alternate by frame parity. Each is drawn 16 - 4 = 12 px
                        // down so it sits on the bottom of a 16 px cell behind the unit.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY) + (16 - AttackAnimation.impactRegions[0][3]), AttackAnimation.impactRegions[n % 2][0], AttackAnimation.impactRegions[n % 2][1], AttackAnimation.impactRegions[n % 2][2], AttackAnimation.impactRegions[n % 2][3]);
                        // The unit is redrawn from the board's tile, indexed [y][x], between the
                        // two layers so the strip stays behind it and the cycling overlay stays in
                        // front.
                        this.board.tiles[this.cellY][this.cellX].unit.draw(graphics, this.board.screenX(this.cellX), this.board.screenY(this.cellY));
                        // 2 + n % 3 cycles rows 2, 3 and 4. Frame 7 uses row 3, frame 8 row 4, and
                        // frame 9 row 2.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY), AttackAnimation.impactRegions[2 + n % 3][0], AttackAnimation.impactRegions[2 + n % 3][1], AttackAnimation.impactRegions[2 + n % 3][2], AttackAnimation.impactRegions[2 + n % 3][3]);
                        continue;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x) + (6 - n), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
                        continue;
                    }
                }
            }
        }
        if (this.step > 6) {
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
        }
        // The last target's "+" ends at frame 22, so the sequence ends four frames later, at step
        // 26 + 2 * size.
        if (this.step == 26 + targets.size() * 2) {
            this.finish();
            return true;
        }
        return false;
    }
    
    /**
     * Multi-target routine. It builds a column of small pieces above each target over frames 7 to
     * 9, adds a wider piece on frames 10 to 12, shakes the target over frames 13 to 15, and shows
     * its value over frames 17 to 23.
     */
    private final boolean renderFlash(final Graphics graphics) {
        final Tile2 attacker = this.controller.attacker;
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                this.cellX = entry.unit.x;
                this.cellY = entry.unit.y;
                switch (n) {
                    case 0: {
                        this.renderUnit(graphics);
                        continue;
                    }
                    case 1:
                    case 3: {
                        this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                        continue;
                    }
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23: {
                        this.renderValueLabel(graphics, 17, 23, n, this.controller.pendingDamage[i], entry.unit);
                        continue;
                    }
                    case 13:
                    case 14:
                    case 15: {
                        this.renderCellPiece(graphics, 13, n, entry.unit);
                        continue;
                    }
                    // The pieces stack up frame by frame: each later frame falls through to draw the lower ones too.
                    case 10:
                    case 11:
                    case 12: {
                        // n % 2 + 2 picks row 2 on even frames and row 3 on odd frames, drawn 5 px
                        // left and 4 px up from the cell corner.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) - 5, this.board.screenY(this.cellY) - 4, AttackAnimation.popupRegions[n % 2 + 2][0], AttackAnimation.popupRegions[n % 2 + 2][1], AttackAnimation.popupRegions[n % 2 + 2][2], AttackAnimation.popupRegions[n % 2 + 2][3]);
                    }
                    case 9: {
                        // Each column piece sits one 16 px piece height higher than the one below
                        // it: 16, 32 and 48 px above the cell top. The (n + 1) % 2 and n % 2
                        // choices make neighbouring pieces use different rows on the same frame.
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 4, this.board.screenY(this.cellY) - AttackAnimation.popupRegions[0][3], AttackAnimation.popupRegions[(n + 1) % 2][0], AttackAnimation.popupRegions[(n + 1) % 2][1], AttackAnimation.popupRegions[(n + 1) % 2][2], AttackAnimation.popupRegions[(n + 1) % 2][3]);
                    }
                    case 8: {
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 4, this.board.screenY(this.cellY) - AttackAnimation.popupRegions[0][3] * 2, AttackAnimation.popupRegions[n % 2][0], AttackAnimation.popupRegions[n % 2][1], AttackAnimation.popupRegions[n % 2][2], AttackAnimation.popupRegions[n % 2][3]);
                    }
                    case 7: {
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 4, this.board.screenY(this.cellY) - AttackAnimation.popupRegions[0][3] * 3, AttackAnimation.popupRegions[(n + 1) % 2][0], AttackAnimation.popupRegions[(n + 1) % 2][1], AttackAnimation.popupRegions[(n + 1) % 2][2], AttackAnimation.popupRegions[(n + 1) % 2][3]);
                        continue;
                    }
                    case 4:
                    case 5:
                    case 6: {
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x) + (6 - n), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
                        continue;
                    }
                }
            }
        }
        if (this.step > 6) {
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
        }
        // The last label ends at frame 23, so the sequence ends two frames later, at step 25 + 2 *
        // size.
        if (this.step == 25 + targets.size() * 2) {
            this.finish();
            return true;
        }
        return false;
    }
    
    /**
     * Plays a thrown effect near controller.target on fixed steps, then runs per-target frames
     * from targets. Its timing is the same as renderSwoop from frame 23 on.
     */
    private final boolean renderThrow(final Graphics graphics) {
        final Tile2 attacker = this.controller.attacker;
        // This cell is used only by the fixed-step switch. The target loop below overwrites it.
        this.cellX = this.controller.target.unit.x;
        this.cellY = this.controller.target.unit.y;
        switch (this.step) {
            case 8:
            case 9:
            case 10: {
                // The x offset (step - 11) * 5 is -15, -10 and -5 px for steps 8 to 10, drawn 10
                // px above the cell. Steps 11 to 13 below use (10 - step) * 5 = -5, -10 and -15 px
                // at the cell's top.
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + (this.step - 11) * 5, this.board.screenY(this.cellY) - 10, AttackAnimation.effectRegions[this.step % 2][0], AttackAnimation.effectRegions[this.step % 2][1], AttackAnimation.effectRegions[this.step % 2][2], AttackAnimation.effectRegions[this.step % 2][3]);
                break;
            }
            case 11:
            case 12:
            case 13: {
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + (10 - this.step) * 5, this.board.screenY(this.cellY), AttackAnimation.effectRegions[this.step % 2][0], AttackAnimation.effectRegions[this.step % 2][1], AttackAnimation.effectRegions[this.step % 2][2], AttackAnimation.effectRegions[this.step % 2][3]);
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                // 6 - step gives 2, 1, 0 and -1 px over steps 4 to 7. Step 7 is also drawn at rest
                // by the step > 6 draw below.
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x) + (6 - this.step), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
                break;
            }
        }
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                this.cellX = entry.unit.x;
                this.cellY = entry.unit.y;
                switch (n) {
                    case 0: {
                        this.renderUnit(graphics);
                        continue;
                    }
                    case 1:
                    case 3: {
                        this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                        continue;
                    }
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33: {
                        this.renderValueLabel(graphics, 27, 33, n, this.controller.pendingDamage[i], entry.unit);
                        continue;
                    }
                    case 23:
                    case 24:
                    case 25: {
                        this.renderCellPiece(graphics, 23, n, entry.unit);
                        continue;
                    }
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22: {
                        // Frame 18 draws nothing, so the effect on the target blinks once within
                        // frames 14 to 22.
                        if (n != 18) {
                            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY), AttackAnimation.effectRegions[2][0], AttackAnimation.effectRegions[2][1], AttackAnimation.effectRegions[2][2], AttackAnimation.effectRegions[2][3]);
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        if (this.step > 6) {
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(attacker.unit.x), this.board.screenY(attacker.unit.y) + 3, AttackAnimation.bodyRegions[3][0], AttackAnimation.bodyRegions[3][1], AttackAnimation.bodyRegions[3][2], AttackAnimation.bodyRegions[3][3]);
        }
        // The last label ends at frame 33, which is step 31 + 2 * size. The sequence ends four
        // frames later.
        if (this.step == 35 + targets.size() * 2) {
            this.finish();
            return true;
        }
        return false;
    }
    
    /**
     * Sends a piece from the attacker's cell to the left over steps 4 to 17, then alternates two
     * pieces on each target. This routine draws neither renderUnit nor the attacker's small
     * sprite.
     */
    private final boolean renderSwoop(final Graphics graphics) {
        final Tile unit = this.controller.attacker.unit;
        this.cellX = this.controller.target.unit.x;
        this.cellY = this.controller.target.unit.y;
        switch (this.step) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                // (step - 3) * 8 moves the piece 8 px left per step, from 8 px at step 4 to 112 px
                // at step 17.
                UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(unit.x) - (this.step - 3) * 8, this.board.screenY(unit.y), AttackAnimation.bonusRegions[0][0], AttackAnimation.bonusRegions[0][1], AttackAnimation.bonusRegions[0][2], AttackAnimation.bonusRegions[0][3]);
                break;
            }
        }
        final Vector targets = this.controller.targets;
        for (int i = 0; i < targets.size(); ++i) {
            final int n = this.step - i * 2;
            if (n >= 0) {
                final Tile2 entry = (Tile2) targets.elementAt(i);
                this.cellX = entry.unit.x;
                this.cellY = entry.unit.y;
                // There is no frame 0 case here, so targets get the cursor on frames 1 and 3 but
                // no range highlight.
                switch (n) {
                    case 1:
                    case 3: {
                        this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                        continue;
                    }
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33: {
                        this.renderValueLabel(graphics, 27, 33, n, this.controller.pendingDamage[i], entry.unit);
                        continue;
                    }
                    case 23:
                    case 24:
                    case 25: {
                        this.renderCellPiece(graphics, 23, n, entry.unit);
                        continue;
                    }
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22: {
                        UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX), this.board.screenY(this.cellY), AttackAnimation.bonusRegions[n % 2 + 1][0], AttackAnimation.bonusRegions[n % 2 + 1][1], AttackAnimation.bonusRegions[n % 2 + 1][2], AttackAnimation.bonusRegions[n % 2 + 1][3]);
                        continue;
                    }
                }
            }
        }
        // Same end step as renderThrow: two frames after the last target's frame 33.
        if (this.step == 35 + targets.size() * 2) {
            this.finish();
            return true;
        }
        return false;
    }
    
    /**
     * Repaints the target's tile, then draws the unit taken from board.tiles at a small horizontal
     * shift for that frame.
     */
    private final void renderCellPiece(final Graphics graphics, final int start, final int frame, final Tile unit) {
        this.board.drawTileAt(graphics, unit.x, unit.y);
        // board.tiles is indexed [y][x], matching tiles[cellY][cellX] elsewhere. The unit
        // shifts by 2*(frame - start - 1), which is -2, 0, +2 px over the three frames.
        this.board.tiles[unit.y][unit.x].unit.draw(graphics, this.board.screenX(unit.x) + 2 * (frame - start - 1), this.board.screenY(unit.y));
    }
    
    /**
     * The text is drawn 3 px left of the cell and end - frame px above the cell top, so it moves
     * down 1 px per frame until frame equals end.
     */
    private final void renderLabel(final Graphics graphics, final int end, final int frame, final Tile unit, final String text) {
        UiCanvas.drawText(graphics, text, this.board.screenX(unit.x) - 3, this.board.screenY(unit.y) - (end - frame));
    }
    
    /**
     * Exchange animation. Steps 0 to 3 highlight the target, steps 4 to 78 come from Critter or
     * the bonus-turn effect, steps 80 to 88 show both damage values, and step 89 ends the
     * exchange. It returns true only at step 89.
     */
    private final boolean renderSetup(final Graphics graphics) {
        // The map and units are repainted first each frame, so the target highlight and the cursor
        // alternate on a clean board.
        if (this.step < 4) {
            this.board.paintMap(graphics);
            this.board.paintUnits(graphics);
            final Tile2 target = this.controller.target;
            this.cellX = target.unit.x;
            this.cellY = target.unit.y;
            switch (this.step) {
                case 0: {
                    this.renderUnit(graphics);
                    break;
                }
                case 1: {
                    this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                    break;
                }
                case 2: {
                    this.renderUnit(graphics);
                    break;
                }
                case 3: {
                    this.board.drawCursorAt(graphics, this.cellX, this.cellY);
                    break;
                }
            }
        }
        else if (this.step <= 3 || this.step >= 79) {
            this.board.paintMap(graphics);
            this.board.paintUnits(graphics);
            final Tile2 attacker = this.controller.attacker;
            final Tile2 target = this.controller.target;
            switch (this.step) {
                // Step 89 ends the exchange. Unlike finish(), it takes no mp cost.
                case 89: {
                    this.controller.attacker.unit.moved = true;
                    this.step = -2;
                    this.controller.applyDamage();
                    if (this.controller.attacker.unit.isPlayer) {
                        this.board.screen.checkStageEnd();
                    }
                    return true;
                }
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88: {
                    this.renderValueLabel(graphics, 80, 86, this.step, this.controller.getDamage(), target.unit);
                    // The counter value uses the same seven-frame timing shifted two steps later,
                    // so the attacker's number starts at step 82 while the target's starts at step
                    // 80.
                    this.renderValueLabel(graphics, 82, 88, this.step, this.controller.counterDamage, attacker.unit);
                    break;
                }
            }
        }
        else if (Critter.isBonusTurn() && this.step > 50) {
            this.board.paintMap(graphics);
            this.board.paintUnits(graphics);
            this.cellX = this.controller.target.unit.x;
            this.cellY = this.controller.target.unit.y;
            // The three flashes sit 4, 8 and 12 px right of the cell and rise (79 - step) times 2,
            // 3 and 2 px. At step 51 that is 56, 84 and 56 px; at step 78 it is 2, 3 and 2 px.
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 4, this.board.screenY(this.cellY) - (79 - this.step) * 2, AttackAnimation.flashRegion[0], AttackAnimation.flashRegion[1], AttackAnimation.flashRegion[2], AttackAnimation.flashRegion[3]);
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 8, this.board.screenY(this.cellY) - (79 - this.step) * 3, AttackAnimation.flashRegion[0], AttackAnimation.flashRegion[1], AttackAnimation.flashRegion[2], AttackAnimation.flashRegion[3]);
            UiCanvas.drawRegion(graphics, AttackAnimation.attackImage, this.board.screenX(this.cellX) + 12, this.board.screenY(this.cellY) - (79 - this.step) * 2, AttackAnimation.flashRegion[0], AttackAnimation.flashRegion[1], AttackAnimation.flashRegion[2], AttackAnimation.flashRegion[3]);
            // For steps 76 to 78 the clip is widened to the whole screen, and smoke images step %
            // 4 are drawn: 0, 1 and 2.
            if (79 - this.step < 4) {
                graphics.setClip(0, 0, this.board.screen.getWidth(), this.board.screen.getHeight());
                graphics.drawImage(AttackAnimation.smokeImages[this.step % 4], this.board.screenX(this.cellX), this.board.screenY(this.cellY), 20);
            }
        }
        else {
            Critter.render(graphics, this.step);
        }
        // While the exchange is still playing this returns false, and the case-89 return above is
        // its only exit.
        return false;
    }
    
    /**
     * Does nothing outside start..end. Up to end - 2, the label drops from 4 px above the cell
     * (for a seven-frame range) to 0. The last two frames are drawn against end, so they show 1 px
     * and then 0 px. For 22..28, that is 4, 3, 2, 1, 0 over frames 22 to 26, then 1 and 0 over 27
     * and 28.
     */
    private final void renderValueLabel(final Graphics graphics, final int start, final int end, final int frame, final int value, final Tile unit) {
        if (frame < start || frame > end) {
            return;
        }
        if (frame <= end - 2) {
            // A value of 0 is shown as "-0". Any other value is its plain decimal text, and
            // negative numbers carry their own sign.
            this.renderLabel(graphics, end - 2, frame, unit, String.valueOf((value == 0) ? ("-" + value) : (new StringBuffer()).append(value).toString()));
            return;
        }
        this.renderLabel(graphics, end, frame, unit, String.valueOf((value == 0) ? ("-" + value) : (new StringBuffer()).append(value).toString()));
    }
    
    /**
     * Set to -1, not -2, so the next render runs at step 0 with no blank frame first.
     */
    public final void reset() {
        this.step = -1;
    }
    
    /**
     * Draws one frame of a move along the offset path. It needs step to be at least 0, a valid
     * index in both offset arrays, and returns true on the frame that reaches cellX and cellY.
     */
    private final boolean moveUnit(final Graphics graphics) {
        if (this.step == 0) {
            // Step 0 also paints the move-range highlight through renderUnit.
            this.renderUnit(graphics);
        }
        final Tile2 attacker = this.controller.attacker;
        // The unit's start tile is repainted each frame because the unit object stays on it until
        // relocateUnit.
        this.board.drawTileAt(graphics, attacker.unit.x, attacker.unit.y);
        // Offsets are relative to the corner (x - speed, y - speed) of the unit's move box and
        // are indexed by step. Both arrays need an entry for every frame up to the one that
        // reaches cellX, cellY.
        final int y = attacker.unit.y - attacker.unit.speed + this.yOffsets[this.step];
        final int x = attacker.unit.x - attacker.unit.speed + this.xOffsets[this.step];
        // The view scrolls toward the intermediate cell before the unit is drawn there, so screenX
        // and screenY use the scrolled position.
        this.board.scrollToward(x, y);
        attacker.unit.draw(graphics, this.board.screenX(x), this.board.screenY(y));
        // The move ends on the frame whose computed cell equals the one given by setCell. The
        // unit's own x and y keep the start cell until relocateUnit runs.
        if (this.cellY == attacker.unit.y - attacker.unit.speed + this.yOffsets[this.step] && this.cellX == attacker.unit.x - attacker.unit.speed + this.xOffsets[this.step]) {
            this.relocateUnit(attacker, this.board.tiles[this.cellY][this.cellX], this.cellX, this.cellY);
            // The offsets are cleared after arrival, so setOffsets must be called again before the
            // next move.
            this.step = -2;
            this.xOffsets = null;
            this.yOffsets = null;
            return true;
        }
        return false;
    }
    
    /**
     * Moves the unit object to the destination tile, updates its coordinates and moved flag, and
     * makes the destination the controller's attacker.
     */
    private final void relocateUnit(final Tile2 source, final Tile2 destination, final int x, final int y) {
        // Moving onto the same cell changes nothing. The controller's attacker and the moved flag
        // are left as they were.
        if (source == destination) {
            return;
        }
        destination.unit = source.unit;
        source.unit = null;
        destination.unit.x = x;
        destination.unit.y = y;
        destination.unit.moved = true;
        // Later frames and finish() read the attacker from the controller, so they see the unit at
        // its new tile.
        this.controller.attacker = destination;
        if (destination.unit.isPlayer) {
            this.board.screen.checkStageEnd();
        }
    }
    
    /**
     * Shared end of the attack routines. It charges the skill's mp, marks the attacker as moved,
     * makes the instance idle and applies the controller's damage.
     */
    private final void finish() {
        // The skill's cost from column 3 is taken while action still names the skill, and the
        // mp is clamped at 0.
        this.controller.attacker.unit.mp -= BattleAi.skillInfo[this.controller.action][3];
        if (this.controller.attacker.unit.mp < 0) {
            this.controller.attacker.unit.mp = 0;
        }
        this.controller.attacker.unit.moved = true;
        // Resetting step before applyDamage means the next render starts from -2 even if the
        // controller begins a new action during the call.
        this.step = -2;
        this.controller.applyDamage();
        // The stage-end check runs only for player units, after damage has been applied.
        if (this.controller.attacker.unit.isPlayer) {
            this.board.screen.checkStageEnd();
        }
    }
    
    /**
     * Action -3: the move plays first. On arrival, action becomes -2 and the controller
     * recalculates damage, then the next frame starts renderSetup at step 0 and triggers
     * Critter.startRound.
     */
    private final boolean renderMove(final Graphics graphics) {
        if (this.moveUnit(graphics)) {
            this.reset();
            this.controller.action = -2;
            this.controller.calcActionDamage();
        }
        // Returns false even on arrival, because the exchange that follows is what ends the whole
        // sequence.
        return false;
    }
    
    /**
     * Paints the range overlay for the current action. Moves get the blue move range, and attacks
     * centre the board on the target only on step 0 before painting a diamond around the attacker.
     */
    private final void renderUnit(final Graphics graphics) {
        switch (this.controller.action) {
            case -3:
            case 10: {
                this.board.paintBlueMoveRange(graphics, 1);
                break;
            }
            case -2:
            case -1: {
                if (this.step == 0) {
                    this.board.centerOn(this.controller.target.unit);
                }
                // A unit whose BattleAi tier is 5 passes true as the last argument of
                // paintDiamondRange; all other units pass false.
                final boolean isSpecialUnit = BattleAi.getUnitTier(this.controller.attacker.unit) == 5;
                this.board.paintDiamondRange(graphics, this.controller.attacker.unit.reach, 3, this.controller.attacker.unit.x, this.controller.attacker.unit.y, isSpecialUnit);
                break;
            }
            default: {
                if (this.step == 0) {
                    this.board.centerOn(this.controller.target.unit);
                }
                // Skill actions use column 0 of skillInfo as the diamond size and pass 2 instead
                // of 3, and pass false for the last argument regardless of tier.
                this.board.paintDiamondRange(graphics, BattleAi.skillInfo[this.controller.action][0], 2, this.controller.attacker.unit.x, this.controller.attacker.unit.y, false);
                break;
            }
        }
    }
}
