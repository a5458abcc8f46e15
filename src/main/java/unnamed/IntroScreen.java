/*
 * Paints the game scene, then a framed panel over it: a title label, the player's name in a
 * bordered box and three rows of profile fields, all read from index 0 of the Piece arrays. Every
 * input callback is empty, so the widget only paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 自我介绍: the player's own profile, index 0 of the Piece arrays, in ProfileScreen's frame and
 * style. The listener closes it with the right soft key.
 */
public final class IntroScreen extends Widget implements Screen {

	private GameCanvas3 game;

	/**
	 * 窗口框的位置，默认居中
	 */
	private int panelX, panelY;

	public IntroScreen(GameCanvas3 aGame, GameCanvas2 canvas, int width, int height) {
		game = aGame;
		setSize(width, height);
		// The frame's corner comes from the shared Dialog box size, while its extent comes from
		// the width and height given to setSize.
		panelX = (game.screenWidth - Dialog.boxWidth) >> 1;
		panelY = (game.screenHeight - Dialog.boxHeight) >> 1;
	}

	public final void onConfirm(Widget child) {
	}

	public final void onBack(Widget child) {
	}

	public final void onFire(Widget child) {
	}

	public final boolean onPointer(int xLoc, int yLoc) {
		return false;
	}

	public final void onKey(int key) {
	}

	public final void dispose() {
	}

	public final void onPaint(Graphics g) {
		// The scene is painted first so the panel covers it; the clip is then widened to the full
		// screen, since the scene's painting may leave a narrower one.
		game.onPaint(g);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		drawWindowFrame(panelX - margin, panelY - margin, width + margin
				+ margin, height + margin + margin, g);

		int borderY = Dialog.boxY;
		int x = Dialog.boxX + 3 + 9;

		// With equal-width characters the label spans six characters, starting one character left
		// of a centred four-character text, so the four-character title gets one character of
		// margin on each side.
		drawBorder(Dialog.boxX + ((width - GameCanvas2.textWidth("一二三四")) >> 1)
				- GameCanvas2.textWidth("一"), borderY,
				GameCanvas2.textWidth("一二三四五六"), GameCanvas2.fontHeight + 3, g);
		GameCanvas2.drawText("自我介绍",
				Dialog.boxX + ((width - GameCanvas2.textWidth("自我介绍")) >> 1), borderY + 2,
				0xd8f4fe, 0x5039, Graphics.TOP | Graphics.LEFT, g);

		borderY += GameCanvas2.fontHeight + 10;

		drawBorder(x + 8, borderY,
				GameCanvas2.textWidth("一二三四五"), GameCanvas2.fontHeight + 3, g);
		GameCanvas2.drawText(Piece.names[0], x + 8 + GameCanvas2.textWidth("一"), borderY + 2,
				0xd8f4fe, 0x5039, Graphics.TOP | Graphics.LEFT, g);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		// x was Dialog.boxX + 12, so the field rows start 8 pixels inside the box edge.
		x -= 4;
		int y = borderY + GameCanvas2.fontHeight + 6;

		// Each row pairs two fields; the second starts at the measured width of the first, whose
		// trailing space keeps them apart.
		String text = Piece.ages[0] + "岁 ";
		GameCanvas2.drawText(text, x, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		GameCanvas2.drawText("高" + Piece.heights[0] + "cm", x + GameCanvas2.textWidth(text), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		y += GameCanvas2.fontHeight + 2;
		text = "重" + Piece.weights[0] + "kg ";
		GameCanvas2.drawText(text, x, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		GameCanvas2.drawText("血型" + Piece.bloodTypes[0], x + GameCanvas2.textWidth(text), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		y += GameCanvas2.fontHeight + 2;
		GameCanvas2.drawText(Piece.zodiacSigns[0], x, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		GameCanvas2.drawText(" 爱" + Piece.hobbies[0], x + GameCanvas2.textWidth(Piece.zodiacSigns[0]), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}
}
