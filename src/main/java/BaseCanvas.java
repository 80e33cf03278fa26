import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen model the menus are built from, its drawing into a 130x130 buffer and its key
 * navigation. A screen is a Vector: a header {type, top, step, focus}, the screen beneath (for
 * panels), then its items. An item is a Vector: a header {type, index, flags, state, a, b}, then
 * its groups. A group's elements are int[] of {IMAGE, id, x, y, anchor}, {CUSTOM, kind, x, y, w,
 * h, anchor} or {BOX, x, y, w, h, anchor}.
 */
public abstract class BaseCanvas extends Canvas {
	static final int IMAGE = 0, CUSTOM = 1, BOX = 2;
	static final int GROUP = 10, MOVED = 11, CURSOR = 12, CHOICE = 13, CHECK = 14, BUTTON = 15;
	static final int PLAIN = 20, MENU = 21, PANEL = 22;
	// item flags: bit 1 shows the item, bit 2 keeps focus off it
	static final int VISIBLE = 1, DISABLED = 2;
	public static Vector screens[];
	public static Vector current;
	public static int cursor;
	public static boolean needsRepaint;
	static Image buffer;
	// the screen a mode 0 open switches to once the fade-out ends
	static Vector next;
	// event 5 or 6 for pendingScreen, sent by the loop on the next tick
	static int pendingEvent = -1;
	static Vector pendingScreen;
	static Vector painted;

	private static Vector newScreen(int type, int top, int step) {
		Vector screen = new Vector();
		screen.addElement(new int[] {type, top, step, 0});
		screen.addElement(null);
		return screen;
	}

	public static Vector newScreen() {
		return newScreen(PLAIN, 0, 0);
	}

	public static Vector newMenu(int top, int step) {
		return newScreen(MENU, top, step);
	}

	public static Vector newPanel(boolean flag) {
		return newScreen(PANEL, 0, 0);
	}

	private static Vector newItem(int type, int index, int a, int b) {
		Vector item = new Vector();
		item.addElement(new int[] {type, index, VISIBLE, 0, a, b});
		return item;
	}

	public static Vector newGroup() {
		return newItem(GROUP, -1, 0, 0);
	}

	public static Vector moveGroup(Vector group, int dx, int dy) {
		Vector item = newItem(MOVED, -1, dx, dy);
		item.addElement(group);
		return item;
	}

	public static Vector newCursor(Vector group, int n) {
		Vector item = newItem(CURSOR, -1, Integer.MIN_VALUE, n);
		item.addElement(group);
		return item;
	}

	public static Vector newChoice(int index, Vector group, Vector states[]) {
		Vector item = newItem(CHOICE, index, 0, 0);
		item.addElement(group);
		for(int i = 0; i < states.length; i++)
			item.addElement(states[i]);
		return item;
	}

	public static Vector newCheck(int index, Vector a, Vector b, Vector c, Vector d) {
		Vector item = newItem(CHECK, index, 0, 0);
		item.addElement(a);
		item.addElement(b);
		item.addElement(c);
		item.addElement(d);
		return item;
	}

	public static Vector newButton(Vector group, int index) {
		Vector item = newItem(BUTTON, index, 0, 0);
		item.addElement(group);
		return item;
	}

	public static void addImage(int id, Vector group, int x, int y, int anchor) {
		group.addElement(new int[] {IMAGE, id, x, y, anchor});
	}

	public static void addCustom(Vector group, int kind, int x, int y, int w, int h, int anchor) {
		group.addElement(new int[] {CUSTOM, kind, x, y, w, h, anchor});
	}

	public static void addBox(Vector group, int x, int y, int w, int h, int anchor) {
		group.addElement(new int[] {BOX, x, y, w, h, anchor});
	}

	public static void add(Vector screen, Vector item) {
		screen.addElement(item);
	}

	private static int[] header(Vector v) {
		return (int[])v.elementAt(0);
	}

	public static void setVisible(Vector item, int bits, boolean on) {
		if(on)
			header(item)[2] |= bits;
		else
			header(item)[2] &= ~bits;
	}

	private static boolean focusable(Vector screen, Vector item) {
		int type = header(item)[0];
		return type == CHOICE || type == CHECK && header(screen)[0] == MENU || type == BUTTON && header(screen)[0] == PANEL;
	}

