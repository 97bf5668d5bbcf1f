/*
 * Wins stage nine with one attack and follows the ending. Every paid stage is recorded, and the
 * hero at (9,2) strikes the type 7 enemy at (9,1), which has 1 hp; the type 6 enemy is already at
 * 0 hp, and the living type 8 and 12 enemies do not hold back the win.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest extends Phone {
    @Test
    public void winningStageNineOpensTheAboutPages() {
        new Storage().saveVerify(3);
        save(9, unit(1, 9, 2, 100, 20), unit(2, 10, 17, 100, 8), unit(3, 8, 17, 100, 20), unit(4, 11, 18, 90, 25),
                unit(5, 7, 18, 100, 30), unit(7, 9, 1, 1, 30), unit(6, 10, 3, 0, 127), unit(8, 8, 7, 60, 0),
                unit(12, 11, 7, 50, 0));
        GameScreen game = loadProgress();
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        cursorTo(9, 1);
        press(FIRE);
        press(FIRE);
        await("the stage won", () -> game.state == 15, 20000);
        await("the end dialogue", () -> game.dialogLines != null, 5000);
        assertEquals("王国的和平", game.dialogLines[0][0]);
        while (game.dialogLines != null) press(FIRE);
        // Once the ending dialogue closes, the about screen opens as a MenuScreen with two pages.
        await("the about pages", () -> current() instanceof MenuScreen, 8000);
        MenuScreen about = (MenuScreen) current();
        assertEquals(2, about.textPages.length);
        assertEquals("巴罗离开王都后,将\"王国真", about.textPages[0][0]);
        assertEquals("艾恩王国的老国王去世后,邪恶的魔法师席蒙", about.textPages[1][0]);
    }
}
