/*
 * Plays the story up to the picture puzzle and checks its ends: solving it, the story's game over,
 * running out of time, and cursor wrapping with pause. Each test wipes the store and reaches a
 * fresh 3 by 3 puzzle through three story lines. saved() looks for the game's save record store,
 * which the tests expect to exist on a game over and to be gone once FIRE returns to the main
 * menu.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class PuzzleTest {
	PuzzleScreen puzzle;

	@Before
	public void toThePuzzle() {
		Phone.wipe();
		Phone.toMainMenu();
		Phone.fire();
		Phone.say(StoryTest.INTRO);
		Phone.say(StoryTest.KEY);
		Phone.say(StoryTest.ALBUM);
		puzzle = (PuzzleScreen) Phone.waitForWidget(PuzzleScreen.class);
	}

	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	static boolean saved() {
		// Null when no record store exists yet, hence the check before building the list.
		return GameMain.stage_ != null && javax.microedition.rms.RecordStore.listRecordStores() != null
				&& java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).contains("BMG5save");
	}

	@Test
	public void solvedPictureShowsPressAnyKeyThenTheWinLineLeadsOnToTheFinish() {
		assertEquals(3, puzzle.columns);
		assertEquals(3, puzzle.rows);
		Phone.solve(puzzle);
		// State 4 is the solved picture waiting for any key; FIRE then turns it to state 2 with
		// the win line.
		assertEquals(4, puzzle.state);
		Phone.waitForText(LocalizedStrings.getString(0));
		Phone.fire();
		assertEquals(2, puzzle.state);
		assertEquals("Zdj\u0119cie zn\u00f3w jest ca\u0142e.", Phone.lines().elementAt(0));
		Phone.fire();
		Phone.waitForWidget(MenuScreen.class);
		// Actor 2 is hidden once the puzzle leads back to the story.
		assertFalse(((Actor) GameMain.actorTable_.elementAt(2)).shown);
		Phone.say("Dzi\u0119kuj\u0119! Chod\u017amy do parku.");
		Phone.say("Chod\u017amy do domu.");
		Phone.waitForText(LocalizedStrings.getString(0));
		// The finish ending leaves no save behind.
		assertFalse(saved());
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(5));
	}

	@Test
	public void storyGameOverFadesInAndFireDeletesTheSave() {
		Phone.solve(puzzle);
		Phone.fire();
		Phone.fire();
		Phone.say("Dzi\u0119kuj\u0119! Chod\u017amy do parku.");
		Phone.say("Zasypiasz na \u0142awce.");
		final MenuScreen screen = (MenuScreen) Phone.find(MenuScreen.class);
		Phone.waitFor("the game over picture", new Phone.Check() {
			public boolean ok() {
				return screen.state == 2 && screen.finishSprite.alpha == 100;
			}
		});
		assertTrue(saved());
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(5));
		assertFalse(saved());
	}

	@Test
	public void timeOutShowsGameOverAndTheLoseLineEndsTheGame() {
		// A deadline of now makes the next update run the clock out.
		puzzle.deadline = System.currentTimeMillis();
		Phone.waitFor("game over", new Phone.Check() {
			public boolean ok() {
				return puzzle.state == 2 && puzzle.finishSprite != null && puzzle.finishSprite.alpha == 100;
			}
		});
		// The timer bar shrinks to nothing at the end.
		assertEquals(0, puzzle.timerBar.width);
		assertEquals("Czas min\u0105\u0142.", Phone.lines().elementAt(0));
		assertTrue(saved());
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(5));
		assertFalse(saved());
	}

	@Test
	public void cursorWrapsAroundAndPauseStopsTheClock() {
		// From column 0, row 0, LEFT and UP wrap to column 2, row 2 of the 3 by 3 board.
		Phone.gameKey(Canvas.LEFT);
		Phone.gameKey(Canvas.UP);
		assertEquals(2, puzzle.cursorCol[0]);
		assertEquals(2, puzzle.cursorRow[0]);
		Phone.gameKey(Canvas.RIGHT);
		Phone.gameKey(Canvas.DOWN);
		assertEquals(0, puzzle.cursorCol[0]);
		assertEquals(0, puzzle.cursorRow[0]);

		// SOFT2 pauses (state 3) and a second SOFT2 resumes (state 0).
		Phone.key(Phone.SOFT2);
		assertEquals(3, puzzle.state);
		int frozen = puzzle.remainingMs;
		Phone.sleep(1200);
		assertEquals(frozen, puzzle.remainingMs);
		Phone.key(Phone.SOFT2);
		assertEquals(0, puzzle.state);
		Phone.sleep(1200);
		// After 1200 ms of running the clock must have lost more than 500 ms.
		assertTrue(puzzle.remainingMs < frozen - 500);
	}
}
