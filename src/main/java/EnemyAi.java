import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The player-and-battle controller: the hero's keys and moves, the enemies of stages 1-6 and
 * the boss of stage 7. GameCore builds it like a Sprite and calls it once per frame.
 */
public class EnemyAi extends Sprite {
    public static final Random random = new Random();
    // The hero: its current animation, its ground Y while airborne, its facing and form.
    public static int playerAction;
    public static int attackTimer;
    public static int linesCleared;
    public static boolean facingLeft;
    public static boolean idleFlag;
    public static boolean doubleTapDetected;
    public static boolean comboDetected;
    public static boolean selected;
    public static boolean focused;
    public static boolean hitReact;
    public static boolean altSprite = true;
    public static boolean enabled;
    public static boolean canSkill;
    public static boolean canBuild;
    // The depth walk's direction (2 is up), and the stunned enemy slot being drained or -1.
    private static boolean walkingUp;
    private static int drainSlot = -1;
    // Skills bought, and the tutorial hints each one triggers.
    public static boolean canSelect;
    public static boolean inGame;
    public static boolean canAttack;
    public static boolean canSpecial;
    public static boolean canAltAttack;
    public static boolean inBattle;
    public static boolean isLocked;
    public static boolean isLanded;
    public static boolean isSpawning;
    // Hints 0 to 10 shown.
    public static boolean inLoading;
    public static boolean hasTimer;
    public static boolean inTransition;
    public static boolean inDialog;
    public static boolean inConfirm;
    public static boolean hasSave;
    public static boolean hasMusic;
    public static boolean hasHighScore;
    public static boolean isHeld;
    public static boolean isClearing;
    public static boolean isGameOver;
    // The enemy slots 0..5.
    public static int enemyCount = 6;
    public static int[] enemyTypes = new int[6];
    public static int[] enemyHealth = new int[6];
    public static int[] cellCounts = new int[6];
    public static int[] historyY = new int[6];
    public static boolean[] enemyDiving = new boolean[6];
    public static boolean[] enemyRetreating = new boolean[6];
    public static boolean[] dirtyFlags = new boolean[6];
    public static boolean[] enemyAttacked = new boolean[6];
    public static boolean[] enemyInvade = new boolean[6];
    public static boolean[] enemyAlerted = new boolean[6];
    public static boolean[] enemyWindup = new boolean[6];
    public static boolean[] enemyReady = new boolean[6];
    public static boolean[] entryPoint = new boolean[6];
    public static boolean[] drawEnemy = new boolean[6];
    public static boolean[] invader = new boolean[6];
    // The boss: bestScore is its HP and lastScore its maximum.
    public static int bestScore;
    public static int lastScore;
    public static boolean enemyVisable;
    public static boolean description0;
    public static boolean description1;
    public static boolean description2;
    public static boolean canMove;
    // Per slot: the wind-up countdown, the hero animation that last struck it, and the barrier
    // target timers. heroMove is the hero's animation at the start of the frame, before
    // updatePlayerState advances it; grabbed is the held slot or -1.
    public static int[] enemyTimer = new int[6];
    public static int[] struckBy = new int[6];
    public static int[] targetTimer = new int[6];
    public static int heroMove = -1;
    public static int grabbed = -1;
    public static int bossTimer;
    public static int bossStruckBy = -1;
    public static boolean bossSwung;
    public SoundPlayer swordSound;
    public SoundPlayer clawSound;
    public SoundPlayer thunderSound;

    public EnemyAi(SpriteData sheet, boolean tiled, boolean resetToOrigin, boolean visible) {
        super(sheet, tiled, resetToOrigin, visible);
    }

