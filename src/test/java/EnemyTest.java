import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fights: stage 1's enemy and the hero, and the boss of stage 7, driven by keys and frames.
 * One JVM runs them in this order; each starts from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest {
    /**
     * Key codes are used as raw digits so heroKey reads them directly.
     */
    private static final int K4 = GameCore.KEY_NUM4, K5 = GameCore.KEY_NUM5, K6 = GameCore.KEY_NUM6;

    /**
     * Plays stage n from its start: a new game from the title menu is stage 1; from the camp,
     * state 4 loads n as the map does; stage 7 comes from play through the hero's animation 16,
     * as after stage 6.
     */
    private static void play(int n) throws Exception {
        if (GameHarness.game == null) {
            GameHarness.toTitle();
            pageToPlay();
        }
        // The stage is reloaded when the stage number differs or the game is not in play.
        if (GameCore.frameDelay != n || GameCore.screenState != 3) {
            if (GameCore.screenState == 3) {
                // Animation 16 during play leads on to stage 7.
                GameCore.player.resetAnimation(16, 0);
            } else {
                GameCore.frameDelay = n;
                GameCore.fadeStep = 0;
                GameCore.fadingOut = true;
                GameCore.screenState = 4;
            }
            pageToPlay();
        }
        assertEquals(n, GameCore.frameDelay);
    }

    /** Pages talks and tutorial hints (flagD holds the hero's keys) with 5 until play. */
    private static void pageToPlay() throws Exception {
        // Paging gives up after 60 s, and the assertion below reports any failure.
        long end = System.currentTimeMillis() + 60000;
        do {
            GameHarness.press(K5);
        } while ((GameCore.screenState != 3 || GameCore.allowHit || GameCore.flagD) && System.currentTimeMillis() < end);
    }

    /** Stage 1, walking right until its enemy has spawned and come at the hero. */
    private static void meetEnemy() throws Exception {
        // A fresh stage 1 is needed when there is no spawn table or its first enemy is gone.
        if (GameCore.enemySpawnTable == null || GameCore.enemySpawnTable[0][0] == 0 && GameCore.allies[0] == null) {
            play(1);
        }
        for (int i = 0; i < 40 && (GameCore.allies[0] == null || !EnemyAi.enemyAlerted[0]); i++) {
            GameHarness.hold(K6, 300);
        }
        assertTrue("no enemy came", GameCore.allies[0] != null && EnemyAi.enemyAlerted[0]);
    }

    @Test
    public void a_anEnemysHitLowersTheHerosHp() throws Exception {
        meetEnemy();
        final int hp = GameCore.barValueB;
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.barValueB < hp;
            }
        }, 20000));
    }

    @Test
    public void b_theHerosDeathLandsAtTheCamp() throws Exception {
        meetEnemy();
        // At 1 HP the next hit kills the hero.
        GameCore.barValueB = 1;
        assertTrue("camp (15) not reached", GameHarness.waitForState(15, 30000));
    }

    @Test
    public void c_anEnemyHitEnoughTimesDiesAndLeavesSouls() throws Exception {
        meetEnemy();
        // The enemy gets at most 40 presses of 5 before the test fails.
        for (int i = 0; i < 40 && GameCore.allies[0] != null; i++) {
            GameHarness.press(K5);
        }
        assertNull("the enemy lives", GameCore.allies[0]);
        // The arena's one kill opens its walls (resetBattle).
        assertNull("the walls stand", GameCore.actors[0]);
        assertEquals("no souls", 1, GameCore.enemyData[0][0]);
    }

    @Test
    public void d_theBossDefeatStartsTheEnding() throws Exception {
        play(7);
        // At 10 HP, one hit of 10 or more defeats the boss.
        EnemyAi.bestScore = 10;
        for (int i = 0; i < 60 && GameCore.screenState == 3; i++) {
            // The boss's screen x minus the hero's: within 30 px attack, otherwise walk toward it.
            int dx = GameCore.alertPanel.posX + Sprite.cameraX - GameCore.player.posX;
            GameHarness.hold(Math.abs(dx) < 30 ? K5 : dx > 0 ? K6 : K4, 200);
        }
        assertTrue("ending (39) not reached", GameHarness.waitForState(39, 20000));
        for (int i = 0; i < 200 && GameCore.screenState != 1; i++) {
            GameHarness.press(K5);
        }
        assertEquals("title menu not reached", 1, GameCore.screenState);
    }
}
