import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The resource store. Files come from the jar's /r/ folder; entries are kept by id & 0xffff at
 * a level: 1 the raw bytes, 2 the decoded form, 3 dropped at the next collect().
 */
public class Resources {
	// language codes in selection order; they name the text files and the flags
	private static final String LANGUAGES = "endefritespt";
	private static Hashtable values;
	private static Hashtable levels;
	private static Vector queue;
	private static int language;
	// the text file last read, and its language
	private static String textFile;
	private static String textLanguage;

	public static void init() {
		values = new Hashtable();
		levels = new Hashtable();
		queue = new Vector();
		language = 0;
	}

	/**
	 * Texts 2..67 and the flag 75 exist once for each language.
	 */
	private static boolean isLocal(int id) {
		return id >= 2 && id <= 67 || id == 75;
	}

	public static void select(int set, int i) {
		language = i;
	}

	/**
	 * The key of language i's entry; language keys start at 1000 so no plain id is hit.
	 */
	public static int setEntry(int id, int set, int i) {
		return (id & 0xffff) + 1000 * (i + 1);
	}

	private static Integer key(int id) {
		id &= 0xffff;
		return new Integer(isLocal(id) ? setEntry(id, 0, language) : id);
	}

	public static void request(int id, int level) {
		queue.addElement(new int[] {key(id).intValue(), level});
	}

	public static void loadImages(int ids[], int level) {
		for(int i = 0; i < ids.length; i++)
			request(ids[i], level);
	}

	public static void loadSet(int id, int set, int level) {
		for(int i = 0; i < 6; i++)
			queue.addElement(new int[] {setEntry(id, set, i), level});
	}

	public static void loadRange(int range, int level) {
		for(int id = range & 0xffff; id <= (range & 0xffff) + (range >>> 16); id++)
			request(id, level);
	}

	/**
	 * Loads the queue. An entry already stored only takes the new level; a file that is
	 * missing is skipped.
	 */
	public static void update() throws Exception {
		while(queue.size() > 0)
		{
			int entry[] = (int[])queue.elementAt(0);
			queue.removeElementAt(0);
			Integer k = new Integer(entry[0]);
			Object value = values.get(k);
			if(value == null && (value = read(entry[0])) == null)
				continue;
			store(k, value, entry[1]);
		}
	}

	private static void store(Integer k, Object value, int level) {
		if(level >= 2 && isPng(value))
			value = Image.createImage((byte[])value, 0, ((byte[])value).length);
		values.put(k, value);
		levels.put(k, new Integer(level));
	}

	private static boolean isPng(Object value) {
		return value instanceof byte[] && ((byte[])value).length > 4 && ((byte[])value)[1] == 'P' && ((byte[])value)[2] == 'N';
	}

	/**
	 * A text is line id - 2 of its language's file; anything else is /r/ID with the first
	 * ending found.
	 */
	private static Object read(int k) throws Exception {
		int id = k % 1000;
		String lang = k < 1000 ? "" : LANGUAGES.substring(k / 1000 * 2 - 2, k / 1000 * 2);
		if(k >= 1000 && id != 75)
		{
			// a range reads one language's texts one by one: its file is read once
			if(!lang.equals(textLanguage))
			{
				textFile = new String(readFile("/r/".concat(lang).concat(".txt")), "UTF-8");
				textLanguage = lang;
			}
			String text = textFile;
			int start = 0;
			for(int line = 2; line < id; line++)
				start = text.indexOf('\n', start) + 1;
			int end = text.indexOf('\n', start);
			return text.substring(start, end < 0 ? text.length() : end);
		}
		String name = "/r/".concat(String.valueOf(id)).concat(k >= 1000 ? "-".concat(lang) : "");
		byte data[] = readFile(name.concat(".png"));
		if(data == null)
			data = readFile(name.concat(".bin"));
		if(data == null)
			data = readFile(name.concat(".mid"));
		return data;
	}

	private static byte[] readFile(String name) throws Exception {
		InputStream in = Resources.class.getResourceAsStream(name);
		return in == null ? null : readAll(in);
	}

	/**
	 * All of a stream's bytes; it is closed after.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		for(int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static void put(int id, Object value) {
		store(key(id), value, 2);
	}

	/**
	 * Raw PNG bytes are decoded on demand, and kept decoded once the entry is at level 2.
	 */
	public static Object get(int id) {
		Integer k = key(id);
		Object value = values.get(k);
		if(isPng(value))
		{
			value = Image.createImage((byte[])value, 0, ((byte[])value).length);
			if(((Integer)levels.get(k)).intValue() == 2)
				values.put(k, value);
		}
		return value;
	}

	public static Image getImage(int id) {
		return (Image)get(id);
	}

	public static byte[] getData(int id) {
		return (byte[])values.get(key(id));
	}

	public static String getText(int id) {
		return (String)values.get(key(id));
	}

	public static String getString(int n) {
		return getText(n + 3);
	}

	public static boolean isMissing(int id) {
		return !values.containsKey(key(id));
	}

	public static void mark(int id, int level) {
		markKey(key(id), level);
	}

	private static void markKey(Integer k, int level) {
		if(values.containsKey(k))
			levels.put(k, new Integer(level));
	}

	public static void markImages(int ids[], int level) {
		for(int i = 0; i < ids.length; i++)
			mark(ids[i], level);
	}

	public static void release(int id, int level) {
		id &= 0xffff;
		if(!isLocal(id))
		{
			mark(id, level);
			return;
		}
		for(int i = 0; i < 6; i++)
			markKey(new Integer(setEntry(id, 0, i)), level);
	}

	public static void releaseRange(int range, int level) {
		for(int id = range & 0xffff; id <= (range & 0xffff) + (range >>> 16); id++)
			release(id, level);
	}

	public static void collect() {
		Vector dropped = new Vector();
		for(Enumeration e = levels.keys(); e.hasMoreElements();)
		{
			Object k = e.nextElement();
			if(((Integer)levels.get(k)).intValue() == 3)
				dropped.addElement(k);
		}
		for(int i = 0; i < dropped.size(); i++)
		{
			levels.remove(dropped.elementAt(i));
			values.remove(dropped.elementAt(i));
		}
		System.gc();
	}
}