    public static int randomInt(int n) {
        // Masking the sign bit keeps the remainder in 0..n-1, because nextInt() can be negative.
        // When n is 0 or less the result is 0 instead of a division by zero.
        return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * The boss's close reach: the hero within 40 px on the side dir faces (1 = the even set, to
     * the right) and within 15 px in depth.
     */
    public static boolean isTouchingFacing(int heroX, int heroY, int bossX, int bossY, int dir) {
        // The hero must be on the faced side, within 40 px in x and 15 px in depth. For example,
        // with the boss at x 100, dir 1 and dy 10, a hero at 130 is touching and a hero at 70 is
        // not.
        return (dir == 1 ? heroX >= bossX : heroX <= bossX) && Math.abs(heroX - bossX) <= 40 && Math.abs(heroY - bossY) <= 15;
    }

    /**
     * The last step of a spawn: HP by type (40, 60, 80, 100) and a clean AI state. enemyTypes,
     * enemyDiving and enemyRetreating are already set.
     */
    public static void resetEnemy(int slot) {
        // The type is column 6 of the spawn table. Type 3 gives 40 + 60 = 100 HP, and cellCounts
        // gets the same value.
        enemyHealth[slot] = cellCounts[slot] = 40 + 20 * GameCore.enemySpawnTable[enemyTypes[slot]][6];
        dirtyFlags[slot] = enemyAttacked[slot] = enemyInvade[slot] = entryPoint[slot] = false;
        enemyAlerted[slot] = enemyWindup[slot] = enemyReady[slot] = drawEnemy[slot] = invader[slot] = false;
        enemyTimer[slot] = 0;
        struckBy[slot] = -1;
        // A spawn can reuse a slot that was held, so the new enemy must not inherit the hold.
        if (grabbed == slot) {
            grabbed = -1;
        }
    }

    // A timed target switches on (animation 2, then 1) 50 frames after it appears.
    public static void resetTimer(int slot) {
        targetTimer[slot] = 50;
    }

    public static void initBattle() {
        // Boss HP starts full at 200.
        bestScore = lastScore = 200;
        canMove = true;
        enemyVisable = description2 = bossSwung = false;
        bossTimer = 0;
        bossStruckBy = -1;
    }

    public void updateState() {
        // This must run first. stepWorld reads heroMove before updatePlayerState moves the hero's
        // animation on.
        stepWorld();
        // The hero's effect sprites: the hit marker (effectsSprite) and the magic's flash.
        if (GameCore.effectsSprite != null) {
            GameCore.effectsSprite.updateSimple();
            GameCore.effectSpriteB.updateSimple();
        }
    }

    /**
     * One frame of the hero: Sprite steps its animation and playerAction follows it. Walks move
     * the camera while it can scroll and else the hero, airborne moves fall back to attackTimer,
     * and holding 0 absorbs souls (GameCore) or drains a stunned enemy's blood into HP.
     */
    public void updatePlayerState() {
        Sprite p = GameCore.player;
        p.updateHero();
        // Bit 0 of an animation is its facing, so b is the pair's base: 22 and 23 both give 22.
        int s = p.state, b = s & ~1;
        // Sprite ends some moves in the claw idle; the sword form keeps its own.
        if (!altSprite && b == 22) {
            // Adding 34 maps the claw idle to the sword idle of the same facing, for example 23 to
            // 57.
            p.resetAnimation(s += 34, 0);
            b = 56;
        }
        // While airborne, posY rises and shakes, and attackTimer keeps the ground Y to land on.
        if (airborne(s)) {
            p.updateFall();
            p.moveAndClamp(0, 0);
        } else {
            // Landed: back on the ground, and updateFall's shake put back.
            if (airborne(playerAction)) {
                p.posY = attackTimer;
                cameraY = 0;
            }
            attackTimer = p.posY;
        }
        if (b == 24 || b == 58) {
            // The walk scrolls the camera; at the world's bounds the hero walks to the screen edge.
            if (facingLeft ? cameraX > worldEndX : cameraX < worldStartX) {
                p.clampCameraX();
            } else {
                p.moveIfInView();
            }
        } else if (b == 28 || b == 64) {
            if (walkingUp) {
                p.moveUp();
            } else {
                p.moveDown();
            }
        } else if (b == 96) {
            // The tear (claw 9) goes on to its finisher by itself.
            selected = true;
        }
        // playerAction is written only after the landing check above has used the old value.
        playerAction = s;
        // idleFlag survives only while an absorb animation runs.
        idleFlag &= absorbing(s);
        if (drainSlot >= 0) {
            Sprite e = GameCore.allies[drainSlot];
            // State 14 or 15 is the stun. Each frame of the drain moves the six drops and restores
            // 1 HP, never above barValueA.
            if (e != null && (e.state | 1) == 15 && absorbing(s)) {
                for (int i = 0; i < 6; i++) {
                    GameCore.moveBullet(i);
                }
                if (GameCore.barValueB < GameCore.barValueA) {
                    GameCore.barValueB++;
                }
            } else {
                // No longer stunned: a 0 still held goes on absorbing souls.
                stopDrain();
                idleFlag = absorbing(s);
            }
        }
        // Hint 10 (souls buy power) once the hero first holds souls.
        if (!isSpawning && GameCore.barMaxB > 0) {
            isSpawning = true;
            if (GameCore.fadeEnabled) {
                GameCore.flagD = true;
            }
        }
    }

