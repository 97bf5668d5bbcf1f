/*
 * Checks that the title menu's selection, held in frameCounter, wraps both ways over 0 to 4: UP
 * from 0 lands on 4 and DOWN from 4 returns to 0. A changed offsets[1] afterwards shows the title
 * sprite animated meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TitleMenuTest extends Phone {
    @Test
    public void upAndDownMoveOverTheFiveItemsAndWrapWhileTheTitleAnimates() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        MenuScreen menu = (MenuScreen) current();
        int sprite = menu.offsets[1];
        press(UP);
        assertEquals(4, menu.frameCounter);
        press(DOWN);
        assertEquals(0, menu.frameCounter);
        for (int i = 1; i <= 4; i++) {
            press(DOWN);
            assertEquals(i, menu.frameCounter);
        }
        press(DOWN);
        assertEquals(0, menu.frameCounter);
        assertNotEquals(sprite, menu.offsets[1]);
    }
}
