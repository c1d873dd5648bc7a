/*
 * Drives a full first launch through the Phone harness: two splash steps, a language list, a
 * choice and the sound question. It then starts again without wiping and checks that the language
 * step is skipped and the stored language is kept.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
	@Before
	public void fresh() {
		// Clears the harness before each test; the first start below expects the language list, so
		// it needs no saved choice.
		Phone.wipe();
	}

	@Test
	public void firstStartAsksForTheLanguageAndASecondStartSkipsIt() {
		Phone.start();
		SplashScreen2 logo = (SplashScreen2) Phone.waitForWidget(SplashScreen2.class);
		assertEquals(16678955, logo.background.fillColor);
		Phone.fire();
		// The second splash step is found by polling the same SplashScreen2 until its background
		// fill becomes 0xffffff, not by waiting for a new widget class.
		Phone.waitFor("the partner logo", new Phone.Check() {
			public boolean ok() {
				SplashScreen2 s = (SplashScreen2) Phone.find(SplashScreen2.class);
				return s != null && s.background.fillColor == 0xffffff;
			}
		});
		Phone.fire();
		Phone.waitForText("Polski");
		assertTrue(Phone.texts().contains("\u0420\u0443\u0441\u0441\u043a\u0438\u0439"));
		Phone.gameKey(javax.microedition.lcdui.Canvas.DOWN);
		Phone.fire();
		Phone.waitForText("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a?");

		// Second start without a wipe: two fires pass the splash steps and land directly on the
		// sound prompt, and GameMain.language is still 3.
		Phone.start();
		Phone.waitForWidget(SplashScreen2.class);
		Phone.fire();
		Phone.fire();
		Phone.waitForText("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a?");
		assertEquals(3, GameMain.language);
	}
}
