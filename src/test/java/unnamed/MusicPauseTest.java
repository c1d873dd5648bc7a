package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

public class MusicPauseTest {
	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	static AnimatedSprite musicToggle() {
		MenuWidget options = Phone.waitForMenu(LocalizedStrings.getString(10));
		// The first options row's icon shows whether music is on.
		return (AnimatedSprite) ((Object[]) options.items.elementAt(0))[0];
	}

	@Test
	public void musicChoiceIsKeptAndShownAfterARestart() {
		Phone.wipe();
		Phone.toMainMenu();
		assertFalse(GameMain.musicEnabled);
		assertTrue(GameMain.musicPlayer.muted);
		assertFalse(GameMain.musicPlayer.isPlaying(0));
		Phone.gameKey(javax.microedition.lcdui.Canvas.DOWN);
		Phone.fire();
		assertFalse(musicToggle().isOn);
		Phone.fire();
		Phone.waitFor("the music on", new Phone.Check() {
			public boolean ok() {
				return GameMain.musicEnabled && !GameMain.musicPlayer.muted && GameMain.musicPlayer.isPlaying(0);
			}
		});
		Phone.stop();
		// Stopping the game releases the player.
		assertNull(GameMain.musicPlayer.players[0]);

		Phone.start();
		Phone.waitForWidget(SplashScreen2.class);
		Phone.fire();
		Phone.fire();
		// On the second start the music question still appears, but the saved choice is already on
		// before it is answered.
		Phone.waitForText(LocalizedStrings.getString(1));
		assertTrue(GameMain.musicEnabled);
		// SOFT1 answers yes here, where the Phone start-up sequence answers no with SOFT2.
		Phone.key(Phone.SOFT1);
		Phone.waitForText(LocalizedStrings.getString(0));
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(5));
		Phone.gameKey(javax.microedition.lcdui.Canvas.DOWN);
		Phone.fire();
		assertTrue(musicToggle().isOn);
		assertTrue(GameMain.musicPlayer.isPlaying(0));
		Phone.fire();
		Phone.waitFor("the music off", new Phone.Check() {
			public boolean ok() {
				return !GameMain.musicEnabled && GameMain.musicPlayer.muted && !GameMain.musicPlayer.isPlaying(0);
			}
		});
	}

	@Test
	public void hideNotifyHoldsTheUpdatesAndShowNotifyRestartsThem() throws Exception {
		Phone.wipe();
		Phone.start();
		final SplashScreen2 logo = (SplashScreen2) Phone.waitForWidget(SplashScreen2.class);
		Phone.game.hideNotify();
		// Longer than the logo would show while running, so an unchanged logo proves updates were
		// held.
		Phone.sleep(4500);
		assertSame(logo, Phone.find(SplashScreen2.class));
		Phone.game.showNotify();
		Phone.waitFor("the partner logo", new Phone.Check() {
			public boolean ok() {
				SplashScreen2 s = (SplashScreen2) Phone.find(SplashScreen2.class);
				// The next splash, the one with a white background, shows only after showNotify.
				return s != null && s != logo && s.background.fillColor == 0xffffff;
			}
		});
		final SplashScreen2 partner = (SplashScreen2) Phone.find(SplashScreen2.class);
		org.microemu.MIDletBridge.getMIDletAccess(GameMain.midlet).pauseApp();
		assertTrue(Phone.game.paused_);
		Phone.sleep(4000);
		assertSame(partner, Phone.find(SplashScreen2.class));
		org.microemu.MIDletBridge.getMIDletAccess(GameMain.midlet).startApp();
		// The store was wiped, so the language menu follows the logos.
		Phone.waitForText("Polski");
	}
}
