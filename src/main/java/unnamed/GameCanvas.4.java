package unnamed;

import act_02.Twin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: routes each key press by appState and gameState2, and paints the menu and shop
 * screens on a fixed 240x320 area. Key codes are single-bit values: 4096 and 16 are handled as the
 * same confirm key, 8192 as back, 1 and 2 move up and down, 4 and 8 move left and right.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private byte mode = 4;
    public static int currentScene;
    public static int lastKey;
    private int counter;
    public int cameraX;
    public int pageIndex;
    public int selectedIndex;

    private byte prevMode = 0;
    private byte prevState2 = 0;
    private byte chapterIndex;
    public byte[] keyBuffer = new byte[4];
    public byte currentAnim = -1;
    public static byte gameState = -1;
    public byte entryIndex = -1;
    public byte gameState2;
    public byte appState;
    public byte prevState;
    private boolean isBusy = false;
    public static boolean busy = false;
    public boolean dialogOpen = false;
    public boolean dirty;
    public boolean inBattle = false;
    public Actor[] actors;
    public Actor player;
    public PlayerActor gameData;
    public Npc[] npcs;
    public BattleScreen battleScreen;
    public ResourceLoader soundPlayer;
    public AudioManager audioManager;
    public UpgradeScreen spriteSheet;

    public Image[] backgroundImages = new Image[8];
    public Image[] uiImages = new Image[14];
    public Image[] iconImages = new Image[7];
    public Image[] armorImages = new Image[3];
    /**
     * These four arrays hold three entries, one per cursor position; PlayerActor.skillIndex and
     * abilityIndex are clamped to 0..2 to index them.
     */
    public byte[] keyStates = new byte[3];
    public int[] experience = new int[3];
    public byte[] prevKeyStates = new byte[3];
    public int[] prevKeyTimes = new int[3];

    public static boolean gameStarted;
    public boolean confirmPending;
    public byte defaultCommand = 1;

    public boolean hasMap = true;
    public int menuRow;
    public int scrollOffset;
    public boolean dialogOpen2;
    public int dialogLine;
    public String[] dialogLines;
    public String[] armamentNames;
    public int[][] armamentRects;
    public int[] itemPrices;
    public int attackRange;
    public int defenseValue;
    public int comboCount;
    public byte bgScrollIndex;
    public boolean active;
    /**
     * Static and never allocated in this class; resetGameState needs it allocated first or it
     * throws.
     */
    public static byte[] flagBits;

    // Handles the pressed key for the current menu or game screen.
    private void dispatchAction() {
        // keyReleased(0) at the end runs on every path except the early returns in case 3
        // (confirmation handling) and case 9 (gameState == 0), which leave the key state as it is.
        switch (appState) {

            case 2:
                // Two-item selection that wraps both ways: key 1 on 0 gives 1 and on 1 gives 0;
                // key 2 on 1 gives 0 and on 0 gives 1.
                switch (currentScene) {
                    case 1:
                        prevState = (byte) (prevState <= 0 ? 1 : prevState - 1);
                        break;
                    case 2:
                        prevState = (byte) (prevState >= 1 ? 0 : prevState + 1);
                        break;
                    case 4096:
                    case 16:
                        ResourceLoader.musicPlaying = true;
                        ResourceLoader.playMidi();
                        setState((byte) 19, (byte) 19);
                        break;
                    case 8192:
                        ResourceLoader.musicPlaying = false;
                        setState((byte) 19, (byte) 19);
                        break;
                }
                break;
            case 3:
                // The title menu ignores keys until active is set.
                if (active) {
                    // While the overwrite question is shown, confirm starts a new game and back
                    // only clears the question; every other key is swallowed.
                    if (confirmPending) {
                        switch (currentScene) {
                            case 4096:
                            case 16:
                                gameStarted = true;
                                inBattle = false;
                                createPlayer();
                                resetGameState();
                                setState((byte) 18, (byte) 10);
                                return;
                            case 8192:
                                confirmPending = false;
                        }
                        return;
                    }
                    switch (currentScene) {
                        case 4:
                        case 8:
                            adjustIndex(0, 6, currentScene);
                            break;
                        case 4096:
                        case 16:
                            switch (pageIndex) {
                                case 0:
                                    // A new game over existing save data first asks for
                                    // confirmation; with no save data it starts right away.
                                    if (soundPlayer.loadScene()) {
                                        confirmPending = true;
                                        break;
                                    }
                                    inBattle = false;
                                    gameStarted = true;
                                    createPlayer();
                                    resetGameState();
                                    setState((byte) 18, (byte) 10);
                                    break;
                                case 1:
                                    // Continue frees the background images only when there is save
                                    // data to load. State 4 is entered either way.
                                    if (soundPlayer.loadScene()) {
                                        releaseImages();
                                        inBattle = true;
                                    }
                                    setState((byte) 18, (byte) 4);
                                    break;
                                case 2:
                                    openWapPage();
                                    break;
                                case 3:
                                    setState((byte) 18, (byte) 5);
                                    // The cursor starts on the option that matches the current
                                    // music state: 0 when dialogOpen is true, 1 otherwise.
                                    selectedIndex = dialogOpen ? 0 : 1;
                                    bgScrollIndex = 0;
                                    break;
                                case 4:
                                    setState((byte) 18, (byte) 6);
                                    bgScrollIndex = 0;
                                    break;
                                case 5:
                                    setState((byte) 18, (byte) 7);
                                    bgScrollIndex = 0;
                                    break;
                                case 6:
                                    setState((byte) 18, (byte) 8);
                                    break;
                            }
                    }
                }
                break;
            case 4:
                switch (currentScene) {
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                }
                break;
            case 5:
                switch (currentScene) {
                    case 1:
                    case 2:
                        adjustIndex(0, 1, currentScene);
                        // Moving onto an option applies it at once. Start is skipped when
                        // dialogOpen is already true, and stop is skipped when it is false, so
                        // music is never started twice.
                        switch (selectedIndex) {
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
                        setState((byte) 18, (byte) 3);
                        soundPlayer.loadStageImages(5, false);
                        break;
                }
                break;
            case 6:
            case 7:
                switch (currentScene) {
                    case 4:
                    case 8:
                        // Cases 6 and 7 share one body. Screen 6 pages through 0..3 and screen 7
                        // through 0..1.
                        if (appState != 7) {
                            adjustIndex(0, 3, currentScene);
                            break;
                        }
                        adjustIndex(0, 1, currentScene);
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        soundPlayer.loadStageImages(6, false);
                        break;
                }
                break;
            case 8:
                switch (currentScene) {
                    case 4096:
                        isBusy = true;
                        if (dialogOpen) {
                            soundPlayer.stopMusic(true);
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                }
                break;
            case 9:
                switch (gameState2) {

                    case 0:
                        try {
                            handleMenuKey(currentScene);
                            // Actor kind 18 takes a separate input path on the game data.
                            if (player.actorKind == 18) {
                                gameData.processKeyAlt(currentScene);
                            } else {
                                gameData.processKey(currentScene);
                            }
                            // Returning here skips keyReleased(0). Any other outcome, including a
                            // caught exception, falls through to it.
                            if (gameState == 0) {
                                return;
                            } else {
                                break;
                            }
                        } catch (Exception er) {
                            System.out.println("     1389  er = " + er);
                        }
                        break;
                    case 1:
                        handleCancelKey(currentScene);
                        break;
                    case 2:
                        handleSelectKey(currentScene);
                        break;
                    case 3:
                    case 5:
                    case 19:
                        updateDialog(currentScene);
                        break;
                    case 7:
                        runMenuInput(currentScene);
                        break;
                    case 10:
                        handleKey(currentScene);
                        break;
                    case 11:
                        switch (currentScene) {
                            case 8192:
                                setMode((byte) 0);
                                soundPlayer.loadRoomImages(7, false);
                                break;
                        }
                        break;

                    case 12:
                        moveMenuCursor(currentScene);
                        break;
                    case 14:
                        audioManager.handleKey(currentScene);
                        break;
                    case 15:
                        // The retry prompt ignores input until comboCount has run down to 0 or
                        // below.
                        if(comboCount <= 0){
                            switch (currentScene) {
                                case 4096:
                                case 16:
                                    gameState = 0;
                                    // Only stages 1, 4, 7 and 10 keep a progress counter to clear.
                                    if (BattleScreen.stage == 1) {
                                        battleScreen.killCount = 0;
                                    } else if (BattleScreen.stage == 4) {
                                        BattleScreen.herbCount = 0;
                                    } else if (BattleScreen.stage == 7) {
                                        BattleScreen.boxCount = 0;
                                    } else if (BattleScreen.stage == 10) {
                                        BattleScreen.granaryCount = 0;
                                    }
                                    setStage((byte) 0, (byte) 15);
                                    break;
                            }
                        }
                        break;
                    case 20:
                        spriteSheet.handleArmKey(currentScene);
                        break;
                    case 21:
                        spriteSheet.handleEquipKey(currentScene);
                        break;
                    case 22:
                        handleMenuKey(currentScene);
                        gameData.processKey(currentScene);
                        handleDigit2(lastKey);
                        break;
                    case 24:
                        handleDirectionKey(currentScene);
                        break;
                    case 26:
                        handleLevelKey(currentScene);
                        break;
                    case 27:
                        handleShopKey(currentScene);
                        break;
                    case 28:
                        handleOptionKey(currentScene);
                        break;
                    case 29:
                        handleKey2(currentScene);
                        break;
                    case 30:
                        switch (currentScene) {
                            case 8192:
                                setMode((byte) 0);
                                soundPlayer.loadRoomImages(30, false);
                                break;
                        }
                        break;
                    case 31:
                        handleResultKey(currentScene);
                        break;
                }
                break;
            case 10:
                switch (currentScene) {
                    case 8192:
                        // Back from this screen resumes with gameState set to defaultCommand.
                        gameState = defaultCommand;
                        setStage((byte) 0, (byte) 15);
                        break;
                }
                break;

            case 16:
                // Any key leaves this screen. restoreMode does nothing when currentScene is 0.
                restoreMode();
                break;
            case 20:
                switch (currentScene) {
                    case 4096:
                        try {
                            ((MIDlet)Twin.instance).platformRequest("http://games.portal.example/gamecms/go/jpgd");
                            // If platformRequest throws, this line is skipped, so isBusy is set
                            // only after the request was accepted.
                            isBusy = true;
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        setState((byte) 18, (byte) 3);
                }
                break;
            case 21:
                switch (currentScene) {
                    case 4096:
                        try {
                            ((MIDlet)Twin.instance).platformRequest("http://games.portal.example/gamecms/go/jpgd");
                            isBusy = true;
                            if (dialogOpen) {
                                soundPlayer.stopMusic(true);
                            }
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        // Back here sets isBusy without issuing the request.
                        isBusy = true;
                        if (dialogOpen) {
                            soundPlayer.stopMusic(true);
                        }
                        break;
                }
                break;
        }
        keyReleased(0);
    }

    /**
     * Confirm saves and returns to the main menu. Back returns to mode 7 with the cursor on entry
     * 3 and defenseValue cleared.
     */
    private void handleResultKey(int key) {
        if (key == 4096) {
            soundPlayer.initOnce();
            soundPlayer.loadStageImages(6, true);
            soundPlayer.loadStageImages(3, true);
            mode = 4;
            setState((byte) 18, (byte) 3);
            // The save runs after the loaded groups and state have changed, and it is given the
            // current gameData.
            soundPlayer.saveGame(gameData);
        }
        if (key == 8192) {
            setMode((byte) 7);
            setTransition(0, 2);
            mode = 4;
            defenseValue = 0;
            selectedIndex = 3;
        }
    }

    /**
     * The loop runs two fixed steps in order: first the page request, then setting isBusy. The
     * second step runs even when the request throws.
     */
    public final void openWapPage() {
        for(int i =0; i<2; i++){
            if (0 == i) {
                try {
                         ((MIDlet)Twin.instance).platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID");
                 }
                 catch (Exception exception) {
                     System.out.println("concentwap---error----------" + exception);
                 }
                
            } else {
                isBusy = true;
                // stopMusic is called only when a music player exists, so a silent session is left
                // alone.
                if (dialogOpen && ResourceLoader.musicPlayer != null) {
                    soundPlayer.stopMusic(true);
                }
            }
        }
    }

    /**
     * Confirm writes both the game and the records before leaving; back leaves without saving.
     * Both clear hasMap.
     */
    public final void handleOptionKey(int key) {
        switch (key) {
            case 8192:
                setMode((byte) 0);
                hasMap = false;
                break;

            case 4096:
                 {
                    soundPlayer.saveGame(gameData);
                    soundPlayer.savePoint(gameData);
                    setMode((byte) 0);
                    hasMap = false;
                }
                break;
        }
    }

    /**
     * Restores every piece of persistent progress to new-game values. Most counters go to 0 or
     * false, but weapon and armor levels restart at 1.
     */
    public final void resetGameState() {
        PlayerActor.abilityIndex = 0;
        PlayerActor.skillIndex = 0;
        BattleScreen.stage = 0;
        for (int i = 0; i < flagBits.length; i++) {
            flagBits[i] = (byte) 0;
        }
        for (int i = 0; i < PlayerActor.unlockFlags.length; i++) {
            PlayerActor.unlockFlags[i] = 0;
        }
        for (int i = 0; i < UpgradeScreen.armExp.length; i++) {
            UpgradeScreen.armExp[i] = 0;
        }
        for (int i = 0; i < UpgradeScreen.equipExp.length; i++) {
            UpgradeScreen.equipExp[i] = 0;
        }
        for (int i = 0; i < UpgradeScreen.unlockCost.length; i++) {
            UpgradeScreen.unlockCost[i] = 0;
        }
        for (int i = 0; i < UpgradeScreen.maxedOut.length; i++) {
            UpgradeScreen.maxedOut[i] = false;
        }
        for (int i = 0; i < UpgradeScreen.flagged.length; i++) {
            UpgradeScreen.flagged[i] = false;
        }
        for (int i = 0; i < PlayerActor.weaponLevels.length; i++) {
            PlayerActor.weaponLevels[i] = (byte) 1;
        }
        for (int i = 0; i < PlayerActor.armorLevels.length; i++) {
            PlayerActor.armorLevels[i] = (byte) 1;
        }

        // A fresh 8-byte array replaces UpgradeScreen.data instead of clearing it in place, so its
        // first byte starts at 2 and the rest at 0.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) 2;

        UpgradeScreen.data = bytes;
        for (int i = 0; i < ImageDraw.slotValues.length; i++) {
            ImageDraw.slotValues[i] = 0;
        }
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = (byte) 0;
        }
        for (int i = 0; i < experience.length; i++) {
            experience[i] = 0;
        }
        for (int i = 0; i < prevKeyStates.length; i++) {
            prevKeyStates[i] = (byte) 0;
        }
    }

    /**
     * Puts -1 in every ImageDraw.states entry.
     */
    public final void clearSlots() {
        for (int i = 0; i < ImageDraw.states.length; i++) {
            ImageDraw.states[i] = -1;
        }
    }

    /**
     * Sets the animation for a scene index. keyBuffer[3] is set and the fade is put at 255 before
     * any scene-specific setup. npcs needs at least 7 entries and actors at least 6 for the
     * branches below.
     */
    public final void setMenuState(int state) {
        keyBuffer[3] = (byte) 1;
        ImageDraw.fadeLevel = 255;
        switch (state) {
            case 0:
                // Scene 0 takes its animation from the current area instead of from sceneAnims.
                // Which NPC gets disabled depends on the area, and npcs[6] is disabled every time.
                if (BattleScreen.currentArea == 1 || BattleScreen.currentArea == 3) {
                    npcs[0].alive = false;
                } else if (BattleScreen.currentArea == 5) {
                    npcs[1].alive = false;
                }
                npcs[6].alive = false;
                currentAnim = BattleScreen.areaAnims[BattleScreen.currentArea];
                break;
            case 2:
                {
                    currentAnim = ImageDraw.sceneAnims[state];
                    // Scene 2 refills stat 0 to its max.
                    gameData.setPropValue(0, gameData.properties[0].max);
                }
                break;
            case 1:
                // 160 is kept only when entryIndex is 1; otherwise the else branch moves the camera
                // to 736.
                cameraX = 160;
                actors[4].visible = false;
                actors[5].visible = false;
                if (entryIndex == 1) {
                    currentAnim = 20;
                    actors[0].setAction(10);
                } else {
                    cameraX = 736;
                    actors[0].setAction(11);
                    currentAnim = ImageDraw.sceneAnims[state];
                }
                break;
            case 10:
                actors[0].flags = 1;
                currentAnim = ImageDraw.sceneAnims[state];
                break;
            case 11:
                npcs[0].setState((byte) 1);
                busy = false;
                currentAnim = ImageDraw.sceneAnims[state];
                break;
            case 47:
                actors[0].visible = false;
                currentAnim = ImageDraw.sceneAnims[state];
                break;
            default:
                currentAnim = ImageDraw.sceneAnims[state];
        }
    }

    /**
     * Drops the background images and asks for a collection, so memory is free before saved data
     * is loaded.
     */
    private void releaseImages() {
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
        System.gc();
    }

    /**
     * Returns to the mode and app state saved in prevMode and prevState2, restarting music if
     * dialogOpen is set. When currentScene is 0 nothing changes.
     */
    private void restoreMode() {
        if (currentScene != 0) {
            if (dialogOpen) {
                soundPlayer.playMusic();
            }
            gameState2 = prevMode;
            appState = prevState2;
        }
    }

    /**
     * Only back is handled here. It unloads the game and returns to the main menu.
     */
    private void handleCancelKey(int key) {

        if (key == 8192) {
            showMainMenu();
            return;
        }

    }

    private void handleSelectKey(int key) {

        switch (key) {

            case 8192:
                showMainMenu();
                break;

            case 4096:
                // The action is confirmed before the mode switches back to 0.
                gameData.confirmAction();
                setMode((byte) 0);
                break;
        }

    }

    public final void handleLevelKey(int key) {
        switch (key) {
            case 4096:
            case 16:
                // Row 0 opens mode 21 and row 1 opens mode 27.
                switch (menuRow) {
                    case 0:
                        setMode((byte) 21);
                        break;
                    case 1:
                        setMode((byte) 27);
                        break;
                }
                break;
            case 8192:
                setMode((byte) 0);
                break;
            case 1:
                // Row 0 shows sprite 5 and row 1 shows sprite 7, because paintMenu draws sprite 5
                // + dialogLine.
                menuRow = 0;
                dialogLine = 0;
                break;
            case 2:
                menuRow = 1;
                dialogLine = 2;
                break;
        }
    }

    private void resetCounters() {
        BattleScreen.playTime = 0;
        BattleScreen.hitCount = 0;
        BattleScreen.killCount = 0;
    }

    /**
     * Confirm or back clears the score counters and jumps to the current stage's target. Any key
     * then goes through the point-spending check and the cursor move below.
     */
    public final void handleDirectionKey(int key) {
        switch (key) {
            case 8192:
            case 4096:

                resetCounters();
                gameState = spriteSheet.tableData[BattleScreen.stage][0];
                setStage((byte) 0, (byte) 15);
                break;
            case 1:
            case 2:
                adjustIndex(0, 1, currentScene);
                break;
        }
        // Spends 2 points of stat 20 to add 2 to the entry under the cursor, and only while that
        // entry's key state is below 2. For example, 5 points become 3.
        if (isKeyPressed(16)) {
            if (selectedIndex == 0) {
                if (player.properties[20].value - 2 >= 0) {
                    if (keyStates[PlayerActor.skillIndex] < 2) {
                        experience[PlayerActor.skillIndex] += 2;
                        player.properties[20].add(-2);
                    }
                }
            } else if (player.properties[20].value - 2 >= 0) {
                if (prevKeyStates[PlayerActor.abilityIndex] < 2) {
                    prevKeyTimes[PlayerActor.abilityIndex] += 2;
                    player.properties[20].add(-2);
                }
            }
        }
        // Left and right move the cursor of the selected column and clamp it to 0..2, matching the
        // three-entry arrays.
        switch (selectedIndex) {
            case 0:
                switch (key) {
                    case 4:
                        PlayerActor.skillIndex = PlayerActor.skillIndex <= 0 ? (byte) 0 : --PlayerActor.skillIndex;
                        return;
                    case 8:
                        PlayerActor.skillIndex = PlayerActor.skillIndex >= 2 ? (byte) 2 : ++PlayerActor.skillIndex;
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 4:
                        PlayerActor.abilityIndex = PlayerActor.abilityIndex <= 0 ? (byte) 0 : --PlayerActor.abilityIndex;
                        return;
                    case 8:
                        PlayerActor.abilityIndex = PlayerActor.abilityIndex >= 2 ? (byte) 2 : ++PlayerActor.abilityIndex;
                        return;
                }
                return;
        }
    }

    /**
     * Four shop rows. Row n costs itemPrices[n], is paid from properties[6] and adds one to
     * properties[21 + n].
     */
    public final void handleShopKey(int key) {
        switch (key) {
            case 8192:
                setMode((byte) 0);
                return;
            case 2:
                // The cursor wraps: down on row 3 goes to 0 and up on row 0 goes to 3. Any move
                // hides the insufficient-funds message.
                scrollOffset++;
                if (scrollOffset > 3) {
                    scrollOffset = 0;
                }
                dialogOpen2 = false;
                return;
            case 1:
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 3;
                }
                dialogOpen2 = false;
                return;
            case 4096:
                switch (scrollOffset) {
                    case 0:
                        // A purchase is refused when the balance is 0 or below, even for a price
                        // of 0. For example, a balance of 50 and a price of 30 leave 20 and add
                        // one item.
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[0]) {
                            dialogOpen2 = true;
                        } else {
                            player.properties[6].add(-itemPrices[0]);
                            player.properties[21].value++;
                        }
                        break;
                    case 1:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[1]) {
                            dialogOpen2 = true;
                        } else {
                            player.properties[6].add(-itemPrices[1]);
                            player.properties[22].value++;
                        }
                        break;
                    case 2:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[2]) {
                            dialogOpen2 = true;
                        } else {
                            player.properties[6].add(-itemPrices[2]);
                            player.properties[23].value++;
                        }
                        break;
                    case 3:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[3]) {
                            dialogOpen2 = true;
                        } else {
                            player.properties[6].add(-itemPrices[3]);
                            player.properties[24].value++;
                        }
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each of the two rows, 60 px apart at y 100 and 160, is drawn as a left half plus a mirrored
     * right half (transform 1) meeting at x 120.
     */
    public final void paintMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < 2; i++) {
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 60, 100 + i * 60, 0, uiImages[4]);
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 120, 100 + i * 60, 1, uiImages[4]);
        }

        ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[13][0], UpgradeScreen.spriteRects[13][1],
                UpgradeScreen.spriteRects[13][2], UpgradeScreen.spriteRects[13][3], 80, 104, 0, iconImages[0]);
        ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[15][0], UpgradeScreen.spriteRects[15][1],
                UpgradeScreen.spriteRects[15][2], UpgradeScreen.spriteRects[15][3], 80, 164, 0, iconImages[0]);
        graphics.setClip(0, 0, 240, 320);
        // The highlight sits on row menuRow, so menuRow must be 0 or 1.
        ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120 - uiImages[5].getWidth(), 100 + menuRow * 60, 0, uiImages[5]);
        ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 100 + menuRow * 60, 1, uiImages[5]);
        ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[5 + dialogLine][0], UpgradeScreen.spriteRects[5 + dialogLine][1],
                UpgradeScreen.spriteRects[5 + dialogLine][2], UpgradeScreen.spriteRects[5 + dialogLine][3],
                80, 104 + menuRow * 60, 0, iconImages[0]);
        drawPageArrows(graphics, 1);
    }

    /**
     * Everything is inside one try, so a failure partway through leaves a partly drawn frame and
     * only logs the error.
     */
    public final void paintShop(Graphics graphics) {
        try {
            int upgradeIndex = 7;
            int tmp1 = 0;
            int tmp2 = 0;
            int armamentIndex = 0;
            graphics.setClip(0, 0, 240, 320);
            // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in MIDP Graphics.
            graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
            ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
            ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[upgradeIndex][0], UpgradeScreen.spriteRects[upgradeIndex][1],
                    UpgradeScreen.spriteRects[upgradeIndex][2], UpgradeScreen.spriteRects[upgradeIndex][3], 82, 25, 0, iconImages[0]);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(iconImages[1], 120, 216, 17);
            ImageDraw.drawRegion(graphics, 0, 40, iconImages[2].getWidth(), 64, 30, 220, 0, iconImages[2]);
            graphics.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(graphics, 0, 0, iconImages[5].getWidth(), iconImages[5].getHeight(), 120 - iconImages[5].getWidth(), 72, 0, iconImages[5]);
            ImageDraw.drawRegion(graphics, 0, 0, iconImages[5].getWidth(), iconImages[5].getHeight(), 120, 72, 1, iconImages[5]);
            ImageDraw.drawRegion(graphics, 0, 0, iconImages[5].getWidth(), iconImages[5].getHeight(), 120 - iconImages[5].getWidth(), 72 + iconImages[5].getHeight(), 2, iconImages[5]);
            ImageDraw.drawRegion(graphics, 0, 0, iconImages[5].getWidth(), iconImages[5].getHeight(), 120, 72 + iconImages[5].getHeight(), 3, iconImages[5]);
            for (int i = 0; i < 4; i++) {
                ImageDraw.drawRegion(graphics, 15, 24, 45, 18, 75, 80 + i * 20, 0, iconImages[6]);
                ImageDraw.drawRegion(graphics, 15, 24, 45, 18, 120, 80 + i * 20, 1, iconImages[6]);
            }
            // Rows 2 and 3 use x 88 and a 19 px step, the others x 90 and 20 px. For row 3 that
            // gives y = 82 + 3*19 = 139 instead of 142.
            for (int i = 0; i < armamentRects.length; i++) {
                if (i == 2 || i == 3) {
                    tmp1 = 88;
                    armamentIndex = 19;
                } else {
                    tmp1 = 90;
                    armamentIndex = 20;
                }
                ImageDraw.drawRegion(graphics, armamentRects[i][0], armamentRects[i][1],
                        armamentRects[i][2], armamentRects[i][3], tmp1, 82 + i * armamentIndex, 0, armorImages[0]);
            }
            graphics.setClip(0, 0, 240, 320);
            // armamentNames, armamentRects, itemPrices and dialogLines are indexed by scrollOffset
            // 0..3, so each needs at least four entries.
            for (int i = 0; i < armamentNames.length; i++) {
                drawOutlinedText(graphics, armamentNames[i], 105, 76 + i * 20, 20, 15661214, 0);
            }

            // The selected row is drawn again over the list with a highlight frame, its icon and
            // its name, using the same offsets as above.
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 60, 75 + scrollOffset * 20, 0, iconImages[6]);
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 120, 75 + scrollOffset * 20, 1, iconImages[6]);
            if (scrollOffset == 2 || scrollOffset == 3) {
                tmp1 = 88;
                tmp2 = 19;
            } else {
                tmp1 = 90;
                tmp2 = 20;
            }
            ImageDraw.drawRegion(graphics, armamentRects[scrollOffset][0], armamentRects[scrollOffset][1],
                    armamentRects[scrollOffset][2], armamentRects[scrollOffset][3], tmp1, 82 + scrollOffset * tmp2, 0, armorImages[0]);
            graphics.setClip(0, 0, 240, 320);
            drawOutlinedText(graphics, armamentNames[scrollOffset], 105, 76 + scrollOffset * 20, 20, 15661214, 0);
            drawOutlinedText(graphics, "价格: " + itemPrices[scrollOffset], 35, 220, 20, 15773712, 0);
            // The owned count shown is properties[21 + scrollOffset], the same stat a purchase
            // increments.
            drawOutlinedText(graphics, "拥有数量: " + player.properties[21 + scrollOffset].value, 65, 260, 20, 15773712, 0);
            drawOutlinedText(graphics, dialogLines[scrollOffset], 52, 240, 20, 16777215, 0);
            drawOutlinedText(graphics, "钱: " + player.properties[6].value, 130, 220, 20, 15773712, 0);
            paintPrimaryAnim(graphics, 3, 114, 58);
            paintPrimaryAnim(graphics, 2, 114, 160);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(armorImages[1], 0, 320 - armorImages[1].getHeight(), 20);

            // The insufficient-funds line stays until the cursor moves or a purchase succeeds.
            if (dialogOpen2) {
                drawOutlinedText(graphics, "您的金币余额不足", 120, 193, 17, 16255241, 0);
            }
        } catch (Exception exception) {
            System.out.println("drawSHOP------------------e:" + exception);
        }
    }

    private void showMainMenu() {
        soundPlayer.initOnce();
        soundPlayer.loadStageImages(3, true);
        setState((byte) 18, (byte) 3);
    }

    /**
     * Only gameState2 values 4, 5, 8 and 9 can be left this way. From any other state the call
     * does nothing.
     */
    private void leaveScreen(byte mode) {
        switch (gameState2) {

            case 4:
            case 5:
            case 8:
            case 9:
                dirty = false;
                setMode(mode);
                player.animTimer = 0;
                counter = 0;
                clearFlags();
        }

    }

    /**
     * Changing chapter always resets pageIndex to 0.
     */
    private void setTransition(int chapter, int selection) {
        chapterIndex = (byte) chapter;
        selectedIndex = selection;
        pageIndex = 0;
    }

    private void applyStepCode(int code){
        chapterIndex = (byte) code;

        // Only code 6 has side effects; it clears defense and attack range. Other codes just store
        // the index.
        switch (chapterIndex) {
            case 6:
                defenseValue = 0;
                attackRange = 0;
                break;
        }
    }

}
