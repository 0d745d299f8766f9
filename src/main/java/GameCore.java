/*
 * Runs a side-scrolling action game on one MIDP Canvas. The constructor starts a thread whose
 * run() loop calls updateFrame for the current screenState, then repaint and serviceRepaints,
 * aiming at one frame per 80 ms. keyPressed and keyReleased switch screens and pass gameplay keys
 * to EnemyAi. While isInputLocked is set, updateFrame instead reads one command per frame from a
 * cutscene script stream. loadStage builds a stage from images and five level tables,
 * checkTriggers fires their rows as the player advances, and progress is packed into a 54-byte
 * RecordStore record. Much of the state is static and shared with EnemyAi and Sprite.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends Canvas for painting, key events and visibility callbacks, and implements Runnable so the
 * same object is the body of the game thread.
 */
public final class GameCore
extends Canvas
implements Runnable {
    /**
     * Frame counter for timed screens. updateFrame adds one per frame on screens 0, 4 and 100 and
     * moves on when it equals 70, 30 and 20 respectively, and paint starts the outgoing wipe on
     * screen 0 from 50. Code that enters screen 4 sets it to 0 first, because the test for 30 is
     * an equality.
     */
    public static short fadeStep;
    /**
     * Selects what paint, updateFrame, keyPressed, keyReleased and handleKey do each frame. The
     * constructor starts at 100. The values handled run from 0 to 42 plus 50, 60, 70, 80, 90, 100
     * and 110. A value with no case in a method makes that method do nothing for the frame.
     */
    public static short screenState;
    /**
     * Set whenever a stage load is started through screen 4 and cleared at the end of loadStage.
     * While it is true, keyPressed does not open the pause menu from the -6 key.
     */
    public static boolean fadingOut;
    // ── 核心状态 (Core State) ──────────────────────────────────
    public static boolean gameRunning = true;
    /**
     * Checked by run() only after gameRunning has gone false. When it is set, the outer loop ends
     * and GameMIDlet.instance.quit() is called. The main menu's last entry sets both flags
     * together.
     */
    public boolean exitRequested = false;
    public Thread gameThread;
    /**
     * Logical layout size used for clipping and placement. paint also blacks out a fixed strip
     * from y 208 to 220 below this area, and a few draws use the literals 176 and 220 rather than
     * these fields.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    /**
     * Last key code seen by keyPressed; keyReleased sets it back to 0. handleKey is called from
     * paint on the scrolling screens, so a key held down keeps this value and scrolls one step per
     * frame until it is released.
     */
    public int tick;
    public static SpriteData mainImages;
    public static SpriteData heroB;
    /**
     * Enemy sprite sheets indexed by the type column (column 6) of enemySpawnTable. loadEnemy3
     * stores the same sheet in slots 2 and 3, so types 2 and 3 share graphics.
     */
    public static SpriteData[] enemyData2 = new SpriteData[4];
    public static SpriteData barrierData;
    public static SpriteData enemyB;
    public static SpriteData effectImages;
    public static SpriteData coinImages;
    public static SpriteData backdrop;
    public static SpriteData crystalData;
    public static SpriteData dialogLayer;
    public static boolean debugMode = false;
    /**
     * The single EnemyAi instance, built by the constructor. paintScene, updateFrame and
     * keyPressed call into it for rendering, player input and per-frame behaviour, and much of its
     * static state is read here directly.
     */
    public static EnemyAi enemyAi;
    public static Sprite player;
    public static Sprite partner;
    public static Sprite boss;
    public static Sprite effectsSprite;
    public static Sprite effectSpriteB;
    /**
     * Two slots that spawnAlly fills from allyTable, each time taking the first null entry.
     * spawnEnemy uses their screen positions as left and right limits for random spawn positions,
     * and resetBattle clears them.
     */
    public static Sprite[] actors = new Sprite[2];
    public static Sprite bonusSprite;
    public static Sprite bulletSprite;
    public static Sprite barrierSprite;
    /**
     * Effect sprites kept at the same slot index as the matching sprite in allies. spawnEffect
     * creates one for type-2 spawns, and paintScene draws a slot only while EnemyAi.invader is set
     * for it.
     */
    public static Sprite[] enemies = new Sprite[6];
    public static Sprite bulletSprite2;
    public static Sprite gamePanel;
    public static Sprite ally;
    public static Sprite gateSprite;
    public static Sprite bottomMenu;
    public static Sprite cursorPanel;
    public static Sprite endSprite;
    /**
     * Six sprite slots that spawnEnemy fills from enemySpawnTable. The slot number is also the
     * index into the per-enemy arrays of EnemyAi, such as enemyTypes, enemyDiving and
     * enemyRetreating, so a slot is free again only after it is set back to null.
     */
    public static Sprite[] allies = new Sprite[6];
    public static Sprite alertPanel;
    public static Sprite bottomBar;
    public static Sprite lightSprite;
    /**
     * Eight sprites placed by renderCells on the cells listed in animTableA, then drawn and
     * hit-tested by renderScene and checkEnemyHits.
     */
    public static Sprite[] bossBullets = new Sprite[8];
    /**
     * Six slots filled by spawnBarrier at stage load. EnemyAi.historyY records, per slot, which
     * barrierTable row created it.
     */
    public static Sprite[] barrierSprites = new Sprite[6];
    /**
     * Set by renderCells when its blink phase ends. While it is true, paintScene calls
     * renderScene, which draws the attack sprites and clears this flag on its fourth call.
     */
    public static boolean flagA;
    /**
     * Start of the grid attack sequence. While it is true, updateFrame returns at once on screen
     * 3, so no game logic runs, and paintScene's stage 7 layout draws renderGrid and
     * renderOverlay. nextLayout clears it and sets flagC.
     */
    public static boolean busy;
    /**
     * Second phase of that sequence. While it is true, paintScene calls renderCells, which clears
     * it and sets flagA on its seventh call.
     */
    public static boolean flagC;
    /**
     * True while a hint is queued. paintWorldDiz shows the first hint whose unlock flag is set and
     * whose seen flag is not, and clears this once none is left. While it is true, gameplay keys
     * are not forwarded to EnemyAi. Purchases and stage loads set it only when fadeEnabled is on.
     */
    public static boolean flagD;
    /**
     * Set by paintWorldDiz while a hint box is on screen, so the 5 key pages that hint instead of
     * acting. It is cleared when the last page is acknowledged.
     */
    public static boolean active;
    /**
     * dragging and flagG are the last two skills bought on screen 18, rows 6 and 7. Owning either
     * adds a third entry on screen 12 and extra rows on screen 16, and together they decide which
     * of EnemyAi.canSkill and canBuild may be active.
     */
    public boolean dragging;
    public boolean flagG;
    /**
     * Each position table lists eight {x, y} cells of a 4 by 4 grid with x in 15, 65, 115, 165 and
     * y in 125, 151, 177, 203, the same cells renderGrid draws at i4*50+15 and 125+i3*26.
     * nextLayout always uses them in pairs, and each pair splits the sixteen cells into two halves
     * with no cell in both.
     */
    public static short[][] positionsA = {{15, 125}, {165, 125}, {65, 151}, {115, 151}, {65, 177}, {115, 177}, {15, 203},
            {165, 203}};
    /**
     * In each row, B holds the two columns that A leaves out, so A and B together cover the grid
     * once.
     */
    public static short[][] positionsB = {{65, 125}, {115, 125}, {15, 151}, {165, 151}, {15, 177}, {165, 177}, {65, 203},
            {115, 203}};
    /**
     * C holds the top and bottom rows (y 125 and 203) and D below it the two middle rows.
     */
    public static short[][] positionsC = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 203}, {65, 203}, {115, 203},
            {165, 203}};
    public static short[][] positionsD = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 177}, {65, 177}, {115, 177},
            {165, 177}};
    /**
     * E holds rows 151 and 203 and F rows 125 and 177, so the two halves alternate by row.
     */
    public static short[][] positionsE = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 203}, {65, 203}, {115, 203},
            {165, 203}};
    public static short[][] positionsF = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 177}, {65, 177}, {115, 177},
            {165, 177}};
    /**
     * G takes the first and third columns and H the second and fourth, so these halves alternate
     * by column.
     */
    public static short[][] positionsG = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {115, 125}, {115, 151}, {115, 177},
            {115, 203}};
    public static short[][] positionsH = {{65, 125}, {65, 151}, {65, 177}, {65, 203}, {165, 125}, {165, 151}, {165, 177},
            {165, 203}};
    public static short[][] positionsI = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {65, 125}, {65, 151}, {65, 177},
            {65, 203}};
    public static short[][] menuPositions = {{115, 125}, {115, 151}, {115, 177}, {115, 203}, {165, 125}, {165, 151}, {165, 177},
            {165, 203}};
    // ── 图像资源 ──────────────────────────────────────
    public Image backgroundImage;
    public Image floorImage;
    public Image ground1Image;
    public Image ground2Image;
    public Image ballImage;
    /**
     * Grid-cell image that renderGrid and renderCells draw centred (anchor 3, HCENTER with
     * VCENTER). Both stage loaders load it.
     */
    public static Image cellImage;
    public static Image shadow2Image;
    public Image blipImage;
    public Image titleImage;
    public Image skillNameImage;
    public Image skillRoundImage;
    public Image bigMapImage;
    public Image labelImage;
    public Image numberImage;
    public Image bannerImage;
    public Image backImage;
    public Image backgroundImage2;
    public Image highlightImage;
    public Image shadowImage;
    public Image flashImage;
    public Image badgeImage;
    public static Image dragImage;
    public static Image dialogFrame;
    public static Image cursorIcon;
    public Image iconImage;
    public Image openImage;
    /**
     * Scrollable width of the current stage in pixels: the levelTable trigger x plus five screen
     * widths for stages 1 to 6, and 344 for stage 7. It bounds the tiling loops in paintBackground
     * and paintGround and is handed to sprites as wrapWidth when they are built.
     */
    public static int backgroundWidth;
    public static int floorWidth;
    public static int ground1Width;
    /**
     * coins and combo hold the heights of ground1Image and ground2Image, set in loadStage.
     * paintGround raises each decoration by its own height above backgroundHeight.
     */
    public static int coins;
    public static int ground2Width;
    public static int combo;
    public static int backgroundHeight;
    /**
     * Twenty floating pickups of six shorts each: [0] live flag, [1] x, [2] y, [3] x step, [4] y
     * step, [5] age in frames. updateEnemy moves live rows and drawEnemyTrail draws them. The
     * stage resets clear only column 0.
     */
    public static short[][] enemyData = new short[20][6];
    /**
     * Per-slot projectile data for moveBullet and radar. posX and posY are the current position,
     * expTable and goldTable the step per frame, and hpValues and mpValues the point a projectile
     * is sent back to after touching the player.
     */
    public static int[] hpValues = new int[6];
    public static int[] mpValues = new int[6];
    public static int[] atkValues = new int[6];
    public static int[] defValues = new int[6];
    public static int[] posX = new int[6];
    public static int[] posY = new int[6];
    /**
     * Set per slot by moveBullet; paintScene draws radar for every slot that is true.
     */
    public static boolean[] timeWorld = new boolean[6];
    public static int messageIndex;
    /**
     * Resource names indexed like heroB.images. loadImage builds the path as "/" plus the entry at
     * the index it loads.
     */
    public static String[] imageNames = new String[40];
    /**
     * True while the camera is being moved by a mapLayer4 trigger. checkTriggers sets it and
     * records cameraShift. updateFrame then shakes or slides the camera and clears it once cameraX
     * is back at cameraShift. Gameplay keys and key releases are ignored meanwhile.
     */
    public static boolean busy2 = false;
    public static boolean musicOn = true;
    /**
     * Second option on screen 6. Besides its own toggle, it decides whether purchases and stage
     * loads queue a hint by setting flagD.
     */
    public static boolean fadeEnabled = true;
    // ── Menu 系统 (Menu System) ──────────────────────────────────
    public short mainSelection;
    public short optionSelection;
    public short confirmSelection;
    public short shopSelection;
    public short pauseSelection;
    /**
     * Cursor on screen 12. It cycles over two entries, or three when canSkill and one of dragging
     * or flagG hold and EnemyAi.altSprite is false.
     */
    public short cursorPos1;
    /**
     * Cursor on screen 15, cycling 0 to 2: upgrades, skills, and leaving for the map.
     */
    public static short cursorPos2;
    /**
     * Row selected on upgrade screen 16. paint uses it for the cursor and handleKey for where a
     * point goes. The number of rows grows from 3 to 6 with the skills owned.
     */
    public short cameraX;
    /**
     * Skill row 0 to 7 on screens 17 and 18; on 18 it also selects the description drawn and the
     * skill a purchase buys.
     */
    public short cameraY;
    /**
     * Scroll offset of the description on screen 18, kept between -15 and 0.
     */
    public short camX;
    /**
     * Map location chosen on screen 19. Screen 110 and updateFrame turn it into a stage: 0 gives
     * stage 1, 1 gives 2, 2 gives 5, 3 gives 3 and 4 gives 4.
     */
    public short camY;
    /**
     * Choice 0 or 1 on screen 110. 0 confirms the stage and 1 goes back to the map.
     */
    public short boundsW;
    /**
     * Skill row 0 to 7 on screen 13, also the description index on screen 14.
     */
    public short boundsH;
    /**
     * Scroll offset of the description on screen 14, kept between -15 and 0.
     */
    public short lastKey;
    public boolean gameStarted;
    /**
     * drawAuxA and drawAuxB request slideRight and slideLeft. updateFrame calls each slide once
     * per frame while its flag is set, and the slide clears the flag when it finishes.
     */
    public static boolean drawAuxA;
    public static boolean drawAuxB;
    /**
     * barValueB over barValueA is the red bar, which hits lower by 15 and loadStage refills.
     * barMaxB over barMaxA is the blue bar. barMaxB is also the pool of points spent on upgrades
     * and skills, and each pickup adds 3 to it while it is below barMaxA.
     */
    public static int barValueA;
    public static int barMaxA;
    public static int barValueB;
    public static int barMaxB;
    /**
     * Upgradable base values. loadStage derives keySkill1 = baseSpeed + 5, keySkill2 = baseSpeed +
     * 10 and jumpStep = baseJump + 5 each time a stage loads, so with the default 5 they become
     * 10, 15 and 10, and an upgrade takes effect on the next stage.
     */
    public static int baseSpeed;
    public static int keySkill1;
    public static int keySkill2;
    public static int baseJump;
    public static int jumpStep;
    public static int fifthScore;
    public static int bombs;
    public static int difficulty;
    public static int hintCount;
    /**
     * Upgrade levels shown on screen 16, all starting at 1. keyCancel and bonus go up to 5, while
     * combo2, armorLevel, comboTimer and fiveStagesCleared go up to 3. combo2 and armorLevel also
     * gate skill purchases on screen 18.
     */
    public static int keyCancel;
    public static int bonus;
    public static int combo2;
    public static int armorLevel;
    public static int comboTimer;
    public static int fiveStagesCleared;
    /**
     * Points needed to fill each upgrade bar. barValueC to barValueH are the points put in so far,
     * paired in order with keyNum3, keyNum5, keyNum7, keyNum9, fourStageTarget and
     * fiveStageTarget. All targets start at 50.
     */
    public static int keyNum3;
    public static int keyNum5;
    public static int keyNum7;
    public static int keyNum9;
    public static int fourStageTarget;
    public static int fiveStageTarget;
    public static int barValueC;
    public static int barValueD;
    public static int barValueE;
    public static int barValueF;
    public static int barValueG;
    public static int barValueH;
    /**
     * 54-byte save image written by packSaveData and read by unpackSaveData; its layout is listed
     * at packSaveData.
     */
    public byte[] saveBuffer;
    /**
     * Level tables that loadLevelData reads from tags 1 to 5 of the stage resource. Column 0 is an
     * armed flag cleared when the row fires. Column 1 is the world x, cameraX negated plus
     * player.posX, at which it fires. The other columns differ per table, as used in checkTriggers
     * and the spawn methods.
     */
    public static int[][] enemySpawnTable;
    public static int[][] barrierTable;
    public static int[][] allyTable;
    public static int[][] mapLayer4;
    public static int[][] exitTable;
    /**
     * Shake centres for a camera move. A value of 0 or more makes updateFrame jiggle cameraX by 5
     * pixels around minus this value for 21 cycles; -1 means no shake.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    /**
     * cameraX when the camera move began. updateFrame slides back to it at 20 pixels per frame
     * after any shake, and paintScene offsets the player by the difference meanwhile so the player
     * stays put on screen.
     */
    public int cameraShift;
    /**
     * Value resetCounter must reach before resetBattle runs. It is taken from column 5 of the exit
     * row that fired last, and loadStage starts it at 100.
     */
    public int resetThreshold = 1;
    /**
     * Cap on enemy slots. spawnEnemy only fills slots whose index is below this, so a value of 2
     * allows at most two enemies at once. It is set from column 4 of the exit row that fired last.
     */
    public int dialogIndex;
    /**
     * Compared with resetThreshold in resetBattle. This class zeroes it when the first exit row
     * fires and when resetBattle runs.
     */
    public static int resetCounter;
    /**
     * flashing is set by resetBattle and stops it from running again. paintScene then blinks
     * flashImage every third frame until timerFlashTarget passes 30, when flashDone ends the
     * blink. Each exit row that fires clears both.
     */
    public boolean flashing;
    public boolean flashDone;
    /**
     * When set on stage 7, screen 3 stops calling enemyAi.updateAi and paintScene stops drawing
     * alertPanel through renderNear. resumeFromPause consumes it in the same frame to start the
     * ending.
     */
    public static boolean hideHud = false;
    /**
     * Two scrolling captions: the first is shown on screen 20 and the second on screen 28, where
     * its length also fixes how long that screen runs.
     */
    public String[] legendText = {"\u5927\u5929\u4f7f\u62c9\u6770\u7231\u5c14\u5949\u547d\u5199\u6210\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u53c8\u540d\u300a\u5929\u9b54\u5f55\u300b\u3002\u6b64\u4e66\u53ef\u77e5\u795e\u9b54\u4eba\u4e16\u754c\u7684\u8fc7\u53bb\u672a\u6765\u73b0\u5728\uff0c\u62e5\u6709\u65e0\u6bd4\u795e\u79d8\u7684\u529b\u91cf\uff0c\u4e66\u6210\u4e4b\u540e\u62c9\u6770\u7231\u5c14\u81ea\u6bc1\u8eab\u8eaf\u3002\u81f3\u6b64\u7531\u795e\u6536\u56de\u6b64\u4e66\uff0c\u540e\u53c8\u5931\u843d\u4e8e\u4eba\u95f4\u2026\u2026",
            "\u4f0a\u6bd4\u5229\u65af,\u963f\u745e\u5c14\u662f\u5341\u5b57\u519b\u4e1c\u5f81\u65f6\u671f\u5723\u6bbf\u9a91\u58eb\u56e2\u7684\u540c\u50da,\u4ed6\u4eec\u6240\u5411\u62ab\u9761\u88ab\u79f0\u4e3a\u5341\u5b57\u519b\u6218\u795e\u3002\u5f53\u6218\u4e8b\u63a5\u8fd1\u5c3e\u58f0,\u5723\u6bbf\u9a91\u58eb\u56e2\u653b\u5165\u5723\u57ce\u540e\u4f0a\u6bd4\u5229\u65af\u56e0\u4e3a\u540c\u50da\u4eec\u6240\u8fdb\u884c\u7684\u5c60\u6740\u4e0e\u6614\u65e5\u7684\u6218\u53cb\u963f\u745e\u5c14\u53cd\u76ee,\u963f\u745e\u5c14\u62c5\u5fc3\u4f0a\u6bd4\u5229\u65af\u65e5\u540e\u4f1a\u5a01\u80c1\u5230\u81ea\u5df1\u7684\u5730\u4f4d\u4e8e\u662f\u5bc6\u8c0b\u5c06\u4f0a\u6bd4\u5229\u65af\u6740\u6b7b\u5e76\u4e14\u7ed9\u5176\u51a0\u4ee5\u5224\u6559\u8005\u7684\u7f6a\u540d\u3002\u4f0a\u6bd4\u5229\u65af\u6b7b\u524d\u53d1\u8a93\u4e00\u5b9a\u4f1a\u56de\u6765\u590d\u4ec7,\u4e8e\u662f\u963f\u745e\u5c14\u4f7f\u7528\u5b58\u653e\u4e8e\u5723\u57ce\u4e2d\u7684\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u7684\u529b\u91cf\u5c06\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u6253\u5165\u4e86\u5730\u72f1\u3002"};
    /**
     * Eight skill descriptions indexed like the skill rows 0 to 7 on screens 13, 14, 17 and 18.
     * drawTextBlock wraps them at 13 characters.
     */
    public String[] skillDescriptions = {"\u5f00\u542f\u6761\u4ef6:        \u7075\u9b42\u503c80        \u53ef\u4ee5\u7acb\u5373\u51fb\u5012\u654c\u4eba     \u53d1\u52a8\u65b9\u5f0f:        \u63091(\u5de6\u8e22),\u63093(\u53f3\u8e22)",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea72,\u7075\u9b42\u503c100  \u53ef\u4ee5\u7834\u574f\u654c\u4eba\u7684\u9632\u5fa1\u72b6   \u6001\uff0c\u540c\u65f6\u9020\u6210\u7729\u6655\u6548\u679c   \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63094+5\u62166+5",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea73,\u7075\u9b42\u503c150  \u53ef\u4ee5\u5c06\u654c\u4eba\u6293\u4f4f\u7838\u5411\u5730   \u9762\uff0c\u9020\u6210\u5de8\u5927\u4f24\u5bb3\u540e\u629b\u51fa  \u4f1a\u6d88\u8017\u7075\u9b42\u503c       \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63097",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea73,\u7075\u9b42\u503c200  \u53ef\u4ee5\u5c06\u7729\u6655\u540e\u7684\u654c\u4eba\u6495   \u88c2(\u65e0\u6cd5\u83b7\u5f97\u654c\u4eba\u7075\u9b42)  \u4f1a\u6d88\u8017\u7075\u9b42\u503c       \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63099 ",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea72,\u7075\u9b42\u503c50   \u9632\u5fa1\u654c\u4eba\u666e\u901a\u653b\u51fb,\u65e0\u6cd5  \u9632\u5fa1\u9b54\u6cd5\u653b\u51fb       \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u63097",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c100  \u8be5\u6280\u80fd\u53ef\u81ea\u52a8\u6293\u4f4f\u654c\u4eba   \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u6293\u4f4f\u654c\u4eba\u540e\u63095",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c250  (\u83b7\u5f97\u708e\u4e4b\u7eb9\u7ae0\u540e)    \u8be5\u6280\u80fd\u4e3a\u7279\u6b8a\u653b\u51fb,\u9664\u7834  \u574f\u529b\u5de8\u5927\u5916\u53ef\u4ee5\u89e3\u9664\u654c   \u4eba\u7684\u9632\u5fa1,\u4f1a\u6d88\u8017\u7075\u9b42\u503c  \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u88c5\u914d\u708e\u9b54\u6cd5\u63099",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c300  (\u83b7\u5f97\u96f7\u4e4b\u7eb9\u7ae0\u540e)    \u8be5\u6280\u80fd\u4e3a\u5168\u5c4f\u5e55\u7279\u6b8a\u653b   \u51fb,\u53ef\u4ee5\u5c06\u5c4f\u5e55\u4e0a\u6240\u6709\u654c  \u4eba\u51fb\u5012,\u4f1a\u6d88\u8017\u7075\u9b42\u503c   \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u88c5\u914d\u96f7\u9b54\u6cd5\u63099"};
    /**
     * Eleven hints. Index n is shown by paintWorldDiz and acknowledged by keyPressed for the nth
     * flag pair, so the order must match both methods.
     */
    public static String[] hintTexts = {"\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u63091(\u5de6\u8e22),\u63093(\u53f3\u8e22)",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u722a\u72b6\u6001\u4e0b\u63094+5\u6216\u63096+5",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u722a\u72b6\u6001\u4e0b\u63097(\u6d88\u8017\u7075\u9b42\u503c20)",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u722a\u72b6\u6001\u4e0b\u63099 (\u6d88\u8017\u7075\u9b42\u503c30)",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u5251\u72b6\u6001\u4e0b\u63097",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u5251\u72b6\u6001\u4e0b\u6293\u4f4f\u654c\u4eba\u540e \u63095",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u5251\u72b6\u6001\u4e0b\u88c5\u914d\u708e\u9b54\u6cd5\u540e \u63099(\u6d88\u8017\u7075\u9b42\u503c 50)",
            "\u73b0\u5728\u8bd5\u8bd5\u4f60\u7684\u65b0\u62db\u600e\u4e48\u6837\uff1f\u5251\u72b6\u6001\u4e0b\u88c5\u914d\u96f7\u9b54\u6cd5\u540e \u63099(\u6d88\u8017\u7075\u9b42\u503c 100)",
            "\u73b0\u5728\u63090\u952e\u53ef\u4ee5\u5438\u53d6\u7075\u9b42\uff0c\u6ce8\u610f\u4e0d\u8981\u7b49\u5b83\u4eec\u6d88\u5931",
            "\u5f53\u654c\u4eba\u7729\u6655\u65f6\uff0c\u53ef\u4ee5\u63090\u952e\u5438\u654c\u4eba\u7684\u8840\u8865\u5145\u4f53\u529b",
            "\u5230\u6211\u8fd9\u91cc\u6765\u5524\u9192\u4f60\u6c89\u7761\u7684\u529b\u91cf\uff0c\u4ee3\u4ef7\u662f\u7ed9\u6211\u66f4\u591a\u7684\u7075\u9b42!"};
    /**
     * Drawn 9 characters per line on screen 7 and scrolled by endX.
     */
    public String storyText = "\u4f0a\u6bd4\u5229\u65af,\u963f\u745e\u5c14\u662f\u5341\u5b57\u519b\u4e1c\u5f81\u65f6\u671f\u5723\u6bbf\u9a91\u58eb\u56e2\u7684\u540c\u50da\u3002\u5728\u8fd9\u573a\u6218\u4e89\u4e2d\u5c24\u5176\u4ee5\u4f0a\u6bd4\u5229\u65af\u4e0e\u963f\u745e\u5c14\u6700\u4e3a\u51fa\u540d,\u4ed6\u4eec\u6240\u5411\u62ab\u9761\u88ab\u79f0\u4e3a\u5341\u5b57\u519b\u6218\u795e\u3002\u5f53\u6218\u4e8b\u63a5\u8fd1\u5c3e\u58f0,\u5723\u6bbf\u9a91\u58eb\u56e2\u653b\u5165\u5723\u57ce\u540e\u4f0a\u6bd4\u5229\u65af\u56e0\u4e3a\u540c\u50da\u4eec\u6240\u8fdb\u884c\u7684\u5c60\u6740\u4e0e\u6614\u65e5\u7684\u6218\u53cb\u963f\u745e\u5c14\u53cd\u76ee,\u963f\u745e\u5c14\u62c5\u5fc3\u4f0a\u6bd4\u5229\u65af\u65e5\u540e\u4f1a\u5a01\u80c1\u5230\u81ea\u5df1\u5728\u5723\u6bbf\u9a91\u58eb\u56e2\u4e2d\u7684\u5730\u4f4d\u4e8e\u662f\u5bc6\u8c0b\u5c06\u4f0a\u6bd4\u5229\u65af\u6740\u6b7b\u5e76\u4e14\u7ed9\u5176\u51a0\u4ee5\u5224\u6559\u8005\u7684\u7f6a\u540d\u3002\u4f0a\u6bd4\u5229\u65af\u6b7b\u524d\u53d1\u8a93\u4e00\u5b9a\u4f1a\u56de\u6765\u590d\u4ec7,\u4e8e\u662f\u963f\u745e\u5c14\u4f7f\u7528\u5b58\u653e\u4e8e\u5723\u57ce\u4e2d\u7684\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u7684\u529b\u91cf\u5c06\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u6253\u5165\u4e86\u5730\u72f1,\u6b64\u4e66\u53c8\u540d\u300a\u5929\u9b54\u5f55\u300b\u3002\u5728\u65e0\u5c3d\u7684\u6df7\u6c8c\u4e2d,\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u88ab\u4e00\u4e2a\u58f0\u97f3\u6240\u5524\u9192,\u5bf9\u65b9\u544a\u8bc9\u4ed6\u5982\u679c\u4ed6\u613f\u610f\u66ff\u5176\u593a\u5f97\u300a\u5929\u9b54\u5f55\u300b\u4fbf\u5e2e\u4ed6\u5524\u9192\u6c89\u7761\u7684\u529b\u91cf\u540c\u65f6\u8ba9\u4ed6\u91cd\u8fd4\u4eba\u95f4\u3002\u4f0a\u6bd4\u5229\u65af\u6309\u8010\u4e0d\u4f4f\u80f8\u4e2d\u7684\u6012\u706b\u63a5\u53d7\u4e86\u8fd9\u6b21\u4ea4\u6613,\u91cd\u65b0\u4ee5\u6076\u9b54\u9a91\u58eb\u7684\u8eab\u4efd\u8fd4\u56de\u4eba\u95f4,\u5c55\u5f00\u4e86\u4ed6\u7684\u590d\u4ec7\u4e4b\u65c5";
    /**
     * Drawn on screen 8 and scrolled by listIndexB.
     */
    public String introText = "\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u5c06\u5404\u79cd\u654c\u4eba\u6740\u6b7b\u593a\u53d6\u7075\u9b42\uff0c\u7136\u540e\u4f7f\u7528\u8fd9\u4e9b\u7075\u9b42\u5524\u9192\u6216\u5f3a\u5316\u4e3b\u89d2\u7684\u6280\u80fd\u4ece\u800c\u6253\u8d25\u963f\u745e\u5c14\u5b8c\u6210\u590d\u4ec7\u4e4b\u65c5\u3002";
    /**
     * Drawn 12 characters per line on screen 9 and scrolled by listIndexA.
     */
    public String[] keyHelpTexts = {"\u4e0a\u952e(2):\u5411\u4e0a\u79fb\u52a8", "\u5de6\u952e(4):\u5411\u5de6\u79fb\u52a8",
            "\u53f3\u952e(6):\u5411\u53f3\u79fb\u52a8", "\u4e0b\u952e(8):\u5411\u4e0b\u79fb\u52a8",
            "\u6309\u952e1:\u5de6\u8e22(\u9700\u5f00\u542f)", "\u6309\u952e3:\u53f3\u8e22(\u9700\u5f00\u542f)",
            "\u6309\u952e5:\u653b\u51fb", "\u6309\u952e0:\u5438\u9b42,\u593a\u53d6\u4f53\u529b",
            "\u6309\u952e*:\u5c5e\u6027\u83dc\u5355", "\u6309\u952e#:\u6280\u80fd\u67e5\u8be2\u83dc\u5355"};
    /**
     * Drawn on screen 10 and scrolled by endY.
     */
    public String[] contactInfo = {"\u5ba2\u670d\u7535\u8bdd:", "4000000000", "\u5ba2\u670d\u7535\u90ae:", "support@",
            "game.example"};
    public int listIndexA;
    public int listIndexB;
    public int endX;
    public int endY;
    public String dialogText;
    /**
     * Box placement byte read with each script line. 1 draws the lower-left box and 2 the
     * upper-right box. Screens 38 to 40 expect 3 for the lower box. Any other value shows no text.
     */
    public int dialogOffset;
    /**
     * Frame count for the scrolling captions. drawCaption moves text up one pixel per frame, and
     * screen 20 starts its wipe when this reaches 280.
     */
    public int animTimer;
    /**
     * Page position of the hint box in 6-character rows. Each 5 press adds 2, one page of two
     * rows.
     */
    public static int textOffsetTop;
    /**
     * Page position of the script dialogue boxes, in the same units and with the same stepping as
     * textOffsetTop.
     */
    public int fxIndex;
    public static boolean autoAdvance;
    // ── 计时器 (Timer) ────────────────────────────────────
    public static int timer;
    /**
     * Incoming-wipe clock, set to 600 when a screen opens and lowered by 20 per painted frame by
     * scrollLeft. transitionIn gets (600 - countdownTicks) / 10 as its step, and several screens
     * wait for this to reach 0.
     */
    public int countdownTicks;
    /**
     * Marks an outgoing wipe in progress on menu and map screens. Many key cases do nothing while
     * it is set, and updateFrame clears it when the wipe's timer ends.
     */
    public static boolean inputLocked;
    public int animTick;
    /**
     * Frame counter for the loading dots on screen 4.
     */
    public int bossMp;
    public int blinkTick;
    public static boolean finished;
    /**
     * Sort keys and objects for painting in y order, filled by createDrawOrder and
     * createNearestObject, with numberEnemy as the count in use. Fifteen entries cover six allies,
     * the player, the ball and six enemies.
     */
    public short[] indexPictureEnemy = new short[15];
    public Object[] indexEnemy = new Object[15];
    public int numberEnemy;
    public int timerFlashTarget;
    public int delay;
    public int[] timerTimeMove = new int[6];
    /**
     * Shake offsets toggled between 0 and 6 by tickShakeX and tickShakeY and added to every
     * background, ground and grid draw.
     */
    public static int cameraOffsetY = 0;
    public static int cameraOffsetX = 0;
    /**
     * Distance counters for slideLeft and slideRight, set back to 0 when a slide ends.
     */
    public static int saveSlot;
    public static int loadSlot;
    public static int blinkCount;
    /**
     * Open script stream, or null when no script runs. Many screens treat null as "script
     * finished" and move on. clear closes and nulls it on command 101.
     */
    private InputStream dataStream = null;
    /**
     * True while updateFrame should read the next script command, and it stays true across frames
     * until a command clears it. While it is true, keyPressed returns right after recording the
     * key, and paint draws only the page 1 overlay.
     */
    public static boolean isInputLocked;
    // ── Dialogue (Dialogue) ───────────────────────────────────────────
    public int currentPage;
    /**
     * Frame counter on screens 21 and 22; on every tenth frame the dialogue advances a page by
     * itself.
     */
    public int cursorY;
    public int cursorStep;
    /**
     * Current stage number 1 to 7, chosen before screen 4 and passed to loadStage. Drawing and
     * updating branch on it, and 7 is the grid-attack stage.
     */
    public static int frameDelay;
    /**
     * Loading percentage on screen 4, driven by shake().
     */
    public int animFrame;
    /**
     * Which enemy sheets a stage needs, taken from column 6 of enemySpawnTable: 0 loads enemy1, 1
     * loads enemy2, and 2 or 3 load enemy3.
     */
    public static boolean hasType0;
    public static boolean hasType1;
    public static boolean hasType2;
    /**
     * True while a stage is in its intro or script phase. Gameplay keys, key releases and the
     * lower HUD are skipped until a screen such as 23, 27 or 38 returns to 3 and clears it.
     */
    public static boolean allowHit;
    /**
     * Saved progress flags: boardLocked, canSkill, canMove, bonusTaken and eventD are set when
     * stages 1, 2, 3, 4 and 6 end. They decide later scripts, menu rows and whether a stage entry
     * plays a script.
     */
    public boolean boardLocked;
    public boolean canSkill;
    public boolean canMove;
    public boolean bonusTaken;
    public boolean isOnGround;
    public boolean eventD;
    /**
     * Rows for stages 1 to 6 holding {finished, trigger armed, trigger x}. loadStage arms column
     * 1, and checkTriggers fires when the player's world x reaches column 2, which is 2500 for
     * stage 1.
     */
    public static int[][] levelTable;
    /**
     * Stage-end request. While it is true, screen 3 paints the outgoing wipe, and updateFrame
     * handles the stage end once timer reaches 600.
     */
    public boolean hasPending;
    /**
     * True from loadStage until screen 80 hands over to 3. Screens 60, 70 and 80 play the incoming
     * wipe while it is set.
     */
    public boolean bgmFlag;
    /**
     * Shake requests serviced by tickShakeX and tickShakeY. eventStep counts their calls and ends
     * a shake after four.
     */
    public static boolean drawMapA;
    public static boolean drawMapB;
    public static int eventStep;
    public boolean flashA;
    public boolean flashB;
    public boolean flashC;
    public boolean flashD;
    public boolean flashE;
    public boolean fiveStageDone;
    /**
     * Screen and menu animation restored when the pause menu is left with -7 or continue.
     */
    public short returnScreen;
    public int returnMenuState;
    /**
     * Set when -6 opens the pause menu from keyPressed. The same key press then reaches the pause
     * case with selection 0, and this flag turns that first "continue" into a no-op instead of
     * closing the menu at once.
     */
    public boolean isPaintable;
    // ── 键盘序列检测 ──────────────────────────────────
    public int charCode;
    public int distanceSq;
    public static int[] expTable;
    public static int[] goldTable;
    /**
     * When set during play, screen 3 paints the outgoing wipe. At timer 600, updateFrame saves,
     * soft-resets the stage, loads script 16 and opens screen 15.
     */
    public static boolean busy4;
    /**
     * When set on screen 42, script 10 is loaded once and the flag is cleared.
     */
    public static boolean isInitDone;
    /**
     * Title music player built by initMusic; playMusic and stopMusic expect it to exist.
     */
    public Player music;
    public int introTicks;
    /**
     * Current pair of position tables chosen by nextLayout: A gives the attack sprite cells, B the
     * cells drawn during the blink before the attack.
     */
    public short[][] animTableA;
    public short[][] animTableB;
    public int animTick2;
    /**
     * Extra x offset added to every grid, cell and attack-sprite draw and hit test.
     */
    public static int sessionId;
    static {
        int[] transformTable = {0, 270, 180, 90, 8192, 8282, 16384, 8462};
        // Rows for stages 1 to 6, indexed by frameDelay - 1. loadStage sets column 1, and
        // checkTriggers reads columns 1 and 2. For stage 2, backgroundWidth becomes 2900 + 5 * 176
        // = 3780.
        levelTable = new int[][]{{0, 1, 2500}, {0, 1, 2900}, {0, 1, 2660}, {0, 1, 2500}, {0, 1, 2000}, {0, 1, 1530}};
        drawMapA = false;
        drawMapB = false;
        eventStep = 0;
        expTable = new int[6];
        goldTable = new int[6];
    }

  public GameCore() {
    // Full-screen mode comes first so later layout sees the whole display. The two menu sheets
    // must be loaded before initHud, whose sprites are built on them.
    setFullScreenMode(true);
    loadMenu1();
    loadMenu2();
    initHud();
    // Screen 100 shows highlightImage for 20 frames, then screen 0 shows the logo.
    screenState = 100;
    fadeStep = 0;
    // The thread starts before the images below are created, so the first frames can run with them
    // still null. Screen 100 checks highlightImage for that reason, and the other images are first
    // needed on later screens.
    startThread();
    try {
      backgroundImage2 = Image.createImage("/logo.png");
      highlightImage = Image.createImage("/mo.png");
      bannerImage = Image.createImage("/onoff.png");
      titleImage = Image.createImage("/mimang.png");
      backImage = Image.createImage("/back.png");
      badgeImage = Image.createImage("/ss.png");
      iconImage = Image.createImage("/rny.png");
      openImage = Image.createImage("/open.png");
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    enemyAi = new EnemyAi(mainImages, true, false, true);
    // Three sound players are attached to the EnemyAi instance right after it is built; each gets
    // a WAV resource and its content type.
    enemyAi.swordSound = new SoundPlayer("/sound/sword.wav", "audio/x-wav", false);
    enemyAi.clawSound = new SoundPlayer("/sound/hand.wav", "audio/x-wav", false);
    enemyAi.thunderSound = new SoundPlayer("/sound/light.wav", "audio/x-wav", false);
  }

  /**
   * Loads the sheet only once; later calls keep the loaded one. The first getInstance argument is
   * 1 for menu and effect sheets and 2 for character sheets.
   */
  private void loadMenu1() {
    debugMode = false;
    if (enemyB == null) {
      enemyB = SpriteData.getInstance(1, "menu1.bin");
    }
  }

  private void loadMenu2() {
    debugMode = false;
    if (effectImages == null) {
      effectImages = SpriteData.getInstance(1, "menu2.bin");
    }
  }

  /**
   * Always reloads. The old sheet is dropped first so it can be collected before the next is read.
   * For movieIndex 7 the resource is movie_7.bin. initLight must run afterwards, since endSprite
   * is built from coinImages.
   */
  private void prepareScene(int movieIndex) {
    coinImages = null;
    debugMode = false;
    coinImages = SpriteData.getInstance(1, new StringBuffer().append("movie_").append(movieIndex).append(".bin").toString());
  }

  /**
   * heroB is the main character sheet. The enemy and boss loaders write into its images array, and
   * most play sprites are built on it, so it must be loaded before them. debugMode is set before
   * every getInstance call, and only here to true.
   */
  private void loadAnim() {
    debugMode = true;
    if (heroB == null) {
      heroB = SpriteData.getInstance(2, "anim01.bin");
    }
  }

  private void loadBarrier() {
    debugMode = false;
    if (barrierData == null) {
      barrierData = SpriteData.getInstance(1, "barrier.bin");
    }
  }

  /**
   * Copies the first three images of the enemy sheet into heroB slots 18, 15 and 19 so sprites
   * built on heroB can show them. Slots 15 and 19 are shared by all three enemy loaders, and
   * loadStage calls them in type order, so the highest type present ends up in those slots.
   */
  private void loadEnemy1() {
    debugMode = false;
    enemyData2[0] = SpriteData.getInstance(2, "enemy1.bin");
    heroB.images[18] = enemyData2[0].images[0];
    heroB.images[15] = enemyData2[0].images[1];
    heroB.images[19] = enemyData2[0].images[2];
  }

  private void loadEnemy2() {
    debugMode = false;
    enemyData2[1] = SpriteData.getInstance(2, "enemy2.bin");
    heroB.images[21] = enemyData2[1].images[0];
    heroB.images[15] = enemyData2[1].images[1];
    heroB.images[19] = enemyData2[1].images[2];
  }

  private void loadEnemy3() {
    debugMode = false;
    enemyData2[2] = SpriteData.getInstance(2, "enemy3.bin");
    // Types 2 and 3 share one sheet, so slot 3 points at the same object as slot 2.
    enemyData2[3] = enemyData2[2];
    heroB.images[22] = enemyData2[2].images[0];
    heroB.images[15] = enemyData2[2].images[1];
    heroB.images[19] = enemyData2[2].images[2];
    heroB.images[10] = enemyData2[2].images[3];
  }

  private void loadBoss() {
    debugMode = false;
    // Needed before initBossSprite and initBossBullets, which build on backdrop; slot 23 of heroB
    // also gets its first image.
    backdrop = SpriteData.getInstance(2, "boss.bin");
    heroB.images[23] = backdrop.images[0];
  }

  private void loadCrystal() {
    debugMode = false;
    crystalData = SpriteData.getInstance(1, "shuijing.bin");
  }

  private void loadLightball() {
    debugMode = false;
    dialogLayer = SpriteData.getInstance(1, "lightball.bin");
  }

  private void initPlayers() {
    // Rebuilds player, partner and boss on heroB. Each wraps at backgroundWidth as it is at the
    // time of the call. player starts at the screen centre, x 88 and y 119, and callers usually
    // move it afterwards.
    player = new Sprite(heroB);
    player.tiled = true;
    player.resetAnimation(118, 0);
    player.wrapWidth = backgroundWidth;
    player.wrapHeight = screenHeight;
    player.posX = screenWidth / 2;
    player.posY = screenHeight / 2 + 15;
    partner = new Sprite(heroB);
    partner.resetAnimation(30, 0);
    partner.wrapWidth = backgroundWidth;
    partner.wrapHeight = screenHeight;
    boss = new Sprite(heroB);
    boss.resetAnimation(32, 0);
    boss.wrapWidth = backgroundWidth;
    boss.wrapHeight = screenHeight;
  }

  private void initBullets() {
    // Two sprites on heroB animation 18, started with different second arguments and placed at the
    // origin until used.
    bonusSprite = new Sprite(heroB);
    bonusSprite.startAnimationDelayed(18, 2, 0, 0);
    bonusSprite.posX = 0;
    bonusSprite.posY = 0;
    bulletSprite = new Sprite(heroB);
    bulletSprite.startAnimationDelayed(18, 0, 0, 0);
    bulletSprite.posX = 0;
    bulletSprite.posY = 0;
  }

  private void initHud() {
    // HUD and menu sprites. gamePanel and ally use the menu1 sheet and the other three use menu2.
    // All but cursorPanel are centred at x 88.
    gamePanel = new Sprite(enemyB);
    gamePanel.resetAnimation(0, 0);
    gamePanel.posX = 88;
    gamePanel.posY = 104;
    ally = new Sprite(enemyB);
    ally.resetAnimation(0, 0);
    ally.posX = 88;
    ally.posY = 128;
    gateSprite = new Sprite(effectImages);
    gateSprite.resetAnimation(0, 0);
    gateSprite.posX = 88;
    gateSprite.posY = 104;
    bottomMenu = new Sprite(effectImages);
    bottomMenu.resetAnimation(0, 0);
    bottomMenu.posX = 88;
    bottomMenu.posY = 140;
    cursorPanel = new Sprite(effectImages);
    cursorPanel.resetAnimation(0, 0);
    cursorPanel.posX = 0;
    cursorPanel.posY = 0;
  }

  private void initLight() {
    // Builds endSprite on coinImages, so prepareScene must have loaded a movie sheet first.
    endSprite = new Sprite(coinImages);
    endSprite.posX = 88;
    endSprite.posY = 44;
  }

  private void initAllies() {
    effectsSprite = new Sprite(heroB);
    effectSpriteB = new Sprite(heroB);
    effectsSprite.resetAnimation(20, 0);
    effectSpriteB.resetAnimation(21, 0);
  }

  private void initBossSprite() {
    alertPanel = new Sprite(backdrop);
    alertPanel.resetAnimation(1, 0);
    // Placed 30 pixels from the right edge, x 146 for a 176 screen, at y 174.
    alertPanel.posX = screenWidth - 30;
    alertPanel.posY = 174;
  }

  private void initTower() {
    bottomBar = new Sprite(crystalData);
    bottomBar.resetAnimation(0, 0);
    bottomBar.posX = 76;
    bottomBar.posY = 80;
  }

  private void initShot() {
    lightSprite = new Sprite(dialogLayer);
    lightSprite.resetAnimation(0, 0);
    lightSprite.posY = 0;
    lightSprite.posX = 0;
  }

  private void initBossBullets() {
    // One sprite per attack cell; eight because every position table has eight rows.
    for (int i = 0; i < 8; i++) {
      bossBullets[i] = new Sprite(backdrop);
      bossBullets[i].resetAnimation(26, 0);
    }
  }

  /**
   * Creates an enemy from enemySpawnTable row "row" in the first null slot of allies. Column 2
   * gives the movement mode (0 diving, 2 retreating), 3 x, 4 y, 5 start animation, and 6 the type,
   * where 2 also adds an effect sprite. When no slot is free, or the free slot is not below
   * dialogIndex, nothing happens and column 0 stays 1, so checkTriggers retries on the next frame.
   */
  private void spawnEnemy(int row, int dataIndex) {
    int slot = -1;
    for (int scan = 0; scan < allies.length; scan++) {
      if (allies[scan] == null) {
        slot = scan;
        break;
      }
    }
    if (slot >= 0 && slot < dialogIndex) {
      EnemyAi.enemyTypes[slot] = row;
      if (enemySpawnTable[row][2] == 0) {
        EnemyAi.enemyDiving[slot] = true;
      }
      if (enemySpawnTable[row][2] == 2) {
        EnemyAi.enemyRetreating[slot] = true;
      }
      if (enemySpawnTable[row][6] == 2) {
        spawnEffect(slot);
      }
      // Disarming the row here means each row spawns at most once.
      enemySpawnTable[row][0] = 0;
      allies[slot] = new Sprite(enemyData2[dataIndex]);
      allies[slot].tiled = true;
      allies[slot].wrapWidth = backgroundWidth;
      allies[slot].wrapHeight = screenHeight;
      allies[slot].resetAnimation(enemySpawnTable[row][5], 0);
      // A negative x in the table means: pick a random x between the two actors on screen
      if (enemySpawnTable[row][3] < 0) {
        if (actors[0] != null && actors[1] != null) {
          if (actors[0].posX + Sprite.cameraX >= 0 && actors[1].posX + Sprite.cameraX <= screenWidth) {
            // Both actors on screen: x lies between them with 15 pixels kept clear at each side.
            // With actors at 40 and 150 and cameraX 0, this is randomInt(80) plus 55.
            allies[slot].posX = EnemyAi.randomInt(actors[1].posX - actors[0].posX - 30) + actors[0].posX + 15;
          } else if (actors[0].posX + Sprite.cameraX >= 0) {
            // Only the left actor is on screen: x runs from 15 pixels right of it toward the right
            // screen edge, converted to world terms.
            allies[slot].posX = EnemyAi.randomInt(screenWidth - actors[0].posX - Sprite.cameraX - 15) + actors[0].posX + 15;
          } else if (actors[1].posX + Sprite.cameraX <= screenWidth) {
            // Only the right actor is on screen: x runs from the left screen edge to 15 pixels
            // before it.
            allies[slot].posX = EnemyAi.randomInt(actors[1].posX + Sprite.cameraX - 15) - Sprite.cameraX;
          } else if (actors[0].posX + Sprite.cameraX < 0 && actors[1].posX + Sprite.cameraX > screenWidth) {
            // Neither actor is on screen: any x across the visible screen.
            allies[slot].posX = EnemyAi.randomInt(screenWidth) - Sprite.cameraX;
          }
        } else if (actors[0] != null && actors[1] == null) {
          if (actors[0].posX + Sprite.cameraX >= 0) {
            allies[slot].posX = EnemyAi.randomInt(screenWidth - actors[0].posX - Sprite.cameraX - 15) + actors[0].posX + 15;
          } else {
            allies[slot].posX = EnemyAi.randomInt(screenWidth) - Sprite.cameraX;
          }
        } else {
          allies[slot].posX = EnemyAi.randomInt(screenWidth) - Sprite.cameraX;
        }
      } else {
        // A table x of 0 or more is used as the world x as given.
        allies[slot].posX = enemySpawnTable[row][3];
      }
      allies[slot].posY = enemySpawnTable[row][4];
      // The slot's AI state is reset last, once the sprite and its type flags are in place.
      EnemyAi.resetEnemy(slot);
    }
  }

  private void spawnEffect(int index) {
    enemies[index] = null;
    // Replaces any previous effect in the slot with a new sprite on heroB animation 18.
    enemies[index] = new Sprite(heroB);
    enemies[index].resetAnimation(18, 0);
  }

  private void initShield() {
    // Uses enemyData2[2], so it needs a stage whose spawn table has type 2 or 3 enemies.
    barrierSprite = new Sprite(enemyData2[2]);
    barrierSprite.resetAnimation(26, 0);
  }

  /**
   * Creates a barrier from barrierTable row "row". Columns 3, 4 and 5 give x, y and animation as
   * in the other tables, and a 3 in column 6 also starts the slot's timer in EnemyAi. It expects a
   * free slot, so a stage may have at most six barrier rows.
   */
  private void spawnBarrier(int row) {
    int slot = -1;
    for (int scan = 0; scan < barrierSprites.length; scan++) {
      if (barrierSprites[scan] == null) {
        slot = scan;
        break;
      }
    }
    EnemyAi.historyY[slot] = row;
    barrierSprites[slot] = new Sprite(barrierData);
    barrierSprites[slot].tiled = true;
    barrierSprites[slot].wrapWidth = backgroundWidth;
    barrierSprites[slot].wrapHeight = screenHeight;
    barrierSprites[slot].resetAnimation(barrierTable[row][5], 0);
    barrierSprites[slot].posX = barrierTable[row][3];
    barrierSprites[slot].posY = barrierTable[row][4];
    if (barrierTable[row][6] == 3) {
      EnemyAi.resetTimer(slot);
    }
  }

  private void initBulletSprite2() {
    bulletSprite2 = new Sprite(heroB);
    bulletSprite2.tiled = true;
    bulletSprite2.resetAnimation(18, 0);
    // x is given in world terms by subtracting the camera offset, so the ball starts 30 pixels
    // from the left screen edge.
    bulletSprite2.posX = 30 - Sprite.cameraX;
    bulletSprite2.posY = 30;
  }

  /**
   * Creates an actor from allyTable row "row" in the first null slot. Columns 3, 4 and 5 give x, y
   * and animation. It expects one of the two slots to be free.
   */
  private void spawnAlly(int row) {
    int slot = -1;
    for (int scan = 0; scan < actors.length; scan++) {
      if (actors[scan] == null) {
        slot = scan;
        break;
      }
    }
    actors[slot]= new Sprite(heroB);
    actors[slot].tiled = true;
    actors[slot].wrapWidth = backgroundWidth;
    actors[slot].wrapHeight = screenHeight;
    actors[slot].resetAnimation(allyTable[row][5], 0);
    actors[slot].posX = allyTable[row][3];
    actors[slot].posY = allyTable[row][4];
  }

  private final void startThread() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Five black lines, each one pixel lower and one pixel further left, form a slanted 75-pixel
   * shadow under a health bar.
   */
  private void drawShadowBarLeft(Graphics graphics, int x, int y) {
    graphics.setColor(0, 0, 0);
    for (int line = 0; line < 5; line++) {
      graphics.drawLine(x - line, y + line, x + 75 - line, y + line);
    }
  }

  /**
   * Three-line, 90-pixel shadow for the thin bars on screen 16.
   */
  private void drawShadowBarRight(Graphics graphics, int x, int y) {
    graphics.setColor(0, 0, 0);
    for (int line = 0; line < 3; line++) {
      graphics.drawLine(x - line, y + line, x + 90 - line, y + line);
    }
  }

  /**
   * Six slanted rows in three shades, two rows each, 75 * value / max pixels long. 50 of 100 gives
   * 37 pixels. max must not be 0, since Java integer division by zero throws.
   */
  private void drawHealthBarRed(Graphics graphics, int x, int y, int value, int max) {
    for (int layer = 0; layer < 6; layer++) {
      if (layer < 2) {
        graphics.setColor(255, 144, 90);
      } else if (layer < 4) {
        graphics.setColor(255, 33, 33);
      } else if (layer < 6) {
        graphics.setColor(165, 25, 25);
      }
      graphics.drawLine(x - layer, y + layer, x - layer + 75 * value / max, y + layer);
    }
  }

  /**
   * Same shape as the red bar in three blues; callers skip it when the value is 0.
   */
  private void drawHealthBarBlue(Graphics graphics, int x, int y, int value, int max) {
    for (int layer = 0; layer < 6; layer++) {
      if (layer < 2) {
        graphics.setColor(99, 156, 235);
      } else if (layer < 4) {
        graphics.setColor(33, 99, 206);
      } else if (layer < 6) {
        graphics.setColor(33, 58, 90);
      }
      graphics.drawLine(x - layer, y + layer, x - layer + 75 * value / max, y + layer);
    }
  }

  /**
   * Three-row, 90-pixel version used for the right-hand bars on screen 16.
   */
  private void drawHealthBarThin(Graphics graphics, int x, int y, int value, int max) {
    for (int layer = 0; layer < 3; layer++) {
      if (layer < 1) {
        graphics.setColor(99, 156, 235);
      } else if (layer < 2) {
        graphics.setColor(33, 99, 206);
      } else if (layer < 3) {
        graphics.setColor(33, 58, 90);
      }
      graphics.drawLine(x - layer, y + layer, x - layer + 90 * value / max, y + layer);
    }
  }

  // Digits are cut from a strip image of 7-pixel glyphs; -1 draws the glyph after the nine
  private void drawNumber(Graphics graphics, int x, int y, int number) {
    if (number == -1) {
      graphics.setClip(x, y, 7, 13);
      graphics.drawImage(numberImage, x - 70, y, 0);
      return;
    }
    // Each digit is shown by clipping to its 7-pixel cell and drawing the strip 7*d pixels further
    // left, so glyph d lands in the cell. For 253, the cells at x, x+7 and x+14 get the strip at
    // x-14, x-28 and x-7, showing 2, 5 and 3.
    if (number / 100 > 0) {
      for (int digit = 0; digit < 3; digit++) {
        graphics.setClip(x + digit * 7, y, 7, 13);
        if (digit == 0) {
          graphics.drawImage(numberImage, x - 7 * (number / 100) + digit * 7, y, 0);
        }
        if (digit == 1) {
          graphics.drawImage(numberImage, x - 7 * ((number - 100 * (number / 100)) / 10) + digit * 7, y, 0);
        }
        if (digit == 2) {
          graphics.drawImage(numberImage,
              x - 7 * (number - 100 * (number / 100) - 10 * ((number - 100 * (number / 100)) / 10)) + digit * 7, y, 0);
        }
      }
    } else if (number / 10 > 0) {
      for (int digit = 0; digit < 2; digit++) {
        graphics.setClip(x + digit * 7, y, 7, 13);
        if (digit == 0) {
          graphics.drawImage(numberImage, x - 7 * (number / 10) + digit * 7, y, 0);
        }
        if (digit == 1) {
          graphics.drawImage(numberImage, x - 7 * (number - 10 * (number / 10)) + digit * 7, y, 0);
        }
      }
    } else if (number >= 0) {
      for (int digit = 0; digit < 1; digit++) {
        graphics.setClip(x + digit * 7, y, 7, 13);
        if (digit == 0) {
          graphics.drawImage(numberImage, x - 7 * number + digit * 7, y, 0);
        }
      }
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  private void drawTextTop(Graphics graphics, String text, int offset) {
    graphics.setColor(255, 255, 255);
    graphics.setClip(15, 77, 145, 105);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int chunk = 0; chunk < text.length() / 9 + 1; chunk++) {
      graphics.drawSubstring(text, 9 * chunk, chunk < text.length() / 9 ? 9 : text.length() % 9, screenWidth / 2, 20 * chunk + offset * 5 + 90,
          65);
    }
  }

  private void drawTextBottom(Graphics graphics, String text, int offset) {
    graphics.setColor(255, 255, 255);
    graphics.setClip(15, 53, 145, 115);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int chunk = 0; chunk < text.length() / 9 + 1; chunk++) {
      graphics.drawSubstring(text, 9 * chunk, chunk < text.length() / 9 ? 9 : text.length() % 9, screenWidth / 2, 20 * chunk + offset * 5 + 70,
          65);
    }
  }

  /**
   * Draws each string wrapped at 12 characters, with wrapped parts 20 pixels apart and each
   * following string starting 15 pixels below the previous one's first line.
   */
  private void drawLinesTop(Graphics graphics, String[] lines, int offset) {
    graphics.setColor(255, 255, 255);
    graphics.setClip(15, 77, 145, 105);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
      for (int chunk = 0; chunk < lines[lineIndex].length() / 12 + 1; chunk++) {
        graphics.drawSubstring(lines[lineIndex], 12 * chunk, chunk < lines[lineIndex].length() / 12 ? 12 : lines[lineIndex].length() % 12, screenWidth / 2,
            20 * chunk + offset * 5 + 90 + lineIndex * 15, 65);
      }
    }
  }

  /**
   * Like drawLinesTop, but wrapped parts are 35 pixels apart (20 plus 15 per part) and the block
   * sits 20 pixels higher.
   */
  private void drawLinesBottom(Graphics graphics, String[] lines, int offset) {
    graphics.setColor(255, 255, 255);
    graphics.setClip(15, 53, 145, 115);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
      for (int chunk = 0; chunk < lines[lineIndex].length() / 12 + 1; chunk++) {
        graphics.drawSubstring(lines[lineIndex], 12 * chunk, chunk < lines[lineIndex].length() / 12 ? 12 : lines[lineIndex].length() % 12, screenWidth / 2,
            20 * chunk + offset * 5 + 70 + lineIndex * 15 + chunk * 15, 65);
      }
    }
  }

  /**
   * Wraps at 11 characters, 25 pixels per line, and scrolls by animTimer. The first line sits at y
   * 201 (screenWidth + 25) when animTimer is 0 and rises one pixel per frame. The clip is a
   * 126-pixel band from y 41, so lines appear at its bottom and vanish at its top.
   */
  private void drawCaption(Graphics graphics, String text) {
    graphics.setClip(0, (screenHeight - screenWidth) / 2 + 25, screenWidth, screenWidth - 50);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int chunk = 0; chunk < text.length() / 11 + 1; chunk++) {
      graphics.drawSubstring(text, 11 * chunk, chunk < text.length() / 11 ? 11 : text.length() % 11, screenWidth / 2,
          25 * chunk + screenWidth - 1 * (animTimer - 25), 65);
    }
  }

  private void drawTextBlock(Graphics graphics, int index, int offset) {
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 106, screenWidth, 81);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int chunk = 0; chunk < skillDescriptions[index].length() / 13 + 1; chunk++) {
      graphics.drawSubstring(skillDescriptions[index], 13 * chunk, chunk < skillDescriptions[index].length() / 13 ? 13 : skillDescriptions[index].length() % 13, 10,
          20 * chunk + offset * 5 + 106, 0);
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Two-row box, 6 characters per row, used for hints, with textOffsetTop selecting the first row
   * shown. Up to 6 characters take one row and up to 12 take two. With 20 characters and
   * textOffsetTop 2 it shows characters 12 to 17, then 18 and 19. The tail length uses length % 6,
   * which is right because the offset is always a multiple of 6.
   */
  private void drawDialogLeft(Graphics graphics, String text) {
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.setColor(187, 170, 119);
    graphics.fillRect(9, 172, 105, 31);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0, 0, 0);
    if (text.length() <= 6) {
      graphics.drawString(text, 15, 170, 0);
      return;
    }
    if (text.length() <= 12) {
      graphics.drawSubstring(text, 0, 6, 15, 170, 0);
      graphics.drawSubstring(text, 6, text.length() - 6, 15, 186, 0);
      return;
    }
    if (text.length() > 12) {
      int remaining = text.length() - 6 * textOffsetTop;
      int afterNext = text.length() - 6 * (textOffsetTop + 1);
      graphics.drawSubstring(text, 6 * textOffsetTop, remaining / 6 > 0 ? 6 : text.length() % 6, 15, 170, 0);
      // The second row is drawn only when more than six characters remain from the first row's
      // start.
      if (remaining / 6 > 1 || remaining / 6 == 1 && remaining % 6 > 0) {
        graphics.drawSubstring(text, 6 * (textOffsetTop + 1), afterNext / 6 > 0 ? 6 : text.length() % 6, 15, 186, 0);
      }
    }
  }

  /**
   * Script dialogue box at the top right, with the same paging rule as drawDialogLeft but driven
   * by fxIndex.
   */
  private void drawDialogRight(Graphics graphics, String text) {
    graphics.setColor(187, 170, 119);
    graphics.fillRect(59, 8, 100, 28);
    graphics.setColor(0, 0, 0);
    graphics.setFont(Font.getFont(0, 1, 8));
    if (text.length() <= 6) {
      graphics.drawString(text, 70, 7, 0);
      return;
    }
    if (text.length() <= 12) {
      graphics.drawSubstring(text, 0, 6, 70, 7, 0);
      graphics.drawSubstring(text, 6, text.length() - 6, 70, 22, 0);
      return;
    }
    if (text.length() > 12) {
      int remaining = text.length() - 6 * fxIndex;
      int afterNext = text.length() - 6 * (fxIndex + 1);
      graphics.drawSubstring(text, 6 * fxIndex, remaining / 6 > 0 ? 6 : text.length() % 6, 70, 7, 0);
      if (remaining / 6 > 1 || remaining / 6 == 1 && remaining % 6 > 0) {
        graphics.drawSubstring(text, 6 * (fxIndex + 1), afterNext / 6 > 0 ? 6 : text.length() % 6, 70, 22, 0);
      }
    }
  }

  /**
   * Script dialogue box at the lower left, the same layout as drawDialogLeft but paged by fxIndex.
   */
  private void drawDialogBottom(Graphics graphics, String text) {
    graphics.setColor(187, 170, 119);
    graphics.setFont(Font.getFont(0, 1, 8));
    graphics.fillRect(9, 172, 105, 31);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(0, 0, 0);
    if (text.length() <= 6) {
      graphics.drawString(text, 15, 170, 0);
      return;
    }
    if (text.length() <= 12) {
      graphics.drawSubstring(text, 0, 6, 15, 170, 0);
      graphics.drawSubstring(text, 6, text.length() - 6, 15, 186, 0);
      return;
    }
    if (text.length() > 12) {
      int remaining = text.length() - 6 * fxIndex;
      int afterNext = text.length() - 6 * (fxIndex + 1);
      graphics.drawSubstring(text, 6 * fxIndex, remaining / 6 > 0 ? 6 : text.length() % 6, 15, 170, 0);
      if (remaining / 6 > 1 || remaining / 6 == 1 && remaining % 6 > 0) {
        graphics.drawSubstring(text, 6 * (fxIndex + 1), afterNext / 6 > 0 ? 6 : text.length() % 6, 15, 186, 0);
      }
    }
  }

  /**
   * Lower bar behind hint text: the bar colour, the bar sprite and a 42 by 27 window cut from
   * effectImages.images[1] beside the text.
   */
  private void drawHintFrame(Graphics graphics) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(181, 165, 115);
    graphics.fillRect(0, screenHeight - 42, screenWidth, 42);
    bottomMenu.resetAnimation(14, 0);
    bottomMenu.drawSprite(graphics, 0, 67);
    graphics.setClip(119, 172, 42, 27);
    graphics.drawImage(effectImages.images[1], 119, 145, 0);
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Frame for cutscenes: 42-pixel bars at top and bottom, the bar sprite drawn for each, and two
   * windows cut from effectImages.images[1], one in each bar. The clip is reset so later drawing
   * is not cut.
   */
  private void drawTopBottomBars(Graphics graphics) {
    graphics.setColor(181, 165, 115);
    graphics.fillRect(0, screenHeight - 42, screenWidth, 42);
    graphics.fillRect(0, 0, screenWidth, 42);
    bottomMenu.resetAnimation(14, 0);
    bottomMenu.drawSprite(graphics, 0, -97);
    bottomMenu.drawSprite(graphics, 0, 67);
    graphics.setClip(119, 172, 42, 27);
    graphics.drawImage(effectImages.images[1], 119, 145, 0);
    graphics.setClip(0, 0, 56, 36);
    graphics.drawImage(effectImages.images[1], 16, 9, 0);
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  private void scrollRight(Graphics graphics) {
    // Advances the outgoing-wipe clock by 20. Callers pair it with transitionOut(g, timer / 10),
    // so the wipe step rises by 2 per frame.
    timer += 20;
  }

  private void scrollLeft(Graphics graphics) {
    // Lowers the incoming-wipe clock by 20 per painted frame.
    countdownTicks -= 20;
  }

  // Shrinks a grid of black squares diagonally; returns true once the last square is gone
  public final boolean transitionIn(Graphics graphics, int step) {
    graphics.setClip(0, 0, screenWidth, 220);
    // The grid is 18 columns by 21 rows of 10-pixel cells for 176 by 208. A cell's column is cell
    // % columns and its row cell / rows, and the loop runs columns * (rows + 5) cells so the
    // lowest rows are covered.
    int rows = screenHeight / 10 + 1;
    int columns = screenWidth / 10 + 1;
    int size = 10 ;
    for (int cell = 0; cell < columns * (rows + 5); cell++) {
      // A cell starts shrinking once step - 1 passes column + row, by 2 pixels per step. At step
      // 10, a cell whose column and row add up to 7 is 10 - (9 - 7) * 2 = 6 pixels wide.
      if (cell % columns + cell / rows < step - 1) {
        size = 10 - (step - 1 - cell % columns - cell / rows) * 2;
      } else {
        size = 10;
      }
      if (size < 0) {
        size = 0;
      }
      if ((cell / rows + cell % columns) % 2 == 0) {
        graphics.setColor(0, 0, 0);
      } else {
        graphics.setColor(0, 0, 0);
      }
      if (size > 0) {
        graphics.fillRect(cell % columns * 10 + (10 - size) / 2, cell / rows * 10 + (10 - size) / 2, size, size);
      }
    }
    // Only the last cell's size is tested, so true means the far corner has vanished.
    if (size == 0) {
      return true;
    }
    return false;
  }

  // Grows a grid of black squares diagonally; returns true once the last square is full size
  public final boolean transitionOut(Graphics graphics, int step) {
    graphics.setClip(0, 0, screenWidth, 220);
    int rows = screenHeight / 10 + 1;
    int columns = screenWidth / 10 + 1;
    int size = 0;
    for (int cell = 0; cell < columns * (rows + 5); cell++) {
      if (cell % columns + cell / rows < step - 1) {
        // Mirror of transitionIn: a cell grows 2 pixels per step after the diagonal passes it,
        // capped at 10. At step 10, the cell whose column and row add up to 7 is 4 pixels wide.
        size = (step - 1 - cell % columns - cell / rows) * 2;
      } else {
        size = 0;
      }
      if (size > 10) {
        size = 10;
      }
      if ((cell / rows + cell % columns) % 2 == 0) {
        graphics.setColor(0, 0, 0);
      } else {
        graphics.setColor(0, 0, 0);
      }
      if (size > 0) {
        graphics.fillRect(cell % columns * 10 + (10 - size) / 2, cell / rows * 10 + (10 - size) / 2, size, size);
      }
    }
    if (size == 10) {
      return true;
    }
    return false;
  }

    public final void paint(Graphics g)
    {
        // The strip below the 208-pixel layout is blacked out on every frame, since no screen
        // layout covers it.
        g.setColor(0, 0, 0);
        g.fillRect(0, 208, 176, 12);
		
        // Free memory early when the heap runs low
        if(Runtime.getRuntime().freeMemory() < 150000L)
            System.gc();
        // While input is locked only the current page overlay is drawn
        if(isInputLocked)
        {
            // Only page 1 draws a frame here: the title picture, the bars and the current line.
            // Other commands leave this paint pass empty.
            switch(currentPage)
            {
            
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(titleImage, 0, (screenHeight - screenWidth) / 2, 0);
                g.setColor(255, 255, 255);
                drawTopBottomBars(g);
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                    break;
                }
                if(dialogOffset == 2)
                    drawDialogRight(g, dialogText);
                break;
            }
            return;
        }
        
        switch(screenState)
        
        {

        // Logo screen. From fadeStep 50 the outgoing wipe runs over it, and updateFrame moves to
        // screen 20 at fadeStep 70.
        case 0:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(backgroundImage2, 0, 0, 0);
            if(fadeStep >= 50)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        // Main menu on the dark background, with the incoming wipe while countdownTicks is above
        // 0. With inputLocked set it runs the outgoing wipe and itself switches to screen 28, with
        // a fresh incoming countdown, once timer reaches 600.
        case 1:
            g.setColor(46, 7, 18);
            g.fillRect(0, 0, screenWidth, screenHeight);
            gamePanel.drawSprite(g, 0, 0);
            g.drawImage(badgeImage, screenWidth / 2, screenHeight, 33);
            drawLevelRow(g, 3, 0, screenHeight - 13);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
            }
            if(inputLocked)
            {
                if(timer >= 600)
                {
                    screenState = 28;
                    countdownTicks = 600;
                    inputLocked = false;
                }
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 2:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString("\u63095\u952e\u8fdb\u5165", screenWidth / 2, screenHeight, 17);
            return;

        // Play screen. hasPending or busy4 adds the outgoing wipe, whose timer reaching 600 is
        // what updateFrame waits for before the stage end.
        case 3:
            paintScene(g);
            if(!hasPending && !busy4)
                break;
            transitionOut(g, timer / 10);
            scrollRight(g);
            return;

        // Loading screen shown while loadStage runs. The dot count is picked by bossMp modulo 50,
        // 30 and 20, tested in that order, so 60 gives four dots... no: 60 % 50 is 10, then 60 %
        // 30 is 0, giving three dots, and 40 gives two. The green line is animFrame pixels of a
        // 100-pixel track, and animFrame is the percentage set by shake().
        case 4:
            bossMp++;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(0, 1, 8));
            if(bossMp % 50 == 0)
                g.drawString("\u52a0\u8f7d\u4e2d....", 63, screenHeight / 2, 0);
            else
            if(bossMp % 30 == 0)
                g.drawString("\u52a0\u8f7d\u4e2d... ", 63, screenHeight / 2, 0);
            else
            if(bossMp % 20 == 0)
                g.drawString("\u52a0\u8f7d\u4e2d..  ", 63, screenHeight / 2, 0);
            else
                g.drawString("\u52a0\u8f7d\u4e2d.   ", 63, screenHeight / 2, 0);
            g.setColor(255, 255, 255);
            g.drawLine(38, 150, 138, 150);
            g.setColor(0, 255, 0);
            g.drawLine(38, 150, animFrame + 38, 150);
            g.drawString((new StringBuffer()).append(animFrame).append("%").toString(), screenWidth / 2, 130, 17);
            return;

        // Menu panels sit 24 pixels higher while a game runs (opened from pause) than on the
        // title, where the two corner icons are also drawn.
        case 5:
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            ally.updateSimple();
            return;

        case 6:
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
                // The on/off switch is a 20-pixel window on bannerImage. Drawn at x 111 it shows
                // the image's first 20 columns; drawn at x 91 it shows the next 20.
                if(musicOn)
                {
                    g.setClip(111, 91, 20, 13);
                    g.drawImage(bannerImage, 111, 91, 0);
                } else
                if(!musicOn)
                {
                    g.setClip(111, 91, 20, 13);
                    g.drawImage(bannerImage, 91, 91, 0);
                }
                if(fadeEnabled)
                {
                    g.setClip(111, 126, 20, 13);
                    g.drawImage(bannerImage, 111, 126, 0);
                } else
                if(!fadeEnabled)
                {
                    g.setClip(111, 126, 20, 13);
                    g.drawImage(bannerImage, 91, 126, 0);
                }
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                if(musicOn)
                {
                    g.setClip(111, 116, 20, 13);
                    g.drawImage(bannerImage, 111, 116, 0);
                } else
                if(!musicOn)
                {
                    g.setClip(111, 116, 20, 13);
                    g.drawImage(bannerImage, 91, 116, 0);
                }
                if(fadeEnabled)
                {
                    g.setClip(111, 151, 20, 13);
                    g.drawImage(bannerImage, 111, 151, 0);
                } else
                if(!fadeEnabled)
                {
                    g.setClip(111, 151, 20, 13);
                    g.drawImage(bannerImage, 91, 151, 0);
                }
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            ally.updateSimple();
            return;

        case 7:
            g.setClip(0, 0, screenWidth, screenHeight);
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
                drawTextBottom(g, storyText, endX);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawTextTop(g, storyText, endX);
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            // handleKey runs from paint, so a held key scrolls the story on every frame.
            handleKey();
            return;

        case 8:
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
                drawTextBottom(g, introText, listIndexB);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawTextTop(g, introText, listIndexB);
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            handleKey();
            return;

        case 9:
            g.setClip(0, 0, screenWidth, screenHeight);
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
                drawLinesBottom(g, keyHelpTexts, listIndexA);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawLinesTop(g, keyHelpTexts, listIndexA);
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            handleKey();
            return;

        case 10:
            if(gameStarted)
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 26, 153, 153);
                ally.drawSprite(g, 0, -24);
                drawLinesBottom(g, contactInfo, endY);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawLinesTop(g, contactInfo, endY);
                drawLevelRow(g, 3, 0, screenHeight - 13);
                drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            }
            ally.updateSimple();
            handleKey();
            return;

        case 11:
            g.setColor(1, 1, 1);
            g.fillRect(12, 26, 153, 153);
            ally.drawSprite(g, 0, -24);
            ally.updateSimple();
            drawLevelRow(g, 3, 0, screenHeight - 13);
            drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            return;

        // Status screen opened with * during play: health and blue bars, upgrade levels, the
        // active mode's icon, and two or three options under cursorPos1.
        case 12:
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(58, 49, 16);
            g.drawLine(8, 95, 168, 95);
            gateSprite.drawSprite(g, 0, 0);
            // A third option appears only with canSkill, one of dragging or flagG, and altSprite
            // off. Then index 1 becomes the swap between canSkill and canBuild, and the
            // save-and-leave option moves to index 2.
            if(canSkill && (dragging || flagG) && !EnemyAi.altSprite)
            {
                if(cursorPos1 == 0)
                    cursorPanel.drawSprite(g, 93, 128);
                else
                if(cursorPos1 == 1)
                    cursorPanel.drawSprite(g, 93, 156);
                else
                if(cursorPos1 == 2)
                {
                    cursorPanel.drawSprite(g, 145, 190);
                    cursorPanel.updateSimple();
                }
            } else
            if(cursorPos1 == 0)
                cursorPanel.drawSprite(g, 93, 128);
            else
            if(cursorPos1 == 1)
            {
                cursorPanel.drawSprite(g, 145, 190);
                cursorPanel.updateSimple();
            }
            drawShadowBarLeft(g, 40, 50);
            drawHealthBarRed(g, 42, 48, barValueB, barValueA);
            drawShadowBarLeft(g, 40, 74);
            if(barMaxB > 0)
                drawHealthBarBlue(g, 42, 72, barMaxB, barMaxA);
            drawNumber(g, 160, 44, keyCancel);
            drawNumber(g, 160, 74, bonus);
            if(EnemyAi.altSprite)
            {
                g.setClip(81, 111, 25, 23);
                g.drawImage(effectImages.images[1], 34, 65, 0);
                drawNumber(g, 160, 117, combo2);
            } else
            if(EnemyAi.enabled)
            {
                g.setClip(81, 111, 25, 23);
                g.drawImage(effectImages.images[1], 34, 88, 0);
                drawNumber(g, 160, 117, armorLevel);
            }
            // Covers the fourth icon box with the background colour when neither extra skill is
            // owned.
            if(!canSkill || !dragging && !flagG)
            {
                g.setClip(81, 139, 25, 23);
                g.setColor(181, 165, 115);
                g.fillRoundRect(81, 139, 25, 23, 3, 3);
            }
            if(EnemyAi.canBuild)
            {
                g.setClip(81, 139, 25, 23);
                g.drawImage(effectImages.images[1], 34, 70, 0);
                drawNumber(g, 160, 146, comboTimer);
            } else
            if(EnemyAi.canSkill)
            {
                g.setClip(81, 139, 25, 23);
                g.drawImage(effectImages.images[1], 34, 139, 0);
                drawNumber(g, 160, 146, fiveStagesCleared);
            }
            if(!canSkill || !dragging && !flagG || EnemyAi.altSprite)
                g.drawImage(shadowImage, 81, 139, 0);
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            // The arrow bobs 2 pixels by alternating its bottom edge between y 208 and 206 each
            // frame (anchor 40 is RIGHT with BOTTOM).
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        // Skill list: a round marker beside each owned skill, in rows 15 pixels apart from y 65,
        // with the cursor at 75 + boundsH * 15.
        case 13:
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, screenHeight);
            gateSprite.drawSprite(g, 0, 0);
            g.setColor(58, 49, 16);
            g.drawLine(4, 59, 171, 59);
            g.drawImage(skillNameImage, 27, 63, 0);
            if(EnemyAi.canSelect)
                g.drawImage(skillRoundImage, 11, 65, 0);
            if(EnemyAi.inGame)
                g.drawImage(skillRoundImage, 11, 80, 0);
            if(EnemyAi.canAttack)
                g.drawImage(skillRoundImage, 11, 95, 0);
            if(EnemyAi.canSpecial)
                g.drawImage(skillRoundImage, 11, 110, 0);
            if(EnemyAi.canAltAttack)
                g.drawImage(skillRoundImage, 11, 125, 0);
            if(EnemyAi.inBattle)
                g.drawImage(skillRoundImage, 11, 140, 0);
            if(dragging)
                g.drawImage(skillRoundImage, 11, 155, 0);
            if(flagG)
                g.drawImage(skillRoundImage, 11, 170, 0);
            cursorPanel.drawSprite(g, 123, 75 + boundsH * 15);
            cursorPanel.updateSimple();
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
            {
                g.drawImage(openImage, screenWidth, screenHeight, 40);
                return;
            } else
            {
                g.drawImage(openImage, screenWidth, 206, 40);
                return;
            }

        case 14:
            g.setColor(181, 165, 115);
            g.fillRect(0, screenHeight - 108, screenWidth, 108);
            bottomMenu.drawSprite(g, 0, 61);
            // The description of row boundsH, scrolled by lastKey; handleKey keeps scrolling while
            // a key is held.
            drawTextBlock(g, boundsH, lastKey);
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            handleKey();
            break;

        // Camp menu between stages. Its cursor hides while a script runs, and the script line is
        // drawn over the lower bar.
        case 15:
            g.drawImage(titleImage, 0, 42, 0);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            gateSprite.drawSprite(g, 0, 0);
            if(dataStream == null)
            {
                cursorPanel.drawSprite(g, 100, 86 + cursorPos2 * 28);
                cursorPanel.updateSimple();
            }
			
            g.setColor(181, 165, 115);
            g.fillRect(0, screenHeight - 42, screenWidth, 42);
            bottomMenu.drawSprite(g, 0, 69);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            g.setClip(119, 172, 42, 27);
            g.drawImage(effectImages.images[1], 119, 145, 0);
            // Both wipes can run in one frame here: the outgoing one when a choice locks input,
            // and the incoming one while countdownTicks is above 0.
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
            }
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // Upgrade screen: six bars (points put in over target) with their level numbers, the
        // cursor row from cameraX, and shaded boxes for rows not yet available.
        case 16:
            animTick++;
            g.setColor(148, 41, 33);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            drawShadowBarLeft(g, 44, 50);
            if(barMaxB > 0)
                drawHealthBarBlue(g, 46, 48, barMaxB, barMaxA);
            drawShadowBarLeft(g, 39, 84);
            if(barValueC > 0)
                drawHealthBarBlue(g, 41, 82, barValueC, keyNum3);
            drawShadowBarLeft(g, 39, 99);
            if(barValueD > 0)
                drawHealthBarBlue(g, 41, 97, barValueD, keyNum5);
            drawShadowBarRight(g, 37, 128);
            if(barValueE > 0)
                drawHealthBarThin(g, 38, 127, barValueE, keyNum7);
            drawShadowBarRight(g, 37, 154);
            if(barValueF > 0)
                drawHealthBarThin(g, 38, 153, barValueF, keyNum9);
            drawShadowBarRight(g, 37, 179);
            if(barValueG > 0)
                drawHealthBarThin(g, 38, 178, barValueG, fourStageTarget);
            drawShadowBarRight(g, 37, 203);
            if(barValueH > 0)
                drawHealthBarThin(g, 38, 202, barValueH, fiveStageTarget);
            gateSprite.drawSprite(g, 0, 0);
            g.setColor(255, 255, 255);
            g.drawLine(4, 59, 171, 59);
            // Rows 4 and 5 depend on the skills owned. With flagG, row 4 is the comboTimer bar at
            // y 180. With only dragging, row 4 is the fiveStagesCleared bar at y 205, the same
            // place as row 5 when both are owned.
            if(cameraX == 0)
                cursorPanel.drawSprite(g, 151, 93);
            else
            if(cameraX == 1)
                cursorPanel.drawSprite(g, 151, 108);
            else
            if(cameraX == 2)
                cursorPanel.drawSprite(g, 151, 130);
            else
            if(cameraX == 3)
                cursorPanel.drawSprite(g, 151, 130 + (cameraX - 2) * 25);
            else
                if(cameraX == 4)
                {
                    if(canSkill && !dragging && flagG || (canSkill && dragging && flagG))
                        cursorPanel.drawSprite(g, 151, 130 + (cameraX - 2) * 25);
                    else
                    if(canSkill && dragging && !flagG)
                        cursorPanel.drawSprite(g, 151, 130 + (cameraX - 1) * 25);
                } else
                if(cameraX == 5)
                    cursorPanel.drawSprite(g, 151, 130 + (cameraX - 2) * 25);
            if(!bonusTaken)
            {
                g.setClip(5, 182, 25, 23);
                g.setColor(148, 41, 33);
                g.fillRect(5, 182, 25, 23);
                if(canSkill)
                    g.drawImage(shadowImage, 5, 182, 0);
            }
            if(!canMove)
            {
                g.setClip(5, 158, 25, 23);
                g.setColor(148, 41, 33);
                g.fillRect(5, 158, 25, 23);
                if(canSkill)
                    g.drawImage(shadowImage, 5, 158, 0);
            }
            if(canMove && !flagG)
            {
                g.setClip(5, 158, 25, 23);
                g.drawImage(shadowImage, 5, 158, 0);
            }
            if(bonusTaken && !dragging)
            {
                g.setClip(5, 182, 25, 23);
                g.drawImage(shadowImage, 5, 182, 0);
            }
            if(!canSkill)
            {
                g.setClip(5, 134, 25, 23);
                g.setColor(148, 41, 33);
                g.fillRect(5, 134, 25, 23);
                g.drawImage(shadowImage, 5, 134, 0);
                g.setClip(5, 158, 25, 23);
                g.drawImage(shadowImage, 5, 158, 0);
                g.setClip(5, 182, 25, 23);
                g.drawImage(shadowImage, 5, 182, 0);
            }
            // After a level-up the number blinks. It is hidden while animTick / 6 is odd, so in
            // 6-frame halves, until animTick passes 30.
            if(flashA)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 94, 80, keyCancel);
                if(animTick > 30)
                    flashA = false;
            } else
            {
                drawNumber(g, 94, 80, keyCancel);
            }
            if(flashB)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 94, 98, bonus);
                if(animTick > 30)
                    flashB = false;
            } else
            {
                drawNumber(g, 94, 98, bonus);
            }
            if(flashC)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 64, 111, combo2);
                if(animTick > 30)
                    flashC = false;
            } else
            {
                drawNumber(g, 64, 111, combo2);
            }
            if(flashD)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 64, 135, armorLevel);
                if(animTick > 30)
                    flashD = false;
            } else
            {
                drawNumber(g, 64, 135, armorLevel);
            }
            if(flashE)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 64, 159, comboTimer);
                if(animTick > 30)
                    flashE = false;
            } else
            {
                drawNumber(g, 64, 159, comboTimer);
            }
            if(fiveStageDone)
            {
                if(animTick / 6 % 2 == 0)
                    drawNumber(g, 64, 184, fiveStagesCleared);
                if(animTick > 30)
                    fiveStageDone = false;
            } else
            {
                drawNumber(g, 64, 184, fiveStagesCleared);
            }
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            cursorPanel.updateSimple();
            handleKey();
            return;

        // The skill list of screen 13 with the blue points bar, and the cursor driven by cameraY.
        case 17:
            g.setColor(148, 41, 33);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            drawShadowBarLeft(g, 44, 50);
            if(barMaxB > 0)
                drawHealthBarBlue(g, 46, 48, barMaxB, barMaxA);
            gateSprite.drawSprite(g, 0, 0);
            g.setColor(255, 255, 255);
            g.drawLine(4, 59, 171, 59);
            g.drawImage(skillNameImage, 27, 63, 0);
            if(EnemyAi.canSelect)
                g.drawImage(skillRoundImage, 11, 65, 0);
            if(EnemyAi.inGame)
                g.drawImage(skillRoundImage, 11, 80, 0);
            if(EnemyAi.canAttack)
                g.drawImage(skillRoundImage, 11, 95, 0);
            if(EnemyAi.canSpecial)
                g.drawImage(skillRoundImage, 11, 110, 0);
            if(EnemyAi.canAltAttack)
                g.drawImage(skillRoundImage, 11, 125, 0);
            if(EnemyAi.inBattle)
                g.drawImage(skillRoundImage, 11, 140, 0);
            if(dragging)
                g.drawImage(skillRoundImage, 11, 155, 0);
            if(flagG)
                g.drawImage(skillRoundImage, 11, 170, 0);
            cursorPanel.drawSprite(g, 123, 75 + cameraY * 15);
            cursorPanel.updateSimple();
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            return;

        // Description of skill cameraY over the list, with an exit hint. The purchase itself
        // happens on the -7 key in keyPressed.
        case 18:
            g.setColor(148, 41, 33);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            drawShadowBarLeft(g, 44, 50);
            if(barMaxB > 0)
                drawHealthBarBlue(g, 46, 48, barMaxB, barMaxA);
            gateSprite.drawSprite(g, 0, 0);
            g.setColor(255, 255, 255);
            g.drawLine(4, 59, 171, 59);
            g.drawImage(skillNameImage, 27, 63, 0);
            if(EnemyAi.canSelect)
                g.drawImage(skillRoundImage, 11, 65, 0);
            if(EnemyAi.inGame)
                g.drawImage(skillRoundImage, 11, 80, 0);
            if(EnemyAi.canAttack)
                g.drawImage(skillRoundImage, 11, 95, 0);
            if(EnemyAi.canSpecial)
                g.drawImage(skillRoundImage, 11, 110, 0);
            if(EnemyAi.canAltAttack)
                g.drawImage(skillRoundImage, 11, 125, 0);
            if(EnemyAi.inBattle)
                g.drawImage(skillRoundImage, 11, 140, 0);
            if(dragging)
                g.drawImage(skillRoundImage, 11, 155, 0);
            if(flagG)
                g.drawImage(skillRoundImage, 11, 170, 0);
            g.setColor(181, 165, 115);
            g.fillRect(0, screenHeight - 108, screenWidth, 108);
            bottomMenu.drawSprite(g, 0, 61);
            drawTextBlock(g, cameraY, camX);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString("\u63095\u952e\u9000\u51fa", screenWidth / 2, 202, 33);
            g.drawImage(backImage, screenWidth - 25 - 5, screenHeight - 13 - 5, 0);
            handleKey();
            return;

        // Map screen: the cursor position for camY and the place label. While a script runs, both
        // are hidden and only the dialogue line shows.
        case 19:
            g.setColor(148, 41, 33);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            g.setColor(181, 165, 115);
            g.fillRect(0, screenHeight - 42, screenWidth, 42);
            gateSprite.drawSprite(g, 0, 0);
            bottomMenu.drawSprite(g, 0, 69);
            g.drawImage(bigMapImage, 7, 42, 0);
            if(dataStream == null)
            {
                switch(camY)
                {
                case 0:
                    cursorPanel.drawSprite(g, 48, 154);
                    break;

                case 1:
                    cursorPanel.drawSprite(g, 62, 104);
                    break;

                case 2:
                    cursorPanel.drawSprite(g, 92, 145);
                    break;

                case 3:
                    cursorPanel.drawSprite(g, 112, 154);
                    break;

                case 4:
                    cursorPanel.drawSprite(g, 126, 96);
                    break;

                case 5:
                    cursorPanel.drawSprite(g, 132, 120);
                    break;
                }
                drawLabel(g, camY);
            }
            g.setClip(119, 172, 42, 27);
            g.drawImage(effectImages.images[1], 119, 145, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
            }
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // First legend caption over the title picture. The outgoing wipe runs once animTimer
        // reaches 280 or a key locks input, and updateFrame leaves at timer 600.
        case 20:
            g.drawImage(titleImage, 0, (screenHeight - screenWidth) / 2, 0);
            g.setColor(255, 255, 255);
            drawCaption(g, legendText[0]);
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setColor(0, 0, 0);
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            g.fillRect(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
            }
            if(animTimer < 280 && !inputLocked)
                break;
            transitionOut(g, timer / 10);
            scrollRight(g);
            return;

        // Opening dialogue over the title picture inside the cutscene bars; updateFrame pages it
        // every ten frames.
        case 21:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(titleImage, 0, (screenHeight - screenWidth) / 2, 0);
            g.setColor(255, 255, 255);
            drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            return;

        // Intro cutscene. The player and endSprite act as script commands 19 to 21 direct. Once
        // the script has ended (dataStream null), the outgoing wipe plays, and updateFrame loads
        // stage 1 when timer passes 600.
        case 22:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(titleImage, 0, (screenHeight - screenWidth) / 2, 0);
            g.setColor(255, 255, 255);
            if(dataStream != null)
            {
                drawTopBottomBars(g);
                if(autoAdvance)
                    drawTopBottomBars(g);
            }
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(currentPage == 20 && endSprite != null)
                endSprite.drawSpriteMirrored(g, 1, 0);
            if(player != null)
                player.drawSprite(g, 0, 0);
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            if(dataStream == null)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        // Stage 1 intro scene, reached from screen 60; updateFrame returns to screen 3 when its
        // script ends.
        case 23:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(currentPage == 3)
            {
                drawTopBottomBars(g);
                if(dialogText != null)
                    if(dialogOffset == 1)
                    {
                        drawDialogBottom(g, dialogText);
                        return;
                    } else
                    if(dialogOffset == 2)
                    {
                        drawDialogRight(g, dialogText);
                        return;
                    }
            }
            break;

        // Screens 24, 25 and 26 follow the movie scenes of stages 2, 3 and 4. The outgoing wipe
        // starts once blinkCount reaches 3.
        case 24:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(currentPage != 24)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(blinkCount >= 3)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 25:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(currentPage != 26)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(blinkCount >= 3)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 26:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(currentPage != 25)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(blinkCount >= 3)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 27:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(currentPage == 7)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                    return;
                } else
                if(dialogOffset == 2)
                {
                    drawDialogRight(g, dialogText);
                    return;
                }
            break;

        // Second legend caption with the continue arrow shown in a 6-pixel window. updateFrame
        // starts script 1 once the caption has fully scrolled.
        case 28:
            blinkTick++;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(titleImage, 0, (screenHeight - screenWidth) / 2, 0);
            g.setColor(255, 255, 255);
            drawCaption(g, legendText[1]);
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
            {
                g.setClip(screenWidth - 11, screenHeight - 6, 11, 6);
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            } else
            {
                g.setClip(screenWidth - 11, 200, 11, 6);
                g.drawImage(openImage, screenWidth, 206, 40);
            }
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // Screens 29, 36 and 37 hold the player at x 30, y 172 beside endSprite while the incoming
        // wipe plays; updateFrame then loads the matching movie script.
        case 29:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // Screens 31, 32 and 34 show the map during a stage-entry script. When it ends,
        // updateFrame locks input and this paint runs the wipe that leads to the stage load.
        case 31:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(bigMapImage, 7, 42, 0);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(currentPage == 12)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 32:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(bigMapImage, 7, 42, 0);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(currentPage == 13)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        // Scene after stage 6 on black, with the player animation chosen by canMove and
        // bonusTaken; the 5 key ends it.
        case 33:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(!canMove || !bonusTaken)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                    return;
                } else
                if(dialogOffset == 2)
                {
                    drawDialogRight(g, dialogText);
                    return;
                }
            break;

        case 34:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(bigMapImage, 7, 42, 0);
            if(currentPage == 15)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 36:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        case 37:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, -8);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -8);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // Stage 7 opening: alertPanel and the player before play begins. The lower text box uses
        // dialogOffset 3 on this screen.
        case 38:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(alertPanel != null)
                alertPanel.drawSprite(g, 0, 0);
            if(currentPage == 8)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 3)
                {
                    drawDialogBottom(g, dialogText);
                    return;
                } else
                if(dialogOffset == 2)
                {
                    drawDialogRight(g, dialogText);
                    return;
                }
            break;

        case 39:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, -6);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -14);
            if(currentPage == 9)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 3)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        case 40:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, -6);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, 0, -14);
            if(currentPage == 9)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 3)
                {
                    drawDialogBottom(g, dialogText);
                    return;
                } else
                if(dialogOffset == 2)
                {
                    drawDialogRight(g, dialogText);
                    return;
                }
            break;

        case 41:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            player.resetAnimation(22, 0);
            player.posX = 30;
            player.posY = 172;
            player.drawSprite(g, 0, 0);
            if(endSprite != null)
            {
                endSprite.drawSpriteMirrored(g, 0, 0);
                return;
            }
            break;

        // Ending: endSprite alone, with the outgoing wipe once finished is set.
        case 42:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(endSprite != null)
                endSprite.drawSpriteMirrored(g, -2, -8);
            if(currentPage == 10)
                drawTopBottomBars(g);
            if(dialogText != null)
                if(dialogOffset == 1)
                {
                    drawDialogBottom(g, dialogText);
                } else
                {
                    if(dialogOffset == 2)
                        drawDialogRight(g, dialogText);
                }
            if(finished)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        // Entry to screen 33: the same scene while the incoming wipe plays.
        case 50:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(player != null)
                player.drawSprite(g, 0, 0);
            if(!canMove || !bonusTaken)
                drawTopBottomBars(g);
            if(countdownTicks > 0)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // Screens 60, 70 and 80 show the new stage while the incoming wipe runs; 80 also shows the
        // player when frameDelay is 6.
        case 60:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(bgmFlag)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        case 70:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(bgmFlag)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        case 80:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            if(frameDelay == 6)
                player.drawSprite(g, 0, 0);
            if(bgmFlag)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        // New or continue prompt. Choosing runs the outgoing wipe, and updateFrame acts on
        // confirmSelection at timer 600.
        case 90:
            g.setColor(1, 1, 1);
            g.fillRect(11, 84, 153, 94);
            g.setColor(38, 38, 38);
            ally.drawSprite(g, 0, 0);
            drawLevelRow(g, 3, 0, screenHeight - 13);
            drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            if(inputLocked)
            {
                scrollRight(g);
                transitionOut(g, timer / 10);
                return;
            }
            break;
        // First screen: highlightImage centred on white. It may still be null on the first frames,
        // because the thread starts before it loads.
        case 100:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 220);
            if(highlightImage != null)
                g.drawImage(highlightImage, (screenWidth - highlightImage.getWidth()) / 2, (screenHeight - highlightImage.getHeight()) / 2, 0);
            return;

        // Stage-entry confirmation: two icons, with the cursor under the one chosen by boundsW.
        case 110:
            g.setColor(148, 41, 33);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            g.setColor(181, 165, 115);
            g.fillRect(0, screenHeight - 42, screenWidth, 42);
            gateSprite.drawSprite(g, 0, 0);
            bottomMenu.drawSprite(g, 0, 69);
            g.drawImage(bigMapImage, 7, 42, 0);
            drawLevelRow(g, 3, 15, (screenHeight - 42) + 10);
            drawLevelRow(g, 2, 45, (screenHeight - 42) + 10);
            cursorPanel.drawSprite(g, 40 + boundsW * 30, screenHeight);
            g.setClip(119, 172, 42, 27);
            g.drawImage(effectImages.images[1], 119, 145, 0);
            if(inputLocked)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;
        }
    }

    /*
     * This Canvas is driven by its own thread in run(). Most state is static, so it is shared across
     * instances.
     */
    // Draws one 25x13 cell of the vertical icon strip.
    private void drawLevelRow(Graphics graphics, int i, int i1, int i2) {
        graphics.setClip(i1, i2, 25, 13);
        // i counts from 1. Row i is shown by shifting the strip up (i - 1) * 13, so i = 3 draws
        // the strip's third 13-pixel cell at the given spot.
        graphics.drawImage(iconImage, i1, i2 - (i - 1) * 13, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawLabel(Graphics graphics, int i) {
        // Shows one 13-pixel row of the place-name strip in a 49 by 13 window at x 15, y 176. The
        // rows are not in camY order: camY 0 shows row 2, 1 row 1, 2 row 5, 3 row 4 and 4 row 3,
        // counting from 0. Other values draw nothing.
        graphics.setClip(15, screenHeight - 42 + 10, 49, 13);
        switch (i) {
            case 0:
                graphics.drawImage(labelImage, 15, screenHeight - 42 + 10 - 26, 0);
                return;
            case 1:
                graphics.drawImage(labelImage, 15, screenHeight - 42 + 10 - 13, 0);
                return;
            case 2:
                graphics.drawImage(labelImage, 15, screenHeight - 42 + 10 - 65, 0);
                return;
            case 3:
                graphics.drawImage(labelImage, 15, screenHeight - 42 + 10 - 52, 0);
                return;
            case 4:
                graphics.drawImage(labelImage, 15, screenHeight - 42 + 10 - 39, 0);
                break;
            default:
                break;
        }
    }

    // Collects the visible objects and sorts them by their y position for drawing.
    private void createDrawOrder() {
        // Only the entries used last time are cleared. That is enough, because the count restarts
        // at 0 and only entries below it are read.
        for (int i = 0; i < numberEnemy; i++) {
            indexPictureEnemy[i] = 0;
            indexEnemy[i] = null;
        }
        numberEnemy = 0;
        // For these playerAction values the player is ordered by EnemyAi.attackTimer instead of its
        // y. Everything else matches the other branch.
        if (EnemyAi.playerAction != 40 && EnemyAi.playerAction != 41 && EnemyAi.playerAction != 44 && EnemyAi.playerAction != 45
                && EnemyAi.playerAction != 74 && EnemyAi.playerAction != 75) {
            // Scan slots: 0 to 5 allies, 6 the player, 7 the ball, 8 to 13 enemies, and 14 matches
            // nothing. The ball and enemies are keyed by y + 125, so they paint over sprites
            // standing up to 125 pixels lower.
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i < allies.length) {
                    if (allies[i] != null) {
                        indexPictureEnemy[numberEnemy] = (short) allies[i].posY;
                        indexEnemy[numberEnemy] = allies[i];
                        numberEnemy++;
                    }
                } else if (i == allies.length) {
                    indexPictureEnemy[numberEnemy] = (short) player.posY;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                } else if (i == allies.length + 1) {
                    if (bulletSprite2 != null) {
                        indexPictureEnemy[numberEnemy] = (short) (bulletSprite2.posY + 125);
                        indexEnemy[numberEnemy] = bulletSprite2;
                        numberEnemy++;
                    }
                } else if (i < enemies.length + allies.length + 1 + 1 && enemies[i - allies.length - 1 - 1] != null) {
                    indexPictureEnemy[numberEnemy] = (short) (enemies[i - allies.length - 1 - 1].posY + 125);
                    indexEnemy[numberEnemy] = enemies[i - allies.length - 1 - 1];
                    numberEnemy++;
                }
            }
        } else {
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i < allies.length) {
                    if (allies[i] != null) {
                        indexPictureEnemy[numberEnemy] = (short) allies[i].posY;
                        indexEnemy[numberEnemy] = allies[i];
                        numberEnemy++;
                    }
                } else if (i == allies.length) {
                    indexPictureEnemy[numberEnemy] = (short) EnemyAi.attackTimer;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                } else if (i == allies.length + 1) {
                    if (bulletSprite2 != null) {
                        indexPictureEnemy[numberEnemy] = (short) (bulletSprite2.posY + 125);
                        indexEnemy[numberEnemy] = bulletSprite2;
                        numberEnemy++;
                    }
                } else if (i < enemies.length + allies.length + 1 + 1 && enemies[i - allies.length - 1 - 1] != null) {
                    indexPictureEnemy[numberEnemy] = (short) (enemies[i - allies.length - 1 - 1].posY + 125);
                    indexEnemy[numberEnemy] = enemies[i - allies.length - 1 - 1];
                    numberEnemy++;
                }
            }
        }
        // Sorts ascending by key so lower sprites paint later and in front. For each i, it swaps
        // in every later entry whose key is not above the key at i; a key of -1 at position i is
        // left where it is.
        for (int i = 0; i < numberEnemy; i++) {
            for (int i1 = i; i1 < numberEnemy; i1++) {
                if (indexPictureEnemy[i] >= indexPictureEnemy[i1] && indexPictureEnemy[i] != -1) {
                    short s1 = indexPictureEnemy[i1];
                    Object o1 = indexEnemy[i1];
                    indexPictureEnemy[i1] = indexPictureEnemy[i];
                    indexEnemy[i1] = indexEnemy[i];
                    indexPictureEnemy[i] = s1;
                    indexEnemy[i] = o1;
                }
            }
        }
    }

    // Collects the rival and the player and sorts them by their y position for drawing.
    private void createNearestObject() {
        for (int i = 0; i < numberEnemy; i++) {
            indexPictureEnemy[i] = 0;
            indexEnemy[i] = null;
        }
        numberEnemy = 0;
        // Same draw-order rule with only alertPanel, when present, and the player. During the
        // listed playerAction values the player's key is EnemyAi.attackTimer instead of its y.
        if (EnemyAi.playerAction != 40 && EnemyAi.playerAction != 41 && EnemyAi.playerAction != 44 && EnemyAi.playerAction != 45
                && EnemyAi.playerAction != 74 && EnemyAi.playerAction != 75) {
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i == 0) {
                    if (alertPanel != null) {
                        indexPictureEnemy[numberEnemy] = (short) alertPanel.posY;
                        indexEnemy[numberEnemy] = alertPanel;
                        numberEnemy++;
                    }
                } else if (i == 1) {
                    indexPictureEnemy[numberEnemy] = (short) player.posY;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                }
            }
        } else {
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i == 0) {
                    if (alertPanel != null) {
                        indexPictureEnemy[numberEnemy] = (short) alertPanel.posY;
                        indexEnemy[numberEnemy] = alertPanel;
                        numberEnemy++;
                    }
                } else if (i == 1) {
                    indexPictureEnemy[numberEnemy] = (short) EnemyAi.attackTimer;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                }
            }
        }
        for (int i = 0; i < numberEnemy; i++) {
            for (int i1 = i; i1 < numberEnemy; i1++) {
                if (indexPictureEnemy[i] >= indexPictureEnemy[i1] && indexPictureEnemy[i] != -1) {
                    short s1 = indexPictureEnemy[i1];
                    Object o1 = indexEnemy[i1];
                    indexPictureEnemy[i1] = indexPictureEnemy[i];
                    indexEnemy[i1] = indexEnemy[i];
                    indexPictureEnemy[i] = s1;
                    indexEnemy[i] = o1;
                }
            }
        }
    }

    private void paintScene(Graphics graphics) {
        // Three layouts: hint mode during play (ending in paintWorldDiz), camera move (busy2), and
        // plain play. Inside the first and last, stage 7 (frameDelay 7) has its own grid-attack
        // layout. The hint and plain layouts draw the same layers, except that only the plain one
        // advances the ball with updateBall.
        if (flagD && gameStarted && !allowHit && !busy2) {
            if (frameDelay == 7) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                paintBackground(graphics);
                paintGround(graphics);
                // Grid-attack layers in order: the grid during busy, the blinking cells during
                // flagC, alertPanel and the player in y order, pickups, the rising light during
                // busy, and the attack sprites during flagA.
                if (busy) {
                    renderGrid(graphics);
                }
                if (flagC) {
                    renderCells(graphics);
                }
                createNearestObject();
                for (int i = 0; i < numberEnemy; i++) {
                    if (indexEnemy[i] != null && indexEnemy[i].equals(alertPanel) && !hideHud) {
                        enemyAi.renderNear(graphics);
                    }
                    if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                        enemyAi.drawEffects(graphics, 0);
                    }
                }
                for (int i = 0; i < enemyData.length; i++) {
                    if (enemyData[i][0] == 1) {
                        drawEnemyTrail(graphics, i, 0);
                    }
                }
                if (busy) {
                    renderOverlay(graphics);
                }
                if (flagA) {
                    renderScene(graphics);
                }
                paintSelectInfo(graphics);
                paintSelectyInfo(graphics);
                paintPanel(graphics);
                paintPanelType2(graphics);
                paintWorldDiz(graphics);
                return;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(graphics);
            paintGround(graphics);
            // Layers from back to front: birds, barrier targets, then enemies, their effects, the
            // player and the ball in y order, then actors, markers, pickups, projectiles, and the
            // HUD on top.
            for (int i = 0; i < EnemyAi.drawEnemy.length; i++) {
                if (EnemyAi.drawEnemy[i]) {
                    enemyAi.renderBird(graphics, i);
                }
            }
            createDrawOrder();
            if (barrierTable != null) {
                for (int i = 0; i < barrierSprites.length; i++) {
                    if (barrierSprites[i] != null) {
                        enemyAi.renderTarget(graphics, i);
                    }
                }
            }
            for (int i = 0; i < numberEnemy; i++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    if (indexEnemy[i] != null) {
                        if (i1 < allies.length && indexEnemy[i].equals(allies[i1]) && allies[i1] != null) {
                            enemyAi.renderEnemy(graphics, i1);
                        }
                        if (i1 < enemies.length && indexEnemy[i].equals(enemies[i1]) && enemies[i1] != null && EnemyAi.invader[i1]) {
                            enemyAi.renderBirdDying(graphics, i1);
                        }
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                    enemyAi.drawEffects(graphics, 0);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(bulletSprite2)) {
                    enemyAi.renderBall(graphics);
                }
            }
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    enemyAi.renderWall(graphics, i);
                }
            }
            paintSelectInfo(graphics);
            paintInfo(graphics);
            for (int i = 0; i < EnemyAi.entryPoint.length; i++) {
                if (EnemyAi.entryPoint[i]) {
                    positionInfo(graphics, i);
                }
            }
            for (int i = 0; i < enemyData.length; i++) {
                if (enemyData[i][0] == 1) {
                    drawEnemyTrail(graphics, i, 0);
                }
            }
            for (int i = 0; i < timeWorld.length; i++) {
                if (timeWorld[i]) {
                    radar(graphics, i);
                }
            }
            // Blinks flashImage on every third frame for about 30 frames after resetBattle sets
            // flashing.
            if (flashing && !flashDone) {
                timerFlashTarget++;
                if (timerFlashTarget > 30) {
                    flashDone = true;
                    timerFlashTarget = 0;
                }
                if (timerFlashTarget % 3 == 0) {
                    graphics.setClip(146, 84, 24, 14);
                    graphics.drawImage(flashImage, 146, 84, 0);
                }
            }
            if (!allowHit) {
                paintPanel(graphics);
                paintTimerMove(graphics);
            }
            paintWorldDiz(graphics);
            return;
        }
        if (busy2) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(graphics);
            paintGround(graphics);
            createDrawOrder();
            if (barrierTable != null) {
                for (int i = 0; i < barrierSprites.length; i++) {
                    if (barrierSprites[i] != null) {
                        enemyAi.renderTarget(graphics, i);
                    }
                }
            }
            for (int i = 0; i < numberEnemy; i++) {
                for (int i1 = 0; i1 < barrierSprites.length; i1++) {
                    if (indexEnemy[i] != null && i1 < allies.length && indexEnemy[i].equals(allies[i1]) && allies[i1] != null) {
                        enemyAi.renderEnemy(graphics, i1);
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player) && !busy4) {
                    // Offsetting by cameraX - cameraShift keeps the player and pickups where they
                    // were on screen while the camera moves away and back.
                    enemyAi.drawEffects(graphics, Sprite.cameraX - cameraShift);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(bulletSprite2)) {
                    enemyAi.renderBall(graphics);
                }
            }
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    enemyAi.renderWall(graphics, i);
                }
            }
            paintSelectInfo(graphics);
            for (int i = 0; i < EnemyAi.entryPoint.length; i++) {
                if (EnemyAi.entryPoint[i]) {
                    positionInfo(graphics, i);
                }
            }
            for (int i = 0; i < enemyData.length; i++) {
                if (enemyData[i][0] == 1) {
                    drawEnemyTrail(graphics, i, Sprite.cameraX - cameraShift);
                }
            }
            return;
        }
        if (gameStarted) {
            if (frameDelay == 7) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                paintBackground(graphics);
                paintGround(graphics);
                if (busy) {
                    renderGrid(graphics);
                }
                if (flagC) {
                    renderCells(graphics);
                }
                createNearestObject();
                for (int i = 0; i < numberEnemy; i++) {
                    if (indexEnemy[i] != null && indexEnemy[i].equals(alertPanel) && !hideHud) {
                        enemyAi.renderNear(graphics);
                    }
                    if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                        enemyAi.drawEffects(graphics, 0);
                    }
                }
                for (int i = 0; i < enemyData.length; i++) {
                    if (enemyData[i][0] == 1) {
                        drawEnemyTrail(graphics, i, 0);
                    }
                }
                if (busy) {
                    renderOverlay(graphics);
                }
                if (flagA) {
                    renderScene(graphics);
                }
                paintSelectInfo(graphics);
                paintSelectyInfo(graphics);
                paintPanel(graphics);
                paintPanelType2(graphics);
                return;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(graphics);
            paintGround(graphics);
            for (int i = 0; i < EnemyAi.drawEnemy.length; i++) {
                if (EnemyAi.drawEnemy[i]) {
                    enemyAi.renderBird(graphics, i);
                }
            }
            createDrawOrder();
            if (barrierTable != null) {
                for (int i = 0; i < barrierSprites.length; i++) {
                    if (barrierSprites[i] != null) {
                        enemyAi.renderTarget(graphics, i);
                    }
                }
            }
            for (int i = 0; i < numberEnemy; i++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    if (indexEnemy[i] != null) {
                        if (i1 < allies.length && indexEnemy[i].equals(allies[i1]) && allies[i1] != null) {
                            enemyAi.renderEnemy(graphics, i1);
                        }
                        if (i1 < enemies.length && indexEnemy[i].equals(enemies[i1]) && enemies[i1] != null && EnemyAi.invader[i1]) {
                            enemyAi.renderBirdDying(graphics, i1);
                        }
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                    enemyAi.drawEffects(graphics, 0);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(bulletSprite2)) {
                    enemyAi.renderBall(graphics);
                    // updateBall runs from paint, so the ball advances only on frames drawn
                    // through this layout.
                    enemyAi.updateBall();
                }
            }
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    enemyAi.renderWall(graphics, i);
                }
            }
            paintSelectInfo(graphics);
            paintInfo(graphics);
            for (int i = 0; i < EnemyAi.entryPoint.length; i++) {
                if (EnemyAi.entryPoint[i]) {
                    positionInfo(graphics, i);
                }
            }
            for (int i = 0; i < enemyData.length; i++) {
                if (enemyData[i][0] == 1) {
                    drawEnemyTrail(graphics, i, 0);
                }
            }
            for (int i = 0; i < timeWorld.length; i++) {
                if (timeWorld[i]) {
                    radar(graphics, i);
                }
            }
            if (flashing && !flashDone) {
                timerFlashTarget++;
                if (timerFlashTarget > 30) {
                    flashDone = true;
                    timerFlashTarget = 0;
                }
                if (timerFlashTarget % 3 == 0) {
                    graphics.setClip(146, 84, 24, 14);
                    graphics.drawImage(flashImage, 146, 84, 0);
                }
            }
            if (!allowHit) {
                paintPanel(graphics);
                paintTimerMove(graphics);
            }
        }
    }

    // Shows the first pending hint message; clears gameStarted once none is left.
    private void paintWorldDiz(Graphics graphics) {
        // The order of these checks sets hint priority. Each hint pairs an unlocked flag with a
        // seen flag, and the first unlocked, unseen pair wins. keyPressed sets the seen flag after
        // the last page, so the next frame shows the next hint or clears flagD.
        if (flagD) {
            if (EnemyAi.canSelect && !EnemyAi.inLoading) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[0]);
                active = true;
                return;
            }
            if (EnemyAi.inGame && !EnemyAi.hasTimer) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[1]);
                active = true;
                return;
            }
            if (EnemyAi.canAttack && !EnemyAi.inTransition) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[2]);
                active = true;
                return;
            }
            if (EnemyAi.canSpecial && !EnemyAi.inDialog) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[3]);
                active = true;
                return;
            }
            if (EnemyAi.canAltAttack && !EnemyAi.inConfirm) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[4]);
                active = true;
                return;
            }
            if (EnemyAi.inBattle && !EnemyAi.hasSave) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[5]);
                active = true;
                return;
            }
            if (EnemyAi.canSkill && !EnemyAi.hasMusic) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[6]);
                active = true;
                return;
            }
            if (EnemyAi.canBuild && !EnemyAi.hasHighScore) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[7]);
                active = true;
                return;
            }
            if (EnemyAi.isLocked && !EnemyAi.isHeld) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[8]);
                active = true;
                return;
            }
            if (EnemyAi.isLanded && !EnemyAi.isClearing) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[9]);
                active = true;
                return;
            }
            if (EnemyAi.isSpawning && !EnemyAi.isGameOver) {
                drawHintFrame(graphics);
                drawDialogLeft(graphics, hintTexts[10]);
                active = true;
                return;
            }
            flagD = false;
        }
    }

    private void paintPanelType2(Graphics graphics) {
        graphics.setClip(0, 171, screenWidth, 50);
        if (EnemyAi.enemyVisable) {
            // The bar stays up for 21 frames after EnemyAi.enemyVisable is set; then delay wraps
            // to 0 and the flag is cleared.
            delay++;
            if (delay > 20) {
                delay = 0;
                EnemyAi.enemyVisable = false;
            }
            // Half the stat is the bar's full length. A score above half fills the red bar, and
            // the blue bar shows the excess: lastScore 100 with bestScore 70 gives red 50/50 and
            // blue 20/50.
            if (EnemyAi.bestScore > EnemyAi.lastScore / 2) {
                drawShadowBarLeft(graphics, 103, 198);
                drawHealthBarRed(graphics, 105, 196, EnemyAi.lastScore / 2, EnemyAi.lastScore / 2);
                drawHealthBarBlue(graphics, 105, 196, EnemyAi.bestScore - EnemyAi.lastScore / 2, EnemyAi.lastScore / 2);
                return;
            }
            drawShadowBarLeft(graphics, 103, 198);
            drawHealthBarRed(graphics, 105, 196, EnemyAi.bestScore, EnemyAi.lastScore / 2);
        }
    }

    private void paintTimerMove(Graphics graphics) {
        graphics.setClip(0, 171, screenWidth, 50);
        // For each enemy flagged in enemyInvade, shows its health over cellCounts in the lower
        // panel for 21 frames, then clears the flag. All flagged enemies draw into the same spot,
        // so the highest index ends on top.
        for (int i = 0; i < EnemyAi.enemyInvade.length; i++) {
            if (EnemyAi.enemyInvade[i]) {
                timerTimeMove[i]++;
                if (timerTimeMove[i] > 20) {
                    timerTimeMove[i] = 0;
                    EnemyAi.enemyInvade[i] = false;
                }
                if (EnemyAi.enemyHealth[i] > 0) {
                    drawShadowBarLeft(graphics, 103, 198);
                    drawHealthBarRed(graphics, 105, 196, EnemyAi.enemyHealth[i], EnemyAi.cellCounts[i]);
                }
            }
        }
    }

    private void paintPanel(Graphics graphics) {
        // Top-left HUD: the first 40 by 27 pixels of effectImages.images[1], with the red and blue
        // bars beside it. An empty bar is skipped rather than drawn at zero length.
        graphics.setClip(0, 0, 40, 27);
        graphics.drawImage(effectImages.images[1], 0, 0, 0);
        graphics.setClip(0, 0, 174, 27);
        drawShadowBarLeft(graphics, 45, 5);
        drawShadowBarLeft(graphics, 45, 15);
        if (barValueB > 0) {
            drawHealthBarRed(graphics, 47, 3, barValueB, barValueA);
        }
        if (barMaxB > 0) {
            drawHealthBarBlue(graphics, 47, 13, barMaxB, barMaxA);
        }
    }

    private void positionInfo(Graphics graphics, int i) {
        // Draws effectsSprite once above the enemy in slot i, 5 pixels left and 30 up in screen
        // terms, then clears the request, so a marker lasts one frame per request.
        if (EnemyAi.entryPoint[i]) {
            effectsSprite.posX = allies[i].posX + Sprite.cameraX - 5;
            effectsSprite.posY = allies[i].posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.entryPoint[i] = false;
        }
    }

    private void paintSelectyInfo(Graphics graphics) {
        // The same one-frame marker above alertPanel.
        if (EnemyAi.description2) {
            effectsSprite.posX = alertPanel.posX + Sprite.cameraX - 5;
            effectsSprite.posY = alertPanel.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description2 = false;
        }
    }

    private void paintInfo(Graphics graphics) {
        // Marker above the player, 40 pixels to the right, unlike paintSelectInfo, which places it
        // 5 pixels to the left.
        if (EnemyAi.description1) {
            effectsSprite.posX = player.posX + 40;
            effectsSprite.posY = player.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description1 = false;
        }
    }

    private void paintSelectInfo(Graphics graphics) {
        // One-frame marker 5 pixels left of and 30 above the player, cleared after drawing.
        if (EnemyAi.description0) {
            effectsSprite.posX = player.posX - 5;
            effectsSprite.posY = player.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description0 = false;
        }
    }

    private void paintBackground(Graphics graphics) {
        // For these playerAction values the background is plain black and no image is drawn.
        if (EnemyAi.playerAction == 78 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 80 || EnemyAi.playerAction == 81
                || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 50 || EnemyAi.playerAction == 51
                || EnemyAi.playerAction == 70 || EnemyAi.playerAction == 71) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        // Stage 7 tiles the background across backgroundWidth with every even tile mirrored
        // (transform 2 is TRANS_MIRROR) so neighbouring edges match, then draws the crystal sprite
        // at 0 and 188. Tile x is i * width plus the camera and shake offsets; a width that does
        // not divide backgroundWidth leaves the remainder undrawn.
        if (frameDelay == 7) {
            for (int i = 0; i < backgroundWidth / backgroundImage.getWidth(); i++) {
                if (i % 2 == 0) {
                    graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 2, (i * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, Sprite.cameraY + cameraOffsetY, 0);
                } else {
                    graphics.drawImage(backgroundImage, (i * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, Sprite.cameraY + cameraOffsetY, 0);
                }
            }
            bottomBar.drawSpriteFlipped(graphics, 0, 0);
            bottomBar.drawSpriteFlipped(graphics, 188, 0);
            bottomBar.updateSimple();
        } else if (frameDelay == 2) {
            // Stage 2 also tiles the background, but skips tiles starting more than one screen
            // width off either side.
            for (int i2 = 0; i2 < backgroundWidth / backgroundImage.getWidth(); i2++) {
                if (((i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX >= (-screenWidth) && ((i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX <= screenWidth) {
                    graphics.drawImage(backgroundImage, (i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, Sprite.cameraY + cameraOffsetY, 0);
                }
            }
        } else {
            // Other stages use a single background image that moves only with the shake offsets.
            graphics.drawImage(backgroundImage, cameraOffsetX, cameraOffsetY, 0);
        }
    }

    private void paintGround(Graphics graphics) {
        // Floor tiles run along backgroundHeight. Stage 7 mirrors every other tile, stages 3 and 4
        // raise the floor 7 pixels, and others draw normally. Tiles starting left of -88 or right
        // of the screen are skipped.
        for (int i = 0; i < backgroundWidth / floorWidth; i++) {
            if (frameDelay == 7) {
                if (i % 2 == 0) {
                    graphics.drawRegion(floorImage, 0, 0, floorWidth, floorImage.getHeight(), 2, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, backgroundHeight + Sprite.cameraY + cameraOffsetY, 0);
                } else {
                    graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, backgroundHeight + Sprite.cameraY + cameraOffsetY, 0);
                }
            } else if (frameDelay == 3 || frameDelay == 4) {
                if (((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX >= (-88) && ((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX <= screenWidth) {
                    graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, (backgroundHeight + Sprite.cameraY) + cameraOffsetY + (-7), 0);
                }
            } else if (((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX >= (-88) && ((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX <= screenWidth) {
                graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, backgroundHeight + Sprite.cameraY + cameraOffsetY, 0);
            }
            // When ground1Image is loaded (stages 1, 5 and 6), each loop step also places ground1
            // at i * (ground1Width + ground2Width) and ground2 5 pixels after it, each raised by
            // its own height. The loop count comes from floorWidth, so the decorations extend only
            // that many steps.
            if (ground1Image != null) {
                if (((i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX >= (-88) && ((i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY) + cameraOffsetX <= screenWidth) {
                    graphics.drawImage(ground1Image, (i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, (backgroundHeight - coins) + Sprite.cameraY + cameraOffsetY, 0);
                }
                if ((((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5) + cameraOffsetX >= (-88) && (((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5) + cameraOffsetX <= screenWidth) {
                    graphics.drawImage(ground2Image, ((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5 + cameraOffsetX, (backgroundHeight - combo) + Sprite.cameraY + cameraOffsetY, 0);
                }
            }
        }
    }

    public final void run() {
        boolean running = true;
        // The inner loop is the game loop. After it ends, the outer loop keeps going until
        // exitRequested is set.
        while (running) {
            while (gameRunning) {
                try {
                    long currentTimeMillis2 = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    // Sleeps the rest of an 80 ms frame, about 12.5 frames per second; a slower
                    // frame runs the next one immediately. Exceptions are printed and the loop
                    // carries on.
                    int currentTimeMillis3 = (int) (System.currentTimeMillis() - currentTimeMillis2);
                    if (currentTimeMillis3 < 80) {
                        Thread.sleep(80 - currentTimeMillis3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (exitRequested) {
                running = false;
                GameMIDlet.instance.quit();
            }
        }
    }

    /**
     * Reads i bytes as a little-endian integer. The first byte is masked to 0 to 255, but later
     * bytes are sign-extended before shifting, so 0x34, 0x12 give 0x1234 (4660) while 0x00, 0x80
     * give -32768. At end of stream, read fills nothing and the result is 0; any exception, such
     * as a null stream, gives -1.
     */
    public final int readLittleEndianInt(InputStream inputStream, int i) {
        byte[] bArr = new byte[i];
        try {
            inputStream.read(bArr, 0, i);
            int i2 = bArr[0] & 255;
            for (int i3 = 1; i3 < i; i3++) {
                i2 += bArr[i3] << (i3 * 8);
            }
            return i2;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the next byte as a signed value, 0 at end of stream (the array stays zero), or -1 on
     * an exception.
     */
    public final byte readByte(InputStream inputStream) {
        byte[] bArr = new byte[1];
        try {
            inputStream.read(bArr, 0, 1);
            return bArr[0];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens script resource /sc plus i and positions it at entry b. It skips b two-byte table
     * entries, reads the next little-endian offset and skips that many more bytes. For b 0 and a
     * first entry of 40, reading starts at byte 42. A missing resource leaves dataStream null,
     * which screens treat as a finished script.
     */
    public final void loadScript(byte b, int i) {
        System.out.println("load script");
        this.dataStream = getClass().getResourceAsStream(new StringBuffer().append("/sc").append(i).toString());
        try {
            this.dataStream.skip(b * 2);
            this.dataStream.skip(readLittleEndianInt(this.dataStream, 2));
        } catch (Exception e) {
        }
    }

    /**
     * Reads one modified-UTF-8 string preceded by a 2-byte big-endian length, so text lengths are
     * big-endian while command numbers are little-endian. A fresh DataInputStream per call works
     * because DataInputStream does not read ahead. Returns null on any failure.
     */
    public final String readString(InputStream inputStream) {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            return dataInputStream.readUTF();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Script command 101: closes the stream and drops the line and the read lock. dataStream
     * becoming null is the signal many screens wait for before moving on.
     */
    private void clear() {
        try {
            this.dataStream.close();
            this.dataStream = null;
            this.dialogText = null;
            isInputLocked = false;
        } catch (Exception e) {
        }
        System.gc();
    }

  /**
   * Builds stage stageId. It refills health (except on stage 6), derives speeds, loads images,
   * tables and sprites, calls shake() between steps to paint the loading bar, and chooses the
   * first screen. Stage 7 has its own path.
   */
  private void loadStage(int stageId) {
    if (stageId != 6) {
      barValueB = barValueA;
    }
    keySkill1 = baseSpeed + 5;
    keySkill2 = baseSpeed + 10;
    jumpStep = baseJump + 5;

    // stage 7 keeps images that are already loaded
    if (stageId == 7) {
      // shake(n) paints seven loading frames with animFrame from n to n + 6, so the calls from 0
      // to 93 move the bar up to 99 percent.
      shake(0);
      Sprite.cameraY = 0;
      this.flashing = false;
      this.flashDone = false;

      if (fadeEnabled) {
        flagD = true;
      }
      frameDelay = stageId;
      shake(7);
      shake(14);
      try {
        // This path loads only what is still null, so whatever the last reset kept is reused.
        if (this.backgroundImage == null) {
          this.backgroundImage = Image.createImage("/background_" + stageId + ".png");
        }

        if (this.floorImage == null) {
          this.floorImage = Image.createImage("/floor_" + stageId + ".png");
        }

        if (cellImage == null) {
          cellImage = Image.createImage("/shadow1.png");
        }
        shake(21);
        if (shadow2Image == null) {
          shadow2Image = Image.createImage("/shadow2.png");
        }
        if (this.skillNameImage == null) {
          this.skillNameImage = Image.createImage("/skillname.png");
        }
        if (this.skillRoundImage == null) {
          this.skillRoundImage = Image.createImage("/skillround.png");
        }
        if (this.bigMapImage == null) {
          this.bigMapImage = Image.createImage("/bigmap.png");
        }
        shake(28);
        if (this.labelImage == null) {
          this.labelImage = Image.createImage("/bigmapname.png");
        }
        if (this.numberImage == null) {
          this.numberImage = Image.createImage("/num.png");
        }
        if (this.shadowImage == null) {
          this.shadowImage = Image.createImage("/shadow.png");
        }
        if (dialogFrame == null) {
          dialogFrame = Image.createImage("/pointright.png");
        }
        if (cursorIcon == null) {
          cursorIcon = Image.createImage("/pointleft.png");
        }
        shake(35);
        if (dragImage == null) {
          dragImage = Image.createImage("/pointraiden.png");
        }
        if (this.ballImage == null) {
          this.ballImage = Image.createImage("/spriteball.png");
        }
        if (this.openImage == null) {
          this.openImage = Image.createImage("/open.png");
        }

      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }

      shake(42);

      floorWidth = this.floorImage.getWidth();
      backgroundHeight = this.backgroundImage.getHeight();
      shake(49);

      EnemyAi.facingLeft = true;
      shake(56);

      loadAnim();
      loadBoss();
      loadCrystal();
      loadLightball();
      shake(63);

      initBossBullets();
      initBullets();
      initBossSprite();
      initPlayers();
      shake(70);

      player.posX = 50;
      player.posY = 174;
      shake(77);

      initAllies();
      initShot();
      initTower();
      EnemyAi.initBattle();
      shake(84);

      this.gameStarted = true;
      fadeStep = 0;
      // Stage 7 is 344 pixels wide. worldEndX of 344 minus the screen width, -168, lets the camera
      // scroll 168 pixels.
      backgroundWidth = 344;
      Sprite.worldStartX = 0;
      Sprite.worldEndX = -344 + screenWidth;
      allowHit = true;
      inputLocked = false;
      // Opening script 8 plays on screen 38, and allowHit stays true until it ends and screen 3
      // takes over.
      loadScript((byte) 0, 8);
      loadImage(19);
      this.bgmFlag = true;
      this.countdownTicks = 600;

      System.gc();

      screenState = 38;

      // Mode images: heroB slots 8 and 13 serve altSprite mode, 16 canSkill, 9 canBuild, and 17
      // the enabled mode in general. The other sets are nulled and the heap collected before the
      // needed one loads, so only one set stays in memory.
      if ((EnemyAi.enabled) && (EnemyAi.canSkill) && (heroB.images[16] == null)) {
        heroB.images[8] = null;
        heroB.images[13] = null;
        heroB.images[9] = null;
        System.gc();
        loadImage(16);
        if (heroB.images[17] == null) {
          loadImage(17);
        }
      }
      if ((!EnemyAi.enabled) || (!EnemyAi.canBuild) || (heroB.images[9] != null))
      {
        if ((EnemyAi.enabled) && (!EnemyAi.canBuild) && (!EnemyAi.canSkill)) {
          heroB.images[8] = null;
          heroB.images[13] = null;

          if (heroB.images[17] == null) {
            loadImage(17);
          }
        }
      }
      else {
        heroB.images[8] = null;
        heroB.images[13] = null;
        heroB.images[16] = null;
        System.gc();
        loadImage(9);
        if (heroB.images[17] == null) {
          loadImage(17);
        }
      }
      shake(93);
      this.animFrame = 1;
      fadingOut = false;

      return;
    }
    frameDelay = stageId;

    shake(0);
    Sprite.cameraY = 0;
    // resetThreshold stays at 100 until the first exit row fires.
    this.resetThreshold = 100;
    this.flashing = false;
    this.flashDone = false;

    if ((fadeEnabled) && (stageId != 6)) {
      flagD = true;
    }
    shake(7);

    inputLocked = false;

    // stage 6 reuses the images of stage 5
    if (stageId == 6) {
      stageId = 5;
    }

    EnemyAi.facingLeft = true;
    hasType0 = false;
    hasType1 = false;
    hasType2 = false;
    // Uses frameDelay, not stageId, because stageId may have just been changed from 6 to 5.
    levelTable[(frameDelay - 1)][1] = 1;
    shake(14);
    try {
      this.backgroundImage = Image.createImage("/background_" + stageId + ".png");
      this.floorImage = Image.createImage("/floor_" + stageId + ".png");
      // Ground decorations exist only for stage 1 and the shared stage 5 images, so stage 6 gets
      // them too.
      if ((stageId == 1) || (stageId == 5)) {
        this.ground1Image = Image.createImage("/ground1_" + stageId + ".png");
        this.ground2Image = Image.createImage("/ground2_" + stageId + ".png");
      }

      shake(21);
      this.ballImage = Image.createImage("/spriteball.png");
      cellImage = Image.createImage("/shadow1.png");
      shadow2Image = Image.createImage("/shadow2.png");
      this.blipImage = Image.createImage("/bloodball.png");
      this.flashImage = Image.createImage("/passtip1.png");
      dialogFrame = Image.createImage("/pointright.png");
      cursorIcon = Image.createImage("/pointleft.png");
      shake(28);
      dragImage = Image.createImage("/pointraiden.png");
      this.shadowImage = Image.createImage("/shadow.png");
      if (this.skillNameImage == null) {
        this.skillNameImage = Image.createImage("/skillname.png");
      }

      shake(35);
      if (this.skillRoundImage == null) {
        this.skillRoundImage = Image.createImage("/skillround.png");
      }
      if (this.bigMapImage == null) {
        this.bigMapImage = Image.createImage("/bigmap.png");
      }
      if (this.labelImage == null) {
        this.labelImage = Image.createImage("/bigmapname.png");
      }
      if (this.numberImage == null) {
        this.numberImage = Image.createImage("/num.png");
      }

      this.openImage = Image.createImage("/open.png");
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }

    shake(42);

    if (this.floorImage != null) {
      floorWidth = this.floorImage.getWidth();
    }

    if (this.ground1Image != null) {
      ground1Width = this.ground1Image.getWidth();
      coins = this.ground1Image.getHeight();
      ground2Width = this.ground2Image.getWidth();
      combo = this.ground2Image.getHeight();
    }
    if (this.backgroundImage != null) {
      backgroundHeight = this.backgroundImage.getHeight();
    }
    shake(49);

    // Reads the five tables for frameDelay, then flags which enemy sheets the spawn table needs.
    loadLevelData(frameDelay);
    for (int i = 0; i < enemySpawnTable.length; i++) {
      if (enemySpawnTable[i][6] == 0) {
        hasType0 = true;
      }
      if (enemySpawnTable[i][6] == 1) {
        hasType1 = true;
      }
      if ((enemySpawnTable[i][6] == 2) || (enemySpawnTable[i][6] == 3)) {
        hasType2 = true;
      }
    }
    loadAnim();
    // All barrier rows spawn at once. barrierTable stays null when the resource has no tag 2
    // block.
    if (barrierTable != null) {
      loadBarrier();
      for (int i = 0; i < barrierTable.length; i++) {
        spawnBarrier(i);
      }
    }
    shake(56);

    if (hasType0) {
      loadEnemy1();
    }
    if (hasType1) {
      loadEnemy2();
    }
    if (hasType2) {
      loadEnemy3();
    }
    shake(63);

    initPlayers();
    player.posX = 50;
    player.posY = 174;
    initAllies();
    shake(70);

    if (hasType2) {
      initBulletSprite2();
    }
    shake(77);

    this.gameStarted = true;
    fadeStep = 0;
    // Stage width is the trigger x plus five screen widths, so stage 1 is 2500 + 880 = 3380
    // pixels.
    backgroundWidth = levelTable[(frameDelay - 1)][2] + screenWidth * 5;
    this.bgmFlag = true;
    this.countdownTicks = 600;
    allowHit = true;

    shake(84);
    // First visits of stages 1 and 5 play an entry script (3 or 7) through screens 60 and 70.
    // Later visits, other stages and stage 6 go through 80 straight to play. Stage 6 also clears
    // allowHit so play is not held for a script.
    switch (frameDelay)
    {
      case 1:
        if (this.boardLocked) {
          screenState = 80;
        }
        else {
          loadScript((byte) 0, 3);
          screenState = 60;
          this.currentPage = 19;
        }
        break;
      case 2:
        screenState = 80;
        break;
      case 3:
        screenState = 80;
        break;
      case 4:
        screenState = 80;
        break;
      case 5:
        if (this.eventD) {
          screenState = 80;
        }
        else {
          loadScript((byte) 0, 7);
          screenState = 70;
          this.currentPage = 21;
        }
        break;
      case 6:
        player.resetAnimation(22, 0);
        allowHit = false;
        screenState = 80;
        break;
      default:
        break;
    }

    if ((EnemyAi.altSprite) && (heroB.images[8] == null) && (heroB.images[13] == null))
    {

      heroB.images[9] = null;
      heroB.images[16] = null;
      heroB.images[17] = null;
      System.gc();
      loadImage(8);
      loadImage(13);
    }
    if ((EnemyAi.enabled) && (EnemyAi.canSkill) && (heroB.images[16] == null)) {
      heroB.images[8] = null;
      heroB.images[13] = null;
      heroB.images[9] = null;
      System.gc();
      loadImage(16);
      if (heroB.images[17] == null) {
        loadImage(17);
      }
    }
    if ((!EnemyAi.enabled) || (!EnemyAi.canBuild) || (heroB.images[9] != null))
    {
      if ((EnemyAi.enabled) && (!EnemyAi.canBuild) && (!EnemyAi.canSkill)) {
        heroB.images[8] = null;
        heroB.images[13] = null;
        if (heroB.images[17] == null) {
          loadImage(17);
        }
      }
    }
    else {
      heroB.images[8] = null;
      heroB.images[13] = null;
      heroB.images[16] = null;
      System.gc();
      loadImage(9);
      if (heroB.images[17] == null) {
        loadImage(17);
      }
    }
    shake(93);
    System.gc();
    // animFrame goes back to 0 here, while the stage 7 path leaves it at 1.
    this.animFrame = 0;
    fadingOut = false;
  }

  /**
   * Full teardown when leaving for the title. It clears script state, the stage and menu images,
   * tables and sprites, and leaves timer at 600 and countdownTicks at 0, so the title opens
   * without a wipe.
   */
  private void resetStage() {
    EnemyAi.playerAction = 0;
    this.anchorX = -1;
    this.hasPending = false;
    inputLocked = false;
    timer = 600;
    this.countdownTicks = 0;
    busy4 = false;
    isInputLocked = false;
    this.dataStream = null;
    this.backgroundImage = null;
    this.floorImage = null;
    this.ground1Image = null;
    this.ground2Image = null;
    this.ballImage = null;
    cellImage = null;
    shadow2Image = null;
    this.blipImage = null;
    this.skillNameImage = null;
    this.skillRoundImage = null;
    this.bigMapImage = null;
    this.labelImage = null;
    this.numberImage = null;
    for (int i = 0; i < enemyData.length; i++) {
      enemyData[i][0] = 0;
    }
    enemySpawnTable = (int[][])null;
    barrierTable = (int[][])null;
    allyTable = (int[][])null;
    mapLayer4 = (int[][])null;
    exitTable = (int[][])null;
    endSprite = null;
    player = null;
    effectsSprite = null;
    effectSpriteB = null;
    bonusSprite = null;
    bulletSprite = null;
    barrierSprite = null;
    for (int i = 0; i < barrierSprites.length; i++) {
      barrierSprites[i] = null;
    }
    for (int i = 0; i < allies.length; i++) {
      allies[i] = null;
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = null;
    }
    for (int i = 0; i < EnemyAi.enemyRetreating.length; i++) {
      EnemyAi.enemyRetreating[i] = false;
      EnemyAi.enemyDiving[i] = false;
    }
    for (int i = 0; i < actors.length; i++) {
      actors[i] = null;
    }
    busy2 = false;
    bulletSprite2 = null;
    Sprite.cameraX = 0;
    Sprite.worldStartX = 0;
    Sprite.worldEndX = -2000;
  }

  /**
   * Teardown between stages. It keeps the script stream, locks, timers and menu images, which the
   * map and camp screens still draw, and also clears EnemyAi.enemyAttacked for every slot.
   */
  private void resetStageSoft() {
    EnemyAi.playerAction = 0;
    this.anchorX = -1;
    this.hasPending = false;
    this.backgroundImage = null;
    this.floorImage = null;
    this.ground1Image = null;
    this.ground2Image = null;
    this.ballImage = null;
    cellImage = null;
    shadow2Image = null;
    this.blipImage = null;
    for (int i = 0; i < enemyData.length; i++) {
      enemyData[i][0] = 0;
    }
    enemySpawnTable = (int[][])null;
    barrierTable = (int[][])null;
    allyTable = (int[][])null;
    mapLayer4 = (int[][])null;
    exitTable = (int[][])null;
    endSprite = null;
    player = null;
    effectsSprite = null;
    effectSpriteB = null;
    bonusSprite = null;
    bulletSprite = null;
    barrierSprite = null;
    for (int i = 0; i < barrierSprites.length; i++) {
      barrierSprites[i] = null;
    }
    for (int i = 0; i < allies.length; i++) {
      EnemyAi.enemyAttacked[i] = false;
      allies[i] = null;
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = null;
    }
    Sprite.cameraX = 0;
    Sprite.worldStartX = 0;
    Sprite.worldEndX = -2000;
    for (int i = 0; i < actors.length; i++) {
      actors[i] = null;
    }
    for (int i = 0; i < EnemyAi.enemyCount; i++) {
      EnemyAi.enemyRetreating[i] = false;
      EnemyAi.enemyDiving[i] = false;
    }
    busy2 = false;
    bulletSprite2 = null;
    busy4 = false;
  }

  /**
   * Fresh character values for a new game or after the ending. Progress flags are left alone;
   * resetFlags handles those.
   */
  private void resetStats() {
    barValueA = 100;
    barMaxA = 100;
    barValueB = 100;
    barMaxB = 0;
    baseSpeed = 5;
    keySkill1 = 10;
    keySkill2 = 15;
    baseJump = 5;
    jumpStep = 10;
    fifthScore = 15;
    bombs = 30;
    difficulty = 50;
    hintCount = 25;
    keyCancel = 1;
    bonus = 1;
    combo2 = 1;
    armorLevel = 1;
    comboTimer = 1;
    fiveStagesCleared = 1;
    barValueC = 0;
    barValueD = 0;
    barValueE = 0;
    barValueF = 0;
    barValueG = 0;
    barValueH = 0;
    keyNum3 = 50;
    keyNum5 = 50;
    keyNum7 = 50;
    keyNum9 = 50;
    fourStageTarget = 50;
    fiveStageTarget = 50;
  }

  /**
   * When hideHud is set, starts the ending. It clears hideHud, zeroes timer and sets hasPending so
   * screen 3 runs the outgoing wipe, and places endSprite from movie 7. updateFrame then moves to
   * screen 39 once timer reaches 600.
   */
  private void resumeFromPause() {
    if (hideHud)
    {
      hideHud = false;
      timer = 0;
      this.hasPending = true;
      prepareScene(7);
      initLight();
      endSprite.resetAnimation(1, 0);
      endSprite.posX = 128;
      endSprite.posY = 172;
    }
  }

  /**
   * Runs on every play frame outside stage 7. It fires table rows as the player's world x,
   * -cameraX + player.posX, passes their column 1. With cameraX -2400 and player x 120, the world
   * x is 2520, which fires the stage 1 end at 2500.
   */
  private void checkTriggers()
  {
    // Column 1 of levelTable is cleared on firing, so each stage end fires once per load. Setting
    // hasPending with timer 0 starts the outgoing wipe that updateFrame waits on.
    if ((levelTable[(frameDelay - 1)][1] == 1) && (levelTable[(frameDelay - 1)][2] <= -Sprite.cameraX + player.posX)) {
      switch (frameDelay)
      {
        case 1:
          loadScript((byte) 0, 11);
          timer = 0;
          this.hasPending = true;
          levelTable[(frameDelay - 1)][1] = 0;
          levelTable[(frameDelay - 1)][0] = 1;
          break;
        case 2:
          if (this.canSkill) {
            timer = 0;
            this.hasPending = true;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
          }
          else {
            timer = 0;
            this.hasPending = true;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
          }
          break;
        case 3:
          if (this.canMove) {
            timer = 0;
            this.hasPending = true;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
          }
          else {
            timer = 0;
            this.hasPending = true;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
          }
          break;
        case 4:
          if (this.bonusTaken) {
            timer = 0;
            this.hasPending = true;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
          }
          else {
            timer = 0;
            levelTable[(frameDelay - 1)][1] = 0;
            levelTable[(frameDelay - 1)][0] = 1;
            this.hasPending = true;
          }
          break;
        case 5:
          timer = 0;
          this.hasPending = true;
          levelTable[(frameDelay - 1)][1] = 0;
          break;
        // Stage 6 also loads heroB slots 1 to 4 before its end scene.
        case 6:
          timer = 0;
          this.hasPending = true;
          levelTable[(frameDelay - 1)][1] = 0;
          loadImage(1);
          loadImage(2);
          loadImage(3);
          loadImage(4);
          break;
        default:
          break;
      }
    }

    // allyTable rows: column 2 is set to mark the row fired, and a 3 in column 6 makes a shield
    // instead of an actor.
    for (int i = 0; i < allyTable.length; i++) {
      if ((allyTable[i][0] == 1) && (allyTable[i][1] <= -Sprite.cameraX + player.posX)) {
        allyTable[i][2] = 1;
        allyTable[i][0] = 0;
        if (allyTable[i][6] != 3) {
          spawnAlly(i);
        }
        else if (allyTable[i][6] == 3) {
          initShield();
        }
      }
    }
    // mapLayer4 rows start a camera move. The player's world x goes to EnemyAi.linesCleared and
    // the current cameraX to cameraShift. The player is put into a standing animation for the
    // current mode, taking its y from attackTimer when caught in action 40 or 41.
    for (int i = 0; i < mapLayer4.length; i++) {
      if ((mapLayer4[i][0] == 1) && (mapLayer4[i][1] <= -Sprite.cameraX + player.posX)) {
        mapLayer4[i][0] = 0;
        // A negative value in column 2 or 3 keeps the current anchorY or anchorX.
        if (mapLayer4[i][2] >= 0) {
          this.anchorY = mapLayer4[i][2];
        }
        if (mapLayer4[i][3] >= 0) {
          this.anchorX = mapLayer4[i][3];
        }

        busy2 = true;
        EnemyAi.linesCleared = player.posX - Sprite.cameraX;
        this.cameraShift = Sprite.cameraX;
        if (EnemyAi.altSprite) {
          if ((EnemyAi.playerAction == 40) || (EnemyAi.playerAction == 41)) {
            player.posY = EnemyAi.attackTimer;
          }
          player.resetAnimation(22, 0);
        }
        else if (EnemyAi.enabled) {
          if ((EnemyAi.playerAction == 40) || (EnemyAi.playerAction == 41)) {
            player.posY = EnemyAi.attackTimer;
          }
          player.resetAnimation(56, 0);
        }
      }
    }
    // Exit rows set the camera bounds: worldStartX is minus column 2 and worldEndX is minus column
    // 3 plus the screen width, so columns of 0 and 600 let cameraX range from 0 to -424. Column 4
    // becomes the enemy cap and column 5 resetThreshold.
    for (int i = 0; i < exitTable.length; i++)
      if (i > 0) {
        // later exits open only after the previous one is marked done
        if ((exitTable[i][0] == 1) && (exitTable[(i - 1)][6] == 1) && (exitTable[i][1] <= -Sprite.cameraX + player.posX))
        {
          exitTable[i][0] = 0;
          Sprite.worldStartX = -exitTable[i][2];
          Sprite.worldEndX = -exitTable[i][3] + screenWidth;
          this.resetThreshold = exitTable[i][5];
          this.dialogIndex = exitTable[i][4];
          this.flashDone = false;
          this.flashing = false;
          this.timerFlashTarget = 0;
        }
      }
      else if ((exitTable[i][0] == 1) && (exitTable[i][1] <= -Sprite.cameraX + player.posX))
      {
        exitTable[i][0] = 0;
        Sprite.worldStartX = -exitTable[i][2];
        Sprite.worldEndX = -exitTable[i][3] + screenWidth;
        this.resetThreshold = exitTable[i][5];
        this.dialogIndex = exitTable[i][4];
        resetCounter = 0;
        this.flashDone = false;
        this.flashing = false;
        this.timerFlashTarget = 0;
      }
    // While both actors are present, a row fires against the right camera bound, -worldEndX, plus
    // the player's x, rather than against the camera.
    for (int i = 0; i < enemySpawnTable.length; i++) {
      if (enemySpawnTable[i][0] == 1)
        if ((actors[0] != null) && (actors[1] != null)) {
          if (enemySpawnTable[i][1] <= -Sprite.worldEndX + player.posX) {
            spawnEnemy(i, enemySpawnTable[i][6]);
          }
        }
        else if (enemySpawnTable[i][1] <= -Sprite.cameraX + player.posX)
          spawnEnemy(i, enemySpawnTable[i][6]);
    }
  }

  /**
   * Toggles cameraOffsetY between 0 and 6 on each call, so starting from 0 four calls give 6, 0,
   * 6, 0 and end level. eventStep is shared with tickShakeY, so when both run, their calls count
   * toward the same four.
   */
  public static final void tickShakeX()
  {
    if (cameraOffsetY == 0) {
      cameraOffsetY = 6;
    }
    else if (cameraOffsetY == 6) {
      cameraOffsetY = 0;
    }

    eventStep++;
    if (eventStep == 4) {
      eventStep = 0;
      drawMapA = false;
    }
  }

  public static final void tickShakeY() {
    if (cameraOffsetX == 0) {
      cameraOffsetX = 6;
    }
    else if (cameraOffsetX == 6) {
      cameraOffsetX = 0;
    }

    eventStep++;
    if (eventStep == 4) {
      eventStep = 0;
      drawMapB = false;
    }
  }

  /**
   * Moves the camera 10 pixels per frame, or the remaining gap to the bound, in the direction set
   * by EnemyAi.facingLeft: up toward worldStartX when false, down toward worldEndX when true.
   * saveSlot grows by 12 per frame, and the slide stops once it passes a limit based on
   * Sprite.lastSpawnX or the bound is reached.
   */
  private static void slideLeft()
  {
    if (drawAuxB) {
      if (!EnemyAi.facingLeft) {
        if (Math.abs(saveSlot) >= screenWidth - 60 - Sprite.lastSpawnX || Sprite.cameraX >= Sprite.worldStartX) {
          drawAuxB = false;
          saveSlot = 0;
          return;
        }

        saveSlot += 12;
        // Near the bound the step is the exact gap. With cameraX -5 and worldStartX 0, -5 + 12 is
        // above 0, so the step is 5 and cameraX lands on 0.
        Sprite.cameraX += Sprite.cameraX + 12 > Sprite.worldStartX ? Sprite.worldStartX - Sprite.cameraX : 10;
        if (Sprite.cameraX >= Sprite.worldStartX) {
          drawAuxB = false;
        }
      }
      else if (EnemyAi.facingLeft) {
        if (Math.abs(saveSlot) < Sprite.lastSpawnX - 60 && Sprite.cameraX > Sprite.worldEndX) {
          Sprite.cameraX -= Sprite.cameraX - 12 < Sprite.worldEndX ? Sprite.cameraX - Sprite.worldEndX : 10;
          saveSlot += 12;

          if (Sprite.cameraX <= Sprite.worldEndX) {
            drawAuxB = false;
          }

        }
        else
        {
          drawAuxB = false;
          saveSlot = 0;
        }
      }
    }
  }

  /**
   * Same stepping as slideLeft, but it moves player.posX instead of the camera; the step size is
   * still taken from the camera's distance to the bound.
   */
  private static void slideRight()
  {
    if (!EnemyAi.facingLeft) {
      if (Math.abs(loadSlot) >= screenWidth - 60 - Sprite.lastSpawnX || Sprite.cameraX >= Sprite.worldStartX) {
        drawAuxA = false;
        loadSlot = 0;

        return;
      }

      player.posX += Sprite.cameraX + 12 > Sprite.worldStartX ? Sprite.worldStartX - Sprite.cameraX : 10;
      loadSlot += 12;

      if (Sprite.cameraX >= -Sprite.worldStartX)
      {
        drawAuxA = false;
      }
    }
    else if (EnemyAi.facingLeft) {
      if (Math.abs(loadSlot) < Sprite.lastSpawnX - 60) {
        player.posX -= Sprite.cameraX - 12 < Sprite.worldEndX ? Sprite.cameraX - Sprite.worldEndX : 10;
        loadSlot += 12;

        if (Sprite.cameraX <= Sprite.worldEndX) {
          drawAuxA = false;
        }

      }
      else
      {
        drawAuxA = false;
        loadSlot = 0;
      }
    }
  }

  private void handleKey()
  {
    // Each branch below moves one scroll offset by one step per key press and clamps it to a range
    // from a negative limit up to 0.
    switch (screenState)
    {
    // Story text: endX runs from 0 down to -140, which is 700 pixels of scroll at 5 per step.
    case 7: 
      switch (this.tick)
      {
      case -2: 
      case KEY_NUM8: 
        System.out.println("help1index" + this.endX);
        if (this.endX > -140) {
          this.endX -= 1;
        }
        break;
      case -1: 
      case KEY_NUM2: 
        if (this.endX < 0) {
          this.endX += 1;
        }
        break;
      }
      break;
    case 9: 
      switch (this.tick)
      {
      case -1: 
      case KEY_NUM2: 
        if (this.listIndexA < 0) {
          this.listIndexA += 1;
        }
        break;
      case -2: 
      case KEY_NUM8: 
        if (this.listIndexA > -10) {
          this.listIndexA -= 1;
        }
        break;
      }
      break;
    case 10: 
      switch (this.tick)
      {
      case -1: 
      case KEY_NUM2: 
        if (this.endY < 0) {
          this.endY += 1;
        }
        break;
      case -2: 
      case KEY_NUM8: 
        if (this.endY > -10) {
          this.endY -= 1;
        }
        break;
      }
      break;
    case 8: 
      switch (this.tick)
      {
      case -1: 
      case KEY_NUM2: 
        if (this.listIndexB < 0) {
          this.listIndexB += 1;
        }
        break;
      case -2: 
      case KEY_NUM8: 
        if (this.listIndexB > -4) {
          this.listIndexB -= 1;
        }
        break;
      }
      break;
    case 18: 
      switch (this.tick)
      {
      case -1: 
      case KEY_NUM2: 
        if (this.camX < 0) {
          this.camX += 1;
        }
        break;
      case -2: 
      case KEY_NUM8: 
        if (this.camX > -15) {
          this.camX -= 1;
        }
        break;
      }
      break;
    case 14: 
      switch (this.tick)
      {
      case -1: 
      case KEY_NUM2: 
        if (this.lastKey < 0) {
          this.lastKey += 1;
        }
        break;
      case -2: 
      case KEY_NUM8: 
        if (this.lastKey > -15) {
          this.lastKey -= 1;
        }
        break;
      }
      break;
    case 16: 
      // Spend one point on the selected upgrade; a full bar raises its level
      label603:
      switch (this.tick)
      {
      // Each press moves one point from barMaxB into the selected bar. When the bar reaches its
      // target the level rises and the bar empties, unless the top level is reached, where it
      // stays full and later presses stop. Row 0 then adds 50 to barValueA, row 1 100 to barMaxA,
      // row 2 5 to baseSpeed, row 3 5 to baseJump, row 4 15 to fifthScore and 25 to difficulty,
      // and row 5 25 to bombs and hintCount.
      case -5: 
      case KEY_NUM5: 
        switch (this.cameraX)
        {
        case 0: 
          // Worked case: keyCancel 1, barValueC 49 of 50, barMaxB 10. One press makes barValueC 50
          // and barMaxB 9, then keyCancel 2, barValueC 0 and barValueA 150 if it was 100, and
          // starts the level blink.
          if ((barMaxB > 0) && (barValueC < keyNum3) && (keyCancel < 5))
          {
            barValueC += 1;
            barMaxB -= 1;
          }
          if ((barValueC != keyNum3) || (keyCancel >= 5)) {
            break label603;
          }
          keyCancel += 1;
          if (keyCancel < 5) {
            barValueC = 0;
          }
          barValueA += 50;
          this.flashA = true;
          this.animTick = 0;
          return;
        case 1: 
          if ((barMaxB > 0) && (barValueD < keyNum5) && (bonus < 5))
          {
            barValueD += 1;
            barMaxB -= 1;
          }
          if ((barValueD != keyNum5) || (bonus >= 5)) {
            break label603;
          }
          bonus += 1;
          if (bonus < 5) {
            barValueD = 0;
          }
          barMaxA += 100;
          this.flashB = true;
          this.animTick = 0;
          return;
        case 2: 
          if ((barMaxB > 0) && (barValueE < keyNum7) && (combo2 < 3))
          {
            barValueE += 1;
            barMaxB -= 1;
          }
          if ((barValueE != keyNum7) || (combo2 >= 3)) {
            break label603;
          }
          combo2 += 1;
          if (combo2 < 3) {
            barValueE = 0;
          }
          baseSpeed += 5;
          this.flashC = true;
          this.animTick = 0;
          return;
        case 3: 
          if ((barMaxB > 0) && (barValueF < keyNum9) && (armorLevel < 3))
          {
            barValueF += 1;
            barMaxB -= 1;
          }
          if ((barValueF != keyNum9) || (armorLevel >= 3)) {
            break label603;
          }
          armorLevel += 1;
          if (armorLevel < 3) {
            barValueF = 0;
          }
          baseJump += 5;
          this.flashD = true;
          this.animTick = 0;
          return;
        // Row 4 is the comboTimer upgrade when flagG is owned and the fiveStagesCleared upgrade
        // when only dragging is, matching the cursor rows painted on screen 16.
        case 4: 
          if (((this.canSkill) && (!this.dragging) && (this.flagG)) || ((this.canSkill) && (this.dragging) && (this.flagG)))
          {
            if ((barMaxB > 0) && (barValueG < fourStageTarget) && (comboTimer < 3))
            {
              barValueG += 1;
              barMaxB -= 1;
            }
            if ((barValueG != fourStageTarget) || (comboTimer >= 3)) {
              break label603;
            }
            comboTimer += 1;
            if (comboTimer < 3) {
              barValueG = 0;
            }
            fifthScore += 15;
            difficulty += 25;
            this.flashE = true;
            this.animTick = 0;
            return;
          }
          if ((this.canSkill) && (this.dragging) && (!this.flagG))
          {
            if ((barMaxB > 0) && (barValueH < fiveStageTarget) && (fiveStagesCleared < 3))
            {
              barValueH += 1;
              barMaxB -= 1;
            }
            if ((barValueH == fiveStageTarget) && (fiveStagesCleared < 3))
            {
              fiveStagesCleared += 1;
              if (fiveStagesCleared < 3) {
                barValueH = 0;
              }
              bombs += 25;
              hintCount += 25;
              this.fiveStageDone = true;
              this.animTick = 0;
              return;
            }
          }
          break;
        case 5: 
          if ((barMaxB > 0) && (barValueH < fiveStageTarget) && (fiveStagesCleared < 3))
          {
            barValueH += 1;
            barMaxB -= 1;
          }
          if ((barValueH == fiveStageTarget) && (fiveStagesCleared < 3))
          {
            fiveStagesCleared += 1;
            if (fiveStagesCleared < 3) {
              barValueH = 0;
            }
            bombs += 25;
            hintCount += 25;
            this.fiveStageDone = true;
            this.animTick = 0;
          }
          break;
        }
        break;
      }
      break;
    }
  }

    /*
     * Canvas that turns key presses into moves between screens. Most fields are static, so they are
     * shared game-wide rather than held per instance.
     */
    // ═══════════════════════════════════════════════════════════
    // Canvas 重写 — 按键处理
    // ═══════════════════════════════════════════════════════════

    public final void keyPressed(int keyCode) {
        // key sequence 2-0-0-8-1-3 copies barValueA/barMaxA into barValueB/barMaxB
        if (keyCode == KEY_NUM2) {
            // A 2 always restarts the sequence, and a repeated 0 keeps it waiting for 8, so
            // 2-0-8-1-3 is accepted as well. On completion both bars are refilled to their maxima.
            this.charCode = KEY_NUM2;
        } else if (this.charCode == KEY_NUM2 && keyCode == KEY_NUM0) {
            this.charCode = KEY_NUM0;
        } else if (this.charCode == KEY_NUM0 && keyCode == KEY_NUM0) {
            this.charCode = KEY_NUM0;
        } else if (this.charCode == KEY_NUM0 && keyCode == KEY_NUM8) {
            this.charCode = KEY_NUM8;
        } else if (this.charCode == KEY_NUM8 && keyCode == KEY_NUM1) {
            this.charCode = KEY_NUM1;
        } else if (this.charCode == KEY_NUM1 && keyCode == KEY_NUM3) {
            this.charCode = 0;
            barValueB = barValueA;
            barMaxB = barMaxA;
        } else {
            this.charCode = 0;
        }
        // tick is stored before the lock test, so handleKey and later frames see the key even
        // while a script holds input.
        tick = keyCode;
        if (isInputLocked) {
            return;
        }
        // -6 during play opens the pause menu, unless the pause, help or options screens already
        // show or a stage is loading. The player is first put into an idle pose for its current
        // facing and mode. The key then reaches the pause case below, where isPaintable absorbs
        // it.
        if (gameStarted && tick == -6 && screenState != 11 && screenState != 6 && screenState != 5 && screenState != 7 && screenState != 8 && screenState != 9 && !fadingOut) {
            EnemyAi.idleFlag = false;
            if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
                player.resetAnimation(23, 0);
            } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
                player.resetAnimation(22, 0);
            } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
                player.resetAnimation(57, 0);
            } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
                player.resetAnimation(56, 0);
            }
            this.isPaintable = true;
            this.returnScreen = screenState;
            this.returnMenuState = ally.state;
            screenState = 11;
            ally.resetAnimation(6, 0);
            pauseSelection = 0;
        }
        switch (screenState) {
            case 0:
                break;

            case 1: // Main Menu
                switch (tick) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Input waits until the incoming wipe has ended.
                        if (countdownTicks <= 0) {
                            switch (mainSelection) {
                                case 0:
                                    screenState = 90;
                                    ally.resetAnimation(18, 0);
                                    confirmSelection = 0;
                                    ally.posY = 182;
                                    animTimer = 0;
                                    timer = 0;
                                    break;
                                case 1:
                                    screenState = 6;
                                    ally.resetAnimation(8, 0);
                                    optionSelection = 0;
                                    break;
                                case 2:
                                    screenState = 5;
                                    ally.resetAnimation(11, 0);
                                    shopSelection = 0;
                                    break;
                                case 3:
                                    screenState = 10;
                                    ally.resetAnimation(4, 0);
                                    endY = 0;
                                    break;
                                case 4:
                                    stopMusic();
                                    gameRunning = false;
                                    exitRequested = true;
                                    break;
                            }
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        // Adding 1 or 4 modulo 5 steps down or up with wrap-around; entry 4 uses
                        // panel animation 5.
                        mainSelection = (short) ((mainSelection + 1) % 5);
                        switch (mainSelection) {
                            case 0:
                                gamePanel.resetAnimation(0, 0);
                                break;
                            case 1:
                                gamePanel.resetAnimation(1, 0);
                                break;
                            case 2:
                                gamePanel.resetAnimation(2, 0);
                                break;
                            case 3:
                                gamePanel.resetAnimation(3, 0);
                                break;
                            case 4:
                                gamePanel.resetAnimation(5, 0);
                                break;
                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        mainSelection = (short) ((mainSelection + 4) % 5);
                        switch (mainSelection) {
                            case 0:
                                gamePanel.resetAnimation(0, 0);
                                break;
                            case 1:
                                gamePanel.resetAnimation(1, 0);
                                break;
                            case 2:
                                gamePanel.resetAnimation(2, 0);
                                break;
                            case 3:
                                gamePanel.resetAnimation(3, 0);
                                break;
                            case 4:
                                gamePanel.resetAnimation(5, 0);
                                break;
                        }
                        break;
                }
                break;

            case 2:
                break;

            case 3: // Gameplay
                // Keys reach gameplay only in free play: not during an intro, a camera move or a
                // stage end, and not while a hint is showing.
                if (gameStarted && !allowHit && !busy2 && !hasPending) {
                    if (!flagD) {
                        enemyAi.onKeyPressed(keyCode);
                    }
                    // With a hint on screen, 5 pages it two rows at a time until fewer than 12
                    // characters remain from the current row. Then it marks that hint seen and
                    // releases flagD and active.
                    if (active && (tick == KEY_NUM5 || tick == -5)) {
                        if (EnemyAi.canSelect && !EnemyAi.inLoading) {
                            if (hintTexts[0].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.inLoading = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.inGame && !EnemyAi.hasTimer) {
                            if (hintTexts[1].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.hasTimer = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.canAttack && !EnemyAi.inTransition) {
                            if (hintTexts[2].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.inTransition = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.canSpecial && !EnemyAi.inDialog) {
                            if (hintTexts[3].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.inDialog = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.canAltAttack && !EnemyAi.inConfirm) {
                            if (hintTexts[4].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.inConfirm = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.inBattle && !EnemyAi.hasSave) {
                            if (hintTexts[5].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.hasSave = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.canSkill && !EnemyAi.hasMusic) {
                            if (hintTexts[6].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.hasMusic = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.canBuild && !EnemyAi.hasHighScore) {
                            if (hintTexts[7].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.hasHighScore = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.isLocked && !EnemyAi.isHeld) {
                            if (hintTexts[8].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.isHeld = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.isLanded && !EnemyAi.isClearing) {
                            if (hintTexts[9].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.isClearing = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.isSpawning && !EnemyAi.isGameOver) {
                            if (hintTexts[10].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.isGameOver = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        }
                    }
                    // * opens the status screen and # the skill list. Both put the player into an
                    // idle pose first so it is not shown frozen mid-action.
                    if (tick == KEY_STAR) {
                        EnemyAi.idleFlag = false;
                        if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
                            player.resetAnimation(23, 0);
                        } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
                            player.resetAnimation(22, 0);
                        } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
                            player.resetAnimation(57, 0);
                        } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
                            player.resetAnimation(56, 0);
                        }
                        timer = 0;
                        screenState = 12;
                        gateSprite.resetAnimation(0, 0);
                        cursorPanel.resetAnimation(6, 0);
                        cursorPos1 = 0;
                    } else if (tick == KEY_POUND) {
                        EnemyAi.idleFlag = false;
                        if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
                            player.resetAnimation(23, 0);
                        } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
                            player.resetAnimation(22, 0);
                        } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
                            player.resetAnimation(57, 0);
                        } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
                            player.resetAnimation(56, 0);
                        }
                        screenState = 13;
                        gateSprite.resetAnimation(1, 0);
                        cursorPanel.resetAnimation(10, 0);
                        boundsH = 0;
                    }
                }

                // Covers -6 on this screen when the shortcut above did not apply.
                if (tick == -6) {
                    screenState = 11;
                    ally.resetAnimation(6, 0);
                    pauseSelection = 0;
                }
                break;

            case 4:
                break;

            // Help menu: story, introduction and key list. -7 returns to pause or to the title
            // depending on gameStarted.
            case 5:
                switch (tick) {
                    case -7:
                        if (gameStarted) {
                            screenState = 11;
                            ally.resetAnimation(6, 0);
                            pauseSelection = 0;
                        } else {
                            screenState = 1;
                        }
                        break;

                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch (shopSelection) {
                            case 0:
                                ally.resetAnimation(12, 0);
                                screenState = 7;
                                endX = 0;
                                break;
                            case 1:
                                ally.resetAnimation(14, 0);
                                screenState = 8;
                                listIndexB = 0;
                                break;
                            case 2:
                                ally.resetAnimation(16, 0);
                                screenState = 9;
                                listIndexA = 0;
                                break;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        shopSelection = (short) ((shopSelection + 1) % 3);
                        switch (shopSelection) {
                            case 0:
                                ally.resetAnimation(11, 0);
                                break;
                            case 1:
                                ally.resetAnimation(13, 0);
                                break;
                            case 2:
                                ally.resetAnimation(15, 0);
                                break;
                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        shopSelection = (short) ((shopSelection + 2) % 3);
                        switch (shopSelection) {
                            case 0:
                                ally.resetAnimation(11, 0);
                                break;
                            case 1:
                                ally.resetAnimation(13, 0);
                                break;
                            case 2:
                                ally.resetAnimation(15, 0);
                                break;
                        }
                        break;
                }
                break;

            // Options: left, right or a soft key toggles the selected option. The music starts or
            // stops at once only when no game is running.
            case 6: // Options Menu
                switch (tick) {
                    case -7:
                        if (gameStarted) {
                            screenState = 11;
                            ally.resetAnimation(6, 0);
                            pauseSelection = 0;
                        } else {
                            screenState = 1;
                        }
                        break;

                    case -6:
                    case -4:
                    case -3:
                    case KEY_NUM4:
                    case KEY_NUM6:
                        if (optionSelection == 0) {
                            musicOn = !musicOn;
                            if (!gameStarted) {
                                if (musicOn) {
                                    playMusic();
                                } else {
                                    stopMusic();
                                }
                            }
                        }
                        if (optionSelection == 1) {
                            fadeEnabled = !fadeEnabled;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                    case -1:
                    case KEY_NUM2:
                        optionSelection = (short) ((optionSelection + 1) % 2);
                        if (optionSelection == 0) {
                            ally.resetAnimation(8, 0);
                        } else if (optionSelection == 1) {
                            ally.resetAnimation(9, 0);
                        }
                        break;
                }

                break;

            // Text screens also step their scroll here, once per press, on top of the per-frame
            // stepping in handleKey.
            case 7:
                switch (tick) {
                    case -7:
                    case -6:
                        screenState = 5;
                        ally.resetAnimation(11, 0);
                        shopSelection = 0;
                        break;
                    case -2:
                        if (endX > -140) {
                            endX--;
                        }
                        break;
                    case -1:
                        if (endX < 0) {
                            endX++;
                        }
                        break;
                }
                break;

            case 8:
                switch (tick) {
                    case -7:
                    case -6:
                        screenState = 5;
                        ally.resetAnimation(11, 0);
                        shopSelection = 0;
                        break;
                    case -2:
                        if (listIndexB > -4) {
                            listIndexB--;
                        }
                        break;
                    case -1:
                        if (listIndexB < 0) {
                            listIndexB++;
                        }
                        break;
                }
                break;

            case 9:
                switch (tick) {
                    case -7:
                    case -6:
                        screenState = 5;
                        ally.resetAnimation(11, 0);
                        shopSelection = 0;
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (listIndexA > -10) {
                            listIndexA--;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (listIndexA < 0) {
                            listIndexA++;
                        }
                        break;
                }
                break;

            case 10:
                switch (tick) {
                    case -7:
                    case -6:
                        screenState = 1;
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (endY > -10) {
                            endY--;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (endY < 0) {
                            endY++;
                        }
                        break;
                }
                break;

            case 11: // Pause Menu
                switch (tick) {
                    case -7:
                        ally.resetAnimation(this.returnMenuState, 0);
                        screenState = this.returnScreen;
                        break;

                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch (pauseSelection) {
                            case 0: // Continue Game
                                if (!this.isPaintable) {
                                    ally.resetAnimation(this.returnMenuState, 0);
                                    screenState = this.returnScreen;
                                    break;
                                } else {
                                    this.isPaintable = false;
                                }
                                break;
                            case 1: // Open Options
                                screenState = 6;
                                ally.resetAnimation(8, 0);
                                optionSelection = 0;
                                break;
                            case 2:
                                screenState = 5;
                                ally.resetAnimation(11, 0);
                                shopSelection = 0;
                                break;
                            case 3: // Exit to Main Menu
                                gameStarted = false;
                                gamePanel.resetAnimation(0, 0);
                                mainSelection = 0;
                                // Progress is saved and the stage torn down before the title
                                // shows; the title music restarts if enabled.
                                saveGame();
                                resetStage();
                                screenState = 1;
                                if (musicOn) {
                                    playMusic();
                                }
                                break;
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        pauseSelection = (short) ((pauseSelection + 1) % 4);
                        switch (pauseSelection) {

                            case 0:
                                ally.resetAnimation(6, 0);
                                break;
                            case 1:
                                ally.resetAnimation(7, 0);
                                break;
                            case 2:
                                ally.resetAnimation(10, 0);
                                break;
                            case 3:
                                ally.resetAnimation(17, 0);
                                break;

                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        pauseSelection = (short) ((pauseSelection + 3) % 4); // (x + 3) % 4 is same as (x - 1 + 4) % 4
                        switch (pauseSelection) {
                            case 0:
                                ally.resetAnimation(6, 0);
                                break;
                            case 1:
                                ally.resetAnimation(7, 0);
                                break;
                            case 2:
                                ally.resetAnimation(10, 0);
                                break;
                            case 3:
                                ally.resetAnimation(17, 0);
                                break;
                        }
                        break;
                }
                break;

            // Status screen. Leaving with * or -7 swaps the heroB mode images to match the current
            // EnemyAi flags, nulling the other sets first to free memory, then resumes play.
            case 12:
                if (!inputLocked) {
                    switch (tick) {
                        case -7:
                        case KEY_STAR:
                            if (EnemyAi.altSprite && heroB.images[8] == null && heroB.images[13] == null) {
                                heroB.images[9] = null;
                                heroB.images[16] = null;
                                heroB.images[17] = null;
                                System.gc();
                                loadImage(8);
                                loadImage(13);
                                player.resetAnimation(22, 0);
                            }
                            if (EnemyAi.enabled && EnemyAi.canSkill && heroB.images[16] == null) {
                                heroB.images[8] = null;
                                heroB.images[13] = null;
                                heroB.images[9] = null;
                                System.gc();
                                loadImage(16);
                                if (heroB.images[17] == null) {
                                    loadImage(17);
                                }
                                player.resetAnimation(56, 0);
                            }
                            if (EnemyAi.enabled && EnemyAi.canBuild && heroB.images[9] == null) {
                                heroB.images[8] = null;
                                heroB.images[13] = null;
                                heroB.images[16] = null;
                                System.gc();
                                loadImage(9);
                                if (heroB.images[17] == null) {
                                    loadImage(17);
                                }
                                player.resetAnimation(56, 0);
                            }
                            if (EnemyAi.enabled && !EnemyAi.canBuild && !EnemyAi.canSkill && heroB.images[17] == null) {
                                heroB.images[8] = null;
                                heroB.images[13] = null;
                                if (heroB.images[17] == null) {
                                    loadImage(17);
                                }
                                player.resetAnimation(56, 0);
                            }
                            screenState = 3;
                            break;

                        case -5:
                        case KEY_NUM5:
                            // The last entry saves, starts the outgoing wipe and soft-resets the
                            // stage. updateFrame opens the camp menu, screen 15, once timer passes
                            // 600.
                            if (this.canSkill && (this.dragging || this.flagG) && !EnemyAi.altSprite) {
                                switch (cursorPos1) {
                                    case 2:
                                        if (!inputLocked) {
                                            inputLocked = true;
                                            timer = 0;
                                            saveGame();
                                        }
                                        resetStageSoft();
                                        break;
                                }
                                break;
                            }
                            switch (cursorPos1) {
                                case 1:
                                    if (!inputLocked) {
                                        inputLocked = true;
                                        timer = 0;
                                        saveGame();
                                    }
                                    resetStageSoft();
                                    break;
                            }
                            break;

                        case -4:
                        case KEY_NUM6:
                            // On entry 0, left and right switch mode: altSprite and enabled flip
                            // together, so they stay opposite. Entering enabled mode picks a first
                            // active skill from those owned, and entry 1 swaps canSkill and
                            // canBuild when both skills are owned.
                            if (this.canSkill && (this.dragging || this.flagG)) {
                                switch (cursorPos1) {
                                    case 0:
                                        EnemyAi.altSprite = !EnemyAi.altSprite;
                                        EnemyAi.enabled = !EnemyAi.enabled;
                                        if (EnemyAi.enabled && this.dragging && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canSkill = true;
                                            break;
                                        } else if (EnemyAi.enabled && this.flagG && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canBuild = true;
                                        }
                                        break;
                                    case 1:
                                        if (!EnemyAi.canBuild && this.flagG) {
                                            EnemyAi.canSkill = false;
                                            EnemyAi.canBuild = true;

                                        } else if (!EnemyAi.canSkill && this.dragging) {
                                            EnemyAi.canBuild = false;
                                            EnemyAi.canSkill = true;
                                        }

                                        break;
                                }
                                break;
                            }
                            switch (cursorPos1) {
                                case 0:
                                    if (this.canSkill) {
                                        EnemyAi.altSprite = !EnemyAi.altSprite;
                                        EnemyAi.enabled = !EnemyAi.enabled;
                                    }
                                    break;
                            }
                            break;

                        case -3:
                        case KEY_NUM4:
                            if (this.canSkill && (this.dragging || this.flagG)) {
                                switch (cursorPos1) {
                                    case 0:
                                        EnemyAi.altSprite = !EnemyAi.altSprite;
                                        EnemyAi.enabled = !EnemyAi.enabled;
                                        if (EnemyAi.enabled && this.dragging && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canSkill = true;
                                            break;
                                        } else if (EnemyAi.enabled && this.flagG && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canBuild = true;
                                        }
                                        break;
                                    case 1:
                                        if (!EnemyAi.canBuild && this.flagG) {
                                            EnemyAi.canSkill = false;
                                            EnemyAi.canBuild = true;

                                        } else if (!EnemyAi.canSkill && this.dragging) {
                                            EnemyAi.canBuild = false;
                                            EnemyAi.canSkill = true;
                                        }

                                        break;
                                }
                                break;
                            }
                            switch (cursorPos1) {
                                case 0:
                                    if (this.canSkill) {
                                        EnemyAi.altSprite = !EnemyAi.altSprite;
                                        EnemyAi.enabled = !EnemyAi.enabled;
                                    }
                                    break;
                            }
                            break;

                        case -2:
                        case KEY_NUM8:
                            // With three entries the cursor wraps through 0, 1, 2 by adding 1 or 2
                            // modulo 3; with two entries, up and down both add 1.
                            if (this.canSkill && (this.dragging || this.flagG) && !EnemyAi.altSprite) {
                                cursorPos1 = (short) ((cursorPos1 + 1) % 3);
                                switch (cursorPos1) {
                                    case 0:
                                    case 1:
                                        cursorPanel.resetAnimation(6, 0);
                                        break;
                                    case 2:
                                        cursorPanel.resetAnimation(7, 0);
                                        break;
                                }
                                break;
                            }
                            cursorPos1 = (short) ((cursorPos1 + 1) % 2);
                            switch (cursorPos1) {
                                case 0:
                                    cursorPanel.resetAnimation(6, 0);
                                    break;
                                case 1:
                                    cursorPanel.resetAnimation(7, 0);
                                    break;
                            }
                            break;

                        case -1:
                        case KEY_NUM2:
                            if (this.canSkill && (this.dragging || this.flagG) && !EnemyAi.altSprite) {
                                cursorPos1 = (short) ((cursorPos1 + 2) % 3);
                                switch (cursorPos1) {
                                    case 0:
                                    case 1:
                                        cursorPanel.resetAnimation(6, 0);
                                        break;
                                    case 2:
                                        cursorPanel.resetAnimation(7, 0);
                                        break;
                                }
                                break;
                            }
                            cursorPos1 = (short) ((cursorPos1 + 1) % 2);
                            switch (cursorPos1) {
                                case 0:
                                    cursorPanel.resetAnimation(6, 0);
                                    break;
                                case 1:
                                    cursorPanel.resetAnimation(7, 0);
                                    break;
                            }
                            break;


                    }
                }
                break;

            // Skill list: 5 opens the description of row boundsH on screen 14, and # or -7 returns
            // to play.
            case 13:
                switch (tick) {
                    case -7:
                    case KEY_POUND:
                        screenState = 3;
                        break;

                    case -5:
                    case KEY_NUM5:
                        screenState = 14;
                        bottomMenu.resetAnimation(13, 0);
                        lastKey = 0;
                        break;

                    case -2:
                    case KEY_NUM8:
                        boundsH = (short) ((boundsH + 1) % 8);
                        break;

                    case -1:
                    case KEY_NUM2:
                        boundsH = (short) ((boundsH + 7) % 8);
                        break;
                }
                break;

            case 14:
                switch (tick) {
                    case -7:
                    case KEY_NUM5:
                        screenState = 13;
                        gateSprite.resetAnimation(1, 0);
                        cursorPanel.resetAnimation(10, 0);
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (lastKey > -15) {
                            lastKey--;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (lastKey < 0) {
                            lastKey++;
                        }
                        break;
                }
                break;

            // Camp menu. While a script is open, 5 pages it; otherwise it opens upgrades (16) or
            // skills (17), or starts the outgoing wipe that leads to the map.
            case 15:
                if (!inputLocked) {
                    switch (tick) {
                        case -5:
                        case KEY_NUM5:
                            // page through the dialogue text, then lock input once it is finished
                            if (dataStream != null) {
                                if (dialogText.length() - fxIndex * 6 < 12) {
                                    isInputLocked = true;
                                    fxIndex = 0;
                                } else {
                                    fxIndex += 2;
                                }
                                break;
                            }
                            switch (cursorPos2) {
                                case 0:
                                    screenState = 16;
                                    gateSprite.resetAnimation(2, 0);
                                    cursorPanel.resetAnimation(8, 0);
                                    cameraX = 0;
                                    break;
                                case 1:
                                    screenState = 17;
                                    gateSprite.resetAnimation(3, 0);
                                    cursorPanel.resetAnimation(9, 0);
                                    cameraY = 0;
                                    break;
                                case 2:
                                    if (!inputLocked) {
                                        inputLocked = true;
                                        timer = 0;
                                    }
                                    break;
                            }
                            break;

                        case -2:
                        case KEY_NUM8:
                            cursorPos2 = (short) ((cursorPos2 + 1) % 3);
                            break;

                        case -1:
                        case KEY_NUM2:
                            cursorPos2 = (short) ((cursorPos2 + 2) % 3);
                            break;
                    }
                }
                break;

            // Upgrade rows: 3 without canSkill, 4 with canSkill, 5 with one of dragging or flagG,
            // 6 with both. Up and down wrap by adding n - 1 or 1 modulo that count.
            case 16:
                switch (tick) {
                    case -7:
                        screenState = 15;
                        gateSprite.resetAnimation(4, 0);
                        bottomMenu.resetAnimation(14, 0);
                        cursorPanel.resetAnimation(7, 0);
                        cursorPos2 = 0;
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (!canSkill) {
                            cameraX = (short) ((cameraX + 1) % 3);
                            break;
                        } else if (canSkill && !this.dragging && !this.flagG) {
                            cameraX = (short) ((cameraX + 1) % 4);
                            break;
                        } else if (canSkill && !this.dragging && this.flagG) {
                            cameraX = (short) ((cameraX + 1) % 5);
                            break;
                        } else if (canSkill && this.dragging && !this.flagG) {
                            cameraX = (short) ((cameraX + 1) % 5);
                            break;
                        } else if (canSkill && this.dragging && this.flagG) {
                            cameraX = (short) ((cameraX + 1) % 6);
                            break;
                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        if (!canSkill) {
                            cameraX = (short) ((cameraX + 2) % 3);
                            break;
                        } else if (canSkill && !this.dragging && !this.flagG) {
                            cameraX = (short) ((cameraX + 3) % 4);
                            break;
                        } else if (canSkill && !this.dragging && this.flagG) {
                            cameraX = (short) ((cameraX + 4) % 5);
                            break;
                        } else if (canSkill && this.dragging && !this.flagG) {
                            cameraX = (short) ((cameraX + 4) % 5);
                            break;
                        } else if (canSkill && this.dragging && this.flagG) {
                            cameraX = (short) ((cameraX + 5) % 6);
                            break;
                        }
                        break;

                }
                break;

            // Skill list: 5 opens the purchase view only for skills not yet owned.
            case 17:
                switch (tick) {
                    case -7:
                        screenState = 15;
                        gateSprite.resetAnimation(4, 0);
                        bottomMenu.resetAnimation(14, 0);
                        cursorPanel.resetAnimation(7, 0);
                        cursorPos2 = 0;
                        break;
                    case -5:
                    case KEY_NUM5:
                        camX = 0;
                        switch (cameraY) {
                            case 0:
                                if (!EnemyAi.canSelect) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 1:
                                if (!EnemyAi.inGame) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 2:
                                if (!EnemyAi.canAttack) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 3:
                                if (!EnemyAi.canSpecial) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 4:
                                if (!EnemyAi.canAltAttack) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 5:
                                if (!EnemyAi.inBattle) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 6:
                                if (!this.dragging) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                            case 7:
                                if (!this.flagG) {
                                    screenState = 18;
                                    bottomMenu.resetAnimation(13, 0);
                                }
                                break;
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        cameraY = (short) ((cameraY + 1) % 8);
                        break;
                    case -1:
                    case KEY_NUM2:
                        cameraY = (short) ((cameraY + 7) % 8);
                        break;
                }
                break;

            // -7 buys skill cameraY if its prerequisites and points allow. It deducts the cost,
            // queues the skill's hint when fadeEnabled is on, and returns to the list. Costs are
            // 80, 100, 150, 200, 50, 100, 250 and 300; the first needs more than 80 points and the
            // rest at least their cost.
            case 18:
                switch (tick) {
                    case -7:
                        switch (cameraY) {
                            case 0:
                                if (barMaxB <= 80 || !!EnemyAi.canSelect) {
                                    break;
                                }
                                EnemyAi.canSelect = true;
                                barMaxB -= 80;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 1:
                                if (combo2 <= 1 || barMaxB < 100 || !!EnemyAi.inGame) {
                                    break;
                                }
                                EnemyAi.inGame = true;
                                barMaxB -= 100;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 2:
                                if (combo2 <= 2 || barMaxB < 150 || !!EnemyAi.canAttack) {
                                    break;
                                }
                                EnemyAi.canAttack = true;
                                barMaxB -= 150;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 3:
                                if (combo2 <= 2 || barMaxB < 200 || !!EnemyAi.canSpecial) {
                                    break;
                                }
                                EnemyAi.canSpecial = true;
                                barMaxB -= 200;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 4:
                                if (!this.canSkill || armorLevel <= 1 || barMaxB < 50 || !!EnemyAi.canAltAttack) {
                                    break;
                                }
                                EnemyAi.canAltAttack = true;
                                barMaxB -= 50;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 5:
                                if (!this.canSkill || armorLevel <= 2 || barMaxB < 100 || !!EnemyAi.inBattle) {
                                    break;
                                }
                                EnemyAi.inBattle = true;
                                barMaxB -= 100;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            // Buying dragging or flagG also makes its own skill active and, when
                            // the other one is owned, turns that one off.
                            case 6:
                                if (!this.canSkill || !this.bonusTaken || armorLevel <= 2 || barMaxB < 250 || !!this.dragging) {
                                    break;
                                }
                                EnemyAi.canSkill = true;
                                if (this.flagG) {
                                    EnemyAi.canBuild = false;
                                }
                                this.dragging = true;
                                barMaxB -= 250;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 7:
                                if (!this.canSkill || !this.canMove || armorLevel <= 2 || barMaxB < 300 || !!this.flagG) {
                                    break;
                                }
                                EnemyAi.canBuild = true;
                                if (this.dragging) {
                                    EnemyAi.canSkill = false;
                                }
                                this.flagG = true;
                                barMaxB -= 300;
                                if (fadeEnabled) {
                                    flagD = true;
                                }
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                        }
                        break;
                    case -5:
                    case KEY_NUM5:
                        screenState = 17;
                        gateSprite.resetAnimation(3, 0);
                        cursorPanel.resetAnimation(9, 0);
                        break;
                }

                break;

            // Map: 5 pages the script, or when none runs opens the confirmation on screen 110. The
            // location wraps by adding 1 or 4 modulo 5 on either pair of direction keys.
            case 19:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                            break;
                        }
                        screenState = 110;
                        break;
                    case -4:
                    case -1:
                    case KEY_NUM2:
                    case KEY_NUM6:
                        if (dataStream != null) {
                            break;
                        }
                        camY = (short) ((camY + 1) % 5);
                        break;
                    case -3:
                    case -2:
                    case KEY_NUM4:
                    case KEY_NUM8:
                        if (dataStream != null) {
                            break;
                        }
                        camY = (short) ((camY + 4) % 5);
                        break;
                }
                break;

            // Skipping the legend locks input, which makes paint run the outgoing wipe toward the
            // title.
            case 20:
                switch (tick) {
                    case -7:
                    case -5:
                    case KEY_NUM5:
                        inputLocked = true;
                        break;
                }
                break;

            case 21:
                switch (tick) {
                    // -7 skips the opening dialogue and goes straight to loading stage 1.
                    case -7:
                        bottomMenu.resetAnimation(14, 0);
                        screenState = 4;
                        fadingOut = true;
                        fadeStep = 0;
                        frameDelay = 1;
                        break;
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 22:
                switch (tick) {
                    case -7:
                        bottomMenu.resetAnimation(14, 0);
                        screenState = 4;
                        fadingOut = true;
                        fadeStep = 0;
                        frameDelay = 1;
                        break;
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 19 && currentPage != 20) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 23:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 19) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 24:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 24) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 25:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 26) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 26:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 25) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 27:
            case 34:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 21) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 28:
                switch (tick) {
                    // -7 skips to stage 1, and 5 starts opening script 1 on screen 21 before the
                    // caption ends.
                    case -7:
                        animTimer = 0;
                        bottomMenu.resetAnimation(14, 0);
                        screenState = 4;
                        fadingOut = true;
                        fadeStep = 0;
                        frameDelay = 1;
                        break;
                    case -5:
                    case KEY_NUM5:
                        loadScript((byte) 0, 1);
                        isInputLocked = true;
                        screenState = 21;
                        animTimer = 0;
                        bottomMenu.resetAnimation(14, 0);
                        break;
                }
                break;

            case 30:
            case 31:
            case 32:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 33:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        // After stage 6 with both canMove and bonusTaken, 5 only starts player
                        // animation 14 unless state 14 or 16 is already running. Otherwise 5
                        // returns to the map with a fresh incoming wipe.
                        if (dataStream == null) {
                            if (this.canMove && this.bonusTaken && player.state != 14 && player.state != 16) {
                                player.resetAnimation(14, 0);
                                break;
                            }
                            if (this.canMove && this.bonusTaken) {
                                break;
                            }
                            timer = 0;
                            countdownTicks = 600;
                            blinkCount = 0;
                            screenState = 19;
                            resetStageSoft();
                            hasPending = false;
                            gateSprite.resetAnimation(5, 0);
                            bottomMenu.resetAnimation(14, 0);
                            cursorPanel.resetAnimation(11, 0);
                            dataStream = null;
                            break;
                        }
                        if (dialogText.length() - fxIndex * 6 < 12) {
                            isInputLocked = true;
                            fxIndex = 0;
                        } else {
                            fxIndex += 2;
                        }
                        break;
                }
                break;

            case 38:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && player.state != 118) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            case 39:
            case 40:
            case 42:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        if (dataStream != null && currentPage != 23) {
                            if (dialogText.length() - fxIndex * 6 < 12) {
                                isInputLocked = true;
                                fxIndex = 0;
                            } else {
                                fxIndex += 2;
                            }
                        }
                        break;
                }
                break;

            // New or continue prompt. Both choices stop the music and start the outgoing wipe, and
            // the selection can move only when a save store exists (hasSaveData() false).
            case 90:
                switch (tick) {
                    case -7:
                        if (!inputLocked) {
                            screenState = 1;
                            ally.posY = 128;
                        }
                        break;

                    case -6:
                    case -5:
                    case KEY_NUM5:
                        if (confirmSelection == 0) {
                            if (!inputLocked) {
                                stopMusicFully();
                                inputLocked = true;
                                timer = 0;
                                backgroundImage2 = null;
                            }
                        } else if (confirmSelection == 1) {
                            if (!inputLocked) {
                                stopMusicFully();
                                inputLocked = true;
                                timer = 0;
                                backgroundImage2 = null;
                            }
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                    case -1:
                    case KEY_NUM2:
                        if (!inputLocked && !hasSaveData()) {
                            confirmSelection = (short) ((confirmSelection + 1) % 2);
                            if (confirmSelection == 0) {
                                ally.resetAnimation(18, 0);
                            } else if (confirmSelection == 1) {
                                ally.resetAnimation(19, 0);
                            }
                        }
                        break;
                }
                break;

            // Stage confirmation with boundsW 0: stage 1, or a stage already finished, starts the
            // wipe directly; otherwise its entry script runs first on screen 31, 32 or 34. With
            // boundsW 1 it returns to the map.
            case 110:
                switch (tick) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        if (boundsW == 0) {
                            switch (camY) {
                                case 0:
                                    if (!inputLocked) {
                                        inputLocked = true;
                                        timer = 0;
                                    }
                                    break;
                                case 1:
                                    if (canSkill) {
                                        if (!inputLocked) {
                                            inputLocked = true;
                                            timer = 0;
                                        }
                                        break;
                                    }
                                    loadScript((byte) 0, 15);
                                    isInputLocked = true;
                                    screenState = 34;
                                    break;
                                case 2:
                                    if (eventD) {
                                        if (!inputLocked) {
                                            inputLocked = true;
                                            timer = 0;
                                        }
                                        break;
                                    }
                                    loadScript((byte) 0, 13);
                                    isInputLocked = true;
                                    screenState = 32;
                                    break;
                                case 3:
                                    if (canMove) {
                                        if (!inputLocked) {
                                            inputLocked = true;
                                            timer = 0;
                                        }
                                        break;
                                    }
                                    loadScript((byte) 0, 12);
                                    isInputLocked = true;
                                    screenState = 31;
                                    break;
                                case 4:
                                    if (bonusTaken) {
                                        if (!inputLocked) {
                                            inputLocked = true;
                                            timer = 0;
                                        }
                                        break;
                                    }
                                    loadScript((byte) 0, 12);
                                    isInputLocked = true;
                                    screenState = 31;
                                    break;
                            }
                            break;
                        }
                        screenState = 19;
                        break;
                    case -4:
                    case KEY_NUM6:
                        boundsW = (short) ((boundsW + 1) % 2);
                        break;
                    case -3:
                    case KEY_NUM4:
                        boundsW = (short) ((boundsW + 1) % 2);
                        break;
                }
                break;
        }
    }

    /**
     * Fills heroB.images[L] from the resource named imageNames[L] only when that slot is empty;
     * the image is still created when the slot is taken. Callers null a slot first to force a
     * reload.
     */
    private void loadImage(int L) {
        try {
            Image IMAGE = Image.createImage("/" + imageNames[L]);
            if (heroB.images[L] == null)
                heroB.images[L] = IMAGE;
            return;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public final void keyReleased(int i) {
        // Every release clears tick before the state check, even in states that ignore the key.
        tick = 0;
        switch (screenState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (gameStarted) {
                    if (!allowHit) {
                        if (!busy2) {
                            enemyAi.onKeyReleased(i);
                        }
                    }
                }
                break;
        }
    }

    public final void keyRepeated(int i) {
    }

    /**
     * Moves pickup i. While EnemyAi.idleFlag is set, it homes on a point 25 pixels above
     * player.posY with a speed that is a multiple of the offset: 7 times within 5 pixels, 3 times
     * within 10, a fifth within 40, a fifteenth within 150, and a twenty-fifth within about 285.
     * Further away it keeps its speed.
     */
    private void updateEnemy(int i) {
        if (EnemyAi.idleFlag) {
            // The squared distance is taken before this frame's step, so the speed chosen applies
            // from the next frame.
            distanceSq = (player.posX - enemyData[i][1]) * (player.posX - enemyData[i][1]) + (player.posY - 25 - enemyData[i][2]) * (player.posY - 25 - enemyData[i][2]);
            enemyData[i][1] += enemyData[i][3];
            enemyData[i][2] += enemyData[i][4];
            if (distanceSq <= 1) {
                enemyData[i][3] = 2;
                enemyData[i][4] = 2;
            }
            if (distanceSq <= 25) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) * 7);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) * 7);
            } else if (distanceSq <= 100) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) * 3);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) * 3);
            } else if (distanceSq <= 40 * 40) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 5);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 5);
            } else if (distanceSq <= 150 * 150) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 15);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 15);
            } else if (distanceSq <= 81000) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 25);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 25);
            }
            // Collected inside 20 pixels either side of the player and up to 50 above its y; it
            // adds 3 to barMaxB while that is below barMaxA.
            if (enemyData[i][1] < player.posX + 20 && enemyData[i][1] > player.posX - 20 && enemyData[i][2] < player.posY && enemyData[i][2] > player.posY - 50) {
                enemyData[i][0] = 0;
                if (barMaxB < barMaxA) {
                    barMaxB += 3;
                }
            }
        } else {
            // Otherwise it drifts and expires after 100 frames. It moves only while inside the 176
            // by 190 area and bounces off the edges at a new random speed of 1 to 3 pixels in the
            // opposite direction. The bounce divides by the current speed, so it needs a nonzero
            // speed on that axis.
            enemyData[i][5] = (short) ((enemyData[i][5] + 1));
            if (enemyData[i][5] > 100) {
                enemyData[i][0] = 0;
            }
            if (enemyData[i][1] >= 0 && enemyData[i][1] <= screenWidth) {
                enemyData[i][1] += enemyData[i][3];
            }
            if (enemyData[i][2] >= 0 && enemyData[i][2] <= 190) {
                enemyData[i][2] += enemyData[i][4];
            }
            if (enemyData[i][1] <= 0) {
                enemyData[i][1] = 0;
                // For a speed of -2 at the left edge, -(-2 / 2) is 1, so the new speed is 1 to 3
                // to the right; the abs of nextInt() % 3 is 0 to 2 for either sign.
                enemyData[i][3] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][3] / Math.abs(enemyData[i][3])));
            }
            if (enemyData[i][2] <= 0) {
                enemyData[i][2] = 0;
                enemyData[i][4] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][4] / Math.abs(enemyData[i][4])));
            }
            if (enemyData[i][1] >= screenWidth) {
                enemyData[i][1] = (short) screenWidth;
                enemyData[i][3] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][3] / Math.abs(enemyData[i][3])));
            }
            if (enemyData[i][2] >= 190) {
                enemyData[i][2] = 190;
                enemyData[i][4] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][4] / Math.abs(enemyData[i][4])));
            }
        }
    }

    /**
     * Advances projectile i by its step, marks it for drawing, and sends it back to its start
     * point (hpValues, mpValues) when it enters the same 40 by 50 box above the player that
     * collects pickups.
     */
    public static final void moveBullet(int i) {
        timeWorld[i] = true;
        posX[i] = (posX[i] + expTable[i]);
        posY[i] = (posY[i] + goldTable[i]);

        if (posX[i] < player.posX + 20 && posX[i] > player.posX - 20 && posY[i] < player.posY && posY[i] > player.posY - 50) {
            posX[i] = hpValues[i];
            posY[i] = mpValues[i];
        }
    }

    /**
     * Draws projectile g0 with copies one, two and three steps behind, each clipped to 10 by 11
     * and taken from a different 10-pixel frame of blipImage (offsets 20, 30 and 40), with the
     * head from the first frame.
     */
    private void radar(Graphics g, int g0) {
        g.setClip(posX[g0] - expTable[g0] * 3, posY[g0] - goldTable[g0] * 3, 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] * 3 - 40, posY[g0] - goldTable[g0] * 3, 0);
        g.setClip(posX[g0] - expTable[g0] * 2, posY[g0] - goldTable[g0] * 2, 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] * 2 - 30, posY[g0] - goldTable[g0] * 2, 0);
        g.setClip(posX[g0] - expTable[g0], posY[g0] - goldTable[g0], 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] - 20, posY[g0] - goldTable[g0], 0);
        g.setClip(posX[g0], posY[g0], 10, 11);
        g.drawImage(blipImage, posX[g0], posY[g0], 0);
    }

    /**
     * Same trail scheme for pickup n using ballImage. n2 shifts everything horizontally, which is
     * the camera offset during a camera move, and the head picks frame 0 or 1 at random each
     * frame, so it flickers.
     */
    private void drawEnemyTrail(Graphics g, int n, int n2) {
        g.setClip(enemyData[n][1] - 3 * enemyData[n][3] + n2, enemyData[n][2] - 3 * enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - 3 * enemyData[n][3] - 40 - 2 + n2, enemyData[n][2] - 3 * enemyData[n][4], 0);
        g.setClip(enemyData[n][1] - 2 * enemyData[n][3] + n2, enemyData[n][2] - 2 * enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - 2 * enemyData[n][3] - 30 - 1 + n2, enemyData[n][2] - 2 * enemyData[n][4], 0);
        g.setClip(enemyData[n][1] - enemyData[n][3] + n2, enemyData[n][2] - enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - enemyData[n][3] - 20 + n2, enemyData[n][2] - enemyData[n][4], 0);
        g.setClip(enemyData[n][1] + n2, enemyData[n][2], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - Math.abs(EnemyAi.random.nextInt() % 2) * 10 + n2, enemyData[n][2], 0);
    }

    /**
     * Reads resource "/" plus the stage number with DataInputStream, so values are big-endian
     * ints. It expects five blocks, each a tag 1 to 5, a row count, a column count and rows * cols
     * ints, in any order. A tag outside 1 to 5 consumes nothing more, and tables whose tag is
     * absent keep their previous value. The resource must exist for the stage.
     */
    private void loadLevelData(int stage) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + stage));
        try {
            for (int i = 0; i < 5; i++) {
                int type = dis.readInt();
                switch (type) {
                    case 1: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        enemySpawnTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                enemySpawnTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 2: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        barrierTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                barrierTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 3: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        allyTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                allyTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 4: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        mapLayer4 = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                mapLayer4[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 5: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        exitTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                exitTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout of the 54 bytes: 0 to 5 stage flags; 6, 7 and 9 barValueA, barMaxA and barMaxB
     * divided by 8; 8 difficulty; 10 to 13 base stats; 14 to 19 levels; 20 to 25 bar targets; 26
     * to 31 bar progress; 32 hintCount; 34 to 37 and 39 to 42 owned skills; 43 to 53 seen-hint
     * flags.
     */
    private void packSaveData() {
        if (saveBuffer == null) {
            saveBuffer = new byte[54];
        }

        saveBuffer[0] = (byte) (boardLocked ? 1 : 0);
        saveBuffer[1] = (byte) (canSkill ? 1 : 0);
        saveBuffer[2] = (byte) (canMove ? 1 : 0);
        saveBuffer[3] = (byte) (bonusTaken ? 1 : 0);
        saveBuffer[4] = (byte) (isOnGround ? 1 : 0);
        saveBuffer[5] = (byte) (eventD ? 1 : 0);

        // Dividing by 8 lets values up to 1016 fit in a signed byte. Because the field itself is
        // shifted and shifted back, the live value is also rounded down to a multiple of 8, so 100
        // becomes 96 here and after loading.
        barValueA >>= 3;
        saveBuffer[6] = (byte) (barValueA);
        barValueA <<= 3;
        barMaxA >>= 3;
        saveBuffer[7] = (byte) (barMaxA);
        barMaxA <<= 3;
        barMaxB >>= 3;
        saveBuffer[9] = (byte) (barMaxB);
        barMaxB <<= 3;

        // These are stored as plain signed bytes, so each must stay within -128 to 127. The
        // highest reachable values, difficulty and hintCount at 100 and bombs at 105, fit.
        saveBuffer[10] = (byte) (baseSpeed);
        saveBuffer[11] = (byte) (baseJump);
        saveBuffer[12] = (byte) (fifthScore);
        saveBuffer[13] = (byte) (bombs);
        saveBuffer[8] = (byte) (difficulty);
        saveBuffer[32] = (byte) (hintCount);
        saveBuffer[14] = (byte) (keyCancel);
        saveBuffer[15] = (byte) (bonus);
        saveBuffer[16] = (byte) (combo2);
        saveBuffer[17] = (byte) (armorLevel);
        saveBuffer[18] = (byte) (comboTimer);
        saveBuffer[19] = (byte) (fiveStagesCleared);
        saveBuffer[20] = (byte) (keyNum3);
        saveBuffer[21] = (byte) (keyNum5);
        saveBuffer[22] = (byte) (keyNum7);
        saveBuffer[23] = (byte) (keyNum9);
        saveBuffer[24] = (byte) (fourStageTarget);
        saveBuffer[25] = (byte) (fiveStageTarget);
        saveBuffer[26] = (byte) (barValueC);
        saveBuffer[27] = (byte) (barValueD);
        saveBuffer[28] = (byte) (barValueE);
        saveBuffer[29] = (byte) (barValueF);
        saveBuffer[30] = (byte) (barValueG);
        saveBuffer[31] = (byte) (barValueH);

        saveBuffer[34] = (byte) (EnemyAi.canSelect ? 1 : 0);
        saveBuffer[35] = (byte) (EnemyAi.inGame ? 1 : 0);
        saveBuffer[36] = (byte) (EnemyAi.canAttack ? 1 : 0);
        saveBuffer[37] = (byte) (EnemyAi.canSpecial ? 1 : 0);
        saveBuffer[39] = (byte) (EnemyAi.canAltAttack ? 1 : 0);
        saveBuffer[40] = (byte) (EnemyAi.inBattle ? 1 : 0);
        saveBuffer[41] = (byte) (dragging ? 1 : 0);
        saveBuffer[42] = (byte) (flagG ? 1 : 0);
        saveBuffer[43] = (byte) (EnemyAi.isHeld ? 1 : 0);
        saveBuffer[44] = (byte) (EnemyAi.isClearing ? 1 : 0);
        saveBuffer[45] = (byte) (EnemyAi.inLoading ? 1 : 0);
        saveBuffer[46] = (byte) (EnemyAi.inTransition ? 1 : 0);
        saveBuffer[47] = (byte) (EnemyAi.inDialog ? 1 : 0);
        saveBuffer[48] = (byte) (EnemyAi.inConfirm ? 1 : 0);
        saveBuffer[49] = (byte) (EnemyAi.isGameOver ? 1 : 0);
        saveBuffer[50] = (byte) (EnemyAi.hasSave ? 1 : 0);
        saveBuffer[51] = (byte) (EnemyAi.hasMusic ? 1 : 0);
        saveBuffer[52] = (byte) (EnemyAi.hasHighScore ? 1 : 0);
        saveBuffer[53] = (byte) (EnemyAi.hasTimer ? 1 : 0);
    }

    /**
     * Reverses packSaveData. The three scaled values are multiplied back by 8 and the rest are
     * read as signed bytes.
     */
    private void unpackSaveData() {
        boardLocked = saveBuffer[0] == 1;
        canSkill = saveBuffer[1] == 1;
        canMove = saveBuffer[2] == 1;
        bonusTaken = saveBuffer[3] == 1;
        isOnGround = saveBuffer[4] == 1;
        eventD = saveBuffer[5] == 1;

        barValueA = saveBuffer[6];
        barValueA <<= 3;
        barMaxA = saveBuffer[7];
        barMaxA <<= 3;
        barMaxB = saveBuffer[9];
        barMaxB <<= 3;

        baseSpeed = saveBuffer[10];
        baseJump = saveBuffer[11];
        fifthScore = saveBuffer[12];
        bombs = saveBuffer[13];
        difficulty = saveBuffer[8];
        hintCount = saveBuffer[32];
        keyCancel = saveBuffer[14];
        bonus = saveBuffer[15];
        combo2 = saveBuffer[16];
        armorLevel = saveBuffer[17];
        comboTimer = saveBuffer[18];
        fiveStagesCleared = saveBuffer[19];
        keyNum3 = saveBuffer[20];
        keyNum5 = saveBuffer[21];
        keyNum7 = saveBuffer[22];
        keyNum9 = saveBuffer[23];
        fourStageTarget = saveBuffer[24];
        fiveStageTarget = saveBuffer[25];
        barValueC = saveBuffer[26];
        barValueD = saveBuffer[27];
        barValueE = saveBuffer[28];
        barValueF = saveBuffer[29];
        barValueG = saveBuffer[30];
        barValueH = saveBuffer[31];

        EnemyAi.canSelect = saveBuffer[34] == 1;
        EnemyAi.inGame = saveBuffer[35] == 1;
        EnemyAi.canAttack = saveBuffer[36] == 1;
        EnemyAi.canSpecial = saveBuffer[37] == 1;
        EnemyAi.canAltAttack = saveBuffer[39] == 1;
        EnemyAi.inBattle = saveBuffer[40] == 1;
        dragging = saveBuffer[41] == 1;
        flagG = saveBuffer[42] == 1;
        EnemyAi.isHeld = saveBuffer[43] == 1;
        EnemyAi.isClearing = saveBuffer[44] == 1;
        EnemyAi.inLoading = saveBuffer[45] == 1;
        EnemyAi.inTransition = saveBuffer[46] == 1;
        EnemyAi.inDialog = saveBuffer[47] == 1;
        EnemyAi.inConfirm = saveBuffer[48] == 1;
        EnemyAi.isGameOver = saveBuffer[49] == 1;
        EnemyAi.hasSave = saveBuffer[50] == 1;
        EnemyAi.hasMusic = saveBuffer[51] == 1;
        EnemyAi.hasHighScore = saveBuffer[52] == 1;
        EnemyAi.hasTimer = saveBuffer[53] == 1;
    }

    /**
     * Packs the state and writes record 1 of the store. setRecord needs that record to exist, and
     * writeSaveRecord is what creates it for a new game.
     */
    public final void saveGame() {
        System.out.println("setStore");
        try {
            RecordStore rms = RecordStore.openRecordStore("raziel", true);
            packSaveData();
            rms.setRecord(1, saveBuffer, 0, saveBuffer.length);
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces saveBuffer with record 1 and unpacks it. On any failure the exception is printed
     * and the current values remain.
     */
    private void loadRecord() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("raziel", false);
            if (saveBuffer == null) {
                saveBuffer = new byte[54];
            }
            saveBuffer = rms.getRecord(1);
            unpackSaveData();
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or creates the store, adds an empty record, then fills it with setRecord. Record IDs
     * in a new store start at 1, so the added record is record 1 after deleteSaveData or in a
     * store that did not exist.
     */
    private void writeSaveRecord() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("raziel", true);
            packSaveData();
            rms.addRecord(saveBuffer, 0, 0);
            rms.setRecord(1, saveBuffer, 0, saveBuffer.length);
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when no save store can be opened.
    private boolean hasSaveData() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("raziel", false);
            if (rms != null) {
                rms.closeRecordStore();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Removes the whole store, so the next writeSaveRecord starts a fresh one.
     */
    private void deleteSaveData() {
        try {
            RecordStore.deleteRecordStore("raziel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMusic() {
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/title.mid"), "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playMusic() {
        try {
            music.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    private void stopMusic() {
        try {
            music.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopMusicFully() {
        try {
            music.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void renderScene(Graphics g) {
        introTicks++;
        for (int i3 = 0; i3 < animTableA.length; i3++) {
            bossBullets[i3].drawSprite(g, Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX + sessionId, -104 + Sprite.cameraY + cameraOffsetY);
            bossBullets[i3].updateHeroAttack();
        }
        checkEnemyHits();
        if (introTicks > 3) {
            Sprite.worldStartX = 0;
            Sprite.worldEndX = -344 + screenWidth;
            introTicks = 0;
            flagA = false;
            alertPanel.resetAnimation(0, 0);
        }
    }

    public final void checkEnemyHits() {
        for (int i2 = 0; i2 < animTableA.length; i2++) {
            if (enemyAi.isTouching(player.posX, player.posY - 5, bossBullets[i2].posX + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX + sessionId, bossBullets[i2].posY + Sprite.cameraY + cameraOffsetY) && EnemyAi.playerAction != 122) {
                if (player.posX >= bossBullets[i2].posX + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX + sessionId) {
                    if (EnemyAi.altSprite) {
                        EnemyAi.playerAction = 45;
                        player.startAnimation(45, EnemyAi.attackTimer, 0);
                    } else {
                        EnemyAi.playerAction = 75;
                        player.startAnimation(75, EnemyAi.attackTimer, 0);
                    }
                } else if (EnemyAi.altSprite) {
                    EnemyAi.playerAction = 44;
                    player.startAnimation(44, EnemyAi.attackTimer, 0);
                } else {
                    EnemyAi.playerAction = 74;
                    player.startAnimation(74, EnemyAi.attackTimer, 0);
                }
                barValueB -= 15;
            }
        }
    }

    public final void renderCells(Graphics g) {
        animTick2++;
        if (animTick2 % 2 != 0) {
            for (int i3 = 0; i3 < animTableB.length; i3++) {
                g.drawImage(cellImage, animTableB[i3][0] + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, animTableB[i3][1] + Sprite.cameraY + cameraOffsetY, 3);
            }
        } else {
            for (int i3 = 0; i3 < 4; i3++) {
                for (int i4 = 0; i4 < 4; i4++) {
                    g.drawImage(cellImage, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY, 3);
                }
            }
        }
        if (animTick2 > 6) {
            animTick2 = 0;
            flagC = false;
            flagA = true;
            for (int i3 = 0; i3 < animTableA.length; i3++) {
                bossBullets[i3].posX = animTableA[i3][0];
                bossBullets[i3].posY = animTableA[i3][1];
            }
        }
    }

    public final void renderGrid(Graphics g) {
        for (int i3 = 0; i3 < 4; i3++) {
            for (int i4 = 0; i4 < 4; i4++) {
                g.drawImage(cellImage, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY, 3);
            }
        }
    }

    public final void renderOverlay(Graphics g) {
        if (lightSprite != null) {
            for (int i3 = 0; i3 < 4; i3++) {
                for (int i4 = 0; i4 < 4; i4++) {
                    lightSprite.drawSprite(g, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY);
                }
            }
            lightSprite.updateSimple();
            nextLayout();
        }
    }

   // Scrolls the light sprite up; once it has left the screen, picks a random pair of position tables.
   public final void nextLayout() {
      lightSprite.posY -= 15;
      if (lightSprite.posY < -screenHeight) {
         lightSprite.posY = 0;
         flagC = true;
         busy = false;
         switch(EnemyAi.randomInt(6)) {
         case 0:
            this.animTableA = positionsA;
            this.animTableB = positionsB;
            return;
         case 1:
            this.animTableA = positionsA;
            this.animTableB = positionsB;
            return;
         case 2:
            this.animTableA = positionsC;
            this.animTableB = positionsD;
            return;
         case 3:
            this.animTableA = positionsE;
            this.animTableB = positionsF;
            return;
         case 4:
            this.animTableA = positionsG;
            this.animTableB = positionsH;
            return;
         case 5:
            this.animTableA = positionsI;
            this.animTableB = menuPositions;
         default:
            return;
         }
      }
   }

   // Pauses a running game when the canvas is hidden; otherwise only stops the music.
   public final void hideNotify() {
      if (this.gameStarted && screenState != 11 && screenState != 6 && screenState != 5 && screenState != 7 && screenState != 8 && screenState != 9) {
         EnemyAi.idleFlag = false;
         if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
            player.resetAnimation(23, 0);
         } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
            player.resetAnimation(22, 0);
         } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
            player.resetAnimation(57, 0);
         } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
            player.resetAnimation(56, 0);
         }

         this.returnScreen = screenState;
         this.returnMenuState = ally.state;
         screenState = 11;
         ally.resetAnimation(6, 0);
         this.pauseSelection = 0;
      } else {
         this.stopMusic();
      }

   }

   public final void showNotify() {
      if (!this.gameStarted) {
         if (musicOn && this.music != null) {
            this.playMusic();
         }

      }
   }

   private void resetFlags() {
      this.boardLocked = false;
      this.canSkill = false;
      this.canMove = false;
      this.bonusTaken = false;
      this.isOnGround = false;
      this.eventD = false;
      this.flagG = false;
      this.dragging = false;
      EnemyAi.altSprite = true;
      EnemyAi.enabled = false;
      EnemyAi.canSelect = false;
      EnemyAi.inLoading = false;
      EnemyAi.inGame = false;
      EnemyAi.inTransition = false;
      EnemyAi.canAttack = false;
      EnemyAi.inDialog = false;
      EnemyAi.canSpecial = false;
      EnemyAi.inConfirm = false;
      EnemyAi.canAltAttack = false;
      EnemyAi.hasSave = false;
      EnemyAi.inBattle = false;
      EnemyAi.hasMusic = false;
      EnemyAi.canSkill = false;
      EnemyAi.hasHighScore = false;
      EnemyAi.canBuild = false;
      EnemyAi.hasTimer = false;
      EnemyAi.isLocked = false;
      EnemyAi.isHeld = false;
      EnemyAi.isLanded = false;
      EnemyAi.isClearing = false;
      EnemyAi.isSpawning = false;
      EnemyAi.isGameOver = false;
   }

    /*
     * Game canvas whose static fields hold the shared game state. screenState selects what each frame
     * updates, and timer reaching 600 ends most waits.
     */
    // Per-frame update: reads the next script command while one is pending, otherwise advances the current screen state
    private void updateFrame() {
        if (isInputLocked) {
            this.currentPage = readLittleEndianInt(this.dataStream, 1);
            switch (this.currentPage) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    this.dialogOffset = readByte(this.dataStream);
                    this.dialogText = readString(this.dataStream);
                    isInputLocked = false;
                    return;
                case 18:
                default:
                    return;
                case 19:
                    if (screenState == 22) {
                        initPlayers();
                        player.resetAnimation(118, 0);
                        this.dialogText = null;
                        isInputLocked = false;
                        return;
                    }
                    return;
                case 20:
                    if (screenState == 22) {
                        this.dialogText = null;
                        player = null;
                        isInputLocked = false;
                        return;
                    }
                    return;
                case 21:
                    if (screenState == 22) {
                        player.resetAnimation(22, 0);
                        prepareScene(7);
                        initLight();
                        endSprite.posY = 60;
                        endSprite.resetAnimation(4, 0);
                        return;
                    }
                    return;
                case 23:
                    endSprite.resetAnimation(2, 0);
                    isInputLocked = false;
                    this.dialogText = null;
                    return;
                case 24:
                    player = null;
                    endSprite.resetAnimation(1, 0);
                    endSprite.posY = 112;
                    endSprite.posX = 88;
                    isInputLocked = false;
                    this.dialogText = null;
                    return;
                case 25:
                    player = null;
                    endSprite.resetAnimation(1, 0);
                    endSprite.posY = 112;
                    endSprite.posX = 88;
                    isInputLocked = false;
                    this.dialogText = null;
                    return;
                case 26:
                    player = null;
                    endSprite.resetAnimation(1, 0);
                    endSprite.posY = 112;
                    endSprite.posX = 88;
                    isInputLocked = false;
                    this.dialogText = null;
                    return;
                case 100:
                    readLittleEndianInt(this.dataStream, 2);
                    return;
                case 101:
                    clear();
                    return;
            }
        }
        switch (screenState) {
            case 0:
                fadeStep = (short) (fadeStep + 1);
                if (fadeStep == 70) {
                    screenState = (short) 20;
                    this.countdownTicks = 600;
                    timer = 0;
                    return;
                }
                return;
            case 1:
                gamePanel.updateSimple();
                return;
            case 2:
            default:
                return;
            case 3:
                if (busy) {
                    return;
                }
                if (busy2) {
                    // Shake the camera around an anchor, or slide it toward the target shift
                    if (this.anchorY >= 0) {
                        if (Sprite.cameraX < (-this.anchorY)) {
                            Sprite.cameraX += 5;
                            if (Sprite.cameraX >= (-this.anchorY)) {
                                this.cursorStep++;
                                if (this.cursorStep > 20) {
                                    this.anchorY = -1;
                                    this.cursorStep = 0;
                                    return;
                                }
                                Sprite.cameraX = (-this.anchorY) - 5;
                                return;
                            }
                            return;
                        }
                        Sprite.cameraX = (-this.anchorY) - 5;
                        return;
                    } else if (this.anchorX >= 0) {
                        if (Sprite.cameraX > (-this.anchorX)) {
                            Sprite.cameraX -= 5;
                            if (Sprite.cameraX <= (-this.anchorX)) {
                                this.cursorStep++;
                                if (this.cursorStep > 20) {
                                    this.anchorX = -1;
                                    this.cursorStep = 0;
                                    return;
                                }
                                Sprite.cameraX = (-this.anchorX) + 5;
                                return;
                            }
                            return;
                        }
                        Sprite.cameraX = (-this.anchorX) + 5;
                        return;
                    } else if (Sprite.cameraX > this.cameraShift) {
                        Sprite.cameraX -= 20;
                        if (Sprite.cameraX <= this.cameraShift) {
                            Sprite.cameraX = this.cameraShift;
                            busy2 = false;
                            return;
                        }
                        return;
                    } else if (Sprite.cameraX < this.cameraShift) {
                        Sprite.cameraX += 20;
                        if (Sprite.cameraX >= this.cameraShift) {
                            Sprite.cameraX = this.cameraShift;
                            busy2 = false;
                            return;
                        }
                        return;
                    } else {
                        busy2 = false;
                        Sprite.cameraX = this.cameraShift;
                        return;
                    }
                } else if (frameDelay == 7) {
                    enemyAi.updateState();
                    if (drawMapA) {
                        tickShakeX();
                    }
                    if (drawMapB) {
                        tickShakeY();
                    }
                    if (drawAuxB) {
                        slideLeft();
                    }
                    if (drawAuxA) {
                        slideRight();
                    }
                    if (!busy4) {
                        enemyAi.updatePlayerState();
                    }
                    if (!hideHud) {
                        enemyAi.updateAi();
                    }
                    resumeFromPause();
                    if (this.hasPending && timer >= 600) {
                        saveGame();
                        timer = 0;
                        this.countdownTicks = 600;
                        screenState = (short) 39;
                    }
                    for (int i = 0; i < enemyData.length; i++) {
                        if (enemyData[i][0] == 1) {
                            updateEnemy(i);
                        }
                    }
                    if (busy4 && timer >= 600) {
                        loadScript((byte) 0, 16);
                        screenState = (short) 15;
                        gateSprite.resetAnimation(4, 0);
                        saveGame();
                        bottomMenu.resetAnimation(14, 0);
                        cursorPanel.resetAnimation(7, 0);
                        cursorPos2 = 0;
                        resetStageSoft();
                        isInputLocked = true;
                        busy4 = false;
                        return;
                    }
                    return;
                } else {
                    enemyAi.updateState();
                    checkTriggers();
                    resetBattle();
                    if (drawMapA) {
                        tickShakeX();
                    }
                    if (drawMapB) {
                        tickShakeY();
                    }
                    if (drawAuxB) {
                        slideLeft();
                    }
                    if (drawAuxA) {
                        slideRight();
                    }
                    enemyAi.updatePlayerState();
                    for (int i = 0; i < allies.length; i++) {
                        if (allies[i] != null) {
                            enemyAi.updateEnemy2(i);
                        }
                    }
                    for (int i = 0; i < enemyData.length; i++) {
                        if (enemyData[i][0] == 1) {
                            updateEnemy(i);
                        }
                    }
                    moveActors();
                    if (this.hasPending && timer >= 600) {
                        switch (frameDelay) {
                            case 1:
                                this.boardLocked = true;
                                timer = 0;
                                this.countdownTicks = 600;
                                screenState = (short) 19;
                                resetStageSoft();
                                this.hasPending = false;
                                gateSprite.resetAnimation(5, 0);
                                bottomMenu.resetAnimation(14, 0);
                                cursorPanel.resetAnimation(11, 0);
                                isInputLocked = true;
                                break;
                            case 2:
                                if (this.canSkill) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.hasPending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.canSkill = true;
                                    prepareScene(2);
                                    initLight();
                                    endSprite.resetAnimation(0, 0);
                                    endSprite.posX = 128;
                                    endSprite.posY = 172;
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 29;
                                    break;
                                }
                            case 3:
                                if (this.canMove) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.hasPending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.canMove = true;
                                    prepareScene(3);
                                    initLight();
                                    endSprite.resetAnimation(0, 0);
                                    endSprite.posX = 128;
                                    endSprite.posY = 172;
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 37;
                                    break;
                                }
                            case 4:
                                if (this.bonusTaken) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.hasPending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.bonusTaken = true;
                                    prepareScene(4);
                                    initLight();
                                    endSprite.resetAnimation(0, 0);
                                    endSprite.posX = 128;
                                    endSprite.posY = 172;
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 36;
                                    break;
                                }
                            case 5:
                                this.hasPending = false;
                                timer = 0;
                                this.countdownTicks = 600;
                                resetStageSoft();
                                screenState = (short) 4;
                                fadingOut = true;
                                fadeStep = (short) 0;
                                frameDelay = 6;
                                break;
                            case 6:
                                this.eventD = true;
                                this.hasPending = false;
                                loadImage(1);
                                loadImage(2);
                                loadImage(3);
                                loadImage(4);
                                timer = 0;
                                this.countdownTicks = 600;
                                screenState = (short) 50;
                                player.resetAnimation(6, 0);
                                player.posX = 88;
                                player.posY = 136;
                                break;
                        }
                        saveGame();
                    }
                    if (busy4 && timer >= 600) {
                        loadScript((byte) 0, 16);
                        screenState = (short) 15;
                        gateSprite.resetAnimation(4, 0);
                        saveGame();
                        bottomMenu.resetAnimation(14, 0);
                        cursorPanel.resetAnimation(7, 0);
                        cursorPos2 = 0;
                        resetStageSoft();
                        isInputLocked = true;
                        busy4 = false;
                        return;
                    }
                    return;
                }
            case 4:
                this.backgroundImage2 = null;
                fadeStep = (short) (fadeStep + 1);
                if (fadeStep == 30) {
                    if (player != null && player.state == 16) {
                        resetStageSoft();
                    }
                    loadStage(frameDelay);
                    return;
                }
                return;
            case 12:
                if (timer > 600) {
                    timer = 0;
                    inputLocked = false;
                    screenState = (short) 15;
                    this.countdownTicks = 600;
                    gateSprite.resetAnimation(4, 0);
                    bottomMenu.resetAnimation(14, 0);
                    cursorPanel.resetAnimation(7, 0);
                    cursorPos2 = 0;
                    return;
                }
                return;
            case 15:
                if (timer > 600) {
                    timer = 0;
                    inputLocked = false;
                    this.countdownTicks = 600;
                    screenState = (short) 19;
                    gateSprite.resetAnimation(5, 0);
                    bottomMenu.resetAnimation(14, 0);
                    cursorPanel.resetAnimation(11, 0);
                    return;
                }
                return;
            case 20:
                this.animTimer++;
                if (timer >= 600) {
                    initMusic();
                    playMusic();
                    screenState = (short) 1;
                    this.animTimer = 0;
                    this.countdownTicks = 600;
                    inputLocked = false;
                    return;
                }
                return;
            case 21:
                this.cursorY++;
                if (this.cursorY % 10 == 0 && this.dataStream != null) {
                    if (this.dialogText.length() - (this.fxIndex * 6) < 12) {
                        isInputLocked = true;
                        this.fxIndex = 0;
                        this.dialogOffset = 0;
                    } else {
                        this.fxIndex += 2;
                    }
                }
                if (this.dataStream == null) {
                    screenState = (short) 22;
                    timer = 0;
                    loadScript((byte) 0, 2);
                    isInputLocked = true;
                    return;
                }
                return;
            case 22:
                this.cursorY++;
                if (this.cursorY % 10 == 0 && this.dataStream != null && this.currentPage != 19 && this.currentPage != 20) {
                    if (this.dialogText.length() - (this.fxIndex * 6) < 12) {
                        isInputLocked = true;
                        this.fxIndex = 0;
                    } else {
                        this.fxIndex += 2;
                    }
                }
                if (this.currentPage == 20 && endSprite != null) {
                    endSprite.updateHeroWalk();
                }
                if (player != null) {
                    player.updateHero();
                }
                if (timer > 600) {
                    screenState = (short) 4;
                    fadingOut = true;
                    fadeStep = (short) 0;
                    frameDelay = 1;
                    return;
                }
                return;
            case 23:
                if (this.dataStream == null) {
                    screenState = (short) 3;
                    allowHit = false;
                }
                if (player != null) {
                    player.updateHero();
                    return;
                }
                return;
            case 24:
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                }
                if (endSprite.frame == 116) {
                    blinkCount++;
                }
                if (blinkCount == 3) {
                    timer = 0;
                }
                if (timer >= 600) {
                    blinkCount = 0;
                    screenState = (short) 19;
                    resetStageSoft();
                    this.hasPending = false;
                    gateSprite.resetAnimation(5, 0);
                    bottomMenu.resetAnimation(14, 0);
                    cursorPanel.resetAnimation(11, 0);
                    this.dataStream = null;
                    return;
                }
                return;
            case 25:
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                }
                if (endSprite.frame == 116) {
                    blinkCount++;
                }
                if (blinkCount == 3) {
                    timer = 0;
                }
                if (timer >= 600) {
                    blinkCount = 0;
                    screenState = (short) 19;
                    resetStageSoft();
                    this.hasPending = false;
                    gateSprite.resetAnimation(5, 0);
                    bottomMenu.resetAnimation(14, 0);
                    cursorPanel.resetAnimation(11, 0);
                    this.dataStream = null;
                    return;
                }
                return;
            case 26:
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                }
                if (endSprite.frame == 116) {
                    blinkCount++;
                }
                if (blinkCount == 3) {
                    timer = 0;
                }
                if (timer >= 600) {
                    blinkCount = 0;
                    screenState = (short) 19;
                    resetStageSoft();
                    this.hasPending = false;
                    gateSprite.resetAnimation(5, 0);
                    bottomMenu.resetAnimation(14, 0);
                    cursorPanel.resetAnimation(11, 0);
                    this.dataStream = null;
                    return;
                }
                return;
            case 27:
                if (this.dataStream == null) {
                    screenState = (short) 3;
                    allowHit = false;
                }
                if (player != null) {
                    player.updateHero();
                    return;
                }
                return;
            case 28:
                this.animTimer++;
                if (this.animTimer == ((legendText[1].length() / 11) * 25 + screenHeight) * 1) {
                    inputLocked = false;
                    loadScript((byte) 0, 1);
                    isInputLocked = true;
                    screenState = (short) 21;
                    this.animTimer = 0;
                    bottomMenu.resetAnimation(14, 0);
                    return;
                }
                return;
            case 29:
                if (this.countdownTicks <= 0) {
                    loadScript((byte) 0, 4);
                    isInputLocked = true;
                    screenState = (short) 24;
                }
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 31:
                if (this.dataStream == null && !inputLocked) {
                    inputLocked = true;
                    timer = 0;
                }
                if (timer > 600) {
                    inputLocked = false;
                    timer = 0;
                    screenState = (short) 4;
                    fadingOut = true;
                    fadeStep = (short) 0;
                    frameDelay = this.camY;
                    return;
                }
                return;
            case 32:
                if (this.dataStream == null && !inputLocked) {
                    inputLocked = true;
                    timer = 0;
                }
                if (timer > 600) {
                    inputLocked = false;
                    timer = 0;
                    screenState = (short) 4;
                    fadingOut = true;
                    fadeStep = (short) 0;
                    frameDelay = 5;
                    return;
                }
                return;
            case 33:
                if (player != null) {
                    player.updateHero();
                    return;
                }
                return;
            case 34:
                if (this.dataStream == null && !inputLocked) {
                    inputLocked = true;
                    timer = 0;
                }
                if (timer > 600) {
                    inputLocked = false;
                    timer = 0;
                    screenState = (short) 4;
                    fadingOut = true;
                    fadeStep = (short) 0;
                    frameDelay = 2;
                    return;
                }
                return;
            case 36:
                if (this.countdownTicks <= 0) {
                    loadScript((byte) 0, 6);
                    isInputLocked = true;
                    screenState = (short) 26;
                }
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 37:
                if (this.countdownTicks <= 0) {
                    loadScript((byte) 0, 5);
                    isInputLocked = true;
                    screenState = (short) 25;
                }
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 38:
                if (this.dataStream == null) {
                    screenState = (short) 3;
                    allowHit = false;
                }
                if (player != null) {
                    player.updateHero();
                }
                if (alertPanel != null) {
                    alertPanel.updateHeroAttack();
                    return;
                }
                return;
            case 39:
                if (this.countdownTicks <= 0) {
                    loadScript((byte) 0, 9);
                    isInputLocked = true;
                    screenState = (short) 40;
                    inputLocked = false;
                    timer = 0;
                }
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 40:
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 41:
                if (this.countdownTicks <= 0) {
                    screenState = (short) 42;
                    endSprite.resetAnimation(3, 0);
                    endSprite.posY = 112;
                    endSprite.posX = 88;
                    inputLocked = false;
                    timer = 0;
                }
                if (endSprite != null) {
                    endSprite.updateHeroWalk();
                    return;
                }
                return;
            case 42:
                if (isInitDone) {
                    isInitDone = false;
                    loadScript((byte) 0, 10);
                }
                if (endSprite != null && this.currentPage != 10) {
                    endSprite.updateHeroWalk();
                }
                if (timer >= 600) {
                    this.gameStarted = false;
                    gamePanel.resetAnimation(0, 0);
                    this.mainSelection = (short) 0;
                    resetStats();
                    screenState = (short) 1;
                    if (musicOn) {
                        playMusic();
                        return;
                    }
                    return;
                }
                return;
            case 50:
                if (this.countdownTicks <= 0) {
                    if (!this.canMove || !this.bonusTaken) {
                        if (!this.canMove && !this.bonusTaken) {
                            loadScript((byte) 0, 14);
                        } else {
                            loadScript((byte) 0, 17);
                        }
                        isInputLocked = true;
                    }
                    screenState = (short) 33;
                    if (this.canMove && this.bonusTaken) {
                        player.resetAnimation(12, 0);
                    }
                    if (!this.canMove && !this.bonusTaken) {
                        player.resetAnimation(6, 0);
                    }
                    if (this.canMove && !this.bonusTaken) {
                        player.resetAnimation(10, 0);
                    }
                    if (!this.canMove && this.bonusTaken) {
                        player.resetAnimation(8, 0);
                        return;
                    }
                    return;
                }
                return;
            case 60:
                if (this.countdownTicks <= 0) {
                    screenState = (short) 23;
                    return;
                }
                return;
            case 70:
                if (this.countdownTicks <= 0) {
                    screenState = (short) 27;
                    return;
                }
                return;
            case 80:
                if (this.countdownTicks <= 0) {
                    this.bgmFlag = false;
                    screenState = (short) 3;
                    return;
                }
                return;
            case 90:
                if (timer >= 600) {
                    if (this.confirmSelection == 0) {
                        screenState = (short) 28;
                        this.countdownTicks = 600;
                        inputLocked = false;
                        ally.posY = 128;
                        if (hasSaveData()) {
                            resetStats();
                            writeSaveRecord();
                        } else {
                            deleteSaveData();
                            resetFlags();
                            resetStats();
                            writeSaveRecord();
                        }
                        loadAnim();
                        prepareScene(7);
                    } else if (this.confirmSelection == 1) {
                        timer = 0;
                        this.countdownTicks = 600;
                        screenState = (short) 19;
                        this.gameStarted = true;
                        ally.posY = 128;
                        gateSprite.resetAnimation(5, 0);
                        bottomMenu.resetAnimation(14, 0);
                        cursorPanel.resetAnimation(11, 0);
                        bottomMenu.posY = 140;
                        try {
                            if (this.skillNameImage == null) {
                                this.skillNameImage = Image.createImage("/skillname.png");
                            }
                            if (this.skillRoundImage == null) {
                                this.skillRoundImage = Image.createImage("/skillround.png");
                            }
                            if (this.bigMapImage == null) {
                                this.bigMapImage = Image.createImage("/bigmap.png");
                            }
                            if (this.labelImage == null) {
                                this.labelImage = Image.createImage("/bigmapname.png");
                            }
                            if (this.numberImage == null) {
                                this.numberImage = Image.createImage("/num.png");
                            }
                            if (this.openImage == null) {
                                this.openImage = Image.createImage("/open.png");
                            }
                            if (this.shadowImage == null) {
                                this.shadowImage = Image.createImage("/shadow.png");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        inputLocked = false;
                        loadRecord();
                    }
                }
                ally.updateSimple();
                return;
            case 100:
                fadeStep = (short) (fadeStep + 1);
                if (fadeStep == 20) {
                    screenState = (short) 0;
                    this.highlightImage = null;
                    return;
                }
                return;
            case 110:
                if (timer > 600) {
                    switch (this.camY) {
                        case 0:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            fadingOut = true;
                            fadeStep = (short) 0;
                            frameDelay = 1;
                            return;
                        case 1:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            fadingOut = true;
                            fadeStep = (short) 0;
                            frameDelay = 2;
                            return;
                        case 2:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            fadingOut = true;
                            fadeStep = (short) 0;
                            frameDelay = 5;
                            return;
                        case 3:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            fadingOut = true;
                            fadeStep = (short) 0;
                            frameDelay = 3;
                            return;
                        case 4:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            fadingOut = true;
                            fadeStep = (short) 0;
                            frameDelay = 4;
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }

    private void resetBattle() {
        if (resetCounter >= this.resetThreshold && !this.flashing) {
            resetCounter = 0;
            this.flashing = true;
            Sprite.worldEndX = -5000;
            if (frameDelay == 5) {
                if (Sprite.cameraX <= -642) {
                    for (int i = 0; i < actors.length; i++) {
                        actors[i] = null;
                    }
                }
            } else {
                for (int i = 0; i < actors.length; i++) {
                    actors[i] = null;
                }
            }
            for (int i = 0; i < exitTable.length; i++) {
                if (exitTable[i][0] == 0 && exitTable[i][6] == 0) {
                    exitTable[i][6] = 1;
                    break;
                }
            }
            for (int i = 0; i < EnemyAi.enemyAlerted.length; i++) {
                EnemyAi.enemyAlerted[i] = false;
                EnemyAi.enemyWindup[i] = false;
                EnemyAi.enemyReady[i] = false;
            }
            for (int i = 0; i < EnemyAi.enemyRetreating.length; i++) {
                if (EnemyAi.enemyRetreating[i]) {
                    EnemyAi.enemyRetreating[i] = false;
                    allies[i].resetAnimation(0, 0);
                }
            }
            bulletSprite2 = null;
        }
    }

    private void moveActors() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                if (frameDelay == 4 && actors[i].hitOffsetX != 0) {
                    actors[i].posX += 4;
                } else {
                    actors[i].posX += actors[i].hitOffsetX;
                }
            }
        }
    }

    private void shake(int offset) {
        for (int i = 0; i < 7; i++) {
            this.animFrame = offset;
            offset++;
            repaint();
            serviceRepaints();
        }
    }
}
