import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas
  implements Runnable
{
  public static short fadeStep;
  public static short screenState;
  public static boolean busy3;
  public boolean exitRequested = false;
  public Thread gameThread;
  public static int screenWidth = 176;
  public static int screenHeight = 208;
  public int tick;
  public static SpriteData mainImages;
  public static SpriteData heroB;
  public static SpriteData[] enemyData2 = new SpriteData[4];

  public static SpriteData barrierData;
  public static SpriteData enemyB;
  public static SpriteData effectImages;
  public static SpriteData coinImages;
  public static SpriteData backdrop;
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

  public static Sprite ally;

  public static Sprite bulletSprite2;

  public static Sprite gateSprite;

  public static Sprite bottomMenu;

  public static Sprite cursorPanel;

  public static Sprite endSprite;

  public static Sprite[] allies = new Sprite[6];

  public static Sprite alertPanel;

  public static Sprite[] tempSprites = new Sprite[6];
  public static boolean fadePending;
  /**
   * Eight slots in two rows of four, 50 apart horizontally.
   */
  public static short[][] slotPositions = { { 15, 125 }, { 65, 125 }, { 115, 125 }, { 165, 125 }, { 15, 177 }, { 65, 177 }, { 115, 177 }, { 165, 177 } };

  public Image backgroundImage;
  public Image floorImage;
  public Image ground1Image;
  public Image ground2Image;
  public Image ballImage;
  public static Image cellImage;
  public static Image shadow2Image;
  public Image blipImage;
  public Image skillNameImage;
  public Image skillRoundImage;
  public Image bigMapImage;
  public Image bigMapNameImage;
  public Image numberImage;
  public Image bannerImage;
  public Image backImage;
  public Image shadowImage;
  public Image flashImage;
  public static Image dragImage;
  public static Image dialogFrame;
  public static Image cursorIcon;
  public Image openImage;
  public static int backgroundWidth;
  public static int floorWidth;

  public static int ground1Width;
  public static int coins;
  public static int ground2Width;
  public static int combo;
  public static int backgroundHeight;
  public static short[][] enemyData = new short[20][6];
  public static boolean busy2 = false;

  public static boolean fadeEnabled = true;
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
  public static int[][] enemySpawnTable;
  public static int[][] barrierTable;
  public static int[][] allyTable;
  public static int[][] mapLayer4;
  public static int[][] exitTable;
  public int bigPosX = -1;

  public int anchorY = -1;

  public int cameraShift;

  public int resetThreshold = 1;

  public int dialogIndex;

  public static int resetCounter;

  public boolean flashing;

  public boolean flashDone;
  public static boolean hideHud = false;

  public static int timer;

  public int countdownTicks;

  public static boolean inputLocked;

  public int flashTimer;
  public static int cameraOffsetY = 0;

  public static int cameraOffsetX = 0;

  public static int saveSlot;

  public static int loadSlot;

  private InputStream dataStream = null;

  public static boolean isInputLocked;

  public int currentPage;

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

  public boolean eventD;
  public static int[][] levelTable;
  public boolean hasPending;

  public boolean bgmFlag;

  public static boolean drawMapA;

  public static boolean drawMapB;
  public static int eventStep;
  public static boolean busy4;

  private void loadStage(int stageId) {
    // Stage 6 keeps the barValueB carried in from the previous stage. Every other stage restarts
    // it from barValueA.
    if (stageId != 6) {
      barValueB = barValueA;
    }
    // These are derived from the base values on every load. With the resetStats defaults,
    // baseSpeed 5 gives 10 and 15, and baseJump 5 gives 10.
    keySkill1 = baseSpeed + 5;
    keySkill2 = baseSpeed + 10;
    jumpStep = baseJump + 5;

    // stage 7 keeps images that are already loaded
    if (stageId == 7) {
      shake(0);
      Sprite.scrollY = 0;
      this.flashing = false;
      this.flashDone = false;

      if (fadeEnabled) {
        fadePending = true;
      }
      frameDelay = stageId;
      shake(7);
      shake(14);
      try {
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
        if (this.bigMapNameImage == null) {
          this.bigMapNameImage = Image.createImage("/bigmapname.png");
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
        IOException localIOException = ioException;
        ioException.printStackTrace();
      }

      shake(42);

      floorWidth = this.floorImage.getWidth();
      this.floorImage.getHeight();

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
      initOwnEffects();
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
      // Stage 7 has a fixed 344-wide field. The right scroll limit is -344 + 176 = -168.
      backgroundWidth = 344;
      Sprite.worldStartX = 0;
      Sprite.worldEndX = -344 + screenWidth;
      // Stage 7 returns before the shared tail, so it sets its own screen state and uses animFrame
      // 1 instead of 0.
      allowHit = true;
      inputLocked = false;
      loadScript((byte) 0, 8);
      loadImage(19);
      this.bgmFlag = true;
      this.countdownTicks = 600;

      System.gc();

      screenState = 38;

      // Image slots 16 and 9 are never kept together with 8 and 13. Slots are freed and collected
      // before loading, so the larger set is not held twice.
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
      // The else branch runs only when enabled && canBuild && slot 9 is empty. It swaps in slot 9,
      // plus 17 if needed.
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
      busy3 = false;

      return;
    }
    frameDelay = stageId;

    shake(0);
    Sprite.scrollY = 0;
    this.resetThreshold = 100;
    this.flashing = false;
    this.flashDone = false;

    // Stage 6 does not set a fade.
    if ((fadeEnabled) && (stageId != 6)) {
      fadePending = true;
    }
    shake(7);

    inputLocked = false;

    // stage 6 reuses the images of stage 5
    if (stageId == 6) {
      // Only the image file names fall back to stage 5. frameDelay was set from the original id,
      // so levelTable rows and the stage switch below still see 6.
      stageId = 5;
    }

    EnemyAi.facingLeft = true;
    hasType0 = false;
    hasType1 = false;
    hasType2 = false;
    // Arms this stage's one-shot trigger in checkTriggers. frameDelay must be 1 to
    // levelTable.length here.
    levelTable[(frameDelay - 1)][1] = 1;
    shake(14);
    try {
      this.backgroundImage = Image.createImage("/background_" + stageId + ".png");
      this.floorImage = Image.createImage("/floor_" + stageId + ".png");
      // Ground layers exist only for stages 1 and 5, and stage 6 through the remap above.
      // Otherwise the fields keep whatever the last reset left.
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
      // These five HUD images survive resetStageSoft, so they are loaded only when missing.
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
      if (this.bigMapNameImage == null) {
        this.bigMapNameImage = Image.createImage("/bigmapname.png");
      }
      if (this.numberImage == null) {
        this.numberImage = Image.createImage("/num.png");
      }

      this.openImage = Image.createImage("/open.png");
    }
    catch (IOException ioException)
    {
      IOException localIOException1 = ioException;
      ioException.printStackTrace();
    }

    shake(42);

    if (this.floorImage != null) {
      floorWidth = this.floorImage.getWidth();
      this.floorImage.getHeight();
    }

    // ground1 and ground2 are loaded together, so ground2 is read whenever ground1 is present.
    // Their heights are stored in coins and combo.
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

    loadLevelData(frameDelay);
    // Column 6 is the enemy type. Types 2 and 3 share loadEnemy3 and the enemy effects.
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
    if (barrierTable != null) {
      loadBarrier();
      for (int i = 0; i < barrierTable.length; i++) {
        spawnBullet(i);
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
    initShot();
    shake(70);

    if (hasType2) {
      initEnemyEffects();
    }
    shake(77);

    this.gameStarted = true;
    fadeStep = 0;
    // The scroll width is the stage trigger position plus five screens. With screenWidth 176, a
    // trigger at 1000 gives 1000 + 880 = 1880.
    backgroundWidth = levelTable[(frameDelay - 1)][2] + screenWidth * 5;
    this.bgmFlag = true;
    this.countdownTicks = 600;
    allowHit = true;

    shake(84);
    // Stage 1 plays script 3 unless boardLocked. Stage 5 plays script 7 unless eventD. Stage 6
    // starts the player on animation 22 with hits disabled. Any other id leaves screenState
    // unchanged.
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
        player.setAnimation(22, 0);
        allowHit = false;
        screenState = 80;
        break;
      default:
        break;
    }

    // altSprite needs slots 8 and 13, so 9, 16 and 17 are dropped first. The checks that follow
    // may drop 8 and 13 again when enabled is also set, so their order decides which set survives.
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
    this.animFrame = 0;
    busy3 = false;
  }

  /**
   * This is the full reset. Unlike resetStageSoft, it also drops the HUD images, restarts timer at
   * 600, clears the input locks and the data stream, and clears retreat and dive flags over the
   * whole array.
   */
  private void resetStage() {
    EnemyAi.playerAction = 0;
    this.bigPosX = -1;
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
    this.bigMapNameImage = null;
    this.numberImage = null;
    // Only column 0 of each enemyData row is cleared. The other columns keep old values.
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
    effectSprite = null;
    effectSpriteB = null;
    bonusSprite = null;
    bulletSprite = null;
    barrierSprite = null;
    for (int i = 0; i < tempSprites.length; i++) {
      tempSprites[i] = null;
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
    ally = null;
    Sprite.anchorX = 0;
    Sprite.worldStartX = 0;
    // -2000 is the right scroll limit until a stage or exit row sets real bounds.
    Sprite.worldEndX = -2000;
  }

  /**
   * This reset keeps the skill, big map and number images, timer and input locks. That lets
   * loadStage skip reloading them.
   */
  private void resetStageSoft() {
    EnemyAi.playerAction = 0;
    this.bigPosX = -1;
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
    effectSprite = null;
    effectSpriteB = null;
    bonusSprite = null;
    bulletSprite = null;
    barrierSprite = null;
    for (int i = 0; i < tempSprites.length; i++) {
      tempSprites[i] = null;
    }
    // enemyAttacked is indexed by ally slot, so it must have at least allies.length entries.
    for (int i = 0; i < allies.length; i++) {
      EnemyAi.enemyAttacked[i] = false;
      allies[i] = null;
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = null;
    }
    Sprite.anchorX = 0;
    Sprite.worldStartX = 0;
    Sprite.worldEndX = -2000;
    for (int i = 0; i < actors.length; i++) {
      actors[i] = null;
    }
    // Only the first enemyCount retreat and dive flags are cleared here.
    for (int i = 0; i < EnemyAi.enemyCount; i++) {
      EnemyAi.enemyRetreating[i] = false;
      EnemyAi.enemyDiving[i] = false;
    }
    busy2 = false;
    ally = null;
    busy4 = false;
  }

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
   * Runs once per hideHud request because the flag is cleared first. endSprite is used right after
   * initLight, so initLight must leave it non-null.
   */
  private void resumeFromPause() {
    if (hideHud)
    {
      hideHud = false;
      timer = 0;
      this.hasPending = true;
      enterState(7);
      initLight();
      endSprite.setAnimation(1, 0);
      endSprite.posX = 128;
      endSprite.posY = 172;
    }
  }

  private void checkTriggers()
  {
    // A player's world x is -Sprite.anchorX + player.posX. With anchorX -300 and posX 50 that is
    // 350. Column 1 arms the stage trigger, column 2 holds its x, and clearing column 1 makes the
    // trigger fire once.
    if ((levelTable[(frameDelay - 1)][1] == 1) && (levelTable[(frameDelay - 1)][2] <= -Sprite.anchorX + player.posX)) {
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
          // Stages 5 and 6 clear the trigger without setting column 0.
          timer = 0;
          this.hasPending = true;
          levelTable[(frameDelay - 1)][1] = 0;
          break;
        case 6:
          timer = 0;
          this.hasPending = true;
          levelTable[(frameDelay - 1)][1] = 0;
          // Reaching the stage 6 trigger loads image sets 1 to 4.
          loadImage(1);
          loadImage(2);
          loadImage(3);
          loadImage(4);
          break;
        default:
          break;
      }
    }

    // Column 0 marks a pending ally, column 1 its x, and column 2 records that it fired. Type 3 in
    // column 6 raises a shield instead of spawning an ally.
    for (int i = 0; i < allyTable.length; i++) {
      if ((allyTable[i][0] == 1) && (allyTable[i][1] <= -Sprite.anchorX + player.posX)) {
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
    for (int i = 0; i < mapLayer4.length; i++) {
      if ((mapLayer4[i][0] == 1) && (mapLayer4[i][1] <= -Sprite.anchorX + player.posX)) {
        mapLayer4[i][0] = 0;
        // A negative value in column 2 or 3 keeps the current anchorY or bigPosX.
        if (mapLayer4[i][2] >= 0) {
          this.anchorY = mapLayer4[i][2];
        }
        if (mapLayer4[i][3] >= 0) {
          this.bigPosX = mapLayer4[i][3];
        }

        busy2 = true;
        EnemyAi.linesCleared = player.posX - Sprite.anchorX;
        this.cameraShift = Sprite.anchorX;
        if (EnemyAi.altSprite) {
          // During player actions 40 and 41, posY is restored from attackTimer before the
          // animation is changed.
          if ((EnemyAi.playerAction == 40) || (EnemyAi.playerAction == 41)) {
            player.posY = EnemyAi.attackTimer;
          }
          player.setAnimation(22, 0);
        }
        else if (EnemyAi.enabled) {
          if ((EnemyAi.playerAction == 40) || (EnemyAi.playerAction == 41)) {
            player.posY = EnemyAi.attackTimer;
          }
          player.setAnimation(56, 0);
        }
      }
    }
    for (int i = 0; i < exitTable.length; i++)
      if (i > 0) {
        // later exits open only after the previous one is marked done
        if ((exitTable[i][0] == 1) && (exitTable[(i - 1)][6] == 1) && (exitTable[i][1] <= -Sprite.anchorX + player.posX))
        {
          exitTable[i][0] = 0;
          Sprite.worldStartX = -exitTable[i][2];
          Sprite.worldEndX = -exitTable[i][3] + screenWidth;
          this.resetThreshold = exitTable[i][5];
          this.dialogIndex = exitTable[i][4];
          this.flashDone = false;
          this.flashing = false;
          this.flashTimer = 0;
        }
      }
      else if ((exitTable[i][0] == 1) && (exitTable[i][1] <= -Sprite.anchorX + player.posX))
      {
        exitTable[i][0] = 0;
        Sprite.worldStartX = -exitTable[i][2];
        // Columns 2 and 3 are world x bounds, stored negated as camera anchors. The right limit is
        // shifted by one screen so the screen's right edge stops at column 3: 1000 gives -824.
        Sprite.worldEndX = -exitTable[i][3] + screenWidth;
        this.resetThreshold = exitTable[i][5];
        this.dialogIndex = exitTable[i][4];
        // Only the first exit restarts resetCounter. Later exits keep the running count.
        resetCounter = 0;
        this.flashDone = false;
        this.flashing = false;
        this.flashTimer = 0;
      }
    for (int i = 0; i < enemySpawnTable.length; i++) {
      if (enemySpawnTable[i][0] == 1)
        if ((actors[0] != null) && (actors[1] != null)) {
          // Once both actors exist, spawn distance is measured from the right scroll limit
          // (-worldEndX) instead of the current camera anchor.
          if (enemySpawnTable[i][1] <= -Sprite.worldEndX + player.posX) {
            spawnEnemy(i, enemySpawnTable[i][6]);
          }
        }
        else if (enemySpawnTable[i][1] <= -Sprite.anchorX + player.posX)
          spawnEnemy(i, enemySpawnTable[i][6]);
    }
  }

  public static final void toggleOffsetY()
  {
    // Alternates between 0 and 6. eventStep is shared with toggleOffsetX, so mixed calls end both
    // sequences early. Four calls in a row return the offset to 0 and stop drawMapA.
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

  public static final void toggleOffsetX() {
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

  private static void slideLeft()
  {
    if (drawAuxB) {
      if (!EnemyAi.facingLeft) {
        // The slide stops once saveSlot covers screenWidth - 60 - lastSpawnX or the camera reaches
        // its left bound.
        if (Math.abs(saveSlot) >= screenWidth - 60 - Sprite.lastSpawnX || Sprite.anchorX >= Sprite.worldStartX) {
          drawAuxB = false;
          saveSlot = 0;
          return;
        }

        saveSlot += 12;
        // Each step moves the camera 10 but adds 12 to saveSlot. Near the bound it moves exactly
        // onto worldStartX: anchorX -5 with bound 0 moves by 5.
        Sprite.anchorX += Sprite.anchorX + 12 > Sprite.worldStartX ? Sprite.worldStartX - Sprite.anchorX : 10;
        if (Sprite.anchorX >= Sprite.worldStartX) {
          drawAuxB = false;
        }
      }
      else if (EnemyAi.facingLeft) {
        if (Math.abs(saveSlot) < Sprite.lastSpawnX - 60 && Sprite.anchorX > Sprite.worldEndX) {
          Sprite.anchorX -= Sprite.anchorX - 12 < Sprite.worldEndX ? Sprite.anchorX - Sprite.worldEndX : 10;
          saveSlot += 12;

          if (Sprite.anchorX <= Sprite.worldEndX) {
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

  private static void slideRight()
  {
    if (!EnemyAi.facingLeft) {
      if (Math.abs(loadSlot) >= screenWidth - 60 - Sprite.lastSpawnX || Sprite.anchorX >= Sprite.worldStartX) {
        drawAuxA = false;
        loadSlot = 0;

        return;
      }

      // This moves the player rather than the camera. loadSlot counts 12 per step for the stop
      // test.
      player.posX += Sprite.anchorX + 12 > Sprite.worldStartX ? Sprite.worldStartX - Sprite.anchorX : 10;
      loadSlot += 12;

      if (Sprite.anchorX >= -Sprite.worldStartX)
      {
        drawAuxA = false;
      }
    }
    else if (EnemyAi.facingLeft) {
      if (Math.abs(loadSlot) < Sprite.lastSpawnX - 60) {
        player.posX -= Sprite.anchorX - 12 < Sprite.worldEndX ? Sprite.anchorX - Sprite.worldEndX : 10;
        loadSlot += 12;

        if (Sprite.anchorX <= Sprite.worldEndX) {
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
}
