import java.util.Random;

/**
 * Random numbers and a PNG encoder (CLDC has no java.util.zip, so the zlib stream is stored
 * uncompressed and CRC-32 and Adler-32 are computed here).
 */
public class Util {
	private static Random rnd = new Random();
	private static int crcTable[];
	private static byte png[];
	private static int pos;

	public static int random() {
		return rnd.nextInt() >>> 1;
	}

	public static int random(int n) {
		return random() % n;
	}

	/**
	 * PNG of the (argb.length - 1) / width rows in argb (the last slot holds the width), RGBA
	 * when alpha, else RGB.
	 */
	public static synchronized byte[] encodePng(int argb[], int width, boolean alpha) {
		int h = (argb.length - 1) / width;
		int len = (width * (alpha ? 4 : 3) + 1) * h;
		int blocks = (len + 65534) / 65535;
		byte raw[] = new byte[len];
		// each row starts with filter byte 0
		for(int p = 0, i = 0; p < len; i++)
		{
			if(i % width == 0)
				p++;
			int c = argb[i];
			raw[p++] = (byte)(c >> 16);
			raw[p++] = (byte)(c >> 8);
			raw[p++] = (byte)c;
			if(alpha)
				raw[p++] = (byte)(c >> 24);
		}
		png = new byte[8 + 25 + 12 + 6 + len + 5 * blocks + 12];
		pos = 0;
		putInt(0x89504e47);
		putInt(0x0d0a1a0a);
		putInt(13);
		putInt(0x49484452);
		putInt(width);
		putInt(h);
		// bit depth 8, colour type 6 or 2, then compression, filter and interlace 0
		putInt(alpha ? 0x08060000 : 0x08020000);
		pos++;
		crc(12);
		putInt(6 + len + 5 * blocks);
		int start = pos;
		putInt(0x49444154);
		png[pos++] = 0x78;
		png[pos++] = 1;
		int a = 1, b = 0;
		for(int k = 0; k < len;)
		{
			int n = len - k < 65535 ? len - k : 65535;
			png[pos++] = (byte)(k + n == len ? 1 : 0);
			png[pos++] = (byte)n;
			png[pos++] = (byte)(n >> 8);
			png[pos++] = (byte)~n;
			png[pos++] = (byte)(~n >> 8);
			for(; --n >= 0; k++)
			{
				a = (a + ((png[pos++] = raw[k]) & 0xff)) % 65521;
				b = (b + a) % 65521;
			}
		}
		putInt(b << 16 | a);
		crc(start);
		putInt(0);
		putInt(0x49454e44);
		crc(pos - 4);
		return png;
	}

	private static void putInt(int v) {
		for(int i = 24; i >= 0; i -= 8)
			png[pos++] = (byte)(v >> i);
	}

	// Appends the CRC-32 of png[start..pos).
	private static void crc(int start) {
		if(crcTable == null)
		{
			crcTable = new int[256];
			for(int n = 0; n < 256; n++)
			{
				int c = n;
				for(int k = 8; --k >= 0;)
					c = (c & 1) != 0 ? 0xedb88320 ^ c >>> 1 : c >>> 1;
				crcTable[n] = c;
			}
		}
		int c = -1;
		while(start < pos)
			c = crcTable[(c ^ png[start++]) & 0xff] ^ c >>> 8;
		putInt(~c);
	}
}
