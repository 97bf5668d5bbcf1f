/*
 * Moves the hero from (8,16) two cells up. FIRE twice enters move selection in state 3, FIRE on
 * the chosen cell shows the confirm menu, and a last FIRE starts the walk in state 7, after which
 * the board's cells and the moved flag are updated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest extends Phone {
    @Test
    public void aUnitWalksToAReachableCellAfterTheConfirmMenu() {
        saveStageOne(8, 16, 100);
        GameScreen game = loadProgress();
        Tile hero = core.board.allies[0];
        press(FIRE);
        press(FIRE);
        assertEquals(3, game.state);
        // Speed 4 from row 16 reaches row 12 but not row 11.
        assertTrue(core.planner.canReach(8, 12));
        assertFalse(core.planner.canReach(8, 11));
        cursorTo(8, 14);
        press(FIRE);
        assertTrue(core.board.show);
        press(FIRE);
        assertEquals(7, game.state);
        await("the walk to end", () -> game.state == 1, 10000);
        assertEquals(8, hero.x);
        assertEquals(14, hero.y);
        assertSame(hero, core.board.tiles[14][8].unit);
        assertNull(core.board.tiles[16][8].unit);
        assertTrue(hero.moved);
    }
}
