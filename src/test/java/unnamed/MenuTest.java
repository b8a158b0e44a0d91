package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2-4, 6-8 and 10: the main menu and its screens, in one running game (memory RMS, empty at
 * the start), in name order: the "no save" branch of Continue runs before anything is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
	private static final int KEY_1 = 49;

	/** Moves the main-menu cursor (4/6) to the entry and opens it (LSK), waiting for the screen. */
	private static void openEntry(int entry, int screen) throws Exception {
		if (appState() != 3) {
			toMainMenu();
		}
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		while (num(canvas, "pageIndex") != entry) {
			int at = num(canvas, "pageIndex");
			pressUntil("the cursor to move", RIGHT, () -> num(canvas, "pageIndex") != at);
		}
		pressUntil("screen " + screen, LSK, () -> appState() == 18 || appState() == screen || (Boolean) get(canvas, "confirmPending"));
		if (!(Boolean) get(canvas, "confirmPending")) {
			waitFor("screen " + screen, 5000, () -> appState() == screen);
		}
	}

	private static void back() throws Exception {
		pressUntil("the main menu", RSK, () -> appState() == 18 || appState() == 3);
		waitFor("the main menu", 5000, () -> appState() == 3);
	}

	/** New game from the menu (keys of job 3): yes to the overwrite question, story skipped. */
	private static void enterPlay() throws Exception {
		openEntry(0, 10);
		if ((Boolean) get(canvas, "confirmPending")) {
			pressUntil("the story text", LSK, () -> appState() == 18 || appState() == 10);
		}
		waitFor("the story text", 5000, () -> appState() == 10);
		pressUntil("the loading screen", RSK, () -> appState() != 10);
		waitFor("play", 60000, () -> inPlay());
	}

	/** Play → system menu (LSK) → entry n (1/2 move, LSK open). */
	private static void systemMenuEntry(int n) throws Exception {
		pressUntil("the system menu", LSK, () -> mode() == 7);
		while (num(canvas, "selectedIndex") != n) {
			int at = num(canvas, "selectedIndex");
			pressUntil("the cursor to move", DOWN, () -> num(canvas, "selectedIndex") != at);
		}
		pressUntil("system menu entry " + n, LSK, () -> num(canvas, "systemMenuPage") == n || mode() == 31);
	}

	/** Play → system menu entry 3 → yes (keys of job 18): saves and shows the main menu. */
	private static void saveAndQuitToMenu() throws Exception {
		systemMenuEntry(3);
		pressUntil("the main menu", LSK, () -> appState() == 18 || appState() == 3);
		waitFor("the main menu", 5000, () -> appState() == 3);
	}

	private static boolean soundOn() throws Exception {
		return (Boolean) get(canvas, "musicOn");
	}

	private static int musicState() throws Exception {
		return ((Player) get(cls("ResourceLoader"), "musicPlayer")).getState();
	}

	@Test
	public void a_mainMenuCursorWrapsOverSevenEntries() throws Exception {
		toMainMenu();
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		for (int i = 1; i <= 7; i++) {
			int at = num(canvas, "pageIndex");
			pressUntil("the cursor to move", RIGHT, () -> num(canvas, "pageIndex") != at);
			assertEquals(i % 7, num(canvas, "pageIndex"));
		}
		pressUntil("the cursor to move", LEFT, () -> num(canvas, "pageIndex") != 0);
		assertEquals(6, num(canvas, "pageIndex"));
		assertEquals(3, appState());
		// 5 opens an entry as LSK does (the others are opened in the tests of their jobs).
		pressUntil("the exit question", FIRE, () -> appState() == 18 || appState() == 8);
		waitFor("the exit question", 5000, () -> appState() == 8);
		back();
	}

	/** Rule: Continue with an empty RMS shows the "no save" screen and starts no map. */
	@Test
	public void b_continueWithoutSaveShowsNoticeOnly() throws Exception {
		openEntry(1, 4);
		Thread.sleep(500);
		assertEquals(4, appState());
		assertFalse((Boolean) get(canvas, "continuingSave"));
		assertEquals(0, map());
		back();
	}

	@Test
	public void c_aboutTurnsPagesAndGoesBack() throws Exception {
		openEntry(5, 7);
		assertEquals(0, num(canvas, "pageIndex"));
		pressUntil("page 2", RIGHT, () -> num(canvas, "pageIndex") == 1);
		pressUntil("page 1 again", RIGHT, () -> num(canvas, "pageIndex") == 0);
		back();
	}

	@Test
	public void d_helpInMenuAndInSystemMenu() throws Exception {
		openEntry(4, 6);
		assertEquals(0, num(canvas, "pageIndex"));
		pressUntil("page 2", RIGHT, () -> num(canvas, "pageIndex") == 1);
		pressUntil("page 1", LEFT, () -> num(canvas, "pageIndex") == 0);
		pressUntil("the last page", LEFT, () -> num(canvas, "pageIndex") == 3);
		back();

		enterPlay();
		systemMenuEntry(2);
		assertEquals(0, num(canvas, "tabIndex"));
		pressUntil("page 2", RIGHT, () -> num(canvas, "tabIndex") == 1);
		pressUntil("page 1", LEFT, () -> num(canvas, "tabIndex") == 0);
		pressUntil("the last page", LEFT, () -> num(canvas, "tabIndex") == 3);
		pressUntil("the system menu list", RSK, () -> num(canvas, "systemMenuPage") == 4);
		assertEquals(7, mode());
		saveAndQuitToMenu();
	}

	@Test
	public void e_soundOnOffInMenuAndInSystemMenu() throws Exception {
		openEntry(3, 5);
		assertEquals(1, num(canvas, "selectedIndex"));
		assertFalse(soundOn());
		pressUntil("music on", UP, () -> soundOn());
		assertEquals(Player.STARTED, musicState());
		pressUntil("music off", DOWN, () -> !soundOn());
		assertTrue(musicState() != Player.STARTED);
		back();

		enterPlay();
		systemMenuEntry(1);
		assertEquals(1, num(canvas, "musicCursor"));
		pressUntil("music on", UP, () -> soundOn());
		assertEquals(Player.STARTED, musicState());
		pressUntil("music off", DOWN, () -> !soundOn());
		assertTrue(musicState() != Player.STARTED);
		pressUntil("music on", UP, () -> soundOn());
		pressUntil("the system menu list", RSK, () -> num(canvas, "systemMenuPage") == 4);
		pressUntil("play", RSK, () -> mode() == 0);
	}

	/** Paused in the system menu with music on (set up by e_): any key brings back both. */
	@Test
	public void f_pauseAndResume() throws Exception {
		pressUntil("the system menu", LSK, () -> mode() == 7);
		call(canvas, "hideNotify");
		assertEquals(16, appState());
		assertTrue(musicState() != Player.STARTED);
		pressUntil("the game again", KEY_1, () -> loaded());
		assertEquals(7, mode());
		assertEquals(Player.STARTED, musicState());
		pressUntil("play", RSK, () -> mode() == 0);
	}

	/** Job 4: a game only autosaved by a map load (job 37), then left at game over, resumes on that map. */
	@Test
	public void g_continueResumesAutosavedGame() throws Exception {
		MapObjectTest.deleteStores("saveScene", "savePoint", "savePer");
		Object saved = get(canvas, "playerActor");
		// Gold earned in play (jobs 30/34) as a mark of the saved record.
		set(((Object[]) get(saved, "properties"))[6], "value", 777);
		StageTest.loadMap(4);
		saved = get(canvas, "playerActor");
		int x = num(saved, "posX");
		call(saved, "onHit", 9999);
		waitFor("the game-over panel", 10000, () -> mode() == 2);
		back();
		// As after a relaunch, where the logo sets the map to 0.
		set(cls("GameCanvas"), "gameState", 0);
		openEntry(1, 15);
		waitFor("play", 60000, () -> inPlay());
		Object loaded = get(canvas, "playerActor");
		assertNotSame(saved, loaded);
		assertEquals(4, map());
		assertEquals(777, call(loaded, "getPropValue", 6));
		assertEquals(x, num(loaded, "posX"));
	}

	/** Job 3 over a save: the question (RSK keeps the save, LSK goes on), then a fresh game. */
	@Test
	public void h_newGameOverSaveAsksThenStartsPrologue() throws Exception {
		saveAndQuitToMenu();
		// A played game (blade levelled by job 24's keys, mission 1 cleared by job 34's) to be reset.
		((byte[]) get(cls("PlayerActor"), "weaponLevels"))[0] = 3;
		int[] subWeaponPoints = (int[]) get(canvas, "subWeaponProgress"); // souls spent on leaving town (job 23)
		subWeaponPoints[0] = 40;
		byte[] missions = (byte[]) get(cls("BattleScreen"), "stageStates");
		missions[1] = 1;
		missions[2] = 0;
		set(cls("BattleScreen"), "reachedStage", 2);
		Object old = get(canvas, "playerActor");
		openEntry(0, 10);
		assertEquals(3, appState());
		pressUntil("no to the question", RSK, () -> !(Boolean) get(canvas, "confirmPending"));
		assertEquals(3, appState());
		pressUntil("the question", LSK, () -> (Boolean) get(canvas, "confirmPending"));
		pressUntil("the story text", LSK, () -> appState() == 18 || appState() == 10);
		waitFor("the story text", 5000, () -> appState() == 10);
		assertNotSame(old, get(canvas, "playerActor"));
		assertEquals(1, ((byte[]) get(cls("PlayerActor"), "weaponLevels"))[0]);
		assertEquals(0, subWeaponPoints[0]);
		assertEquals(1, num(cls("BattleScreen"), "reachedStage"));
		assertEquals(0, missions[1]);
		assertEquals(-1, missions[2]);
		pressUntil("the loading screen", RSK, () -> appState() == 15);
		waitFor("play", 60000, () -> inPlay());
		assertEquals(1, map());
	}
}