	/**
	 * The focusable items of a screen, in row order.
	 */
	private static Vector rows(Vector screen) {
		Vector rows = new Vector();
		for(int i = 2; i < screen.size(); i++)
			if(focusable(screen, (Vector)screen.elementAt(i)))
				rows.addElement(screen.elementAt(i));
		return rows;
	}

	private static Vector find(Vector screen, int index) {
		for(int i = 2; i < screen.size(); i++)
			if(header((Vector)screen.elementAt(i))[1] == index)
				return (Vector)screen.elementAt(i);
		return null;
	}

	public static void setChecked(Vector screen, int index, boolean on) {
		header(find(screen, index))[3] = on ? 1 : 0;
	}

	/**
	 * False on a screen without that check: the price strip asks the panel over the records.
	 */
	public static boolean isChecked(Vector screen, int index) {
		Vector item = find(screen, index);
		return item != null && header(item)[3] != 0;
	}

	public static void setEnabled(Vector screen, int index, boolean on) {
		setVisible(find(screen, index), DISABLED, !on);
	}

	public static void select(Vector screen, int index) {
		header(screen)[3] = rows(screen).indexOf(find(screen, index));
		if(screen == current)
			cursor = index;
	}

	/**
	 * {position, index} of the current screen's focused item, or {-1, -1} with none.
	 */
	public static int[] focus() {
		Vector rows = rows(current);
		int position = header(current)[3];
		if(position < 0 || position >= rows.size())
			return new int[] {-1, -1};
		return new int[] {position, header((Vector)rows.elementAt(position))[1]};
	}

	public static void refreshItem(Vector screen, int i) {
		if(screen == current)
			needsRepaint = true;
	}

	public static void show(Vector screen) {
		switchTo(screen, 5);
	}

	/**
	 * Mode 0 fades out and in, 2 switches at once as a return, 3 switches at once and fades in.
	 */
	public static void open(Vector screen, int mode) {
		if(screen == current || screen == next)
			return;
		if(mode == 0)
		{
			next = screen;
			Screen.fadeTarget = -3;
			return;
		}
		switchTo(screen, mode == 2 ? 6 : 5);
		if(mode == 3)
		{
			Screen.fadeStep = -3;
			Screen.fadeTarget = 0;
		}
	}

