package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  private byte mode = 4;
  private byte menuState = 5;
  public static int currentScene;
  public int curPageTimer;
  private int[] hitBox = new int[4];
  /**
   * Ten rows of kind, index and sort key, filled by spawnSlots.
   */
  public int[][] actionTable = new int[10][3];
  private int shakeTimer;
  private int fadeAlpha;
  private int frameCounter;
  public int blinkFrame2;
  private int battleTimer;
  public int cameraX;
  public int cameraY;
  public int pageIndex;
  public int selectedIndex;
  public short[] hudValues = { 80, 160, 320 };
  public short lastTarget = -1;
  private short menuY = 320;
  private short menuStep = 2;
  public short mapRows;
  public short mapCols;
  private byte dialogPage;
  private byte demoIndex = -1;
  private byte chapterIndex;
  private byte lastParam;
  public byte lastAction = -1;
  public static byte gameState = -1;
  public byte entryIndex = -1;
  public byte gameState2;
  public byte appState;
  public byte cameraMode;
  public static boolean fastLoad = false;
  public boolean dialogOpen = false;
  public boolean hasSavedGame = false;
  public boolean dirty;
  public boolean inBattle = false;
  public Actor[] actors;
  public Actor player;
  public Actor partner;
  public PlayerActor gameData;
  public Boss[] items;
  public Npc[] npcs;
  public EventQueue eventQueue;
  public ResourceLoader soundPlayer;
  public Effect[] effects = new Effect[20];
  public Bullet[] bullets = new Bullet[10];
  public Bullet[] particles = new Bullet[40];
  public Candle[] boxes;
  public Candle[] buttons;
  public Candle[] barriers;
  public int frameIndex;
  /**
   * Also the full length in pixels of the progress bars.
   */
  public int groundY = 118;
  public Bonus[] doors;
  public Bonus[] decorLayers;
  public Item[] blocks = new Item[20];
  public AudioManager audioManager;
  public UpgradeScreen spriteSheet;
  public Item[] inventory;
  public Image background;
  public byte[] keyStates = new byte[3];
  public int[] experience = new int[3];
  public byte[] prevKeyStates = new byte[3];
  public int[] prevKeyTimes = new int[3];
  public static boolean gameStarted = false;
  public byte defaultCommand = 1;
  public int attackRange;
  public int defenseValue;
  public int hitCount;
  public int critChance;
  public int dodgeChance;
  public int comboCount;
  public byte[] bgScrollTable;
  public byte bgScrollIndex;
  public int blinkFrame;
  public int hitCount2;
  public byte[] itemCounts;
  public int bufferPos;
  public boolean flashDone;
  public short[] damageTable;
  public short[] animFrames2;
  public byte animIndex;
  public short baseHp;
  public byte fadeStep;
  public boolean fadeDone;
  public int demoDelay;
  public boolean active;
  public Item[] missiles;
  public int infoPage;
  public int[] autoUseThresholds;
  public int autoUseIndex;
  public boolean cycleActive;
  public byte[] skillLevels;
  public int[] equipBonus;
  public static int gameTicks = 0;
  
  private void runMenuInput(int paramInt)
  {
    try
    {
      switch (pageIndex)
      {
      case 0: 
        // hitCount doubles as a progress marker printed by the catch below.
        hitCount = 5;
        applyStepCode(0);
        
        break;
      }
      switch (chapterIndex)
      {
      case 0: 
        if (mode == 4)
        {
          switch (currentScene)
          {
          case 16: 
          case 4096: 
            mode = (byte)selectedIndex;
            // Clearing the key lets the mode switch below run in this same call without seeing the
            // confirm or back key again.
            currentScene = 0;
            if (mode != 1) {
              break;
            }
            // Entering mode 1 sets attackRange from dialogOpen: 0 when it is true, 1 when it is
            // false.
            attackRange = dialogOpen ? 0 : 1;
            
            break;
          case 1: 
            adjustIndex(0, 3, 1);
            
            break;
          case 2: 
            adjustIndex(0, 3, 2);
            
            break;
          case 8192: 
            soundPlayer.loadRoomImages(7, false);
            selectedIndex = 0;
            setMode((byte)0);
            currentScene = 0;
          }
        }
        switch (mode)
        {
        case 0: 
          hitCount = 10;
          soundPlayer.loadRoomImages(7, false);
          mode = 4;
          setMode((byte)0);
          
          break;
        case 1: 
          hitCount = 11;
          mode = 1;
          switch (currentScene)
          {
          case 1: 
            decreaseSelection(1, 0);
            // attackRange 0 starts music only while dialogOpen is false; 1 stops it only while
            // dialogOpen is true.
            switch (attackRange)
            {
            case 0: 
              if (!dialogOpen) {
                soundPlayer.playMusic();
              }
              break;
            case 1: 
              if (dialogOpen) {
                soundPlayer.stopMusic(true);
              }
              break;
            }
            break;
          case 2: 
            increaseSelection(1, 0);
            switch (attackRange)
            {
            case 0: 
              if (!dialogOpen) {
                soundPlayer.playMusic();
              }
              break;
            case 1: 
              if (dialogOpen) {
                soundPlayer.stopMusic(true);
              }
              break;
            }
            break;
          case 8192: 
            setTransition(0, 1);
            mode = 4;
            attackRange = 0;
            currentScene = 0;
          }
          break;
        case 2: 
          mode = 2;
          switch (currentScene)
          {
          case 4: 
            decreaseOption(0, 3);
            
            break;
          case 8: 
            increaseOption(3, 0);
            
            break;
          case 8192: 
            setTransition(0, 2);
            mode = 4;
            defenseValue = 0;
          }
          break;
        case 3: 
          setMode((byte)31);
          
          break;
        }
        break;
      }
    }
    catch (Exception localException)
    {
      System.out.println("inputGameMenu = ex = " + localException);
      System.out.println("debug============" + hitCount);
    }
  }
  
  private void moveMenuCursor(int paramInt)
  {
    byte b;
    switch (paramInt)
    {
    case 16: 
    case 4096: 
      // A slot is taken only if its stageStates entry is not -1; cameraMode runs from 1 to
      // BattleScreen.count.
      if (BattleScreen.stageStates[cameraMode] != -1)
      {
        BattleScreen.stage = cameraMode;
        setMode((byte)0);
        soundPlayer.loadRoomImages(12, false);
      }
      break;
    case 2: 
      // wraps from the last entry back to the first
      if (cameraMode == (byte)BattleScreen.count)
      {
        b = 1;
      }
      else
      {
        b = (byte)(cameraMode + 1);
      }
      cameraMode = b;
      infoPage = 0;
      
      break;
    case 1: 
      // wraps from the first entry to the last
      if (cameraMode == 1)
      {
        b = (byte)BattleScreen.count;
      }
      else
      {
        b = (byte)(cameraMode - 1);
      }
      cameraMode = b;
      infoPage = 0;
      
      break;
    }
  }
  
  public final void adjustIndex(int paramInt1, int paramInt2, int paramInt3)
  {
    switch (paramInt3)
    {
    // Cases 1 and 2 clamp selectedIndex to [paramInt1, paramInt2]. Cases 4 and 8 wrap pageIndex,
    // so stepping down from paramInt1 lands on paramInt2.
    case 1: 
      selectedIndex = (selectedIndex > paramInt1 ? selectedIndex - 1 : paramInt1);
      
      break;
    case 2: 
      selectedIndex = (selectedIndex < paramInt2 ? selectedIndex + 1 : paramInt2);
      
      break;
    case 4: 
      pageIndex = (pageIndex > paramInt1 ? pageIndex - 1 : paramInt2);
      
      break;
    case 8: 
      pageIndex = (pageIndex < paramInt2 ? pageIndex + 1 : paramInt1);
    }
  }
  
  private void decreaseOption(int paramInt1, int paramInt2)
  {
    // With (0, 3) this cycles 0, 3, 2, 1, 0.
    defenseValue = (defenseValue != paramInt1 ? defenseValue - 1 : paramInt2);
  }
  
  private void increaseOption(int paramInt1, int paramInt2)
  {
    // With (3, 0) this cycles 0, 1, 2, 3, 0.
    defenseValue = (defenseValue != paramInt1 ? defenseValue + 1 : paramInt2);
  }
  
  private void decreaseSelection(int paramInt1, int paramInt2)
  {
    // With (1, 0) attackRange toggles between 0 and 1.
    attackRange = (attackRange != paramInt2 ? attackRange - 1 : paramInt1);
  }
  
  private void increaseSelection(int paramInt1, int paramInt2)
  {
    // With (1, 0) attackRange toggles between 0 and 1.
    attackRange = (attackRange != paramInt1 ? attackRange + 1 : paramInt2);
  }
  
  private void handleMenuKey(int paramInt)
  {
    switch (paramInt)
    {
    case 1024: 
      setMode((byte)30);
      
      break;
    case 4096: 
      setMode((byte)7);
      pageIndex = 0;
      selectedIndex = 0;
      bgScrollIndex = 0;
      keyReleased(0);
      
      break;
    case 8192: 
      setMode((byte)10);
      pageIndex = 0;
      selectedIndex = 0;
      menuState = 5;
      bgScrollIndex = 0;
      keyReleased(0);
      
      break;
    }
  }
  
  public final void drawSeparators(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // Draws a three-line border above and below a filled band of height paramInt2. For y 100 and
    // height 20, the border rows are 100 to 102 and 123 to 125, and the fill covers 103 to 122.
    paramGraphics.setClip(0, 0, 240, 320);
    paramGraphics.setColor(13549893);
    paramGraphics.drawLine(0, paramInt1, 240, paramInt1);
    paramGraphics.setColor(0);
    paramGraphics.drawLine(0, paramInt1 + 1, 240, paramInt1 + 1);
    paramGraphics.setColor(13549893);
    paramGraphics.drawLine(0, paramInt1 + 2, 240, paramInt1 + 2);
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, paramInt1 + 3, 240, paramInt2);
    paramGraphics.setColor(13549893);
    paramGraphics.drawLine(0, paramInt1 + paramInt2 + 3, 240, paramInt1 + paramInt2 + 3);
    paramGraphics.setColor(0);
    paramGraphics.drawLine(0, paramInt1 + paramInt2 + 4, 240, paramInt1 + paramInt2 + 4);
    paramGraphics.setColor(13549893);
    paramGraphics.drawLine(0, paramInt1 + paramInt2 + 5, 240, paramInt1 + paramInt2 + 5);
    paramGraphics.setClip(0, 0, 240, 320);
  }
  
  public final void drawBackdrop2(Graphics paramGraphics)
  {
    ImageDraw.resetClip(paramGraphics);
    paramGraphics.drawImage(background, 0, 0, 20);
    paramGraphics.setColor(7044467);
    paramGraphics.fillRect(30, 36, 180, 249);
    ImageDraw.resetClip(paramGraphics);
    drawBackground2(paramGraphics);
  }
  
  public final void createPlayer()
  {
    try
    {
      if (!inBattle)
      {
        gameData = new PlayerActor();
      }
      else
      {
        gameData = new PlayerActor();
        soundPlayer.loadPerson(gameData);
        soundPlayer.loadPoint(gameData);
        System.out.println("       player.x  =  " + gameData.posX);
      }
    }
    catch (Exception localException)
    {
      System.out.println("createData error = " + localException);
    }
  }
  
  private void updateEntities()
  {
    updateAll(decorLayers);
    updateAll(doors);
    updateAll(actors);
    updateAll(effects);
    tickEffects();
    // The post-increment means dirty is raised every demoDelay + 2 calls; with demoDelay 3 that is
    // every fifth call.
    if (blinkFrame2++ > demoDelay)
    {
      dirty = true;
      blinkFrame2 = 0;
    }
  }
  
  private void updateAll(Sprite[] paramArrayOfSprite)
  {
    if (paramArrayOfSprite == null) {
      return;
    }
    for (int i = 0; i < paramArrayOfSprite.length; i++) {
      if ((paramArrayOfSprite[i] != null) && (paramArrayOfSprite[i].alive)) {
        paramArrayOfSprite[i].update();
      }
    }
  }
  
  private void regenerateStats()
  {
    if (cycleActive)
    {
      // The percentage is applied after max/100 truncates, so a max under 100 gives a threshold of
      // 0. For example, max 250 at 30 percent gives 30 * 2 = 60.
      if (player.properties[0].value <= autoUseThresholds[autoUseIndex] * (player.properties[0].max / 100)) {
        // The stock in property 21 is spent before 23; 21 restores a third of max, capped at max,
        // while 23 always fills to max.
        if (player.properties[21].value > 0)
        {
          player.properties[21].value--;
          if (player.properties[0].value + player.properties[0].max / 3 <= player.properties[0].max)
          {
            player.properties[0].value += player.properties[0].max / 3;
          }
          else
          {
            player.properties[0].value = player.properties[0].max;
          }
        }
        else if (player.properties[23].value > 0)
        {
          player.properties[23].value--;
          if (player.properties[0].value <= player.properties[0].max) {
            player.properties[0].value = player.properties[0].max;
          }
        }
      }
      // Same rule for property 1, spending 22 before 24.
      if (player.properties[1].value <= autoUseThresholds[autoUseIndex] * (player.properties[1].max / 100)) {
        if (player.properties[22].value > 0)
        {
          player.properties[22].value--;
          if (player.properties[1].value + player.properties[1].max / 3 <= player.properties[1].max)
          {
            player.properties[1].value += player.properties[1].max / 3;
          }
          else
          {
            player.properties[1].value = player.properties[1].max;
          }
        }
        else if (player.properties[24].value > 0)
        {
          player.properties[24].value--;
          if (player.properties[1].value <= player.properties[1].max) {
            player.properties[1].value = player.properties[1].max;
          }
        }
      }
    }
  }
  
  private void updateState()
  {
    try
    {
      switch (appState)
      {
      case 9: 
        switch (gameState2)
        {
        case 4: 
          // The numeric markers serve the same purpose; a throw skips every group after it for
          // this tick.
          int i = 0;
          try
          {
            i = 1;
            updateAll(actors);
            i = 4;
            updateCamera();
            i = 5;
            updateAll(bullets);
            updateAll(particles);
            i = 53;
            updateAll(missiles);
            i = 54;
            updateAll(effects);
            i = 56;
            updateAll(items);
            i = 6;
            updateAll(npcs);
            updateAll(blocks);
            tickEffects();
            clearPendingEvent();
            updateAll(boxes);
            updateAll(decorLayers);
            
            eventQueue.flush();
          }
          catch (Exception localException2)
          {
            System.out.println("updatedemoex " + localException2 + " debug " + i);
          }
          break;
        case 9: 
          updateEntities();
          updateAll(effects);
          updateAll(blocks);
          updateDemo();
          
          break;
        case 5: 
          updateAll(npcs);
          updateAll(actors);
          updateAll(boxes);
          break;
        case 0: 
          updateGaming();
          
          eventQueue.flush();
          
          break;
        case 8: 
          updateAll(effects);
          updateDemo();
          
          break;
        case 15: 
          tickIdle();
          
          break;
        case 23: 
        case 25: 
          updateTimedEvent();
          
          break;
        case 7: 
          updateKeyEffect(chapterIndex);
          
          break;
        case 24: 
          advanceProgress();
          
          break;
        case 1: 
          updateSlide();
          
          break;
        case 3: 
          advanceAfterIdle();
          updateAll(npcs);
          updateAll(actors);
          updateAll(boxes);
          
          break;
        case 10: 
          updateUpgrade();
          
          break;
        case 16: 
          break;
        case 12: 
          break;
        case 20: 
          spriteSheet.updateArmLevel();
          
          break;
        case 21: 
          spriteSheet.updateEquipLevel();
          
          break;
        case 14: 
          audioManager.update();
          
          break;
        case 22: 
          break;
        case 28: 
          break;
        }
        break;
      case 10: 
        updateIntro();
        
        break;
      case 18: 
        updateEffects();
        
        break;
      case 0: 
        checkStart();
        
        break;
      case 15: 
        updateLoading();
        
        break;
      case 3: 
        updateGameOver();
      }
    }
    catch (Exception localException1)
    {
      System.out.println("update error = " + localException1 + "state " + appState + "gameState= " + gameState2);
    }
  }
  
  public final void tickIdle()
  {
    critChance += 1;
    // dodgeChance is drained by 5 first; comboCount starts dropping only once dodgeChance is
    // negative.
    if (dodgeChance >= 0) {
      dodgeChance -= 5;
    } else if (comboCount >= 0) {
      comboCount -= 5;
    }
  }
  
  public final void advanceProgress()
  {
    int i;
    if (selectedIndex == 0)
    {
      // Each level needs 200 more points than the one before. The bar is scaled to groundY pixels,
      // so level 0 with 100 points gives 118 * 100 / 200 = 59.
      i = (keyStates[PlayerActor.skillIndex] + 1) * 200;
      frameIndex = (groundY * experience[PlayerActor.skillIndex] / i);
      if (frameIndex >= groundY) {
        // The level caps at 2; the points reset only when a level is actually gained.
        if (keyStates[PlayerActor.skillIndex] < 2)
        {
          keyStates[PlayerActor.skillIndex] += 1;
          experience[PlayerActor.skillIndex] = 0;
        }
        else
        {
          keyStates[PlayerActor.skillIndex] = 2;
        }
      }
    }
    else
    {
      // Same as the A slot, but each level costs 100 points.
      i = (prevKeyStates[PlayerActor.abilityIndex] + 1) * 100;
      frameIndex = (groundY * prevKeyTimes[PlayerActor.abilityIndex] / i);
      if (frameIndex >= groundY) {
        if (prevKeyStates[PlayerActor.abilityIndex] < 2)
        {
          prevKeyStates[PlayerActor.abilityIndex] += 1;
          prevKeyTimes[PlayerActor.abilityIndex] = 0;
        }
        else
        {
          prevKeyStates[PlayerActor.abilityIndex] = 2;
        }
      }
    }
  }
  
  public final void advanceFrame()
  {
    // Stops on the last table entry instead of wrapping.
    if (bgScrollIndex < bgScrollTable.length - 1) {
      bgScrollIndex = ((byte)(bgScrollIndex + 1));
    }
  }
  
  private void updateTimedEvent()
  {
    // Fires on the 41st call. blinkFrame2 is shared with updateEntities, so either path can
    // restart the other's count.
    if (blinkFrame2++ >= 40)
    {
      blinkFrame2 = 0;
      setMode((byte)0);
    }
  }
  
  private void updateUpgrade()
  {
    int i;
    switch (menuState)
    {
    case 2: 
      if (defenseValue == 0)
      {
        // Same bar rule as advanceProgress at 100 points per level; this runs only while
        // menuState is 2 and defenseValue is 0.
        i = (skillLevels[selectedIndex] + 1) * 100;
        curPageTimer = (groundY * equipBonus[selectedIndex] / i);
        if (curPageTimer >= groundY) {
          if (skillLevels[selectedIndex] < 2)
          {
            skillLevels[selectedIndex] += 1;
            equipBonus[selectedIndex] = 0;
            // Slot 5 raises property 0's max by 50 times the new level, and slot 0 adds twice the
            // new level to property 4; the other slots only level up.
            if (selectedIndex == 5)
            {
              gameData.properties[0].max += 50 * skillLevels[selectedIndex];
            }
            else if (selectedIndex == 0)
            {
              gameData.getProperty(4, skillLevels[selectedIndex] * 2);
            }
          }
          else
          {
            skillLevels[selectedIndex] = 2;
          }
        }
      }
      break;
    }
  }
  
  private void updateKeyEffect(int paramInt)
  {
    switch (paramInt)
    {
    case 7: 
      advanceBlink();
      
      break;
    case 5: 
      break;
    }
  }
  
  private void advanceBlink()
  {
    // Cycles through seven frames, 0 to 6.
    if (blinkFrame < 6)
    {
      blinkFrame += 1;
    }
    else
    {
      blinkFrame = 0;
    }
  }
  
  public final boolean updateCamera2()
  {
    boolean bool = true;
    // Keeps the partner 120 px below the top of the view. If the map is under 320 px tall, the
    // upper clamp runs last and wins.
    cameraY = (partner.posY - 120);
    if (cameraY < 0) {
      cameraY = 0;
    }
    if (cameraY > mapRows * 16 - 320) {
      cameraY = (mapRows * 16 - 320);
    }
    // While lastTarget is 0 or more, one offset from row dialogPage shifts both camera and player
    // and the index counts down. The method returns true only once no offsets remain.
    if (lastTarget >= 0)
    {
      cameraY -= ImageDraw.stepOffsetsY[dialogPage][lastTarget];
      player.offsetX -= ImageDraw.stepOffsetsY[dialogPage][lastTarget];
      lastTarget = ((short)(lastTarget - 1));
      bool = false;
    }
    return bool;
  }
  
  public final void updateIntro()
  {
    hitCount2 += 1;
    // The intro leaves after 252 ticks. The four bars grow one at a time to 20 each, so all four
    // fill in 80 ticks.
    if (hitCount2 >= 252)
    {
      gameState = defaultCommand;
      setStage((byte)0, (byte)15);
    }
    if (itemCounts[0] < 20) {
      itemCounts[0] = ((byte)(itemCounts[0] + 1));
    } else if (itemCounts[1] < 20) {
      itemCounts[1] = ((byte)(itemCounts[1] + 1));
    } else if (itemCounts[2] < 20) {
      itemCounts[2] = ((byte)(itemCounts[2] + 1));
    } else if (itemCounts[3] < 20) {
      itemCounts[3] = ((byte)(itemCounts[3] + 1));
    }
  }
  
  public final void drawFlash(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    paramGraphics.setClip(0, 0, 240, 320);
    // Counts 1 through paramInt5 and then latches flashDone. Even ticks draw white and multiples
    // of 3 draw black; on tick 6 both draw and black, drawn second, is what shows.
    if (bufferPos < paramInt5)
    {
      bufferPos += 1;
    }
    else
    {
      bufferPos = 1;
      flashDone = true;
    }
    if (!flashDone)
    {
      if (bufferPos % 2 == 0)
      {
        paramGraphics.setColor(16777215);
        paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
      }
      if (bufferPos % 3 == 0)
      {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
      }
    }
  }
  
  public final void updateFade()
  {
    if (!fadeDone)
    {
      fadeStep = ((byte)(fadeStep + 1));
    }
    else
    {
      // Once the fade is done fadeStep stays 0; animIndex stops at the last frame.
      fadeStep = 0;
      if (animIndex < animFrames2.length - 1) {
        animIndex = ((byte)(animIndex + 1));
      }
    }
  }
  
  public final void updateGameOver()
  {
    updateFade();
    // The drop grows by one each tick as fadeStep increases. After fadeDone, damageTable[0] falls
    // by 10 a tick, then damageTable[1] by 20, and only then is active set.
    if (!fadeDone)
    {
      if (baseHp + fadeStep >= 0)
      {
        baseHp = ((short)(baseHp - fadeStep));
      }
      else
      {
        baseHp = 0;
        fadeDone = true;
      }
    }
    else if (damageTable[0] > 0)
    {
      damageTable[0] = ((short)(damageTable[0] - 10));
    }
    else if (damageTable[1] > 0)
    {
      damageTable[1] = ((short)(damageTable[1] - 20));
    }
    else
    {
      active = true;
    }
  }
  
  private void updateEffects()
  {
    // Waits 8 ticks before acting. Only lastParam 4 while inBattle takes the new-game path;
    // everything else goes straight to setState.
    if (battleTimer < 8)
    {
      battleTimer += 1;
    }
    else
    {
      int i = 0;
      try
      {
        i = 1;
        if (lastParam == 4)
        {
          if (inBattle)
          {
            i = 2;
            // Order matters: coins and the started flag are set before createPlayer, which takes
            // its battle branch from inBattle.
            initCoins();
            gameStarted = true;
            
            createPlayer();
            i = 4;
            entryIndex = 0;
            
            i = 5;
            setStage((byte)0, (byte)15);
            
            i = 6;
          }
          else
          {
            setState(lastParam, lastParam);
          }
        }
        else {
          setState(lastParam, lastParam);
        }
      }
      catch (Exception localException)
      {
        System.out.println("updateEffect error =  " + localException + "  debug = " + i);
      }
    }
  }
  
  private void updateSlide()
  {
    if (menuY < -50)
    {
      showMainMenu();
    }
    else
    {
      menuY = ((short)(menuY - menuStep));
    }
  }
  
  private void updateLoading()
  {
    int i = 0;
    try
    {
      i = 1;
      updateAll(effects);
      i = 2;
      // Proceeds only when fastLoad is set and frameCounter is exactly 10. Clearing fastLoad first
      // makes the hand-off run once; frameCounter is reset only on this path.
      if (!fastLoad) {
        return;
      }
      i = 3;
      if (frameCounter != 10) {
        return;
      }
      fastLoad = false;
      setState((byte)9, (byte)9);
      switch (lastParam)
      {
      case 0: 
        initGame(gameState);
        
        setMode((byte)0);
        soundPlayer.loadStageImages(15, false);
        
        lastAction = -1;
        break;
      }
      frameCounter = 0;
    }
    catch (Exception localException)
    {
      System.out.println("updateLoading ex=  " + localException + ", debug  " + i);
    }
  }
  
  private void setDemoIndex(int paramInt)
  {
    // Stores the value minus one; 100 does nothing and 99 selects the free camera pan in
    // updateDemo. Any other row runs only if its first byte equals the raw argument.
    demoIndex = ((byte)(paramInt - 1));
    if (demoIndex == 100) {
      return;
    }
    if (demoIndex == 99) {
      setMode((byte)8);
    } else {
      if (ResourceLoader.otherBytesE[demoIndex][0] != paramInt) {
        return;
      }
      setMode((byte)8);
    }
  }
  
  private boolean isOutOfBounds()
  {
    // The view is 240 by 320 px and tiles are 16 px square.
    return (cameraX < 0) || (cameraY < 0) || (cameraX + 240 > mapCols * 16) || (cameraY + 320 > mapRows * 16);
  }
  
  private void updateDemo()
  {
    try
    {
      updateGameControls();
      if (demoIndex == 99)
      {
        if (gameState2 == 8)
        {
          int i;
          int j;
          int k;
          // The free pan starts only after 20 ticks; it ends in mode 9 once the camera rectangle
          // meets hitBox or leaves the map.
          if (battleTimer++ > 20)
          {
            // pan the camera towards the target point
            i = ImageDraw.findIndex(shakeTimer - player.posX, fadeAlpha - player.posY);
            j = 0;
            // Scales a table entry by 6/64, so an entry of 64 moves the camera 6 px per tick; the
            // y step reads the entry a quarter of the 40-entry cycle ahead of the x step.
            k = 6 * ResourceLoader.otherBlob[i] >> 6;
            int m = 6 * ResourceLoader.otherBlob[((i + 10) % 40)] >> 6;
            cameraX += k;
            cameraY += m;
            if ((Sprite.intersects(getCameraRect(k, m), hitBox)) || (isOutOfBounds())) {
              setMode((byte)9);
            }
          }
        }
      }
      else if (gameState2 == 8)
      {
        // Row layout: column 1 and 2 are the per-tick x and y steps, 3 the first panning tick, 4
        // the last one, 5 the redraw interval copied into demoDelay.
        byte b1 = ResourceLoader.otherBytesE[demoIndex][1];
        byte b2 = ResourceLoader.otherBytesE[demoIndex][2];
        byte b3 = ResourceLoader.otherBytesE[demoIndex][4];
        demoDelay = ResourceLoader.otherBytesE[demoIndex][5];
        battleTimer += 1;
        // Both bounds are inclusive. For example, start 10 and end 30 pan on 21 ticks, and mode 9
        // is set on tick 30 itself.
        if ((battleTimer >= ResourceLoader.otherBytesE[demoIndex][3]) && (battleTimer <= b3))
        {
          cameraX += b1;
          cameraY += b2;
        }
        if (battleTimer >= b3) {
          setMode((byte)9);
        }
      }
    }
    catch (Exception localException)
    {
      System.out.println("update demo error =  " + localException);
    }
  }
  
  private void checkStart()
  {
    // The title waits 11 ticks before moving to state 2.
    if (gameTicks > 10)
    {
      gameState = 0;
      entryIndex = 0;
      setState((byte)2, (byte)2);
    }
  }
  
  private void tickTimers()
  {
    // The countdowns stop at 0; the third runs only while BattleScreen.stageStates[1] is 1.
    hudValues[0] = (hudValues[0] <= 0 ? 0 : (short)(hudValues[0] - 1));
    
    hudValues[1] = (hudValues[1] <= 0 ? 0 : (short)(hudValues[1] - 1));
    if (BattleScreen.stageStates[1] == 1) {
      hudValues[2] = (hudValues[2] <= 0 ? 0 : (short)(hudValues[2] - 1));
    }
  }
  
  private void updateGaming()
  {
    int i = 0;
    try
    {
      // i records how far the update got, so the log shows which group threw.
      i = 1;
      tickTimers();
      if (gameState == 0) {
        spawnSlots();
      }
      updateAll(effects);
      // With a saved game pending, only timers and effects advance this tick.
      if (hasSavedGame) {
        return;
      }
      i = 2;
      // Input is read before anything moves, and the camera follows after every mover so it tracks
      // this tick's positions.
      updateGameControls();
      i = 3;
      updateAll(bullets);
      updateAll(particles);
      
      updateAll(npcs);
      i = 4;
      updateAll(actors);
      i = 5;
      updateAll(blocks);
      regenerateStats();
      i = 51;
      updateAll(items);
      i = 52;
      tickEffects();
      i = 53;
      updateAll(buttons);
      updateAll(barriers);
      i = 54;
      updateAll(boxes);
      i = 55;
      updateAll(inventory);
      i = 56;
      updateAll(missiles);
      i = 57;
      updateAll(decorLayers);
      i = 58;
      updateAll(doors);
      i = 59;
      updateCamera();
      i = 511;
      
      clearPendingEvent();
      updateDialogs();
      countPlayTime();
    }
    catch (Exception localException)
    {
      System.out.println("updateGaming error " + localException + " debug  " + i);
    }
  }
  
  private void countPlayTime()
  {
    // Play time is not counted while gameState is 0.
    if (gameState != 0) {
      BattleScreen.playTime += 1;
    }
  }
  
  private void spawnSlots()
  {
    int i = 0;
    
    // one slot per actor and npc, keyed by its y position
    for (int j = 0; j < actors.length; j++)
    {
      setSlot(i, 1, j, actors[j].posY);
      
      i++;
    }
    for (int j = 0; j < npcs.length; j++)
    {
      setSlot(i, 2, j, npcs[j].posY);
      
      i++;
    }
    // Only the i rows filled this tick are sorted; older rows past i are left as they were.
    sortSlotsByKey(i);
  }
  
  public final void setSlot(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    actionTable[paramInt1][0] = paramInt2;
    actionTable[paramInt1][1] = paramInt3;
    actionTable[paramInt1][2] = paramInt4;
  }
}
