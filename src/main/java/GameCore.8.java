import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCore extends Canvas implements Runnable {

    public static short INT;
    public boolean RESUME_REQUEST = false;
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public int INTINT;
    public static SpriteData mainImages;
    public static SpriteData heroB;
    public static EnemyAi audio;
    public static Sprite player;
    public static Sprite alertPanel;
    public static Sprite lightSprite;
    public static Sprite[] bossBullets = new Sprite[8];
    public static Sprite[] guardSprites = new Sprite[6];
    public static boolean flagA = false;
    public static boolean busy = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean active = false;
    public boolean dragging = false;
    public boolean flagG = false;
    public Image ballImage;
    public static Image cellImage;
    public Image blipImage;
    public static short[][] enemyData = new short[20][6];
    public static int[] hpValues = new int[6];
    public static int[] mpValues = new int[6];
    public static int[] posX = new int[6];
    public static int[] posY = new int[6];
    public static boolean[] activated = new boolean[6];
    public static String[] imageNames = new String[40];
    public static boolean busy2 = false;
    public boolean gameStarted = false;
    public static int barValueA;
    public static int barMaxA;
    public static int barValueB;
    public static int barMaxB;
    public static int baseSpeed;
    public static int baseJump;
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
    public int anchorX = -1;
    public int anchorY = -1;
    public int cameraShift;
    public static int cameraOffsetY = 0;
    public static int cameraOffsetX = 0;
    public static boolean allowHit;
    public boolean boardLocked;
    public boolean canSkill;
    public boolean canMove;
    public boolean bonusTaken;
    public boolean isOnGround;
    public boolean eventD;
    public int distanceSq;
    public static int[] expTable;
    public static int[] goldTable;
    public Player music;
    public int introTicks;
    public short[][] animTableA;
    public short[][] animTableB;
    public int animTick2;
    public static int sessionId;

    private void loadImage(int L) {
        try {
            Image IMAGE = Image.createImage("/" + imageNames[L]);
            // The first image loaded into a slot is kept; later loads create the image and discard
            // it.
            if (heroB.images[L] == null)
                heroB.images[L] = IMAGE;
            return;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return;
        }
    }

    public final void keyReleased(int i) {
        // Every release clears INTINT before the state check, even in states that ignore the key.
        INTINT = 0;
        switch (INT) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                // Releases reach the game logic only in state 3, after the game has started and
                // while neither allowHit nor busy2 is set.
                if (gameStarted) {
                    if (!allowHit) {
                        if (!busy2) {
                            audio.onKeyReleased(i);
                        }
                    }
                }
                break;
        }
    }

    public final void keyRepeated(int i) {
    }

    private void updateEnemy(int i) {
        if (EnemyAi.idleFlag) {
            // Each enemyData row holds a live flag, x, y, x step, y step and an age counter; the
            // homing target is 25 px above the player's position.
            distanceSq = (player.posX - enemyData[i][1]) * (player.posX - enemyData[i][1]) + (player.posY - 25 - enemyData[i][2]) * (player.posY - 25 - enemyData[i][2]);
            // The position moves by last tick's step before the step is recomputed below, so a new
            // speed takes effect one tick later.
            enemyData[i][1] += enemyData[i][3];
            enemyData[i][2] += enemyData[i][4];
            if (distanceSq <= 1) {
                enemyData[i][3] = 2;
                enemyData[i][4] = 2;
            }
            // Any distanceSq of 1 or less also passes this test, so the step set just above is
            // always replaced here.
            if (distanceSq <= 25) {
                // Inside 5 px the step is seven times the offset, so an enemy 3 px short moves 21
                // px and lands on the far side.
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) * 7);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) * 7);
            } else if (distanceSq <= 100) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) * 3);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) * 3);
            } else if (player.posX - enemyData[i][1] <= 40 * 40) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 5);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 5);
            } else if (player.posX - enemyData[i][1] <= 150 * 150) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 15);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 15);
            } else if (player.posX - enemyData[i][1] <= 81000) {
                enemyData[i][3] = (short) ((player.posX - enemyData[i][1]) / 25);
                enemyData[i][4] = (short) ((player.posY - 25 - enemyData[i][2]) / 25);
            }
            // The catch box spans 20 px either side of the player and the 50 px above posY.
            if (enemyData[i][1] < player.posX + 20 && enemyData[i][1] > player.posX - 20 && enemyData[i][2] < player.posY && enemyData[i][2] > player.posY - 50) {
                enemyData[i][0] = 0;
                // barMaxB rises in steps of 3 while below barMaxA and can pass it by up to 2, for
                // example 99 becomes 102 against 100.
                if (barMaxB < barMaxA) {
                    barMaxB += 3;
                }
            }
        } else {
            enemyData[i][5] = (short) ((enemyData[i][5] + 1));
            // A wandering enemy is dropped once its age passes 100, after 101 ticks in this
            // branch.
            if (enemyData[i][5] > 100) {
                enemyData[i][0] = 0;
            }
            // The step applies only while inside the box; once outside, the clamps below pull it
            // back to the edge.
            if (enemyData[i][1] >= 0 && enemyData[i][1] <= screenWidth) {
                enemyData[i][1] += enemyData[i][3];
            }
            if (enemyData[i][2] >= 0 && enemyData[i][2] <= 190) {
                enemyData[i][2] += enemyData[i][4];
            }
            if (enemyData[i][1] <= 0) {
                enemyData[i][1] = 0;
                // The new speed is 1 to 3 with the sign flipped; the step must be nonzero here, or
                // the sign division throws ArithmeticException.
                enemyData[i][3] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][3] / Math.abs(enemyData[i][3])));
            }
            if (enemyData[i][2] <= 0) {
                enemyData[i][2] = 0;
                enemyData[i][4] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][4] / Math.abs(enemyData[i][4])));
            }
            if (enemyData[i][1] >= screenWidth) {
                enemyData[i][1] = (short) screenWidth;
                enemyData[i][3] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][3] / Math.abs(enemyData[i][3])));
            }
            if (enemyData[i][2] >= 190) {
                enemyData[i][2] = 190;
                enemyData[i][4] = (short) ((Math.abs(EnemyAi.random.nextInt() % 3) + 1) * -(enemyData[i][4] / Math.abs(enemyData[i][4])));
            }
        }
    }

    /**
     * Bullet slot i moves by expTable[i] and goldTable[i] each call, and on touching the player
     * returns to hpValues[i], mpValues[i].
     */
    public static final void moveBullet(int i) {
        activated[i] = true;
        posX[i] = (posX[i] + expTable[i]);
        posY[i] = (posY[i] + goldTable[i]);

        if (posX[i] < player.posX + 20 && posX[i] > player.posX - 20 && posY[i] < player.posY && posY[i] > player.posY - 50) {
            posX[i] = hpValues[i];
            posY[i] = mpValues[i];
        }
    }

    private void drawBlip(Graphics g, int g0) {
        // Four copies are drawn 3, 2, 1 and 0 steps back along the velocity; each 10 by 11 clip
        // shows one column of the strip, and shifting the image by 40, 30, 20 or 0 picks the
        // column.
        g.setClip(posX[g0] - expTable[g0] * 3, posY[g0] - goldTable[g0] * 3, 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] * 3 - 40, posY[g0] - goldTable[g0] * 3, 0);
        g.setClip(posX[g0] - expTable[g0] * 2, posY[g0] - goldTable[g0] * 2, 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] * 2 - 30, posY[g0] - goldTable[g0] * 2, 0);
        g.setClip(posX[g0] - expTable[g0], posY[g0] - goldTable[g0], 10, 11);
        g.drawImage(blipImage, posX[g0] - expTable[g0] - 20, posY[g0] - goldTable[g0], 0);
        g.setClip(posX[g0], posY[g0], 10, 11);
        g.drawImage(blipImage, posX[g0], posY[g0], 0);
    }

    private void drawEnemyTrail(Graphics g, int n, int n2) {
        // The same trail as drawBlip, with the two oldest columns moved a further 2 and 1 px; n2
        // shifts the whole trail sideways.
        g.setClip(enemyData[n][1] - 3 * enemyData[n][3] + n2, enemyData[n][2] - 3 * enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - 3 * enemyData[n][3] - 40 - 2 + n2, enemyData[n][2] - 3 * enemyData[n][4], 0);
        g.setClip(enemyData[n][1] - 2 * enemyData[n][3] + n2, enemyData[n][2] - 2 * enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - 2 * enemyData[n][3] - 30 - 1 + n2, enemyData[n][2] - 2 * enemyData[n][4], 0);
        g.setClip(enemyData[n][1] - enemyData[n][3] + n2, enemyData[n][2] - enemyData[n][4], 10, 11);
        g.drawImage(ballImage, enemyData[n][1] - enemyData[n][3] - 20 + n2, enemyData[n][2] - enemyData[n][4], 0);
        g.setClip(enemyData[n][1] + n2, enemyData[n][2], 10, 11);
        // The newest copy picks offset 0 or 10 at random each frame, so it flickers between the
        // first two columns.
        g.drawImage(ballImage, enemyData[n][1] - Math.abs(EnemyAi.random.nextInt() % 2) * 10 + n2, enemyData[n][2], 0);
    }

    /**
     * The resource is named by the stage number alone, so stage 3 reads "/3".
     */
    private void loadLevelData(int stage) {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + stage));
        try {
            // The file must hold five blocks, each a type, a row count, a column count and then
            // rows times cols ints in row order; a repeated type replaces the earlier table.
            for (int i = 0; i < 5; i++) {
                int type = dis.readInt();
                // A type outside 1 to 5 reads nothing more, so the next int read is taken as the
                // next block's type.
                switch (type) {
                    case 1: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        enemySpawnTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                enemySpawnTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 2: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        barrierTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                barrierTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 3: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        allyTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                allyTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 4: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        mapLayer4 = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                mapLayer4[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                    case 5: {
                        int rows = dis.readInt();
                        int cols = dis.readInt();
                        exitTable = new int[rows][cols];
                        for (int r = 0; r < rows; r++) {
                            for (int c = 0; c < cols; c++) {
                                exitTable[r][c] = dis.readInt();
                            }
                        }
                        break;
                    }
                }
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is one byte per value in 54 slots; slot 8 holds difficulty and slot 32 hintCount, and
     * slots 33 and 38 are never written.
     */
    private void packSaveData() {
        if (saveBuffer == null) {
            saveBuffer = new byte[54];
        }

        saveBuffer[0] = (byte) (boardLocked ? 1 : 0);
        saveBuffer[1] = (byte) (canSkill ? 1 : 0);
        saveBuffer[2] = (byte) (canMove ? 1 : 0);
        saveBuffer[3] = (byte) (bonusTaken ? 1 : 0);
        saveBuffer[4] = (byte) (isOnGround ? 1 : 0);
        saveBuffer[5] = (byte) (eventD ? 1 : 0);

        // Bar values are stored divided by 8 so they fit a byte: 200 is stored as 25 and read back
        // as 200, while 203 comes back as 200. Only 0 to 1023 survive the round trip.
        barValueA >>= 3;
        saveBuffer[6] = (byte) (barValueA);
        // The field is shifted back right after the write; the byte must be taken between the two
        // shifts.
        barValueA <<= 3;
        barMaxA >>= 3;
        saveBuffer[7] = (byte) (barMaxA);
        barMaxA <<= 3;
        barMaxB >>= 3;
        saveBuffer[9] = (byte) (barMaxB);
        barMaxB <<= 3;

        // Plain values are cast to a signed byte, so only -128 to 127 come back unchanged.
        saveBuffer[10] = (byte) (baseSpeed);
        saveBuffer[11] = (byte) (baseJump);
        saveBuffer[12] = (byte) (fifthScore);
        saveBuffer[13] = (byte) (bombs);
        saveBuffer[8] = (byte) (difficulty);
        saveBuffer[32] = (byte) (hintCount);
        saveBuffer[14] = (byte) (keyCancel);
        saveBuffer[15] = (byte) (bonus);
        saveBuffer[16] = (byte) (combo2);
        saveBuffer[17] = (byte) (armorLevel);
        saveBuffer[18] = (byte) (comboTimer);
        saveBuffer[19] = (byte) (fiveStagesCleared);
        saveBuffer[20] = (byte) (keyNum3);
        saveBuffer[21] = (byte) (keyNum5);
        saveBuffer[22] = (byte) (keyNum7);
        saveBuffer[23] = (byte) (keyNum9);
        saveBuffer[24] = (byte) (fourStageTarget);
        saveBuffer[25] = (byte) (fiveStageTarget);
        saveBuffer[26] = (byte) (barValueC);
        saveBuffer[27] = (byte) (barValueD);
        saveBuffer[28] = (byte) (barValueE);
        saveBuffer[29] = (byte) (barValueF);
        saveBuffer[30] = (byte) (barValueG);
        saveBuffer[31] = (byte) (barValueH);

        saveBuffer[34] = (byte) (EnemyAi.canSelect ? 1 : 0);
        saveBuffer[35] = (byte) (EnemyAi.inGame ? 1 : 0);
        saveBuffer[36] = (byte) (EnemyAi.canAttack ? 1 : 0);
        saveBuffer[37] = (byte) (EnemyAi.canSpecial ? 1 : 0);
        saveBuffer[39] = (byte) (EnemyAi.canAltAttack ? 1 : 0);
        saveBuffer[40] = (byte) (EnemyAi.inBattle ? 1 : 0);
        saveBuffer[41] = (byte) (dragging ? 1 : 0);
        saveBuffer[42] = (byte) (flagG ? 1 : 0);
        saveBuffer[43] = (byte) (EnemyAi.isHeld ? 1 : 0);
        saveBuffer[44] = (byte) (EnemyAi.isClearing ? 1 : 0);
        saveBuffer[45] = (byte) (EnemyAi.inLoading ? 1 : 0);
        saveBuffer[46] = (byte) (EnemyAi.inTransition ? 1 : 0);
        saveBuffer[47] = (byte) (EnemyAi.inDialog ? 1 : 0);
        saveBuffer[48] = (byte) (EnemyAi.inConfirm ? 1 : 0);
        saveBuffer[49] = (byte) (EnemyAi.isGameOver ? 1 : 0);
        saveBuffer[50] = (byte) (EnemyAi.hasSave ? 1 : 0);
        saveBuffer[51] = (byte) (EnemyAi.hasMusic ? 1 : 0);
        saveBuffer[52] = (byte) (EnemyAi.hasHighScore ? 1 : 0);
        saveBuffer[53] = (byte) (EnemyAi.hasTimer ? 1 : 0);
    }

    private void unpackSaveData() {
        // Only a stored 1 reads as true; any other byte gives false.
        boardLocked = saveBuffer[0] == 1;
        canSkill = saveBuffer[1] == 1;
        canMove = saveBuffer[2] == 1;
        bonusTaken = saveBuffer[3] == 1;
        isOnGround = saveBuffer[4] == 1;
        eventD = saveBuffer[5] == 1;

        // The signed byte is widened before the shift, so a stored -1 comes back as -8.
        barValueA = saveBuffer[6];
        barValueA <<= 3;
        barMaxA = saveBuffer[7];
        barMaxA <<= 3;
        barMaxB = saveBuffer[9];
        barMaxB <<= 3;

        baseSpeed = saveBuffer[10];
        baseJump = saveBuffer[11];
        fifthScore = saveBuffer[12];
        bombs = saveBuffer[13];
        difficulty = saveBuffer[8];
        hintCount = saveBuffer[32];
        keyCancel = saveBuffer[14];
        bonus = saveBuffer[15];
        combo2 = saveBuffer[16];
        armorLevel = saveBuffer[17];
        comboTimer = saveBuffer[18];
        fiveStagesCleared = saveBuffer[19];
        keyNum3 = saveBuffer[20];
        keyNum5 = saveBuffer[21];
        keyNum7 = saveBuffer[22];
        keyNum9 = saveBuffer[23];
        fourStageTarget = saveBuffer[24];
        fiveStageTarget = saveBuffer[25];
        barValueC = saveBuffer[26];
        barValueD = saveBuffer[27];
        barValueE = saveBuffer[28];
        barValueF = saveBuffer[29];
        barValueG = saveBuffer[30];
        barValueH = saveBuffer[31];

        EnemyAi.canSelect = saveBuffer[34] == 1;
        EnemyAi.inGame = saveBuffer[35] == 1;
        EnemyAi.canAttack = saveBuffer[36] == 1;
        EnemyAi.canSpecial = saveBuffer[37] == 1;
        EnemyAi.canAltAttack = saveBuffer[39] == 1;
        EnemyAi.inBattle = saveBuffer[40] == 1;
        dragging = saveBuffer[41] == 1;
        flagG = saveBuffer[42] == 1;
        EnemyAi.isHeld = saveBuffer[43] == 1;
        EnemyAi.isClearing = saveBuffer[44] == 1;
        EnemyAi.inLoading = saveBuffer[45] == 1;
        EnemyAi.inTransition = saveBuffer[46] == 1;
        EnemyAi.inDialog = saveBuffer[47] == 1;
        EnemyAi.inConfirm = saveBuffer[48] == 1;
        EnemyAi.isGameOver = saveBuffer[49] == 1;
        EnemyAi.hasSave = saveBuffer[50] == 1;
        EnemyAi.hasMusic = saveBuffer[51] == 1;
        EnemyAi.hasHighScore = saveBuffer[52] == 1;
        EnemyAi.hasTimer = saveBuffer[53] == 1;
    }

    public final void saveGame() {
        System.out.println("setStore");
        try {
            RecordStore rms = RecordStore.openRecordStore("raziel", true);
            packSaveData();
            // setRecord needs record 1 to exist already; writeSaveRecord creates it.
            rms.setRecord(1, saveBuffer, 0, saveBuffer.length);
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecord() {
        RecordStore rms = null;
        try {
            // With create set to false a missing store throws, so nothing is changed when no save
            // exists.
            rms = RecordStore.openRecordStore("raziel", false);
            if (saveBuffer == null) {
                saveBuffer = new byte[54];
            }
            // The array just allocated is replaced by the record's own copy, whose length is
            // whatever was stored.
            saveBuffer = rms.getRecord(1);
            // A record shorter than 54 bytes throws partway through; fields before the failing
            // slot keep their new values and the rest keep their old ones.
            unpackSaveData();
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeSaveRecord() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("raziel", true);
            packSaveData();
            // The empty record added first takes id 1 in a new store, letting setRecord fill it;
            // each call adds one more empty record.
            rms.addRecord(saveBuffer, 0, 0);
            rms.setRecord(1, saveBuffer, 0, saveBuffer.length);
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true when no save store can be opened.
    private boolean hasSaveData() {
        RecordStore rms = null;
        try {
            // A missing store throws RecordStoreNotFoundException, which lands in the catch and
            // yields true.
            rms = RecordStore.openRecordStore("raziel", false);
            if (rms != null) {
                rms.closeRecordStore();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void deleteSaveData() {
        try {
            RecordStore.deleteRecordStore("raziel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMusic() {
        try {
            // The player must be realized and prefetched before start; the tune plays 100 times
            // and then stops.
            music = Manager.createPlayer(getClass().getResourceAsStream("/title.mid"), "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playMusic() {
        try {
            music.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    private void stopMusic() {
        try {
            music.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopMusicFully() {
        try {
            music.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void renderScene(Graphics g) {
        introTicks++;
        // Loops over animTableA.length while bossBullets has 8 slots, so animTableA must have 8
        // rows or fewer.
        for (int i3 = 0; i3 < animTableA.length; i3++) {
            bossBullets[i3].drawSprite(g, Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX + sessionId, -104 + Sprite.cameraY + cameraOffsetY);
            bossBullets[i3].updateHeroAttack();
        }
        checkEnemyHits();
        // The scene resets on the fourth call: worldEndX becomes screenWidth - 344, which is -168
        // at the default width of 176.
        if (introTicks > 3) {
            Sprite.worldStartX = 0;
            Sprite.worldEndX = -344 + screenWidth;
            introTicks = 0;
            flagA = false;
            alertPanel.resetAnimation(0, 0);
        }
    }

    public final void checkEnemyHits() {
        for (int i2 = 0; i2 < animTableA.length; i2++) {
            // While playerAction is 122 the player cannot be hit by these bullets.
            if (audio.isTouching(player.posX, player.posY - 5, bossBullets[i2].posX + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX + sessionId, bossBullets[i2].posY + Sprite.cameraY + cameraOffsetY) && EnemyAi.playerAction != 122) {
                // The reaction is chosen by which side of the bullet the player is on, with a
                // second pair of codes when altSprite is set.
                if (player.posX >= bossBullets[i2].posX + Sprite.cameraX) {
                    if (EnemyAi.altSprite) {
                        EnemyAi.playerAction = 45;
                        player.startAnimation(45, EnemyAi.attackTimer, 0);
                    } else {
                        EnemyAi.playerAction = 75;
                        player.startAnimation(75, EnemyAi.attackTimer, 0);
                    }
                } else if (EnemyAi.altSprite) {
                    EnemyAi.playerAction = 44;
                    player.startAnimation(44, EnemyAi.attackTimer, 0);
                } else {
                    EnemyAi.playerAction = 74;
                    player.startAnimation(74, EnemyAi.attackTimer, 0);
                }
                // Each overlapping bullet costs 15 on every call, so two bullets at once take 30.
                barValueB -= 15;
            }
        }
    }

    public final void renderCells(Graphics g) {
        animTick2++;
        // Odd ticks draw the cells from animTableB and even ticks the full 4 by 4 grid, so the two
        // alternate.
        if (animTick2 % 2 != 0) {
            for (int i3 = 0; i3 < animTableB.length; i3++) {
                g.drawImage(cellImage, animTableB[i3][0] + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, animTableB[i3][1] + Sprite.cameraY + cameraOffsetY, 3);
            }
        } else {
            for (int i3 = 0; i3 < 4; i3++) {
                for (int i4 = 0; i4 < 4; i4++) {
                    // Grid centres sit at x 15, 65, 115, 165 and y 125, 151, 177, 203; anchor 3 is
                    // HCENTER | VCENTER.
                    g.drawImage(cellImage, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY, 3);
                }
            }
        }
        // After 7 ticks the bullets go back to the start positions in animTableA and flagA is set.
        if (animTick2 > 6) {
            animTick2 = 0;
            flagC = false;
            flagA = true;
            for (int i3 = 0; i3 < animTableA.length; i3++) {
                bossBullets[i3].posX = animTableA[i3][0];
                bossBullets[i3].posY = animTableA[i3][1];
            }
        }
    }

    public final void renderGrid(Graphics g) {
        for (int i3 = 0; i3 < 4; i3++) {
            for (int i4 = 0; i4 < 4; i4++) {
                g.drawImage(cellImage, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY, 3);
            }
        }
    }

    public final void renderOverlay(Graphics g) {
        if (lightSprite != null) {
            for (int i3 = 0; i3 < 4; i3++) {
                for (int i4 = 0; i4 < 4; i4++) {
                    lightSprite.drawSprite(g, i4 * 50 + 15 + sessionId + Sprite.cameraX + Sprite.lastSpawnY + cameraOffsetX, 125 + i3 * 26 + Sprite.cameraY + cameraOffsetY);
                }
            }
        }
        lightSprite.updateSimple();
        nextLayout();
    }

}
