package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 28 (save point), 30 (pickups), 31 (switches and traps), 32 (doors; exits in MissionTest), 37 (autosave) on the
 * generated test maps (tools/make_res.py: map 3 holds a save point at x 200, pickups at 280..567, floor
 * buttons at 640 and 760, spikes at 900, a platform at 1000, a door at 1100, a multi-hit switch at 1200, a saw
 * at 1300 and an arrow trap at 1450), and the RMS save / load round trip they rest on.
 */
public class MapObjectTest extends GameHarness {
	/** Into play once through the keys (New game, story skipped, prologue); later calls find the game in play. */
	static boolean played;

	static void toPlay() throws Exception {
		if (played) {
			waitFor("play", 30000, () -> inPlay());
			return;
		}
		played = true;
		toMainMenu();
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		press(LSK);
		waitFor("the story text", 10000, () -> appState() == 10);
		press(RSK);
		waitFor("the prologue", 30000, () -> inPlay() && map() == 1);
	}

	/** Loads a map the way the game does (gameState, then setStage(0, 15)), as a start point. */
	static void loadMap(int m) throws Exception {
		set(cls("GameCanvas"), "gameState", m);
		call(canvas, "setStage", 0, 15);
		waitFor("map " + m, 30000, () -> inPlay() && map() == m);
		Thread.sleep(500); // initGame runs in the frame that shows state 9
	}

	static Object player() throws Exception {
		return get(canvas, "playerActor");
	}

	/** Puts the player at x on the ground (walking there is job 11's test). */
	static void placeAt(int x) throws Exception {
		set(player(), "posX", x);
		set(player(), "prevX", x);
	}

	static int x() throws Exception {
		return num(player(), "posX");
	}

	static int prop(int i) throws Exception {
		return num(((Object[]) get(player(), "properties"))[i], "value");
	}

	static Object mechanism(int i) throws Exception {
		return ((Object[]) get(canvas, "mapMechanisms"))[i];
	}

	static void walkRightUntil(String what, long ms, Check check) throws Exception {
		call(canvas, "keyPressed", RIGHT);
		try {
			waitFor(what, ms, check);
		} finally {
			call(canvas, "keyReleased", RIGHT);
		}
	}

	static byte[] record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	static void deleteStores(String... stores) {
		for (String s : stores) {
			try {
				RecordStore.deleteRecordStore(s);
			} catch (Exception e) {
				// not there yet
			}
		}
	}

	/** Strikes the enemy from beside it (side -1 left, 1 right), facing it, until it dies (job 12's key). */
	static void kill(Object enemy, int side) throws Exception {
		waitFor("the enemy's death", 20000, () -> {
			placeAt(num(enemy, "posX") + 30 * side);
			call(player(), "setFlag", 0, side < 0 ? 1 : 0);
			press(FIRE);
			return !(Boolean) get(enemy, "visible");
		});
	}

