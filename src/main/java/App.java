import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the Screen canvas, starts the menus and their loop, and holds the flags
 * the menus share. As a Runnable it is the online loader's body.
 */
public class App extends MIDlet implements Runnable {
	public static App instance;
	public static BitmapFont menuFont;
	public static BitmapFont titleFont;
	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean ready;
	public static boolean inGame;
	public static boolean menuActive;
	public static boolean fullRepaint;
	public static boolean linkEnabled;
	public static boolean openLink;
	public static int progress;
	public static Player nameInput;
	// named in full: Player is the name field here
	private static javax.microedition.media.Player music;

	protected void startApp() {
		if(instance != null)
			return;
		instance = this;
		linkEnabled = getAppProperty("Link-Address") != null;
		Online.address = getAppProperty("Online-Address");
		Screen screen = new Screen();
		Display.getDisplay(this).setCurrent(screen);
		try
		{
			MenuScreen.startGame();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		new Thread(screen).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		stopMusic();
		Screen.canvas = null;
	}

	public void run() {
		MenuScreen.exchangeScores();
	}

	public static void prepare() throws Exception {
		Game.load();
	}

	public static void refresh() {
		fullRepaint = true;
	}

	/**
	 * Plays resource 164 + n looped, only while musicOn and not again while it plays.
	 */
	public static void playMusic(int n) {
		if(!musicOn || music != null)
			return;
		try
		{
			music = Manager.createPlayer(new java.io.ByteArrayInputStream(Resources.getData(164 + n)), "audio/midi");
			music.setLoopCount(-1);
			music.start();
		}
		catch(Exception e)
		{
			music = null;
		}
	}

	public static void stopMusic() {
		if(music == null)
			return;
		music.close();
		music = null;
	}

	public static void exit() throws Exception {
		Game.save();
		if(openLink)
			instance.platformRequest(instance.getAppProperty("Link-Address"));
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
