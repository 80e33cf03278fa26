import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: height, glyph count, per glyph its character and advance width, then a PNG
 * strip of the white glyphs left to right. Text is drawn in two colours, upper and lower rows,
 * through an Image: MicroEmulator's drawRGB ignores the clip, paints transparent pixels black and
 * throws past the screen edge.
 */
public class BitmapFont {
	public int height;
	private char chars[];
	private int widths[];
	private int offsets[];
	private int strip[];
	private int stripWidth;

	public static BitmapFont create(byte data[]) {
		BitmapFont f = new BitmapFont();
		int n = (data[1] & 0xff) << 8 | data[2] & 0xff;
		int x = 0;
		f.height = data[0] & 0xff;
		f.chars = new char[n];
		f.widths = new int[n];
		f.offsets = new int[n];
		for(int i = 0; i < n; i++)
		{
			int p = 3 + i * 3;
			f.chars[i] = (char)((data[p] & 0xff) << 8 | data[p + 1] & 0xff);
			f.offsets[i] = x;
			x += f.widths[i] = data[p + 2] & 0xff;
		}
		Image image = Image.createImage(data, 3 + n * 3, data.length - 3 - n * 3);
		f.strip = new int[x * f.height];
		image.getRGB(f.strip, 0, x, 0, 0, x, f.height);
		f.stripWidth = x;
		return f;
	}

	// Missing characters give -1 and are skipped.
	private int indexOf(char c) {
		int i = chars.length;
		while(--i >= 0 && chars[i] != c) ;
		return i;
	}

	public int stringWidth(String s) {
		int w = 0;
		for(int i = s.length(); --i >= 0;)
		{
			int k = indexOf(s.charAt(i));
			if(k >= 0)
				w += widths[k];
		}
		return w;
	}

	/**
	 * s on a transparent background, at least 1 wide: glyph rows above half the height in top,
	 * the rest in bottom.
	 */
	public Image render(String s, int top, int bottom) {
		int w = Math.max(1, stringWidth(s));
		int out[] = new int[w * height];
		for(int i = 0, x = 0; i < s.length(); i++)
		{
			int k = indexOf(s.charAt(i));
			if(k < 0)
				continue;
			for(int y = 0; y < height; y++)
				for(int j = 0; j < widths[k]; j++)
					// a negative pixel has its alpha high bit set: a glyph pixel
					if(strip[y * stripWidth + offsets[k] + j] < 0)
						out[y * w + x + j] = 0xff000000 | (y < height / 2 ? top : bottom);
			x += widths[k];
		}
		return Image.createRGBImage(out, w, height, true);
	}

	/**
	 * For the score table: numbers end at x (right-aligned columns), any other text starts at x.
	 */
	public void drawString(Graphics g, String s, int x, int y, boolean highlight) {
		if(s.length() > 0 && s.charAt(0) >= '0' && s.charAt(0) <= '9')
			x -= stringWidth(s);
		g.drawImage(render(s, highlight ? 0xffffff : 0xffed6a, highlight ? 0xffff80 : 0xffbf32), x, y, 0);
	}

	/**
	 * Draws with App.titleFont; anchor 0 left at x, 1 centred on x, 8 right-aligned ending at x.
	 */
	public static void draw(Graphics g, String s, int x, int y, int anchor) {
		BitmapFont f = App.titleFont;
		int w = f.stringWidth(s);
		g.drawImage(f.render(s, 0xffed6a, 0xffbf32), x - (anchor == 8 ? w : anchor == 1 ? w / 2 : 0), y, 0);
	}
}
