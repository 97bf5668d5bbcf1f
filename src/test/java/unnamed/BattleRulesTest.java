/*
 * Checks the battle rules without going through the keys. Each test lays units on a fresh 20 by 20
 * grid that the board and the planner share, then calls BattleAi and MovePlanner on core directly.
 * Damage, counters, heals, side advantage, AI choices and reach are each checked against
 * hand-worked numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** BattleAi's damage, counter, heal and AI choices, and MovePlanner's reach and path. */
public class BattleRulesTest extends Phone {
    /**
     * Indexed [y][x], like the board's tiles, and rebuilt before every test.
     */
    private Tile2[][] grid;
    private Vector players, enemies;

    @Before
    public void openMap() {
        grid = new Tile2[20][20];
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 20; x++) {
                grid[y][x] = new Tile2();
                // Terrain 1 everywhere, which the reach and AI tests treat as open ground.
                grid[y][x].terrain = 1;
            }
        players = new Vector();
        enemies = new Vector();
        // Reset so the AI tests can tell whether runAi started an action, which sets the state to
        // 7.
        core.hud.state = 0;
    }

    /**
     * Writes the stats directly, with reach 1 and speed 3, and takes MP from BattleAi.getBaseMp.
     * On every call it rebuilds the allies and enemies arrays in placement order, so the board
     * lists each unit placed so far.
     */
    private Tile place(boolean player, int type, int x, int y, int hp, int attack, int defence) {
        Tile unit = new Tile();
        unit.isPlayer = player;
        unit.typeId = type;
        unit.x = x;
        unit.y = y;
        unit.hp = hp;
        unit.attack = attack;
        unit.defence = defence;
        unit.reach = 1;
        unit.speed = 3;
        unit.mp = BattleAi.getBaseMp(unit);
        grid[y][x].unit = unit;
        (player ? players : enemies).addElement(unit);
        // Board and planner get the same grid object, so a terrain change made later in a test is
        // seen by both.
        core.board.tiles = grid;
        core.planner.tiles = grid;
        core.board.allies = new Tile[players.size()];
        players.copyInto(core.board.allies);
        core.board.enemies = new Tile[enemies.size()];
        enemies.copyInto(core.board.enemies);
        return unit;
    }

    private Tile2 cellOf(Tile unit) {
        return grid[unit.y][unit.x];
    }

    /**
     * Reuses core.rules and returns it, so a reference kept from an earlier call reads the results
     * of a later call.
     */
    private BattleAi fight(int action, Tile attacker, Tile... targets) {
        BattleAi ai = core.rules;
        ai.action = action;
        ai.setAttacker(cellOf(attacker));
        for (Tile t : targets) ai.addTarget(cellOf(t));
        ai.calcActionDamage();
        return ai;
    }

    @Test
    public void damageFollowsTheTwoFormulasLessTerrainDefenceAndTheCounterHitsBack() {
        Tile soldier = place(false, 8, 5, 5, 50, 20, 2);
        Tile hero = place(true, 1, 5, 6, 100, 25, 3);
        BattleAi ai = fight(-2, soldier, hero);
        // Soldier attack 20 at 50 hp gives 20*10*50/1000 = 10, less the hero's defence 3, which is
        // 7, negative as a loss.
        assertEquals(-(20 * 10 * 50 / 1000 - 3), ai.getDamage());
        // The hero strikes back with the flat formula: attack 25 less the soldier's defence 2.
        assertEquals(-(25 - 2), ai.counterDamage);
        grid[5][5].terrain = 2;
        ai = fight(-2, hero, soldier);
        // Terrain 2 under the soldier triples its defence: 25 - 2*3 = 19.
        assertEquals(-(25 - 2 * 3), ai.getDamage());
        grid[5][5].terrain = 37;
        // With action -1 and terrain 37 under the soldier, the whole attack of 25 lands.
        assertEquals(-25, fight(-1, hero, soldier).getDamage());
        // ai is the same core.rules object, so this reads the counter of the action -1 call just
        // made.
        assertEquals(0, ai.counterDamage);
    }

    @Test
    public void damageIsAtLeastOneAndNeverMoreThanTheTargetHasAndTierFiveDrawsNoCounter() {
        Tile archer = place(false, 12, 5, 5, 50, 1, 2);
        Tile hero = place(true, 1, 5, 6, 5, 25, 40);
        BattleAi ai = fight(-2, archer, hero);
        // 1*10*50/1000 is 0, far below defence 40, yet at least 1 is dealt.
        assertEquals(-1, ai.getDamage());
        assertEquals(0, ai.counterDamage);
        // 90*10*100/1000 - 40 = 50, capped at the 5 hp the hero has left.
        assertEquals(-5, fight(-2, place(false, 8, 6, 6, 100, 90, 0), hero).getDamage());
        // Either formula gives 90 - 2 = 88 here, which is capped at the archer's 50 hp.
        assertEquals(-50, fight(-2, place(true, 2, 4, 5, 100, 90, 0), archer).getDamage());
    }

    @Test
    public void healsRestoreToAHundredAndSpellsHitEveryTargetUntilTheyFall() {
        Tile mage = place(false, 11, 5, 5, 60, 20, 1);
        Tile hurt = place(false, 8, 6, 5, 35, 20, 1);
        BattleAi ai = fight(7, mage, hurt);
        // A heal is positive: the amount that takes hp 35 back up to 100.
        assertEquals(65, ai.getDamage());
        ai.applyDamage();
        assertEquals(100, hurt.hp);
        // Applying a heal leaves the action at 7.
        assertEquals(7, ai.action);

        Tile hero = place(true, 1, 9, 9, 100, 25, 3);
        Tile weak = place(true, 2, 9, 10, 20, 20, 2);
        // Action 0 against two targets from different sides; each target gets its own entry in
        // pendingDamage.
        ai = fight(0, hero, place(false, 8, 9, 8, 60, 20, 1), weak);
        assertEquals(-30, ai.pendingDamage[0]);
        // 30 would exceed the ally's 20 hp, so its entry is -20.
        assertEquals(-20, ai.pendingDamage[1]);
        ai.applyDamage();
        assertEquals(30, grid[8][9].unit.hp);
        // Applying damage records the hero as the survivor's lastAttacker, the field the
        // retaliation test below sets by hand.
        assertSame(hero, grid[8][9].unit.lastAttacker);
        assertFalse(weak.alive);
        // The fallen target is dropped from targets, and action and turns.step move on to 11 and
        // -1.
        assertEquals(1, ai.targets.size());
        assertEquals(11, ai.action);
        assertEquals(-1, core.turns.step);
    }

    @Test
    public void eachTierHasTheAdvantageOnlyOverTheOneTierItBeats() {
        Tile archer = place(false, 12, 1, 1, 50, 20, 1);
        // The archer (type 12) beats type 4 but not type 1; the soldier (type 8) beats type 6 but
        // not type 5.
        assertTrue(BattleAi.hasAdvantage(archer, place(true, 4, 2, 1, 90, 20, 1)));
        assertFalse(BattleAi.hasAdvantage(archer, place(true, 1, 3, 1, 90, 20, 1)));
        Tile soldier = place(false, 8, 1, 2, 60, 20, 1);
        assertTrue(BattleAi.hasAdvantage(soldier, place(true, 6, 2, 2, 90, 20, 1)));
        assertFalse(BattleAi.hasAdvantage(soldier, place(true, 5, 3, 2, 90, 20, 1)));
    }

    @Test
    public void aRoundPairsEachFighterOfTheSmallerSideWithAnOpponentOfItsOwn() {
        Tile soldier = place(false, 8, 5, 5, 90, 1, 1);
        Tile guard = place(true, 8, 5, 6, 50, 1, 1);
        // Seeded so the twenty rounds come out the same on every run.
        Critter.random = new Random(1);
        for (int round = 0; round < 20; round++) {
            // Hp alternates between 90/50 and 50/90, so the side with fewer fighters switches each
            // round; on even rounds the guard, at 50 hp, is expected to field fewer.
            soldier.hp = round % 2 == 0 ? 90 : 50;
            guard.hp = 140 - soldier.hp;
            Critter.startRound(fight(-1, soldier, guard));
            Critter[] fewer = round % 2 == 0 ? Critter.rightCritters : Critter.leftCritters;
            // Slots in state -1 are skipped. Every other fighter of the smaller side must be its
            // own target's target.
            for (int i = 0; i < 10; i++)
                if (fewer[i].state != -1) assertSame(fewer[i], fewer[i].target.target);
        }
    }

    @Test
    public void theAiRetaliatesOnItsMarkerOrAdvancesAndStopsAtAnUnknownBehaviour() {
        place(true, 1, 5, 12, 100, 25, 3);
        Tile soldier = place(false, 8, 5, 3, 60, 25, 2);
        // With no lastAttacker the list falls through to advancing. Speed 3 from row 3 toward the
        // hero at row 12 ends at (5,6), started as action 10 in state 7.
        soldier.behaviourIds = new int[] { 17, 5, 11, 21 };
        core.board.centerOn(soldier);
        core.rules.runAi(soldier);
        assertEquals(7, core.hud.state);
        assertEquals(10, core.rules.action);
        assertEquals(5, core.turns.cellX);
        assertEquals(6, core.turns.cellY);

        core.hud.state = 0;
        // The unknown id 30 comes first and stops the list, so 11 never runs and the state stays
        // 0.
        soldier.behaviourIds = new int[] { 30, 11 };
        core.rules.runAi(soldier);
        assertEquals(0, core.hud.state);

        Tile archer = place(true, 2, 5, 4, 100, 20, 2);
        // Set by hand, as applyDamage would set it; the same behaviour list now attacks the archer
        // with action -2.
        soldier.lastAttacker = archer;
        soldier.behaviourIds = new int[] { 17, 5, 11, 21 };
        core.rules.runAi(soldier);
        assertEquals(-2, core.rules.action);
        assertSame(cellOf(archer), core.rules.target);
    }

    @Test
    public void aUnitWalledInOnEverySideAdvancesOntoItsOwnCell() {
        place(true, 1, 5, 15, 100, 25, 3);
        Tile soldier = place(false, 8, 5, 5, 60, 25, 2);
        // Terrain 37 on all four sides blocks every step, so the advance target is the unit's own
        // cell.
        grid[4][5].terrain = grid[6][5].terrain = grid[5][4].terrain = grid[5][6].terrain = 37;
        soldier.behaviourIds = new int[] { 11 };
        core.board.centerOn(soldier);
        core.rules.runAi(soldier);
        assertEquals(5, core.turns.cellX);
        assertEquals(5, core.turns.cellY);
    }

    @Test
    public void anEscortMovesTowardTheBossOfTheStage() {
        place(true, 1, 15, 15, 100, 25, 3);
        place(false, 13, 10, 2, 100, 28, 3);
        Tile guard = place(false, 8, 2, 2, 60, 25, 2);
        guard.behaviourIds = new int[] { 13 };
        // Stage 5's boss is the type 13 enemy, and behaviour 13 walks 3 cells toward it, from x 2
        // to x 5.
        core.hud.stage = 5;
        core.board.centerOn(guard);
        core.rules.runAi(guard);
        assertEquals(10, core.rules.action);
        assertEquals(5, core.turns.cellX);
        assertEquals(2, core.turns.cellY);
    }

    @Test
    public void theAiHealsAWoundedAllyInRange() {
        Tile mage = place(false, 11, 5, 5, 60, 20, 1);
        mage.spellIds = new int[] { 0, 7 };
        mage.behaviourIds = new int[] { 2, 21 };
        // An unhurt ally far from the mage; the wounded one at (6,6) stands diagonal to it.
        place(false, 8, 9, 9, 60, 20, 1);
        Tile hurt = place(false, 8, 6, 6, 40, 20, 1);
        core.board.centerOn(mage);
        core.rules.runAi(mage);
        assertEquals(7, core.rules.action);
        assertSame(cellOf(hurt), core.rules.target);
        // The heal is 100 - 40 = 60.
        assertEquals(60, core.rules.getDamage());
    }

    @Test
    public void reachStopsAtWallsAndEnemiesPassesAlliesAndTheTracedPathEndsOnTheTarget() {
        Tile hero = place(true, 1, 5, 5, 100, 25, 3);
        place(true, 2, 4, 5, 100, 20, 2);
        place(false, 8, 6, 5, 60, 20, 2);
        grid[4][5].terrain = 37;
        MovePlanner planner = core.planner;
        // From (5,5) with range 2, the ally at (4,5) can be crossed but not stopped on, while the
        // enemy at (6,5) and the wall at (5,4) cannot be crossed.
        planner.setup(5, 5, 2);
        assertTrue(planner.canReach(4, 4));
        assertTrue(planner.canReach(6, 6));
        assertFalse(planner.canReach(4, 5));
        // (5,3) needs a 4-step detour around the wall, (7,5) a 3-step one around the enemy, and
        // (5,8) lies 3 steps away.
        assertFalse(planner.canReach(5, 3));
        assertFalse(planner.canReach(7, 5));
        assertFalse(planner.canReach(5, 8));
        planner.setTarget(4, 4);
        // The only two-step way to (4,4) goes through the ally's cell, and path steps 1 and 2
        // follow that route in the planner's own window coordinates.
        assertEquals(1, planner.pathRows[1]);
        assertEquals(2, planner.pathCols[1]);
        assertEquals(1, planner.pathRows[2]);
        assertEquals(1, planner.pathCols[2]);

        // The hero now starts at (5,8), with terrain 2 on (5,7), the only two-step way to (5,6).
        // Type 4 crosses it within range 2 and type 1 does not.
        grid[5][5].unit = null;
        grid[7][5].terrain = 2;
        hero.typeId = 4;
        grid[8][5].unit = hero;
        planner.setup(5, 8, 2);
        assertTrue(planner.canReach(5, 6));
        hero.typeId = 1;
        planner.setup(5, 8, 2);
        assertFalse(planner.canReach(5, 6));
    }
}
