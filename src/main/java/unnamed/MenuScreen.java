package unnamed;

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

	public byte state = 0;

	public MenuScreen() {
		frame = new ColorBox(0, 0, GameMain.screenWidth, GameMain.screenHeight, 0x00000000, 0xffffffff);

		optionSprites = new ImageWidget[GameMain.currentSequence.actorIndices.length];
		itemSprites = new ImageWidget[GameMain.itemTable.size()];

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
		hintButton.setPosition(0, GameMain.screenHeight - hintButton.height);

		backButton = new Button(GameMain.createSprite(GameMain.softkeysSprite), 1);
		backButton.setPosition(
			GameMain.screenWidth - backButton.width,
			GameMain.screenHeight - backButton.height
		);

		hintButton.tapEvent = new Event((short) 7);
		backButton.tapEvent  = new Event((short) 8);
	}

	private void fillMenu() {
		EventScript nextEvent;
		int i;

		menuList = new ItemList(30, 222, 180, 52, 1);

		for (i = 0; i < GameMain.currentSequence.eventIndices.length; ++i) {
			nextEvent = (EventScript)GameMain.roomTable.elementAt(GameMain.currentSequence.eventIndices[i]);
			if (!nextEvent.active || nextEvent.kind == -1) {
				continue;
			}

			menuList.addItem(
				(String)GameMain.stringTable.elementAt(nextEvent.kind),
				nextEvent
			);
		}

		if (menuList.getItemCount() == 0) {
			menuList.addItem("NO CHOICE", null);
		}
	}

	private void refreshOptions() {
		Actor actorDef;
		Sprite sprite;
		Tag npcTag;
		EventScript event;
		int j, k;

		for (j = 0; j < optionSprites.length; ++j) {
			if (optionSprites[j] != null) {
				GameMain.stage.removeWidget(optionSprites[j]);
			}
		}

		for (j = 0; j < optionSprites.length; ++j) {
			actorDef = (Actor)GameMain.actorTable.elementAt(GameMain.currentSequence.actorIndices[j]);

			if (!actorDef.active && optionSprites[j] != null) {
				GameMain.releaseSprite(actorDef.spriteId);
				optionSprites[j].dispose();
				optionSprites[j] = null;
			}
		}

		for (j = 0; j < optionSprites.length; ++j) {
			actorDef = (Actor)GameMain.actorTable.elementAt(GameMain.currentSequence.actorIndices[j]);

			if (!actorDef.active) {
				continue;
			}

			if (optionSprites[j] == null) {
				sprite = GameMain.createSprite(actorDef.spriteId);
				if (sprite != null) {
					optionSprites[j] = new ImageWidget(sprite);
					optionSprites[j].setPosition(actorDef.x, actorDef.y);
					GameMain.stage.addWidget(optionSprites[j]);
				}
			} else  {
				GameMain.stage.addWidget(optionSprites[j]);
			}

			// a named character only animates while one of its events is active
			if (actorDef.characterName != null) {
				actorDef.animating = false;
				actorDef.frameIndex = 0;
				for (k = 0; k < GameMain.currentSequence.eventIndices.length; ++k) {
					event = (EventScript)GameMain.roomTable.elementAt(GameMain.currentSequence.eventIndices[k]);
					if (event.active && event.target != -1) {
						npcTag = (Tag)GameMain.characterTable.elementAt(event.target);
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

	private void refreshItems() {
		TriggerState flag;
		Actor actorDef;
		Sprite inventorySprite;
		int slotX;
		int j;

		for (j = 0; j < itemSprites.length; ++j) {
			if (itemSprites[j] != null) {
				GameMain.stage.removeWidget(itemSprites[j]);
			}
		}

		for (j = 0; j < itemSprites.length; ++j) {
			flag = (TriggerState)GameMain.itemTable.elementAt(j);
			actorDef = (Actor)GameMain.actorTable.elementAt(flag.id);

			if (!flag.state && itemSprites[j] != null) {
				GameMain.releaseSprite(actorDef.spriteId);
				itemSprites[j].dispose();
				itemSprites[j] = null;
			}
		}

		slotX = 0;

		for (j = 0; j < itemSprites.length; ++j) {
			flag = (TriggerState)GameMain.itemTable.elementAt(j);
			actorDef = (Actor)GameMain.actorTable.elementAt(flag.id);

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
			GameMain.stage.addWidget(itemSprites[j]);
		}
	}

	public final void onAttach() {
		GameMain.stage.addWidget(frame);
		refreshOptions();
		refreshItems();

		GameMain.stage.addWidget(menuList);
		GameMain.stage.addWidget(hintButton);
		GameMain.stage.addWidget(backButton);
		GameMain.stage.addWidget(hintPanel);

		GameMain.stage.lastTouched = this;
		GameMain.stage.dialogWidget = menuList;
		GameMain.stage.overlay = menuList;
		GameMain.stage.leftPanel = menuList;
		GameMain.stage.rightPanel = menuList;
		GameMain.stage.header    = this;
		GameMain.stage.footer    = this;
	}

	public final void update() {
		Actor actorDef;
		int alpha;
		int i;

		if (state == 0) {
			for (i = 0; i < optionSprites.length; ++i) {
				actorDef = (Actor)GameMain.actorTable.elementAt(GameMain.currentSequence.actorIndices[i]);
				if (actorDef.active && actorDef.frames != null) {
					if (optionSprites[i] == null) {
						continue;
					}

					optionSprites[i].setFrame(actorDef.frames[actorDef.frameIndex]);
					if (actorDef.animating) {
						++actorDef.frameIndex;
						if (actorDef.frameIndex >= actorDef.frames.length) {
							actorDef.frameIndex = 0;
						}
					}
				}
			}
		} else if (state == 2 && finishSprite != null) {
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

			GameMain.currentSequence.advance();
			result = selectedEvent.execute();

			if (result == -1) {
				GameMain.stage.removeWidget(menuList);
				refreshOptions();
				refreshItems();
				fillMenu();
				GameMain.stage.addWidget(menuList);
				GameMain.stage.reinsertWidget(hintButton);
				GameMain.stage.reinsertWidget(backButton);

				GameMain.stage.dialogWidget = menuList;
				GameMain.stage.overlay = menuList;
				GameMain.stage.leftPanel = menuList;
				GameMain.stage.rightPanel = menuList;
				return;
			}

			if (result == 15) {
				if (EventScript.lastResult == 0) {
					GameMain.stage.removeWidget(menuList);
					GameMain.stage.removeWidget(backButton);
					refreshOptions();
					for (int i = 0; i < itemSprites.length; ++i) {
						if (itemSprites[i] != null) {
							GameMain.stage.removeWidget(itemSprites[i]);
						}
					}

					finishSprite = new ImageWidget(GameMain.getSpriteImage(GameMain.gameoverImage));
					finishSprite.setPosition(
						GameMain.centerX - finishSprite.width / 2,
						GameMain.centerY - finishSprite.height / 2);
					finishSprite.setAlpha(0);
					GameMain.stage.addWidget(finishSprite);
					GameMain.stage.reinsertWidget(hintButton);

					GameMain.stage.dialogWidget = null;
					GameMain.stage.overlay = null;
					GameMain.stage.leftPanel = null;
					GameMain.stage.rightPanel = null;
					GameMain.stage.header    = this;
					GameMain.stage.footer    = null;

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

	public final void fireCancel() {
		if (state == 0) {
			GameMain.stage.removeWidget(menuList);
			GameMain.stage.reinsertWidget(hintPanel);
			hintPanel.setVisible(true);
			GameMain.stage.lastTouched = hintPanel;
			GameMain.stage.header = hintPanel;
			GameMain.stage.leftPanel = hintPanel;
			GameMain.stage.rightPanel = hintPanel;
			GameMain.stage.dialogWidget = null;
			GameMain.stage.overlay = null;
			state = 1;
		} else if (state == 1) {
			hintPanel.setVisible(false);
			GameMain.stage.addWidget(menuList);
			GameMain.stage.lastTouched = this;
			GameMain.stage.header = this;
			GameMain.stage.leftPanel = menuList;
			GameMain.stage.rightPanel = menuList;
			GameMain.stage.dialogWidget = menuList;
			GameMain.stage.overlay = menuList;
			state = 0;
		}
	}

	public final void dispose() {
		super.dispose();
	}
}
