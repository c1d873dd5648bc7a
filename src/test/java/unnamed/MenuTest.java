/*
 * Drives the menus through the Phone helpers: main-menu rows and wrapping, the exit question,
 * options and language, the paged about and help texts, taps, and the landscape notice. Each test
 * starts from a wiped record store at the main menu, so the first start's choices are made again
 * each time. Screen texts are compared through LocalizedStrings ids, and selection, page and
 * widget fields are read directly from the live widgets. The class's last test resizes the
 * emulated display and reads pixels from an off-screen repaint.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class MenuTest {
	static String s(int id) {
		return LocalizedStrings.getString(id);
	}

	@Before
	public void mainMenu() {
		Phone.wipe();
		Phone.toMainMenu();
	}

	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	@Test
	public void mainMenuWithoutSaveOffersNewGameOptionsHelpAboutExitAndWraps() {
		MenuWidget menu = Phone.waitForMenu(s(5));
		Vector rows = Phone.rows(menu);
		assertEquals(5, rows.size());
		assertEquals(s(6), rows.elementAt(1));
		assertEquals(s(9), rows.elementAt(4));
		// UP on row 0 wraps to the last of five rows; the two DOWNs then go 4 to 0 to 1.
		Phone.gameKey(Canvas.UP);
		assertEquals(4, menu.selectedIndex);
		Phone.gameKey(Canvas.DOWN);
		Phone.gameKey(Canvas.DOWN);
		assertEquals(1, menu.selectedIndex);
		// SOFT1 picks the highlighted row, as FIRE does.
		Phone.key(Phone.SOFT1);
		Phone.waitForText(s(12));
	}

	@Test
	public void exitAsksFirstThenGoesBackOrQuits() {
		// SOFT2 on the main menu asks before quitting: SOFT2 there returns, SOFT1 ends the game
		// thread.
		Phone.key(Phone.SOFT2);
		Phone.waitForText(s(2));
		Phone.key(Phone.SOFT2);
		Phone.waitForMenu(s(5));
		Phone.key(Phone.SOFT2);
		Phone.waitForText(s(2));
		Phone.key(Phone.SOFT1);
		Phone.waitFor("the game to quit", new Phone.Check() {
			public boolean ok() {
				return !Phone.game.gameThread_.isAlive();
			}
		});
	}

	@Test
	public void optionsLanguageMenuGoesBackToOptionsInTheChosenLanguage() {
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		MenuWidget options = Phone.waitForMenu(s(10));
		assertTrue(options.items.size() == 2 && ((Object[]) options.items.elementAt(0))[0] instanceof AnimatedSprite);
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		// The language menu opens with row "Polski"; its second row switches the options menu to
		// another language and sets language to 3.
		Phone.waitForMenu("Polski");
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		Phone.waitForMenu("\u0417\u0432\u0443\u043a");
		assertEquals(3, GameMain.language);
		Phone.key(Phone.SOFT2);
		// Back to the main menu, whose first row is now in the chosen language.
		Phone.waitForMenu("\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430");
	}

	@Test
	public void aboutTextTurnsPagesAndShowsThePageLabel() {
		// Two UPs from row 0 wrap through row 4 to row 3.
		Phone.gameKey(Canvas.UP);
		Phone.gameKey(Canvas.UP);
		Phone.fire();
		TextPager pager = (TextPager) Phone.waitForWidget(TextPager.class);
		assertEquals(2, pager.pageCount);
		assertEquals(s(8) + " 1/2", pager.pageLabel.text);
		assertFalse(pager.prevArrow.visible);
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(s(8) + " 2/2", pager.pageLabel.text);
		assertTrue(pager.prevArrow.visible);
		assertFalse(pager.nextArrow.visible);
		// Paging stops at the last page instead of wrapping.
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(1, pager.pageIndex);
		Phone.gameKey(Canvas.LEFT);
		assertEquals(s(8) + " 1/2", pager.pageLabel.text);
		Phone.key(Phone.SOFT2);
		Phone.waitForMenu(s(5));
	}

	@Test
	public void helpShowsTheControls() {
		// Two DOWNs from row 0 reach row 2.
		Phone.gameKey(Canvas.DOWN);
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		TextPager pager = (TextPager) Phone.waitForWidget(TextPager.class);
		assertEquals(s(7) + " 1/1", pager.pageLabel.text);
		assertEquals(s(57), pager.items.elementAt(0));
	}

	@Test
	public void tapsOnRowsSoftKeysAndArrowsDoWhatTheKeysDo() {
		MenuWidget menu = Phone.waitForMenu(s(5));
		Phone.tap((Label) ((Object[]) menu.items.elementAt(3))[1]);
		TextPager pager = (TextPager) Phone.waitForWidget(TextPager.class);
		Phone.tap(pager.nextArrow);
		assertEquals(1, pager.pageIndex);
		Phone.tap(pager.prevArrow);
		assertEquals(0, pager.pageIndex);
		// The bottom right corner of the 240 by 320 screen acts as SOFT2.
		Phone.tap(235, 315);
		menu = Phone.waitForMenu(s(5));
		Phone.tap(235, 315);
		Phone.waitForText(s(2));
		Phone.tap(235, 315);
		menu = Phone.waitForMenu(s(5));
		Phone.tap((Button) ((Object[]) menu.items.elementAt(1))[0]);
		Phone.waitForMenu(s(10));
		// The bottom left corner acts as SOFT1 on the highlighted first options row, so the music
		// icon turns on.
		Phone.tap(5, 315);
		assertTrue(((AnimatedSprite) ((Object[]) ((MenuWidget) Phone.find(MenuWidget.class)).items.elementAt(0))[0]).isOn);
	}

	/** Resizes the screen the way MicroEmulator's Resize button does. */
	static void resize(int width, int height) {
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		// Tells the MIDlet that its size changed, which the display rectangle change alone does
		// not.
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	/** The colour the screen shows at a point. */
	static int pixel(int x, int y) {
		// Repaints the whole game into an image of the canvas size so a single pixel can be read;
		// the mask drops the alpha byte.
		Image screen = Image.createImage(Phone.game.getWidth(), Phone.game.getHeight());
		Phone.game.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void landscapeShowsTheNoticeAndIgnoresKeysUntilPortrait() {
		final MenuWidget menu = Phone.waitForMenu(s(5));
		resize(320, 240);
		SplashScreen notice = (SplashScreen) Phone.waitForWidget(SplashScreen.class);
		assertEquals(s(120), notice.message.text);
		Phone.settle();
		assertEquals(0x000000, pixel(5, 5));
		// Neither key may act while the notice shows: the selection stays on row 0 and the exit
		// question never appears.
		Phone.gameKey(Canvas.DOWN);
		Phone.key(Phone.SOFT2);
		assertEquals(0, menu.selectedIndex);
		assertFalse(Phone.texts().contains(s(2)));
		resize(240, 320);
		Phone.waitFor("the notice to go", new Phone.Check() {
			public boolean ok() {
				return Phone.find(SplashScreen.class) == null;
			}
		});
		Phone.gameKey(Canvas.DOWN);
		assertEquals(1, menu.selectedIndex);
		// A pixel near the bottom is no longer black once portrait returns.
		assertEquals(0x141e46, pixel(120, 300));
	}
}
