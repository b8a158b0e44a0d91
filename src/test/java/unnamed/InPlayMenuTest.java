package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 17-20 and 35: the system menu, save and quit, the attribute menu, the task page, game over. */
public class InPlayMenuTest extends GameHarness {

	/**
	 * Holds the key until the game has taken it: the game reads a key press once, on its next frame,
	 * and a frame can take a while when a menu loads its images.
	 */
	private static void key(int code, long ms, Check taken) throws Exception {
		call(canvas, "keyPressed", code);
		try {
			waitFor("the game to take key " + code, ms, taken);
		} finally {
			call(canvas, "keyReleased", code);
			Thread.sleep(60);
		}
	}

	private static void key(int code, Check taken) throws Exception {
		key(code, 5000, taken);
	}

	/** New game (yes to the overwrite question) → story, RSK skips → loading → the prologue map in play. */
	private static void toPlay() throws Exception {
		if (appState() == 9 && mode() == 0) {
			return;
		}
		if (appState() == 0 || appState() == 2) {
			toMainMenu();
		} else if (appState() == 9) {
			call(canvas, "showMainMenu"); // only after a failed test (the keys: job 18)
		}
		waitFor("the main menu to take keys", 15000, () -> appState() == 3 && (Boolean) get(canvas, "menuReady"));
		assertEquals("cursor on New game", 0, num(canvas, "pageIndex"));
		key(LSK, () -> appState() != 3 || (Boolean) get(canvas, "confirmPending"));
		if (appState() == 3) {
			key(LSK, () -> appState() != 3);
		}
		waitFor("the story", 10000, () -> appState() == 10);
		key(RSK, () -> appState() != 10);
		waitFor("play on the prologue map", 30000, () -> inPlay() && map() == 1);
	}

	private static int menuCursor() throws Exception {
		return num(canvas, "selectedIndex");
	}

	/** Moves the menu cursor down to the entry. */
	private static void down(int entry) throws Exception {
		while (menuCursor() < entry) {
			final int next = menuCursor() + 1;
			key(DOWN, () -> menuCursor() == next);
		}
	}

	/** The screen as the game's paint draws it now. */
	private static int[] screen() throws Exception {
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
		call(canvas, "paintState", img.getGraphics());
		return pixels(img);
	}

	private static int[] pixels(javax.microedition.lcdui.Image img) {
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		return px;
	}

	private static int prop(int index) throws Exception {
		return ((Number) call(get(canvas, "playerActor"), "getPropValue", index)).intValue();
	}

	private static int propMax(int index) throws Exception {
		return ((Number) call(get(canvas, "playerActor"), "getPropMax", index)).intValue();
	}

	/** Job 17: LSK opens the system menu; resume, sound on/off at once, paged help, RSK back to play. */
	@Test
	public void systemMenuResumesSwitchesSoundAndPagesHelp() throws Exception {
		toPlay();
		key(LSK, () -> mode() == 7);
		assertEquals(0, menuCursor());
		key(FIRE, () -> mode() == 0);

		key(LSK, () -> mode() == 7);
		down(1);
		key(LSK, () -> num(canvas, "systemMenuPage") == 1);
		boolean on = (Boolean) get(canvas, "musicOn");
		assertEquals("the cursor shows the music state", on ? 0 : 1, num(canvas, "musicCursor"));
		key(on ? DOWN : UP, () -> (Boolean) get(canvas, "musicOn") != on);
		assertEquals(on ? 1 : 0, num(canvas, "musicCursor"));
		Thread.sleep(1000); // the page's slide-in settles
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
		call(canvas, "paintBackground", frame.getGraphics());
		call(canvas, "drawPageBackground", frame.getGraphics());
		assertFalse("the page draws the on/off choice on its frame", Arrays.equals(pixels(frame), screen()));
		key(on ? UP : DOWN, () -> (Boolean) get(canvas, "musicOn") == on);
		key(RSK, () -> num(canvas, "systemMenuPage") == 4);
		assertEquals(1, menuCursor());

		down(2);
		key(LSK, () -> num(canvas, "systemMenuPage") == 2);
		key(RIGHT, () -> num(canvas, "tabIndex") == 1);
		key(LEFT, () -> num(canvas, "tabIndex") == 0);
		key(LEFT, () -> num(canvas, "tabIndex") == 3);
		key(RSK, () -> num(canvas, "systemMenuPage") == 4);
		assertEquals(2, menuCursor());
		key(RSK, () -> mode() == 0);
	}