    /**
     * One frame of the boss (stage 7): Sprite steps it, the hero's attacks land on it, its close
     * attacks land on the hero, and it walks at the hero and now and then casts the grid attack.
     */
    public void updateAi() {
        Sprite p = GameCore.player, b = GameCore.alertPanel;
        b.updateHeroAttack();
        // dx compares world x values, and f is 0 when the hero is at or to the right of the boss.
        int dx = p.posX - b.posX - cameraX, dy = p.posY - b.posY, f = dx >= 0 ? 0 : 1, s = b.state;
        // A damaging animation noted at the frame's start still counts even if the hero's state
        // has already moved on.
        int m = damage(heroMove) > 0 ? heroMove : p.state, d = damage(m);
        // Each move strikes once. The latch is cleared as soon as a different animation is
        // current, so the next move can hit again.
        if (bossStruckBy != m) {
            bossStruckBy = -1;
        }
        // The magic 70/71 hits the boss wherever the hero stands.
        if (d > 0 && bossStruckBy < 0 && bestScore > 0 && (m == 70 || m == 71 || inReach(dx, dy))) {
            bossStruckBy = m;
            bestScore -= d;
            enemyVisable = description2 = true;
            (altSprite ? clawSound : swordSound).play();
            // At 0 HP its think animation (18/19) ends in the death 20/21; otherwise it flinches.
            if (bestScore <= 0) {
                b.resetAnimation(18 + f, 0);
            } else if (s <= 5 || (s | 1) == 17) {
                b.resetAnimation(6 + f, 0);
            }
        }
        s = b.state;
        // The close attack 10/11 and the special 22/23 land once each.
        if ((s | 1) == 11 || (s | 1) == 23) {
            // The boss x is turned into screen x to match p.posX.
            if (!bossSwung && heroOpen(p.state) && isTouchingFacing(p.posX, p.posY, b.posX + cameraX, b.posY + cameraY, 1 - (s & 1))) {
                hurtHero(10, b.posX + cameraX);
            }
            // This is set even on a miss, so a swing cannot land later in the same animation.
            bossSwung = true;
        } else {
            bossSwung = false;
        }
        if ((s | 1) == 15 && !GameCore.busy && !GameCore.flagC && !GameCore.flagA) {
            // Its cast pose starts the grid attack; renderScene puts it back to 0 at the end.
            GameCore.busy = true;
        } else if (s <= 1 && canMove) {
            // Every 13th idle frame it picks a move. While it has HP that is 12+f one time in
            // three and 18+f otherwise; at 0 HP it is always 18+f.
            if (++bossTimer > 12) {
                bossTimer = 0;
                b.resetAnimation((bestScore > 0 && randomInt(3) == 0 ? 12 : 18) + f, 0);
            } else if (Math.abs(dx) > 40 || Math.abs(dy) > 15) {
                b.resetAnimation(4 + f, 0);
            }
        }
        if ((b.state | 1) == 5 && canMove) {
            b.posX += b.state == 4 ? 3 : -3;
            // The 2 px dead zone in depth keeps it from stepping up and down every frame.
            b.posY += dy > 2 ? 1 : dy < -2 ? -1 : 0;
        }
    }

