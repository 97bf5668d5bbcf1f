/*
 * Holds UP and LEFT without releasing them, so two scroll flags are set. It then checks that
 * pauseApp clears them, and that a DOWN pressed while paused leaves every flag clear after
 * startApp.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseResumeTest extends Phone {
    @Test
    public void pauseAndResumeLeaveNoScrollKeyHeld() throws Exception {
        // Loads whichever save the shared record store holds.
        GameScreen game = loadProgress();
        display().keyPressed(UP);
        display().keyPressed(LEFT);
        settle();
        assertTrue(core.board.scrollUp && core.board.scrollLeft);
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        assertFalse(core.board.scrollUp || core.board.scrollLeft);
        display().keyPressed(DOWN);
        settle();
        host.startApp();
        assertFalse(core.board.scrollDown || core.board.scrollUp || core.board.scrollLeft || core.board.scrollRight);
    }
}
