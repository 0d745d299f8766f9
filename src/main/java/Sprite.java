/*
 * Drives one animated sprite: it keeps the current animation (state), frame and per-frame tick
 * countdown, reads frame timing, step values, hit boxes and drawing parts from a shared SpriteData
 * sheet, and draws the current frame with MIDP Graphics.drawRegion. Callers pick an animation with
 * startAnimation or resetAnimation, then call one of the update methods once per tick. Each update
 * method uses similar cycle-counting and gating logic and hands frame advancement to a step
 * routine whose switch on state chains animations together and writes game-wide flags in GameCore
 * and EnemyAi. Movement methods shift posX/posY by the hitOffset/hitWidth step fields and clamp
 * them to world or screen bounds. The static camera, world and spawn fields are class-wide, so a
 * value written through one sprite is seen by all.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Instance fields describe one sprite's animation cursor and motion. Static fields belong to the
 * class, so a value written through one instance (for example cameraY in updateFall) is seen by
 * every other instance.
 */
public class Sprite {
    /**
     * Default screen size in pixels. The clamps use screenWidth, and every draw method ends by
     * resetting the clip to screenWidth by screenHeight.
     */
    public int screenWidth = 176;
    public int screenHeight = 208;
    /**
     * Does double duty: for tiled sprites the update methods fold posX (and in some paths posY) by
     * wrapWidth/wrapHeight, and every draw method paints the box overlay while this is true.
     */
    public boolean wrapping;
    /**
     * Divisors for the wrap step; with wrapping on, a positive coordinate and a zero divisor, the
     * % throws ArithmeticException.
     */
    public int wrapWidth;
    public int wrapHeight;
    public boolean visible = true;
    /**
     * Set by the update methods when isAtTarget holds. The next moveUp, moveDown, updateFall or
     * moveOnGround call snaps posY to targetY, zeroes the vertical step (updateFall and
     * moveOnGround also zero the horizontal one) and clears the flag.
     */
    public boolean resetPending = false;
    /**
     * Set when an animation reaches the end of its last frame; updateFall and the moveOnGround
     * methods consume it by reloading the step values for the current state from sheet.anchors and
     * sheet.extents.
     */
    public boolean refreshPending = false;
    /**
     * Cached sums of a step and its growth value, recomputed after the step changes; isAscending
     * reads hitBottom.
     */
    public int hitRight;
    public int hitBottom;
    /**
     * Centre point derived from position and step values; centerY is the value isAtTarget compares
     * with targetY.
     */
    public int centerX;
    public int centerY;
    /**
     * Set by startAnimation and startAnimationDelayed, kept by resetAnimation. Once centerY
     * reaches it while frameTimer is 0, the update methods raise resetPending.
     */
    public int targetY;
    /**
     * When true on a tiled sprite in mode 0, every update call that finds frame 0 puts posX/posY
     * back to originX/originY, so the animation replays from the same spot.
     */
    public boolean resetToOrigin;
    public boolean tiled;
    /**
     * Position captured by startAnimation and resetAnimation; startAnimationDelayed leaves it
     * alone.
     */
    public int originX;
    public int originY;
    /**
     * Shared animation tables; all frame, part, cell and box lookups index into it.
     */
    public SpriteData sheet;
    public int posX = 0;
    public int posY = 0;
    /**
     * Current animation index. It is -1 until an animation is started; any getter or draw before
     * that indexes the sheet arrays with -1 and throws ArrayIndexOutOfBoundsException.
     */
    public int state = -1;
    public int frame = -1;
    /**
     * Number of the cycle being played, starting at 1; only the mode > 0 branch of the update
     * methods increases it.
     */
    public int cycleCount = -1;
    /**
     * Cycle mode. 0 loops without end; a positive value is the number of cycles to play, after
     * which the update methods return true; any negative value, including the initial -1, makes
     * every update method do nothing and return false.
     */
    public int mode = -1;
    /**
     * Ticks left on the current frame, loaded from the fifth byte of the frame record. The step
     * routines decrement it while it is above 1 and advance the frame once it is 1 or less;
     * stepMove also subtracts 2 from it.
     */
    public int frameTimer = -1;
    /**
     * Used by the movement methods as a per-call displacement, added together with half of
     * hitWidth/hitHeight, that then grows by hitWidth/hitHeight. Example: hitOffsetY -6 and
     * hitHeight 2 move posY by -5, -3, -1 and 1 over four moveDown calls.
     */
    public int hitOffsetX = 0;
    public int hitOffsetY = 0;
    public static int bonusCount;
    /**
     * Spawn point for the enemyData rows seeded in updateEnemyState; death animations 10 and 12
     * use spawnX - 32, animations 11 and 13 use spawnX as it is, and all use spawnY - 24.
     */
    public static int spawnY;
    public static int spawnX;
    /**
     * Filled from GameCore.player's position when hero animation 122 finishes; used as the origin
     * of the rows seeded there.
     */
    public static int playerX;
    public static int playerY;
    public static int lastSpawnX;
    /**
     * Scroll offsets added to destination coordinates by drawSpriteTransformed and drawSpriteAlt;
     * clampCameraX moves cameraX and updateFall shakes cameraY.
     */
    public static int cameraX;
    public static int cameraY;
    public static int lastSpawnY;
    /**
     * Horizontal world bounds stored negated: stepMove and moveOnGround keep posX between
     * -worldStartX + 16 and -worldEndX + screenWidth - 16, which is 16 to 2160 with the defaults,
     * and clampCameraX keeps cameraX between worldEndX and worldStartX.
     */
    public static int worldStartX = 0;
    public static int worldEndX = -2000;
    /**
     * Evaluated once at construction after screenHeight, which is declared earlier, has been set,
     * so it is 208 and does not follow later changes to screenHeight.
     */
    public final int bottomLimit = screenHeight;
    /**
     * Growth of the horizontal and vertical steps; hitHeight starts at 1 before any animation is
     * loaded.
     */
    public int hitWidth = 0;
    public int hitHeight = 1;
    // transform index of a sprite part -> transform value passed to drawRegion
    public static final int[] transformTable = {0, 5, 3, 6, 2, 7, 1, 4};

    /**
     * Stores the sheet and the three flags; the animation cursor stays at -1 until startAnimation
     * or resetAnimation is called.
     */
    public Sprite(SpriteData sheet, boolean tiled, boolean resetToOrigin, boolean visible) {
        this.sheet = sheet;
        this.tiled = tiled;
        this.resetToOrigin = resetToOrigin;
        this.visible = visible;
    }

    /**
     * Plain sprite: not tiled, no return to origin, visible.
     */
    public Sprite(SpriteData sheet) {
        this(sheet, false, false, true);
    }

    /**
     * Number of frames in an animation. It is the modulus when frames wrap, so a zero count makes
     * the step routines throw ArithmeticException.
     */
    public final int getFrameLength(int animation) {
        return sheet.frameCounts[animation];
    }

