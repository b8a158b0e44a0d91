package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu and overlay canvas for a 240x320 screen. handleKey moves menuState between the main menu
 * (5) and pages 0-3, and drawScene draws whichever page menuState selects.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Confirming main-menu entry 4 leaves this at 4. Neither handleKey's page switch nor drawScene
   * has a case for 4.
   */
  private byte menuState = 5;  // 0-3 为子页面，5 为主菜单
  public static int currentScene;           // 当前场景

  public static byte difficulty;

  public int blinkFrame2;
  private int battleTimer;

  public int cameraX;
  public int cameraY;
  public int pageIndex;
  public int selectedIndex;

  public int blinkCounter;
  public boolean paused;

  public short[] frameLimits;

  public byte level;
  public byte armorType;
  public byte accessoryType;
  public String dialogText = null;
  public byte cameraMode;     // 任务提示中选中的关卡（从1起）
  public Actor player;
  public PlayerActor gameData;
  public ResourceLoader soundPlayer;

  public Image[] tileImages = new Image[18];   // 主菜单条目图片
  public Image[] arrowImages = new Image[2];     // 底部左右软键图片

  // 背景资源
  public Image background;   // 背景图片
  public Image[] uiImages = new Image[14];// 界面元素图片

  public int defenseValue;     // 页面2中的子面板（0/1）
  public int dodgeChance;    // 结算面板水平偏移
  public int comboCount;    // 结算面板标题垂直偏移
  // 背景动画相关
  public byte[] bgScrollTable; //背景图滚动表
  public byte bgScrollIndex;  //滚动表索引

  public byte[] hintIds;       // 各关卡评分
  public short[] coinValues;    // 各关卡金币数

  public String[] infoLabels;         // 任务提示标签文字
  public int infoPage;   // 任务描述滚动偏移
  public boolean actionPending;   // 待触发操作标志
  public byte actionResult;        // 操作结果（0成功/1道具不足/2已满）
  public int autoUseIndex;   // 循环索引（0-3）
  public boolean cycleActive;   // 循环索引小于3时为真
  public byte[] skillLevels;    // 各项等级

  public int[] equipBonus;     // 各项加点

  public String[] rankTitles;         // 评分名称

  private void drawStatusPanel2(Graphics g) {
    ImageDraw.resetClip(g);
    // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER. dodgeChance and comboCount shift the whole
    // panel so it can slide in.
    g.drawImage(uiImages[11], (240 - uiImages[11].getWidth()) / 2 + dodgeChance + 10, 110, 20);
    g.drawImage(uiImages[12], 120, 64 - comboCount, 17);
    // 用时（以十分之一秒计）换算为分秒
    int totalSeconds = BattleScreen.elapsedTicks / 10;
    // For example, elapsedTicks 1234 gives 123 s, which is 2 min 3 s.
    int timeMinutes = totalSeconds / 60;
    int timeSeconds = totalSeconds % 60;
    // Row 1 (y 150) holds the minutes, which is why the "分"/"秒" labels and the seconds value are
    // drawn at y 152-153 beside it.
    int[] values = new int[]{BattleScreen.hitCount, timeMinutes, BattleScreen.killCount};
    g.setColor(9123364);
    int i = 0;
    while (i < values.length) {
      drawOutlinedText(g, new StringBuffer("X  ").append(values[i]).toString(), 125 + dodgeChance, 132 + i * 18, 20, 15067600, 15212544);
      i++;
    }
    drawOutlinedText(g, "分", 160 + dodgeChance, 152, 20, 15067600, 15212544);
    drawOutlinedText(g, "秒", 193 + dodgeChance, 152, 20, 15067600, 15212544);
    // reachedStage must be at least 1, or this index is -1.
    drawOutlinedText(g, new StringBuffer("金币  X ").append(coinValues[BattleScreen.reachedStage - 1]).toString(), 132 + dodgeChance, 187, 20, 15067600, 15212544);
    // 绘制秒数值
    drawOutlinedText(g, new StringBuffer().append(timeSeconds).toString(), 175 + dodgeChance, 153, 20, 15067600, 15212544);
    // 评分：每240秒降一级，最多降4级
    int ratingDrop = totalSeconds / 240;
    if (ratingDrop >= 4) ratingDrop = 4;
    // This runs on every repaint, so the stored rating tracks the live time. It is written under
    // stage while the coins are read under reachedStage.
    hintIds[BattleScreen.stage - 1] = (byte) (4 - ratingDrop);
    // uiImages[13] is a strip of five equal-height rows. Rating r uses row r.
    ImageDraw.drawRegion(g, 0, (4 - ratingDrop) * (uiImages[13].getHeight() / 5), uiImages[13].getWidth(), uiImages[13].getHeight() / 5, 134 + dodgeChance, 210, 0, uiImages[13]);
  }

  // 背景图绘制（滚动）
  private void drawBackground(Graphics g) {
    ImageDraw.resetClip(g);
    advanceFrame();
    g.drawImage(uiImages[0], 0, -30 + bgScrollTable[bgScrollIndex], 20);
    // The same image is drawn four times with transform arguments 0-3 in a 2x2 layout. The top
    // pair moves with the scroll table and the bottom pair (285 - offset) moves the opposite way.
    ImageDraw.drawRegion(g, 0, 0, uiImages[0].getWidth(), uiImages[0].getHeight(), uiImages[0].getWidth(), -30 + bgScrollTable[bgScrollIndex], 1, uiImages[0]);
    ImageDraw.drawRegion(g, 0, 0, uiImages[0].getWidth(), uiImages[0].getHeight(), 0, 285 - bgScrollTable[bgScrollIndex], 2, uiImages[0]);
    ImageDraw.drawRegion(g, 0, 0, uiImages[0].getWidth(), uiImages[0].getHeight(), uiImages[0].getWidth(), 285 - bgScrollTable[bgScrollIndex], 3, uiImages[0]);
    ImageDraw.resetClip(g);
  }

  // 任务提示面板绘制
  private void drawTaskTip(Graphics g) {
    // Progress marker only. It is printed by the catch block to show how far the frame got before
    // an exception. The exception is swallowed, so a failing frame is simply left partly drawn.
    int i = 0;
    try {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      ImageDraw.resetClip(g);
      g.drawImage(background, 0, 0, 20);
      ImageDraw.resetClip(g);
      g.setColor(7044467);
      g.fillRect(30, 36, 180, 148);
      // 绘制四角底图
      ImageDraw.drawRegion(g, 0, 0, 98, uiImages[3].getHeight(), 22, 28, 0, uiImages[3]);
      ImageDraw.drawRegion(g, 0, 0, 98, uiImages[3].getHeight(), 120, 28, 1, uiImages[3]);
      ImageDraw.drawRegion(g, 0, 0, 98, uiImages[3].getHeight(), 22, 160, 2, uiImages[3]);
      ImageDraw.drawRegion(g, 0, 0, 98, uiImages[3].getHeight(), 120, 160, 3, uiImages[3]);
      // 绘制标题背景
      ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120 - uiImages[5].getWidth(), 16, 0, uiImages[5]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 16, 1, uiImages[5]);
      ImageDraw.resetClip(g);
      g.drawImage(uiImages[10], 120, 21, 17);
      ImageDraw.drawRegion(g, 0, 0, uiImages[6].getWidth(), uiImages[6].getHeight(), 30, 180, 0, uiImages[6]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[7].getWidth(), uiImages[7].getHeight(), 30, 176, 0, uiImages[7]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[7].getWidth(), uiImages[7].getHeight(), 120, 176, 1, uiImages[7]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[8].getWidth(), 49, 39, 58, 0, uiImages[8]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[8].getWidth(), 49, 120, 58, 1, uiImages[8]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[8].getWidth(), 49, 39, 107, 2, uiImages[8]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[8].getWidth(), 49, 120, 107, 3, uiImages[8]);
      i = 1;
      // 滚动背景
      drawBackground(g);
      // 阶段清单背景
      for (int j = 0; j < 4; j++) {
        ImageDraw.drawRegion(g, 15, 24, 80, 18, 44, 69 + j * 20, 0, uiImages[4]);
        ImageDraw.drawRegion(g, 15, 24, 76, 18, 120, 69 + j * 20, 1, uiImages[4]);
      }
      i = 2;
      // 已开启关卡名称
      for (int j = 1; j < 5; j++) {
        // Stages are listed four per page and stageStates is indexed from 1 by stage number. For
        // example, cameraMode 6 gives page base 4 and checks stages 5-8. A value of -1 means
        // locked, and locked names are not drawn.
        if (BattleScreen.stageStates[j + (cameraMode - 1) / 4 * 4] != -1) {
          // uiImages[9] holds one 14-px-high name row per stage, with stage n at y 14*(n-1).
          ImageDraw.drawRegion(g, 0, 14 * (j - 1 + (cameraMode - 1) / 4 * 4), uiImages[9].getWidth(), 14, 46, 71 + (j - 1) * 20, 0, uiImages[9]);
        }
      }
      // 当前阶段标记
      ImageDraw.drawRegion(g, 0, 0, uiImages[4].getWidth(), 24, 24, 66 + (cameraMode - 1) % 4 * 20, 0, uiImages[4]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[4].getWidth(), 24, 120, 66 + (cameraMode - 1) % 4 * 20, 1, uiImages[4]);
      i = 3;
      // The selected name is drawn again after the highlight so it stays visible on top of it.
      ImageDraw.drawRegion(g, 0, 14 * (cameraMode - 1), uiImages[9].getWidth(), 14, 46, 71 + (cameraMode - 1) % 4 * 20, 0, uiImages[9]);
      // 绘制上下翻页
      if (cameraMode > 1) {
        paintPrimaryAnim(g, 3, 113, 50);
      }
      if (cameraMode < BattleScreen.reachedStage) {
        paintPrimaryAnim(g, 2, 113, 150);
      }
      ImageDraw.resetClip(g);
      // 绘制文字
      drawOutlinedText(g, infoLabels[0], 32, 187, 20, 15773712, 10288);
      drawOutlinedText(g, infoLabels[1], 128, 187, 20, 15773712, 10288);
      drawOutlinedText(g, infoLabels[2], 34, 218, 20, 15773712, 10288);
      i = 4;
      g.setColor(8958136);
      g.drawRect(72, 187, 53, 19);
      g.setColor(10288);
      g.drawLine(72, 187, 125, 187);
      i = 5;
      g.setColor(8958136);
      g.drawRect(168, 187, 38, 19);
      g.setColor(10288);
      g.drawLine(168, 187, 206, 187);
      ImageDraw.resetClip(g);
      // 开启状态
      if (BattleScreen.stageStates[cameraMode] == -1) {
        drawOutlinedText(g, "未开启", 72, 187, 20, 8962240, 10288);
      } else {
        drawOutlinedText(g, "已开启", 72, 187, 20, 8962240, 10288);
      }
      i = 6;
      // 评分
      if (BattleScreen.stageStates[cameraMode] != 1) {
        drawOutlinedText(g, "无", 171, 187, 20, 15773712, 10288);
      } else {
        // hintIds values are in 0..4 and must stay within rankTitles.
        drawOutlinedText(g, rankTitles[hintIds[cameraMode - 1]], 171, 187, 20, 15773712, 10288);
      }
      // 任务描述滚动框
      g.setColor(8958136);
      g.drawRect(70, 213, 119, 65);
      g.setColor(10288);
      g.drawLine(70, 213, 189, 213);
      // 任务描述文字
      g.setColor(16777215);
      // This clip keeps the scrolling description inside its box. drawPageArrows resets the clip
      // itself.
      g.setClip(0, 217, 240, 54);
      if (BattleScreen.stageStates[cameraMode] != -1) {
        for (int j = 0; j < ImageDraw.taskDescriptions[cameraMode - 1].length; j++) {
          g.drawString(ImageDraw.taskDescriptions[cameraMode - 1][j], 73, 228 + j * 20 - infoPage, 20);
        }
      }
      i = 7;
      // The offset runs from -50 to 150 at one pixel per frame, then wraps. At -50 the text starts
      // 50 px lower and scrolls up into view.
      if (infoPage < 150) {
        infoPage++;
      } else {
        infoPage = -50;
      }
      drawPageArrows(g, 1);
      return;
    } catch (Exception e) {
      System.out.println(new StringBuffer("   drawGameTaskTip er = ").append(e).append("    , debug = ").append(i).toString());
    }
  }

  // 底部左右软键图标
  public final void drawPageArrows(Graphics g, int side) {
    ImageDraw.resetClip(g);
    switch (side) {
      case 0:
        g.drawImage(arrowImages[0], 0, 320 - arrowImages[0].getHeight(), 20);
        g.drawImage(arrowImages[1], 240 - arrowImages[1].getWidth(), 320 - arrowImages[1].getHeight(), 20);
        return;
      case 1:
        g.drawImage(arrowImages[0], 0, 320 - arrowImages[0].getHeight(), 20);
        return;
      case 2:
        g.drawImage(arrowImages[1], 240 - arrowImages[1].getWidth(), 320 - arrowImages[1].getHeight(), 20);
    }
  }

  private void handleKey(int keyCode) {
    // The page switch below runs on the same key press afterwards. A key that changes menuState
    // here is therefore also handled by the page just entered.
    if (menuState == 5) {
      switch (keyCode) {
        case 1:
          // The main menu has five entries, 0-4, as drawn in drawScene.
          adjustIndex(0, 4, 1);
          System.out.println(new StringBuffer("verPoint上===========").append(selectedIndex).toString());
          break;
        case 2:
          // 菜单下移
          adjustIndex(0, 4, 2);
          System.out.println(new StringBuffer("verPoint下=============").append(selectedIndex).toString());
          break;
        case 16: // 确认
        case 4096:
          // 按选中项切换页面
          menuState = (byte) selectedIndex;
          currentScene = 0;
          switch (menuState) {
            case 0:
              menuState = 0;
              break;
            case 1:
              menuState = 1;
              selectedIndex = 0;
              defenseValue = 0;
              break;
            case 2:
              menuState = 2;
              selectedIndex = 0;
              defenseValue = 0;
              break;
            case 3:
              menuState = 3;
              break;
            case 4:
              soundPlayer.loadRoomImages(10, false);
              selectedIndex = 0;
              setMode((byte) 0);
              currentScene = 0;
              break;
          }
          break;
        case 8192:
          selectedIndex = 0;
          setMode((byte) 0);
          soundPlayer.loadRoomImages(10, false);
          currentScene = 0;
          break;
      }
    }
    switch (menuState) {
      case 0:
      case 3:
        switch (keyCode) {
          case 8192: // 返回主菜单
            menuState = 5;
            break;
        }
        return;
      case 1:
        switch (keyCode) {
          case 4: // 左
            decreaseOption(0, 1);
            return;
          case 8: // 右
            increaseOption(1, 0);
            break;
          case 8192: // 返回主菜单
            menuState = 5;
            return;
        }
        return;
      case 2:
        switch (keyCode) {
          case 4: // 左
            decreaseOption(0, 1);
            selectedIndex = 0;
            blinkFrame2 = 0;
            battleTimer = 0;
            break;
          case 8: // 右
            increaseOption(1, 0);
            selectedIndex = 0;
            blinkFrame2 = 0;
            battleTimer = 0;
            break;
          case 8192: // 返回主菜单
            menuState = 5;
            defenseValue = 0;
            selectedIndex = 0;
            break;
        }

        // 子菜单逻辑
        if (defenseValue == 0) {
          switch (keyCode) {
            case 1:
              adjustIndex(0, 5, 1);
              break;
            case 2:
              adjustIndex(0, 5, 2);
              break;
          }
          // Each confirm spends 2 from property 20 and adds 2 to the selected slot, only while
          // that slot's level is below 2. Property 20 never goes negative.
          if (isKeyPressed(16) && gameData.properties[20].value - 2 >= 0 && skillLevels[selectedIndex] < 2) {
            gameData.properties[20].value -= 2;
            equipBonus[selectedIndex] += 2;
          }
        }
        if (defenseValue == 1) {
          switch (keyCode) {
            case 1:
             adjustIndex(0, 3, 1);
              break;
            case 2:
             adjustIndex(0, 3, 2);
              break;
            case 16:
            case 4096:
              // While actionPending is set, confirm is ignored, so only one item use is reported
              // at a time.
              if (!actionPending)
              switch (selectedIndex) {
              // actionResult is 0 when used, 1 when no item is left, and 2 when the stat is
              // already full. The item is consumed only in case 0.
              case 0:
                if (player.properties[0].value < player.properties[0].max) {
                 if (player.properties[21].value > 0) {
                   player.properties[21].value--;
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 0;
                   // Restores a third of the maximum, capped at the maximum. For example, with max
                   // 100 and value 80, 80 + 33 exceeds 100, so the value is set to 100.
                   if (player.properties[0].value + player.properties[0].max / 3 <= player.properties[0].max) {
                     player.properties[0].value += player.properties[0].max / 3;
                   } else {
                     player.properties[0].value = player.properties[0].max;
                   }
                 } else {
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 blinkFrame2 = 0;
                 actionResult = 2;
                }
                break;
              case 1:
                if (player.properties[1].value < player.properties[1].max) {
                 if (player.properties[22].value > 0) {
                   player.properties[22].value--;
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 0;
                   if (player.properties[1].value + player.properties[1].max / 3 <= player.properties[1].max) {
                     player.properties[1].value += player.properties[1].max / 3;
                   } else {
                     player.properties[1].value = player.properties[1].max;
                   }
                 } else {
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 blinkFrame2 = 0;
                 actionResult = 2;
                }
                break;
              case 2:
                // Items 23 and 24 refill the stat to its maximum instead of adding a third.
                if (player.properties[0].value < player.properties[0].max) {
                 if (player.properties[23].value > 0) {
                   player.properties[23].value--;
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 0;
                   if (player.properties[0].value <= player.properties[0].max) {
                     player.properties[0].value = player.properties[0].max;
                   }
                 } else {
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 blinkFrame2 = 0;
                 actionResult = 2;
                }
                break;
              case 3:
                if (player.properties[1].value < player.properties[1].max) {
                 if (player.properties[24].value > 0) {
                   player.properties[24].value--;
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 0;
                   if (player.properties[1].value <= player.properties[1].max) {
                     player.properties[1].value = player.properties[1].max;
                   }
                 } else {
                   actionPending = true;
                   blinkFrame2 = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 blinkFrame2 = 0;
                 actionResult = 2;
                }
                break;
            }
              break;
            case 32:
              int nextIndex;
              // Cycles 0, 1, 2, 3, 0. cycleActive is true for 0-2 and false at 3.
              if (autoUseIndex != 3) {
                nextIndex = autoUseIndex + 1;
              } else {
                nextIndex = 0;
              }
              autoUseIndex = nextIndex;
              if (autoUseIndex >= 3) {
                cycleActive = false;
              } else {
                cycleActive = true;
              }
              break;
          }
        }
        break;
    }
  }

  private void drawScene(Graphics gameGraphics) {
    // The full-screen clip is restored first because the page painters leave narrower clips set.
    gameGraphics.setClip(0, 0, 240, 320);
    switch (menuState) {
      case 0:
        drawBackground2(gameGraphics);
        paintActorInfo(gameGraphics);
        return;
      case 1:
        drawBackground2(gameGraphics);
        paintLevelInfo(gameGraphics);
        return;
      case 2:
        drawBackground2(gameGraphics);
        paintMainPanel(gameGraphics);
        return;
      case 3:
        drawBackground2(gameGraphics);
        paintTextList(gameGraphics);
        break;
      case 5:
        // 主菜单画面
        int i = 0;
        for (; i < 5; i++) {
          ImageDraw.drawRegion(gameGraphics, 0, 32, 186, 32, 27, 60 + i * 48, 0, tileImages[0]);
          ImageDraw.drawRegion(gameGraphics, 0, i * 17, 80, 17, 80, 68 + i * 48, 0, tileImages[1]);
        }
        // The selected entry is redrawn using the highlighted frame at y 0 of tileImages[0].
        // Normal frames use y 32.
        ImageDraw.drawRegion(gameGraphics, 0, 0, 194, 32, 27, 60 + selectedIndex * 48, 0, tileImages[0]);
        // Highlighted labels sit after the five normal 17-px labels, so they start at y 85 (5 ×
        // 17).
        ImageDraw.drawRegion(gameGraphics, 0, 85 + selectedIndex * 17, 80, 17, 80, 68 + selectedIndex * 48, 0, tileImages[1]);
        return;
    }
  }
}