    /**
     * One frame of enemy slot i: Sprite steps it (a death empties the slot), the hero's attacks
     * land on it, then it closes in, winds up and strikes. Enemies keep world x; the hero's world
     * x is posX - cameraX. Types 0/1 walk in 2/3, strike in 8/9 and flinch in 10/11; types 2/3
     * walk in 12/13, strike in 6/7, cast in 4/5 and flinch in 8/9; 18/19 is the heavy flinch.
     */
    public void updateEnemy2(int i) {
        Sprite p = GameCore.player, e = GameCore.allies[i];
        if (enemyHealth[i] <= 0) {
            // The souls of a dying enemy rise where it falls, in screen coordinates.
            spawnX = e.posX + cameraX + 16;
            spawnY = e.posY;
        }
        e.updateEnemy(i);
        // allies[i] has to be checked again because updateEnemy can clear it.
        if (GameCore.allies[i] == null) {
            enemyRetreating[i] = false;
            if (grabbed == i) {
                grabbed = -1;
            }
            return;
        }
        int type = GameCore.enemySpawnTable[enemyTypes[i]][6];
        int walk = type < 2 ? 2 : 12, atk = type < 2 ? 8 : 6, held = type < 2 ? 20 : 24;
        int dx = p.posX - cameraX - e.posX, dy = p.posY - e.posY, f = dx >= 0 ? 0 : 1;
        // g is only for the holds 90..113: 0 is the hold, 1 the finisher and 2 the release. For
        // example, 97 gives 7 % 6 / 2 = 0, and 98 gives 1.
        int m = damage(heroMove) > 0 ? heroMove : p.state, d = damage(m), g = m >= 90 && m <= 113 ? (m - 90) % 6 / 2 : -1;
        if (struckBy[i] != m) {
            struckBy[i] = -1;
        }
        // A hold (g 0) seizes one enemy in reach and pins it in front of the hero.
        if (g == 0 && grabbed < 0 && enemyHealth[i] > 0 && inReach(dx, dy)) {
            grabbed = i;
            e.resetAnimation(held + f, 0);
        }
        if (grabbed == i && g == 0) {
            // The held enemy is pinned 24 px from the hero, on the side chosen by facingLeft.
            e.posX = p.posX - cameraX + (facingLeft ? 24 : -24);
            e.posY = p.posY;
        }
        // A torn enemy (22) takes no more hits. The magic reaches 176 px either way in x with no
        // depth limit.
        if (d > 0 && struckBy[i] < 0 && enemyHealth[i] > 0 && e.state != 22 && (m == 70 || m == 71 ? Math.abs(dx) < 176 : inReach(dx, dy))) {
            struckBy[i] = m;
            enemyHealth[i] -= d;
            enemyInvade[i] = enemyAttacked[i] = entryPoint[i] = enemyAlerted[i] = true;
            // A hit cancels a wind-up in progress.
            enemyWindup[i] = false;
            (altSprite ? clawSound : swordSound).play();
            // The guard break (54/55) only stuns an enemy caught in its own strike that survives
            // the hit.
            if ((m | 1) == 55 && (e.state | 1) == atk + 1 && enemyHealth[i] > 0) {
                // The guard break: the strike it is making ends in a stun.
                dirtyFlags[i] = true;
            } else if ((m | 1) == 99) {
                // The tear (claw 9) of a stunned enemy: no souls.
                e.resetAnimation(22, 0);
            } else {
                // 30 damage or more, or a kick (42/43), gives the heavy flinch. For example, a
                // finisher for 30 gives 18+f.
                e.resetAnimation((d >= 30 || (m | 1) == 43 ? 18 : type < 2 ? 10 : 8) + f, 0);
            }
        }
        if (grabbed == i && g != 0) {
            grabbed = -1;
            // An enemy still in its held pose is set back to idle so it is not left frozen.
            if ((e.state | 1) == held + 1) {
                e.resetAnimation(f, 0);
            }
        }
        // Its own moves: alerted (a screen away, diving or hit), it closes in, winds up, strikes.
        int s = e.state, ax = Math.abs(dx);
        // Its own moves start only from idle or a walk, never while retreating or with a strike
        // pending.
        if ((s <= 1 || (s | 1) == walk + 1) && !enemyRetreating[i] && !enemyReady[i]) {
            if (!enemyAlerted[i]) {
                // Once set, the alert stays until resetEnemy clears it.
                enemyAlerted[i] = enemyDiving[i] || ax < 176;
            } else if (enemyWindup[i]) {
                if (--enemyTimer[i] <= 0) {
                    enemyWindup[i] = false;
                    enemyReady[i] = true;
                    // Types 2 and 3 farther than 36 px cast (4/5) instead of striking.
                    e.resetAnimation((type > 1 && ax > 36 ? 4 : atk) + f, 0);
                } else if (s != f) {
                    e.resetAnimation(f, 0);
                }
            } else if (ax <= (type < 2 ? 30 : 120) && Math.abs(dy) <= 4) {
                enemyWindup[i] = true;
                // The wind-up lasts 6 to 15 frames.
                enemyTimer[i] = 6 + randomInt(10);
                e.resetAnimation(f, 0);
            } else {
                // Inside 30 px in x it stops closing. Diving enemies move 3 px a frame, others 2
                // px.
                e.posX += dx > 30 ? (enemyDiving[i] ? 3 : 2) : dx < -30 ? (enemyDiving[i] ? -3 : -2) : 0;
                e.posY += dy > 2 ? 1 : dy < -2 ? -1 : 0;
                if (s != walk + f) {
                    e.resetAnimation(walk + f, 0);
                }
            }
        }
        // The strike lands once, half-way through; a flinch cancels it, the sword block parries it.
        s = e.state;
        // If the strike or cast animation was replaced, for example by a flinch, it never lands.
        if (enemyReady[i] && (s | 1) != atk + 1 && (type < 2 || (s | 1) != 5)) {
            enemyReady[i] = false;
        } else if (enemyReady[i] && e.frame >= e.getFrameLength(s) / 2) {
            enemyReady[i] = false;
            // A cast reaches 160 px and a strike 36 px.
            if (heroOpen(p.state) && Math.abs(dy) <= 12 && ax <= ((s | 1) == 5 ? 160 : 36)) {
                // The sword block (60/61) parries strikes but not casts.
                if ((p.state | 1) == 61 && (s | 1) != 5) {
                    dirtyFlags[i] = true;
                } else {
                    // The damage is 6, 8, 10 or 12 for types 0 to 3.
                    hurtHero(6 + 2 * type, e.posX + cameraX);
                }
            }
        }
    }

