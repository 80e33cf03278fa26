import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The link entry: confirm opens the JAD's Link-Address and ends the MIDlet.
 */
public class LinkTest {
	@Test
	public void theLinkEntryAsksThenOpensTheAddressAndEnds() throws Exception {
		Phone.boot(0, 1);
		Phone.pick(4);
		assertTrue(Phone.on(5));
		Phone.pick(1);
		Phone.await(() -> Screen.canvas == null);
		assertTrue(App.openLink);
	}
}
