/**
 * Resource ids of the images and frames the menus make at run time. Resources keys by id &
 * 0xffff; a packed id holds last minus first in its high 16 bits, for releaseRange.
 */
public interface Ids {
	public static final int LANGUAGE_LABELS = 5 << 16 | 200;
	public static final int MENU_LABELS = 206;
	public static final int ONLINE_LABELS = 213;
	// the price label and the rendered "1", "2" and "4"
	public static final int COST_LABELS = 216;
	public static final int CONFIRM_TITLE = 220;
	public static final int NAME_TITLE = 221;
	public static final int LOADING_LABEL = 222;
	public static final int MENU_FRAMES = 13 << 16 | 223;
	public static final int ONLINE_FRAMES = 5 << 16 | 237;
	public static final int OPTION_FRAMES = 11 << 16 | 243;
	public static final int OK_FRAMES = 255;
	public static final int BACK_FRAMES = 256;
	public static final int PANEL_BACKGROUND = 257;
	public static final int BAR_BACKGROUND = 258;
	public static final int BAR_GRADIENT = 259;
}
