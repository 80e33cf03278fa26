import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The exit dialog: cancel stays, confirm saves and ends the MIDlet.
 */
public class EndTest {
	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		Phone.boot(0, 1);
		Phone.pick(6);
		assertTrue(Phone.on(6));
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
		Phone.pick(6);
		Game.speed = 2;
		Phone.pick(1);
		Phone.await(() -> Screen.canvas == null);
		assertFalse(App.openLink);
		Game.speed = 0;
		App.prepare();
		assertEquals(2, Game.speed);
	}
}
