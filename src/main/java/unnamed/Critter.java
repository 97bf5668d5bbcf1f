/*
 * Animates the skirmish shown for one battle: two static pools of ten critters, left and right,
 * each side sharing one unit. startRound reads the battle's hp and damage values to decide how
 * many critters each side shows and how many are armed. It then calls scatter, which lays out both
 * formations, picks slots at random and pairs targets. Each frame, render draws a two-terrain
 * backdrop and paints every shown critter. Each critter runs a small state machine whose fighting
 * behaviour depends on the unit tier: chase, fly in an arc, charge with shots, or idle on a bonus
 * turn. The static block needs the game core's hud and the attack image to exist when the class is
 * first used.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One pooled battle figure; the static members hold both pools and the settings shared by the
 * current round.
 */
public final class Critter {

    /**
     * Ten critters per side, created once in the static block and reused every round; slot i has
     * index i in both arrays.
     */
    public static Critter[] leftCritters;
    public static Critter[] rightCritters;
    /**
     * One generator shared by all critters for slot picks, speed raises, shot spawns and smoke
     * frames.
     */
    public static Random random;
    
    /**
     * Terrain tile indexes from categoryOf for each half of the backdrop, set in assignSides.
     */
    public static int leftSideType;
    public static int rightSideType;

    /**
     * Supplies the width and height used by the layout, the backdrop, the edge clamps and the
     * flight arc; taken once at class load.
     */
    private static GameScreen canvas;
    /**
     * Set by startRound to true when the attacker is a player unit; chase and fly compare it with
     * each critter's isPlayer to choose how to close on a tier 5 target.
     */
    private static boolean leftSideActive;
    /**
     * True for a round whose attacker is tier 5; paintState then runs idle instead of tier-based
     * movement.
     */
    public static boolean bonusTurn;
    /**
     * Each entry is passed to drawRegion as four numbers. Index 1 is used for critters whose unit
     * is a player unit and index 0 otherwise. faceRects follows the same rule.
     */
    public static final byte [][] bubbleRects = {{81, 1, 15, 5}, {81, 6, 15, 5}};
    private static final byte [][] faceRects = {{81, 11, 13, 13}, {81, 24, 13, 13}};
    
    /**
     * -1 hidden and skipped by render, 0 fighting, 1 knocked back, 2 marching off with no target
     * left, 3 dying.
     */
    public byte state;
    /**
     * Reused counter: contact count in chase and charge, arc progress in fly, pinned steps in
     * walk, blink step while dying.
     */
    public int frame;
    /**
     * Slot number 0 to 9, the same on both sides; retarget searches outward from it.
     */
    public int index;
    public int direction;

    public int x;
    public int y;
    /**
     * Flipped every frame by the movement methods to bob the sprite by 1 px.
     */
    public boolean toggle;
    /**
     * Pixels moved per frame toward the target; layoutSprites and every contact set it to -1, and
     * chase and fly raise it at random up to 4.
     */
    public int speed;
    /**
     * Shared by all ten critters of a side through assignSides, so drawing, tier and isPlayer are
     * the same across a side.
     */
    public Tile unit;
    /**
     * Critter this one moves toward; scatter pairs targets and retarget replaces them.
     */
    public Critter target;
    /**
     * Set by scatter for critters that are to be knocked back; contact and render then move armed
     * critters to state 1.
     */
    public boolean armed;
    /**
     * Position of this critter's shot; 0,0 means no shot is in flight.
     */
    public int shotX;
    public int shotY;
    /**
     * Sheet for the face and bubble regions; it holds whatever reference
     * AttackAnimation.attackImage had when the class was initialized.
     */
    public static Image image;

    static {
        // The image and hud references are read once here, so both must be set up before Critter
        // is first touched.
        image = AttackAnimation.attackImage;
        
        random = new Random();
        
        canvas = GameCore.getInstance().hud;
        
        leftCritters = new Critter[10];
        rightCritters = new Critter[10];
        
        for (byte i = 0; i < 10; i++) {
            leftCritters[i] = new Critter();
            rightCritters[i] = new Critter();
            // Both sides share slot numbers, which the target pairing in scatter and the search in
            // retarget rely on.
            leftCritters[i].index = rightCritters[i].index = i;
        }
    }

    public Critter() {
        // New critters start hidden until scatter gives them state 0.
        state = -1;
        direction = -1;
    }
    
