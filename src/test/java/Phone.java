import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in-process in MicroEmulator's Headless with the JAD's settings, and types on
 * its canvas the way the emulator does.
 */
public class Phone {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
	static final int BACK = -7;

	static void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "target/menus.jad", "App"});
		await(() -> on(8));
	}

	/**
	 * From the intro through the language menu and the boot sound choice to the main menu.
	 */
	static void boot(int language, int sound) throws Exception {
		start();
		await(() -> on(0));
		settle();
		pick(language);
		await(() -> on(1));
		pick(sound);
		await(() -> App.ready && on(2));
		settle();
	}

	static boolean on(int screen) {
		return BaseCanvas.screens != null && BaseCanvas.current != null && BaseCanvas.current == BaseCanvas.screens[screen];
	}

	/**
	 * Moves the focus to the entry with that index and presses FIRE.
	 */
	static void pick(int index) throws Exception {
		for(int i = 0; BaseCanvas.focus()[1] != index; i++)
		{
			if(i > 8)
				fail("no entry " + index);
			key(BaseCanvas.current == BaseCanvas.screens[0] || BaseCanvas.current == BaseCanvas.screens[1] || BaseCanvas.current == BaseCanvas.screens[2] || BaseCanvas.current == BaseCanvas.screens[3] || BaseCanvas.current == BaseCanvas.screens[14] ? DOWN : RIGHT);
		}
		key(FIRE);
	}

	static int code(int action) {
		return action == BACK ? BACK : Screen.canvas.getKeyCode(action);
	}

	/**
	 * Presses and releases a key by game action (or BACK), then waits for what it started.
	 */
	static void key(int action) throws Exception {
		// the canvas is gone once a key has ended the MIDlet
		Screen canvas = Screen.canvas;
		int code = code(action);
		press(action);
		canvas.keyReleased(code);
		if(Screen.canvas != null)
			settle();
	}

	static void press(int action) throws Exception {
		Screen.canvas.keyPressed(code(action));
		await(() -> Screen.keys.isEmpty());
	}

	static void type(int keyCode) throws Exception {
		Screen.canvas.keyPressed(keyCode);
		Screen.canvas.keyReleased(keyCode);
		await(() -> Screen.keys.isEmpty());
	}

	/**
	 * Waits until no fade, switch, event or tab slide is on its way and a frame has been drawn, or
	 * until the MIDlet has ended.
	 */
	static void settle() throws Exception {
		Thread.sleep(150);
		await(() -> Screen.canvas == null || BaseCanvas.next == null && Screen.fadeStep == 0 && Screen.fadeTarget == 0 && BaseCanvas.pendingEvent < 0 && Screen.keys.isEmpty() && MenuScreen.slideDir == 0);
		Thread.sleep(150);
	}

	static void await(BooleanSupplier condition) throws Exception {
		for(long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();)
		{
			if(System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
