import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks HTTP to the online score server: checks it answers, sends the records and fetches the
 * top lists. Any failure sets MenuScreen.loadStage to 1, which the panel shows as texts 52/53.
 */
public class Online {
	public static boolean enabled = true;
	public static String address;
	// The root that last answered; submit and download add their paths to it.
	private static String base;

	public static void connect(String root) {
		try
		{
			request(root, null);
			base = root;
		}
		catch(Exception e)
		{
			MenuScreen.loadStage = 1;
		}
	}

	public static void resolve(String name) {
		connect("http://".concat(name).concat("/"));
	}

	/**
	 * The name on the first line, then a line "value0 value1" per mode slot.
	 */
	public static void submit() {
		StringBuffer sb = new StringBuffer(Game.playerName).append('\n');
		for(int i = 0; i < 10; i += 2)
			sb.append(Game.records[i]).append(' ').append(Game.records[i + 1]).append('\n');
		try
		{
			request(base.concat("submit"), sb.toString());
		}
		catch(Exception e)
		{
			MenuScreen.loadStage = 1;
		}
	}

	/**
	 * The answer holds a block per mode slot: a line with the row count, then rows
	 * "rank value0 value1 own name". Slot s goes to the tab that tabIndexOf maps to s.
	 */
	public static void download() {
		try
		{
			String a = request(base.concat("top"), Game.playerName).concat("\n");
			int p = 0;
			for(int s = 0; s < 5; s++)
			{
				int t = 0;
				while(MenuScreen.tabIndexOf(t) != s)
					t++;
				int q = a.indexOf('\n', p);
				int n = Integer.parseInt(a.substring(p, q).trim());
				p = q + 1;
				for(int i = 0; i < n; i++)
				{
					q = a.indexOf('\n', p);
					String l = a.substring(p, q);
					p = q + 1;
					int k = 0;
					for(int f = 0; f < 4; f++)
					{
						int e = l.indexOf(' ', k);
						Game.scores[t][i][f] = Integer.parseInt(l.substring(k, e));
						k = e + 1;
					}
					// The name is the rest of the line and may hold spaces.
					Game.scoreNames[t][i] = l.substring(k);
				}
				Game.scoreCounts[t] = n;
			}
		}
		catch(Exception e)
		{
			MenuScreen.loadStage = 1;
		}
	}

	/**
	 * GETs url when body is null, else POSTs body as UTF-8; returns the answer's text, and
	 * throws on anything but HTTP 200.
	 */
	private static String request(String url, String body) throws IOException {
		HttpConnection c = (HttpConnection)Connector.open(url);
		try
		{
			if(body != null)
			{
				c.setRequestMethod(HttpConnection.POST);
				OutputStream o = c.openOutputStream();
				o.write(body.getBytes("UTF-8"));
				o.close();
			}
			if(c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException();
			return new String(Resources.readAll(c.openInputStream()), "UTF-8");
		}
		finally
		{
			c.close();
		}
	}
}
