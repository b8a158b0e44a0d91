package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 33 (bosses), 36 (cut-scenes and notices; more scenes and the credits are in MissionTest) and the chase stage, map 55, on the
 * generated maps (tools/make_res.py: a boss at x 608 on each boss map).
 */
public class StageTest extends GameHarness {
	/** Into play once through the keys (New game, story skipped, prologue); later calls find the game in play. */
	static void toPlay() throws Exception {
		if (appState() == 9) {
			return;
		}
		if (appState() != 3) {
			toMainMenu();
		}
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		press(LSK);
		if ((Boolean) get(canvas, "confirmPending")) {
			press(LSK); // yes, overwrite the save
		}
		waitFor("the story text", 10000, () -> appState() == 10);
		press(RSK);
		waitFor("the prologue", 30000, () -> inPlay() && map() == 1);
	}

	/** Loads a map the way the game does (gameState, then setStage(0, 15)); departing from town is job 23's test. */
	static void loadMap(int m) throws Exception {
		startMap(m);
		waitFor("map " + m, 30000, () -> inPlay() && map() == m);
		Thread.sleep(300);
	}

	static void startMap(int m) throws Exception {
		set(cls("GameCanvas"), "gameState", m);
		call(canvas, "setStage", 0, 15);
	}

	/** Mission s picked on the board (job 22) as the newest one. */
	static void mission(int s) throws Exception {
		Class<?> bs = cls("BattleScreen");
		set(bs, "stage", s);
		set(bs, "reachedStage", s);
		((byte[]) get(bs, "stageStates"))[s] = 0;
	}

	static Object player() throws Exception {
		return get(canvas, "playerActor");
	}

	static Object prop(Object actor, int i) throws Exception {
		return ((Object[]) get(actor, "properties"))[i];
	}

	static int value(Object actor, int i) throws Exception {
		return num(prop(actor, i), "value");
	}

	@Test
	public void bossComesChargesFallsToMeleeDropsAndEndsTheBattle() throws Exception {
		toPlay();
		mission(2);
		loadMap(10);
		Object boss = ((Object[]) get(canvas, "actors"))[0];
		assertTrue(cls("Boss").isInstance(boss));
		assertTrue("boss stage: HP bars shown", (Boolean) call(cls("GameCanvas"), "isBossMap"));
		int max = num(prop(boss, 0), "max");
		assertEquals(max, value(boss, 0));
		// Its script walks it up to the player (step 57) and charges (state 13).
		waitFor("the boss to come", 15000, () -> num(boss, "actionState") == 13);
		int hp = value(player(), 0);
		long end = System.currentTimeMillis() + 90000;
		while (value(boss, 0) > 0 && System.currentTimeMillis() < end) {
			hp = Math.min(hp, value(player(), 0));
			press((Boolean) get(canvas, "paused") ? '8' : FIRE);
		}
		assertTrue("the boss struck", hp < num(prop(player(), 0), "max"));
		waitFor("the boss gone", 5000, () -> get(boss, "visible") != Boolean.TRUE);
		boolean drop = false;
		for (Object b : (Object[]) get(canvas, "droppedItems")) {
			drop |= b != null && get(b, "alive") == Boolean.TRUE;
		}
		// The result opens once the drops are taken (MissionTest), at once if one fell on the player.
		assertTrue("its drop lies on the floor", drop || mode() == 15);
	}

	/**
	 * Map m, loaded as an exit loads it (in the game's frame), opens with its own scene (job 36): steps in mode
	 * 4, dialog n in mode 5 (job 21's scripted dialog: 5 pages it), then play.
	 */
	static void scene(int m, int n) throws Exception {
		set(cls("GameCanvas"), "gameState", m);
		set(canvas, "pendingMap", m);
		waitFor("the scene of map " + m, 30000, () -> loaded() && map() == m && mode() == 4);
		waitFor("its dialog", 5000, () -> mode() == 5);
		String text = "Text " + n;
		assertEquals(text, get(canvas, "dialogText"));
		waitFor("the text typed", 5000, () -> num(canvas, "stateTimer") == text.length());
		pressUntil("the script going on", FIRE, () -> mode() == 4);
		waitFor("play again", 10000, () -> mode() == 0 && num(canvas, "currentAnim") == -1);
	}

	@Test
	public void scenesPlayChapterCardClosesLevelUpRaisesLevel() throws Exception {
		toPlay();
		// The scenes the maps start on arrival (tools/make_res.py: personGridA rows 0..5, each with the dialog
		// of its number); the prologue's walks the player from the entry point, x 800, to 760.
		scene(1, 1);
		assertEquals("the scripted walk", 760, num(player(), "posX"));
		scene(2, 2); // the town's and the boss and escort maps' scenes play in MissionTest
		// Experience for level 2 (pickups are job 30's test): the notice (mode 23) raises the level.
		Object p = player();
		int hpMax = num(prop(p, 0), "max"), points = num(cls("PlayerActor"), "bonusPoints");
		set(prop(p, 5), "value", 100);
		waitFor("the level-up notice", 5000, () -> mode() == 23);
		assertEquals(2, value(p, 7));
		assertEquals(hpMax + 20, value(p, 0));
		assertEquals(points + 2, num(cls("PlayerActor"), "bonusPoints"));
		waitFor("play again", 5000, () -> mode() == 0);
		// Map 6 opens chapter 1: its card (mode 11) shows on arrival with the pictures it draws; RSK closes it.
		startMap(6);
		waitFor("the chapter card", 30000, () -> loaded() && map() == 6 && mode() == 11);
		assertEquals(1, num(cls("BattleScreen"), "statusPage"));
		Object[] images = (Object[]) get(canvas, "tileImages");
		assertTrue(images[0] != null && images[5] != null && images[10] != null);
		press(RSK);
		assertEquals(0, mode());
	}

	@Test
	public void chaseStageScrollsAndCarriesThePlayer() throws Exception {
		toPlay();
		loadMap(55);
		int x = num(player(), "posX"), cam = num(canvas, "cameraX");
		Thread.sleep(2000);
		assertTrue("the camera scrolls on its own", num(canvas, "cameraX") > cam + 40);
		assertTrue("the player runs with it, ahead of the left edge", num(player(), "posX") > x + 40
				&& num(player(), "posX") - 16 > num(canvas, "cameraX"));
		int lead = num(player(), "posX") - num(canvas, "cameraX");
		hold(RIGHT, 1000);
		assertTrue("6 runs ahead of the edge", num(player(), "posX") - num(canvas, "cameraX") > lead + 20);
	}
}
