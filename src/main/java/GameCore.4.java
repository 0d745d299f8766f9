import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This Canvas is driven by its own thread in run(). Most state is static, so it is shared across
 * instances.
 */
public final class GameCore extends Canvas implements Runnable {
    public static short screenState;
    public static boolean isRunning = true;
    public boolean end = false;
    public Thread thread;
    /**
     * Default screen size in pixels. The drawing code uses literal coordinates laid out for this
     * size.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public int frameCount;
    public static SpriteData playerImages;
    public static SpriteData enemyImages;
    public static SpriteData[] warriorImages = new SpriteData[4];
    public static SpriteData effectImages;
    public static SpriteData birdImages;
    public static SpriteData img;
    public static SpriteData ballImages;
    public static SpriteData wallImages;
    public static SpriteData targetImages;
    public static boolean loaded = false;
    public static EnemyAi enemyAI;
    public static Sprite player;
    public static Sprite effectsSprite;
    public static Sprite[] radars = new Sprite[2];
    public static Sprite backgroundEffect;
    public static Sprite bgEffect;
    public static Sprite guestSprite;
    public static Sprite[] birds = new Sprite[6];
    public static Sprite ball;
    public static Sprite[] warriors = new Sprite[6];
    public static Sprite rival;
    public static Sprite field;
    public static Sprite[] targets = new Sprite[6];
    public static boolean sceneVisible;
    public static boolean animIsAtack;
    public static boolean animIsDeath;
    public static boolean gameStarted;
    public static boolean hintVisible;
    public Image backgroundImage;
    public Image floorImage;
    public Image ground1Image;
    public Image ground2Image;
    public Image titleImage;
    public Image bigMapImage;
    public Image bigMapNameImage;
    public Image numberImage;
    public Image labelImage;
    public Image menuImage;
    public Image arrowImage;
    public Image frameImage;
    public Image panelImage;
    public Image buttonImage;
    public Image logoImage;
    public Image iconImage;
    public Image cursorImage;
    public static Image fontImage;
    public static Image smallFontImage;
    public static Image splashImage;
    public Image iconStripImage;
    public static int backgroundWidth;
    public static int floorWidth;
    public static int ground1Width;
    public static int ground1Height;
    public static int ground2Width;
    public static int ground2Height;
    public static int backgroundHeight;
    /**
     * Rows whose first element is 1 get a trail drawn every frame.
     */
    public static short[][] enemyData = new short[20][6];
    public static int[] enemyState = new int[6];
    public static boolean[] timeWorld = new boolean[6];
    public static boolean drawDiz = false;
    public short gridCenterX;
    public short gridCenterY;
    public short gridTopLeftX;
    public short gridTopLeftY;
    public short gridWidth;
    public short gridHeight;
    public boolean levelLoaded;
    public static int barMaxA;
    public static int barValueA;
    public static int barValueB;
    public static int barMaxB;
    public static int[][] targetData;
    public int selectedIndex = -1;
    public int cameraStartX;
    public boolean flashTarget;
    public boolean flashTarget2;
    public static boolean drawInfo = false;
    public String currentLine;
    /**
     * These hold draw-order keys and their objects for up to 15 entries.
     */
    public short[] indexPictureEnemy = new short[15];
    public Object[] indexEnemy = new Object[15];
    public int numberEnemy;
    public int timerFlashTarget;
    public int delay;
    public int[] timerTimeMove = new int[6];
    public static int posY = 0;
    public static int posX_entryPoint = 0;
    private InputStream in = null;
    public static boolean halt;
    public static int psEnemyFrame;
    public static boolean drawMission;
    public static boolean playerHidden;