    // Damage of a hero animation: claw and sword combos, claw skills and kicks, the magic 70/71
    // and the finishers of the holds (92/93, 98/99, 104/105, 110/111) and their releases.
    private static int damage(int m) {
        if (m >= 90 && m <= 113) {
            // Within each six of the holds, 0 and 1 are the hold (no damage), 2 and 3 the finisher
            // (30) and 4 and 5 the release (10). For example, 100 gives 4, so 10.
            return (m - 90) % 6 < 2 ? 0 : (m - 90) % 6 < 4 ? 30 : 10;
        }
        if (m >= 34 && m <= 39 || (m | 1) == 55 || (m | 1) == 85 || (m | 1) == 89) {
            // For example, combo2 = 2 gives 15.
            return 5 + 5 * GameCore.combo2;
        }
        if (m >= 66 && m <= 69) {
            return 5 + 5 * GameCore.armorLevel;
        }
        return m == 70 || m == 71 ? 30 : (m | 1) == 43 ? 10 : 0;
    }

    // The hero reaches a target dx = heroX - targetX away when facing it, within 44 x 14 px.
    private static boolean inReach(int dx, int dy) {
        // Up to 8 px behind the hero still counts as in reach.
        return (facingLeft ? dx <= 8 : dx >= -8) && Math.abs(dx) <= 44 && Math.abs(dy) <= 14;
    }

