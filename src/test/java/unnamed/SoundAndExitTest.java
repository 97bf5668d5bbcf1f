/*
 * Toggles sound on the title menu, then exits. The methods run in name order: a leaves the menu
 * cursor on the sound entry with sound off, and b starts from there, moves two entries further
 * down to exit, and reads the stored setting from the celi_sound record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundAndExitTest extends Phone {
    @Test
    public void a_soundTogglesOnAndOff() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        assertTrue(core.sound.enabled);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse(core.sound.enabled);
        press(FIRE);
        assertTrue(core.sound.enabled);
        press(FIRE);
        assertFalse(core.sound.enabled);
    }

    @Test
    public void b_exitKeepsTheSoundSettingForTheNextStartAndClosesTheMidlet() throws Exception {
        press(DOWN);
        press(DOWN);
        // Only pressed, because the MIDlet closes while handling it, so no release or settle
        // follows.
        display().keyPressed(FIRE);
        await("the MIDlet to close", () -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        RecordStore store = RecordStore.openRecordStore("celi_sound", false);
        assertEquals(1, store.getNumRecords());
        // The single record's first byte is 0, the off setting that a left behind.
        assertEquals(0, store.enumerateRecords(null, null, false).nextRecord()[0]);
        store.closeRecordStore();
        core.sound.setEnabled(true);
        new Storage().saveSound((short) 1);
        assertFalse(core.sound.enabled);
    }
}
