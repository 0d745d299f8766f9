import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore extends Canvas implements Runnable {
  public static short fadeStep, screenState;
  public boolean exitRequested = false;
  public Thread gameThread;
  public static int screenWidth = 176, screenHeight = 208;
  public int tick;
  public static SpriteData mainImages, heroB, enemyData2[] = new SpriteData[4], barrierData, enemyB, effectImages, coinImages,
      backdrop, crystalData, dialogLayer;
  public static boolean debugMode = false;
  public static EnemyAi audio;
  public static Sprite  player, partner, boss, effectSprite, effectSpriteB, actors[] = new Sprite[2], bonusSprite,
      bulletSprite, barrierSprite, enemies[] = new Sprite[6], bulletSprite2, gamePanel, ally, gateSprite,
      bottomMenu, cursorPanel, endSprite, allies[] = new Sprite[6], alertPanel, bottomBar, lightSprite,
      bossBullets[] = new Sprite[8], barrierSprites[] = new Sprite[6];
  public Image titleImage, numberImage, bannerImage, backImage, backgroundImage2, highlightImage, badgeImage,
      iconImage;
  public static int backgroundWidth, barMaxA, barValueB, barMaxB, enemySpawnTable[][], barrierTable[][],
      allyTable[][];
  public int dialogIndex, animTimer;
  public static int textOffsetTop;
  public int fxIndex;
  public static int timer;
  public int countdownTicks;

  public GameCore() {
    setFullScreenMode(true);
    // Both menu sets must be loaded before initHud, which builds its sprites from enemyB and
    // effectImages.
    loadMenu1();
    loadMenu2();
    initHud();
    screenState = 100;
    fadeStep = 0;
    // The game thread starts before the images below are assigned, so it can see them as null. One
    // failed load leaves that image and every later one null.
    startThread();
    try {
      backgroundImage2 = Image.createImage("/logo.png");
      highlightImage = Image.createImage("/mo.png");
      bannerImage = Image.createImage("/onoff.png");
      titleImage = Image.createImage("/mimang.png");
      backImage = Image.createImage("/back.png");
      badgeImage = Image.createImage("/ss.png");
      iconImage = Image.createImage("/rny.png");
    } catch (Exception exception) {
      Exception e = exception;
      exception.printStackTrace();
    }
    audio = new EnemyAi(mainImages, true, false, true);
    audio.owner = new SoundPlayer("/sound/sword.wav", "audio/x-wav", false);
    audio.attackEffect = new SoundPlayer("/sound/hand.wav", "audio/x-wav", false);
    audio.actionHandler = new SoundPlayer("/sound/light.wav", "audio/x-wav", false);
  }

  private void loadMenu1() {
    debugMode = false;
    // Loaded once and kept while non-null. loadMenu2, loadAnim and loadBarrier follow the same
    // rule.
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

  private void loadMovie(int movieIndex) {
    // Always reloads. Dropping the old reference first lets its memory be reclaimed during the new
    // load.
    coinImages = null;
    debugMode = false;
    coinImages = SpriteData.getInstance(1, new StringBuffer().append("movie_").append(movieIndex).append(".bin").toString());
  }

  private void loadAnim() {
    // debugMode is set before every getInstance call, and only this load sets it true.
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

  private void loadEnemy1() {
    debugMode = false;
    enemyData2[0] = SpriteData.getInstance(2, "enemy1.bin");
    // heroB must already be loaded. Slots 15 and 19 are shared by all three enemy loads, so the
    // last one loaded wins.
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
    // Index 3 aliases the same data as index 2, not a separate load.
    enemyData2[3] = enemyData2[2];
    heroB.images[22] = enemyData2[2].images[0];
    heroB.images[15] = enemyData2[2].images[1];
    heroB.images[19] = enemyData2[2].images[2];
    heroB.images[10] = enemyData2[2].images[3];
  }

  private void loadBoss() {
    debugMode = false;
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
    // Needs heroB and backgroundWidth set first. The player starts at the screen centre, 15 px
    // lower.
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
    endSprite = new Sprite(coinImages);
    endSprite.posX = 88;
    endSprite.posY = 44;
  }

  private void initAllies() {
    effectSprite = new Sprite(heroB);
    effectSpriteB = new Sprite(heroB);
    effectSprite.resetAnimation(20, 0);
    effectSpriteB.resetAnimation(21, 0);
  }

  private void initBossSprite() {
    alertPanel = new Sprite(backdrop);
    alertPanel.resetAnimation(1, 0);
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
    for (int i = 0; i < 8; i++) {
      bossBullets[i] = new Sprite(backdrop);
      bossBullets[i].resetAnimation(26, 0);
    }
  }

  private void spawnEnemy(int row, int dataIndex) {
    int slot = -1;
    for (int scan = 0; scan < allies.length; scan++) {
      if (allies[scan] == null) {
        slot = scan;
        break;
      }
    }
    // Uses the first free slot in allies, and only while that index is below dialogIndex, so
    // dialogIndex caps how many can be live at once. With all six slots taken, nothing spawns.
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
      // Column 0 is cleared so this table row is marked as used. Columns 5, 3 and 4 give
      // animation, x and y.
      enemySpawnTable[row][0] = 0;
      allies[slot] = new Sprite(enemyData2[dataIndex]);
      allies[slot].tiled = true;
      allies[slot].wrapWidth = backgroundWidth;
      allies[slot].wrapHeight = screenHeight;
      allies[slot].resetAnimation(enemySpawnTable[row][5], 0);
      // A negative x in the table means: pick a random x between the two actors on screen
      if (enemySpawnTable[row][3] < 0) {
        if (actors[0] != null && actors[1] != null) {
          // Screen x is posX + cameraX. With both actors visible, x lands between them with a 15
          // px margin on each side. Actors at 40 and 140 with cameraX 0 give randomInt(70) + 55.
          if (actors[0].posX + Sprite.cameraX >= 0 && actors[1].posX + Sprite.cameraX <= screenWidth) {
            allies[slot].posX = EnemyAi.randomInt(actors[1].posX - actors[0].posX - 30) + actors[0].posX + 15;
          } else if (actors[0].posX + Sprite.cameraX >= 0) {
            allies[slot].posX = EnemyAi.randomInt(screenWidth - actors[0].posX - Sprite.cameraX - 15) + actors[0].posX + 15;
          } else if (actors[1].posX + Sprite.cameraX <= screenWidth) {
            allies[slot].posX = EnemyAi.randomInt(actors[1].posX + Sprite.cameraX - 15) - Sprite.cameraX;
          } else if (actors[0].posX + Sprite.cameraX < 0 && actors[1].posX + Sprite.cameraX > screenWidth) {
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
        allies[slot].posX = enemySpawnTable[row][3];
      }
      allies[slot].posY = enemySpawnTable[row][4];
      EnemyAi.resetEnemy(slot);
    }
  }

  private void spawnEffect(int index) {
    enemies[index] = null;
    enemies[index] = new Sprite(heroB);
    enemies[index].resetAnimation(18, 0);
  }

  private void initShield() {
    barrierSprite = new Sprite(enemyData2[2]);
    barrierSprite.resetAnimation(26, 0);
  }

  private void spawnBullet(int row) {
    int slot = -1;
    for (int scan = 0; scan < barrierSprites.length; scan++) {
      if (barrierSprites[scan] == null) {
        slot = scan;
        break;
      }
    }
    // Takes the first free barrierSprites slot. Column 6 equal to 3 also starts that slot's timer.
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
    // Subtracting cameraX places the sprite 30 px from the left edge of the screen rather than of
    // the world.
    bulletSprite2.posX = 30 - Sprite.cameraX;
    bulletSprite2.posY = 30;
  }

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

  private void drawShadowBarLeft(Graphics graphics, int x, int y) {
    graphics.setColor(0, 0, 0);
    for (int line = 0; line < 5; line++) {
      graphics.drawLine(x - line, y + line, x + 75 - line, y + line);
    }
  }

  private void drawShadowBarRight(Graphics graphics, int x, int y) {
    graphics.setColor(0, 0, 0);
    for (int line = 0; line < 3; line++) {
      graphics.drawLine(x - line, y + line, x + 90 - line, y + line);
    }
  }

  private void drawHealthBarRed(Graphics graphics, int x, int y, int value, int max) {
    for (int layer = 0; layer < 6; layer++) {
      if (layer < 2) {
        graphics.setColor(255, 144, 90);
      } else if (layer < 4) {
        graphics.setColor(255, 33, 33);
      } else if (layer < 6) {
        graphics.setColor(165, 25, 25);
      }
      // Each layer starts one pixel further left, giving a slanted edge. Width is 75 * value /
      // max, multiplied first to keep precision. For 30 of 100 that gives 22 px. max must be
      // nonzero.
      graphics.drawLine(x - layer, y + layer, x - layer + 75 * value / max, y + layer);
    }
  }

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

  private void drawHealthBarThin(Graphics graphics, int x, int y, int value, int max) {
    for (int layer = 0; layer < 3; layer++) {
      if (layer < 1) {
        graphics.setColor(99, 156, 235);
      } else if (layer < 2) {
        graphics.setColor(33, 99, 206);
      } else if (layer < 3) {
        graphics.setColor(33, 58, 90);
      }
      // Thin variant, 90 px wide at full value over 3 layers.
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
    // Each glyph is cut out by clipping a 7-pixel window and shifting the strip left by 7 per
    // digit value. For 205 the strip is drawn at x - 14, x + 7 - 0 and x + 14 - 35. Values below
    // -1 draw nothing, but the clip is still reset.
    if (number / 100 > 0) {
      int pad = 0;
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
      int pad = 0;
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
      int pad = 0;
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
    // Face 0, style 1, size 8 are FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL. Anchor 65 is HCENTER | TOP.
    graphics.setFont(Font.getFont(0, 1, 8));
    // Text is split into 9-character chunks, each 20 px lower. A 20-character string gives 9, 9
    // and 2. A length that is a multiple of 9 ends with an empty chunk. offset scrolls by 5 px per
    // unit.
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

  private void drawLinesBottom(Graphics graphics, String[] lines, int offset) {
    graphics.setColor(255, 255, 255);
    graphics.setClip(15, 53, 145, 115);
    graphics.setFont(Font.getFont(0, 1, 8));
    for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
      for (int chunk = 0; chunk < lines[lineIndex].length() / 12 + 1; chunk++) {
        // Unlike drawLinesTop, wrapped chunks gain an extra 15 px each, so they sit 35 px apart.
        graphics.drawSubstring(lines[lineIndex], 12 * chunk, chunk < lines[lineIndex].length() / 12 ? 12 : lines[lineIndex].length() % 12, screenWidth / 2,
            20 * chunk + offset * 5 + 70 + lineIndex * 15 + chunk * 15, 65);
      }
    }
  }

  private void drawCaption(Graphics graphics, String text) {
    // Vertical band centred on a square of screen width. With 176x208 it starts at y 41 and is 126
    // px tall.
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
      // Anchor 0 is TOP | LEFT, so chunks are left-aligned at x 10.
      graphics.drawSubstring(skillDescriptions[index], 13 * chunk, chunk < skillDescriptions[index].length() / 13 ? 13 : skillDescriptions[index].length() % 13, 10,
          20 * chunk + offset * 5 + 106, 0);
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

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
      // Paging advances 6 characters per unit of textOffsetTop. Because the start is a multiple of
      // 6, text.length() % 6 equals remaining % 6 for the final partial line.
      int remaining = text.length() - 6 * textOffsetTop;
      int afterNext = text.length() - 6 * (textOffsetTop + 1);
      graphics.drawSubstring(text, 6 * textOffsetTop, remaining / 6 > 0 ? 6 : text.length() % 6, 15, 170, 0);
      // True exactly when more than 6 characters remain, so a second line is only drawn when there
      // is text for it.
      if (remaining / 6 > 1 || remaining / 6 == 1 && remaining % 6 > 0) {
        graphics.drawSubstring(text, 6 * (textOffsetTop + 1), afterNext / 6 > 0 ? 6 : text.length() % 6, 15, 186, 0);
      }
    }
  }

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
      // Same paging as the left dialog, but driven by fxIndex. This draws under whatever clip is
      // already set, since no setClip is called here.
      int remaining = text.length() - 6 * fxIndex;
      int afterNext = text.length() - 6 * (fxIndex + 1);
      graphics.drawSubstring(text, 6 * fxIndex, remaining / 6 > 0 ? 6 : text.length() % 6, 70, 7, 0);
      if (remaining / 6 > 1 || remaining / 6 == 1 && remaining % 6 > 0) {
        graphics.drawSubstring(text, 6 * (fxIndex + 1), afterNext / 6 > 0 ? 6 : text.length() % 6, 70, 22, 0);
      }
    }
  }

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

  private void drawBottomBar(Graphics graphics) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(181, 165, 115);
    graphics.fillRect(0, screenHeight - 42, screenWidth, 42);
    bottomMenu.resetAnimation(14, 0);
    bottomMenu.drawSprite(graphics, 0, 67);
    // The 42x27 window shows the part of the image 27 px below its top, since the image is drawn
    // at y 145.
    graphics.setClip(119, 172, 42, 27);
    graphics.drawImage(effectImages.images[1], 119, 145, 0);
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  private void drawTopBottomBars(Graphics graphics) {
    graphics.setColor(181, 165, 115);
    graphics.fillRect(0, screenHeight - 42, screenWidth, 42);
    graphics.fillRect(0, 0, screenWidth, 42);
    bottomMenu.resetAnimation(14, 0);
    bottomMenu.drawSprite(graphics, 0, -97);
    bottomMenu.drawSprite(graphics, 0, 67);
    graphics.setClip(119, 172, 42, 27);
    graphics.drawImage(effectImages.images[1], 119, 145, 0);
    // The top-left corner shows the same image, offset to 16, 9.
    graphics.setClip(0, 0, 56, 36);
    graphics.drawImage(effectImages.images[1], 16, 9, 0);
    graphics.setColor(0, 0, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  private void scrollRight(Graphics graphics) {
    // The Graphics argument is unused. Each call only moves the value by 20.
    timer += 20;
  }

  private void scrollLeft(Graphics graphics) {
    countdownTicks -= 20;
  }

  // Shrinks a grid of black squares diagonally; returns true once the last square is gone
  public final boolean transitionIn(Graphics graphics, int step) {
    graphics.setClip(0, 0, screenWidth, 220);
    int rows = screenHeight / 10 + 1;
    int columns = screenWidth / 10 + 1;
    int size = 10 ;
    // Cells run column-major by column count but the row is taken by dividing by the row count,
    // and columns * (rows + 5) cells are walked. The diagonal index d is (cell % columns) + (cell
    // / rows). A square shrinks 2 px per step once step - 1 passes d, and is gone five steps
    // later.
    for (int cell = 0; cell < columns * (rows + 5); cell++) {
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
    // Only the size of the last cell walked decides the result. With 176x208 there are 21 rows and
    // 18 columns, so 468 cells. Cell 467 has d = 17 + 22 = 39 and reaches 0 at step 45.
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
      // Mirror of transitionIn: a square grows 2 px per step after the diagonal passes, capped at
      // 10. Cell 467 reaches full size at the same step 45.
      if (cell % columns + cell / rows < step - 1) {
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

}
