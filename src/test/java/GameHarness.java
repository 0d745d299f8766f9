import org.microemu.app.Headless;

/**
 * Starts the real MIDlet the way the host does, MicroEmulator headless in this JVM, and drives
 * its canvas with key presses. Each test class runs in a JVM of its own (see pom.xml).
 */
public final class GameHarness {
    /**
     * Waits are measured in frames of this many milliseconds.
     */
    public static final int FRAME = 80;

    public static GameCore game;

    public interface Condition {
        boolean holds();
    }

    /**
     * Boots the game once per JVM and waits until the title menu (state 1) has faded in and takes
     * keys, skipping the legend with 5.
     */
    public static GameCore toTitle() throws Exception {
        if (game == null) {
            // An in-memory record store leaves no saves behind between JVMs.
            Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    return GameMIDlet.instance != null && GameCore.screenState == 20;
                }
            }, 20000);
            game = GameMIDlet.instance.canvas;
            press(GameCore.KEY_NUM5);
        }
        // Keys count only once the title state is reached and its countdown has run out.
        return waitForState(1, 20000) && waitFor(new Condition() {
            public boolean holds() {
                return game.countdownTicks <= 0;
            }
        }, 5000) ? game : null;
    }

    /** Presses and releases a key, leaving a few frames for the game to act on it. */
    public static void press(int keyCode) throws InterruptedException {
        hold(keyCode, 2 * FRAME);
    }

    public static void hold(int keyCode, int millis) throws InterruptedException {
        game.keyPressed(keyCode);
        Thread.sleep(millis);
        game.keyReleased(keyCode);
        // The gap after the release keeps the next press out of the same frames.
        Thread.sleep(2 * FRAME);
    }

    public static boolean waitForState(final int state, int millis) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                return GameCore.screenState == state;
            }
        }, millis);
    }

    public static boolean waitFor(Condition condition, int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The condition is polled every 20 ms; after the deadline the result is false.
            Thread.sleep(20);
        }
        return true;
    }
}
