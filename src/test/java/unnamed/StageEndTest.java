/*
 * Plays whole stage endings through key presses on the phone that Phone supplies. Each test saves
 * a board, loads it into a GameScreen, moves a unit with FIRE and the cursor, then polls the
 * screen's state until the expected phase appears. A win passes through state 15, the end dialogue
 * and state 12. A loss shows state 11 with banner 4, then returns to the title.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageEndTest extends Phone {
    @Test
    public void reachingTheExitWinsThenTheEndDialogueAndTheStageEndMenu() {
        save(1, unit(1, 9, 5, 100, 20), unit(2, 10, 16, 100, 8), unit(3, 9, 17, 100, 20),
                unit(1, 2, 2, 100, 15), unit(8, 3, 3, 60, 0), unit(8, 15, 3, 60, 0), unit(12, 16, 2, 50, 0));
        GameScreen game = loadProgress();
        press(FIRE);
        press(FIRE);
        cursorTo(9, 2);
        press(FIRE);
        press(FIRE);
        await("the stage won", () -> game.state == 15, 10000);
        await("the end dialogue", () -> game.dialogLines != null, 5000);
        assertEquals("逃出监狱", game.dialogLines[0][0]);
        while (game.dialogLines != null) press(FIRE);
        await("the stage-end menu", () -> game.state == 12, 3000);
        press(DOWN);
        press(FIRE);
        assertTrue(game.resultShown);
        // The saved record now holds the single byte 2, after the stage 1 board saved at the
        // start.
        assertArrayEquals(new byte[] { 2 }, midlet.loadData());
        press(DOWN);
        press(FIRE);
        await("the title menu", () -> current() instanceof MenuScreen, 5000);
    }

    @Test
    public void losingTheHeroShowsTheLossBannerAndReturnsToTheTitle() {
        saveStageOne(7, 7, 1);
        GameScreen game = loadProgress();
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        cursorTo(7, 6);
        press(FIRE);
        press(FIRE);
        await("the loss banner", () -> game.state == 11 && game.bannerIndex == 4, 20000);
        assertFalse(core.board.allies[0].alive);
        await("the title menu", () -> current() instanceof MenuScreen, 5000);
    }
}
