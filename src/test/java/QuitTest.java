import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J15: exit on the title menu ends the run loop, which destroys the MIDlet; needs a JVM of its own. */
public class QuitTest {
    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        final GameCore game = GameHarness.toTitle();
        // From entry 0, 2 steps up and wraps to 4, exit.
        GameHarness.press(GameCore.KEY_NUM2);
        GameHarness.press(GameCore.KEY_NUM5);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The run loop must have ended and the MIDlet been destroyed, so no context is
                // left.
                return !game.gameThread.isAlive() && MIDletBridge.getMIDletContext(GameMIDlet.instance) == null;
            }
        }, 5000));
    }
}
