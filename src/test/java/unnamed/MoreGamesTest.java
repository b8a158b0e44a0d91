package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Job 5: main-menu entry 2 asks the phone to open the portal page, then the MIDlet ends. */
public class MoreGamesTest extends GameHarness {
	@Test
	public void moreGamesRequestsPortalPageAndEnds() throws Exception {
		// MicroEmulator's headless phone reports a platformRequest as an info message.
		List<String> messages = new CopyOnWriteArrayList<>();
		org.microemu.app.ui.Message.addListener((level, title, text, e) -> messages.add(text));
		toMainMenu();
		waitFor("the menu to take keys", 10000, () -> (Boolean) get(canvas, "menuReady"));
		pressUntil("entry 2", RIGHT, () -> num(canvas, "pageIndex") == 1);
		pressUntil("entry 2", RIGHT, () -> num(canvas, "pageIndex") == 2);
		Object twin = get(cls("act_02.Twin"), "instance");
		pressUntil("the MIDlet to end", LSK, () -> (Boolean) get(twin, "destroyed"));
		waitFor("the page request", 5000, () -> messages.stream().anyMatch(m -> m.contains("http://wap.portal.example/gamecms/go/jpgd")));
		assertTrue((Boolean) get(canvas, "quitRequested"));
	}
}
