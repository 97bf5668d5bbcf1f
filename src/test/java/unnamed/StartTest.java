/*
 * Checks that the loading screen opens past its logo stage with an empty bar, that progress grows
 * until it reaches the loading image's width, and that the title menu then replaces it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void loadingScreenShowsLogoThenFillsTheBarThenOpensTheTitle() {
        await("the loading screen", () -> current() instanceof LoadingScreen, 3000);
        LoadingScreen loading = (LoadingScreen) current();
        assertTrue(LoadingScreen.getStage(loading) > 1);
        assertEquals(0, loading.loadingProgress);
        await("the bar to fill", () -> loading.loadingProgress >= LoadingScreen.getLoadingImage(loading).getWidth(), 6000);
        await("the title menu", () -> current() instanceof MenuScreen, 3000);
    }
}
