package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 22, 33, 34 and 36's credits: every mission cleared in turn on the generated maps (tools/make_res.py:
 * exits at x 736, herbs at x 300 on maps 12-14, four leaders on map 6, a boss on each boss map). Each
 * mission is picked on the board, its last map loaded as an exit does; its end comes from the game.
 */
public class MissionTest extends GameHarness {
	private static final int[] LAST_MAP = {0, 6, 10, 11, 12, 19, 23, 27, 31, 35, 39, 43, 47};
	/** The souls each mission's result gives (no pickup gives souls). */
	private static final int[] SOULS = {0, 30, 45, 50, 60, 30, 60, 40, 20, 50, 45, 60};

	private static Object player() throws Exception {
		return get(canvas, "gameData");
	}

	/** The living enemies and bosses of the map. */
	private static java.util.List<Object> foes() throws Exception {
		java.util.List<Object> foes = new java.util.ArrayList<>();
		for (Object a : (Object[]) get(canvas, "actors")) {
			if (cls("Boss").isInstance(a) && (Boolean) get(a, "visible") && StageTest.value(a, 0) > 0) {
				foes.add(a);
			}
		}
		return foes;
	}

	/** Strikes each foe down as the sub-weapon's hit does (melee and its fight are jobs 12 and 33). */
	private static void strikeDown() throws Exception {
		for (Object foe : foes()) {
			call(foe, "hurt", 9999, -1);
		}
	}

	/** Loads map m as an exit does. */
	private static void load(int m) throws Exception {
		StageTest.startMap(m);
		arrive(m);
	}

	/** Waits for map m in play, closing a chapter card (job 36) and paging a scene's dialogs on the way. */
	private static void arrive(int m) throws Exception {
		waitFor("map " + m, 30000, () -> loaded() && map() == m);
		waitFor("play on map " + m, 30000, () -> {
			if (mode() == 11) {
				press(RSK);
			}
			return inPlay();
		});
		Thread.sleep(300);
	}

	/** Walks right from x until the check holds. */
	private static void walk(int x, String what, Check check) throws Exception {
		MapObjectTest.placeAt(x);
		MapObjectTest.walkRightUntil(what, 10000, check);
	}

	@Test
	public void everyMissionEndsInTurnAndTheLastOneInTheCredits() throws Exception {
		StageTest.toPlay();
		load(0);
		Class<?> bs = cls("BattleScreen");
		byte[] states = (byte[]) get(bs, "stageStates");
		for (int s = 1; s <= 12; s++) {
			// The board (job 22) opens on the newest mission; LSK takes it.
			call(canvas, "setMode", 12);
			waitFor("the board", 5000, () -> mode() == 12);
			assertEquals("mission " + s + " opened", 0, states[s]);
			assertEquals(s, num(canvas, "cameraMode"));
			pressUntil("play", LSK, () -> mode() == 0);
			assertEquals(s, num(bs, "stage"));
			int souls = StageTest.value(player(), 20);
			if (s == 4) {
				// Three herbs on maps 12-14; an exit lets the player on only with the herbs before it.
				load(12);
				for (int herbs = 1; herbs <= 3; herbs++) {
					final int n = herbs, m = map();
					walk(250, "herb " + n, () -> num(bs, "herbCount") == n);
					if (n < 3) {
						walk(700, "the next map", () -> map() != m);
						arrive(m + 1);
					}
				}
			} else {
				load(LAST_MAP[s]);
				if (s == 1) {
					assertEquals("four leaders", 4, foes().size());
					strikeDown();
				} else if ((Boolean) call(cls("GameCanvas"), "isSpecialState")) {
					strikeDown();
					Thread.sleep(1000);
					assertEquals("the boss's drops wait for the player", 0, mode());
					for (Object drop : (Object[]) get(canvas, "blocks")) {
						if ((Boolean) get(drop, "alive")) {
							walk(num(drop, "posX") - 40, "the drop picked up", () -> !(Boolean) get(drop, "alive"));
						}
					}
				} else {
					walk(700, "the last exit", () -> mode() != 0);
				}
			}
			if (s == 12) {
				waitFor("the credits", 5000, () -> mode() == 1);
				waitFor("the main menu", 30000, () -> appState() == 3);
				return;
			}
			waitFor("the result of mission " + s, 5000, () -> mode() == 15);
			assertEquals(1, states[s]);
			assertEquals(souls + SOULS[s], StageTest.value(player(), 20));
			if (s == 1) {
				press(LSK);
				assertEquals("LSK waits for the panel to slide in", 15, mode());
			}
			waitFor("the panel in place", 10000, () -> num(canvas, "comboCount") <= 0);
			assertEquals("rating: cleared within 240 s", 4, ((byte[]) get(canvas, "hintIds"))[s - 1]);
			pressUntil("the town's loading", LSK, () -> appState() != 9);
			arrive(0);
		}
	}
}
