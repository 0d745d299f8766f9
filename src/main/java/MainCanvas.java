import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas whose static fields hold the shared game state. screenState selects what each frame
 * updates, and timer reaching 600 ends most waits.
 */
public final class MainCanvas extends Canvas implements Runnable {

    public static short fadeStep;
    public static short screenState;
    public static boolean stageLoading;
    public Thread gameThread;
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public int tick;
    public static SpriteData coinImages;
    public static SpriteData backdrop;
    public static SpriteData crystalData;
    public static SpriteData dialogLayer;
    public static EnemyAi audio;
    public static Sprite player;
    public static Sprite[] actors = new Sprite[2];
    public static Sprite barrierSprite;
    public static Sprite[] enemies = new Sprite[6];
    public static Sprite bulletSprite2;
    public static Sprite gamePanel;
    public static Sprite ally;
    public static Sprite gateSprite;
    public static Sprite bottomMenu;
    public static Sprite cursorPanel;
    public static Sprite endSprite;
    public static Sprite[] allies2 = new Sprite[6];
    public static Sprite alertPanel;
    public static Sprite[] spriteSlots = new Sprite[6];
    public static boolean flagA;
    public static boolean flagD;
    public static boolean flagC;
    public static boolean busy;
    public static boolean active;
    /**
     * Eight x, y pairs. x is 15, 65, 115 or 165, and y steps by 26 from 125 to 203.
     */
    public static short[][] positionsA = {new short[]{15, 125}, new short[]{165, 125}, new short[]{65, 151}, new short[]{115, 151}, new short[]{65, 177}, new short[]{115, 177}, new short[]{15, 203}, new short[]{165, 203}};
    public Image skillNameImage;
    public Image skillRoundImage;
    public Image bigMapImage;
    public Image bigMapNameImage;
    public Image numberImage;
    public Image backgroundImage2;
    public Image highlightImage;
    public Image shadowImage;
    public Image openImage;
    /**
     * Up to 20 enemy rows of 6 values each. A row is updated only while its column 0 is 1.
     */
    public static short[][] enemyData = new short[20][6];
    public static boolean busy2 = false;
    public static boolean musicOn = true;
    public short mainSelection;
    public short confirmSelection;
    public static short cursorPos2;
    public short camY;
    public boolean gameStarted;
    public static boolean drawAuxA;
    public static boolean drawAuxB;
    public static int keyNum9;
    public static int fourStageTarget;
    public static int fiveStageTarget;
    public static int barValueC;
    public static int[][] exitTable;
    /**
     * -1 means no bounce is running on that axis; a value of 0 or more starts one in state 3.
     */
    public int anchorX = -1;
    public int anchorY = -1;
    public int cameraShift = 0;
    public int resetThreshold = 1;
    public static int resetCounter = 0;
    public boolean flashing = false;
    public static boolean hideHud = false;
    public String dialogText;
    public int dialogOffset;
    public int animTimer;
    public int fxIndex;
    public static int timer;
    public int countdownTicks;
    public static boolean inputLocked;
    public static int blinkCount;
    private InputStream dataStream = null;
    public static boolean isInputLocked;
    public int currentPage;
    public int cursorY;
    public int cursorStep;
    public static int frameDelay;
    public int animFrame = 0;
    public static boolean bgmFlag;
    public boolean stage1Done;
    public boolean stage2Done;
    public boolean stage3Done;
    public boolean stage4Done;
    public boolean stage6Done;
    public boolean pending;
    public boolean sceneActive;
    public static boolean drawMapA;
    public static boolean drawMapB;
    public static boolean busy4;
    public static boolean isInitDone;

