import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The exit dialog: hiding the canvas cancels it, confirm saves and ends the MIDlet.
 */
public class EndTest {
	@Test
	public void exitIsCancelledWhenHiddenAndOnConfirmSavesAndEnds() throws Exception {
		Phone.boot(0, 1);
		Phone.pick(6);
		assertTrue(Phone.on(6));
		// a call or another program hiding the canvas cancels the dialog
		Screen.canvas.hideNotify();
		Phone.settle();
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
