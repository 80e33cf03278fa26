import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas App shows. Its loop thread runs the menus about 15 frames a second and draws them
 * into BaseCanvas's buffer; key presses are queued for the loop, so the screen model is only
 * ever changed from that one thread.
 */
public class Screen extends MenuScreen implements Runnable {
	public static int fadeStep;
	public static int fadeTarget;
	static Screen canvas;
	static boolean active = true;
	// the game screen's turn has let the menus' assets go
	static boolean gameEntered;
	// key codes, and two marks that no key sends
	static final int HIDDEN = Integer.MIN_VALUE, RELEASED = Integer.MIN_VALUE + 1;
	static Vector keys = new Vector();

	public Screen() {
		canvas = this;
	}

	public static void start(int mode) throws Exception {
		restart();
	}

	public static void setActive(boolean on) {
		active = on;
	}

	public static void repaintNow() {
		render();
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public void run() {
		// App.destroyApp lets the canvas go, which ends the loop
		while(canvas == this)
		{
			long start = System.currentTimeMillis();
			try
			{
				if(active)
				{
					tick();
					render();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			repaint();
			try
			{
				Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	private void tick() throws Exception {
		// an event from a switch made in an earlier tick
		int event = pendingEvent;
		Vector screen = pendingScreen;
		pendingEvent = -1;
		while(keys.size() > 0)
		{
			int key = ((Integer)keys.elementAt(0)).intValue();
			keys.removeElementAt(0);
			key(key);
		}
		if(App.inGame)
			playTurn();
		else
			update(current);
		if(fadeStep != fadeTarget)
			fadeStep += fadeStep < fadeTarget ? 1 : -1;
		if(next != null && fadeStep == -3)
		{
			switchTo(next, 5);
			fadeTarget = 0;
		}
		if(event >= 0)
			handleEvent(event, screen, 0);
	}

	private void key(int key) throws Exception {
		if(key == HIDDEN)
		{
			sendCancel();
			return;
		}
		// queued too, so a quick release can't come before its press
		if(key == RELEASED)
		{
			sliding = false;
			return;
		}
		if(App.inGame)
		{
			// the right soft key hands the game screen back to the menus
			if(key == -7)
			{
				App.inGame = gameEntered = false;
				// a confirmed settings change started the game from a detail mode; it ends here
				setRadioMode(false);
				setToggleMode(false);
				loadState();
				enterScreen(false);
			}
			return;
		}
		// no keys while a fade-out is on its way to another screen
		if(next != null || current == null)
			return;
		if(current == screens[18] && App.nameInput.editable && (key >= 48 && key <= 57 || key == 42 || key == 35 || key == -8))
		{
			App.nameInput.keyPressed(key);
			return;
		}
		int action = 0;
		try
		{
			action = getGameAction(key);
		}
		catch(Exception e)
		{
		}
		fireEvent(action, key);
	}

	/**
	 * The game play is not in these sources: the game screen only lets the menus' assets go and
	 * shows its header until the right soft key hands back.
	 */
	private void playTurn() {
		if(gameEntered)
			return;
		gameEntered = true;
		unloadAssets();
		Resources.collect();
		fadeTarget = 0;
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.translate((getWidth() - 130) / 2, (getHeight() - 130) / 2);
		if(buffer == null)
			return;
		g.drawImage(buffer, 0, 0, 0);
		if(fadeStep < 0)
		{
			// each channel scaled by (3 + fadeStep) / 3, so -3 is black
			int rgb[] = new int[130 * 130];
			buffer.getRGB(rgb, 0, 130, 0, 0, 130, 130);
			for(int i = rgb.length; --i >= 0;)
				rgb[i] = 0xff000000 | ((rgb[i] >> 16 & 0xff) * (3 + fadeStep) / 3) << 16 | ((rgb[i] >> 8 & 0xff) * (3 + fadeStep) / 3) << 8 | (rgb[i] & 0xff) * (3 + fadeStep) / 3;
			// an Image, not drawRGB, which the emulator draws without the translation
			g.drawImage(Image.createRGBImage(rgb, 130, 130, false), 0, 0, 0);
		}
		drawBadge(g);
	}

	protected void keyPressed(int key) {
		if(active)
			keys.addElement(new Integer(key));
	}

	protected void keyReleased(int key) {
		keys.addElement(new Integer(RELEASED));
	}

	protected void hideNotify() {
		keys.addElement(new Integer(HIDDEN));
		App.stopMusic();
	}

	protected void showNotify() {
		if(App.menuActive)
			App.playMusic(0);
	}
}
