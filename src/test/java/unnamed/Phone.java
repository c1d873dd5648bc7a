package unnamed;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the BMG5 MIDlet from its JAD in MicroEmulator's headless mode and drives it
 * through the calls the emulator makes: keys, pointer, notifications.
 */
public final class Phone {
	/**
	 * Soft key codes as the game receives them: SOFT1 is the left key, SOFT2 the right.
	 */
	public static final int SOFT1 = -6;
	public static final int SOFT2 = -7;
	public static final String JAD = "target/bmg5.jad";

	public static GameMain game;

	/** Starts the MIDlet from the given JAD; the record store is kept between starts. */
	public static GameMain start(String jad) {
		if (game != null) {
			stop();
		}
		// Clears the statics, so the wait below sees the new MIDlet and not one left from an
		// earlier start.
		GameMain.midlet = null;
		GameMain.stage_ = null;
		// The system class loader lets the tests see the same GameMain statics the MIDlet uses.
		// File record stores live under ~/.microemulator, where wipe() deletes them.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "de.dordalix.pl.bmg5.BMG5"});
		waitFor("the MIDlet", new Check() {
			public boolean ok() {
				// Waits until the game thread and the stage both exist, because helpers use both
				// straight away.
				return GameMain.midlet != null && GameMain.midlet.game.gameThread_ != null && GameMain.stage_ != null;
			}
		});
		game = GameMain.midlet.game;
		return game;
	}

	public static GameMain start() {
		return start(JAD);
	}

	/** Quits the game if it still runs and waits for its thread to end. */
	public static void stop() {
		if (game != null) {
			game.quit();
			waitFor("the game to quit", new Check() {
				public boolean ok() {
					return !game.gameThread_.isAlive();
				}
			});
			game = null;
		}
	}

	/** Deletes every record store: the next start is a first start. */
	public static void wipe() {
		stop();
		// There is one folder per suite with its stores inside; a missing folder lists as null and
		// is skipped.
		File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
		for (int i = 0; suites != null && i < suites.length; i++) {
			File[] stores = suites[i].listFiles();
			for (int j = 0; stores != null && j < stores.length; j++) {
				stores[j].delete();
			}
		}
	}

	public interface Check {
		boolean ok();
	}

	public static void waitFor(String what, Check check) {
		// Gives up after 10 s, naming the labels on screen to help find where the game stopped.
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen shows " + texts());
			}
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the game loop run a few frames. */
	public static void frames(int count) {
		// Counts 60 ms per frame.
		sleep(60L * count);
	}

	/** Waits until the game loop has taken every key and event, twice over. */
	public static void settle() {
		// Checks twice with a frame in between, so events posted while the first batch was handled
		// are taken too.
		for (int i = 0; i < 2; i++) {
			waitFor("the game loop", new Check() {
				public boolean ok() {
					// A finished game thread counts as settled, so a key that quits doesn't time
					// out.
					return !game.gameThread_.isAlive() || GameMain.eventQueue.isEmpty() && !game.fireRequested_ && !game.softkey1Requested_
							&& !game.softkey2Requested_ && !game.upPressed_ && !game.downPressed_
							&& !game.leftPressed_ && !game.rightPressed_;
				}
			});
			frames(1);
		}
	}

	public static void key(int keyCode) {
		// Press and release come before settle(), which waits for the game loop to clear the
		// matching flags.
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		settle();
	}

	public static void gameKey(int action) {
		key(game.getKeyCode(action));
	}

	public static void fire() {
		gameKey(Canvas.FIRE);
	}

	public static void tap(int x, int y) {
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
		settle();
	}

	public static void tap(Widget w) {
		// Taps the centre, for example x 10 and width 21 give 20.
		tap(w.x + w.width / 2, w.y + w.height / 2);
	}

	/** The texts of the labels on the stage, in stage order. */
	public static Vector texts() {
		Vector texts = new Vector();
		Object[] widgets = widgets();
		for (int i = 0; i < widgets.length; i++) {
			if (widgets[i] instanceof Label && ((Label) widgets[i]).visible) {
				texts.addElement(((Label) widgets[i]).text);
			}
		}
		return texts;
	}

	/** The stage's widgets as they are now; the game thread changes the stage meanwhile. */
	public static Object[] widgets() {
		WidgetContainer stage = GameMain.stage_;
		// toArray() takes a copy, so the game thread changing the stage doesn't disturb the loops
		// over it.
		return (stage == null) ? new Object[0] : stage.widgets.toArray();
	}

	public static void waitForText(final String text) {
		waitFor("\"" + text + "\"", new Check() {
			public boolean ok() {
				return texts().contains(text);
			}
		});
	}

