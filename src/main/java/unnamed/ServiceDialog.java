package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 求爱服务 (mode 0: buy save-anytime / touch) and 求爱进度 (mode 1: step 0 save, step 1 load, on
 * the three slots). onKey only moves the selection and switches the step; the listener reads
 * mode, step and selection on fire or a soft key.
 */
public final class ServiceDialog extends Widget {

	private GameCanvas3 game;

	byte mode, selection, step;

	/**
	 * 列表文字；求爱进度时即存档名，每次绘制都重新取
	 */
	String[] options;

	private int panelX, panelY;

	public ServiceDialog(GameCanvas3 aGame, GameCanvas2 canvas, int width, int height, byte aMode) {
		game = aGame;
		mode = aMode;
		setSize(width, height);
		panelX = (game.screenWidth - Dialog.boxWidth) >> 1;
		panelY = (game.screenHeight - Dialog.boxHeight) >> 1;

		// same labels as MainMenuScreen2 rebuilds after a purchase
		options = mode == 0 ? new String[] {
				RandomUtil.reserve(32, 1) == 1 ? "购买随时保存" : "随时保存功能",
				RandomUtil.reserve(13, 4) != 0 ? "购买触摸功能" : "触摸功能" }
				: GameCanvas3.saveNames;
	}

	public final boolean onPointer(int xLoc, int yLoc) {
		return false;
	}

	public final void onKey(int key) {
		if (key == 1) {
			selection = (byte) ((selection + options.length - 1) % options.length);
		} else if (key == 2) {
			selection = (byte) ((selection + 1) % options.length);
		} else if (mode == 1 && (key == 4 || key == 8)) {
			// only two steps, so either arrow switches to the other one
			step = (byte) (1 - step);
			options = GameCanvas3.saveNames;
		}
	}

	public final void dispose() {
		options = null;
	}

	public final void onPaint(Graphics g) {
		game.onPaint(g);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		drawWindowFrame(panelX - margin, panelY - margin, width + margin
				+ margin, height + margin + margin, g);

		if (mode == 1) {
			// a save renames its slot
			options = GameCanvas3.saveNames;
		}
		String title = mode == 0 ? "求爱服务" : step == 0 ? "保存进度" : "载入进度";
		int y = Dialog.boxY;
		int borderX = Dialog.boxX + ((width - GameCanvas2.textWidth("一二三四")) >> 1)
				- GameCanvas2.textWidth("一");
		int borderWidth = GameCanvas2.textWidth("一二三四五六");

		drawBorder(borderX, y, borderWidth, GameCanvas2.fontHeight + 3, g);
		GameCanvas2.drawText(title, Dialog.boxX + ((width - GameCanvas2.textWidth(title)) >> 1),
				y + 2, 0xd8f4fe, 0x5039, Graphics.TOP | Graphics.LEFT, g);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		if (mode == 1) {
			// arrows just outside the title border
			g.drawImage(GameCanvas2.images[4], borderX - 2, y, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(GameCanvas2.images[5], borderX + borderWidth + 2, y, Graphics.TOP | Graphics.LEFT);
		}

		y += GameCanvas2.fontHeight + 10;
		for (int i = 0; i < options.length; ++i) {
			if (i == selection) {
				drawBorder(Dialog.boxX + 8, y, width - 16, GameCanvas2.fontHeight + 3, g);
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				GameCanvas2.drawText(options[i], Dialog.boxX + (width >> 1), y + 2,
						0xd8f4fe, 0x5039, Graphics.TOP | Graphics.HCENTER, g);
			} else {
				GameCanvas2.drawText(options[i], Dialog.boxX + (width >> 1), y + 2,
						0x5039, 0xd8f4fe, Graphics.TOP | Graphics.HCENTER, g);
			}
			y += GameCanvas2.fontHeight + 8;
		}

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}
}
