/*
 * Checks the rules the menus rest on without starting the MIDlet: resource levels and collection,
 * packed id ranges, per-language sets, MenuScreen's frame builders and BitmapFont's anchoring. The
 * BeforeClass launcher gives LCDUI a device, with storage in memory. Each resource test calls
 * Resources.init first, so no entries or levels carry over from another test.
 */
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The rules the menus rest on: resource levels, ranges and languages, and the frames made
 * through the PNG encoder. The emulator runs only its launcher here.
 */
public class RulesTest {
	@BeforeClass
	public static void device() {
		Headless.main(new String[] {"--rms", "memory"});
	}

	@Test
	public void levelsKeepBytesOrDecodedFormsAndCollectDropsLevelThree() throws Exception {
		Resources.init();
		// Entry 70 is loaded at level 1, 71 is raised to level 2 and 72 to level 3. A level-1
		// entry keeps its bytes and also decodes to a 12-pixel-wide image, while level 3 is the
		// level that collect drops.
		Resources.loadImages(new int[] {70, 71, 72}, 1);
		Resources.request(71, 2);
		Resources.request(72, 3);
		Resources.update();
		assertTrue(Resources.getData(70).length > 0);
		assertEquals(12, Resources.getImage(70).getWidth());
		assertTrue(Resources.get(71) instanceof Image);
		Resources.collect();
		assertTrue(Resources.isMissing(72));
		Resources.mark(70, 3);
		Resources.markImages(new int[] {71}, 1);
		Resources.collect();
		assertTrue(Resources.isMissing(70));
		assertFalse(Resources.isMissing(71));
	}

	@Test
	public void aPackedRangeCoversFirstToLastAndSkipsMissingFiles() throws Exception {
		Resources.init();
		// 0x1d0052 packs 0x52 = 82 in the low half and 0x1d = 29 in the high half; 82 + 29 = 111
		// is the last id found and 112 lies past it, while 83, inside the range, stays missing.
		Resources.loadRange(0x1d0052, 2);
		Resources.update();
		assertFalse(Resources.isMissing(82));
		assertTrue(Resources.isMissing(83));
		assertFalse(Resources.isMissing(111));
		assertTrue(Resources.isMissing(112));
		// An entry put by hand inside MENU_FRAMES must still be dropped once that range is
		// released at level 3.
		Resources.put(Ids.MENU_FRAMES + 13, new int[] {0, 1});
		Resources.releaseRange(0x1d0052, 3);
		Resources.releaseRange(Ids.MENU_FRAMES, 3);
		Resources.collect();
		assertTrue(Resources.isMissing(82));
		assertTrue(Resources.isMissing(111));
		assertTrue(Resources.isMissing(236));
	}

	@Test
	public void eachLanguageSelectsItsOwnTextsAndFlag() throws Exception {
		Resources.init();
		Resources.loadSet(2, 0, 2);
		Resources.loadSet(75, 0, 2);
		Resources.update();
		String languages[] = {"en", "de", "fr", "it", "es", "pt"};
		for(int i = 0; i < 6; i++)
		{
			Resources.select(0, i);
			assertEquals(Files.readAllLines(Paths.get("src/main/resources/r/" + languages[i] + ".txt"), StandardCharsets.UTF_8).get(0), Resources.getText(2));
			assertSame(Resources.get(75), Resources.get(Resources.setEntry(75, 0, i)));
			assertNotSame(Resources.get(75), Resources.get(Resources.setEntry(75, 0, (i + 1) % 6)));
		}
		// Releasing 75 at level 3 drops all six flags, but text 2 is still present.
		Resources.release(75, 3);
		Resources.collect();
		for(int i = 0; i < 6; i++)
			assertTrue(Resources.isMissing(Resources.setEntry(75, 0, i)));
		assertFalse(Resources.isMissing(2));
	}

	static Image picture(int width, int height, int colour) {
		int argb[] = new int[width * height];
		// the top-left pixel is background to blendFrames, the rest one colour
		for(int i = 1; i < argb.length; i++)
			argb[i] = colour;
		return Image.createRGBImage(argb, width, height, true);
	}

