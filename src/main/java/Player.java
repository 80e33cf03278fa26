import javax.microedition.lcdui.Graphics;

/**
 * The name entry field: a framed box of up to 10 characters typed by multi-tap on the number
 * keys, with a blinking caret while editing.
 */
public class Player {
	private static final String KEYS[] = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
	public static boolean upperCase;
	public int highlight;
	public boolean editable;
	private int x, y;
	private boolean editing;
	private StringBuffer text = new StringBuffer();
	// The key last pressed for a letter (0 if none) and when, for multi-tap.
	private int lastKey;
	private long lastTime;

	public Player(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void reset() {
		text.setLength(0);
		editing = false;
		lastKey = 0;
	}

	public void setText(String s) {
		text.setLength(0);
		text.append(s);
	}

	public String getText() {
		return text.toString();
	}

	public void activate() {
		editing = true;
	}

	public void paint(Graphics g) {
		g.setColor(0x201008);
		g.fillRect(x, y, 80, 13);
		g.setColor(highlight == 0 ? 0x906c1c : highlight == 1 ? 0xc8962a : 0xffed6a);
		g.drawRect(x, y, 79, 12);
		String s = text.toString();
		App.titleFont.drawString(g, s, x + 3, y + 3, false);
		if(editing && System.currentTimeMillis() / 400 % 2 == 0)
		{
			int cx = x + 3 + App.titleFont.stringWidth(s);
			g.setColor(0xffed6a);
			g.drawLine(cx, y + 3, cx, y + 2 + App.titleFont.height);
		}
	}

	public void keyPressed(int keyCode) {
		if(!editable)
			return;
		int n = text.length();
		int key = 0;
		long now = System.currentTimeMillis();
		if(keyCode >= 50 && keyCode <= 57)
		{
			String keys = KEYS[keyCode - 50];
			// The same key again within a second cycles the last letter instead of adding one.
			if(keyCode == lastKey && now - lastTime < 1000)
				text.setCharAt(n - 1, letter(keys.charAt((keys.indexOf(Character.toLowerCase(text.charAt(n - 1))) + 1) % keys.length())));
			else
			if(n < 10)
				text.append(letter(keys.charAt(0)));
			else
				keyCode = 0;
			key = keyCode;
		} else
		if(keyCode == 48 && n < 10)
			text.append(' ');
		else
		if(keyCode == 42)
			upperCase = !upperCase;
		else
		if(keyCode == -8 && n > 0)
			text.setLength(n - 1);
		lastKey = key;
		lastTime = now;
	}

	private static char letter(char c) {
		return upperCase ? Character.toUpperCase(c) : c;
	}
}
