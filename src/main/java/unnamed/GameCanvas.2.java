package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * A full-screen MIDP canvas that is also the Runnable for its own game thread, which the
 * constructor starts.
 */
public final class GameCanvas extends Canvas implements Runnable {
   public static int currentScene;
   public short screenWidth;
   public short screenHeight;
   private static Font hudFont;
   /**
    * Static and set by the constructor, so it refers to the most recently constructed canvas.
    */
   public static GameCanvas instance;
   public ImageDraw menuPanel;
   public EventQueue eventQueue;
   public BattleScreen battleScreen;
   public ResourceLoader soundPlayer;
   public AudioManager audioManager;
   public UpgradeScreen spriteSheet;
   public int menuRow;
   public int scrollOffset;
   public boolean dialogOpen2;
   public int dialogLine;
   public String[] dialogLines;
   public String[] armamentNames;
   public int[][] armamentRects;
   public int[] itemPrices;
   public int dodgeChance;
   public int comboCount;
   public byte[] bgScrollTable;
   public int scrollStep;
   public byte[] itemCounts;
   public int bufferPos;
   public boolean flashDone;
   public short[] damageTable;
   public short[] animFrames2;
   public short baseHp;
   public short[] expNeeded;
   public String[] helpLines;
   public String[] exitPrompt;
   public byte[] animOffsets;
   public boolean active;
   public short[] monsterHp;
   public byte monsterCount;
   public boolean isJumping;
   public boolean cooldownWarning;
   public boolean fireUnusableWarning;
   public String[] trapHints;
   public int[] mechanismRect;
   public int[] exitRect;
   public boolean isNight;
   public boolean isFading;
   public byte orbMessageIndex;
   public String[] orbMessages;
   private int stateCD;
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
   private int skillSlotCount;
   public String[] aboutLines;
   private final byte[] expOffsets;
   private final short[][] actorRects;
   private final short[][] animFrames3;
   public short bgScroll;
   public byte mapBgm;
   public byte bgmIndex;
   public int panelTop;
   public int panelOffset;
   public int panelFadeTimer;
   public boolean bossActive;
   public boolean hasDirection;
   public int panelFadeStep;

