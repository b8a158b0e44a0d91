/*
 * Drives the game by its keys from the sound prompt to the main menu, then checks the last menu
 * entry's exit question. RSK there goes back to the menu (state 3). LSK on the question (state 8)
 * stops the music, records a quit request and destroys the running MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: main-menu entry 6 asks; RSK stays, LSK stops the music and ends the loop and the MIDlet. */
public class QuitTest extends GameHarness {
	@Test
	public void quitAsksThenDestroysTheMidlet() throws Exception {
		waitFor("the sound prompt", 15000, () -> appState() == 2);
		pressUntil("music on", LSK, () -> appState() != 2);
		waitFor("the menu to take keys", 15000, () -> appState() == 3 && (Boolean) get(canvas, "menuReady"));
		assertTrue((Boolean) get(canvas, "musicOn"));
		pressUntil("the last entry", LEFT, () -> num(canvas, "pageIndex") == 6);
		pressUntil("the exit question", LSK, () -> appState() == 8);
		pressUntil("the main menu", RSK, () -> appState() == 3);
		pressUntil("the exit question", LSK, () -> appState() == 8);
		Object twin = get(cls("act_02.Twin"), "instance");
		pressUntil("the MIDlet to end", LSK, () -> (Boolean) get(twin, "destroyed"));
		assertTrue((Boolean) get(canvas, "quitRequested"));
		assertFalse((Boolean) get(canvas, "musicOn"));
		// The destroyed instance must no longer be the MIDlet that the emulator's bridge reports
		// as current.
		assertNotSame(twin, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