    /**
     * Maps a terrain id to the terrain tile drawn behind that side in a battle. Several ids share
     * one tile, and unlisted ids give 0.
     */
    public static final byte categoryOf(int id) {
        // Example: categoryOf(22) returns 9, and categoryOf(70), being unlisted, falls through to
        // 0.
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return 1;
            case 9:
            case 22:
            case 25:
                return 9;
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
                return 90;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                return 31;
            case 36:
            case 45:
            case 47:
            case 48:
            case 50:
            case 51:
                return 36;
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 68:
                return 52;
            case 64:
            case 73:
                return 65;
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
                return 86;
        }
        return 0;
    }
    
    /**
     * The first argument always becomes the left side. Every pooled critter takes its side's unit
     * even if it stays hidden.
     */
    private static final void assignSides(Tile2 left, Tile2 right) {
        for (byte i = 0; i < 10; i++) {
            leftCritters[i].unit = left.unit;
            rightCritters[i].unit = right.unit;
        }
        leftSideType = categoryOf(left.terrain);
        rightSideType = categoryOf(right.terrain);
    }

    /**
     * Builds one round from a battle: places the two units on their sides, works out how many
     * critters each formation shows and how many are armed, and passes these counts to scatter. In
     * both branches below, enemySprite is the unit assignSides put on the left and allySprite the
     * one on the right.
     */
    public static final void startRound(BattleAi battle) {
        // A player attacker goes on the right with its target on the left; otherwise the attacker
        // goes on the left.
        if (battle.attacker.unit.isPlayer) {          
            assignSides(battle.target, battle.attacker);
        } else {
            assignSides(battle.attacker, battle.target);
        }
        
        Tile2 allySprite = null;
        Tile2 enemySprite = null;
        int rightDamage;
        int leftDamage;        
        int rightHits;
        int rightKills;
        int leftHits;
        int leftKills;
        // A player attacker is drawn on the right and makes leftSideActive true. Otherwise the
        // attacker is drawn on the left.
        if (battle.attacker.unit.isPlayer) {
            allySprite = battle.attacker;
            enemySprite = battle.target;
            leftSideActive = true;
            // In both branches getDamage is added to the target's hp and counterDamage to the
            // attacker's.
            rightDamage = battle.getDamage();
            leftDamage = battle.counterDamage;
        } else {
            allySprite = battle.target;
            enemySprite = battle.attacker;
            leftSideActive = false;
            rightDamage = battle.counterDamage;
            leftDamage = battle.getDamage();
        }

        // Unit counts round up to whole tens: hp 23 is 3 units. Damage is added to the hp,
        // so kills come out positive only for a negative damage value. Example: hp 23 with
        // damage -8 leaves 15, which is 2 units, so 1 kill.
        int unitCount = enemySprite.unit.hp / 10 + (enemySprite.unit.hp % 10 == 0 ? 0 : 1);
        int unitTierAfter = enemySprite.unit.hp + rightDamage;
        int newUnitCount = unitTierAfter / 10 + (unitTierAfter % 10 == 0 ? 0 : 1);
        // Hits is the number of critters shown for a side and kills how many of them get armed.
        rightHits = unitCount;
        rightKills = unitCount - newUnitCount;

        unitCount = allySprite.unit.hp / 10 + (allySprite.unit.hp % 10 == 0 ? 0 : 1);
        unitTierAfter = allySprite.unit.hp + leftDamage;
        newUnitCount = unitTierAfter / 10 + (unitTierAfter % 10 == 0 ? 0 : 1);
        leftHits = unitCount;
        leftKills = unitCount - newUnitCount;
        
        // single fighters show as one critter
        if (BattleAi.isSingleFighter(enemySprite.unit.typeId, enemySprite.unit.isPlayer)) {
            // Example: hits 3 and kills 3 become hits 1 and kills 1; hits 3 and kills 2 become 1
            // and 0. The lone critter is armed only when every unit is lost.
            rightKills = (rightKills < rightHits) ? 0 : 1;
            rightHits = 1;
        }
        if (BattleAi.isSingleFighter(allySprite.unit.typeId, allySprite.unit.isPlayer)) {
            leftKills = (leftKills < leftHits) ? 0 : 1;
            leftHits = 1;
        }

        // tier 5 attacker
        if (BattleAi.getUnitTier(battle.attacker.unit) == 5) {
            // Zeroing the counts for the target's formation (left for a player attacker, right
            // otherwise) leaves only the attacker's critters on screen for the bonus turn.
            if (battle.attacker.unit.isPlayer) {
                rightHits = 0;
                rightKills = 0;
            } else {
                leftHits = 0;
                leftKills = 0;
            }
            bonusTurn = true;
        } else {
            bonusTurn = false;
        }

        // Argument order matters: the right* pair fills leftCritters and the left* pair fills
        // rightCritters, matching enemySprite being on the left.
        scatter(rightHits, rightKills, leftHits, leftKills);
    }
    
    /**
     * Reports the flag startRound set for the current round.
     */
    public static final boolean isBonusTurn() {
        return bonusTurn;
    }

    /**
     * Resets every pooled critter to hidden, unarmed, untargeted and at speed -1, and gives it a
     * screen position; scatter calls it before choosing which slots to show.
     */
    private static final void layoutSprites() {
        int j = 0;
        byte i = 0;

        // Example: width 176 gives margin 7.
        int margin = canvas.getWidth() / 25;

        // Four 20 px rows are centred vertically. Example: height 208 gives top 64.
        int top = (canvas.getHeight() - (20 * 4)) / 2;        
        // position sprites
        for (i = 0; i < 10; i++) {
            j = i;
            // Slot 9 uses grid slot 10, the middle of a fourth row, so grid slot 9 stays empty.
            if (i == 9) {
                j = 10;
            }

            // Grid slot j gives column j % 3 and row j / 3. Each row is shifted 5 px right.
            // Example: j = 4 gives x = 20 + 5 + margin.
            leftCritters[i].x = ((j % 3) * 20) + ((j / 3) * 5) + margin;
            // The middle column sits 8 px higher than the outer two. Example: slot 0 gets y = top
            // + 8, slot 1 gets y = top.
            leftCritters[i].y = ((j) % 3 == 1) ? ((j / 3) * 20) : ((j / 3) * 20) + 8;
            leftCritters[i].y += top;
            leftCritters[i].direction = 1;
            leftCritters[i].speed = -1;
            leftCritters[i].state = -1;
            leftCritters[i].armed = false;
            leftCritters[i].target = null;
            leftCritters[i].frame = 0;
            leftCritters[i].shotX = 0;
            leftCritters[i].shotY = 0;
        }
        
        // width of the left formation
        int formationWidth = leftCritters[8].x + 16 - leftCritters[0].x;

        // right side
        for (i = 0; i < 10; i++) {
            j = i;
            if (i == 9) {
                j = 10;
            }

            // The right formation keeps the left one's internal offsets. It is shifted so that
            // slot 8's right edge ends margin px from the right screen edge, mirroring the left
            // margin.
            rightCritters[i].x = canvas.getWidth() - margin - formationWidth;
            // Example: with width 176 and margin 7, slot 0 goes to 176 - 7 - 66 = 103 and slot 8
            // to 153, whose right edge is at 169.
            rightCritters[i].x += leftCritters[i].x - margin;
            rightCritters[i].y = ((j) % 3 == 1) ? ((j / 3) * 20) : ((j / 3) * 20) + 8;
            rightCritters[i].y += top;
            rightCritters[i].direction = -1;
            rightCritters[i].speed = -1;
            rightCritters[i].state = -1;
            rightCritters[i].armed = false;
            rightCritters[i].target = null;
            rightCritters[i].frame = 0;
            rightCritters[i].shotX = 0;
            rightCritters[i].shotY = 0;
        }

        // are either of the sides flyers?
        boolean leftFlyers = false;
        // Only slot 0's unit is checked, which is enough because assignSides gives all ten slots
        // the same unit.
        if (BattleAi.getUnitTier(leftCritters[0].unit) == 3) {
            // show only top row
            leftFlyers = true;
        }
        boolean rightFlyers = false;
        if (BattleAi.getUnitTier(rightCritters[0].unit) == 3) {
            // show only top row
            rightFlyers = true;
        }

        // re-position either or both if flying
        for (i = 0; i < 10; i++) {
            if (leftFlyers) {
                // Flyers start at the top, half a screen width further out than their slot, so
                // left ones can start at a negative x.
                leftCritters[i].y = 0;
                leftCritters[i].x -= canvas.getWidth() / 2;
            }
            if (rightFlyers) {
                rightCritters[i].y = 0;
                rightCritters[i].x += canvas.getWidth() / 2;
            }
        }

    }

    /**
     * Lays out both pools, shows maxLeftBodies random left slots and arms maxLeftPeople of those,
     * does the same on the right, then pairs targets. Each Bodies count must be at most 10 and
     * each People count at most its Bodies count, because the probe loops below end only when they
     * find a free slot.
     */
    public static final void scatter(int maxLeftBodies, int maxLeftPeople, int maxRightBodies, int maxRightPeople) {
        layoutSprites();

        // random disburse bodies
        byte bodyCounter = 0;
        while (bodyCounter < maxLeftBodies) {
            // A random start slot is probed forward with wrap-around until a hidden one turns up,
            // so each count yields exactly that many distinct slots.
            int i = Math.abs(random.nextInt()) %  10;
            while (true) {
                if (leftCritters[i].state == -1) {
                    leftCritters[i].state = 0;
                    bodyCounter++;
                    break;
                }
                i = (i + 1) % 10;
            }
        }
        
        // kill people
        bodyCounter = 0;
        while (bodyCounter < maxLeftPeople) {
            int i = Math.abs(random.nextInt()) %  10;
            while (true) {
                // Only shown critters not yet armed qualify, so armed critters are always a subset
                // of shown ones.
                if (leftCritters[i].state == 0 && leftCritters[i].armed == false) {
                    leftCritters[i].armed = true;
                    bodyCounter++;
                    break;
                }
                i = (i + 1) % 10;
            }
        }

        // random disburse bodies
        bodyCounter = 0;
        while (bodyCounter < maxRightBodies) {
            int i = Math.abs(random.nextInt()) %  10;
            while (true) {
                if (rightCritters[i].state == -1) {
                    rightCritters[i].state = 0;
                    bodyCounter++;
                    break;
                }
                i = (i + 1) % 10;
            }
        }

        // kill people
        bodyCounter = 0;
        while (bodyCounter < maxRightPeople) {
            int i = Math.abs(random.nextInt()) %  10;
            while (true) {
                if (rightCritters[i].state == 0 && rightCritters[i].armed == false) {
                    rightCritters[i].armed = true;
                    bodyCounter++;
                    break;
                }
                i = (i + 1) % 10;
            }
        }
       
        // assign initial targets
        if (maxLeftBodies > maxRightBodies) {
            // loop through right side 
            for (bodyCounter = 0; bodyCounter < rightCritters.length; bodyCounter++) {
                // Right has fewer shown critters here, so every shown right critter is sure to
                // find a free left partner, and the while loop below ends.
                if (rightCritters[bodyCounter].state == -1) {
                    continue;
                }
                // search outwards from the same slot
                byte directionCounter = 0;
                // Checks slot s - d, then s + d, for d = 0, 1, 2 and so on; an out-of-range index
                // throws and is caught, so the search moves on. Example: from slot 2 the order is
                // 2, 2, 1, 3, 0, 4, 5. The first shown, untargeted left critter is paired in both
                // directions.
                while (true) {
                    try {
                        if (leftCritters[bodyCounter - directionCounter].state != -1) {
                            if (leftCritters[bodyCounter - directionCounter].target == null) {
                                rightCritters[bodyCounter].target = leftCritters[bodyCounter - directionCounter];
                                leftCritters[bodyCounter - directionCounter].target = rightCritters[bodyCounter];
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        // check to the right as well
                        if (leftCritters[bodyCounter + directionCounter].state != -1) {
                            if (leftCritters[bodyCounter + directionCounter].target == null) {
                                rightCritters[bodyCounter].target = leftCritters[bodyCounter + directionCounter];
                                leftCritters[bodyCounter + directionCounter].target = rightCritters[bodyCounter];
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    directionCounter++;
                }
            }

            // backup query
            for (bodyCounter = 0; bodyCounter < leftCritters.length; bodyCounter++) {
                // A left critter left without a partner gets a one-way target: the shown right
                // critter with the nearest slot number. Ties go to the lower slot, since only a
                // strictly smaller distance replaces the choice. With no shown right critter the
                // target stays null, and the movement methods then do nothing for it.
                if (leftCritters[bodyCounter].state != -1) {
                    if (leftCritters[bodyCounter].target == null) {
                        byte distance = 127;
                        for (byte j = 0; j < rightCritters.length; j++) {
                            if (rightCritters[j].state != -1) {
                                if (Math.abs(bodyCounter - j) < distance) {
                                    distance = (byte) Math.abs(bodyCounter - j);
                                    leftCritters[bodyCounter].target = rightCritters[j];
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // loop through left side 
            for (bodyCounter = 0; bodyCounter < leftCritters.length; bodyCounter++) {
                // Mirror of the branch above with the sides swapped. It also covers equal counts,
                // where every shown critter ends up in a mutual pair.
                if (leftCritters[bodyCounter].state == -1) {
                    continue;
                }
                // search outwards from the same slot
                byte directionCounter = 0;
                while (true) {
                    try {
                        if (rightCritters[bodyCounter - directionCounter].state != -1) {
                            if (rightCritters[bodyCounter - directionCounter].target == null) {
                                leftCritters[bodyCounter].target = rightCritters[bodyCounter - directionCounter];
                                rightCritters[bodyCounter - directionCounter].target = leftCritters[bodyCounter];
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        // check to the right as well
                        if (rightCritters[bodyCounter + directionCounter].state != -1) {
                            if (rightCritters[bodyCounter + directionCounter].target == null) {
                                leftCritters[bodyCounter].target = rightCritters[bodyCounter + directionCounter];
                                rightCritters[bodyCounter + directionCounter].target = leftCritters[bodyCounter];
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    directionCounter++;
                }
            }

            // backup query
            for (bodyCounter = 0; bodyCounter < rightCritters.length; bodyCounter++) {
                if (rightCritters[bodyCounter].state != -1) {
                    if (rightCritters[bodyCounter].target == null) {
                        byte distance = 127;
                        for (byte j = 0; j < leftCritters.length; j++) {
                            if (leftCritters[j].state != -1) {
                                if (Math.abs(bodyCounter - j) < distance) {
                                    distance = (byte) Math.abs(bodyCounter - j);
                                    rightCritters[bodyCounter].target = leftCritters[j];
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Draws one frame: the backdrop, then each shown critter by slot, left before right. Once
     * delay passes 60, armed critters still in state 0 switch to state 1. The switch comes after
     * that critter was painted, so its knockback first shows on the next call.
     */
    public static final void render(Graphics g, int delay) {
        drawBackground(g);
        for (byte i = 0; i < 10; i++) {
            if (leftCritters[i].state != -1) {
                leftCritters[i].paint(g);
            }
            if (rightCritters[i].state != -1) {
                rightCritters[i].paint(g);
            }

            if (delay > 60) {
                if (false != leftCritters[i].armed) {
                    if (0 == leftCritters[i].state) {
                        leftCritters[i].state = 1;
                    }
                }
                if (false != rightCritters[i].armed) {
                    if (0 == rightCritters[i].state) {
                        rightCritters[i].state = 1;
                    }
                }
            }
        }
    }

    /**
     * Example: width 176 gives 12 columns of 16 px; columns 0 to 5 show the left tile and 6 to 11
     * the right. The extra column and row cover screen sizes that are not a multiple of 16.
     */
    private static final void drawBackground(Graphics g) {
        g.setColor(0x00);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        int vertical = canvas.getWidth() / 16 + 1;
        int horizontal = canvas.getHeight() / 16 + 1;
        for (int row = 0; row < horizontal; row++) {
            for (int col = 0; col < vertical; col++) {
                if (col < (vertical / 2)) {
                    // categoryOf results index tileImages directly. The array needs an entry at
                    // every value it can return, up to 90. The left half of the columns shows the
                    // left side's tile and the rest shows the right side's.
                    g.drawImage(canvas.battlefield.tileImages[leftSideType], col * 16, row * 16, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.battlefield.tileImages[rightSideType], col * 16, row * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Same as paintState; render calls this one.
     */
    public final void paint(Graphics g) {
        paintState(g);
    }

    /**
     * Dispatches on state. A hidden critter (-1) matches no case and draws nothing, and render
     * does not call it for one.
     */
    public final void paintState(Graphics g) {
        switch (state) {
            case 0:
                // idle
                if (false != bonusTurn) {
                    idle(g);
                } else {
                    switch (BattleAi.getUnitTier(unit)) {
                        default:
                            chase(g);
                            break;
                        case 3:
                            fly(g);
                            break;
                        case 5:
                            charge(g);
                            break;
                    }
                }
                break;
            case 1:
                // knocked back
                walk(g);
                break;
            case 2:
                // no targets left: march on
                if (false != unit.isPlayer) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                // Player units march right and others left; retarget sets speed 1 when it picks
                // this state, so the march is 1 px a frame.
                x += (direction * speed);

                if (toggle) {
                    unit.draw(g, x, y + 1);
                } else {
                    unit.draw(g, x, y);
                }
                break;
            case 3:
                // dying
                switch (frame) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Within frames 0 to 6 only odd frames draw, giving three blinks; from
                        // frame 7 on nothing is drawn, while state stays 3 and frame keeps rising.
                        if (frame % 2 != 0) {
                            unit.draw(g, x, y);
                        }
                        break;
                }
                frame++;
                break;
        }
    }

    /**
     * Knockback motion: the critter slides 6 px a frame, right for player units and left for
     * others, and rises 2 px a frame while y is above 0. Frames count only while it is pinned at a
     * screen edge, so it must reach an edge first; once the count passes 5 it starts dying.
     */
    public final void walk(Graphics g) {
        if (x < 1) {
            // pinned at the left edge
            x = 0;
            // Each pinned frame drops it 5 px. From frame 0 it takes six pinned frames to reach
            // state 3, but only three when it arrives with frame 3, as chase can set.
            y += 5;
            frame++;
        } else {
            if (x + 16 >= canvas.getWidth()) {
                // pinned at the right edge
                x = canvas.getWidth() - 16;
                y += 5;
                frame++;
            } else {
                x += (((unit.isPlayer) ? 1 : -1) * 6);
                if (y > 0) {
                    y -= 2;
                }

            }
        }
        if (frame > 5) {
            // start dying
            state = 3;
            frame = 0;
        }
        unit.draw(g, x, y);
    }

    /**
     * Ground pursuit for tiers other than 3 and 5. Each frame it steps toward its target by speed
     * px on x and 2 px on y, draws the unit with its face, and tests contact with checkHit. An
     * armed critter is sent into knockback once its contact count passes 2. Because speed starts
     * at -1, the first frames step away from the target until random raises push speed past 0.
     */
    public final void chase(Graphics g) {
        if (state == -1) {
            // not applicable
            return;
        }

        if (target == null) {
            return;
        }

        toggle = !toggle;

        // chase after preferred target
        if ((Math.abs(random.nextInt()) % 3) == 0) {
            // get faster as time passes
            if (speed < 4) {
                speed++;
            }
        }

        switch (BattleAi.getUnitTier(target.unit)) {
            case 3:
                // pursue over terrain
                if (x < target.x) {
                    x += speed;
                }
                if (x > target.x) {
                    x -= speed;
                }
                if (y < target.y) {
                    y += 2;
                }
                if (y > target.y) {
                    y -= 2;
                }
                break;
            // Against a tier 5 target the branch depends on whether this critter's isPlayer
            // matches leftSideActive, that is whether it is a player unit exactly when the
            // attacker is one. On a match it closes on x at twice its speed. Otherwise x moves 1
            // px on only one frame in three. Either way y tracks the target 1 px a frame.
            case 5:
                // charge across creature's side
                if (false != unit.isPlayer && false != leftSideActive || false != !unit.isPlayer && false == leftSideActive) {
                    // own side
                    if (y < target.y) {
                        y++;
                    }
                    if (y > target.y) {
                        y--;
                    }
                    if (x < target.x) {
                        x += speed * 2;
                    }
                    if (x > target.x) {
                        x -= speed * 2;
                    }
                } else {
                    // enemy's side
                    if (y < target.y) {
                        y++;
                    }
                    if (y > target.y) {
                        y--;
                    }
                    if ((Math.abs(random.nextInt()) % 3) == 0) {
                        // rarely
                        if (x < target.x) {
                            x++;
                        }
                        if (x > target.x) {
                            x--;
                        }
                    }
                }
                break;
            default:
                // pursue over terrain
                if (y < target.y) {
                    y += 2;
                }
                if (y > target.y) {
                    y -= 2;
                }
                if (x < target.x) {
                    x += speed;
                }
                if (x > target.x) {
                    x -= speed;
                }
                break;
        }

        if (toggle) {
            unit.draw(g, x, y + 1);

            // draw face
            if (unit.isPlayer) {
                // Faces are offset 2 px left for player critters and 4 px right otherwise, and
                // follow the 1 px bob.
                UiCanvas.drawRegion(g, image, x - 2, y + 3, faceRects[1][0], faceRects[1][1], faceRects[1][2], faceRects[1][3]);
            } else {
                UiCanvas.drawRegion(g, image, x + 4, y + 3, faceRects[0][0], faceRects[0][1], faceRects[0][2], faceRects[0][3]);
            }
        } else {
            unit.draw(g, x, y);

            // draw face
            if (unit.isPlayer) {
                UiCanvas.drawRegion(g, image, x - 2, y + 2, faceRects[1][0], faceRects[1][1], faceRects[1][2], faceRects[1][3]);
            } else {
                UiCanvas.drawRegion(g, image, x + 4, y + 2, faceRects[0][0], faceRects[0][1], faceRects[0][2], faceRects[0][3]);
            }
        }

        if (false != checkHit()) {
            // draw hit, always a melee hit
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            // The smoke sits 8 px left of a player critter and 8 px right of others, and steps
            // through the four images as the contact count rises.
            g.drawImage(AttackAnimation.smokeImages[(frame + 1) % 4],
                    x + ((unit.isPlayer) ? (-8) : (8)), y,
                    Graphics.TOP | Graphics.LEFT);
        }

        // frame counts contact frames here, so an armed critter is knocked back on its third. An
        // armed target gets frame 3, so walk needs only three pinned frames before it dies.
        if (frame > 2) {
            if (armed) {
                state = 1;
                if (unit.isPlayer) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                frame = 0;

                if (target.armed) {
                    target.frame = 3;
                }
            }
        }

        // adapt to changing battle environment
        if (target.state == 1) {
            if (false == armed) {
                retarget();
            } else {
                // continue pummeling target
                state = 1;
                frame = 3;
            }
        }
    }

    /**
     * Parabola with y = 0 at x = 0 and x = width, peaking at 1.5 times the screen height at x =
     * width / 2. Example: height 208 and width 176 give a = 624, and arcHeight(10) = (2196480 -
     * 124800) / 30976 = 66.
     */
    private final int arcHeight(int x) {
        // -2(a/b2)x2 + 2(a/b)x
        int a = canvas.getHeight() * 3;
        int width = canvas.getWidth();
        return (2 * a * width * x - 2 * a * x * x) / (width * width);
    }

    /**
     * Flight for tier 3 units in two phases. While frame is below 120 the critter follows
     * arcHeight, moving x by the growing frame count each call; reaching mid height or crossing
     * the screen's midline sets frame to 120. After that it pursues like chase but with 1 px
     * vertical steps, and any contact knocks back an armed critter at once.
     */
    public final void fly(Graphics g) {
        if (state == -1) {
            // not applicable
            return;
        }

        if (target == null) {
            return;
        }

        toggle = !toggle;

        if (false == (frame < 120)) {
            // arc finished: pursue after preferred target
            if ((Math.abs(random.nextInt()) % 3) == 0) {
                // get faster as time passes
                if (speed < 4) {
                    speed++;
                }
            }

            switch (BattleAi.getUnitTier(target.unit)) {
                case 5:
                    // charge across creature's side
                    if (false != unit.isPlayer && false != leftSideActive || false != !unit.isPlayer && false == leftSideActive) {
                        // own side
                        if (y < target.y) {
                            y++;
                        }
                        if (y > target.y) {
                            y--;
                        }
                        if (x < target.x) {
                            x += speed;
                        }
                        if (x > target.x) {
                            x -= speed;
                        }
                    } else {
                        // enemy's side
                        if (y < target.y) {
                            y++;
                        }
                        if (y > target.y) {
                            y--;
                        }
                        if ((Math.abs(random.nextInt()) % 3) == 0) {
                            // rarely
                            if (x < target.x) {
                                x++;
                            }
                            if (x > target.x) {
                                x--;
                            }
                        }
                    }
                    break;
                default:
                    // pursue over terrain
                    if (y < target.y) {
                        y++;
                    }
                    if (y > target.y) {
                        y--;
                    }

                    if (x < target.x) {
                        x += speed;
                    }
                    if (x > target.x) {
                        x -= speed;
                    }
                    break;
            }
            if (toggle) {
                unit.draw(g, x, y + 1);
            } else {
                unit.draw(g, x, y);
            }
            if (false != checkHit()) {
                // draw hit
                speed = -1;
                
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                g.drawImage(AttackAnimation.smokeImages[Math.abs(random.nextInt()) % 4],
                        x + ((unit.isPlayer) ? (-8) : (8)), y,
                        Graphics.TOP | Graphics.LEFT);

                // Unlike chase there is no contact count here: the first contact sends an armed
                // critter, and an armed target, into knockback with frame 0.
                if (armed) {
                    state = 1;
                    frame = 0;

                    if (target.armed) {
                        // continue hammering
                        target.state = 1;
                        target.frame = 0;
                    }
                }
            }
        } else {
            // Example with height 208 and width 176: y first exceeds 104 at frame 17 (108, against
            // 103 at frame 16). By then x has moved 1 + 2 + ... + 17 = 153 px, unless the midline
            // check ended the arc earlier.
            frame++;

            int height = canvas.getHeight();
            int width = canvas.getWidth();

            if (unit.isPlayer) {
                x -= frame;

                y = arcHeight(frame);

                if (y > height / 2) {
                    // reached mid height
                    frame = 120;
                } else if (x < width / 2) {
                    // place fighter at the midway point
                    frame = 120;
                }
            } else {
                x += frame;

                y = arcHeight(frame);

                if (y > height / 2) {
                    // reached mid height
                    frame = 120;
                } else if (x > width / 2) {
                    // place fighter at the midway point
                    frame = 120;
                }
            }

            if (toggle) {
                unit.draw(g, x, y + 1);
            } else {
                unit.draw(g, x, y);
            }
            return;
        }

        // adapt to changing battle environment
        if (target.state == 1) {
            // retarget resets frame to 0, which puts this critter back into the arc phase on its
            // next call.
            if (false == armed) {
                retarget();
            } else {
                // continue hammering
                state = 1;
                frame = 0;
            }
        }
    }

    /**
     * Tier 5 behaviour: the critter closes on its target 1 px a frame in y and only forward in x
     * (right for player units, left for others), while firing shots through updateShot. A shot
     * within 16 px of the target on both axes is cleared, and an armed target that is still
     * fighting is knocked back.
     */
    public final void charge(Graphics g) {
        if (state == -1) {
            // not applicable
            return;
        }

        if (target == null) {
            return;
        }

        toggle = !toggle;

        if (toggle) {
            unit.draw(g, x, y + 1);
        } else {
            unit.draw(g, x, y);
        }

        if (y < target.y) {
            y++;
        }
        if (y > target.y) {
            y--;
        }

        if (unit.isPlayer != false) {
            // charge right
            if (x < target.x) {
                x++;
            }
        } else {
            // charge left
            if (x > target.x) {
                x--;
            }
        }

        updateShot();
        if (shotX == 0 && shotY == 0) {
            // With no shot in flight the method stops here, so the contact check and the
            // retargeting below run only on frames where a shot exists.
            return;
        }

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        if (Math.abs(target.x - shotX) < 16 && Math.abs(target.y - shotY) < 16) {
            // impact
            shotX = 0;
            shotY = 0;

            // draw hit
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.drawImage(AttackAnimation.smokeImages[Math.abs(random.nextInt()) % 4],
                    target.x + ((target.unit.isPlayer) ? (-8) : (8)), target.y,
                    Graphics.TOP | Graphics.LEFT);
            if (target.armed && target.state == 0) {
                // pummel
                target.state = 1;
            }
        }

        // adjacent melee hits
        if (checkHit() != false) {
            // draw hit splash
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.drawImage(AttackAnimation.smokeImages[Math.abs(random.nextInt()) % 4],
                    target.x + ((target.unit.isPlayer) ? (-8) : (8)), target.y,
                    Graphics.TOP | Graphics.LEFT);

            // checkHit counts contacts in frame, so an armed critter is knocked back from its
            // second contact on.
            if (frame > 1) {
                if (armed) {
                    state = 1;
                    frame = 0;

                    if (target.armed && target.state == 0) {
                        // pummel
                        target.state = 1;
                    }
                }
            }
        }

        // The bubble is how the shot is drawn; it is skipped while shotX or shotY is 0.
        if (shotX != 0 && shotY != 0) {
            // draw speech bubble
            if (state == 0) {
                if (unit.isPlayer) {
                    UiCanvas.drawRegion(g, image, shotX, shotY, bubbleRects[1][0], bubbleRects[1][1], bubbleRects[1][2], bubbleRects[1][3]);
                } else {
                    UiCanvas.drawRegion(g, image, shotX, shotY, bubbleRects[0][0], bubbleRects[0][1], bubbleRects[0][2], bubbleRects[0][3]);
                }
            }

            // adapt to changing battle environment
            if (!armed && target.state == 1) {
                retarget();
            }
        }
    }
    
    /**
     * With no shot in flight, each call has an even chance to fire one from x, y + 4. Shots from
     * player units travel 6 px left per call and others 6 px right, and a shot leaving the screen
     * resets to 0,0.
     */
    private final void updateShot() {
        // update flying shot
        if ((Math.abs(random.nextInt()) % 2) == 0) {
            if (shotX == 0 && shotY == 0) {
                shotX = x;
                shotY = y + 4;
            }
        }
        if (shotX == 0 && shotY == 0) {
            return;
        }

        if (unit.isPlayer != false) {
            // move right to left
            shotX -= 6;
            if (shotX < 0) {
                // off screen
                shotX = 0;
                shotY = 0;
                return;
            }
        } else {
            // move left to right
            shotX += 6;
            if (shotX > canvas.getWidth()) {
                // off screen
                shotX = 0;
                shotY = 0;
            }
        }
    }
    
    /**
     * Clamps x so the 16 px sprite stays on screen, then reports contact when both axes are within
     * 14 px of the target. On contact both critters' speeds drop to -1, so chase and fly step them
     * apart until speed is raised again, and this critter's frame counts the contact. Callers
     * check target for null first.
     */
    private final boolean checkHit() {
        if (x < 0) {
            // left edge
            x = 0;
        }
        if (x + 16 > canvas.getWidth()) {
            // right edge
            x = canvas.getWidth() - 16;
        }

        // close enough to the target for a hit
        if (Math.abs(x - target.x) < 14 && Math.abs(y - target.y) < 14) {
            speed = -1;
            target.speed = -1;
            frame++;
            return true;
        }
        return false;
    }

    /**
     * Picks the nearest fighting (state 0) critter by slot number, from leftCritters for player
     * units or rightCritters for others. It checks index + i before index - i for i = 0, 1, 2 and
     * so on, and indexes past either end throw and are skipped. Example: from index 3 the loop
     * runs i = 0 to 6. If none is found, the critter marches off in state 2 at speed 1.
     */
    private final void retarget() {
        frame = 0;

        Critter[] critters = null;
        if (false == unit.isPlayer) {
            critters = rightCritters;
        } else {
            critters = leftCritters;
        }

        // scan for any stragglers
        for (byte i = 0; index + i < critters.length || index - i >= 0; i++) {
            try {
                if (critters[index + i].state == 0) {
                    target = critters[index + i];
                    return;
                }
            } catch (Exception ex) {
            }

            try {
                if (critters[index - i].state == 0) {
                    target = critters[index - i];
                    return;
                }
            } catch (Exception ex) {
            }
        }

        // nothing left to fight
        speed = 1;
        state = 2;
    }

    /**
     * Bonus-turn behaviour: the critter bobs in place and fires shots drawn as bubbles. It makes
     * no contact or target checks, so nothing here changes its state.
     */
    public final void idle(Graphics g) {
        if (state == -1) {
            // not applicable
            return;
        }

        toggle = !toggle;
        if(toggle) {
            unit.draw(g, x, y + 1);
        } else {
            unit.draw(g, x, y);
        }
        
        updateShot();
        if(shotX != 0 && shotY != 0) {
            // draw speech bubble
            if(state == 0) {
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                if (unit.isPlayer) {
                    UiCanvas.drawRegion(g, image, shotX, shotY, bubbleRects[1][0], bubbleRects[1][1], bubbleRects[1][2], bubbleRects[1][3]);
                } else {
                    UiCanvas.drawRegion(g, image, shotX, shotY, bubbleRects[0][0], bubbleRects[0][1], bubbleRects[0][2], bubbleRects[0][3]);
                }
            }
        }
    }
}
