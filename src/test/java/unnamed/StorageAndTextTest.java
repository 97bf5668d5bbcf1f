/*
 * Storage is tested on a fresh instance and dialogues through the static StoryText loader, while
 * the wrapping test first waits for the title menu so the midlet is running.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Storage's save and purchase records, StoryText's dialogues and GameMidlet's wrapping of text into lines and pages. */
public class StorageAndTextTest extends Phone {
    @Test
    public void theSaveAndThePurchaseKeepOneRecordEachThatEachWriteReplaces() {
        Storage storage = new Storage();
        assertNull(storage.loadData());
        assertEquals(-1, storage.loadVerify());
        assertTrue(storage.saveData(new byte[] { 3, 1 }));
        assertTrue(storage.saveData(new byte[] { 4 }));
        assertArrayEquals(new byte[] { 4 }, storage.loadData());
        storage.saveVerify(2);
        storage.saveVerify(300);
        // 300 comes back as 44, which is 300 minus 256, so only the low eight bits are kept and
        // the later write replaced the 2.
        assertEquals(44, storage.loadVerify());
    }

    @Test
    public void dialoguesSplitIntoTitleSpokenLinesAndNarration() {
        String[][] intro = StoryText.loadDialogue(1, true);
        assertEquals(5, intro.length);
        assertArrayEquals(new String[] { "第一关 王都监狱" }, intro[0]);
        // A spoken row carries two numeric fields before its text, while title and narration rows
        // hold the text alone.
        assertArrayEquals(new String[] { "0", "1", "王子,我来救你了!跟我冲出监狱." }, intro[1]);
        assertArrayEquals(new String[] { "1", "1", "有人劫狱!抓住他们!" }, intro[3]);
        assertArrayEquals(new String[] { "到达北边的出口,或者打倒所有敌人." }, intro[4]);
        assertArrayEquals(new String[] { "凯尔倒下" }, StoryText.loadDialogue(5, false)[0]);
        // Stage 10 has no intro dialogue, so the loader answers null rather than an empty array.
        assertNull(StoryText.loadDialogue(10, true));
    }

    @Test
    public void textBreaksAtStarsAndFullLinesAndPagesCloseAtStars() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        String[] help = midlet.getHelpLines();
        assertEquals("操作说明", help[0]);
        // This sentence is cut at a full line, so its last words wrap onto the next line.
        assertEquals("选择部队后可以移动,攻击或", help[3]);
        assertEquals("使用魔法", help[4]);
        assertEquals("按任意键开始游戏", help[help.length - 1]);
        String[][] pages = midlet.getPageLines();
        assertEquals(5, pages.length);
        assertArrayEquals(new String[] { "巴罗:身手敏捷的盗贼,熟悉", "王都的每条小路." }, pages[3]);
        // Each page is an array of wrapped lines, so this checks the second line of the fifth
        // page.
        assertEquals("利一世夺取了王位.", pages[4][1]);
    }
}
