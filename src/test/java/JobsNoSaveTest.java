import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs on a device with no save yet, each class in a JVM of its own (the RecordStore lives per JVM). */
public class JobsNoSaveTest {
    @Test
    public void newGameWithoutSaveOffersNoContinueAndWritesStartingStats() throws Exception {
        final GameCore game = GameHarness.toTitle();
        GameHarness.press(GameCore.KEY_NUM5);
        GameHarness.press(GameCore.KEY_NUM8);
        // With no record, 8 leaves the prompt on 0, so continue cannot be picked.
        assertEquals(0, game.confirmSelection);
        GameHarness.press(GameCore.KEY_NUM5);
        // The legend's first paint follows the frame that wrote the record.
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.screenState == 28 && game.countdownTicks < 600;
            }
        }, 5000));
        // Opened without create, so this throws unless the new game wrote the store.
        RecordStore rs = RecordStore.openRecordStore("raziel", false);
        byte[] stats = rs.getRecord(1);
        rs.closeRecordStore();
        // HP 100 and soul capacity 100 kept /8, no souls, levels 1, bars empty of their 50.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 12, 12, 50, 0, 5, 5, 15, 30, 1, 1, 1, 1, 1, 1, 50, 50, 50, 50, 50,
                50, 0, 0, 0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, stats);
        // -7 skips the legend, then 5 pages the talks until play.
        GameHarness.press(-7);
        while (GameCore.screenState != 3) {
            GameHarness.press(GameCore.KEY_NUM5);
        }
        // The hero starts in claw form.
        assertTrue(EnemyAi.altSprite && !EnemyAi.enabled);
    }
}
