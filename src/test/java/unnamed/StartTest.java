package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the logo, the sound prompt, the logo animation and the main menu. */
public class StartTest extends GameHarness {
	@Test
	public void startShowsLogoThenSoundPromptThenMainMenu() throws Exception {
		waitFor("the sound prompt", 15000, () -> appState() == 2);
		press(RSK);
		waitFor("the logo animation", 5000, () -> appState() == 19);
		waitFor("the main menu", 15000, () -> appState() == 3);
		assertEquals(0, num(canvas, "pageIndex"));
	}
}
