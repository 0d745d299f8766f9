/*
 * Boots the game headless through GameHarness and fails unless toTitle reaches the title menu,
 * state 1.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class BootTest {
    @Test
    public void bootPassesSplashLogoAndLegendToTitleMenu() throws Exception {
        assertNotNull("title menu (state 1) not reached", GameHarness.toTitle());
    }
}
