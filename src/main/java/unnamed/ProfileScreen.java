/*
 * Shows the profile of one of three characters over the game scene, with arrows and touch boxes to
 * switch between them. The constructor caches three avatar images and starts a help text that each
 * onKey call scrolls sideways: after 20 ticks of waiting it moves 4 pixels per 50 ms, dropping the
 * leading character whenever a full character width has passed. onKey also steps the frame counter
 * that makes the arrows blink and moves choice between 0 and 2. onPaint reads the profile fields
 * from the Piece arrays and game.stats at index choice + 1, then draws the heart bar and the
 * scrolling text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileScreen extends Widget implements Screen {
	
	/**
	 * 恋爱对象信息页面
	 */

	private GameCanvas2 canvas;

	private GameCanvas3 game;

	private byte choice; // choice - 0~2 -> friend id - 1~3

	/**
	 * 女生头像，展示在对话框右侧
	 */
	private Image[] avatars = null;

	/**
	 * 对话框参数，x,y为窗口位置，默认居中
	 */
	private int panelX, panelY;

	/**
	 * 说明文字，逐字滚动显示
	 */
	private StringBuffer introText = null;
	/**
	 * 文字的横向偏移量，表示说明文字的展示进度
	 */
	private int textOffset = 0;
	
	/**
	 * 文字开始滚动前的等待计数
	 */
	private byte idleTicks = 20;
	
	/**
	 * 时间戳，记录上一次文字滚动更新时的系统时间
	 */
	private long lastTickTime;
	
	/**
	 * 帧计数器，用于箭头闪烁
	 */
	private byte frame;

	public ProfileScreen(GameCanvas3 aGame, GameCanvas2 aCanvas, int width, int height) {
		canvas = aCanvas;
		game = aGame;

		setSize(width, height);

		// The frame in onPaint is drawn around this point, while the text positions are taken from
		// Dialog.boxX and Dialog.boxY.
		panelX = (game.screenWidth - Dialog.boxWidth) >> 1;
		panelY = (game.screenHeight - Dialog.boxHeight) >> 1;

		avatars = new Image[4];

		// cache images
		ImageLoader.preload("touxiang", null, false, (byte) 0);
		// Avatar names are numbered 1 to 3 while the array is filled at 0 to 2; the fourth slot
		// stays null.
		for (int i = 1; i <= 3; ++i) {
			avatars[i - 1] = ImageLoader
					.get("touxiang_" + i, false)
					.getImage();
		}
		ImageLoader.preload("kuang2", null, false, (byte) 0);
		ImageLoader.get("topleft", false).getImage();
		ImageLoader.get("topright", false).getImage();
		ImageLoader.get("bottomleft", false).getImage();
		ImageLoader.get("bottomright", false).getImage();
		// The avatars array already holds its three Image references when releaseAll runs.
		ImageLoader.releaseAll();

		resetIntro();
	}

	public void onConfirm(Widget child) {
	}

	public void onBack(Widget child) {
	}

	public void onFire(Widget child) {
	}

	public boolean onPointer(int xLoc, int yLoc) {
		// Touch box around the "previous" arrow, in the row fontHeight + 10 to + 35 below Dialog.boxY.
		// It stores 4, the same code onKey uses to step back. The method always returns false.
		if (xLoc > Dialog.boxX + 3 && xLoc < Dialog.boxX + 23
				&& yLoc > Dialog.boxY + canvas.fontHeight
						+ 10
				&& yLoc < Dialog.boxY + canvas.fontHeight
						+ 35) {
			canvas.keyAction = 4;
			return false;
		}
		// The second touch box sits just right of the name border, where the next arrow is drawn,
		// and stores 8, the code onKey uses to step forward.
		if (xLoc > Dialog.boxX + 20 + canvas.textWidth("一二三四五")
				&& xLoc < Dialog.boxX + 40 + canvas.textWidth("一二三四五")
				&& yLoc > Dialog.boxY + canvas.fontHeight
						+ 10
				&& yLoc < Dialog.boxY + canvas.fontHeight
						+ 35) {
			canvas.keyAction = 8;
			return false;
		}

		return false;
	}

	public void dispose() {
		avatars = null;
		introText = null;
	}

	private void resetIntro() {
		introText = new StringBuffer(
				"【心跳度】说明：心跳度是指女生对你的感觉。心跳度越高，那女生对你就越有好感，直接影响游戏结局。");
		// The text starts two character widths right of its base position; with 12-pixel glyphs
		// that is 24 pixels, or 6 scroll ticks of 4 pixels each.
		textOffset = canvas.textWidth("一二");
		idleTicks = 20;
	}

	public void onKey(int key) {
		// frame cycles from 0 to 16, and onPaint shows the arrows only while it is below 8.
		if (++frame > 16) {
			frame = 0;
		}
		// Once the text is down to 7 characters or fewer it is rebuilt, and the scroll restarts
		// with the full idle wait.
		if (introText.toString().length() <= 7) {
			introText = null;
			resetIntro();
		}
		if (System.currentTimeMillis() - lastTickTime > 50) {
			lastTickTime = System.currentTimeMillis();
			if (idleTicks > 0) {
				--idleTicks;
			} else {
				textOffset -= 4;
			}
		}

		// When a full character has scrolled past, the first character is removed and the offset
		// jumps back by one character width, so the text keeps a steady position while the buffer
		// shrinks.
		if (textOffset <= 0) {
			textOffset = canvas.textWidth("一");
			introText.delete(0, 1);
		}

		if (key == 4) {
			// choice is kept within 0 to 2, matching the three avatars; the sleep slows repeated
			// steps.
			if (choice > 0) {
				--choice;
				GameCanvas3.sleep(100);
			}
		} else if (key == 8) {
			if (choice < 2) {
				++choice;
				GameCanvas3.sleep(100);
			}
		}
	}

	public void onPaint(Graphics g) {

		game.onPaint(g);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		drawWindowFrame(panelX - margin, panelY - margin, width + margin
				+ margin, height + margin + margin, g);

		int borderY = Dialog.boxY;
		int x = Dialog.boxX + 3 + 9;

		drawBorder(Dialog.boxX + ((width - canvas.textWidth("一二三四")) >> 1)
				- canvas.textWidth("一"), borderY,
				canvas.textWidth("一二三四五六"), canvas.fontHeight + 3, g);

		canvas.drawText("恋爱对象",
				Dialog.boxX + ((width - canvas.textWidth("恋爱对象")) >> 1), borderY + 2,
				0xd8f4fe, 0x5039, Graphics.TOP | Graphics.LEFT, g);

		// draw female profile

		borderY += canvas.fontHeight + 10;

		drawBorder(x + 8, borderY,
				canvas.textWidth("一二三四五"), canvas.fontHeight + 3, g);

		// The Piece arrays are read at choice + 1, so index 0 of each is never shown here.
		canvas.drawText(Piece.names[choice + 1], x + 8 + canvas.textWidth("一"), borderY + 2,
				0xd8f4fe, 0x5039, Graphics.TOP | Graphics.LEFT, g);

		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		if (avatars != null) {
			// The avatar hangs from the panel's right edge.
			g.drawImage(avatars[choice], Dialog.boxX
					+ width - 11, borderY + 2, Graphics.TOP | Graphics.RIGHT);

			if (frame < 8) {
				//draw arrow
				if (choice > 0) {
					// arrow - previous
					g.drawImage(canvas.images[4], Dialog.boxX + 3, borderY, Graphics.TOP | Graphics.LEFT);
				}

				if (choice < 2) {
					// arrow - next
					g.drawImage(canvas.images[5], x + 7 + canvas.textWidth("一二三四五"), borderY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		x -= 4;

		int y = borderY + canvas.fontHeight + 6;

		canvas.drawText(Piece.ages[choice + 1] + "岁", x + 0, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		canvas.drawText("高"+ Piece.heights[choice + 1] + "cm", x + canvas.textWidth(Piece.ages[choice + 1] + "岁 "), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		y += canvas.fontHeight + 2;
		canvas.drawText("重"+ Piece.weights[choice + 1] + "kg", x + 0, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		canvas.drawText("血型"+ Piece.bloodTypes[choice + 1], x + canvas.textWidth("重"+ Piece.weights[choice + 1] + "kg" + " "), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		y += canvas.fontHeight + 2;
		canvas.drawText(Piece.zodiacSigns[choice + 1], x, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		canvas.drawText(" 爱" + Piece.hobbies[choice + 1], x + canvas.textWidth(Piece.zodiacSigns[choice + 1]), y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		y += canvas.fontHeight + 2;

		// outlined label: white outline, red text
		g.setColor(0xffffff);
		g.drawString("心跳度 ", x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString("心跳度 ", x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("心跳度 ", x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString("心跳度 ", x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xff0000);
		g.drawString("心跳度 ", x, y, Graphics.TOP | Graphics.LEFT);

		// The value is right-aligned 15 pixels in from the panel's right edge.
		canvas.drawText(game.stats[choice + 1] + "/100", Dialog.boxX + width - 15
				- canvas.textWidth(game.stats[choice + 1] + "/100"), y, 0x752337, 0xffffff, Graphics.TOP | Graphics.LEFT, g);

		y += canvas.fontHeight + 2;

		// heart rate bar: three-tone frame, background and red fill
		int barWidth = width - 20;
		g.setColor(0xa881a1);
		g.drawLine(x, y, x + barWidth, y);
		g.setColor(0xe5c9d3);
		g.drawLine(x, y + 1, x + barWidth, y + 1);
		g.setColor(0xbc99b1);
		g.drawLine(x, y + 2, x + barWidth, y + 2);
		g.setColor(0xa881a1);
		g.drawLine(x, y + 9, x + barWidth, y + 9);
		g.setColor(0xe5c9d3);
		g.drawLine(x, y + 9 - 1, x + barWidth, y + 9 - 1);
		g.setColor(0xbc99b1);
		g.drawLine(x, y + 9 - 2, x + barWidth, y + 9 - 2);
		g.setColor(0xa881a1);
		g.drawLine(x, y, x, y + 9);
		g.setColor(0xe5c9d3);
		g.drawLine(x + 1, y + 1, x + 1, y + 9 - 2);
		g.setColor(0xbc99b1);
		g.drawLine(x + 2, y + 2, x + 2, y + 9 - 3);
		g.setColor(0xa881a1);
		g.drawLine(x + barWidth, y, x + barWidth, y + 9);
		g.setColor(0xe5c9d3);
		g.drawLine(x + barWidth - 1, y + 1, x + barWidth - 1, y + 9 - 2);
		g.setColor(0xbc99b1);
		g.drawLine(x + barWidth - 2, y + 2, x + barWidth - 2, y + 9 - 3);
		g.setColor(0xbc99b1);
		g.fillRect(x + 3, y + 3, barWidth - 5, 4);
		g.setColor(0xff0000);
		// The 1000 factors cancel, so the fill is (barWidth - 18) * stat / 100; a width of 200
		// gives barWidth 180, and a stat of 50 fills 162 * 50 / 100 = 81 pixels, starting 16
		// pixels in.
		g.fillRect(x + 16, y + 3, (barWidth - 18) * (game.stats[choice + 1] * 1000) / 100000, 4);

		// Drawn after the fill, so the icon sits on top of the bar's left end, 4 pixels above it.
		g.drawImage(canvas.images[3], x, y - 4, Graphics.TOP | Graphics.LEFT);

		y += 13;
		// Limits the scrolling text to a single row as wide as the bar area, hiding characters
		// that fall outside it.
		g.setClip(x, y, width - 20, canvas.fontHeight + 4);
		if (introText != null) {
			// The text is placed one character width left of x plus textOffset, so the leading
			// character slides in from the right as the offset falls.
			canvas.drawText(introText.toString(),
					x - canvas.textWidth("一") + textOffset, y, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
		}

		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

}
