import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageTest {
    @Test
    public void newGamePlaysTheIntroAndReachesStageOnePlay() throws Exception {
        GameHarness.toTitle();
        // 5 confirms the title (once its countdown has run), the new-game prompt and the legend,
        // then pages the intro and stage 1 dialogues.
        long end = System.currentTimeMillis() + 60000;
        // Bounded at 60 s so a stuck screen fails the assert instead of hanging.
        while (GameCore.screenState != 3 && System.currentTimeMillis() < end) {
            GameHarness.press(GameCore.KEY_NUM5);
        }
        assertEquals("play (state 3) not reached", 3, GameCore.screenState);
        // frameDelay holds the stage number, 1 here.
        assertEquals(1, GameCore.frameDelay);
    }
}
