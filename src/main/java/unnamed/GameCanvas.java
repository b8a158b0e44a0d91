package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import java.util.Vector;
import act_02.Twin;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas. It owns the level arrays and the actor and object pools, resolves hits and
 * map-object contact, and drives the frame loop in run().
 * A full-screen MIDP canvas that is also the Runnable for its own game thread, which the
 * constructor starts.
 * This canvas also implements Runnable. Many of its fields are static, so their values are shared
 * by every instance and outlive any one canvas.
 * It routes each key press by appState and screenMode, and paints the menu and shop
 * screens on a fixed 240x320 area. Key codes are single-bit values: 4096 and 16 are handled as the
 * same confirm key, 8192 as back, 1 and 2 move up and down, 4 and 8 move left and right.
 * Map positions are pixels on 16-pixel tiles, and paintState
 * picks the screen from appState and, in game, screenMode.
 * handleAttributeMenuKey moves menuState between the main menu
 * (5) and pages 0-3, and drawAttributeMenu draws whichever page menuState selects.
 * The clip is reset to the full
 * screen between groups of region draws.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private byte systemMenuPage = 4;
	private byte menuState = 5;
	public static int currentKey;
	public static int heldKeys;
	public static int lastKey;
	public static byte difficulty;
	public int upgradeBarFill;
	private int[] panTargetBounds = new int[4];
	/**
	 * This is ten rows of three ints each.
	 */
	public int[][] drawOrder = new int[10][3];
	public int drawOrderCount;
	private int savedMenuItem;
	public int panOffset;
	private int cameraBaseX;
	public int prevCameraX;
	public int prevCameraY;
	private int panTargetX;
	private int panTargetY;
	private int letterboxHeight;
	private int loadBarDone;
	public int screenTicks;
	private int stateTimer;
	public int playerStartY;
	private int rollTicks;
	public int cameraX;
	public int cameraY;
	public int scrollOffset2;
	public int pageIndex;
	public int selectedIndex;
	public int blinkCounter;
	public int visibleBossCount;
	public short[] skillCooldowns = {80, 160, 320};
	public boolean paused;
	private short dialogId;
	/**
	 * Both start at -1 rather than the default 0.
	 */
	public short scrollStepX = -1;
	public short scrollStepY = -1;
	private short screenChangeCount;
	private short menuY = 320;
	private short menuStep = 2;
	private short bannerXDefault;
	/**
	 * All three banner fields start at -1 rather than the default 0. They are static, so every
	 * instance shares them.
	 */
	public static short cameraLeftLimit = -1;
	public static short cameraRightLimit = -1;
	public static short bannerTimer = -1;
	public short screenWidth;
	public short screenHeight;
	public short[] layerWidths;
	public short[] layerDrawX;
	public short[] layerY;
	public short[] layerScroll;
	public short[] layerPinned;
	public byte[] layerSpeeds;
	public short[] tileMap;
	public short tileCount;
	public short battleResult;
	public short mapRows;
	public short mapCols;
	public short rollMapRow;
	public byte portraitIndex;
	public byte speakerIndex;
	public byte portraitSide;
	public String dialogText = null;
	private byte scrollRowX;
	private byte scrollRowY;
	private byte demoIndex = -1;
	private byte pendingCommand = -1;
	private byte commandKind;
	private byte commandIndex;
	private byte pausedMode = 0;
	private byte pausedAppState = 0;
	private byte bossPoolSize = 8;
	private byte chapterIndex;
	private byte lastParam;
	public static byte gameMode;
	public static byte lastMode;
	public static byte currentLevel;
	public byte[][] stackedTiles;
	public byte[] tileFrames;
	public byte[] tileDefs;
	public byte[] layerAutoScroll;
	/**
	 * This has one byte per slot, four slots.
	 */
	public byte[] screenEffects = new byte[4];
	public boolean hitFlash = false;
	public byte currentAnim = -1;
	public byte pendingMap = -1;
	public static byte gameState = -1;
	public byte entryIndex = -1;
	public byte screenMode;
	public byte tilesPerRow;
	public byte appState;
	public byte lastEvent = -1;
	public byte titleCursor;
	public byte stageCursor;
	private boolean quitRequested = false;
	public boolean cameraPanning = false;
	public boolean cameraLocked = false;
	private boolean keyHeld = true;
	public boolean alwaysRepaint = true;
	public static boolean busy = false;
	public static boolean loadFinished = false;
	public boolean cartFarWarning = false;
	public boolean musicOn = false;
	public boolean hasSavedGame = false;
	public boolean screenClosing;
	public boolean bannerOpen = false;
	public boolean continuingSave = false;
	public boolean showCandleBar;
	private static Font hudFont;
	/**
	 * Being static, this field lets any class reach the canvas without holding a reference.
	 */
	public static GameCanvas instance;
	public Actor[] actors;
	public Actor player;
	public Actor cameraTarget;
	public PlayerActor playerActor;
	public Boss[] bossPool;
	public Npc[] npcs;
	public ImageDraw menuPanel;
	public EventQueue eventQueue;
	public BattleScreen battleScreen;
	public ResourceLoader assetLoader;
	/**
	 * These array sizes are hard caps: at most 20 spawned effects, 10 bullets and 40 effect
	 * bullets, since Java arrays cannot grow.
	 */
	public Effect[] effects = new Effect[20];
	public Bullet[] bullets = new Bullet[10];
	public Bullet[] enemyBullets = new Bullet[40];
	public Candle[] dialogBoxes;
	public Candle[] boxes;
	public Candle[] buttons;
	public Candle[] savePoints;
	public int statusBarFill;
	public int barLength = 118;
	public Bonus[] doors;
	public Bonus[] decorLayers;
	public Effect2[] mapMechanisms;
	/**
	 * There is room for at most 20 dropped items.
	 */
	public Item[] droppedItems = new Item[20];
	public AudioManager audioManager;
	public UpgradeScreen upgradeScreen;
	public Item[] mapItems;
	public Image[] titleImages = new Image[1];
	public Image[] smallGameImages = new Image[3];
	public Image[] buttonImages = new Image[2];
	public Image[] backgroundImages = new Image[8];
	public Image[] effectImages = new Image[90];
	public Image[] portraitImages = new Image[11];
	public Image[] bladeImages = new Image[5];
	public Image[] tileImages = new Image[18];
	public Image[] actImages = new Image[49];
	public Image[] softKeyImages = new Image[2];
	public Image background;
	public Image[] uiImages = new Image[14];
	public Image[] statusBarImages = new Image[18];
	public Image[] bgImages = new Image[5];
	public Image[] mapImages;
	public Image[] dashImages = new Image[3];
	public Image tileSheet;
	public Image[] musicImages = new Image[2];
	public Image[] menuArrowImages = new Image[2];
	public Image[] abilityImages = new Image[3];
	public Image barImage;
	public Image[] iconImages = new Image[7];
	public Image[] armorImages = new Image[3];
	/**
	 * Each value fits in 24 bits: the largest, 16777011, is below 2^24 = 16777216. That matches
	 * the 0xRRGGBB form that MIDP colour calls take. There are fifteen entries, indices 0 to 14,
	 * and some repeat: 4 equals 5, 6 equals 9, and 11 to 13 are equal.
	 */
	public static final int[] textColors = {10079487, 16737792, 8421376, 13434828, 16751052, 16751052, 15473548, 14588035,
			3368703, 15473548, 16777011, 14060376, 14060376, 14060376, 8388608};
	/**
	 * This is a blank final, so the static block must assign it exactly once, as it must the other
	 * static finals declared without a value. Only the reference is fixed; the entries can still
	 * be changed at run time.
	 */
	public static final int[] fadeColors;
	/**
	 * Unlike the other text tables this is not final, so the whole array can be replaced, not just
	 * its entries.
	 */
	public static String[] speakerNames;
	public static final String[] helpTitles;
	public static final String[] weaponNames;
	public static final String[] hintMessages;
	public byte[] gemLevels = new byte[3];
	public int[] gemProgress = new int[3];
	public byte[] subWeaponLevels = new byte[3];
	public int[] subWeaponProgress = new int[3];
	public static final String[] levelTexts;
	public static boolean gameStarted;
	public static String[] commonTexts;
	public static String rawDialogText;
	public static final short[][] rollMapLayouts;
	public int keyPressCount;
	public static boolean debugMeta;
	public boolean canMove = true;
	public boolean canAttack = false;
	private byte dialogTotal;
	private byte dialogScroll = 0;
	private byte dialogPageNo;
	private boolean dialogActive = false;
	private boolean dialogWait = false;
	public byte npcKind;
	public boolean confirmPending;
	public byte firstMap = 1;
	public boolean savePromptEnabled = true;
	public int menuRow;
	public int shopRow;
	public boolean noGoldShown;
	public int menuRowSpriteOffset;
	public String[] itemEffects;
	public String[] armamentNames;
	public int[][] armamentRects;
	public int[] itemPrices;
	public int musicCursor;
	public int tabIndex;
	public int debugMarker;
	public int resultSlideTicks;
	public int resultSlideX;
	public int resultSlideY;
	public byte[] bgScrollTable;
	public byte bgScrollIndex;
	public int blinkFrame;
	public int introTicks;
	public byte[] introBars;
	public int flashTick;
	public boolean flashDone;
	public short[] menuIntroCountdowns;
	public short[] animFrames2;
	public byte animIndex;
	public short menuFadeCountdown;
	public byte fadeStep;
	public boolean fadeDone;
	public int demoDelay;
	public static byte saveSlot;
	public static boolean saveLoaded;
	public static final short[] rollSpeedZones;
	public short[] iconCells;
	public String[] helpLines;
	public String[] exitPrompt;
	public byte[] animOffsets;
	public byte questIndex;
	public byte questCount;
	public boolean menuReady;
	public static int wobbleStep;
	private int[] viewRect;
	public short[] tileQueue;
	public byte tileQueueCount;
	public int rankScore;
	public static int highScore;
	public static final byte[] waveOffsets;
	public static final byte[] bobOffsets;
	// Maps that open chapters 1 to 7; each shows its chapter card (mode 11) when it loads.
	public static final byte[] chapterStarts;
	public boolean lowMpWarning;
	public boolean cooldownWarning;
	public boolean fireUnusableWarning;
	public static int messageTimer;
	public static int messageBlinkTicks;
	public boolean blockedExit;
	public static byte[] flagBits;
	public String[] trapHints;
	public int[] mechanismRect;
	public int[] exitRect;
	public boolean organSwitchUsed;
	public boolean rescueHintShown;
	public byte orbMessageIndex;
	public String[] orbMessages;
	private int lastComboHits;
	private int comboHoldTicks;
	private byte flashCount;
	public int comboHits;
	public Item[] missiles;
	public String[][] missionTexts;
	public String[][] gemInfo;
	public byte[][] gemBonuses;
	public String[] abilityNames;
	public byte[] stageRatings;
	public short[] coinValues;
	public String[] infoLabels;
	public int taskTextScroll;
	public int[][] gemIconRects;
	public int[][] slotPositions;
	public int animFrame;
	public String[] recoverMessages;
	public boolean actionPending;
	public byte actionResult;
	public int[] autoUseThresholds;
	public int autoUseIndex;
	public boolean autoUseEnabled;
	public String[] autoUseLabels;
	public byte[] skillLevels;
	public int[] skillProgress;
	public String[][] skillInfo;
	public int[][] skillIconRects;
	public int[][] skillPositions;
	public String[] rankTitles;
	public int portraitRevealHeight;
	public int tipTimer;
	public byte tipIndex;
	private int linesPerPage;
	public String[] aboutLines;
	public static int gameTicks;
	private final byte[] logoSequence;
	private final short[][] logoFrames;
	private final short[][] logoClips;
	private int rollStep;
	public short bgScroll;
	public byte mapBgm;
	private static final byte[] promptBlinkPattern;
	public boolean hideActors;
	public byte skipLabelTick;
	public int bossX;
	public int bossY;
	public int sceneTransition;
	public int bossMaxHp;
	public int bossTimer;
	public int bossAttackTimer;
	public int bossMoveTimer;
	public static int[] hudIndexTable;
	public static int paletteIndex;
	public static short hpRefillAmount;
	public static short hpRefillProgress;
	public static short hpRefillStart;
	public static int mpBarBlink;
	public static int barExtraWidth;
	public int hudSlotTick;
	public boolean atTownExit;
	public boolean playerSnapped;
	public int mechanismStrikeCount;
	public int endState;
   public int scrollStep;
   private int stateCD;
   public int panelTop;
   public int panelOffset;
   public int panelFadeTimer;
   public int panelFadeStep;
    public int dialogFrame;

    /**
     * Camera lead ahead of the followed actor; updateCamera caps it at 120.
     */
    private short cameraLead;

    public static boolean forceStop;

    public static byte runSpeed;

    public byte animIndexPrimary;

    public byte animIndexSecondary;
    public int exitIconFrame;

    /**
     * Holds the last page limit computed while typing, so the wait phase can keep showing the same
     * text.
     */
    private short savedCharCount;
    public byte bkFrame;
    public int driftX;
    public int quarterCameraX;
    public int layerShift1;
    public int layerShift2;
    public int layerShift3;
   public int pushDir;

	static {
		// There are twelve slots, but only 0 to 10 are set, so slot 11 keeps the default 0. In hex
		// the values rise through 0x2F0000, 0x470000, 0x5F0000 and 0x770000, peak at 0xDF0000 in
		// slot 4, then fall through 0xC70000, 0xAF0000 and 0x770000 back to 0x2F0000. Only the top
		// byte ever changes.
		int[] gradient = new int[12];
		gradient[0] = 3080192;
		gradient[1] = 4653056;
		gradient[2] = 6225920;
		gradient[3] = 7798784;
		gradient[4] = 14614528;
		gradient[5] = 13041664;
		gradient[6] = 11468800;
		gradient[7] = 7798784;
		gradient[8] = 6225920;
		gradient[9] = 4653056;
		gradient[10] = 3080192;
		fadeColors = gradient;
		speakerNames = new String[]{"\u9f50\u4fca\u5357\uff1a", "\u4e5d \u4eb2 \u738b\uff1a", "\u5fc6 \u8431 \u513f\uff1a",
				"\u6e05       \u5175\uff1a", "\u706b\u72d0\u72f8\uff1a", "\u897f\u98ce\u4fa0\uff1a",
				"\u8fdc\u8c37\u9053\u4eba\uff1a", "\u7eee    \u96ea\uff1a", "\u63d0\u793a\uff1a",
				"\u80ed\u8102\u5a18\uff1a", "\u6b66\u5668\u5546\u4eba:", "\u6e38\u620f\u5546\u4eba:",
				"\u6b66\u5668\u5546\u4eba\uff1a", "", "\u5ba0\u7269\u5546\u4eba\uff1a"};
		String[] promptTexts = {"\u662f\u5426\u8fdb\u5165\u6559\u5b66\u5173\uff1f",
				"\u662f\u5426\u8fd4\u56de\u4e3b\u754c\u9762\uff1f", "\u662f", "\u5426", "\u786e\u5b9a", "\u53d6\u6d88",
				"\u83b7\u5f97\u5c0f\u6e38\u620f\u7684\u5165\u573a\u7968", "\u83b7\u5f97\u65b0\u7684\u5ba0\u7269\uff01"};
		helpTitles = new String[]{"\u6e38\u620f\u63cf\u8ff0", "\u64cd\u4f5c\u8bf4\u660e", "\u4eba\u7269\u4ecb\u7ecd",
				"\u5173\u4e8e\u5185\u5bb9"};
		weaponNames = new String[]{"\u9752\u950b\u5251", "\u9752\u950b\u5f13"};
		hintMessages = new String[]{"\u8bf7\u4e0e\u5200\u6b65\u5feb\u5bf9\u8bdd", "\u8bf7\u4e0e\u6e38\u620f\u5e08\u5bf9\u8bdd",
				"\u8bf7\u5728\u5730\u56fe\u5de6\u4e0b\u89d2\u63095\u952e\u53ef\u4ee5\u51fa\u57ce",
				"\u6b64\u573a\u666f\u8fd8\u6709\u60a8\u9700\u8981", "\u7684\u4efb\u52a1\u7269\u54c1\u60a8\u8fd8\u6ca1",
				"\u6709\u6536\u96c6\u5230"};
		levelTexts = new String[]{"\u7ea7\u522b\u5df2\u5347\u6ee1", "\u5df2\u5347\u81f3", "\u7ea7", "\u518d\u6b21\u6311\u6218",
				"\u9000\u51fa\u6e38\u620f", "\u5730\u56fe", "\u9009\u62e9\u4e86\u8be5\u5ba0\u7269",
				"\u7b49\u7ea7\u5347\u81f3", "\u65b0\u590d\u6d3b\u70b9\u5f00\u542f",
				"\u83b7\u5f97\u5ba0\u7269\u98df\u7269"};
		rawDialogText = null;
		// The rows differ in length. Row 3 has 30 entries and the others have 25, so an index of
		// 25 or more is valid only in row 3. Slots not set below stay 0.
		short[][] layouts = new short[6][];
		short[] layout0 = new short[25];
		layout0[1] = 48;
		layout0[2] = 126;
		layout0[3] = 162;
		layout0[4] = 262;
		layout0[6] = 2;
		layout0[7] = 1;
		layout0[8] = 1;
		layout0[9] = 2;
		layout0[14] = 125;
		layout0[15] = -1;
		layout0[20] = -1;
		layout0[24] = -1;
		layouts[0] = layout0;
		short[] layout1 = new short[25];
		layout1[1] = 222;
		layout1[5] = 1;
		layout1[6] = 1;
		layout1[17] = -1;
		layout1[18] = -1;
		layout1[19] = -1;
		layout1[20] = -1;
		layouts[1] = layout1;
		short[] layout2 = new short[25];
		layout2[1] = 155;
		layout2[5] = 1;
		layout2[6] = 1;
		layout2[20] = -1;
		layout2[22] = -1;
		layout2[23] = -1;
		layout2[24] = -1;
		layouts[2] = layout2;
		short[] layout3 = new short[30];
		// Entries 1 to 5 step by 60: 51, 111, 171, 231, 291.
		layout3[1] = 51;
		layout3[2] = 111;
		layout3[3] = 171;
		layout3[4] = 231;
		layout3[5] = 291;
		layout3[6] = 1;
		layout3[7] = 1;
		layout3[8] = 1;
		layout3[9] = 1;
		layout3[10] = 1;
		layout3[11] = 1;
		layouts[3] = layout3;
		short[] layout4 = new short[25];
		layout4[5] = 1;
		layouts[4] = layout4;
		short[] layout5 = new short[25];
		layout5[1] = 160;
		layouts[5] = layout5;
		rollMapLayouts = layouts;
		byte[] frameOffsets = new byte[24];
		frameOffsets[1] = 6;
		frameOffsets[3] = 5;
		frameOffsets[5] = 5;
		frameOffsets[7] = 5;
		frameOffsets[9] = 5;
		frameOffsets[11] = 5;
		frameOffsets[13] = 5;
		frameOffsets[15] = 5;
		frameOffsets[17] = 5;
		frameOffsets[19] = 5;
		frameOffsets[21] = 5;
		frameOffsets[23] = 5;
		debugMeta = false;
		saveLoaded = false;
		rollSpeedZones = new short[]{432, 1744};
		short[][] effectFrames = {{48, 1, -120, -30}, {48, 2, -120, -43}, {48, 3, -120, -33}, {48, 4, -120, -30},
				{48, 5, -120, -40}, {48, 6, -120, -43}, {48, 7, -120, -44}};
		// Slots 2 and 6 are never set and stay 0, so the table reads -2, -1, 0, 1, 2, 1, 0, -1,
		// -2. That is a triangle rising from -2 to 2 and back, symmetric about index 4.
		byte[] waveValues = new byte[9];
		waveValues[0] = -2;
		waveValues[1] = -1;
		waveValues[3] = 1;
		waveValues[4] = 2;
		waveValues[5] = 1;
		waveValues[7] = -1;
		waveValues[8] = -2;
		waveOffsets = waveValues;
		// Slot 0 stays 0, so the table reads 0, 1, 2, 1. That is one rise-and-fall cycle of four
		// steps that never goes negative.
		byte[] bobValues = new byte[4];
		bobValues[1] = 1;
		bobValues[2] = 2;
		bobValues[3] = 1;
		bobOffsets = bobValues;
		flagBits = new byte[3];
		chapterStarts = new byte[]{6, 17, 24, 33, 41, 49, 59};
		byte[] bonusStarts = {10, 17, 24, 41, 49, 59};
		gameTicks = 0;
		// Indices 0 to 3 stay 0 and indices 4 to 8 are 1.
		byte[] unlockFlags = new byte[9];
		unlockFlags[4] = 1;
		unlockFlags[5] = 1;
		unlockFlags[6] = 1;
		unlockFlags[7] = 1;
		unlockFlags[8] = 1;
		promptBlinkPattern = unlockFlags;
		// Slot 1 stays 0, so the table reads 2, 0, 3, 4, 1. This is a permutation of 0 to 4, with
		// each index appearing exactly once.
		int[] hudOrder = new int[5];
		hudOrder[0] = 2;
		hudOrder[2] = 3;
		hudOrder[3] = 4;
		hudOrder[4] = 1;
		hudIndexTable = hudOrder;
		// This starts at -1 rather than the default 0.
		hpRefillProgress = -1;
		short[] listY = {58, 86, 114, 184, 212};
	}

   public GameCanvas() {
      byte[] keyPair = {19, 20};
      menuRow = 0;
      shopRow = 0;
      noGoldShown = false;
      menuRowSpriteOffset = 0;
      itemEffects = new String[]{"\u4f5c\u7528 : \u56de\u884030%", "\u4f5c\u7528 : \u56de\u84dd30%",
            "\u4f5c\u7528 : \u56de\u8840100%", "\u4f5c\u7528 : \u56de\u84dd100%"};
      armamentNames = new String[]{"\u5c0f\u8840\u74f6", "\u5c0f\u9b54\u6cd5", "\u5927\u8840\u74f6", "\u5927\u9b54\u6cd5"};
      // Each rect is x, y, width, height in one sheet. The second starts at 38 = 28 + 10, and the
      // fourth at 14 = 0 + 14. itemEffects, armamentNames, armamentRects, itemPrices and
      // introBars all share indices 0 to 3.
      armamentRects = new int[][]{{28, 4, 10, 12}, {38, 4, 10, 12}, {0, 0, 14, 16}, {14, 0, 14, 16}};
      itemPrices = new int[]{30, 30, 100, 100};
      resultSlideX = 160;
      resultSlideY = 110;
      bgScrollTable = new byte[]{0, 10, 20, 27, 30, 30, 27, 20, 10, 0, 0, 3, 5, 3, 0, 1, 0};
      scrollStep = 0;
      introBars = new byte[4];
      flashTick = 1;
      flashDone = true;
      menuIntroCountdowns = new short[]{70, 250};
      animFrames2 = new short[]{0, 15, 0, 10, 0, 5, 0, 3, 0, 2, 0, 1, 0};
      menuFadeCountdown = 125;
      // x, y pairs of a 7 x 2 grid of 31-pixel tiles
      iconCells = new short[]{0, 0, 31, 0, 62, 0, 93, 0, 124, 0, 155, 0, 186, 0,
            0, 31, 31, 31, 62, 31, 93, 31, 124, 31, 155, 31, 186, 31};
      helpLines = new String[]{"\u6e38\u620f\u63cf\u8ff0",
            "\u6e05\u671d\u4e2d\u671f\uff0c\u5148\u5e1d\u5373\u5c06\u9000\u4f4d\uff0c",
            "\u800c\u4f20\u7acb\u65b0\u541b\u4e00\u4e8b\u7ec8\u65e0\u5b9a\u593a\uff0c",
            "\u7687\u5b50\u95f4\u660e\u4e89\u6697\u6597\uff0c\u5e76\u5404\u81ea\u79c1",
            "\u7ed3\u6b66\u6797\u7fa4\u4fa0\uff0c\u4ee5\u62d3\u52bf\u529b\uff0c\u7136",
            "\u800c\u4e16\u5c40\u5f04\u4eba\uff0c\u6b66\u6797\u4e2d\u5efa\u6d3e\u5174",
            "\u5e2e\u4e4b\u65f6\u4ea6\u662f\u4ea1\u5e08\u706d\u95e8\u4e4b\u9645\uff0c",
            "\u5200\u950b\u5251\u5f71\u4e4b\u95f4\uff0c\u6069\u6069\u6028\u6028\u5982",
            " \u4f55\u6e05\u7b97\u2026\u2026", "\u64cd\u4f5c\u8bf4\u660e",
            "\u5de6\u8f6f\u952e:\u5f39\u51fa\u7cfb\u7edf\u83dc\u5355",
            "\u53f3\u8f6f\u952e:\u5f39\u51fa\u5c5e\u6027\u83dc\u5355",
            "\u5411\u5de6\u8dd1\uff1a\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4",
            "\u5411\u53f3\u8dd1\uff1a\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6",
            "\u8df3  \u8dc3\uff1a\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2",
            "\u5de6\u8df3\u8dc3\uff1a\u6570\u5b57\u952e1", "\u53f3\u8df3\u8dc3\uff1a\u6570\u5b57\u952e3",
            "\u4efb\u52a1\u4fe1\u606f\uff1a*\u952e",
            "\u4e0b  \u8e72\uff1a\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8",
            "\u653b  \u51fb\uff1a\u6570\u5b57\u952e5", "\u6216\u5bfc\u822a\u4e2d\u952e",
            " \u9644\u6b66\u5668\u653b\u51fb\uff1a#\u952e", "\u77ac\u571f\u672f\uff1a\u6570\u5b57\u952e'0'",
            "\u65e0\u5f71\u65a9\uff1a\u6570\u5b57\u952e'7'", "\u70c8\u9f99\u7130\uff1a\u6570\u5b57\u952e'9'",
            "\u6e38\u620f\u4e2d8\u952e\u53d1\u52a8\u8fde\u62db"};
      exitPrompt = new String[]{"\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f", "\u8fd4\u56de\u5230\u4e3b\u83dc\u5355?"};
      animOffsets = new byte[]{0, 0, 1, 1, 0, 0, -1, -1};
      menuReady = false;
      byte[] stepPattern = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
      // Room for 100 values. tileQueueCount is a byte, so it can reach 127, but it must stay at or
      // below 100 to index this array.
      tileQueue = new short[100];
      tileQueueCount = 0;
      lowMpWarning = false;
      cooldownWarning = false;
      fireUnusableWarning = false;
      trapHints = new String[]{"\u591a\u6b21\u7684\u51fb\u6253\u673a\u5173", "\u6fc0\u6d3b\u79fb\u52a8\u5e73\u53f0.", "",
            "\u4e00\u76f4\u53f3\u884c,\u4f1a\u51fa", "\u73b05\u952e\u63d0\u793a,\u63095", "\u952e\u51fa\u57ce"};
      mechanismRect = new int[]{742, 281, 106, 109};
      exitRect = new int[]{173, 224, 73, 76};
      organSwitchUsed = false;
      rescueHintShown = false;
      orbMessageIndex = 0;
      orbMessages = new String[]{"\u83b7\u5f97\u5929\u7075\u73e0", "\u83b7\u5f97\u5730\u715e\u73e0",
            "\u83b7\u5f97\u4eba\u8109\u73e0"};
      stateCD = 0;
      flashCount = 0;
      comboHits = 0;
      missiles = new Item[5];
      int[] frameOrder = {0, 1, 2, 1};
      int[] highlightColors = {16773120, 65280, 65535, 65280};
      short[][] buttonCorners = {{68, 137, 83, 137, 68, 150, 83, 150}, {83, 129, 99, 129, 83, 142, 99, 142},
            {97, 135, 112, 135, 97, 150, 112, 150}, {97, 177, 112, 177, 97, 191, 112, 191},
            {84, 184, 99, 184, 84, 198, 99, 198}, {69, 177, 84, 177, 69, 191, 84, 191}};
      int[] cornerSteps = {4, 2, 6, 4};
      // Row 0 holds eleven empty strings, and every other row holds seven. Those seven are four
      // single characters followed by up to three text lines, with empty strings filling the
      // unused lines.
      missionTexts = new String[][]{{"", "", "", "", "", "", "", "", "", "", ""},
            {"\u8377", "\u85d5", "\u4e4b", "\u76d7", "\u53bb\u4ed9\u8e2a\u8c37\u5bfb",
            "\u627e\u4e22\u5931\u7684\u5343", "\u5e74\u8377\u85d5"},
            {"\u4e24", "\u754c", "\u8ff7", "\u79bb", "\u53bb\u9634\u9633\u754c\u67e5",
            "\u8be2\u6bcd\u4eb2\u4e0b\u843d", ""},
            {"\u8840", "\u53d6", "\u5929", "\u9f99", "\u524d\u5f80\u5929\u738b\u6bbf",
            "\u67e5\u8be2\u6bcd\u4eb2\u4e0b", "\u843d"},
            {"\u4e09", "\u5bfb", "\u4ee4", "\u724c", "\u53bb\u706b\u4e91\u5c94\u5bfb", "\u627e\u5730\u738b\u4ee4",
            ""},
            {"\u82e6", "\u6c42", "\u5730", "\u706b", "\u53bb\u960e\u7075\u5e9c\u5bfb", "\u627e\u5730\u715e\u73e0",
            ""},
            {"\u547d", "\u6362", "\u5b9d", "\u73e0", "\u524d\u5f80\u7d2b\u9704\u5bab", "\u627e\u4eba\u8109\u73e0",
            ""},
            {"\u5927", "\u5b5d", "\u6210", "\u4ec1", "\u524d\u5f80\u51b0\u6676\u5d16", "\u6551\u6bcd\u4eb2", ""}};
      int[][] upgradeCosts = {{100, 160, 240, 320, 400}, {1000, 1600, 2400, 3200, 4000}, {1000, 1600, 2400, 3200, 4000}};
      // gemInfo, gemBonuses and abilityNames each have three rows indexed alike. Each gemBonuses
      // row lists three ascending values.
      gemInfo = new String[][]{{"\u4e7e\u5764\u706b:", "\u706b", "\u9644\u52a0\u653b\u51fb\u529b"},
            {"\u5bd2\u51b0\u7834:", "\u51b0", "\u653b\u51fb\u5f97\u5230\u8840\u503c"},
            {"\u821e\u96f7\u95ea:", "\u96f7", "\u589e\u52a0\u5438\u53d6\u9b54\u6cd5\u503c"}};
      gemBonuses = new byte[][]{{5, 10, 15}, {1, 2, 3}, {2, 4, 6}};
      abilityNames = new String[]{"\u7ea2\u7f28\u9556", "\u56de\u65cb\u9570", "\u9707\u5929\u96f7"};
      stageRatings = new byte[12];
      coinValues = new short[]{50, 30, 60, 80, 40, 90, 120, 140, 60, 90, 70};
      infoLabels = new String[]{"\u72b6\u6001:", "\u6210\u5c31:", "\u63cf\u8ff0"};
      taskTextScroll = 0;
      String[] recoverLabels = {"\u56de\u9b54", "\u56de\u8840"};
      // Same x, y, width, height layout: each x is the previous x plus its width, 0 + 6 = 6 and 6
      // + 6 = 12.
      gemIconRects = new int[][]{{0, 0, 6, 8}, {6, 0, 6, 8}, {12, 0, 8, 8}};
      slotPositions = new int[][]{{115, 134}, {109, 145}, {121, 145}, {106, 166}, {124, 166}, {115, 176}};
      animFrame = 0;
      recoverMessages = new String[]{"\u6062\u590d\u6210\u529f...", "\u5269\u4f59\u4e0d\u8db3...", "\u65e0\u9700\u4f7f\u7528..."};
      actionPending = false;
      actionResult = 0;
      // autoUseThresholds and autoUseLabels are parallel, with four entries each. The setting of 3
      // below picks threshold 100 and the last label, the only one without a percent sign.
      autoUseThresholds = new int[]{10, 20, 30, 100};
      autoUseIndex = 3;
      autoUseEnabled = false;
      autoUseLabels = new String[]{"10%", "20%", "30%", "\u4e0d"};
      // Six entries each, one per skillInfo row.
      skillLevels = new byte[6];
      skillProgress = new int[6];
      skillInfo = new String[][]{{"\u795d\u798f", "\u589e\u52a0\u9632\u5fa1\u529b"},
            {"\u6bd2\u5492", "\u964d\u4f4e\u654c\u4eba\u9632\u5fa1\u529b"},
            {"\u4ed9\u672f", "\u589e\u52a0\u9b54\u6cd5\u6062\u590d\u503c"},
            {"\u7cbe\u901a", "\u589e\u52a0\u6280\u80fd\u653b\u51fb\u529b"},
            {"\u6d3b\u529b", "\u4f7f\u8840\u503c\u56de\u590d\u589e\u52a0"},
            {"\u5143\u795e", "\u589e\u52a0\u4eba\u7269\u751f\u547d\u4e0a\u9650"}};
      // Eight 38 x 22 cells, two per row, at x 0 and 38 and y 0, 22, 44 and 66.
      skillIconRects = new int[][]{{0, 0, 38, 22}, {38, 0, 38, 22}, {0, 22, 38, 22}, {38, 22, 38, 22},
            {0, 44, 38, 22}, {38, 44, 38, 22}, {0, 66, 38, 22}, {38, 66, 38, 22}};
      // Seven positions, matching linesPerPage below rather than the six skills.
      skillPositions = new int[][]{{164, 95}, {164, 135}, {74, 189}, {164, 189}, {74, 228}, {164, 227}, {36, 263}};
      rankTitles = new String[]{"\u5251\u5ba2", "\u5251\u4fa0", "\u5251\u75f4", "\u5251\u5974", "\u5251\u5723"};
      linesPerPage = 7;
      aboutLines = new String[]{"\u5317\u8fb0\u6e38\u620f\u4e3a<<\u65e0\u6781\u95e8\u4e4b",
            "\u751f\u6b7b\u52ab>>\u6e38\u620f\u7684\u8f6f\u4ef6\u8457", "\u4f5c\u6743\u4eba\u3002",
            "\u5317\u8fb0\u6e38\u620f\u516c\u53f8\u6388\u6743\u4e91\u5e06",
            "\u79d1\u6280\u516c\u53f8\u5728\u4e2d\u56fd\u5927\u9646\u4ece",
            "\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002",
            "\u4e91\u5e06\u79d1\u6280\u516c\u53f8\u540c\u65f6\u8d1f\u8d23",
            "\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173",
            "\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002", "\u5ba2\u670d\u7535\u8bdd\uff1a",
            "000-00000000", "\u5ba2\u670d\u4fe1\u7bb1\uff1aservice.", "contact@mail.example"};
      // Maps an index to an offset. Indices 0 to 10 give 0, then the value is the index minus 10
      // up to 33 at index 43, and every index from 44 to 53 gives 33. For example, index 20 gives
      // 10. Indices above 53 fall outside the table.
      logoSequence = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
            33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
      // Each row is a run of four-value groups, one to three per row, so every row length is a
      // multiple of four. In every group the first two values are equal.
      logoFrames = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91},
            {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72},
            {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73},
            {1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
            {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
            {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70},
            {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79},
            {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70},
            {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80},
            {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70},
            {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 85, 4, 4, 66, 80},
            {6, 6, 12, 85, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 83, 4, 4, 66, 80, 5, 5, 116, 100},
            {6, 6, 12, 81, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 81, 4, 4, 66, 80, 5, 5, 116, 88}};
      // Every frame starts at 0, 0; only width and height differ.
      logoClips = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46},
            {0, 0, 46, 46}, {0, 0, 44, 44}, {0, 0, 48, 72}, {0, 0, 51, 60}};
      int[] titleColors = {16763904, 16764159, 16764108};
      bgScroll = 0;
      mapBgm = 0;
      byte[] pairIndices = {0, 0, 1, 1, 2, 2};
      skipLabelTick = 0;
      panelTop = 160;
      panelOffset = 0;
      panelFadeTimer = 0;
      int[][] panelOffsets = {{0, 0}, {60, 0}, {40, 20}, {100, 20}, {20, 20}};
      atTownExit = false;
      playerSnapped = false;
      panelFadeStep = 0;
      // Full-screen mode is switched on before getWidth and getHeight are read below, because it
      // changes the size a Canvas reports. Reading them first would store the smaller,
      // non-full-screen size.
      setFullScreenMode(true);
      // Published before the subsystems are built, so Sprite.bind below receives this canvas
      // rather than null or an earlier canvas.
      instance = this;
      // The sound player and menu panel are created before Sprite.bind below, which takes them
      // along with the canvas.
      assetLoader = new ResourceLoader();
      menuPanel = new ImageDraw();
      upgradeScreen = new UpgradeScreen();
      eventQueue = new EventQueue(this);
      audioManager = new AudioManager(this);
      battleScreen = new BattleScreen(this);
      Sprite.bind(instance, menuPanel, assetLoader);
      // The arguments are the MIDP constants for the system face, plain style and small size.
      hudFont = Font.getFont(0, 0, 8);
      hudFont.stringWidth("\u5218");
      hudFont.getHeight();
      // Stored as short, which holds any width or height up to 32767.
      screenWidth = (short) getWidth();
      screenHeight = (short) getHeight();
      currentKey = 0;
      setState((byte) 0, (byte) 0);
      // Scene and state are set before the thread starts, so the first pass of run sees scene 0.
      // The sound setup that follows runs at the same time as that loop.
      new Thread(this).start();
      assetLoader.init();
      assetLoader.loadDrawActorData(true);
      assetLoader.loadOtherData(true);
   }

    public static final GameCanvas getInstance() {
        return instance;
    }

    public final Sprite findFreeActor(Sprite[] sprites) {
        // Returns the first unused sprite, or null when all are in use. Every element must be
        // non-null.
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].alive) {
                return sprites[i];
            }
        }
        return null;
    }

    public final boolean inBonusTable() {
        byte[] allowedStates = new byte[]{6, 10, 11, 15, 19, 23, 27, 31, 35, 39, 43, 47};
        for (int i = 0; i < allowedStates.length; i++) {
            // This tests the static gameState, not screenMode.
            if (allowedStates[i] == gameState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rectangles are {x, y, width, height}. Comparisons are strict, so touching edges do not
     * overlap: {0,0,10,10} and {10,0,5,5} give false. A null rectangle never overlaps.
     */
    public static final boolean rectsOverlap(int[] rect1, int[] rect2) {
        if (rect1 == null || rect2 == null) {
            return false;
        }
        int left1 = 0, top1 = 0, right1 = 0, bottom1 = 0;
        left1 = rect1[0];
        top1 = rect1[1];
        right1 = rect1[0] + rect1[2];
        bottom1 = rect1[1] + rect1[3];

        int left2 = 0, top2 = 0, right2 = 0, bottom2 = 0;
        left2 = rect2[0];
        top2 = rect2[1];
        right2 = rect2[0] + rect2[2];
        bottom2 = rect2[1] + rect2[3];

        if (left1 < right2
                && right1 > left2
                && top1 < bottom2
                && bottom1 > top2) {
            return true;
        } else {
            return false;
        }
    }

    public final int[] getViewRect() {
        // The view is 240 by 320 pixels from the camera origin.
        return new int[]{this.cameraX, this.cameraY, 240, 320};
    }

    public final int[] getFocusRect() {
        // The view grows by 100 on every side: 240 + 200 = 440 wide and 320 + 200 = 520 high.
        return new int[]{this.cameraX - 100, this.cameraY - 100, 440, 520};
    }

    public final int[] makeRect(int x, int y, int w, int h) {
        return new int[]{x, y, w, h};
    }

    private int[] getCameraRect(int wx, int wy) {
        if (wy < 0) {
            return new int[]{this.cameraX, this.cameraY + 160, 240, 160};
        } else if (wy > 0) {
            return new int[]{this.cameraX, this.cameraY, 240, 160};
        } else if (wx > 0) {
            return new int[]{this.cameraX, this.cameraY, 120, 320};
        } else {
            return wx < 0 ? new int[]{this.cameraX + 120, this.cameraY, 120, 320} : new int[]{this.cameraX, this.cameraY, 240, 320};
        }
    }

    public final void setMode(byte mode) {
        // Every mode change restarts text reveal and the idle counter that advanceAfterIdle reads.
        this.stateTimer = 0;
        this.screenTicks = 0;
        switch (mode) {
            case 0:
                this.scrollStepX = -1;
                this.scrollStepY = -1;
                break;
            case 1:
                this.menuY = 245;
                this.menuStep = 1;
                break;
            case 2:
                this.selectedIndex = 0;
                this.assetLoader.loadRoomImages(2, true);
                break;
            case 3:
                this.player.setState((byte) 0);
                this.assetLoader.loadRoomImages(3, true);
                break;
            case 4:
                this.player.setAction(this.currentAnim);
                break;
            case 5:
                this.assetLoader.loadRoomImages(5, true);
                break;
            case 6:
            default:
                break;
            case 7:
                this.assetLoader.loadRoomImages(7, true);
                this.chapterIndex = 0;
                this.selectedIndex = 0;
                this.pageIndex = 0;
                break;
            case 8:
                this.resetBlinkCounter();
                this.letterboxHeight = 0;
                this.player.setState((byte) 0);
                break;
            case 9:
            case 13:
            case 16:
            case 17:
            case 18:
            case 25:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                break;
            case 10:
                this.assetLoader.loadRoomImages(10, true);
                break;
            case 11:
                // The chapter card draws from the attribute menu's images.
                this.assetLoader.loadRoomImages(10, true);
                break;
            case 12:
                this.assetLoader.loadRoomImages(12, true);
                // reachedStage is narrowed to a byte here.
                this.stageCursor = (byte) BattleScreen.reachedStage;
                this.bgScrollIndex = 0;
                break;
            case 14:
                this.assetLoader.loadRoomImages(14, true);
                this.audioManager.resetGame();
                break;
            case 15:
                this.assetLoader.loadRoomImages(15, true);
                this.resultSlideX = 160;
                this.resultSlideY = 110;
                // missionsCleared is counted, and difficulty applied, only when the current stage is the
                // last one.
                if (BattleScreen.stage == BattleScreen.reachedStage) {
                    ++BattleScreen.missionsCleared;
                    this.awardStageClear();
                }
                break;
            case 19:
                this.assetLoader.loadRoomImages(19, true);
                break;
            case 20:
            case 21:
                UpgradeScreen.reset();
                break;
            case 22:
                this.screenTicks = 0;
                break;
            case 23:
                this.upgradeScreen.levelUp();
                break;
            case 24:
                this.assetLoader.loadRoomImages(24, true);
                this.pageIndex = 0;
                this.selectedIndex = 0;
                this.bgScrollIndex = 0;
                PlayerActor.pauseCount = 0;
                PlayerActor.pauseLimit = 0;
                break;
            case 26:
                this.assetLoader.loadRoomImages(26, true);
                break;
            case 27:
                this.assetLoader.loadRoomImages(27, true);
                break;
            case 30:
                this.assetLoader.loadRoomImages(30, true);
        }

        // screenMode is assigned last, so while the switch runs it still holds the previous mode.
        this.screenMode = mode;
    }

    public final void handleHealPromptKey(int keyCode) {
        // 4096 and 8192 are masks from getKeyCode. Any other mask is ignored.
        switch (keyCode) {
            case 4096:
                this.player.setPropValue(0, this.player.getPropMax(0));
                this.player.setPropValue(1, this.player.getPropMax(1));
                this.setMode((byte) 0);
                break;
            case 8192:
                this.setMode((byte) 0);
                return;
            default:
                break;
        }
    }

    // The first two characters of each text encode speakerIndex and portraitIndex as letters from 'a'.
    public final String parseDialogLine(int textIndex) {
        rawDialogText = commonTexts[textIndex];
        this.speakerIndex = (byte) (rawDialogText.charAt(0) - 97);
        this.portraitIndex = (byte) (rawDialogText.charAt(1) - 97);
        return rawDialogText.substring(2);
    }

    public final void loadDialog(int id) {
        this.dialogId = (short) id;
        this.dialogText = this.parseDialogLine(id);
        this.dialogActive = true;
        this.dialogTotal = 0;
        this.dialogWait = false;
        this.stateTimer = 0;
        this.dialogScroll = 0;
        this.dialogFrame = 0;
        this.dialogPageNo = 0;
    }

    public final void resetBlinkCounter() {
        this.blinkCounter = 0;
    }

    private void initPlayer() {
        int debug = 0;
        try {
            debug = 1;
            this.resetCameraTarget();
            debug = 2;
            if (!this.continuingSave) {
                // Entry data packs x in bits 21..31, y in bits 10..20 and the facing in bit 0.
                this.player.posX = this.player.prevX = ResourceLoader.entryPoints[this.entryIndex] >> 21 & 0x7ff;
                this.playerStartY = this.player.posY = this.player.prevY = ResourceLoader.entryPoints[this.entryIndex] >> 10 & 0x7ff;
                this.player.setFlag((byte) 0, (byte) (ResourceLoader.entryPoints[this.entryIndex] & 1));
            }

            debug = 3;
            // In gameState 2 the player becomes actor kind 18 with stateGroup 0. Otherwise it is kind 0.
            if (gameState == 2) {
                debug = 6;
                this.player.actorKind = 18;
                this.player.setState((byte) 0);
                this.player.stateGroup = 0;
            } else {
                this.player.actorKind = 0;
                this.player.setState((byte) 0);
            }

            debug = 5;
            this.player.active = true;
            this.screenClosing = false;
            this.player.lockState = 0;
            this.loadBarDone = 0;
        } catch (Exception e) {
            // Exceptions are printed with the last debug step and then swallowed, so a failure
            // leaves the player partly initialised.
            System.out.println("initPlayer = " + e + ",debug  = " + debug);
        }
    }

    private void initGame(byte startIndex) {
        int debug = 0;
        try {
            // initActors runs initPlayer, so the player is placed before the camera is put on the
            // target.
            initActors(startIndex);
            placeCameraOnTarget(startIndex);
            debug = 1;
            initCandlesAndInventory();
            debug = 2;
            // initTraps also builds the monsters and the bonuses.
            initTraps();
            debug = 3;
            initBullets();
            initEffects();
            initBlocks();
            debug = 4;
            initOtherInfo(startIndex);
            // In gameState 1 the load stops here, so images are not released and the game is not
            // saved.
            if (gameState == 1) {
                return;
            }

            this.releaseImages();
            debug = 6;
            this.assetLoader.saveGame(this.player);
            debug = 7;
        } catch (Exception e) {
            System.out.println("initGameing error  =  " + e + " debug = " + debug);
        }
    }

    public final void refreshInfo() {
        int debug = 0;
        try {
            debug = 1;
            this.battleResult = 0;
            this.eventQueue.count = 0;
            if (this.bossPool != null) {
                for (int i = 0; i < this.bossPool.length; ++i) {
                    if (this.bossPool[i] != null && this.bossPool[i].visible) {
                        this.bossPool[i].visible = false;
                    }
                }
            }

            this.bannerOpen = false;
            // A stage state of 2 survives a refresh. Any other value becomes -1.
            if (ImageDraw.states[currentLevel] == 2) {
                return;
            }

            ImageDraw.states[currentLevel] = -1;
        } catch (Exception e) {
            System.out.println("afreshInfor error  = " + e + " debug =  " + debug);
        }
    }

    private void initOtherInfo(int startIndex) {
        int debug = 0;

        try {
            this.cameraPanning = false;
            // busy is switched on only for entry 55.
            busy = startIndex == 55;
            saveLoaded = false;
            this.atTownExit = false;
            PlayerActor.scriptLine = null;
            ImageDraw.resetOnLoad = false;
            ImageDraw.drawLimit = 20;
            messageTimer = 0;
            this.bossTimer = 0;
            messageBlinkTicks = 0;
            this.scrollStepX = -1;
            this.scrollStepY = -1;
            cameraLeftLimit = -1;
            cameraRightLimit = -1;
            this.battleResult = 0;
            // currentLevel is set to 0 first, so the stage-state check below always looks at entry
            // 0.
            currentLevel = 0;
            this.sceneTransition = 0;
            this.eventQueue.head = 0;
            this.blinkCounter = 0;
            UpgradeScreen.pendingFrames = 0;
            UpgradeScreen.timedNoticeFrames = 0;
            this.comboHits = 0;
            this.lastComboHits = 0;
            this.flashCount = 0;
            ImageDraw.drawPhase = 0;
            this.panOffset = 0;
            this.eventQueue.count = 0;
            this.hasSavedGame = false;
            this.player.contactObject = null;
            debug = 1;
            // A stage state of 2 is kept. Any other value is reset to -1.
            if (ImageDraw.states[currentLevel] != 2) {
                ImageDraw.states[currentLevel] = -1;
            }

            debug = 2;
            if (this.layerScroll != null) {
                for (int i = 0; i < this.layerScroll.length; ++i) {
                    this.layerScroll[i] = 0;
                }
            }

            debug = 3;

            for (int i = 0; i < this.screenEffects.length; ++i) {
                this.screenEffects[i] = 0;
            }

            debug = 5;
            // initMapScene runs only after all counters, flags and keys above are cleared.
            this.initMapScene(startIndex);
            this.resetScrollState();
            if (this.continuingSave) {
                this.continuingSave = false;
            }

            // The save point is taken after the state reset, so it records the fresh state.
            this.assetLoader.savePoint(this.player);
            debug = 6;
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + debug);
        }
    }

    public final void initRollMap(int mapRow, int sceneIndex) {
        int debug = 0;

        try {
            debug = 1;
            // With five images, each rollMapLayouts row reads columns 0–4 as frame sizes, 5–9 as event
            // flags, 10–14 as collision tiles, 15–19 as item ids and 20–24 as bob offsets. Every
            // target array must be at least mapImages.length long.
            for (int i = 0; i < this.mapImages.length; ++i) {
                debug = 1;
                this.layerAutoScroll[i] = (byte) rollMapLayouts[mapRow][i + 5];
                debug = 2;
                this.layerDrawX[i] = rollMapLayouts[mapRow][i + 10];
                debug = 3;
                this.layerPinned[i] = rollMapLayouts[mapRow][i + 15];
                debug = 4;
                this.layerSpeeds[i] = (byte) rollMapLayouts[mapRow][i + 20];
                debug = 5;
                this.layerY[i] = rollMapLayouts[mapRow][i];
                debug = 6;
                // The frame limit is the pixel width of the matching map image.
                this.layerWidths[i] = (short) this.mapImages[i].getWidth();
            }
        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + debug);
        }
    }

    private void initActors(int startIndex) {
        Vector actorList = new Vector();
        int debug = 0;
        try {
            debug = 1;
            this.initPlayer();
            debug = 2;
            if (ResourceLoader.personTable != null) {
                // Boss.remaining is cleared before the person table is scanned.
                Boss.remaining = 0;
                for (int i = 0; i < ResourceLoader.personTable.length; ++i) {
                    // Column 5 of a person row names the entry it belongs to. Only persons for
                    // startIndex are created.
                    if (startIndex == ResourceLoader.personTable[i][5]) {
                        actorList.addElement(new Boss(1, i, 0));
                    }
                }
            }

            debug = 3;
            if (ResourceLoader.trackTable != null) {
                // Every track row gets a Boss, whatever the entry.
                for (int i = 0; i < ResourceLoader.trackTable.length; ++i) {
                    actorList.addElement(new Boss(2, i, 0));
                }
            }

            debug = 31;
            if (ResourceLoader.objectMapE != null) {
                this.npcs = new Npc[ResourceLoader.objectMapE.length];

                for (int i = 0; i < this.npcs.length; ++i) {
                    this.npcs[i] = new Npc(i);
                }
            } else {
                this.npcs = null;
            }

            debug = 4;
            if (ResourceLoader.trackRoutes != null) {
                // The pool size comes from bossPoolSize, which is 8 at construction.
                this.bossPool = new Boss[this.bossPoolSize];

                for (int i = 0; i < this.bossPool.length; ++i) {
                    if (this.bossPool[i] == null) {
                        this.bossPool[i] = new Boss();
                    }
                }
            }

            debug = 5;
            // Actor order is persons, then tracks, then playerActor last.
            actorList.addElement(this.playerActor);
            debug = 6;
            this.actors = new Actor[actorList.size()];

            for (int i = 0; i < this.actors.length; ++i) {
                this.actors[i] = (Actor) actorList.elementAt(i);
            }
        } catch (Exception e) {
            System.out.println(" init actor ex = " + e + " bug = " + debug);
        }
    }

    public final void clearFlags() {
        this.dialogActive = false;
        this.screenClosing = false;
        busy = false;
        this.cameraLocked = false;
        // The camera target falls back to the player itself.
        this.cameraTarget = this.player;
        this.currentAnim = -1;

        for (int i = 0; i < this.actors.length; ++i) {
            // Bosses whose stats[22] is 3 are hidden. Other actors keep their visibility.
            if (this.actors[i] instanceof Boss && ((Boss) this.actors[i]).stats[22] == 3) {
                this.actors[i].visible = false;
            }
        }
    }

    private void initCandlesAndInventory() {
        if (ResourceLoader.objectMapF != null) {
            // Each object table gets one Candle per row. The second argument selects the kind: 4
            // buttons, 6 save points, 2 dialog boxes, 3 boxes.
            this.buttons = new Candle[ResourceLoader.objectMapF.length];

            for (int i = 0; i < this.buttons.length; ++i) {
                this.buttons[i] = new Candle(i, 4);
            }
        } else {
            this.buttons = null;
        }

        if (ResourceLoader.objectMapJ != null) {
            this.savePoints = new Candle[ResourceLoader.objectMapJ.length];

            for (int i = 0; i < this.savePoints.length; ++i) {
                this.savePoints[i] = new Candle(i, 6);
            }

            // savePromptEnabled is only ever set true here. It is not cleared when the table is absent.
            this.savePromptEnabled = true;
        } else {
            this.savePoints = null;
        }

        if (ResourceLoader.objectMapC != null) {
            this.dialogBoxes = new Candle[ResourceLoader.objectMapC.length];

            for (int i = 0; i < this.dialogBoxes.length; ++i) {
                this.dialogBoxes[i] = new Candle(i, 2);
            }
        } else {
            this.dialogBoxes = null;
        }

        if (ResourceLoader.objectMapG != null) {
            this.boxes = new Candle[ResourceLoader.objectMapG.length];

            for (int i = 0; i < this.boxes.length; ++i) {
                this.boxes[i] = new Candle(i, 3);
            }
        } else {
            this.boxes = null;
        }

        if (ResourceLoader.objectMapI != null) {
            this.mapItems = new Item[ResourceLoader.objectMapI.length];

            for (int i = 0; i < this.mapItems.length; ++i) {
                this.mapItems[i] = new Item();
                // Inventory items are placed from the table's x, y and third column, with fixed
                // offsets of 7 and 22 applied.
                this.mapItems[i].setPlacement(ResourceLoader.objectMapI[i][0] - 7, ResourceLoader.objectMapI[i][1] - 22, ResourceLoader.objectMapI[i][2], 2);
            }
        } else {
            this.mapItems = null;
        }
    }

    private void initTraps() {
        int debug = 0;

        try {
            // Kind-2 effects from the previous load are disabled before the array is replaced.
            if (this.mapMechanisms != null) {
                for (int i = 0; i < this.mapMechanisms.length; ++i) {
                    if (this.mapMechanisms[i].getKind() == 2) {
                        this.mapMechanisms[i].setReady(false);
                    }
                }
            }

            if (ResourceLoader.objectTable != null) {
                this.mapMechanisms = new Effect2[ResourceLoader.objectTable.length];
                debug = 3;

                for (int i = 0; i < ResourceLoader.objectTable.length; ++i) {
                    short trapType = ResourceLoader.objectTable[i][3];
                    debug = 4;
                    // Trap types 7, 12 and 14–17 share GeneralTrap, 8 and 9 share ArrowTrap, 10 is
                    // a SawTrap and 13 an OrganSwitch.
                    switch (trapType) {
                        case 7:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            this.mapMechanisms[i] = new GeneralTrap();
                            break;
                        case 8:
                        case 9:
                            this.mapMechanisms[i] = new ArrowTrap();
                            break;
                        case 10:
                            debug = 5;
                            this.mapMechanisms[i] = new SawTrap();
                            break;
                        case 13:
                            this.mapMechanisms[i] = new OrganSwitch();
                            break;
                        default:
                            break;
                    }

                    debug = 6;
                    this.mapMechanisms[i].setIndex(i);
                    debug = 7;
                }
            } else {
                this.mapMechanisms = null;
            }

            debug = 1;
            this.initDecorLayers();
            debug = 2;
            this.initBonuses();
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + debug);
        }
    }

    private void initBonuses() {
        if (ResourceLoader.objectMapH != null) {
            this.doors = new Bonus[ResourceLoader.objectMapH.length];

            for (int i = 0; i < this.doors.length; ++i) {
                // Every door is created with the same value of 100.
                this.doors[i] = new Bonus(i, 100);
            }
        } else {
            this.doors = null;
        }
    }

    /**
     * The pools are refilled with new objects on each load, at fixed sizes of 10 bullets and 40
     * enemy bullets.
     */
    public final void initBullets() {
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = new Bullet();
        }
        for (int i = 0; i < this.enemyBullets.length; i++) {
            this.enemyBullets[i] = new Bullet();
        }
    }

    private void initEffects() {
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = new Effect();
        }
    }

    private void initBlocks() {
        for (int i = 0; i < this.droppedItems.length; i++) {
            this.droppedItems[i] = new Item();
        }
    }

    public final void setState(byte state, byte arg) {
        // State 16 keeps the text cursor and idle counter, so pausing does not restart a dialog.
        if (state != 16) {
            this.stateTimer = 0;
            this.screenTicks = 0;
        }
        gameTicks = 0;
        switch (state) {
            case 0:
                this.assetLoader.loadStageImages(0, true);
                // The cache is cleared between the two loads of menu images 0.
                this.assetLoader.clearCache();
                initEffects();
                this.assetLoader.loadStageImages(0, true);
                this.assetLoader.loadStageImages(3, true);
                this.assetLoader.loadStageImages(2, true);
                break;
            case 3:
                this.selectedIndex = 0;
                this.confirmPending = false;
                // Returns to the menu item saved when state 4 was entered.
                this.selectedIndex = this.savedMenuItem;
                break;
            case 4:
                // Saved here so that state 3 can restore it.
                this.savedMenuItem = this.selectedIndex;
                this.pageIndex = 0;
                this.selectedIndex = 0;
                this.menuY = 320;
                break;
            case 5:
            case 6:
            case 7:
                this.pageIndex = 0;
                this.assetLoader.loadStageImages(6, true);
                break;
            case 10:
                this.assetLoader.loadStageImages(3, false);
                this.scrollStep = 0;
                for (int i = 0; i < this.introBars.length; i++) {
                    this.introBars[i] = 0;
                }
                this.assetLoader.loadStageImages(15, true);
                break;
            case 15:
                this.screenTicks = 9;
                this.tipTimer = 0;
                this.bgScroll = 0;
                // Picks a random tip index below the hint table length.
                this.tipIndex = (byte) ImageDraw.randomIndex(ResourceLoader.dialogTextA.length);
                this.assetLoader.loadStageImages(15, true);
                break;
            case 18:
                this.lastParam = arg;
                break;
            default:
                break;
        }
        this.appState = state;
    }

    /**
     * MIDP calls hideNotify when the canvas leaves the display, so losing focus pauses the game.
     */
    public final void hideNotify() {
        this.pauseAndSave();
    }

    public final void pauseAndSave() {
        if (this.musicOn) {
            this.assetLoader.stopMusic(false);
        }

        // Pausing happens only once. A second call while paused would otherwise overwrite the
        // saved mode and state with the pause state.
        if (this.appState != 16) {
            this.pausedMode = this.screenMode;
            this.pausedAppState = this.appState;
            // Held-key state is cleared so that no key stays pressed after resuming.
            heldKeys = 0;
            lastKey = 0;
            currentKey = 0;
            this.setState((byte) 16, (byte) 16);
        }
    }

    public static final boolean isKeyPressed(int keyMask) {
        // heldKeys holds the bit masks of keys currently down, built by keyPressed and
        // keyReleased.
        if ((heldKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        // Key 53 (Canvas.KEY_NUM5) and -5 switch from movement to attack while held.
        if (keyCode == 53 || keyCode == -5) {
            this.canMove = false;
            this.canAttack = true;
        }
        lastKey = keyCode;
        int key;
        currentKey = key = this.getKeyCode(keyCode);
        // Masks are ORed in, so several keys can be held at once.
        heldKeys |= key;
        this.keyPressCount = 1;
        this.keyHeld = true;
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == 53 || keyCode == -5) {
            this.canMove = true;
            this.canAttack = false;
        }
        int key = this.getKeyCode(keyCode);
        heldKeys &= ~key;
        currentKey = 0;
        // lastKey is cleared only when the count was already negative before this release.
        if (this.keyPressCount < 0) {
            lastKey = 0;
        }

        --this.keyPressCount;
    }

    // Maps device key codes to the game's key bit masks.
    public final int getKeyCode(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
            case -5:
            case 53:
                return 16;
            case -4:
            case 54:
                return 8;
            case -3:
            case 52:
                return 4;
            case -2:
            case 56:
                return 2;
            case -1:
            case 50:
                return 1;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 32;
            case 49:
                return 64;
            case 51:
                return 128;
            case 55:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    private void updateDialog(int keyMask) {
        switch (keyMask) {
            case 16:
                try {
                    // Only the fire mask 16 pages the dialog. The page advances while dialogPageNo +
                    // 1 < dialogTotal; with dialogTotal 3, presses on pages 0 and 1 advance and
                    // page 2 sets dialogWait instead.
                    if (this.dialogPageNo + 2 - 1 < this.dialogTotal) {
                        ++this.dialogPageNo;
                        ++this.dialogScroll;
                        this.dialogWait = false;
                        return;
                    }
                    this.dialogWait = true;
                    // Finishing a dialog in mode 5 sets screenMode to 4 directly, so setMode's
                    // resets and per-mode setup do not run for this change.
                    if (this.screenMode == 5 && this.stateTimer == this.dialogText.length() && this.dialogWait) {
                        this.dialogActive = false;
                        this.screenMode = 4;
                    }
                    // In mode 3 the dialog ends only once the whole text is shown (stateTimer at
                    // its length) and the last page is reached.
                    if (this.screenMode != 3 || this.stateTimer != this.dialogText.length() || !this.dialogWait) {
                        break;
                    }
                    this.endDialog();
                    return;
                } catch (Exception e) {
                    System.out.println("updateDialog error = " + e);
                    break;
                }
            default:
                break;
        }
    }

    private void advanceAfterIdle() {
        // Post-increment: the check sees the old value, so from a reset to 0 the switch first runs
        // on the eleventh call. Counting stops while dialogActive is true.
        if (!this.dialogActive && this.screenTicks++ >= 10) {
            switch (this.npcKind) {
                case 6:
                case 10:
                    this.setMode((byte) 12);
                    return;
                case 7:
                    this.setMode((byte) 14);
                    this.audioManager.playIndex = 0;
                    return;
                case 8:
                    // setMode(26) already loads room images 26. Images 21 are loaded on top, after
                    // the mode change.
                    this.setMode((byte) 26);
                    this.assetLoader.loadRoomImages(21, true);
                    this.bgScrollIndex = 0;
                    return;
                case 9:
                    // setMode(20) loads no room images itself, so images 20 are loaded here.
                    this.setMode((byte) 20);
                    this.assetLoader.loadRoomImages(20, true);
                    this.bgScrollIndex = 0;
                    return;
                case 11:
                    this.setMode((byte) 0);
                    break;
                default:
                    break;
            }
        }
    }

    public final void handleFinisherKey(int digitCode) {
        // 48 is the code of the digit '0', so difficulty 2 matches 50 (KEY_NUM2).
        if (difficulty + 48 == digitCode) {
            this.setMode((byte) 0);
            this.playerActor.setState((byte) 52);
        }
    }

    public final void endDialog() {
        this.dialogActive = false;
    }

    // Handles the pressed key for the current menu or game screen.
    private void dispatchAction() {
        // keyReleased(0) at the end runs on every path except the early returns in case 3
        // (confirmation handling) and case 9 (gameState == 0), which leave the key state as it is.
        switch (appState) {

            case 2:
                // Two-item selection that wraps both ways: key 1 on 0 gives 1 and on 1 gives 0;
                // key 2 on 1 gives 0 and on 0 gives 1.
                switch (currentKey) {
                    case 1:
                        titleCursor = (byte) (titleCursor <= 0 ? 1 : titleCursor - 1);
                        break;
                    case 2:
                        titleCursor = (byte) (titleCursor >= 1 ? 0 : titleCursor + 1);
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
                // The title menu ignores keys until menuReady is set.
                if (menuReady) {
                    // While the overwrite question is shown, confirm starts a new game and back
                    // only clears the question; every other key is swallowed.
                    if (confirmPending) {
                        switch (currentKey) {
                            case 4096:
                            case 16:
                                gameStarted = true;
                                continuingSave = false;
                                createPlayer();
                                resetGameState();
                                setState((byte) 18, (byte) 10);
                                return;
                            case 8192:
                                confirmPending = false;
                        }
                        return;
                    }
                    switch (currentKey) {
                        case 4:
                        case 8:
                            adjustIndex(0, 6, currentKey);
                            break;
                        case 4096:
                        case 16:
                            switch (pageIndex) {
                                case 0:
                                    // A new game over existing save data first asks for
                                    // confirmation; with no save data it starts right away.
                                    if (assetLoader.loadScene()) {
                                        confirmPending = true;
                                        break;
                                    }
                                    continuingSave = false;
                                    gameStarted = true;
                                    createPlayer();
                                    resetGameState();
                                    setState((byte) 18, (byte) 10);
                                    break;
                                case 1:
                                    // Continue frees the background images only when there is save
                                    // data to load. State 4 is entered either way.
                                    if (assetLoader.loadScene()) {
                                        releaseImages();
                                        continuingSave = true;
                                    }
                                    setState((byte) 18, (byte) 4);
                                    break;
                                case 2:
                                    openWapPage();
                                    break;
                                case 3:
                                    setState((byte) 18, (byte) 5);
                                    // The cursor starts on the option that matches the current
                                    // music state: 0 when musicOn is true, 1 otherwise.
                                    selectedIndex = musicOn ? 0 : 1;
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
                switch (currentKey) {
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                }
                break;
            case 5:
                switch (currentKey) {
                    case 1:
                    case 2:
                        adjustIndex(0, 1, currentKey);
                        // Moving onto an option applies it at once. Start is skipped when
                        // musicOn is already true, and stop is skipped when it is false, so
                        // music is never started twice.
                        switch (selectedIndex) {
                            case 0:
                                if (!musicOn) {
                                    assetLoader.playMusic();
                                }
                                break;
                            case 1:
                                if (musicOn) {
                                   assetLoader.stopMusic(true);
                                }
                                break;
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        assetLoader.loadStageImages(5, false);
                        break;
                }
                break;
            case 6:
            case 7:
                switch (currentKey) {
                    case 4:
                    case 8:
                        // Cases 6 and 7 share one body. Screen 6 pages through 0..3 and screen 7
                        // through 0..1.
                        if (appState != 7) {
                            adjustIndex(0, 3, currentKey);
                            break;
                        }
                        adjustIndex(0, 1, currentKey);
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        assetLoader.loadStageImages(6, false);
                        break;
                }
                break;
            case 8:
                switch (currentKey) {
                    case 4096:
                        quitRequested = true;
                        if (musicOn) {
                            assetLoader.stopMusic(true);
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                }
                break;
            case 9:
                switch (screenMode) {

                    case 0:
                        try {
                            handleMenuKey(currentKey);
                            // Actor kind 18 takes a separate input path on the game data.
                            if (player.actorKind == 18) {
                                playerActor.processKeyAlt(currentKey);
                            } else {
                                playerActor.processKey(currentKey);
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
                        handleCancelKey(currentKey);
                        break;
                    case 2:
                        handleGameOverKey(currentKey);
                        break;
                    case 3:
                    case 5:
                    case 19:
                        updateDialog(currentKey);
                        break;
                    case 7:
                        runMenuInput(currentKey);
                        break;
                    case 10:
                        handleAttributeMenuKey(currentKey);
                        break;
                    case 11:
                        switch (currentKey) {
                            case 8192:
                                setMode((byte) 0);
                                assetLoader.loadRoomImages(10, false);
                                break;
                        }
                        break;

                    case 12:
                        handleMissionBoardKey(currentKey);
                        break;
                    case 14:
                        audioManager.handleKey(currentKey);
                        break;
                    case 15:
                        // The retry prompt ignores input until resultSlideY has run down to 0 or
                        // below.
                        if(resultSlideY <= 0){
                            switch (currentKey) {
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
                        upgradeScreen.handleArmKey(currentKey);
                        break;
                    case 21:
                        upgradeScreen.handleEquipKey(currentKey);
                        break;
                    case 22:
                        handleMenuKey(currentKey);
                        playerActor.processKey(currentKey);
                        handleFinisherKey(lastKey);
                        break;
                    case 24:
                        handleStatusScreenKey(currentKey);
                        break;
                    case 26:
                        handleLevelKey(currentKey);
                        break;
                    case 27:
                        handleShopKey(currentKey);
                        break;
                    case 28:
                        handleSavePromptKey(currentKey);
                        break;
                    case 29:
                        handleHealPromptKey(currentKey);
                        break;
                    case 30:
                        switch (currentKey) {
                            case 8192:
                                setMode((byte) 0);
                                assetLoader.loadRoomImages(30, false);
                                break;
                        }
                        break;
                    case 31:
                        handleExitPromptKey(currentKey);
                        break;
                }
                break;
            case 10:
                switch (currentKey) {
                    case 8192:
                        // Back from this screen resumes with gameState set to firstMap.
                        gameState = firstMap;
                        setStage((byte) 0, (byte) 15);
                        break;
                }
                break;

            case 16:
                // Any key leaves this screen. restoreMode does nothing when currentKey is 0.
                restoreMode();
                break;
            case 20:
                switch (currentKey) {
                    case 4096:
                        try {
                            ((MIDlet)Twin.instance).platformRequest("http://games.portal.example/gamecms/go/jpgd");
                            // If platformRequest throws, this line is skipped, so quitRequested is set
                            // only after the request was accepted.
                            quitRequested = true;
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
                switch (currentKey) {
                    case 4096:
                        try {
                            ((MIDlet)Twin.instance).platformRequest("http://games.portal.example/gamecms/go/jpgd");
                            quitRequested = true;
                            if (musicOn) {
                                assetLoader.stopMusic(true);
                            }
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        // Back here sets quitRequested without issuing the request.
                        quitRequested = true;
                        if (musicOn) {
                            assetLoader.stopMusic(true);
                        }
                        break;
                }
                break;
        }
        keyReleased(0);
    }

    /**
     * Confirm saves and returns to the main menu. Back returns to mode 7 with the cursor on entry
     * 3 and tabIndex cleared.
     */
    private void handleExitPromptKey(int key) {
        if (key == 4096) {
            assetLoader.releaseRoomImages();
            assetLoader.loadStageImages(6, true);
            assetLoader.loadStageImages(3, true);
            systemMenuPage = 4;
            setState((byte) 18, (byte) 3);
            // The save runs after the loaded groups and state have changed, and it is given the
            // current playerActor.
            assetLoader.saveGame(playerActor);
        }
        if (key == 8192) {
            setMode((byte) 7);
            setMenuPosition(0, 2);
            systemMenuPage = 4;
            tabIndex = 0;
            selectedIndex = 3;
        }
    }

    /**
     * The loop runs two fixed steps in order: first the page request, then setting quitRequested. The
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
                quitRequested = true;
                // stopMusic is called only when a music player exists, so a silent session is left
                // alone.
                if (musicOn && ResourceLoader.musicPlayer != null) {
                    assetLoader.stopMusic(true);
                }
            }
        }
    }

    /**
     * Confirm writes both the game and the records before leaving; back leaves without saving.
     * Both clear savePromptEnabled.
     */
    public final void handleSavePromptKey(int key) {
        switch (key) {
            case 8192:
                setMode((byte) 0);
                savePromptEnabled = false;
                break;

            case 4096:
                 {
                    assetLoader.saveGame(playerActor);
                    assetLoader.savePoint(playerActor);
                    setMode((byte) 0);
                    savePromptEnabled = false;
                }
                break;
        }
    }

    /**
     * Restores every piece of persistent progress to new-game values. Most counters go to 0 or
     * false, but weapon and armor levels restart at 1.
     */
    public final void resetGameState() {
        PlayerActor.subWeaponIndex = 0;
        PlayerActor.gemIndex = 0;
        BattleScreen.stage = 0;
        // The mission board starts afresh too: mission 1 open, nothing cleared, no counts.
        BattleScreen.reachedStage = 1;
        BattleScreen.missionsCleared = BattleScreen.playTime = BattleScreen.herbCount = BattleScreen.boxCount = BattleScreen.granaryCount = 0;
        for (int i = 0; i < BattleScreen.stageStates.length; i++) {
            BattleScreen.stageStates[i] = (byte) (i < 2 ? 0 : -1);
        }
        for (int i = 0; i < flagBits.length; i++) {
            flagBits[i] = 0;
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
            PlayerActor.weaponLevels[i] = 1;
        }
        for (int i = 0; i < PlayerActor.armorLevels.length; i++) {
            PlayerActor.armorLevels[i] = 1;
        }

        // A fresh 8-byte array replaces UpgradeScreen.data instead of clearing it in place, so its
        // first byte starts at 2 and the rest at 0.
        byte[] upgradeData = new byte[8];
        upgradeData[0] = 2;

        UpgradeScreen.data = upgradeData;
        for (int i = 0; i < ImageDraw.slotValues.length; i++) {
            ImageDraw.slotValues[i] = 0;
        }
        for (int i = 0; i < gemLevels.length; i++) {
            gemLevels[i] = 0;
        }
        for (int i = 0; i < gemProgress.length; i++) {
            gemProgress[i] = 0;
        }
        for (int i = 0; i < subWeaponLevels.length; i++) {
            subWeaponLevels[i] = 0;
        }
        for (int i = 0; i < subWeaponProgress.length; i++) {
            subWeaponProgress[i] = 0;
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
     * Sets the animation for a scene index. screenEffects[3] is set and the fade is put at 255 before
     * any scene-specific setup. npcs needs at least 7 entries and actors at least 6 for the
     * branches below.
     */
    public final void initMapScene(int state) {
        screenEffects[3] = 1;
        ImageDraw.fadeLevel = 255;
        switch (state) {
            case 0:
                // Scene 0 takes its animation from the current area instead of from sceneAnims.
                // Which NPC gets disabled depends on the area, and npcs[6] is disabled every time.
                if (BattleScreen.missionsCleared == 1 || BattleScreen.missionsCleared == 3) {
                    npcs[0].alive = false;
                } else if (BattleScreen.missionsCleared == 5) {
                    npcs[1].alive = false;
                }
                npcs[6].alive = false;
                currentAnim = BattleScreen.areaAnims[BattleScreen.missionsCleared];
                break;
            case 2:
                {
                    currentAnim = ImageDraw.sceneAnims[state];
                    // Scene 2 refills stat 0 to its max.
                    playerActor.setPropValue(0, playerActor.properties[0].max);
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
     * Returns to the mode and app state saved in pausedMode and pausedAppState, restarting music if
     * musicOn is set. When currentKey is 0 nothing changes.
     */
    private void restoreMode() {
        if (currentKey != 0) {
            if (musicOn) {
                assetLoader.playMusic();
            }
            screenMode = pausedMode;
            appState = pausedAppState;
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

    private void handleGameOverKey(int key) {

        switch (key) {

            case 8192:
                showMainMenu();
                break;

            case 4096:
                // The action is confirmed before the mode switches back to 0.
                playerActor.confirmAction();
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
                // + menuRowSpriteOffset.
                menuRow = 0;
                menuRowSpriteOffset = 0;
                break;
            case 2:
                menuRow = 1;
                menuRowSpriteOffset = 2;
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
    public final void handleStatusScreenKey(int key) {
        switch (key) {
            case 8192:
            case 4096:

                resetCounters();
                gameState = upgradeScreen.stageMaps[BattleScreen.stage][0];
                setStage((byte) 0, (byte) 15);
                break;
            case 1:
            case 2:
                adjustIndex(0, 1, currentKey);
                break;
        }
        // Spends 2 points of stat 20 to add 2 to the entry under the cursor, and only while that
        // entry's key state is below 2. For example, 5 points become 3.
        if (isKeyPressed(16)) {
            if (selectedIndex == 0) {
                if (player.properties[20].value - 2 >= 0) {
                    if (gemLevels[PlayerActor.gemIndex] < 2) {
                        gemProgress[PlayerActor.gemIndex] += 2;
                        player.properties[20].add(-2);
                    }
                }
            } else if (player.properties[20].value - 2 >= 0) {
                if (subWeaponLevels[PlayerActor.subWeaponIndex] < 2) {
                    subWeaponProgress[PlayerActor.subWeaponIndex] += 2;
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
                        PlayerActor.gemIndex = PlayerActor.gemIndex <= 0 ? (byte) 0 : --PlayerActor.gemIndex;
                        return;
                    case 8:
                        PlayerActor.gemIndex = PlayerActor.gemIndex >= 2 ? (byte) 2 : ++PlayerActor.gemIndex;
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 4:
                        PlayerActor.subWeaponIndex = PlayerActor.subWeaponIndex <= 0 ? (byte) 0 : --PlayerActor.subWeaponIndex;
                        return;
                    case 8:
                        PlayerActor.subWeaponIndex = PlayerActor.subWeaponIndex >= 2 ? (byte) 2 : ++PlayerActor.subWeaponIndex;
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
                shopRow++;
                if (shopRow > 3) {
                    shopRow = 0;
                }
                noGoldShown = false;
                return;
            case 1:
                shopRow--;
                if (shopRow < 0) {
                    shopRow = 3;
                }
                noGoldShown = false;
                return;
            case 4096:
                switch (shopRow) {
                    case 0:
                        // A purchase is refused when the balance is 0 or below, even for a price
                        // of 0. For example, a balance of 50 and a price of 30 leave 20 and add
                        // one item.
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[0]) {
                            noGoldShown = true;
                        } else {
                            player.properties[6].add(-itemPrices[0]);
                            player.properties[21].value++;
                        }
                        break;
                    case 1:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[1]) {
                            noGoldShown = true;
                        } else {
                            player.properties[6].add(-itemPrices[1]);
                            player.properties[22].value++;
                        }
                        break;
                    case 2:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[2]) {
                            noGoldShown = true;
                        } else {
                            player.properties[6].add(-itemPrices[2]);
                            player.properties[23].value++;
                        }
                        break;
                    case 3:
                        if (player.properties[6].value <= 0 || player.properties[6].value < itemPrices[3]) {
                            noGoldShown = true;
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
        ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[5 + menuRowSpriteOffset][0], UpgradeScreen.spriteRects[5 + menuRowSpriteOffset][1],
                UpgradeScreen.spriteRects[5 + menuRowSpriteOffset][2], UpgradeScreen.spriteRects[5 + menuRowSpriteOffset][3],
                80, 104 + menuRow * 60, 0, iconImages[0]);
        drawPageArrows(graphics, 1);
    }

    /**
     * Everything is inside one try, so a failure partway through leaves a partly drawn frame and
     * only logs the error.
     */
    public final void paintShop(Graphics graphics) {
        try {
            int titleRect = 7;
            int iconX = 0;
            int selectedStep = 0;
            int rowStep = 0;
            graphics.setClip(0, 0, 240, 320);
            // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in MIDP Graphics.
            graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
            ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
            ImageDraw.drawRegion(graphics, UpgradeScreen.spriteRects[titleRect][0], UpgradeScreen.spriteRects[titleRect][1],
                    UpgradeScreen.spriteRects[titleRect][2], UpgradeScreen.spriteRects[titleRect][3], 82, 25, 0, iconImages[0]);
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
                    iconX = 88;
                    rowStep = 19;
                } else {
                    iconX = 90;
                    rowStep = 20;
                }
                ImageDraw.drawRegion(graphics, armamentRects[i][0], armamentRects[i][1],
                        armamentRects[i][2], armamentRects[i][3], iconX, 82 + i * rowStep, 0, armorImages[0]);
            }
            graphics.setClip(0, 0, 240, 320);
            // armamentNames, armamentRects, itemPrices and itemEffects are indexed by shopRow
            // 0..3, so each needs at least four entries.
            for (int i = 0; i < armamentNames.length; i++) {
                drawOutlinedText(graphics, armamentNames[i], 105, 76 + i * 20, 20, 15661214, 0);
            }

            // The selected row is drawn again over the list with a highlight frame, its icon and
            // its name, using the same offsets as above.
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 60, 75 + shopRow * 20, 0, iconImages[6]);
            ImageDraw.drawRegion(graphics, 0, 0, 60, 24, 120, 75 + shopRow * 20, 1, iconImages[6]);
            if (shopRow == 2 || shopRow == 3) {
                iconX = 88;
                selectedStep = 19;
            } else {
                iconX = 90;
                selectedStep = 20;
            }
            ImageDraw.drawRegion(graphics, armamentRects[shopRow][0], armamentRects[shopRow][1],
                    armamentRects[shopRow][2], armamentRects[shopRow][3], iconX, 82 + shopRow * selectedStep, 0, armorImages[0]);
            graphics.setClip(0, 0, 240, 320);
            drawOutlinedText(graphics, armamentNames[shopRow], 105, 76 + shopRow * 20, 20, 15661214, 0);
            drawOutlinedText(graphics, "价格: " + itemPrices[shopRow], 35, 220, 20, 15773712, 0);
            // The owned count shown is properties[21 + shopRow], the same stat a purchase
            // increments.
            drawOutlinedText(graphics, "拥有数量: " + player.properties[21 + shopRow].value, 65, 260, 20, 15773712, 0);
            drawOutlinedText(graphics, itemEffects[shopRow], 52, 240, 20, 16777215, 0);
            drawOutlinedText(graphics, "钱: " + player.properties[6].value, 130, 220, 20, 15773712, 0);
            paintPrimaryAnim(graphics, 3, 114, 58);
            paintPrimaryAnim(graphics, 2, 114, 160);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(armorImages[1], 0, 320 - armorImages[1].getHeight(), 20);

            // The insufficient-funds line stays until the cursor moves or a purchase succeeds.
            if (noGoldShown) {
                drawOutlinedText(graphics, "您的金币余额不足", 120, 193, 17, 16255241, 0);
            }
        } catch (Exception exception) {
            System.out.println("drawSHOP------------------e:" + exception);
        }
    }

    private void showMainMenu() {
        assetLoader.releaseRoomImages();
        assetLoader.loadStageImages(3, true);
        setState((byte) 18, (byte) 3);
    }

    /**
     * Only screenMode values 4, 5, 8 and 9 can be left this way. From any other state the call
     * does nothing.
     */
    private void leaveScreen(byte mode) {
        switch (screenMode) {

            case 4:
            case 5:
            case 8:
            case 9:
                screenClosing = false;
                setMode(mode);
                player.animTimer = 0;
                letterboxHeight = 0;
                clearFlags();
        }

    }

    /**
     * Changing chapter always resets pageIndex to 0.
     */
    private void setMenuPosition(int chapter, int selection) {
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
                tabIndex = 0;
                musicCursor = 0;
                break;
        }
    }
  
  private void runMenuInput(int key)
  {
    try
    {
      switch (pageIndex)
      {
      case 0: 
        // debugMarker doubles as a progress marker printed by the catch below.
        debugMarker = 5;
        applyStepCode(0);
        
        break;
      }
      switch (chapterIndex)
      {
      case 0: 
        if (systemMenuPage == 4)
        {
          switch (currentKey)
          {
          case 16: 
          case 4096: 
            systemMenuPage = (byte)selectedIndex;
            // Clearing the key lets the mode switch below run in this same call without seeing the
            // confirm or back key again.
            currentKey = 0;
            if (systemMenuPage != 1) {
              break;
            }
            // Entering mode 1 sets musicCursor from musicOn: 0 when it is true, 1 when it is
            // false.
            musicCursor = musicOn ? 0 : 1;
            
            break;
          case 1: 
            adjustIndex(0, 3, 1);
            
            break;
          case 2: 
            adjustIndex(0, 3, 2);
            
            break;
          case 8192: 
            assetLoader.loadRoomImages(7, false);
            selectedIndex = 0;
            setMode((byte)0);
            currentKey = 0;
          }
        }
        switch (systemMenuPage)
        {
        case 0: 
          debugMarker = 10;
          assetLoader.loadRoomImages(7, false);
          systemMenuPage = 4;
          setMode((byte)0);
          
          break;
        case 1: 
          debugMarker = 11;
          systemMenuPage = 1;
          switch (currentKey)
          {
          case 1: 
            decreaseMusicCursor(1, 0);
            // musicCursor 0 starts music only while musicOn is false; 1 stops it only while
            // musicOn is true.
            switch (musicCursor)
            {
            case 0: 
              if (!musicOn) {
                assetLoader.playMusic();
              }
              break;
            case 1: 
              if (musicOn) {
                assetLoader.stopMusic(true);
              }
              break;
            }
            break;
          case 2: 
            increaseMusicCursor(1, 0);
            switch (musicCursor)
            {
            case 0: 
              if (!musicOn) {
                assetLoader.playMusic();
              }
              break;
            case 1: 
              if (musicOn) {
                assetLoader.stopMusic(true);
              }
              break;
            }
            break;
          case 8192: 
            setMenuPosition(0, 1);
            systemMenuPage = 4;
            musicCursor = 0;
            currentKey = 0;
          }
          break;
        case 2: 
          systemMenuPage = 2;
          switch (currentKey)
          {
          case 4: 
            decreaseOption(0, 3);
            
            break;
          case 8: 
            increaseOption(3, 0);
            
            break;
          case 8192: 
            setMenuPosition(0, 2);
            systemMenuPage = 4;
            tabIndex = 0;
          }
          break;
        case 3: 
          setMode((byte)31);
          
          break;
        }
        break;
      }
    }
    catch (Exception e)
    {
      System.out.println("inputGameMenu = ex = " + e);
      System.out.println("debug============" + debugMarker);
    }
  }
  
  private void handleMissionBoardKey(int key)
  {
    byte next;
    switch (key)
    {
    case 16: 
    case 4096: 
      // A slot is taken only if its stageStates entry is not -1; stageCursor runs from 1 to
      // BattleScreen.missionCount.
      if (BattleScreen.stageStates[stageCursor] != -1)
      {
        BattleScreen.stage = stageCursor;
        setMode((byte)0);
        assetLoader.loadRoomImages(12, false);
      }
      break;
    case 2: 
      // wraps from the last entry back to the first
      if (stageCursor == (byte)BattleScreen.missionCount)
      {
        next = 1;
      }
      else
      {
        next = (byte)(stageCursor + 1);
      }
      stageCursor = next;
      taskTextScroll = 0;
      
      break;
    case 1: 
      // wraps from the first entry to the last
      if (stageCursor == 1)
      {
        next = (byte)BattleScreen.missionCount;
      }
      else
      {
        next = (byte)(stageCursor - 1);
      }
      stageCursor = next;
      taskTextScroll = 0;
      
      break;
    }
  }
  
  public final void adjustIndex(int min, int max, int key)
  {
    switch (key)
    {
    // Cases 1 and 2 clamp selectedIndex to [min, max]. Cases 4 and 8 wrap pageIndex,
    // so stepping down from min lands on max.
    case 1: 
      selectedIndex = (selectedIndex > min ? selectedIndex - 1 : min);
      
      break;
    case 2: 
      selectedIndex = (selectedIndex < max ? selectedIndex + 1 : max);
      
      break;
    case 4: 
      pageIndex = (pageIndex > min ? pageIndex - 1 : max);
      
      break;
    case 8: 
      pageIndex = (pageIndex < max ? pageIndex + 1 : min);
    }
  }
  
  private void decreaseOption(int limit, int wrapTo)
  {
    // With (0, 3) this cycles 0, 3, 2, 1, 0.
    tabIndex = (tabIndex != limit ? tabIndex - 1 : wrapTo);
  }
  
  private void increaseOption(int limit, int wrapTo)
  {
    // With (3, 0) this cycles 0, 1, 2, 3, 0.
    tabIndex = (tabIndex != limit ? tabIndex + 1 : wrapTo);
  }
  
  private void decreaseMusicCursor(int wrapTo, int limit)
  {
    // With (1, 0) musicCursor toggles between 0 and 1.
    musicCursor = (musicCursor != limit ? musicCursor - 1 : wrapTo);
  }
  
  private void increaseMusicCursor(int limit, int wrapTo)
  {
    // With (1, 0) musicCursor toggles between 0 and 1.
    musicCursor = (musicCursor != limit ? musicCursor + 1 : wrapTo);
  }
  
  private void handleMenuKey(int key)
  {
    switch (key)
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
  
  public final void drawSeparators(Graphics graphics, int y, int height)
  {
    // Draws a three-line border above and below a filled band of the given height. For y 100 and
    // height 20, the border rows are 100 to 102 and 123 to 125, and the fill covers 103 to 122.
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(13549893);
    graphics.drawLine(0, y, 240, y);
    graphics.setColor(0);
    graphics.drawLine(0, y + 1, 240, y + 1);
    graphics.setColor(13549893);
    graphics.drawLine(0, y + 2, 240, y + 2);
    graphics.setColor(0);
    graphics.fillRect(0, y + 3, 240, height);
    graphics.setColor(13549893);
    graphics.drawLine(0, y + height + 3, 240, y + height + 3);
    graphics.setColor(0);
    graphics.drawLine(0, y + height + 4, 240, y + height + 4);
    graphics.setColor(13549893);
    graphics.drawLine(0, y + height + 5, 240, y + height + 5);
    graphics.setClip(0, 0, 240, 320);
  }
  
  public final void drawMenuPageBackdrop(Graphics graphics)
  {
    ImageDraw.resetClip(graphics);
    graphics.drawImage(background, 0, 0, 20);
    graphics.setColor(7044467);
    graphics.fillRect(30, 36, 180, 249);
    ImageDraw.resetClip(graphics);
    drawPageBackground(graphics);
  }
  
  public final void createPlayer()
  {
    try
    {
      if (!continuingSave)
      {
        playerActor = new PlayerActor();
      }
      else
      {
        playerActor = new PlayerActor();
        assetLoader.loadPerson(playerActor);
        assetLoader.loadPoint(playerActor);
        System.out.println("       player.x  =  " + playerActor.posX);
      }
    }
    catch (Exception e)
    {
      System.out.println("createData error = " + e);
    }
  }
  
  private void updateEntities()
  {
    updateAll(decorLayers);
    updateAll(doors);
    updateAll(actors);
    updateAll(effects);
    cleanUpMechanisms();
    // The post-increment means screenClosing is raised every demoDelay + 2 calls; with demoDelay 3 that is
    // every fifth call.
    if (screenTicks++ > demoDelay)
    {
      screenClosing = true;
      screenTicks = 0;
    }
  }
  
  private void updateAll(Sprite[] sprites)
  {
    if (sprites == null) {
      return;
    }
    for (int i = 0; i < sprites.length; i++) {
      if ((sprites[i] != null) && (sprites[i].alive)) {
        sprites[i].update();
      }
    }
  }
  
  private void autoUsePotions()
  {
    if (autoUseEnabled)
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
        switch (screenMode)
        {
        case 4: 
          // As in updateGaming, debug records how far the update got for the log; a throw skips
          // every group after it for this tick.
          int debug = 0;
          try
          {
            debug = 1;
            updateAll(actors);
            debug = 4;
            updateCamera();
            debug = 5;
            updateAll(bullets);
            updateAll(enemyBullets);
            debug = 53;
            updateAll(missiles);
            debug = 54;
            updateAll(effects);
            debug = 56;
            updateAll(bossPool);
            debug = 6;
            updateAll(npcs);
            updateAll(droppedItems);
            cleanUpMechanisms();
            startPendingLoad();
            updateAll(boxes);
            updateAll(decorLayers);
            
            eventQueue.flush();
          }
          catch (Exception e)
          {
            System.out.println("updatedemoex " + e + " debug " + debug);
          }
          break;
        case 9: 
          updateEntities();
          updateAll(effects);
          updateAll(droppedItems);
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
          slideResultPanel();
          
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
          upgradeScreen.updateArmLevel();
          
          break;
        case 21: 
          upgradeScreen.updateEquipLevel();
          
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
        updateTransition();
        
        break;
      case 0: 
        checkStart();
        
        break;
      case 15: 
        updateLoading();
        
        break;
      case 3: 
        updateMainMenu();
      }
    }
    catch (Exception e)
    {
      System.out.println("update error = " + e + "state " + appState + "gameState= " + screenMode);
    }
  }
  
  public final void slideResultPanel()
  {
    resultSlideTicks += 1;
    // resultSlideX is drained by 5 first; resultSlideY starts dropping only once resultSlideX is
    // negative.
    if (resultSlideX >= 0) {
      resultSlideX -= 5;
    } else if (resultSlideY >= 0) {
      resultSlideY -= 5;
    }
  }
  
  public final void advanceProgress()
  {
    int needed;
    if (selectedIndex == 0)
    {
      // Each level needs 200 more points than the one before. The bar is scaled to barLength pixels,
      // so level 0 with 100 points gives 118 * 100 / 200 = 59.
      needed = (gemLevels[PlayerActor.gemIndex] + 1) * 200;
      statusBarFill = (barLength * gemProgress[PlayerActor.gemIndex] / needed);
      if (statusBarFill >= barLength) {
        // The level caps at 2; the points reset only when a level is actually gained.
        if (gemLevels[PlayerActor.gemIndex] < 2)
        {
          gemLevels[PlayerActor.gemIndex] += 1;
          gemProgress[PlayerActor.gemIndex] = 0;
        }
        else
        {
          gemLevels[PlayerActor.gemIndex] = 2;
        }
      }
    }
    else
    {
      // Same as the A slot, but each level costs 100 points.
      needed = (subWeaponLevels[PlayerActor.subWeaponIndex] + 1) * 100;
      statusBarFill = (barLength * subWeaponProgress[PlayerActor.subWeaponIndex] / needed);
      if (statusBarFill >= barLength) {
        if (subWeaponLevels[PlayerActor.subWeaponIndex] < 2)
        {
          subWeaponLevels[PlayerActor.subWeaponIndex] += 1;
          subWeaponProgress[PlayerActor.subWeaponIndex] = 0;
        }
        else
        {
          subWeaponLevels[PlayerActor.subWeaponIndex] = 2;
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
    // Fires on the 41st call. screenTicks is shared with updateEntities, so either path can
    // restart the other's count.
    if (screenTicks++ >= 40)
    {
      screenTicks = 0;
      setMode((byte)0);
    }
  }
  
  private void updateUpgrade()
  {
    int needed;
    switch (menuState)
    {
    case 2: 
      if (tabIndex == 0)
      {
        // Same bar rule as advanceProgress at 100 points per level; this runs only while
        // menuState is 2 and tabIndex is 0.
        needed = (skillLevels[selectedIndex] + 1) * 100;
        upgradeBarFill = (barLength * skillProgress[selectedIndex] / needed);
        if (upgradeBarFill >= barLength) {
          if (skillLevels[selectedIndex] < 2)
          {
            skillLevels[selectedIndex] += 1;
            skillProgress[selectedIndex] = 0;
            // Slot 5 raises property 0's max by 50 times the new level, and slot 0 adds twice the
            // new level to property 4; the other slots only level up.
            if (selectedIndex == 5)
            {
              playerActor.properties[0].max += 50 * skillLevels[selectedIndex];
            }
            else if (selectedIndex == 0)
            {
              playerActor.adjustProperty(4, skillLevels[selectedIndex] * 2);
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
  
  private void updateKeyEffect(int chapter)
  {
    switch (chapter)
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
  
  public final boolean updateCameraY()
  {
    boolean done = true;
    // Keeps the camera target 120 px below the top of the view. If the map is under 320 px tall, the
    // upper clamp runs last and wins.
    cameraY = (cameraTarget.posY - 120);
    if (cameraY < 0) {
      cameraY = 0;
    }
    if (cameraY > mapRows * 16 - 320) {
      cameraY = (mapRows * 16 - 320);
    }
    // While scrollStepY is 0 or more, one offset from row scrollRowY shifts both camera and player
    // and the index counts down. The method returns true only once no offsets remain.
    if (scrollStepY >= 0)
    {
      cameraY -= ImageDraw.stepOffsetsY[scrollRowY][scrollStepY];
      player.offsetX -= ImageDraw.stepOffsetsY[scrollRowY][scrollStepY];
      scrollStepY = ((short)(scrollStepY - 1));
      done = false;
    }
    return done;
  }
  
  public final void updateIntro()
  {
    introTicks += 1;
    // The intro leaves after 252 ticks. The four bars grow one at a time to 20 each, so all four
    // fill in 80 ticks.
    if (introTicks >= 252)
    {
      gameState = firstMap;
      setStage((byte)0, (byte)15);
    }
    if (introBars[0] < 20) {
      introBars[0] = ((byte)(introBars[0] + 1));
    } else if (introBars[1] < 20) {
      introBars[1] = ((byte)(introBars[1] + 1));
    } else if (introBars[2] < 20) {
      introBars[2] = ((byte)(introBars[2] + 1));
    } else if (introBars[3] < 20) {
      introBars[3] = ((byte)(introBars[3] + 1));
    }
  }
  
  public final void drawFlash(Graphics g, int x, int y, int width, int height, int duration)
  {
    g.setClip(0, 0, 240, 320);
    // Counts 1 through duration and then latches flashDone. Even ticks draw white and multiples
    // of 3 draw black; on tick 6 both draw and black, drawn second, is what shows.
    if (flashTick < duration)
    {
      flashTick += 1;
    }
    else
    {
      flashTick = 1;
      flashDone = true;
    }
    if (!flashDone)
    {
      if (flashTick % 2 == 0)
      {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
      }
      if (flashTick % 3 == 0)
      {
        g.setColor(0);
        g.fillRect(x, y, width, height);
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
  
  public final void updateMainMenu()
  {
    updateFade();
    // The drop grows by one each tick as fadeStep increases. After fadeDone, menuIntroCountdowns[0] falls
    // by 10 a tick, then menuIntroCountdowns[1] by 20, and only then is menuReady set.
    if (!fadeDone)
    {
      if (menuFadeCountdown - fadeStep >= 0)
      {
        menuFadeCountdown = ((short)(menuFadeCountdown - fadeStep));
      }
      else
      {
        menuFadeCountdown = 0;
        fadeDone = true;
      }
    }
    else if (menuIntroCountdowns[0] > 0)
    {
      menuIntroCountdowns[0] = ((short)(menuIntroCountdowns[0] - 10));
    }
    else if (menuIntroCountdowns[1] > 0)
    {
      menuIntroCountdowns[1] = ((short)(menuIntroCountdowns[1] - 20));
    }
    else
    {
      menuReady = true;
    }
  }
  
  private void updateTransition()
  {
    // Waits 8 ticks before acting. Only lastParam 4 while continuingSave takes the new-game path;
    // everything else goes straight to setState.
    if (stateTimer < 8)
    {
      stateTimer += 1;
    }
    else
    {
      int debug = 0;
      try
      {
        debug = 1;
        if (lastParam == 4)
        {
          if (continuingSave)
          {
            debug = 2;
            // Order matters: effects and the started flag are set before createPlayer, which takes
            // its battle branch from continuingSave.
            initEffects();
            gameStarted = true;
            
            createPlayer();
            debug = 4;
            entryIndex = 0;
            
            debug = 5;
            setStage((byte)0, (byte)15);
            
            debug = 6;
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
      catch (Exception e)
      {
        System.out.println("updateEffect error =  " + e + "  debug = " + debug);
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
    int debug = 0;
    try
    {
      debug = 1;
      updateAll(effects);
      debug = 2;
      // Proceeds only when loadFinished is set and loadBarDone is exactly 10. Clearing loadFinished first
      // makes the hand-off run once; loadBarDone is reset only on this path.
      if (!loadFinished) {
        return;
      }
      debug = 3;
      if (loadBarDone != 10) {
        return;
      }
      loadFinished = false;
      setState((byte)9, (byte)9);
      switch (lastParam)
      {
      case 0: 
        initGame(gameState);
        
        setMode((byte)0);
        for (int c = 0; c < chapterStarts.length; c++) {
          if (gameState == chapterStarts[c]) {
            BattleScreen.statusPage = (byte) (c + 1);
            setMode((byte) 11);
          }
        }
        assetLoader.loadStageImages(15, false);
        
        pendingMap = -1;
        break;
      }
      loadBarDone = 0;
    }
    catch (Exception e)
    {
      System.out.println("updateLoading ex=  " + e + ", debug  " + debug);
    }
  }
  
  private void setDemoIndex(int demoId)
  {
    // Stores the value minus one; 100 does nothing and 99 selects the free camera pan in
    // updateDemo. Any other row runs only if its first byte equals the raw argument.
    demoIndex = ((byte)(demoId - 1));
    if (demoIndex == 100) {
      return;
    }
    if (demoIndex == 99) {
      setMode((byte)8);
    } else {
      if (ResourceLoader.otherBytesE[demoIndex][0] != demoId) {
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
        if (screenMode == 8)
        {
          int dir;
          int stepX;
          // The free pan starts only after 20 ticks; it ends in mode 9 once the camera rectangle
          // meets panTargetBounds or leaves the map.
          if (stateTimer++ > 20)
          {
            // pan the camera towards the target point
            dir = ImageDraw.nearestDirection(panTargetX - player.posX, panTargetY - player.posY);
            // Scales a table entry by 6/64, so an entry of 64 moves the camera 6 px per tick; the
            // y step reads the entry a quarter of the 40-entry cycle ahead of the x step.
            stepX = 6 * ResourceLoader.directionTable[dir] >> 6;
            int stepY = 6 * ResourceLoader.directionTable[((dir + 10) % 40)] >> 6;
            cameraX += stepX;
            cameraY += stepY;
            if ((Sprite.intersects(getCameraRect(stepX, stepY), panTargetBounds)) || (isOutOfBounds())) {
              setMode((byte)9);
            }
          }
        }
      }
      else if (screenMode == 8)
      {
        // Row layout: column 1 and 2 are the per-tick x and y steps, 3 the first panning tick, 4
        // the last one, 5 the redraw interval copied into demoDelay.
        byte stepX = ResourceLoader.otherBytesE[demoIndex][1];
        byte stepY = ResourceLoader.otherBytesE[demoIndex][2];
        byte lastTick = ResourceLoader.otherBytesE[demoIndex][4];
        demoDelay = ResourceLoader.otherBytesE[demoIndex][5];
        stateTimer += 1;
        // Both bounds are inclusive. For example, start 10 and end 30 pan on 21 ticks, and mode 9
        // is set on tick 30 itself.
        if ((stateTimer >= ResourceLoader.otherBytesE[demoIndex][3]) && (stateTimer <= lastTick))
        {
          cameraX += stepX;
          cameraY += stepY;
        }
        if (stateTimer >= lastTick) {
          setMode((byte)9);
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("update demo error =  " + e);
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
    skillCooldowns[0] = (skillCooldowns[0] <= 0 ? 0 : (short)(skillCooldowns[0] - 1));
    
    skillCooldowns[1] = (skillCooldowns[1] <= 0 ? 0 : (short)(skillCooldowns[1] - 1));
    if (BattleScreen.stageStates[1] == 1) {
      skillCooldowns[2] = (skillCooldowns[2] <= 0 ? 0 : (short)(skillCooldowns[2] - 1));
    }
  }
  
  private void updateGaming()
  {
    int debug = 0;
    try
    {
      // debug records how far the update got, so the log shows which group threw.
      debug = 1;
      tickTimers();
      if (gameState == 0) {
        buildDrawOrder();
      }
      updateAll(effects);
      // With a saved game pending, only timers and effects advance this tick.
      if (hasSavedGame) {
        return;
      }
      debug = 2;
      // Input is read before anything moves, and the camera follows after every mover so it tracks
      // this tick's positions.
      updateGameControls();
      debug = 3;
      updateAll(bullets);
      updateAll(enemyBullets);
      
      updateAll(npcs);
      debug = 4;
      updateAll(actors);
      debug = 5;
      updateAll(droppedItems);
      autoUsePotions();
      debug = 51;
      updateAll(bossPool);
      debug = 52;
      cleanUpMechanisms();
      debug = 53;
      updateAll(buttons);
      updateAll(savePoints);
      debug = 54;
      updateAll(boxes);
      debug = 55;
      updateAll(mapItems);
      debug = 56;
      updateAll(missiles);
      debug = 57;
      updateAll(decorLayers);
      debug = 58;
      updateAll(doors);
      debug = 59;
      updateCamera();
      debug = 511;
      
      startPendingLoad();
      tickBattleScreen();
      countPlayTime();
    }
    catch (Exception e)
    {
      System.out.println("updateGaming error " + e + " debug  " + debug);
    }
  }
  
  private void countPlayTime()
  {
    // Play time is not counted while gameState is 0.
    if (gameState != 0) {
      BattleScreen.playTime += 1;
    }
  }
  
  private void buildDrawOrder()
  {
    int count = 0;
    
    // one slot per actor and npc, keyed by its y position
    for (int i = 0; i < actors.length; i++)
    {
      setSlot(count, 1, i, actors[i].posY);
      
      count++;
    }
    for (int i = 0; i < npcs.length; i++)
    {
      setSlot(count, 2, i, npcs[i].posY);
      
      count++;
    }
    // Only the count rows filled this tick are sorted; older rows past count are left as they were.
    sortSlotsByKey(count);
  }
  
  public final void setSlot(int row, int kind, int index, int key)
  {
    drawOrder[row][0] = kind;
    drawOrder[row][1] = index;
    drawOrder[row][2] = key;
  }

    /**
     * Sorts the first count rows of drawOrder ascending by column 2 and records count in
     * drawOrderCount. count must not exceed 10, since the last compare reads row count - 1; zero or
     * less leaves the table as it is.
     */
    public final void sortSlotsByKey(int count) {
        this.drawOrderCount = count;
        int n = count;
        // bubble sort of the rows by column 2, rows swapped with XOR
        while(--n >= 0)
            for(int i = 0; i < n; ++i) {
                // A row whose column 0 is 0 is never pushed back by its own key, and the strict >
                // keeps equal keys in order. The XOR swap holds because i and i + 1 are always
                // distinct rows.
                if(drawOrder[i][0] != 0 &&
                        drawOrder[i][2] > drawOrder[i + 1][2]) {
                    drawOrder[i][0] ^= drawOrder[i + 1][0];
                    drawOrder[i + 1][0] ^= drawOrder[i][0];
                    drawOrder[i][0] ^= drawOrder[i + 1][0];
                    drawOrder[i][1] ^= drawOrder[i + 1][1];
                    drawOrder[i + 1][1] ^= drawOrder[i][1];
                    drawOrder[i][1] ^= drawOrder[i + 1][1];
                    drawOrder[i][2] ^= drawOrder[i + 1][2];
                    drawOrder[i + 1][2] ^= drawOrder[i][2];
                    drawOrder[i][2] ^= drawOrder[i + 1][2];
                }
            }
    }

    private void startPendingLoad() {
        if(pendingMap != -1) {
            setStage((byte) 0, (byte) 15);
        }}

    private void releaseDeadSprites(Sprite[] sprites) {

        // A null array and null entries are both allowed; only sprites no longer alive are
        // released.
        if(sprites != null) {
            for(int i = 0; i < sprites.length; ++i) {
                if(sprites[i] != null && !sprites[i].alive) {
                    sprites[i].release();
                }
            }

        }}

    private void tickBattleScreen() {

        battleScreen.tick();
    }

    private void cleanUpMechanisms() {
        releaseDeadMechanisms();
    }

    public final void releaseDeadMechanisms() {

        if(mapMechanisms != null) {
            // Unlike releaseDeadSprites there is no per-entry null check, so every slot must hold an
            // effect.
            for(int i = 0; i < mapMechanisms.length; ++i) {
                if(!mapMechanisms[i].alive) {
                    mapMechanisms[i].release();
                }
            }

        }}

    public final void mirrorScroll() {
        // Mirrors the lead about the 240-pixel screen width, so the followed actor keeps its
        // screen position when its facing flips. With the actor at x 500 and a lead of 40, facing
        // other than 1 gives cameraX 460; mirrored to 200 with facing 1, 500 + 200 - 240 is also
        // 460.
        cameraLead = (short) (240 - cameraLead);
    }

    /**
     * State 52 freezes the camera, gameState 55 hands off to the roll camera, and busy freezes it
     * too; otherwise the actor sits 240 pixels below the top in gameState 0 and 200 otherwise.
     */
    private void updateCamera() {
        if(playerActor.actionState == 52) {
            return;
        }
        else if(gameState == 55) {
            updateRollCamera();
            return;
        }
        else {
            if(busy) {
                return;
            }
            // distance the camera keeps ahead of the followed actor
            cameraLead += 8;
            // At the 120 cap both facing formulas give posX - 120, so the actor ends up centred
            // horizontally whichever way it faces.
            if(gameState != 0) {
                if(cameraLead >= 120) {
                    cameraLead = 120;
                }
            }
            else {
                if(cameraLead >= 120) {
                    cameraLead = 120;
                }
            }
            if(!cameraPanning) {
                cameraX = cameraTarget.flags == 1 ? cameraTarget.posX + cameraLead - 240 :
                        cameraTarget.posX - cameraLead;
            }
            else {
                int offset;
                if((offset = cameraTarget.flags == 1 ? cameraTarget.posX + cameraLead -
                        240 - cameraBaseX : cameraTarget.posX - cameraLead - cameraBaseX) > 0) {
                    // The pan closes in on the target offset 4 pixels per frame and may overshoot
                    // by up to 3; the next frame snaps to the target and ends the pan. From 0
                    // toward 10 the steps are 4, 8, 12, then 10.
                    if(panOffset < offset) {
                        panOffset += 4;
                    }
                    else {
                        cameraPanning = false;
                        panOffset = offset;
                    }
                }
                else if(panOffset > offset) {
                    panOffset -= 4;
                }
                else {
                    cameraPanning = false;
                    panOffset = offset;
                }
                cameraX = cameraBaseX + panOffset;
            }
            // cameraLeftLimit and cameraRightLimit limit the camera unless both are -1. cameraBaseX
            // follows the clamped camera so a later pan starts from it; the right-limit branch
            // assigns it last, so its value wins.
            if(!(cameraLeftLimit == -1 && cameraRightLimit == -1)) {
                if(cameraX < cameraLeftLimit) {
                    cameraBaseX = cameraX = cameraLeftLimit;
                }
                else {
                    cameraBaseX = cameraX;
                }
                if(cameraX + 240 >= cameraRightLimit) {
                    cameraBaseX = cameraX = cameraRightLimit - 240;
                }
                else {
                    cameraBaseX = cameraX;
                }
            }
            // The right clamp runs last, so on a map narrower than 240 pixels (under 15 columns)
            // it wins and cameraX ends negative.
            if(cameraX < 0) {
                cameraX = 0;
            }
            if(cameraX + 240 > mapCols * 16) {
                cameraX = mapCols * 16 - 240;
            }
            if(gameState == 0) {
                cameraY = cameraTarget.posY - 240;
            }
            else {
                cameraY = cameraTarget.posY - 200;
            }
            if(cameraY < 0) {
                cameraY = 0;
            }
            if(cameraY + 320 > mapRows * 16) {
                cameraY = mapRows * 16 - 320;
            }
            // Scroll steps are applied after every clamp, so while they last they can move the
            // camera past the map edge.
            applyScrollStep();
            return;
        }
    }

    public final void resetScrollState() {
        // Only roll mode 55 is reset: camera to the left edge, speed 2, tick count 0, with the
        // speed copied to playerActor.
        if(gameState == 55) {
            cameraX = 0;
            runSpeed = 2;
            rollTicks = 0;
            playerActor.speedLevel = runSpeed;
            forceStop = false;
        }
    }

    private void updateRollCamera() {
        if(gameState != 55) {
            return;
        }
        else if(screenMode != 4) {
            // States 14 and 22 skip the whole roll, clamps included, so the state 14 set below
            // halts scrolling from the next frame.
            if(player.actionState == 14 || player.actionState == 22) {
                return;
            }
            int step = 0;
            // rollSpeedZones must hold two ascending x positions: below the first the speed is fixed
            // at 2, below the second it ramps up to 6, beyond it up to 10.
            if(cameraX < rollSpeedZones[0]) {
                runSpeed = 2;
                cameraX += runSpeed;
            }
            else if(cameraX < rollSpeedZones[1]) {
                // rollTicks is post-incremented and not reset between zones, so the speed rises on
                // every tenth call counted from resetScrollState. Entering here at speed 2 with
                // rollTicks a multiple of 10 gives 3 at once, then 4, 5 and 6 ten calls apart.
                if((rollTicks++) % 10 == 0 && runSpeed < 6) {
                    ++runSpeed;
                }
                cameraX += runSpeed;
            }
            else {
                if((rollTicks++) % 10 == 0 && runSpeed < 10) {
                    ++runSpeed;
                }
                cameraX += runSpeed;
            }
            // The player counts as 16 pixels either side of posX. At the left edge it is pushed
            // along unless forceStop is set; then, once the camera has passed posX + 16, property
            // 0 is zeroed and state 14 set.
            if(player.posX - 16 <= cameraX) {
                if(!forceStop) {
                    // Writes go to playerActor while the checks read player; they are the same actor
                    // only after resetCameraTarget.
                    playerActor.posX = cameraX + 16;
                }
                else {
                    if(cameraX >= player.posX + 16) {
                        player.setPropValue(0, 0);
                        player.setState((byte) 14);
                    }
                }
            }
            else {
                if(player.posX + 16 >= cameraX + 240) {
                    playerActor.posX = cameraX + 240 - 16;
                }
            }
        }
        if(cameraX < 0) {
            cameraX = 0;
        }
        if(cameraX + 240 > mapCols * 16) {
            cameraX = mapCols * 16 - 240;
        }
        cameraY = cameraTarget.posY - 120;
        if(cameraY < 0) {
            cameraY = 0;
        }
        if(cameraY + 320 > mapRows * 16) {
            cameraY = mapRows * 16 - 320;
        }
        applyScrollStep();
    }

    private void updateRollMap() {

        // layerAutoScroll, layerSpeeds, layerScroll and layerWidths must be at least as long as
        // mapImages; an exception is logged and leaves the remaining layers unchanged that frame.
        try {
            if(mapImages != null) {
                for(int i = 0; i < mapImages.length; ++i) {
                    // A nonzero layerAutoScroll entry animates the layer by itself: the offset grows by
                    // layerSpeeds[i] per frame and falls back to 0 at layerWidths[i], dropping
                    // any overshoot. Otherwise the layer follows the camera at 1/2^layerSpeeds[i]
                    // speed; cameraX 400 with shift 2 gives 100.
                    if(layerAutoScroll[i] != 0) {
                        layerScroll[i] += layerSpeeds[i];
                        if(layerScroll[i] >= layerWidths[i]) {
                            layerScroll[i] = 0;
                        }}
                    else {
                        layerScroll[i] = (short) (cameraX >> layerSpeeds[i]);
                    }
                }

            }}
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("     updateRollMap er= ").append(
                    ex).toString());
        }
    }

    /**
     * Starts a step sequence for applyScrollStep. index and page are cast to byte and the steps to
     * short; a negative step leaves that axis idle.
     */
    public final void setScrollSteps(int index, int page, int xStep, int yStep) {
        scrollRowX = (byte) index;
        scrollRowY = (byte) page;
        scrollStepX = (short) xStep;
        scrollStepY = (short) yStep;
    }

    /**
     * Each call subtracts one table entry per axis from both the camera and the player's offset,
     * walking from the start index down to 0; -1 means that axis is idle. Y reads the row chosen
     * by scrollRowY, X the row chosen by scrollRowX.
     */
    public final void applyScrollStep() {
        if(scrollStepY >= 0) {
            cameraY -= ImageDraw.stepOffsetsY[scrollRowY][scrollStepY];
            player.offsetY -= ImageDraw.stepOffsetsY[scrollRowY][scrollStepY];
            --scrollStepY;
        }
        if(scrollStepX >= 0) {
            cameraX -= ImageDraw.stepOffsetsX[scrollRowX][scrollStepX];
            player.offsetX -= ImageDraw.stepOffsetsX[scrollRowX][scrollStepX];
            --scrollStepX;
        }
    }

    public final boolean isScrollDone() {
        return scrollStepX < 0 && scrollStepY < 0;
    }

    /**
     * Places the camera on player at once, without the pan updateCamera does. A lead of 120
     * centres the actor horizontally whichever way it faces; vertically it sits 120 pixels below
     * the top.
     */
    private void placeCameraOnTarget(int mode) {

        cameraTarget = player;
        try {
            if(mode == 0) {
                cameraLead = 120;
            }
            else {
                cameraLead = 120;
            }
            if(cameraTarget.flags == 1) {
                cameraX = cameraTarget.posX + cameraLead - 240;
            }
            else {
                cameraX = cameraTarget.posX - cameraLead;
            }
            if(cameraX < 0) {
                cameraX = 0;
            }
            if(cameraX + 240 > mapCols * 16) {
                cameraX = mapCols * 16 - 240;
            }
            cameraY = cameraTarget.posY - 120;
            if(cameraY < 0) {
                cameraY = 0;
            }
            if(cameraY > mapRows * 16 - 320) {
                cameraY = mapRows * 16 - 320;
            }
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("get poss ex ").append(ex).toString());
        }
    }

    private void updateGameControls() {
        // step records the last stage reached so the log shows which call threw. Map events are
        // posted before the queue is processed in countBossesAndProcessEvents.
        int step = 0;
        try {
            step = 1;
            updateMapObjects();
            step = 2;
            countBossesAndProcessEvents();
            step = 3;
            dispatchCommands();
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("gameControlUpdate error ex = ").append(
                    ex).append(" debug = ").append(step).toString());
        }
    }

    public final void setPendingCommand(int command, int arg1, int arg2) {
        // The command goes both into pendingCommand, the pending slot dispatchCommands clears, and
        // into demoIndex; all three values are cast to byte.
        pendingCommand = demoIndex = (byte) command;
        commandKind = (byte) arg1;
        commandIndex = (byte) arg2;
    }

    private void dispatchCommands() {

        // A pending command waits until player.animTimer is 0, runs once and is cleared; a newer
        // setPendingCommand before then replaces it.
        if(pendingCommand != -1 && player.animTimer == 0) {
            setDemoIndex(pendingCommand);
            if(commandKind == 8) {
                activateEntry(commandKind, commandIndex);
            }
            else {
                activateEntry(commandKind, commandIndex);
            }
            pendingCommand = -1;
        }
        // Event 17 is posted on every frame while currentAnim is not -1.
        if(currentAnim != -1) {
            EventQueue.post(17, currentAnim, 0);
        }
        if(screenMode == 0) {
            // Each counter advances only while its flag is set; with the post-increment the event
            // first goes out on the sixth such frame and again every frame while the counter stays
            // at or above its limit.
            if(UpgradeScreen.levelUpPending && (UpgradeScreen.pendingFrames++) >= 5) {
                EventQueue.post(18, 0, 0);
            }
            if(UpgradeScreen.timedNoticePending && (UpgradeScreen.timedNoticeFrames++) >= 6) {
                EventQueue.post(19, 0, 0);
            }
        }}

    private void countBossesAndProcessEvents() {
        int step = 0;
        try {
            step = 5;
            visibleBossCount = 0;
            if(bossPool != null) {
                for(int i = 0; i < bossPool.length; ++i) {
                    if(bossPool[i] != null && bossPool[i].visible) {
                        ++visibleBossCount;
                    }
                }

            }
            step = 6;
            eventQueue.process();
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("generror=   ").append(ex).append(
                    "debug  ").append(step).toString());
        }
    }

    private void updateMapObjects() {
        int i;
        if(mapMechanisms != null) {
            for(i = 0; i < mapMechanisms.length; ++i) {
                if(!mapMechanisms[i].alive) {
                    continue;
                }
                mapMechanisms[i].update();
                getViewRect();
            }
        }
        // Event 23 goes out for each live decor layer in view, event 24 for every live layer of
        // kind 11 in view or not, and event 25 for each live door overlapping the 240x320 camera
        // rectangle; the argument is the array index. No slot may be null.
        if(decorLayers != null) {
            for(i = 0; i < decorLayers.length; ++i) {
                if(!decorLayers[i].alive ||
                        !rectsOverlap(decorLayers[i].getBounds(), getViewRect())) {
                    continue;
                }
                EventQueue.post(23, i, 0);
            }

        }
        int[] rect;
        if(decorLayers != null) {
            for(i = 0; i < decorLayers.length; ++i) {
                if(!decorLayers[i].alive) {
                    continue;
                }
                if(decorLayers[i].kind == 11) {
                    EventQueue.post(24, i, 0);
                }
            }

        }
        if(doors != null) {
            for(i = 0; i < doors.length; ++i) {
                if(!doors[i].alive) {
                    continue;
                }
                rect = doors[i].getBounds();
                if(Sprite.overlaps(rect[0], rect[1], rect[2], rect[3], cameraX, cameraY, 240, 320)) {
                    EventQueue.post(25, i, 0);
                }
            }

        }}

    public final void paintScriptIcon(Graphics graphics) {
        ImageDraw.resetClip(graphics);
        // screenTicks cycles 0 to 9, so screenTicks / 5 is 0 for five frames and 1 for five; that
        // selects the source row 62 pixels lower and shifts the extra icons by 5 pixels.
        if(screenTicks >= 9) {
            screenTicks = 0;
        }
        else {
            ++screenTicks;
        }
        // iconCells holds x, y source pairs indexed by scriptLine[4]; a value of 3 reads entries 6
        // and 7. The 31-pixel icon sits 15 pixels left of the actor and 100 above it.
        ImageDraw.drawRegion(
                graphics, iconCells[PlayerActor.scriptLine[4] * 2], iconCells[PlayerActor.scriptLine[4] * 2 + 1] + 62 * (screenTicks / 5), 31, 31, playerActor.posX - 15 -
                cameraX, playerActor.posY - 100 - cameraY, 0, effectImages[47]);
        if(PlayerActor.scriptLine[4] == 5) {
            ImageDraw.drawRegion(
                    graphics, 186, 93, 31, 31, playerActor.posX + 15 - cameraX + screenTicks / 5 *
                            5, playerActor.posY - 100 - cameraY, 0, effectImages[47]);
        }
        else if(PlayerActor.scriptLine[4] == 2) {
            ImageDraw.drawRegion(
                    graphics, iconCells[26], iconCells[27], 31, 31, playerActor.posX - cameraX - screenTicks / 5 *
                            5 + 3, playerActor.posY - 100 - cameraY - 25 + screenTicks / 5 * 5, 0,
                    effectImages[47]);
        }}

    public final void paintState(Graphics graphics) {

        // Any exception from a screen is logged, leaving the frame partly drawn instead of
        // escaping paint.
        try {
            graphics.setFont(hudFont);
            switch(appState) {
                default:
                    break;
                case 15:
                    drawLoading(graphics);
                    break;
                case 0:
                    drawLogoScreen(graphics);
                    break;
                case 19:
                    drawIntroScreen(graphics);
                    break;

                case 2:
                    drawSoundPrompt(graphics);
                    break;

                case 3:
                    if(!confirmPending) {
                        drawMainMenu(graphics);
                    }
                    else {
                        drawConfirmDialog(graphics);
                    }
                    break;

                case 16:
                    drawPressAnyKey(graphics);
                    break;

                case 10:
                    drawStoryScreen(graphics);
                    break;

                case 4:
                    paintNoSaveNotice(graphics);
                    break;

                case 18:
                    paintGrid(graphics);
                    break;


                case 5:
                    drawMenuPageBackdrop(graphics);
                    paintSoundScreen(graphics);
                    break;

                case 6:
                    drawMenuPageBackdrop(graphics);
                    drawPageScreen(graphics, helpLines);
                    break;

                case 7:
                    drawMenuPageBackdrop(graphics);
                    drawAboutScreen(graphics, ResourceLoader.dialogTextD);
                    break;

                case 8:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);//清除画板
                    graphics.setColor(0xffffff);
                    graphics.drawString("确定退出", 120, 106, 17);
                    graphics.drawString("是", 10, 300, 20);
                    // Anchor 20 is TOP|LEFT and 17 TOP|HCENTER. One full-width glyph's width
                    // right-aligns this one-character label 10 pixels from the edge; two-character
                    // labels use twice that.
                    graphics.drawString("否", 240 - hudFont.stringWidth("王") - 10, 300, 20);
                    break;
                case 9:
                    System.out.println((new StringBuffer()).append("gameState =========  ").append(
                            screenMode).toString());
                    switch(screenMode) {
                        case 7:
                            paintSystemMenu(graphics);
                            break;
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 9:
                            drawGaming(graphics);
                            paintScriptIconWhenActive(graphics);
                            break;
                        default:
                            break;
                        case 1:
                            drawCredits(graphics);
                            break;

                        case 2:
                            drawGameOverPanel(graphics);
                            break;

                        case 10:
                            drawGaming(graphics);
                            paintBackground(graphics);
                            drawAttributeMenu(graphics);
                            break;

                        case 11:
                            drawStatusPanel(graphics);
                            break;

                        case 12:
                            drawTaskTip(graphics);
                            break;

                        case 14:
                            drawGaming(graphics);
                            audioManager.paintPanel(graphics);
                            break;

                        case 15:
                            drawGaming(graphics);
                            drawResultPanel(graphics);
                            break;

                        case 16:
                            drawByState(graphics);
                            break;

                        case 20:
                            drawGaming(graphics);
                            upgradeScreen.drawArmScreen(graphics);
                            break;

                        case 21:
                            drawGaming(graphics);
                            upgradeScreen.drawEquipScreen(graphics);
                            break;

                        case 22:
                            drawGaming(graphics);
                            break;

                        case 23:
                            drawGaming(graphics);
                            upgradeScreen.drawPlayerLevelUp(graphics);
                            break;

                        case 24:
                            drawStatusScreen(graphics);
                            break;

                        case 26:
                            drawGaming(graphics);
                            upgradeScreen.drawLevelInterface(graphics);
                            paintMenu(graphics);
                            break;

                        case 27:
                            drawGaming(graphics);
                            upgradeScreen.drawLevelInterface(graphics);
                            paintShop(graphics);
                            break;

                        case 28:
                            drawSavePrompt(graphics);
                            break;

                        case 29:
                            drawHealPrompt(graphics);
                            break;

                        case 30:
                            paintBackground(graphics);
                            drawPageBackground(graphics);
                            paintTaskScreen(graphics);
                            break;

                        case 31:
                            paintConfirmDialog(graphics);
                            break;

                    }
                    break;

                case 20:
                    graphics.drawImage(backgroundImages[3], 0, 0, 20);
                    graphics.setColor(0xffffff);
                    graphics.drawString("你确定要访问游戏", 120, 57, 17);
                    graphics.drawString("频道并退出游戏吗？", 120, 77, 17);
                    graphics.drawString("确定", 10, 300, 20);
                    graphics.drawString("返回", 240 - hudFont.stringWidth("王") * 2 - 10, 300, 20);
                    break;

                case 21:
                    graphics.drawImage(backgroundImages[3], 0, 0, 20);
                    graphics.setColor(0xffffff);
                    graphics.drawString("更多精彩游戏", 120, 57, 17);
                    graphics.drawString("尽在游戏频道", 120, 77, 17);
                    graphics.drawString("wap.portal.example", 120, 97, 17);
                    graphics.drawString("确定", 10, 300, 20);
                    graphics.drawString("退出", 240 - hudFont.stringWidth("王") * 2 - 10, 300, 20);
                    break;

            }
        }
        catch(Exception ex) {

            System.out.println((new StringBuffer()).append("paint error ").append(ex).append(
                    " state = ").append(appState).append(",gameState = ").append(screenMode).toString());
        }
    }

    public final void paint(Graphics graphics) {
        paintState(graphics);
    }

    private void paintConfirmDialog(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        for(int i = 0; i < exitPrompt.length; ++i) {
            // Lines are centred at x 120, 24 pixels apart from y 30; exitPrompt must not be
            // null.
            graphics.drawString(exitPrompt[i], 120, 30 + i * 24, 17);
        }
        graphics.drawString("是", 10, 290, 20);
        graphics.drawString("否", 230 - hudFont.stringWidth("王"), 290, 20);
    }

    private void paintScriptIconWhenActive(Graphics graphics) {

        if(PlayerActor.scriptLine != null && PlayerActor.scriptLine[0] == 108 &&
                PlayerActor.scriptLine[1] != 0) {
            paintScriptIcon(graphics);
        }}

    private void paintPrimaryAnim(Graphics graphics, int type, int x, int y) {
        // Advances on every call and wraps after the last animOffsets entry. animIndexPrimary / 2 picks
        // one of four frames, each a quarter of the image wide, so a frame shows for two calls and
        // animOffsets may hold at most 8 entries.
        animIndexPrimary = (byte) (animIndexPrimary >= animOffsets.length - 1 ? 0 : animIndexPrimary + 1);
        ImageDraw.resetClip(graphics);
        switch(type) {
            case 0:
                ImageDraw.drawRegion(
                        graphics, animIndexPrimary / 2 * (menuArrowImages[0].getWidth() / 4), 0, menuArrowImages[0].getWidth() / 4, menuArrowImages[0].getHeight(), x + animOffsets[animIndexPrimary], y, 0, menuArrowImages[0]);
                break;

            case 1:
                ImageDraw.drawRegion(
                        graphics, animIndexPrimary / 2 * (menuArrowImages[0].getWidth() / 4), 0, menuArrowImages[0].getWidth() / 4, menuArrowImages[0].getHeight(), x - animOffsets[animIndexPrimary], y, 1, menuArrowImages[0]);
                break;

            case 2:
                ImageDraw.drawRegion(
                        graphics, animIndexPrimary / 2 * (menuArrowImages[1].getWidth() / 4), 0, menuArrowImages[1].getWidth() / 4, menuArrowImages[1].getHeight(), x, y + animOffsets[animIndexPrimary], 0, menuArrowImages[1]);
                break;

            case 3:
                ImageDraw.drawRegion(
                        graphics, animIndexPrimary / 2 * (menuArrowImages[1].getWidth() / 4), 0, menuArrowImages[1].getWidth() / 4, menuArrowImages[1].getHeight(), x, y - animOffsets[animIndexPrimary], 2, menuArrowImages[1]);
                break;

            default:
                break;
        }}

    /**
     * Advanced apart from drawing, so several paintSecondaryAnim calls in one frame share a frame.
     */
    private void advanceSecondaryAnim() {

        animIndexSecondary = (byte) (animIndexSecondary >= animOffsets.length - 1 ? 0 : animIndexSecondary + 1);
    }

    /**
     * Types 0 and 1 move along x with menuArrowImages[0], types 2 and 3 along y with menuArrowImages[1]; any
     * other type draws nothing.
     */
    private void paintSecondaryAnim(Graphics graphics, int type, int x, int y) {
        ImageDraw.resetClip(graphics);
        switch(type) {
            case 0:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (menuArrowImages[0].getWidth() / 4), 0, menuArrowImages[0].getWidth() / 4, menuArrowImages[0].getHeight(), x + animOffsets[animIndexSecondary], y, 0, menuArrowImages[0]);
                break;

            case 1:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (menuArrowImages[0].getWidth() / 4), 0, menuArrowImages[0].getWidth() / 4, menuArrowImages[0].getHeight(), x - animOffsets[animIndexSecondary], y, 1, menuArrowImages[0]);
                break;

            case 2:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (menuArrowImages[1].getWidth() / 4), 0, menuArrowImages[1].getWidth() / 4, menuArrowImages[1].getHeight(), x, y + animOffsets[animIndexSecondary], 0, menuArrowImages[1]);
                break;

            case 3:
                ImageDraw.drawRegion(
                        graphics, animIndexSecondary / 2 * (menuArrowImages[1].getWidth() / 4), 0, menuArrowImages[1].getWidth() / 4, menuArrowImages[1].getHeight(), x, y - animOffsets[animIndexSecondary], 2, menuArrowImages[1]);
                break;

            default:
                break;
        }}

    public final void resetCameraTarget() {
        // Aliases the camera target and player to playerActor; the roll camera relies on this since
        // it reads player and writes playerActor.
        cameraTarget = playerActor;
        player = playerActor;
    }

    private void initDecorLayers() {
        if(ResourceLoader.objectMapD != null) {
            // One Bonus per objectMapD entry; without a map the array is null, which every loop
            // over decorLayers checks.
            decorLayers = new Bonus[ResourceLoader.objectMapD.length];
            for(int i = 0; i < decorLayers.length; ++i) {
                decorLayers[i] = new Bonus(i, 0);
            }
        }
        else {
            decorLayers = null;
        }}

    private void awardStageClear() {
        // Marks the stage cleared, then adds the stage's gold (property 6, the coinValues shown on
        // the result panel) and souls (property 20); stages outside 1 to 11 add nothing.
        BattleScreen.stageStates[BattleScreen.stage] = 1;
        switch(BattleScreen.stage) {
            case 1:
                playerActor.adjustProperty(6, 50);
                playerActor.adjustProperty(20, 30);
                break;

            case 2:
                playerActor.adjustProperty(6, 30);
                playerActor.adjustProperty(20, 45);
                break;

            case 3:
                playerActor.adjustProperty(6, 60);
                playerActor.adjustProperty(20, 50);
                break;

            case 4:
                playerActor.adjustProperty(6, 80);
                playerActor.adjustProperty(20, 60);
                break;

            case 5:
                playerActor.adjustProperty(6, 40);
                playerActor.adjustProperty(20, 30);
                break;

            case 6:
                playerActor.adjustProperty(6, 90);
                playerActor.adjustProperty(20, 60);
                break;

            case 7:
                playerActor.adjustProperty(6, 120);
                playerActor.adjustProperty(20, 40);
                break;

            case 8:
                playerActor.adjustProperty(6, 140);
                playerActor.adjustProperty(20, 20);
                break;

            case 9:
                playerActor.adjustProperty(6, 60);
                playerActor.adjustProperty(20, 50);
                break;

            case 10:
                playerActor.adjustProperty(6, 90);
                playerActor.adjustProperty(20, 45);
                break;

            case 11:
                playerActor.adjustProperty(6, 70);
                playerActor.adjustProperty(20, 60);
                break;

            default:
                break;
        }}

    private void paintGrid(Graphics graphics) {
        graphics.setColor(0);
        for(int i = 0; i <= 15; ++i) {
            for(int j = 0; j <= 20; ++j) {
                // 16 by 21 squares centred on 16-pixel cells, one column and row past the 240x320
                // screen. Each is 2 × stateTimer wide, so 8 blacks out the whole screen and 0
                // draws nothing.
                graphics.fillRect(8 + i * 16 - stateTimer, 8 + j * 16 - stateTimer, 2 * stateTimer, 2 * stateTimer);
            }
        }
    }

    private void paintNoSaveNotice(Graphics graphics) {
        graphics.setColor(0x413855);
        graphics.fillRect(0, 0, 240, 320);
        ImageDraw.resetClip(graphics);
        graphics.setColor(0x7a7a7a);
        graphics.drawString(ResourceLoader.dialogTextC[30], screenWidth / 2, screenHeight / 2, 17);
        drawPageArrows(graphics, 2);
    }

    private void paintSoundScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // The two draws meet at x 120: the plain image on the left, the same image with transform
        // 1 on the right.
        graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(graphics, 0, 85, 80, 17, 82, 25, 0, tileImages[1]);
        // Both are two-row strips; selectedIndex must be 0 or 1, and the second strip takes the
        // opposite row to the first.
        ImageDraw.drawRegion(graphics, 0, tileImages[2].getHeight() / 2 * selectedIndex, tileImages[2].getWidth(), tileImages[2].getHeight() / 2, 94, 129, 0, tileImages[2]);
        ImageDraw.drawRegion(graphics, 0, tileImages[3].getHeight() / 2 * (1 - selectedIndex), tileImages[3].getWidth(), tileImages[3].getHeight() / 2, 94, 189, 0, tileImages[3]);
        drawPageArrows(graphics, 2);
    }

	private void drawSoundPage(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
		ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(),
				uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
		ImageDraw.drawRegion(graphics, 0, 85, 80, 17, 82, 25, 0, tileImages[1]);
		// musicCursor selects the upper (0) or lower (1) half of tileImages[2]. tileImages[3]
		// uses the other half, so exactly one of the two is highlighted.
		ImageDraw.drawRegion(
				graphics,
				0,
				tileImages[2].getHeight() / 2 * musicCursor,
				tileImages[2].getWidth(),
				tileImages[2].getHeight() / 2,
				94,
				129,
				0,
				tileImages[2]);
		ImageDraw.drawRegion(
				graphics,
				0,
				tileImages[3].getHeight() / 2 * (1 - musicCursor),
				tileImages[3].getWidth(),
				tileImages[3].getHeight() / 2,
				94,
				189,
				0,
				tileImages[3]);
		drawPageArrows(graphics, 2);
	}

	/**
	 * hudFont must be assigned before this is called.
	 */
	public static final int textWidth(String text) {
		return hudFont.stringWidth(text);
	}

	/**
	 * The main menu is painted first, so the dialog appears over it.
	 */
	private void drawConfirmDialog(Graphics g) {
		int debugStep = 0;
		try {
			drawMainMenu(g);
			debugStep = 1;
			ImageDraw.resetClip(g);
			drawPanelFrame(g, 35, 95);
			debugStep = 4;
			g.setColor(15067600);
			drawOutlinedText(g, "\u91cd\u65b0\u5f00\u59cb\u6e38\u620f", getWidth() / 2, 120, 17,
					15067600, 15212544);
			drawOutlinedText(g, "\u4f1a\u8986\u76d6\u539f\u6709\u8bb0\u5f55", getWidth() / 2, 145, 17,
					15067600, 15212544);
			g.setColor(16777215);
			drawPageArrows(g, 0);
			debugStep = 5;
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("     drawAskNote er = ").append(e)
					.append("    , debug = ").append(debugStep).toString());
		}
	}

	private void drawMainMenu(Graphics g) {
		try {
			// horizontal wobble offsets for the right and the left arrow
			int[][] offsets = new int[2][];
			int[] rightShake = new int[8];
			rightShake[2] = 2;
			rightShake[3] = 2;
			rightShake[4] = 4;
			rightShake[5] = 4;
			rightShake[6] = 2;
			rightShake[7] = 2;
			offsets[0] = rightShake;
			int[] leftShake = new int[8];
			leftShake[2] = -2;
			leftShake[3] = -2;
			leftShake[4] = -4;
			leftShake[5] = -4;
			leftShake[6] = -2;
			leftShake[7] = -2;
			offsets[1] = leftShake;
			// wobbleStep cycles 0..7 through the wobble tables. Steps 0 and 1 are zero, so the
			// arrows rest for two frames.
			wobbleStep = wobbleStep < offsets[0].length - 1 ? ++wobbleStep : 0;
			g.setClip(0, 0, 240, 320);
			g.drawImage(backgroundImages[1], 120, 160, 3);
			g.drawImage(backgroundImages[3],
					(240 - backgroundImages[3].getWidth())
							- 5
							+ offsets[0][wobbleStep],
					(320 - backgroundImages[3].getHeight()) - 4, 20);
			// Mirrored copy of the same arrow (transform 2), placed 5px from the left edge.
			g.drawRegion(backgroundImages[3], 0, 0,
					backgroundImages[3].getWidth(),
					backgroundImages[3].getHeight(), 2, 5 + offsets[1][wobbleStep],
					(320 - backgroundImages[3].getHeight()) - 4, 20);
			// backgroundImages[7] is a strip of 7 equal rows. pageIndex picks the row and must
			// stay in 0..6.
			ImageDraw.drawRegion(g, 0,
					(backgroundImages[7].getHeight() / 7) * pageIndex,
					backgroundImages[7].getWidth(),
					backgroundImages[7].getHeight() / 7,
					(240 - backgroundImages[7].getWidth()) / 2, 301,
					0, backgroundImages[7]);
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("draw main menu ex=  ").append(e).toString());
		}
	}

	private void drawCredits(Graphics g) {
		// Because of the short-circuit, screenTicks only counts while menuY <= 220, and it is then
		// clamped at 56.
		if (menuY <= 220
				&& screenTicks++ >= 56)
			screenTicks = 56;
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		ImageDraw.resetClip(g);
		g.setColor(16777215);
		for (int line = 0; line < ResourceLoader.dialogTextB.length; line++) {
			g.drawString(ResourceLoader.dialogTextB[line], screenWidth / 2, (line * 20)
					+ menuY, 17);
		}

		// The black bands cover the top and bottom 80px, so scrolled text shows only between the
		// red lines at 80 and 239.
		g.setColor(0);
		g.fillRect(0, 0, 240, 80);
		g.setColor(0);
		g.fillRect(0, 240, 240, 80);
		g.setColor(16711680);
		g.fillRect(0, 239, 240, 1);
		g.fillRect(0, 80, 240, 1);
		g.setColor(16777215);
		// stateTimer steps through promptBlinkPattern and wraps. The prompt shows on frames whose
		// entry is 1, which makes it blink.
		if (stateTimer < promptBlinkPattern.length - 1)
			stateTimer++;
		else
			stateTimer = 0;
		if (promptBlinkPattern[stateTimer] == 1) {
			g.drawString(ResourceLoader.dialogTextC[25],
					240 - textWidth(ResourceLoader.dialogTextC[25]) - 10, 297, 20);
		}
	}

	private void drawGameOverPanel(Graphics g) {
		drawGaming(g);
		ImageDraw.resetClip(g);
		g.drawImage(titleImages[0], screenWidth / 2, screenHeight / 2, 3);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 46, 123, 0, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 120, 123, 1, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 46, 160, 2, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 74, 37, 120, 160, 3, buttonImages[1]);
	}

	private void drawPressAnyKey(Graphics g) {
		ImageDraw.resetClip(g);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth >> 1,
				screenHeight >> 1, 17);
	}

	/**
	 * Only event 3 draws anything; events 0 to 2 and any other value leave the screen as is.
	 */
	public final void drawByState(Graphics g) {
		switch (lastEvent) {
			case 0 :
				return;

			case 1 :
				return;

			case 2 :
				return;

			case 3 :
				drawGaming(g);
				break;
		}
	}

	/**
	 * Layers are painted back to front, so reordering calls changes what covers what. debugStep is
	 * logged on failure to locate the step that threw; the value 17 is used at two different
	 * points.
	 */
	private void drawGaming(Graphics g) {
		int debugStep = 0;
		try {
			debugStep = 2000;
			// Must come before any view-culled drawing, which reads viewRect.
			viewRect = getViewRect();
			debugStep = 2001;
			drawMapLayers(g);
			debugStep = 1;
			drawBoxes(g, boxes);
			debugStep = 2;
			drawSprites(g, mapItems);
			drawSprites(g, missiles);
			drawSprites(g, (Sprite[]) buttons);
			debugStep = 3;
			drawSprites(g, (Sprite[]) savePoints);
			debugStep = 333;
			drawSprites(g, doors);
			debugStep = 3334;
			if (gameState != 1)
				drawSprites(g, decorLayers);
			debugStep = 17;
			if (gameState != 0) {
				drawHarms(g);
			}
			debugStep = 8;
			if (gameState != 0) {
				drawScreenFill(g);
				drawOverlay(g, screenEffects[0], 25);
				drawFlash(g);
			}
			debugStep = 11;
			drawHighlightNpcs(g, npcs);
			drawBossPool(g);
			debugStep = 12;
			if (gameState == 0) {
				debugStep = 121;
				drawActorsInView(g);
			} else {
				debugStep = 123;
				drawNpcs(g, npcs);
				drawUnits(g);
			}
			debugStep = 127;
			drawSpecialSprites(g, boxes);
			debugStep = 128;
			drawOverlay(g, 0);
			drawOverlay(g, 11);
			drawOverlay(g, 9);
			debugStep = 129;
			drawOverlay(g, 4);
			debugStep = 130;
			drawOverlay(g, 5);
			debugStep = 131;
			drawOverlay(g, 7);
			drawOverlay(g, 12);
			debugStep = 132;
			drawOverlay(g, 8);
			debugStep = 13;
			drawSprites(g, enemyBullets);
			debugStep = 14;
			drawSprites(g, bullets);
			debugStep = 15;
			drawSprites(g, droppedItems);
			debugStep = 16;
			drawEffects(g, effects);
			debugStep = 10;
			drawHud(g);
			debugStep = 17;
			drawLetterbox(g);
			debugStep = 23;
			drawDemoEffect(g);
			debugStep = 300;
			paintDialog(g);
			debugStep = 301;
			drawQueuedTiles(g);
			debugStep = 302;
			ImageDraw.resetClip(g);
			debugStep = 27;
			if (gameState != 1 && player.actorKind != 1)
				drawComboHits(g);
			debugStep = 30;
			if (gameState != 1)
				drawHint(g);
			debugStep = 31;
			drawOverlay(g, 2);
			debugStep = 33;
			if (!debugMeta) {
				return;
			} else {
				debugStep = 39;
				drawCollisionBoxes(g);
				debugStep = 40;
				return;
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("drawGaming error")
					.append(e).append(" debug =  ").append(debugStep).toString());
		}
	}

	/**
	 * tileQueue holds (col, row) pairs and tileQueueCount counts them. The count is reset after drawing,
	 * so tiles must be queued again every frame.
	 */
	public final void drawQueuedTiles(Graphics g) {
		int debugStep = 0;
		try {
			debugStep = 3;
			for (int index = 0; index < tileQueueCount; index++) {
				debugStep = 4;
				short col = tileQueue[index * 2];
				debugStep = 5;
				short row = tileQueue[(index * 2) + 1];
				debugStep = 6;
				drawQueuedTile(g, col, row);
				debugStep = 7;
			}

			debugStep = 8;
			// Empties the queue for the next frame.
			tileQueueCount = 0;
			debugStep = 9;
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("drawDouble----------ex:").append(e).append("   ")
					.append("  debug==========").append(debugStep).toString());
		}
	}

	/**
	 * Draws one queued tile from tileSheet. The tile's sign picks the mirroring: a negative tile
	 * reads tileDefs at its absolute value and negates the level. Tile 0 reads index -2 and
	 * throws, which lands in the catch below.
	 */
	public final void drawQueuedTile(Graphics g, int col, int row) {
		int debugStep = 0;
		try {
			debugStep = 1;
			short tile = tileMap[(row * mapCols) + col];
			debugStep = 2;
			int level = tile >= 0
					? tileDefs[(tile - 1) * 2]
					: -tileDefs[(absValue(tile) - 1) * 2];
			debugStep = 3;
			// Only levels at or below -tileFrames.length count; they map to stackedTiles row 127 -
			// |level|. For example, level -120 gives row 7.
			if (level <= -tileFrames.length) {
				debugStep = 4;
				int entry = 127 - absValue(level);
				debugStep = 5;
				byte mode = stackedTiles[entry][1];
				debugStep = 6;
				byte frameId = tileFrames[absValue(mode)];
				debugStep = 7;
				for (int pass = 0; pass < 2; pass++) {
					debugStep = 8;
					// frameId is 1-based and tilesPerRow is the number of 16px tiles per row of
					// tileSheet. With frameId 6 and tilesPerRow 4 this gives srcX 16 and srcY 16.
					int srcX = ((frameId - 1) % tilesPerRow) * 16;
					debugStep = 9;
					int srcY = ((frameId - 1) / tilesPerRow) * 16;
					debugStep = 10;
					int drawX = (col * 16) - cameraX;
					debugStep = 11;
					int drawY = (row * 16) - cameraY;
					debugStep = 12;
					// Mode 0 draws nothing. A positive mode draws with transform 0 and a negative
					// mode with transform 1.
					if (mode > 0) {
						debugStep = 13;
						ImageDraw.drawRegion(g, srcX, srcY, 16, 16, drawX, drawY, 0,
								tileSheet);
						debugStep = 14;
					} else if (mode < 0) {
						debugStep = 15;
						ImageDraw.drawRegion(g, srcX, srcY, 16, 16, drawX, drawY, 1,
								tileSheet);
						debugStep = 16;
					}
				}

			}
		} catch (Exception e) {
			System.out.println((new StringBuffer())
					.append("drawDoublePlace-------------e:").append(e)
					.append("   ").append("debug============").append(debugStep)
					.toString());
		}
	}

	/**
	 * Uses strict bounds on a 240x320 view, so a point exactly on the camera edge counts as
	 * outside.
	 */
	public final boolean isInView(int x, int y) {
		if ((x > cameraX && x < cameraX + 240)
				&& (y > cameraY && y < cameraY + 320))
			return true;
		else
			return false;
	}

	/**
	 * Queues a tile, given as column and row, only if its pixel corner is in view. Pairs already
	 * queued are skipped. One pair slot is always left unused: a 20-entry tileQueue holds at most
	 * 9 pairs.
	 */
	public final void queueTile(int col, int row) {
		if (isInView(col * 16, row * 16)
				&& tileQueueCount < tileQueue.length / 2 - 1) {
			int isNew = 1;
			for (int index = 0; index < tileQueueCount; index++) {
				if (tileQueue[index * 2] == col
						&& tileQueue[index * 2 + 1] == row) {
					isNew = 0;
					break;
				}
			}

			if (isNew != 0) {
				tileQueue[tileQueueCount * 2] = (short) col;
				tileQueue[tileQueueCount * 2 + 1] = (short) row;
				tileQueueCount++;
			}
		}
	}

	/**
	 * Turns the pixel rectangle into an inclusive tile range and queues every non-zero tile in it.
	 * g is not used.
	 */
	public final void markTilesInRect(Graphics g, int startX, int startY,
			int endX, int endY) {
		int firstRow = toTileY(startY);
		int lastRow = toTileY(endY);
		int firstCol = toTileX(startX);
		int lastCol = toTileX(endX);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				if (!(getTile(col, row) == 0)) {
					queueTile(col, row);
				}
			}
		}
	}

	/**
	 * Each drawOrder row is {kind, index, ...}. Kind 1 is an actor and kind 2 an npc, and only
	 * the first drawOrderCount rows are read. viewRect must already hold the view rectangle from
	 * getViewRect.
	 */
	public final void drawActorsInView(Graphics g) {
		for (int slot = 0; slot < drawOrderCount; slot++) {

			switch (drawOrder[slot][0]) {
				case 1 :
					if (!(actors[drawOrder[slot][1]] == null)
							&& actors[drawOrder[slot][1]].visible
							&& actors[drawOrder[slot][1]].active) {
						debugMarker = 3;
						// A boss is painted when either its border or its hit box overlaps the
						// view. debugMarker records which branch was taken.
						if (actors[drawOrder[slot][1]] instanceof Boss) {
							debugMarker = 10;
							if (!rectsOverlap(
									actors[drawOrder[slot][1]].getBorder(false),
									viewRect)
									&& !rectsOverlap(
											((Boss) actors[drawOrder[slot][1]])
													.getHitBox(),
											viewRect))
								break;
							debugMarker = 4;
							actors[drawOrder[slot][1]].paint(g);
							break;
						}
						if (rectsOverlap(
								actors[drawOrder[slot][1]].getBorder(false),
								viewRect)) {
							// hideActors suppresses painting only; debugMarker is still set.
							debugMarker = 40;
							if (!hideActors)
								actors[drawOrder[slot][1]].paint(g);
						}
					}
					break;

				case 2 :
					if (npcs[drawOrder[slot][1]].alive
							&& npcs[drawOrder[slot][1]].visible)
						if (rectsOverlap(npcs[drawOrder[slot][1]]
								.getBorder(false), viewRect))
							npcs[drawOrder[slot][1]].paint(g);
					break;

				default :
					break;
			}
		}

	}

	/**
	 * The black fill sits behind the frame pieces. The four 75x40 quarters, drawn with transforms
	 * 0 to 3, form the panel body.
	 */
	public final void drawPanelFrame(Graphics g, int x, int y) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(x + 9, y + 10, 150, 74);
		ImageDraw.resetClip(g);
		ImageDraw.drawRegion(g, 120, 0, 13, 41, x, y + 30, 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 120, 0, 13, 41, x + 157, y + 30, 1,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 133, 0, 41, 13, x + 66, y, 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 9, y + 9, 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 84, y + 9, 1,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 9, y + 49, 2,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 75, 40, x + 84, y + 49, 3,
				buttonImages[1]);
		ImageDraw.resetClip(g);
	}

	public final void drawInfoPanel(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 76, 240, 80);
		ImageDraw.resetClip(g);
		ImageDraw.drawRegion(g, 133, 0, 41, 13, 100, 66, 0,
				buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 0, 75, 0, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 120, 75, 1, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 0, 115, 2, buttonImages[1]);
		ImageDraw.drawRegion(g, 0, 0, 120, 40, 120, 115, 3, buttonImages[1]);
		ImageDraw.resetClip(g);
	}

	/**
	 * Draws the overlay for one layer id. Each timed case clears its own flag when its counter
	 * runs out, so messages expire only while this is called every frame.
	 */
	private void drawOverlay(Graphics g, int tableId)
	{
		switch (tableId)
		{
		case 0:
			if(atTownExit)
			{
			    ImageDraw.resetClip(g);
		    	// The seed advances every frame and wraps to 0 after the last index, so
		    	// waveOffsets[wobbleStep] stays in range.
		    	if(wobbleStep++ >= waveOffsets.length - 1)
		    	{
		    		wobbleStep = 0;
		    	}
		    	// exitIconFrame cycles 0..3 and picks a 29-pixel column of effectImages[66] through
		    	// bobOffsets, so bobOffsets needs at least four entries. waveOffsets adds the
		    	// vertical bob.
		    	g.drawRegion(effectImages[66],
		    		bobOffsets[exitIconFrame] * 29, 0, 29, 29, 0, player.posX - cameraX - 15, player.posY - cameraY - 70 + waveOffsets[wobbleStep], 20);
		    	exitIconFrame = (exitIconFrame > 2) ? 0 : exitIconFrame + 1;
		    	return;
			}
			break;
		case 2:
			if(gameState == 0 && screenMode == 0)
			{
				int index = 0;
				if(UpgradeScreen.data[1] == 1 && flagBits[0] == 0)
				{
					index = 0;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					// y is screenHeight / 2 - 110, e.g. 50 on a 320-pixel screen. Anchor 17 is TOP
					// | HCENTER. The three checks are independent, so more than one box can be
					// drawn in a frame, with the later one on top.
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
				if(flagBits[0] == 2 && flagBits[1] != 2)
				{
					index = 1;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
				if(flagBits[1] == 2 && flagBits[2] == 0)
				{
					index = 2;
					ImageDraw.resetClip(g);
					drawPanelFrame(g, 32, 55);
					g.setColor(0xffffff);
					g.drawString(hintMessages[index], screenWidth / 2, screenHeight / 2 + 8 - 40 - 78, 17);						
				}
			}				
			break;
		case 4:	
			if(PlayerActor.gotTicket)
			{
				ImageDraw.resetClip(g);
				// messageTimer and messageBlinkTicks are static and shared by every timed overlay here. The
				// text rises one pixel per frame and flashes by messageBlinkTicks parity. Each message
				// clears after 51 frames. Only one pickup shows at a time: the ticket first, then
				// herbs, then boxes.
				if(messageBlinkTicks++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得游戏卷", player.posX - 50 - cameraX , player.posY - 60 - messageTimer - cameraY, 20);
				if(messageTimer >= 50)
				{
					PlayerActor.gotTicket = false;
					messageBlinkTicks = 0;
					messageTimer = 0;
				}
				else 
				{
					messageTimer ++;
				}
			}
			else if (PlayerActor.gotHerbs)
			{
				ImageDraw.resetClip(g);
				if(messageBlinkTicks++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得 "+ BattleScreen.herbCount +" 棵萱草", player.posX - 50 - cameraX , player.posY - 60 - messageTimer - cameraY, 20);
				if(messageTimer >= 50)
				{
					PlayerActor.gotHerbs = false;
					messageBlinkTicks = 0;
					messageTimer = 0;
				}
				else 
				{
					messageTimer ++;
				}
			}
			else if(PlayerActor.gotBoxes)
			{
				ImageDraw.resetClip(g);
				if(messageBlinkTicks++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString("获得 " + BattleScreen.boxCount + " 个锦盒", player.posX - 50 - cameraX , player.posY - 60 - messageTimer - cameraY, 20);
				if(messageTimer >= 50)
				{
					PlayerActor.gotBoxes = false;
					messageBlinkTicks = 0;
					messageTimer = 0;
				}
				else 
				{
					messageTimer ++;
				}
			}
			break;
		case 5:
			switch(gameState)
			{
			case 0:
				// mechanismRect is the trigger rectangle for trapHints 3..5. In case 11, exitRect triggers
				// lines 0..2.
				if(Sprite.intersects(mechanismRect, playerActor.getBorder(false))){
					drawPanelFrame(g, 32, 55);
					g.setClip(0, 0, 240, 320);
					g.setColor(0xf6c709);
					for(int i = 3; i < 6; ++i)
					{
						drawOutlinedText(g, trapHints[i], 120, 72 + (i - 3) * 20,
							 17, 0xf6c70a, 0);
					}
				}	
				break;
			case 6:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "贼头", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0xf4940b);
				// Offsetting by two widths of 王 places the count after the two-character label.
				// The four-character label below uses four widths.
				drawOutlinedText(g, battleScreen.killCount + "/4", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0xf4940b);
				break;
			case 10:
				drawDoorEscape(g);
				break;
			case 15:
			case 14:		
			case 13:				
			case 12:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "萱草", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0xf4940b);
				drawOutlinedText(g, BattleScreen.herbCount + "/3", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0xf4940b);
				break;
			case 24:			
			case 25:
			case 26:
			case 27:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "遗诏锦盒", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0x0ba5c6);
				drawOutlinedText(g, "" + BattleScreen.boxCount + "/3", 4  + hudFont.stringWidth("王")* 4 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x0ba5c6);
				break;
			case 36:			
			case 37:
			case 38:
			case 39:
				ImageDraw.resetClip(g);
				drawOutlinedText(g, "粮仓", 2, 50, Graphics.TOP | Graphics.LEFT , 0xffffff , 0x0ba5c6);
				drawOutlinedText(g, BattleScreen.granaryCount + "/3", 4  + hudFont.stringWidth("王")* 2 , 50, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x0ba5c6);
				break;
			default:
				break;
			}
			// Each active warning advances the shared messageTimer. A warning shown alone stays up
			// for 19 frames.
			if(lowMpWarning)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("魔法不足", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.messageTimer >= 18)
				{
					messageTimer = 0;
					lowMpWarning = false;
				}
				else{this.messageTimer += 1;}				
			}
			if(cooldownWarning)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("冷却时间未达到", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.messageTimer >= 18)
				{
					messageTimer = 0;
					cooldownWarning = false;
				}
				else{this.messageTimer += 1;}				
			}	
			if(cartFarWarning)
			{
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 32, 55);
				g.setColor(0xffffff);
				drawOutlinedText(g, "请回到粮车附近", getWidth()/2, 83,
				 		 17, 0xe5e9d0, 0xe82000);	
			}
				
			break;
		case 7:
			if(blockedExit)
			{
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 35, 55);
				g.setColor(0xd87070);
				g.drawString(hintMessages[3], screenWidth / 2, 68, 17);	
				g.drawString(hintMessages[4], screenWidth / 2, 88, 17);	
				g.drawString(hintMessages[5], screenWidth / 2, 108, 17);	
				// Stays up for 51 frames, then clears its flag and both shared timers.
				if(messageTimer >= 50)
				{
					blockedExit = false;
					messageBlinkTicks = 0;
					messageTimer = 0;
				}
				else
				{
					messageTimer += 1;
				}
			}
			break;
		case 9:
			if(PlayerActor.showItemMessage)
			{
				ImageDraw.resetClip(g);
				if(messageBlinkTicks++ % 2 == 0)
				{
					g.setColor(0xff0000);
				}
				else 
				{
					g.setColor(0xffffff);
				}				
				g.drawString(orbMessages[orbMessageIndex], player.posX - 50 - cameraX , player.posY - 60 - messageTimer - cameraY, 20);
				ImageDraw.resetClip(g);
				drawPanelFrame(g, 32, 55);
				g.setColor(0xffffff);
				g.drawString(hintMessages[4 + orbMessageIndex], screenWidth / 2, 76, 17);						

				if(messageTimer >= 50)
				{
					PlayerActor.showItemMessage = false;
					messageBlinkTicks = 0;
					messageTimer = 0;
				}
				else 
				{
					// Stepping by 2 makes the text rise faster and ends this message after 26
					// frames. orbMessageIndex selects both the floating text and hintMessages[4 + orbMessageIndex].
					messageTimer +=2;
				}
			}
			break;
		case 11:
			if(gameState == 3 && Sprite.intersects(exitRect, playerActor.getBorder(false))
					&& !organSwitchUsed)
			{	
				drawPanelFrame(g, 32, 55);
				g.setClip(0, 0, 240, 320);
				g.setColor(0xf6c709);
				for(int i = 0; i < 3; ++i)
				{
					g.drawString(trapHints[i], 120, 76 + i * 20, 17);
				}
			}
			break;
		case 12:
			if(fireUnusableWarning)
			{
				ImageDraw.resetClip(g);
				g.setColor(0xff0000);
				g.drawString("烈龙焰无法使用", player.posX - 40 - cameraX, player.posY - 80 - cameraY , 20);
				if(this.messageTimer >= 18)
				{
					messageTimer = 0;
					fireUnusableWarning = false;
				}
				else{this.messageTimer += 1;}				
			}	
			break;
		default:
			break;
		}			
	}

	    public final void drawDoorEscape(Graphics g)
	    {
	    	if(rescueHintShown)
	    	{
		        ImageDraw.resetClip(g);
		        drawPanelFrame(g, 35, 55);
		        // 16777215 is 0xFFFFFF, white.
		        g.setColor(16777215);
		        drawOutlinedText(g, "打开闸门救出", screenWidth / 2, screenHeight / 2 - 75, 17, 0xf3d50a, 0);
		        drawOutlinedText(g, "格格", screenWidth / 2, screenHeight / 2 - 75 + 20, 17, 0xf3d50a, 0);
	    	}
	    }
	    
	    private void drawHealPrompt(Graphics g){
	    	drawPanelFrame(g, 35, 55);
	    	
	    	ImageDraw.resetClip(g);
	    	drawOutlinedText(g, "是否回血回魔?",120, 90,17, 0xe5e9d0, 0xe82000);
	    	drawOutlinedText(g, "是",90, 120,17, 0xe5e9d0, 0xe82000);
	    	drawOutlinedText(g, "否",150, 120,17,0xe5e9d0, 0xe82000);
	    }
	    	     
	    public final void drawCollisionBoxes(final Graphics g)
	    {
	    	ImageDraw.resetClip(g);
	        g.setColor(16711680);
	        if(ResourceLoader.objectMapK != null)
	    	for(int i = 0; i < ResourceLoader.objectMapK.length; ++i)
	    	{
	        	// Each objectMapK row is x, y, width, height in map coordinates, shifted by the
	        	// camera. The colour set above is 0xFF0000, red.
	        	g.drawRect(ResourceLoader.objectMapK[i][0] - cameraX, (ResourceLoader.objectMapK[i][1] - cameraY), ResourceLoader.objectMapK[i][2],
	        			ResourceLoader.objectMapK[i][3]);
	    	}
	        ImageDraw.resetClip(g);
	    }
	    
	    
	    private void drawHarms(Graphics g){
	    	if(mapMechanisms != null){
	        	int i = 0;
	        	// A null slot in mapMechanisms throws inside the loop. The catch then ends the pass at
	        	// that slot and only logs it.
	        	try
	        	{
	        		for(i = 0; i < mapMechanisms.length; ++i)
	        		{	       	
	        			if(mapMechanisms[i].active)
	        			{
	        	    		 if (rectsOverlap(mapMechanisms[i].getBounds(), getViewRect())) {
	        	    			 if(mapMechanisms[i].type == 12 && mapMechanisms[i].actionState == 0)
	        	    			 {
	        	    				 // Type-12 effects in state 0 are drawn by drawRageHarms instead.
	        	    				 continue;
	        	    			 }
	        	    			 mapMechanisms[i].paint(g);
	        	             }	        				
	        			}
	        		}
	        	}catch(final Exception ex)
	        	{
	        		System.out.println(" ex = " + ex +" bug = " + (-1) + "  harmCut.length = " + mapMechanisms.length);
	        	}
	        } 	
	    }
	    
	    private void drawRageHarms(Graphics g){
	    	if(mapMechanisms != null){
	        	int i = 0;
	        	try
	        	{
	        		for(i = 0; i < mapMechanisms.length; ++i)
	        		{	       	
	        			if(mapMechanisms[i].active)
	        			{
	        	    		if (rectsOverlap(mapMechanisms[i].getBounds(), getViewRect())
	        	    				&& mapMechanisms[i].type == 12
	        	    				&& mapMechanisms[i].actionState == 0) 
	        	    		{
	        	                mapMechanisms[i].paint(g);
	        	             }	        				
	        			}
	        		}
	        	}catch(final Exception ex)
	        	{
	        		System.out.println(" ex = " + ex +" bug = " + (-1) + "  harmCut.length = " + mapMechanisms.length);
	        	}
	        } 	
	    }

	 /**
	  * Draws comboHits as a number followed by a suffix image, and clears it once it has stayed
	  * the same for 15 frames. code records the last step reached, for the log line.
	  */
	 private void drawComboHits(Graphics g)
	 {
		 int code = 0;
	        try
			{	      
				if(comboHits != 0)
				{
					g.setClip(0, 0, 240, 320);	           
					code = 1;
			        
			        // Each entry is an index into statusBarImages that picks the suffix image for one
			        // blink frame.
			        final byte[] suffixImages = {12, 12, 14, 14, 14, 12, 12};
			        // The suffix blinks only in the first 7 frames after the count last changed.
			        // After that it stays on image 12.
			        if(comboHoldTicks < suffixImages.length)
		        	{
			        	code = 2;
			        	byte frame = 0;
		        		// flashCount walks 0..6. On reaching 7 it resets, and index 0 is shown for
		        		// two frames in a row, so one blink cycle is 8 frames.
		        		if(flashCount < suffixImages.length)
		        		{
		        			frame = flashCount++;
		        		}
		        		else 
		        		{
		        			frame = 0;	
		        			flashCount = 0;
		        		}
						if(suffixImages[frame] == 12)
						{	
							code = 3;
				        	ImageDraw.drawNumber(g, statusBarImages[13], 150, 65,
				        			16, 16, comboHits,
				        			Graphics.TOP | Graphics.HCENTER);
				        	code = 4;
				        	g.drawImage(statusBarImages[12],
				        			173, 59, Graphics.TOP | Graphics.LEFT);
				     	
						}						
						else
						{
							code = 5;
				        	ImageDraw.drawNumber(g, statusBarImages[13], 150, 65,
				        			16, 16, comboHits, Graphics.TOP | Graphics.HCENTER);
				        	code = 6;
				        	g.drawImage(statusBarImages[14] ,
				        			173, 59, Graphics.TOP | Graphics.LEFT);
				        	
						}
		        	}
		        	else 
		        	{
			        	code = 7;
			        	ImageDraw.drawNumber(g, statusBarImages[13], 150, 65,
			        			16, 16, comboHits, Graphics.TOP | Graphics.HCENTER);
			        	code = 8;
			        	g.drawImage(statusBarImages[12],
			        			173, 59, Graphics.TOP | Graphics.LEFT);
		        	}
			    
					// While hasSavedGame is set, this returns before lastComboHits is updated, so the
					// 15-frame hold neither advances nor restarts.
					if(hasSavedGame)
					{
						return;
					}
					// the count is cleared once it stays unchanged for 15 frames
			        if(lastComboHits == comboHits)
			        {
			        	code = 9;
			        	comboHoldTicks++;
			        	if(comboHoldTicks >= 15)
			        	{
			        		findFreeMissileSlot();
							code = 11;
			        		comboHoldTicks = 0;
			        	    comboHits = 0;
			        	}
			        }
			        else
			        {
			        	comboHoldTicks = 0;
			        }
				}
		        
				lastComboHits = comboHits;	
			}catch(final Exception ex)
			{
				System.out.println("    drawLinkAttack  er =" + ex + "        ,  debug  = " + code);
			}
	        
	    }
	    
	    /**
	     * Scans from 0 and returns the first slot that is null or inactive. A null slot gets a new
	     * Item first, so the returned slot is never null. Returns -1 when every slot holds an
	     * active Item.
	     */
	    public final int findFreeMissileSlot(){
	    	for(int i = 0; i < missiles.length; ++i)
	    	{
	    		if(missiles[i] == null)
	    		{
	    			missiles[i] = new Item();
	    			return i;
	    		}
	    		if(missiles[i].active == false)
	    		{
	    			return i;
	    		}
	    	}
	    	return -1;
	    }
	    
	    private void drawSystemMenuList(Graphics g){
	    	g.setClip(0, 0, 240, 320);
	    		for(int i = 0; i < 4; ++i)
	    		{
	    			// Draws four rows 48 px apart. Normal rows use the lower 32-pixel band of
	    			// tileImages[0] and the label strips at i * 17 in tileImages[1]. The
	    			// selected row is then redrawn with the top band and the label strips starting
	    			// at 68 = 4 * 17.
	    			ImageDraw.drawRegion(g, 0, 32, 186, 32, 27, 60 + i * 48, 0, tileImages[0]);
	    			ImageDraw.drawRegion(g, 0, i * 17, 80, 17, 80, 68 + i * 48, 0, tileImages[1]);				
	    		}
	            ImageDraw.drawRegion(g, 0, 0, 194, 32, 27, 60 + selectedIndex * 48, 0, tileImages[0]);
	            ImageDraw.drawRegion(g, 0, 68 + selectedIndex * 17, 80, 17, 80, 68 + selectedIndex * 48, 0, tileImages[1]);	
	    		
	    }
	    private void drawStatusPanel(Graphics g){
	    	g.setClip(0, 0, 240, 320);
	    	// The two halves are centred on the 240 x 320 screen, with the left x at (240 - 2 *
	    	// width) / 2.
	    	g.drawImage(tileImages[0], (240 - (tileImages[0].getWidth() * 2)) / 2, (320 - tileImages[0].getHeight())/2, Graphics.TOP | Graphics.LEFT);
	    	// second half is the first one mirrored
	    	g.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), 2, (240 - (tileImages[0].getWidth() * 2)) / 2 + tileImages[0].getWidth(), (320 - tileImages[0].getHeight())/2, Graphics.TOP | Graphics.LEFT);
	    	ImageDraw.resetClip(g);
	    	// tileImages[5] holds six equal strips stacked vertically, and this draws the fifth
	    	// one (index 4).
	    	ImageDraw.drawRegion(g, 0, 4 * (tileImages[5].getHeight() / 6), tileImages[5].getWidth(), tileImages[5].getHeight() / 6, 102, 106, 0, tileImages[5]);
	   	 	ImageDraw.resetClip(g);
	    	g.drawImage(tileImages[10], 82, 128, 20);
	    	g.setColor(0xb9061f);
	    	for(int i = 0; i < 4; ++i)
	    	{
	    		// missionTexts[statusPage] needs seven entries: 0..3 for the left column and 4..6
	    		// for the right.
	    		g.drawString(missionTexts[BattleScreen.statusPage][i], 72, 142 + i * 20, Graphics.TOP | Graphics.LEFT);
	    	}
	    	for(int i = 0; i < 3; ++i)
	    	{
	    		g.drawString(missionTexts[BattleScreen.statusPage][4+i], 92, 130 + i * 20,Graphics.TOP | Graphics.LEFT);
	    	}		
	    }
		private void drawSavePrompt(Graphics g){
			drawPanelFrame(g, 35, 55);
			ImageDraw.resetClip(g);
			drawOutlinedText(g, "是否记录储存?",120, 90,17, 0xe5e9d0, 0xe82000);
			drawOutlinedText(g, "是",90, 120,17, 0xe5e9d0, 0xe82000);
			drawOutlinedText(g, "否",150, 120,17,0xe5e9d0, 0xe82000);
		}
			   
		/** 状态介绍 */
		private void drawStatusScreen(Graphics g)
		{
			ImageDraw.resetClip(g);
			g.drawImage(background, 0, 0,
					     Graphics.TOP | Graphics.LEFT);
			this.drawPageBackground(g);

			ImageDraw.drawRegion(g, 0, 0,
					     uiImages[5].getWidth(),
					     uiImages[5].getHeight(),
					     120 - (uiImages[5].getWidth()),
					     16, 0, uiImages[5]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[5].getWidth(),
				     uiImages[5].getHeight(),
				     120,
				     16, 1, uiImages[5]);		
			// Subtraction binds tighter than >>, so this x is (240 - icon image width) / 2,
			// centred on the whole image width, not on the region width.
			ImageDraw.drawRegion(g, UpgradeScreen.spriteRects[3][0], UpgradeScreen.spriteRects[3][1],
										UpgradeScreen.spriteRects[3][2], UpgradeScreen.spriteRects[3][3], 240 - iconImages[0].getWidth() >> 1, 19, 0,
										iconImages[0]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30,
				     112, 0, uiImages[7]);		
			ImageDraw.drawRegion(g, 0, 0, uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30 + uiImages[7].getWidth(),
				     112, 1, uiImages[7]);
					
			ImageDraw.drawRegion(g, 0, 42,
					uiImages[6].getWidth(),
					62,
				     30,
				     222, 0, uiImages[6]);
			
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30,
				     217, 0, uiImages[7]);
			ImageDraw.drawRegion(g, 0, 0,
				     uiImages[7].getWidth(),
				     uiImages[7].getHeight(),
				     30 + uiImages[7].getWidth(),
				     217, 1, uiImages[7]);		
			ImageDraw.drawRegion(g, 0, 0,
				     56,
				     24,
				     64,
				     102, 0, uiImages[4]);		
			ImageDraw.drawRegion(g, 0, 0,
				     56,
				     24,
				     120,
				     102, 1, uiImages[4]);		
			ImageDraw.resetClip(g);
			g.drawImage(abilityImages[1], 120, 107, 17);
			for(int i = 0; i < 6; ++i)
			{
				// abilityImages[0] is a 3 by 2 sheet. Cell i uses column i % 3 and row i / 3, and
				// cells are placed 48 px apart across and 72 px down. For example, i = 4 lands at
				// 101, 130.
				ImageDraw.drawRegion(g,
						(i % 3) * (abilityImages[0].getWidth() / 3),
						 (i / 3) * (abilityImages[0].getHeight() / 2),
						 abilityImages[0].getWidth() / 3,
						 (abilityImages[0].getHeight() / 2),
						 53 + (i % 3)* 48,
						 58 + (i / 3)* 72, 
						 0, abilityImages[0]);		
			    ImageDraw.resetClip(g);
			    g.drawImage(abilityImages[2], 51 + (i % 3)*48, 56 + (i / 3) * 72, 20);
			}
			// Frames the chosen skill in the top row (y 56) and the chosen ability in the bottom
			// row (y 128, 72 lower).
			ImageDraw.drawRegion(g, 0, 49,
					42,
					42,
					51 + PlayerActor.gemIndex * 48,
					56, 0, uiImages[8]);
			ImageDraw.drawRegion(g, 0, 49,
					42,
					42,
					51 + PlayerActor.subWeaponIndex * 48,
					128, 0, uiImages[8]);
			this.paintSecondaryAnim(g, 3, 113, 40);
			this.paintSecondaryAnim(g, 2, 113, 172);
			// selectedIndex 0 or 1 moves the side markers onto the skill row or the ability row.
			this.paintSecondaryAnim(g, 1,  32, 71 + selectedIndex * 72);
			this.paintSecondaryAnim(g, 0, 192,71 + selectedIndex * 72);
			advanceSecondaryAnim();
			ImageDraw.drawRegion(g, upgradeScreen.partRects[0][0], upgradeScreen.partRects[0][1],
					upgradeScreen.partRects[0][2], upgradeScreen.partRects[0][3], 35, 180,
								  0, iconImages[3]);

			if(canMove)
			{
				ImageDraw.drawRegion(g, upgradeScreen.partRects[1][0], upgradeScreen.partRects[1][1],
						upgradeScreen.partRects[1][2], upgradeScreen.partRects[1][3],
						37, 185, 0, iconImages[3]);			
				ImageDraw.drawRegion(g, upgradeScreen.partRects[1][0], upgradeScreen.partRects[1][1],
										upgradeScreen.partRects[1][2], upgradeScreen.partRects[1][3],
										183, 185, 0, iconImages[3]);			
			}
			g.setClip(0, 0, 240, 320);
			ImageDraw.drawRegion(g, upgradeScreen.partRects[2][0], upgradeScreen.partRects[2][1],
					upgradeScreen.partRects[2][2], upgradeScreen.partRects[2][3],
								112, 202, 0, iconImages[3]);
			if(canAttack)
			{
				ImageDraw.drawRegion(g, upgradeScreen.partRects[3][0], upgradeScreen.partRects[3][1],
						upgradeScreen.partRects[3][2], upgradeScreen.partRects[3][3],
											112, 202, 0, iconImages[3]);			
			}			

			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			// Black covers the unfilled part of a 118-pixel bar starting at x 61. statusBarFill 0
			// hides the whole bar, 118 shows all of it, and 30 leaves x 61..90 visible.
			g.fillRect(61 + statusBarFill, 191, 118 - statusBarFill, 8);
			ImageDraw.resetClip(g);
			
			drawOutlinedText(g, "已有魂:",35, 222, 20, 0xc80000, 0x2830);
			drawOutlinedText(g, "所需魂:", 123, 222 , 20, 0xc80000, 0x2830);
			g.setColor(0xffffff);
			g.drawString("" + player.properties[20].value, 95, 223, 20);
			g.setColor(0x2830);
			g.drawLine(33, 239, 206, 239);//横线
			if(selectedIndex == 0)
			{
				g.setColor(0xffffff);
				// Souls still needed for the next skill level are (level + 1) * 200 minus
				// experience. For example, level 2 with 450 experience gives 150.
				int soulsNeeded = (gemLevels[PlayerActor.gemIndex] + 1) * 200 - gemProgress[PlayerActor.gemIndex];				
				g.drawString("" + soulsNeeded, 180, 223, 20);
				g.setColor(0xbfb58c);
				g.drawString("等级", 92, 242, 20);
				g.drawString("属性:", 138, 242, 20);
				g.drawString("" + gemLevels[PlayerActor.gemIndex], 124, 242, 20);
				g.drawString(gemInfo[PlayerActor.gemIndex][0], 35, 242, 20);
				g.drawString(gemInfo[PlayerActor.gemIndex][1], 185, 242, 20);
				// gemBonuses needs an entry for every level each skill can reach.
				g.drawString("" + gemInfo[PlayerActor.gemIndex][2]+"+"+gemBonuses[PlayerActor.gemIndex][gemLevels[PlayerActor.gemIndex]], 120, 261, 17);
			}
			else 
			{
				g.setColor(0xffffff);
				// Abilities step at 100 per level. For example, level 1 with 120 stored gives 80.
				int soulsNeeded = (subWeaponLevels[PlayerActor.subWeaponIndex] + 1) * 100 - subWeaponProgress[PlayerActor.subWeaponIndex];
				g.drawString("" + soulsNeeded, 180, 223, 20);
				g.setColor(0xbfb58c);
				g.drawString(abilityNames[PlayerActor.subWeaponIndex], 35, 242, 20);
				g.drawString("等级", 92, 242, 20);
				g.drawString("" + subWeaponLevels[PlayerActor.subWeaponIndex], 124, 242, 20);
			}
			
			drawPageArrows(g, 0);
		}         // 评分名称

  private void drawResultPanel(Graphics g) {
    ImageDraw.resetClip(g);
    // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER. resultSlideX and resultSlideY shift the whole
    // panel so it can slide in.
    g.drawImage(uiImages[11], (240 - uiImages[11].getWidth()) / 2 + resultSlideX + 10, 110, 20);
    g.drawImage(uiImages[12], 120, 64 - resultSlideY, 17);
    // 用时（以十分之一秒计）换算为分秒
    int totalSeconds = BattleScreen.elapsedTenths / 10;
    // For example, elapsedTenths 1234 gives 123 s, which is 2 min 3 s.
    int timeMinutes = totalSeconds / 60;
    int timeSeconds = totalSeconds % 60;
    // Row 1 (y 150) holds the minutes, which is why the "分"/"秒" labels and the seconds value are
    // drawn at y 152-153 beside it.
    int[] values = new int[]{BattleScreen.hitCount, timeMinutes, BattleScreen.killCount};
    g.setColor(9123364);
    int i = 0;
    while (i < values.length) {
      drawOutlinedText(g, new StringBuffer("X  ").append(values[i]).toString(), 125 + resultSlideX, 132 + i * 18, 20, 15067600, 15212544);
      i++;
    }
    drawOutlinedText(g, "分", 160 + resultSlideX, 152, 20, 15067600, 15212544);
    drawOutlinedText(g, "秒", 193 + resultSlideX, 152, 20, 15067600, 15212544);
    // The gold that awardStageClear gave for the stage just played.
    drawOutlinedText(g, new StringBuffer("金币  X ").append(coinValues[BattleScreen.stage - 1]).toString(), 132 + resultSlideX, 187, 20, 15067600, 15212544);
    // 绘制秒数值
    drawOutlinedText(g, new StringBuffer().append(timeSeconds).toString(), 175 + resultSlideX, 153, 20, 15067600, 15212544);
    // 评分：每240秒降一级，最多降4级
    int ratingDrop = totalSeconds / 240;
    if (ratingDrop >= 4) ratingDrop = 4;
    // This runs on every repaint, so the stored rating tracks the live time.
    stageRatings[BattleScreen.stage - 1] = (byte) (4 - ratingDrop);
    // uiImages[13] is a strip of five equal-height rows. Rating r uses row r.
    ImageDraw.drawRegion(g, 0, (4 - ratingDrop) * (uiImages[13].getHeight() / 5), uiImages[13].getWidth(), uiImages[13].getHeight() / 5, 134 + resultSlideX, 210, 0, uiImages[13]);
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
    int debug = 0;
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
      debug = 1;
      // 滚动背景
      drawBackground(g);
      // 阶段清单背景
      for (int j = 0; j < 4; j++) {
        ImageDraw.drawRegion(g, 15, 24, 80, 18, 44, 69 + j * 20, 0, uiImages[4]);
        ImageDraw.drawRegion(g, 15, 24, 76, 18, 120, 69 + j * 20, 1, uiImages[4]);
      }
      debug = 2;
      // 已开启关卡名称
      for (int j = 1; j < 5; j++) {
        // Stages are listed four per page and stageStates is indexed from 1 by stage number. For
        // example, stageCursor 6 gives page base 4 and checks stages 5-8. A value of -1 means
        // locked, and locked names are not drawn.
        if (BattleScreen.stageStates[j + (stageCursor - 1) / 4 * 4] != -1) {
          // uiImages[9] holds one 14-px-high name row per stage, with stage n at y 14*(n-1).
          ImageDraw.drawRegion(g, 0, 14 * (j - 1 + (stageCursor - 1) / 4 * 4), uiImages[9].getWidth(), 14, 46, 71 + (j - 1) * 20, 0, uiImages[9]);
        }
      }
      // 当前阶段标记
      ImageDraw.drawRegion(g, 0, 0, uiImages[4].getWidth(), 24, 24, 66 + (stageCursor - 1) % 4 * 20, 0, uiImages[4]);
      ImageDraw.drawRegion(g, 0, 0, uiImages[4].getWidth(), 24, 120, 66 + (stageCursor - 1) % 4 * 20, 1, uiImages[4]);
      debug = 3;
      // The selected name is drawn again after the highlight so it stays visible on top of it.
      ImageDraw.drawRegion(g, 0, 14 * (stageCursor - 1), uiImages[9].getWidth(), 14, 46, 71 + (stageCursor - 1) % 4 * 20, 0, uiImages[9]);
      // 绘制上下翻页
      if (stageCursor > 1) {
        paintPrimaryAnim(g, 3, 113, 50);
      }
      if (stageCursor < BattleScreen.reachedStage) {
        paintPrimaryAnim(g, 2, 113, 150);
      }
      ImageDraw.resetClip(g);
      // 绘制文字
      drawOutlinedText(g, infoLabels[0], 32, 187, 20, 15773712, 10288);
      drawOutlinedText(g, infoLabels[1], 128, 187, 20, 15773712, 10288);
      drawOutlinedText(g, infoLabels[2], 34, 218, 20, 15773712, 10288);
      debug = 4;
      g.setColor(8958136);
      g.drawRect(72, 187, 53, 19);
      g.setColor(10288);
      g.drawLine(72, 187, 125, 187);
      debug = 5;
      g.setColor(8958136);
      g.drawRect(168, 187, 38, 19);
      g.setColor(10288);
      g.drawLine(168, 187, 206, 187);
      ImageDraw.resetClip(g);
      // 开启状态
      if (BattleScreen.stageStates[stageCursor] == -1) {
        drawOutlinedText(g, "未开启", 72, 187, 20, 8962240, 10288);
      } else {
        drawOutlinedText(g, "已开启", 72, 187, 20, 8962240, 10288);
      }
      debug = 6;
      // 评分
      if (BattleScreen.stageStates[stageCursor] != 1) {
        drawOutlinedText(g, "无", 171, 187, 20, 15773712, 10288);
      } else {
        // stageRatings values are in 0..4 and must stay within rankTitles.
        drawOutlinedText(g, rankTitles[stageRatings[stageCursor - 1]], 171, 187, 20, 15773712, 10288);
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
      if (BattleScreen.stageStates[stageCursor] != -1) {
        for (int j = 0; j < ImageDraw.taskDescriptions[stageCursor - 1].length; j++) {
          g.drawString(ImageDraw.taskDescriptions[stageCursor - 1][j], 73, 228 + j * 20 - taskTextScroll, 20);
        }
      }
      debug = 7;
      // The offset runs from -50 to 150 at one pixel per frame, then wraps. At -50 the text starts
      // 50 px lower and scrolls up into view.
      if (taskTextScroll < 150) {
        taskTextScroll++;
      } else {
        taskTextScroll = -50;
      }
      drawPageArrows(g, 1);
      return;
    } catch (Exception e) {
      System.out.println(new StringBuffer("   drawGameTaskTip er = ").append(e).append("    , debug = ").append(debug).toString());
    }
  }

  // 底部左右软键图标
  public final void drawPageArrows(Graphics g, int side) {
    ImageDraw.resetClip(g);
    switch (side) {
      case 0:
        g.drawImage(softKeyImages[0], 0, 320 - softKeyImages[0].getHeight(), 20);
        g.drawImage(softKeyImages[1], 240 - softKeyImages[1].getWidth(), 320 - softKeyImages[1].getHeight(), 20);
        return;
      case 1:
        g.drawImage(softKeyImages[0], 0, 320 - softKeyImages[0].getHeight(), 20);
        return;
      case 2:
        g.drawImage(softKeyImages[1], 240 - softKeyImages[1].getWidth(), 320 - softKeyImages[1].getHeight(), 20);
    }
  }

  private void handleAttributeMenuKey(int keyCode) {
    // The page switch below runs on the same key press afterwards, except for a confirm: the page
    // it opens takes keys from the next frame.
    if (menuState == 5) {
      switch (keyCode) {
        case 1:
          // The main menu has five entries, 0-4, as drawn in drawAttributeMenu.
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
          currentKey = 0;
          switch (menuState) {
            case 0:
              menuState = 0;
              break;
            case 1:
              menuState = 1;
              selectedIndex = 0;
              tabIndex = 0;
              break;
            case 2:
              menuState = 2;
              selectedIndex = 0;
              tabIndex = 0;
              break;
            case 3:
              menuState = 3;
              break;
            case 4:
              assetLoader.loadRoomImages(10, false);
              selectedIndex = 0;
              setMode((byte) 0);
              currentKey = 0;
              break;
          }
          return;
        case 8192:
          selectedIndex = 0;
          setMode((byte) 0);
          assetLoader.loadRoomImages(10, false);
          currentKey = 0;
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
            screenTicks = 0;
            stateTimer = 0;
            break;
          case 8: // 右
            increaseOption(1, 0);
            selectedIndex = 0;
            screenTicks = 0;
            stateTimer = 0;
            break;
          case 8192: // 返回主菜单
            menuState = 5;
            tabIndex = 0;
            selectedIndex = 0;
            break;
        }

        // 子菜单逻辑
        if (tabIndex == 0) {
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
          if (isKeyPressed(16) && playerActor.properties[20].value - 2 >= 0 && skillLevels[selectedIndex] < 2) {
            playerActor.properties[20].value -= 2;
            skillProgress[selectedIndex] += 2;
          }
        }
        if (tabIndex == 1) {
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
                   screenTicks = 0;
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
                   screenTicks = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 screenTicks = 0;
                 actionResult = 2;
                }
                break;
              case 1:
                if (player.properties[1].value < player.properties[1].max) {
                 if (player.properties[22].value > 0) {
                   player.properties[22].value--;
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 0;
                   if (player.properties[1].value + player.properties[1].max / 3 <= player.properties[1].max) {
                     player.properties[1].value += player.properties[1].max / 3;
                   } else {
                     player.properties[1].value = player.properties[1].max;
                   }
                 } else {
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 screenTicks = 0;
                 actionResult = 2;
                }
                break;
              case 2:
                // Items 23 and 24 refill the stat to its maximum instead of adding a third.
                if (player.properties[0].value < player.properties[0].max) {
                 if (player.properties[23].value > 0) {
                   player.properties[23].value--;
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 0;
                   if (player.properties[0].value <= player.properties[0].max) {
                     player.properties[0].value = player.properties[0].max;
                   }
                 } else {
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 screenTicks = 0;
                 actionResult = 2;
                }
                break;
              case 3:
                if (player.properties[1].value < player.properties[1].max) {
                 if (player.properties[24].value > 0) {
                   player.properties[24].value--;
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 0;
                   if (player.properties[1].value <= player.properties[1].max) {
                     player.properties[1].value = player.properties[1].max;
                   }
                 } else {
                   actionPending = true;
                   screenTicks = 0;
                   actionResult = 1;
                 }
                } else {
                 actionPending = true;
                 screenTicks = 0;
                 actionResult = 2;
                }
                break;
            }
              break;
            case 32:
              int nextIndex;
              // Cycles 0, 1, 2, 3, 0. autoUseEnabled is true for 0-2 and false at 3.
              if (autoUseIndex != 3) {
                nextIndex = autoUseIndex + 1;
              } else {
                nextIndex = 0;
              }
              autoUseIndex = nextIndex;
              if (autoUseIndex >= 3) {
                autoUseEnabled = false;
              } else {
                autoUseEnabled = true;
              }
              break;
          }
        }
        break;
    }
  }

  private void drawAttributeMenu(Graphics g) {
    // The full-screen clip is restored first because the page painters leave narrower clips set.
    g.setClip(0, 0, 240, 320);
    switch (menuState) {
      case 0:
        drawPageBackground(g);
        paintActorInfo(g);
        return;
      case 1:
        drawPageBackground(g);
        paintLevelInfo(g);
        return;
      case 2:
        drawPageBackground(g);
        paintSkillsAndPotions(g);
        return;
      case 3:
        drawPageBackground(g);
        paintTaskPage(g);
        break;
      case 5:
        // 主菜单画面
        int i = 0;
        for (; i < 5; i++) {
          ImageDraw.drawRegion(g, 0, 32, 186, 32, 27, 60 + i * 48, 0, tileImages[0]);
          ImageDraw.drawRegion(g, 0, i * 17, 80, 17, 80, 68 + i * 48, 0, tileImages[1]);
        }
        // The selected entry is redrawn using the highlighted frame at y 0 of tileImages[0].
        // Normal frames use y 32.
        ImageDraw.drawRegion(g, 0, 0, 194, 32, 27, 60 + selectedIndex * 48, 0, tileImages[0]);
        // Highlighted labels sit after the five normal 17-px labels, so they start at y 85 (5 ×
        // 17).
        ImageDraw.drawRegion(g, 0, 85 + selectedIndex * 17, 80, 17, 80, 68 + selectedIndex * 48, 0, tileImages[1]);
        return;
    }
  }

    /**
     * Draws one of two tabs chosen by tabIndex, 0 or 1. Any other value draws only the shared
     * frame and header. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public final void paintSkillsAndPotions(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // The left half of the header is drawn as is and the right half from the same image with
        // transform 1, so the header is symmetric about x = 120.
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 119, 80, 17, 82, 25, 0, tileImages[1]);
        // One quarter image is drawn four times with transforms 0 to 3 around (120, 100) to build
        // the whole panel frame.
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 100, 0, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 100, 1, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 100 + tileImages[7].getHeight(), 2, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 100 + tileImages[7].getHeight(), 3, tileImages[7]);
        // Both tab buttons are first drawn from source row 36. The active tab is redrawn from row
        // 0 below.
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 64, 54, 0, tileImages[9]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 125, 54, 0, tileImages[10]);
        if (tabIndex == 0) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 64, 54, 0, tileImages[9]);
            g.setClip(0, 0, 240, 320);
            // animFrame cycles 0, 1, 2 on each paint, so gemIconRects needs at least three rows.
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
            g.drawImage(tileImages[13], 120, 104, 17);
            ImageDraw.drawRegion(g, gemIconRects[animFrame][0], gemIconRects[animFrame][1], gemIconRects[animFrame][2], gemIconRects[animFrame][3], slotPositions[selectedIndex][0], slotPositions[selectedIndex][1], 0, tileImages[14]);
            ImageDraw.drawRegion(g, upgradeScreen.partRects[0][0], upgradeScreen.partRects[0][1], upgradeScreen.partRects[0][2], upgradeScreen.partRects[0][3], 35, 193, 0, iconImages[3]);
            if (canMove) {
                ImageDraw.drawRegion(g, upgradeScreen.partRects[1][0], upgradeScreen.partRects[1][1], upgradeScreen.partRects[1][2], upgradeScreen.partRects[1][3], 37, 198, 0, iconImages[3]);
                ImageDraw.drawRegion(g, upgradeScreen.partRects[1][0], upgradeScreen.partRects[1][1], upgradeScreen.partRects[1][2], upgradeScreen.partRects[1][3], 183, 198, 0, iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, upgradeScreen.partRects[2][0], upgradeScreen.partRects[2][1], upgradeScreen.partRects[2][2], upgradeScreen.partRects[2][3], 112, 212, 0, iconImages[3]);
            if (canAttack) {
                ImageDraw.drawRegion(g, upgradeScreen.partRects[3][0], upgradeScreen.partRects[3][1], upgradeScreen.partRects[3][2], upgradeScreen.partRects[3][3], 112, 212, 0, iconImages[3]);
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // The black cover shrinks as upgradeBarFill grows. At 0 it hides x 61 to 178; at 59 it
            // covers only the right 59 pixels. The useful range is 0 to 118.
            g.fillRect(61 + upgradeBarFill, 204, 118 - upgradeBarFill, 8);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImages[12], 120, 227, 17);
            ImageDraw.drawRegion(g, 0, 51, tileImages[11].getWidth(), 53, 30, 231, 0, tileImages[11]);
            g.setClip(0, 0, 240, 320);

            drawOutlinedText(g, "\u9b42:  ", 36, 230, 20, 11666204, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[20].value).toString(), 64, 230, 20, 16777215, 0);
            drawOutlinedText(g, "\u9b42:  ", 128, 230, 20, 11666204, 0);
            // The shown cost is (level + 1) * 100, so level 2 shows 300.
            drawOutlinedText(g, new StringBuffer().append((skillLevels[selectedIndex] + 1) * 100).toString(), 156, 230, 20, 16777215, 0);

            drawOutlinedText(g, skillInfo[selectedIndex][0], 45, 247, 20, 15237232, 0);
            drawOutlinedText(g, new StringBuffer("\u7b49\u7ea7:").append(skillLevels[selectedIndex]).toString(), 105, 247, 20, 310476, 0);
            drawOutlinedText(g, skillInfo[selectedIndex][1], 120, 265, 17, 310476, 0);
        }
        if (tabIndex == 1) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 125, 54, 0, tileImages[10]);
            for (int i = 0; i < 4; i++) {
                ImageDraw.drawRegion(g, 15, 24, 45, 18, 75, 108 + i * 20, 0, tileImages[15]);
                ImageDraw.drawRegion(g, 15, 24, 45, 18, 120, 108 + i * 20, 1, tileImages[15]);
            }
            for (int i = 0; i < armamentRects.length; i++) {
                int x;
                int pitch;
                // Rows 2 and 3 use x 92 and a 19-pixel pitch, which puts those icons at y 148 and
                // 167 instead of 150 and 170.
                if (i != 2 && i != 3) {
                    x = 94;
                    pitch = 20;
                } else {
                    x = 92;
                    pitch = 19;
                }
                ImageDraw.drawRegion(g, armamentRects[i][0], armamentRects[i][1], armamentRects[i][2], armamentRects[i][3], x - 17, 110 + i * pitch, 0, tileImages[16]);
            }
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < armamentNames.length; i++) {
                drawOutlinedText(g, armamentNames[i], 90, 105 + i * 20, 20, 15661214, 0);
            }
            // Counts always come from properties 21 to 24, one per row, regardless of
            // armamentNames.length.
            for (int i = 0; i < 4; i++) {
                drawOutlinedText(g, new StringBuffer("x").append(player.properties[21 + i].value).toString(), 147, 105 + i * 20, 20, 15661214, 0);
            }
            // The highlight frame is drawn over the list, so the selected row's icon and texts are
            // drawn again afterwards to stay on top.
            ImageDraw.drawRegion(g, 0, 0, 60, 24, 60, 102 + selectedIndex * 20, 0, tileImages[15]);
            ImageDraw.drawRegion(g, 0, 0, 60, 24, 120, 102 + selectedIndex * 20, 1, tileImages[15]);
            g.setClip(0, 0, 240, 320);

            int x;
            int pitch;
            if (selectedIndex != 2 && selectedIndex != 3) {
                x = 94;
                pitch = 20;
            } else {
                x = 92;
                pitch = 19;
            }
            ImageDraw.drawRegion(g, armamentRects[selectedIndex][0], armamentRects[selectedIndex][1], armamentRects[selectedIndex][2], armamentRects[selectedIndex][3], x - 17, 110 + selectedIndex * pitch, 0, tileImages[16]);
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, armamentNames[selectedIndex], 90, 105 + selectedIndex * 20, 20, 15661214, 0);
            drawOutlinedText(g, new StringBuffer("x").append(player.properties[21 + selectedIndex].value).toString(), 147, 105 + selectedIndex * 20, 20, 15661214, 0);
            g.drawImage(tileImages[12], 120, 227, 17);
            ImageDraw.drawRegion(g, 0, 51, tileImages[11].getWidth(), 53, 30, 231, 0, tileImages[11]);
            g.setClip(0, 0, 240, 320);
            screenTicks++;
            if (screenTicks >= 6) {
                screenTicks = 0;
            }
            // The blink is visible on frames 0 to 3 of each 6-frame cycle.
            if (screenTicks <= 3) {
                g.drawImage(tileImages[17], 120, 204, 17);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, "\u4f4e\u4e8e", 38, 234, 20, 16312488, 0);
            g.setColor(0);
            g.fillRect(81, 234, 43, 1);
            g.setColor(16777215);
            g.fillRect(81, 235, 1, 20);
            g.fillRect(123, 235, 1, 20);
            g.fillRect(81, 255, 43, 1);
            // Columns are placed in multiples of one reference glyph's width in hudFont, so they
            // follow the font size. Index 3 is drawn in a different colour.
            drawOutlinedText(g, new StringBuffer().append(autoUseLabels[autoUseIndex]).toString(), 32 + hudFont.stringWidth("\u738b") * 3, 234, 20, autoUseIndex == 3 ? 16320811 : 16312488, 0);
            drawOutlinedText(g, "\u81ea\u52a8\u4f7f\u7528", 22 + hudFont.stringWidth("\u738b") * 6, 234, 20, 16312488, 0);
            drawOutlinedText(g, itemEffects[selectedIndex], 120, 258, 17, 16312488, 0);
            if (actionPending) {
                // The message stays up for 11 paints. stateTimer runs from 1 to 11, and the flags
                // clear on the paint that reaches 11, which still draws the message.
                stateTimer++;
                if (stateTimer > 10) {
                    actionPending = false;
                    stateTimer = 0;
                }
                drawSeparators(g, 200, 30);
                drawOutlinedText(g, recoverMessages[actionResult], 120, 208, 17, 16312488, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        paintPrimaryAnim(g, 1, 42, 65);
        paintPrimaryAnim(g, 0, 182, 65);
        drawPageArrows(g, 0);
    }

    /**
     * Level panel for the weapon (tabIndex 0) or the armor (tabIndex 1) selected by the
     * UpgradeScreen indexes.
     */
    public final void paintLevelInfo(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 102, 80, 17, 82, 25, 0, tileImages[1]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 64, 54, 0, tileImages[5]);
        ImageDraw.drawRegion(g, 0, 36, 51, 36, 125, 54, 0, tileImages[6]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 105, 0, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 105, 1, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120 - tileImages[7].getWidth(), 105 + tileImages[7].getHeight(), 2, tileImages[7]);
        ImageDraw.drawRegion(g, 0, 0, tileImages[7].getWidth(), tileImages[7].getHeight(), 120, 105 + tileImages[7].getHeight(), 3, tileImages[7]);
        if (tabIndex == 0) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 64, 54, 0, tileImages[5]);
            ImageDraw.drawRegion(g, skillIconRects[3][0], skillIconRects[3][1], skillIconRects[3][2], skillIconRects[3][3], 126, 215, 0, tileImages[2]);
            // The level picture sheet has 90x90 cells, one column per level, with row 0 for
            // weapons. Level 3 reads from x = 180. Levels must be at least 1 for a non-negative x.
            if (PlayerActor.weaponLevels[UpgradeScreen.armIndex] == 1) {
                ImageDraw.drawRegion(g, 0, 0, 90, 90, 75, 109, 0, tileImages[8]);
            } else {
                ImageDraw.drawRegion(g, (PlayerActor.weaponLevels[UpgradeScreen.armIndex] - 1) * 90, 0, 90, 90, 75, 109, 0, tileImages[8]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.weaponLevels[UpgradeScreen.armIndex]).toString(), 84, 216, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.weaponPowers[UpgradeScreen.armIndex]).toString(), 168, 216, 20, 15773712, 0);
        }
        if (tabIndex == 1) {
            ImageDraw.drawRegion(g, 0, 0, 51, 36, 125, 54, 0, tileImages[6]);
            ImageDraw.drawRegion(g, skillIconRects[2][0], skillIconRects[2][1], skillIconRects[2][2], skillIconRects[2][3], 126, 215, 0, tileImages[2]);
            if (PlayerActor.armorLevels[UpgradeScreen.equipIndex] == 1) {
                // Armor pictures come from the second row of the same sheet, at y = 90.
                ImageDraw.drawRegion(g, 0, 90, 90, 90, 75, 109, 0, tileImages[8]);
            } else {
                ImageDraw.drawRegion(g, (PlayerActor.armorLevels[UpgradeScreen.equipIndex] - 1) * 90, 90, 90, 90, 75, 109, 0, tileImages[8]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(PlayerActor.armorLevels[UpgradeScreen.equipIndex]).toString(), 84, 216, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[4].value).toString(), 168, 216, 20, 15773712, 0);
        }
        drawOutlinedText(g, new StringBuffer().append(player.properties[6].value).toString(), 84, 247, 20, 15773712, 0);
        g.setClip(0, 0, 240, 320);
        paintPrimaryAnim(g, 1, 42, 65);
        paintPrimaryAnim(g, 0, 182, 65);
        ImageDraw.drawRegion(g, skillIconRects[0][0], skillIconRects[0][1], skillIconRects[0][2], skillIconRects[0][3], 42, 215, 0, tileImages[2]);
        ImageDraw.drawRegion(g, skillIconRects[7][0], skillIconRects[7][1], skillIconRects[7][2], skillIconRects[7][3], 42, 246, 0, tileImages[2]);
        ImageDraw.drawRegion(g, 0, 0, 44, 1, 80, 235, 0, tileImages[4]);
        ImageDraw.drawRegion(g, 0, 0, 44, 1, 164, 235, 0, tileImages[4]);
        ImageDraw.drawRegion(g, 0, 1, 88, 1, 80, 266, 0, tileImages[4]);
        drawPageArrows(g, 2);
    }

    public final void paintTaskPage(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.drawRegion(g, 0, 136, 80, 17, 82, 25, 0, tileImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(15688170);
        // Page texts are indexed by stage number minus 1, so stageNumber must be at least 1. Lines
        // are centred at x 120, 20 pixels apart, starting at y 50.
        for (int i = 0; i < ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1].length; i++) {
            drawOutlinedText(g, new StringBuffer().append(ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1][i]).toString(), 120, 50 + i * 20, 17, 15688170, 0);
        }
        drawPageArrows(g, 2);
    }

    /**
     * Same list as paintTaskPage, drawn over a backdrop and a title image.
     */
    public final void paintTaskScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
        ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
        ImageDraw.resetClip(g);
        g.drawImage(uiImages[10], 120, 25, 17);
        ImageDraw.drawRegion(g, 0, 136, 80, 17, 82, 25, 0, tileImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(15688170);
        for (int i = 0; i < ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1].length; i++) {
            drawOutlinedText(g, new StringBuffer().append(ImageDraw.taskDescriptions[BattleScreen.reachedStage - 1][i]).toString(), 120, 50 + i * 20, 17, 15688170, 0);
        }
        drawPageArrows(g, 2);
    }

    public final void paintActorInfo(Graphics g) {
        // Any exception is logged and the rest of the page is skipped, so the error does not leave
        // this method.
        try {
            g.setClip(0, 0, 240, 320);
            g.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
            ImageDraw.drawRegion(g, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);
            ImageDraw.drawRegion(g, 0, 85, 80, 17, 82, 25, 0, tileImages[1]);
            g.setClip(0, 0, 240, 320);
            ImageDraw.drawRegion(g, 0, 0, tileImages[3].getWidth(), tileImages[3].getHeight(), 32, 53, 1, tileImages[3]);
            for (int i = 0; i < 2; i++) {
                ImageDraw.drawRegion(g, 0, 1, 88, 1, 32 + i * 88, 151, 0, tileImages[4]);
            }
            ImageDraw.drawRegion(g, skillIconRects[0][0], skillIconRects[0][1], skillIconRects[0][2], skillIconRects[0][3], 126, 73, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[1][0], skillIconRects[1][1], skillIconRects[1][2], skillIconRects[1][3], 126, 114, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[2][0], skillIconRects[2][1], skillIconRects[2][2], skillIconRects[2][3], 35, 168, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[3][0], skillIconRects[3][1], skillIconRects[3][2], skillIconRects[3][3], 126, 168, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[4][0], skillIconRects[4][1], skillIconRects[4][2], skillIconRects[4][3], 35, 207, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[5][0], skillIconRects[5][1], skillIconRects[5][2], skillIconRects[5][3], 126, 207, 0, tileImages[2]);
            ImageDraw.drawRegion(g, skillIconRects[6][0], skillIconRects[6][1], skillIconRects[6][2], skillIconRects[6][3], 35, 241, 0, tileImages[2]);
            g.setClip(0, 0, 240, 320);
            // Each skillPositions row gives the x and y of one 44-pixel underline.
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[0][0], skillPositions[0][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[1][0], skillPositions[1][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[2][0], skillPositions[2][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[3][0], skillPositions[3][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[4][0], skillPositions[4][1], 0, tileImages[4]);
            ImageDraw.drawRegion(g, 0, 0, 44, 1, skillPositions[5][0], skillPositions[5][1], 0, tileImages[4]);
            for (int i = 0; i < 2; i++) {
                ImageDraw.drawRegion(g, 0, 1, 88, 1, skillPositions[6][0], skillPositions[6][1] + i * 88 - 1, 0, tileImages[4]);
            }
            g.setClip(0, 0, 240, 320);
            drawOutlinedText(g, new StringBuffer().append(player.properties[7].value).toString(), 167, 75, 20, 15773712, 0);
            // Stage 1 shows fixed text. From stage 2 on, the name comes from stageRatings[stage - 2],
            // so stageRatings needs one entry for each stage after the first.
            if (BattleScreen.reachedStage == 1) {
                drawOutlinedText(g, "\u65e0\u540d", 167, 115, 20, 15773712, 0);
            } else {
                drawOutlinedText(g, new StringBuffer().append(rankTitles[stageRatings[BattleScreen.reachedStage - 2]]).toString(), 167, 115, 20, 15773712, 0);
            }
            drawOutlinedText(g, new StringBuffer().append(player.properties[4].value).toString(), 77, 170, 20, 15773712, 0);
            // The shown value is property 3 plus the power of weapon 0.
            drawOutlinedText(g, new StringBuffer().append(player.properties[3].value + PlayerActor.weaponPowers[0]).toString(), 169, 170, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[0].value).toString(), 77, 208, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[1].value).toString(), 169, 208, 20, 15773712, 0);
            drawOutlinedText(g, new StringBuffer().append(player.properties[5].value).toString(), 77, 242, 20, 15773712, 0);
            drawPageArrows(g, 2);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawActorInfo------------e:").append(e).toString());
            return;
        }
    }

    /**
     * The background is always drawn first. With chapterIndex 0, systemMenuPage picks the page. Chapter 6
     * shows only the background, and chapter 7 the armament page.
     */
    private void paintSystemMenu(Graphics g) {
        paintBackground(g);
        switch (chapterIndex) {
            case 0:
                switch (systemMenuPage) {
                    case 1:
                        drawPageBackground(g);
                        drawSoundPage(g);
                        return;
                    case 2:
                        drawPageBackground(g);
                        drawPageScreen(g, helpLines);
                        break;
                    case 4:
                        drawSystemMenuList(g);
                        return;
                    default:
                        break;
                }
                return;
            case 6:
                return;
            case 7:
                drawArmament(g);
                break;
            default:
                break;
        }
    }

    private void drawArmament(Graphics g) {
        // debug records the last completed step, so the log line shows where a failure happened.
        int debug = 0;
        try {
            // The sheet holds six level frames side by side, and the frame index is weapon level -
            // 1.
            int drawWidth = tileImages[14].getWidth() / 6;
            ImageDraw.drawRegion(g, (PlayerActor.weaponLevels[UpgradeScreen.armIndex] - 1) * drawWidth, 0, drawWidth, tileImages[14].getHeight(), 83, 125, 0, tileImages[14]);
            debug = 1;
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImages[8], 68, 130, 20);
            debug = 2;
            g.setColor(16287481);
            g.drawString("\u9752\u950b\u5251", 118, 140, 20);
            ImageDraw.drawRegion(g, 0, 0, 26, 13, 118, 160, 0, tileImages[9]);
            debug = 3;
            ImageDraw.drawNumber(g, tileImages[6], 158, 162, 5, 10, PlayerActor.weaponLevels[0], 1);
            debug = 4;
            ImageDraw.drawRegion(g, 0, 26, 26, 13, 82, 182, 0, tileImages[9]);
            debug = 5;
            ImageDraw.drawNumber(g, tileImages[6], 124, 184, 5, 10, PlayerActor.weaponPowers[UpgradeScreen.armIndex], 1);
            debug = 6;
            ImageDraw.drawRegion(g, 0, 78, 26, 13, 82, 198, 0, tileImages[9]);
            debug = 7;
            ImageDraw.drawNumber(g, tileImages[6], 124, 200, 5, 10, 0, 1);
            debug = 8;
            ImageDraw.drawRegion(g, 0, 91, 26, 13, 82, 214, 0, tileImages[9]);
            debug = 9;
            ImageDraw.drawNumber(g, tileImages[6], 124, 216, 5, 10, 0, 1);
            debug = 10;
        } catch (Exception er) {
            System.out.println(new StringBuffer("    drawGameArmament  er = ").append(er).append("     , debug  = ").append(debug).toString());
        }
    }

    private void paintBackground(Graphics g) {
        clearScreen(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(7044467);
        // Fills y 7 to 311, leaving 7 rows above and 8 below unfilled.
        g.fillRect(0, 7, 240, 305);
        drawBackground(g);
        drawPageArrows(g, 0);
    }

    private void clearScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    private void paintDialog(Graphics g) {

        if (dialogActive && dialogId != -1) {
            int y = 268;
            // speakerIndex 8 moves the text up to y 85. Otherwise it is drawn at y 268.
            if (speakerIndex == 8) {
                y = 85;
            }
            drawTypedText(g, dialogText, 7, y, 2, 21);
        }
    }

    // Reveals the text one character per call until the current page limit is reached.
    private void drawTypedText(Graphics g, String fullText, int x, int y, int lines, int lineHeight) {
        int debug = 0;
        try {
            // Once the limit is reached, every call pins the reveal at savedCharCount + 1
            // characters. Nothing here clears dialogWait.
            if (dialogWait) {
                stateTimer = savedCharCount + 1;
            } else {
                // Page limit in characters is 11 per line shown plus 11 per dialogScroll.
                // With lines 2 and dialogScroll 0 the limit is 22, so a 30-character string
                // reveals 23 characters and then stops.
                int charCount = lines * 11 + dialogScroll * 11;
                // The clamp keeps substring in bounds, because stateTimer can end one past
                // charCount. A 15-character text gives a limit of 14, and stateTimer ends at 15,
                // the full length. An empty string gives -1, which sets dialogWait at once and
                // shows nothing.
                if (charCount >= fullText.length()) {
                    charCount = fullText.length() - 1;
                }
                if (stateTimer <= charCount) {
                    stateTimer++;
                } else {
                    dialogWait = true;
                }
                savedCharCount = (short) charCount;
            }
            debug = 1;
            // stateTimer also counts the action-message frames in paintSkillsAndPotions, which resets it
            // to 0 when that message ends.
            String text = fullText.substring(0, stateTimer);
            debug = 2;
            drawWrappedText(g, x, y, text, lines, lineHeight);
        } catch (Exception er) {
            System.out.println(new StringBuffer("drawIntroduce error = ").append(er).append(" debug = ").append(debug).append(" count = ").append(stateTimer).append(" legth = ").append(fullText.length()).append("beginKey = ").append(dialogWait).append("temp_key ").append((int) dialogScroll).append("saveFontNum = ").append((int) savedCharCount).toString());
        }
    }

    private void drawWrappedText(Graphics graphics, int x, int y, String text, int lines, int lineHeight) {
        int step = 0;
        try {
            graphics.setClip(0, 0, 240, 320);

            String[] wrappedLines = new String[30];
            step = 1;
            if (portraitIndex != 25 && portraitIndex != 5 && portraitIndex != 11 && portraitIndex != 3) {
                step = 2;

                // Unless portraitIndex is one of the four skipped values, it indexes portraitImages and must
                // be 0 to 10.
                int portraitHeight = portraitImages[portraitIndex].getHeight();
                int stripY = 0;
                step = 3;

                // Only whole 10-pixel strips are drawn, so a 95-pixel-high portrait shows 9
                // strips, or 90 rows.
                int stripCount = portraitHeight / 10;

                int portraitWidth = portraitImages[portraitIndex].getWidth();

                int portraitX = 0;
                int portraitBottom = 0;
                // Level 0 sits 30 pixels further out: past the right edge when portraitSide is 1,
                // otherwise starting at x -30.
                if (portraitIndex == 0) {
                    if (portraitSide == 1) {
                        portraitX = 240 - portraitImages[portraitIndex].getWidth() + 30;
                    } else {
                        portraitX = -30;
                    }

                } else if (portraitSide == 1) {
                    portraitX = 240 - portraitImages[portraitIndex].getWidth();
                } else {
                    portraitX = 0;
                }
                // each 10-pixel strip of the portrait grows until it is fully shown
                portraitRevealHeight++;
                // The cap keeps each strip from drawing into the next. Because portraitRevealHeight is a
                // field, the reveal advances one row per call and stays full afterwards.
                if (portraitRevealHeight >= 10) {
                    portraitRevealHeight = 10;
                }
                step = 2;

                // Strips are placed so the portrait's bottom row lands at y 261. The panel drawn
                // afterwards from y 258 covers its lowest 3 rows.
                portraitBottom = 261;
                for (int n = 0; n < stripCount; n++) {
                    stripY = n * 10;
                    ImageDraw.drawRegion(graphics, 0, stripY, portraitWidth, portraitRevealHeight, portraitX, portraitBottom - portraitHeight + n * 10, portraitSide, portraitImages[portraitIndex]);
                }
            }

            step = 3;
            // speakerIndex 8 uses the top panel and a frame at 65,140. speakerIndex also indexes
            // speakerNames for the speaker name.
            if (speakerIndex == 8) {
                drawInfoPanel(graphics);
                ImageDraw.resetClip(graphics);
                ImageDraw.setCellSize(6, 6);
                ImageDraw.fillBox(graphics, 65, 140, 6, 6);
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 258, 240, 62);
                graphics.setColor(13637127);
                // One 120-wide region is drawn with transforms 0 to 3 to fill the 240-wide panel:
                // two full-height copies at y 258 and two half-height copies at y 282.
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight(), 0, 258, 0, buttonImages[1]);
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight(), 120, 258, 1, buttonImages[1]);

                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight() / 2, 0, 282, 2, buttonImages[1]);
                ImageDraw.drawRegion(graphics, 0, 0, 120, buttonImages[1].getHeight() / 2, 120, 282, 3, buttonImages[1]);

                ImageDraw.resetClip(graphics);
                ImageDraw.setCellSize(6, 6);

                ImageDraw.fillBox(graphics, 0, 245, 6, 6);
            }

            step = 4;
            int lineStart = 0;

            int lineLength = 0;

            dialogTotal = 0;
            step = 5;
            // the first line leaves room for the speaker's name, later lines hold 11 characters
            for (int i = 0; i < text.length(); i++) {
                if (dialogTotal == 0) {
                    // The first line is shortened by the name's width counted in glyphs. A name
                    // three glyphs wide leaves 8 characters. Integer division rounds a partial
                    // glyph down.
                    if (lineLength == 11 - hudFont.stringWidth(speakerNames[speakerIndex]) / hudFont.stringWidth("\u4efb")) {
                        dialogTotal++;
                        lineStart = i;
                        lineLength = 0;

                    }

                } else if (lineLength == 11) {
                    dialogTotal++;
                    lineStart = i;
                    lineLength = 0;

                }
                // Each character rewrites the current slot with a longer substring, so after the
                // loop every slot holds its complete line. The text must wrap into at most 30
                // lines.
                wrappedLines[dialogTotal] = text.substring(lineStart, i + 1);
                lineLength++;
            }

            step = 7;

            graphics.setClip(0, 0, 240, 320);

            int nameWidth = hudFont.stringWidth(speakerNames[speakerIndex]);
            // dialogPageNo is the first wrapped line shown, so dialogPageNo + lines must stay
            // below 30. Empty slots past the end of the text are skipped.
            for (int i = 0; i < lines; i++) {
                if (wrappedLines[dialogPageNo + i] != null) {
                    // Only line 0 carries the speaker name, and its text starts nameWidth pixels
                    // further right.
                    if (dialogPageNo + i == 0) {
                        graphics.setColor(0);
                        graphics.drawString(speakerNames[speakerIndex], x + 1, y + i * lineHeight + 1, 20);
                        // textColors has 15 entries, so portraitIndex must be 0 to 14 here. Level 25 takes
                        // the fixed colour, which equals textColors[0].
                        if (portraitIndex != 25) {
                            graphics.setColor(textColors[portraitIndex]);
                            graphics.drawString(speakerNames[speakerIndex], x, y + i * lineHeight, 20);

                        } else {
                            graphics.setColor(10079487);
                            graphics.drawString(speakerNames[speakerIndex], x, y + i * lineHeight, 20);
                        }
                        graphics.setColor(0);
                        graphics.drawString(wrappedLines[dialogPageNo + i], x + 1 + nameWidth, y + i * lineHeight + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(wrappedLines[dialogPageNo + i], x + nameWidth, y + i * lineHeight, 20);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(wrappedLines[dialogPageNo + i], x + 1, y + i * lineHeight + 1, 20);
                        graphics.setColor(12306175);
                        graphics.drawString(wrappedLines[dialogPageNo + i], x, y + i * lineHeight, 20);
                    }

                }
            }
        } catch (Exception ex) {
            // step shows how far drawing got before the exception, and the frame is left partly
            // drawn.
            System.out.println(new StringBuffer("draw leni ").append(ex).append(",debug = ").append(step).append(
                    "   " + ",roleHeadIndex = ").append(portraitIndex).toString());
        }
    }

    private void drawLoading(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            ImageDraw.resetClip(graphics);
            bgScroll++;
            if (bgScroll >= bgImages[0].getWidth()) {
                bgScroll = 0;
            }
            // Three copies one image width apart keep the strip seamless while the image is at
            // least 120 pixels wide, since the third copy ends at 3w - bgScroll.
            graphics.drawImage(bgImages[0], -bgScroll, 75, 20);
            graphics.drawImage(bgImages[0], bgImages[0].getWidth() - bgScroll, 75, 20);
            graphics.drawImage(bgImages[0], bgImages[0].getWidth() * 2 - bgScroll, 75, 20);
            ImageDraw.resetClip(graphics);
            String tip = ResourceLoader.dialogTextA[tipIndex];
            graphics.setColor(13814548);
            // The text moves 8 pixels per frame and jumps back to x 240 whenever bgScroll wraps to
            // 0.
            graphics.drawString(tip, 240 - bgScroll * 8, 15, 20);
            graphics.drawImage(bgImages[3], 120, 264, 17);
            // The clip widens with screenTicks and reveals the bar image from x 36; at the cap of
            // 204 the clip reaches the right edge at 240.
            graphics.setClip(0, 279, 36 + screenTicks, 57);
            graphics.drawImage(bgImages[4], 36, 279, 20);

            graphics.setColor(16777215);

            // progress slows down near the end unless fast loading is on
            if (screenTicks >= 204) {
                screenTicks = 204;
                loadBarDone = 10;
            } else if (!loadFinished) {
                if (screenTicks >= 174) {
                    // Once past 174 the bar gains 2 pixels only every tenth frame, so the last 30
                    // pixels take about 150 frames instead of 15.
                    if (tipTimer++ % 10 == 0) {
                        screenTicks += 2;
                    }
                } else {
                    screenTicks += 2;
                }
            } else {
                // Fast loading adds 10 per frame, so from 0 the bar fills in 21 frames, clamped to
                // the same cap of 204.
                screenTicks += 10;
                if (screenTicks >= 204) {
                    screenTicks = 204;
                }
            }
            // debugMarker serves as a progress marker that only the catch block prints.
            debugMarker = 42;
            debugMarker = 43;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawLoading  error =  ").append(ex).append(",debug ").append(debugMarker).toString());
        }
    }

    private void drawPageScreen(Graphics graphics, String[] pages) {
        graphics.setClip(0, 0, 240, 320);

        switch (appState) {
            case 6:
                graphics.setColor(4274261);
                graphics.fillRect(0, 0, 240, 320);
                ImageDraw.resetClip(graphics);
                drawOutlinedText(graphics, ResourceLoader.dialogTextC[47], screenWidth / 2, 33, 17, 16777215, 4997748);
                drawTextPage(graphics, pages, pageIndex);
                graphics.setColor(16777215);

                graphics.drawString(String.valueOf(pageIndex + 1), 108, 287, 20);
                graphics.drawString("/", 120, 287, 20);
                // The page count is the line count divided by linesPerPage, rounded up: 23 lines
                // at 7 per page give 4. linesPerPage must not be 0.
                graphics.drawString(String.valueOf(pages.length % linesPerPage != 0 ? (pages.length / linesPerPage) + 1 : pages.length / linesPerPage), 130, 287, 20);
                paintPrimaryAnim(graphics, 1, 70, 288);
                paintPrimaryAnim(graphics, 0, 160, 288);
                drawPageArrows(graphics, 2);
                break;
            case 9:
                graphics.drawImage(uiImages[5], 120 - uiImages[5].getWidth(), 20, 20);
                ImageDraw.drawRegion(graphics, 0, 0, uiImages[5].getWidth(), uiImages[5].getHeight(), 120, 20, 1, uiImages[5]);

                ImageDraw.drawRegion(graphics, 0, 102, 80, 17, 82, 25, 0, tileImages[1]);
                ImageDraw.resetClip(graphics);
                graphics.setColor(4274261);
                graphics.fillRect(0, 0, 240, 320);
                ImageDraw.resetClip(graphics);
                drawOutlinedText(graphics, ResourceLoader.dialogTextC[47], screenWidth / 2, 33, 17, 16777215, 4997748);
                // In this state tabIndex is the page number in place of pageIndex.
                drawTextPage(graphics, pages, tabIndex);
                graphics.setColor(16777215);

                graphics.drawString(String.valueOf(tabIndex + 1), 108, 287, 20);
                graphics.drawString("/", 120, 287, 20);

                graphics.drawString(String.valueOf(pages.length % linesPerPage != 0 ? (pages.length / linesPerPage) + 1 : pages.length / linesPerPage), 130, 287, 20);
                break;
        }

        drawPageArrows(graphics, 2);
    }

    private void drawAboutScreen(Graphics graphics, String[] lines) {
        graphics.setClip(0, 0, 240, 320);

        drawOutlinedText(graphics, "\u5173\u4e8e\u4fe1\u606f", 120, 8, 17, 16314432, 28920);
        for (int i = 0; i < aboutLines.length; i++) {
            drawOutlinedText(graphics, aboutLines[i], 120, 44 + i * 18, 17, 15726343, 0);
        }
        graphics.setColor(1775354);
        drawPageArrows(graphics, 2);
    }

    private void drawBackdrop(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(ResourceLoader.titleImages[0], 120, 15, 17);

        // Anchor 17 is HCENTER|TOP. The title's top is at y 15, so the logo's top sits 75 pixels
        // below the title's bottom.
        graphics.drawImage(ResourceLoader.logoImages[3], 120,
                20 + ResourceLoader.titleImages[0].getHeight() + 70, 17);
    }

    private void drawLogoScreen(Graphics graphics) {
        try {
            gameTicks++;

            drawBackdrop(graphics);

        } catch (Exception e) {
            System.out.println(new StringBuffer("draw logo ex=  ").append(e).toString());
        }
    }

    private void drawIntroScreen(Graphics graphics) {
        gameTicks++;
        // The intro draws while gameTicks stays below logoSequence.length, then switches state once.
        if (gameTicks <= logoSequence.length - 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ResourceLoader.titleImages[2], 120, 40, 17);
            drawRollLogo(graphics);
        } else {

            // The flag makes the music switch happen only once.
            if (ResourceLoader.musicPlaying) {
                ResourceLoader.stopMidi();
                assetLoader.playMusic();

                ResourceLoader.musicPlaying = false;
            }
            setState((byte) 3, (byte) 3);

            // release the intro images, keeping the last title image
            for (int i = 0; i < ResourceLoader.titleImages.length - 1; i++) {

                ResourceLoader.titleImages[i] = null;

            }
            for (int i = 0; i < ResourceLoader.logoImages.length; i++) {

                ResourceLoader.logoImages[i] = null;

            }
            // The reset lets the next scene count its own ticks from 0.
            gameTicks = 0;

        }
    }

    private int nextRollIndex() {
        // The step advances before the read, so from the field's initial 0 the first entry
        // returned is entry 1. After the last entry it wraps to 0.
        rollStep++;
        if (rollStep > logoSequence.length - 1) {
            rollStep = 0;
        }
        return logoSequence[rollStep];
    }

    private short[] rollCoords(int token) {
        // Tokens are 1-based and their sign is ignored, so -3 and 3 pick the same rectangle. A
        // token of 0 is out of range.
        return logoClips[Math.abs(token) - 1];
    }

    private void drawRollLogo(Graphics graphics) {
        int rollIndex = 0;

        try {
            // A negative entry draws nothing for that frame.
            if ((rollIndex = nextRollIndex()) >= 0) {

                // each entry: image number, clip index, x offset, y offset
                short[] entry = logoFrames[rollIndex];
                for (int i = 0; i < entry.length / 4; i++) {
                    short[] clipRect = rollCoords(entry[i * 4 + 1]);

                    int offX = entry[i * 4 + 2];
                    int offY = entry[i * 4 + 3];

                    int imageIndex = entry[i * 4];
                    // Image numbers are 1-based, and a slot already set to null is skipped.
                    imageIndex--;
                    if (ResourceLoader.logoImages[imageIndex] != null) {
                        // Offsets are relative to the logo origin at 32,39.
                        ImageDraw.drawRegion(graphics, clipRect[0], clipRect[1],
                                clipRect[2], clipRect[3], 32 + offX, 39 + offY, 0, ResourceLoader.logoImages[imageIndex]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawRollLogo er: ")
                    .append(e).toString());
        }
    }

    private void drawSoundPrompt(Graphics graphics) {

        drawBackdrop(graphics);

        // With a TOP anchor, y = 320 - height puts the image flush with the bottom edge.
        graphics.drawImage(ResourceLoader.titleImages[1], 120,
                320 - ResourceLoader.titleImages[1].getHeight(), 17);

    }

    private void drawStoryScreen(Graphics graphics) {
        ImageDraw.resetClip(graphics);
        bgScroll++;
        if (bgScroll >= bgImages[0].getWidth()) {
            bgScroll = 0;
        }
        graphics.drawImage(bgImages[0], -bgScroll, 0, 20);
        graphics.drawImage(bgImages[0], bgImages[0].getWidth() - bgScroll, 0, 20);
        graphics.drawImage(bgImages[0], bgImages[0].getWidth() * 2 - bgScroll, 0, 20);
        for (int i = 0; i < 4; i++) {
            // Bar i shows introBars[3 - i], so the array is drawn right to left. Halving before
            // multiplying rounds odd values down, so 5 gives 40 pixels.
            ImageDraw.drawRegion(graphics, 46 * i, 0, bgImages[2].getWidth() / 4, introBars[3 - i] / 2 * 20, 35 + 46 * i, 15, 0, bgImages[2]);
        }
        graphics.setClip(0, 226, 240, 80);
        graphics.setColor(16514966);

        for (int i = 0; i < ResourceLoader.dialogTextE.length; i++) {
            // Lines 25 pixels apart scroll up as introTicks grows. The clip from y 226 to 306 hides
            // them outside that band.
            graphics.drawString(ResourceLoader.dialogTextE[i], 3, 308 + i * 25 - introTicks, 20);
        }
        ImageDraw.resetClip(graphics);

        graphics.drawImage(bgImages[1], 0, 222, 20);
        ImageDraw.drawRegion(graphics, 0, 0, bgImages[1].getWidth(), bgImages[1].getHeight(), 0, 292, 2, bgImages[1]);
        skipLabelTick++;
        if (skipLabelTick > 7) {
            skipLabelTick = 0;
        }
        graphics.setClip(0, 0, 240, 320);
        // skipLabelTick cycles 0 to 7, so the skip label shows one frame in eight and blinks. Anchor 40
        // is BOTTOM|RIGHT.
        if (skipLabelTick == 7){

            drawOutlinedText(graphics, "\u8df3\u8fc7", 236, 316, 40, 15773712, 0);

        }

    }

    public static final void drawOutlinedText(Graphics graphics, String text,
            int x, int y, int anchor, int color, int strokeColor) {
        // x/y offsets of the eight stroke copies around the text
        byte[] outlineMap = {-1, -1, -1, 0, -1, 1, 0, 1, 1,
            1, 1, 0, 1, -1, 0, -1};
        graphics.setColor(strokeColor);
        // The eight offset pairs are drawn in the stroke colour before the text itself, so the
        // fill stays on top.
        for (int n = 0; n < outlineMap.length >> 1; n++) {
            graphics.drawString(text, x + outlineMap[n << 1], y
                    + outlineMap[(n << 1) + 1], anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private void drawTextPage(Graphics graphics, String[] lines, int page) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        // end is the end of the page, capped at the array length. With 23 lines at 7 per page,
        // page 3 covers lines 21 to 22.
        int end = (page + 1) * linesPerPage > lines.length ? lines.length : (page + 1) * linesPerPage;
        for (int i = page * linesPerPage; i < end; i++) {
            graphics.setColor(0);
            graphics.drawString(lines[i], screenWidth / 2 + 1, 71 + (i - page * linesPerPage) * 30, 17);
            graphics.setColor(16777215);
            graphics.drawString(lines[i], screenWidth / 2, 70 + (i - page * linesPerPage) * 30, 17);
        }
        // redraw every occurrence of a highlighted term with a coloured shadow
        for (int i = page * linesPerPage; i < end; i++) {
            for (int j = 0; j < helpTitles.length; j++) {
                // k runs over every start where the term fits, so a term longer than the line is
                // never tested.
                for (int k = 0; k <= lines[i].length() - helpTitles[j].length(); k++) {
                    String prefix = lines[i].substring(0, k);

                    String candidate = lines[i].substring(k, k + helpTitles[j].length());

                    if (candidate.equals(helpTitles[j])) {
                        graphics.setColor(6293241);
                        // This x assumes the line is centred on a 240-wide screen, so it lines up
                        // with the text above only while screenWidth is 240. The shadow sits 1
                        // pixel right and down, like the base text.
                        graphics.drawString(lines[i].substring(k, k + helpTitles[j].length()), (240 - hudFont.stringWidth(lines[i])) / 2 + hudFont.stringWidth(prefix) + 1, 71 + (i - page * linesPerPage) * 30, 20);

                        graphics.setColor(16777215);
                        graphics.drawString(lines[i].substring(k, k + helpTitles[j].length()), (240 - hudFont.stringWidth(lines[i])) / 2 + hudFont.stringWidth(prefix), 70 + (i - page * linesPerPage) * 30, 20);
                    }
                }
            }
        }
    }

    private void drawMapLayers(Graphics graphics) {

        updateRollMap();

        drawMapBackdrop(graphics);

        // Layers go background, roll map, drawRageHarms, then drawNormalMap. State 1 leaves out
        // drawRageHarms, and the first group of states leaves out the roll map.
        switch (gameState) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
            case 24:
            case 25:
            case 26:
            case 27:
                drawRageHarms(graphics);

                drawNormalMap(graphics);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                drawRollMap(graphics);
                drawRageHarms(graphics);

                drawNormalMap(graphics);

                break;
            case 0:

                int debug = 0;
                try {
                    drawRollMap(graphics);

                    drawRageHarms(graphics);

                    drawNormalMap(graphics);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("debug 2  ").append(debug)
                            .append(",ex1  ").append(ex).toString());
                }

                break;

            case 1:
                drawRollMap(graphics);

                drawNormalMap(graphics);
                break;

            default:
                debug = 0;
                try {
                    drawRollMap(graphics);

                    drawRageHarms(graphics);

                    drawNormalMap(graphics);
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("drawMap  error ex  ")
                            .append(ex).append(",debug ").append(debug).toString());
                }
                break;

        }

    }

    public final void drawMapBackdrop(Graphics graphics) {
        int debug = 0;
        try {
            switch (gameState) {
                case 2:
                case 7:
                case 8:
                case 9:
                case 10:
                case 24:
                case 25:
                case 26:
                case 27:
                    for (int i = 0; i < 3; i++) {
                        // The map image is tiled three times across with transforms alternating
                        // between 0 and 1.
                        ImageDraw.drawRegion(graphics, 0, 0, mapImages[0].getWidth(), mapImages[0].getHeight(), i * mapImages[0].getWidth(), 0, i % 2, mapImages[0]);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 40:
                case 41:
                case 42:
                case 43:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 0:
                case 1:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(50943);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 36:
                case 37:
                case 38:
                case 39:
                case 11:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(50943);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 32:
                case 33:
                case 34:
                case 35:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 28:
                case 29:
                case 30:
                case 31:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(7396600);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
                default:
                    ImageDraw.resetClip(graphics);
                    graphics.setColor(1081584);
                    graphics.fillRect(0, 0, 240, 320);
                    break;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("drawBlack==============e=")
                    .append(ex).append("  ").append("debug11====").append(debug).toString());
        }
    }

    private void drawSprites(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int j = 0; j < sprites.length; j++) {
                if ((sprites[j] != null) && (sprites[j].alive)) {

                    if (rectsOverlap(sprites[j].getBounds(), viewRect)) {
                        sprites[j].paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Unlike drawBossPool, these entries must all be non-null.
     */
    private void drawEffects(Graphics graphics, Effect[] effects) {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].alive && rectsOverlap(effects[i].getBounds(), viewRect)) {
                    effects[i].paint(graphics);
                }
            }
        }
    }

    private void drawBoxes(Graphics graphics, Candle[] candles) {
        if (candles != null) {
            for (int j = 0; j < candles.length; j++) {
                // Type 10 is left out here. drawSpecialSprites paints it in its own pass, and
                // screenMode 4 suppresses that pass.
                if ((candles[j].alive) && (candles[j].active) && (rectsOverlap(candles[j].getBounds(), viewRect)) && (candles[j].type != 10)) {

                    candles[j].paint(graphics);
                }
            }
        }
    }

    private void drawSpecialSprites(Graphics graphics, Sprite[] candles) {
        if (screenMode != 4 && candles != null) {
            for (int j = 0; j < candles.length; j++) {
                if (candles[j].alive && candles[j].active) {

                    if (rectsOverlap(candles[j].getBounds(), viewRect)
                            && candles[j].type == 10) {
                        candles[j].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawNpcs(Graphics graphics, Npc[] npcList) {
        if (npcList != null) {
            for (int i = 0; i < npcList.length; i++) {
                if (npcList[i].alive) {
                    // actorKind 12 is left out here. drawHighlightNpcs paints it without the
                    // overlap test.
                    if (rectsOverlap(npcList[i].getBorder(false), viewRect) && npcList[i].actorKind != 12) {
                        npcList[i].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawHighlightNpcs(Graphics graphics, Npc[] npcList) {
        if (npcList != null) {
            for (int i = 0; i < npcList.length; i++) {
                if (npcList[i].actorKind == 12 && npcList[i].alive) {
                    npcList[i].paint(graphics);
                }
            }
        }
    }

    private void drawNearSprites(Graphics graphics, Sprite[] sprites) {
        if (sprites != null) {
            for (int j = 0; j < sprites.length; j++) {
                if ((sprites[j].alive)) {
                    // This tests against a box built from the camera position widened by 100
                    // pixels, not against viewRect.
                    if (rectsOverlap(sprites[j].getBounds(),
                            makeRect(cameraX - 100, cameraY - 100, 240 + 100, 330 + 90))) {
                        sprites[j].paint(graphics);
                    }
                }
            }
        }
    }

    private void drawUnits(Graphics graphics) {
        int debug = 0;
        try {
            debug = 1;
            for (int i = 0; i < actors.length; i++) {
                debug = 2;
                if ((actors[i] != null) && (actors[i].visible)
                        && (actors[i].active)) {
                    debug = 3;
                    if ((actors[i] instanceof Boss)) {
                        debug = 10;
                        // In gameState 1, enemies are painted without any overlap test.
                        if (gameState == 1) {
                            actors[i].paint(graphics);
                            int[] border;
                            // This turns the x, y, width, height border into corners. The right
                            // edge passed is x + w, but the bottom is y + h - 1.
                            markTilesInRect(graphics,
                                    (border = actors[i].getBorder(true))[0],
                                    border[1], border[0] + border[2],
                                    border[1] + border[3] - 1);
                        } else if ((rectsOverlap(actors[i].getBorder(false), viewRect))
                                || ((rectsOverlap(((Boss) actors[i]).getHitBox(), viewRect)))) {
                            debug = 4;

                            actors[i].paint(graphics);
                            int[] border;
                            markTilesInRect(graphics,
                                    (border = actors[i].getBorder(true))[0],
                                    border[1], border[0] + border[2],
                                    border[1] + border[3] - 1);
                        }
                    } else if (rectsOverlap(actors[i].getBorder(false), viewRect)) {
                        debug = 40;
                        // hideActors suppresses non-enemy actors only.
                        if (!hideActors) {
                            actors[i].paint(graphics);
                            int[] border;
                            markTilesInRect(graphics,
                                    (border = actors[i].getBorder(true))[0],
                                    border[1], border[0] + border[2],
                                    border[1] + border[3] - 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // debug shows which branch was reached before the exception.
            System.out.println(new StringBuffer("drawAct error  ").append(ex).append(" debug = ").append(debug).toString());
        }
    }

    private void drawBossPool(Graphics g) {
        if (this.bossPool != null) {
            for (int i = 0; i < this.bossPool.length; i++) {
                // Only visible, active items whose border overlaps the viewRect rectangle are
                // painted, in array order. Null slots are skipped.
                if (this.bossPool[i] != null && this.bossPool[i].visible && this.bossPool[i].active &&
                        GameCanvas.rectsOverlap(this.bossPool[i].getBorder(true), this.viewRect))
                    this.bossPool[i].paint(g);
            }
        }
    }

    private void drawScreenFill(Graphics g) {
        // screenEffects[1] selects the full-screen fill. Mode 1 steps through fadeColors one colour
        // per frame, mode 2 fills black, and mode 3 clears and then fills black. Other values draw
        // nothing.
        if (this.screenEffects[1] == 1 || this.screenEffects[1] == 2 || this.screenEffects[1] == 3) {
            g.setClip(0, 0, 240, 320);
            if (this.screenEffects[1] == 1) {
                if (this.blinkCounter <= ImageDraw.fadeColors.length - 1) {
                    g.setColor(ImageDraw.fadeColors[this.blinkCounter]);
                    g.fillRect(0, 0, 240, 320);
                    this.blinkCounter++;
                } else {
                    // The frame after the last fade colour draws nothing and restarts the fade at
                    // 0.
                    this.blinkCounter = 0;
                }
                return;
            }
            if (this.screenEffects[1] == 2) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                return;
            }
            if (this.screenEffects[1] == 3) {
                ImageDraw.resetClip(g);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                return;
            }
        }
    }

    private void drawOverlay(Graphics g, int type, int offset) {
        // Only type 1 draws anything.
        if (type == 1) ImageDraw.drawBanner(g, this.bannerOpen, offset);
    }

    private void drawFlash(Graphics g) {
        ImageDraw.resetClip(g);
        // hitFlash gives a single white frame and is consumed here.
        if (this.hitFlash) {
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            this.hitFlash = false;
        }
        if (this.screenEffects[2] == 1) {
            // blinkCounter cycles 0..10, so the screen is white when it is 0, 5 or 10 (three
            // frames in eleven) and black otherwise.
            if (this.blinkCounter < 10) this.blinkCounter++; else this.blinkCounter = 0;
            if (this.blinkCounter % 5 == 0) g.setColor(16777215);
            else g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
    }

    private void drawRollMap(Graphics g) {
        try {
            switch (GameCanvas.gameState) {
                case 1:
                    ImageDraw.resetClip(g);
                    // Each layer is tiled horizontally from a start x in (-layerWidths, 0] until
                    // it passes x 240. With layerScroll 50 and layerWidths 64, copies go at -50, 14,
                    // 78, 142 and 206. A zero layerWidths throws ArithmeticException, which the
                    // catch logs.
                    this.layerDrawX[0] = (short)(-(this.layerScroll[0] % this.layerWidths[0]));
                    for (; this.layerDrawX[0] < 240; this.layerDrawX[0] += this.layerWidths[0]) {
                        // layerPinned -1 marks a layer that is drawn at x 0 on every pass instead of
                        // at the scrolling x.
                        if (this.layerPinned[0] == -1) g.drawImage(this.mapImages[0], 0, this.layerY[0], 20);
                        else g.drawImage(this.mapImages[0], this.layerDrawX[0], this.layerY[0], 20);
                    }

                    ImageDraw.resetClip(g);
                    // cameraX / 81 scrolls these images far slower than the camera.
                    g.drawImage(this.dashImages[0], -(this.cameraX / 81), 0, 20);
                    // bkFrame cycles 0..8, and bkFrame / 3 selects one of three frames, each held
                    // for three ticks.
                    if (this.bkFrame < 8) this.bkFrame++;
                    else this.bkFrame = 0;
                    ImageDraw.drawRegion(g, 0, (this.dashImages[2].getHeight() / 3) * (this.bkFrame / 3), this.dashImages[2].getWidth(), this.dashImages[2].getHeight() / 3, -(this.cameraX / 81), 223, 0, this.dashImages[2]);
                    ImageDraw.drawRegion(g, (this.dashImages[1].getWidth() / 3) * (this.bkFrame / 3), 0, this.dashImages[1].getWidth() / 3, this.dashImages[1].getHeight(), 196 - this.cameraX / 81, 77, 0, this.dashImages[1]);
                    return;

                case 3:
                case 5:
                case 6:
                case 40:
                case 42:
                case 43:
                    // Layers scroll vertically at different rates for parallax. A distance of 168
                    // gives offsets 14, 12 and 9. Layer 0 keeps offset 0.
                    this.layerShift1 = (this.playerActor.posY - this.playerStartY) / 12;
                    this.layerShift2 = (this.playerActor.posY - this.playerStartY) / 14;
                    this.layerShift3 = (this.playerActor.posY - this.playerStartY) / 18;
                    int offsets[] = new int[4];
                    offsets[1] = this.layerShift1;
                    offsets[2] = this.layerShift2;
                    offsets[3] = this.layerShift3;
                    // The second copy of mapImages[0] is drawn with transform 1 beside the first.
                    g.drawImage(this.mapImages[0], this.mapImages[0].getWidth() * 2, 0, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[0].getWidth(), this.mapImages[0].getHeight(), this.mapImages[0].getWidth(), 0, 1, this.mapImages[0]);
                    ImageDraw.resetClip(g);
                    for (int layer = 0; layer < 3; layer++) {
                        this.layerDrawX[layer] = (short)(-(this.layerScroll[layer] % this.layerWidths[layer]));
                        for (; this.layerDrawX[layer] < 240; this.layerDrawX[layer] += this.layerWidths[layer]) {
                            if (this.layerPinned[layer] == -1) {
                                g.drawImage(this.mapImages[layer], 0, this.layerY[layer] - offsets[layer], 20);
                            } else {
                                g.drawImage(this.mapImages[layer], this.layerDrawX[layer], this.layerY[layer] - offsets[layer], 20);
                            }
                        }
                    }

                    ImageDraw.resetClip(g);
                    // driftX drifts down one pixel per frame relative to cameraX / 4. With
                    // cameraX 400, quarterCameraX is 100, and once driftX drops below -100 it wraps
                    // back to 350.
                    this.quarterCameraX = this.cameraX >> 2;
                    if (this.driftX - this.quarterCameraX < -200) {
                        this.driftX = 250 + this.quarterCameraX;
                        this.quarterCameraX = 0;
                    } else {
                        this.driftX--;
                    }
                    return;

                case 4:
                case 41:
                    this.layerShift1 = (this.playerActor.posY - this.playerStartY) / 12;
                    this.layerShift2 = (this.playerActor.posY - this.playerStartY) / 14;
                    this.layerShift3 = (this.playerActor.posY - this.playerStartY) / 18;
                    int offsets2[] = new int[4];
                    offsets2[1] = this.layerShift1;
                    offsets2[2] = this.layerShift2;
                    offsets2[3] = this.layerShift3;
                    g.drawImage(this.mapImages[0], this.mapImages[0].getWidth() * 2, 0, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[0].getWidth(), this.mapImages[0].getHeight(), this.mapImages[0].getWidth(), 0, 1, this.mapImages[0]);
                    ImageDraw.resetClip(g);
                    for (int layer = 0; layer < 3; layer++) {
                        this.layerDrawX[layer] = (short)(-(this.layerScroll[layer] % this.layerWidths[layer]));
                        for (; this.layerDrawX[layer] < 240; this.layerDrawX[layer] += this.layerWidths[layer]) {
                            if (this.layerPinned[layer] == -1) {
                                g.drawImage(this.mapImages[layer], 0, this.layerY[layer] - offsets2[layer], 20);
                            } else {
                                // Unlike the other scrolling cases, scrolling layers here sit 50
                                // pixels lower.
                                g.drawImage(this.mapImages[layer], this.layerDrawX[layer], (this.layerY[layer] - offsets2[layer]) + 50, 20);
                            }
                        }
                    }

                    ImageDraw.resetClip(g);
                    this.quarterCameraX = this.cameraX >> 2;
                    if (this.driftX - this.quarterCameraX < -200) {
                        this.driftX = 250 + this.quarterCameraX;
                        this.quarterCameraX = 0;
                    } else {
                        this.driftX--;
                    }
                    return;

                case 20:
                case 21:
                case 22:
                case 23:
                case 44:
                case 45:
                case 46:
                case 47:
                    // Fills the screen with colour 64 before the fixed-height tiling at y 50.
                    g.setColor(64);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 0, 240, 320);
                    this.layerDrawX[0] = (short)(-(this.layerScroll[0] % this.layerWidths[0]));
                    for (; this.layerDrawX[0] < 240; this.layerDrawX[0] += this.layerWidths[0]) {
                        if (this.layerPinned[0] == -1) g.drawImage(this.mapImages[0], 0, 50, 20);
                        else g.drawImage(this.mapImages[0], this.layerDrawX[0], 50, 20);
                    }

                    ImageDraw.resetClip(g);
                    // mapImages[1] and its transform-1 copy are drawn side by side at y 160.
                    g.drawImage(this.mapImages[1], 0, 160, 20);
                    ImageDraw.drawRegion(g, 0, 0, this.mapImages[1].getWidth(), this.mapImages[1].getHeight(), this.mapImages[1].getWidth(), 160, 1, this.mapImages[1]);
                    return;

                default:
                    // Assumes layerDrawX, layerScroll, layerWidths, layerPinned and layerY have
                    // at least mapImages.length entries.
                    for (int layer = 0; layer < this.mapImages.length; layer++) {
                        this.layerDrawX[layer] = (short)(-(this.layerScroll[layer] % this.layerWidths[layer]));
                        for (; this.layerDrawX[layer] < 240; this.layerDrawX[layer] += this.layerWidths[layer]) {
                            if (this.layerPinned[layer] == -1) g.drawImage(this.mapImages[layer], 0, this.layerY[layer], 20);
                            else g.drawImage(this.mapImages[layer], this.layerDrawX[layer], this.layerY[layer], 20);
                        }
                    }

                    return;
            }
        } catch (Exception exception) {
            System.out.println("   drawRollMap er = " + exception);
        }
        return;
    }

    private void drawNormalMap(Graphics g) {
        try {
            // Converts the 240x320 view into 16-pixel tile bounds. The end bounds are exclusive,
            // and +1 covers a partly visible column or row. With cameraX 40, columns 2 to 17 are
            // drawn.
            int startCol = this.cameraX / 16;
            if (startCol < 0) startCol = 0;
            int startRow = this.cameraY / 16;
            if (startRow < 0) startRow = 0;
            int endCol = (this.cameraX + 240) / 16 + 1;
            // Clamping keeps the window inside the map so drawMetaMap's bounds check passes.
            if (endCol > this.mapCols) {
                endCol = this.mapCols;
            }
            int endRow = (this.cameraY + 320) / 16 + 1;
            if (endRow > this.mapRows) {
                endRow = this.mapRows;
            }
            this.drawMetaMap(g, startCol, startRow, endCol, endRow);
        } catch (Exception exception) {
            System.out.println("     drawNormalMap er = " + exception);
        }
    }

    public final void drawPageBackground(Graphics g) {
        try {
            ImageDraw.resetClip(g);
            this.advanceFrame();
            // All eight draws shift with the same bgScrollTable entry. Edges at -30 and 285 move
            // in opposite directions, as do the centre pieces around (120, 160).
            g.drawImage(this.uiImages[0], 0, -30 + this.bgScrollTable[this.bgScrollIndex], 20);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), this.uiImages[0].getWidth(), -30 + this.bgScrollTable[this.bgScrollIndex], 1, this.uiImages[0]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), 0, 285 - this.bgScrollTable[this.bgScrollIndex], 2, this.uiImages[0]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[0].getWidth(), this.uiImages[0].getHeight(), this.uiImages[0].getWidth(), 285 - this.bgScrollTable[this.bgScrollIndex], 3, this.uiImages[0]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth(), 160 - this.uiImages[3].getHeight() + this.bgScrollTable[this.bgScrollIndex], 0, this.uiImages[3]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth() + this.uiImages[3].getWidth(), 160 - this.uiImages[3].getHeight() + this.bgScrollTable[this.bgScrollIndex], 1, this.uiImages[3]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120 - this.uiImages[3].getWidth(), 160 - this.bgScrollTable[this.bgScrollIndex], 2, this.uiImages[3]);
            ImageDraw.drawRegion(g, 0, 0, this.uiImages[3].getWidth(), this.uiImages[3].getHeight(), 120, 160 - this.bgScrollTable[this.bgScrollIndex], 3, this.uiImages[3]);
            ImageDraw.resetClip(g);
            return;
        } catch (Exception exception) {
            System.out.println("drawGameMenuChangeTip--------------------e" + exception);
        }
    }

    /**
     * Draws the tile window [startCol, endCol) x [startRow, endRow) with the camera subtracted. If
     * any bound falls outside the map, nothing is drawn. Any exception is logged with the last
     * debug step reached.
     */
    private void drawMetaMap(Graphics g, int startCol, int startRow, int endCol, int endRow) {
        int debug = 0;
        try {
            if (startCol >= 0 && endCol <= this.mapCols && startRow >= 0 && endRow <= this.mapRows) {
                for (int row = startRow; row < endRow; row++) {
                    int y = row * 16 - this.cameraY;
                    for (int col = startCol; col < endCol; col++) {
                        int x = col * 16 - this.cameraX;
                        debug = 1;
                        int cell = this.tileMap[row * this.mapCols + col];
                        debug = 2;
                        // a negative cell refers to the mirrored tile
                        int tile = cell >= 0 ? this.tileDefs[(cell - 1) << 1] : -this.tileDefs[(this.absValue(cell) - 1) << 1];
                        debug = 3;
                        // Both sides of & are evaluated. Tile 0 draws nothing. Tiles with
                        // magnitude below tileFrames.length go straight to drawTile.
                        if (this.absValue(tile) < this.tileFrames.length & tile != 0) {
                            debug = 4;
                            this.drawTile(g, tile, x, y);
                            debug = 5;
                        } else if (tile <= -this.tileFrames.length) {
                            debug = 5;
                            // combined cell: draws up to two stacked tiles
                            int slot = 127 - this.absValue(tile);
                            debug = 6;
                            int tiles[] = new int[] {
                                this.stackedTiles[slot][0], this.stackedTiles[slot][1]
                            };
                            for (int k = 0; k < 2; k++) {
                                if (tiles[k] != 0) {
                                    debug = 7;
                                    this.drawTile(g, tiles[k], x, y);
                                }
                            }

                        }
                        if (GameCanvas.debugMeta) {
                            short rawCell = this.tileMap[row * this.mapCols + col];
                            byte flag;
                            // Reads the odd (flag) byte of the cell's pair. Flag values without a
                            // case leave the cell uncoloured.
                            switch (flag = this.tileDefs[(this.absValue(rawCell) - 1) * 2 + 1]) {
                                case -6:
                                    g.setColor(12740535);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -5:
                                    g.setColor(255, 0, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -2:
                                    g.setColor(0, 255, 0);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case -1:
                                    g.setColor(255, 0, 0);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 1:
                                    g.setColor(0, 255, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 2:
                                    g.setColor(0, 0, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 4:
                                    g.setColor(3189808);
                                    g.fillRect(x, y, 16, 16);
                                    break;

                                case 5:
                                    g.setColor(255, 255, 255);
                                    g.fillRect(x, y, 16, 16);
                                    break;
                            }
                        }
                    }

                    // Restores the full 240x320 clip after each row of tiles.
                    g.setClip(0, 0, 240, 320);
                }

            }
            return;
        } catch (Exception exception) {
            System.out.println("  drawMeta er = " + exception + "   , debug = " + debug);
        }
        return;
    }

    private void drawTile(Graphics g, int tile, int x, int y) {
        int cell = 0;
        int row = 0;
        if (tile > 0) {
            // animFrames maps a tile to a 1-based frame in tileSheet, laid out tilesPerRow frames
            // per row at 16x16. With tilesPerRow 8, frame 11 is index 10, so column 2, row 1,
            // source (32, 16).
            ImageDraw.drawRegion(g, ((this.tileFrames[tile] - 1) % this.tilesPerRow) * 16, ((this.tileFrames[tile] - 1) / this.tilesPerRow) * 16, 16, 16, x, y, 0, this.tileSheet);
            return;
        } else {
            // negative tiles are drawn mirrored
            cell = this.tileFrames[this.absValue(tile)] - 1;
            // Same frame arithmetic as the positive branch, drawn with transform 1 instead of 0.
            row = cell / this.tilesPerRow;
            cell %= this.tilesPerRow;
            ImageDraw.drawRegion(g, cell * 16, row * 16, 16, 16, x, y, 1, this.tileSheet);
            return;
        }
    }

    private void drawLetterbox(Graphics g) {
        if (this.screenMode != 8 && this.screenMode != 9) return;
        // Letterbox bars are letterboxHeight pixels tall, plus a 3-pixel edge from buttonImages[1].
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 0, this.letterboxHeight, 2, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 120, this.letterboxHeight, 3, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 0, 320 - this.letterboxHeight - 3, 0, this.buttonImages[1]);
        ImageDraw.drawRegion(g, 0, 0, 120, 3, 120, 320 - this.letterboxHeight - 3, 1, this.buttonImages[1]);
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, this.letterboxHeight);
        g.fillRect(0, 320 - this.letterboxHeight, 240, this.letterboxHeight);
        // Bars grow 4 per frame and stop at exactly 32. When dirty is set they shrink 8 per frame,
        // so from 32 they reach exactly 0, and leaveScreen is called on that frame.
        if (this.screenClosing) {
            if (this.letterboxHeight == 0) {
                this.leaveScreen((byte) 0);
                return;
            }
            this.letterboxHeight -= 8;
        }
        if (this.letterboxHeight == 32) return;
        if (!this.screenClosing)
            this.letterboxHeight += 4;
    }

    private void drawHint(Graphics g) {
        if (this.cameraTarget.stepData == null) return;
        // Only stepData[0] 104 or 105 shows the banner, and 104 passes true.
        if (this.cameraTarget.stepData[0] == 104 || this.cameraTarget.stepData[0] == 105) ImageDraw.drawBanner(g, this.cameraTarget.stepData[0] == 104, 25);
    }

    private void drawDemoEffect(Graphics g) {
        int debug = 0;
        try {
            // States 0 and 2 get no effect at all.
            if (GameCanvas.gameState == 2 || GameCanvas.gameState == 0) return;
            if (GameCanvas.gameState == 55) {
                if (this.screenMode == 4) {
                    if (this.screenClosing) {
                        // sceneTransition is used here as a transition height. It grows 6 per frame up to
                        // exactly 30. Once dirty, it shrinks by 10 through 20 and 10 to 0, where
                        // leaveScreen runs.
                        if (this.sceneTransition == 0) {
                            this.leaveScreen((byte) 0);
                            return;
                        }
                        this.sceneTransition -= 10;
                    }
                    if (this.sceneTransition == 30) return;
                    if (!this.screenClosing) {
                        this.sceneTransition += 6;
                        return;
                    }
                }
                return;
            }
            if (this.screenMode == 4 || this.screenMode == 5) {
                g.setColor(16777215);
                g.setClip(0, 0, 240, 320);
                if (this.isBossMap() && GameCanvas.gameState != 4 && this.player.scriptStep == ResourceLoader.personGridA[this.player.scriptIndex].length - 1) {
                    // Only the array's length matters here. It caps bossTimer at 15 while the last
                    // action frame plays with stepData[0] 100 and animTimer at most 20.
                    byte timerSteps[] = new byte[16];
                    timerSteps[0] = 1;
                    timerSteps[2] = 1;
                    timerSteps[4] = 1;
                    timerSteps[6] = 1;
                    timerSteps[8] = 1;
                    timerSteps[10] = 1;
                    timerSteps[12] = 1;
                    timerSteps[14] = 1;
                    if (this.player.stepData[0] == 100) {
                        if (this.player.animTimer <= 20) {
                            if (this.bossTimer < timerSteps.length - 1)
                                this.bossTimer++;
                            else
                                this.bossTimer = timerSteps.length - 1;
                        }
                    }
                }
                if (this.screenClosing) {
                    if (this.sceneTransition == 0) {
                        this.leaveScreen((byte) 0);
                        return;
                    }
                    this.sceneTransition -= 10;
                }
                if (this.sceneTransition == 30) return;
                if (this.screenClosing) return;
                this.sceneTransition += 6;
                return;
            }
        } catch (Exception exception) {
            System.out.println("drawDemoEffect error =  " + exception + "debug = " + debug);
        }
        return;
    }

    private void drawStripes(Graphics g, int x, int y, int width) {
        // Six one-pixel rows in mirrored colours, except the last row.
        ImageDraw.resetClip(g);
        g.setColor(8175607);
        g.fillRect(x, y, width, 1);
        g.setColor(10866423);
        g.fillRect(x, y + 1, width, 1);
        g.setColor(11980787);
        g.fillRect(x, y + 2, width, 1);
        g.setColor(10866423);
        g.fillRect(x, y + 3, width, 1);
        g.setColor(8175607);
        g.fillRect(x, y + 4, width, 1);
        g.setColor(8172771);
        g.fillRect(x, y + 5, width, 1);
    }

    private void drawHud(Graphics g) {
        int debug = 0;
        try {
            // State 1 draws no HUD.
            if (GameCanvas.gameState == 1) return;
            g.setFont(GameCanvas.hudFont);
            ImageDraw.resetClip(g);
            g.drawImage(this.statusBarImages[17], 0, 0, 20);
            ImageDraw.drawRegion(g, 0, 0, this.statusBarImages[0].getWidth(), 48, 0, 0, 0, this.statusBarImages[0]);
            ImageDraw.resetClip(g);
            g.drawImage(this.statusBarImages[8], 0, 4, 20);
            ImageDraw.drawRegion(g, 0, 48, 62, 26, 54, 4, 0, this.statusBarImages[0]);
            ImageDraw.drawRegion(g, 64, 48, 72, 26, 54 + GameCanvas.barExtraWidth, 4, 0, this.statusBarImages[0]);
            if (PlayerActor.weaponLevels[0] != 0) ImageDraw.drawRegion(g, GameCanvas.hudIndexTable[PlayerActor.weaponLevels[0] - 1] * (this.statusBarImages[11].getWidth() / 8), 0, this.statusBarImages[11].getWidth() / 8, this.statusBarImages[11].getHeight(), 138, 31, 0, this.statusBarImages[11]);
            ImageDraw.drawRegion(g, (PlayerActor.gemIndex + 5) * (this.statusBarImages[11].getWidth() / 8), 0, this.statusBarImages[11].getWidth() / 8, this.statusBarImages[11].getHeight(), 169, 31, 0, this.statusBarImages[11]);
            ImageDraw.drawNumber(g, this.statusBarImages[2], 159, 35, 7, 8, PlayerActor.weaponLevels[0], 20);
            ImageDraw.drawNumber(g, this.statusBarImages[2], 55, 37, 7, 8, this.player.properties[7].value, 1);
            // barExtraWidth widens the bars one pixel per frame until it reaches
            // UpgradeScreen.barExtraTarget. hpBarLength grows in step with it.
            if (GameCanvas.barExtraWidth < UpgradeScreen.barExtraTarget) {
                GameCanvas.barExtraWidth++;
                PlayerActor.hpBarLength++;
            }
            ImageDraw.resetClip(g);
            debug = 1;
            ImageDraw.setCellSize(4, 4);
            ImageDraw.fillBox(g, 197, 33, 4, 4);
            ImageDraw.drawNumber(g, this.statusBarImages[4], 229, 29, 8, 8, this.player.properties[6].value, 8);
            ImageDraw.setCellSize(5, 5);
            ImageDraw.fillBox(g, 197, 23, 5, 5);
            ImageDraw.drawNumber(g, this.statusBarImages[4], 229, 11, 8, 8, this.player.properties[20].value, 8);
            ImageDraw.resetClip(g);
            // Multiplying before dividing keeps integer precision. With hpBarLength 60 and HP 30
            // of 100, missing is 60 - 18 = 42, which narrows the clip from 60 + barExtraWidth by 42. A
            // zero max throws, and the catch logs the step.
            int missing = PlayerActor.hpBarLength - this.player.properties[0].value * PlayerActor.hpBarLength / this.player.properties[0].max;
            debug = 3;
            g.setClip(54, 6, 60 + GameCanvas.barExtraWidth - missing, 7);
            g.drawImage(this.statusBarImages[16], 54, 7, 20);
            ImageDraw.resetClip(g);
            debug = 11;
            int barWidth = 60 + GameCanvas.barExtraWidth;
            debug = 4;
            ImageDraw.resetClip(g);
            int fillWidth = 0;
            // The fill is proportional to value / max over the current bar width. For example, 50
            // of 100 on an 80-pixel bar gives 40. Nothing is drawn when the result is 0 or
            // negative.
            if ((fillWidth = this.player.properties[1].value * barWidth / this.player.properties[1].max) > 0) {
                g.setClip(54, 18, fillWidth, 7);
                g.drawImage(this.statusBarImages[6], 54, 18, 20);
                if (this.player.properties[1].value >= this.player.properties[1].max) {
                    // full bar alternates between a stripe and a one-pixel shift
                    GameCanvas.mpBarBlink = GameCanvas.mpBarBlink < 1 ? GameCanvas.mpBarBlink + 1 : 0;
                    if (GameCanvas.mpBarBlink == 0) this.drawStripes(g, 54, 18, barWidth);
                    if (GameCanvas.mpBarBlink == 1) {
                        g.setClip(54, 17, fillWidth, 7);
                        g.drawImage(this.statusBarImages[6], 54, 18, 20);
                    }
                }
            }
            // paletteIndex advances one step per frame and then holds on the last fadeColors
            // entry.
            if (GameCanvas.paletteIndex >= GameCanvas.fadeColors.length - 1) GameCanvas.paletteIndex = GameCanvas.fadeColors.length - 1;
            else GameCanvas.paletteIndex++;
            debug = 13;
            g.setColor(GameCanvas.fadeColors[GameCanvas.paletteIndex]);
            debug = 10;
            // hpRefillProgress -1 means no refill is running. Otherwise HP gains 2 per frame until
            // hpRefillProgress reaches hpRefillAmount, then is set to hpRefillStart +
            // hpRefillAmount. Either way it is clamped to max.
            if (GameCanvas.hpRefillProgress != -1) {
                debug = 101;
                if ((GameCanvas.hpRefillProgress += 2) < GameCanvas.hpRefillAmount) {
                    debug = 102;
                    this.player.properties[0].value += 2;
                } else {
                    debug = 11;
                    this.player.properties[0].value = (short) (GameCanvas.hpRefillStart + GameCanvas.hpRefillAmount);
                    GameCanvas.hpRefillProgress = -1;
                }
                debug = 12;
                if (this.player.properties[0].value >= this.player.properties[0].max) this.player.properties[0].value = this.player.properties[0].max;
            }
            for (int slot = 0; slot < 4; slot++) {
                ImageDraw.drawRegion(g, slot * (this.statusBarImages[7].getWidth() / 7), 0, this.statusBarImages[7].getWidth() / 7, this.statusBarImages[7].getHeight(), 72 + slot * 20, 300, 0, this.statusBarImages[7]);
            }

            ImageDraw.drawRegion(g, (PlayerActor.subWeaponIndex + 4) * (this.statusBarImages[7].getWidth() / 7), 0, this.statusBarImages[7].getWidth() / 7, this.statusBarImages[7].getHeight(), 152, 300, 0, this.statusBarImages[7]);
            ImageDraw.resetClip(g);
            g.setColor(0);
            // The divisors make each default skillCooldowns entry a full 16 pixels: 80 / 5, 160 / 10
            // and 320 / 20. Bars grow upward from y 316.
            g.fillRect(92, (316 - this.skillCooldowns[0] / 5), 16, this.skillCooldowns[0] / 5);
            g.fillRect(112, (316 - this.skillCooldowns[1] / 10), 16, this.skillCooldowns[1] / 10);
            g.fillRect(132, (316 - this.skillCooldowns[2] / 20), 16, this.skillCooldowns[2] / 20);
            ImageDraw.resetClip(g);
            g.drawImage(this.statusBarImages[5], 0, 320 - this.statusBarImages[5].getHeight(), 20);
            ImageDraw.resetClip(g);
            for (int slot = 0; slot < 5; slot++) {
                ImageDraw.drawRegion(g, slot * (this.statusBarImages[3].getWidth() / 5), 0, this.statusBarImages[3].getWidth() / 5, this.statusBarImages[3].getHeight(), 81 + slot * 20, 310, 0, this.statusBarImages[3]);
            }

            int tick;
            // hudSlotTick cycles 0..11, and hudSlotTick / 3 selects one of the four frames of
            // statusBarImages[10].
            if (this.hudSlotTick >= 11)
                tick = 0;
            else
                tick = ++this.hudSlotTick;
            this.hudSlotTick = tick;
            for (int slot = 0; slot < 5; slot++) {
                ImageDraw.drawRegion(g, (this.hudSlotTick / 3) * (this.statusBarImages[10].getWidth() / 4), 0, this.statusBarImages[10].getWidth() / 4, this.statusBarImages[10].getHeight(), 67 + slot * 20, 296, 0, this.statusBarImages[10]);
            }

            if (this.player.properties[5].value > 0) {
                debug = 7;
                // Experience fills up to 70 pixels of the level's threshold. With value 35 and
                // threshold 100 the width is 24. Nothing is drawn at 0.
                int expWidth = this.player.properties[5].value * 70 / PlayerActor.levelThresholds[this.player.properties[7].value];
                debug = 8;
                ImageDraw.drawRegion(g, 139, 60, expWidth, 2, 66, 42, 0, this.statusBarImages[0]);
                debug = 9;
            }
            this.drawBossHpBars(g);
            return;
        } catch (Exception exception) {
            System.out.println("------------->ex1=  " + exception + " debug= " + debug);
        }
    }

   // True in the stages that show boss health bars.
   public static final boolean isBossMap() {
      // The array is rebuilt on every call, so this check allocates each frame it runs.
      byte[] bossStages = new byte[]{10, 19, 31, 35, 47};

      for(int index = 0; index < bossStages.length; ++index) {
         if (bossStages[index] == gameState) {
            return true;
         }
      }

      return false;
   }


   /**
    * Draws one vertical health bar per live boss. The last actors slot is never checked.
    */
   private void drawBossHpBars(Graphics g) {
      int debugStep = 0;

      try {
         debugStep = 1;
         if (isBossMap()) {
            for(int index = 0; index < this.actors.length - 1; ++index) {
               if (this.actors[index] instanceof Boss && this.actors[index].properties[0].value > 0) {
                  ImageDraw.resetClip(g);
                  debugStep = 2;
                  if (gameState == 23 && index == 1) {
                     return;
                  }

                  // Anchor 20 is Graphics.TOP | Graphics.LEFT. Each further boss slot moves the
                  // bar down 30 pixels.
                  g.drawRegion(this.statusBarImages[15], 10, 0, 16, 180, 0, 224, 64 + index * 30, 20);
                  debugStep = 3;
                  // The fill scales to 144 pixels and is aligned to the bottom of the bar. For
                  // example, value 50 of max 100 gives 50*144/100 = 72, drawn at y = 81 + index*30
                  // + 72. Multiplying before dividing keeps the integer result accurate.
                  g.drawRegion(this.statusBarImages[15], 0, 0, 10, this.actors[index].properties[0].value * 144 / this.actors[index].properties[0].max, 0, 227, 81 + index * 30 + 144 - this.actors[index].properties[0].value * 144 / this.actors[index].properties[0].max, 20);
               }
            }
         }


      }catch (Exception ex) {
         System.out.println(new StringBuffer("drawBlood error  ").append(ex).append(",debug ").append(debugStep).toString());
      }
   }


   /**
    * Division truncates toward zero, so negative coordinates are rounded down by hand. For
    * example, -5 and -16 give 0-1 = -1 and -17 gives -1-1 = -2.
    */
   public final int toTileX(int x) {
      if (x < 0) {
         return (x + 1) / 16 - 1;
      } else {
         return x / 16;
      }
   }

   public final int toTileY(int y) {
      if (y < 0) {
         return (y + 1) / 16 - 1;
      } else {
         return y / 16;
      }
   }

   public final int absValue(int value) {
      return Math.abs(value);
   }

   // Attribute of the tile at the given cell; 1000 above the map, 0 outside it.
   public final int getTile(int column, int row) {
      // Stage 55 lets rows above the map fall through to the bounds check, so they read as 0
      // instead of 1000.
      if (gameState != 55 && row < 0) {
         return 1000;
      } else if (column >= 0 && column < this.mapCols && row >= 0 && row < this.mapRows) {
         // The map is row-major, and the sign of a tile value is ignored for the lookup.
         short tile = this.tileMap[row * this.mapCols + column];
         // tileDefs holds two bytes per tile id, starting at id 1, and the attribute is the odd
         // byte. For example, tile -3 reads index (3-1)*2+1 = 5.
         return this.tileDefs[(this.absValue(tile) - 1) * 2 + 1];
      } else {
         return 0;
      }
   }

   public final boolean attackEnemy(int[] box) {
      boolean hit = false;
      int debugStep = 0;

      try {
         debugStep = 4;
         if (this.actors != null) {
            for(int index = 0; index < this.actors.length; ++index) {
               // Every overlapping boss that can move is attacked, not just the first one. Any hit
               // disables the player.
               if (this.actors[index] != null && Sprite.intersects(this.actors[index].getBorder(true), box) && this.actors[index] instanceof Boss && this.actors[index].visible && ((Boss)this.actors[index]).canTakeMeleeHit()) {
                  hit = true;
                  this.player.attackSpent = true;
                  ((Boss)this.actors[index]).takeMeleeHit();
               }
            }
         }

         // Items are only tested once route data is loaded.
         if (ResourceLoader.trackRoutes != null && this.bossPool != null) {
            for(int index = 0; index < this.bossPool.length; ++index) {
               if (this.bossPool[index] != null && this.bossPool[index].visible && Sprite.intersects(this.bossPool[index].getBorder(true), box) && this.bossPool[index].canTakeMeleeHit()) {
                  hit = true;
                  this.player.attackSpent = true;
                  this.bossPool[index].takeMeleeHit();
               }
            }
         }

         debugStep = 6;
         return hit;
      } catch (Exception ex) {
         System.out.println(new StringBuffer("attackEnemy error  = ").append(ex).append(" debug = ").append(debugStep).toString());
         // An exception returns false, even if a hit was already applied earlier in the call.
         return false;
      }
   }

   public final void attackPlayer(int[] box, int damage) {
      if (this.player.canInteract() && Sprite.intersects(this.player.getBorder(true), box)) {
         this.playerActor.onHit(damage);
      }

   }

   public final void attackNpc(int[] box, int damage) {
      int debugStep = 0;

      try {
         if (this.npcs != null) {
            for(int index = 0; index < this.npcs.length; ++index) {
               debugStep = 1;
               // Every npcs slot must be non-null. An exception stops the loop, so the remaining
               // npcs are not hurt.
               if (this.npcs[index].actionState != 3 && this.npcs[index].inTalkRange) {
                  debugStep = 2;
                  if (Sprite.intersects(this.npcs[index].getBorder(true), box)) {
                     debugStep = 3;
                     this.npcs[index].hurt(damage);
                  }
               }
            }
         }

      } catch (Exception ex) {
         System.out.println(new StringBuffer("  attackNpc er  = ").append(ex).append("     ,  debug = ").append(debugStep).toString());
      }
   }

   public final void activateHero(int[] box) {
      if (this.player.canInteract() && Sprite.intersects(this.player.getBorder(true), box)) {
         this.player.setState((byte)26);
      }

   }

   public final void setStage(byte stage, byte mode) {
      // The mode value is passed as both arguments. The stage number only selects the sound data.
      this.setState(mode, mode);
      this.assetLoader.startLoading(stage);
      this.lastParam = stage;
   }

   public final void checkExits(int[] box) {
      // Exits only work in screen modes 0 and 4.
      if ((this.screenMode == 0 || this.screenMode == 4) && ResourceLoader.objectMapA != null) {
         for(int index = 0; index < ResourceLoader.objectMapA.length; ++index) {
            int[] exitBox = new int[4];

            // Each objectMapA row holds the exit box in entries 0 to 3, the target game state in 4
            // and the target mode in 5.
            for(int corner = 0; corner < 4; ++corner) {
               exitBox[corner] = ResourceLoader.objectMapA[index][corner];
            }

            if (Sprite.intersects(box, exitBox)) {
                 // In state 0 an exit only flags the boss area. Scene 16 also switches to mode 24
                 // and records progress in flagBits.
                 if (gameState == 0) {
                    this.atTownExit = true;
                    if (currentKey == 16) {
                       this.setMode((byte)24);
                       flagBits[2] = 2;
                       return;
                    }
                 } else {

                    // These stages keep their exits shut until the BattleScreen progress counters
                    // reach the listed values.
                    if ((gameState == 13 && BattleScreen.herbCount < 1) || (gameState == 14 && BattleScreen.herbCount < 2) || (gameState == 24 && BattleScreen.boxCount < 1) || (gameState == 26 && BattleScreen.boxCount < 2)) {
                       this.blockedExit = true;
                       return;
                    }

                    if (gameState == 11 || gameState == 23 || gameState == 27 || gameState == 39 || gameState == 43) {
                       BattleScreen.exitTriggered = true;
                       return;
                    }


                    gameState = this.pendingMap = (byte)ResourceLoader.objectMapA[index][4];
                    this.entryIndex = (byte)ResourceLoader.objectMapA[index][5];
                    // Clears the standing object, so a stale object does not carry over into the
                    // new state.
                    this.player.contactObject = null;
                 }

               // Only the first exit that intersects is handled.
               return;
            }

            // The flag is cleared for every exit that is not touched, so it stays false when
            // nothing intersects.
            this.atTownExit = false;
         }
      }

   }

   public final void touchMechanisms(int[] box) {
      if (this.mapMechanisms != null) {
         for(int index = 0; index < this.mapMechanisms.length; ++index) {
            // Every mapMechanisms slot must be non-null. player.item records the object the player is
            // currently on and is cleared once the player leaves it.
            if (this.mapMechanisms[index].isEnabled()) {
               if (Sprite.intersects(this.mapMechanisms[index].getBounds(), box)) {
                  switch(this.mapMechanisms[index].getType()) {
                  case 7:
                     if (this.mapMechanisms[index].getParam() != 0 && this.player.lockState == 0) {
                        this.playerActor.onHit(this.mapMechanisms[index].damage);
                     }
                     break;
                  case 8:
                     if (this.player.contactObject == null) {
                        this.player.contactObject = this.mapMechanisms[index];
                     }

                     this.player.collideWall(this.mapMechanisms[index].getX(), this.mapMechanisms[index].getY(), this.mapMechanisms[index].getWidth(), this.mapMechanisms[index].getHeight(), this.mapMechanisms[index].getParam());
                     break;
                  case 9:
                     if (this.player.contactObject == null) {
                        this.player.contactObject = this.mapMechanisms[index];
                     }

                     this.player.collideWall(this.mapMechanisms[index].getX(), this.mapMechanisms[index].getY(), this.mapMechanisms[index].getWidth(), this.mapMechanisms[index].getHeight(), this.mapMechanisms[index].getParam());
                     break;
                  case 10:
                  case 13:
                     break;
                  case 11:
                  // Type 11 and any unlisted type damage an unlocked player.
                  default:
                     if (this.player.lockState == 0) {
                        this.playerActor.onHit(this.mapMechanisms[index].damage);
                     }
                     break;
                  case 12:
                     if (this.playerActor.lockState != 0 || this.mapMechanisms[index].getSubType() == 12 || this.mapMechanisms[index].getSubType() == 14) {
                        if (!this.playerSnapped && this.mapMechanisms[index].getSubType() == 12) {
                           // Per state, bodySizes keeps a pair of bytes for each picture row,
                           // and this reads the second byte. For example, state 5 reads index 11.
                           byte offset = ResourceLoader.bodySizes[this.player.picture][1 + (this.player.actionState << 1)];
                           if (this.playerActor.actionState == 4) {
                              this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + offset;
                           } else if (this.playerActor.actionState == 5 || this.playerActor.actionState == 12) {
                              this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + offset + 3;
                           }

                           if (this.playerActor.actionState == 4 || this.playerActor.actionState == 5 || this.playerActor.actionState == 12 || this.playerActor.actionState == 21) {
                              // Set once the position has been snapped, so the following frames do
                              // not snap the player again.
                              this.playerSnapped = true;
                           }
                        } else if (this.mapMechanisms[index].getSubType() == 14) {
                           gameState = 0;
                           this.setStage((byte)0, (byte)15);
                        }
                     } else {
                        this.playerActor.onHit(this.mapMechanisms[index].damage);
                     }
                     break;
                  case 14:
                     // With flags 0 the player is tied to the previous object in the list instead,
                     // which assumes neighbouring entries belong together.
                     if (this.player.flags == 1) {
                        if (this.player.contactObject == null) {
                           this.player.contactObject = this.mapMechanisms[index];
                        }
                     } else if (this.player.flags == 0 && index > 0) {
                        this.player.contactObject = this.mapMechanisms[index - 1];
                     }

                     if (gameState == 0) {
                        this.player.collideTop(this.mapMechanisms[index].getX(), this.mapMechanisms[index].getY(), this.mapMechanisms[index].getWidth(), this.mapMechanisms[index].getHeight(), this.mapMechanisms[index].getParam());
                     } else {
                        this.player.collideCeiling(this.mapMechanisms[index].getX(), this.mapMechanisms[index].getY(), this.mapMechanisms[index].getWidth(), this.mapMechanisms[index].getHeight(), this.mapMechanisms[index].getParam());
                     }

                     if (this.player.lockState == 0) {
                        this.playerActor.onHit(this.mapMechanisms[index].damage);
                     }
                     break;
                  case 15:
                     this.player.contactObject = this.mapMechanisms[index];
                     // A param of 45 or more selects directions 2 and 3, and facing selects the
                     // side within each pair.
                     if (this.mapMechanisms[index].getParam() >= 45) {
                        if (this.playerActor.getFacing((byte)0) == 0) {
                           this.pushDir = 2;
                        } else {
                           this.pushDir = 3;
                        }
                     } else if (this.playerActor.getFacing((byte)0) == 1) {
                        this.pushDir = 0;
                     } else {
                        this.pushDir = 1;
                     }

                     byte offset = ResourceLoader.bodySizes[this.player.picture][1 + (this.player.actionState << 1)];
                     int distance = 0;
                     // The player is placed on a 45-degree line across the object's box. For
                     // example, with an object at (100, 200) and the player at x 110, direction 0
                     // gives y = 200 + 10 + offset.
                     switch(this.pushDir) {
                     case 0:
                        distance = this.playerActor.posX - this.mapMechanisms[index].getX();
                        this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + distance + offset;
                        break;
                     case 1:
                        distance = this.mapMechanisms[index].getX() + this.mapMechanisms[index].getWidth() - this.playerActor.posX;
                        this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + this.mapMechanisms[index].getHeight() - distance + offset;
                        break;
                     case 2:
                        distance = this.mapMechanisms[index].getX() + this.mapMechanisms[index].getWidth() - this.playerActor.posX;
                        this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + distance + offset;
                        break;
                     case 3:
                        distance = this.playerActor.posX - this.mapMechanisms[index].getX();
                        this.playerActor.prevY = this.playerActor.posY = this.mapMechanisms[index].getY() + this.mapMechanisms[index].getHeight() - distance + offset;
                     }

                     if (this.playerActor.actionState == 4 || this.playerActor.actionState == 5 || this.playerActor.actionState == 12 || this.playerActor.actionState == 1) {
                        this.playerActor.setState((byte)48);
                        // Only direction 0 moves right. The other three directions all move left.
                        this.playerActor.velocityX = this.pushDir == 0 ? 8 : -8;
                        this.playerSnapped = true;
                     }
                     break;
                  case 17:
                     if (this.playerActor.actorKind != 1) {
                        this.player.contactObject = this.mapMechanisms[index];
                        if (!PlayerActor.specialMoveActive && (this.playerActor.actionState == 4 || this.playerActor.actionState == 5 || this.playerActor.actionState == 12)) {
                           this.playerActor.prevX = this.playerActor.posX = this.mapMechanisms[index].getX();
                           // Stored as a byte, so this only holds mapMechanisms indices up to 127.
                           this.playerActor.barIndex = (byte)index;
                           this.playerActor.setState((byte)18);
                           this.playerActor.velocityX = 0;
                           this.playerSnapped = true;
                        }
                     }
                  }
               } else if (this.player.contactObject != null && this.player.contactObject == this.mapMechanisms[index]) {
                  this.player.contactObject = null;
               }
            }
         }
      }

   }

   public final void strikeMechanisms(int[] box) {
      int debugStep = 0;
      try {
      if (this.mapMechanisms != null) {
         debugStep = 1;

         for(int index = 0; index < this.mapMechanisms.length; ++index) {
            debugStep = 2;

            if (this.mapMechanisms[index].isEnabled()) {
               debugStep = 3;

               if (Sprite.intersects(this.mapMechanisms[index].getBounds(), box)) {
                  debugStep = 4;
                  boolean triggered = false;
                  if (this.mapMechanisms[index].getType() == 10 || this.mapMechanisms[index].getType() == 13) {
                     if (this.player.actorKind == 0) {
                        // mechanismStrikeCount is shared by all type 10 and 13 objects. Every third touch
                        // raises the touched object's level, which is capped at 4. For example,
                        // three touches take level 0 to 1 and reset the count to 0.
                        ++this.mechanismStrikeCount;
                        if (this.mapMechanisms[index].getParam() != 2) {
                           Effect.spawn(this.mapMechanisms[index].getX(), this.mapMechanisms[index].getY() + this.mapMechanisms[index].getHeight() / 4, 1, 15, 1, 0, 0, 3);
                        }

                        // A cooldown of 20 is applied on every touch.
                        this.mapMechanisms[index].setCooldown(20);
                        if (this.mechanismStrikeCount == 3) {
                           int objectLevel = this.mapMechanisms[index].getLevel();
                           ++objectLevel;
                           this.mapMechanisms[index].setLevel(objectLevel);
                           this.mechanismStrikeCount = 0;
                        }

                        if (this.mapMechanisms[index].getLevel() >= 4) {
                           this.mapMechanisms[index].setLevel(4);
                        }

                        triggered = true;
                     } else if (this.mapMechanisms[index].getLockType() == 3) {
                        for(int slot = 0; slot < this.mapItems.length; ++slot) {
                           if (this.mapItems[slot].attributes[2] == 7 && Item.stock[0] > 0) {
                              --Item.stock[0];
                              triggered = true;
                              this.mapMechanisms[index].setUnlocked(true);
                              break;
                           }
                        }
                     }
                  }

                  debugStep = 6;
                  if (triggered) {
                     this.mapMechanisms[index].setTriggered(true);
                  }
               }
            }
         }
      }} catch (Exception ex) {
         System.out.println(new StringBuffer("checkSwitch   ex = ").append(ex).append("  bug= ").append(debugStep).toString());
      }

   }

   public final boolean tryUnlock(int[] box) {
      try {
         // Any stock is enough to enter, but only stock[0] is ever used up.
         if (this.mapMechanisms != null && (Item.stock[0] > 0 || Item.stock[1] > 0 || Item.stock[2] > 0)) {
            for(int index = 0; index < this.mapMechanisms.length; ++index) {
               if (this.mapMechanisms[index].isEnabled() && Sprite.intersects(this.mapMechanisms[index].getBounds(), box)) {
                  for(int slot = 0; slot < this.mapItems.length; ++slot) {
                     if (this.mapItems[slot].attributes[2] == 7 && Item.stock[0] > 0) {
                        --Item.stock[0];
                        this.mapMechanisms[index].setUnlocked(true);
                        break;
                     }
                  }

                  // The object is triggered even when no key was used. Only the first overlapping
                  // object is handled.
                  this.mapMechanisms[index].setTriggered(true);
                  return true;
               }
            }
         }
      } catch (Exception ex) {
         System.out.println(new StringBuffer("checkSwitch   ex = ").append(ex).append("  bug= ").append(0).toString());
      }

      return false;
   }

   /**
    * Returns the first active sprite that overlaps, in array order.
    */
   public final Sprite findHit(int[] box, Sprite[] sprites) {
      if (sprites != null) {
         for(int index = 0; index < sprites.length; ++index) {
            if (sprites[index] != null && sprites[index].active && Sprite.intersects(box, sprites[index].getBounds())) {
               return sprites[index];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public final Effect findEffect(int[] box, int kind) {
      for(int index = 0; index < this.effects.length; ++index) {
         if (this.effects[index] != null && this.effects[index].active && this.effects[index].kind == kind && Sprite.intersects(box, this.effects[index].getBounds())) {
            return this.effects[index];
         }
      }

      return null;
   }

   public final Bonus findTrigger(int[] box) {
      if (this.decorLayers != null) {
         for(int index = 0; index < this.decorLayers.length; ++index) {
            int[] bounds;
            if (this.decorLayers[index] != null && (bounds = this.decorLayers[index].getBounds()) != null && this.decorLayers[index].layersReportable && Sprite.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], box)) {
               return this.decorLayers[index];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public final void dropItem(int x, int y, byte kind) {
      // Screen mode 16 turns item use off, and kind -1 is a no-op. Kind 1 activates with mode 2
      // and the other kinds with mode 1. Nothing happens when the blocks pool has no free slot.
      if (this.screenMode != 16) {
         if (kind != -1) {
            Item item;
            if ((item = (Item)this.findFreeActor(this.droppedItems)) != null && kind != 1) {
               item.activate(x, y, kind, 1);
            } else if (kind == 1 && item != null) {
               item.activate(x, y, kind, 2);
            }
         }

      }
   }


   public final void activateEntry(int kind, int index) {
      if (index != -1) {
         switch(kind) {
         case 0:
            this.mapMechanisms[index].setTriggered(!this.mapMechanisms[index].isTriggered());
            // These three fields keep the x, the bottom edge and the bounds of the object that was
            // last activated.
            this.panTargetX = this.mapMechanisms[index].getX();
            this.panTargetY = this.mapMechanisms[index].getY() + this.mapMechanisms[index].getHeight();
            this.panTargetBounds = this.mapMechanisms[index].getBounds();
            break;
         case 1:
            // This only unlocks the layer and never locks it again.
            if (this.decorLayers[index].locked) {
               this.decorLayers[index].locked = !this.decorLayers[index].locked;
            }

            this.panTargetX = this.decorLayers[index].posX;
            this.panTargetY = this.decorLayers[index].posY + this.decorLayers[index].height;
            this.panTargetBounds = this.decorLayers[index].getBounds();
            break;
         case 2:
            Bonus door;
            (door = this.doors[index]).switchState = (byte)(door.switchState == 0 ? 1 : 0);
            break;
         case 3:
         case 6:
         case 12:
         case 13:
            System.out.println(new StringBuffer("           autoId  = ").append(index).toString());
            this.mapMechanisms[index].setActivated(true);
            break;
         case 5:
            this.mapMechanisms[index].setMoveMode(5);
            break;
         case 7:
            this.mapMechanisms[index].setMoveMode(1);
            break;
         case 8:
            this.mapMechanisms[index].setActivated(true);
            this.panTargetX = this.mapMechanisms[index].getX();
            this.panTargetY = this.mapMechanisms[index].getY() + this.mapMechanisms[index].getHeight();
            this.panTargetBounds = this.mapMechanisms[index].getBounds();
            break;
         case 9:
            // The index packs the first object in its high bits and the last in its low four bits.
            int first = index >> 4;
            int last = index & 15;
            int current = first;

            // For example, index 0x35 covers objects 3 to 5 and moves them down by 300, 400 and
            // 500.
            for(int end = last; current <= end; ++current) {
               this.mapMechanisms[current].setY(this.mapMechanisms[current].getY() + current * 100);
            }
            break;
         case 10:
            // The state cycles from stateRange[0] up to stateRange[1] and then wraps back.
            if (this.decorLayers[index].state >= this.decorLayers[index].stateRange[1]) {
               this.decorLayers[index].state = this.decorLayers[index].stateRange[0];
            } else {
               ++this.decorLayers[index].state;
            }
            break;
         case 11:
            this.mapMechanisms[index].setActivated(true);
            break;
         }
      }

   }

   public final void clearEnemyBullets() {
      for(int index = 0; index < this.enemyBullets.length; ++index) {
         this.enemyBullets[index].active = false;
      }

   }

   public final void run() {
      // A frame budget of 50 ms gives about 20 frames per second.
      int frameTime = 50;

      try {
         while(!this.quitRequested) {
            long startTime = System.currentTimeMillis();
            // keyHeld starts true, so the first frame is always drawn. Once it is cleared, frames
            // are only drawn while alwaysRepaint is set or keyHeld is set again.
            if (this.keyHeld || this.alwaysRepaint) {

               this.dispatchAction();

               this.updateState();

               this.repaint();

               // The paint is forced to finish before the frame timing is measured.
               this.serviceRepaints();

               Thread.yield();
               this.keyHeld = false;
            }

            long elapsed;
            // The rest of the budget is slept off. For example, 30 ms of work sleeps 20 ms. A
            // frame that overruns still sleeps 1 ms so that other threads get to run.
            if ((elapsed = System.currentTimeMillis() - startTime) < (long)frameTime) {
               Thread.sleep((long)frameTime - elapsed);
            } else {
               Thread.sleep(1L);
            }
         }
      } catch (InterruptedException ex) {
         System.out.println(new StringBuffer("run error = ").append(ex).toString());
      }

      // The midlet is ended both when quitRequested stops the loop and when the thread is interrupted.
      Twin.instance.destroyApp(true);
   }
}
