package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11-16 in play: moving, melee, sub-weapon, skills, combo finisher, auto potions. */
public class PlayTest extends GameHarness {
	static Object player() throws Exception {
		return get(canvas, "playerActor");
	}

	static int prop(int i) throws Exception {
		return (Integer) call(player(), "getPropValue", i);
	}

	static int state() throws Exception {
		return num(player(), "actionState");
	}

	static int x() throws Exception {
		return num(player(), "posX");
	}

	static int y() throws Exception {
		return num(player(), "posY");
	}

	static Object actor(int i) throws Exception {
		return ((Object[]) get(canvas, "actors"))[i];
	}

	static int hp(Object actor) throws Exception {
		return (Integer) call(actor, "getPropValue", 0);
	}

	/** New game through the keys (once): menu, story (RSK skips), loading, the prologue in play. */
	static void play() throws Exception {
		if (appState() == 9) {
			return;
		}
		toMainMenu();
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		press(LSK);
		waitFor("the story", 10000, () -> appState() == 10);
		press(RSK);
		waitFor("the prologue in play", 30000, () -> inPlay() && map() == 1);
	}

	/** Loads map m as an exit does (gameState, lastAction; the next frame calls setStage). Exits by keys: job 32. */
	static void toMap(int m) throws Exception {
		play();
		String from = "map " + map() + " mode " + mode();
		set(cls("GameCanvas"), "gameState", m);
		set(canvas, "entryIndex", 0);
		set(canvas, "pendingMap", m);
		waitFor("map " + m + " in play, from " + from, 30000, () -> inPlay());
		Thread.sleep(300);
	}

	/** Runs (4 or 6) until the check holds, then stands. */
	static void runUntil(int key, String what, Check check) throws Exception {
		call(canvas, "keyPressed", key);
		waitFor(what, 10000, check);
		call(canvas, "keyReleased", key);
		waitFor("standing", 2000, () -> state() == 0);
	}

	/** Presses a key again and again (a hurt player takes no keys) until the check holds. */
	static void pressUntil(int key, String what, Check check) throws Exception {
		for (int i = 0; i < 12 && !check.ok(); i++) {
			press(key);
		}
		waitFor(what, 500, check);
	}

	/** Waits for the skill warnings to go: they share one display timer, so a second one would flash once. */
	static void quiet() throws Exception {
		waitFor("the warnings to go", 3000, () -> !(Boolean) get(canvas, "lowMpWarning") && !(Boolean) get(canvas, "cooldownWarning"));
	}

	/** Presses a key and holds it until the check holds (short states end within a few frames). */
	static void pressFor(int key, String what, Check check) throws Exception {
		call(canvas, "keyPressed", key);
		try {
			waitFor(what, 2000, check);
		} finally {
			call(canvas, "keyReleased", key);
		}
	}

	@Test
	public void job11_moveRunsJumpsCrouchesLedgesSlopesGrabBarsWithTheCamera() throws Exception {
		toMap(1);
		int x0 = x(), cam0 = num(canvas, "cameraX");
		hold(RIGHT, 500);
		assertTrue("6 runs right", x() >= x0 + 40);
		assertEquals("the camera follows", x() - 120, num(canvas, "cameraX"));
		assertTrue(num(canvas, "cameraX") > cam0);
		press(UP);
		waitFor("the jump to rise", 1000, () -> state() == 4 && y() < 250);
		waitFor("gravity to land it on the floor", 3000, () -> state() == 0);
		assertEquals(272, y());
		x0 = x();
		press(51);
		waitFor("the side jump", 1000, () -> state() == 5);
		waitFor("landing", 3000, () -> state() == 0);
		assertTrue("3 jumps right", x() > x0 + 20);
		call(canvas, "keyPressed", DOWN);
		waitFor("8 to crouch", 1000, () -> state() == 2);
		call(canvas, "keyReleased", DOWN);
		// west of the start: a one-way ledge (tiles, feet 224, x 288-399), a slope from it down to the floor
		// (x 400-448), a grab bar (x 150-198, a jump high) and the map edge
		runUntil(LEFT, "the spot under the ledge", () -> x() <= 340);
		press(UP);
		waitFor("a jump up through the ledge onto it", 3000, () -> state() == 0 && y() == 224);
		call(canvas, "keyPressed", RIGHT);
		waitFor("the slide down the slope (state 48)", 3000, () -> state() == 48);
		assertEquals(8, num(player(), "velocityX"));
		waitFor("the slope's foot", 3000, () -> state() != 48);
		call(canvas, "keyReleased", RIGHT);
		waitFor("the floor", 2000, () -> y() == 272 && x() >= 448);
		runUntil(LEFT, "the spot under the bar", () -> x() <= 176);
		press(UP);
		waitFor("the jump to grab the bar (state 18)", 2000, () -> state() == 18);
		assertEquals(150, x());
		int hangY = y();
		hold(RIGHT, 300);
		assertTrue("4/6 move along the bar", x() > 150 && y() == hangY);
		press(DOWN);
		waitFor("8 lets go", 3000, () -> state() == 0 && y() == 272);
		hold(LEFT, 1500);
		assertEquals("the map edge stops the run half a body from it", 12, x());
	}

