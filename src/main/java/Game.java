import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game data the menus show and change. Settings, the player's name, records and stats are
 * kept in one record of the record store "game".
 */
public class Game {
	public static int speed;
	public static boolean firstVariant;
	public static boolean secondVariant;
	public static String playerName = "";
	// two record values for each of the five mode slots
	public static int records[] = new int[10];
	// a block of 100 words for each mode slot, read by MenuScreen.drawPanelBody
	public static int stats[] = new int[500];
	public static int lastTab;
	// the online tables, per tab: top six plus the player's own row, {rank, value 0, value 1, own}
	public static int scores[][][] = new int[5][7][4];
	public static String scoreNames[][] = new String[5][7];
	public static int scoreCounts[] = new int[5];
	// set by the menus for the game play, which is not in these sources
	public static int state;
	public static int result;
	public static boolean resumed;
	public static boolean training;
	public static boolean newGame;
	public static boolean freshStart;
	public static int startStage;
	public static Object sprites[] = new Object[1];

	public static void load() throws Exception {
		RecordStore store = RecordStore.openRecordStore("game", true);
		try
		{
			if(store.getNumRecords() == 0)
				return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			speed = in.readInt();
			firstVariant = in.readBoolean();
			secondVariant = in.readBoolean();
			playerName = in.readUTF();
			lastTab = in.readInt();
			for(int i = 0; i < records.length; i++)
				records[i] = in.readInt();
			for(int i = 0; i < stats.length; i++)
				stats[i] = in.readInt();
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	public static void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(speed);
		out.writeBoolean(firstVariant);
		out.writeBoolean(secondVariant);
		out.writeUTF(playerName);
		out.writeInt(lastTab);
		for(int i = 0; i < records.length; i++)
			out.writeInt(records[i]);
		for(int i = 0; i < stats.length; i++)
			out.writeInt(stats[i]);
		byte data[] = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore("game", true);
		try
		{
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * Every setting is kept in the one record, whichever mode slot was edited.
	 */
	public static void saveSettings(int slot) throws Exception {
		save();
	}

	/**
	 * Empties the records and stats that the records panel shows and submit sends.
	 */
	public static void clearScores() throws Exception {
		records = new int[10];
		stats = new int[500];
		save();
	}
}
