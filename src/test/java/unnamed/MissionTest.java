package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Jobs 22, 32 (exits), 33, 34 and 36 (the scenes of the town and the boss and escort maps, the credits):
 * every mission cleared in turn on the generated maps (tools/make_res.py: exits at x 736, herbs at x 300 on
 * maps 13-15, four leaders on map 6, a boss on each boss map). Each mission is picked on the board, its last
 * map loaded as an exit does; its end comes from the game.
 */
public class MissionTest extends GameHarness {
	private static final int[] LAST_MAP = {0, 6, 10, 11, 15, 19, 23, 27, 31, 35, 39, 43, 47};
	/** The souls each mission's result gives (no pickup gives souls). */
	private static final int[] SOULS = {0, 30, 45, 50, 60, 30, 60, 40, 20, 50, 45, 60};

	private static Object player() throws Exception {
		return get(canvas, "playerActor");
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

	/** The lines that the result panel writes. */
	private static String resultText() throws Exception {
		StringBuilder text = new StringBuilder();
		call(canvas, "drawResultPanel", new javax.microedition.lcdui.Graphics() {
			@Override
			public void drawString(String line, int x, int y, int anchor) {
				text.append(line).append('\n');
			}

			@Override
			public void setColor(int rgb) {
			}

			@Override
			public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor) {
			}

			@Override
			public void drawRegion(javax.microedition.lcdui.Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
			}

			@Override
			public void setClip(int x, int y, int w, int h) {
			}
		});
		return text.toString();
	}

	/** Loads map m as an exit does (gameState and lastAction; the game's next frame starts the load). */
	private static Set<Integer> load(int m) throws Exception {
		set(cls("GameCanvas"), "gameState", m);
		set(canvas, "pendingMap", m);
		return arrive(m);
	}

	/**
	 * Waits for map m in play, closing a chapter card (job 36) and paging a scene's dialogs on the way; returns
	 * the modes it passed through.
	 */
	private static Set<Integer> arrive(int m) throws Exception {
		waitFor("map " + m, 30000, () -> loaded() && map() == m);
		Set<Integer> modes = new HashSet<>();
		waitFor("play on map " + m, 30000, () -> {
			modes.add(mode());
			if (mode() == 11) {
				press(RSK);
			}
			return inPlay();
		});
		Thread.sleep(100);
		return modes;
	}

	/** A scene started by itself (mode 4), opened its dialog (mode 5) and ended in play. */
	private static void assertScene(Set<Integer> modes) {
		assertTrue("the scene and its dialog: " + modes, modes.contains(4) && modes.contains(5));
	}

	/** Walks right from x until the check holds. */
	private static void walk(int x, String what, Check check) throws Exception {
		MapObjectTest.placeAt(x);
		MapObjectTest.walkRightUntil(what, 10000, check);
	}

	@Test
	public void everyMissionEndsInTurnAndTheLastOneInTheCredits() throws Exception {
		StageTest.toPlay();
		StageTest.startMap(0);
		assertScene(arrive(0)); // the town's, until a mission is cleared
		Class<?> bs = cls("BattleScreen");
		byte[] states = (byte[]) get(bs, "stageStates");
		for (int s = 1; s <= 12; s++) {
			// The board (job 22) opens on the newest mission; LSK takes it.
			call(canvas, "setMode", 12);
			waitFor("the board", 5000, () -> mode() == 12);
			assertEquals("mission " + s + " opened", 0, states[s]);
			assertEquals(s, num(canvas, "stageCursor"));
			pressUntil("play", LSK, () -> mode() == 0);
			assertEquals(s, num(bs, "stage"));
			int souls = StageTest.value(player(), 20);
			if (s == 4) {
				// Maps 12-15 in turn, a herb on each of 13-15; an exit loads the next map at its entry point, and
				// lets the player on only with the herbs found so far (a shut exit says so).
				load(12);
				for (int m = 12; m <= 15; m++) {
					final int herbs = m - 12, here = m;
					if (m == 13) {
						walk(700, "the shut exit", () -> (Boolean) get(canvas, "blockedExit"));
						Thread.sleep(500);
						assertEquals(13, map());
					}
					if (herbs > 0) {
						walk(250, "herb " + herbs, () -> num(bs, "herbCount") == herbs);
					}
					if (m < 15) {
						short[] exit = ((short[][]) get(cls("ResourceLoader"), "objectMapA"))[0];
						walk(700, "the next map", () -> map() != here);
						arrive(exit[4]);
						assertEquals(exit[5], num(canvas, "entryIndex"));
						int entry = ((int[]) get(cls("ResourceLoader"), "entryPoints"))[exit[5]];
						assertEquals(entry >> 21 & 0x7ff, num(player(), "posX"));
						assertEquals(entry >> 10 & 0x7ff, num(player(), "posY"));
					}
				}
			} else {
				if (s == 1) {
					// the pickups of mission 1's first map count toward no later mission
					load(3);
					walk(240, "map 3's pickups", () -> MapObjectTest.x() > 600);
				}
				Set<Integer> modes = load(LAST_MAP[s]);
				if (s == 1) {
					assertEquals("four leaders", 4, foes().size());
					strikeDown();
				} else if ((Boolean) call(cls("GameCanvas"), "isBossMap")) {
					if (s == 2 || s == 12) {
						assertScene(modes);
					}
					strikeDown();
					Object[] drops = (Object[]) get(canvas, "droppedItems");
					waitFor("the boss's drops", 5000, () -> (Boolean) get(drops[0], "alive"));
					Thread.sleep(200);
					assertEquals("the drops wait for the player", 0, mode());
					for (Object drop : drops) {
						if ((Boolean) get(drop, "alive")) {
							walk(num(drop, "posX") - 40, "the drop picked up", () -> !(Boolean) get(drop, "alive"));
						}
					}
				} else {
					if (s == 3) {
						assertScene(modes);
					}
					walk(700, "the last exit", () -> mode() != 0);
				}
			}
			if (s == 12) {
				waitFor("the credits", 5000, () -> mode() == 1);
				waitFor("the main menu", 30000, () -> appState() == 3);
				return;
			}
			waitFor("the result of mission " + s, 5000, () -> mode() == 15);
			assertEquals("on the mission's last map", LAST_MAP[s], map());
			assertEquals(1, states[s]);
			assertEquals(souls + SOULS[s], StageTest.value(player(), 20));
			if (s == 1) {
				press(LSK);
				assertEquals("LSK waits for the panel to slide in", 15, mode());
			}
			waitFor("the panel in place", 10000, () -> num(canvas, "resultSlideY") <= 0);
			assertEquals("rating: cleared within 240 s", 4, ((byte[]) get(canvas, "stageRatings"))[s - 1]);
			if (s == 2) {
				// as on a replay of mission 2 once mission 3 is opened: the gold is mission 2's
				set(bs, "reachedStage", 3);
				assertTrue(resultText().contains("金币  X 30\n"));
				set(bs, "reachedStage", 2);
			}
			pressUntil("the town's loading", LSK, () -> appState() != 9);
			arrive(0);
		}
	}
}
