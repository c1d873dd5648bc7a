/*
 * Plays the story screen through the Phone harness, checking list scrolling, choice marking,
 * scripted sprites, the pause menu and saving when the sequence changes. Each test begins from a
 * wiped phone at MenuScreen, reached by firing from the main menu. Phone.say picks a dialogue line
 * by its text, and the waitFor calls block until the game shows the expected line, widget or menu.
 * The string constants hold the lines the tests pick or await.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class StoryTest {
	static final String INTRO = "Pierwszy dzie\u0144 w nowej szkole. Na korytarzu czeka Yuki z listem w r\u0119ce i u\u015bmiecha si\u0119 tajemniczo. Co zrobisz?";
	static final String HIDE = "Schowaj si\u0119, Yuki!";
	static final String KEY = "We\u017a ten klucz.";
	static final String BACK = "Wr\u00f3\u0107, Yuki!";
	static final String ALBUM = "Otw\u00f3rz album ze zdj\u0119ciami.";

	/**
	 * Wiping first keeps progress saved by an earlier test from carrying into this one.
	 */
	@Before
	public void newGame() {
		Phone.wipe();
		Phone.toMainMenu();
		Phone.fire();
		Phone.waitForWidget(MenuScreen.class);
	}

	@AfterClass
	public static void quit() {
		Phone.stop();
	}

	@Test
	public void storyScreenPicksScrollsMarksTheSpeakerAndRunsScripts() {
		// The intro offers two choices that overflow the list: the down arrow shows, the scroll
		// hint is absent and there is no marker until the player moves.
		Phone.waitForLine(INTRO);
		MenuScreen screen = (MenuScreen) Phone.find(MenuScreen.class);
		ItemList list = screen.menuList;
		assertEquals(2, list.getItemCount());
		assertTrue(list.downArrow.visible);
		assertFalse(GameMain.stage_.widgets.contains(list.scrollHint));
		assertFalse(list.selectionMarker.visible);
		// DOWN moves scrollOffset from 0 to 4 and adds the up arrow and hint; RIGHT resets it to 0
		// and shows the marker with transform 0.
		Phone.gameKey(Canvas.DOWN);
		assertEquals(4, list.scrollOffset);
		assertTrue(list.upArrow.visible);
		assertTrue(GameMain.stage_.widgets.contains(list.scrollHint));
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(0, list.scrollOffset);
		assertTrue(list.selectionMarker.visible);
		assertEquals(0, list.selectionMarker.transform);

		// Picking the intro leaves two lines listed and puts item sprite 0 on the stage.
		Phone.say(INTRO);
		Phone.waitForLine(KEY);
		assertEquals(2, Phone.lines().size());
		assertNotNull(screen.itemSprites[0]);
		assertTrue(GameMain.stage_.widgets.contains(screen.itemSprites[0]));
		// RIGHT changes the marker transform from 0 to 1; two frames later the actor at index 2 is
		// animating.
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(1, screen.menuList.selectionMarker.transform);
		Phone.frames(2);
		assertTrue(((Actor) GameMain.actorTable_.elementAt(2)).animating);

		// Taking the key removes item sprite 0 and adds sprite 1; RIGHT then hides the marker.
		Phone.say(KEY);
		Phone.waitForLine(ALBUM);
		assertNull(screen.itemSprites[0]);
		assertNotNull(screen.itemSprites[1]);
		Phone.gameKey(Canvas.RIGHT);
		assertFalse(screen.menuList.selectionMarker.visible);

		// Hiding clears option sprite 0 and calling back restores it, and the key line is no
		// longer offered afterwards.
		Phone.say(HIDE);
		Phone.waitForLine(BACK);
		assertNull(screen.optionSprites[0]);
		Phone.say(BACK);
		Phone.waitForLine(ALBUM);
		assertNotNull(screen.optionSprites[0]);
		assertNotNull(screen.optionSprites[1]);
		assertFalse(Phone.lines().contains(KEY));
	}

	@Test
	public void pauseMenuResumesOrGoesBackToTheMainMenu() {
		MenuScreen screen = (MenuScreen) Phone.find(MenuScreen.class);
		// SOFT2 toggles state between 0 and 1, the paused state showing the hint panel; from
		// pause, DOWN then fire returns to the main menu, recognised by string 4.
		Phone.key(Phone.SOFT2);
		assertEquals(1, screen.state);
		assertTrue(screen.hintPanel.visible);
		Phone.key(Phone.SOFT2);
		assertEquals(0, screen.state);
		Phone.waitForLine(INTRO);
		Phone.key(Phone.SOFT2);
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(4));
	}

	@Test
	public void aSequenceChangeSavesAndContinueBringsItBack() {
		// Three choices reach PuzzleScreen; back at the main menu, row 1 holds string 5, and
		// firing returns to the puzzle.
		Phone.say(INTRO);
		Phone.say(KEY);
		Phone.say(ALBUM);
		Phone.waitForWidget(PuzzleScreen.class);

		Phone.toMainMenu();
		MenuWidget menu = Phone.waitForMenu(LocalizedStrings.getString(4));
		assertEquals(LocalizedStrings.getString(5), Phone.rows(menu).elementAt(1));
		Phone.fire();
		Phone.waitForWidget(PuzzleScreen.class);
		// The restored game has sequence 1 current, item 1's trigger on, room script 2 disabled
		// and room script 4 enabled.
		assertSame(GameMain.sequenceTable_.elementAt(1), GameMain.currentSequence_);
		assertTrue(((TriggerState) GameMain.itemTable_.elementAt(1)).state);
		assertFalse(((EventScript) GameMain.roomTable_.elementAt(2)).enabled);
		assertTrue(((EventScript) GameMain.roomTable_.elementAt(4)).enabled);

		Phone.key(Phone.SOFT2);
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		Phone.waitForMenu(LocalizedStrings.getString(4));
		// DOWN and fire on the main menu open a one-page confirmation; SOFT1 accepts it,
		// restarting at the intro with item 1's trigger cleared.
		Phone.gameKey(Canvas.DOWN);
		Phone.fire();
		TextPager confirm = (TextPager) Phone.waitForWidget(TextPager.class);
		assertEquals(1, confirm.pageCount);
		assertTrue(((String) confirm.items.elementAt(0)).startsWith("Rozpocz\u0119cie"));
		Phone.key(Phone.SOFT1);
		Phone.waitForLine(INTRO);
		assertFalse(((TriggerState) GameMain.itemTable_.elementAt(1)).state);
	}
}
