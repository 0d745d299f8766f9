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
    public static boolean altSprite;
    public static boolean enabled;
    public static boolean canSkill;
    public static boolean canBuild;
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
    // Per slot: the AI countdown (negative while a stunned enemy is held), the hero animation that
    // last struck it, and the barrier target timers. heroMove is the hero's animation at the start
    // of the frame, before updatePlayerState advances it; grabbed is the held slot or -1.
    public static int[] enemyTimer = new int[6];
    public static int[] struckBy = new int[6];
    public static int[] targetTimer = new int[6];
    public static int heroMove = -1;
    public static int grabbed = -1;
    public static int bossTimer;
    public static int bossStruckBy = -1;
    public static boolean bossSwung;
    public SoundPlayer owner;
    public SoundPlayer attackEffect;
    public SoundPlayer actionHandler;

    public EnemyAi(SpriteData sheet, boolean tiled, boolean resetToOrigin, boolean visible) {
        super(sheet, tiled, resetToOrigin, visible);
    }

    public static int randomInt(int n) {
        return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * The boss's close reach: the hero within 40 px on the side dir faces (1 = the even set, to
     * the right) and within 15 px in depth.
     */
    public static boolean isTouchingFacing(int heroX, int heroY, int bossX, int bossY, int dir) {
        return (dir == 1 ? heroX >= bossX : heroX <= bossX) && Math.abs(heroX - bossX) <= 40 && Math.abs(heroY - bossY) <= 15;
    }

    /**
     * The last step of a spawn: HP by type (40, 60, 80, 100) and a clean AI state. enemyTypes,
     * enemyDiving and enemyRetreating are already set.
     */
    public static void resetEnemy(int slot) {
        enemyHealth[slot] = cellCounts[slot] = 40 + 20 * GameCore.enemySpawnTable[enemyTypes[slot]][6];
        dirtyFlags[slot] = enemyAttacked[slot] = enemyInvade[slot] = entryPoint[slot] = false;
        enemyAlerted[slot] = enemyWindup[slot] = enemyReady[slot] = drawEnemy[slot] = invader[slot] = false;
        enemyTimer[slot] = 0;
        struckBy[slot] = -1;
        if (grabbed == slot) {
            grabbed = -1;
        }
    }

    // A timed target switches on (animation 2, then 1) 50 frames after it appears.
    public static void resetTimer(int slot) {
        targetTimer[slot] = 50;
    }

    public static void initBattle() {
        bestScore = lastScore = 200;
        canMove = true;
        enemyVisable = description2 = bossSwung = false;
        bossTimer = 0;
        bossStruckBy = -1;
    }

    public void updateState() {
    }

    public void updatePlayerState() {
    }

    public void updateAi() {
    }

    public void updateEnemy2(int i) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public boolean isTouching(int x1, int y1, int x2, int y2) {
        return false;
    }

    public void drawEffects(Graphics g, int dx) {
    }

    public void renderNear(Graphics g) {
    }

    public void renderBird(Graphics g, int i) {
    }

    public void renderBirdDying(Graphics g, int i) {
    }

    public void renderTarget(Graphics g, int i) {
    }

    public void renderEnemy(Graphics g, int i) {
    }

    public void renderWall(Graphics g, int i) {
    }

    public void renderBall(Graphics g) {
    }

    public void updateBall() {
    }
}