    // Per-frame update: reads the next script command while one is pending, otherwise advances the current screen state
    private void runDialogStep() {
        // While a script command is pending, the screen-state switch below is skipped for the
        // frame, because every branch here returns. Commands that leave isInputLocked set cause
        // the next command to be read on the following frame. These are 18, unknown codes, 21,
        // 100, and 19 to 21 outside state 22.
        if (isInputLocked) {
            // The command code is read as a 1-byte value. currentPage keeps it so the states below
            // can test which command ran last.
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
                    // Text commands carry an offset byte followed by a UTF string. Clearing the
                    // lock lets the text scroll in states 21 and 22 until they ask for the next
                    // command.
                    this.dialogOffset = readByte(this.dataStream);
                    this.dialogText = readUtfString(this.dataStream);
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
                    // The 2-byte argument is read and dropped so that the stream lands on the next
                    // command code.
                    readLittleEndianInt(this.dataStream, 2);
                    return;
                case 101:
                    releaseResources();
                    return;
            }
        }
        switch (screenState) {
            case 0:
                fadeStep = (short) (fadeStep + 1);
                // When entered from state 100, fadeStep is not reset and counts on from 20, so
                // this fade lasts 50 more frames.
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
                // While busy is set, state 3 does nothing for the frame.
                if (busy) {
                    return;
                }
                if (busy2) {
                    // Shake the camera around an anchor, or slide it toward the target shift
                    if (this.anchorY >= 0) {
                        // With anchorY = 100 the camera jumps to -105, climbs by 5 to -100, counts
                        // one bounce and drops back to -105. After 21 bounces anchorY returns to
                        // -1, and the slide below takes over because busy2 is still set.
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
                        // Mirror of the anchorY bounce: it steps down by 5 toward -anchorX and
                        // snaps back to 5 above it.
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
                        }
                        return;
                    } else if (Sprite.cameraX > this.cameraShift) {
                        Sprite.cameraX -= 20;
                        if (Sprite.cameraX <= this.cameraShift) {
                            busy2 = false;
                            return;
                        }
                        return;
                    } else if (Sprite.cameraX < this.cameraShift) {
                        Sprite.cameraX += 20;
                        if (Sprite.cameraX >= this.cameraShift) {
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
                    audio.updateState();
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
                        audio.updatePlayerState();
                    }
                    if (!hideHud) {
                        audio.updateAi();
                    }
                    resumeFromPause();
                    // timer is reset to 0 here, so the busy4 check below cannot also fire on this
                    // frame.
                    if (this.pending && timer >= 600) {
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
                    audio.updateState();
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
                    audio.updatePlayerState();
                    for (int i = 0; i < allies2.length; i++) {
                        if (allies2[i] != null) {
                            audio.updateEnemy2(i);
                        }
                    }
                    for (int i = 0; i < enemyData.length; i++) {
                        if (enemyData[i][0] == 1) {
                            updateEnemy(i);
                        }
                    }
                    moveActors();
                    // frameDelay holds the stage number here. It picks the clear handling and is
                    // later passed to loadStage. Stages 2 to 4 play their ending scene only on the
                    // first clear, tracked by their Done flag; later clears go straight to state
                    // 19.
                    if (this.pending && timer >= 600) {
                        switch (frameDelay) {
                            case 1:
                                this.stage1Done = true;
                                timer = 0;
                                this.countdownTicks = 600;
                                screenState = (short) 19;
                                resetStageSoft();
                                this.pending = false;
                                gateSprite.resetAnimation(5, 0);
                                bottomMenu.resetAnimation(14, 0);
                                cursorPanel.resetAnimation(11, 0);
                                isInputLocked = true;
                                break;
                            case 2:
                                if (this.stage2Done) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.pending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.stage2Done = true;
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
                                if (this.stage3Done) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.pending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.stage3Done = true;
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
                                if (this.stage4Done) {
                                    timer = 0;
                                    this.countdownTicks = 600;
                                    screenState = (short) 19;
                                    resetStageSoft();
                                    this.pending = false;
                                    gateSprite.resetAnimation(5, 0);
                                    bottomMenu.resetAnimation(14, 0);
                                    cursorPanel.resetAnimation(11, 0);
                                    break;
                                } else {
                                    this.stage4Done = true;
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
                                this.pending = false;
                                timer = 0;
                                this.countdownTicks = 600;
                                resetStageSoft();
                                screenState = (short) 4;
                                stageLoading = true;
                                fadeStep = (short) 0;
                                // Clearing stage 5 loads stage 6 through the fade in state 4.
                                frameDelay = 6;
                                break;
                            case 6:
                                this.stage6Done = true;
                                this.pending = false;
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
                        // Runs for every clear handled above, after that branch has set its flags
                        // and the next state.
                        saveGame();
                    }
                    // A clear handled above has already put timer back to 0, so this cannot fire
                    // on the same frame.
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
                // The image is dropped on every frame of the fade, before the next stage loads.
                this.backgroundImage2 = null;
                fadeStep = (short) (fadeStep + 1);
                // The test is ==, so fadeStep must be below 30 on entry; every caller shown sets
                // it to 0.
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
                // Every 10 frames the text advances two steps of 6 characters. Once fewer than 12
                // characters lie beyond fxIndex * 6, the next command is requested. A 30-character
                // text shows fxIndex 0, 2 and 4, then asks for more when 30 - 24 = 6.
                if (this.cursorY % 10 == 0 && this.dataStream != null) {
                    if (this.dialogText.length() - (this.fxIndex * 6) < 12) {
                        isInputLocked = true;
                        this.fxIndex = 0;
                        this.dialogOffset = 0;
                    } else {
                        this.fxIndex += 2;
                    }
                }
                // A null stream ends the intro script, and state 22 follows with script 2.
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
                // Commands 19 and 20 set dialogText to null, so the text length is not read while
                // either was the last command.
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
                // State 22 ends by loading stage 1 through the fade in state 4.
                if (timer > 600) {
                    screenState = (short) 4;
                    stageLoading = true;
                    fadeStep = (short) 0;
                    frameDelay = 1;
                    return;
                }
                return;
            case 23:
                if (this.dataStream == null) {
                    screenState = (short) 3;
                    bgmFlag = false;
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
                    this.pending = false;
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
                    this.pending = false;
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
                    this.pending = false;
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
                    bgmFlag = false;
                }
                if (player != null) {
                    player.updateHero();
                    return;
                }
                return;
            case 28:
                this.animTimer++;
                // The wait grows with the legend text: 25 frames per 11 characters, plus the
                // screen height. With 44 characters it is 4 * 25 + 208 = 308 frames. The test is
                // ==, so animTimer must start at 0.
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
                // After the first clear of stage 2, this scene runs script 4 and moves to state
                // 24. States 37 and 36 do the same for stages 3 and 4, with scripts 5 and 6 and
                // states 25 and 26.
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
                // The !inputLocked guard makes timer restart only once when the script ends. The
                // stage load then follows when timer passes 600.
                if (this.dataStream == null && !inputLocked) {
                    inputLocked = true;
                    timer = 0;
                }
                if (timer > 600) {
                    inputLocked = false;
                    timer = 0;
                    screenState = (short) 4;
                    stageLoading = true;
                    fadeStep = (short) 0;
                    // camY holds the stage number chosen for this transition.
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
                    stageLoading = true;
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
                    stageLoading = true;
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
                    bgmFlag = false;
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
                // isInitDone is a one-shot request: script 10 is loaded once and the flag is
                // cleared.
                if (isInitDone) {
                    isInitDone = false;
                    loadScript((byte) 0, 10);
                }
                if (endSprite != null && this.currentPage != 10) {
                    endSprite.updateHeroWalk();
                }
                // Returns to the title state with stats reset and the game marked as not started.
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
                    // Script 14 plays if neither stage 3 nor stage 4 is done, script 17 if exactly
                    // one is, and none once both are. The player animation follows the same split:
                    // 12 for both, 6 for neither, 10 for stage 3 only, 8 for stage 4 only.
                    if (!this.stage3Done || !this.stage4Done) {
                        if (!this.stage3Done && !this.stage4Done) {
                            loadScript((byte) 0, 14);
                        } else {
                            loadScript((byte) 0, 17);
                        }
                        isInputLocked = true;
                    }
                    screenState = (short) 33;
                    if (this.stage3Done && this.stage4Done) {
                        player.resetAnimation(12, 0);
                    }
                    if (!this.stage3Done && !this.stage4Done) {
                        player.resetAnimation(6, 0);
                    }
                    if (this.stage3Done && !this.stage4Done) {
                        player.resetAnimation(10, 0);
                    }
                    if (!this.stage3Done && this.stage4Done) {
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
                    this.sceneActive = false;
                    screenState = (short) 3;
                    return;
                }
                return;
            case 90:
                if (timer >= 600) {
                    // Selection 0 starts a new game through the legend in state 28. Selection 1
                    // continues at state 19.
                    if (this.confirmSelection == 0) {
                        screenState = (short) 28;
                        this.countdownTicks = 600;
                        inputLocked = false;
                        ally.posY = 128;
                        // With no saved data, the old record is deleted and flags are reset before
                        // the new record is written.
                        if (hasSaveData()) {
                            bottomMenu_update();
                            writeSaveRecord();
                        } else {
                            deleteSaveData();
                            resetFlags();
                            bottomMenu_update();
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
                            // Images load lazily and are kept, so entering this branch again
                            // reuses them. A single IOException skips every image after the
                            // failing one, leaving those null.
                            if (this.skillNameImage == null) {
                                this.skillNameImage = Image.createImage("/skillname.png");
                            }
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
                            if (this.openImage == null) {
                                this.openImage = Image.createImage("/open.png");
                            }
                            if (this.shadowImage == null) {
                                this.shadowImage = Image.createImage("/shadow.png");
                            }
                        } catch (IOException e) {
                            IOException ioe = e;
                            ioe.printStackTrace();
                        }
                        inputLocked = false;
                        startSkillMode();
                    }
                }
                // Runs on every frame of state 90, whether or not the timer has expired.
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
                    // camY selects the stage, but not in order: values 0 to 4 load stages 1, 2, 5,
                    // 3 and 4.
                    switch (this.camY) {
                        case 0:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            stageLoading = true;
                            fadeStep = (short) 0;
                            frameDelay = 1;
                            return;
                        case 1:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            stageLoading = true;
                            fadeStep = (short) 0;
                            frameDelay = 2;
                            return;
                        case 2:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            stageLoading = true;
                            fadeStep = (short) 0;
                            frameDelay = 5;
                            return;
                        case 3:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            stageLoading = true;
                            fadeStep = (short) 0;
                            frameDelay = 3;
                            return;
                        case 4:
                            inputLocked = false;
                            timer = 0;
                            screenState = (short) 4;
                            stageLoading = true;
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

    /**
     * Runs once each time resetCounter reaches resetThreshold. flashing stays set afterwards, so
     * further resets wait until it is cleared. Only the first exitTable row with columns 0 and 6
     * both 0 is marked per call.
     */
    private void resetBattle() {
        if (resetCounter >= this.resetThreshold && !this.flashing) {
            resetCounter = 0;
            this.flashing = true;
            Sprite.worldEndX = -5000;
            // On stage 5, actors are kept until the camera has scrolled to -642 or beyond.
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
            // Each retreating index needs an allies2 sprite in the same slot, since its animation
            // is reset without a null check.
            for (int i = 0; i < EnemyAi.enemyRetreating.length; i++) {
                if (EnemyAi.enemyRetreating[i]) {
                    EnemyAi.enemyRetreating[i] = false;
                    allies2[i].resetAnimation(0, 0);
                }
            }
            bulletSprite2 = null;
        }
    }

    /**
     * Applies each actor's hitOffsetX as its per-frame horizontal move. On stage 4 any moving
     * actor goes 4 to the right whatever the sign, so an offset of -3 still moves +4.
     */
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

    /**
     * Paints 7 frames with animFrame running from offset to offset + 6. serviceRepaints blocks
     * until each paint returns, so the calling thread is held for all 7 frames.
     */
    private void shake(int offset) {
        for (int i = 0; i < 7; i++) {
            this.animFrame = offset;
            offset++;
            repaint();
            serviceRepaints();
        }
    }
}
