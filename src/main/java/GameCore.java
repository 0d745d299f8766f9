import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * A Canvas that is also a Runnable, so one object can draw and can serve as the body of
 * gameThread. Most fields are static, so every instance shares them and a new instance does not
 * reset them.
 */
public final class GameCore
extends Canvas
implements Runnable {
    public static short fadeStep;
    public static short screenState;
    public static boolean gamePaused;
    /**
     * Starts true, while the other static flags default to false.
     */
    public static boolean gameRunning = true;
    public boolean exitRequested = false;
    public Thread gameThread;
    /**
     * These size fields are static and not final, so they can be replaced at run time. Every grid
     * point in the position tables fits inside this 176x208 default.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public int tick;
    public static SpriteData mainImages;
    public static SpriteData heroB;
    /**
     * Four SpriteData slots, against six slots in enemies, so the two arrays cannot be indexed in
     * step past index 3.
     */
    public static SpriteData[] enemyData = new SpriteData[4];
    public static SpriteData barrierData;
    public static SpriteData enemyB;
    public static SpriteData effectImages;
    public static SpriteData coinImages;
    public static SpriteData backdrop;
    public static SpriteData crystalData;
    public static SpriteData dialogLayer;
    public static boolean debugMode = false;
    public static EnemyAi audio;
    public static Sprite player;
    public static Sprite partner;
    public static Sprite boss;
    public static Sprite effectSprite;
    public static Sprite effectSpriteB;
    public static Sprite[] actors = new Sprite[2];
    public static Sprite bonusSprite;
    public static Sprite bulletSprite;
    public static Sprite barrierSprite;
    public static Sprite[] enemies = new Sprite[6];
    public static Sprite bulletSprite2;
    public static Sprite gamePanel;
    public static Sprite ally;
    public static Sprite gateSprite;
    public static Sprite bottomMenu;
    public static Sprite cursorPanel;
    public static Sprite endSprite;
    public static Sprite[] allies = new Sprite[6];
    public static Sprite alertPanel;
    public static Sprite bottomBar;
    public static Sprite lightSprite;
    /**
     * Holds up to eight boss bullet sprites. actors has two slots and enemies, allies and
     * stageSprites six each.
     */
    public static Sprite[] bossBullets = new Sprite[8];
    public static Sprite[] stageSprites = new Sprite[6];
    public static boolean flagA;
    public static boolean busy;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public boolean dragging;
    public boolean flagG;
    /**
     * Each of the position tables here, and menuPositions, holds eight {x, y} points taken from
     * one 4x4 grid. x is 15 + 50k and y is 125 + 26k for k = 0..3, so x runs 15, 65, 115, 165 and
     * y runs 125, 151, 177, 203. The farthest point, (165, 203), still lies inside the default
     * 176x208 screen.
     */
    public static short[][] positionsA = {{15, 125}, {165, 125}, {65, 151}, {115, 151}, {65, 177}, {115, 177}, {15, 203},
            {165, 203}};
    /**
     * positionsB is the exact complement of positionsA on that grid, so the two tables name all 16
     * points once between them. Moving a point in one needs the matching change in the other to
     * keep that split.
     */
    public static short[][] positionsB = {{65, 125}, {115, 125}, {15, 151}, {165, 151}, {15, 177}, {165, 177}, {65, 203},
            {115, 203}};
    /**
     * positionsC takes the top and bottom rows (y 125 and 203) and positionsD the two middle rows
     * (151 and 177), again covering all 16 points between them.
     */
    public static short[][] positionsC = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 203}, {65, 203}, {115, 203},
            {165, 203}};
    public static short[][] positionsD = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 177}, {65, 177}, {115, 177},
            {165, 177}};
    /**
     * positionsE takes rows 151 and 203 and positionsF rows 125 and 177, which is the other
     * row-based split of the grid.
     */
    public static short[][] positionsE = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 203}, {65, 203}, {115, 203},
            {165, 203}};
    public static short[][] positionsF = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 177}, {65, 177}, {115, 177},
            {165, 177}};
    /**
     * positionsG holds columns 15 and 115 and positionsH columns 65 and 165. These list their
     * points column by column, not row by row as the tables above do.
     */
    public static short[][] positionsG = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {115, 125}, {115, 151}, {115, 177},
            {115, 203}};
    public static short[][] positionsH = {{65, 125}, {65, 151}, {65, 177}, {65, 203}, {165, 125}, {165, 151}, {165, 177},
            {165, 203}};
    /**
     * positionsI holds columns 15 and 65 and menuPositions columns 115 and 165, so the pair splits
     * the grid into left and right halves.
     */
    public static short[][] positionsI = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {65, 125}, {65, 151}, {65, 177},
            {65, 203}};
    public static short[][] menuPositions = {{115, 125}, {115, 151}, {115, 177}, {115, 203}, {165, 125}, {165, 151}, {165, 177},
            {165, 203}};
    public Image backgroundImage;
    public Image floorImage;
    public Image ground1Image;
    public Image ground2Image;
    public Image ballImage;
    public static Image cellImage;
    public static Image imageG;
    public Image blipImage;
    public Image titleImage;
    public Image skillNameImage;
    public Image skillRoundImage;
    public Image bigMapImage;
    public Image bigMapNameImage;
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
    public static int backgroundWidth;
    public static int floorWidth;
    public static int ground1Width;
    public static int coins;
    public static int ground2Width;
    public static int combo;
    public static int backgroundHeight;
    /**
     * Twenty rows of six shorts. A short holds at most 32767, so larger values stored here wrap
     * around.
     */
    public static short[][] enemyData2 = new short[20][6];
    /**
     * hpValues, mpValues, atkValues, defValues, posX, posY and activated all have six slots. Keep
     * their lengths equal so that an index valid in one is valid in all of them.
     */
    public static int[] hpValues = new int[6];
    public static int[] mpValues = new int[6];
    public static int[] atkValues = new int[6];
    public static int[] defValues = new int[6];
    public static int[] posX = new int[6];
    public static int[] posY = new int[6];
    public static boolean[] activated = new boolean[6];
    public static int messageIndex;
    /**
     * Forty name slots, and any slot never assigned stays null.
     */
    public static String[] imageNames = new String[40];
    public static boolean busy2 = false;
    public static boolean musicOn = true;
    public static boolean fadeEnabled = true;
    public short mainSelection;
    public short optionSelection;
    public short confirmSelection;
    public short shopSelection;
    public short pauseSelection;
    public short cursorPos1;
    public static short cursorPos2;
    public short cameraX;
    public short cameraY;
    public short camX;
    public short camY;
    public short boundsW;
    public short boundsH;
    public short lastKey;
    public boolean gameStarted;
    public static boolean drawAuxA;
    public static boolean drawAuxB;
    public static int barValueA;
    public static int barMaxA;
    public static int barValueB;
    public static int barMaxB;
    public static int baseSpeed;
    public static int keySkill1;
    public static int keySkill2;
    public static int baseJump;
    public static int jumpStep;
    public static int fifthScore;
    public static int bombs;
    public static int difficulty;
    public static int hintCount;
    public static int keyCancel;
    public static int bonus;
    public static int combo2;
    public static int armorLevel;
    public static int comboTimer;
    public static int fiveStagesCleared;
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
    public byte[] saveBuffer;
    public static int[][] enemySpawnTable;
    public static int[][] barrierTable;
    public static int[][] allyTable;
    public static int[][] mapLayer4;
    public static int[][] exitTable;
    /**
     * Both start at -1, below any on-screen coordinate, while the int fields around them start at
     * 0.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    public int cameraShift;
    /**
     * Starts at 1 rather than the default 0.
     */
    public int resetThreshold = 1;
    public int dialogIndex;
    public static int resetCounter;
    public boolean flashing;
    public boolean flashDone;
    public static boolean hideHud = false;
    public String[] legendText = {"\u5927\u5929\u4f7f\u62c9\u6770\u7231\u5c14\u5949\u547d\u5199\u6210\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u53c8\u540d\u300a\u5929\u9b54\u5f55\u300b\u3002\u6b64\u4e66\u53ef\u77e5\u795e\u9b54\u4eba\u4e16\u754c\u7684\u8fc7\u53bb\u672a\u6765\u73b0\u5728\uff0c\u62e5\u6709\u65e0\u6bd4\u795e\u79d8\u7684\u529b\u91cf\uff0c\u4e66\u6210\u4e4b\u540e\u62c9\u6770\u7231\u5c14\u81ea\u6bc1\u8eab\u8eaf\u3002\u81f3\u6b64\u7531\u795e\u6536\u56de\u6b64\u4e66\uff0c\u540e\u53c8\u5931\u843d\u4e8e\u4eba\u95f4\u2026\u2026",
            "\u4f0a\u6bd4\u5229\u65af,\u963f\u745e\u5c14\u662f\u5341\u5b57\u519b\u4e1c\u5f81\u65f6\u671f\u5723\u6bbf\u9a91\u58eb\u56e2\u7684\u540c\u50da,\u4ed6\u4eec\u6240\u5411\u62ab\u9761\u88ab\u79f0\u4e3a\u5341\u5b57\u519b\u6218\u795e\u3002\u5f53\u6218\u4e8b\u63a5\u8fd1\u5c3e\u58f0,\u5723\u6bbf\u9a91\u58eb\u56e2\u653b\u5165\u5723\u57ce\u540e\u4f0a\u6bd4\u5229\u65af\u56e0\u4e3a\u540c\u50da\u4eec\u6240\u8fdb\u884c\u7684\u5c60\u6740\u4e0e\u6614\u65e5\u7684\u6218\u53cb\u963f\u745e\u5c14\u53cd\u76ee,\u963f\u745e\u5c14\u62c5\u5fc3\u4f0a\u6bd4\u5229\u65af\u65e5\u540e\u4f1a\u5a01\u80c1\u5230\u81ea\u5df1\u7684\u5730\u4f4d\u4e8e\u662f\u5bc6\u8c0b\u5c06\u4f0a\u6bd4\u5229\u65af\u6740\u6b7b\u5e76\u4e14\u7ed9\u5176\u51a0\u4ee5\u5224\u6559\u8005\u7684\u7f6a\u540d\u3002\u4f0a\u6bd4\u5229\u65af\u6b7b\u524d\u53d1\u8a93\u4e00\u5b9a\u4f1a\u56de\u6765\u590d\u4ec7,\u4e8e\u662f\u963f\u745e\u5c14\u4f7f\u7528\u5b58\u653e\u4e8e\u5723\u57ce\u4e2d\u7684\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u7684\u529b\u91cf\u5c06\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u6253\u5165\u4e86\u5730\u72f1\u3002"};
    /**
     * Eight entries, while hintTexts has eleven and keyHelpTexts ten. An index valid in one of
     * these arrays is not automatically valid in another.
     */
    public String[] skillDescriptions = {"\u5f00\u542f\u6761\u4ef6:        \u7075\u9b42\u503c80        \u53ef\u4ee5\u7acb\u5373\u51fb\u5012\u654c\u4eba     \u53d1\u52a8\u65b9\u5f0f:        \u63091(\u5de6\u8e22),\u63093(\u53f3\u8e22)",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea72,\u7075\u9b42\u503c100  \u53ef\u4ee5\u7834\u574f\u654c\u4eba\u7684\u9632\u5fa1\u72b6   \u6001\uff0c\u540c\u65f6\u9020\u6210\u7729\u6655\u6548\u679c   \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63094+5\u62166+5",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea73,\u7075\u9b42\u503c150  \u53ef\u4ee5\u5c06\u654c\u4eba\u6293\u4f4f\u7838\u5411\u5730   \u9762\uff0c\u9020\u6210\u5de8\u5927\u4f24\u5bb3\u540e\u629b\u51fa  \u4f1a\u6d88\u8017\u7075\u9b42\u503c       \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63097",
            "\u5f00\u542f\u6761\u4ef6:        \u722a\u7b49\u7ea73,\u7075\u9b42\u503c200  \u53ef\u4ee5\u5c06\u7729\u6655\u540e\u7684\u654c\u4eba\u6495   \u88c2(\u65e0\u6cd5\u83b7\u5f97\u654c\u4eba\u7075\u9b42)  \u4f1a\u6d88\u8017\u7075\u9b42\u503c       \u53d1\u52a8\u65b9\u5f0f:        \u722a\u72b6\u6001\u63099 ",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea72,\u7075\u9b42\u503c50   \u9632\u5fa1\u654c\u4eba\u666e\u901a\u653b\u51fb,\u65e0\u6cd5  \u9632\u5fa1\u9b54\u6cd5\u653b\u51fb       \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u63097",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c100  \u8be5\u6280\u80fd\u53ef\u81ea\u52a8\u6293\u4f4f\u654c\u4eba   \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u6293\u4f4f\u654c\u4eba\u540e\u63095",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c250  (\u83b7\u5f97\u708e\u4e4b\u7eb9\u7ae0\u540e)    \u8be5\u6280\u80fd\u4e3a\u7279\u6b8a\u653b\u51fb,\u9664\u7834  \u574f\u529b\u5de8\u5927\u5916\u53ef\u4ee5\u89e3\u9664\u654c   \u4eba\u7684\u9632\u5fa1,\u4f1a\u6d88\u8017\u7075\u9b42\u503c  \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u88c5\u914d\u708e\u9b54\u6cd5\u63099",
            "\u5f00\u542f\u6761\u4ef6:        \u5251\u7b49\u7ea73,\u7075\u9b42\u503c300  (\u83b7\u5f97\u96f7\u4e4b\u7eb9\u7ae0\u540e)    \u8be5\u6280\u80fd\u4e3a\u5168\u5c4f\u5e55\u7279\u6b8a\u653b   \u51fb,\u53ef\u4ee5\u5c06\u5c4f\u5e55\u4e0a\u6240\u6709\u654c  \u4eba\u51fb\u5012,\u4f1a\u6d88\u8017\u7075\u9b42\u503c   \u53d1\u52a8\u65b9\u5f0f:        \u5251\u72b6\u6001\u88c5\u914d\u96f7\u9b54\u6cd5\u63099"};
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
    public String storyText = "\u4f0a\u6bd4\u5229\u65af,\u963f\u745e\u5c14\u662f\u5341\u5b57\u519b\u4e1c\u5f81\u65f6\u671f\u5723\u6bbf\u9a91\u58eb\u56e2\u7684\u540c\u50da\u3002\u5728\u8fd9\u573a\u6218\u4e89\u4e2d\u5c24\u5176\u4ee5\u4f0a\u6bd4\u5229\u65af\u4e0e\u963f\u745e\u5c14\u6700\u4e3a\u51fa\u540d,\u4ed6\u4eec\u6240\u5411\u62ab\u9761\u88ab\u79f0\u4e3a\u5341\u5b57\u519b\u6218\u795e\u3002\u5f53\u6218\u4e8b\u63a5\u8fd1\u5c3e\u58f0,\u5723\u6bbf\u9a91\u58eb\u56e2\u653b\u5165\u5723\u57ce\u540e\u4f0a\u6bd4\u5229\u65af\u56e0\u4e3a\u540c\u50da\u4eec\u6240\u8fdb\u884c\u7684\u5c60\u6740\u4e0e\u6614\u65e5\u7684\u6218\u53cb\u963f\u745e\u5c14\u53cd\u76ee,\u963f\u745e\u5c14\u62c5\u5fc3\u4f0a\u6bd4\u5229\u65af\u65e5\u540e\u4f1a\u5a01\u80c1\u5230\u81ea\u5df1\u5728\u5723\u6bbf\u9a91\u58eb\u56e2\u4e2d\u7684\u5730\u4f4d\u4e8e\u662f\u5bc6\u8c0b\u5c06\u4f0a\u6bd4\u5229\u65af\u6740\u6b7b\u5e76\u4e14\u7ed9\u5176\u51a0\u4ee5\u5224\u6559\u8005\u7684\u7f6a\u540d\u3002\u4f0a\u6bd4\u5229\u65af\u6b7b\u524d\u53d1\u8a93\u4e00\u5b9a\u4f1a\u56de\u6765\u590d\u4ec7,\u4e8e\u662f\u963f\u745e\u5c14\u4f7f\u7528\u5b58\u653e\u4e8e\u5723\u57ce\u4e2d\u7684\u300a\u62c9\u6770\u7231\u5c14\u4e4b\u4e66\u300b\u7684\u529b\u91cf\u5c06\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u6253\u5165\u4e86\u5730\u72f1,\u6b64\u4e66\u53c8\u540d\u300a\u5929\u9b54\u5f55\u300b\u3002\u5728\u65e0\u5c3d\u7684\u6df7\u6c8c\u4e2d,\u4f0a\u6bd4\u5229\u65af\u7684\u7075\u9b42\u88ab\u4e00\u4e2a\u58f0\u97f3\u6240\u5524\u9192,\u5bf9\u65b9\u544a\u8bc9\u4ed6\u5982\u679c\u4ed6\u613f\u610f\u66ff\u5176\u593a\u5f97\u300a\u5929\u9b54\u5f55\u300b\u4fbf\u5e2e\u4ed6\u5524\u9192\u6c89\u7761\u7684\u529b\u91cf\u540c\u65f6\u8ba9\u4ed6\u91cd\u8fd4\u4eba\u95f4\u3002\u4f0a\u6bd4\u5229\u65af\u6309\u8010\u4e0d\u4f4f\u80f8\u4e2d\u7684\u6012\u706b\u63a5\u53d7\u4e86\u8fd9\u6b21\u4ea4\u6613,\u91cd\u65b0\u4ee5\u6076\u9b54\u9a91\u58eb\u7684\u8eab\u4efd\u8fd4\u56de\u4eba\u95f4,\u5c55\u5f00\u4e86\u4ed6\u7684\u590d\u4ec7\u4e4b\u65c5";
    public String introText = "\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u5c06\u5404\u79cd\u654c\u4eba\u6740\u6b7b\u593a\u53d6\u7075\u9b42\uff0c\u7136\u540e\u4f7f\u7528\u8fd9\u4e9b\u7075\u9b42\u5524\u9192\u6216\u5f3a\u5316\u4e3b\u89d2\u7684\u6280\u80fd\u4ece\u800c\u6253\u8d25\u963f\u745e\u5c14\u5b8c\u6210\u590d\u4ec7\u4e4b\u65c5\u3002";
    public String[] keyHelpTexts = {"\u4e0a\u952e(2):\u5411\u4e0a\u79fb\u52a8", "\u5de6\u952e(4):\u5411\u5de6\u79fb\u52a8",
            "\u53f3\u952e(6):\u5411\u53f3\u79fb\u52a8", "\u4e0b\u952e(8):\u5411\u4e0b\u79fb\u52a8",
            "\u6309\u952e1:\u5de6\u8e22(\u9700\u5f00\u542f)", "\u6309\u952e3:\u53f3\u8e22(\u9700\u5f00\u542f)",
            "\u6309\u952e5:\u653b\u51fb", "\u6309\u952e0:\u5438\u9b42,\u593a\u53d6\u4f53\u529b",
            "\u6309\u952e*:\u5c5e\u6027\u83dc\u5355", "\u6309\u952e#:\u6280\u80fd\u67e5\u8be2\u83dc\u5355"};
    public String[] contactInfo = {"\u5ba2\u670d\u7535\u8bdd:", "4000000000", "\u5ba2\u670d\u7535\u90ae:", "support@",
            "game.example"};
    public int listIndexA;
    public int listIndexB;
    public int endX;
    public int endY;
    public String dialogText;
    public int dialogOffset;
    public int animTimer;
    public static int textOffsetTop;
    public int fxIndex;
    public static boolean autoAdvance;
    public static int timer;
    public int countdownTicks;
    public static boolean inputLocked;
    public int animTick;
    public int bossMp;
    public int blinkTick;
    public static boolean finished;
    /**
     * drawOrderKeys and drawOrderItems both have 15 slots. Resizing one without the other would
     * let an index that fits one array run past the end of the other.
     */
    public short[] drawOrderKeys = new short[15];
    public Object[] drawOrderItems = new Object[15];
    public int drawCount;
    public int flashTimer;
    public int dialogTimer;
    public int[] ammoCounts = new int[6];
    public static int cameraOffsetY = 0;
    public static int cameraOffsetX = 0;
    public static int saveSlot;
    public static int loadSlot;
    public static int blinkCount;
    /**
     * Starts null, so any read before assignment needs a null check.
     */
    private InputStream dataStream = null;
    public static boolean isInputLocked;
    public int currentPage;
    public int cursorY;
    public int scrollOffset;
    public static int frameDelay;
    public int animFrame;
    public static boolean hasType0;
    public static boolean hasType1;
    public static boolean hasType2;
    public static boolean allowHit;
    public boolean boardLocked;
    public boolean canSkill;
    public boolean canMove;
    public boolean bonusTaken;
    public boolean isOnGround;
    public boolean eventD;
    public static int[][] levelTable;
    public boolean hasPending;
    public boolean bgmFlag;
    public static boolean drawMapA;
    public static boolean drawMapB;
    public static int eventStep;
    public boolean flashA;
    public boolean flashB;
    public boolean flashC;
    public boolean flashD;
    public boolean flashE;
    public boolean fiveStageDone;
    public short returnScreen;
    public int returnMenuState;
    public boolean isPaintable;
    public int charCode;
    public int charIndex;
    public static int[] expTable;
    public static int[] goldTable;
    public static boolean busy4;
    public static boolean isInitDone;
    public Player music;
    public int introTicks;
    public short[][] animTableA;
    public short[][] animTableB;
    public int animTick2;
    public static int sessionId;

    static {
        // This block runs once, when the class loads. Creating a new GameCore does not rerun it or
        // reset any static field, so static state that must start fresh has to be reassigned
        // explicitly.
        int[] transformTable = {0, 270, 180, 90, 8192, 8282, 16384, 8462};
        // Six rows of three ints. This is the same count as expTable, goldTable and the six-slot
        // stat arrays.
        levelTable = new int[][]{{0, 1, 2500}, {0, 1, 2900}, {0, 1, 2660}, {0, 1, 2500}, {0, 1, 2000}, {0, 1, 1530}};
        // These lines assign the values the fields already hold by default (false and 0), so they
        // change nothing at load time.
        drawMapA = false;
        drawMapB = false;
        eventStep = 0;
        expTable = new int[6];
        goldTable = new int[6];
    }
}
