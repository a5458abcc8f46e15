/*
 * Lets the player pick from a main menu and opens the chosen screen on top of it. showMainMenu
 * builds the Dialog once and pushes it onto canvas. This object is the listener for that menu and
 * for each sub-screen or ServiceDialog it creates, so their confirm and back events all return to
 * onConfirm and onBack. Those methods match the sender against the stored fields, pop the top
 * screen and usually drop the sender's reference. onPaint lets the game draw first and then draws
 * a frame around the centred panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2 extends Widget implements Screen {

	private GameCanvas2 canvas;

	private GameCanvas3 game;

	private Dialog menu;
	
	private ProfileScreen profileScreen;
	
	private IntroScreen introScreen;
	
	private CompletionPanel diaryScreen;

	private ServiceDialog dialog;

	/**
	 * Top-left corner that centres a Dialog-sized box on the game screen.
	 */
	private int panelX, panelY;

	public MainMenuScreen2(GameCanvas3 aGame, GameCanvas2 aCanvas) {
		canvas = aCanvas;
		game = aGame;

		setSize(Dialog.boxWidth, Dialog.boxHeight);

		// Shifting right by one halves the leftover space; a 240-wide screen and a 200-wide box
		// give 20.
		panelX = (game.screenWidth - Dialog.boxWidth) >> 1;
		panelY = (game.screenHeight - Dialog.boxHeight) >> 1;
	}

	final void showMainMenu() {

		// The menu is built only on the first call; later calls push the same instance again.
		if (menu == null) {
			String[] actionText = new String[] { "自我介绍", "求爱对象", "暗恋日记", "求爱服务",
					"求爱进度", "系统设定", "退出游戏" };
			// Codes returned by getSelectedCode, one per entry in actionText; code 5 is not in the
			// list, so the sixth entry yields 6 and the seventh yields 7.
			byte[] actionList = new byte[] { 0, 1, 2,
					3, 4, 6, 7 };

			menu = new Dialog(0, 0, Dialog.boxWidth,
					Dialog.boxHeight, null, actionText, actionList, canvas,
					null);

			menu.setListener(this);

			menu.setPosition(panelX, panelY);
			menu.setAnchor((byte) 0, (byte) 1);
			setDirty(true);
		}

		canvas.addWidget(menu);
	}

	private void showDialog(byte aMode) {
		dialog = new ServiceDialog(game, canvas, width, height,
				aMode);
		dialog.setListener(this);
		dialog.setAnchor((byte) 0, (byte) 1);
		canvas.getLayer().setRoot(canvas.getHost());
		canvas.addWidget(dialog);
	}

	public void onConfirm(Widget child) {
		// show event-specific panel
		if (child == menu) {
			switch (menu.getSelectedCode()) {
			case 0:
				introScreen = new IntroScreen(game, canvas, width, height);
				introScreen.setListener(this);
				introScreen.setAnchor((byte) 0, (byte) 1);

				canvas.addWidget(introScreen);
				break;
			case 1:
				// Only the profile entry clears the canvas stack before pushing its screen; the
				// intro and diary entries are pushed on top of the menu.
				canvas.clearStack();

				profileScreen = new ProfileScreen(game, canvas, width, height);
				profileScreen.setListener(this);
				profileScreen.setAnchor((byte) 0, (byte) 1);

				canvas.getLayer().setRoot(canvas.getHost());
				canvas.addWidget(profileScreen);
				break;
			case 2:
				diaryScreen = new CompletionPanel(game, canvas, width, height);
				diaryScreen.setListener(this);
				diaryScreen.setAnchor((byte) 0, (byte) 1);

				canvas.addWidget(diaryScreen);
				break;
			case 3:
				showDialog((byte) 0);
				break;
			case 4:
				showDialog((byte) 1);
				break;
			case 5:
				break;
			case 6:
				game.showSettingsMenu();
				break;
			case 7:
				game.handleCommand((byte) 7);
				// After passing command 7 to the game, the menu is closed through the same path as
				// a back press, which also calls game.onBack.
				onBack(menu);
				break;
			}
		}// if(child==menu) 

		else if (child == introScreen) {
			introScreen = null;
			canvas.popScreen();
		}// if(child==introScreen)
		
		else if(child==profileScreen) {
			profileScreen = null;
			canvas.popScreen();
		}// if(child==profileScreen)
		
		else if(child==diaryScreen) {
			diaryScreen=null;
			canvas.popScreen();
		}// if(child==diaryScreen)
		
		else if(child==dialog) {
			// Mode 0 is the dialog opened by menu code 3, and mode 1 the one opened by code 4.
			if (dialog.mode == 0) {
				if (dialog.selection == 0) {
					if (RandomUtil.reserve(32,1) == 1) {
						game.handleCommand((byte) 26);
	
						dialog.options = null;
						// Both option labels are rebuilt, each picking one of two texts from a
						// RandomUtil.reserve check.
						dialog.options = new String[] {
								RandomUtil.reserve(32, 1) == 1 ? "购买"
										+ "随时保存" : "随时保存功能",
								(RandomUtil.reserve(13, 4) != 0) ? "购买"
										+ "触摸功能" : "触摸功能"
										 };
	
					} else {
						game.confirm("游戏进度可随时保存，不怕漏掉任何机会。",
								(byte) 0, (byte) 1,
								true, true, false);
					}
				} else if (dialog.selection == 1) {
					if (RandomUtil.reserve(12, 1) == 1) {
						game.handleCommand((byte) 45);
	
						dialog.options = null;
						dialog.options = new String[] {
								RandomUtil.reserve(32, 1) == 1 ? "购买"
										+ "随时保存" : "随时保存功能",
								(RandomUtil.reserve(13, 4) != 0) ? "购买"
										+ "触摸功能" : "触摸功能" };
					} else {
						game.confirm("使用触摸功能可以使女主角心跳度大增。",
								(byte) 0, (byte) 1,
								true, true, false);
					}
				}
			} else {
			
				// Step 0 sends command 8 plus the selection and swaps the options for the three
				// save names; a later step pops the dialog and sends 11 plus the selection, so
				// selection 2 sends 10 and then 13.
				if (dialog.step == 0) {
					game.handleCommand((byte) (8 + dialog.selection));
	
					dialog.options = null;
					dialog.options = new String[] { GameCanvas3.saveNames[0],
							GameCanvas3.saveNames[1],
							GameCanvas3.saveNames[2] };
				} else {
					canvas.popScreen();
					game.handleCommand((byte) (11 + dialog.selection));
					
				}
			}
		}

	}// onConfirm(Widget child)

	public void onBack(Widget child) {
		if (child == menu) {
			canvas.popScreen();
			// Clears the static exit flag before handing control back to the game.
			GameCanvas3.exitRequested = false;

			game.onBack(this);
		} else if (child == profileScreen) {
			profileScreen=null;
			canvas.popScreen();
		}// if(child==profileScreen)
		else if (child == introScreen) {
			introScreen = null;
			canvas.popScreen();
		}// if(child==introScreen)
		else if (child == diaryScreen) {
			diaryScreen=null;
			canvas.popScreen();
		}// if(child==diaryScreen)
		else if(child==dialog) {
			// Back releases the dialog reference, while a confirm on the dialog leaves it set.
			dialog=null;
			canvas.popScreen();
		}// if(child==dialog)
	}// onBack(Widget child)

	/**
	 * Fire is handled exactly like the left soft key.
	 */
	public void onFire(Widget child) {
		onConfirm(child);
	}

	public void dispose() {
		menu = null;
		profileScreen = null;
		introScreen = null;
		diaryScreen = null;
		dialog = null;
	}

	public boolean onPointer(int xLoc, int yLoc) {
		return false;
	}

	public void onKey(int keyCode) {
	}

	public void onPaint(Graphics g) {
		// The game scene is painted first so the frame appears over it; the frame reaches margin
		// pixels beyond the panel on every side.
		game.onPaint(g);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		drawWindowFrame(panelX - margin, panelY - margin, width + margin
				+ margin, height + margin + margin, g);
	}
}
