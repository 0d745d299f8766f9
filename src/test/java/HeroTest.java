import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The hero in stage 1 of a new game; the stage-clear test runs last, since it ends the stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {
    /**
     * One game shared by every test in the class, built on the first inStage1 call; later tests
     * play on in the stage the earlier ones left, which is why the order is fixed.
     */
    private static GameCore game;

    // New game, legend skipped with -7, the intro script paged with 5; then hints paged away, hero idle.
    private static void inStage1() throws Exception {
        // Only the first call builds the game; later calls just clear hints and wait for the idle
        // hero.
        if (game == null) {
            game = GameHarness.toTitle();
            GameHarness.press(GameCore.KEY_NUM5);
            GameHarness.press(GameCore.KEY_NUM5);
            GameHarness.waitForState(28, 5000);
            GameHarness.press(-7);
            GameHarness.waitForState(23, 10000);
            // Capped at 60 presses so a script that never reaches play fails at the assert rather
            // than spinning.
            for (int i = 0; i < 60 && GameCore.screenState != 3; i++) {
                GameHarness.press(GameCore.KEY_NUM5);
            }
        }
        // Up to 10 presses, to page away any hint shown since the previous test.
        for (int i = 0; i < 10 && GameCore.flagD; i++) {
            GameHarness.press(GameCore.KEY_NUM5);
        }
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Setting bit 0 folds states 22 and 23 into 23 and states 56 and 57 into 57, so
                // either form's pair counts as idle.
                int s = GameCore.player.state | 1;
                return GameCore.screenState == 3 && !GameCore.allowHit && !GameCore.flagD && (s == 23 || s == 57);
            }
        }, 2000));
    }

    @Test
    public void aCameraEventShakesTheCameraThenGivesItBack() throws Exception {
        inStage1();
        // A bounce about x 0 (column 3), which the camera, at 0 as the stage starts, already touches.
        GameCore.mapLayer4[0] = new int[]{1, 0, -1, 0};
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.busy2;
            }
        }, 2000));
        assertTrue("camera held", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !GameCore.busy2;
            }
        }, 10000));
        // The camera must come back exactly to 0, where the stage starts.
        assertEquals(0, Sprite.cameraX);
    }

    @Test
    public void fiveStartsTheAttackAndASecondFiveChainsIt() throws Exception {
        inStage1();
        // The claw form, facing into the level as the stage starts.
        EnemyAi.altSprite = true;
        EnemyAi.enabled = false;
        game.keyPressed(GameCore.KEY_NUM5);
        // The first press sets action 34 at once, with no frame in between.
        assertEquals(34, EnemyAi.playerAction);
        game.keyReleased(GameCore.KEY_NUM5);
        game.keyPressed(GameCore.KEY_NUM5);
        game.keyReleased(GameCore.KEY_NUM5);
        assertTrue("combo not chained", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return EnemyAi.playerAction == 36;
            }
        }, 1000));
    }

    @Test
    public void holdingZeroAbsorbsASoulOrb() throws Exception {
        inStage1();
        int souls = GameCore.barMaxB;
        final short[] orb = GameCore.enemyData[0];
        // From 120 px away an orb homes at a fifteenth of the gap a frame, not a fifth.
        orb[1] = (short) (GameCore.player.posX + 120);
        orb[2] = (short) (GameCore.player.posY - 25);
        orb[3] = orb[4] = 1;
        orb[5] = 0;
        orb[0] = 1;
        game.keyPressed(GameCore.KEY_NUM0);
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return orb[3] < 0;
            }
        }, 2000));
        // At a fifteenth of 120 px the step is -8, at a fifth it would be -24, so -10 splits the
        // two.
        assertTrue("orb step " + orb[3], orb[3] > -10);
        game.keyReleased(GameCore.KEY_NUM0);
        orb[1] = (short) (GameCore.player.posX + 40);
        orb[2] = (short) (GameCore.player.posY - 60);
        orb[3] = orb[4] = 1;
        orb[5] = 0;
        orb[0] = 1;
        // 1.5 s of holding gives the orb, 40 px away, time to reach the hero and be absorbed.
        GameHarness.hold(GameCore.KEY_NUM0, 1500);
        assertEquals(0, orb[0]);
        // Absorbing one orb adds 3 to the soul count.
        assertEquals(souls + 3, GameCore.barMaxB);
    }

    @Test
    public void walkingToTheStageEndClearsIt() throws Exception {
        inStage1();
        // No enemy, wall, camera event or arena left (the walls open to -5000 as resetBattle opens
        // them), and the camera 150 px short of the end (x 2500).
        for (int[][] table : new int[][][]{GameCore.enemySpawnTable, GameCore.allyTable, GameCore.mapLayer4, GameCore.exitTable}) {
            for (int[] row : table) {
                row[0] = 0;
            }
        }
        Arrays.fill(GameCore.allies, null);
        Arrays.fill(GameCore.actors, null);
        Sprite.worldEndX = -5000;
        Sprite.cameraX = -2300;
        game.keyPressed(GameCore.KEY_NUM6);
        assertTrue("stage 1 not cleared", GameHarness.waitForState(19, 10000));
        game.keyReleased(GameCore.KEY_NUM6);
        // The first byte of stage 1's row turns to 1 once it is cleared.
        assertEquals(1, GameCore.levelTable[0][0]);
    }
}