	/** Job 18: system menu entry 3 asks (mode 31); RSK goes back, LSK saves to RMS and shows the main menu. */
	@Test
	public void saveAndQuitWritesRmsAndReturnsToMainMenu() throws Exception {
		toPlay();
		for (String store : new String[] {"saveScene", "savePer"}) {
			try {
				RecordStore.deleteRecordStore(store);
			} catch (Exception e) {
				// no such store yet
			}
		}
		key(LSK, () -> mode() == 7);
		down(3);
		key(LSK, () -> mode() == 31);
		key(RSK, () -> mode() == 7);
		assertEquals("back on entry 3", 3, menuCursor());
		key(LSK, () -> mode() == 31);
		key(LSK, () -> appState() != 9);
		waitFor("the main menu", 10000, () -> appState() == 3);

		RecordStore scene = RecordStore.openRecordStore("saveScene", false);
		assertArrayEquals("the map saved", new byte[] {1}, scene.getRecord(1));
		scene.closeRecordStore();
		RecordStore per = RecordStore.openRecordStore("savePer", false);
		assertTrue("the player record saved", per.getRecord(1).length > 0);
		per.closeRecordStore();
	}

	/** Job 19: RSK opens the attribute menu: status, equipment tabs, souls into a passive skill, a potion, the task. */
	@Test
	public void attributeMenuShowsPagesSpendsSoulsAndUsesPotions() throws Exception {
		toPlay();
		key(RSK, () -> mode() == 10);
		assertEquals(5, num(canvas, "menuState"));
		key(LSK, () -> num(canvas, "menuState") == 0);
		key(RSK, () -> num(canvas, "menuState") == 5);
		down(1);
		key(LSK, () -> num(canvas, "menuState") == 1);
		key(RIGHT, () -> num(canvas, "tabIndex") == 1);
		key(RSK, () -> num(canvas, "menuState") == 5);

		down(2);
		Object player = get(canvas, "playerActor");
		// Souls come from enemies and stage rewards (other jobs); here the player is given 100.
		call(player, "setPropValue", 20, 100);
		key(FIRE, () -> num(canvas, "menuState") == 2);
		assertEquals("the press that opens the tab spends nothing", 100, prop(20));
		assertEquals("passive skills tab", 0, num(canvas, "tabIndex"));
		assertEquals("first skill", 0, menuCursor());
		int defence = prop(4);
		key(FIRE, 10000, () -> ((byte[]) get(canvas, "skillLevels"))[0] == 1);
		assertEquals("100 souls spent on level 1", 0, prop(20));
		assertEquals(0, ((int[]) get(canvas, "skillProgress"))[0]);
		assertEquals("the skill adds defence", defence + 2, prop(4));

		key(RIGHT, () -> num(canvas, "tabIndex") == 1);
		call(player, "setPropValue", 0, 50); // hurt: damage is another job's
		int potions = prop(21);
		key(FIRE, () -> (Boolean) get(canvas, "actionPending"));
		assertEquals("used", 0, num(canvas, "actionResult"));
		assertEquals(potions - 1, prop(21));
		assertEquals(50 + propMax(0) / 3, prop(0));
		key(RSK, () -> num(canvas, "menuState") == 5);

		down(3);
		key(LSK, () -> num(canvas, "menuState") == 3);
		key(RSK, () -> num(canvas, "menuState") == 5);
		down(4);
		key(LSK, () -> mode() == 0);
	}

	/** Job 20: * shows the current stage's task lines; RSK closes. */
	@Test
	public void taskInfoShowsCurrentTaskAndRskCloses() throws Exception {
		toPlay();
		key(42, () -> mode() == 30);
		String[] lines = ((String[][]) get(cls("ImageDraw"), "taskDescriptions"))[num(cls("BattleScreen"), "reachedStage") - 1];
		assertTrue("the current task has lines", lines.length > 0);
		call(canvas, "paintTaskScreen", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		press(LSK);
		Thread.sleep(500);
		assertEquals("only RSK closes", 30, mode());
		key(RSK, () -> mode() == 0);
	}

	/** Job 35: at 0 HP the death ends in the panel (mode 2); LSK retries with full HP/MP, RSK goes to the main menu. */
	@Test
	public void gameOverRetriesOrQuitsToMainMenu() throws Exception {
		toPlay();
		// Damage from traps, shots and bosses comes through onHit (jobs 31, 33).
		call(get(canvas, "playerActor"), "onHit", 9999);
		waitFor("the game-over panel", 10000, () -> mode() == 2);
		key(LSK, () -> mode() != 2);
		waitFor("play again", 30000, () -> inPlay() && map() == 1);
		assertEquals(propMax(0), prop(0));
		assertEquals(propMax(1), prop(1));

		call(get(canvas, "playerActor"), "onHit", 9999);
		waitFor("the game-over panel", 10000, () -> mode() == 2);
		key(RSK, () -> appState() != 9);
		waitFor("the main menu", 10000, () -> appState() == 3);
	}
}
