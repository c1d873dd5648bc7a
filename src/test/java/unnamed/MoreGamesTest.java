/*
 * Checks that the main menu gains a More Games entry only when a JAD enables it. jad() writes a
 * copy of the shipped JAD with the flag switched on and three link properties, and the enabled
 * test starts the game from that copy. Link requests are caught through the emulator's message
 * listener, which stores their texts in the shared messages vector.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {
	static final Vector messages = new Vector();

	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	static String jad() throws Exception {
		File jad = new File("target/more-games.jad");
		FileWriter out = new FileWriter(jad);
		String shipped = new String(java.nio.file.Files.readAllBytes(new File(Phone.JAD).toPath()), "UTF-8");
		// Of the three URLs one is given as "empty"; the test below expects only two links.
		out.write(shipped.replace("gmg-enabled: false", "gmg-enabled: true")
				+ "MoreGamesURL1: http://games.example/one\nMoreGamesURL2: empty\nMoreGamesURL3: http://games.example/three\n");
		out.close();
		return jad.getPath();
	}

	/** The link's logo in the More Games frame. */
	static ImageWidget logo() {
		Object[] widgets = Phone.widgets();
		for (int i = 0; i < widgets.length; i++) {
			if (widgets[i] instanceof ImageWidget && ((Widget) widgets[i]).parent != null) {
				return (ImageWidget) widgets[i];
			}
		}
		return null;
	}

	@Test
	public void enabledJadAddsTheEntryWhoseLinksCycleAndOpenOnSelect() throws Exception {
		// Opening a link shows up as an emulator message, so the URL is looked for in these texts.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.addElement(text);
			}
		});
		Phone.wipe();
		Phone.toMainMenu(jad());
		Phone.waitForMenu(LocalizedStrings.getString(3));
		assertEquals(2, Phone.game.moreGamesLinks_.size());
		Phone.fire();
		Phone.waitFor("the More Games screen", new Phone.Check() {
			public boolean ok() {
				return GameMain.stage_.leftTarget instanceof Button;
			}
		});
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(1, Phone.game.moreGamesIndex_);
		// Index 1 is the third URL, so its logo is the image at game1Image + 2.
		assertSame(((Object[]) GameMain.imageTable_.elementAt(GameMain.game1Image + 2))[1], logo().image);
		// With two links, RIGHT from index 1 wraps to 0.
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(0, Phone.game.moreGamesIndex_);
		Phone.frames(2);
		Phone.tap((Button) GameMain.stage_.leftTarget);
		// Tapping the left button from index 0 also lands on 1, as two links leave no other index.
		assertEquals(1, Phone.game.moreGamesIndex_);
		Phone.key(Phone.SOFT2);
		Phone.waitForMenu(LocalizedStrings.getString(3));
		Phone.fire();
		Phone.waitFor("the More Games screen", new Phone.Check() {
			public boolean ok() {
				return GameMain.stage_.leftTarget instanceof Button;
			}
		});
		// SOFT1 opens the shown link, the third URL, and quits the game.
		Phone.key(Phone.SOFT1);
		Phone.waitFor("the game to quit", new Phone.Check() {
			public boolean ok() {
				return !Phone.game.gameThread_.isAlive();
			}
		});
		Phone.waitFor("the link request", new Phone.Check() {
			public boolean ok() {
				return messages.toString().indexOf("http://games.example/three") >= 0;
			}
		});
	}

	@Test
	public void shippedJadLeavesTheEntryOut() {
		Phone.wipe();
		Phone.toMainMenu();
		assertFalse(Phone.rows((MenuWidget) Phone.find(MenuWidget.class)).contains(LocalizedStrings.getString(3)));
	}
}
