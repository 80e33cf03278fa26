/*
 * Runs one MIDlet through its menus as a user would, from the intro to the about screen. JUnit
 * runs the tests in name order, and each test starts on the screen the one before it left, so
 * renaming or reordering a test breaks the ones after it. Keys go through Phone, which queues them
 * on Screen's canvas and waits for the loop thread to drain the queue and for fades and slides to
 * end. From d2 on, a score server process runs, and stopServer destroys it after the last test.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What the menus do, in the order a user meets it, on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
	/**
	 * The ScoreServer process started in d2; it stays null if that test never runs, which is why
	 * stopServer checks it.
	 */
	static Process server;

	@AfterClass
	public static void stopServer() {
		if(server != null)
			server.destroy();
	}

	/**
	 * Text id 2 is the file's first line, so id 11 reads the tenth line; RulesTest uses the same
	 * mapping for id 2.
	 */
	static String text(String language, int id) throws Exception {
		return Files.readAllLines(Paths.get("src/main/resources/r/" + language + ".txt"), StandardCharsets.UTF_8).get(id - 2);
	}

	/**
	 * The one-element array holds the ARGB of the pixel at (x, y), read with a scan length of 1.
	 */
	static int[] pixel(Image image, int x, int y) {
		int rgb[] = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb;
	}

	@Test
	public void a1_startShowsTheIntroThenTheLanguageMenu() throws Exception {
		Phone.start();
		assertTrue(Phone.on(8));
		// Phone.start has already waited for screen 8, so this waits for the intro to hand over to
		// screen 0.
		Phone.await(() -> Phone.on(0));
		assertTrue(MenuScreen.introTick >= MenuScreen.introFrames);
		for(int i = 0; i < 6; i++)
			assertNotNull(Resources.get(Ids.LANGUAGE_LABELS + i));
	}

	@Test
	public void a2_choosingASecondLanguageLoadsItsTexts() throws Exception {
		Phone.settle();
		// The texts must equal the German line and also differ from the English one, so a loader
		// that ignored the choice would fail here.
		Phone.pick(1);
		Phone.await(() -> Phone.on(1));
		assertEquals(text("de", 11), Resources.getString(8));
		assertNotEquals(text("en", 11), Resources.getString(8));
	}

	@Test
	public void a3_theBootSoundChoiceLoadsTheMainMenu() throws Exception {
		Phone.pick(0);
		Phone.await(() -> App.ready && Phone.on(2));
		Phone.settle();
		assertTrue(App.musicOn && App.soundOn);
		assertTrue(App.progress > 0);
	}

	@Test
	public void b1_mainMenuFocusWrapsSkipsADisabledEntryAndShowsHints() throws Exception {
		// From entry 0, DOWN gives 1; two UPs go to 0 and then wrap to the last entry, 6. With
		// entry 5 disabled, UP from 6 lands on 4. After it is enabled again, DOWN from 4 gives 5.
		Phone.key(Phone.DOWN);
		assertEquals(1, BaseCanvas.cursor);
		assertEquals(26, MenuScreen.lastLabelId);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		assertEquals(6, BaseCanvas.cursor);
		assertEquals(31, MenuScreen.lastLabelId);
		BaseCanvas.setEnabled(BaseCanvas.screens[2], 5, false);
		Phone.key(Phone.UP);
		assertEquals(4, BaseCanvas.cursor);
		BaseCanvas.setEnabled(BaseCanvas.screens[2], 5, true);
		Phone.key(Phone.DOWN);
		assertEquals(5, BaseCanvas.cursor);
	}

	@Test
	public void b2_recordsPanelDrawsItsBodyAndTurnsTabsWhileAKeyIsHeld() throws Exception {
		Phone.pick(0);
		assertTrue(Phone.on(11));
		// -1 is opaque white, 0xffffffff, so this checks that the panel body drew something else
		// at that point.
		assertNotEquals(-1, pixel(MenuScreen.panelImage, 59, 36)[0]);
		assertEquals(2 + MenuScreen.tab, MenuScreen.lastLabelId);
		// a quick tap, released before the loop sees the press, turns one tab
		int tapped = MenuScreen.tab;
		// Both codes are queued before the loop runs, and Screen.key handles them in order, so the
		// press is seen first and the release then ends the slide after exactly one tab.
		Screen.canvas.keyPressed(Phone.code(Phone.LEFT));
		Screen.canvas.keyReleased(Phone.code(Phone.LEFT));
		Phone.settle();
		Thread.sleep(1000);
		assertEquals((tapped + 1) % 5, MenuScreen.tab);
		int start = MenuScreen.tab;
		// Held without a release, the slide keeps turning tabs until two have passed; the release
		// then stops it, and a second later the tab has not moved.
		Phone.press(Phone.LEFT);
		Phone.await(() -> MenuScreen.tab == (start + 2) % 5);
		Screen.canvas.keyReleased(Phone.code(Phone.LEFT));
		Phone.await(() -> MenuScreen.slideDir == 0);
		int stopped = MenuScreen.tab;
		Thread.sleep(1000);
		assertEquals(stopped, MenuScreen.tab);
	}

	/**
	 * With more than six LEFT presses the test fails, so a tab that is never reached can't loop
	 * for ever.
	 */
	static void toTab(int tab) throws Exception {
		for(int i = 0; MenuScreen.tab != tab; i++)
		{
			assertTrue(i < 6);
			Phone.key(Phone.LEFT);
		}
	}

	@Test
	public void b3_aConfirmedSpeedChangeIsKeptAfterARestart() throws Exception {
		toTab(4);
		// The speed cycles 0, 1, 2, so from 2 the new choice is 0; RIGHT moves the radio choice
		// until it matches.
		int speed = (Game.speed + 1) % 3;
		Phone.key(Phone.DOWN);
		assertTrue(MenuScreen.radioMode);
		while(MenuScreen.detailIndex != speed)
			Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		assertTrue(Phone.on(4));
		Phone.pick(1);
		// a confirmed change starts a game with it
		Phone.await(() -> App.inGame);
		assertEquals(speed, Game.speed);
		// BACK is -7, the right soft key that Screen.key uses to hand the game screen back to the
		// menus.
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
		// The speed is changed in memory only, so a value of speed after App.prepare can only have
		// come from storage.
		Game.speed = (speed + 1) % 3;
		App.prepare();
		assertEquals(speed, Game.speed);
	}

	@Test
	public void b4_aVariantChangeIsRevertedOrConfirmedAndNoChangeNeedsNoConfirm() throws Exception {
		Phone.pick(0);
		toTab(1);
		boolean first = Game.firstVariant;
		Phone.key(Phone.DOWN);
		assertTrue(MenuScreen.toggleMode);
		while(MenuScreen.detailIndex != (first ? 0 : 1))
			Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		// After the change, the check shows the old value; once the user declines on screen 4, the
		// value is unchanged and the check reads !first again.
		assertEquals(first, BaseCanvas.isChecked(BaseCanvas.screens[11], 37));
		Phone.key(Phone.UP);
		assertTrue(Phone.on(4));
		Phone.pick(0);
		assertTrue(Phone.on(11));
		assertEquals(first, Game.firstVariant);
		assertEquals(!first, BaseCanvas.isChecked(BaseCanvas.screens[11], 37));
		assertTrue(MenuScreen.toggleMode);
		// With nothing changed, UP stays on screen 11 and leaves toggle mode without asking.
		Phone.key(Phone.UP);
		assertTrue(Phone.on(11));
		assertFalse(MenuScreen.toggleMode);
		// now confirmed: the checks are stored inverted
		Phone.key(Phone.DOWN);
		while(MenuScreen.detailIndex != (first ? 0 : 1))
			Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.UP);
		Phone.pick(1);
		Phone.await(() -> App.inGame);
		Phone.key(Phone.BACK);
		Game.firstVariant = first;
		// The in-memory value is set back to first, so finding !first after App.prepare proves the
		// confirmed change was stored.
		App.prepare();
		assertEquals(!first, Game.firstVariant);
	}

	@Test
	public void c1_soundSettingsTurnTheMusicOffAndOn() throws Exception {
		Phone.pick(1);
		assertTrue(Phone.on(3));
		// Entry 0 is the music check; each FIRE flips musicOn and shows hint label 33.
		assertTrue(BaseCanvas.isChecked(BaseCanvas.screens[3], 0));
		Phone.key(Phone.FIRE);
		assertFalse(App.musicOn);
		assertEquals(33, MenuScreen.lastLabelId);
		Phone.key(Phone.FIRE);
		assertTrue(App.musicOn);
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
		assertTrue(App.menuActive);
	}

	@Test
	public void c2_trainingAndHelpPagesFlip() throws Exception {
		Phone.pick(3);
		assertTrue(Phone.on(9));
		toTab(5);
		assertTrue(MenuScreen.firstPage);
		assertEquals(107, MenuScreen.lastLabelId);
		// FIRE flips to the second help page; label ids go from 107 to 207, and no run starts.
		Phone.key(Phone.FIRE);
		assertFalse(MenuScreen.firstPage);
		assertEquals(207, MenuScreen.lastLabelId);
		assertFalse(App.inGame);
	}

	@Test
	public void c3_gameAndTrainingRunsStartAndHandBack() throws Exception {
		// LEFT leaves the help tab, and FIRE on the tab before it starts a training run.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.FIRE);
		Phone.await(() -> App.inGame);
		assertTrue(Game.training);
		Phone.settle();
		// the menus' assets are let go while the game screen has its turn
		assertTrue(Resources.isMissing(Ids.MENU_FRAMES));
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
		assertFalse(App.inGame);
		assertFalse(Resources.isMissing(Ids.MENU_FRAMES));
		Phone.pick(0);
		Phone.key(Phone.FIRE);
		Phone.await(() -> App.inGame);
		assertFalse(Game.training);
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
	}

	@Test
	public void d1_theTopListShowsTheFailureTextWithNoServer() throws Exception {
		Phone.pick(2);
		assertTrue(Phone.on(14));
		Phone.pick(0);
		assertTrue(Phone.on(12));
		// Without a server, the load stops at stage 2, where the failure text is shown.
		Phone.await(() -> MenuScreen.loadStage == 2);
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(14));
	}

	static void startServer() throws Exception {
		// The server runs from its source file in the same Java install and is polled by socket
		// every 200 ms for up to 30 s; after that, the last connect error is thrown.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "8099").inheritIO().start();
		for(long end = System.currentTimeMillis() + 30000;; Thread.sleep(200))
		{
			try(Socket socket = new Socket("localhost", 8099))
			{
				return;
			}
			catch(Exception e)
			{
				if(System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	@Test
	public void d2_theTopListShowsTheServersTables() throws Exception {
		startServer();
		HttpURLConnection c = (HttpURLConnection)new URL("http://localhost:8099/submit").openConnection();
		c.setDoOutput(true);
		try(OutputStream out = c.getOutputStream())
		{
			// The name line comes first, then one "v0 v1" line per server slot; slot k gets v0 =
			// 10 * (k + 1).
			out.write("ANNA\n10 1\n20 2\n30 3\n40 4\n50 5\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		Phone.pick(0);
		Phone.await(() -> MenuScreen.loadStage == 4);
		for(int tab = 0; tab < 5; tab++)
		{
			assertEquals(1, Game.scoreCounts[tab]);
			assertEquals("ANNA", Game.scoreNames[tab][0]);
			// A row is held as {rank, v0, v1, own}; tabIndexOf maps a tab to its slot, so for slot
			// 2 the expected v0 is 30.
			assertEquals(10 * (MenuScreen.tabIndexOf(tab) + 1), Game.scores[tab][0][1]);
		}
		int tab = MenuScreen.tab;
		Phone.key(Phone.RIGHT);
		// RIGHT turns the tabs the other way from LEFT, so from tab 0 it goes to 4.
		assertEquals((tab + 4) % 5, MenuScreen.tab);
		Phone.key(Phone.BACK);
	}

	@Test
	public void d3_sendingAScoreShowsThePlayersRowAndAnEmptyNameDefaults() throws Exception {
		Phone.pick(1);
		assertTrue(Phone.on(18));
		assertEquals("", App.nameInput.getText());
		Phone.key(Phone.FIRE);
		// An empty name is sent as "PLAYER", which is six letters, so six presses of -8 below
		// clear it.
		assertEquals("PLAYER", Game.playerName);
		assertTrue(Phone.on(15));
		Phone.key(Phone.BACK);
		Phone.pick(1);
		for(int i = 0; i < 6; i++)
			Phone.type(-8);
		Phone.type('2');
		Phone.type('2');
		Phone.type('*');
		Phone.type('3');
		assertEquals("bD", App.nameInput.getText());
		Phone.key(Phone.FIRE);
		assertEquals("bD", Game.playerName);
		Game.records[4] = 7;
		Phone.pick(1);
		assertTrue(Phone.on(12));
		Phone.await(() -> MenuScreen.loadStage == 4);
		assertEquals(2, Game.scoreCounts[0]);
		assertEquals("bD", Game.scoreNames[0][1]);
		// In slot 0, ANNA's 10 beats the player's 7, so the player's row is {rank 2, 7, 0, own 1}.
		assertArrayEquals(new int[] {2, 7, 0, 1}, Game.scores[0][1]);
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(14));
	}

	@Test
	public void d4_resettingEmptiesTheRecords() throws Exception {
		Game.records[3] = 9;
		Game.stats[100] = 4;
		Phone.pick(2);
		assertTrue(Phone.on(16));
		// Entry 1 on screen 16 confirms the reset; App.prepare then reloads storage, and every
		// record and stat must read zero.
		Phone.pick(1);
		assertTrue(Phone.on(14));
		App.prepare();
		assertArrayEquals(new int[10], Game.records);
		assertEquals(0, Game.stats[100]);
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
	}

	@Test
	public void e1_aboutShowsTheVersion() throws Exception {
		Phone.pick(5);
		assertTrue(Phone.on(10));
		assertFalse(Resources.isMissing(111));
		assertEquals(40, MenuScreen.lastLabelId);
		// The title image is exactly as wide as label 40 followed by the version string in the
		// title font.
		assertEquals(App.titleFont.stringWidth(Resources.getString(40) + "1.0.1"), MenuScreen.titleImage.getWidth());
		Phone.key(Phone.BACK);
		assertTrue(Phone.on(2));
	}
}
