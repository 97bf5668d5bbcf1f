/*
 * Chooses and resolves one turn for a computer-controlled unit on a grid battlefield. runAi walks
 * the acting unit's behaviourIds in priority order and asks tryAction to run each behaviour until
 * one returns true. A behaviour reads the unit from battle.getCursorUnit(), picks opposing units
 * from battle.allies or its own side from battle.enemies, and records its choice in attacker,
 * targets and action. It then switches turn to state 7 and, for attacks and skills, fills
 * pendingDamage and counterDamage through calcActionDamage. applyDamage later adds those amounts
 * to hp, and static tables supply tier matchups, terrain effects, skill ranges and amounts, and
 * names.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Instance fields carry one decision from a behaviour to applyDamage: setAttacker, addTarget,
 * calcActionDamage and applyDamage must run in that order on the same state. battle, pathfinder,
 * turn and view are assigned from outside before runAi is called, because the behaviours
 * dereference them without checks.
 */
public final class BattleAi
{
    /**
     * Supplies the acting unit through getCursorUnit(), the tile grid indexed tiles[y][x], and the
     * two unit arrays. The behaviours attack units in allies and heal units in enemies.
     */
    public BattleField battle = null;
    /**
     * Stateful helper: setup(x, y, speed) must run before hasTileWithin, chooseNearestTile or
     * chooseFarthestTile. The chosen cell is then read from bestCol and bestRow, and the path from
     * pathCols and pathRows.
     */
    public MovePlanner pathfinder;
    /**
     * Read for its stage number by getUnitName and tryEscortBoss. Every behaviour that commits to
     * an action calls setState((byte)7) on it.
     */
    public GameScreen turn;
    /**
     * Negative values are plain attacks: -1 and -3 compute no counter, and -2 computes one unless
     * the attacker is tier 5. Values 0 to 9 are rows of skillInfo, 10 is a move with no target,
     * and applyDamage sets 11 when any unit falls.
     */
    public int action = 0;
    /**
     * One entry per element of targets, in the same order. A negative entry is damage and a
     * positive entry is healing. calcActionDamage reallocates it each time, so its length matches
     * targets at that moment.
     */
    public int[] pendingDamage;
    /**
     * Always zero or negative after calcActionDamage. applyDamage adds it to the attacker's hp
     * only when action is -2.
     */
    public int counterDamage;
    /**
     * The grid cell of the acting unit, not the unit itself; the unit is reached through
     * attacker.unit.
     */
    public Tile2 attacker = null;
    public Tile2 target = null;
    /**
     * Holds Tile2 cells. Before applyDamage it holds every target of the action. After applyDamage
     * it holds only the cells whose unit reached hp 0, including the attacker if the counter
     * killed it.
     */
    public Vector targets = new Vector();
    /**
     * Receives the destination cell and path offsets for moves. It is reset when applyDamage
     * switches the action to 11.
     */
    public AttackAnimation view;
    public Random random = new Random();
    /**
     * Scratch list that each behaviour clears before use. Most behaviours store Tile units in it,
     * but tryHealAlly stores Tile2 cells, so the cast on read must match the behaviour that filled
     * it.
     */
    public Vector candidates = new Vector();
    /**
     * Indexed by unit class id 0 to 15; getUnitName reads it when showTitle is false.
     */
    private static final String[] classNames;
    /**
     * Indexed 0 to 12; getUnitName reads it when showTitle is true.
     */
    private static final String[] titleNames;
    /**
     * Five rows by five columns: the row is the attacker's tier minus one and the column is the
     * defender's tier minus one. In the direct formula the value is divided by 10, so 10 leaves
     * attack unchanged, 20 doubles it and 5 halves it.
     */
    public static final int[][] damageTable;
    /**
     * Indexed by skill id 0 to 9, the same ids that select rows of skillInfo.
     */
    public static final String[] skillNames;
    /**
     * One row per skill id. Column 0 is the Manhattan range the behaviours test, and column 2 is
     * the damage amount calcActionDamage applies to each target.
     */
    public static final int[][] skillInfo;
    /**
     * Does nothing; the collaborator fields stay null or unset until the caller assigns them.
     */
    public BattleAi()
    {
    }
    /**
     * Maps an id to a unit type; ids not listed give 0. tryEscortBoss uses this with
     * turn.stage, so each stage maps to its boss.
     */
    public final int bossType(int stage)
    {
        // Stages 6 and 7 share id 5, and stages 4 and 8 share id 4. Stage 5 maps to 13, which is
        // also a member of isSingleFighter's enemy set. Any stage outside 1 to 9 gives 0, so
        // tryEscortBoss then looks for a unit of type 0.
        switch (stage)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 13;
            case 6:
                return 5;
            case 7:
                return 5;
            case 8:
                return 4;
            case 9:
                return 6;
            default:
                return 0;
        }
    }
    /**
     * Three outcomes: terrain ids in the first group are open to every unit, ids in the second
     * group are open only to tier-3 units, and every other id, listed or not, is closed. The
     * default label sits in the middle of the last group, but Java matches the case labels after
     * it as usual, so the placement changes nothing.
     */
    public static final boolean canEnter(Tile unit, int terrain)
    {
        switch (terrain)
        {
            case 1:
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
            case 17:
            case 22:
            case 25:
            case 36:
            case 45:
            case 47:
            case 48:
            case 50:
            case 51:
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
            case 68:
                return true;
            case 2:
            case 3:
            case 4:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 62:
            case 63:
            case 64:
            case 73:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
                // A unit of tier 1, 2, 4 or 5, or an unknown type with tier 0, falls through to
                // the final return false.
                if (getUnitTier(unit) == 3)
                {
                    return true;
                }
                break;
            // These ids have no body of their own and reach the closing brace, so they share the
            // final return false with all unlisted ids.
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 49:
            case 65:
            default:
            case 66:
            case 67:
            case 69:
            case 70:
            case 71:
            case 72:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
        }
        
        return false;
    }
    /**
     * The result multiplies the defender's defence in calcDamage; 0 means no reduction. Ids not
     * listed give 0.
     */
    public static final int terrainBonus(int terrain)
    {
        // Example: a defender with defence 4 on terrain 27 loses 4 * 4 = 16 points from the
        // incoming damage, while on terrain 18 it loses nothing.
        switch (terrain)
        {
            case 1:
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
            case 36:
            case 45:
            case 47:
            case 48:
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 83:
            case 84:
            case 85:
            case 86:
                return 1;
            // Bonus 3 triples the defence subtracted in calcDamage. Ids 87 to 89 here are also in
            // canEnter's tier-3-only group.
            case 2:
            case 3:
            case 4:
            case 87:
            case 88:
            case 89:
                return 3;
            case 9:
            case 22:
            case 25:
            case 52:
            case 62:
            case 63:
            case 64:
            case 68:
            case 73:
            case 81:
            case 82:
                return 2;
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 49:
            case 65:
            case 66:
            case 67:
            case 69:
            case 70:
            case 71:
            case 72:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
                return 0;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                return 4;
            default:
                return 0;
        }
    }
    /**
     * When true, calcDamage uses the formula that does not scale by the attacker's hp. The
     * type sets differ with the isPlayer flag.
     */
    public static final boolean isSingleFighter(int typeId, boolean isPlayer)
    {
        if (isPlayer)
        {
            switch (typeId)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    return true;
                default:
                    return false;
            }
        }
        else
        {
            // The enemy set is the player set plus type 13, the id bossType returns for stage 5.
            switch (typeId)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 13:
                    return true;
                default:
                    return false;
            }
        }
    }
    /**
     * At turn.stage 3 or higher, id 1 takes titleNames[0] instead of its own entry.
     */
    public final String getUnitName(int unitClassId, boolean showTitle)
    {
        // With showTitle, an id above 12 throws ArrayIndexOutOfBoundsException, because titleNames
        // has 13 entries. Without it, the limit is 15.
        if (showTitle)
        {
            if (turn.stage >= 3 && unitClassId == 1)
            {
                return titleNames[0];
            }
            return titleNames[unitClassId];
        }
        // classNames does not depend on turn.stage, so only the titled path changes with the
        // stage.
        return classNames[unitClassId];
    }
    /**
     * Maps typeId to tier 1..5 using a separate table for player and enemy units. Unlisted
     * types give 0, which calcDamage cannot index.
     */
    public static final int getUnitTier(Tile unit)
    {
        // Player and enemy ids overlap but map differently: type 3 is tier 1 for a player and tier
        // 5 for an enemy.
        if (unit.isPlayer)
        {
            switch (unit.typeId)
            {
                case 1:
                case 3:
                case 8:
                    return 1;
                case 2:
                case 9:
                    return 2;
                case 4:
                case 7:
                case 10:
                    return 3;
                case 5:
                case 11:
                    return 4;
                case 6:
                case 12:
                    return 5;
            }		
        }
        else
        {
            // Enemy tiers 5 and 1 each have four or five ids, while tiers 2, 3 and 4 have two
            // each.
            switch (unit.typeId)
            {
                case 1:
                case 2:
                case 4:
                case 7:
                case 8:
                    return 1;
                case 3:
                case 12:
                case 13:
                case 15:
                    return 5;
                case 5:
                case 10:
                    return 3;
                case 6:
                case 11:
                    return 4;
                case 9:
                case 14:
                    return 2;
            }		
        }

        // Neither switch has a default, so any unmatched type falls through to this return. A tier
        // of 0 also makes hasAdvantage false and canEnter deny the tier-3-only terrain.
        return 0;
    }
    /**
     * Types not listed give 0. Enemy type 6 gives 127.
     */
    public static final int getBaseMp(Tile unit)
    {
        // Each switch ends in a return on every path, so no shared return follows. The default
        // label among the zero cases means any unlisted type gets 0 mp.
        if (unit.isPlayer)
        {
            switch (unit.typeId)
            {
                case 1:
                case 3:
                case 11:
                    return 20;
                case 2:
                    return 8;
                case 4:
                case 7:
                    return 25;
                case 5:
                    return 30;
                case 6:
                    return 10;
                case 8:
                case 9:
                case 10:
                default:
                    return 0;
            }		
        }
        else
        {
            // Enemy ids 8, 9, 10 and 12 get 0, like any unlisted enemy type.
            switch (unit.typeId)
            {
                case 1:
                case 2:
                    return 15;
                case 3:
                    return 8;
                case 4:
                case 11:
                    return 20;
                case 5:
                    return 25;
                case 6:
                    return 127;
                case 7:
                    return 30;
                case 8:
                case 9:
                case 10:
                case 12:
                default:
                    return 0;
                case 13:
                    return 10;
            }		
        }
    }
    /**
     * The five tiers form a single cycle: 1 beats 5, 5 beats 3, 3 beats 2, 2 beats 4, and 4 beats
     * 1. So each tier has exactly one tier it is strong against and one it is weak to. Tier 0
     * never has the advantage and is never beaten.
     */
    public static final boolean hasAdvantage(Tile a, Tile d)
    {
        switch (getUnitTier(a))
        {
            case 1:
                if (getUnitTier(d) == 5)
                {
                    return true;
                }
                break;
            case 2:
                if (getUnitTier(d) == 4)
                {
                    return true;
                }
                break;
            case 3:
                if (getUnitTier(d) == 2)
                {
                    return true;
                }
                break;
            case 4:
                if (getUnitTier(d) == 1)
                {
                    return true;
                }
                break;
            case 5:
                if (getUnitTier(d) == 3)
                {
                    return true;
                }
        }
        return false;
    }
    /**
     * Starts a new action: every behaviour calls this before addTarget. A behaviour that adds no
     * target leaves target null, as the move-only actions do.
     */
    public final void setAttacker(Tile2 cell)
    {
        attacker = cell;
        targets.removeAllElements();
        target = null;
    }
    /**
     * target always stays the first cell added, and calcDamage only reads that one. setAttacker
     * must come first, because it clears the list.
     */
    public final void addTarget(Tile2 cell)
    {
        targets.addElement(cell);
        target = (Tile2)targets.elementAt(0);
    }
    // Computes the damage to the first target and, unless defendOnly is set, the counter damage to the attacker.
    private final void calcDamage(boolean defendOnly)
    {
        // Only the first target is used. Additional entries in targets keep the zero that the new
        // array was filled with.
        Tile2 enemy = target;
        if (isSingleFighter(attacker.unit.typeId, attacker.unit.isPlayer))
        {
            // Direct formula: attack * damageTable[attacker tier-1][defender tier-1] / 10, minus
            // defence * terrainBonus. For example, attack 20 against table value 20 gives 40; an
            // defence of 3 with category 1 takes it to 37. Both tiers must be 1..5; tier 0 would
            // index -1 and throw.
            pendingDamage[0] = attacker.unit.attack * damageTable[getUnitTier(attacker.unit) - 1][getUnitTier(enemy.unit) - 1] / 10 - enemy.unit.defence * terrainBonus(enemy.terrain);
        }
        else
        {
            // This formula also scales by the attacker's own hp in thousandths. Attack 20,
            // table value 20 and hp 50 give 20*20*50/1000 = 20 before the reduction.
            // Multiplying before dividing keeps integer precision.
            pendingDamage[0] = attacker.unit.attack * damageTable[getUnitTier(attacker.unit) - 1][getUnitTier(enemy.unit) - 1] * attacker.unit.hp / 1000 - enemy.unit.defence * terrainBonus(enemy.terrain);
        }

        // Damage never drops below 1. For example, attack 10 with table value 5 gives 10 * 5 / 10
        // = 5; a defence of 5 on terrain 2, which has bonus 3, subtracts 15, giving -10, which is
        // raised to 1.
        if (pendingDamage[0] <= 0)
        {
            pendingDamage[0] = 1;
        }
        // Damage is stored as a negative value so that applyDamage can simply add it to hp.
        pendingDamage[0] = -pendingDamage[0];
        // Damage is clamped to the target's remaining hp. With hp 30 and damage -37, the
        // stored value becomes -30.
        if (enemy.unit.hp + pendingDamage[0] < 0)
        {
            pendingDamage[0] = -enemy.unit.hp;
        }
        // Reset here so that a defendOnly call never leaves a counter from an earlier action.
        counterDamage = 0;
        if (defendOnly)
        {
            return;
        }

        // The counter uses the same formulas with the roles swapped: the defender's attack, tier
        // and hp against the attacker's defence and terrainBonus.
        Tile2 a2 = attacker;
        Tile2 d2 = target;
        // Which formula the counter uses depends on the defender's own type. It also uses the
        // defender's hp before this hit, because calcDamage changes no hp.
        if (isSingleFighter(d2.unit.typeId, d2.unit.isPlayer))
        {
            counterDamage = d2.unit.attack * damageTable[getUnitTier(d2.unit) - 1][getUnitTier(a2.unit) - 1] / 10 - a2.unit.defence * terrainBonus(a2.terrain);
        }
        else
        {
            // Example: defender attack 15, table value 10 and hp 60 give 15 * 10 * 60 / 1000 = 9.
            // An attacker with defence 2 on a bonus-1 tile then takes 9 - 2 = 7, stored as -7.
            counterDamage = d2.unit.attack * damageTable[getUnitTier(d2.unit) - 1][getUnitTier(a2.unit) - 1] * d2.unit.hp / 1000 - a2.unit.defence * terrainBonus(a2.terrain);
        }

        // The same floor of 1 and hp clamp as for the forward hit apply, so a counter can bring
        // the attacker to 0 but not below.
        if (counterDamage <= 0)
        {
            counterDamage = 1;
        }
        counterDamage = -counterDamage;
        if (a2.unit.hp + counterDamage < 0)
        {
            counterDamage = -a2.unit.hp;
        }
    }
    /**
     * Must run after every addTarget call, because it sizes pendingDamage from targets. Plain
     * attacks go through calcDamage; skills use fixed amounts from skillInfo, regardless of the
     * attacker's attack or the target's defence.
     */
    public final void calcActionDamage()
    {
        pendingDamage = new int[targets.size()];
        // Actions -1 and -3 go straight to calcDamage(true), so calcDamage computes no counter for
        // them. Action -2 gets a counter unless the attacker is tier 5.
        if (action < 0)
        {
            if (action == -2 && getUnitTier(attacker.unit) != 5)
            {
                calcDamage(false);
                return;
            }
            calcDamage(true);
            return;
        }
        // Actions 6 and 7 restore targets to 100 and store a positive amount. For example, hp
        // 35 stores +65.
        if (action == 6 || action == 7)
        {
            for (int t = 0; t < targets.size(); t++)
            {
                // A target already at 100 stores 0, so it is not healed.
                pendingDamage[t] = 100 - ((Tile2)targets.elementAt(t)).unit.hp;
            }
            counterDamage = 0;
            return;
        }
        // Each target gets the same amount: for action 4, column 2 is 50, so a target with hp 30
        // is clamped to -30 and a target with hp 80 gets -50.
        for (int t = 0; t < targets.size(); t++)
        {
            Tile2 enemy = (Tile2)targets.elementAt(t);
            pendingDamage[t] = skillInfo[action][2];
            // A negative table entry becomes 0 damage instead of turning the skill into a heal.
            if (pendingDamage[t] < 0)
            {
                pendingDamage[t] = 0;
            }
            pendingDamage[t] = -pendingDamage[t];
            if (enemy.unit.hp + pendingDamage[t] < 0)
            {
                pendingDamage[t] = -enemy.unit.hp;
            }
        }
        counterDamage = 0;
    }
    /**
     * Commits the amounts from calcActionDamage in one pass and then decides whether the defeat
     * sequence (action 11) follows.
     */
    public final void applyDamage()
    {
        try
        {
            // Walking backwards lets the loop remove the current element without shifting the
            // elements not yet visited. pendingDamage is never shortened, so pendingDamage[t]
            // still matches the element at t.
            for (int t = targets.size() - 1; t >= 0;  --t)
            {
                Tile2 enemy = (Tile2)targets.elementAt(t);
                enemy.unit.hp += pendingDamage[t];
                // Hp runs from 0 to 100. Heals from actions 6 and 7 are worked out as 100 -
                // hp, so the cap only matters if hp changed in between.
                if (enemy.unit.hp > 100)
                {
                    enemy.unit.hp = 100;
                }
                if (enemy.unit.hp <= 0)
                {
                    enemy.unit.hp = 0;
                    enemy.unit.alive = false;
                    // Fallen units stay in targets and are not marked with lastAttacker.
                    continue;
                }

                // After this loop, targets holds only the units whose hp reached 0. Units that
                // survive are dropped from the list, and the list is then used below to decide
                // whether action 11 follows.
                targets.removeElement(enemy);
                // A healed survivor, with a positive entry, keeps whatever lastAttacker it had.
                if (pendingDamage[t] < 0)
                {
                    // A damaged survivor records its attacker in lastAttacker. tryAttackMarked,
                    // tryAttackMarkedWithSkill and tryFleeMarked later read that field to
                    // retaliate.
                    enemy.unit.lastAttacker = attacker.unit;
                }
            }

            if (action == -2)
            {
                attacker.unit.hp += counterDamage;
                if (attacker.unit.hp <= 0)
                {
                    attacker.unit.hp = 0;
                    attacker.unit.alive = false;
                    // The attacker is appended after the loop, so a counter kill also makes
                    // targets non-empty and triggers action 11.
                    targets.addElement(attacker);
                }
            }

            if (targets.size() > 0)
            {
                action = 11;
                view.reset();
            }
        }
        catch (Exception e)
        {
            // An exception is printed and swallowed, and any hp changes made before it remain.
            e.printStackTrace();
        }
    }
    /**
     * Returns the first target's entry, which is negative for damage and positive for a heal. It
     * is only meaningful after calcActionDamage has run.
     */
    public final int getDamage()
    {
        return pendingDamage[0];
    }
    /**
     * The order of behaviourIds is the unit's priority list: the first behaviour that returns true
     * ends the search. A null list does nothing. If every behaviour returns false, runAi returns
     * without setting state 7 itself.
     */
    public final void runAi(Tile unit)
    {
        int[] skills = unit.behaviourIds;
        if (skills == null)
        {
            return;
        }
        for (int i = 0; i < skills.length; i++)
        {
            if (tryAction(skills[i]))
            {
                return;
            }
        }
    }
    // Runs one AI behaviour by id; returns true when the behaviour has decided the unit's turn.
    private final boolean tryAction(int actionType)
    {
        // Ids 14 and 21 can return true without choosing any action, so they also end runAi's
        // search. Ids 6 and 20 repeat ids 4 and 5.
        switch (actionType)
        {
            case 0:
                return trySelfHeal();
            case 1:
                return tryRetreat();
            case 2:
                return tryHealAlly();
            case 3:
                return tryHealAll();
            case 4:
                return tryRandomSkill();
            case 5:
                return tryMoveAndAttack();
            case 6:
                return tryFallbackSkill();
            case 7:
                return tryNearbyAttack();
            case 8:
                return tryApproachMelee();
            case 9:
                return trySpecialAttack();
            case 10:
                return tryFocusFire();
            case 11:
                return tryAdvance();
            case 12:
                return tryChase();
            case 13:
                return tryEscortBoss();
            case 14:
                return hasEnemyInRange();
            case 15:
                return trySkillCombo();
            case 16:
                return tryAttackLeader();
            case 17:
                return tryAttackMarked();
            case 18:
                return tryAttackMarkedWithSkill();
            case 19:
                return tryFleeMarked();
            case 20:
                return tryAttackFromRange();
            case 21:
                return tryWait();
        }
        // Ids outside 0..21 return true, which stops runAi with no action chosen.
        return true;
    }
    /**
     * Only acts when hp is 25..50 and skill 7 is in the unit's list. It targets the unit
     * itself, so action 7 restores it to 100.
     */
    private final boolean trySelfHeal()
    {
        if (battle.getCursorUnit().spellIds == null)
        {
            return false;
        }
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        if (battle.getCursorUnit().hp < 25 || battle.getCursorUnit().hp > 50)
        {
            return false;
        }
        for (int i = 0; i < battle.getCursorUnit().spellIds.length; i++)
        {
            if (battle.getCursorUnit().spellIds[i] == 7)
            {
                // The grid is indexed row first: tiles[y][x]. pathfinder.setup, by
                // contrast, takes x then y.
                setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
                addTarget(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
                action = battle.getCursorUnit().spellIds[i];
                turn.setState((byte)7);
                calcActionDamage();
                return true;
            }
        }
        return false;
    }
    /**
     * Below hp 25, moves toward the tile chosen by chooseFarthestTile for the nearest living
     * player unit, without attacking.
     */
    private final boolean tryRetreat()
    {
        // Both tryRetreat and tryAdvance find the nearest living player unit by Manhattan
        // distance. The strict less-than keeps the earlier unit on a tie, and starting min at 127
        // ignores units that far away.
        if (battle.getCursorUnit().hp < 25)
        {
            int curX = battle.getCursorUnit().x;
            int curY = battle.getCursorUnit().y;
            Tile2[][] grid = battle.tiles;
            Tile[] players = battle.allies;
            int min = 127;
            int best = -1;
            for (int i = 0; i < players.length; i++)
            {
                if (!players[i].alive) continue;
                int dist = Math.abs(players[i].x - curX) + Math.abs(players[i].y - curY);
                if (dist >= min) continue;
                min = dist;
                best = i;
            }
            pathfinder.setup(curX, curY, battle.getCursorUnit().speed);
            // The tile is chosen relative to the nearest player unit found above, as
            // chooseFarthestTile's name suggests, moving away from it rather than toward it.
            pathfinder.chooseFarthestTile(players[best]);
            pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
            setAttacker(grid[curY][curX]);
            view.setCell(pathfinder.bestCol, pathfinder.bestRow);
            view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
            // Move only: no target is added and calcActionDamage is not called, so pendingDamage
            // keeps its previous contents.
            action = 10;
            turn.setState((byte)7);
            return true;
        }
        return false;
    }
    private final boolean tryHealAlly()
    {
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        boolean canRally = false;
        if (battle.getCursorUnit().spellIds == null)
        {
            return false;
        }
        // Only whether skill 7 is present matters; its position in spellIds does not.
        for (int i = 0; i < battle.getCursorUnit().spellIds.length; i++)
        {
            if (battle.getCursorUnit().spellIds[i] != 7) continue;
            canRally = true;
            break;
        }
        if (!canRally)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] ownSide = battle.enemies;
        candidates.removeAllElements();
        // The byte counter assumes at most 127 units; at 128 it would wrap to a negative index.
        for (byte i = 0; i < ownSide.length; i = (byte)(i + 1))
        {
            if (!ownSide[i].alive || ownSide[i] == battle.getCursorUnit()) continue;
            int dist = Math.abs(ownSide[i].x - x) + Math.abs(ownSide[i].y - y);
            // Range comes from skillInfo[7][0]. Units above hp 50 and the unit itself are
            // skipped.
            if (dist > skillInfo[7][0] || ownSide[i].hp > 50) continue;
            candidates.addElement(battle.tiles[ownSide[i].y][ownSide[i].x]);
        }
        if (candidates.size() > 0)
        {
            // Any wounded unit in range is equally likely to be chosen; hp order does not matter.
            int pick = Math.abs(random.nextInt()) % candidates.size();
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            addTarget((Tile2)candidates.elementAt(pick));
            action = 7;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryHealAll()
    {
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        boolean canArea = false;
        if (battle.getCursorUnit().spellIds == null)
        {
            return false;
        }
        for (int i = 0; i < battle.getCursorUnit().spellIds.length; i++)
        {
            if (battle.getCursorUnit().spellIds[i] != 6) continue;
            canArea = true;
            break;
        }
        if (!canArea)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] ownSide = battle.enemies;
        // setAttacker runs before the loop so that addTarget accumulates every qualifying unit
        // into one list.
        setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
        for (byte i = 0; i < ownSide.length; i = (byte)(i + 1))
        {
            if (!ownSide[i].alive) continue;
            int dist = Math.abs(ownSide[i].x - x) + Math.abs(ownSide[i].y - y);
            // Every living unit in battle.enemies within range and below 100 is a target,
            // including the acting unit at distance 0.
            if (dist > skillInfo[7][0] || ownSide[i].hp >= 100) continue;
            addTarget(battle.tiles[ownSide[i].y][ownSide[i].x]);
        }
        if (targets.size() > 0)
        {
            // Under action 6, calcActionDamage stores 100 - hp for each target, so every target is
            // restored to full.
            action = 6;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryRandomSkill()
    {
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        int[] skills = battle.getCursorUnit().spellIds;
        if (skills == null)
        {
            return false;
        }
        int curX = battle.getCursorUnit().x;
        int curY = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        // Starting at a random offset rotates the list so that each skill is equally likely to be
        // tried first. With three skills and offset 2, the order is indices 2, 0, 1.
        int offset = Math.abs(random.nextInt()) % skills.length;
        for (int i = 0; i < skills.length; i++)
        {
            int skill = skills[(i + offset) % skills.length];
            // Skills 6, 7 and 8 are left to the healing behaviours.
            if (skill == 6 || skill == 7 || skill == 8)
            {
                continue;
            }
            // The first living player unit in range, in array order, is chosen, not a random one.
            // Even a skill with a larger area gets this single target.
            for (byte j = 0; j < players.length; j = (byte)(j + 1))
            {
                if (!players[j].alive) continue;
                int dist = Math.abs(players[j].x - curX) + Math.abs(players[j].y - curY);
                if (dist > skillInfo[skill][0])
                {
                    continue;
                }
                setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
                addTarget(battle.tiles[players[j].y][players[j].x]);
                action = skill;
                turn.setState((byte)7);
                calcActionDamage();
                return true;
            }
        }
        return false;
    }
    private final boolean tryMoveAndAttack()
    {
        candidates.removeAllElements();
        int curX = battle.getCursorUnit().x;
        int curY = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        // One setup call serves every hasTileWithin test in the loop, because all tests start from
        // the same position and speed.
        pathfinder.setup(curX, curY, battle.getCursorUnit().speed);
        Tile[] players = battle.allies;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive || !pathfinder.hasTileWithin(players[i])) continue;
            candidates.addElement(players[i]);
        }
        if (candidates.size() > 0)
        {
            int pick = Math.abs(random.nextInt()) % candidates.size();
            Tile target = (Tile)candidates.elementAt(pick);
            // An adjacent target is attacked in place with action -2, which includes a counter
            // unless the attacker is tier 5.
            if (Math.abs(target.x - battle.getCursorUnit().x) + Math.abs(target.y - battle.getCursorUnit().y) == 1)
            {
                setAttacker(grid[curY][curX]);
                addTarget(battle.tiles[target.y][target.x]);
                action = -2;
                turn.setState((byte)7);
                calcActionDamage();
                return true;
            }
            // Called again on the chosen unit because the loop's last call left bestCol and
            // bestRow set for another unit.
            pathfinder.hasTileWithin(target);
            pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
            setAttacker(grid[curY][curX]);
            view.setCell(pathfinder.bestCol, pathfinder.bestRow);
            view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
            addTarget(battle.tiles[target.y][target.x]);
            // Action -3 moves to the chosen cell and attacks. calcDamage uses the attacker's
            // current cell, so its terrain is the starting tile's, and no counter is computed.
            action = -3;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryFallbackSkill()
    {
        // Behaviour id 6 therefore acts the same as id 4, with a fresh random offset.
        return tryRandomSkill();
    }
    private final boolean tryNearbyAttack()
    {
        candidates.removeAllElements();
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            // Adjacent units are excluded, so this only takes ranged shots within reach.
            if (dist > battle.getCursorUnit().reach || dist == 1) continue;
            candidates.addElement(players[i]);
        }
        if (candidates.size() > 0)
        {
            int pick = Math.abs(random.nextInt()) % candidates.size();
            Tile target = (Tile)candidates.elementAt(pick);
            setAttacker(battle.tiles[y][x]);
            addTarget(battle.tiles[target.y][target.x]);
            // Action -1 gets no counter from calcActionDamage.
            action = -1;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryApproachMelee()
    {
        candidates.removeAllElements();
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        Tile[] players = battle.allies;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            // A player unit qualifies only if it is alive, can be reached this turn, and is the
            // one tier this unit beats in hasAdvantage's cycle.
            if (!players[i].alive || !pathfinder.hasTileWithin(players[i]) || !hasAdvantage(battle.getCursorUnit(), players[i])) continue;
            candidates.addElement(players[i]);
        }
        if (candidates.size() > 0)
        {
            int pick = Math.abs(random.nextInt()) % candidates.size();
            Tile target = (Tile)candidates.elementAt(pick);
            pathfinder.hasTileWithin(target);
            pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
            setAttacker(grid[y][x]);
            view.setCell(pathfinder.bestCol, pathfinder.bestRow);
            view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
            addTarget(battle.tiles[target.y][target.x]);
            action = -3;
            turn.setState((byte)7);
            return true;
        }
        return false;
    }
    private final boolean trySpecialAttack()
    {
        candidates.removeAllElements();
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            // The same range filter as tryNearbyAttack, limited further to targets this unit's
            // tier beats.
            if (dist > battle.getCursorUnit().reach || !hasAdvantage(battle.getCursorUnit(), players[i]) || dist == 1) continue;
            candidates.addElement(players[i]);
        }
        if (candidates.size() > 0)
        {
            int pick = Math.abs(random.nextInt()) % candidates.size();
            Tile target = (Tile)candidates.elementAt(pick);
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            addTarget(battle.tiles[target.y][target.x]);
            action = -1;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryFocusFire()
    {
        candidates.removeAllElements();
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            // Here an adjacent unit at distance 1 is also allowed, unlike in tryNearbyAttack.
            if (dist > battle.getCursorUnit().reach) continue;
            // A living type-1 unit within range replaces every other candidate and ends the
            // scan, so it is always the one attacked.
            if (players[i].typeId == 1)
            {
                candidates.removeAllElements();
                candidates.addElement(players[i]);
                break;
            }
            candidates.addElement(players[i]);
        }
        if (candidates.size() > 0)
        {
            int pick = Math.abs(random.nextInt()) % candidates.size();
            Tile target = (Tile)candidates.elementAt(pick);
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            addTarget(battle.tiles[target.y][target.x]);
            // Action -2 includes a counter from the target, even when the target is beyond
            // distance 1.
            action = -2;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryAdvance()
    {
        int speed = battle.getCursorUnit().speed;
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        Tile[] players = battle.allies;
        int min = 127;
        byte best = -1;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            if (dist >= min) continue;
            min = dist;
            best = i;
        }
        // When the nearest unit is within speed, this returns false so that later behaviours in
        // the list can attack instead. Example: with speed 4, a nearest distance of 4 returns
        // false, while 6 starts a move. The distance is Manhattan, not the length of a path.
        if (min <= speed)
        {
            return false;
        }
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        // best is the index found in the loop above, and the pathfinder aims at the closest
        // reachable tile to that unit.
        pathfinder.chooseNearestTile(players[best]);
        pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
        setAttacker(grid[y][x]);
        view.setCell(pathfinder.bestCol, pathfinder.bestRow);
        view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
        action = 10;
        turn.setState((byte)7);
        return true;
    }
    private final boolean tryChase()
    {
        int range = battle.getCursorUnit().reach;
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        Tile[] players = battle.allies;
        int min = 127;
        byte best = -1;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            if (dist >= min) continue;
            min = dist;
            best = i;
        }
        // Like tryAdvance, but measured against reach instead of speed.
        if (min <= range)
        {
            return false;
        }
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        pathfinder.chooseNearestTile(players[best]);
        pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
        setAttacker(grid[y][x]);
        view.setCell(pathfinder.bestCol, pathfinder.bestRow);
        view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
        action = 10;
        turn.setState((byte)7);
        return true;
    }
    private final boolean tryEscortBoss()
    {
        Tile target = null;
        Tile[] players = battle.enemies;
        // Moves toward the first living unit in battle.enemies whose typeId matches the mapped
        // id.
        int targetClass = bossType(turn.stage);
        for (int i = 0; i < players.length; i++)
        {
            // Only the first living match in array order is escorted; later units of the same type
            // are ignored.
            if (!players[i].alive || players[i].typeId != targetClass) continue;
            target = players[i];
            break;
        }
        if (target == null)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        // The move is made even when the unit already stands next to the boss, so this always
        // claims the turn once a boss is alive.
        pathfinder.chooseNearestTile(target);
        pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
        setAttacker(battle.tiles[y][x]);
        view.setCell(pathfinder.bestCol, pathfinder.bestRow);
        view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
        action = 10;
        turn.setState((byte)7);
        return true;
    }
    /**
     * Chooses no action. Returning true when the nearest player unit is within speed stops runAi,
     * so behaviours listed after id 14 run only when every player unit is farther away. Example:
     * speed 3 and nearest distance 3 returns true.
     */
    private final boolean hasEnemyInRange()
    {
        int speed = battle.getCursorUnit().speed;
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        int min = 127;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            if (!players[i].alive) continue;
            int dist = Math.abs(players[i].x - x) + Math.abs(players[i].y - y);
            if (dist >= min) continue;
            min = dist;
        }
        if (min <= speed)
        {
            return true;
        }
        return false;
    }
    private final boolean trySkillCombo()
    {
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        int[] skills = battle.getCursorUnit().spellIds;
        if (skills == null)
        {
            return false;
        }
        int curX = battle.getCursorUnit().x;
        int curY = battle.getCursorUnit().y;
        Tile[] players = battle.allies;
        int offset = Math.abs(random.nextInt()) % skills.length;
        for (int i = 0; i < skills.length; i++)
        {
            int skill = skills[(i + offset) % skills.length];
            // Apart from the 6, 7 and 8 checks, this passes only skills 1, 3, 5 and 9.
            if (skill == 6 || skill == 7 || skill == 8 || skill != 1 && skill != 3 && skill != 5 && skill != 9)
            {
                continue;
            }
            // Sets the attacker inside the skill loop so that each skill starts with an empty
            // target list. Every living player unit within that skill's range becomes a target.
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            for (byte j = 0; j < players.length; j = (byte)(j + 1))
            {
                if (!players[j].alive) continue;
                int dist = Math.abs(players[j].x - curX) + Math.abs(players[j].y - curY);
                if (dist > skillInfo[skill][0])
                {
                    continue;
                }
                addTarget(battle.tiles[players[j].y][players[j].x]);
            }
            // If this skill reaches nobody, the loop moves to the next skill, whose setAttacker
            // call clears the list again.
            if (targets.size() > 0)
            {
                action = skill;
                turn.setState((byte)7);
                calcActionDamage();
                return true;
            }
        }
        return false;
    }
    private final boolean tryAttackLeader()
    {
        candidates.removeAllElements();
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        Tile[] players = battle.allies;
        byte weakest = -1;
        for (byte i = 0; i < players.length; i = (byte)(i + 1))
        {
            // Picks the first living player unit with type 1, rather than the lowest hp.
            if (!players[i].alive || players[i].typeId != 1) continue;
            weakest = i;
            break;
        }
        if (weakest == -1)
        {
            return false;
        }
        Tile target = players[weakest];
        // If the leader is reachable, the steps match tryMoveAndAttack: attack in place when
        // adjacent, otherwise move next to it with action -3.
        if (pathfinder.hasTileWithin(target))
        {
            if (Math.abs(target.x - battle.getCursorUnit().x) + Math.abs(target.y - battle.getCursorUnit().y) == 1)
            {
                setAttacker(grid[y][x]);
                addTarget(battle.tiles[target.y][target.x]);
                action = -2;
                turn.setState((byte)7);
                calcActionDamage();
                return true;
            }
            pathfinder.hasTileWithin(target);
            pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
            setAttacker(grid[y][x]);
            view.setCell(pathfinder.bestCol, pathfinder.bestRow);
            view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
            addTarget(battle.tiles[target.y][target.x]);
            action = -3;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        // If the leader is out of reach this turn, the unit moves toward the nearest tile to it
        // instead.
        pathfinder.chooseNearestTile(players[weakest]);
        pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
        // If the best tile is the unit's own cell, no move is possible, so this returns false and
        // later behaviours run.
        if (pathfinder.bestCol == x && pathfinder.bestRow == y)
        {
            return false;
        }
        setAttacker(grid[y][x]);
        view.setCell(pathfinder.bestCol, pathfinder.bestRow);
        view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
        action = 10;
        turn.setState((byte)7);
        return true;
    }
    private final boolean tryAttackMarked()
    {
        // lastAttacker is the unit that last damaged this one, as set by applyDamage. Distance is
        // checked against reach.
        Tile marked = battle.getCursorUnit().lastAttacker;
        if (marked == null)
        {
            return false;
        }
        if (!marked.alive)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        int dist = Math.abs(marked.x - x) + Math.abs(marked.y - y);
        // Only reach is compared, so a marked unit farther than 1 is still attacked with action
        // -2, counter included.
        if (dist <= battle.getCursorUnit().reach)
        {
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            addTarget(battle.tiles[marked.y][marked.x]);
            action = -2;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryAttackMarkedWithSkill()
    {
        if (battle.getCursorUnit().mp <= 0)
        {
            return false;
        }
        Tile marked = battle.getCursorUnit().lastAttacker;
        if (marked == null)
        {
            return false;
        }
        if (!marked.alive)
        {
            return false;
        }
        int[] skills = battle.getCursorUnit().spellIds;
        if (skills == null)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        int dist = Math.abs(marked.x - x) + Math.abs(marked.y - y);
        int offset = Math.abs(random.nextInt()) % skills.length;
        for (int i = 0; i < skills.length; i++)
        {
            int skill = skills[(i + offset) % skills.length];
            // A skill qualifies when the marked unit lies within its range. With the random
            // offset, any qualifying skill can be chosen.
            if (skill == 6 || skill == 7 || skill == 8 || dist > skillInfo[skill][0])
            {
                continue;
            }
            setAttacker(battle.tiles[battle.getCursorUnit().y][battle.getCursorUnit().x]);
            addTarget(battle.tiles[marked.y][marked.x]);
            action = skill;
            turn.setState((byte)7);
            calcActionDamage();
            return true;
        }
        return false;
    }
    private final boolean tryFleeMarked()
    {
        Tile marked = battle.getCursorUnit().lastAttacker;
        if (marked == null)
        {
            return false;
        }
        if (!marked.alive)
        {
            return false;
        }
        int x = battle.getCursorUnit().x;
        int y = battle.getCursorUnit().y;
        Tile2[][] grid = battle.tiles;
        pathfinder.setup(x, y, battle.getCursorUnit().speed);
        // Moves away from the unit that last damaged it, with no distance check, so this claims
        // the turn whenever that unit is alive.
        pathfinder.chooseFarthestTile(marked);
        pathfinder.setTarget(pathfinder.bestCol, pathfinder.bestRow);
        setAttacker(grid[y][x]);
        view.setCell(pathfinder.bestCol, pathfinder.bestRow);
        view.setOffsets(pathfinder.pathCols, pathfinder.pathRows);
        action = 10;
        turn.setState((byte)7);
        return true;
    }
    private final boolean tryAttackFromRange()
    {
        // Behaviour id 20 therefore acts the same as id 5.
        return tryMoveAndAttack();
    }
    private final boolean tryWait()
    {
        // Ends runAi with no action chosen and no state change.
        return true;
    }
    /**
     * Fills the five static tables once when the class loads. arr and table are reused as builders
     * for successive arrays.
     */
    static
    {
        String[] arr = new String[6];
        arr[0] = "N/A";
        arr[1] = "\u9b54\u6cd5\u5251\u58eb";
        arr[2] = "\u76d7\u8d3c";
        arr[3] = "\u98de\u9a91\u58eb";
        arr[4] = "\u9b54\u6cd5\u5e08";
        arr[5] = "\u5f13\u7bad\u624b";
        // 16 entries, so valid class ids are 0 to 15.
        arr = new String[16];
        arr[0] = "N/A";
        arr[1] = "\u5178\u72f1\u957f";
        arr[2] = "\u7981\u536b\u961f\u957f";
        arr[3] = "\u8fb9\u9632\u961f\u957f";
        arr[4] = "\u54c8\u96f7\u5c14";
        arr[5] = "\u7f57\u6bd4\u8bfa";
        arr[6] = "\u65af\u4f2f\u7eb3\u514b";
        arr[7] = "\u5e2d\u8499\u5229\u4e00\u4e16";
        arr[8] = "\u5251\u58eb";
        arr[9] = "\u76d7\u8d3c";
        arr[10] = "\u98de\u9a91\u58eb";
        arr[11] = "\u9b54\u6cd5\u5e08";
        arr[12] = "\u5f13\u7bad\u624b";
        arr[13] = "\u51ef\u5c14";
        arr[14] = "\u76d7\u8d3c";
        arr[15] = "\u5f13\u7bad\u624b";
        classNames = arr;
        // 13 entries; getUnitName's titled path needs ids 0 to 12.
        arr = new String[13];
        arr[0] = "\u4e9a\u65af\u5170";
        arr[1] = "\u845b\u5fb7";
        arr[2] = "\u5df4\u6d1b";
        arr[3] = "\u827e\u4f2f\u7279";
        arr[4] = "\u5a01\u5a1c";
        arr[5] = "\u9a6c\u514b";
        arr[6] = "\u51ef\u5c14";
        arr[7] = "\u98de\u7a7a\u8247";
        arr[8] = "\u5251\u58eb";
        arr[9] = "\u76d7\u8d3c";
        arr[10] = "\u98de\u9a91\u58eb";
        arr[11] = "\u9b54\u6cd5\u5e08";
        arr[12] = "\u5f13\u7bad\u624b";
        titleNames = arr;
        // Example: a tier-1 attacker against a tier-5 defender reads table[0][4] = 20, doubling
        // its attack in the direct formula.
        int[][] table = new int[5][];
        table[0] = new int[] {10, 12, 8, 5, 20};
        table[1] = new int[] {8, 10, 5, 20, 12};
        table[2] = new int[] {5, 8, 20, 10, 10};
        table[3] = new int[] {10, 20, 10, 12, 5};
        table[4] = new int[] {20, 5, 8, 10, 10};
        damageTable = table;
        // 10 entries, kept in the same order as the skillInfo rows below.
        arr = new String[10];
        arr[0] = "\u5bd2\u51b0\u7bad";
        arr[1] = "\u66b4\u98ce\u96ea";
        arr[2] = "\u66b4\u96f7\u51fb";
        arr[3] = "\u8fde\u9501\u95ea\u7535";
        arr[4] = "\u706b\u7130\u5f39";
        arr[5] = "\u706b\u5c71\u7206\u53d1";
        arr[6] = "\u5168\u4f53\u8865\u8840";
        arr[7] = "\u5355\u4f53\u8865\u8840";
        arr[8] = "\u5c38\u4f53\u590d\u6d3b";
        arr[9] = "\u65b0\u661f\u706b\u7130";
        skillNames = arr;
        // Example: row 4 has range 5 and deals 50 to each target. Rows 6 and 7 hold 100, but
        // calcActionDamage computes those heals as 100 - hp instead of reading this column.
        table = new int[10][];
        table[0] = new int[] {3, 0, 30, 2};
        table[1] = new int[] {3, 1, 20, 3};
        table[2] = new int[] {4, 0, 40, 3};
        table[3] = new int[] {4, 2, 30, 5};
        table[4] = new int[] {5, 0, 50, 4};
        table[5] = new int[] {6, 4, 40, 7};
        table[6] = new int[] {3, 3, 100, 4};
        table[7] = new int[] {3, 0, 100, 2};
        table[8] = new int[] {1, 1, 100, 0};
        table[9] = new int[] {7, 7, 30, 5};
        skillInfo = table;
    }
}