	@Test
	public void job12_meleeHurtsOverlappingEnemyRefillsMpAndCountsHits() throws Exception {
		toMap(4);
		Object enemy = actor(0);
		runUntil(RIGHT, "the enemy", () -> num(enemy, "posX") - x() <= 40);
		int hp = hp(enemy), mp = prop(1);
		pressUntil(FIRE, "a hit", () -> hp(enemy) < hp);
		int hits = num(canvas, "comboHits");
		assertTrue("N hits", hits >= 1);
		assertEquals("+3 MP a melee hit", mp + 3 * hits, prop(1));
		pressUntil(FIRE, "one more hit", () -> num(canvas, "comboHits") > hits);
		assertEquals(mp + 3 * num(canvas, "comboHits"), prop(1));
		waitFor("the counter to clear when the hits stop", 5000, () -> num(canvas, "comboHits") == 0);
	}

	@Test
	public void job13_subWeaponFliesFromThePoolAndHurtsWhatItHits() throws Exception {
		toMap(4);
		Object enemy = actor(0);
		runUntil(RIGHT, "the enemy on screen", () -> num(enemy, "posX") - x() <= 100); // shots leaving it are gone
		int hp = hp(enemy);
		Object[] pool = (Object[]) get(canvas, "bullets");
		Object[] dart = new Object[1];
		for (int i = 0; i < 5 && hp(enemy) == hp; i++) { // a hopping or flinching enemy lets darts pass
			dart[0] = null;
			int px = x();
			pressFor(35, "# to take a dart from the bullets pool", () -> {
				for (Object b : pool) {
					dart[0] = b != null && (Boolean) get(b, "alive") ? b : dart[0];
				}
				return dart[0] != null;
			});
			waitFor("the dart to land or leave", 3000, () -> !(Boolean) get(dart[0], "alive"));
			assertTrue("it flew the way the player faces", num(dart[0], "posX") > px);
		}
		assertTrue("the dart hurts the enemy", hp(enemy) < hp);
		assertTrue("and is used up on it", Math.abs(num(dart[0], "posX") - num(enemy, "posX")) < 40);
	}