    public final byte getFrameWidth() {
        // frameData holds 5 bytes per global frame: X offset, Y offset, the value returned here,
        // the value returned by getFrameHeight, and the duration in ticks. The global frame index
        // is frameStarts[state]+frame.
        return sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 2];
    }

    /**
     * Signed X offset of the current frame's rectangle relative to posX, the first byte of the
     * frame record.
     */
    public final byte getFrameOffsetX() {
        return sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 0];
    }

    public final byte getFrameOffsetY() {
        return sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 1];
    }

    /**
     * Returns {x, y, width, height} of the current frame rectangle in sprite space; the box
     * overlay clips to it. Example: position (40, 100), offsets (-8, -30) and size 16x30 give {32,
     * 70, 16, 30}.
     */
    public final int[] getClipRect() {
        return new int[]{this.posX + this.getFrameOffsetX(), this.posY + this.getFrameOffsetY(), this.getFrameWidth(), this.getFrameHeight()};
    }

    public final byte getFrameHeight() {
        return sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 3];
    }

    /**
     * Starts an animation from its first frame. An index outside frameStarts is ignored without
     * error; otherwise frame goes to 0 and cycleCount to 1, frameTimer gets the first frame's
     * duration, the animation's two anchor bytes become hitOffsetX/Y and its two extent bytes
     * hitWidth/Height, the right, bottom and centre values are derived, and targetY and the
     * current position (as origin) are recorded.
     */
    public final void startAnimation(int state, int targetY, int mode) {
        if (state >= 0 && state < sheet.frameStarts.length) {
            this.state = state;
            this.mode = mode;
            this.frame = 0;
            this.cycleCount = 1;
            // A first-frame duration of 0 leaves frameTimer at 0, which isReady and isAtTarget
            // test for straight away.
            this.frameTimer = sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 4];
            // anchors and extents hold two bytes per animation, x first and y second.
            this.hitOffsetX = sheet.anchors[this.state * 2 + 0];
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitWidth = sheet.extents[this.state * 2 + 0];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.hitRight = this.hitOffsetY + this.hitWidth;
            this.hitBottom = this.hitOffsetY + this.hitHeight;
            // Example: posX 50, hitOffsetX 4 and hitRight 10 give centerX 50 + 4 + 5 = 59.
            this.centerX = this.posX + this.hitOffsetX + this.hitRight / 2;
            // Example: posY 100, hitOffsetY -6 and hitBottom -4 give centerY 100 + (-10) / 2 = 95.
            this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
            this.targetY = targetY;
            this.originX = this.posX;
            this.originY = this.posY;
        }
    }

    /**
     * Starts an animation like startAnimation, but bounds the index by the number of frame records
     * (frameData.length / 5) and leaves originX/originY untouched. It then fast-forwards by
     * running updateHero steps times, so that stepping goes through stepHeroAnimation whatever
     * sheet the sprite uses.
     */
    public final void startAnimationDelayed(int state, int steps, int targetY, int mode) {
        if (state >= 0 && state < sheet.frameData.length / 5) {
            this.state = state;
            this.mode = mode;
            this.frame = 0;
            this.cycleCount = 1;
            this.frameTimer = sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 4];
            this.hitOffsetX = sheet.anchors[this.state * 2 + 0];
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitWidth = sheet.extents[this.state * 2 + 0];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.hitRight = this.hitOffsetY + this.hitWidth;
            this.hitBottom = this.hitOffsetY + this.hitHeight;
            this.centerX = this.posX + this.hitOffsetX + this.hitRight / 2;
            this.centerY = this.posY + this.hitOffsetY + this.hitBottom / 2;
            this.targetY = targetY;
        }

        // Runs whether or not the index was accepted above; each call may advance a frame or chain
        // into another animation, and the return value is discarded.
        for (int i = 0; i < steps; ++i) {
            updateHero();
        }
    }

    /**
     * Same reset as startAnimation but keeps the current targetY. The step routines call it to
     * chain into the next animation, which is left at frame 0 with that frame's duration loaded.
     */
    public final void resetAnimation(int state, int mode) {
        if (state >= 0 && state < sheet.frameStarts.length) {
            this.state = state;
            this.mode = mode;
            this.frame = 0;
            this.cycleCount = 1;
            this.frameTimer = sheet.frameData[(sheet.frameStarts[this.state] + this.frame) * 5 + 4];
            this.hitOffsetX = sheet.anchors[this.state * 2 + 0];
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitWidth = sheet.extents[this.state * 2 + 0];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.hitRight = this.hitOffsetY + this.hitWidth;
            this.hitBottom = this.hitOffsetY + this.hitHeight;
            this.centerX = this.posX + this.hitOffsetX + this.hitRight / 2;
            this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
            this.originX = this.posX;
            this.originY = this.posY;
        }
    }

    /**
     * Advances the walk-sheet animations. The frame changes only on a call where frameTimer is 1
     * or less, so a frame of duration 3 is shown for three calls (3 to 2, 2 to 1, then advance).
     * Each case wraps with % frame count and reloads frameTimer from the new frame's record.
     */
    private void stepWalkAnimation() {
        if (this.frameTimer > 1) {
            --this.frameTimer;
            return;
        }
        // States other than 0 to 4 reach default, which neither advances the frame nor reloads
        // frameTimer, so they stay on their current frame.
        switch (this.state) {
            case 0:
                ++this.frame;
                this.frame %= this.getFrameLength(this.state);
                this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                return;
            // On the last frame, while screenState is 24, 25 or 26, the frame is moved back to
            // length - 5 so the increment below lands on length - 4. With 12 frames the animation
            // then loops over frames 8 to 11 instead of restarting at 0.
            case 1:
                if (this.frame == this.getFrameLength(this.state) - 1) {
                    if (GameCore.screenState == 24 || GameCore.screenState == 26 || GameCore.screenState == 25) {
                        this.frame = this.getFrameLength(this.state) - 5;
                    }
                }

                ++this.frame;
                this.frame %= this.getFrameLength(this.state);
                this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                return;
            // On the last frame, sets screenState to 42 and isInitDone and restarts
            // GameCore.endSprite on animation 3 at (88, 112). This sprite then wraps to frame 0,
            // or, if it is endSprite itself, continues at frame 1 of animation 3, because
            // resetAnimation has already changed its state and frame.
            case 2:
                if (this.frame == this.getFrameLength(this.state) - 1) {
                    GameCore.screenState = 42;
                    GameCore.isInitDone = true;
                    GameCore.endSprite.resetAnimation(3, 0);
                    GameCore.endSprite.posY = 112;
                    GameCore.endSprite.posX = 88;
                }

                ++this.frame;
                this.frame %= this.getFrameLength(this.state);
                this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                return;
            // On the last frame, moves endSprite to animation 4 at x 30 and locks input; the same
            // self-reference rule as in case 2 applies.
            case 3:
                if (this.frame == this.getFrameLength(this.state) - 1) {
                    GameCore.endSprite.resetAnimation(4, 0);
                    GameCore.endSprite.posX = 30;
                    GameCore.isInputLocked = true;
                }

                ++this.frame;
                this.frame %= this.getFrameLength(this.state);
                this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                return;
            // On the last frame, screenState 22 locks input, and screenState 42 sets finished and
            // pulls frame back to length - 2 so the increment returns it to the last frame. With 6
            // frames that is 5 to 4 to 5, so the sprite holds its last frame and repeats these
            // writes each time the frame's duration runs out.
            case 4:
                if (this.frame == this.getFrameLength(this.state) - 1) {
                    if (GameCore.screenState == 22) {
                        GameCore.isInputLocked = true;
                    }

                    if (GameCore.screenState == 42) {
                        GameCore.finished = true;
                        this.frame = this.getFrameLength(this.state) - 2;
                    }
                }

                ++this.frame;
                this.frame %= this.getFrameLength(this.state);
                this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                break;
            default:
                break;
        }
    }

    /**
     * Advances the attack-sheet animations and chains finished ones into their follow-ups. Most
     * cases call resetAnimation on the last frame and then run the shared increment, so the
     * follow-up resumes at its frame 1 (or frame 0 if it has one frame) with frame 1's duration.
     * Example: animation 4 ends and animation 0 has 6 frames; resetAnimation sets frame 0 and the
     * increment makes it 1.
     */
    private void stepAttackAnimation() {
        if (this.frameTimer > 1) {
            --this.frameTimer;
        } else {
            switch (this.state) {
                case 4:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        // The explicit state assignment matches what resetAnimation stores for an
                        // in-range index; for an index that resetAnimation rejects, state still
                        // changes while frame, timer and step values keep their old values.
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 5:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 6:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 7:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 8 and 10 share one branch back to animation 0; 9 and 11 return to 1.
                case 8:
                case 10:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 9:
                case 11:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 12 and 13 chain into 14 and 15, which then loop on their own.
                case 12:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(14, 0);
                        this.state = 14;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 13:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(15, 0);
                        this.state = 15;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 14:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 15:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // On the last frame of 16, when EnemyAi.isTouchingFacing accepts the player
                // position against the alert panel position shifted by the camera (direction
                // argument 1), an even EnemyAi.randomInt(10000) picks animation 10 and an odd one
                // animation 0; without contact it returns to 0. Case 17 mirrors this with argument
                // 0 and animations 11 and 1.
                case 16:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                GameCore.alertPanel.posY + cameraY, 1)) {
                            if (EnemyAi.randomInt(10000) % 2 == 0) {
                                this.resetAnimation(10, 0);
                                this.state = 10;
                            } else {
                                this.resetAnimation(0, 0);
                                this.state = 0;
                            }
                        } else {
                            this.resetAnimation(0, 0);
                            this.state = 0;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 17:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                GameCore.alertPanel.posY + cameraY, 0)) {
                            if (EnemyAi.randomInt(10000) % 2 == 0) {
                                this.resetAnimation(11, 0);
                                this.state = 11;
                            } else {
                                this.resetAnimation(1, 0);
                                this.state = 1;
                            }
                        } else {
                            this.resetAnimation(1, 0);
                            this.state = 1;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // On the last frame of 18 or 24, bestScore 0 or below starts 21 and returns before
                // the increment, so 21 begins at frame 0. Otherwise, when bestScore is below
                // lastScore / 2 (integer halving: lastScore 9 gives 4, so 3 qualifies and 4 does
                // not), a randomInt(10000) divisible by 3 starts 22 the same way; failing that,
                // contact fast-forwards into 10 and no contact starts 4, both skipping the shared
                // increment.
                case 18:
                case 24:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.bestScore <= 0) {
                            this.resetAnimation(21, 0);
                            this.state = 21;
                            return;
                        }

                        if (EnemyAi.bestScore < EnemyAi.lastScore / 2) {
                            if (EnemyAi.randomInt(10000) % 3 == 0) {
                                this.resetAnimation(22, 0);
                                this.state = 22;
                                return;
                            }

                            if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                    GameCore.alertPanel.posY + cameraY, 1)) {
                                // startAnimationDelayed runs updateHero, so these five steps go
                                // through stepHeroAnimation rather than this routine.
                                this.startAnimationDelayed(10, 5, 0, 0);
                                this.state = 10;
                            } else {
                                this.resetAnimation(4, 0);
                                this.state = 4;
                            }
                        } else if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                GameCore.alertPanel.posY + cameraY, 1)) {
                            this.startAnimationDelayed(10, 5, 0, 0);
                            this.state = 10;
                        } else {
                            this.resetAnimation(4, 0);
                            this.state = 4;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // Mirror of 18/24 with animations 20, 23, 11 and 5 and direction argument 0.
                case 19:
                case 25:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.bestScore <= 0) {
                            this.resetAnimation(20, 0);
                            this.state = 20;
                            return;
                        }

                        if (EnemyAi.bestScore < EnemyAi.lastScore / 2) {
                            if (EnemyAi.randomInt(10000) % 3 == 0) {
                                this.resetAnimation(23, 0);
                                this.state = 23;
                                return;
                            }

                            if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                    GameCore.alertPanel.posY + cameraY, 0)) {
                                this.startAnimationDelayed(11, 5, 0, 0);
                                this.state = 11;
                            } else {
                                this.resetAnimation(5, 0);
                                this.state = 5;
                            }
                        } else if (EnemyAi.isTouchingFacing(GameCore.player.posX, GameCore.player.posY, GameCore.alertPanel.posX + cameraX,
                                GameCore.alertPanel.posY + cameraY, 0)) {
                            this.startAnimationDelayed(11, 5, 0, 0);
                            this.state = 11;
                        } else {
                            this.resetAnimation(5, 0);
                            this.state = 5;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // Each pass over the last frame of 20 (and likewise 21) increments
                // GameCore.resetCounter, clears EnemyAi.canMove, sets GameCore.hideHud and
                // restarts the alert panel on animation 28; the animation itself keeps looping, so
                // these writes repeat once per loop.
                case 20:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        GameCore.resetCounter++;
                        EnemyAi.canMove = false;
                        GameCore.hideHud = true;
                        GameCore.alertPanel.resetAnimation(28, 0);
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 21:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        GameCore.resetCounter++;
                        EnemyAi.canMove = false;
                        GameCore.hideHud = true;
                        GameCore.alertPanel.resetAnimation(28, 0);
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 22 returns to 0 and 23 to 1, resuming at frame 1 after the shared increment.
                case 22:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 23:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // Any other attack state loops in place.
                default:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
            }

        }
    }

    /**
     * Advances the hero-sheet animations, where most finished animations hand over to 22/23 or
     * 56/57 and several wait on EnemyAi input flags. Cases take one of two shapes: reset followed
     * by the shared increment, so the follow-up resumes at frame 1, or reset in place of the
     * increment, so it starts at frame 0 (34 to 41, 66 to 69 and 92, 93 and their counterparts).
     */
    private void stepHeroAnimation() {
        if (this.frameTimer > 1) {
            --this.frameTimer;
        } else {
            switch (this.state) {
                // 12 loops on its own.
                case 12:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 14 chains to 16. 16 on its last frame switches to screenState 4 with a fade-out
                // (fadeStep 0, frameDelay 7, fadingOut) and keeps looping, so those writes repeat
                // each loop; frameDelay 7 also turns off the world clamp in stepMove.
                case 14:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(16, 0);
                        this.state = 16;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 16:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        System.out.println("come on boss!");
                        GameCore.screenState = 4;
                        GameCore.fadeStep = 0;
                        GameCore.frameDelay = 7;
                        GameCore.fadingOut = true;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // On the last frame of 34/35, a pending EnemyAi.doubleTapDetected is consumed and
                // leads into 36 or 37 according to EnemyAi.facingLeft; otherwise the sprite
                // returns to 22 or 23 and EnemyAi.hitReact is raised. The frame is not incremented
                // on this call, so the next animation starts at frame 0 with its first duration.
                case 34:
                case 35:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.doubleTapDetected) {
                            EnemyAi.doubleTapDetected = false;
                            if (EnemyAi.facingLeft) {
                                this.resetAnimation(36, 0);
                            } else {
                                this.resetAnimation(37, 0);
                            }
                        } else {
                            if (EnemyAi.facingLeft) {
                                this.resetAnimation(22, 0);
                                this.state = 22;
                            } else {
                                this.resetAnimation(23, 0);
                                this.state = 23;
                            }

                            EnemyAi.hitReact = true;
                        }
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // Same shape as 34/35 one step further: EnemyAi.comboDetected is consumed and
                // leads into 38 or 39, otherwise back to 22/23 with hitReact.
                case 36:
                case 37:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.comboDetected) {
                            EnemyAi.comboDetected = false;
                            if (EnemyAi.facingLeft) {
                                this.resetAnimation(38, 0);
                            } else {
                                this.resetAnimation(39, 0);
                            }
                        } else {
                            if (EnemyAi.facingLeft) {
                                this.resetAnimation(22, 0);
                                this.state = 22;
                            } else {
                                this.resetAnimation(23, 0);
                                this.state = 23;
                            }

                            EnemyAi.hitReact = true;
                        }
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // Last step of that chain: back to 22/23 with hitReact raised, without
                // incrementing.
                case 38:
                case 39:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        } else {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        }

                        EnemyAi.hitReact = true;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // 40/41 end in 22/23 when EnemyAi.altSprite is set and in 56/57 otherwise, side
                // chosen by facingLeft, without incrementing; 42 and 43 make the same choice for
                // one side each but then take the shared increment.
                case 40:
                case 41:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            if (EnemyAi.altSprite) {
                                this.resetAnimation(22, 0);
                                this.state = 22;
                            } else {
                                this.resetAnimation(56, 0);
                                this.state = 56;
                            }
                        } else if (EnemyAi.altSprite) {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        } else {
                            this.resetAnimation(57, 0);
                            this.state = 57;
                        }
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 42:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.altSprite) {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        } else {
                            this.resetAnimation(56, 0);
                            this.state = 56;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 43:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.altSprite) {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        } else {
                            this.resetAnimation(57, 0);
                            this.state = 57;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 44/45 branch on GameCore.barValueB: 0 or below continues into 46/47, which then
                // lead to 122; a positive value returns to 22/23.
                case 44:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (GameCore.barValueB <= 0) {
                            this.resetAnimation(46, 0);
                            this.state = 46;
                        } else {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 45:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (GameCore.barValueB <= 0) {
                            this.resetAnimation(47, 0);
                            this.state = 47;
                        } else {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 46:
                case 47:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(122, 0);
                        this.state = 122;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 48 leads into 50, which loops, as does 80.
                case 48:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(50, 0);
                        this.state = 50;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 50:
                case 80:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 52 returns to 22 and 53 to 23.
                case 52:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(22, 0);
                        this.state = 22;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 53:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(23, 0);
                        this.state = 23;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 54/55 return to 22 or 23 according to facingLeft.
                case 54:
                case 55:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        } else {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 60 leads into 56 and 61 into 57.
                case 60:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(56, 0);
                        this.state = 56;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 61:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(57, 0);
                        this.state = 57;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // Counterpart of 34/35 for the 56/57 side: doubleTapDetected leads into 68/69,
                // otherwise back to 56/57 without raising hitReact.
                case 66:
                case 67:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.doubleTapDetected) {
                            EnemyAi.doubleTapDetected = false;
                            if (EnemyAi.facingLeft) {
                                this.resetAnimation(68, 0);
                            } else {
                                this.resetAnimation(69, 0);
                            }
                        } else if (EnemyAi.facingLeft) {
                            this.resetAnimation(56, 0);
                            this.state = 56;
                        } else {
                            this.resetAnimation(57, 0);
                            this.state = 57;
                        }
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // 68/69 return to 56/57 and raise hitReact, without incrementing.
                case 68:
                case 69:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            this.resetAnimation(56, 0);
                            this.state = 56;
                        } else {
                            this.resetAnimation(57, 0);
                            this.state = 57;
                        }

                        EnemyAi.hitReact = true;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // 70/71 call resetAnimation without the explicit state assignment and then take
                // the shared increment, so 56/57 resume at frame 1.
                case 70:
                case 71:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            this.resetAnimation(56, 0);
                        } else {
                            this.resetAnimation(57, 0);
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // Java runs default only when no other label matches, wherever it sits in the
                // switch, so the cases after it are still reached.
                default:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 74/75 are the 56/57-side counterparts of 44/45, leading into 76/77 when
                // barValueB is 0 or below; 76/77 then lead to 122.
                case 74:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (GameCore.barValueB <= 0) {
                            this.resetAnimation(76, 0);
                            this.state = 76;
                        } else {
                            this.resetAnimation(56, 0);
                            this.state = 56;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 75:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (GameCore.barValueB <= 0) {
                            this.resetAnimation(77, 0);
                            this.state = 77;
                        } else {
                            this.resetAnimation(57, 0);
                            this.state = 57;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 76:
                case 77:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(122, 0);
                        this.state = 122;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 78 leads into 80, which loops.
                case 78:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(80, 0);
                        this.state = 80;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 84/85 return to 22 or 23 according to facingLeft.
                case 84:
                case 85:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.facingLeft) {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        } else {
                            this.resetAnimation(23, 0);
                            this.state = 23;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 88 returns to 22 and 89 to 23.
                case 88:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(22, 0);
                        this.state = 22;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 89:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(23, 0);
                        this.state = 23;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // On the last frame of 90 (91 mirrors it) the sprite waits: EnemyAi.selected is
                // consumed and starts 92, else EnemyAi.focused is consumed and starts 94. With
                // neither flag it breaks without advancing, and since frameTimer stays at 1 or
                // less the flags are re-checked on every later call, holding the last frame;
                // selected wins when both are set.
                case 90:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(92, 0);
                            this.state = 92;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(94, 0);
                            this.state = 94;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 91:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(93, 0);
                            this.state = 93;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(95, 0);
                            this.state = 95;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // While 92 plays, every call that advances or finishes a frame sets
                // GameCore.drawMapA; on the last frame it starts 52 at frame 0 instead of
                // incrementing.
                case 92:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(52, 0);
                        this.state = 52;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 93:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(53, 0);
                        this.state = 53;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // 94 returns to 22 and 95 to 23 after the shared increment.
                case 94:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(22, 0);
                        this.state = 22;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 95:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(23, 0);
                        this.state = 23;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // 96/97, 102/103 and 108/109 repeat the 90/91 pattern: selected leads to 98/99,
                // 104/105 or 110/111, which end in 52/53, and focused leads to 100/101 or 106/107,
                // which end in 22/23, or to 112/113, which have no case here and loop under
                // default.
                case 96:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(98, 0);
                            this.state = 98;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(100, 0);
                            this.state = 100;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 97:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(99, 0);
                            this.state = 99;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(101, 0);
                            this.state = 101;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 98:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(52, 0);
                        this.state = 52;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 99:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(53, 0);
                        this.state = 53;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 100:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(22, 0);
                        this.state = 22;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 101:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(23, 0);
                        this.state = 23;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 102:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(104, 0);
                            this.state = 104;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(106, 0);
                            this.state = 106;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 103:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(105, 0);
                            this.state = 105;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(107, 0);
                            this.state = 107;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 104:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(52, 0);
                        this.state = 52;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 105:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(53, 0);
                        this.state = 53;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 106:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(22, 0);
                        this.state = 22;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 107:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(23, 0);
                        this.state = 23;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 108:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(110, 0);
                            this.state = 110;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(112, 0);
                            this.state = 112;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 109:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.selected) {
                            this.resetAnimation(111, 0);
                            this.state = 111;
                            EnemyAi.selected = false;
                        } else if (EnemyAi.focused) {
                            this.resetAnimation(113, 0);
                            this.state = 113;
                            EnemyAi.focused = false;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                case 110:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(52, 0);
                        this.state = 52;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                case 111:
                    GameCore.drawMapA = true;
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(53, 0);
                        this.state = 53;
                    } else {
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    }
                    break;
                // The last frame of 118 depends on screenState: 22 locks input, sets autoAdvance
                // and moves to 26; 23, 27 or 38 lock input and return to 22; any other value
                // returns to 22 and clears GameCore.allowHit. Each then takes the shared
                // increment.
                case 118:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (GameCore.screenState == 22) {
                            GameCore.isInputLocked = true;
                            GameCore.autoAdvance = true;
                            this.resetAnimation(26, 0);
                            this.state = 26;
                        } else if (GameCore.screenState == 23 || GameCore.screenState == 27 || GameCore.screenState == 38) {
                            GameCore.isInputLocked = true;
                            this.resetAnimation(22, 0);
                            this.state = 22;
                        } else {
                            this.resetAnimation(22, 0);
                            this.state = 22;
                            GameCore.allowHit = false;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
                // On the last frame of 122 the hero position is stored in playerX/playerY,
                // animation 124 starts at frame 0, up to ten enemyData rows are seeded above the
                // hero, and GameCore.timer is set to -800 if busy4 is still clear.
                case 122:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        playerX = GameCore.player.posX;
                        playerY = GameCore.player.posY;
                        this.resetAnimation(124, 0);

                        // Each n probes row n and, if that row's flag is 1 and n is below 9, row n
                        // + 10 once; the probed row is filled when its flag is 0. Example: n 3
                        // with row 3 active checks row 13. The probe reads rows up to 18, so
                        // enemyData needs at least 19 rows.
                        for (int n = 0; n < 10; ++n) {
                            int slot;
                            for (slot = n; GameCore.enemyData[slot][0] == 1 && slot < 9; slot += 10) {
                            }

                            if (GameCore.enemyData[slot][0] == 0) {
                                // Row layout written here: element 0 is the active flag, 1 and 2
                                // the start position (24 above the hero), 3 and 4 two signed
                                // random values, 5 starts at 0.
                                GameCore.enemyData[slot][0] = 1;
                                GameCore.enemyData[slot][1] = (short) playerX;
                                GameCore.enemyData[slot][2] = (short) (playerY - 24);
                                // nextInt() % 10 lies between -9 and 9 for any int, and 0 is
                                // replaced by 4 below.
                                GameCore.enemyData[slot][3] = (short) (EnemyAi.random.nextInt() % 10);
                                // nextInt() % 5 lies between -4 and 4, so this stores a value from
                                // -14 to -6.
                                GameCore.enemyData[slot][4] = (short) (-(EnemyAi.random.nextInt() % 5 + 10));
                                GameCore.enemyData[slot][5] = 0;
                                if (GameCore.enemyData[slot][3] == 0) {
                                    GameCore.enemyData[slot][3] = 4;
                                }

                                if (GameCore.enemyData[slot][4] == 0) {
                                    GameCore.enemyData[slot][4] = 10;
                                }
                            }
                        }

                        // busy4 guards the timer write, so a later pass through this branch leaves
                        // a running timer alone.
                        if (!GameCore.busy4) {
                            GameCore.busy4 = true;
                            GameCore.timer = -800;
                        }
                        break;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    break;
            }

        }
    }

    /**
     * Advances the sprite of slot enemyIndex, reading and writing that slot in the EnemyAi and
     * GameCore per-slot arrays. Column 6 of enemySpawnTable for the slot's type picks the table: 2
     * or 3 use the first switch, 0 or 1 the second, and any other value does nothing at all, not
     * even the timer countdown.
     */
    private void updateEnemyState(int enemyIndex) {
        if (GameCore.enemySpawnTable[EnemyAi.enemyTypes[enemyIndex]][6] != 0 && GameCore.enemySpawnTable[EnemyAi.enemyTypes[enemyIndex]][6] != 1) {
            if (GameCore.enemySpawnTable[EnemyAi.enemyTypes[enemyIndex]][6] == 3 || GameCore.enemySpawnTable[EnemyAi.enemyTypes[enemyIndex]][6] == 2) {
                if (this.frameTimer > 1) {
                    --this.frameTimer;
                    return;
                }

                switch (this.state) {
                    // 2 and 3 return to 0 and 1, resuming at frame 1 after the shared increment.
                    case 2:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(0, 0);
                            this.state = 0;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 3:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(1, 0);
                            this.state = 1;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // While 4 plays, each advance places GameCore.effectSpriteB at the ally's x
                    // plus cameraX plus 152 and 47 pixels above it; 5 uses minus 152. Both return
                    // to 0/1 when done.
                    case 4:
                        GameCore.effectSpriteB.posX = GameCore.allies[enemyIndex].posX + cameraX + 32 + 120;
                        GameCore.effectSpriteB.posY = GameCore.allies[enemyIndex].posY - 47;
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(0, 0);
                            this.state = 0;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 5:
                        GameCore.effectSpriteB.posX = GameCore.allies[enemyIndex].posX + cameraX - 32 - 120;
                        GameCore.effectSpriteB.posY = GameCore.allies[enemyIndex].posY - 47;
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(1, 0);
                            this.state = 1;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 6/7 end in 14/15 when EnemyAi.dirtyFlags is set for this slot, clearing it,
                    // and in 0/1 otherwise.
                    case 6:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            if (EnemyAi.dirtyFlags[enemyIndex]) {
                                this.resetAnimation(14, 0);
                                this.state = 14;
                                EnemyAi.dirtyFlags[enemyIndex] = false;
                            } else {
                                this.resetAnimation(0, 0);
                                this.state = 0;
                            }
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 7:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            if (EnemyAi.dirtyFlags[enemyIndex]) {
                                this.resetAnimation(15, 0);
                                this.state = 15;
                                EnemyAi.dirtyFlags[enemyIndex] = false;
                            } else {
                                this.resetAnimation(1, 0);
                                this.state = 1;
                            }
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 8/18 (and 9/19) decide by this slot's health: 0 or below starts 10 (11),
                    // below cellCounts / 2 starts 14 (15), otherwise 2 (3). Integer halving means
                    // cellCounts 7 gives 3, so health 2 qualifies and 3 does not. Each returns
                    // before the increment, so the new animation starts at frame 0.
                    case 8:
                    case 18:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            if (EnemyAi.enemyHealth[enemyIndex] <= 0) {
                                this.resetAnimation(10, 0);
                                this.state = 10;
                                return;
                            }

                            if (EnemyAi.enemyHealth[enemyIndex] < EnemyAi.cellCounts[enemyIndex] / 2) {
                                this.resetAnimation(14, 0);
                                this.state = 14;
                                return;
                            }

                            this.resetAnimation(2, 0);
                            this.state = 2;
                            return;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 9:
                    case 19:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            if (EnemyAi.enemyHealth[enemyIndex] <= 0) {
                                this.resetAnimation(11, 0);
                                this.state = 11;
                                return;
                            }

                            if (EnemyAi.enemyHealth[enemyIndex] < EnemyAi.cellCounts[enemyIndex] / 2) {
                                this.resetAnimation(15, 0);
                                this.state = 15;
                                return;
                            }

                            this.resetAnimation(3, 0);
                            this.state = 3;
                            return;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // On the last frame of 10 (11 mirrors it without the -32 offset) the slot is
                    // cleared in GameCore.allies and GameCore.enemies, resetCounter rises,
                    // enemyAttacked is cleared, EnemyAi.isLocked is set and up to three enemyData
                    // rows are seeded at the spawn point. The animation keeps looping, so these
                    // writes repeat on each pass.
                    case 10:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            GameCore.allies[enemyIndex] = null;
                            GameCore.enemies[enemyIndex] = null;
                            GameCore.resetCounter++;
                            EnemyAi.enemyAttacked[enemyIndex] = false;
                            if (!EnemyAi.isLocked) {
                                EnemyAi.isLocked = true;
                            }

                            // Each n walks rows n, n + 3, n + 6 and so on while the row is active
                            // and below 16, then fills the row it stopped on if that row is free,
                            // so each n fills at most one row and the three walks never share a
                            // row. Example: rows 0 and 3 active and 6 free gives row 6 for n 0.
                            // With every row 0, 3, …, 15 active the walk for n 0 stops on row 18,
                            // so enemyData needs at least 19 rows.
                            for (int n = 0; n < 3; ++n) {
                                int slot;
                                for (slot = n; GameCore.enemyData[slot][0] == 1 && slot < 16; slot += 3) {
                                }

                                if (GameCore.enemyData[slot][0] == 0) {
                                    GameCore.enemyData[slot][0] = 1;
                                    // spawnX - 32 here; case 11 uses spawnX itself.
                                    GameCore.enemyData[slot][1] = (short) (spawnX - 32);
                                    GameCore.enemyData[slot][2] = (short) (spawnY - 24);
                                    GameCore.enemyData[slot][3] = (short) (EnemyAi.random.nextInt() % 10);
                                    GameCore.enemyData[slot][4] = (short) (-(EnemyAi.random.nextInt() % 5 + 10));
                                    GameCore.enemyData[slot][5] = 0;
                                    if (GameCore.enemyData[slot][3] == 0) {
                                        GameCore.enemyData[slot][3] = 4;
                                    }

                                    if (GameCore.enemyData[slot][4] == 0) {
                                        GameCore.enemyData[slot][4] = 10;
                                    }
                                }
                            }
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 11:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            GameCore.allies[enemyIndex] = null;
                            GameCore.enemies[enemyIndex] = null;
                            GameCore.resetCounter++;
                            EnemyAi.enemyAttacked[enemyIndex] = false;
                            if (!EnemyAi.isLocked) {
                                EnemyAi.isLocked = true;
                            }

                            for (int n = 0; n < 3; ++n) {
                                int slot;
                                for (slot = n; GameCore.enemyData[slot][0] == 1 && slot < 16; slot += 3) {
                                }

                                if (GameCore.enemyData[slot][0] == 0) {
                                    GameCore.enemyData[slot][0] = 1;
                                    GameCore.enemyData[slot][1] = (short) spawnX;
                                    GameCore.enemyData[slot][2] = (short) (spawnY - 24);
                                    GameCore.enemyData[slot][3] = (short) (EnemyAi.random.nextInt() % 10);
                                    GameCore.enemyData[slot][4] = (short) (-(EnemyAi.random.nextInt() % 5 + 10));
                                    GameCore.enemyData[slot][5] = 0;
                                    if (GameCore.enemyData[slot][3] == 0) {
                                        GameCore.enemyData[slot][3] = 4;
                                    }

                                    if (GameCore.enemyData[slot][4] == 0) {
                                        GameCore.enemyData[slot][4] = 10;
                                    }
                                }
                            }
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 14 returns to 0 and 15 to 1.
                    case 14:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(0, 0);
                            this.state = 0;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 15:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            this.resetAnimation(1, 0);
                            this.state = 1;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 20 and 21 loop in this table.
                    case 20:
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    case 21:
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 22 clears the slot in allies and enemies and increments resetCounter on each
                    // pass over its last frame.
                    case 22:
                        if (this.frame == this.getFrameLength(this.state) - 1) {
                            GameCore.resetCounter++;
                            GameCore.allies[enemyIndex] = null;
                            GameCore.enemies[enemyIndex] = null;
                        }

                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        return;
                    // 24 and 25 return without touching frame or timer, so the sprite freezes on
                    // its current frame.
                    case 24:
                    case 25:
                        return;
                    default:
                        ++this.frame;
                        this.frame %= this.getFrameLength(this.state);
                        this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                        break;
                }
            }
        } else {
            // Second table, used when column 6 is 0 or 1; same countdown rule, different state
            // numbering.
            if (this.frameTimer > 1) {
                --this.frameTimer;
                return;
            }

            switch (this.state) {
                // 4 and 6 return to 0, 5 and 7 to 1, resuming at frame 1.
                case 4:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 5:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 6:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 7:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                // 8/9 go to 14/15 and clear this slot's dirty flag when it is set, otherwise to
                // 0/1.
                case 8:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.dirtyFlags[enemyIndex]) {
                            this.resetAnimation(14, 0);
                            this.state = 14;
                            EnemyAi.dirtyFlags[enemyIndex] = false;
                        } else {
                            this.resetAnimation(0, 0);
                            this.state = 0;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 9:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.dirtyFlags[enemyIndex]) {
                            this.resetAnimation(15, 0);
                            this.state = 15;
                            EnemyAi.dirtyFlags[enemyIndex] = false;
                        } else {
                            this.resetAnimation(1, 0);
                            this.state = 1;
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                // 10/18 and 11/19: health 0 or below starts 12/13; below cellCounts / 2 starts
                // 14/15 and, the first time (EnemyAi.isLanded still clear), sets isLanded and also
                // GameCore.flagD when fadeEnabled; otherwise 4/5. Each returns before the
                // increment.
                case 10:
                case 18:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.enemyHealth[enemyIndex] <= 0) {
                            this.resetAnimation(12, 0);
                            this.state = 12;
                            return;
                        }

                        if (EnemyAi.enemyHealth[enemyIndex] < EnemyAi.cellCounts[enemyIndex] / 2) {
                            if (!EnemyAi.isLanded) {
                                if (GameCore.fadeEnabled) {
                                    GameCore.flagD = true;
                                }

                                EnemyAi.isLanded = true;
                            }

                            this.resetAnimation(14, 0);
                            this.state = 14;
                            return;
                        }

                        this.resetAnimation(4, 0);
                        this.state = 4;
                        return;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 11:
                case 19:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        if (EnemyAi.enemyHealth[enemyIndex] <= 0) {
                            this.resetAnimation(13, 0);
                            this.state = 13;
                            return;
                        }

                        if (EnemyAi.enemyHealth[enemyIndex] < EnemyAi.cellCounts[enemyIndex] / 2) {
                            if (!EnemyAi.isLanded) {
                                if (GameCore.fadeEnabled) {
                                    GameCore.flagD = true;
                                }

                                EnemyAi.isLanded = true;
                            }

                            this.resetAnimation(15, 0);
                            this.state = 15;
                            return;
                        }

                        this.resetAnimation(5, 0);
                        this.state = 5;
                        return;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                // 12 (13 mirrors it with spawnX unshifted) clears only the allies slot, increments
                // resetCounter, clears enemyAttacked and, on the first lock, sets GameCore.flagD
                // when fadeEnabled; then it seeds enemyData rows exactly as the first table does.
                case 12:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        GameCore.allies[enemyIndex] = null;
                        GameCore.resetCounter++;
                        EnemyAi.enemyAttacked[enemyIndex] = false;
                        if (!EnemyAi.isLocked) {
                            EnemyAi.isLocked = true;
                            if (GameCore.fadeEnabled) {
                                GameCore.flagD = true;
                            }
                        }

                        for (int n = 0; n < 3; ++n) {
                            int slot;
                            for (slot = n; GameCore.enemyData[slot][0] == 1 && slot < 16; slot += 3) {
                            }

                            if (GameCore.enemyData[slot][0] == 0) {
                                GameCore.enemyData[slot][0] = 1;
                                GameCore.enemyData[slot][1] = (short) (spawnX - 32);
                                GameCore.enemyData[slot][2] = (short) (spawnY - 24);
                                GameCore.enemyData[slot][3] = (short) (EnemyAi.random.nextInt() % 10);
                                GameCore.enemyData[slot][4] = (short) (-(EnemyAi.random.nextInt() % 5 + 10));
                                GameCore.enemyData[slot][5] = 0;
                                if (GameCore.enemyData[slot][3] == 0) {
                                    GameCore.enemyData[slot][3] = 4;
                                }

                                if (GameCore.enemyData[slot][4] == 0) {
                                    GameCore.enemyData[slot][4] = 10;
                                }
                            }
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 13:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        GameCore.allies[enemyIndex] = null;
                        GameCore.resetCounter++;
                        EnemyAi.enemyAttacked[enemyIndex] = false;
                        if (!EnemyAi.isLocked) {
                            EnemyAi.isLocked = true;
                            if (GameCore.fadeEnabled) {
                                GameCore.flagD = true;
                            }
                        }

                        for (int n = 0; n < 3; ++n) {
                            int slot;
                            for (slot = n; GameCore.enemyData[slot][0] == 1 && slot < 16; slot += 3) {
                            }

                            if (GameCore.enemyData[slot][0] == 0) {
                                GameCore.enemyData[slot][0] = 1;
                                GameCore.enemyData[slot][1] = (short) spawnX;
                                GameCore.enemyData[slot][2] = (short) (spawnY - 24);
                                GameCore.enemyData[slot][3] = (short) (EnemyAi.random.nextInt() % 10);
                                GameCore.enemyData[slot][4] = (short) (-(EnemyAi.random.nextInt() % 5 + 10));
                                GameCore.enemyData[slot][5] = 0;
                                if (GameCore.enemyData[slot][3] == 0) {
                                    GameCore.enemyData[slot][3] = 4;
                                }

                                if (GameCore.enemyData[slot][4] == 0) {
                                    GameCore.enemyData[slot][4] = 10;
                                }
                            }
                        }
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 14:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(0, 0);
                        this.state = 0;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                case 15:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        this.resetAnimation(1, 0);
                        this.state = 1;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                // 20 and 21 freeze here, unlike the first table where they loop.
                case 20:
                case 21:
                    return;
                // 22 clears only the allies slot in this table.
                case 22:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        GameCore.resetCounter++;
                        GameCore.allies[enemyIndex] = null;
                    }

                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
                default:
                    ++this.frame;
                    this.frame %= this.getFrameLength(this.state);
                    this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
                    return;
            }
        }

    }

    /**
     * Plain looping step with no chaining: count down, then advance and wrap.
     */
    private void stepSimpleAnimation() {
        if (this.frameTimer > 1) {
            --this.frameTimer;
        } else {
            ++this.frame;
            this.frame %= this.getFrameLength(this.state);
            this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
        }
    }

    /**
     * Steps a barrier sprite for slot effectIndex. 0 and 1 hold their current frame; 2 on its last
     * frame restarts GameCore.barrierSprites[effectIndex] on animation 1; 3 on its last frame
     * empties that slot. In every non-holding case the frame then advances and wraps.
     */
    private void updateItemState(int effectIndex) {
        if (this.frameTimer > 1) {
            --this.frameTimer;
        } else {
            switch (this.state) {
                case 0:
                case 1:
                    return;
                case 2:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        // If this sprite is that barrier sprite, the increment below moves it to
                        // frame 1 of animation 1 (or 0 for a one-frame animation), where case 1
                        // then holds it.
                        GameCore.barrierSprites[effectIndex].resetAnimation(1, 0);
                    }
                    break;
                case 3:
                    if (this.frame == this.getFrameLength(this.state) - 1) {
                        // Only the array slot is cleared; this object still runs its increment.
                        GameCore.barrierSprites[effectIndex] = null;
                    }
                    break;
                default:
                    break;
            }

            ++this.frame;
            this.frame %= this.getFrameLength(this.state);
            this.frameTimer = this.sheet.frameData[(this.sheet.frameStarts[this.state] + this.frame) * 5 + 4];
        }
    }

    /**
     * Moves up by the current vertical step only while posY is strictly between 125 and
     * bottomLimit; outside that band the call changes nothing.
     */
    public final void moveUp() {
        if (this.isInsideVertical(this.posY)) {
            // A pending reset snaps to targetY and stops vertical motion.
            if (this.resetPending) {
                this.posY = this.targetY;
                // Zeroing hitHeight as well as hitOffsetY stops any further drift until new step
                // values are loaded.
                this.hitOffsetY = 0;
                this.hitHeight = 0;
                this.resetPending = false;
            } else {
                // Example: posY 180, hitOffsetY 6 and hitHeight 2 move up by 7 to 173 and leave a
                // step of 4.
                this.posY -= this.hitOffsetY + this.hitHeight / 2;
                this.hitOffsetY -= this.hitHeight;
                // Anything at or below 125 is put at 126, which keeps the next call inside
                // isInsideVertical's band.
                if (this.posY <= 125) {
                    this.posY = 126;
                }
            }

            this.hitBottom = this.hitOffsetY + this.hitHeight;
            this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
        }

    }

    /**
     * Mirror of moveUp; the ceiling is bottomLimit - 1 (207 with the default size), again inside
     * isInsideVertical's band.
     */
    public final void moveDown() {
        if (this.isInsideVertical(this.posY)) {
            if (this.resetPending) {
                this.posY = this.targetY;
                this.hitOffsetY = 0;
                this.hitHeight = 0;
                this.resetPending = false;
            } else {
                this.posY += this.hitOffsetY + this.hitHeight / 2;
                this.hitOffsetY += this.hitHeight;
                if (this.posY >= this.bottomLimit) {
                    this.posY = this.bottomLimit - 1;
                }
            }

            this.hitBottom = this.hitOffsetY + this.hitHeight;
            this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
        }

    }

    /**
     * Camera shake plus vertical fall. cameraY rises by 2 on every call made while frame is 0,
     * drops by 2 on every call while frame is 1 and is set to 0 on frame 2; if frame 0 lasts three
     * calls and frame 1 two, cameraY is 2 when frame 2 arrives and is then cleared.
     */
    public final void updateFall() {
        if (this.frame == 0) {
            cameraY += 2;
        }

        if (this.frame == 1) {
            cameraY -= 2;
        }

        if (this.frame == 2) {
            cameraY = 0;
        }

        // Unlike moveDown there is no band check or ceiling, and a pending reset also zeroes the
        // horizontal step.
        if (this.resetPending) {
            this.posY = this.targetY;
            this.hitOffsetY = 0;
            this.hitHeight = 0;
            this.resetPending = false;
            this.hitOffsetX = 0;
            this.hitWidth = 0;
        } else {
            // Example: hitOffsetY 3 and hitHeight 1 move posY by 3 (half of 1 truncates to 0) and
            // make the step 4.
            this.posY += this.hitOffsetY + this.hitHeight / 2;
            this.hitOffsetY += this.hitHeight;
        }

        // After an animation end, reloads the vertical step and growth for the current state from
        // the sheet.
        if (this.refreshPending) {
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.refreshPending = false;
        }

        this.hitBottom = this.hitOffsetY + this.hitHeight;
        this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
    }

    /**
     * Horizontal move by the current step, without growing it and without any clamp.
     */
    public final void moveRight() {
        this.posX += this.hitOffsetX + this.hitWidth / 2;
    }

    /**
     * With divisor 0, takes a full horizontal step and grows it by hitWidth. With any other
     * divisor, moves by the step divided by divisor (integer division truncates toward zero: (7 +
     * 1) / 3 = 2), leaves the step unchanged and subtracts 2 from frameTimer, which can drive it
     * to 0 or below so the next step routine call advances the frame and isReady/isAtTarget may
     * see 0.
     */
    public final void stepMove(int divisor, int reserved) {
        if (divisor == 0) {
            this.posX += this.hitOffsetX + this.hitWidth / 2;
            this.hitOffsetX += this.hitWidth;
            this.hitRight = this.hitOffsetX + this.hitWidth;
            this.centerX = this.posX + (this.hitOffsetX + this.hitRight) / 2;
        } else {
            this.frameTimer -= 2;
            this.posX += (this.hitOffsetX + this.hitWidth / 2) / divisor;
        }

        // The world clamp is skipped while GameCore.frameDelay is 7, the value stepHeroAnimation
        // sets when hero animation 16 ends.
        if (GameCore.frameDelay != 7) {
            // With the defaults the bounds are 2160 and 16.
            if (this.posX >= -worldEndX + this.screenWidth - 16) {
                this.posX = -worldEndX + this.screenWidth - 16;
            }

            if (this.posX <= -worldStartX + 16) {
                this.posX = -worldStartX + 16;
            }
        }

    }

    /**
     * Same step as stepMove, then a screen clamp on one side chosen by EnemyAi.facingLeft: not
     * facing left caps posX at screenWidth - 33 (143), facing left floors it at 33.
     */
    public final void moveAndClamp(int divisor, int reserved) {
        if (divisor == 0) {
            this.posX += this.hitOffsetX + this.hitWidth / 2;
            this.hitOffsetX += this.hitWidth;
            this.hitRight = this.hitOffsetX + this.hitWidth;
            this.centerX = this.posX + (this.hitOffsetX + this.hitRight) / 2;
        } else {
            // Divided moves do not grow the step.
            this.frameTimer -= 2;
            this.posX += (this.hitOffsetX + this.hitWidth / 2) / divisor;
        }

        if (!EnemyAi.facingLeft) {
            if (this.posX >= this.screenWidth - 32) {
                this.posX = this.screenWidth - 32 - 1;
            }
        } else if (EnemyAi.facingLeft && this.posX <= 32) {
            this.posX = 33;
        }

    }

    /**
     * Adds delta only while posY lies in 125 to bottomLimit inclusive, then clamps to that range.
     * Example: posY 200 with delta 20 gives 220, clamped to 208.
     */
    public final void moveOnHill(int delta) {
        if (this.posY >= 125 && this.posY <= this.bottomLimit) {
            this.posY += delta;
        }

        if (this.posY < 125) {
            this.posY = 125;
        }

        if (this.posY > this.bottomLimit) {
            this.posY = this.bottomLimit;
        }

    }

    /**
     * Horizontal and vertical step for ground movement. moveFlag 1 skips the horizontal move but
     * still clamps posX to the world bounds and still grows the horizontal step.
     */
    public final void moveOnGround(int moveFlag) {
        if (moveFlag != 1) {
            this.posX += this.hitOffsetX + this.hitWidth / 2;
        }

        if (this.posX >= -worldEndX + this.screenWidth - 16) {
            this.posX = -worldEndX + this.screenWidth - 16;
        }

        if (this.posX <= -worldStartX + 16) {
            this.posX = -worldStartX + 16;
        }

        // Grown before the reset check, so a pending reset zeroes it afterwards.
        this.hitOffsetX += this.hitWidth;
        this.hitRight = this.hitOffsetX + this.hitWidth;
        if (this.resetPending) {
            this.posY = this.targetY;
            this.hitOffsetY = 0;
            this.hitHeight = 0;
            this.hitOffsetX = 0;
            this.hitWidth = 0;
            this.resetPending = false;
        } else {
            this.posY += this.hitOffsetY + this.hitHeight / 2;
            this.hitOffsetY += this.hitHeight;
        }

        // Reloads all four step values for the current state after an animation end.
        if (this.refreshPending) {
            this.hitOffsetX = sheet.anchors[this.state * 2 + 0];
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitWidth = sheet.extents[this.state * 2 + 0];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.refreshPending = false;
        }

        // Only the vertical derived values are refreshed here; centerX keeps its last value.
        this.hitBottom = this.hitOffsetY + this.hitHeight;
        this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
    }

    /**
     * Performs the same steps as moveOnGround, statement for statement.
     */
    public final void moveOnGroundAlt(int moveFlag) {
        if (moveFlag != 1) {
            this.posX += this.hitOffsetX + this.hitWidth / 2;
        }

        if (this.posX >= -worldEndX + this.screenWidth - 16) {
            this.posX = -worldEndX + this.screenWidth - 16;
        }

        if (this.posX <= -worldStartX + 16) {
            this.posX = -worldStartX + 16;
        }

        this.hitOffsetX += this.hitWidth;
        this.hitRight = this.hitOffsetX + this.hitWidth;
        if (this.resetPending) {
            this.posY = this.targetY;
            this.hitOffsetY = 0;
            this.hitHeight = 0;
            this.hitOffsetX = 0;
            this.hitWidth = 0;
            this.resetPending = false;
        } else {
            this.posY += this.hitOffsetY + this.hitHeight / 2;
            this.hitOffsetY += this.hitHeight;
        }

        if (this.refreshPending) {
            this.hitOffsetX = sheet.anchors[this.state * 2 + 0];
            this.hitOffsetY = sheet.anchors[this.state * 2 + 1];
            this.hitWidth = sheet.extents[this.state * 2 + 0];
            this.hitHeight = sheet.extents[this.state * 2 + 1];
            this.refreshPending = false;
        }

        this.hitBottom = this.hitOffsetY + this.hitHeight;
        this.centerY = this.posY + (this.hitOffsetY + this.hitBottom) / 2;
    }

    /**
     * Moves and grows the horizontal step only while posX is strictly between 32 and screenWidth -
     * 32. The clamp sides are the reverse of moveAndClamp's: facing left caps posX at 143,
     * otherwise it is floored at 33.
     */
    public final void moveIfInView() {
        if (this.isInView(this.posX)) {
            this.posX += this.hitOffsetX + this.hitWidth / 2;
            this.hitOffsetX += this.hitWidth;
            this.hitRight = this.hitOffsetX + this.hitWidth;
            if (EnemyAi.facingLeft) {
                if (this.posX >= this.screenWidth - 32) {
                    this.posX = this.screenWidth - 32 - 1;
                }
            } else if (!EnemyAi.facingLeft && this.posX <= 32) {
                this.posX = 33;
            }
        }

    }

    /**
     * Per-tick driver that steps with stepHeroAnimation. In mode 0 it steps unless the state's
     * isEmpty flag is set and frameTimer is 0; then it steps only while isAscending or isAtTarget
     * holds, and isAtTarget also raises resetPending. In mode > 0 it counts cycles and returns
     * true once the final cycle reaches the end of its last frame; every other call returns false.
     */
    public final boolean updateHero() {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.stepHeroAnimation();
                // Checked after stepping, so refreshPending goes up on the call that leaves the
                // last frame with 1 tick, one call before the wrap or chain.
                if (this.isFrameEnd()) {
                    this.refreshPending = true;
                }
            }

            // Wrap for tiled sprites: a positive posX becomes posX % wrapWidth and any other value
            // becomes wrapWidth - posX; with wrapWidth 100, 250 gives 50 and -30 gives 130. This
            // mode-0 path wraps x only.
            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }
                }

                // The return to origin happens on every call while frame is 0, not only on
                // entering it.
                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            // Final cycle: at its end the method returns true before stepping, so the sprite stays
            // on its last frame and keeps returning true as long as frameTimer stays 1.
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                // On the final cycle the isEmpty gate applies as in mode 0, so a gated animation
                // can sit on a frame until isAscending or isAtTarget allows a step.
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepHeroAnimation();
                }
            } else if (this.isFrameEnd()) {
                ++this.cycleCount;
                this.stepHeroAnimation();
                this.refreshPending = true;
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepHeroAnimation();
                }
            }

            // In this mode both axes wrap by the same rule.
            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same driver as updateHero, stepping with stepWalkAnimation.
     */
    public final boolean updateHeroWalk() {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.stepWalkAnimation();
                if (this.isFrameEnd()) {
                    this.refreshPending = true;
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }
                }

                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepWalkAnimation();
                }
            } else if (this.isFrameEnd()) {
                ++this.cycleCount;
                this.stepWalkAnimation();
                this.refreshPending = true;
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepWalkAnimation();
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same driver stepping with stepAttackAnimation; unlike updateHero, its mode-0 path wraps both
     * axes.
     */
    public final boolean updateHeroAttack() {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.stepAttackAnimation();
                if (this.isFrameEnd()) {
                    this.refreshPending = true;
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }

                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepAttackAnimation();
                }
            } else if (this.isFrameEnd()) {
                ++this.cycleCount;
                this.stepAttackAnimation();
                this.refreshPending = true;
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepAttackAnimation();
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same driver stepping with updateEnemyState for slot enemyIndex; its mode-0 path wraps both
     * axes.
     */
    public final boolean updateEnemy(int enemyIndex) {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.updateEnemyState(enemyIndex);
                if (this.isFrameEnd()) {
                    this.refreshPending = true;
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }

                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.updateEnemyState(enemyIndex);
                }
            } else if (this.isFrameEnd()) {
                ++this.cycleCount;
                this.updateEnemyState(enemyIndex);
                this.refreshPending = true;
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.updateEnemyState(enemyIndex);
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same driver stepping with stepSimpleAnimation, except that it never raises refreshPending.
     */
    public final boolean updateSimple() {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.stepSimpleAnimation();
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }

                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepSimpleAnimation();
                }
            } else if (this.isFrameEnd()) {
                // Counts the cycle and steps, with no refreshPending write.
                ++this.cycleCount;
                this.stepSimpleAnimation();
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.stepSimpleAnimation();
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same driver as updateSimple, stepping with updateItemState for slot effectIndex; it does not
     * raise refreshPending either.
     */
    public final boolean updateItem(int effectIndex) {
        boolean step;
        if (this.mode == 0) {
            step = true;
            if (this.isReady()) {
                step = false;
                if (this.isAscending()) {
                    step = true;
                }

                if (this.isAtTarget()) {
                    step = true;
                    this.resetPending = true;
                }
            }

            if (step) {
                this.updateItemState(effectIndex);
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }

                if (this.frame == 0 && this.resetToOrigin) {
                    this.posX = this.originX;
                    this.posY = this.originY;
                }
            }
        }

        if (this.mode > 0) {
            if (this.cycleCount == this.mode) {
                if (this.isFrameEnd()) {
                    return true;
                }

                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.updateItemState(effectIndex);
                }
            } else if (this.isFrameEnd()) {
                ++this.cycleCount;
                this.updateItemState(effectIndex);
            } else {
                step = true;
                if (this.isReady()) {
                    step = false;
                    if (this.isAscending()) {
                        step = true;
                    }

                    if (this.isAtTarget()) {
                        step = true;
                        this.resetPending = true;
                    }
                }

                if (step) {
                    this.updateItemState(effectIndex);
                }
            }

            if (this.tiled) {
                if (this.wrapping) {
                    if (this.posX > 0) {
                        this.posX %= this.wrapWidth;
                    } else {
                        this.posX = this.wrapWidth - this.posX;
                    }

                    if (this.posY > 0) {
                        this.posY %= this.wrapHeight;
                    } else {
                        this.posY = this.wrapHeight - this.posY;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True on the last frame with exactly 1 tick left, the call just before the step routines
     * would wrap or chain; a frameTimer pushed to 0 or below by stepMove does not count.
     */
    public final boolean isFrameEnd() {
        return this.frame == this.getFrameLength(this.state) - 1 && this.frameTimer == 1;
    }

    /**
     * Tests any animation/frame pair against that animation's frame count.
     */
    public final boolean isLastFrameOf(int animation, int frame) {
        return frame == this.getFrameLength(animation) - 1;
    }

    /**
     * Draws at posX/posY plus the given offset through drawSpriteRaw, in plain screen coordinates.
     */
    public final void drawSprite(Graphics graphics, int offsetX, int offsetY) {
        this.drawSpriteRaw(graphics, this.posX + offsetX, this.posY + offsetY);
    }

    /**
     * Goes through drawSpriteRawAlt, which differs from drawSpriteRaw only in the colour of the
     * overlay cross.
     */
    public final void drawSpriteMirrored(Graphics graphics, int offsetX, int offsetY) {
        this.drawSpriteRawAlt(graphics, this.posX + offsetX, this.posY + offsetY);
    }

    /**
     * Camera-relative drawing through drawSpriteTransformed; drawSpriteFlipped uses drawSpriteAlt,
     * whose code matches it, so both give the same picture.
     */
    public final void drawSpriteRotated(Graphics graphics, int offsetX, int offsetY) {
        this.drawSpriteTransformed(graphics, this.posX + offsetX, this.posY + offsetY);
    }

    public final void drawSpriteFlipped(Graphics graphics, int offsetX, int offsetY) {
        this.drawSpriteAlt(graphics, this.posX + offsetX, this.posY + offsetY);
    }

    /**
     * Draws every part of the current frame, adding cameraX/cameraY and GameCore.cameraOffsetX/Y
     * to each destination. Each part is 5 bytes in sheet.partData[state]: image index, cell index,
     * x and y offset from the anchor, and an index into transformTable;
     * sheet.partStarts[state][frame] is the number of the frame's first part.
     */
    public final void drawSpriteTransformed(Graphics graphics, int x, int y) {
        if (!this.visible) {
            return;
        }

        int partCount;
        // Part count is the gap to the next frame's first part, or for the last frame the gap to
        // the end of partData. Example: partStarts {0, 3, 5} over 8 parts gives 3, 2 and 3 parts;
        // frame 0 uses partStarts[1] directly, the same value when the first start is 0.
        if (this.frame == sheet.partStarts[this.state].length - 1) {
            if (this.frame == 0) {
                partCount = sheet.partData[this.state].length / 5;
            } else {
                partCount = sheet.partData[this.state].length / 5 - sheet.partStarts[this.state][this.frame];
            }
        } else if (this.frame == 0) {
            partCount = sheet.partStarts[this.state][this.frame + 1];
        } else {
            partCount = sheet.partStarts[this.state][this.frame + 1] - sheet.partStarts[this.state][this.frame];
        }

        for (int i = 0; i < partCount; ++i) {
            // The part's first byte picks both the image in sheet.images and its cell range
            // through sheet.cellStarts.
            byte imageIndex = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 0];
            byte cellIndex = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 1];
            byte partX = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 2];
            byte partY = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 3];
            // transformTable maps the stored index 0 to 7 to the value drawRegion expects; any
            // other index throws ArrayIndexOutOfBoundsException.
            byte transform = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 4];
            int srcX;
            // Cells are 4 bytes in sheet.cellData (x, y, width, height), numbered from
            // sheet.cellStarts[image]. Java bytes are signed, so adding 256 to a negative value
            // restores 0 to 255: -56 becomes 200.
            if ((srcX = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 0]) < 0) {
                srcX += 256;
            }

            int srcY;
            if ((srcY = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 1]) < 0) {
                srcY += 256;
            }

            // Width and height are passed as read, without the 256 correction that drawSpriteRaw
            // applies.
            byte srcWidth = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 2];
            byte srcHeight = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 3];

            // MIDP treats anchor 0 as top-left, so the part's top-left corner lands on the
            // computed point.
            graphics.drawRegion(sheet.images[imageIndex], srcX, srcY, srcWidth, srcHeight, transformTable[transform], x + partX + cameraX + GameCore.cameraOffsetX, y + partY + cameraY + GameCore.cameraOffsetY, 0);
        }

        // debug overlay: anchor cross, frame rectangle, body boxes (green) and attack boxes (red)
        if (wrapping) {
            // The clip limits the anchor cross to a 20x20 square around the anchor, shifted by the
            // same camera terms as the parts.
            graphics.setColor(255, 0, 0);
            graphics.setClip(x - 10 + cameraX + GameCore.cameraOffsetX, y - 10 + cameraY + GameCore.cameraOffsetY, 20, 20);
            graphics.drawLine(x - 10 + cameraX + GameCore.cameraOffsetX, y + cameraY + GameCore.cameraOffsetY, x + 10 + cameraX + GameCore.cameraOffsetX, y + cameraY + GameCore.cameraOffsetY);
            graphics.drawLine(x + cameraX + GameCore.cameraOffsetX, y - 10 + cameraY + GameCore.cameraOffsetY, x + cameraX + GameCore.cameraOffsetX, y + 10 + cameraY + GameCore.cameraOffsetY);
            int[] rect = this.getClipRect();
            // Boxes are then clipped to the current frame's rectangle, shifted by the camera
            // terms.
            graphics.setClip(rect[0] + cameraX + GameCore.cameraOffsetX, rect[1] + cameraY + GameCore.cameraOffsetY, rect[2], rect[3]);
            byte[] boxes;
            // Body boxes come from sheet.colorData, 4 bytes each (x, y, width, height) relative to
            // the anchor.
            int boxCount = (boxes = this.getBodyBoxes()).length / 4;
            graphics.setColor(0, 255, 0);

            int j;
            for (j = 0; j < boxCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x + cameraX + GameCore.cameraOffsetX, boxes[j * 4 + 1] + y + cameraY + GameCore.cameraOffsetY, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }

            // Attack boxes come from sheet.mapData in the same layout.
            int attackCount = (boxes = this.getAttackBoxes()).length / 4;
            graphics.setColor(255, 0, 0);

            for (j = 0; j < attackCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x + cameraX + GameCore.cameraOffsetX, boxes[j * 4 + 1] + y + cameraY + GameCore.cameraOffsetY, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }
        }

        // Restores a full-screen clip, which also discards any clip the caller had set before
        // drawing.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Statement for statement the same as drawSpriteTransformed.
     */
    public final void drawSpriteAlt(Graphics graphics, int x, int y) {
        if (!visible) {
            return;
        }

        int partCount;
        if (frame == sheet.partStarts[state].length - 1) {
            if (frame == 0) {
                partCount = sheet.partData[state].length / 5;
            } else {
                partCount = sheet.partData[state].length / 5 - sheet.partStarts[state][frame];
            }
        } else if (frame == 0) {
            partCount = sheet.partStarts[state][frame + 1];
        } else {
            partCount = sheet.partStarts[state][frame + 1] - sheet.partStarts[state][frame];
        }

        for (int i = 0; i < partCount; ++i) {
            byte imageIndex = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 0];
            byte cellIndex = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 1];
            byte partX = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 2];
            byte partY = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 3];
            byte transform = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 4];
            int srcX;
            if ((srcX = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 0]) < 0) {
                srcX += 256;
            }

            int srcY;
            if ((srcY = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 1]) < 0) {
                srcY += 256;
            }

            byte srcWidth = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 2];
            byte srcHeight = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 3];

            graphics.drawRegion(sheet.images[imageIndex], srcX, srcY, srcWidth, srcHeight, transformTable[transform], x + partX + cameraX + GameCore.cameraOffsetX, y + partY + cameraY + GameCore.cameraOffsetY, 0);
        }

        if (wrapping) {
            graphics.setColor(255, 0, 0);
            graphics.setClip(x - 10 + cameraX + GameCore.cameraOffsetX, y - 10 + cameraY + GameCore.cameraOffsetY, 20, 20);
            graphics.drawLine(x - 10 + cameraX + GameCore.cameraOffsetX, y + cameraY + GameCore.cameraOffsetY, x + 10 + cameraX + GameCore.cameraOffsetX, y + cameraY + GameCore.cameraOffsetY);
            graphics.drawLine(x + cameraX + GameCore.cameraOffsetX, y - 10 + cameraY + GameCore.cameraOffsetY, x + cameraX + GameCore.cameraOffsetX, y + 10 + cameraY + GameCore.cameraOffsetY);
            int[] rect = this.getClipRect();
            graphics.setClip(rect[0] + cameraX + GameCore.cameraOffsetX, rect[1] + cameraY + GameCore.cameraOffsetY, rect[2], rect[3]);
            byte[] boxes;
            int boxCount = (boxes = this.getBodyBoxes()).length / 4;
            graphics.setColor(0, 255, 0);

            int j;
            for (j = 0; j < boxCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x + cameraX + GameCore.cameraOffsetX, boxes[j * 4 + 1] + y + cameraY + GameCore.cameraOffsetY, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }

            int attackCount = (boxes = this.getAttackBoxes()).length / 4;
            graphics.setColor(255, 0, 0);

            for (j = 0; j < attackCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x + cameraX + GameCore.cameraOffsetX, boxes[j * 4 + 1] + y + cameraY + GameCore.cameraOffsetY, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Draws in plain coordinates with no camera terms and corrects all four cell bytes to 0 to
     * 255, so cells up to 255 pixels wide or tall draw at full size. The overlay cross is yellow
     * here.
     */
    public final void drawSpriteRaw(Graphics graphics, int x, int y) {
        if (!visible) {
            return;
        }

        int partCount;
        if (frame == sheet.partStarts[state].length - 1) {
            if (frame == 0) {
                partCount = sheet.partData[state].length / 5;
            } else {
                partCount = sheet.partData[state].length / 5 - sheet.partStarts[state][frame];
            }
        } else if (frame == 0) {
            partCount = sheet.partStarts[state][frame + 1];
        } else {
            partCount = sheet.partStarts[state][frame + 1] - sheet.partStarts[state][frame];
        }

        for (int i = 0; i < partCount; ++i) {
            byte imageIndex = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 0];
            byte cellIndex = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 1];
            byte partX = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 2];
            byte partY = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 3];
            byte transform = sheet.partData[state][sheet.partStarts[state][frame] * 5 + i * 5 + 4];
            int srcX;
            if ((srcX = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 0]) < 0) {
                srcX += 256;
            }

            int srcY;
            if ((srcY = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 1]) < 0) {
                srcY += 256;
            }

            // A width byte of -106 becomes 150.
            int srcWidth;
            if ((srcWidth = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 2]) < 0) {
                srcWidth += 256;
            }

            int srcHeight;
            if ((srcHeight = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 3]) < 0) {
                srcHeight += 256;
            }

            graphics.drawRegion(sheet.images[imageIndex], srcX, srcY, srcWidth, srcHeight, transformTable[transform], x + partX, y + partY, 0);
        }

        if (wrapping) {
            graphics.setColor(255, 255, 0);
            graphics.setClip(x - 10, y - 10, 20, 20);
            graphics.drawLine(x - 10, y, x + 10, y);
            graphics.drawLine(x, y - 10, x, y + 10);
            int[] rect = this.getClipRect();
            graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
            byte[] boxes;
            int boxCount = (boxes = this.getBodyBoxes()).length / 4;
            graphics.setColor(0, 255, 0);

            int j;
            for (j = 0; j < boxCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x, boxes[j * 4 + 1] + y, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }

            int attackCount = (boxes = this.getAttackBoxes()).length / 4;
            graphics.setColor(255, 0, 0);

            for (j = 0; j < attackCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x, boxes[j * 4 + 1] + y, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Same as drawSpriteRaw except that the overlay cross is red.
     */
    public final void drawSpriteRawAlt(Graphics graphics, int x, int y) {
        if (!this.visible) {
            return;
        }

        int partCount;
        if (this.frame == sheet.partStarts[this.state].length - 1) {
            if (this.frame == 0) {
                partCount = sheet.partData[this.state].length / 5;
            } else {
                partCount = sheet.partData[this.state].length / 5 - sheet.partStarts[this.state][this.frame];
            }
        } else if (this.frame == 0) {
            partCount = sheet.partStarts[this.state][this.frame + 1];
        } else {
            partCount = sheet.partStarts[this.state][this.frame + 1] - sheet.partStarts[this.state][this.frame];
        }

        for (int i = 0; i < partCount; ++i) {
            byte imageIndex = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 0];
            byte cellIndex = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 1];
            byte partX = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 2];
            byte partY = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 3];
            byte transform = sheet.partData[this.state][sheet.partStarts[this.state][this.frame] * 5 + i * 5 + 4];
            int srcX;
            if ((srcX = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 0]) < 0) {
                srcX += 256;
            }

            int srcY;
            if ((srcY = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 1]) < 0) {
                srcY += 256;
            }

            int srcWidth;
            if ((srcWidth = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 2]) < 0) {
                srcWidth += 256;
            }

            int srcHeight;
            if ((srcHeight = sheet.cellData[(sheet.cellStarts[imageIndex] + cellIndex) * 4 + 3]) < 0) {
                srcHeight += 256;
            }

            graphics.drawRegion(sheet.images[imageIndex], srcX, srcY, srcWidth, srcHeight, transformTable[transform], x + partX, y + partY, 0);
        }

        if (wrapping) {
            graphics.setColor(255, 0, 0);
            graphics.setClip(x - 10, y - 10, 20, 20);
            graphics.drawLine(x - 10, y, x + 10, y);
            graphics.drawLine(x, y - 10, x, y + 10);
            int[] rect = this.getClipRect();
            graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
            byte[] boxes;
            int boxCount = (boxes = this.getBodyBoxes()).length / 4;
            graphics.setColor(0, 255, 0);

            int j;
            for (j = 0; j < boxCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x, boxes[j * 4 + 1] + y, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }

            int attackCount = (boxes = this.getAttackBoxes()).length / 4;
            graphics.setColor(255, 0, 0);

            for (j = 0; j < attackCount; ++j) {
                graphics.drawRect(boxes[j * 4 + 0] + x, boxes[j * 4 + 1] + y, boxes[j * 4 + 2], boxes[j * 4 + 3]);
            }
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Copies out the attack boxes of one frame. sheet.mapStarts holds, per global frame
     * (frameStarts[animation] + frame), the number of its first box; the frame's boxes run to the
     * next frame's first box, to the first box of the next animation's first frame, or to the end
     * of mapData for the final animation. Example: start 10 and end 12 copy 2 boxes, bytes 40 to
     * 47.
     */
    public final byte[] getAttackBoxData(int animation, int frame) {
        short start = sheet.mapStarts[sheet.frameStarts[animation] + frame];
        int end;
        if (isLastFrameOf(animation, frame)) {
            if (isLastAnimation(animation)) {
                end = sheet.mapData.length / 4;
            } else {
                // For the last frame of a non-final animation, the end is the first box of the
                // next animation's frame 0.
                end = sheet.mapStarts[sheet.frameStarts[animation + 1]];
            }
        } else {
            end = sheet.mapStarts[sheet.frameStarts[animation] + frame + 1];
        }

        // A new array is made on each call, so a caller may change it without touching the sheet;
        // a frame with no boxes yields a zero-length array.
        byte[] boxes = new byte[(end - start) * 4];
        System.arraycopy(sheet.mapData, start * 4, boxes, 0, boxes.length);
        return boxes;
    }

    /**
     * Boxes of the current frame; allocates a new array on each call.
     */
    public final byte[] getBodyBoxes() {
        return this.getBodyBoxData(this.state, this.frame);
    }

    public final byte[] getAttackBoxes() {
        return this.getAttackBoxData(this.state, this.frame);
    }

    /**
     * Same lookup as getAttackBoxData, over sheet.colorStarts and sheet.colorData.
     */
    public final byte[] getBodyBoxData(int animation, int frame) {
        short start = sheet.colorStarts[sheet.frameStarts[animation] + frame];
        int end;
        if (isLastFrameOf(animation, frame)) {
            if (isLastAnimation(animation)) {
                end = sheet.colorData.length / 4;
            } else {
                end = sheet.colorStarts[sheet.frameStarts[animation + 1]];
            }
        } else {
            end = sheet.colorStarts[sheet.frameStarts[animation] + frame + 1];
        }

        byte[] boxes = new byte[(end - start) * 4];
        System.arraycopy(sheet.colorData, start * 4, boxes, 0, boxes.length);
        return boxes;
    }

    /**
     * Uses sheet.groupCount as the number of animations when deciding where the last frame's boxes
     * end.
     */
    public final boolean isLastAnimation(int animation) {
        return animation == sheet.groupCount - 1;
    }

    /**
     * Triggers the reset in the update methods: centerY has reached targetY and frameTimer is
     * exactly 0.
     */
    private boolean isAtTarget() {
        return this.centerY >= this.targetY && this.frameTimer == 0;
    }

    /**
     * Returns the sheet's isEmpty flag for the animation; isReady uses it as the gate that stops
     * normal stepping.
     */
    private boolean isLooping(int animation) {
        return sheet.isEmpty[animation];
    }

    /**
     * True when the current animation's isEmpty flag is set and frameTimer is 0; the update
     * methods then step only while isAscending or isAtTarget holds.
     */
    private boolean isReady() {
        return this.isLooping(this.state) && this.frameTimer == 0;
    }

    /**
     * True while the vertical step is negative but step plus growth is not: hitOffsetY -2 with
     * hitHeight 3 gives hitBottom 1 and qualifies, -4 with 3 does not.
     */
    private boolean isAscending() {
        return this.hitBottom >= 0 && this.hitOffsetY < 0;
    }

    /**
     * Shifts cameraX by the horizontal step and stops exactly at the world bound on the side given
     * by facingLeft. Facing left it subtracts hitOffsetX unless that would go below worldEndX, in
     * which case cameraX becomes worldEndX: -1990 with step 15 ends at -2000. Otherwise it stops
     * at worldStartX: -5 with step -10 ends at 0.
     */
    public final void clampCameraX() {
        if (EnemyAi.facingLeft) {
            cameraX -= cameraX - this.hitOffsetX < worldEndX ? cameraX - worldEndX : this.hitOffsetX;
            return;
        }
        if (!EnemyAi.facingLeft) {
            cameraX -= cameraX - this.hitOffsetX > worldStartX ? cameraX - worldStartX : this.hitOffsetX;
        }

    }

    /**
     * Strict band 125 < y < bottomLimit, so 126 to 207 with the default height; moveUp and
     * moveDown do nothing outside it.
     */
    public final boolean isInsideVertical(int y) {
        if (y > 125 && y < this.bottomLimit) {
            return true;
        }

        return false;
    }

    /**
     * Strict band 32 < x < screenWidth - 32, so 33 to 143 with the default width; moveIfInView
     * does nothing outside it.
     */
    public final boolean isInView(int x) {
        if (x > 32 && x < this.screenWidth - 32) {
            return true;
        }

        return false;
    }
}
