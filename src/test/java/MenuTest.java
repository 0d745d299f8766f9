/*
 * Drives the title-menu jobs through GameHarness key presses and waits on the game's static state,
 * checking screen state numbers, stat bars and record 1 of the "raziel" record store. Each test
 * starts at the title from GameHarness.toTitle(), and leave() pauses and exits any started game so
 * every test ends on the title (state 1). Helpers chain: choose picks a title entry, newGame or
 * continueFrom reach play or the world map, toStage enters a map spot, talk pages script screens
 * and clearStage sets off a stage end. Saves are 54-byte records written before continuing and
 * read back after saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The screen jobs a player runs from the title menu, each driven by key presses on the canvas. */
public class MenuTest {
    private static final int K2 = GameCore.KEY_NUM2, K4 = GameCore.KEY_NUM4, K5 = GameCore.KEY_NUM5,
            K6 = GameCore.KEY_NUM6, K8 = GameCore.KEY_NUM8;
    private GameCore game;

    @Before
    public void title() throws Exception {
        game = GameHarness.toTitle();
    }

    /** Leaves a started game the way a player does: pause, exit to menu. */
    @After
    public void leave() throws Exception {
        // The 40-press bound stops a stuck menu from looping forever. Each pass opens pause with
        // -6 (state 11), steps 8 down to entry 3, then confirms with 5; the loop ends once
        // gameStarted clears.
        for (int i = 0; i < 40 && game.gameStarted; i++) {
            if (GameCore.screenState != 11) {
                GameHarness.press(-6);
            } else if (game.pauseSelection != 3) {
                GameHarness.press(K8);
            } else {
                GameHarness.press(K5);
            }
        }
        // Runs for every test, so even tests that never started a game must leave the title screen
        // showing.
        assertTrue(GameHarness.waitForState(1, 5000));
    }

    private void until(GameHarness.Condition c) throws Exception {
        // The 60 s ceiling covers long script screens; the message reports the state the game was
        // stuck at.
        assertTrue("at " + GameCore.screenState, GameHarness.waitFor(c, 60000));
    }

    private void state(int s) throws Exception {
        assertTrue("state " + s + ", at " + GameCore.screenState, GameHarness.waitForState(s, 60000));
    }

    /** Waits for the title menu to take keys, then moves to entry e (0 start .. 4 exit) and confirms. */
    private void choose(int e) throws Exception {
        // Keys only act on the title once its countdown has reached 0, so the selection is not
        // touched before then.
        until(new GameHarness.Condition() {
            public boolean holds() {
                return game.countdownTicks <= 0;
            }
        });
        // Unbounded: e must be an entry that repeated 8 presses can reach.
        while (game.mainSelection != e) {
            GameHarness.press(K8);
        }
        GameHarness.press(K5);
    }

    /** Start, new game, skips the intro with -7 and pages the stage-1 talk with 5 until play. */
    private void newGame() throws Exception {
        choose(0);
        // The second 5 confirms the new-game prompt at its default entry 0, where continueFrom
        // moves to 1.
        GameHarness.press(K5);
        state(28);
        GameHarness.press(-7);
        // Play alone is not enough: allowHit must also be clear, the same test toStage uses.
        while (GameCore.screenState != 3 || GameCore.allowHit) {
            GameHarness.press(K5);
        }
    }