    // Not already flinching, dying or dead.
    private static boolean heroOpen(int s) {
        // Flinches are 44-47 and 74-77, and 122 and up are excluded, as is everything while busy4
        // is set.
        return !GameCore.busy4 && (s < 44 || s > 47) && (s < 74 || s > 77) && s < 122;
    }

    // As checkEnemyHits does: the flinch away from screen x, by form, landing at attackTimer.
    private static void hurtHero(int damage, int x) {
        // The flinch direction follows which side of screen x the hero stands on. The sword form's
        // flinch is 30 higher.
        playerAction = (GameCore.player.posX >= x ? 45 : 44) + (altSprite ? 0 : 30);
        // The flinch ends in the idle that faces the attacker.
        facingLeft = (playerAction & 1) == 0;
        GameCore.player.startAnimation(playerAction, attackTimer, 0);
        GameCore.barValueB -= damage;
    }

    /**
     * Called first in updateState: notes the hero's animation, steps the barrier targets (a timed
     * one switches on when its timer runs out), the companions, kept above their enemies, and the
     * arena walls.
     */
    private static void stepWorld() {
        // Taken before any hero update this frame, as the field comment requires.
        heroMove = GameCore.player == null ? -1 : GameCore.player.state;
        for (int i = 0; i < 6; i++) {
            if (GameCore.barrierSprites[i] != null) {
                // The timer counts down only while positive, so it reaches 0 and switches the
                // target exactly once.
                if (targetTimer[i] > 0 && --targetTimer[i] == 0) {
                    GameCore.barrierSprites[i].resetAnimation(2, 0);
                }
                GameCore.barrierSprites[i].updateItem(i);
            }
            Sprite c = GameCore.enemies[i], e = GameCore.allies[i];
            drawEnemy[i] = c != null && e != null && enemyHealth[i] > 0;
            invader[i] = c != null && e != null && enemyHealth[i] <= 0;
            if (c != null && e != null) {
                c.posX = e.posX;
                // The companion is kept 60 px above its enemy.
                c.posY = e.posY - 60;
                c.updateSimple();
            }
        }
        for (int i = 0; i < GameCore.actors.length; i++) {
            if (GameCore.actors[i] != null) {
                GameCore.actors[i].updateSimple();
            }
        }
    }

