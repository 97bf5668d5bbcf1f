/*
 * Plays one melee attack by key presses from a stage-one save with the hero at (7,7). FIRE on the
 * hero, then RIGHT and FIRE, choose the attack; the cursor then moves to the soldier at (7,6) and
 * two FIREs confirm it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackTest extends Phone {
    @Test
    public void attackingAnEnemyInRangePlaysTheBattleAndBothSidesLoseHp() {
        saveStageOne(7, 7, 100);
        GameScreen game = loadProgress();
        Tile hero = core.board.allies[0];
        Tile soldier = core.board.enemies[1];
        assertEquals(hero, core.board.getCursorUnit());
        press(FIRE);
        assertEquals(2, game.state);
        press(RIGHT);
        press(FIRE);
        assertEquals(4, game.state);
        cursorTo(7, 6);
        press(FIRE);
        press(FIRE);
        assertEquals(7, game.state);
        await("the battle to end", () -> game.state == 1, 20000);
        // The soldier's 60 hp drops by 23, and the hero's 100 drops by 12 from the counter blow.
        assertEquals(60 - 23, soldier.hp);
        assertEquals(100 - 12, hero.hp);
        assertTrue(hero.moved);
        press(FIRE);
        assertEquals(1, game.state);
    }
}
