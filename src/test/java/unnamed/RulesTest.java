/*
 * Unit-level checks of the engine next to a running game: Rect arithmetic, the widget container's
 * dirty regions and hit testing, text splitting, image fading, key mapping, the game.dat loader,
 * script commands and the save record. One game is started at the main menu for the whole class.
 * Tests that need game data post the load event and settle, which fills GameMain's static tables;
 * the small helpers read those tables by index. run builds a one-command script so each command
 * kind can be tested alone.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
	@BeforeClass
	public static void mainMenu() {
		Phone.wipe();
		Phone.toMainMenu();
	}

	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	/** Loads game.dat the way New Game does, leaving the stage empty. */
	static void loadData() {
		// Posting the event lets the game thread do the load, and settle waits for it.
		GameMain.postEvent(new Event((short) 36));
		Phone.settle();
	}

	static EventScript line(int id) {
		return (EventScript) GameMain.roomTable_.elementAt(id);
	}

	static Actor actor(int id) {
		return (Actor) GameMain.actorTable_.elementAt(id);
	}

	static TriggerState item(int id) {
		return (TriggerState) GameMain.itemTable_.elementAt(id);
	}

	static Group sequence(int id) {
		return (Group) GameMain.sequenceTable_.elementAt(id);
	}

	static byte run(int kind, int value) {
		EventScript script = new EventScript();
		Record r = new Record();
		r.kind = (byte) kind;
		r.value = (short) value;
		script.commands.addElement(r);
		// Returns what execute reports, -1 in the cases checked below for commands after which the
		// script goes on.
		return script.execute();
	}

	@Test
	public void rectClipsOverlapsAndUnites() {
		Rect r = new Rect(-10, 5, 30, 30);
		// x from -10 to 0 and right edge from 20 to 15 give width 15; y stays 5 and the bottom
		// goes from 35 to 20, giving height 15.
		r.clipTo(0, 0, 15, 20);
		assertEquals(0, r.x);
		assertEquals(5, r.y);
		assertEquals(15, r.width);
		assertEquals(15, r.height);
		r.clipTo(50, 50, 10, 10);
		assertEquals(0, r.width);
		// Touching corners at (10, 10) count as intersecting, while overlaps leaves out a
		// rectangle starting at x 11.
		assertTrue(new Rect(0, 0, 10, 10).intersects(new Rect(10, 10, 5, 5)));
		assertFalse(new Rect(0, 0, 10, 10).overlaps(11, 0, 5, 5));
		Rect u = new Rect(5, 5, 5, 5);
		// Union: x 0 to 10 gives width 10, y 5 to 18 gives height 13.
		u.union(new Rect(0, 8, 3, 10));
		assertEquals(0, u.x);
		assertEquals(5, u.y);
		assertEquals(10, u.width);
		assertEquals(13, u.height);
		// Both edges are inclusive: (10, 10) is inside, (11, 5) is not.
		assertTrue(Rect.contains(0, 0, 10, 10, 10, 10));
		assertFalse(Rect.contains(0, 0, 10, 10, 11, 5));
	}

	/**
	 * Counts paint calls; the altEvent is what lets the container press it.
	 */
	static class Counting extends Widget {
		int paints;

		Counting(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			width = w;
			height = h;
			altEvent = new Event((short) 12);
		}

		public void paint(Graphics g) {
			paints++;
		}
	}

	@Test
	public void containerMergesOverlappingDirtyRegionsAndHitsTheTopmostWidget() {
		WidgetContainer stage = new WidgetContainer();
		stage.setClip(0, 0, 240, 320);
		Counting a = new Counting(0, 0, 20, 20), b = new Counting(10, 10, 20, 20), far = new Counting(100, 100, 5, 5);
		stage.widgets.addElement(a);
		stage.widgets.addElement(b);
		stage.widgets.addElement(far);
		// The first region is clipped at the screen's 0 edge.
		stage.addDirtyRegion(-5, -5, 8, 8);
		stage.addDirtyRegion(2, 2, 4, 4);
		stage.addDirtyRegion(4, 4, 4, 4);
		stage.addDirtyRegion(0, 0, 0, 9);
		assertEquals(3, stage.clipRegions.size());
		assertEquals(0, ((Rect) stage.clipRegions.elementAt(0)).x);
		stage.paintAll(Image.createImage(240, 320).getGraphics());
		assertTrue(stage.dirty);
		assertEquals(1, a.paints);
		// b starts at (10, 10), outside every remaining region, so only a is repainted.
		assertEquals(0, b.paints);
		assertEquals(0, far.paints);
		assertEquals(0, stage.clipRegions.size());

		stage.pointerPressed(15, 15);
		// b lies over a at (15, 15) and was added later, so it is hit first.
		assertSame(b, stage.pressedWidget);
		b.visible = false;
		stage.pointerPressed(15, 15);
		// An invisible widget is skipped, so the press falls to a.
		assertSame(a, stage.pressedWidget);
		a.altEvent = null;
		stage.pressedWidget = null;
		stage.pointerPressed(15, 15);
		// Without an altEvent a is not pressed, and nothing else covers the point.
		assertNull(stage.pressedWidget);
	}

	@Test
	public void splitWrapsAtSpacesAndLineBreaksAndCutsLongWords() {
		Animation font = new Animation(GameMain.createSprite(GameMain.fontSprite));
		assertEquals(13, font.getLineHeight());
		Vector lines = font.split("ab cd ef", 45);
		assertEquals(2, lines.size());
		// "ab cd ef" does not fit in 45 pixels, so it breaks at the last space that fits.
		assertEquals("ab cd", lines.elementAt(0));
		assertEquals("ef", lines.elementAt(1));
		// A word longer than the width is cut, here into three pieces.
		lines = font.split("abcdefgh", 27);
		assertEquals(3, lines.size());
		assertEquals("gh", lines.elementAt(2));
		lines = font.split("a\n\nb c", 100);
		assertEquals(3, lines.size());
		// Two line breaks in a row leave an empty line between.
		assertEquals("", lines.elementAt(1));
		assertEquals("b c", lines.elementAt(2));
	}

	@Test
	public void fadedImageKeepsFadingAndPaintingAfterItGrowsTaller() {
		ImageWidget w = new ImageWidget(Image.createImage(10, 10));
		w.setAlpha(50);
		// Growing taller after fading must still paint and keep accepting new alpha values.
		w.setHeight(20);
		w.paint(Image.createImage(240, 320).getGraphics());
		w.setAlpha(20);
		assertEquals(20, w.alpha);
	}

	@Test
	public void numberAndSoftKeysMapLikeTheGameKeys() {
		MenuWidget menu = Phone.waitForMenu(LocalizedStrings.getString(5));
		// 8 moves down, 2 up, 5 fires.
		Phone.key(Canvas.KEY_NUM8);
		assertEquals(1, menu.selectedIndex);
		Phone.key(Canvas.KEY_NUM2);
		Phone.key(Canvas.KEY_NUM8);
		assertEquals(1, menu.selectedIndex);
		Phone.key(Canvas.KEY_NUM5);
		Phone.waitForMenu(LocalizedStrings.getString(10));
		// -22 goes back like SOFT2 and -21 selects like SOFT1, reopening options from the kept row
		// 1.
		Phone.key(-22);
		menu = Phone.waitForMenu(LocalizedStrings.getString(5));
		Phone.key(-21);
		Phone.waitForMenu(LocalizedStrings.getString(10));
		Phone.key(-7);
		Phone.waitForMenu(LocalizedStrings.getString(5));
	}

	@Test
	public void loaderReadsEveryTokenAndSkipsAnUnknownOne() {
		loadData();
		assertEquals(10, GameMain.stringTable_.size());
		assertEquals("Zasypiasz na \u0142awce.", GameMain.stringTable_.elementAt(9));
		// Six images beyond imageCount_ come from the data file.
		assertEquals(GameMain.imageCount_ + 6, GameMain.imageTable_.size());
		assertEquals(6, GameMain.actorTable_.size());
		Actor yuki = actor(2);
		assertTrue(yuki.shown);
		assertEquals(80, yuki.positionX);
		assertEquals(60, yuki.positionY);
		assertEquals("yuki", yuki.linkKey);
		assertEquals("Yuki", yuki.characterName);
		assertEquals(3, yuki.frameSequence.length);
		assertEquals(2, yuki.frameSequence[2]);
		assertEquals(80, GameMain.createSprite(yuki.spriteId).getWidth());
		assertEquals(0, yuki.groupIndex);
		assertFalse(actor(3).shown);
		assertEquals(2, actor(5).groupIndex);
		assertEquals(10, GameMain.roomTable_.size());
		assertEquals(1, line(0).target);
		assertTrue(line(0).done && line(0).enabled);
		assertEquals(0, line(1).target);
		assertEquals(3, line(0).commands.size());
		assertEquals(1, ((Record) line(0).commands.elementAt(0)).kind);
		assertFalse(line(4).enabled);
		assertEquals(-1, line(4).target);
		assertEquals(2, GameMain.itemTable_.size());
		assertEquals(1, item(1).id);
		assertEquals(3, GameMain.tagTable_.size());
		assertSame(GameMain.tagTable_.elementAt(0), GameMain.playerTag_);
		assertSame(GameMain.tagTable_.elementAt(1), GameMain.narratorTag_);
		assertEquals(3, GameMain.sequenceTable_.size());
		assertEquals(1, sequence(1).index);
		assertEquals(6, sequence(1).optionIds[1]);
		assertEquals(4, sequence(1).visibleIds[0]);
		assertSame(sequence(0), GameMain.initialSequence_);
		assertTrue(line(0).active && line(1).active && !line(2).active);
	}

	@Test
	public void scriptCommandsChangeFlagsAndReturnWhatFollows() {
		loadData();
		// Kind 1 sets an item's state, kind 2 clears it.
		assertEquals(-1, run(1, 1));
		assertTrue(item(1).state);
		run(2, 1);
		assertFalse(item(1).state);

		run(3, 4);
		assertFalse(line(4).active);
		run(10, 4);
		run(3, 4);
		assertTrue(line(4).active);
		run(4, 4);
		assertFalse(line(4).active);
		run(11, 2);
		run(3, 2);
		assertFalse(line(2).active);

		// Kind 13 with value 2 hides actor 2 and also actor 3; kind 12 shows both again.
		run(13, 2);
		assertFalse(actor(2).shown);
		actor(3).shown = true;
		run(13, 2);
		assertFalse(actor(3).shown);
		run(12, 2);
		assertTrue(actor(2).shown && actor(3).shown);
		assertEquals(-1, run(12, -1));

		// Kind 8 clears the flags of sequence 0's lines, which refreshFlags restores; kind 9 also
		// hides actors 2 and 3.
		run(8, 0);
		assertFalse(line(0).active || line(1).active);
		sequence(0).refreshFlags();
		assertTrue(line(0).active && line(1).active);
		sequence(0).clearFlags();
		assertFalse(line(0).active || line(1).active);
		sequence(0).refreshFlags();
		run(9, 0);
		assertFalse(line(0).active || actor(2).shown || actor(3).shown);
		// Kind 14 with value 2 hides actor 5, whose groupIndex is 2.
		run(14, 2);
		assertFalse(actor(5).shown);

		EventScript end = new EventScript();
		Record go = new Record(), over = new Record();
		go.kind = 0;
		go.value = 2;
		over.kind = 15;
		over.value = 1;
		end.commands.addElement(go);
		end.commands.addElement(over);
		// Kind 15 ends the script with result 15 and leaves its value in lastResult.
		assertEquals(15, end.execute());
		assertEquals(1, EventScript.lastResult);

		assertEquals(0, run(0, 1));
		assertSame(sequence(1), GameMain.currentSequence_);
		assertTrue(line(5).active && line(6).active);
		Phone.waitForWidget(PuzzleScreen.class);
	}

	@Test
	public void saveRecordPacksTheFlagsOfEveryLineActorAndItem() throws Exception {
		loadData();
		final boolean[] lines = {true, false, false, true, true, false, true, false, false, true};
		final boolean[] actors = {true, true, false, false, true, false};
		for (int i = 0; i < lines.length; i++) {
			line(i).enabled = lines[i];
		}
		for (int i = 0; i < actors.length; i++) {
			actor(i).shown = actors[i];
		}
		item(0).state = false;
		item(1).state = true;
		GameMain.currentSequence_ = sequence(2);
		// Event 38 saves all these flags and opens the story screen; event 42 reads them back.
		GameMain.postEvent(new Event((short) 38));
		Phone.waitForWidget(MenuScreen.class);

		GameMain.postEvent(new Event((short) 42));
		Phone.settle();
		assertSame(sequence(2), GameMain.currentSequence_);
		for (int i = 0; i < lines.length; i++) {
			assertEquals("line " + i, lines[i], line(i).enabled);
		}
		for (int i = 0; i < actors.length; i++) {
			assertEquals("actor " + i, actors[i], actor(i).shown);
		}
		assertFalse(item(0).state);
		assertTrue(item(1).state);

		RecordStore.deleteRecordStore("BMG5save");
		RecordStore save = RecordStore.openRecordStore("BMG5save", true);
		// An empty record in place of the save.
		save.addRecord(new byte[0], 0, 0);
		save.closeRecordStore();
		GameMain.postEvent(new Event((short) 42));
		Phone.settle();
		// Loading the empty record must not stop the game thread, and the current sequence falls
		// back to sequence 0.
		assertTrue(Phone.game.gameThread_.isAlive());
		assertSame(sequence(0), GameMain.currentSequence_);
	}
}
