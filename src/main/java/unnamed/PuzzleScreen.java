/*
 * Runs a timed tile-swap puzzle made from the first visible actor's image, cut into a grid and
 * shuffled. The player moves cursor 0 to a tile, fires to lock it, then moves cursor 1 and fires
 * again to swap the two. A win offers optionIds[0] of the current sequence, while running out of
 * the 45-second timer offers optionIds[1] with the gameOverImage. States: 0 choosing the first
 * tile, 1 choosing the second, 2 result menu, 3 hud open with play paused, 4 win label shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PuzzleScreen extends Widget {
	public ColorBox frame;

	/**
	 * Indexed [column][row]; solution keeps the unshuffled arrangement, and a win means every slot
	 * holds the same object as its solution slot.
	 */
	public ImageWidget[][] tiles;
	public ImageWidget[][] solution;
	/**
	 * cursor[0] marks the current or locked tile and cursor[1] the swap target; cursorCol and
	 * cursorRow hold each one's cell, indexed by activeCursor.
	 */
	public ColorBox[] cursor;
	public byte[] cursorCol;
	public byte[] cursorRow;

	/**
	 * Both tables have eight entries; flashIndex steps once per update and wraps at eight.
	 */
	public int[] flashColorsHi = {
		0xffffff, 0xfaff6d,
		0xffd200, 0xfe5e08, 0xfe5e08, 0xfe5e08, 0xffd200, 0xfaff6d
	};
	public int[] flashColorsLo = {
		0xffffff, 0xbfbfbf,
		0x7f7f7f, 0x3f3f3f, 0x7f7f7f, 0xbfbfbf, 0xffffff, 0xffffff
	};
	public byte flashIndex;

	public byte activeCursor;

	public int tileWidth;
	public int tileHeight;
	public int columns;
	public int rows;
	public int boardX;
	public int boardY;

	public byte state = 0;

	public ItemList resultMenu;

	public ImageWidget[][] buttons;
	public ColorBox timerBar;
	public ImageWidget title;

	/**
	 * deadline is an absolute time in ms, and remainingMs is recomputed from it on each update;
	 * rebasing deadline from remainingMs keeps a pause from counting.
	 */
	public long startTime;
	public long deadline;
	public int durationSec;
	public int remainingMs;

	public MenuWidget hud;
	public Button hintButton;
	public Button backButton;
	public ImageWidget finishSprite;
	public Label winLabel;

	public PuzzleScreen() {
		Actor actor;
		Image source;
		Sprite uiSprite;
		int i, j;

		frame = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 0x00000000, 0xffffffff);

		source = null;

		if (GameMain.currentSequence_.visibleIds.length != 0) {
			actor = (Actor)GameMain.actorTable_.elementAt(GameMain.currentSequence_.visibleIds[0]);
			source = GameMain.getSpriteImage(actor.spriteId);
		}

		// Without a visible actor or its image, a blank screen-sized image is cut instead.
		if (source == null) {
			try {
				source = Image.createImage(GameMain.screenWidth_, GameMain.screenHeight_);
			} catch (Exception exception) {
			}
		}

		int imgWidth  = source.getWidth();
		int imgHeight = source.getHeight();

		// Tiles are about a third of the shorter side. A 240x300 image gives tileSize 80, 3
		// columns and 3 rows, and tiles of 80x100; on a 240x320 screen boardX is 0 and boardY is
		// 10.
		int tileSize = Math.min(imgWidth, imgHeight) / 3;

		columns = imgWidth / tileSize;
		rows    = imgHeight / tileSize;

		tileWidth  = imgWidth / columns;
		tileHeight = imgHeight / rows;

		boardX = GameMain.screenWidth_ / 2 - tileWidth * columns / 2;
		boardY = GameMain.screenHeight_ / 2 - tileHeight * rows / 2;

		solution = new ImageWidget[columns][rows];
		tiles    = new ImageWidget[columns][rows];

		for (j = 0; j < rows; ++j) {
			for (i = 0; i < columns; ++i) {
				tiles[i][j] = new ImageWidget(source,
												   tileWidth, tileHeight,
												   i * tileWidth, j * tileHeight);
				tiles[i][j].setPosition(
					boardX + i * tileWidth,
					boardY + j * tileHeight
				);
				// solution holds the same references, so later swaps in tiles leave it unchanged.
				solution[i][j] = tiles[i][j];
			}
		}

		// shuffle the board by swapping every tile with a random one
		for (j = 0; j < rows; ++j) {
			for (i = 0; i < columns; ++i) {
				// A random partner may be the tile itself, which swapTiles skips; the shuffle can
				// even leave the board solved, which is only detected after the first player swap.
				swapTiles(i, j,
							   GameMain.randomInt(columns),
							   GameMain.randomInt(rows));
			}
		}

		cursor = new ColorBox[2];
		cursor[0] = new ColorBox(
			boardX, boardY,
			tileWidth, tileHeight,
			0xffffffff, 0x00000000
		);
		cursor[1] = new ColorBox(
			boardX + 1, boardY + 1,
			tileWidth - 2, tileHeight - 2,
			0xffffffff, 0xffffff
		);
		cursorCol = new byte[2];
		cursorRow = new byte[2];

		// Two three-piece rows built from timebarSprite frames 0 to 2 and 3 to 5, each laid left
		// to right from x 15.
		buttons = new ImageWidget[2][3];

		uiSprite = GameMain.createSprite(GameMain.timebarSprite);

		for (j = 0; j < 2; ++j) {
			int frame = j * 3;
			buttons[j][0] = new ImageWidget(uiSprite, frame + 0, 0);
			buttons[j][1] = new ImageWidget(uiSprite, frame + 1, 0, 210, uiSprite.getHeight());
			buttons[j][2] = new ImageWidget(uiSprite, frame + 2, 0);

			buttons[j][0].setPosition(15, 5);
			buttons[j][1].setPosition(
				buttons[j][0].x + buttons[j][0].width,
				buttons[j][0].y
			);
			buttons[j][2].setPosition(
				buttons[j][1].x + buttons[j][1].width,
				buttons[j][0].y
			);
		}

		timerBar = new ColorBox(15, 5,
										 buttons[1][0].width + buttons[1][1].width + buttons[1][2].width,
										 buttons[1][0].height,
										 0xffffffff, 0xffffffff);

		// Parenting row 1 to timerBar clips its repaints to timerBar's bounds, which shrink as
		// time runs out.
		buttons[1][0].parent = timerBar;
		buttons[1][1].parent = timerBar;
		buttons[1][2].parent = timerBar;

		title = new ImageWidget(GameMain.createSprite(GameMain.hourglassImage));
		title.setPosition(1, 1);

		startTime   = System.currentTimeMillis();
		durationSec = 45;
		remainingMs = durationSec * 1000;
		deadline    = startTime + remainingMs;

		hud = new MenuWidget((byte) 4);

		hud.addItem(
			new Label(LocalizedStrings.getString(4), 180),
			new Button(GameMain.createSprite(GameMain.menuIconsSprite), 0),
			new Event((short) 8)
		);
		hud.addItem(
			new Label(LocalizedStrings.getString(51), 180),
			new Button(GameMain.createSprite(GameMain.menuIconsSprite), 2),
			new Event((short) 22)
		);

		hud.setPosition(20, 105);
		hud.layoutButtons(true);
		hud.setVisible(false);

		hintButton = new Button(GameMain.createSprite(GameMain.softkeysSprite), 0);
		hintButton.setPosition(0, GameMain.screenHeight_ - hintButton.height);

		backButton = new Button(GameMain.createSprite(GameMain.softkeysSprite), 1);
		backButton.setPosition(
			GameMain.screenWidth_ - backButton.width,
			GameMain.screenHeight_ - backButton.height
		);

		hintButton.tapEvent = new Event((short) 7);
		backButton.tapEvent  = new Event((short) 8);

		// The screen's own bounds cover the board, and onPointer uses them to turn taps into
		// cells.
		x = boardX;
		y = boardY;
		width  = tileWidth  * columns;
		height = tileHeight * rows;
	}

	public final void onAttach() {
		int i, j;

		GameMain.stage_.addWidget(frame);

		for (i = 0; i < tiles.length; ++i) {
			for (j = 0; j < tiles[i].length; ++j) {
				GameMain.stage_.addWidget(tiles[i][j]);
			}
		}

		GameMain.stage_.addWidget(cursor[0]);
		GameMain.stage_.addWidget(cursor[1]);

		for (j = 0; j < 2; ++j) {
			GameMain.stage_.addWidget(buttons[j][0]);
			GameMain.stage_.addWidget(buttons[j][1]);
			GameMain.stage_.addWidget(buttons[j][2]);
		}

		GameMain.stage_.addWidget(title);
		GameMain.stage_.addWidget(backButton);
		GameMain.stage_.addWidget(hud);

		GameMain.stage_.fireTarget = this;
		GameMain.stage_.leftTarget = this;
		GameMain.stage_.rightTarget = this;
		GameMain.stage_.upTarget = this;
		GameMain.stage_.downTarget = this;
		GameMain.stage_.softkey1Target = this;
		GameMain.stage_.softkey2Target = this;
	}

	public final void update() {
		int h, alpha;

		// State 3, the open hud, freezes flashing, the timer and the fade.
		if (state == 3) {
			return;
		}

		// State 0 blanks the outer border and cycles the inner one through grays; state 1 cycles
		// both through flashColorsHi.
		if (state == 0) {
			++flashIndex;
			if (flashIndex == flashColorsHi.length) {
				flashIndex = 0;
			}
			cursor[0].setBorderColor(0);
			cursor[1].setBorderColor(flashColorsLo[flashIndex]);
		} else if (state == 1) {
			++flashIndex;
			if (flashIndex == flashColorsHi.length) {
				flashIndex = 0;
			}
			cursor[0].setBorderColor(flashColorsHi[flashIndex]);
			cursor[1].setBorderColor(flashColorsHi[flashIndex]);
		}

		// The timer only runs in states 0 and 1; states 2 and 4 keep the bar as it was.
		if (state != 2 && state != 4) {
			remainingMs = (int)(deadline - System.currentTimeMillis());
			if (remainingMs < 0) {
				remainingMs = 0;
			}
			// timer bar width in 16.16 fixed point: remaining / duration * full width
			h = ((remainingMs / 1000) << 16);
			// Only whole seconds count, so the bar shrinks in steps: 22500 ms left of 45 s gives
			// 22 seconds, about 22/45 of the full width.
			h = GameMain.fixedDivide(h, (durationSec << 16));
			h = GameMain.fixedMultiply(h, ((buttons[1][0].width + buttons[1][1].width + buttons[1][2].width) << 16)) >> 16;
			if (timerBar.width != h) {
				timerBar.setWidth(h);
			}
			// At zero the board gives way to a one-item menu for optionIds[1], labelled by its
			// kind or "???" for kind -1, and the finish image fades in as state 2.
			if (remainingMs == 0) {
				EventScript topEvent = (EventScript)GameMain.roomTable_.elementAt(GameMain.currentSequence_.optionIds[1]);
				resultMenu = new ItemList(30, 222, 180, 52, Graphics.HCENTER);

				resultMenu.addItem(
					(topEvent.kind != -1) ? (String)GameMain.stringTable_.elementAt(topEvent.kind) : "???",
					topEvent);

				GameMain.stage_.removeWidget(cursor[0]);
				GameMain.stage_.removeWidget(cursor[1]);
				GameMain.stage_.removeWidget(backButton);
				GameMain.stage_.addWidget(resultMenu);
				GameMain.stage_.addWidget(hintButton);

				finishSprite = new ImageWidget(GameMain.getSpriteImage(GameMain.gameOverImage));
				finishSprite.setPosition(
					GameMain.centerX_ - finishSprite.width / 2,
					GameMain.centerY_ - finishSprite.height / 2);
				finishSprite.setAlpha(0);
				GameMain.stage_.addWidget(finishSprite);

				GameMain.stage_.leftTarget = resultMenu;
				GameMain.stage_.rightTarget = resultMenu;
				GameMain.stage_.upTarget = resultMenu;
				GameMain.stage_.downTarget = resultMenu;
				GameMain.stage_.softkey2Target = null;

				state = 2;
			}
		}

		if (state == 2 && finishSprite != null) {
			alpha = finishSprite.alpha;
			if (alpha < 100) {
				alpha += 10;
				if (alpha > 100) {
					alpha = 100;
				}
				finishSprite.setAlpha(alpha);
			}
		}
	}

	/**
	 * State 0 locks the first tile and lets cursor 1 move from it. State 1 swaps the two cells,
	 * moves cursor 0 onto the target and checks for a win. State 2 runs the offered option and
	 * posts 39 then 22 when it returns 15. State 4 swaps the win label for the result menu, and
	 * state 3 ignores fire.
	 */
	public final void firePress() {
		EventScript topEvent;
		byte result;

		switch (state) {
			case 0:
				activeCursor = 1;
				state = 1;
				break;

			case 1:
				swapTiles(cursorCol[1], cursorRow[1], cursorCol[0], cursorRow[0]);
				cursorCol[0] = cursorCol[1];
				cursorRow[0] = cursorRow[1];
				activeCursor = 0;
				state = 0;
				refreshCursor();
				showWin();
				break;

			case 2:
				topEvent = (EventScript)resultMenu.getSelectedData();
				result = topEvent.execute();
				if (result == 15) {
					GameMain.postEvent(new Event((short) 39));
					GameMain.postEvent(new Event((short) 22));
				}
				break;

			case 4:
				GameMain.stage_.removeWidget(winLabel);
				GameMain.stage_.addWidget(hintButton);
				GameMain.stage_.addWidget(resultMenu);

				GameMain.stage_.leftTarget = resultMenu;
				GameMain.stage_.rightTarget = resultMenu;
				GameMain.stage_.upTarget = resultMenu;
				GameMain.stage_.downTarget = resultMenu;

				state = 2;
				break;
		}
	}

	/**
	 * Exchanges both the array slots and the screen positions, so the widget in a slot always sits
	 * at that slot's cell. Swapping a cell with itself returns at once.
	 */
	private void swapTiles(int x1, int y1, int x2, int y2) {
		ImageWidget tmpSlot;
		int tmpX;
		int tmpY;

		if (x1 == x2 && y1 == y2) {
			return;
		}

		tmpSlot = this.tiles[x1][y1];
		tmpX = tmpSlot.x;
		tmpY = tmpSlot.y;

		tmpSlot.setPosition(this.tiles[x2][y2].x, this.tiles[x2][y2].y);
		this.tiles[x2][y2].setPosition(tmpX, tmpY);
		this.tiles[x1][y1] = this.tiles[x2][y2];
		this.tiles[x2][y2] = tmpSlot;
	}

	/**
	 * Returns at the first slot whose tile differs from solution. On a full match it prepares the
	 * menu for optionIds[0] but keeps it off-stage behind the win label, hides cursors and
	 * softkeys, and enters state 4, which stops the timer.
	 */
	private void showWin() {
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				if (tiles[i][j] != solution[i][j]) {
					return;
				}
			}
		}

		EventScript selectedEvent = (EventScript)GameMain.roomTable_.elementAt(GameMain.currentSequence_.optionIds[0]);
		resultMenu = new ItemList(30, 222, 180, 52, Graphics.HCENTER);

		resultMenu.addItem(
			(selectedEvent.kind != -1) ? (String)GameMain.stringTable_.elementAt(selectedEvent.kind) : "???",
			selectedEvent);

		GameMain.stage_.removeWidget(cursor[0]);
		GameMain.stage_.removeWidget(cursor[1]);
		GameMain.stage_.removeWidget(hintButton);
		GameMain.stage_.removeWidget(backButton);

		winLabel = new Label(LocalizedStrings.getString(0), GameMain.screenWidth_);
		winLabel.setPosition(
			GameMain.centerX_ - winLabel.width / 2,
			GameMain.screenHeight_ - winLabel.height - 5
		);
		winLabel.highlighted = true;
		GameMain.stage_.addWidget(winLabel);

		GameMain.stage_.leftTarget = null;
		GameMain.stage_.rightTarget = null;
		GameMain.stage_.upTarget = null;
		GameMain.stage_.downTarget = null;
		GameMain.stage_.softkey2Target = null;
		state = 4;
	}

	public final void fireAction() {
		firePress();
	}

	/**
	 * Cancel opens the hud from states 0 and 1, pausing play as state 3. A second cancel closes it
	 * and returns to state 0 with cursor 0 active, dropping any locked tile, and rebases deadline
	 * so the paused time is not counted. States 2 and 4 ignore it.
	 */
	public final void fireCancel() {
		switch (state) {
			case 2:
				return;

			case 4:
				return;

			case 3:
				hud.setVisible(false);
				GameMain.stage_.removeWidget(hintButton);
				GameMain.stage_.fireTarget = this;
				GameMain.stage_.leftTarget = this;
				GameMain.stage_.rightTarget = this;
				GameMain.stage_.upTarget = this;
				GameMain.stage_.downTarget = this;
				GameMain.stage_.softkey1Target = this;
				GameMain.stage_.softkey2Target = this;
				activeCursor = 0;
				state = 0;
				refreshCursor();
				deadline = System.currentTimeMillis() + remainingMs;
				break;

			default:
				GameMain.stage_.reinsertWidget(hud);
				hud.setVisible(true);
				GameMain.stage_.addWidget(hintButton);
				GameMain.stage_.fireTarget = hud;
				GameMain.stage_.softkey1Target = hud;
				GameMain.stage_.upTarget = hud;
				GameMain.stage_.downTarget = hud;
				GameMain.stage_.leftTarget = null;
				GameMain.stage_.rightTarget = null;
				state = 3;
				return;
		}
	}

	/**
	 * Arrows move the active cursor in states 0 and 1 and wrap at the edges: left from column 0
	 * goes to columns - 1.
	 */
	public final void fireLeft() {
		if (state == 0 || state == 1) {
			--cursorCol[activeCursor];
			if (cursorCol[activeCursor] < 0) {
				cursorCol[activeCursor] = (byte)(columns - 1);
			}
			refreshCursor();
		}
	}

	public final void fireRight() {
		if (state == 0 || state == 1) {
			++cursorCol[activeCursor];
			if (cursorCol[activeCursor] == columns) {
				cursorCol[activeCursor] = 0;
			}
			refreshCursor();
		}
	}

	public final void fireUp() {
		if (state == 0 || state == 1) {
			--cursorRow[activeCursor];
			if (cursorRow[activeCursor] < 0) {
				cursorRow[activeCursor] = (byte)(rows - 1);
			}
			refreshCursor();
		}
	}

	public final void fireDown() {
		if (state == 0 || state == 1) {
			++cursorRow[activeCursor];
			if (cursorRow[activeCursor] == rows) {
				cursorRow[activeCursor] = 0;
			}
			refreshCursor();
		}
	}

	/**
	 * In state 0 both boxes sit on cursor 0's cell and cursor 1's cell is synced to it, so after
	 * locking, the target starts on the locked tile; in state 1 only cursor[1] moves.
	 */
	private void refreshCursor() {
		if (state == 0) {
			cursor[0].setPosition(
				boardX + cursorCol[0] * tileWidth,
				boardY + cursorRow[0] * tileHeight
			);
			cursor[1].setPosition(
				boardX + cursorCol[0] * tileWidth + 1,
				boardY + cursorRow[0] * tileHeight + 1
			);
			cursorCol[1] = cursorCol[0];
			cursorRow[1] = cursorRow[0];
			cursor[0].setBorderColor(0x00000000);
			cursor[1].setBorderColor(0xffffff);
		} else {
			cursor[1].setPosition(
				boardX + cursorCol[1] * tileWidth + 1,
				boardY + cursorRow[1] * tileHeight + 1
			);
		}
	}

	/**
	 * Maps the tap to a cell from the screen's bounds; taps outside the board are consumed and
	 * ignored. In state 0 a tap on another cell moves the cursor, and a tap on the cursor's cell
	 * locks it. In state 1 a tap picks the target and swaps at once. States 2 and 4 treat any
	 * board tap as fire, and state 3 ignores it.
	 */
	public final boolean onPointer(int px, int py) {
		int col = (px - x) / tileWidth;
		int row = (py - y) / tileHeight;

		if (col < 0 || col >= columns || row < 0 || row >= rows) {
			return true;
		}

		switch (state) {
			case 0:
				if (col != cursorCol[activeCursor] || row != cursorRow[activeCursor]) {
					cursorCol[activeCursor] = (byte)col;
					cursorRow[activeCursor] = (byte)row;
					refreshCursor();
					return true;
				}
				firePress();
				break;

			case 1:
				cursorCol[activeCursor] = (byte)col;
				cursorRow[activeCursor] = (byte)row;
				firePress();
				break;

			case 2:
				firePress();
				break;

			case 4:
				firePress();
				break;
		}

		return true;
	}

	/**
	 * Keeps the remaining time and restarts the countdown from now.
	 */
	public final void onTick() {
		deadline = System.currentTimeMillis() + remainingMs;
	}

	/**
	 * Rebases deadline the same way as onTick.
	 */
	public final void onReset() {
		deadline = System.currentTimeMillis() + remainingMs;
	}

	public final void dispose() {
		super.dispose();
	}
}
