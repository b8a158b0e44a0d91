/*
 * Checks game rules by calling the game's own methods through reflection instead of keys. It
 * covers box overlap, tile lookup and blocking on map 3, moves of free-standing probe actors, a
 * boss's bounce and script, and the melee refill and player-hit rules. Maps load through
 * PlayTest.toMap before any tile or actor check. The player's property objects are edited in place
 * to set up each case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules under jobs 11-16: rectangle overlap, tile collision on a loaded map, damage and MP refill. */
public class RulesTest extends GameHarness {
	static boolean overlap(int[] a, int[] b) throws Exception {
		return (Boolean) call(cls("Sprite"), "intersects", a, b);
	}

	static int tile(int column, int row) throws Exception {
		return (Integer) call(canvas, "getTile", column, row);
	}

	static boolean blocked(int tile, int vy) throws Exception {
		return (Boolean) call(cls("Actor"), "isBlocked", tile, vy);
	}

	/** A player-shaped actor outside the game's lists, so only the test moves it. */
	static Object probe(int x, int y, int toX, int toY) throws Exception {
		// prevX and prevY carry the target position and the velocity is target minus start;
		// tryMove then writes back where the actor may really stand.
		Object a = cls("PlayerActor").getDeclaredConstructor().newInstance();
		set(a, "posX", x);
		set(a, "posY", y);
		set(a, "prevX", toX);
		set(a, "prevY", toY);
		set(a, "velocityX", toX - x);
		set(a, "velocityY", toY - y);
		return a;
	}

	@Test
	public void rectanglesOverlapStrictlyAndTilesStopActorsOnALoadedMap() throws Exception {
		// Boxes read as {x, y, width, height}, so this box covers x 0-9 and a box starting at x 10
		// only touches it.
		int[] box = {0, 0, 10, 10};
		assertTrue(overlap(box, new int[] {9, 9, 5, 5}));
		assertTrue(overlap(box, new int[] {2, 2, 3, 3}));
		assertFalse("touching edges do not overlap", overlap(box, new int[] {10, 0, 5, 5}));
		assertFalse(overlap(box, new int[] {0, 10, 10, 10}));
		assertFalse("no box never overlaps", overlap(box, null));

		PlayTest.toMap(3); // rows 17-19 ground, a ledge in row 13 at columns 20-25, air above
		assertEquals(2, tile(5, 17));
		assertEquals(5, tile(21, 13));
		assertEquals(3, tile(5, 10));
		assertEquals("outside the map", 0, tile(-1, 10));
		assertEquals("above the map", 1000, tile(5, -1));
		assertTrue(blocked(2, -8));
		assertTrue("a ledge holds what falls or stands", blocked(5, 0));
		assertFalse("and lets a jump through", blocked(5, -8));
		assertFalse(blocked(3, 8));
		assertTrue("the map border walls off runs", (Boolean) call(cls("Actor"), "isWall", 0, probe(0, 0, 0, 0)));

		Object a = probe(100, 260, 100, 280);
		// Falling from y 260 toward 280 crosses row 17, whose top is 17 x 16 = 272, so tryMove
		// reports a stop and clamps the feet there.
		assertTrue("the floor stops a fall", (Boolean) call(a, "tryMove", 1));
		assertEquals("feet on row 17", 272, num(a, "prevY"));
		a = probe(340, 230, 340, 210);
		assertFalse("rising through the ledge", (Boolean) call(a, "tryMove", 1));
		a = probe(340, 200, 340, 215);
		// x 340 lies in column 21 on the ledge, so falling from 200 to 215 stops the feet at the
		// ledge's top, 13 x 16 = 208.
		assertTrue((Boolean) call(a, "tryMove", 1));
		assertEquals("landing on the ledge", 208, num(a, "prevY"));
		a = probe(30, 272, 10, 272);
		// tryMove(0) checks the horizontal axis: walking left from x 30 toward 10 is held at x 12
		// by the map border.
		assertTrue((Boolean) call(a, "tryMove", 0));
		assertEquals("half the body (12) from the left edge", 12, num(a, "prevX"));

		// Walking (state 1) into an object (x 100, bottom 272, 32 x 32) from its left: flush against
		// its left edge, where a wall there puts the actor too.
		Object wall = probe(90, 272, 95, 272);
		set(wall, "actionState", 1);
		set(wall, "frameStartX", 90);
		// The wall probe records where a wall leaves the actor; each side method below must leave
		// its actor at that same x.
		call(wall, "collideWall", 100, 250, 32, 32, 0);
		for (String side : new String[] {"collideTop", "collideCeiling"}) {
			a = probe(90, 272, 95, 272);
			set(a, "actionState", 1);
			set(a, "frameStartX", 90);
			set(a, "frameStartY", 260);
			call(a, side, 100, 272, 32, 32, 0);
			assertEquals(side, num(wall, "posX"), num(a, "posX"));
		}
	}