	static void switchTo(Vector screen, int event) {
		MenuScreen.saveSelection();
		// a panel lies over the screen it opened from; a return keeps the one it had
		if(header(screen)[0] == PANEL && (event == 5 || screen.elementAt(1) == null))
			screen.setElementAt(current, 1);
		current = screen;
		next = null;
		int f[] = focus();
		if(f[1] >= 0)
			cursor = f[1];
		pendingEvent = event;
		pendingScreen = screen;
		// open has no throws clause for its callers; a failed load shows as a missing picture
		try
		{
			MenuScreen.screenShown(screen);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void moveFocus(int step) {
		Vector rows = rows(current);
		int position = header(current)[3];
		for(int i = 1; i <= rows.size(); i++)
		{
			int p = (position + step * i + rows.size() * i) % rows.size();
			if((header((Vector)rows.elementAt(p))[2] & DISABLED) == 0)
			{
				header(current)[3] = p;
				cursor = header((Vector)rows.elementAt(p))[1];
				return;
			}
		}
	}

	/**
	 * A key press on the current screen, by game action and key code.
	 */
	public static void fireEvent(int action, int key) throws Exception {
		if(key == -7)
		{
			MenuScreen.handleEvent(3, current, 0);
			return;
		}
		if(current == screens[9] || current == screens[11] || current == screens[12])
			MenuScreen.onKey(action);
		Vector rows = rows(current);
		if(rows.size() == 0)
		{
			MenuScreen.handleEvent(2, current, action);
			return;
		}
		boolean menu = header(current)[0] == MENU;
		if(action == (menu ? UP : LEFT))
			moveFocus(-1);
		else
		if(action == (menu ? DOWN : RIGHT))
			moveFocus(1);
		else
		if(action == FIRE)
		{
			int item[] = header((Vector)rows.elementAt(header(current)[3]));
			if(item[0] == CHECK)
			{
				item[3] ^= 1;
				MenuScreen.handleEvent(4, current, item[1]);
			} else
			{
				MenuScreen.handleEvent(0, current, item[1]);
			}
		}
	}

	/**
	 * Draws the current screen into the buffer, over the screen beneath a panel when that needs
	 * drawing too.
	 */
	static void render() {
		if(buffer == null)
			buffer = Image.createImage(130, 130);
		Graphics g = buffer.getGraphics();
		if(App.inGame)
		{
			// the game play is not in these sources: black under the in-game header
			g.setClip(0, 0, 130, 130);
			g.setColor(0);
			g.fillRect(0, 0, 130, 130);
			MenuScreen.drawItem(g, 18, 0, 0, 0, 0);
			return;
		}
		if(needsRepaint || App.fullRepaint || current != painted)
			drawBeneath(g, current);
		if(App.fullRepaint)
			MenuScreen.redrawPending = true;
		needsRepaint = App.fullRepaint = false;
		painted = current;
		drawLayer(g, current);
	}

	private static void drawBeneath(Graphics g, Vector screen) {
		Vector beneath = (Vector)screen.elementAt(1);
		if(header(screen)[0] != PANEL || beneath == null)
			return;
		drawBeneath(g, beneath);
		drawLayer(g, beneath);
	}

	private static void drawLayer(Graphics g, Vector screen) {
		int head[] = header(screen);
		g.setClip(0, 0, 130, 130);
		int row = 0;
		for(int i = 2; i < screen.size(); i++)
		{
			Vector item = (Vector)screen.elementAt(i);
			int h[] = header(item);
			// focusable items in a menu sit on rows; their groups are relative to the row centre
			int y = 0;
			boolean focused = false;
			if(focusable(screen, item))
			{
				y = head[0] == MENU ? head[1] + row * head[2] : 0;
				focused = row++ == head[3];
			}
			if((h[2] & VISIBLE) == 0)
				continue;
			switch(h[0])
			{
			case GROUP:
				drawGroup(g, item, 0, 0);
				break;

			case MOVED:
				drawGroup(g, (Vector)item.elementAt(1), h[4], h[5]);
				break;

			case CURSOR:
			{
				int target = head[1] + head[3] * head[2];
				// slides 1/n of the way a frame, the last pixels at once
				int step = (target - h[4]) / h[5];
				h[4] = h[4] == Integer.MIN_VALUE || step == 0 ? target : h[4] + step;
				drawGroup(g, (Vector)item.elementAt(1), 0, h[4]);
				break;
			}

			case CHOICE:
				drawGroup(g, (Vector)item.elementAt(1), 0, y);
				if(focused && h[3] < item.size() - 3)
					h[3]++;
				else
				if(!focused && h[3] > 0)
					h[3]--;
				drawGroup(g, (Vector)item.elementAt(2 + h[3]), 0, y);
				break;

			case CHECK:
				drawGroup(g, (Vector)item.elementAt(h[3] != 0 ? 1 : 2), 0, y);
				drawGroup(g, (Vector)item.elementAt(h[3] != 0 ? 3 : 4), 0, y);
				break;

			case BUTTON:
				drawGroup(g, (Vector)item.elementAt(1), 0, 0);
				break;
			}
		}
	}

	private static int anchorX(int x, int w, int anchor) {
		return (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		return (anchor & Graphics.VCENTER) != 0 ? y - h / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	private static void drawGroup(Graphics g, Vector group, int dx, int dy) {
		for(int i = 1; i < group.size(); i++)
		{
			int e[] = (int[])group.elementAt(i);
			if(e[0] == IMAGE)
			{
				Object obj = Resources.get(e[1]);
				if(obj == null)
					continue;
				int w = obj instanceof Image ? ((Image)obj).getWidth() : ((int[])obj)[((int[])obj).length - 1];
				int h = obj instanceof Image ? ((Image)obj).getHeight() : (((int[])obj).length - 1) / w;
				MenuScreen.drawImageOrRgb(g, anchorX(e[2] + dx, w, e[4]), anchorY(e[3] + dy, h, e[4]), obj);
			} else
			if(e[0] == CUSTOM)
			{
				MenuScreen.drawItem(g, e[1], anchorX(e[2] + dx, e[4], e[6]), anchorY(e[3] + dy, e[5], e[6]), e[4], e[5]);
			} else
			{
				int x = anchorX(e[1] + dx, e[3], e[5]);
				int y = anchorY(e[2] + dy, e[4], e[5]);
				g.setColor(0x103810);
				g.fillRect(x, y, e[3], e[4]);
				g.setColor(0xe9e07c);
				g.drawRect(x, y, e[3] - 1, e[4] - 1);
			}
		}
	}
}
