/*
 * Starts a new game from the title. The help lines scroll up by themselves, any key opens stage
 * one, and its banner and intro dialogue follow; after five FIREs the player's turn starts with
 * the cursor on the first ally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends Phone {
    @Test
    public void helpLinesScrollThenAnyKeyOpensStageOneWithItsIntro() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        press(FIRE);
        MenuScreen menu = (MenuScreen) current();
        int top = menu.offsets[0];
        sleep(300);
        // The offsets fall over time, so after 300 ms the first line sits higher.
        assertTrue(menu.offsets[0] < top);
        // Any key leaves the scrolling help; LEFT is the one used here.
        press(LEFT);
        GameScreen game = core.hud;
        await("the game screen", () -> current() == game, 3000);
        assertEquals(1, game.stage);
        await("the stage banner", () -> game.state == 10 && game.bannerIndex == 0, 3000);
        await("the stage intro", () -> game.dialogLines != null, 5000);
        assertEquals("第一关 王都监狱", game.dialogLines[0][0]);
        assertEquals("0", game.dialogLines[1][0]);
        int entries = 0;
        while (game.dialogLines != null) {
            press(FIRE);
            entries++;
        }
        assertEquals(5, entries);
        await("the player's turn", () -> game.state == 1 && game.bannerIndex == -1, 5000);
        assertSame(core.board.allies[0], core.board.getCursorUnit());
    }
}
