import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas for all screens. paint dispatches on screenState, and many screens also read flags
 * on EnemyAi to choose what to show.
 */
public final class GameCore extends Canvas implements Runnable {

    public static SpriteData effectImages;
    public static SpriteData backdrop;
    public static SpriteData crystalData;
    public static SpriteData dialogLayer;
    public static Sprite player;
    public static short fadeStep;
    public static Sprite gamePanel;
    public static Sprite ally;
    public static Sprite gateSprite;
    public static Sprite bottomMenu;
    public static Sprite cursorPanel;
    public static Sprite endSprite;
    public static Sprite alertPanel;
    public static Sprite bottomBar;
    public static short screenState;
    /**
     * Several screens fill 220 rows and others fill screenHeight rows, so the canvas is painted as
     * 176 by 220 with a 208-row play area on top.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public Thread gameThread;
    public int tick;
    public boolean dragging;
    public boolean flagG;
    public Image backgroundImage;
    public Image logoImage;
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
    public Image badgeImage;
    public Image openImage;
    public static boolean musicOn = true;
    public static boolean fadeEnabled = true;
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
    public static int barValueA;
    public static int barMaxA;
    public static int barValueB;
    public static int barMaxB;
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
    public String[] contactInfo = {"\u5ba2\u670d\u7535\u8bdd:", "4000000000", "\u5ba2\u670d\u7535\u90ae:", "support@", "mail.example"};
    public int listIndexA;
    public int listIndexB;
    public int endX;
    public int endY;
    public String dialogText;
    public int dialogOffset;
    public int animTimer;
    public static boolean autoAdvance;
    public static int timer;
    public int countdownTicks;
    public static boolean inputLocked;
    public int animTick;
    public int bossMp;
    public int blinkTick;
    public static boolean finished;
    public static int blinkCount;

	private InputStream dataStream = null;
    public static boolean isInputLocked;
    public int currentPage;
    public static int frameDelay;
    public int animFrame;
    public boolean canSkill;
    public boolean canMove;
    public boolean bonusTaken;
    public boolean hasPending;
    public boolean bgmFlag;
    public boolean flashA;
    public boolean flashB;
    public boolean flashC;
    public boolean flashD;
    public boolean flashE;
    public boolean fiveStageDone;
    public static boolean busy4;

    /**
     * Draws the current screen. Some states also advance counters, poll keys through handleKey or
     * change screenState from inside paint, so each repaint also moves those screens forward.
     */
    public final void paint(Graphics g)
    {
        // Most screens fill only down to screenHeight (208). This strip blacks out rows 208 to 220
        // every frame so nothing stale remains below the play area.
        g.setColor(0, 0, 0);
        g.fillRect(0, 208, 176, 12);
		
        // Free memory early when the heap runs low
        if(Runtime.getRuntime().freeMemory() < 150000L)
            System.gc();
        // While input is locked only the current page overlay is drawn
        if(isInputLocked)
        {
            // Only page 1 has an overlay here. Any other currentPage draws nothing while input is
            // locked, and every page returns before the normal screen switch runs.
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

        case 1:
            g.setColor(46, 7, 18);
            g.fillRect(0, 0, screenWidth, screenHeight);
            gamePanel.drawSprite(g, 0, 0);
            g.drawImage(badgeImage, screenWidth / 2, screenHeight, 33);
            drawLevelRow(g, 3, 0, screenHeight - 13);
            if(countdownTicks > 0)
            {
                // The fade-in step is (600 - countdownTicks) / 10, so it runs from 0 at 600 ticks,
                // to 30 at 300 ticks, to 59 at 1 tick. It stops being drawn at 0.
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
                // The fade-out step is timer / 10, so timer 600 gives step 60. That is the same
                // point where the state switch above fires.
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

        case 2:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            // Face 0, style 1 and size 8 are the system face, bold style and small size in MIDP
            // Font.
            g.setFont(Font.getFont(0, 1, 8));
            // Anchor 17 is TOP | HCENTER, so the text hangs from its top edge centred at the given
            // x.
            g.drawString("\u63095\u952e\u8fdb\u5165", screenWidth / 2, screenHeight, 17);
            return;

        case 3:
            paintScene(g);
            // The scene is drawn first. The fade-out overlay goes on top of it only while
            // hasPending or busy4 is set.
            if(!hasPending && !busy4)
                break;
            transitionOut(g, timer / 10);
            scrollRight(g);
            return;

        case 4:
            // bossMp is advanced once per paint of this screen and drives the loading-text
            // animation below.
            bossMp++;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(0, 1, 8));
            // The modulo tests run in this order, so a counter divisible by both 50 and 30 (such
            // as 150) takes the first branch. For example, 100 gives the first string, 60 the
            // second, 40 the third, and 41 the last.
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
            // The grey track runs from x 38 to 138, 100 pixels. The green line is animFrame pixels
            // long, so animFrame 100 fills the track exactly, matching the percentage printed
            // above it.
            g.drawLine(38, 150, animFrame + 38, 150);
            g.drawString((new StringBuffer()).append(animFrame).append("%").toString(), screenWidth / 2, 130, 17);
            return;

        case 5:
            // When gameStarted is set, the panel is drawn 24 pixels higher (fill at y 26 instead
            // of 50) and the two level rows at the bottom are left out.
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
                if(musicOn)
                {
                    // bannerImage holds the on and off frames side by side, each 20 pixels wide.
                    // Drawing it at the clip's x (111) shows the left frame. Drawing it 20 pixels
                    // further left (91) shows the right frame through the same clip.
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
            // Keys for this screen are polled from paint, so input here is handled only when the
            // screen repaints.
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
                drawTextBottom(g, keyHelpTexts, listIndexA);
            } else
            {
                g.setColor(1, 1, 1);
                g.fillRect(12, 50, 153, 153);
                ally.drawSprite(g, 0, 0);
                drawTextTop(g, keyHelpTexts, listIndexA);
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

        case 12:
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(58, 49, 16);
            g.drawLine(8, 95, 168, 95);
            gateSprite.drawSprite(g, 0, 0);
            // The cursor layout has three stops when a skill is usable (neither altSprite nor a
            // lack of dragging or flagG blocks it), otherwise two. Only the bottom-right stop
            // animates the cursor.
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
            // The bar fill is skipped when barMaxB is zero or less, leaving only the shadow track.
            if(barMaxB > 0)
                drawHealthBarBlue(g, 42, 72, barMaxB, barMaxA);
            drawNumber(g, 160, 44, keyCancel);
            drawNumber(g, 160, 74, bonus);
            if(EnemyAi.altSprite)
            {
                g.setClip(81, 111, 25, 23);
                // The clip crops one frame out of the effect sheet. Drawing the sheet at (34, 65)
                // under a clip at (81, 111) shows the sheet region starting at (47, 46), 25 by 23
                // pixels. Changing either the draw point or the clip moves which frame appears.
                g.drawImage(effectImages.images[1], 34, 65, 0);
                drawNumber(g, 160, 117, combo2);
            } else
            if(EnemyAi.enabled)
            {
                g.setClip(81, 111, 25, 23);
                g.drawImage(effectImages.images[1], 34, 88, 0);
                drawNumber(g, 160, 117, armorLevel);
            }
            // The slot at (81, 139) is covered with the background colour when the skill isn't
            // usable: canSkill is false, or neither dragging nor flagG is set. The slot icons
            // below are drawn on top of that fill.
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
            // The shadow goes last, so it darkens whichever icon the two branches above just drew
            // into the slot.
            if(!canSkill || !dragging && !flagG || EnemyAi.altSprite)
                g.drawImage(shadowImage, 81, 139, 0);
            blinkTick++;
            // Wrapping at 10000 keeps the counter from overflowing. The parity test below only
            // needs odd and even, so the reset doesn't disturb the blink.
            if(blinkTick > 10000)
                blinkTick = 0;
            // The clip limits drawing to the 11 by 12 corner. Anchor 40 (BOTTOM | RIGHT) pins the
            // image's corner to (176, 208) on even ticks and to (176, 206) on odd ticks, giving a
            // two-pixel bob.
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
            // The cursor sits at y = 75 + boundsH * 15, 10 pixels below the marker row for that
            // index. Marker rows start at 65 and step by 15, so boundsH 0 gives 75 and boundsH 7
            // gives 180.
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
            drawTextBlock(g, boundsH, lastKey);
            blinkTick++;
            if(blinkTick > 10000)
                blinkTick = 0;
            g.setClip(screenWidth - 11, screenHeight - 12, 11, 12);
            if(blinkTick % 2 == 0)
                g.drawImage(openImage, screenWidth, screenHeight, 40);
            else
                g.drawImage(openImage, screenWidth, 206, 40);
            // handleKey runs after the whole screen is drawn, and the break then leaves the switch
            // without any overlay.
            handleKey();
            break;

        case 15:
            g.drawImage(titleImage, 0, 42, 0);
            g.setColor(181, 165, 115);
            g.fillRect(0, 0, screenWidth, 42);
            gateSprite.drawSprite(g, 0, 0);
            // The selection cursor is drawn only while dataStream is null.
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
            // The sheet is drawn at the clip's own x, so the 42 by 27 clip shows the sheet region
            // starting at (0, 27).
            g.drawImage(effectImages.images[1], 119, 145, 0);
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
            // Each shadow track is always drawn, and its fill only when the value is above zero.
            // An empty stat therefore shows a bare track.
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
                    // The two terms reduce to canSkill && flagG, which puts the cursor at 130 + 2
                    // * 25 = 180. With canSkill && dragging && !flagG it goes one row lower, to
                    // 205. With any other combination no cursor is drawn for cameraX 4.
                    if(canSkill && !dragging && flagG || (canSkill && dragging && flagG))
                        cursorPanel.drawSprite(g, 151, 130 + (cameraX - 2) * 25);
                    else
                    if(canSkill && dragging && !flagG)
                        cursorPanel.drawSprite(g, 151, 130 + (cameraX - 1) * 25);
                } else
                if(cameraX == 5)
                    cursorPanel.drawSprite(g, 151, 130 + (cameraX - 2) * 25);
            // Each locked slot is filled with the page colour first, so the shadow is drawn over
            // an empty cell rather than over the icon from gateSprite.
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
            // When canSkill is false, all three slots are blanked and shadowed regardless of the
            // per-slot checks above.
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
            if(flashA)
            {
                // The number is visible for six ticks and hidden for six: animTick 0 to 5 shows
                // it, 6 to 11 hides it. The flag clears on the first frame animTick passes 30,
                // after which the number stays solid.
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
            // The same row formula as the skill list in state 13, driven by cameraY instead of
            // boundsH.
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
            // Anchor 33 is BOTTOM | HCENTER, so the string's baseline box ends at y 202, centred
            // horizontally.
            g.drawString("\u63095\u952e\u9000\u51fa", screenWidth / 2, 202, 33);
            // The back label is inset 5 pixels from the bottom-right corner: x = 176 - 25 - 5 =
            // 146 and y = 208 - 13 - 5 = 190.
            g.drawImage(backImage, screenWidth - 25 - 5, screenHeight - 13 - 5, 0);
            handleKey();
            return;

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
                // camY values 0 to 5 each have a fixed map spot. Other values draw no cursor but
                // still reach drawSlotIcon.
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
                drawSlotIcon(g, camY);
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
            // The fade-out overlay starts once animTimer reaches 280, or earlier if inputLocked is
            // set.
            if(animTimer < 280 && !inputLocked)
                break;
            transitionOut(g, timer / 10);
            scrollRight(g);
            return;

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
            // endSprite is drawn only on page 20 and only once it exists. Both it and player may
            // be null in this state.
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
            // The fade-out here runs while no data stream is open.
            if(dataStream == null)
            {
                transitionOut(g, timer / 10);
                scrollRight(g);
                return;
            }
            break;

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
            // The fade-out starts once blinkCount reaches 3, and the return then skips the rest of
            // the frame.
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
            // Bars are hidden only on page 26 in this state, on page 24 in state 24 and on page 25
            // in state 26.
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
                // This clip replaces the one just set and keeps only a six-row band. In both
                // branches that band is the bottom six rows of the image, drawn two pixels apart.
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

        case 29:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            // The animation, position (30, 172) and pose are forced on every frame, so any
            // movement set elsewhere is overwritten while this state is shown.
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

        case 33:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(player != null)
                player.drawSprite(g, 0, 0);
            // Bars stay up until both canMove and bonusTaken are set.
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
            // In this state and the next two, bottom dialog is keyed on offset 3 instead of 1.
            // With offset 1 no dialog box is drawn here.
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

        case 60:
            g.setClip(0, 0, screenWidth, screenHeight);
            paintBackground(g);
            paintGround(g);
            // The fade-in runs only while bgmFlag is set. If countdownTicks is 0 here, the step is
            // 600 / 10 = 60.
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
            // The player is drawn only on the frame where frameDelay equals 6.
            if(frameDelay == 6)
                player.drawSprite(g, 0, 0);
            if(bgmFlag)
            {
                transitionIn(g, (600 - countdownTicks) / 10);
                scrollLeft(g);
                return;
            }
            break;

        case 90:
            g.setColor(1, 1, 1);
            g.fillRect(11, 84, 153, 94);
            g.setColor(38, 38, 38);
            ally.drawSprite(g, 0, 0);
            drawLevelRow(g, 3, 0, screenHeight - 13);
            drawLevelRow(g, 1, screenWidth - 25, screenHeight - 13);
            if(inputLocked)
            {
                // In this state the scroll is drawn before the fade-out, the reverse of the other
                // states. The overlay therefore ends up on top of the scroll.
                scrollRight(g);
                transitionOut(g, timer / 10);
                return;
            }
            break;
        case 100:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 220);
            if(highlightImage != null)
                g.drawImage(highlightImage, (screenWidth - highlightImage.getWidth()) / 2, (screenHeight - highlightImage.getHeight()) / 2, 0);
            return;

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
            // The cursor steps 30 pixels per boundsW: 0 gives x 40, 1 gives 70, and so on. This
            // matches the 30-pixel spacing of the level rows at x 15 and 45.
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

}
