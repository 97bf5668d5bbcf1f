/*
 * Casts the hero's first spell from (7,9) on the soldier three rows up at (7,6). RIGHT twice picks
 * magic in state 5, FIRE enters state 6 with action 0, and the cast costs 2 MP, deals 30 and draws
 * no counter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MagicTest extends Phone {
    @Test
    public void aSpellOnAnEnemyInItsRangeCostsMpAndDealsItsDamage() {
        saveStageOne(7, 9, 100);
        GameScreen game = loadProgress();
        Tile hero = core.board.allies[0];
        Tile soldier = core.board.enemies[1];
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(5, game.state);
        press(FIRE);
        assertEquals(6, game.state);
        assertEquals(0, core.rules.action);
        cursorTo(7, 6);
        press(FIRE);
        press(FIRE);
        assertEquals(7, game.state);
        await("the spell to end", () -> game.state == 1, 20000);
        assertEquals(60 - 30, soldier.hp);
        assertEquals(20 - 2, hero.mp);
        assertEquals(100, hero.hp);
    }
}
