package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * This canvas also implements Runnable. Many of its fields are static, so their values are shared
 * by every instance and outlive any one canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private byte mode = 4;
	private byte menuState = 5;
	public static int currentScene;
	public static int blinkTimer;
	public static int lastKey;
	public static byte difficulty;
	public int curPageTimer;
	private int[] hitBox = new int[4];
	/**
	 * This is ten rows of three ints each.
	 */
	public int[][] actionTable = new int[10][3];
	public int playerLevel;
	private int savedMenuItem;
	public int frameCount;
	private int cameraBaseX;
	public int targetX;
	public int targetY;
	private int shakeTimer;
	private int fadeAlpha;
	private int counter;
	private int frameCounter;
	public int blinkFrame2;
	private int battleTimer;
	public int playerRow;
	private int rollTicks;
	public int cameraX;
	public int cameraY;
	public int scrollOffset2;
	public int pageIndex;
	public int selectedIndex;
	public int blinkCounter;
	public int activeNpcCount;
	public short[] hudValues = {80, 160, 320};
	public boolean paused;
	private short dialogId;
	/**
	 * Both start at -1 rather than the default 0.
	 */
	public short lastActionId = -1;
	public short lastTarget = -1;
	private short screenChangeCount;
	private short menuY = 320;
	private short menuStep = 2;
	private short bannerXDefault;
	/**
	 * All three banner fields start at -1 rather than the default 0. They are static, so every
	 * instance shares them.
	 */
	public static short bannerX = -1;
	public static short bannerY = -1;
	public static short bannerTimer = -1;
	public short screenWidth;
	public short screenHeight;
	public short[] frameLimits;
	public short[] collisionTiles;
	public short[] frameSizes;
	public short[] flagArray;
	public short[] itemIds;
	public byte[] bobOffsetData;
	public short[] tileMap;
	public short tileCount;
	public short battleResult;
	public short mapRows;
	public short mapCols;
	public short energy;
	public byte level;
	public byte armorType;
	public byte accessoryType;
	public String dialogText = null;
	private byte dialogIndex;
	private byte dialogPage;
	private byte demoIndex = -1;
	private byte lastAnimFrame = -1;
	private byte commandArg1;
	private byte commandArg2;
	private byte prevMode = 0;
	private byte prevState2 = 0;
	private byte bossPoolSize = 8;
	private byte chapterIndex;
	private byte lastParam;
	public static byte gameMode;
	public static byte lastMode;
	public static byte currentLevel;
	public byte[][] dialogTable;
	public byte[] animFrames;
	public byte[] enemyFlags;
	public byte[] eventFlags;
	/**
	 * This has one byte per slot, four slots.
	 */
	public byte[] keyBuffer = new byte[4];
	public boolean demoPlaying = false;
	public byte currentAnim = -1;
	public byte lastAction = -1;
	public static byte gameState = -1;
	public byte entryIndex = -1;
	public byte gameState2;
	public byte armorLevel;
	public byte appState;
	public byte lastEvent = -1;
	public byte prevState;
	public byte cameraMode;
	private boolean isBusy = false;
	public boolean cameraPanning = false;
	public boolean cameraLocked = false;
	private boolean keyHeld = true;
	public boolean alwaysRepaint = true;
	public static boolean busy = false;
	public static boolean fastLoad = false;
	public boolean isBossFight = false;
	public boolean dialogOpen = false;
	public boolean hasSavedGame = false;
	public boolean dirty;
	public boolean inputLocked = false;
	public boolean inBattle = false;
	public boolean showCandleBar;
	private static Font hudFont;
	/**
	 * Being static, this field lets any class reach the canvas without holding a reference.
	 */
	public static GameCanvas instance;
	public Actor[] actors;
	public Actor player;
	public Actor partner;
	public PlayerActor gameData;
	public Boss[] items;
	public Npc[] npcs;
	public ImageDraw menuPanel;
	public EventQueue eventQueue;
	public BattleScreen battleScreen;
	public ResourceLoader soundPlayer;
	/**
	 * These array sizes are hard caps: at most 20 spawned effects, 10 bullets and 40 effect
	 * bullets, since Java arrays cannot grow.
	 */
	public Effect[] effects = new Effect[20];
	public Bullet[] bullets = new Bullet[10];
	public Bullet[] particles = new Bullet[40];
	public Candle[] dialogBoxes;
	public Candle[] boxes;
	public Candle[] buttons;
	public Candle[] barriers;
	public int frameIndex;
	public int groundY = 118;
	public Bonus[] doors;
	public Bonus[] decorLayers;
	public Effect2[] effects2;
	/**
	 * There is room for at most 20 blocks.
	 */
	public Item[] blocks = new Item[20];
	public AudioManager audioManager;
	public UpgradeScreen spriteSheet;
	public Item[] inventory;
	public Image[] titleImages = new Image[1];
	public Image[] smallGameImages = new Image[3];
	public Image[] buttonImages = new Image[2];
	public Image[] backgroundImages = new Image[8];
	public Image[] effectImages = new Image[90];
	public Image[] itemImages = new Image[11];
	public Image[] bladeImages = new Image[5];
	public Image[] tileImages = new Image[18];
	public Image[] actImages = new Image[49];
	public Image[] arrowImages = new Image[2];
	public Image background;
	public Image[] uiImages = new Image[14];
	public Image[] uiImages2 = new Image[18];
	public Image[] bgImages = new Image[5];
	public Image[] mapImages;
	public Image[] dashImages = new Image[3];
	public Image cursorImage;
	public Image[] musicImages = new Image[2];
	public Image[] doorImages = new Image[2];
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
	public byte[] keyStates = new byte[3];
	public int[] experience = new int[3];
	public byte[] prevKeyStates = new byte[3];
	public int[] prevKeyTimes = new int[3];
	public static final String[] levelTexts;
	public static boolean gameStarted;
	public static String[] commonTexts;
	public static String currentLevelName;
	public static final short[][] levelStats;
	public int keyPressCount;
	public static boolean debugMeta;
	public boolean canMove = true;
	public boolean canAttack = false;
	private byte dialogTotal;
	private byte dialogScroll = 0;
	private byte dialogPageNo;
	private boolean dialogActive = false;
	private boolean dialogWait = false;
	public byte mapId;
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
	public static byte saveSlot;
	public static boolean saveLoaded;
	public static final short[] goldLimits;
	public short[] expNeeded;
	public String[] helpLines;
	public String[] exitPrompt;
	public byte[] animOffsets;
	public byte questIndex;
	public byte questCount;
	public boolean active;
	public static int randomSeed;
	private int[] touchX;
	public short[] monsterHp;
	public byte monsterCount;
	public int rankScore;
	public static int highScore;
	public static final byte[] waveOffsets;
	public static final byte[] bobOffsets;
	public boolean isJumping;
	public boolean cooldownWarning;
	public boolean fireUnusableWarning;
	public static int deathTimer;
	public static int fadeTimer;
	public boolean blockedExit;
	public static byte[] flagBits;
	public String[] trapHints;
	public int[] mechanismRect;
	public int[] exitRect;
	public boolean isNight;
	public boolean isFading;
	public byte orbMessageIndex;
	public String[] orbMessages;
	private int holdTicks;
	private int bgScroll2;
	private byte flashCount;
	public int activeNpc;
	public Item[] missiles;
	public String[][] missionTexts;
	public String[][] gemInfo;
	public byte[][] gemBonuses;
	public String[] abilityNames;
	public byte[] hintIds;
	public short[] coinValues;
	public String[] infoLabels;
	public int infoPage;
	public int[][] gemIconRects;
	public int[][] slotPositions;
	public int animFrame;
	public String[] recoverMessages;
	public boolean actionPending;
	public byte actionResult;
	public int[] autoUseThresholds;
	public int autoUseIndex;
	public boolean cycleActive;
	public String[] autoUseLabels;
	public byte[] skillLevels;
	public int[] equipBonus;
	public String[][] skillInfo;
	public int[][] skillIconRects;
	public int[][] skillPositions;
	public String[] rankTitles;
	public int tipIndexGc;
	public int tipTimer;
	public byte tipIndex;
	private int skillSlotCount;
	public String[] aboutLines;
	public static int gameTicks;
	private final byte[] expOffsets;
	private final short[][] actorRects;
	private final short[][] animFrames3;
	private int rollStep;
	public short bgScroll;
	public byte mapBgm;
	private static final byte[] animDurations;
	public boolean hideActors;
	public byte bgmIndex;
	public int bossX;
	public int bossY;
	public int bossHp;
	public int bossMaxHp;
	public int bossTimer;
	public int bossAttackTimer;
	public int bossMoveTimer;
	public static int[] hudIndexTable;
	public static int paletteIndex;
	public static short expStep;
	public static short bestRank;
	public static short bestStage;
	public static int bestGold;
	public static int bestExp;
	public int endTick;
	public boolean bossActive;
	public boolean hasDirection;
	public int exitCode;
	public int endState;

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
		currentLevelName = null;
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
		levelStats = layouts;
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
		goldLimits = new short[]{432, 1744};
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
		byte[] chapterStarts = {6, 17, 24, 33, 41, 49, 59};
		byte[] bonusStarts = {10, 17, 24, 41, 49, 59};
		gameTicks = 0;
		// Indices 0 to 3 stay 0 and indices 4 to 8 are 1.
		byte[] unlockFlags = new byte[9];
		unlockFlags[4] = 1;
		unlockFlags[5] = 1;
		unlockFlags[6] = 1;
		unlockFlags[7] = 1;
		unlockFlags[8] = 1;
		animDurations = unlockFlags;
		// Slot 1 stays 0, so the table reads 2, 0, 3, 4, 1. This is a permutation of 0 to 4, with
		// each index appearing exactly once.
		int[] hudOrder = new int[5];
		hudOrder[0] = 2;
		hudOrder[2] = 3;
		hudOrder[3] = 4;
		hudOrder[4] = 1;
		hudIndexTable = hudOrder;
		// This starts at -1 rather than the default 0.
		bestRank = -1;
		short[] listY = {58, 86, 114, 184, 212};
	}
}
