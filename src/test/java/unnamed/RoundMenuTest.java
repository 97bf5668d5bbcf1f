/*
 * FIRE on an empty cell opens the round menu, state 8. From there DOWN, FIRE saves; UP, FIRE ends
 * the round and lets the enemies move; and DOWN twice, FIRE returns to the title.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundMenuTest extends Phone {
    @Test
    public void fireOnAnEmptyCellSavesEndsTheRoundAndReturnsToTheTitle() {
        saveStageOne(8, 16, 100);
        GameScreen game = loadProgress();
        cursorTo(8, 15);
        press(FIRE);
        assertEquals(8, game.state);
        press(DOWN);
        press(FIRE);
        assertTrue(game.resultShown);
        byte[] saved = midlet.loadData();
        // One stage byte plus 7 units of 9 bytes each: 1 + 63 = 64.
        assertEquals(1 + 7 * 9, saved.length);
        // The hero's record: bytes -1 and 0, type 1, alive 1, moved 0, cell (8,16), 100 hp, 20 MP.
        assertArrayEquals(new byte[] { -1, 0, 1, 1, 0, 8, 16, 100, 20 }, java.util.Arrays.copyOfRange(saved, 1, 10));

        Tile[] enemies = core.board.enemies;
        press(UP);
        press(FIRE);
        await("the enemies' turn", () -> game.state == -1, 2000);
        await("the enemies' turn to end", () -> game.bannerIndex == 1, 60000);
        await("the player's turn again", () -> game.state == 1 && game.bannerIndex == -1, 5000);
        // The first enemy, at row 4 in the save, stays put while the others advance down the map.
        assertEquals(4, enemies[0].y);
        assertTrue(enemies[1].y > 6 && enemies[2].y > 6 && enemies[3].y > 3);

        cursorTo(8, 15);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        await("the title menu", () -> current() instanceof MenuScreen, 5000);
    }
}
