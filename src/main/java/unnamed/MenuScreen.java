/*
 * Shows the choices of GameMain.currentSequence_ and runs the one picked. The constructor builds
 * the widgets, onAttach puts them on stage_ and routes keys, and firePress executes the selected
 * EventScript. The screen has three states: 0 browses the option list, 1 shows the hint panel in
 * place of the list, and 2 fades in the gameOverImage. After a script runs, result -1 rebuilds
 * sprites and list from the updated tables, while 15 either ends in state 2 or posts events to
 * leave.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends Widget {
	public ColorBox frame;
	public ImageWidget[] optionSprites;
	public ImageWidget[] itemSprites;

	public ItemList menuList;

	public Button hintButton;
	public Button backButton;
	public ImageWidget finishSprite;

	public MenuWidget hintPanel;

	/**
	 * Screen mode: 0 list, 1 hint panel open, 2 finish image; fireCancel toggles between 0 and 1,
	 * and firePress moves from 0 to 2.
	 */
	public byte state = 0;

	public MenuScreen() {
		frame = new ColorBox(0, 0, GameMain.screenWidth_, GameMain.screenHeight_, 0x00000000, 0xffffffff);

		// Slot j of optionSprites pairs with visibleIds[j] and slot j of itemSprites with
		// itemTable_ element j; a slot stays null while its sprite is hidden or could not be
		// created.
		optionSprites = new ImageWidget[GameMain.currentSequence_.visibleIds.length];
		itemSprites = new ImageWidget[GameMain.itemTable_.size()];

		fillMenu();

		hintPanel = new MenuWidget((byte) 4);

		hintPanel.addItem(
			new Label(LocalizedStrings.getString(4), 180),
			new Button(GameMain.createSprite(GameMain.menuIconsSprite), 0),
			new Event((short) 8));
		hintPanel.addItem(
			new Label(LocalizedStrings.getString(51), 180),
			new Button(GameMain.createSprite(GameMain.menuIconsSprite), 2),
			new Event((short) 22));

		hintPanel.setPosition(20, 105);
		hintPanel.layoutButtons(true);
		hintPanel.setVisible(false);

		hintButton = new Button(GameMain.createSprite(GameMain.softkeysSprite), 0);
		hintButton.setPosition(0, GameMain.screenHeight_ - hintButton.height);

		backButton = new Button(GameMain.createSprite(GameMain.softkeysSprite), 1);
		backButton.setPosition(
			GameMain.screenWidth_ - backButton.width,
			GameMain.screenHeight_ - backButton.height
		);

		hintButton.tapEvent = new Event((short) 7);
		backButton.tapEvent  = new Event((short) 8);
	}

	/**
	 * Always builds a new ItemList, so callers must re-add it to the stage and repoint key
	 * targets. Only active options with a kind other than -1 are listed; kind indexes stringTable_
	 * for the label, and the EventScript rides along as item data. With nothing listed, a
	 * placeholder item with null data is added, which firePress ignores.
	 */
	private void fillMenu() {
		EventScript nextEvent;
		int i;

		menuList = new ItemList(30, 222, 180, 52, Graphics.HCENTER);

		for (i = 0; i < GameMain.currentSequence_.optionIds.length; ++i) {
			nextEvent = (EventScript)GameMain.roomTable_.elementAt(GameMain.currentSequence_.optionIds[i]);
			if (!nextEvent.active || nextEvent.kind == -1) {
				continue;
			}

			menuList.addItem(
				(String)GameMain.stringTable_.elementAt(nextEvent.kind),
				nextEvent
			);
		}

		if (menuList.getItemCount() == 0) {
			menuList.addItem("NO CHOICE", null);
		}
	}

	/**
	 * Makes three passes over visibleIds: detach every existing sprite widget, release and dispose
	 * those whose actor is no longer shown, then create or re-add the shown ones. Detaching first
	 * means no disposed widget is left on the stage.
	 */
	private void refreshOptions() {
		Actor actorDef;
		Sprite sprite;
		Tag npcTag;
		EventScript event;
		int j, k;

		for (j = 0; j < optionSprites.length; ++j) {
			if (optionSprites[j] != null) {
				GameMain.stage_.removeWidget(optionSprites[j]);
			}
		}

		for (j = 0; j < optionSprites.length; ++j) {
			actorDef = (Actor)GameMain.actorTable_.elementAt(GameMain.currentSequence_.visibleIds[j]);

			if (!actorDef.shown && optionSprites[j] != null) {
				GameMain.releaseSprite(actorDef.spriteId);
				optionSprites[j].dispose();
				optionSprites[j] = null;
			}
		}

		for (j = 0; j < optionSprites.length; ++j) {
			actorDef = (Actor)GameMain.actorTable_.elementAt(GameMain.currentSequence_.visibleIds[j]);

			if (!actorDef.shown) {
				continue;
			}

			if (optionSprites[j] == null) {
				sprite = GameMain.createSprite(actorDef.spriteId);
				// A null sprite leaves the slot empty, and update skips such slots.
				if (sprite != null) {
					optionSprites[j] = new ImageWidget(sprite);
					optionSprites[j].setPosition(actorDef.positionX, actorDef.positionY);
					GameMain.stage_.addWidget(optionSprites[j]);
				}
			} else  {
				GameMain.stage_.addWidget(optionSprites[j]);
			}

			// a named character only animates while one of its events is active
			if (actorDef.characterName != null) {
				actorDef.animating = false;
				actorDef.frameIndex = 0;
				// A target of -1 means the option names no tag. The actor animates if any active
				// option's tag text matches its characterName, ignoring case; frameIndex restarts
				// at 0 either way.
				for (k = 0; k < GameMain.currentSequence_.optionIds.length; ++k) {
					event = (EventScript)GameMain.roomTable_.elementAt(GameMain.currentSequence_.optionIds[k]);
					if (event.active && event.target != -1) {
						npcTag = (Tag)GameMain.tagTable_.elementAt(event.target);
						if (npcTag.text.equalsIgnoreCase(actorDef.characterName)) {
							actorDef.animating = true;
						}
					}
				}
			} else {
				actorDef.animating = true;
			}
		}
	}

	/**
	 * Uses the same three passes as refreshOptions, keyed by itemTable_ entries whose state marks
	 * the item held and whose id indexes actorTable_. Held items line up along the top edge from x
	 * 0, each starting where the previous one ends: widths 30 and 24 give x 0 and 30. Unheld items
	 * take no room.
	 */
	private void refreshItems() {
		TriggerState flag;
		Actor actorDef;
		Sprite inventorySprite;
		int slotX;
		int j;

		for (j = 0; j < itemSprites.length; ++j) {
			if (itemSprites[j] != null) {
				GameMain.stage_.removeWidget(itemSprites[j]);
			}
		}

		for (j = 0; j < itemSprites.length; ++j) {
			flag = (TriggerState)GameMain.itemTable_.elementAt(j);
			actorDef = (Actor)GameMain.actorTable_.elementAt(flag.id);

			if (!flag.state && itemSprites[j] != null) {
				GameMain.releaseSprite(actorDef.spriteId);
				itemSprites[j].dispose();
				itemSprites[j] = null;
			}
		}

		slotX = 0;

		for (j = 0; j < itemSprites.length; ++j) {
			flag = (TriggerState)GameMain.itemTable_.elementAt(j);
			actorDef = (Actor)GameMain.actorTable_.elementAt(flag.id);

			if (!flag.state) {
				continue;
			}

			if (itemSprites[j] == null) {
				inventorySprite = GameMain.createSprite(actorDef.spriteId);
				if (inventorySprite == null) {
					continue;
				}
				itemSprites[j] = new ImageWidget(inventorySprite);
			}

			itemSprites[j].setPosition(slotX, 0);
			slotX += itemSprites[j].width;
			GameMain.stage_.addWidget(itemSprites[j]);
		}
	}

	/**
	 * Fire and both softkeys reach this screen; all four arrows go to menuList.
	 */
	public final void onAttach() {
		GameMain.stage_.addWidget(frame);
		refreshOptions();
		refreshItems();

		GameMain.stage_.addWidget(menuList);
		GameMain.stage_.addWidget(hintButton);
		GameMain.stage_.addWidget(backButton);
		GameMain.stage_.addWidget(hintPanel);

		GameMain.stage_.fireTarget = this;
		GameMain.stage_.leftTarget = menuList;
		GameMain.stage_.rightTarget = menuList;
		GameMain.stage_.upTarget = menuList;
		GameMain.stage_.downTarget = menuList;
		GameMain.stage_.softkey1Target = this;
		GameMain.stage_.softkey2Target = this;
	}

	public final void update() {
		Actor actorDef;
		int alpha;
		int i;

		// In state 0 each shown actor with a frame sequence displays its current frame, then
		// advances only when animating, wrapping from the last index to 0.
		if (state == 0) {
			for (i = 0; i < optionSprites.length; ++i) {
				actorDef = (Actor)GameMain.actorTable_.elementAt(GameMain.currentSequence_.visibleIds[i]);
				if (actorDef.shown && actorDef.frameSequence != null) {
					if (optionSprites[i] == null) {
						continue;
					}

					optionSprites[i].setFrame(actorDef.frameSequence[actorDef.frameIndex]);
					if (actorDef.animating) {
						++actorDef.frameIndex;
						if (actorDef.frameIndex >= actorDef.frameSequence.length) {
							actorDef.frameIndex = 0;
						}
					}
				}
			}
		} else if (state == 2 && finishSprite != null) {
			// The finish image gains 10 alpha per update up to 100, so a fade from 0 takes ten
			// updates.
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

	public final void firePress() {
		EventScript selectedEvent;
		byte result;

		if (state == 0) {
			selectedEvent = (EventScript)menuList.getSelectedData();
			if (selectedEvent == null) {
				return;
			}

			// Every option of the current sequence is made inactive before the script runs.
			GameMain.currentSequence_.clearFlags();
			result = selectedEvent.execute();

			// Result -1 rebuilds from the updated tables; the arrow keys must be repointed because
			// fillMenu replaced the old list object.
			if (result == -1) {
				GameMain.stage_.removeWidget(menuList);
				refreshOptions();
				refreshItems();
				fillMenu();
				GameMain.stage_.addWidget(menuList);
				GameMain.stage_.reinsertWidget(hintButton);
				GameMain.stage_.reinsertWidget(backButton);

				GameMain.stage_.leftTarget = menuList;
				GameMain.stage_.rightTarget = menuList;
				GameMain.stage_.upTarget = menuList;
				GameMain.stage_.downTarget = menuList;
				return;
			}

			if (result == 15) {
				// With lastResult 0 the list, back button and items are removed, and the finish
				// image fades in with only softkey 1 live; any other lastResult posts events 39
				// and 27.
				if (EventScript.lastResult == 0) {
					GameMain.stage_.removeWidget(menuList);
					GameMain.stage_.removeWidget(backButton);
					refreshOptions();
					for (int i = 0; i < itemSprites.length; ++i) {
						if (itemSprites[i] != null) {
							GameMain.stage_.removeWidget(itemSprites[i]);
						}
					}

					finishSprite = new ImageWidget(GameMain.getSpriteImage(GameMain.gameOverImage));
					finishSprite.setPosition(
						GameMain.centerX_ - finishSprite.width / 2,
						GameMain.centerY_ - finishSprite.height / 2);
					finishSprite.setAlpha(0);
					GameMain.stage_.addWidget(finishSprite);
					GameMain.stage_.reinsertWidget(hintButton);

					GameMain.stage_.leftTarget = null;
					GameMain.stage_.rightTarget = null;
					GameMain.stage_.upTarget = null;
					GameMain.stage_.downTarget = null;
					GameMain.stage_.softkey1Target = this;
					GameMain.stage_.softkey2Target = null;

					state = 2;
					return;
				} else {
					GameMain.postEvent(new Event((short) 39));
					GameMain.postEvent(new Event((short) 27));
				}
			}
		} else if (state == 2) {
			GameMain.postEvent(new Event((short) 39));
			GameMain.postEvent(new Event((short) 22));
		}
	}

	public final void fireAction() {
		firePress();
	}

	/**
	 * In state 0 the list gives way to the visible hint panel, which takes fire, softkey 1 and
	 * up/down; in state 1 that is undone. State 2 ignores cancel.
	 */
	public final void fireCancel() {
		if (state == 0) {
			GameMain.stage_.removeWidget(menuList);
			GameMain.stage_.reinsertWidget(hintPanel);
			hintPanel.setVisible(true);
			GameMain.stage_.fireTarget = hintPanel;
			GameMain.stage_.softkey1Target = hintPanel;
			GameMain.stage_.upTarget = hintPanel;
			GameMain.stage_.downTarget = hintPanel;
			GameMain.stage_.leftTarget = null;
			GameMain.stage_.rightTarget = null;
			state = 1;
		} else if (state == 1) {
			hintPanel.setVisible(false);
			GameMain.stage_.addWidget(menuList);
			GameMain.stage_.fireTarget = this;
			GameMain.stage_.softkey1Target = this;
			GameMain.stage_.upTarget = menuList;
			GameMain.stage_.downTarget = menuList;
			GameMain.stage_.leftTarget = menuList;
			GameMain.stage_.rightTarget = menuList;
			state = 0;
		}
	}

	public final void dispose() {
		super.dispose();
	}
}
