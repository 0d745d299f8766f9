import javax.microedition.lcdui.Canvas;

public final class GameCore
  extends Canvas
  implements Runnable
{
  public static short screenState;
  public int tick;
  public static Sprite bottomBar;
  public boolean dragging;
  public boolean flagG;
  public short cameraX;
  public short camX;
  public short lastKey;
  public static int barValueA;
  public static int barMaxA;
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
  public int listIndexA;
  public int listIndexB;
  public int endX;
  public int endY;
  public int animTick;
  public boolean canSkill;
  public boolean flashA;
  public boolean flashB;
  public boolean flashC;
  public boolean flashD;
  public boolean flashE;
  public boolean fiveStageDone;
  
  private void handleKey()
  {
    // Each branch below moves one scroll offset by one step per key press and clamps it to a range
    // from a negative limit up to 0. Codes 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and
    // KEY_NUM5.
    switch (screenState)
    {
    case 7: 
      switch (this.tick)
      {
      case -2: 
      case 56: 
        System.out.println("help1index" + this.endX);
        // endX stays within -140..0, so holding the key past either end leaves it unchanged.
        if (this.endX > -140) {
          this.endX -= 1;
        }
        break;
      case -1: 
      case 50: 
        if (this.endX < 0) {
          this.endX += 1;
        }
        break;
      }
      break;
    case 9: 
      switch (this.tick)
      {
      case -1: 
      case 50: 
        // listIndexA stays within -10..0.
        if (this.listIndexA < 0) {
          this.listIndexA += 1;
        }
        break;
      case -2: 
      case 56: 
        if (this.listIndexA > -10) {
          this.listIndexA -= 1;
        }
        break;
      }
      break;
    case 10: 
      switch (this.tick)
      {
      case -1: 
      case 50: 
        // endY stays within -10..0.
        if (this.endY < 0) {
          this.endY += 1;
        }
        break;
      case -2: 
      case 56: 
        if (this.endY > -10) {
          this.endY -= 1;
        }
        break;
      }
      break;
    case 8: 
      switch (this.tick)
      {
      case -1: 
      case 50: 
        // listIndexB stays within -4..0.
        if (this.listIndexB < 0) {
          this.listIndexB += 1;
        }
        break;
      case -2: 
      case 56: 
        if (this.listIndexB > -4) {
          this.listIndexB -= 1;
        }
        break;
      }
      break;
    case 18: 
      switch (this.tick)
      {
      case -1: 
      case 50: 
        // camX stays within -15..0.
        if (this.camX < 0) {
          this.camX += 1;
        }
        break;
      case -2: 
      case 56: 
        if (this.camX > -15) {
          this.camX -= 1;
        }
        break;
      }
      break;
    case 14: 
      switch (this.tick)
      {
      case -1: 
      case 50: 
        // lastKey stays within -15..0.
        if (this.lastKey < 0) {
          this.lastKey += 1;
        }
        break;
      case -2: 
      case 56: 
        if (this.lastKey > -15) {
          this.lastKey -= 1;
        }
        break;
      }
      break;
    case 16: 
      // Spend one point on the selected upgrade; a full bar raises its level
      label603:
      switch (this.tick)
      {
      case -5: 
      case 53: 
        // cameraX picks the upgrade row. barMaxB is the shared point pool, and each press spends
        // at most one point from it.
        switch (this.cameraX)
        {
        case 0: 
          // A point is spent only if the pool is nonzero, the bar is below its target and the
          // level is below its cap.
          if ((barMaxB > 0) && (barValueC < keyNum3) && (keyCancel < 5))
          {
            barValueC += 1;
            barMaxB -= 1;
          }
          // The level-up check runs on every press, even when no point was spent, so the cap test
          // here is what stops repeat rewards once the bar is left full.
          if ((barValueC != keyNum3) || (keyCancel >= 5)) {
            break label603;
          }
          keyCancel += 1;
          // The bar resets only below the cap. With a cap of 5, the fifth fill leaves barValueC at
          // keyNum3, so the bar shows full and the test at 173 blocks further spending.
          if (keyCancel < 5) {
            barValueC = 0;
          }
          barValueA += 50;
          this.flashA = true;
          this.animTick = 0;
          return;
        case 1: 
          if ((barMaxB > 0) && (barValueD < keyNum5) && (bonus < 5))
          {
            barValueD += 1;
            barMaxB -= 1;
          }
          if ((barValueD != keyNum5) || (bonus >= 5)) {
            break label603;
          }
          bonus += 1;
          if (bonus < 5) {
            barValueD = 0;
          }
          barMaxA += 100;
          this.flashB = true;
          this.animTick = 0;
          return;
        case 2: 
          if ((barMaxB > 0) && (barValueE < keyNum7) && (combo2 < 3))
          {
            barValueE += 1;
            barMaxB -= 1;
          }
          if ((barValueE != keyNum7) || (combo2 >= 3)) {
            break label603;
          }
          combo2 += 1;
          if (combo2 < 3) {
            barValueE = 0;
          }
          baseSpeed += 5;
          this.flashC = true;
          this.animTick = 0;
          return;
        case 3: 
          if ((barMaxB > 0) && (barValueF < keyNum9) && (armorLevel < 3))
          {
            barValueF += 1;
            barMaxB -= 1;
          }
          if ((barValueF != keyNum9) || (armorLevel >= 3)) {
            break label603;
          }
          armorLevel += 1;
          if (armorLevel < 3) {
            barValueF = 0;
          }
          baseJump += 5;
          this.flashD = true;
          this.animTick = 0;
          return;
        case 4: 
          // Both halves need canSkill and flagG, so dragging makes no difference here. Row 4 uses
          // the G bar in that case, the H bar when canSkill and dragging hold without flagG, and
          // nothing otherwise.
          if (((this.canSkill) && (!this.dragging) && (this.flagG)) || ((this.canSkill) && (this.dragging) && (this.flagG)))
          {
            if ((barMaxB > 0) && (barValueG < fourStageTarget) && (comboTimer < 3))
            {
              barValueG += 1;
              barMaxB -= 1;
            }
            if ((barValueG != fourStageTarget) || (comboTimer >= 3)) {
              break label603;
            }
            comboTimer += 1;
            if (comboTimer < 3) {
              barValueG = 0;
            }
            fifthScore += 15;
            difficulty += 25;
            this.flashE = true;
            this.animTick = 0;
            return;
          }
          if ((this.canSkill) && (this.dragging) && (!this.flagG))
          {
            // This is the same H-bar rule as row 5, with the same cap of 3.
            if ((barMaxB > 0) && (barValueH < fiveStageTarget) && (fiveStagesCleared < 3))
            {
              barValueH += 1;
              barMaxB -= 1;
            }
            if ((barValueH == fiveStageTarget) && (fiveStagesCleared < 3))
            {
              fiveStagesCleared += 1;
              if (fiveStagesCleared < 3) {
                barValueH = 0;
              }
              bombs += 25;
              hintCount += 25;
              this.fiveStageDone = true;
              this.animTick = 0;
              return;
            }
          }
          break;
        case 5: 
          // Unlike the other rows this one does not return, but control reaches the same end of
          // the switch.
          if ((barMaxB > 0) && (barValueH < fiveStageTarget) && (fiveStagesCleared < 3))
          {
            barValueH += 1;
            barMaxB -= 1;
          }
          if ((barValueH == fiveStageTarget) && (fiveStagesCleared < 3))
          {
            fiveStagesCleared += 1;
            if (fiveStagesCleared < 3) {
              barValueH = 0;
            }
            bombs += 25;
            hintCount += 25;
            this.fiveStageDone = true;
            this.animTick = 0;
          }
          break;
        }
        break;
      }
      break;
    }
  }
}
