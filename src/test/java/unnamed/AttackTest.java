package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackTest extends Phone {
    @Test
    public void attackingAnEnemyInRangePlaysTheBattleAndBothSidesLoseHp() {
        save(1, unit(1, 7, 7, 100, 20), unit(2, 10, 16, 100, 8), unit(3, 9, 17, 100, 20),
                unit(1, 9, 4, 100, 15), unit(8, 7, 6, 60, 0), unit(8, 12, 6, 60, 0), unit(12, 10, 3, 50, 0));
        GameScreen game = loadProgress();
        Tile hero = core.board.leftUnits[0];
        Tile soldier = core.board.rightUnits[1];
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
        assertEquals(60 - 23, soldier.width);
        assertEquals(100 - 12, hero.width);
        assertTrue(hero.active);
        press(FIRE);
        assertEquals(1, game.state);
    }
}
