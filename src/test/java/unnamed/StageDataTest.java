/*
 * Checks stage loading against the raw stage files, and the rules that end a stage. The methods
 * run in name order and share the record store, so the purchase records written in a and b open
 * the paid stages for the later tests. d and e call checkStageEnd after changing units' positions
 * and alive flags by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** GameCore's stage loading and parsing, the purchase gate, and GameScreen's win and loss rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageDataTest extends Phone {
    /**
     * Returns the first unit of that type, and fails the test if there is none.
     */
    private static Tile find(Tile[] units, int type) {
        for (Tile unit : units) if (unit.typeId == type) return unit;
        throw new AssertionError("no unit of type " + type);
    }

    @Test
    public void a_paidStagesOpenOnlyWithTheirPurchaseRecorded() {
        // Without a purchase record, stage 2 is refused and the purchase prompt state 16 is set.
        assertFalse(core.loadStage(2));
        assertEquals(16, core.hud.state);
        // Purchase record 1 opens stage 2 but not 5, and record 2 opens 5 but not 8; b records 3
        // so all nine open.
        new Storage().saveVerify(1);
        assertTrue(core.loadStage(2));
        assertFalse(core.loadStage(5));
        new Storage().saveVerify(2);
        assertTrue(core.loadStage(5));
        assertFalse(core.loadStage(8));
    }

    @Test
    public void b_everyStagePlacesItsUnitsWhereItsFileSays() throws Exception {
        new Storage().saveVerify(3);
        for (int stage = 1; stage <= 9; stage++) {
            // The stage file as read here: byte 0 is the width, byte 1 the height, then
            // width*height terrain bytes row by row, then the unit records.
            byte[] data = core.readBytes("Stage" + stage);
            assertTrue(core.loadStage(stage));
            Tile2[][] map = core.board.tiles;
            assertEquals(data[1], map.length);
            assertEquals(data[0], map[0].length);
            // Cell (x 1, y 3) lies at offset 2 + 3*width + 1 in the row-major terrain block.
            assertEquals(data[2 + 3 * data[0] + 1], map[3][1].terrain);
            int players = 0, enemies = 0;
            // Each unit record holds a side byte (0x81 for a player), a length byte counting the
            // bytes after these two, then x, y and type, so the next record starts length + 2
            // bytes on.
            for (int at = 2 + data[0] * data[1]; at < data.length; at += data[at + 1] + 2) {
                Tile unit = map[data[at + 3]][data[at + 2]].unit;
                assertEquals(data[at + 4], unit.typeId);
                assertEquals(data[at] == (byte) 0x81, unit.isPlayer);
                // Units fill allies and enemies in the order the file lists them.
                assertSame(unit, data[at] == (byte) 0x81 ? core.board.allies[players++] : core.board.enemies[enemies++]);
            }
            assertEquals(players, core.board.allies.length);
            assertEquals(enemies, core.board.enemies.length);
        }
    }

    @Test
    public void c_unitRecordsGiveStatsBehavioursSpellsAndBaseMp() {
        core.loadStage(1);
        Tile hero = core.board.allies[0];
        // In order: hp, attack, defence, reach, speed and MP.
        assertArrayEquals(new int[] { 100, 25, 3, 1, 4, 20 },
                new int[] { hero.hp, hero.attack, hero.defence, hero.reach, hero.speed, hero.mp });
        // The hero has no behaviour list, and the first enemy has no spell list.
        assertNull(hero.behaviourIds);
        assertArrayEquals(new int[] { 0, 7 }, hero.spellIds);
        Tile warden = core.board.enemies[0];
        assertArrayEquals(new int[] { 17, 5, 14, 21 }, warden.behaviourIds);
        assertNull(warden.spellIds);
        assertEquals(15, warden.mp);
        assertNull(core.board.allies[1].spellIds);
    }

    @Test
    public void d_eachStageIsWonByItsOwnRule() {
        GameScreen game = core.hud;
        // Escape wins as {stage, x, y}: the cell where stage 1's or stage 2's type 2 ally, or
        // stage 7's type 7 ally, must stand.
        int[][] exits = { { 1, 9, 2 }, { 2, 9, 1 }, { 7, 1, 7 } };
        for (int[] exit : exits) {
            game.stage = exit[0];
            core.loadStage(exit[0]);
            assertEquals(0, game.checkStageEnd());
            Tile runner = find(core.board.allies, exit[0] == 7 ? 7 : 2);
            // Only the unit's x and y fields change, not the grid, and checkStageEnd still reports
            // the win.
            runner.x = exit[1];
            runner.y = exit[2];
            assertEquals(1, game.checkStageEnd());
        }
        // Boss wins as {stage, boss types...}; a stage listed alone has no type moved to the end
        // of the order.
        int[][] bosses = { { 1 }, { 3 }, { 4 }, { 5, 13 }, { 6 }, { 8, 4 }, { 9, 6, 7 } };
        for (int[] stage : bosses) {
            game.stage = stage[0];
            core.loadStage(stage[0]);
            java.util.Vector falls = new java.util.Vector();
            for (Tile enemy : core.board.enemies) falls.addElement(enemy);
            // The listed boss types go to the end of the fall order, so the win can come only once
            // the last of them falls.
            for (int i = 1; i < stage.length; i++) {
                falls.removeElement(find(core.board.enemies, stage[i]));
                falls.addElement(find(core.board.enemies, stage[i]));
            }
            for (int i = 0; i < falls.size(); i++) {
                // Checked before each fall, so no earlier death may end the stage.
                assertEquals(0, game.checkStageEnd());
                ((Tile) falls.elementAt(i)).alive = false;
            }
            assertEquals(1, game.checkStageEnd());
        }
    }

    @Test
    public void e_eachStageIsLostWhenItsNamedUnitFalls() {
        GameScreen game = core.hud;
        // {stage, type of the ally whose fall loses it}.
        int[][] losses = { { 1, 2 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 }, { 6, 1 }, { 7, 7 }, { 8, 1 }, { 9, 1 } };
        for (int[] loss : losses) {
            game.stage = loss[0];
            core.loadStage(loss[0]);
            for (Tile unit : core.board.allies) {
                if (unit.typeId == loss[1]) continue;
                unit.alive = false;
                // Any other ally falling alone keeps the stage going, except in stage 1, where the
                // type 1 hero's fall also loses.
                assertEquals(loss[0] == 1 && unit.typeId == 1 ? -1 : 0, game.checkStageEnd());
                // Revived so that each check sees only one fallen ally at a time.
                unit.alive = true;
            }
            find(core.board.allies, loss[1]).alive = false;
            assertEquals(-1, game.checkStageEnd());
        }
    }
}
