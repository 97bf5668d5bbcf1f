/*
 * Opens help from the title with UP twice and FIRE, and checks the first line of the credits, cast
 * and intro pages. It then turns pages, reading frameCounter as the page index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpPagesTest extends Phone {
    @Test
    public void helpShowsCastCharactersAndIntroPagesThatLeftAndRightTurn() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        MenuScreen menu = (MenuScreen) current();
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals(5, menu.textPages.length);
        assertEquals("制作人员", menu.textPages[0][0]);
        assertEquals("亚斯兰:艾恩王国真正的继承人.", menu.textPages[1][0] + menu.textPages[1][1]);
        assertEquals("艾恩王国的老国王去世后,邪恶的魔法师席蒙", menu.textPages[4][0]);
        assertEquals(0, menu.frameCounter);
        press(RIGHT);
        assertEquals(1, menu.frameCounter);
        // From page 1, two LEFTs wrap past page 0 to the last page, 4.
        press(LEFT);
        press(LEFT);
        assertEquals(4, menu.frameCounter);
        press(FIRE);
        assertEquals(0, menu.frameCounter);
        // After FIRE the counter reads 0; LEFT keeps it there, while DOWN raises it to 1.
        press(LEFT);
        assertEquals(0, menu.frameCounter);
        press(DOWN);
        assertEquals(1, menu.frameCounter);
    }
}
