package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.belrafen.motov600.GameMidlet;

/**
 * Starts the game on MicroEmulator's headless phone (240x320, RMS in memory), once per test JVM,
 * and presses its keys as the phone sends them.
 */
public abstract class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    protected static GameMidlet midlet;
    protected static GameCore core;

    @BeforeClass
    public static void boot() {
        if (midlet != null) return;
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
                GameMidlet.class.getName() });
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        core = GameCore.getInstance();
    }

    /** A unit's record in a save: type, x, y, hp and MP; alive while hp is above 0, not yet acted. */
    static int[] unit(int type, int x, int y, int hp, int mp) {
        return new int[] { type, x, y, hp, mp };
    }

    /** Saves a stage with its units (players first, then enemies, as the stage file lists them). */
    static void save(int stage, int[]... units) {
        byte[] record = new byte[1 + units.length * 9];
        record[0] = (byte) stage;
        for (int i = 0; i < units.length; i++) {
            int[] u = units[i];
            byte[] r = { -1, 0, (byte) u[0], (byte) (u[3] > 0 ? 1 : 0), 0, (byte) u[1], (byte) u[2], (byte) u[3], (byte) u[4] };
            System.arraycopy(r, 0, record, 1 + i * 9, 9);
        }
        midlet.saveData(record);
    }

    /** Saves stage 1 with its units where its file puts them, but for the hero's cell and hp. */
    static void saveStageOne(int heroX, int heroY, int heroHp) {
        save(1, unit(1, heroX, heroY, heroHp, 20), unit(2, 10, 16, 100, 8), unit(3, 9, 17, 100, 20),
                unit(1, 9, 4, 100, 15), unit(8, 7, 6, 60, 0), unit(8, 12, 6, 60, 0), unit(12, 10, 3, 50, 0));
    }

    /** From the title: 读取进度, to the player's turn of the saved stage. */
    static GameScreen loadProgress() {
        await("the title menu", () -> current() instanceof MenuScreen, 8000);
        press(DOWN);
        press(FIRE);
        GameScreen game = core.hud;
        await("the player's turn", () -> current() == game && game.state == 1 && game.bannerIndex == -1, 5000);
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        settle();
    }

    /** Waits until the phone has handled every key event sent so far. */
    static void settle() {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        try {
            assertTrue("the phone handles its keys", handled.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        sleep(50);
    }

    /** Holds the arrows, as a player does, until the cursor stands on the cell (x, y). */
    static void cursorTo(int x, int y) {
        for (int tries = 0; core.board.getFocusTile() != core.board.tiles[y][x]; tries++) {
            assertTrue("the cursor reaches " + x + "," + y, tries < 40);
            int w = core.board.getColNum(), at = 0;
            while (core.board.tiles[at / w][at % w] != core.board.getFocusTile()) at++;
            int key = at / w > y ? UP : at / w < y ? DOWN : at % w > x ? LEFT : RIGHT;
            Tile2 from = core.board.getFocusTile();
            display().keyPressed(key);
            await("the cursor to move", () -> core.board.getFocusTile() != from, 3000);
            display().keyReleased(key);
            settle();
        }
    }

    static void await(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