	@Test
	public void job14_skillsCostMpWaitForCooldownsAndWarn() throws Exception {
		toMap(1); // no enemies to break a cast
		short[] cool = (short[]) get(canvas, "skillCooldowns");
		Object mp = ((Object[]) get(player(), "properties"))[1];
		waitFor("the 80-frame cool-down", 8000, () -> cool[0] == 0);
		quiet();
		set(mp, "value", 10); // MP as melee hits refill it (job 12)
		press(48);
		assertTrue("not enough MP warns", (Boolean) get(canvas, "lowMpWarning"));
		assertEquals(0, cool[0]);
		set(mp, "value", 100);
		pressFor(48, "earth-blink (state 13)", () -> state() == 13);
		assertEquals("costs 20 MP", 80, prop(1));
		assertTrue("cool-down 80 frames", cool[0] > 70 && cool[0] <= 80);
		waitFor("the skill to end", 3000, () -> state() == 0);
		quiet();
		press(48);
		assertTrue("0 before its cool-down ends warns", (Boolean) get(canvas, "cooldownWarning"));
		assertEquals(80, prop(1));
		waitFor("the 160-frame cool-down", 10000, () -> cool[1] == 0);
		pressFor(55, "shadowless slash (state 54)", () -> state() == 54);
		assertEquals("costs 40 MP", 40, prop(1));
		assertTrue("cool-down 160 frames", cool[1] > 150 && cool[1] <= 160);
		waitFor("the skill to end", 3000, () -> state() == 0);
		quiet();
		press(57);
		assertTrue("dragon flame needs mission 1 cleared", (Boolean) get(canvas, "fireUnusableWarning"));
		assertEquals(40, prop(1));
	}

	@Test
	public void job15_comboFinisherAfterSixHits() throws Exception {
		toMap(4); // on map 2 the player (kind 18) strikes without weapon and gem
		set(cls("Boss"), "attackCount", 0); // the count is shared: the earlier tests' hits
		Object life = ((Object[]) get(player(), "properties"))[0];
		set(life, "value", num(life, "max")); // job 16 may leave 10 HP, one enemy strike from game over
		Object enemy = actor(0);
		runUntil(RIGHT, "the enemy", () -> num(enemy, "posX") - x() <= 40);
		pressUntil(FIRE, "the finisher prompt after 6 hits of the default gem", () -> (Boolean) get(enemy, "finisherPromptShown"));
		int hp = hp(enemy);
		pressFor(56, "the finisher (state 52)", () -> state() == 52);
		assertTrue("enemies hold still", get(cls("PlayerActor"), "finisherUser") != null);
		waitFor("the finisher to end", 5000, () -> state() == 0);
		assertTrue("it strikes with double power", hp(enemy) <= hp - 8);
	}

	/** RSK, 8 8 to the training entry, LSK, 6 to the item tab, 0 steps the auto-use threshold, RSK RSK back. */
	static void stepAutoUse() throws Exception {
		press(RSK);
		waitFor("the attribute menu", 2000, () -> mode() == 10);
		press(DOWN);
		press(DOWN);
		press(LSK);
		press(RIGHT);
		press(48);
		press(RSK);
		press(RSK);
		waitFor("play", 2000, () -> mode() == 0);
	}

	@Test
	public void job16_autoPotionAtOrUnderTheThreshold() throws Exception {
		toMap(1);
		Object[] props = (Object[]) get(player(), "properties");
		assertEquals(2, num(props[21], "value"));
		stepAutoUse(); // 10 %
		set(props[0], "value", 21); // HP and MP as damage and skills leave them (jobs 12, 14)
		Thread.sleep(300);
		assertEquals("over 10 %: no potion", 21, prop(0));
		set(props[0], "value", 20);
		waitFor("a small HP potion (+1/3)", 1000, () -> prop(0) == 86);
		assertEquals(1, num(props[21], "value"));
		int mpPotions = num(props[22], "value"); // 1 if MP was already low when the threshold came on
		set(props[1], "value", 10);
		waitFor("a small MP potion", 1000, () -> prop(1) == 43);
		assertEquals(mpPotions - 1, num(props[22], "value"));
		stepAutoUse(); // 20 %
		set(props[0], "value", 40);
		waitFor("the last small HP potion at 20 %", 1000, () -> prop(0) == 106);
		stepAutoUse(); // 30 %
		set(props[0], "value", 60);
		waitFor("a big HP potion (full) at 30 %", 1000, () -> prop(0) == 200);
		assertEquals(0, num(props[21], "value"));
		assertEquals(1, num(props[23], "value"));
		stepAutoUse(); // off
		set(props[0], "value", 10);
		Thread.sleep(300);
		assertEquals("off: no potion", 10, prop(0));
	}
}
