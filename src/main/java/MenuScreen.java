/*
 * Builds and runs a static menu system for a 130x130 screen: an intro that reveals a picture cell
 * by cell, language and sound choice, a main menu, tabbed stats and help panels with radio and
 * toggle detail modes, sound settings, confirmation dialogs and an online score list. Screens are
 * Vectors of item groups kept in screens[], and every event and paint path finds the screen by
 * comparing against those slots. Items added with addCustom carry a kind number that drawItem
 * dispatches on, while handleEvent and onKey change shared static state such as tab, radioMode,
 * toggleMode, detailIndex and dirty. startGame builds only the intro, its finish event calls
 * buildMenus, and loadState builds the rest whenever screens is null.
 */
import com.siemens.mp.game.Light;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends BaseCanvas implements Ids {
	/**
	 * Set when a tab slide finishes; the next paint of the kind 11 item redraws panelImage for the
	 * new tab through drawScreen and clears it.
	 */
	public static boolean redrawPending = false;
	/**
	 * When set, drawPanelBody ignores Game.stats and draws each tab's default pip pattern.
	 */
	public static boolean hideStats = false;
	/**
	 * Set by setRadio and setToggle when a check differs from the saved Game setting, cleared by
	 * openMain, openSettings and openList; onKey key 1 uses it to decide whether the confirmation
	 * screen 4 opens.
	 */
	public static boolean dirty = false;
	/**
	 * Set when the confirmation on screens[4] is accepted and consumed by the type 6 event of
	 * screens[11], which then calls exitToGame.
	 */
	public static boolean exitRequested = false;
	/**
	 * Background images shared by the three speed radios; the radios themselves are check items
	 * 34, 35 and 36 in radioA to radioC, and the variant toggles are items 37, 38 and 39 in
	 * toggleA to toggleC.
	 */
	public static Vector radioGroup;
	public static Vector radioA;
	public static Vector radioB;
	public static Vector radioC;
	public static Vector toggleA;
	public static Vector toggleB;
	public static Vector toggleC;
	/**
	 * Index of the tab shown in the current panel, from 0 to tabCount - 1.
	 */
	public static int tab;
	/**
	 * Remembered tab for screens[11], screens[9] and screens[12] in slots 0, 1 and 2, written by
	 * saveSelection and read by openMain, openSettings and openList.
	 */
	public static int[] tabMemory;
	/**
	 * -1, 0 or 1; nonzero while the tab row is sliding, which also makes onKey ignore every key.
	 */
	public static int slideDir;
	/**
	 * Starts at 24 and drops by 3 on each paint of the tab row, so a slide lasts 8 paints.
	 */
	public static int slideFrames;
	/**
	 * 6 on screens[9] and 5 on the other tabbed panels, set on every paint of the tab row.
	 */
	public static int tabCount;
	/**
	 * Selected cell inside a detail mode: 0 to 2 for the radios, 0 to 3 for the toggle cells,
	 * where cells 0 and 1 belong to toggle 37 and cells 2 and 3 to toggle 38.
	 */
	public static int detailIndex;
	/**
	 * Only one of radioMode and toggleMode is turned on at a time. radioMode is the tab 4 radio mode,
	 * toggleMode is the tab 1 toggle mode, and radioMode == toggleMode means plain tab browsing.
	 */
	public static boolean radioMode;
	public static boolean toggleMode;
	/**
	 * panelImage is a 118x72 offscreen image drawn at (6, 41); tabStrip is a 124x15 copy of the
	 * tab row that drawTabs darkens for the detail modes. Both are created lazily when a panel
	 * opens.
	 */
	public static Image panelImage, tabStrip, titleImage, subtitleImage;
	/**
	 * String id of the caption currently rendered into titleImage; -1 forces the next kind 18
	 * paint to render again.
	 */
	public static int lastLabelId;
	/**
	 * Left edges that centre the caption lines on the 130-pixel width.
	 */
	public static int titleX, subtitleX;
	/**
	 * Set by moveTab; while it stays set, each finished slide starts another in the same
	 * direction.
	 */
	public static boolean sliding;
	/**
	 * Advanced by 17 in drawBadge; its low 8 bits index data 68 to make the tab arrows bob.
	 */
	public static int scrollOffset;
	/**
	 * Set once screens[2] has been shown; drawBadge then draws image 70 in the corner.
	 */
	public static boolean hasNotice;
	/**
	 * Pixel widths of the price prefix and of the "1", "2" and "4" labels, used to centre the kind
	 * 16 price line.
	 */
	public static int priceWidths[];
	public static Thread loaderThread;
	/**
	 * State of the score exchange: -1 starts the loader thread on the next paint, 0 while loading,
	 * 1 and 2 for a repeated request, 3 and 4 once finished, where 4 shows the scores.
	 */
	public static int loadStage;
	/**
	 * Width and height pairs of the pictures 159 + tab, used by drawScreen to centre them in the
	 * 118x72 panel.
	 */
	public static final int panelSizes[];
	/**
	 * Which of the two help pages tab 5 of screens[9] shows.
	 */
	public static boolean firstPage;
	/**
	 * While false, type 2 events are ignored; it turns false once the sound choice is made.
	 */
	public static boolean bootReady;
	/**
	 * Frame counter of the intro and, in stage 0 of the score exchange, of the loading text; -1
	 * until buildIntroImage or the loader start sets it.
	 */
	public static int introTick;
	/**
	 * Intro grid size in cells and cell size in pixels; the cell size rounds up so the cells cover
	 * the whole square.
	 */
	public static int gridW;
	public static int gridH;
	public static int cellW;
	public static int cellH;
	/**
	 * Per-cell start offset of the intro animation, filled by buildIntroImage, from -12 at the
	 * centre to 0 at the farthest ring.
	 */
	public static int introHeights[][];
	public static int introFrames;
	public static Image introImage;
	public static Graphics introGraphics;
	public static boolean introCentered;
	/**
	 * Chosen language index; startGame and buildMenus reset it to 0 when it lies outside 0 to 5.
	 */
	public static int selected;
	/**
	 * True when the first choice of the sound menu was taken; restart copies it into both sound
	 * flags.
	 */
	public static boolean soundChosen;
	public static int barCount;
	/**
	 * Equalizer state: element 0 is the current level, followed by step, position and height for
	 * each of 20 bars, so allocBars sizes it 1 + 20 * barCount.
	 */
	public static int barValues[];
	/**
	 * Counts calls to update and drives every blink and pulse; showScreen resets it to 20.
	 */
	public static int frame;
	/**
	 * Level meter state of 33 values: 11 levels, 11 peaks and 11 peak hold counters.
	 */
	public static int levelValues[];
	/**
	 * Guards exchangeScores against running twice at once.
	 */
	public static boolean loading;

	static {
		lastLabelId = -1;
		tabMemory = new int[3];
		sliding = false;
		priceWidths = new int[4];
		// Random grid of cells; with gridW 12, cellW is 130 / 12 + 1 = 11, and 12 cells of 11
		// pixels cover 132 pixels.
		gridW = 10 + Util.random() % 10;
		gridH = 10 + Util.random() % 10;
		cellW = 130 / gridW + 1;
		cellH = 130 / gridH + 1;
		introFrames = 72;
		// Offscreen picture that the intro reveals; buildIntroImage paints it and paintIntro
		// copies parts of it.
		introImage = Image.createImage(130, 130);
		introGraphics = introImage.getGraphics();
		introHeights = new int[gridH][gridW];
		introTick = -1;
		introCentered = false;
		panelSizes = (new int[] {
			81, 44, 61, 58, 103, 58, 107, 58, 101, 
			58
		});
		firstPage = true;
		bootReady = true;
		// Three sets of 20 equalizer bars, matching the 61 entries allocBars creates.
		barCount = 3;
	}

	public MenuScreen() {
	}

	public static void buildIntroImage() {
		int i, j, k, l, i1;
		// Twice the larger of the half grid sizes, rounded up; gridW 13 and gridH 10 give max(7,
		// 5) * 2 = 14, so ai has 196 entries, enough for any squared distance from the middle
		// cell.
		i = (gridW - gridW / 2 <= gridH - gridH / 2 ? gridH - gridH / 2 : gridW - gridW / 2) * 2;
		int ai[] = new int[j = i * i];
		// ring number for each squared distance from the centre
		for(k = i + 1; --k >= 0;)
		{
			// Fills ai[d] with k for every d from k * k up to the previous fill point, so ai[d]
			// ends up as the integer square root of d; for example ai[10] is 3.
			for(l = k * k; j > l;)
				ai[--j] = k;

		}

		// j is reused here to record the largest ring number found in the grid.
		k = gridH;
		for(j = 0; --k >= 0;)
		{
			for(l = gridW; --l >= 0;)
			{
				// Distance ring of the cell from the grid middle, found by looking up its squared
				// distance.
				i1 = ai[(gridW / 2 - l) * (gridW / 2 - l) + (gridH / 2 - k) * (gridH / 2 - k)];
				if(j < i1)
					j = i1;
				introHeights[k][l] = i1;
			}

		}

		for(k = gridH; --k >= 0;)
		{
			for(l = gridW; --l >= 0;)
				introHeights[k][l] = 12 * introHeights[k][l] / j - 12;

		}

		// In centred mode the picture is left as it is and introTick is not advanced here.
		if(introCentered)
		{
			return;
		} else
		{
			introGraphics.setColor(0xffffff);
			introGraphics.fillRect(0, 0, 130, 130);
			// Picture 69 is centred on the point (65, 65) over a white background.
			introGraphics.drawImage(Resources.getImage(69), 65 - Resources.getImage(69).getWidth() / 2, 65 - Resources.getImage(69).getHeight() / 2, 0);
			// Moves introTick from -1 to 0, which starts the animation in paintIntro.
			introTick++;
			return;
		}
	}

	public static void paintIntro(Graphics g) {
		int i, j, k, l, i1;
		// Centred mode places a 66-pixel grid in the middle of the 130-pixel screen: (130 - 66) /
		// 2 = 32.
		i = introCentered ? 32 : 0;
		j = introCentered ? 32 : 0;
		g.setClip(0, 0, 130, 130);
		// After 22 ticks the whole picture is laid down first; in centred mode painting stops once
		// introFrames ticks have passed, and introTick then stays where it is.
		if(introTick > 22)
		{
			g.drawImage(introImage, i, j, 0);
			if(introCentered && introTick > introFrames)
				return;
		} else
		if(!introCentered)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, 130, 130);
		}
		for(k = gridH; --k >= 0;)
		{
			for(l = gridW; --l >= 0;)
			{
				i1 = l * cellW;
				int j1 = k * cellH;
				// Phase of this cell: it grows from 1 to 12 and then folds back down, so each cell
				// opens and closes again over 24 ticks.
				int k1 = introHeights[k][l] + introTick;
				if(k1 > 12)
					k1 = 24 - k1;
				if(k1 > 0)
				{
					// Clip is centred on the cell's grid point and k1 / 12 of a cell in size, so
					// the patch grows around that point.
					g.setClip(i + i1 - k1 * (cellW / 2) / 12, j + j1 - k1 * (cellH / 2) / 12, k1 * cellW / 12, k1 * cellH / 12);
					// Picture is shifted outward by (cell offset from the middle) * (12 - k1); a
					// cell 3 columns left of the middle with k1 = 4 draws the picture 24 pixels to
					// the left, and the shift vanishes at k1 = 12.
					g.drawImage(introImage, i + (l - gridW / 2) * (12 - k1), j + (k - gridH / 2) * (12 - k1), 0);
				}
			}

		}

		introTick++;
	}

	/**
	 * Runs first: loads the fonts and the language labels and shows only the intro screen; the
	 * rest of the menus come from buildMenus when the intro ends.
	 */
	public static void startGame() throws Exception {
		Resources.init();
		Resources.loadImages(new int[] {
			69, 70, 73, 71, 107, 108, 68, 74, 72
		}, 2);
		Resources.loadImages(new int[] {
			0, 1, 68
		}, 1);
		Resources.loadSet(2, 0, 2);
		Resources.loadSet(75, 0, 2);
		if(selected < 0 || selected > 5)
			selected = 0;
		Resources.loadRange(0x5004c, 2);
		// Fonts are created from data 0 and 1 only after this update has loaded them.
		Resources.update();
		App.menuFont = BitmapFont.create(Resources.getData(0));
		App.titleFont = BitmapFont.create(Resources.getData(1));
		Resources.mark(0, 3);
		Resources.mark(1, 3);
		int i = -1;
		do
		{
			// Six language labels, one per selection of set 0, each rendered from text 2 after the
			// matching select call.
			if(++i >= 6)
				break;
			Resources.select(0, i);
			Resources.put(Ids.LANGUAGE_LABELS + i, App.menuFont.render(Resources.getText(2), 0xffed6a, 0xffbf32));
		} while(true);
		// 19 screen slots; only slot 8 is filled here.
		screens = new Vector[19];
		screens[8] = newScreen();
		Vector vector = newGroup();
		// Must run after image 69 is loaded, since it paints it into introImage.
		buildIntroImage();
		// Kind 13 covers the whole screen, and drawItem hands it to paintIntro.
		addCustom(vector, 13, 0, 0, 130, 130, 0);
		add(screens[8], vector);
		show(screens[8]);
	}

	/**
	 * Called after a language is chosen on screens[0], before the sound menu is shown.
	 */
	public static void loadAssets() throws Exception {
		Resources.loadRange(0x430000, 2);
		Resources.update();
	}

	/**
	 * Renders the menu and online labels every time; the price, title and loading labels only
	 * once, when COST_LABELS is still missing.
	 */
	public static void renderLabels() throws Exception {
		int i = -1;
		do
		{
			if(++i >= 7)
				break;
			Resources.put(Ids.MENU_LABELS + i, App.menuFont.render(Resources.getString(8 + i), 0xffed6a, 0xffbf32));
		} while(true);
		int j = -1;
		do
		{
			if(++j >= 3)
				break;
			Resources.put(Ids.ONLINE_LABELS + j, App.menuFont.render(Resources.getString(20 + j), 0xffed6a, 0xffbf32));
		} while(true);
		if(Resources.isMissing(Ids.COST_LABELS))
		{
			Resources.put(Ids.CONFIRM_TITLE, outlineSprite(App.menuFont.render(Resources.getString(24), 0xffed6a, 0xffbf32)));
			Resources.put(Ids.NAME_TITLE, outlineSprite(App.menuFont.render(Resources.getString(23), 0xffed6a, 0xffbf32)));
			// Price line pieces: a prefix from string 19 and the numbers 1, 2 and 4 in slots
			// COST_LABELS + 1 to + 3, chosen by drawItem kind 16.
			Resources.put(Ids.COST_LABELS, App.titleFont.render(Resources.getString(19), 0xffed6a, 0xffbf32));
			Resources.put(Ids.COST_LABELS + 1, App.titleFont.render("1", 0xffed6a, 0xffbf32));
			Resources.put(Ids.COST_LABELS + 2, App.titleFont.render("2", 0xffed6a, 0xffbf32));
			Resources.put(Ids.COST_LABELS + 3, App.titleFont.render("4", 0xffed6a, 0xffbf32));
			// Widths are kept so drawItem can centre the prefix and number together without
			// measuring each frame.
			priceWidths[0] = App.titleFont.stringWidth(Resources.getString(19));
			priceWidths[1] = App.titleFont.stringWidth("1");
			priceWidths[2] = App.titleFont.stringWidth("2");
			priceWidths[3] = App.titleFont.stringWidth("4");
			Resources.put(Ids.LOADING_LABEL, App.titleFont.render(Resources.getString(51), 0xffed6a, 0xffbf32));
		}
	}

	/**
	 * Built when the intro screen sends its type 5 event: the language menu in screens[0], the
	 * sound menu in screens[1] and the splash screen in screens[7].
	 */
	public static void buildMenus() throws Exception {
		Resources.loadImages(new int[] {
			73, 71, 107, 108, 68, 74, 72
		}, 2);
		Resources.request(68, 1);
		Resources.loadSet(75, 0, 2);
		if(selected < 0 || selected > 5)
			selected = 0;
		Resources.loadRange(0x5004c, 2);
		Resources.update();
		// Bar images and the bar arrays must exist before the sound menu items are painted.
		buildBars();
		Vector vector;
		addImage(73, vector = newGroup(), 3, 0, 6);
		Vector vector1 = newCursor(vector, 3);
		Vector vector2 = newGroup();
		addImage(71, vector2, 0, 0, 0);
		screens[0] = newMenu(16, 20);
		add(screens[0], vector2);
		add(screens[0], vector1);
		// One option per language, each with a flag image from set 75 and label frames built by
		// addOption.
		for(int i = -1; ++i < 6;)
			addOption(screens[0], i, Resources.setEntry(75, 0, i), Ids.LANGUAGE_LABELS + i);

		// Preselects the stored language; it was clamped to 0 to 5 above.
		select(screens[0], selected);
		allocBars();
		allocLevels();
		screens[1] = newMenu(38, 40);
		Vector vector3;
		addCustom(vector3 = newGroup(), 18, 0, 118, 0, 0, 0);
		add(screens[1], vector2);
		add(screens[1], vector3);
		add(screens[1], vector1);
		for(int j = -1; ++j < 2;)
		{
			Vector vector4 = newGroup();
			addImage(107 + j, vector4, 5, -5, 2);
			Vector vector5 = newGroup();
			addImage(74, vector5, 3, 0, 2);
			// Choice 0 gets kind 0 (level meter, active) and choice 1 gets kind 3 (equalizer,
			// idle) in drawItem.
			addCustom(vector5, j * 3, 126, 0, 104, 11, 10);
			add(screens[1], newChoice(j, vector4, new Vector[] {
				vector5
			}));
		}

		// Preselects choice 1 only when both music and sound are off.
		select(screens[1], !App.musicOn && !App.soundOn ? 1 : 0);
		screens[7] = newScreen();
		Vector vector4 = newGroup();
		addImage(76, vector4, 0, 0, 0);
		addCustom(vector4, 6, 39, 52, 11, 15, 0);
		add(screens[7], vector4);
		// The Siemens light call may fail on other devices; any Throwable is caught so menu
		// building still ends normally.
		try
		{
			Light.setLightOn();
			return;
		}
		catch(Throwable e1) { return; }
	}

	/**
	 * Builds the 118x72 panel background as ARGB pixels: a green shading mirrored left to right,
	 * dark green and dotted borders, a bottom edge copied from the top rows, light corners and
	 * white highlights, then a striped darkening.
	 */
	public static void buildPanelBackground() {
		int ai[] = new int[8496];
		int i = 0;
		int l = 0xff000000;
		int k = 0xffe9e07c;
		int j = 0xff004400;
		for(int k1 = 4; k1 < 68; k1++)
		{
			for(int j1 = 4; j1 < 59; j1++)
			{
				int i1;
				// Squared distance from the point at row 79, column 59, below the middle of the
				// panel; values 0 and 1 are their own roots.
				if((i1 = (k1 - 79) * (k1 - 79) + (j1 - 59) * (j1 - 59)) > 1)
				{
					// integer square root by Newton's method
					long l1 = i1;
					long l2 = l1;
					long l3 = l1;
					// Start guess: 63 when any of bits 8 to 15 are set, else the value itself up
					// to 4, else 7.
					long l4 = (l1 & 65280L) != 0L ? 63L : l3 <= 4L ? l3 : 7L;
					for(boolean flag = true; flag;)
					{
						long l5;
						// Next guess is the rounded-up average of n / guess and guess; the loop
						// stops when the guess no longer falls.
						long l6 = (l5 = l3 / l4 + l4) >> 1;
						l4 = l6 + (l5 & 1L);
						if(l2 > l4)
						{
							l2 = l4;
						} else
						{
							// Lowers the result by one when n equals l2 * (l2 - 1) exactly.
							if(l3 / l2 == l2 - 1L && l3 % l2 == 0L)
								l2--;
							flag = false;
						}
					}

					i1 = (int)l2;
				}
				// Green falls with distance: at distance 12, (100 - 12) * 30464 / 100 = 26808,
				// masked to 0x6800, a green of 0x68.
				i1 = (100 - i1) * 30464 / 100;
				i1 &= 65280;
				ai[k1 * 118 + j1] = l | i1;
			}

		}

		// Mirrors columns 4 to 58 onto columns 113 down to 59, since column c maps to 117 - c.
		for(int l1 = 4; l1 < 68; l1++)
		{
			for(int k2 = 59; k2 < 114; k2++)
				ai[l1 * 118 + k2] = ai[l1 * 118 + 118 - k2 - 1];

		}

		for(int i2 = 3; ++i2 < 68;)
		{
			// Dark green columns at x 114 and x 3 on rows 4 to 67.
			ai[(i2 + 1) * 118 - 4] = j;
			ai[i2 * 118 + 3] = j;
		}

		for(int j2 = -1; ++j2 < 118;)
		{
			// Row 3 dark green, rows 0 and 1 black (i is 0, so the third write covers row 0).
			ai[j2 + 354] = j;
			ai[118 + j2] = l;
			ai[j2 + i] = l;
		}

		// Light dots on every other pixel of row 1.
		for(int k3 = 3; k3 < 116; k3 += 2)
			ai[k3 + 118] = k;

		// Light dots on every other row of columns 1 and 116.
		for(int l3 = 3; l3 < 72; l3 += 2)
		{
			ai[(l3 + 1) * 118 - 2] = k;
			ai[l3 * 118 + 1] = k;
		}

		ai[469] = l;
		ai[471] = l;
		ai[356] = l;
		ai[354] = l;
		// Rows 0 to 3 are copied to rows 71 to 68, so the bottom border mirrors the top one.
		System.arraycopy(ai, 0, ai, 8378, 118);
		System.arraycopy(ai, 118, ai, 8260, 118);
		System.arraycopy(ai, 236, ai, 8142, 118);
		System.arraycopy(ai, 354, ai, 8024, 118);
		ai[8495] = k;
		ai[8378] = k;
		ai[117] = k;
		ai[0] = k;
		// -1 is opaque white: 2x2 highlights just inside each of the four corners.
		ai[8376] = -1;
		ai[8375] = -1;
		ai[8258] = -1;
		ai[8257] = -1;
		ai[8262] = -1;
		ai[8261] = -1;
		ai[8144] = -1;
		ai[8143] = -1;
		ai[352] = -1;
		ai[351] = -1;
		ai[234] = -1;
		ai[233] = -1;
		ai[238] = -1;
		ai[237] = -1;
		ai[120] = -1;
		ai[119] = -1;
		// Darkens the striped pattern inside a 4-pixel margin on every side.
		shadePixels(ai, 118, 72, 4, 4);
		Resources.put(Ids.PANEL_BACKGROUND, Image.createRGBImage(ai, 118, 72, false));
	}

	/**
	 * Halves the colour of pixels whose (y + x % 5) % 5 is 0 or 2, giving diagonal stripes; x = 7,
	 * y = 3 gives (3 + 2) % 5 = 0, so it is darkened. The mask 0xfefefe keeps each channel's low
	 * bit from shifting into its neighbour, and alpha is forced opaque.
	 */
	public static void shadePixels(int pixels[], int width, int height, int border, int shadow) {
		for(int y = shadow; y < height - shadow; y++)
		{
			for(int x = border; x < width - border; x++)
				if((y + x % 5) % 5 == 0 || (y + x % 5) % 5 == 2)
					pixels[y * width + x] = 0xff000000 | (pixels[y * width + x] & 0xfefefe) >> 1;

		}

	}

	/**
	 * Loads menu resources, renders labels and their outlined frames, and builds every remaining
	 * screen when screens is null, calling tickCounter between steps so the boot progress bar
	 * advances.
	 */
	public static void loadState() throws Exception {
		Resources.loadRange(0x1d0052, 2);
		Resources.loadRange(0x130070, 2);
		Resources.loadImages(new int[] {
			73, 107, 108, 72, 74, 71
		}, 2);
		Resources.request(68, 1);
		Resources.loadRange(0x4009f, 1);
		Resources.update();
		App.prepare();
		tickCounter();
		renderLabels();
		tickCounter();
		// Label frames are built only once, while MENU_FRAMES is still missing.
		if(Resources.isMissing(Ids.MENU_FRAMES))
		{
			int i = -1;
			do
			{
				if(++i >= 7)
					break;
				Object aobj[], obj;
				// blendFrames with one step returns the plain label, a middle frame and the
				// outlined label.
				aobj = blendFrames(obj = Resources.get(Ids.MENU_LABELS + i), outlineSprite(obj), 1);
				for(int k = 0; ++k <= 2;)
					Resources.put((i * 2 + k) - 1 + Ids.MENU_FRAMES, aobj[k]);

			} while(true);
			int j = -1;
			do
			{
				if(++j >= 3)
					break;
				Object aobj1[], obj1;
				aobj1 = blendFrames(obj1 = Resources.get(Ids.ONLINE_LABELS + j), outlineSprite(obj1), 1);
				for(int l = 0; ++l <= 2;)
					Resources.put((j * 2 + l) - 1 + Ids.ONLINE_FRAMES, aobj1[l]);

			} while(true);
		}
		// restart sets screens to null before calling here, so the full screen set is rebuilt
		// after a language change.
		if(screens == null)
		{
			tickCounter();
			screens = new Vector[19];
			buildScreens();
		}
	}

	/**
	 * Drops the panel images and releases the label frames and menu ranges; lastLabelId is reset
	 * so the caption is rendered again later.
	 */
	public static void unloadAssets() {
		tabStrip = null;
		panelImage = null;
		introImage = null;
		lastLabelId = -1;
		Resources.releaseRange(0x1d0052, 3);
		Resources.releaseRange(Ids.MENU_FRAMES, 3);
		Resources.releaseRange(Ids.ONLINE_FRAMES, 3);
		Resources.releaseRange(0x130070, 3);
		Resources.releaseRange(0x4009f, 3);
		Resources.markImages(new int[] {
			107, 71, 108, 74
		}, 3);
	}

	/**
	 * Builds the game screen 13, the main menu 2, the mode panel 11 with its radio and toggle
	 * detail items, sound settings 3, help 9, about 10, the online screens when enabled, the
	 * confirmation panels and the OK and back button frames.
	 */
	public static void buildScreens() {
		screens[13] = newScreen();
		Vector vector;
		addImage(73, vector = newGroup(), 3, 0, 6);
		Vector vector1 = newCursor(vector, 3);
		Vector vector2 = newGroup();
		addImage(71, vector2, 0, 0, 0);
		// Kind 18 is the caption strip along the bottom, shared by every screen that adds vector2.
		addCustom(vector2, 18, 0, 118, 0, 0, 0);
		screens[2] = newMenu(11, 16);
		add(screens[2], vector2);
		add(screens[2], vector1);
		for(int i = -1; ++i < 7;)
		{
			Vector vector3 = newGroup();
			addImage(102, vector3, 11, 0, 3);
			addImage(84 + i, vector3, 11, 0, 3);
			Vector avector[] = new Vector[3];
			for(int l = 3; --l >= 0;)
			{
				Vector vector4 = newGroup();
				// Frame 0 is the plain label; frames 1 and 2 are its blend and outline from
				// loadState, placed at x 121, 120 and 118 so the text seems to grow.
				addImage(l == 0 ? Ids.MENU_LABELS + i : (Ids.MENU_FRAMES + i * 2) - 1 + l, vector4, 121 - (l * 5) / 3, 0, 10);
				avector[l] = vector4;
			}

			add(screens[2], newChoice(i, vector3, avector));
		}

		screens[11] = newPanel(false);
		add(screens[11], vector2);
		addTabs(screens[11], 0);
		Vector vector3 = newGroup();
		addImage(73, vector3, 3, 20, 0);
		addImage(98, vector3, 65, 21, 17);
		add(screens[11], vector3);
		Vector vector4;
		// Kind 11 is the sliding tab row with the panel beneath it.
		addCustom(vector4 = newGroup(), 11, 65, 21, 0, 0, 3);
		addImage(102, vector4, 65, 20, 17);
		add(screens[11], vector4);
		Vector vector5;
		// Kind 16 is the centred price line.
		addCustom(vector5 = newGroup(), 16, 65, 103, 0, 0, 17);
		add(screens[11], vector5);
		Vector vector6 = newGroup();
		addImage(98, vector6, 53, 54, 17);
		addImage(98, vector6, 77, 54, 17);
		addImage(102, vector6, 41, 53, 17);
		addImage(102, vector6, 89, 53, 17);
		addImage(102, vector6, 65, 53, 17);
		addImage(112, vector6, 41, 54, 17);
		addImage(113, vector6, 65, 54, 17);
		addImage(114, vector6, 89, 54, 17);
		radioGroup = moveGroup(vector6, 0, 0);
		add(screens[11], radioGroup);
		Vector vector7 = newGroup();
		Vector vector8 = newGroup();
		Vector vector9 = newGroup();
		Vector vector10 = newGroup();
		addImage(130, vector8, 44, 59, 17);
		addImage(130, vector9, 68, 59, 17);
		// Speed radios 34, 35 and 36 each show a marker (image 130) at x 44, 68 or 92.
		radioA = newCheck(34, vector7, vector7, vector8, vector7);
		addImage(130, vector10, 92, 59, 17);
		radioB = newCheck(35, vector7, vector7, vector9, vector7);
		radioC = newCheck(36, vector7, vector7, vector10, vector7);
		add(screens[11], radioA);
		add(screens[11], radioB);
		add(screens[11], radioC);
		Vector sg0 = null, sg1 = null, sg2 = null, sg3 = null;
		for(int i1 = 0; i1 < 4; i1++)
		{
			Vector vector13 = newGroup();
			// Toggles 0 and 1 sit around x 39, toggles 2 and 3 around x 91; even entries put the
			// marker in the left cell, odd ones in the right.
			int j1 = i1 >= 2 ? 91 : 39;
			addImage(98, vector13, j1, 54, 17);
			if(i1 > 1)
			{
				addImage(98, vector13, 79, 54, 17);
				addImage(98, vector13, 103, 54, 17);
			}
			addImage(102, vector13, j1 - 12, 53, 17);
			addImage(102, vector13, j1 + 12, 53, 17);
			addImage(i1 < 2 ? 115 : 119, vector13, j1 - 12, 54, 17);
			addImage(i1 < 2 ? 116 : 118, vector13, j1 + 12, 54, 17);
			addImage(130, vector13, (j1 + ((i1 & 1) == 0 ? -12 : 12)) + 3, 59, 17);
			if(i1 == 0)
				sg0 = vector13;
			else
			if(i1 == 1)
				sg1 = vector13;
			else
			if(i1 == 2)
				sg2 = vector13;
			else
				sg3 = vector13;
		}

		Vector vector16 = newGroup();
		addImage(117, vector16, 65, 51, 17);
		// Toggle 37 switches between sg0 and sg1 and toggle 38 between sg2 and sg3, so each toggle
		// has two cells.
		toggleA = newCheck(37, vector7, vector7, sg0, sg1);
		toggleB = newCheck(38, vector7, vector7, sg2, sg3);
		toggleC = newCheck(39, vector7, vector7, vector16, vector16);
		add(screens[11], toggleA);
		add(screens[11], toggleB);
		add(screens[11], toggleC);
		// Detail items start hidden; the checks are then loaded from the saved settings, which
		// leaves dirty unchanged since they match.
		setRadioMode(false);
		setToggleMode(false);
		setRadio(Game.speed);
		setToggle(Game.firstVariant ? 1 : 0);
		setToggle(Game.secondVariant ? 3 : 2);
		Vector vector17;
		// Kind 12 draws the blinking selection frame of the detail modes.
		addCustom(vector17 = newGroup(), 12, 0, 0, 0, 0, 0);
		add(screens[11], vector17);
		screens[3] = newMenu(46, 40);
		add(screens[3], vector2);
		addTabs(screens[3], 1);
		add(screens[3], vector1);
		// Music row: check 0 with icons 107 and 108 and bar kinds 0 and 1; sound row: check 1 with
		// icons 109 and 110 and kinds 2 and 3.
		addChoice(0, 107, -5, 0);
		addChoice(1, 109, -4, 2);
		screens[9] = newScreen();
		add(screens[9], vector2);
		add(screens[9], vector3);
		add(screens[9], vector4);
		addTabs(screens[9], 3);
		screens[10] = newScreen();
		Vector vector18 = newGroup();
		addImage(111, vector18, 65, 65, 3);
		add(screens[10], vector2);
		add(screens[10], vector18);
		addTabs(screens[10], 5);
		if(Online.enabled)
		{
			screens[12] = newScreen();
			add(screens[12], vector2);
			add(screens[12], vector3);
			add(screens[12], vector4);
			Vector vector19 = newGroup();
			String s = Resources.getString(51);
			// k2 is the average width of the last three characters of the loading text, so kind 21
			// can reveal them one at a time.
			int j2, k2 = ((j2 = App.titleFont.stringWidth(s)) - App.titleFont.stringWidth(s.substring(0, s.length() - 3))) / 3;
			addCustom(vector19, 21, (130 - j2) / 2, 73, j2, k2, 0);
			add(screens[12], vector19);
			addTabs(screens[12], 2);
			Vector vector20 = newGroup();
			addImage(71, vector20, 0, 0, 0);
			Vector vector21;
			addImage(73, vector21 = newGroup(), 3, 0, 6);
			Vector vector22 = newCursor(vector21, 3);
			addCustom(vector20, 18, 0, 118, 0, 0, 0);
			screens[14] = newMenu(27, 16);
			add(screens[14], vector20);
			add(screens[14], vector22);
			addTabs(screens[14], 2);
			for(int i3 = -1; ++i3 < 3;)
			{
				Vector vector23 = newGroup();
				addImage(102, vector23, 11, 0, 3);
				addImage(93 - i3, vector23, 11, 0, 3);
				Vector avector1[] = new Vector[3];
				for(int k3 = 3; --k3 >= 0;)
				{
					Vector vector24 = newGroup();
					addImage(k3 == 0 ? Ids.ONLINE_LABELS + i3 : (Ids.ONLINE_FRAMES + i3 * 2) - 1 + k3, vector24, 121 - (k3 * 5) / 3, 0, 10);
					avector1[k3] = vector24;
				}

				add(screens[14], newChoice(i3, vector23, avector1));
			}

			screens[15] = buildPanel(666);
			screens[16] = buildPanel(667);
			screens[18] = buildPanel(668);
		}
		screens[4] = buildPanel(0);
		screens[5] = buildPanel(4);
		screens[6] = buildPanel(6);
		screens[17] = buildPanel(333);
		// Main menu entry 4 is disabled without link support and entry 2 without online support.
		if(!App.linkEnabled)
			setEnabled(screens[2], 4, false);
		if(!Online.enabled)
			setEnabled(screens[2], 2, false);
		tickCounter();
		// Five frames from 103 to 104, which drawItem kinds 9 and 10 cycle through to pulse the
		// focused button.
		Resources.put(Ids.OK_FRAMES, blendFrames(Resources.get(103), Resources.get(104), 3));
		tickCounter();
		Resources.put(Ids.BACK_FRAMES, blendFrames(Resources.get(105), Resources.get(106), 3));
		tickCounter();
		buildPanelBackground();
		tickCounter();
	}

	/**
	 * radioGroup and the three radio checks all follow on.
	 */
	public static void setRadioMode(boolean on) {
		radioMode = on;
		setVisible(radioGroup, 1, on);
		setVisible(radioA, 1, radioMode);
		setVisible(radioB, 1, radioMode);
		setVisible(radioC, 1, radioMode);
	}

	public static void setToggleMode(boolean on) {
		toggleMode = on;
		setVisible(toggleA, 1, on);
		setVisible(toggleB, 1, toggleMode);
		setVisible(toggleC, 1, toggleMode);
	}

	/**
	 * Shows the toggles only on screens[11] with i equal to 1 and the radios only with i equal to
	 * 4; drawScreen calls it with the current tab.
	 */
	public static void setMode(int i) {
		boolean toggles = i == 1 && current == screens[11];
		boolean radios = i == 4 && current == screens[11];
		setVisible(toggleA, 1, toggles);
		setVisible(toggleB, 1, toggles);
		setVisible(toggleC, 1, toggles);
		setVisible(radioGroup, 1, radios);
		setVisible(radioA, 1, radios);
		setVisible(radioB, 1, radios);
		setVisible(radioC, 1, radios);
	}

	/**
	 * Checks exactly one radio for speed 0, 1 or 2 and marks dirty when it differs from
	 * Game.speed; dirty is never cleared here.
	 */
	public static void setRadio(int speed) {
		setChecked(screens[11], 34, speed == 0);
		setChecked(screens[11], 35, speed == 1);
		setChecked(screens[11], 36, speed == 2);
		if(speed != Game.speed)
			dirty = true;
	}

	/**
	 * Values 0 and 1 set toggle 37 and values 2 and 3 set toggle 38; an even value checks it. A
	 * checked toggle stands for a false variant, so value 1 unchecks 37 and means firstVariant is
	 * true.
	 */
	public static void setToggle(int value) {
		setChecked(screens[11], value >= 2 ? 38 : 37, (value & 1) == 0);
		if(value < 2)
		{
			if(value == 1 != Game.firstVariant)
				dirty = true;
		} else
		if(value == 3 != Game.secondVariant)
			dirty = true;
	}

	/**
	 * Adds check item index to screens[3] with two icons (icon and icon + 1) and two bar groups
	 * (kind and kind + 1) for its two states.
	 */
	private static void addChoice(int index, int icon, int y, int kind) {
		Vector vector = newGroup();
		addImage(icon++, vector, 5, y, 2);
		Vector vector1 = newGroup();
		addImage(icon, vector1, 5, y, 2);
		Vector vector2 = newGroup();
		addImage(74, vector2, 3, 0, 2);
		addCustom(vector2, kind++, 126, 0, 104, 11, 10);
		Vector vector3 = newGroup();
		addImage(74, vector3, 3, 0, 2);
		addCustom(vector3, kind, 126, 0, 104, 11, 10);
		add(screens[3], newCheck(index, vector, vector1, vector2, vector3));
	}

	/**
	 * Header image 82 plus title image 84 + entry.
	 */
	private static void addTabs(Vector screen, int entry) {
		Vector vector1 = newGroup();
		addImage(82, vector1, 50, 3, 0);
		addImage(84 + entry, vector1, 57, 4, 0);
		add(screen, vector1);
	}

	/**
	 * Adds choice i to a menu with icon j and label k; frames 1 and 2 of the label go to
	 * OPTION_FRAMES + 2i and + 2i + 1, while frame 0 uses k itself.
	 */
	private static void addOption(Vector vector, int i, int j, int k) {
		Vector vector1 = newGroup();
		addImage(j, vector1, 5, 0, 2);
		Object aobj[];
		Vector avector[] = new Vector[(aobj = blendFrames(Resources.get(k), outlineSprite(Resources.get(k)), 1)).length];
		int i1;
		for(i1 = aobj.length; --i1 >= 0;)
		{
			int l = k;
			if(i1 > 0)
				Resources.put(l = (Ids.OPTION_FRAMES + i * 2 + i1) - 1, aobj[i1]);
			Vector vector2 = newGroup();
			addImage(l, vector2, 121 - (i1 * 5) / aobj.length, 0, 10);
			avector[i1] = vector2;
		}

		add(vector, newChoice(i, vector1, avector));
	}

	/**
	 * Maps a tab to its stats section and record pair: tabs 0, 1 and 2 give 2, 0 and 1; tabs 3 and
	 * 4 map to themselves and any other tab to 0. drawPanelBody reads Game.stats at 100 times this
	 * value.
	 */
	public static int tabIndexOf(int i) {
		int j = 0;
		switch(i)
		{
		case 0:
			j = 2;
			break;

		case 1:
			j = 0;
			break;

		case 2:
			j = 1;
			break;

		case 3:
			j = 3;
			break;

		case 4:
			j = 4;
			break;
		}
		return j;
	}

	public static void drawImageOrRgb(Graphics g, int x, int y, Object obj) {
		if(obj instanceof Image)
		{
			g.drawImage((Image)obj, x, y, 0);
		} else
		{
			// int[] images carry their width in the last element, so the row count is (length - 1)
			// / width.
			int ai[] = (int[])obj;
			int k = ai[ai.length - 1];
			g.drawRGB(ai, 0, k, x, y, k, (ai.length - 1) / k, true);
		}
	}

	/**
	 * Paints one custom item by kind; x, y, w and h come from its addCustom call. Most kinds also
	 * read the current screen, tab and frame to pick what to draw.
	 */
	public static void drawItem(Graphics g, int kind, int x, int y, int w, int h) {
		boolean flag = false;
		switch(kind)
		{
		case 0:
			// Kinds 0 and 2 fall through to 1 and 3 with flag set, meaning the active meter.
			flag = true;

		case 1:
			drawLevelMeter(g, x, y, levelValues, flag);
			break;

		case 2:
			flag = true;

		case 3:
			drawEqualizer(g, x, y, barValues, flag);
			break;

		case 6:
		{
			// Four pieces of three steps each; j1 is twice App.progress, so the bar is full once
			// progress reaches 6.
			int j1 = App.progress * 12 / 6;
			for(int k1 = -1; ++k1 < 4;)
			{
				if(j1 < k1 * 3)
				{
					g.drawImage(Resources.getImage(77), x + k1 * 13, y, 0);
					continue;
				}
				if(j1 > k1 * 3 + 1)
				{
					g.drawImage(Resources.getImage(78 + k1), x + k1 * 13, y, 0);
					continue;
				}
				// The piece being filled shows either its empty or its full image, drawn at half
				// width; with progress 5, j1 is 10, piece 3 takes image 81 and squeezes 12 columns
				// into 6.
				Image image = Resources.getImage(j1 % 3 == 0 ? 77 : 78 + k1);
				int l1 = x + k1 * 13 + 2;
				// the piece in progress is drawn one column at a time
				for(int i2 = 0; i2 < 6; i2++)
				{
					int j2 = 10 * i2 / 5;
					g.setClip(l1 + i2, y, 1, 15);
					// Each one-pixel column i2 shows image column 2 * i2.
					g.drawImage(image, l1 + i2 - j2, y, 0);
				}

				g.setClip(0, 0, 130, 130);
			}

			break;
		}

		case 9:
		{
			// Pulse index |frame / 3 % 8 - 4| runs 4, 3, 2, 1, 0, 1, 2, 3 and picks among the five
			// OK frames while focus()[1] is 1; otherwise frame 0 is used.
			int j1 = (focus()[1] == 1 ? Math.abs(frame / 3 % 8 - 4) : 0);
			drawImageOrRgb(g, x, y, ((Object[])Resources.get(Ids.OK_FRAMES))[j1]);
			if(current == screens[17])
			{
				g.setColor(0);
				g.drawLine(4, 107, 126, 107);
			}
			break;
		}

		case 10:
		{
			int k1 = (focus()[1] == 0 ? Math.abs(frame / 3 % 8 - 4) : 0);
			drawImageOrRgb(g, x, y, ((Object[])Resources.get(Ids.BACK_FRAMES))[k1]);
			break;
		}

		case 11:
		{
			// Help screen 9 has six tabs; the other panels have five.
			tabCount = current == screens[9] ? 6 : 5;
			if(redrawPending)
			{
				drawScreen(tab);
				redrawPending = false;
			}
			int i3 = 0;
			if(slideDir != 0)
			{
				// When the slide ends, slideDir is cleared before onKey so the call is not
				// ignored, and a continued slide starts in the same direction.
				if((slideFrames -= 3) <= 0)
				{
					int j3 = slideDir;
					slideFrames = 0;
					slideDir = 0;
					if(sliding)
						onKey(j3 <= 0 ? 5 : 2);
					redrawPending = true;
				}
				// Signed pixels still to slide: positive moving forward, negative moving back.
				i3 = slideDir <= 0 ? -slideFrames : slideFrames;
			}
			g.setClip(4, y, 122, 13);
			for(int k3 = -1; ++k3 < tabCount;)
			{
				// Tab icons start at image 124; with five tabs image 127 is skipped, giving 124,
				// 125, 126, 128 and 129.
				int l3 = 124 + k3 + ((tabCount == 5 && k3 > 2) ? 1 : 0);
				int j4;
				// Icon k3 goes to slot (tab + k3) % tabCount at x 10 + 24 * slot minus the slide
				// offset; with five tabs, icons pushed off the left edge are wrapped 122 pixels to
				// the right.
				if((j4 = 5 + (5 + (tab + k3) % tabCount * 24 - i3)) < 5 && tabCount == 5)
					j4 += 122;
				g.drawImage(Resources.getImage(l3), j4, y, 0);
			}

			int l2 = ((i3 <= 0 ? tabCount - 1 : tabCount) - tab) % tabCount;
			int k2 = 124 + l2 + ((tabCount == 5 && l2 > 2) ? 1 : 0);
			// While the slide is more than 5 pixels off, an extra copy of the wrapping icon fills
			// the edge it enters from.
			if(5 < Math.abs(i3))
				g.drawImage(Resources.getImage(k2), 10 - (i3 <= 0 ? 24 + i3 : i3), y, 0);
			g.setClip(0, 0, 130, 130);
			g.drawImage(panelImage, 6, 41, 0);
			if(slideDir == 0)
			{
				// Bob offset from data 68; any byte times 2 / 127 gives -2 to 2.
				int l1 = (Resources.getData(68)[scrollOffset & 0xff] * 2) / 127;
				if(radioMode == toggleMode)
				{
					// Arrows beside the tab row only while browsing; a detail mode draws image 95
					// over the panel instead and skips the hint below.
					g.drawImage(Resources.getImage(94), (x - 8) - 5 - 2 - l1, y + 2, 0);
					g.drawImage(Resources.getImage(96), x + 8 + 2 + l1, y + 2, 0);
				}
				if(radioMode != toggleMode)
				{
					g.drawImage(Resources.getImage(95), 61, 45 + l1, 0);
					break;
				}
				// Image 97 marks tabs 1 and 4 of screens[11], the only places where key 6 opens a
				// detail mode.
				if(current == screens[11] && (tab == 1 || tab == 4) && radioMode == toggleMode)
					g.drawImage(Resources.getImage(97), 61, 37 + l1, 0);
			}
			break;
		}

		case 14:
			// Kinds 14 and 15 bracket the items of buildPanel(0), so everything between them is
			// clipped to x 10 to 120.
			g.setClip(10, 0, 110, 130);
			break;

		case 15:
			g.setClip(0, 0, 130, 130);
			break;

		case 16:
		{
			int i2;
			// Price index: radios give 1, 2 or 4; toggles give 2 when exactly one is checked, 4
			// when neither is and 1 when both are. Index 4 is then stored as 3, the slot of the
			// "4" label.
			if(tab == 4)
				i2 = isChecked(current, 34) ? 1 : isChecked(current, 35) ? 2 : 4;
			else
			if(tab == 1)
				i2 = isChecked(current, 37) ^ isChecked(current, 38) ? 2 : !isChecked(current, 37) ? 4 : 1;
			else
				i2 = 1;
			if(i2 == 4)
				i2--;
			int j2 = (130 - priceWidths[0] - priceWidths[i2]) / 2;
			g.drawImage(Resources.getImage(Ids.COST_LABELS), j2, y, 0);
			g.drawImage(Resources.getImage(Ids.COST_LABELS + i2), j2 + priceWidths[0], y, 0);
			break;
		}

		case 17:
			// Highlight runs |frame / 3 % 4 - 2|, 2 down to 0 and back, while the name field
			// (focus 2) is focused.
			App.nameInput.highlight = focus()[1] != 2 ? 0 : Math.abs(frame / 3 % 4 - 2);
			App.nameInput.paint(g);
			break;

		// Chooses a string id for the caption, renders it only when the id changes, and draws it
		// in a bar.
		case 18:
		{
			int j5 = -1;
			String s1 = null;
			if(App.inGame)
				j5 = 15 + Game.state;
			else
			if(current == screens[1])
				j5 = 34 + cursor;
			else
			if(current == screens[2])
				j5 = 25 + cursor;
			else
			if(current == screens[11] || current == screens[9] || current == screens[12])
			{
				if(radioMode != toggleMode)
				{
					// Detail captions use strings 41 to 43 for toggles and 45 to 47 for radios,
					// prefixed with the tab name.
					j5 = 41 + (radioMode ? 4 : 0) + detailIndex;
					s1 = (new StringBuffer()).append(Resources.getString(2 + tab)).append(": ").append(Resources.getString(j5)).toString();
				} else
				{
					j5 = 2 + tab;
				}
				if(tab == 5)
				{
					s1 = (new StringBuffer()).append(Resources.getString(j5)).append("  (").append(firstPage ? "1" : "2").append("/2)").toString();
					// On tab 5 the page number is part of the text, so the id is offset by 100 or
					// 200 to give each page its own cache key.
					j5 += !firstPage ? 200 : 100;
				}
			} else
			if(current == screens[3])
			{
				switch(cursor)
				{
				case 0:
					j5 = 32 + (App.musicOn ? 0 : 1);
					break;

				case 1:
					j5 = 32 + (App.soundOn ? 2 : 3);
					break;

				case 2:
					j5 = 36;
					break;
				}
			} else
			if(current == screens[14])
				j5 = 37 + cursor;
			else
			if(current == screens[10])
			{
				j5 = 40;
				s1 = (new StringBuffer()).append(Resources.getString(40)).append("1.0.1").toString();
			} else
			if(current == screens[6] || current == screens[5] || current == screens[15] || current == screens[16] || current == screens[4] || current == screens[17] || current == screens[18])
			{
				int k4;
				// On confirmation panels, focus 0 and 2 use strings 48 and 50; focus 1 uses the
				// panel's own string, and screens[18] keeps the previous caption.
				if((k4 = focus()[1]) == 0 || k4 == 2)
					j5 = 48 + k4;
				else
				if(current == screens[6])
					j5 = 31;
				else
				if(current == screens[5])
					j5 = 29;
				else
				if(current == screens[15])
					j5 = 38;
				else
				if(current == screens[16])
					j5 = 39;
				else
				if(current == screens[4] || current == screens[17])
					j5 = 49;
			}
			// Re-rendering happens only when the id changes, and never for -1.
			if(lastLabelId != j5 && j5 != -1)
			{
				lastLabelId = j5;
				String s3 = s1 == null ? Resources.getString(lastLabelId) : s1;
				String s2 = null;
				int i5;
				// text after '#' goes on a second line
				if((i5 = s3.indexOf('#')) > 0)
				{
					s2 = s3.substring(i5 + 1);
					s3 = s3.substring(0, i5);
				} else
				{
					// With no second line the old subtitle is dropped; a second line replaces it
					// below.
					subtitleImage = null;
				}
				titleImage = App.titleFont.render(s3, 0xffed6a, 0xffbf32);
				titleX = (130 - App.titleFont.stringWidth(s3)) / 2;
				if(s2 != null)
				{
					subtitleImage = App.titleFont.render(s2, 0xffed6a, 0xffbf32);
					subtitleX = (130 - App.titleFont.stringWidth(s2)) / 2;
				}
			}
			// On screens[17] the caption bar moves up to y 108.
			if(current == screens[17])
				y = 108;
			boolean flag1 = App.inGame || current == screens[13] || current == screens[17];
			int l5 = 0;
			int j6;
			if(flag1)
			{
				// Image 72 is drawn three times at y + 10, y + 5 and y with clips, building a
				// 22-pixel bar from one strip.
				g.drawImage(Resources.getImage(72), x, y + 10, 0);
				g.setClip(0, y + 5, 130, 9);
				g.drawImage(Resources.getImage(72), x, y + 5, 0);
				g.setClip(0, y, 130, 9);
				g.drawImage(Resources.getImage(72), x, y, 0);
				g.setClip(0, 0, 130, 130);
				// Text is centred in 22 pixels: one line starts at (22 - h) / 2, two lines at (22
				// - 2h) / 2 with the second right below.
				j6 = (subtitleImage != null ? (22 - 2 * App.titleFont.height) / 2 : (22 - App.titleFont.height) / 2);
				l5 = j6 + App.titleFont.height;
			} else
			{
				g.drawImage(Resources.getImage(72), x, 118, 0);
				// Outside the game the bar is the single strip at y 118, with text centred in 12
				// pixels.
				j6 = (12 - App.titleFont.height) / 2;
			}
			if(titleImage != null)
				g.drawImage(titleImage, titleX, y + j6, 0);
			if(subtitleImage != null)
				g.drawImage(subtitleImage, subtitleX, y + l5, 0);
			break;
		}

		case 13:
			paintIntro(g);
			break;

		case 21:
			switch(loadStage)
			{
			case -1:
				(loaderThread = new Thread(App.instance)).start();
				introTick = -1;
				return;

			case 0:
			{
				// The clip grows by h every 16 ticks through the widths w - 3 * h up to w, then
				// starts over. For example, w = 60 and h = 4 give 48, 52, 56 and 60.
				int k5 = w - h * (3 - (++introTick >> 4) % 4);
				int l4 = 41 + (72 - App.titleFont.height) / 2;
				g.setClip(x, l4, k5, App.titleFont.height);
				g.drawImage(Resources.getImage(Ids.LOADING_LABEL), x, l4, 0);
				g.setClip(0, 0, 130, 130);
				return;
			}

			// Stage 1 means exchangeScores was called again while busy; it becomes 2 and the panel
			// shows the busy text.
			case 1:
				loadStage = 2;
				App.refresh();
				drawScreen(tab);
				return;

			// Stage 3 means the exchange finished; stage 4 makes drawScreen show the score table.
			case 3:
				loadStage = 4;
				App.refresh();
				drawScreen(tab);
				break;
			}
			break;

		case 12:
			if(radioMode != toggleMode)
			{
				// Darkened copy of the tab row from drawTabs, shown behind the detail selection.
				g.drawImage(tabStrip, 3, 20, 0);
				int l1;
				int i2;
				if(radioMode)
				{
					l1 = 33;
					i2 = detailIndex * 24;
				} else
				{
					// Toggle cells are at x 17 and 41 (toggle 37) or 69 and 93 (toggle 38) after
					// the -2 below; radios at 31, 55 and 79.
					l1 = 65 + (detailIndex < 2 ? -25 : 27) - 7 - 2;
					i2 = (detailIndex & 1) == 0 ? -12 : 12;
				}
				int j2 = (l1 + i2) - 2;
				g.setClip(j2, 51, 20, 19);
				// Shows one 20-pixel half of image 131, switching halves every 4 frames.
				g.drawImage(Resources.getImage(131), j2 - ((frame & 4) != 0 ? 0 : 20), 51, 0);
				g.setClip(0, 0, 130, 130);
			}
			break;
		}
	}

	/**
	 * Draws the pip grid of the current tab into the panel; each tab reads Game.stats from its own
	 * section (tab 1 from 0, tab 2 from 100, tab 0 from 200, tab 3 from 300, tab 4 from 400). A
	 * positive first value of the section means data is present, and from the fifth value on, each
	 * entry begins with its length, so j += stats[j] + 1 steps over one entry.
	 */
	private static void drawPanelBody(Graphics g) {
		// Keeps the pips inside the panel border.
		g.setClip(4, 4, 110, 64);
		switch(tab)
		{
		case 1:
		{
			if(!hideStats && Game.stats[0] > 0)
			{
				g.drawImage(Resources.getImage(Game.stats[4] <= 0 ? 122 : 121), 38, 30, 0);
				int j = 4 + (Game.stats[4] + 1);
				if(Game.stats[j] == 0)
				{
					g.drawImage(Resources.getImage(123), 44, 30, 0);
					j += 3;
				} else
				{
					for(int j1 = 0; j1 < 3; j1++)
					{
						if(Game.stats[j] > 0)
							g.drawImage(Resources.getImage(120), 44 + (5 * j1) / 3, 30, 0);
						j += Game.stats[j] + 1;
					}

				}
				for(int k = 0; k < 4; k++)
				{
					g.drawImage(Resources.getImage(Game.stats[j] <= 0 ? 122 : 120), 38 + 6 * (k + 3), 30, 0);
					j += Game.stats[j] + 1;
				}

				for(int k = 0; k < 7; k++)
				{
					// Pips below stats[j + 1] >> 8 use image 121 and the rest 120; these column
					// entries are two longer than their count.
					for(int k1 = 0; k1 < Game.stats[j]; k1++)
						g.drawImage(Resources.getImage(k1 >= Game.stats[j + 1] >> 8 ? 120 : 121), 38 + 6 * k, 39 + k1 * 3, 0);

					j += Game.stats[j] + 2;
				}

			} else
			{
				// Default pattern used when hideStats is set or the section holds no data.
				g.drawImage(Resources.getImage(121), 38, 30, 0);
				g.drawImage(Resources.getImage(123), 44, 30, 0);
				for(int l = 0; l < 7; l++)
				{
					if(l > 2)
						g.drawImage(Resources.getImage(122), 38 + 6 * l, 30, 0);
					for(int l1 = 0; l1 <= l; l1++)
						g.drawImage(Resources.getImage(l1 >= l ? 120 : 121), 38 + 6 * l, 39 + l1 * 3, 0);

				}

			}
			break;
		}

		case 0:
		{
			if(!hideStats && Game.stats[200] > 0)
			{
				g.drawImage(Resources.getImage(Game.stats[204] <= 0 ? 122 : 121), 38, 22, 0);
				int j = 204 + (Game.stats[204] + 1);
				g.drawImage(Resources.getImage(Game.stats[j] <= 0 ? 122 : 120), 44, 22, 0);
				for(int i1 = -1; ++i1 < 7;)
				{
					j += Game.stats[j] + 1;
					if(Game.stats[j] > 0)
					{
						for(int i2 = 0; i2 < Game.stats[j]; i2++)
							g.drawImage(Resources.getImage(120), 38 + 6 * i1, 31 + i2 * 3, 0);

					}
				}

			} else
			{
				g.drawImage(Resources.getImage(121), 38, 22, 0);
				g.drawImage(Resources.getImage(122), 44, 22, 0);
				for(int j2 = 0; j2 < 7; j2++)
				{
					for(int j3 = 0; j3 < 5; j3++)
						g.drawImage(Resources.getImage(120), 38 + 6 * j2, 31 + j3 * 3, 0);

				}

			}
			break;
		}

		case 2:
		{
			int k2 = 100;
			if(!hideStats && Game.stats[100] > 0)
			{
				k2 += 4;
				for(int k3 = 0; k3 < 8; k3++)
				{
					g.drawImage(Resources.getImage(Game.stats[k2] <= 0 ? 122 : 120), 35 + k3 * 6, 22, 0);
					k2 += Game.stats[k2] + 1;
				}

				for(int k3 = 0; k3 < 8; k3++)
				{
					for(int l3 = 0; l3 < Game.stats[k2]; l3++)
						g.drawImage(Resources.getImage(120), 35 + 6 * k3, 31 + l3 * 3, 0);

					k2 += Game.stats[k2] + 1;
				}

			} else
			{
				for(int l2 = 0; l2 < 8; l2++)
				{
					g.drawImage(Resources.getImage(122), 35 + l2 * 6, 22, 0);
					for(int i4 = 0; i4 < (l2 >= 4 ? 5 : 6); i4++)
						g.drawImage(Resources.getImage(120), 35 + 6 * l2, 31 + i4 * 3, 0);

				}

			}
			break;
		}

		case 3:
		{
			int l4 = 41;
			boolean flag = !hideStats && Game.stats[300] > 0;
			g.drawImage(Resources.getImage(flag && Game.stats[304] == 0 ? 122 : 121), 41, 15, 0);
			// Without data the index stays put, since flag gates every step.
			int i3 = 304 + (flag ? Game.stats[304] + 1 : 0);
			g.drawImage(Resources.getImage(flag && Game.stats[i3] > 0 ? 120 : 122), 47, 15, 0);
			int k4 = i3 + (flag ? Game.stats[i3] + 1 : 0);
			g.drawImage(Resources.getImage(flag && Game.stats[k4] > 0 ? 120 : 122), 53, 15, 0);
			for(int j4 = 0; j4 < 7; j4++)
			{
				// Row j4 holds j4 + 1 pips centred on x 59, forming a triangle.
				l4 = 59 - ((j4 + 1) * 6 + 1) / 2;
				for(int k5 = 0; k5 <= j4; k5++)
				{
					k4 += flag ? Game.stats[k4] + 1 : 0;
					if(!flag || Game.stats[k4] > 0)
						g.drawImage(Resources.getImage(120), l4 + 6 * k5, 24 + j4 * 5, 0);
				}

			}

			int j4 = k4 + (flag ? Game.stats[k4] + 1 : 0);
			g.drawImage(Resources.getImage(flag && Game.stats[j4] > 0 ? 120 : 122), l4 + 30, 15, 0);
			break;
		}

		case 4:
		{
			int i4 = 400;
			boolean flag1 = !hideStats && Game.stats[400] > 0;
			i4 += 4;
			g.drawImage(Resources.getImage(flag1 && Game.stats[404] == 0 ? 122 : 121), 29, 30, 0);
			for(int l2 = 2; l2 < 10; l2++)
			{
				i4 += flag1 ? Game.stats[i4] + 1 : 0;
				g.drawImage(Resources.getImage(flag1 && Game.stats[i4] > 0 ? 120 : 122), 29 + 6 * l2, 30, 0);
			}

			int k2 = i4 + (flag1 ? Game.stats[i4] + 1 : 0);
			for(int i6 = 0; i6 < 10; i6++)
			{
				// Without data, columns 0 to 3 show 6 pips with 5 filled and the rest 5 pips with
				// 4 filled.
				for(int l6 = 0; l6 < (flag1 ? Game.stats[k2] : i6 < 4 ? 6 : 5); l6++)
					g.drawImage(Resources.getImage(l6 < (flag1 ? Game.stats[k2 + 1] >> 8 : i6 < 4 ? 5 : 4) ? 121 : 120), 29 + 6 * i6, 39 + l6 * 3, 0);

				k2 += flag1 ? Game.stats[k2] + 2 : 0;
			}

			break;
		}
		}
	}

	/**
	 * Renders the five-tab row into tabStrip and halves every pixel's brightness, giving the
	 * dimmed backdrop of the detail modes.
	 */
	public static void drawTabs() {
		Graphics g;
		(g = tabStrip.getGraphics()).drawImage(Resources.getImage(73), 0, 0, 0);
		g.drawImage(Resources.getImage(98), 55 + 1, 1, 0);
		for(int j = -1; ++j < 5;)
		{
			int i = 124 + j + ((j > 2) ? 1 : 0);
			// The strip is drawn at x 3, so x 7 + 24 * slot lines up with the live row at x 10 +
			// 24 * slot.
			g.drawImage(Resources.getImage(i), 7 + (tab + j) % 5 * 24, 1, 0);
		}

		g.drawImage(Resources.getImage(102), 55, 0, 0);
		int ai[] = new int[1860];
		tabStrip.getRGB(ai, 0, 124, 0, 0, 124, 15);
		int k = ai.length;
		do
		{
			if(--k < 0)
				break;
			ai[k] = (ai[k] & 0xfefefe) >> 1;
		} while(true);
		// Drawn back without alpha, so the darkened strip is fully opaque.
		g.drawRGB(ai, 0, 124, 0, 0, 124, 15, false);
	}

	/**
	 * Halves the brightness of the panel interior, x 4 to 113 and y 4 to 67, in four bands of
	 * 110x16 pixels.
	 */
	public static void fadePanel() {
		int ai[] = new int[440 * 4];
		int i = -1;
		do
		{
			if(++i >= 4)
				break;
			panelImage.getRGB(ai, 0, 110, 4, 4 + i * 16, 110, 16);
			int j = 440 * 4;
			do
			{
				if(--j < 0)
					break;
				ai[j] = (ai[j] & 0xfefefe) >> 1;
			} while(true);
			panelImage.getGraphics().drawRGB(ai, 0, 110, 4, 4 + i * 16, 110, 16, false);
		} while(true);
	}

	/**
	 * Redraws panelImage for tab i: the busy text or scores on screens[12], a picture or help text
	 * on screens[9], otherwise the stats pips and the two records.
	 */
	public static void drawScreen(int i) {
		setMode(i);
		Graphics g;
		(g = panelImage.getGraphics()).drawImage(Resources.getImage(Ids.PANEL_BACKGROUND), 0, 0, 0);
		if(current == screens[12])
		{
			if(loadStage == 4)
			{
				drawScores(g);
				return;
			}
			if(loadStage == 2)
			{
				Vector vector = new Vector();
				vector.addElement(Resources.getString(52));
				vector.addElement("");
				String s1 = Resources.getString(53);
				int i3;
				while((i3 = s1.indexOf('#')) != -1) 
				{
					vector.addElement(s1.substring(0, i3));
					s1 = s1.substring(i3 + 1);
				}
				vector.addElement(s1);
				// Lines are centred in 72 pixels at height + 2 spacing; four lines of height 7
				// take 4 * 9 - 2 = 34 pixels and start at y 19.
				int j1 = (72 - (vector.size() * (App.titleFont.height + 2) - 2)) / 2;
				for(int j3 = -1; ++j3 < vector.size();)
				{
					BitmapFont.draw(g, (String)vector.elementAt(j3), 59, j1, 1);
					j1 += App.titleFont.height + 2;
				}

			}
			return;
		}
		if(current == screens[9])
		{
			if(tab != 5)
			{
				// Tab picture 159 + tab is centred from panelSizes; tab 0 with 81x44 lands at (18,
				// 14).
				g.drawImage(Resources.getImage(159 + tab), (118 - panelSizes[tab * 2]) / 2, (72 - panelSizes[tab * 2 + 1]) / 2, 0);
				Resources.mark(159 + tab, 2);
				return;
			}
			Vector vector1 = new Vector();
			vector1.addElement(Resources.getText(57));
			vector1.addElement("");
			int i2 = 0;
			// Title text 57, then texts 58 to 62 on page one or 63 to 67 on page two.
			int k1 = firstPage ? 57 : 62;
			int k4 = firstPage ? 62 : 67;
			for(int k3 = k1; ++k3 <= k4;)
			{
				vector1.addElement(Resources.getText(k3));
				if(i2 < App.titleFont.stringWidth(Resources.getText(k3)))
					i2 = App.titleFont.stringWidth(Resources.getText(k3));
			}

			// All body lines share one left edge that centres the widest line in 118 pixels.
			int k2 = (118 - i2) / 2;
			int i5 = 5;
			for(int l4 = -1; ++l4 < vector1.size();)
			{
				BitmapFont.draw(g, (String)vector1.elementAt(l4), l4 != 0 ? k2 : 59, i5, l4 == 0 ? 1 : 0);
				i5 += l4 != 0 ? App.titleFont.height : App.titleFont.height - 3;
			}

			return;
		} else
		{
			drawPanelBody(g);
			// Records come in pairs per stats section, so tab 1 reads records 0 and 1.
			int j = tabIndexOf(tab) * 2;
			String s2 = (new StringBuffer()).append(Resources.getString(1)).append(": ").append(Game.records[j + 1]).toString();
			int l = 108 - App.titleFont.stringWidth(s2);
			BitmapFont.draw(g, s2, l, 3, 0);
			BitmapFont.draw(g, (new StringBuffer()).append(Resources.getString(0)).append(": ").append(Game.records[j + 0]).toString(), 10, 3, 0);
			g.setClip(0, 0, 118, 72);
			return;
		}
	}

	/**
	 * Draws the score table for the current tab: header, underline and up to the listed rows, with
	 * the player's entry drawn highlighted.
	 */
	public static void drawScores(Graphics g) {
		BitmapFont.draw(g, Resources.getString(23), 22, 5, 0);
		BitmapFont.draw(g, Resources.getString(1), 85, 5, 8);
		BitmapFont.draw(g, Resources.getString(0), 112, 5, 8);
		g.setColor(0xffbf32);
		g.drawLine(7, 5 + App.titleFont.height, 113, 5 + App.titleFont.height);
		String s1 = "...";
		for(int i = -1; ++i < Game.scoreCounts[tab];)
		{
			// Entries whose fourth value is 1 are drawn highlighted; value 0 is the rank.
			boolean flag = Game.scores[tab][i][3] == 1;
			int i4 = 13 + i * 7;
			// Unhighlighted rows of rank 6 or more end the table; a highlighted row of rank above
			// 6 gets a dotted line above it.
			if(!flag || Game.scores[tab][i][0] <= 6)
			{
				if(!flag && Game.scores[tab][i][0] >= 6)
					break;
			} else
			{
				i4 -= 2;
				String s2 = ".  .  .  .  .  .";
				BitmapFont.draw(g, s2, (118 - App.titleFont.stringWidth(s2)) / 2, i4, 0);
				i4 += 7;
			}
			int j4 = Game.scores[tab][i][0];
			String s3 = (new StringBuffer()).append("").append(Game.scores[tab][i][2]).toString();
			String s = Game.scoreNames[tab][i];
			int l4;
			// Names are cut a character at a time and get "..." until name plus score fit in 63
			// pixels.
			if(App.titleFont.stringWidth(s) >= (l4 = 63 - App.titleFont.stringWidth(s3)))
			{
				do
					s = s.substring(0, s.length() - 1);
				while(App.titleFont.stringWidth((new StringBuffer()).append(s).append(s1).toString()) >= l4);
				s = (new StringBuffer()).append(s).append(s1).toString();
			}
			if(flag && j4 > 9999)
				j4 = 9999;
			App.titleFont.drawString(g, (new StringBuffer()).append("").append(j4).toString(), 20, i4, flag);
			App.titleFont.drawString(g, s, 22, i4, flag);
			App.titleFont.drawString(g, s3, 85, i4, flag);
			App.titleFont.drawString(g, (new StringBuffer()).append("").append(Game.scores[tab][i][1]).toString(), 112, i4, flag);
			// Rows 0 to 2 get the images 99 to 101.
			if(i < 3)
				g.drawImage(Resources.getImage(99 + i), 10, i4 + 2, 0);
		}

	}

	/**
	 * The screen is matched by identity against the screens[] entries.
	 */
	public static void handleEvent(int type, Vector screen, int index) throws Exception {
		// Type 5: the intro builds the menus, the splash starts the screen with Screen.start(0),
		// and the game screen sets the fade values and App.inGame.
		if(type == 5)
		{
			if(screen == screens[8])
			{
				buildMenus();
				return;
			}
			if(screen == screens[7])
			{
				Screen.start(0);
				return;
			}
			if(screen == screens[13])
			{
				Screen.fadeStep = -3;
				Screen.fadeTarget = -3;
				App.inGame = true;
			}
			return;
		}
		if(type == 6)
		{
			if(screen == screens[11] && exitRequested)
			{
				exitRequested = false;
				exitToGame();
			}
			return;
		}
		// Type 4 on any screen but the mode panel copies the sound settings checks into the flags
		// and starts or stops music.
		if(type == 4)
		{
			if(screen == screens[11])
				return;
			App.musicOn = isChecked(screens[3], 0);
			if(App.musicOn)
				App.playMusic(0);
			else
				App.stopMusic();
			App.soundOn = isChecked(screens[3], 1);
			return;
		}
		if(type == 0)
		{
			if(screen == screens[4])
			{
				if(index == 1)
				{
					// Accepting saves whichever detail mode is open: radios into Game.speed,
					// toggles into the variants (checked means false).
					if(radioMode)
					{
						Game.speed = isChecked(screens[11], 34) ? 0 : isChecked(screens[11], 35) ? 1 : 2;
						Game.saveSettings(4);
					} else
					{
						Game.firstVariant = !isChecked(screens[11], 37);
						Game.secondVariant = !isChecked(screens[11], 38);
						Game.saveSettings(0);
					}
					// Acted on when screens[11] sends its type 6 event, which calls exitToGame.
					exitRequested = true;
				} else
				{
					// Declining restores the checks from the saved settings.
					setRadio(Game.speed);
					setToggle(Game.firstVariant ? 1 : 0);
					setToggle(Game.secondVariant ? 3 : 2);
				}
				openMain(true);
				return;
			}
			if(screen == screens[6])
			{
				if(index == 1)
				{
					App.exit();
					return;
				}
				enterScreen(true);
				return;
			}
			if(screen == screens[15])
			{
				switch(index)
				{
				case 0:
					handleEvent(3, screen, index);
					return;

				case 1:
					openList(false);
					return;
				}
				return;
			}
			if(screen == screens[18])
			{
				String s;
				// An empty name falls back to the previous name or "PLAYER", and screens[15] is
				// then opened with the 256 flag, which showScreen turns into open mode 3.
				if((s = App.nameInput.getText()).length() > 0)
				{
					Game.playerName = s;
				} else
				{
					App.nameInput.setText(Game.playerName.length() > 0 ? Game.playerName : "PLAYER");
					Game.playerName = App.nameInput.getText();
				}
				showScreen(15 + (s.length() > 0 ? 0 : 256));
				return;
			}
			if(screen == screens[16])
			{
				switch(index)
				{
				default:
					break;

				case 0:
					handleEvent(3, screen, index);
					return;

				case 1:
					Game.clearScores();
					handleEvent(3, screen, index);
					break;
				}
				return;
			}
			if(screen == screens[17])
			{
				switch(index)
				{
				case 1:
					Game.newGame = true;
					Game.freshStart = true;
					Game.startStage = 0;
					break;

				default:
					break;
				}
				// Both choices open the game screen; choice 1 first marks a new game from stage 0.
				open(screens[13], 0);
				return;
			}
			if(screen == screens[5])
			{
				if(index == 1)
				{
					App.openLink = true;
					App.exit();
				} else
				{
					enterScreen(true);
				}
				return;
			}
			if(screen == screens[11])
				return;
			if(screen == screens[0])
			{
				selected = index;
				Resources.select(0, index);
				loadAssets();
				show(screens[1]);
				return;
			}
			if(screen == screens[1])
			{
				soundChosen = index == 0;
				// From here on type 2 events are ignored; the language and sound menus are dropped
				// since they are not used again.
				bootReady = false;
				show(screens[7]);
				screens[0] = screens[1] = null;
				return;
			}
			if(screen == screens[2])
			{
				switch(index)
				{
				case 6:
					showScreen(6);
					return;

				case 0:
					openMain(false);
					return;

				case 1:
					setChecked(screens[3], 0, App.musicOn);
					setChecked(screens[3], 1, App.soundOn);
					select(screens[3], 0);
					open(screens[3], 0);
					return;

				case 5:
					open(screens[10], 0);
					return;

				case 2:
					open(screens[14], 0);
					return;

				case 3:
					openSettings();
					return;

				case 4:
					showScreen(5);
					return;
				}
				return;
			}
			if(screen == screens[14])
			{
				switch(index)
				{
				case 1:
					showScreen(18);
					return;

				case 0:
					openList(false);
					return;

				case 2:
					showScreen(16);
					return;
				}
				return;
			}
			return;
		}
		if(type == 2)
		{
			// Type 2 opens the language menu from the intro, once it exists, and the main menu
			// from any other screen.
			if(!bootReady || screen == screens[13])
				return;
			if(screen == screens[8])
			{
				if(screens[0] != null)
					open(screens[0], 0);
				return;
			} else
			{
				enterScreen(false);
				return;
			}
		}
		// Type 3 events act only once App.ready is set.
		if(type == 3 && App.ready)
		{
			if(screen == screens[13])
				return;
			// In a detail mode, cancel leaves the mode just as key 1 does.
			if(screen == screens[11] && radioMode != toggleMode)
			{
				onKey(1);
				return;
			}
			if(screen == screens[12])
			{
				slideDir = 0;
				open(screens[14], 0);
				return;
			}
			if(screen == screens[18] || screen == screens[15] || screen == screens[16])
			{
				open(screens[14], 0);
				return;
			}
			if(screen == screens[4])
			{
				// On these two dialogs cancel acts like choosing item 0.
				handleEvent(0, screen, 0);
				return;
			}
			if(screen == screens[17])
			{
				handleEvent(0, screen, 0);
				return;
			}
			if(screen == screens[2])
			{
				showScreen(6);
				return;
			}
			if(screen == screens[3])
				syncSettings();
			// Returning from the link or exit dialog opens the main menu with mode 2.
			enterScreen(screen == screens[5] || screen == screens[6]);
		}
	}

	/**
	 * Runs after the language and sound choice: frees language menu resources, rebuilds every
	 * screen through loadState and switches the intro to its centred 10x10 form.
	 */
	public static void restart() throws Exception {
		Resources.release(75, 3);
		Resources.releaseRange(Ids.OPTION_FRAMES, 3);
		Resources.releaseRange(Ids.LANGUAGE_LABELS, 3);
		Resources.release(69, 3);
		Resources.loadRange(0x300a4, 1);
		Screen.setActive(false);
		screens = null;
		introImage = null;
		introGraphics = null;
		Resources.collect();
		// Both sound flags follow soundChosen, unless soundChosen is set and one of them is already on.
		if(!soundChosen || !App.musicOn && !App.soundOn)
		{
			App.musicOn = App.soundOn = soundChosen;
		}
		loadState();
		App.ready = true;
		introCentered = true;
		gridH = gridW = 10;
		introHeights = new int[10][10];
		// 66 / 10 + 1 = 7, so the centred grid spans 70 pixels from offset 32.
		cellW = 66 / gridW + 1;
		cellH = 66 / gridH + 1;
		Screen.setActive(true);
		enterScreen(false);
		Resources.releaseRange(0x5004c, 3);
	}

	/**
	 * Each call before App.ready advances the boot progress bar of kind 6 and repaints at once.
	 */
	public static void tickCounter() {
		if(!App.ready)
		{
			App.progress++;
			Screen.repaintNow();
		}
	}

	private static void syncSettings() {
		App.musicOn = isChecked(screens[3], 0);
		App.soundOn = isChecked(screens[3], 1);
	}

	/**
	 * Opens screen index & 0xff; a value above 255 asks for open mode 3. The OK and back frames
	 * are rebuilt if they were released.
	 */
	public static void showScreen(int index) {
		int mode = index > 255 ? 3 : 0;
		index &= 0xff;
		if(Resources.isMissing(Ids.OK_FRAMES))
		{
			Resources.put(Ids.OK_FRAMES, blendFrames(Resources.get(103), Resources.get(104), 3));
			Resources.put(Ids.BACK_FRAMES, blendFrames(Resources.get(105), Resources.get(106), 3));
		}
		// Focus starts on item 0, or on the name field (item 2) of screens[18].
		select(screens[index], index != 18 ? 0 : 2);
		// frame 20 restarts the button pulse at index |20 / 3 % 8 - 4| = 2.
		frame = 20;
		if(index == 18)
		{
			if(App.nameInput == null)
				App.nameInput = new Player(25, 97);
			App.nameInput.reset();
			App.nameInput.setText(Game.playerName);
			App.nameInput.editable = true;
			Player.upperCase = false;
			App.nameInput.activate();
		}
		open(screens[index], mode);
		needsRepaint = true;
	}

	/**
	 * Opens the main menu with music playing; mode 2 is used when coming back from a dialog. The
	 * intro picture is dropped here.
	 */
	public static synchronized void enterScreen(boolean returning) {
		App.menuActive = true;
		App.playMusic(0);
		introImage = null;
		introGraphics = null;
		slideDir = 0;
		open(screens[2], returning ? 2 : 0);
	}

	/**
	 * Opens the mode panel on its remembered tab; keepMode keeps the detail mode and detailIndex,
	 * as when coming back from the confirmation screen.
	 */
	public static void openMain(boolean keepMode) {
		tab = tabMemory[0];
		if(!keepMode)
		{
			toggleMode = false;
			radioMode = false;
			detailIndex = 0;
			App.fullRepaint = true;
		}
		sliding = dirty = false;
		if(panelImage == null)
			panelImage = Image.createImage(118, 72);
		if(tabStrip == null)
			tabStrip = Image.createImage(124, 15);
		open(screens[11], keepMode ? 2 : 0);
	}

	public static void openSettings() {
		tab = tabMemory[1];
		detailIndex = 0;
		sliding = dirty = false;
		if(panelImage == null)
			panelImage = Image.createImage(118, 72);
		if(tabStrip == null)
			tabStrip = Image.createImage(124, 15);
		App.fullRepaint = true;
		open(screens[9], 0);
	}

	public static void openList(boolean returning) {
		tab = tabMemory[2];
		detailIndex = 0;
		sliding = dirty = false;
		if(panelImage == null)
			panelImage = Image.createImage(118, 72);
		if(tabStrip == null)
			tabStrip = Image.createImage(124, 15);
		// -1 makes the first paint of the loading item start the loader thread.
		loadStage = -1;
		App.fullRepaint = true;
		open(screens[12], returning ? 2 : 0);
	}

	public static void saveSelection() {
		if(current == null || screens == null)
			return;
		int i;
		// Slot 0 for screens[11], 1 for screens[9], 2 for screens[12]; other screens store
		// nothing.
		if((i = current != screens[11] ? current != screens[9] ? current != screens[12] ? -1 : 2 : 1 : 0) == -1)
		{
			return;
		} else
		{
			Game.lastTab = tabMemory[i] = tab;
			return;
		}
	}

	public static void exitToGame() {
		App.menuActive = false;
		App.stopMusic();
		open(screens[13], 0);
	}

	/**
	 * Per-frame hook: advances frame, keeps the sound checks in step with the flags and calls
	 * fireEvent(8, 8) once the intro has run introFrames ticks.
	 */
	public static void update(Vector screen) throws Exception {
		if(screens == null)
			return;
		frame++;
		if(screen == screens[3])
		{
			setChecked(screens[3], 0, App.musicOn);
			setChecked(screens[3], 1, App.soundOn);
			return;
		}
		if(screen == screens[8] && introTick >= introFrames)
			fireEvent(8, 8);
	}

	/**
	 * Builds a dialog panel: a framed box, a title, OK and back buttons (or a name field and one
	 * button for 668) and the caption strip. i = 0 adds the clip items 14 and 15, 333 moves the
	 * box up by 10, and other values pick a title label.
	 */
	public static Vector buildPanel(int i) {
		Vector vector = newPanel(false);
		int j = 70;
		int k;
		// Box height k is 36 for panel 0 and 46 otherwise; l is -(k + 1) / 2 - 4, -22 or -27.
		int l = -((k = i == 0 ? 36 : 46) - 19 + 20) / 2 - 4;
		if(i == 0)
		{
			j = 73;
			Vector vector1;
			addCustom(vector1 = newGroup(), 14, 0, 0, 130, 130, 0);
			add(vector, vector1);
		} else
		if(i == 333)
		{
			j -= 10;
		}
		Vector vector1 = newGroup();
		addImage(73, vector1, 3, j + k - 14, 0);
		addBox(vector1, 3, j, 124, k, 0);
		addImage(73, vector1, 3, j - 3, 0);
		add(vector, vector1);
		Vector vector2 = newGroup();
		int titleId;
		switch(i)
		{
		case 0:
		case 333:
			titleId = Ids.CONFIRM_TITLE;
			break;

		case 666:
		case 667:
			titleId = Ids.ONLINE_FRAMES + (i - 666 + 1) * 2;
			break;

		case 668:
			titleId = Ids.NAME_TITLE;
			break;

		default:
			titleId = Ids.MENU_FRAMES + i * 2;
			break;
		}
		addImage(titleId, vector2, 65, -10, 3);
		add(vector, moveGroup(vector2, 0, j + 14));
		// Button row y; panel 0 gives 73 + 36 - 22 = 87 and the other panels 70 + 46 - 27 = 89.
		int i1 = j + (k + l);
		if(i == 668)
		{
			addCustom(vector1, 17, 0, 0, 0, 0, 0);
			add(vector, newButton(newGroup(), 2));
		} else
		{
			// OK (kind 9) sits left of x 57 and back (kind 10) right of x 73, matching button ids
			// 1 and 0 that drawItem pulses on focus.
			addCustom(vector1, 9, 57, i1, 20, 20, 8);
			addCustom(vector1, 10, 73, i1, 20, 20, 0);
			add(vector, newButton(newGroup(), 1));
			add(vector, newButton(newGroup(), 0));
		}
		if(i == 0)
		{
			Vector vector3;
			addCustom(vector3 = newGroup(), 15, 0, 0, 130, 130, 0);
			add(vector, vector3);
		}
		Vector vector3;
		addCustom(vector3 = newGroup(), 18, 0, 118, 0, 0, 0);
		add(vector, vector3);
		return vector;
	}

	/**
	 * Returns a white copy of a label with an outline and a one-pixel drop shadow, in the int[]
	 * form with the width in the last slot. Each run of empty columns gains one extra column, so
	 * the letters sit further apart.
	 */
	public static int[] outlineSprite(Object obj) {
		int width;
		int height;
		int ai[];
		if(obj instanceof Image)
		{
			Image image = (Image)obj;
			width = image.getWidth();
			height = image.getHeight();
			image.getRGB(ai = new int[width * height + 1], 0, width, 0, 0, width, height);
		} else
		{
			ai = (int[])obj;
			width = ai[ai.length - 1];
			height = (ai.length - 1) / width;
		}
		// the last element holds the row width
		for(int k = ai.length - 1; --k >= 0;)
			if((ai[k] & 0xff000000) == 0)
				ai[k] = 0;

		// The top-left pixel's colour is treated as background and cleared everywhere.
		clearColor(ai);
		// count runs of empty columns
		int gaps = 0;
		int inGap = 0;
		for(int x = width; --x >= 0;)
		{
			int p = width * height + x;
			while((p -= width) >= 0 && (ai[p] & 0xffffff) == 0) ;
			// A run of empty columns counts once, however wide it is.
			if(p < 0)
			{
				if(inGap == 0)
					gaps++;
				inGap = 1;
			} else
			{
				inGap = 0;
			}
		}

		// Output keeps a 2-pixel margin on every side, so the diagonal neighbours touched below
		// stay inside the array.
		int w = width + gaps + 4;
		int h = height + 4;
		int ai1[] = new int[w * h + 1];
		int start = 0;
		int shift = 0;
		// copy the glyphs, one column apart, as white pixels
		for(int x = -1; ++x < width;)
		{
			int p = width * height + x;
			while((p -= width) >= 0 && ((ai[p] & 0xffffff) == 0 || x == width - 1)) ;
			if(p < 0)
			{
				if(inGap == 0)
				{
					for(int x1 = start - 1; ++x1 <= x;)
					{
						// Source column x1 lands shifted by the gaps passed so far and by 2 pixels
						// of margin in both directions.
						int q = x1 + shift + w * 2 + 2;
						for(int y = -1; ++y < height;)
						{
							if((ai[x1 + y * width] & 0xffffff) != 0)
								ai1[q] = -1;
							q += w;
						}

					}

					shift++;
					start = x;
				}
				inGap = 1;
			} else
			{
				inGap = 0;
			}
		}

		int ai2[] = new int[ai1.length];
		for(int k = ai1.length; --k >= 0;)
		{
			if(ai1[k] != 0)
			{
				// Each glyph pixel marks itself and its four diagonal neighbours, and every marked
				// pixel takes the outline colour.
				ai2[k]++;
				ai2[k - 1 - w]++;
				ai2[(k + 1) - w]++;
				ai2[(k - 1) + w]++;
				ai2[k + 1 + w]++;
			}
		}

		for(int k = ai1.length; --k >= 0;)
			if(ai2[k] != 0)
				ai2[k] = -16236539;

		// shadow below the outline
		for(int x = -1; ++x < w;)
		{
			// In every column, the first empty pixel below a painted run gets the shadow colour.
			int below = 0;
			for(int y = -1; ++y < h;)
			{
				if(ai2[y * w + x] == 0)
				{
					if(below != 0)
					{
						ai2[y * w + x] = -10187165;
						below = 0;
					}
				} else
				{
					below = 1;
				}
			}

		}

		// Glyph pixels are copied on top last, so they stay white inside the outline.
		for(int k = ai1.length; --k >= 0;)
			if(ai1[k] != 0)
				ai2[k] = ai1[k];

		ai2[ai2.length - 1] = w;
		return ai2;
	}

	/**
	 * Sets every element equal to ai[0] to 0, in place; ai[0] itself becomes 0 too.
	 */
	public static void clearColor(int ai[]) {
		int i = ai[0];
		for(int j = 0; j < ai.length; j++)
			if(ai[j] == i)
				ai[j] = 0;

	}

	/**
	 * Returns i + 2 frames: the two inputs at the ends and i generated frames between them, each
	 * scaled linearly in size and blended in colour. The int[] inputs are changed in place by
	 * clearColor.
	 */
	public static Object[] blendFrames(Object obj, Object obj1, int i) {
		int w0;
		int h0;
		int ai[];
		if(obj instanceof Image)
		{
			Image image = (Image)obj;
			ai = new int[(w0 = image.getWidth()) * (h0 = image.getHeight())];
			image.getRGB(ai, 0, w0, 0, 0, w0, h0);
		} else
		{
			ai = (int[])obj;
			w0 = ai[ai.length - 1];
			h0 = (ai.length - 1) / w0;
		}
		int w1;
		int h1;
		int ai1[];
		if(obj1 instanceof Image)
		{
			Image image1 = (Image)obj1;
			ai1 = new int[(w1 = image1.getWidth()) * (h1 = image1.getHeight())];
			image1.getRGB(ai1, 0, w1, 0, 0, w1, h1);
		} else
		{
			ai1 = (int[])obj1;
			w1 = ai1[ai1.length - 1];
			h1 = (ai1.length - 1) / w1;
		}
		clearColor(ai);
		clearColor(ai1);
		Object aobj[] = new Object[i + 2];
		aobj[0] = obj;
		aobj[i + 1] = obj1;
		int j2 = i;
		if(i > 0)
			do
			{
				// Frame j2 moves j2 / i of the way in size; with i = 3 and j2 = 1, w is w0 + (w1 -
				// w0) / 3.
				int w = w0 + ((w1 - w0) * j2) / i;
				int h = h0 + ((h1 - h0) * j2) / i;
				int ai2[] = new int[w * h + 1];
				for(int y = -1; ++y < h;)
				{
					for(int x = -1; ++x < w;)
					{
						// Nearest-pixel sampling from both sources at the same relative position.
						int k = ai[(y * h0) / h * w0 + (x * w0) / w];
						int i4 = ai1[(y * h1) / h * w1 + (x * w1) / w];
						// Blend weight in 256ths; j2 = 1 of 3 gives 85, and j2 = i gives 256, the
						// second input's colours.
						int j4 = (j2 << 8) / i;
						int a0 = k >>> 24;
						int a1 = i4 >>> 24;
						int r0 = k >>> 16 & 0xff;
						int r1 = i4 >>> 16 & 0xff;
						int g0 = k >>> 8 & 0xff;
						int g1 = i4 >>> 8 & 0xff;
						int b0 = k & 0xff;
						ai2[y * w + x] = a0 + ((a1 - a0) * j4 >> 8) << 24 | r0 + ((r1 - r0) * j4 >> 8) << 16 | g0 + ((g1 - g0) * j4 >> 8) << 8 | b0 + (((i4 & 0xff) - b0) * j4 >> 8);
					}

				}

				ai2[ai2.length - 1] = w;
				// The frame is stored as a PNG-encoded Image rather than the int[] form.
				byte abyte0[] = Util.encodePng(ai2, w, true);
				aobj[j2] = Image.createImage(abyte0, 0, abyte0.length);
			} while(--j2 > 0);
		return aobj;
	}

	/**
	 * Returns j + 1 frames growing from the original size up to i times it, nearest-pixel scaled;
	 * frame 0 reuses Game.sprites[0] when that is the input.
	 */
	public static Object[] scaleFrames(Object obj, int i, int j) {
		int k1;
		int j1;
		int ai[];
		if(obj instanceof Image)
		{
			Image image = (Image)obj;
			// one slot more, as the int[] form has, so encodePng below reads every row
			ai = new int[(k1 = image.getWidth()) * (j1 = image.getHeight()) + 1];
			image.getRGB(ai, 0, k1, 0, 0, k1, j1);
		} else
		{
			ai = (int[])obj;
			k1 = ai[ai.length - 1];
			j1 = (ai.length - 1) / k1;
		}
		clearColor(ai);
		Object aobj[] = new Object[j + 1];
		if(obj == Game.sprites[0])
		{
			aobj[0] = Game.sprites[0];
		} else
		{
			byte abyte0[] = Util.encodePng(ai, k1, true);
			aobj[0] = Image.createImage(abyte0, 0, abyte0.length);
		}
		int l1 = j;
		if(j > 0)
			do
			{
				// With i = 2, j = 4 and l1 = 2, the frame is 1.5 times as wide.
				int l2 = k1 + ((i - 1) * k1 * l1) / j;
				int j2 = j1 + ((i - 1) * j1 * l1) / j;
				// scale in 1/16 steps
				int k2 = 16 + ((i - 1) * (l1 << 4)) / j;
				int ai1[] = new int[l2 * j2 + 1];
				for(int i3 = -1; ++i3 < j2;)
				{
					for(int i2 = -1; ++i2 < l2;)
						ai1[i3 * l2 + i2] = ai[(i3 << 4) / k2 * k1 + (i2 << 4) / k2];

				}

				ai1[ai1.length - 1] = l2;
				aobj[l1] = Image.createRGBImage(ai1, l2, j2, true);
			} while(--l1 > 0);
		return aobj;
	}

	/**
	 * Called each paint; besides the badge it advances scrollOffset, which moves the arrow bob.
	 */
	public static void drawBadge(Graphics g) {
		scrollOffset += 17;
		if(hasNotice)
		{
			g.setClip(0, 0, 130, 130);
			g.drawImage(Resources.getImage(70), 115, 122, 0);
		}
	}

	/**
	 * Creates the 104x11 grid background and the 8x11 green gradient once each; later calls find
	 * them and do nothing.
	 */
	public static void buildBars() {
		if(Resources.isMissing(Ids.BAR_BACKGROUND))
		{
			Image image;
			Graphics g;
			(g = (image = Image.createImage(104, 11)).getGraphics()).drawImage(Resources.getImage(74), 0, 0, 0);
			g.setColor(21760);
			int j1 = -8;
			do
			{
				// Grid lines every 6 pixels, at y 4 and 10 and x 4, 10 up to 100; the first step
				// lands at -2, outside the image.
				if((j1 += 6) >= 11)
					break;
				g.drawLine(0, j1, 104, j1);
			} while(true);
			int i1 = -8;
			do
			{
				if((i1 += 6) >= 104)
					break;
				g.drawLine(i1, 0, i1, 11);
			} while(true);
			Resources.put(Ids.BAR_BACKGROUND, image);
		}
		if(Resources.isMissing(Ids.BAR_GRADIENT))
		{
			Image image1;
			Graphics g1 = (image1 = Image.createImage(8, 11)).getGraphics();
			int i = 11;
			do
			{
				if(--i < 0)
					break;
				// Row 11 - i gets green 255 - 255 * i / 11, so lower rows are brighter.
				g1.setColor(0, 255 - (i * 255) / 11, 0);
				g1.drawLine(0, 11 - i, 8, 11 - i);
			} while(true);
			Resources.put(Ids.BAR_GRADIENT, image1);
		}
	}

	public static void drawBarBg(Graphics g, int i, int j) {
		g.setClip(i, j, 104, 11);
		g.drawImage(Resources.getImage(Ids.BAR_BACKGROUND), i, j, 0);
		g.setColor(0x003300);
		// A three-line band moves up one row every two frames, from y + 11 to y - 9, then starts
		// again; the clip hides the part outside the box.
		g.drawLine(i, j + (11 - (frame >> 1) % 21), (i + 104) - 1, j + (11 - (frame >> 1) % 21));
		g.setColor(0x005500);
		g.drawLine(i, j + (11 - (frame >> 1) % 21) + 1, (i + 104) - 1, j + (11 - (frame >> 1) % 21) + 1);
		g.setColor(0x007700);
		g.drawLine(i, j + (11 - (frame >> 1) % 21) + 1 + 1, (i + 104) - 1, j + (11 - (frame >> 1) % 21) + 1 + 1);
	}

	/**
	 * Draws a red 2x2 dot at (x + 100, y + 2) on idle meters, shown 4 frames on and 4 off.
	 */
	public static void drawCursor(Graphics g, int i, int j, boolean flag) {
		g.setClip(0, 0, 130, 130);
		if(!flag && (frame >> 2 & 1) == 0)
		{
			g.setColor(0xff0000);
			g.fillRect(i + 100, j + 2, 2, 2);
		}
	}

	public static final void allocBars() {
		barValues = new int[barCount * 20 + 1];
	}

	/**
	 * Each bar draws a symmetric waveform from data 68 at both ends of the box; height decays by
	 * 10 per frame, and a bar below 2 gets a new random step, position and height. The level then
	 * rises or falls by 20 with flag.
	 */
	public static void drawEqualizer(Graphics g, int i, int j, int ai[], boolean flag) {
		drawBarBg(g, i, j);
		byte abyte0[] = Resources.getData(68);
		int i1 = 1;
		int level = ai[0];
		// ai[0] is the level, then step, position and height for each of 20 bars
		for(int k = 20; --k >= 0;)
		{
			int j1 = ai[i1++];
			int k1 = ai[i1++];
			int l1;
			if((l1 = ai[i1]) < 2)
			{
				i1 -= 2;
				ai[i1++] = Util.random(20) + 15;
				ai[i1++] = Util.random(52);
				l1 = ai[i1] = level > 0 ? Util.random(level) : 0;
			}
			ai[i1++] = Math.max(l1 - 10, 1);
			// Samples every (step + 1)th of the first 128 bytes.
			for(int i2 = -1; ++i2 < 128; i2 += j1)
			{
				int j2;
				int k2;
				// Amplitude byte * height * 17 / 127^2: byte 127 at height 127 gives 17; colour
				// runs from green toward red as the amplitude reaches 5.
				if((k2 = Math.abs(j2 = (abyte0[i2] * l1 * 17) / 16129) * 255 / 5) > 255)
					k2 = 255;
				if(j2 > 0)
				{
					g.setColor(k2, 255 - k2, 0);
					g.drawLine(i + k1, (j + 5) - j2, i + k1++, (j + 5) + j2);
					g.drawLine((i + 104) - k1, (j + 5) - j2, (i + 104) - k1, (j + 5) + j2);
				}
			}

		}

		g.setColor(0x009900);
		g.drawLine(i, j + 5, i + 104, j + 5);
		int l2;
		// Level stays at least 1 and at most 84, and is held at 0 before App.ready.
		if((l2 = level + (flag ? 20 : -20)) <= 0)
			l2 = 1;
		if(App.ready)
			refreshItem(screens[3], 2);
		int j3 = App.ready ? 84 : 0;
		if(l2 > j3)
			l2 = j3;
		ai[0] = l2;
		drawCursor(g, i, j, flag);
	}

	public static final void allocLevels() {
		levelValues = new int[33];
	}

	/**
	 * Eleven 8-pixel columns 9 pixels apart; each rises to a random target or falls by one, and a
	 * peak line holds for 5 frames before falling.
	 */
	public static void drawLevelMeter(Graphics g, int i, int j, int ai[], boolean flag) {
		drawBarBg(g, i, j);
		if(App.ready)
			refreshItem(screens[3], 2);
		// Active meters, and all meters before App.ready, aim for random targets of 0 to 7; idle
		// ones aim for -5 and drain.
		int k = App.ready && !flag ? 0 : 7;
		Image image = Resources.getImage(Ids.BAR_GRADIENT);
		int i1 = -1;
		// ai holds 11 levels, then 11 peaks, then 11 peak hold counters
		while(++i1 < 11) 
		{
			int j1 = k <= 0 ? -5 : Util.random(k + 1);
			if(ai[i1] < j1 && Util.random(5) > 2)
			{
				ai[i1] = j1;
				if(ai[i1 + 11] < j1)
					ai[i1 + 11] = j1;
				ai[i1 + 22] = 5;
			} else
			{
				j1 = --ai[i1];
			}
			int k1 = i + i1 * 9;
			// Only the top j1 rows of the gradient show, so the visible column is j1 pixels tall.
			g.setClip(k1, j + 11 - j1, 8, 11);
			g.drawImage(image, k1, j, 0);
			int l1 = ai[i1 + 22];
			ai[i1 + 22] = l1 - 1;
			int k2;
			if(l1 > 0)
				k2 = ai[i1 + 11];
			else
				k2 = --ai[i1 + 11];
			if(l1 < 0)
				l1 = 0;
			g.setClip(i, j, 104, 11);
			// Peak line is brightest while its hold lasts: hold 5 gives (128, 255, 128), hold 0
			// gives (0, 127, 0).
			int l2 = (l1 * 128) / 5;
			g.setColor(l2, l2 + 127, l2);
			g.drawLine(k1, j + 11 - k2, k1 + 8 - 1, j + 11 - k2);
		}

		drawCursor(g, i, j, flag);
	}

	public static void screenShown(Vector screen) throws Exception {
		if(screens == null)
			return;
		if(screen == null)
			return;
		// The about screen loads image 111 on demand; the main menu marks it with level 2 and
		// turns on the badge.
		if(screen == screens[10])
		{
			if(Resources.isMissing(111))
			{
				Resources.request(111, 2);
				Resources.update();
			}
		} else
		if(screen == screens[2])
		{
			hasNotice = true;
			Resources.mark(111, 2);
		}
	}

	/**
	 * Panel key handler; every key is ignored while the tab row slides.
	 */
	public static void onKey(int key) {
		if(slideDir != 0)
			return;
		switch(key)
		{
		case 6:
			// Detail modes open only on screens[11] while browsing tab 4 (radios) or tab 1
			// (toggles). The panel and strip are then redrawn dimmed.
			if(current != screens[11] || radioMode != toggleMode || tab != 4 && tab != 1)
				break;
			if(tab == 4)
			{
				detailIndex = 0;
				setRadioMode(true);
				setRadio(Game.speed);
			} else
			{
				detailIndex = 0;
				setToggleMode(true);
				setToggle(Game.firstVariant ? 1 : 0);
				setToggle(Game.secondVariant ? 3 : 2);
			}
			fadePanel();
			drawTabs();
			break;

		case 5:
		case 2:
			moveTab(key);
			break;

		case 8:
			if(radioMode)
			{
				// Choosing a radio checks it only if it isn't checked already.
				if(!isChecked(current, 34 + detailIndex))
					setRadio(detailIndex);
				break;
			}
			if(toggleMode)
			{
				// A toggle cell is applied only when the toggle's state differs from what the cell
				// stands for (even cells check it).
				if((detailIndex & 1) == 0 != isChecked(current, detailIndex < 2 ? 37 : 38))
					setToggle(detailIndex);
				break;
			}
			// On the score list, and on tab 5 where select flips the help page, select does not
			// start a game.
			if(current == screens[12] || tab >= 5)
			{
				if(tab == 5)
				{
					firstPage = !firstPage;
					drawScreen(tab);
				}
				break;
			}
			Game.resumed = false;
			// A game started from the help panel is flagged as training.
			Game.training = current == screens[9];
			Game.result = -1;
			exitToGame();
			break;

		case 1:
			if(radioMode != toggleMode)
			{
				// With dirty set in radio mode, dirty stays set only if the checked radio differs
				// from Game.speed; otherwise the toggles are compared, where a check equal to its
				// variant flag means a change, since checked stands for false.
				dirty = dirty && radioMode ? !isChecked(current, 34 + Game.speed) : isChecked(current, 37) == Game.firstVariant || isChecked(current, 38) == Game.secondVariant;
				if(dirty)
				{
					// Unsaved changes go to the confirmation screen instead of leaving the mode.
					showScreen(4);
				} else
				{
					if(tab == 4)
						setRadioMode(false);
					else
					if(tab == 1)
						setToggleMode(false);
					drawScreen(tab);
				}
				return;
			}
			break;
		}
	}

	/**
	 * While browsing, key 2 starts a forward slide and moves the tab, key 5 a backward one; with 5
	 * tabs, going back from tab 0 gives (-1 + 5) % 5 = 4. In a detail mode, key 2 lowers
	 * detailIndex and key 5 raises it, wrapping over 3 radios or 4 cells.
	 */
	private static void moveTab(int key) {
		boolean forward = key == 2;
		if(radioMode == toggleMode)
		{
			if(slideDir != 0)
				return;
			slideDir = forward ? 1 : -1;
			sliding = true;
			slideFrames = 24;
			tab = forward ? ++tab % tabCount : (--tab + tabCount) % tabCount;
			Game.lastTab = tab;
		} else
		{
			if(radioMode)
			{
				detailIndex = forward ? (--detailIndex + 3) % 3 : ++detailIndex % 3;
				return;
			}
			detailIndex = forward ? (--detailIndex + 4) % 4 : ++detailIndex % 4;
		}
	}

	/**
	 * Sends a type 3 event for the open dialog once App.ready is set; any exception is dropped.
	 */
	public static void sendCancel() {
		if(!App.ready)
			return;
		if(current == screens[5] || current == screens[6] || current == screens[4] || current == screens[15] || current == screens[18] || current == screens[16] || current == screens[17])
			try
			{
				handleEvent(3, current, 0);
				return;
			}
			catch(Exception e1) { return; }
	}

	/**
	 * Connects to the stored address, or resolves "www" when there is none, then submits (unless
	 * cursor is 0) and downloads, each step only while loadStage is still 0. A call made while one
	 * is in progress sets loadStage to 1, which the loading item shows as the busy text.
	 */
	public static void exchangeScores() {
		if(!loading)
		{
			loading = true;
			// Lowest thread priority, so the exchange yields to painting.
			loaderThread.setPriority(1);
			loadStage = 0;
			if(Online.address != null && !Online.address.equals(""))
				Online.connect(Online.address);
			else
				Online.resolve("www");
			if(loadStage == 0)
			{
				if(cursor != 0)
					Online.submit();
				Online.download();
			}
			// 3 tells the loading item to switch to the score table.
			if(loadStage == 0)
				loadStage = 3;
			loading = false;
		} else
		{
			loadStage = 1;
		}
	}

}