	/** The first widget of the given class on the stage, or null. */
	public static Object find(Class type) {
		Object[] widgets = widgets();
		for (int i = 0; i < widgets.length; i++) {
			if (type.isInstance(widgets[i])) {
				return widgets[i];
			}
		}
		return null;
	}

	public static Object waitForWidget(final Class type) {
		waitFor(type.getName(), new Check() {
			public boolean ok() {
				return find(type) != null;
			}
		});
		return find(type);
	}

	/** The labels of a menu's rows. */
	public static Vector rows(MenuWidget menu) {
		Vector rows = new Vector();
		for (int i = 0; i < menu.items.size(); i++) {
			rows.addElement(((Label) ((Object[]) menu.items.elementAt(i))[1]).text);
		}
		return rows;
	}

	/** Waits for a menu whose first row is the given text. */
	public static MenuWidget waitForMenu(final String firstRow) {
		waitFor("a menu starting with " + firstRow, new Check() {
			public boolean ok() {
				MenuWidget m = (MenuWidget) find(MenuWidget.class);
				// items can still be null while a menu is being built.
				return m != null && m.items != null && firstRow.equals(rows(m).elementAt(0));
			}
		});
		return (MenuWidget) find(MenuWidget.class);
	}

	/** The lines the story screen offers, each as one string. */
	public static Vector lines() {
		Vector lines = new Vector();
		ItemList list = (ItemList) find(ItemList.class);
		for (int i = 0; list != null && i < list.items.size(); i++) {
			Vector split = (Vector) ((Object[]) list.items.elementAt(i))[0];
			StringBuffer text = new StringBuffer();
			for (int j = 0; j < split.size(); j++) {
				// The words of a split line are joined with single spaces.
				text.append(j == 0 ? "" : " ").append(split.elementAt(j));
			}
			lines.addElement(text.toString());
		}
		return lines;
	}

	public static void waitForLine(final String line) {
		waitFor("the line " + line, new Check() {
			public boolean ok() {
				return lines().contains(line);
			}
		});
	}

	/** Picks the story screen's line with the given text and runs it. */
	public static void say(String line) {
		waitForLine(line);
		ItemList list = (ItemList) find(ItemList.class);
		// The selection is moved with keys, as a player would: first to row 0, then right until
		// the line matches.
		while (list.selectedIndex > 0) {
			gameKey(javax.microedition.lcdui.Canvas.LEFT);
		}
		while (!line.equals(lines().elementAt(list.selectedIndex))) {
			gameKey(javax.microedition.lcdui.Canvas.RIGHT);
		}
		fire();
	}

	/** Taps the puzzle's tiles until the picture is whole. */
	public static void solve(PuzzleScreen p) {
		// Fills the cells in row-major order, and each cell takes its tile from where a search
		// from 0,0 in row-major order first finds it.
		for (int j = 0; j < p.rows; j++) {
			for (int i = 0; i < p.columns; i++) {
				if (p.tiles[i][j] == p.solution[i][j]) {
					continue;
				}
				int k = 0, l = 0;
				while (p.tiles[k][l] != p.solution[i][j]) {
					if (++k == p.columns) {
						k = 0;
						l++;
					}
				}
				// When the cursor is elsewhere, one tap brings it to the cell; then the cell is
				// picked and swapped with the cell holding its tile.
				if (p.cursorCol[0] != i || p.cursorRow[0] != j) {
					tapTile(p, i, j);
				}
				tapTile(p, i, j);
				tapTile(p, k, l);
			}
		}
	}

	public static void tapTile(PuzzleScreen p, int col, int row) {
		// Centre of a tile: boardX 10, tileWidth 60 and col 2 give 10 + 120 + 30 = 160.
		tap(p.boardX + col * p.tileWidth + p.tileWidth / 2, p.boardY + row * p.tileHeight + p.tileHeight / 2);
	}

	/** Starts a game past the logos, the language (Polish) on a first start, the music question (no) and the splash. */
	public static void toMainMenu() {
		toMainMenu(JAD);
	}

	public static void toMainMenu(String jad) {
		start(jad);
		waitForWidget(SplashScreen2.class);
		fire();
		waitForWidget(SplashScreen2.class);
		fire();
		waitFor("the language or music question", new Check() {
			public boolean ok() {
				// A first start shows the language menu, with "Polski"; later starts go straight
				// to the music question, which has labels and no menu.
				return texts().contains("Polski") || find(MenuWidget.class) == null && texts().size() > 0;
			}
		});
		if (texts().contains("Polski")) {
			fire();
		}
		waitForText(LocalizedStrings.getString(1));
		// SOFT2 answers "no" to the music question.
		key(SOFT2);
		waitForText(LocalizedStrings.getString(0));
		fire();
		waitForWidget(MenuWidget.class);
	}
}