    // Draws one 25x13 cell of the vertical icon strip.
    private void drawIcon(Graphics graphics, int i, int i1, int i2) {
        graphics.setClip(i1, i2, 25, 13);
        // i is 1-based. The strip is moved up (i - 1) * 13 px so the clip shows cell i; i = 3
        // draws it 26 px higher.
        graphics.drawImage(iconStripImage, i1, i2 - (i - 1) * 13, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * This draws one 13 px row of labelImage into a 49x13 clip at y = screenHeight - 32, which is
     * 176 at the default height. The row is offset / 13: case 0 gives row 2, 1 gives 1, 2 gives 5,
     * 3 gives 4, and 4 gives 3. Other values draw nothing and leave the clip set.
     */
    private void drawLabel(Graphics graphics, int i) {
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
        // Only the entries filled on the previous call are cleared, since nothing past numberEnemy
        // was set.
        for (int i = 0; i < numberEnemy; i++) {
            indexPictureEnemy[i] = 0;
            indexEnemy[i] = null;
        }
        numberEnemy = 0;
        // For these trailEnemy values the player is ordered by EnemyAi.playerLayer instead of its
        // y. Everything else matches the other branch.
        if (EnemyAi.trailEnemy != 40 && EnemyAi.trailEnemy != 41 && EnemyAi.trailEnemy != 44 && EnemyAi.trailEnemy != 45
                && EnemyAi.trailEnemy != 74 && EnemyAi.trailEnemy != 75) {
            // Slots over the 15 passes are 0..5 warriors, 6 player, 7 ball and 8..13 birds. Pass
            // 14 adds nothing, so at most 14 of the 15 entries are filled.
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i < warriors.length) {
                    if (warriors[i] != null) {
                        indexPictureEnemy[numberEnemy] = (short) warriors[i].posY;
                        indexEnemy[numberEnemy] = warriors[i];
                        numberEnemy++;
                    }
                } else if (i == warriors.length) {
                    indexPictureEnemy[numberEnemy] = (short) player.posY;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                } else if (i == warriors.length + 1) {
                    if (ball != null) {
                        // Ball and birds are keyed at y + 125, so they sort after any warrior or
                        // player up to 125 px further down. The short cast truncates keys above
                        // 32767.
                        indexPictureEnemy[numberEnemy] = (short) (ball.posY + 125);
                        indexEnemy[numberEnemy] = ball;
                        numberEnemy++;
                    }
                } else if (i < birds.length + warriors.length + 1 + 1 && birds[i - warriors.length - 1 - 1] != null) {
                    indexPictureEnemy[numberEnemy] = (short) (birds[i - warriors.length - 1 - 1].posY + 125);
                    indexEnemy[numberEnemy] = birds[i - warriors.length - 1 - 1];
                    numberEnemy++;
                }
            }
        } else {
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i < warriors.length) {
                    if (warriors[i] != null) {
                        indexPictureEnemy[numberEnemy] = (short) warriors[i].posY;
                        indexEnemy[numberEnemy] = warriors[i];
                        numberEnemy++;
                    }
                } else if (i == warriors.length) {
                    indexPictureEnemy[numberEnemy] = (short) EnemyAi.playerLayer;
                    indexEnemy[numberEnemy] = player;
                    numberEnemy++;
                } else if (i == warriors.length + 1) {
                    if (ball != null) {
                        indexPictureEnemy[numberEnemy] = (short) (ball.posY + 125);
                        indexEnemy[numberEnemy] = ball;
                        numberEnemy++;
                    }
                } else if (i < birds.length + warriors.length + 1 + 1 && birds[i - warriors.length - 1 - 1] != null) {
                    indexPictureEnemy[numberEnemy] = (short) (birds[i - warriors.length - 1 - 1].posY + 125);
                    indexEnemy[numberEnemy] = birds[i - warriors.length - 1 - 1];
                    numberEnemy++;
                }
            }
        }
        // This exchange sort puts keys in ascending order, so objects with smaller y are drawn
        // first and lower objects overlap them. It also swaps equal keys, so ties keep no fixed
        // order. A key of -1 in the current position is never swapped out.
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
        if (EnemyAi.trailEnemy != 40 && EnemyAi.trailEnemy != 41 && EnemyAi.trailEnemy != 44 && EnemyAi.trailEnemy != 45
                && EnemyAi.trailEnemy != 74 && EnemyAi.trailEnemy != 75) {
            // Only passes 0 and 1 add anything: the rival if present, then the player. At most two
            // entries are sorted.
            for (int i = 0; i < indexPictureEnemy.length; i++) {
                if (i == 0) {
                    if (rival != null) {
                        indexPictureEnemy[numberEnemy] = (short) rival.posY;
                        indexEnemy[numberEnemy] = rival;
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
                    if (rival != null) {
                        indexPictureEnemy[numberEnemy] = (short) rival.posY;
                        indexEnemy[numberEnemy] = rival;
                        numberEnemy++;
                    }
                } else if (i == 1) {
                    indexPictureEnemy[numberEnemy] = (short) EnemyAi.playerLayer;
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

    /**
     * There are three exclusive modes: play with hints (gameStarted, level loaded, no mission or
     * drawDiz screen), the drawDiz screen, and plain play once levelLoaded. psEnemyFrame 7
     * switches either play mode to the rival and player view from createNearestObject. Nothing is
     * drawn when no mode applies.
     */
    private void paintScene(Graphics graphics) {
        if (gameStarted && levelLoaded && !drawMission && !drawDiz) {
            if (psEnemyFrame == 7) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                paintBackground(graphics);
                paintGround(graphics);
                if (animIsAtack) {
                    renderGrid(graphics);
                }
                if (animIsDeath) {
                    renderCells(graphics);
                }
                createNearestObject();
                for (int i = 0; i < numberEnemy; i++) {
                    if (indexEnemy[i] != null && indexEnemy[i].equals(rival) && !drawInfo) {
                        enemyAI.renderNear(graphics);
                    }
                    if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                        enemyAI.drawEffects(graphics, 0);
                    }
                }
                for (int i = 0; i < enemyData.length; i++) {
                    if (enemyData[i][0] == 1) {
                        drawEnemyTrail(graphics, i, 0);
                    }
                }
                if (animIsAtack) {
                    renderOverlay(graphics);
                }
                if (sceneVisible) {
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
            for (int i = 0; i < EnemyAi.drawEnemy.length; i++) {
                if (EnemyAi.drawEnemy[i]) {
                    enemyAI.renderBird(graphics, i);
                }
            }
            createDrawOrder();
            if (targetData != null) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        enemyAI.renderTarget(graphics, i);
                    }
                }
            }
            for (int i = 0; i < numberEnemy; i++) {
                // i1 stops at 6 because warriors and birds both hold six. The length checks stop
                // any index past either array.
                for (int i1 = 0; i1 < 6; i1++) {
                    if (indexEnemy[i] != null) {
                        if (i1 < warriors.length && indexEnemy[i].equals(warriors[i1]) && warriors[i1] != null) {
                            enemyAI.renderEnemy(graphics, i1);
                        }
                        // Birds take part in the sorted pass only while EnemyAi.invader is set for
                        // them.
                        if (i1 < birds.length && indexEnemy[i].equals(birds[i1]) && birds[i1] != null && EnemyAi.invader[i1]) {
                            enemyAI.renderBirdDying(graphics, i1);
                        }
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                    enemyAI.drawEffects(graphics, 0);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(ball)) {
                    enemyAI.renderBall(graphics);
                }
            }
            for (int i = 0; i < radars.length; i++) {
                if (radars[i] != null) {
                    enemyAI.renderWall(graphics, i);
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
            // The icon blinks on every third frame. When the counter passes 30 it resets to 0,
            // draws once more, and flashTarget2 stops the blink. That is 31 frames, about 2.5 s at
            // the 80 ms frame step.
            if (flashTarget && !flashTarget2) {
                timerFlashTarget++;
                if (timerFlashTarget > 30) {
                    flashTarget2 = true;
                    timerFlashTarget = 0;
                }
                if (timerFlashTarget % 3 == 0) {
                    graphics.setClip(146, 84, 24, 14);
                    graphics.drawImage(iconImage, 146, 84, 0);
                }
            }
            if (!drawMission) {
                paintPanel(graphics);
                paintTimerMove(graphics);
            }
            // Hints are drawn last so they cover the whole scene.
            paintWorldDiz(graphics);
            return;
        }
        if (drawDiz) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(graphics);
            paintGround(graphics);
            createDrawOrder();
            if (targetData != null) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        enemyAI.renderTarget(graphics, i);
                    }
                }
            }
            // i1 runs over targets.length, which reaches every warrior only because both arrays
            // hold six.
            for (int i = 0; i < numberEnemy; i++) {
                for (int i1 = 0; i1 < targets.length; i1++) {
                    if (indexEnemy[i] != null && i1 < warriors.length && indexEnemy[i].equals(warriors[i1]) && warriors[i1] != null) {
                        enemyAI.renderEnemy(graphics, i1);
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player) && !playerHidden) {
                    // In the drawDiz view the player and the trails are shifted by how far the
                    // camera has moved since cameraStartX.
                    enemyAI.drawEffects(graphics, Sprite.cameraX - cameraStartX);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(ball)) {
                    enemyAI.renderBall(graphics);
                }
            }
            for (int i = 0; i < radars.length; i++) {
                if (radars[i] != null) {
                    enemyAI.renderWall(graphics, i);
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
                    drawEnemyTrail(graphics, i, Sprite.cameraX - cameraStartX);
                }
            }
            return;
        }
        // This mode is the same as the hint mode except that no hints are drawn and the ball is
        // updated.
        if (levelLoaded) {
            if (psEnemyFrame == 7) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                paintBackground(graphics);
                paintGround(graphics);
                if (animIsAtack) {
                    renderGrid(graphics);
                }
                if (animIsDeath) {
                    renderCells(graphics);
                }
                createNearestObject();
                for (int i = 0; i < numberEnemy; i++) {
                    if (indexEnemy[i] != null && indexEnemy[i].equals(rival) && !drawInfo) {
                        enemyAI.renderNear(graphics);
                    }
                    if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                        enemyAI.drawEffects(graphics, 0);
                    }
                }
                for (int i = 0; i < enemyData.length; i++) {
                    if (enemyData[i][0] == 1) {
                        drawEnemyTrail(graphics, i, 0);
                    }
                }
                if (animIsAtack) {
                    renderOverlay(graphics);
                }
                if (sceneVisible) {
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
                    enemyAI.renderBird(graphics, i);
                }
            }
            createDrawOrder();
            if (targetData != null) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        enemyAI.renderTarget(graphics, i);
                    }
                }
            }
            for (int i = 0; i < numberEnemy; i++) {
                for (int i1 = 0; i1 < 6; i1++) {
                    if (indexEnemy[i] != null) {
                        if (i1 < warriors.length && indexEnemy[i].equals(warriors[i1]) && warriors[i1] != null) {
                            enemyAI.renderEnemy(graphics, i1);
                        }
                        if (i1 < birds.length && indexEnemy[i].equals(birds[i1]) && birds[i1] != null && EnemyAi.invader[i1]) {
                            enemyAI.renderBirdDying(graphics, i1);
                        }
                    }
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(player)) {
                    enemyAI.drawEffects(graphics, 0);
                }
                if (indexEnemy[i] != null && indexEnemy[i].equals(ball)) {
                    enemyAI.renderBall(graphics);
                    // updateBall is called only here, so in the hint and drawDiz modes the ball is
                    // drawn without being advanced.
                    enemyAI.updateBall();
                }
            }
            for (int i = 0; i < radars.length; i++) {
                if (radars[i] != null) {
                    enemyAI.renderWall(graphics, i);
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
            if (flashTarget && !flashTarget2) {
                timerFlashTarget++;
                if (timerFlashTarget > 30) {
                    flashTarget2 = true;
                    timerFlashTarget = 0;
                }
                if (timerFlashTarget % 3 == 0) {
                    graphics.setClip(146, 84, 24, 14);
                    graphics.drawImage(iconImage, 146, 84, 0);
                }
            }
            if (!drawMission) {
                paintPanel(graphics);
                paintTimerMove(graphics);
            }
        }
    }

    // Shows the first pending hint message; clears gameStarted once none is left.
    private void paintWorldDiz(Graphics graphics) {
        if (gameStarted) {
            // Hints are checked in index order, and only the first one triggered but not shown is
            // drawn each frame. This method never sets hintShown, so the same hint is redrawn
            // every frame until that flag changes.
            if (EnemyAi.hintTriggered0 && !EnemyAi.hintShown0) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[0]);
                // hintVisible is set here and never cleared by this method.
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered1 && !EnemyAi.hintShown1) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[1]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered2 && !EnemyAi.hintShown2) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[2]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered3 && !EnemyAi.hintShown3) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[3]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered4 && !EnemyAi.hintShown4) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[4]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered5 && !EnemyAi.hintShown5) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[5]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered6 && !EnemyAi.hintShown6) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[6]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered7 && !EnemyAi.hintShown7) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[7]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered8 && !EnemyAi.hintShown8) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[8]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered9 && !EnemyAi.hintShown9) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[9]);
                hintVisible = true;
                return;
            }
            if (EnemyAi.hintTriggered10 && !EnemyAi.hintShown10) {
                drawHintFrame(graphics);
                drawHintText(graphics, hintText[10]);
                hintVisible = true;
                return;
            }
            // Clearing gameStarted moves paintScene to its levelLoaded mode from the next frame.
            gameStarted = false;
        }
    }

    private void paintPanelType2(Graphics graphics) {
        graphics.setClip(0, 171, screenWidth, 50);
        if (EnemyAi.enemyVisable) {
            // The bar stays up for 21 frames. delay clears enemyVisable once it passes 20, and the
            // bar is still drawn on that frame.
            delay++;
            if (delay > 20) {
                delay = 0;
                EnemyAi.enemyVisable = false;
            }
            // Half the stat is the bar's full length. A score above half fills the red bar, and
            // the blue bar shows the excess: laststats 100 with lastScore 70 gives red 50/50 and
            // blue 20/50.
            if (EnemyAi.lastScore > EnemyAi.laststats / 2) {
                drawShadowBarLeft(graphics, 103, 198);
                drawHealthBarRed(graphics, 105, 196, EnemyAi.laststats / 2, EnemyAi.laststats / 2);
                drawHealthBarBlue(graphics, 105, 196, EnemyAi.lastScore - EnemyAi.laststats / 2, EnemyAi.laststats / 2);
                return;
            }
            drawShadowBarLeft(graphics, 103, 198);
            drawHealthBarRed(graphics, 105, 196, EnemyAi.lastScore, EnemyAi.laststats / 2);
        }
    }

    private void paintTimerMove(Graphics graphics) {
        graphics.setClip(0, 171, screenWidth, 50);
        for (int i = 0; i < EnemyAi.enemyInvade.length; i++) {
            if (EnemyAi.enemyInvade[i]) {
                // Each enemy has its own 21-frame timer. All bars share one position, so when
                // several are active the highest index ends up on top.
                timerTimeMove[i]++;
                if (timerTimeMove[i] > 20) {
                    timerTimeMove[i] = 0;
                    EnemyAi.enemyInvade[i] = false;
                }
                // The timer keeps running while life is 0; only the bar is skipped.
                if (EnemyAi.enemyLife[i] > 0) {
                    drawShadowBarLeft(graphics, 103, 198);
                    drawHealthBarRed(graphics, 105, 196, EnemyAi.enemyLife[i], EnemyAi.enemyCoord[i]);
                }
            }
        }
    }

    private void paintPanel(Graphics graphics) {
        // The 40x27 portrait cell from img.images[1] is drawn in the top-left corner.
        graphics.setClip(0, 0, 40, 27);
        graphics.drawImage(img.images[1], 0, 0, 0);
        graphics.setClip(0, 0, 174, 27);
        // Each shadow sits 2 px right of and 2 px below its bar, with the bars at 47,3 and 47,13.
        drawShadowBarLeft(graphics, 45, 5);
        drawShadowBarLeft(graphics, 45, 15);
        if (barValueB > 0) {
            // Each bar is skipped when its value is zero or less.
            drawHealthBarRed(graphics, 47, 3, barValueB, barMaxA);
        }
        if (barMaxB > 0) {
            drawHealthBarBlue(graphics, 47, 13, barMaxB, barValueA);
        }
    }

    private void positionInfo(Graphics graphics, int i) {
        if (EnemyAi.entryPoint[i]) {
            // Warrior and rival markers add Sprite.cameraX to the sprite's x, while the player
            // markers do not.
            effectsSprite.posX = warriors[i].posX + Sprite.cameraX - 5;
            effectsSprite.posY = warriors[i].posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            // The marker shows for one frame per request, because the flag is cleared right after
            // drawing.
            EnemyAi.entryPoint[i] = false;
        }
    }

    private void paintSelectyInfo(Graphics graphics) {
        if (EnemyAi.description2) {
            effectsSprite.posX = rival.posX + Sprite.cameraX - 5;
            effectsSprite.posY = rival.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description2 = false;
        }
    }

    private void paintInfo(Graphics graphics) {
        if (EnemyAi.description1) {
            // This marker sits 40 px right of the player, unlike the others, which sit 5 px left
            // of their sprite.
            effectsSprite.posX = player.posX + 40;
            effectsSprite.posY = player.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description1 = false;
        }
    }

    private void paintSelectInfo(Graphics graphics) {
        if (EnemyAi.description0) {
            effectsSprite.posX = player.posX - 5;
            effectsSprite.posY = player.posY - 30;
            effectsSprite.drawSprite(graphics, 0, 0);
            EnemyAi.description0 = false;
        }
    }

    private void paintBackground(Graphics graphics) {
        // For these trailEnemy values the background is plain black and no image is drawn.
        if (EnemyAi.trailEnemy == 78 || EnemyAi.trailEnemy == 79 || EnemyAi.trailEnemy == 80 || EnemyAi.trailEnemy == 81
                || EnemyAi.trailEnemy == 48 || EnemyAi.trailEnemy == 49 || EnemyAi.trailEnemy == 50 || EnemyAi.trailEnemy == 51
                || EnemyAi.trailEnemy == 70 || EnemyAi.trailEnemy == 71) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        if (psEnemyFrame == 7) {
            // This mode draws every tile without culling.
            for (int i = 0; i < backgroundWidth / backgroundImage.getWidth(); i++) {
                if (i % 2 == 0) {
                    // Transform 2 is Sprite.TRANS_MIRROR. Even tiles are mirrored, so adjacent
                    // edges always show the same image column. Integer division drops any
                    // remainder narrower than a tile, and no tile is drawn if the image is wider
                    // than backgroundWidth.
                    graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 2, (i * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, Sprite.cameraY + posY, 0);
                } else {
                    graphics.drawImage(backgroundImage, (i * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, Sprite.cameraY + posY, 0);
                }
            }
            // The field sprite is drawn at x 0 and at x 188 but advanced only once per frame.
            field.drawSpriteFlipped(graphics, 0, 0);
            field.drawSpriteFlipped(graphics, 188, 0);
            field.updateSimple();
        } else if (psEnemyFrame == 2) {
            for (int i2 = 0; i2 < backgroundWidth / backgroundImage.getWidth(); i2++) {
                // A tile is drawn only if its left edge lies within one screen width on either
                // side. A tile wider than the screen that starts further left is skipped.
                if (((i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint >= (-screenWidth) && ((i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint <= screenWidth) {
                    graphics.drawImage(backgroundImage, (i2 * backgroundImage.getWidth()) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, Sprite.cameraY + posY, 0);
                }
            }
        } else {
            // All other modes draw one image at the entry offset and ignore the camera.
            graphics.drawImage(backgroundImage, posX_entryPoint, posY, 0);
        }
    }

    private void paintGround(Graphics graphics) {
        // floorWidth must be non-zero. This loop count also sets how many decoration pairs are
        // drawn.
        for (int i = 0; i < backgroundWidth / floorWidth; i++) {
            if (psEnemyFrame == 7) {
                if (i % 2 == 0) {
                    graphics.drawRegion(floorImage, 0, 0, floorWidth, floorImage.getHeight(), 2, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, backgroundHeight + Sprite.cameraY + posY, 0);
                } else {
                    graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, backgroundHeight + Sprite.cameraY + posY, 0);
                }
            } else if (psEnemyFrame == 3 || psEnemyFrame == 4) {
                // Culling keeps left edges in -88..screenWidth, so a floor tile wider than 88 px
                // that starts further left is not drawn. Modes 3 and 4 raise the floor by 7 px.
                if (((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint >= (-88) && ((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint <= screenWidth) {
                    graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, (backgroundHeight + Sprite.cameraY) + posY + (-7), 0);
                }
            } else if (((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint >= (-88) && ((i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint <= screenWidth) {
                graphics.drawImage(floorImage, (i * floorWidth) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, backgroundHeight + Sprite.cameraY + posY, 0);
            }
            if (ground1Image != null) {
                // Decoration repeats every ground1Width + ground2Width. ground2 starts 5 px after
                // ground1 ends, so it overlaps the next ground1 by 5 px. Both stand with their
                // bottoms on backgroundHeight.
                if (((i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint >= (-88) && ((i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY) + posX_entryPoint <= screenWidth) {
                    graphics.drawImage(ground1Image, (i * (ground1Width + ground2Width)) + Sprite.cameraX + Sprite.lastSpawnY + posX_entryPoint, (backgroundHeight - ground1Height) + Sprite.cameraY + posY, 0);
                }
                if ((((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5) + posX_entryPoint >= (-88) && (((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5) + posX_entryPoint <= screenWidth) {
                    graphics.drawImage(ground2Image, ((((i * (ground1Width + ground2Width)) + Sprite.cameraX) + Sprite.lastSpawnY) + ground1Width) + 5 + posX_entryPoint, (backgroundHeight - ground2Height) + Sprite.cameraY + posY, 0);
                }
            }
        }
    }

    public final void run() {
        boolean running = true;
        while (running) {
            while (isRunning) {
                System.currentTimeMillis();
                try {
                    long currentTimeMillis2 = System.currentTimeMillis();
                    createDraw();
                    repaint();
                    // serviceRepaints waits for paint to finish, so the measured time covers both
                    // update and drawing.
                    serviceRepaints();
                    int currentTimeMillis3 = (int) (System.currentTimeMillis() - currentTimeMillis2);
                    // Frames are paced to about 80 ms each (12.5 fps). A frame that runs longer is
                    // followed at once, with no catching up.
                    if (currentTimeMillis3 < 80) {
                        Thread.sleep(80 - currentTimeMillis3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.currentTimeMillis();
            }
            // While isRunning is false the outer loop keeps checking end. quit is called only once
            // end is set.
            if (end) {
                running = false;
                GameMIDlet.midletInstance.quit();
            }
        }
    }

    public final int readInt(InputStream inputStream, int i) {
        byte[] bArr = new byte[i];
        try {
            // A short read leaves the unread bytes at zero instead of failing. An i of 0 makes
            // bArr[0] throw, and -1 is returned.
            inputStream.read(bArr, 0, i);
            int i2 = bArr[0] & 255;
            for (int i3 = 1; i3 < i; i3++) {
                // Integers are little-endian: byte k is shifted left 8*k bits. Only the first byte
                // is masked to 0..255, so a later byte of 0x80 or more is sign-extended and makes
                // the result negative. Bytes 0x34 0x12 give 0x1234 = 4660.
                i2 += bArr[i3] << (i3 * 8);
            }
            return i2;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final byte readByte(InputStream inputStream) {
        byte[] bArr = new byte[1];
        try {
            inputStream.read(bArr, 0, 1);
            // At end of stream read reports -1 and the buffer stays zeroed, so 0 is returned. A
            // result of -1 is either an exception or a real 0xFF byte.
            return bArr[0];
        } catch (Exception e) {
            return -1;
        }
    }

    public final void loadScript(byte b, int i) {
        System.out.println("load script");
        this.in = getClass().getResourceAsStream(new StringBuffer().append("/sc").append(i).toString());
        try {
            // The resource starts with a table of 2-byte little-endian offsets, and skipping b*2
            // bytes lands on entry b. The offset counts from just after that entry. For b = 3,
            // bytes 6..7 are read as N and the stream is left at 8 + N.
            this.in.skip(b * 2);
            this.in.skip(readInt(this.in, 2));
        } catch (Exception e) {
        }
    }

    public final String readString(InputStream inputStream) {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            // readUTF expects a 2-byte big-endian length before the modified UTF-8 bytes, unlike
            // the little-endian integers from readInt. It returns null at end of stream or on bad
            // data.
            return dataInputStream.readUTF();
        } catch (Exception e) {
            return null;
        }
    }

    private void clear() {
        try {
            // If in is null, close throws, the catch hides it, and the resets below are skipped.
            this.in.close();
            this.in = null;
            this.currentLine = null;
            halt = false;
        } catch (Exception e) {
        }
        System.gc();
    }
}