	/** Persons face by their row; a type-7 boss landing near the floor bounces twice, then its script goes on once. */
	@Test
	public void personsFaceByRowAndBouncingBossesGoOnAfterTheSecondBounce() throws Exception {
		PlayTest.toMap(1);
		java.lang.reflect.Constructor<?> person = cls("Boss").getDeclaredConstructor(int.class, int.class, int.class);
		assertEquals("row 0 faces left", 0, num(person.newInstance(1, 0, 0), "flags"));
		Object b = person.newInstance(1, 1, 0);
		assertEquals("other rows face right", 1, num(b, "flags"));
		((short[]) get(b, "stats"))[17] = 7;
		assertEquals("its one-step script started", 0, num(b, "scriptStep"));
		for (int bounce = 1; bounce <= 2; bounce++) {
			set(b, "actionState", 4);
			set(b, "posY", 270);
			set(b, "prevY", 280);
			set(b, "velocityY", 10);
			// Each pass fakes a landing in state 4, moving down 10 from 270 to 280 across the
			// floor at 272; scriptStep stays 0 after the first bounce and becomes -1 after the
			// second.
			call(b, "moveY");
			assertEquals(bounce, num(b, "bounceCount"));
			assertEquals("the script waits for the second bounce", bounce == 1 ? 0 : -1, num(b, "scriptStep"));
		}
	}

	@Test
	public void meleeDamageRefillsMpByGemAndHitsHurtThePlayerLessHalfTheDefence() throws Exception {
		PlayTest.toMap(1);
		Object player = PlayTest.player();
		Object[] props = (Object[]) get(player, "properties");
		Object enemy = cls("Boss").getDeclaredConstructor(int.class, int.class, int.class).newInstance(1, 0, 0);
		assertEquals(100, PlayTest.hp(enemy));
		set(props[1], "value", 0);
		// A second argument of 1 marks a melee hit and -1 a shot: 100 - 30 = 70 HP, and with MP
		// emptied first the refill reads exactly 3.
		call(enemy, "hurt", 30, 1);
		assertEquals(70, PlayTest.hp(enemy));
		assertEquals("a melee hit refills 3 MP (fire gem)", 3, PlayTest.prop(1));
		call(enemy, "hurt", 30, -1);
		assertEquals(40, PlayTest.hp(enemy));
		assertEquals("shots refill nothing", 3, PlayTest.prop(1));
		set(cls("PlayerActor"), "gemIndex", 2); // the gem picked on leaving town (job 23); reset() copies it each frame
		((byte[]) get(canvas, "skillLevels"))[2] = 1;
		waitFor("the thunder gem", 1000, () -> num(cls("PlayerActor"), "meleeGem") == 2);
		call(enemy, "hurt", 1, 1);
		// Thunder at skill level 1 adds 3 + 2 x 1 = 5 to the 3 already held, giving 8.
		assertEquals("thunder: 3 + 2 per level", 8, PlayTest.prop(1));
		set(cls("PlayerActor"), "gemIndex", 1);
		waitFor("the ice gem", 1000, () -> num(cls("PlayerActor"), "meleeGem") == 1);
		set(props[0], "value", 100);
		set(props[1], "value", 99);
		call(enemy, "hurt", 1, 1);
		// 100 HP rises to 101, one more than the level term; MP starts at 99 so any refill reaches
		// the cap of 100.
		assertEquals("ice: HP + level + 1", 101, PlayTest.prop(0));
		assertEquals("MP stops at its max", 100, PlayTest.prop(1));
		call(enemy, "hurt", 50, 1);
		// 100 - 30 - 30 - 1 - 1 leaves 38 HP, so 50 more takes it to zero or below and state 14
		// follows.
		assertEquals("0 HP kills", 14, num(enemy, "actionState"));

		set(props[0], "value", 200);
		// With defence 4, a 20-point hit takes 20 - 2 = 18, so 200 becomes 182 and the player
		// enters state 11.
		call(player, "onHit", 20);
		assertEquals("less half the defence (4)", 182, PlayTest.prop(0));
		assertEquals("hurt", 11, PlayTest.state());
		call(player, "onHit", 20);
		assertEquals("no hit while hurt", 182, PlayTest.prop(0));
		set(cls("PlayerActor"), "gemIndex", 0);
	}
}
