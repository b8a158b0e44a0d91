/*
 * Exercises the town (map 0) through the canvas's own key handlers and fields. town() brings the
 * game into play there, talkTo walks to the NPC of a given kind and starts its talk, and
 * openService pages the dialog until that NPC's service mode appears. waitMode and frameEnd hold
 * each key press until the game thread is between frames. The tests buy upgrades and potions,
 * heal, play the mini-game, use the mission board, check which NPCs stay, and last leave town. The
 * departure runs last because of name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 21-27 and 29: the town (map 0), its NPC services and its exit; the departure runs last (name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest extends GameHarness {
	/**
	 * actorKind values of the town NPCs; talkTo picks the NPC whose kind matches.
	 */
	private static final int WEAPON = 9, ARMOUR = 8, QUEST = 6, GAMES = 7, HEALER = 11;

	/** In town and in play. The first call plays New Game and walks the prologue and map 2 into town. */
	private static void town() throws Exception {
		if (appState() != 9) {
			toMainMenu();
			waitFor("the menu intro", 10000, () -> (Boolean) get(canvas, "menuReady"));
			press(LSK);
			waitFor("the story text", 10000, () -> appState() == 10);
			press(RSK);
			// Up to 200 holds of 300 ms each, holding FIRE while a scene's dialog shows (mode 5)
			// and RIGHT otherwise, until map 0 is in play in state 9.
			for (int i = 0; i < 200 && !(map() == 0 && appState() == 9); i++) {
				hold(mode() == 5 ? FIRE : RIGHT, 300); // 5 pages the scenes' dialogs
			}
		} else if (map() == 0 && mode() != 0) {
			call(canvas, "setMode", 0); // left open by a failed test
		}
		waitFor("play in town", 20000, () -> inPlay() && map() == 0);
	}

	private static Object player() throws Exception {
		return get(canvas, "player");
	}

	private static int prop(int i) throws Exception {
		return num(((Object[]) get(player(), "properties"))[i], "value");
	}

	/** Sets a player property (gold, souls, tickets, HP...) where another job earns it. */
	private static void setProp(int i, int v) throws Exception {
		set(((Object[]) get(player(), "properties"))[i], "value", v);
	}

	private static void walkTo(int x) throws Exception {
		// Taps toward x until the player is within 6 pixels of it; the cap of 200 taps ends a walk
		// that never arrives instead of looping forever.
		for (int i = 0; i < 200 && Math.abs(num(player(), "posX") - x) > 6; i++) {
			int key = num(player(), "posX") < x ? RIGHT : LEFT;
			call(canvas, "keyPressed", key);
			Thread.sleep(50);
			call(canvas, "keyReleased", key);
			Thread.sleep(60);
		}
		Thread.sleep(200);
	}

	/** Walks to the town NPC of that kind and presses 5 (the talk opens mode 3, the healer mode 29). */
	private static Object talkTo(int kind) throws Exception {
		town();
		for (Object npc : (Object[]) get(canvas, "npcs")) {
			if (num(npc, "actorKind") == kind) {
				// The talk box reads as {x, y, width, height}, so the walk aims at its horizontal
				// centre.
				int[] box = (int[]) call(npc, "getTalkBox");
				walkTo(box[0] + box[2] / 2);
				waitFor("the NPC to notice the player", 2000, () -> (Boolean) get(npc, "inTalkRange"));
				// FIRE is released only after the mode has left play (0), so the talk has already
				// opened when the key goes up.
				call(canvas, "keyPressed", FIRE);
				waitFor("the talk", 2000, () -> mode() != 0);
				call(canvas, "keyReleased", FIRE);
				return npc;
			}
		}
		throw new AssertionError("no town NPC of kind " + kind);
	}

	/** Talks to the NPC, pages its dialog to the end and waits for its service (mode). */
	private static void openService(int kind, int service) throws Exception {
		talkTo(kind);
		waitMode("the dialog", 3);
		// At most 20 FIRE presses, stopping as soon as dialogActive turns false.
		for (int i = 0; i < 20 && (Boolean) get(canvas, "dialogActive"); i++) {
			press(FIRE);
		}
		waitMode("the service of NPC " + kind, service);
	}

	/**
	 * Waits for the mode and for the end of the frame that set it: a service opens in the middle of a
	 * mode-3 frame (after loading its images), and a 5 pressed before the NPCs' update later in that
	 * frame would open the talk again.
	 */
	private static void waitMode(String what, int mode) throws Exception {
		waitFor(what, 5000, () -> mode() == mode);
		// The first wait can end on the very frame that set the mode; waiting again after a pause
		// makes sure a whole later frame has run.
		frameEnd();
		Thread.sleep(60);
		frameEnd();
	}

	/** Waits until the game thread sleeps between two frames. */
	private static void frameEnd() throws Exception {
		// Picks out the game thread as the one with GameCanvas.run on its stack and yields until
		// it is in TIMED_WAITING, the state a timed sleep puts it in. If no such thread is found,
		// the method returns at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement f : t.getStackTrace()) {
				if (f.getClassName().equals("unnamed.GameCanvas") && f.getMethodName().equals("run")) {
					for (long end = System.currentTimeMillis() + 5000; t.getState() != Thread.State.TIMED_WAITING; ) {
						if (System.currentTimeMillis() > end) {
							throw new AssertionError("the game thread does not finish its frame");
						}
						Thread.yield();
					}
					return;
				}
			}
		}
	}

	private static void leave() throws Exception {
		// RSK closes the service; waitMode then waits for play (mode 0) and a finished frame.
		press(RSK);
		waitMode("play", 0);
	}

	@Test
	public void job21TalksTypeTheirPagesThenTheServiceOpens() throws Exception {
		talkTo(WEAPON);
		assertEquals(3, mode());
		String text = (String) get(canvas, "dialogText");
		int typed = num(canvas, "stateTimer");
		// stateTimer counts typed characters. It was read under 22 before this wait, so the first
		// page types over several frames, and after paging it equals the whole text's length.
		waitFor("the first page typed", 5000, () -> num(canvas, "stateTimer") >= 22);
		assertTrue("typed a character a frame", typed < 22);
		assertTrue("the speaker's name", ((String[]) get(cls("GameCanvas"), "speakerNames"))[num(canvas, "speakerIndex")].length() > 0);
		assertTrue("more lines than one page", num(canvas, "dialogTotal") >= 2);
		int page = 0;
		for (int i = 0; i < 20 && (Boolean) get(canvas, "dialogActive"); i++) {
			press(FIRE);
			page = Math.max(page, num(canvas, "dialogPageNo"));
		}
		assertTrue("paged", page > 0);
		assertEquals(text.length(), num(canvas, "stateTimer"));
		waitMode("the weapon master's screen", 20);
		leave();
	}

	@Test
	public void job22MissionBoardPicksOnlyAnOpenedStage() throws Exception {
		openService(QUEST, 12);
		// The board opens on stage 1; LSK on stage 2 stays in mode 12, and back on stage 1 it
		// returns to play with BattleScreen.stage set to 1.
		assertEquals(1, num(canvas, "stageCursor"));
		press(DOWN);
		assertEquals(2, num(canvas, "stageCursor"));
		press(LSK);
		assertEquals("stage 2 is not opened", 12, mode());
		press(UP);
		press(LSK);
		waitMode("play", 0);
		assertEquals(1, num(cls("BattleScreen"), "stage"));
	}

	@Test
	public void job22To29ServiceNpcsStayInTownWhenMissionsAreCleared() throws Exception {
		town();
		Class<?> bs = cls("BattleScreen");
		for (int area : new int[] {1, 5}) { // missions cleared, as stage results count them (job 34); 3 goes as 1
			set(bs, "missionsCleared", area);
			set(cls("GameCanvas"), "gameState", 0);
			// Reloads town through setStage, as a map load does, so the NPC list read below
			// reflects the new cleared count.
			call(canvas, "setStage", 0, 15);
			waitFor("town again", 30000, () -> loaded() && map() == 0 && mode() == 0);
			Object[] npcs = (Object[]) get(canvas, "npcs");
			// A count of 1 switches off the first NPC slot and 5 the second, while all five
			// service kinds stay alive.
			assertFalse("the slot switched off", (Boolean) get(npcs[area == 1 ? 0 : 1], "alive"));
			Set<Integer> kinds = new HashSet<>();
			for (Object npc : npcs) {
				if ((Boolean) get(npc, "alive")) {
					kinds.add(num(npc, "actorKind"));
				}
			}
			assertTrue("quest giver, game master, armour and weapon masters, healer: " + kinds,
					kinds.containsAll(Arrays.asList(QUEST, GAMES, ARMOUR, WEAPON, HEALER)));
		}
		set(bs, "missionsCleared", 0);
	}

	@Test
	public void job24WeaponMasterSpendsGoldUpToLevelTwoAndAttackGrows() throws Exception {
		openService(WEAPON, 20);
		setProp(6, 5000); // gold comes from stages and the mini-game
		Class<?> pa = cls("PlayerActor");
		int level = ((byte[]) get(pa, "weaponLevels"))[0];
		int attack = (Integer) call(player(), "getAttackPower", 0);
		hold(FIRE, 4000);
		waitFor("the level-up notice", 2000, () -> num(cls("UpgradeScreen"), "state") == 1);
		assertEquals(level + 1, ((byte[]) get(pa, "weaponLevels"))[0]);
		// Attack grows by 5 times the new level: from level 1, one purchase adds 5 x 2 = 10.
		assertEquals(attack + 5 * (level + 1), (int) (Integer) call(player(), "getAttackPower", 0));
		// The cost is 100 times the old level: at level 1, 5000 gold drops to 4900.
		assertEquals("the threshold is level x 100 gold", 5000 - 100 * level, prop(6));
		press(FIRE);
		assertEquals(0, num(cls("UpgradeScreen"), "state"));
		leave();
	}

	@Test
	public void job25ArmourMasterRowZeroRaisesDefence() throws Exception {
		openService(ARMOUR, 26);
		press(LSK);
		waitMode("the armour screen", 21);
		setProp(6, 5000);
		int level = ((byte[]) get(cls("PlayerActor"), "armorLevels"))[0];
		int defence = prop(4);
		hold(FIRE, 4000);
		waitFor("the level-up notice", 2000, () -> num(cls("UpgradeScreen"), "state") == 1);
		assertEquals(level + 1, ((byte[]) get(cls("PlayerActor"), "armorLevels"))[0]);
		// Defence grows by 2 times the old level: from level 1 to 2 it adds 2.
		assertEquals(defence + 2 * level, prop(4));
		press(FIRE);
		leave();
	}

	@Test
	public void job26PotionShopSellsForGold() throws Exception {
		openService(ARMOUR, 26);
		press(DOWN);
		press(LSK);
		waitMode("the potion shop", 27);
		setProp(6, 100);
		int potions = prop(21);
		press(LSK);
		// The first potion row costs 30: 100 - 30 = 70 gold, and property 21 counts one more
		// potion.
		assertEquals(70, prop(6));
		assertEquals(potions + 1, prop(21));
		leave();
	}

	@Test
	public void job27HealerRestoresHpAndMp() throws Exception {
		town();
		setProp(0, 5); // hurt and tired (damage and skills are other jobs)
		setProp(1, 5);
		talkTo(HEALER);
		waitMode("the heal prompt", 29);
		press(LSK);
		waitMode("play", 0);
		assertEquals(num(((Object[]) get(player(), "properties"))[0], "max"), prop(0));
		assertEquals(num(((Object[]) get(player(), "properties"))[1], "max"), prop(1));
	}

	@Test
	public void job29MiniGameTakesATicketAndTheArrowKeys() throws Exception {
		openService(GAMES, 14);
		setProp(16, 1); // tickets are picked up in stages (job 30)
		Object game = get(canvas, "audioManager");
		int gold = prop(6);
		press(FIRE);
		assertEquals(0, prop(16));
		waitFor("the player's turn", 5000, () -> num(game, "phase") == 2);
		byte[] sequence = (byte[]) get(game, "sequence");
		int[] arrows = {UP, DOWN, LEFT, RIGHT};
		press(arrows[sequence[0]]);
		waitFor("round 2 shown", 2000, () -> num(game, "round") == 2);
		waitFor("the player's turn", 5000, () -> num(game, "phase") == 2);
		// phase 2 is the player's turn and 3 the end. Sequence entries index the arrow array, so
		// the next arrow round-robin always differs from the expected one and ends the game after
		// one scored round, paying 10 gold.
		press(arrows[(sequence[0] + 1) % 4]);
		assertEquals("a miss ends the game", 3, num(game, "phase"));
		assertEquals(gold + 10, prop(6));
		leave();
	}

	@Test
	public void rule24And25UpgradeThresholdGrowsWithLevelAndLevelFiveIsTheCap() throws Exception {
		Class<?> pa = cls("PlayerActor");
		Class<?> up = cls("UpgradeScreen");
		((byte[]) get(pa, "weaponLevels"))[0] = 4; // levels 1-4 are bought as in job 24
		openService(WEAPON, 20);
		short[] powers = (short[]) get(pa, "weaponPowers");
		int power = powers[0];
		setProp(6, 10000);
		int paid = ((int[]) get(up, "armExp"))[0]; // paid before (the confirm key of job 24, held)
		hold(FIRE, 4000);
		waitFor("the level-up notice", 2000, () -> num(up, "state") == 1);
		assertEquals(5, ((byte[]) get(pa, "weaponLevels"))[0]);
		// Going from level 4 to 5 costs 4 x 100 = 400, so 10000 leaves 9600, with the amount
		// already in armExp[0] counted on top.
		assertEquals("level 4 to 5 costs 400 gold", 9600 + paid, prop(6));
		assertEquals(power + 25, powers[0]);
		press(FIRE);
		assertEquals("the max-level notice", 2, num(up, "state"));
		press(FIRE);
		hold(FIRE, 1000);
		assertEquals("no gold spent at level 5", 9600 + paid, prop(6));
		assertEquals(5, ((byte[]) get(pa, "weaponLevels"))[0]);
		assertEquals("5 shows the max-level notice again", 2, num(up, "state"));
		press(RSK);
		leave();
		openService(ARMOUR, 26);
		press(UP);
		press(LSK);
		waitMode("the armour screen", 21);
		((byte[]) get(pa, "armorLevels"))[0] = 5;
		// The level is forced to 5 after the screen opens, so holding FIRE must spend no gold and
		// leave defence unchanged.
		int defence = prop(4);
		hold(FIRE, 1000);
		assertEquals(9600 + paid, prop(6));
		assertEquals(5, ((byte[]) get(pa, "armorLevels"))[0]);
		assertEquals(defence, prop(4));
		leave();
	}

	@Test
	public void rule26EachPotionHasItsPriceAndShortGoldIsRefused() throws Exception {
		openService(ARMOUR, 26);
		press(DOWN);
		press(LSK);
		waitMode("the potion shop", 27);
		int[] prices = {30, 30, 100, 100};
		for (int row = 0; row < 4; row++) {
			for (int i = 0; i < 4 && num(canvas, "shopRow") != row; i++) {
				press(DOWN);
			}
			int count = prop(21 + row);
			// One gold short shows the message and changes nothing; the exact price leaves 0 gold
			// and one more potion in properties 21-24.
			setProp(6, prices[row] - 1);
			press(LSK);
			assertTrue("not enough gold", (Boolean) get(canvas, "noGoldShown"));
			assertEquals(prices[row] - 1, prop(6));
			assertEquals(count, prop(21 + row));
			setProp(6, prices[row]);
			press(LSK);
			assertEquals(0, prop(6));
			assertEquals(count + 1, prop(21 + row));
			// After row 3 this DOWN wraps the cursor to row 0, which the check after the loop
			// relies on.
			press(DOWN);
			assertFalse("moving hides the message", (Boolean) get(canvas, "noGoldShown"));
		}
		assertEquals("the cursor wraps", 0, num(canvas, "shopRow"));
		leave();
	}

	/** A scripted NPC move (step 7) heads for its target y whichever side of it the player stands. */
	@Test
	public void ruleNpcScriptMoveHeadsForItsTargetY() throws Exception {
		town();
		Object npc = cls("Npc").getDeclaredConstructor(int.class).newInstance(0);
		for (short x : new short[] {-1, 900}) { // y alone, then x and y
			set(npc, "stepData", new short[] {7, x, 200});
			set(npc, "prevX", 100);
			set(npc, "prevY", 250);
			// In both cases, prevY 250 with target y 200 gives a velocity of -5, whatever x holds.
			assertFalse((Boolean) call(npc, "checkTrigger"));
			assertEquals("up to y 200, the player below at 272", -5, num(npc, "velocityY"));
		}
	}

	@Test
	public void zJob23LeaveTownLevelsGemAndSubWeaponThenTheStageLoads() throws Exception {
		town();
		set(cls("BattleScreen"), "stage", 1); // picked on the mission board (job 22)
		setProp(20, 1000); // souls come from stage results (job 34)
		// 60 x 16 - 24 = 936, where FIRE opens the departure screen (mode 24).
		walkTo(60 * 16 - 24);
		press(FIRE);
		waitMode("the departure screen", 24);
		int[] gems = (int[]) get(canvas, "gemProgress");
		int gem = gems[num(cls("PlayerActor"), "gemIndex")];
		hold(FIRE, 1000);
		assertTrue("souls spent on the gem", prop(20) < 1000);
		assertTrue(gems[num(cls("PlayerActor"), "gemIndex")] > gem);
		int souls = prop(20);
		// DOWN moves to the sub-weapon row and RIGHT selects sub-weapon 1; holding FIRE for 3.5 s
		// must then spend at least 100 souls for its first level.
		press(DOWN);
		press(RIGHT);
		assertEquals(1, num(cls("PlayerActor"), "subWeaponIndex"));
		hold(FIRE, 3500);
		assertEquals("100 points make a sub-weapon level", 1, ((byte[]) get(canvas, "subWeaponLevels"))[1]);
		assertTrue("souls spent on the sub-weapon", prop(20) <= souls - 100);
		press(LSK);
		// With stage 1 picked, LSK departs and map 3 loads into play.
		waitFor("the stage map", 20000, () -> map() == 3 && loaded() && mode() == 0);
	}

}
