import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that turns key presses into moves between screens. Most fields are static, so they are
 * shared game-wide rather than held per instance.
 */
public final class GameCore extends Canvas implements Runnable {

    public static short fadeStep;
    /**
     * Chooses which branch of keyPressed handles input. The values used here run from 0 to 42,
     * plus 90 and 110. Screens 0, 2 and 4 take no keys at all.
     */
    public static short screenState;
    /**
     * While true, the global pause shortcut in keyPressed is skipped. Back on screens 21, 22 and
     * 28 sets it, together with fadeStep 0.
     */
    public static boolean fadingOut;

    // ── 核心状态 (Core State) ──────────────────────────────────
    public static boolean gameRunning = true;
    public boolean exitRequested = false;
    public static int screenHeight = 208;

    public int tick;

    public static SpriteData heroB;
    public static SpriteData barrierData;
    public static EnemyAi audio;
    public static Sprite player;

    public static Sprite gamePanel;

    public static Sprite ally;
    public static Sprite gateSprite;

    public static Sprite bottomMenu;

    public static Sprite cursorPanel;


    public static boolean busy;
    public static boolean flagD;
    public static boolean active;
    public boolean dragging;
    public boolean flagG;

    /**
     * Eight x,y pairs in two columns, at x 115 and x 165. Each column has four rows spaced 26
     * pixels apart, starting at y 125. Indices 0 to 3 are the left column and 4 to 7 the right.
     */
    public static short[][] menuPositions = {{115, 125}, {115, 151}, {115, 177}, {115, 203}, {165, 125}, {165, 151}, {165, 177}, {165, 203}};

    // ── 图像资源 ──────────────────────────────────────
    public Image backgroundImage;
    public Image floorImage;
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


    public static boolean busy2 = false;
    public static boolean musicOn = true;
    public static boolean fadeEnabled = true;

    // ── Menu 系统 (Menu System) ──────────────────────────────────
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
    public short boundsW ;
    public short boundsH ;

    public short lastKey;
    public boolean gameStarted;
    public static int barValueA;
    public static int barMaxA;
    public static int barValueB;
    public static int barMaxB;
    public static int combo2;


    public static int armorLevel;

    public static int fourStageTarget;
    public static int fiveStageTarget;
    public int listIndexA;
    public int listIndexB;
    public int endX;
    public int endY;

    public String dialogText;
    public int animTimer;
    public static int textOffsetTop;
    public int fxIndex;

    // ── 计时器 (Timer) ────────────────────────────────────
    public static int timer;
    public int countdownTicks;
    /**
     * Set together with a timer reset to start a timed transition. While it is set, screens 12 and
     * 15 ignore every key, and screen 90 ignores back and selection changes.
     */
    public static boolean inputLocked;
    public static int blinkCount;

    /**
     * When true, keyPressed still tracks the key sequence but returns before any screen handling.
     * The dialogue paging sets it once the last page has been reached.
     */
    public static boolean isInputLocked;

    // ── Dialogue (Dialogue) ───────────────────────────────────────────
    public int currentPage;
    /**
     * Non-null while a dialogue is open. Many screens use it to decide whether fire pages text or
     * performs the screen's own action.
     */
    private InputStream dataStream = null;
    public static boolean allowHit;
    public boolean canSkill;
    public boolean canMove;
    public boolean bonusTaken;
    public boolean eventD;
    public boolean hasPending;
    /**
     * Screen and ally animation to restore when the pause menu is left with back or Continue.
     */
    public short returnScreen;
    public int returnMenuState;
    /**
     * Set only by the global pause shortcut. The press that opens the pause menu falls through to
     * the pause branch as Continue, and this flag makes that branch absorb it instead of closing
     * the menu again.
     */
    public boolean isPaintable;

    // ── 键盘序列检测 ──────────────────────────────────
    public int charCode;
    public static int frameDelay;

    // ═══════════════════════════════════════════════════════════
    // Canvas 重写 — 按键处理
    // ═══════════════════════════════════════════════════════════

