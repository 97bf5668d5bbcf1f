package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MagicTest extends Phone {
    @Test
    public void aSpellOnAnEnemyInItsRangeCostsMpAndDealsItsDamage() {
        save(1, unit(1, 7, 9, 100, 20), unit(2, 10, 16, 100, 8), unit(3, 9, 17, 100, 20),
                unit(1, 9, 4, 100, 15), unit(8, 7, 6, 60, 0), unit(8, 12, 6, 60, 0), unit(12, 10, 3, 50, 0));
        GameScreen game = loadProgress();
        Tile hero = core.board.leftUnits[0];
        Tile soldier = core.board.rightUnits[1];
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
        assertEquals(60 - 30, soldier.width);
        assertEquals(20 - 2, hero.timer);
        assertEquals(100, hero.width);
    }
}
