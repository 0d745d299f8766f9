import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

public final class GameCore extends Canvas implements Runnable {
   public static short screenState;
   public boolean exitRequested = false;
   public static int screenHeight = 208;
   public static SpriteData barrierData;
   public static Sprite player;
   public static Sprite ally;
   public static Sprite lightSprite;
   public static boolean busy;
   public static boolean flagC;
   public static boolean active;
   public boolean dragging;
   public boolean flagG;
   /**
    * Entries are {x, y} cells of a 4x4 grid: x is 15, 65, 115 or 165 and y is 125, 151, 177 or
    * 203.
    */
   public static short[][] positionsA = {{15, 125}, {165, 125}, {65, 151}, {115, 151}, {65, 177}, {115, 177}, {15, 203},
         {165, 203}};
   public static short[][] positionsB = {{65, 125}, {115, 125}, {15, 151}, {165, 151}, {15, 177}, {165, 177}, {65, 203},
         {115, 203}};
   public static short[][] positionsC = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 203}, {65, 203}, {115, 203},
         {165, 203}};
   public static short[][] positionsD = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 177}, {65, 177}, {115, 177},
         {165, 177}};
   public static short[][] positionsE = {{15, 151}, {65, 151}, {115, 151}, {165, 151}, {15, 203}, {65, 203}, {115, 203},
         {165, 203}};
   public static short[][] positionsF = {{15, 125}, {65, 125}, {115, 125}, {165, 125}, {15, 177}, {65, 177}, {115, 177},
         {165, 177}};
   public static short[][] positionsG = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {115, 125}, {115, 151}, {115, 177},
         {115, 203}};
   public static short[][] positionsH = {{65, 125}, {65, 151}, {65, 177}, {65, 203}, {165, 125}, {165, 151}, {165, 177},
         {165, 203}};
   public static short[][] positionsI = {{15, 125}, {15, 151}, {15, 177}, {15, 203}, {65, 125}, {65, 151}, {65, 177},
         {65, 203}};
   public static short[][] menuPositions = {{115, 125}, {115, 151}, {115, 177}, {115, 203}, {165, 125}, {165, 151}, {165, 177},
         {165, 203}};
   public static boolean musicOn = true;
   public short pauseSelection;
   public boolean gameStarted;
   public static int fiveStageTarget;
   public boolean boardLocked;
   public boolean canSkill;
   public boolean canMove;
   public boolean bonusTaken;
   public boolean isOnGround;
   public boolean eventD;
   public short returnScreen;
   public int returnMenuState;
   public Player music;
   public short[][] animTableA;
   public short[][] animTableB;

   // Scrolls the light sprite up; once it has left the screen, picks a random pair of position tables.
   public final void nextLayout() {
      lightSprite.posY -= 15;
      // Moving 15 per call from 0, the sprite first passes -208 on the 14th call (-210), so a
      // layout is chosen once per full scroll.
      if (lightSprite.posY < -screenHeight) {
         lightSprite.posY = 0;
         flagC = true;
         busy = false;
         // Each pair assigned below splits the 16 cells of the grid into two disjoint halves of
         // eight. Two of the six cases pick the A/B pair. Any other value leaves both tables
         // unchanged.
         switch(EnemyAi.randomInt(6)) {
         case 0:
            this.animTableA = positionsA;
            this.animTableB = positionsB;
            return;
         case 1:
            this.animTableA = positionsA;
            this.animTableB = positionsB;
            return;
         case 2:
            this.animTableA = positionsC;
            this.animTableB = positionsD;
            return;
         case 3:
            this.animTableA = positionsE;
            this.animTableB = positionsF;
            return;
         case 4:
            this.animTableA = positionsG;
            this.animTableB = positionsH;
            return;
         case 5:
            this.animTableA = positionsI;
            this.animTableB = menuPositions;
         default:
            return;
         }
      }
   }

   // Pauses a running game when the canvas is hidden; otherwise only stops the music.
   public final void hideNotify() {
      // State 11 is the pause screen set below. Excluding it keeps a repeated hide from
      // overwriting returnScreen with 11.
      if (this.gameStarted && screenState != 11 && screenState != 6 && screenState != 5 && screenState != 7 && screenState != 8 && screenState != 9) {
         EnemyAi.idleFlag = false;
         // Each group of player actions is put back to one fixed animation before pausing.
         if (EnemyAi.playerAction == 29 || EnemyAi.playerAction == 25 || EnemyAi.playerAction == 49 || EnemyAi.playerAction == 51) {
            player.resetAnimation(23, 0);
         } else if (EnemyAi.playerAction == 28 || EnemyAi.playerAction == 24 || EnemyAi.playerAction == 48 || EnemyAi.playerAction == 50) {
            player.resetAnimation(22, 0);
         } else if (EnemyAi.playerAction == 65 || EnemyAi.playerAction == 59 || EnemyAi.playerAction == 79 || EnemyAi.playerAction == 81) {
            player.resetAnimation(57, 0);
         } else if (EnemyAi.playerAction == 64 || EnemyAi.playerAction == 58 || EnemyAi.playerAction == 78 || EnemyAi.playerAction == 80) {
            player.resetAnimation(56, 0);
         }

         // This must happen before screenState is set to 11, or the screen to return to is lost.
         this.returnScreen = screenState;
         this.returnMenuState = ally.state;
         screenState = 11;
         ally.resetAnimation(6, 0);
         this.pauseSelection = 0;
      } else {
         this.stopMusic();
      }

   }

   /**
    * Music resumes only before a game has started. A paused game stays silent until it is resumed
    * elsewhere.
    */
   public final void showNotify() {
      if (!this.gameStarted) {
         if (musicOn && this.music != null) {
            this.playMusic();
         }

      }
   }

   /**
    * Clears every board and EnemyAi flag. altSprite is the only one set to true.
    */
   private void resetFlags() {
      this.boardLocked = false;
      this.canSkill = false;
      this.canMove = false;
      this.bonusTaken = false;
      this.isOnGround = false;
      this.eventD = false;
      this.flagG = false;
      this.dragging = false;
      EnemyAi.altSprite = true;
      EnemyAi.enabled = false;
      EnemyAi.canSelect = false;
      EnemyAi.inLoading = false;
      EnemyAi.inGame = false;
      EnemyAi.inTransition = false;
      EnemyAi.canAttack = false;
      EnemyAi.inDialog = false;
      EnemyAi.canSpecial = false;
      EnemyAi.inConfirm = false;
      EnemyAi.canAltAttack = false;
      EnemyAi.hasSave = false;
      EnemyAi.inBattle = false;
      EnemyAi.hasMusic = false;
      EnemyAi.canSkill = false;
      EnemyAi.hasHighScore = false;
      EnemyAi.canBuild = false;
      EnemyAi.hasTimer = false;
      EnemyAi.isLocked = false;
      EnemyAi.isHeld = false;
      EnemyAi.isLanded = false;
      EnemyAi.isClearing = false;
      EnemyAi.isSpawning = false;
      EnemyAi.isGameOver = false;
   }
}