	static int pixel(Object image, int x, int y) {
		int rgb[] = new int[1];
		((Image)image).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void blendFramesStepSizeAndColourThroughThePngEncoder() {
		Image from = picture(10, 4, 0xffff0000);
		Image to = picture(20, 8, 0x800000ff);
		// Two steps give four frames, with the two inputs at the ends. Frame 1 lies halfway, at 15
		// x 6. Its colour is the channel average: alpha (0xff + 0x80) / 2 = 0xbf, red 0xff / 2 =
		// 0x7f, blue 0xff / 2 = 0x7f.
		Object frames[] = MenuScreen.blendFrames(from, to, 2);
		assertEquals(4, frames.length);
		assertSame(from, frames[0]);
		assertSame(to, frames[3]);
		assertEquals(15, ((Image)frames[1]).getWidth());
		assertEquals(6, ((Image)frames[1]).getHeight());
		assertEquals(0xbf7f007f, pixel(frames[1], 7, 3));
		assertEquals(0x800000ff, pixel(frames[2], 19, 7));
		assertEquals(0, pixel(frames[2], 0, 0) >>> 24);
	}

	@Test
	public void scaleFramesGrowToTheFactorAndKeepFrameZero() {
		Image picture = picture(4, 2, 0xff00ff00);
		// With a factor of 2 over two steps, the width grows 4, 6, 8 and the height reaches 4;
		// frame 0 keeps the source pixels, including its transparent corner.
		Object frames[] = MenuScreen.scaleFrames(picture, 2, 2);
		assertEquals(3, frames.length);
		assertEquals(0xff00ff00, pixel(frames[0], 3, 1));
		assertEquals(0, pixel(frames[0], 0, 0) >>> 24);
		assertEquals(6, ((Image)frames[1]).getWidth());
		assertEquals(8, ((Image)frames[2]).getWidth());
		assertEquals(4, ((Image)frames[2]).getHeight());
		Game.sprites[0] = picture;
		// Once Game.sprites[0] holds the picture, frame 0 is the very same object.
		assertSame(picture, MenuScreen.scaleFrames(picture, 2, 1)[0]);
	}

	// the columns of the lit pixels of a w x h picture
	static int[] lit(Image image) {
		// first starts at w and last at -1, so a picture with nothing lit returns {w, -1}.
		int w = image.getWidth(), first = w, last = -1;
		int argb[] = new int[w * image.getHeight()];
		image.getRGB(argb, 0, w, 0, 0, w, image.getHeight());
		for(int i = 0; i < argb.length; i++)
			if((argb[i] & 0xffffff) != 0)
			{
				first = Math.min(first, i % w);
				last = Math.max(last, i % w);
			}
		return new int[] {first, last};
	}

	@Test
	public void textIsAnchoredLeftCentredOrRightAndNumbersEndAtX() throws Exception {
		App.titleFont = BitmapFont.create(Files.readAllBytes(Paths.get("src/main/resources/r/1.bin")));
		int w = App.titleFont.stringWidth("88");
		int anchors[] = {0, 1, 8};
		// Anchors 0, 1 and 8 are the MIDP LEFT, HCENTER and RIGHT flags; each expected start is
		// checked to within one pixel.
		int starts[] = {40, 40 - w / 2, 40 - w};
		for(int i = 0; i < 3; i++)
		{
			Image image = Image.createImage(80, 10);
			image.getGraphics().setColor(0);
			image.getGraphics().fillRect(0, 0, 80, 10);
			BitmapFont.draw(image.getGraphics(), "88", 40, 0, anchors[i]);
			assertEquals(starts[i], lit(image)[0], 1);
		}
		Image image = Image.createImage(80, 10);
		image.getGraphics().fillRect(0, 0, 80, 10);
		// With false the number ends at x = 40, and with true "Ann" starts at x = 42, so its last
		// lit column lies about two pixels short of its full width.
		App.titleFont.drawString(image.getGraphics(), "42", 40, 0, false);
		App.titleFont.drawString(image.getGraphics(), "Ann", 42, 0, true);
		assertTrue(lit(image)[0] >= 40 - w);
		assertEquals(42 + App.titleFont.stringWidth("Ann") - 2, lit(image)[1], 1);
	}
}
