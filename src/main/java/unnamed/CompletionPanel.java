/*
 * Draws a completion screen on top of the game view and scrolls a one-line hint across its bottom.
 * The screen shows a title, the day from game.stats[5], a weekday and time line, a percentage and
 * a bar, all built from stats[5] and stats[6]. The constructor places the panel, loads the frame
 * corner images and fills the hint through initMessage. onKey moves the scroll state (pauseTicks,
 * textScroll, lastTickTime) and trims message, and onPaint reads that state to place the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CompletionPanel extends Widget implements Screen {

    /**
     * Supplies the stats, the screen size, the time text and the scene that onPaint draws
     * underneath the panel.
     */
    private GameCanvas3 game;
    private int offsetX;
    private int offsetY;
    /**
     * The hint text, cut one character at a time from the front as it scrolls; dispose sets it to
     * null, and onPaint then skips it.
     */
    private StringBuffer message = null;
    /**
     * Extra x offset of the hint in pixels: it falls by 4 per tick and is reset to one character
     * width whenever it reaches 0.
     */
    private int textScroll = 0;
    /**
     * Ticks left before scrolling starts; each tick is at least 50 ms, so 20 ticks hold the text
     * for about a second.
     */
    private byte pauseTicks = 20;
    private long lastTickTime;

    public CompletionPanel(GameCanvas3 game, GameCanvas2 canvas, int width, int height) {
        this.game = game;
        setPosition(Dialog.boxX, Dialog.boxY);
        setSize(width, height);
        // Centres the dialog box on the screen; for example, a 240-wide screen and a 200-wide box
        // give offsetX = 20.
        offsetX = (game.screenWidth - Dialog.boxWidth) >> 1;
        offsetY = (game.screenHeight - Dialog.boxHeight) >> 1;
        // The corner images are fetched once here and then released together by releaseAll, so
        // nothing is kept for painting.
        ImageLoader.preload("kuang2", null, false, (byte) 0);
        ImageLoader.get("topleft", false).getImage();
        ImageLoader.get("topright", false).getImage();
        ImageLoader.get("bottomleft", false).getImage();
        ImageLoader.get("bottomright", false).getImage();
        ImageLoader.releaseAll();
        initMessage();
    }
    
    public final void onConfirm(Widget child) {}
    
    public final void onBack(Widget child) {}
    
    public final void onFire(Widget child) {}
    
    public final boolean onPointer(int x, int y) {
        return false;
    }

    public final void dispose() {
        message = null;
    }
    
    /**
     * Resets the hint and its scroll state. The text built in the shared textBuffer is discarded,
     * and each value is computed again in onPaint.
     */
    private void initMessage() {
        message = new StringBuffer("\u3010\u5b8c\u6210\u5ea6\u3011\u8bf4\u660e\uff1a\u5b8c\u6210\u5ea6\u662f\u6307\u6e38\u620f\u603b\u4f53\u5267\u60c5\u7684\u5b8c\u6210\u60c5\u51b5\uff0c\u6bcf\u6b21\u5b8c\u6210\u4e00\u4ef6\u4e8b\u6216\u505a\u51fa\u6bcf\u4e00\u4e2a\u51b3\u5b9a\u90fd\u4f1a\u5f71\u54cd\u5b8c\u6210\u5ea6\u3002");
        // Starting at two character widths places the first character one width to the right of
        // leftMargin, because onPaint subtracts one width.
        textScroll = GameCanvas2.textWidth("\u4e00\u4e8c");
        pauseTicks = 20;
        GameCanvas3.textBuffer.delete(0, GameCanvas3.textBuffer.length());
        GameCanvas3.textBuffer.append("\u7b2c      ");
        GameCanvas3.textBuffer.append(Integer.toString(game.stats[5]));
        GameCanvas3.textBuffer.append("      \u5929");
        GameCanvas3.textBuffer.toString();
        GameCanvas3.textBuffer.delete(0, GameCanvas3.textBuffer.length());
        GameCanvas3.textBuffer.append(GameCanvas3.weekdayName(game.stats[5]));
        GameCanvas3.textBuffer.append("    ");
        GameCanvas3.textBuffer.append(game.timeText(game.stats[6]));
        GameCanvas3.textBuffer.toString();
        // The fixed-point step gives the same integer percent as onPaint; for stats[5]=16 and
        // stats[6]=14 it is (14+15*28)*100=43400, <<10 then /840 gives 52906, and >>10 gives 51.
        int progress = (((game.stats[6] + (game.stats[5] - 1) * 28) * 100 << 10) / 840 >> 10);
        GameCanvas3.textBuffer.delete(0, GameCanvas3.textBuffer.length());
        GameCanvas3.textBuffer.append(Integer.toString(progress));
        GameCanvas3.textBuffer.append("/100");
        GameCanvas3.textBuffer.toString();
    }
    
    public final void onKey(int key) {
        // Once 7 or fewer characters remain, the text is rebuilt from the start, so the hint
        // loops.
        if(message.toString().length() <= 7) {
            message = null;
            initMessage();
        }
        // the hint text waits a few ticks, then scrolls left and drops one character per step
        if(System.currentTimeMillis() - lastTickTime > 50L) {
            lastTickTime = System.currentTimeMillis();
            if(pauseTicks > 0) { pauseTicks--; } else { textScroll -= 4; }
        }
        // Dropping the first character moves the text left by about one width, and resetting
        // textScroll to one width moves it back, so the scroll looks continuous.
        if(textScroll <= 0) {
            textScroll = GameCanvas2.textWidth("\u4e00");
            message.delete(0, 1);
        }
        if(isRepeatPress(key)) { }
    }

    public final void onPaint(Graphics graphics) {
        // The game scene is painted first so the panel sits on top of it.
        game.onPaint(graphics);
        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        drawWindowFrame(offsetX - margin, offsetY - margin, width + margin + margin, height + margin + margin, graphics);
        int y = Dialog.boxY;
        int leftMargin = Dialog.boxX + 12;
        // The title border is six characters wide and starts one character left of a centred
        // four-character span.
        drawBorder(Dialog.boxX + (width - GameCanvas2.textWidth("\u4e00\u4e8c\u4e09\u56db") >> 1) - GameCanvas2.textWidth("\u4e00"), y, GameCanvas2.textWidth("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d"), GameCanvas2.lineHeight + 3, graphics);
        GameCanvas2.drawText("\u6697\u604b\u65e5\u8bb0", Dialog.boxX + (width - GameCanvas2.textWidth("\u604b\u7231\u65e5\u8bb0") >> 1), y + 2, 14218494, 20537, Graphics.TOP | Graphics.LEFT, graphics);
        y += GameCanvas2.lineHeight + 10;
        drawBorder(Dialog.boxX + (width - GameCanvas2.textWidth("\u4e00" + game.stats[5] + "\u4e09") >> 1), y, GameCanvas2.textWidth("\u4e00" + game.stats[5] + "\u4e09"), GameCanvas2.lineHeight + 3, graphics);
        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        GameCanvas2.drawText("\u7b2c      " + game.stats[5] + "      \u5929", Dialog.boxX + (width >> 1), y + 2, 20537, 14218494, Graphics.TOP | Graphics.HCENTER, graphics);
        y += GameCanvas2.lineHeight + 8;
        GameCanvas2.drawText(GameCanvas3.weekdayName(game.stats[5]) + "    " + game.timeText(game.stats[6]), Dialog.boxX + (width >> 1), y + 2, 20537, 14218494, Graphics.TOP | Graphics.HCENTER, graphics);
        y += GameCanvas2.lineHeight + 8;
        String label = "\u5b8c\u6210\u5ea6 ";
        // Drawing the label in white at four one-pixel offsets and then in red at the centre gives
        // it an outline.
        graphics.setColor(16777215);
        graphics.drawString(label, leftMargin - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(label, leftMargin, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(label, leftMargin + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(label, leftMargin, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16711680);
        graphics.drawString(label, leftMargin, y, Graphics.TOP | Graphics.LEFT);
        // Same percent as in initMessage: stats[5]=16 and stats[6]=14 give 434*100000/840000 = 51.
        int percent = (game.stats[6] + (game.stats[5] - 1) * 28) * 1000 * 100 / 840000;
        GameCanvas2.drawText(percent + "/100", Dialog.boxX + width - 15 - GameCanvas2.textWidth(percent + "/100"), y, 7676727, 16777215, Graphics.TOP | Graphics.LEFT, graphics);
        y += GameCanvas2.lineHeight + 2;
        // The bar frame uses three shades on each edge for a bevel, and the fill sits inside it at
        // y+3 with a height of 4.
        int barWidth = width - 25;
        graphics.setColor(11043233);
        graphics.drawLine(leftMargin, y, leftMargin + barWidth, y);
        graphics.setColor(15059411);
        graphics.drawLine(leftMargin, y + 1, leftMargin + barWidth, y + 1);
        graphics.setColor(12360113);
        graphics.drawLine(leftMargin, y + 2, leftMargin + barWidth, y + 2);
        graphics.setColor(11043233);
        graphics.drawLine(leftMargin, y + 9, leftMargin + barWidth, y + 9);
        graphics.setColor(15059411);
        graphics.drawLine(leftMargin, y + 9 - 1, leftMargin + barWidth, y + 9 - 1);
        graphics.setColor(12360113);
        graphics.drawLine(leftMargin, y + 9 - 2, leftMargin + barWidth, y + 9 - 2);
        graphics.setColor(11043233);
        graphics.drawLine(leftMargin, y, leftMargin, y + 9);
        graphics.setColor(15059411);
        graphics.drawLine(leftMargin + 1, y + 1, leftMargin + 1, y + 9 - 2);
        graphics.setColor(12360113);
        graphics.drawLine(leftMargin + 2, y + 2, leftMargin + 2, y + 9 - 3);
        graphics.setColor(11043233);
        graphics.drawLine(leftMargin + barWidth, y, leftMargin + barWidth, y + 9);
        graphics.setColor(15059411);
        graphics.drawLine(leftMargin + barWidth - 1, y + 1, leftMargin + barWidth - 1, y + 9 - 2);
        graphics.setColor(12360113);
        graphics.drawLine(leftMargin + barWidth - 2, y + 2, leftMargin + barWidth - 2, y + 9 - 3);
        graphics.setColor(12360113);
        graphics.fillRect(leftMargin + 3, y + 3, barWidth - 5, 4);
        graphics.setColor(16711680);
        // The fill is (barWidth-5)*percent/100; for width 200, barWidth is 175 and the inner span
        // is 170, so 51 percent fills 86 pixels.
        graphics.fillRect(leftMargin + 3, y + 3, (barWidth - 5) * (percent * 1000) / 100000, 4);
        y += 14;
        // The clip holds the scrolling hint to one line band inside the panel.
        graphics.setClip(leftMargin, y, width - 20, GameCanvas2.lineHeight + 4);
        if(message != null) {
            // When textScroll equals one character width, the text starts exactly at leftMargin.
            GameCanvas2.drawText(message.toString(), leftMargin - GameCanvas2.textWidth("\u4e00") + textScroll, y, 20537, 14218494, Graphics.TOP | Graphics.LEFT, graphics);
        }
        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
    }
}