   public GameCanvas() {
      byte[] keyPair = {19, 20};
      menuRow = 0;
      scrollOffset = 0;
      dialogOpen2 = false;
      dialogLine = 0;
      dialogLines = new String[]{"\u4f5c\u7528 : \u56de\u884030%", "\u4f5c\u7528 : \u56de\u84dd30%",
            "\u4f5c\u7528 : \u56de\u8840100%", "\u4f5c\u7528 : \u56de\u84dd100%"};
      armamentNames = new String[]{"\u5c0f\u8840\u74f6", "\u5c0f\u9b54\u6cd5", "\u5927\u8840\u74f6", "\u5927\u9b54\u6cd5"};
      // Each rect is x, y, width, height in one sheet. The second starts at 38 = 28 + 10, and the
      // fourth at 14 = 0 + 14. dialogLines, armamentNames, armamentRects, itemPrices and
      // itemCounts all share indices 0 to 3.
      armamentRects = new int[][]{{28, 4, 10, 12}, {38, 4, 10, 12}, {0, 0, 14, 16}, {14, 0, 14, 16}};
      itemPrices = new int[]{30, 30, 100, 100};
      dodgeChance = 160;
      comboCount = 110;
      bgScrollTable = new byte[]{0, 10, 20, 27, 30, 30, 27, 20, 10, 0, 0, 3, 5, 3, 0, 1, 0};
      scrollStep = 0;
      itemCounts = new byte[4];
      bufferPos = 1;
      flashDone = true;
      damageTable = new short[]{70, 250};
      animFrames2 = new short[]{0, 15, 0, 10, 0, 5, 0, 3, 0, 2, 0, 1, 0};
      baseHp = 125;
      // x, y pairs of a 7 x 2 grid of 31-pixel tiles
      expNeeded = new short[]{0, 0, 31, 0, 62, 0, 93, 0, 124, 0, 155, 0, 186, 0,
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
      active = false;
      byte[] stepPattern = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
      // Room for 100 values. monsterCount is a byte, so it can reach 127, but it must stay at or
      // below 100 to index this array.
      monsterHp = new short[100];
      monsterCount = 0;
      isJumping = false;
      cooldownWarning = false;
      fireUnusableWarning = false;
      trapHints = new String[]{"\u591a\u6b21\u7684\u51fb\u6253\u673a\u5173", "\u6fc0\u6d3b\u79fb\u52a8\u5e73\u53f0.", "",
            "\u4e00\u76f4\u53f3\u884c,\u4f1a\u51fa", "\u73b05\u952e\u63d0\u793a,\u63095", "\u952e\u51fa\u57ce"};
      mechanismRect = new int[]{742, 281, 106, 109};
      exitRect = new int[]{173, 224, 73, 76};
      isNight = false;
      isFading = false;
      orbMessageIndex = 0;
      orbMessages = new String[]{"\u83b7\u5f97\u5929\u7075\u73e0", "\u83b7\u5f97\u5730\u715e\u73e0",
            "\u83b7\u5f97\u4eba\u8109\u73e0"};
      stateCD = 0;
      flashCount = 0;
      activeNpc = 0;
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
      hintIds = new byte[12];
      coinValues = new short[]{50, 30, 60, 80, 40, 90, 120, 140, 60, 90, 70};
      infoLabels = new String[]{"\u72b6\u6001:", "\u6210\u5c31:", "\u63cf\u8ff0"};
      infoPage = 0;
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
      cycleActive = false;
      autoUseLabels = new String[]{"10%", "20%", "30%", "\u4e0d"};
      // Six entries each, one per skillInfo row.
      skillLevels = new byte[6];
      equipBonus = new int[6];
      skillInfo = new String[][]{{"\u795d\u798f", "\u589e\u52a0\u9632\u5fa1\u529b"},
            {"\u6bd2\u5492", "\u964d\u4f4e\u654c\u4eba\u9632\u5fa1\u529b"},
            {"\u4ed9\u672f", "\u589e\u52a0\u9b54\u6cd5\u6062\u590d\u503c"},
            {"\u7cbe\u901a", "\u589e\u52a0\u6280\u80fd\u653b\u51fb\u529b"},
            {"\u6d3b\u529b", "\u4f7f\u8840\u503c\u56de\u590d\u589e\u52a0"},
            {"\u5143\u795e", "\u589e\u52a0\u4eba\u7269\u751f\u547d\u4e0a\u9650"}};
      // Eight 38 x 22 cells, two per row, at x 0 and 38 and y 0, 22, 44 and 66.
      skillIconRects = new int[][]{{0, 0, 38, 22}, {38, 0, 38, 22}, {0, 22, 38, 22}, {38, 22, 38, 22},
            {0, 44, 38, 22}, {38, 44, 38, 22}, {0, 66, 38, 22}, {38, 66, 38, 22}};
      // Seven positions, matching skillSlotCount below rather than the six skills.
      skillPositions = new int[][]{{164, 95}, {164, 135}, {74, 189}, {164, 189}, {74, 228}, {164, 227}, {36, 263}};
      rankTitles = new String[]{"\u5251\u5ba2", "\u5251\u4fa0", "\u5251\u75f4", "\u5251\u5974", "\u5251\u5723"};
      skillSlotCount = 7;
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
      expOffsets = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
            33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
      // Each row is a run of four-value groups, one to three per row, so every row length is a
      // multiple of four. In every group the first two values are equal.
      actorRects = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91},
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
      animFrames3 = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46},
            {0, 0, 46, 46}, {0, 0, 44, 44}, {0, 0, 48, 72}, {0, 0, 51, 60}};
      int[] titleColors = {16763904, 16764159, 16764108};
      bgScroll = 0;
      mapBgm = 0;
      byte[] pairIndices = {0, 0, 1, 1, 2, 2};
      bgmIndex = 0;
      panelTop = 160;
      panelOffset = 0;
      panelFadeTimer = 0;
      int[][] panelOffsets = {{0, 0}, {60, 0}, {40, 20}, {100, 20}, {20, 20}};
      bossActive = false;
      hasDirection = false;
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
      soundPlayer = new ResourceLoader();
      menuPanel = new ImageDraw();
      spriteSheet = new UpgradeScreen();
      eventQueue = new EventQueue(this);
      audioManager = new AudioManager(this);
      battleScreen = new BattleScreen(this);
      Sprite.bind(instance, menuPanel, soundPlayer);
      // The arguments are the MIDP constants for the system face, plain style and small size.
      hudFont = Font.getFont(0, 0, 8);
      hudFont.stringWidth("\u5218");
      hudFont.getHeight();
      // Stored as short, which holds any width or height up to 32767.
      screenWidth = (short) getWidth();
      screenHeight = (short) getHeight();
      currentScene = 0;
      setState((byte) 0, (byte) 0);
      // Scene and state are set before the thread starts, so the first pass of run sees scene 0.
      // The sound setup that follows runs at the same time as that loop.
      new Thread(this).start();
      soundPlayer.init();
      soundPlayer.loadDrawActorData(true);
      soundPlayer.loadOtherData(true);
   }
}
