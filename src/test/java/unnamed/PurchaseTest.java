/*
 * A save holding only the stage byte 2 makes loading stop at the purchase prompt, state 16. SOFT1
 * places an order that leaves the purchase unrecorded (-1), and SOFT2 cancels back to the title
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest extends Phone {
    @Test
    public void aPaidStageShowsThePromptWhoseOrderAnswersUnpaidAndCancelReturnsToTheTitle() {
        midlet.saveData(new byte[] { 2 });
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        press(DOWN);
        press(FIRE);
        GameScreen game = core.hud;
        await("the purchase prompt", () -> current() == game && game.state == 16, 5000);
        assertEquals(2, game.stage);
        press(SOFT1);
        await("the order to answer", () -> game.state == 16, 5000);
        assertEquals(-1, new Storage().loadVerify());
        assertEquals(2, game.stage);
        press(SOFT2);
        await("the title menu", () -> current() instanceof MenuScreen, 5000);
    }
}
