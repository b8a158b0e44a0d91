package unnamed;

/** Mission progress: the board of 12 missions, the mission being played, its counters and time, and the step to its result. */
public final class BattleScreen {

    public static final int missionCount = 12;
    // Indexed by mission number: -1 locked, 0 open, 1 cleared.
    public static byte[] stageStates = {0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    // Town scene script for each number of cleared missions; -1 plays none (one before the first).
    public static byte[] areaAnims = {0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int stage;
    public static int reachedStage = 1;
    public static int missionsCleared;
    public static int playTime;
    public static int elapsedTenths;
    public static int hitCount;
    public static int killCount;
    public static int herbCount;
    public static int boxCount;
    public static int granaryCount;
    public static int candleHp = 10;
    public static boolean exitTriggered;
    public static boolean battleOver;
    public static byte statusPage;
    private final GameCanvas game;

    public BattleScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * Runs once a frame in play. The next mission opens once the newest one is cleared. Out of
     * town a mission ends when its last exit is reached, its boss falls and the player has picked
     * up what it dropped, mission 1 has its four leaders on map 6 or mission 4 its three herbs;
     * the result screen (mode 15) then shows the time in tenths of a second. The last mission
     * ends in the credits (mode 1, then the main menu).
     */
    public final void tick() {
        if (stageStates[reachedStage] == 1 && reachedStage < missionCount) {
            stageStates[++reachedStage] = 0;
        }
        if (GameCanvas.gameState == 0) {
            return;
        }
        if (battleOver) {
            // The result waits on this map (a map load clears battleResult) for the drops.
            battleOver = false;
            game.battleResult = 1;
        }
        for (int i = 0; i < game.droppedItems.length; i++) {
            if (game.battleResult == 1 && game.droppedItems[i].alive) {
                return;
            }
        }
        if (exitTriggered || game.battleResult == 1 || (stage == 1 && GameCanvas.gameState == 6 && killCount >= 4) || (stage == 4 && herbCount >= 3)) {
            exitTriggered = false;
            game.battleResult = 0;
            elapsedTenths = playTime / 2;
            game.setMode((byte) (stage == missionCount ? 1 : 15));
        }
    }
}