    /**
     * The hero's keys (the game actions -1..-5 act as 2, 8, 4, 6, 5): 4/6 walk, 2/8 walk in
     * depth, 5 attacks or chains the combo, 1/3 kick, 7/9 the form's skills and magic, 0 absorbs
     * souls or drains a stunned enemy. In a grab hold, 5 finishes it and any other key lets go.
     */
    public void onKeyPressed(int keyCode) {
        int k = heroKey(keyCode), s = GameCore.player.state, b = s & ~1, f = facingLeft ? 0 : 1, i;
        // Keys outside 0..9 are ignored.
        if (k < 0 || k > 9) {
            return;
        }
        // A grab hold (90/91, 96/97, 102/103, 108/109) waits for its finisher or release.
        if (s >= 90 && s <= 109 && (s - 90) % 6 < 2) {
            selected |= k == 5;
            focused |= k != 5;
            return;
        }
        // A 5 during the first combo animation chains on; a 5 during 36 chains the next.
        if (k == 5 && (b == 34 || b == 66)) {
            doubleTapDetected = true;
        } else if (k == 5 && b == 36) {
            comboDetected = true;
        }
        // Anything else starts only from idle or a walk.
        if (b != 22 && b != 24 && b != 28 && b != 56 && b != 58 && b != 64) {
            return;
        }
        switch (k) {
            case 4:
            case 6:
                face(k == 6);
                // A walk that is already running is not restarted.
                if (s != heroAnim(24, 58)) {
                    startHero(heroAnim(24, 58));
                }
                break;
            case 2:
            case 8:
                walkingUp = k == 2;
                if (s != heroAnim(28, 64)) {
                    startHero(heroAnim(28, 64));
                }
                break;
            case 5:
                if (!altSprite && inBattle && heroReach(true) >= 0) {
                    // The sword seizes a stunned enemy; 5 again finishes it.
                    startHero(102 + f);
                } else if (altSprite && inGame && b == 24) {
                    // 4+5 or 6+5: the guard break.
                    startHero(54 + f);
                } else {
                    // A fresh combo starts with no chain recorded.
                    doubleTapDetected = comboDetected = false;
                    startHero(heroAnim(34, 66));
                }
                break;
            case 1:
            case 3:
                // The kicks, left (43) and right (42).
                if (canSelect) {
                    face(k == 3);
                    startHero(k == 3 ? 42 : 43);
                }
                break;
            case 7:
                // The sword's block; the claw grabs an enemy in reach (20 souls).
                if (!altSprite && canAltAttack) {
                    startHero(60 + f);
                } else if (altSprite && canAttack && heroReach(false) >= 0 && pay(20)) {
                    startHero(90 + f);
                }
                break;
            case 9:
                // The claw tears a stunned enemy (30 souls); the sword casts thunder (100) or fire (50).
                if (altSprite) {
                    if (canSpecial && heroReach(true) >= 0 && pay(30)) {
                        startHero(96 + f);
                    }
                } else if (canBuild ? pay(100) : canSkill && pay(50)) {
                    if (canBuild) {
                        thunderSound.play();
                        GameCore.drawMapB = true;
                    }
                    startHero(70 + f);
                }
                break;
            case 0:
                // Absorb souls, or drain a stunned enemy in reach.
                i = heroReach(true);
                idleFlag = i < 0;
                if (i >= 0) {
                    startDrain(i);
                }
                // The absorb animation starts whether or not an enemy is drained.
                startHero(heroAnim(48, 78));
                break;
        }
    }

    // A release ends the walk or the absorb it belongs to; it may come without its press.
    public void onKeyReleased(int keyCode) {
        int k = heroKey(keyCode), b = GameCore.player.state & ~1;
        // Only the key of the current walk ends it, so releasing the old direction after a turn
        // does not stop the new walk.
        if ((k == 4 || k == 6) && (b == 24 || b == 58) && facingLeft == (k == 6)
                || (k == 2 || k == 8) && (b == 28 || b == 64) && walkingUp == (k == 2) || k == 0 && absorbing(b)) {
            startHero(heroAnim(22, 56));
        }
        if (k == 0) {
            idleFlag = false;
            stopDrain();
        }
    }

    // The digit a key stands for; the game actions -1..-5 stand for 2, 8, 4, 6 and 5.
    private static int heroKey(int keyCode) {
        // For example, -3 gives '4', so 4. Any other key is offset from KEY_NUM0, and results
        // outside 0..9 match nothing.
        return keyCode < 0 && keyCode >= -5 ? "28465".charAt(-keyCode - 1) - '0' : keyCode - GameCore.KEY_NUM0;
    }

    // The animation of the current form (claw or sword) and facing.
    private static int heroAnim(int claw, int sword) {
        return (altSprite ? claw : sword) + (facingLeft ? 0 : 1);
    }

    private static void startHero(int anim) {
        playerAction = anim;
        // Every move starts at the ground Y kept in attackTimer.
        GameCore.player.startAnimation(anim, attackTimer, 0);
    }

    // A turn: the frame loop then slides hero and camera together to leave room ahead.
    private static void face(boolean right) {
        // Only a real turn records lastSpawnX and sets the draw flags.
        if (facingLeft != right) {
            facingLeft = right;
            lastSpawnX = GameCore.player.posX;
            GameCore.drawAuxA = GameCore.drawAuxB = true;
        }
    }

    private static boolean pay(int souls) {
        // Having exactly the cost is enough; if short, nothing is spent.
        if (GameCore.barMaxB < souls) {
            return false;
        }
        GameCore.barMaxB -= souls;
        return true;
    }

