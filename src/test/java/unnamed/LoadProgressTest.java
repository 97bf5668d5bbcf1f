/*
 * Loads saved progress from the title menu. The methods run in name order in one JVM whose record
 * store persists between them. a finds no save and starts stage one; b writes its own save, edits
 * one byte, and checks that the stage, positions, hp, MP and flags come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadProgressTest extends Phone {
    @Test
    public void a_withNoSaveItStartsStageOne() {
        GameScreen game = loadProgress();
        assertEquals(1, game.stage);
        Tile hero = core.board.allies[0];
        assertEquals(8, hero.x);
        assertEquals(16, hero.y);
        assertSame(hero, core.board.tiles[16][8].unit);
        // FIRE on the empty cell above the hero, then DOWN, DOWN, FIRE in the menu that opens,
        // returns to the title so the next test starts there.
        cursorTo(8, 15);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
    }

    @Test
    public void b_itRestoresTheSavedStageAndUnits() {
        save(3, unit(1, 4, 5, 55, 7), unit(2, 10, 17, 0, 8), unit(3, 8, 17, 100, 20),
                unit(3, 9, 2, 90, 8), unit(8, 5, 5, 60, 0), unit(8, 14, 5, 60, 0), unit(12, 10, 4, 50, 0));
        byte[] record = midlet.loadData();
        // Skips the stage byte to reach byte 4 of the first unit's 9-byte record, which save
        // writes as 0; set to 1, it restores as moved.
        record[1 + 4] = 1;
        midlet.saveData(record);
        GameScreen game = loadProgress();
        assertEquals(3, game.stage);
        Tile hero = core.board.allies[0];
        assertEquals(4, hero.x);
        assertEquals(5, hero.y);
        assertEquals(55, hero.hp);
        assertEquals(7, hero.mp);
        assertTrue(hero.moved);
        assertSame(hero, core.board.tiles[5][4].unit);
        // No unit in the save stands at (9,17), so that cell loads empty.
        assertEquals(null, core.board.tiles[17][9].unit);
        // The second unit was saved with 0 hp, so it loads dead and its cell (10,17) stays empty.
        assertFalse(core.board.allies[1].alive);
        assertEquals(null, core.board.tiles[17][10].unit);
    }
}