    public final void keyPressed(int keyCode) {
        // key sequence 2-0-0-8-1-3 copies barValueA/barMaxA into barValueB/barMaxB
        if (keyCode == KEY_NUM2) {
            // A 2 always restarts the sequence, even part-way through, so 2-0-2-0-0-8-1-3 still
            // completes.
            this.charCode = KEY_NUM2;
        } else if (this.charCode == KEY_NUM2 && keyCode == KEY_NUM0) {
            this.charCode = KEY_NUM0;
        } else if (this.charCode == KEY_NUM0 && keyCode == KEY_NUM0) {
            // Extra 0s keep the state at 0, so any run of one or more zeros between 2 and 8 is
            // accepted; 2-0-8-1-3 works as well.
            this.charCode = KEY_NUM0;
        } else if (this.charCode == KEY_NUM0 && keyCode == KEY_NUM8) {
            this.charCode = KEY_NUM8;
        } else if (this.charCode == KEY_NUM8 && keyCode == KEY_NUM1) {
            this.charCode = KEY_NUM1;
        } else if (this.charCode == KEY_NUM1 && keyCode == KEY_NUM3) {
            // Completing the sequence clears progress, so the whole sequence must be typed again
            // for another copy.
            this.charCode = 0;
            barValueB = barValueA;
            barMaxB = barMaxA;
        } else {
            // Any other key drops all progress.
            this.charCode = 0;
        }
        // Stored after the sequence check, so the sequence keys also act as normal input. Every
        // branch below reads tick, not keyCode. The code pairs -1 with KEY_NUM2, -2 with KEY_NUM8,
        // -3 with KEY_NUM4, -4 with KEY_NUM6 and -5 with KEY_NUM5. On most screens -6 acts as
        // confirm and -7 as back.
        tick = keyCode;
        // The sequence tracker above runs even while this lock is set; nothing after this point
        // does.
        if (isInputLocked) {
            return;
        }
        // Global pause shortcut for -6 during a game. It is skipped on the menus that -6 already
        // drives (5 to 9), on the pause screen itself (11) and during a fade. It runs before the
        // switch, so the switch then handles the same -6 press as screen 11.
        if (gameStarted && tick == -6 && screenState != 11 && screenState != 6 && screenState != 5 && screenState != 7 && screenState != 8 && screenState != 9 && !fadingOut) {
            EnemyAi.idleFlag = false;
            // Maps the current player action onto one of four resting animations: 23, 22, 57 or
            // 56. The same table is repeated for the star and pound keys below, and all three
            // copies must stay in step.
            if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
                player.resetAnimation(23, 0);
            } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
                player.resetAnimation(22, 0);
            } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
                player.resetAnimation(57, 0);
            } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
                player.resetAnimation(56, 0);
            }
            // Lets the pause branch below absorb this same press instead of resuming straight
            // away.
            this.isPaintable = true;
            this.returnScreen = screenState;
            // ally.state is captured before ally switches to pause animation 6, so resuming can
            // restore it.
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
                        // Confirm is ignored until countdownTicks has run down to zero or below.
                        if (countdownTicks <= 0) {
                            switch (mainSelection) {
                                case 0:
                                    // New game goes through confirm screen 90. The posY of 182 set
                                    // here is put back to 128 when screen 90 is left with back.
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
                        // Five entries that wrap both ways. Entry 4 shows panel animation 5, not
                        // 4.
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
                        // Adding 4 mod 5 steps back one without going negative: from 0 it gives 4.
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
                // All gameplay keys are ignored while allowHit, busy2 or hasPending is set.
                if (gameStarted && !allowHit && !busy2 && !hasPending) {
                    // flagD holds back normal game input while a hint is open. It is cleared when
                    // the hint is dismissed.
                    if (!flagD) {
                        audio.onKeyPressed(keyCode);
                    }
                    // Fire pages the first hint in this chain whose feature is unlocked but not
                    // yet shown. The order of the chain decides which hint a press affects.
                    if (active && (tick == KEY_NUM5 || tick == -5)) {
                        if (EnemyAi.canSelect && !EnemyAi.selectHintShown) {
                            // Each offset step covers six characters and each press adds two
                            // steps, so a page shows 12 characters; the hint closes when fewer
                            // than 12 remain. For a 30-character hint, offset 0 leaves 30 and
                            // offset 2 leaves 18. At offset 4 only 6 remain, so the third press
                            // closes it.
                            if (hintTexts[0].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                // Setting the shown flag stops this hint from matching again.
                                // Clearing flagD and active returns control to the game.
                                EnemyAi.selectHintShown = true;
                                flagD = false;
                                active = false;
                            } else {
                                textOffsetTop += 2;
                            }
                        } else if (EnemyAi.inGame && !EnemyAi.inGameHintShown) {
                            if (hintTexts[1].length() - (textOffsetTop * 6) < 12) {
                                textOffsetTop = 0;
                                EnemyAi.inGameHintShown = true;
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
                    // Star opens the screen 12 menu and pound opens the screen 13 menu. Both first
                    // put the player into a resting animation, using the same table as the pause
                    // shortcut.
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

                // This -6 path runs outside the gate above. It only acts when the global shortcut
                // did not already switch to screen 11, that is when no game is started or a fade
                // is running. It does not record returnScreen or returnMenuState.
                if (tick == -6) {
                    screenState = 11;
                    ally.resetAnimation(6, 0);
                    pauseSelection = 0;
                }
                break;

            case 4:
                break;

            case 5:
                switch (tick) {
                    case -7:
                        // Back returns to the pause menu inside a game and to the main menu
                        // otherwise. The options screen does the same.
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
                        // Entry animations 12, 14 and 16 pair with highlight animations 11, 13 and
                        // 15, which are used while moving.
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
                            // Inside a game only the flag changes. Playback is switched at once
                            // only outside a game.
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
                        // There are two entries, so up and down both just toggle.
                        optionSelection = (short) ((optionSelection + 1) % 2);
                        if (optionSelection == 0) {
                            ally.resetAnimation(8, 0);
                        } else if (optionSelection == 1) {
                            ally.resetAnimation(9, 0);
                        }
                        break;
                }

                break;

            case 7:
                switch (tick) {
                    case -7:
                    case -6:
                        screenState = 5;
                        ally.resetAnimation(11, 0);
                        shopSelection = 0;
                        break;
                    case -2:
                        // Scroll offset kept between -140 and 0, and down moves it negative. This
                        // screen reacts only to the -1 and -2 codes, not to 2 and 8.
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
                        // Kept between -4 and 0. As on screen 7, only the -1 and -2 codes scroll.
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
                        // Kept between -10 and 0.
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
                    // Back always returns to the main menu, with no in-game check.
                    case -7:
                    case -6:
                        screenState = 1;
                        break;
                    case -2:
                    case KEY_NUM8:
                        // Kept between -10 and 0.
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
                        // Back resumes at once; no press is absorbed on this path.
                        ally.resetAnimation(this.returnMenuState, 0);
                        screenState = this.returnScreen;
                        break;

                    case -6:
                    case -5:
                    case KEY_NUM5:
                        switch (pauseSelection) {
                            case 0: // Continue Game
                                // isPaintable is true only for the press that opened this menu
                                // through the global shortcut. That press is absorbed here, and
                                // the next one resumes.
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
                                // gameStarted is cleared first, so the global pause shortcut stops
                                // reacting to -6 on the main menu. The game is saved before
                                // resetStage runs, and music restarts only if the option is on.
                                gameStarted = false;
                                gamePanel.resetAnimation(0, 0);
                                mainSelection = 0;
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

            case 12:
                // The whole screen ignores keys once inputLocked is set, for example after Save.
                if (!inputLocked) {
                    switch (tick) {
                        case -7:
                        case KEY_STAR:
                            // Leaving this screen swaps the loaded hero images to match the chosen
                            // mode. A null slot counts as not loaded, so nothing reloads when the
                            // right images are already present.
                            if (EnemyAi.altSprite && heroB.images[8] == null && heroB.images[13] == null) {
                                // Unneeded slots are released and System.gc() is requested before
                                // loading, so the old and new images are not held at the same
                                // time.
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
                            // With neither canSkill nor canBuild set, only slot 17 is needed.
                            if (EnemyAi.enabled && !EnemyAi.canBuild && !EnemyAi.canSkill && heroB.images[17] == null) {
                                heroB.images[8] = null;
                                heroB.images[13] = null;
                                if (heroB.images[17] == null) {
                                    loadImage(17);
                                }
                                player.resetAnimation(56, 0);
                            }
                            // Back always returns to gameplay, whether or not any images changed.
                            screenState = 3;
                            break;

                        case -5:
                        case KEY_NUM5:
                            // The menu has three entries when canSkill is on, dragging or flagG is
                            // owned and altSprite is off. The save entry is then 2; otherwise it
                            // is 1.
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
                            // Left and right behave the same: both toggle entry 0 and both switch
                            // entry 1.
                            if (this.canSkill && (this.dragging || this.flagG)) {
                                switch (cursorPos1) {
                                    case 0:
                                        // altSprite and enabled flip together, so they keep
                                        // whatever relation they had before.
                                        EnemyAi.altSprite = !EnemyAi.altSprite;
                                        EnemyAi.enabled = !EnemyAi.enabled;
                                        // Switching on picks a mode if none is set: canSkill when
                                        // dragging is owned, otherwise canBuild when flagG is
                                        // owned.
                                        if (EnemyAi.enabled && this.dragging && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canSkill = true;
                                            break;
                                        } else if (EnemyAi.enabled && this.flagG && !EnemyAi.canSkill && !EnemyAi.canBuild) {
                                            EnemyAi.canBuild = true;
                                        }
                                        break;
                                    case 1:
                                        // Entry 1 swaps between the two owned modes, and each
                                        // branch leaves only one of canSkill and canBuild set.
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
                            // In the short menu only entry 0 reacts, and only while canSkill is
                            // on.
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
                            if (this.canSkill && (this.dragging || this.flagG) && !EnemyAi.altSprite) {
                                // The long menu has three entries, and entries 0 and 1 share panel
                                // animation 6.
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
                            // The short menu has two entries, so both directions toggle. A
                            // leftover 2 from the long menu wraps to 1.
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
                                // Adding 2 mod 3 steps back one: from 0 it gives 2.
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
                        // Eight entries that wrap both ways; adding 7 mod 8 steps back one.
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
                        // Scroll kept between -15 and 0.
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

            case 15:
                // Ignored once inputLocked is set, which entry 2 below does.
                if (!inputLocked) {
                    switch (tick) {
                        case -5:
                        case KEY_NUM5:
                            // page through the dialogue text, then lock input once it is finished
                            if (dataStream != null) {
                                // Uses the same 12-characters-per-page rule as the hints, tracked
                                // in fxIndex. Finishing the last page locks all input through
                                // isInputLocked.
                                if (dialogText.length() - fxIndex * 6 < 12) {
                                    isInputLocked = true;
                                    fxIndex = 0;
                                } else {
                                    fxIndex += 2;
                                }
                                break;
                            }
                            // Entries 0 and 1 open screens 16 and 17 with their cursors reset.
                            // Entry 2 starts the timed lock.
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
                            // Three entries; adding 2 mod 3 steps back one.
                            cursorPos2 = (short) ((cursorPos2 + 1) % 3);
                            break;

                        case -1:
                        case KEY_NUM2:
                            cursorPos2 = (short) ((cursorPos2 + 2) % 3);
                            break;
                    }
                }
                break;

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
                        // The number of entries grows with what is owned: 3 without canSkill, 4
                        // with it, 5 with either dragging or flagG, and 6 with both. cameraX is
                        // not clamped when that count changes; the next press brings it back into
                        // range, e.g. (5 + 1) % 3 = 0.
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
                            // Stepping back adds the count minus one, e.g. (0 + 5) % 6 = 5.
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
                        // Only entries not yet owned open purchase screen 18. An owned entry
                        // leaves the screen unchanged.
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
                        // Eight entries; adding 7 mod 8 steps back one.
                        cameraY = (short) ((cameraY + 1) % 8);
                        break;
                    case -1:
                    case KEY_NUM2:
                        cameraY = (short) ((cameraY + 7) % 8);
                        break;
                }
                break;

            case 18:
                switch (tick) {
                    case -7:
                        // On this screen -7 buys and 5 cancels. A purchase needs its requirements
                        // and enough barMaxB; it subtracts the cost and returns to screen 17. If
                        // any check fails, nothing changes and the screen stays open.
                        switch (cameraY) {
                            case 0:
                                // Entry 0 costs 80 but needs a balance above 80, so a balance of
                                // exactly 80 is refused; later entries accept a balance equal to
                                // the cost. !! is a double negation and reads as the plain flag.
                                if (barMaxB <= 80 || !!EnemyAi.canSelect) {
                                    break;
                                }
                                EnemyAi.canSelect = true;
                                barMaxB -= 80;
                                // This is the only entry that sets flagD regardless of
                                // fadeEnabled; the others set it only when fadeEnabled is on.
                                flagD = true;
                                screenState = 17;
                                gateSprite.resetAnimation(3, 0);
                                cursorPanel.resetAnimation(9, 0);
                                break;
                            case 1:
                                // Entry 1 needs combo2 above 1 and costs 100. Entries 2 and 3 need
                                // combo2 above 2 and cost 150 and 200.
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
                                // Entries 4 to 7 need canSkill, plus armorLevel above 1 for entry
                                // 4 or above 2 for entries 5 to 7. Entry 6 also needs bonusTaken,
                                // and entry 7 needs canMove.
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
                            case 6:
                                if (!this.canSkill || !this.bonusTaken || armorLevel <= 2 || barMaxB < 250 || !!this.dragging) {
                                    break;
                                }
                                // Buying dragging turns canSkill on and, if flagG is owned, turns
                                // canBuild off, so the two modes stay exclusive. Entry 7 does the
                                // mirror of this.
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

            case 19:
                switch (tick) {
                    case -5:
                    case KEY_NUM5:
                        // While a dialogue is open, fire pages it; with none open, fire moves to
                        // screen 110.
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
                        // Five entries. Here up and right advance while down and left step back,
                        // the reverse of the other vertical lists. Both directions are ignored
                        // while a dialogue is open.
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

            case 20:
                switch (tick) {
                    case -7:
                    case -5:
                    case KEY_NUM5:
                        // Any of these keys starts the locked state; nothing else changes here.
                        inputLocked = true;
                        break;
                }
                break;

            case 21:
                switch (tick) {
                    case -7:
                        // Back goes to screen 4 through a fade-out. fadingOut also disables the
                        // global pause shortcut until it is cleared.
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
                        // Fire does not page while page 19 or 20 is showing. Each dialogue screen
                        // below excludes its own page numbers in the same way.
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
                        // Input is locked right after the script loads, so keys are ignored until
                        // that lock is cleared.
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
                        if (dataStream == null) {
                            // With no dialogue open and both canMove and bonusTaken set, the first
                            // press only plays player animation 14, unless 14 or 16 is already
                            // running, and later presses do nothing. Otherwise the press starts
                            // stage screen 19 with a 600-tick countdown.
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
                        // Paging waits while the player is in animation state 118.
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
                        // Both choices run the same steps here; only confirmSelection tells them
                        // apart.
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
                        // The selection can change only when hasSaveData() is false. With save
                        // data present it stays at entry 0, where the main menu left it.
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

            case 110:
                switch (tick) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // boundsW 0 acts on the camY entry and 1 returns to screen 19. Left and
                        // right both toggle between the two.
                        if (boundsW == 0) {
                            switch (camY) {
                                // Entry 0 always starts the timed lock. Entries 1 to 4 do so only
                                // once their flag (canSkill, eventD, canMove, bonusTaken) is set;
                                // otherwise they first open a script page as dialogue. Entries 3
                                // and 4 share script 12 and screen 31.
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
                                    // isInputLocked is set after each loadScript, as on screen 28.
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

}