    // Thrown up or hurt: 40/41 and the claw and sword flinches, which land at attackTimer.
    private static boolean airborne(int s) {
        s &= ~1;
        // These are 40/41, 44/45 and 74/75. The flinches hurtHero starts are among them, so they
        // land at attackTimer.
        return s == 40 || s == 44 || s == 74;
    }

    // Absorbing souls or draining: 48-51 (claw), 78-81 (sword).
    private static boolean absorbing(int s) {
        s &= ~1;
        return s == 48 || s == 50 || s == 78 || s == 80;
    }

    // The first enemy slot in the hero's reach (only a stunned one if asked), or -1.
    private static int heroReach(boolean stunned) {
        Sprite p = GameCore.player;
        // The lowest slot in reach wins.
        for (int i = 0; i < 6; i++) {
            Sprite e = GameCore.allies[i];
            if (e != null && enemyHealth[i] > 0 && (!stunned || (e.state | 1) == 15) && inReach(p.posX - cameraX - e.posX, p.posY - e.posY)) {
                return i;
            }
        }
        return -1;
    }

    // The blood stream: six drops (GameCore.moveBullet) run from the enemy to the hero.
    private static void startDrain(int i) {
        Sprite p = GameCore.player, e = GameCore.allies[i];
        drainSlot = i;
        for (int j = 0; j < 6; j++) {
            GameCore.hpValues[j] = e.posX + cameraX;
            GameCore.mpValues[j] = e.posY - 25;
            // Each drop's step is a sixth of the distance, truncated. For example, an enemy at 100
            // and a hero at 160 give steps of 10 and drops at 100 to 150.
            GameCore.expTable[j] = (p.posX - GameCore.hpValues[j]) / 6;
            GameCore.goldTable[j] = (p.posY - 25 - GameCore.mpValues[j]) / 6;
            GameCore.posX[j] = GameCore.hpValues[j] + j * GameCore.expTable[j];
            GameCore.posY[j] = GameCore.mpValues[j] + j * GameCore.goldTable[j];
        }
    }

    private static void stopDrain() {
        drainSlot = -1;
        for (int j = 0; j < 6; j++) {
            GameCore.timeWorld[j] = false;
        }
    }

    // A grid cell's bullet reaches the hero's point: cells are 50 x 26 apart.
    public boolean isTouching(int x1, int y1, int x2, int y2) {
        // Half the cell spacing with a strict bound, so a point matches at most one cell.
        return Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 13;
    }

    // The hero in screen coordinates, shifted by dx, with the magic's flash over it.
    public void drawEffects(Graphics g, int dx) {
        Sprite p = GameCore.player;
        p.drawSprite(g, dx, 0);
        // The flash is drawn only during the magic 70/71.
        if ((p.state | 1) == 71) {
            GameCore.effectSpriteB.drawSpriteRaw(g, p.posX + dx, p.posY);
        }
    }

    // The boss, enemies, companions, targets and walls keep world x; the camera-aware draw shifts them.
    public void renderNear(Graphics g) {
        GameCore.alertPanel.drawSpriteRotated(g, lastSpawnY, 0);
    }

    public void renderBird(Graphics g, int i) {
        if (GameCore.enemies[i] != null) {
            GameCore.enemies[i].drawSpriteRotated(g, 0, 0);
        }
    }

    public void renderBirdDying(Graphics g, int i) {
        GameCore.enemies[i].drawSpriteRotated(g, 0, 0);
    }

    public void renderTarget(Graphics g, int i) {
        GameCore.barrierSprites[i].drawSpriteRotated(g, 0, 0);
    }

    public void renderEnemy(Graphics g, int i) {
        GameCore.allies[i].drawSpriteRotated(g, 0, 0);
    }

    public void renderWall(Graphics g, int i) {
        GameCore.actors[i].drawSpriteRotated(g, 0, 0);
    }

    // The ball keeps world x like the enemies.
    public void renderBall(Graphics g) {
        GameCore.bulletSprite2.drawSpriteRotated(g, 0, 0);
    }

    public void updateBall() {
        GameCore.bulletSprite2.updateSimple();
    }
}