	/** The first shorts of a savePoint / savePer record: x, y. */
	static int[] position(byte[] rec) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
		return new int[] {in.readShort(), in.readShort()};
	}

	@Test
	public void savePointAsksThenLskSavesToRms() throws Exception {
		toPlay();
		loadMap(3);
		deleteStores("saveScene", "savePoint");
		walkRightUntil("the save prompt", 10000, () -> mode() == 28);
		int at = x();
		press(LSK);
		assertEquals(0, mode());
		assertArrayEquals(new byte[] {3}, record("saveScene"));
		assertArrayEquals(new int[] {at, 272}, position(record("savePoint")));
		assertArrayEquals(new int[] {at, 272}, position(record("savePer")));
		Thread.sleep(500);
		assertEquals("the prompt does not come back while the player stays", 0, mode());
	}

	@Test
	public void walkingOverPickupsAndEnemyDropsRaisesTheCounts() throws Exception {
		toPlay();
		loadMap(3);
		placeAt(240);
		int hpPotions = prop(21), mpPotions = prop(22), tickets = prop(16), keys = ((int[]) get(cls("Item"), "stock"))[0];
		walkRightUntil("the pickups", 10000, () -> x() > 600);
		assertEquals(hpPotions + 1, prop(21));
		assertEquals(mpPotions + 1, prop(22));
		assertEquals("a ticket box and a ticket item", tickets + 2, prop(16));
		assertEquals(keys + 1, ((int[]) get(cls("Item"), "stock"))[0]);
		waitFor("the pickup message to run out", 15000, () -> !(Boolean) get(cls("PlayerActor"), "gotTicket"));
		// the first enemy drops 3 orbs of 20 experience (otherTableC row 2) where it dies
		Object[] enemies = (Object[]) get(canvas, "actors");
		Object enemy = enemies[0];
		int exp = prop(5), level = prop(7), kills = num(cls("BattleScreen"), "killCount");
		kill(enemy, -1);
		assertEquals("the n/4 counter of map 6", kills + 1, num(cls("BattleScreen"), "killCount"));
		Thread.sleep(1000);
		for (Object item : (Object[]) get(canvas, "droppedItems")) {
			if ((Boolean) get(item, "alive")) {
				assertEquals("landed on the ground", 272, num(item, "posY") + num(item, "height"));
			}
		}
		placeAt(num(enemy, "posX") - 100);
		walkRightUntil("the drops picked up", 5000, () -> prop(5) >= exp + 60);
		for (Object item : (Object[]) get(canvas, "droppedItems")) {
			assertFalse((Boolean) get(item, "alive"));
		}
		// the second one's (struck from its right, off the spikes) fill the bar: the level-up notice (job 36)
		kill(enemies[1], 1);
		placeAt(num(enemies[1], "posX") + 60);
		call(canvas, "keyPressed", LEFT);
		try {
			waitFor("the level-up notice", 5000, () -> mode() == 23);
		} finally {
			call(canvas, "keyReleased", LEFT);
		}
		assertEquals(level + 1, prop(7));
		waitFor("play again", 5000, () -> mode() == 0);
		// a herb of mission 4 (map 13) and an edict box of mission 7 (map 26): their n/3 counters and messages
		for (String[] pickup : new String[][] {{"13", "herbCount", "gotHerbs"}, {"26", "boxCount", "gotBoxes"}}) {
			loadMap(Integer.parseInt(pickup[0]));
			int count = num(cls("BattleScreen"), pickup[1]);
			placeAt(240);
			walkRightUntil("the " + pickup[1], 10000, () -> num(cls("BattleScreen"), pickup[1]) > count);
			assertTrue("a message says so", (Boolean) get(cls("PlayerActor"), pickup[2]));
		}
		// a granary of map 36 (10 HP, its bar shown while the player is at it) breaks under blows: n/3 there
		loadMap(36);
		int granaries = num(cls("BattleScreen"), "granaryCount");
		placeAt(270);
		waitFor("the granary to break", 20000, () -> {
			press(FIRE);
			return num(cls("BattleScreen"), "granaryCount") > granaries;
		});
		assertFalse((Boolean) get(((Object[]) get(canvas, "boxes"))[0], "alive"));
		assertEquals(10, num(cls("BattleScreen"), "candleHp"));
	}

	@Test
	public void switchesMechanismsKeysAndTrapsWork() throws Exception {
		toPlay();
		loadMap(3);
		// spikes: out every other 40 frames, they hurt the player standing on them
		placeAt(890);
		int hp = prop(0);
		waitFor("the spikes to hurt", 5000, () -> prop(0) < hp);
		// the multi-hit switch: every third frame of a blow on it raises its level; at 4 it sets the platform moving
		placeAt(1150);
		// the still platform (x 1000-1048) in view too, drawn in a pass of its own, leaves the switch drawn
		set(mechanism(3), "drawY", -999);
		waitFor("the switch drawn", 2000, () -> num(mechanism(3), "drawY") != -999);
		walkRightUntil("the switch", 3000, () -> x() >= 1170);
		waitFor("the switch to fire", 10000, () -> {
			press(FIRE);
			return num(mechanism(3), "strikeLevel") >= 4;
		});
		waitFor("the platform to move", 3000, () -> num(mechanism(2), "posX") != 1000);
		// the arrow trap is locked: floor button 1 cannot switch it on
		placeAt(600);
		walkRightUntil("floor button 1", 5000, () -> x() >= 660);
		waitFor("the button down", 3000, () -> num(((Object[]) get(canvas, "buttons"))[0], "actionState") == 2);
		assertFalse((Boolean) get(mechanism(0), "triggered"));
		// the key picked up on the map opens it: 5 at the trap spends the key and switches it on
		int held = ((int[]) get(cls("Item"), "stock"))[0];
		placeAt(500);
		walkRightUntil("the key", 3000, () -> ((int[]) get(cls("Item"), "stock"))[0] > held);
		int keys = held + 1;
		placeAt(1440);
		press(FIRE);
		assertEquals(keys - 1, ((int[]) get(cls("Item"), "stock"))[0]);
		assertTrue((Boolean) get(mechanism(0), "triggered"));
		int hp2 = prop(0);
		placeAt(1410);
		waitFor("an arrow to hit", 5000, () -> prop(0) < hp2);
		// the saw cuts the player who walks into it
		placeAt(1260);
		int hp3 = prop(0);
		walkRightUntil("the saw to cut", 5000, () -> prop(0) < hp3);
	}

	@Test
	public void doorsBarTheWayUntilOpened() throws Exception {
		toPlay();
		// the door of map 3 (x 1100) bars the way while closed
		loadMap(3);
		placeAt(1040);
		hold(RIGHT, 1500);
		assertTrue("stopped by the door", x() < 1100);
		// floor button 2 opens it with a camera pan to it (modes 8, 9), then the way is free
		placeAt(700);
		walkRightUntil("the camera pan", 5000, () -> mode() == 8);
		waitFor("the hold on the door", 10000, () -> mode() == 9);
		waitFor("play again", 10000, () -> mode() == 0);
		assertEquals(1, num(((Object[]) get(canvas, "doors"))[0], "switchState"));
		placeAt(1040);
		walkRightUntil("through the door", 5000, () -> x() > 1130);
	}

	@Test
	public void everyMapLoadButThePrologueSavesThePlayer() throws Exception {
		toPlay();
		deleteStores("saveScene", "savePoint", "savePer");
		loadMap(1);
		assertNull("no save in the prologue", record("savePer"));
		loadMap(3);
		int entry = ((int[]) get(cls("ResourceLoader"), "entryPoints"))[0];
		int[] at = {entry >> 21 & 0x7ff, entry >> 10 & 0x7ff};
		assertArrayEquals(at, position(record("savePoint")));
		assertArrayEquals(at, position(record("savePer")));
		assertArrayEquals("the map saved for Continue", new byte[] {3}, record("saveScene"));
	}

	/** Rule: what saveScene / savePoint / savePerson write, loadScene / loadPoint / loadPerson read back. */
	@Test
	public void saveAndLoadRoundTripThroughRms() throws Exception {
		toPlay();
		press(LSK); // the system menu (job 17) holds play still meanwhile
		waitFor("the system menu", 5000, () -> mode() == 7);
		Object rl = get(canvas, "assetLoader"), p = player();
		int m = map();
		deleteStores("saveScene", "savePoint", "savePer");
		assertFalse("nothing saved yet", (Boolean) call(rl, "loadScene"));
		assertFalse((Boolean) call(rl, "loadPoint", p));
		assertFalse((Boolean) call(rl, "loadPerson", p));
		placeAt(150);
		Object[] props = (Object[]) get(p, "properties");
		set(props[6], "value", 1234);
		set(cls("BattleScreen"), "boxCount", 2);
		((byte[]) get(cls("PlayerActor"), "weaponLevels"))[0] = 4;
		((byte[]) get(canvas, "stageRatings"))[0] = 3;
		call(rl, "saveGame", p);
		call(rl, "savePoint", p);
		// everything changes after the save ...
		set(cls("GameCanvas"), "gameState", m + 1);
		placeAt(400);
		set(props[6], "value", 5);
		set(cls("BattleScreen"), "boxCount", 0);
		((byte[]) get(cls("PlayerActor"), "weaponLevels"))[0] = 1;
		((byte[]) get(canvas, "stageRatings"))[0] = 0;
		// ... and comes back from RMS
		assertTrue((Boolean) call(rl, "loadScene"));
		assertEquals(m, map());
		assertEquals(m, num(canvas, "pendingMap"));
		assertTrue((Boolean) call(rl, "loadPoint", p));
		assertEquals(150, x());
		assertEquals(150, num(p, "prevX"));
		assertTrue((Boolean) call(rl, "loadPerson", p));
		assertEquals(1234, prop(6));
		assertEquals(2, num(cls("BattleScreen"), "boxCount"));
		assertEquals(4, ((byte[]) get(cls("PlayerActor"), "weaponLevels"))[0]);
		assertEquals(3, ((byte[]) get(canvas, "stageRatings"))[0]);
		set(canvas, "pendingMap", -1); // else the next frame of play reloads the map (Continue's path)
		press(RSK);
		waitFor("play again", 5000, () -> mode() == 0);
	}
}