    /** Start, continue from record 1 = save, to the world map. */
    private void continueFrom(byte[] save) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("raziel", true);
        // setRecord needs record 1 to exist, so an empty store first gets one added; after that it
        // is overwritten, so an earlier test's save does not leak in.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(save, 0, 54);
        }
        rs.setRecord(1, save, 0, 54);
        rs.closeRecordStore();
        choose(0);
        // 8 moves the prompt from 0 to 1, continue, which is checked before confirming.
        GameHarness.press(K8);
        assertEquals(1, game.confirmSelection);
        GameHarness.press(K5);
        // The map's first paint follows the frame that read the record.
        until(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.screenState == 19 && game.countdownTicks < 600;
            }
        });
    }

    /**
     * Opens without creating, so it only works once a save has been written.
     */
    private static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("raziel", false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return r;
    }

    /** Pages a script talk with 5 until its stream is closed and the screen moves on from s. */
    private void talk(int s) throws Exception {
        state(s);
        // Each 5 pages one line; the loop ends when the screen leaves s.
        while (GameCore.screenState == s) {
            GameHarness.press(K5);
        }
    }

    /** On the map: moves to spot, says yes, pages any first-visit talk until play. */
    private void toStage(int spot) throws Exception {
        // camY serves as the spot index here; 6 steps it.
        while (game.camY != spot) {
            GameHarness.press(K6);
        }
        GameHarness.press(K5);
        // The prompt's entry 0 is yes and 1 is no (see mapAsksBeforeAStage...), so 4 is pressed
        // until it reads 0.
        while (game.boundsW != 0) {
            GameHarness.press(K4);
        }
        while (GameCore.screenState != 3 || GameCore.allowHit) {
            GameHarness.press(K5);
        }
    }

    /** Sets off a stage's end the way its trigger does (checkTriggers). */
    private void clearStage() {
        game.hasPending = true;
        GameCore.timer = 0;
    }

    @Test
    public void optionsSwitchMusicAndTips() throws Exception {
        choose(1);
        assertEquals(6, GameCore.screenState);
        // In options (state 6) 4 turns music off, leaving the player PREFETCHED, and 6 turns it
        // back on; 8 then 6 switch tips off before -7 returns to the title.
        GameHarness.press(K4);
        assertEquals(Player.PREFETCHED, game.music.getState());
        GameHarness.press(K6);
        assertEquals(Player.STARTED, game.music.getState());
        GameHarness.press(K8);
        GameHarness.press(K6);
        GameHarness.press(-7);
        choose(0);
        GameHarness.press(K5);
        state(28);
        GameHarness.press(-7);
        state(23);
        // With tips off the stage starts with no hint request.
        assertFalse(GameCore.flagD);
        // Tips back on for the other tests.
        GameCore.fadeEnabled = true;
    }

    @Test
    public void helpAndContactScroll() throws Exception {
        choose(2);
        // shopSelection picks help page 0..2, which open as states 7, 8 and 9; each is scrolled
        // once with 8 and left with -7 back to the help list, state 5.
        for (int page = 0; page < 3; page++) {
            while (game.shopSelection != page) {
                GameHarness.press(K8);
            }
            GameHarness.press(K5);
            assertEquals(7 + page, GameCore.screenState);
            GameHarness.press(K8);
            GameHarness.press(-7);
            assertEquals(5, GameCore.screenState);
        }
        // After one scroll of each page, all three scroll offsets read negative.
        assertTrue(game.endX < 0 && game.listIndexB < 0 && game.listIndexA < 0);
        GameHarness.press(-7);
        // Entry 3 is the contact screen, state 10, whose offset endY also goes negative on one 8.
        choose(3);
        assertEquals(10, GameCore.screenState);
        GameHarness.press(K8);
        assertTrue(game.endY < 0);
        GameHarness.press(-7);
        assertEquals(1, GameCore.screenState);
    }

    @Test
    public void continueReadsTheSave() throws Exception {
        byte[] save = new byte[54];
        // Stage 2 cleared, HP 200 (kept /8).
        save[1] = 1;
        save[6] = 25;
        continueFrom(save);
        // canSkill comes from the cleared flag in save[1]; save[6] = 25 gives 25 × 8 = 200 HP.
        assertTrue(game.gameStarted && game.canSkill);
        assertEquals(200, GameCore.barValueA);
    }

    @Test
    public void statusMenuSwitchesFormsAndSavesToCamp() throws Exception {
        newGame();
        // Stage 2 cleared (sword form) and both magic skills bought.
        game.canSkill = true;
        game.dragging = game.flagG = true;
        // Star opens the status menu (12). 6 on the first row gives the sword form; 8 then 6 on
        // the magic row swaps canSkill and canBuild; 8 and 5 save at camp (15), writing the
        // stage-2 flag to record()[1].
        GameHarness.press(GameCore.KEY_STAR);
        assertEquals(12, GameCore.screenState);
        GameHarness.press(K6);
        assertTrue(EnemyAi.enabled && !EnemyAi.altSprite);
        GameHarness.press(K8);
        boolean flame = EnemyAi.canSkill;
        GameHarness.press(K6);
        assertTrue(EnemyAi.canSkill != flame && EnemyAi.canBuild == flame);
        GameHarness.press(K8);
        GameHarness.press(K5);
        state(15);
        assertEquals(1, record()[1]);
    }

    @Test
    public void skillListShowsDescriptions() throws Exception {
        newGame();
        // Pound opens the skill list (13); 8 then 5 opens the description (14) of entry 1, and two
        // -7 presses step back to play.
        GameHarness.press(GameCore.KEY_POUND);
        assertEquals(13, GameCore.screenState);
        GameHarness.press(K8);
        GameHarness.press(K5);
        assertEquals(14, GameCore.screenState);
        assertEquals(1, game.boundsH);
        GameHarness.press(K8);
        assertTrue(game.lastKey < 0);
        GameHarness.press(-7);
        GameHarness.press(-7);
        assertEquals(3, GameCore.screenState);
    }

    @Test
    public void campSpendsSoulsOnStatsAndSkills() throws Exception {
        newGame();
        GameHarness.press(GameCore.KEY_STAR);
        GameHarness.press(K8);
        GameHarness.press(K5);
        state(15);
        // Souls gathered in play.
        GameCore.barMaxB = 200;
        int hp = GameCore.barValueA;
        // 5 opens the stat screen (16). The key is held rather than tapped until keyCancel reaches
        // 2, and the HP bar grows by 50.
        GameHarness.press(K5);
        assertEquals(16, GameCore.screenState);
        game.keyPressed(K5);
        until(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.keyCancel == 2;
            }
        });
        game.keyReleased(K5);
        assertEquals(hp + 50, GameCore.barValueA);
        GameHarness.press(-7);
        GameHarness.press(K8);
        GameHarness.press(K5);
        // The skill screen (18) is left with -7, which buys the skill, costing 80 souls of the 200
        // and returning to 17.
        GameHarness.press(K5);
        assertEquals(18, GameCore.screenState);
        int souls = GameCore.barMaxB;
        GameHarness.press(-7);
        assertTrue(EnemyAi.canSelect);
        assertEquals(souls - 80, GameCore.barMaxB);
        assertEquals(17, GameCore.screenState);
    }

    @Test
    public void mapAsksBeforeAStageAndPlaysFirstVisitTalk() throws Exception {
        continueFrom(new byte[54]);
        while (game.camY != 1) {
            GameHarness.press(K6);
        }
        GameHarness.press(K5);
        // Spot 1 asks first (state 110). Answering no (boundsW 1) returns to the map (19), so 5,
        // 4, 5 asks again and says yes, then the first-visit talk (34) runs and the stage entered
        // from spot 1 shows frameDelay 2.
        assertEquals(110, GameCore.screenState);
        while (game.boundsW != 1) {
            GameHarness.press(K6);
        }
        GameHarness.press(K5);
        assertEquals(19, GameCore.screenState);
        GameHarness.press(K5);
        GameHarness.press(K4);
        GameHarness.press(K5);
        talk(34);
        state(3);
        assertEquals(2, GameCore.frameDelay);
    }

    @Test
    public void firstStage2ClearSavesAndPlaysItsCutScene() throws Exception {
        continueFrom(new byte[54]);
        toStage(1);
        clearStage();
        // A first stage-2 clear goes to state 29 and saves the cleared flag to record()[1], then
        // its cut-scene talk (24) returns to the map.
        state(29);
        assertEquals(1, record()[1]);
        talk(24);
        state(19);
    }

    @Test
    public void stage5RunsIntoStage6WhoseClearLeadsToTheBoss() throws Exception {
        byte[] save = new byte[54];
        // Stages 3, 4 (both emblems) and 6 cleared before: no first-visit talk.
        save[2] = save[3] = save[5] = 1;
        continueFrom(save);
        toStage(2);
        clearStage();
        // The stage-5 clear leads straight into play with frameDelay 6; clearing that gives state
        // 33, and 5 there leads to 38 with frameDelay 7.
        until(new GameHarness.Condition() {
            public boolean holds() {
                return GameCore.frameDelay == 6 && GameCore.screenState == 3;
            }
        });
        clearStage();
        state(33);
        GameHarness.press(K5);
        state(38);
        assertEquals(7, GameCore.frameDelay);
    }

    @Test
    public void pauseResumesAndExitSaves() throws Exception {
        newGame();
        GameHarness.press(-6);
        assertEquals(11, GameCore.screenState);
        GameHarness.press(K5);
        assertEquals(3, GameCore.screenState);
        // hideNotify during play opens the pause screen just as -6 does, and -7 resumes as 5 did.
        game.hideNotify();
        assertEquals(11, GameCore.screenState);
        GameHarness.press(-7);
        assertEquals(3, GameCore.screenState);
        // Souls gathered in play, kept /8.
        GameCore.barMaxB = 40;
        GameHarness.press(-6);
        while (game.pauseSelection != 3) {
            GameHarness.press(K8);
        }
        GameHarness.press(K5);
        assertEquals(1, GameCore.screenState);
        // 40 souls are stored /8, so 40 / 8 = 5 in byte 9 of the record.
        assertEquals(5, record()[9]);
        game.hideNotify();
        assertEquals(Player.PREFETCHED, game.music.getState());
        game.showNotify();
        assertEquals(Player.STARTED, game.music.getState());
    }

    @Test
    public void cheatRefillsHpAndSouls() throws Exception {
        newGame();
        // Hurt, no souls.
        GameCore.barValueB = 10;
        GameCore.barMaxB = 0;
        // The key sequence 2, 0, 0, 8, 1, 3 during play sets barValueB to barValueA and barMaxB to
        // barMaxA.
        for (int k : new int[] {K2, GameCore.KEY_NUM0, GameCore.KEY_NUM0, K8, GameCore.KEY_NUM1, GameCore.KEY_NUM3}) {
            GameHarness.press(k);
        }
        assertEquals(GameCore.barValueA, GameCore.barValueB);
        assertEquals(GameCore.barMaxA, GameCore.barMaxB);
    }
}
