/*
 * Runs the title menu: it shows a title image, opens a menu frame from the centre, and then shows
 * one of six entries at a time with arrows on both sides. attach must run first, because it sets
 * owner, graphics and the images, asks the music question once and sets state to 0. Each onTimer
 * call handles one key code, moves the animation counters and repaints. onPaint sets state to 2
 * once the frame is fully open, and from then on keys move or activate the selection. The settings
 * dialog reports back through onConfirm, onFire or onBack. onHide, onShow and onLeave pause and
 * resume music, and the paused flag keeps repeated calls harmless.
 */
package unnamed;

import efgame.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Screen, ComponentListener {

    private GameCanvas2 owner;
    /**
     * Labels shown by index; menuCodes holds the action code for each index.
     */
    private String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u8f7d\u5165\u6e38\u620f", "\u7cfb\u7edf\u8bbe\u5b9a", "\u6e38\u620f\u8bf4\u660e", "\u5173\u4e8e\u6211\u4eec", "\u9000\u51fa\u6e38\u620f"};
    private byte[] menuCodes;
    private int screenWidth;
    private int screenHeight;
    private Dialog subMenu;
    /**
     * Static, so the selection carries over to later instances of this screen.
     */
    private static int selectedIndex;
    private Graphics graphics;
    private Image titleImage;
    private Image dialogImage;
    /**
     * Width of the frame that is still hidden; it starts at the frame image width and shrinks to 0
     * while the frame opens.
     */
    private int closedWidth;
    private int slideSpeed = 2;
    private int menuCount;
    /**
     * 0 while the frame opens and keys are ignored; 2 once it is open and keys are handled.
     */
    private byte state;
    private ImageLoader piaoAnimation;
    private int scrollX;
    private int scrollY;
    private String infoText = "";
    private int frame;
    private long lastBlinkTime;
    public static String gameIntro = "\u6e38\u620f\u7b80\u4ecb\uff1a\n\u5168\u65b03D\u98ce\u683c\uff0c\u624b\u673a\u604b\u7231\u517b\u6210\u6e38\u620f\u9769\u547d\u9886\u519b\u4e4b\u4f5c\uff01\u4e3a\u4f60\u91cf\u8eab\u6253\u9020\u7684\u7231\u5fc3\u5927\u9910\uff01\u6821\u56ed\u751f\u6d3b\u7684\u5b8c\u7f8e\u5c55\u73b0\uff01\u4f60\u559c\u6b22\u7684\u5973\u5b69\u662f\u5426\u4e5f\u5bf9\u4f60\u503e\u5fc3\u5462\uff1f\u52a8\u6001\u6355\u6349\u4f53\u611f\u7cfb\u7edf\u7684\u5168\u9762\u5347\u7ea7\uff0c\u4ee5\u6700\u65b0\uff0c\u6700\u73b0\u5b9e\u7684\u6821\u56ed\u751f\u6d3b\u4e3a\u6838\u5fc3\u3002\n\u6e38\u620f\u64cd\u4f5c\uff1a\n\u4e0a\u3001\u4e0b\u952e\u6216\u6570\u5b572\u952e\u30018\u952e\u5206\u522b\u63a7\u5236\u4e0a\u3001\u4e0b\u9009\u62e9\u9879\u5355\u3002\n\u5de6\u3001\u53f3\u952e\u6216\u6570\u5b574\u952e\u30016\u952e\u5206\u522b\u63a7\u5236\u5de6\u3001\u53f3\u9009\u62e9\u9879\u5355\u3002\n\u786e\u5b9a\u952e\u6216\u6570\u5b575\u952e\u4e3a\u786e\u5b9a\u6309\u952e\u3002\n\u5de6\u529f\u80fd\u952e\u4e3a\u9009\u62e9\u786e\u8ba4\u952e\u3002\n\u53f3\u529f\u80fd\u952e\u547c\u51fa\u4e3b\u83dc\u5355\u3002\n\u81ea\u5b9a\u4e49\u89e6\u6478\u4f5c\u7528\uff1a\n\u81ea\u5b9a\u4e49\u89e6\u6478\u662f\u7528\u4e8e\u5728\u6e38\u620f\u65f6\uff0c\u56de\u7b54\u95ee\u9898\u65f6\u542f\u52a8\u81ea\u5b9a\u4e49\u89e6\u6478\u529f\u80fd\u5c31\u53ef\u4ee5\u5bf9\u67d0\u5973\u751f\u8fdb\u884c\u89e6\u6478\u884c\u4e3a\uff0c\u800c\u4f7f\u5973\u751f\u5bf9\u4f60\u7684\u5fc3\u8df3\u503c\u5927\u5927\u63d0\u9ad8\u3002\n\u901a\u5173\u6761\u4ef6 : \n\u6e38\u620f\u65f6\u95f4\u4e3a\u4e09\u5341\u5929\uff0c\u5f53\u65f6\u95f4\u5230\u8fbe\u4e09\u5341\u5929\u65f6\uff0c\u5bf9\u67d0\u5973\u751f\u7684\u5fc3\u8df3\u503c\u5927\u4e8e75\uff0c\u800c\u4e14\u5728\u7b2c\u4e09\u5341\u5929\u628a\u6307\u5b9a\u7684\u7269\u54c1\u9001\u7ed9\u6307\u5b9a\u5973\u751f\uff0c\u65b9\u53ef\u901a\u5173\u3002\n \n";
    private boolean paused;
    
    public final void attach(GameCanvas2 canvas) {
        owner = canvas;
        graphics = owner.getGraphics();
        screenWidth = GameCanvas2.getScreenWidth();
        screenHeight = GameCanvas2.getScreenHeight();
        // Screens 360 or more pixels tall enlarge the shared Dialog box size, which every later
        // dialog uses.
        if(screenHeight >= 360) {
            Dialog.boxWidth = 240;
            Dialog.boxHeight = 320;
        }
        owner.clear();
        try {
            ImageLoader.preload("fmccc", null, false, (byte) 0);
            dialogImage = ImageLoader.get("fmccc_0", false).getImage();
            closedWidth = dialogImage.getWidth();
            ImageLoader.preload("piao", null, false, (byte) 0);
            piaoAnimation = ImageLoader.get("piao_0", false);
            // Index 5 maps to code 6, the case that asks before setting GameMIDlet.exitRequested.
            menuCodes = new byte[]{0, 1, 2, 3, 4, 6};
            menuCount = menuCodes.length;
            // If any story flag is set, the selection starts on the second entry instead of the
            // first.
            if(GameCanvas3.saveHeader[1] != 0 || GameCanvas3.saveHeader[2] != 0 || GameCanvas3.saveHeader[3] != 0) {
                selectedIndex = 1;
            }
            titleImage = GameCanvas2.loadImage("/title.png");
            if(!GameCanvas3.musicReady) {
                if(MessageBox.show("\u662f\u5426\u8981\u6253\u5f00\u58f0\u97f3\uff1f", 3, (byte) 0, (byte) 1, (byte) 0, canvas, true, Dialog.boxWidth, Dialog.boxHeight)) {
                    GameCanvas3.setMusicState((byte) 1, false);
                } else {
                    GameCanvas3.setMusicState((byte) 0, false);
                }
            }
            GameCanvas3.musicReady = true;
            state = 0;
        } catch(Exception error) {
            error.printStackTrace();
        }
        if(GameCanvas3.isMusicOn()) { GameCanvas3.playMusicId((byte) 1, (byte) -1); }
        GameCanvas2.textWidth("\u4e00\u4e8c\u4e09\u56db");
    }

    public final void refresh() {
        owner.setSoftKeys((byte) 0, (byte) 1);
    }

    public final void onStop() {
        titleImage = null;
        piaoAnimation = null;
        ImageLoader.releaseAll();
        GameCanvas3.stopMusic((byte) 100);
        System.gc();
        try {
            Thread.sleep(20L);
        } catch(Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The menu wraps in both directions; for example, key 4 at index 0 gives -1, which becomes
     * menuCount-1 = 5.
     */
    public final void onTimer(int key) {
        if(state != 0) {
            if(state == 2) {
                if(key == 4) {
                    if(--selectedIndex < 0) {
                        selectedIndex = menuCount - 1;
                    }
                } else if(key == 8) {
                    if(++selectedIndex >= menuCount) {
                        selectedIndex = 0;
                    }
                } else if(key == 16 || key == 25) {
                    switch(menuCodes[selectedIndex]) {
                        case 0:
                            // A slot of -1 starts scene 4 without a chosen story slot.
                            GameCanvas3.currentSlot = -1;
                            owner.changeScene((byte) 4);
                            break;
                        case 1:
                            // The story list is offered only when at least one of saveHeader[1..3]
                            // is set. Without any, this starts like a new game.
                            byte[] progressFlags = new byte[]{GameCanvas3.saveHeader[1], GameCanvas3.saveHeader[2], GameCanvas3.saveHeader[3]};
                            String[] storyItems = null;
                            for(int i = 0; i < progressFlags.length; ++i) {
                                if(progressFlags[i] != 0) {
                                    storyItems = new String[]{GameCanvas3.saveNames[0], GameCanvas3.saveNames[1], GameCanvas3.saveNames[2]};
                                    break;
                                }
                            }
                            if(storyItems != null) {
                                Dialog storyDialog;
                                (storyDialog = new Dialog(screenWidth, storyItems.length + 1, "\u6545\u4e8b\u8fdb\u5ea6", storyItems, null, null, owner, this)).setPosition(Dialog.boxX, (screenHeight >> 1) - (storyDialog.getHeight() >> 1));
                                storyDialog.setSize(Dialog.boxWidth, storyDialog.getHeight());
                                storyDialog.setAnchor((byte) 0, (byte) 1);
                                byte choice;
                                // Choice 0..2 maps to saveHeader[1..3], and -1 means dismissed. A
                                // choice starts play only when its flag equals 1.
                                if((choice = Dialog.waitForChoice(false, storyDialog, owner)) != -1 && GameCanvas3.saveHeader[choice + 1] == 1) {
                                    GameCanvas3.currentSlot = choice;
                                    owner.changeScene((byte) 4);
                                }
                            } else {
                                GameCanvas3.currentSlot = -1;
                                owner.changeScene((byte) 4);
                            }
                            break;
                        case 2:
                            byte[] codes = new byte[]{0, 1};
                            // The labels show the current sound and speed settings, and codes 0
                            // and 1 tell onConfirm which one to toggle.
                            String[] options = new String[]{GameCanvas3.isMusicOn() ? "\u58f0\u97f3-\u5df2\u5f00" : "\u58f0\u97f3-\u5df2\u5173", GameCanvas3.isFastMove() ? "\u79fb\u52a8\u901f\u5ea6-\u5feb" : "\u79fb\u52a8\u901f\u5ea6-\u6162"};
                            subMenu = new Dialog(screenWidth, codes.length + 1, "\u7cfb\u7edf\u9009\u9879", options, null, codes, owner, this);
                            subMenu.setPosition(Dialog.boxX, (screenHeight >> 1) - (subMenu.getHeight() >> 1));
                            subMenu.setSize(Dialog.boxWidth, subMenu.getHeight());
                            // The pick comes back through onConfirm or onFire, which
                            // toggle the chosen option.
                            subMenu.setListener(this);
                            subMenu.setAnchor((byte) 0, (byte) 1);
                            owner.addWidget(subMenu);
                            break;
                        case 3:
                            owner.resetState();
                            owner.clear();
                            owner.showText(gameIntro, 60L);
                            owner.setSoftKeys((byte) 0, (byte) 1);
                            break;
                        case 4:
                            owner.resetState();
                            owner.clear();
                            owner.showText("\u300a3D\u6c42\u7231\u5927\u4f5c\u6218\u6bd5\u4e1a\u7bc7\u300b\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a010-00000000 \n\n\u6837\u4f8b\u7f51\u7edc \u73a9\u5bb6QQ\u4ea4\u6d41\u7fa4\uff1a10000001\u300110000002\u300110000003 \n", 60L);
                            owner.setSoftKeys((byte) 0, (byte) 1);
                            break;
                        case 6:
                            if(MessageBox.show("\u4f60\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f", 3, (byte) 0, (byte) 1, (byte) 0, owner, true, Dialog.boxWidth, Dialog.boxHeight)) {
                                GameMIDlet.exitRequested = true;
                            }
                    }
                }
                // In state 2 this runs on every tick, whether or not a key matched.
                owner.resetState();
            }
        }
        // Each counter wraps from -screenWidth back to screenWidth; frame runs 0 to 16, so the
        // arrows are drawn on 8 of every 17 ticks.
        --scrollX;
        if(scrollX <= -screenWidth) { scrollX = screenWidth; }
        --scrollY;
        if(scrollY <= -screenWidth) { scrollY = screenWidth; }
        if(++frame > 16) { frame = 0; }
        onPaint(graphics);
    }

    public final void onPaint(Graphics graphics) {
        // The screen size is read again on every paint, so the layout follows the canvas size.
        graphics = owner.getGraphics();
        GameCanvas2.screenWidth = owner.getWidth();
        GameCanvas2.screenHeight = owner.getHeight();
        screenWidth = GameCanvas2.screenWidth;
        screenHeight = GameCanvas2.screenHeight;
        graphics.setColor(16760245);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(titleImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if(infoText != null) { GameCanvas2.drawText(infoText, screenWidth >> 1, screenHeight - GameCanvas2.lineHeight - 2, 16777215, 0, Graphics.TOP | Graphics.HCENTER, graphics); }
        // the menu frame opens from the centre until its full width is shown
        if(closedWidth != 0) { closedWidth -= slideSpeed; }
        boolean sliding;
        if(closedWidth <= 0) {
            closedWidth = 0;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            sliding = false;
        } else {
            graphics.setClip((screenWidth >> 1) - ((dialogImage.getWidth() >> 1) - (closedWidth >> 1)), screenHeight - GameCanvas2.lineHeight - 65, dialogImage.getWidth() - closedWidth, dialogImage.getHeight());
            graphics.drawImage(dialogImage, screenWidth >> 1, screenHeight - GameCanvas2.lineHeight - 65, Graphics.TOP | Graphics.HCENTER);
            sliding = true;
        }
        // closedWidth stays 0 once the frame is open, so these lines run again on every later
        // paint.
        if(!sliding) {
            state = 2;
            owner.resetState();
            owner.setSoftKeys((byte) 0, (byte) 1);
        }
        if(state == 2) {
            graphics.drawImage(dialogImage, screenWidth >> 1, screenHeight - GameCanvas2.lineHeight - 65, Graphics.TOP | Graphics.HCENTER);
            String item = menuItems[selectedIndex];
            int centerX = screenWidth >> 1;
            int itemY = screenHeight - GameCanvas2.lineHeight - 45;
            graphics.setColor(0);
            // Four black copies at one-pixel offsets under a white copy outline the entry label.
            graphics.drawString(item, centerX - 1, itemY, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(item, centerX, itemY - 1, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(item, centerX + 1, itemY, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(item, centerX, itemY + 1, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(16777215);
            graphics.drawString(item, centerX, itemY, Graphics.TOP | Graphics.HCENTER);
            if(piaoAnimation != null) {
                piaoAnimation.draw(screenWidth >> 1, 150, graphics);
                // The animation moves to its next frame at most once every 200 ms, however often
                // the screen is painted.
                if(System.currentTimeMillis() - lastBlinkTime > 200L) {
                    lastBlinkTime = System.currentTimeMillis();
                    piaoAnimation.advance();
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if(frame < 8) {
                // The arrow images sit 16 pixels outside the left and right edges of the frame.
                graphics.drawImage(GameCanvas2.images[4], (screenWidth - dialogImage.getWidth() >> 1) - 16, screenHeight - GameCanvas2.lineHeight - 45, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(GameCanvas2.images[5], (screenWidth + dialogImage.getWidth() >> 1) + 16, screenHeight - GameCanvas2.lineHeight - 45, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
    
    /**
     * Toggles the option chosen in the settings dialog and updates its label in place. isFastMove
     * true sets speed 4, otherwise 8. The dialog is then dropped and its screen popped, and a
     * widget other than subMenu is ignored.
     */
    public final void onConfirm(Widget widget) {
        if(widget == subMenu) {
            if(subMenu.getSelectedCode() == 0) {
                if(GameCanvas3.isMusicOn()) {
                    GameCanvas3.setMusicState((byte) 0, false);
                    subMenu.setItem("\u58f0\u97f3-\u5df2\u5173", subMenu.getSelectedIndex());
                } else {
                    GameCanvas3.setMusicState((byte) 1, false);
                    subMenu.setItem("\u58f0\u97f3-\u5df2\u5f00", subMenu.getSelectedIndex());
                }
            } else if(subMenu.getSelectedCode() == 1) {
                if(GameCanvas3.isFastMove()) {
                    GameCanvas3.setMoveSpeed((byte) 4);
                    subMenu.setItem("\u79fb\u52a8\u901f\u5ea6-\u6162", subMenu.getSelectedIndex());
                } else {
                    GameCanvas3.setMoveSpeed((byte) 8);
                    subMenu.setItem("\u79fb\u52a8\u901f\u5ea6-\u5feb", subMenu.getSelectedIndex());
                }
            }
            subMenu = null;
            owner.popScreen();
            owner.resetState();
            owner.setSoftKeys((byte) 0, (byte) 1);
        }
    }
    
    /**
     * Closes the settings dialog without changing any option.
     */
    public final void onBack(Widget widget) {
        if(widget == subMenu) {
            subMenu = null;
            owner.popScreen();
            owner.resetState();
            owner.setSoftKeys((byte) 0, (byte) 1);
        }
    }
    
    public final void onFire(Widget widget) {
        onConfirm(widget);
    }
    
    /**
     * Turns touches into the key codes that onTimer checks, and only in state 2. With screenWidth
     * 240 and a frame 200 wide, x from 0 to 20 gives 4, x from 220 to 240 gives 8, and the frame
     * area or the bottom-left 30-pixel corner gives 16. All bounds are exclusive.
     */
    public final boolean onPointer(int x, int y) {
        if(state == 2) {
            // The shift binds after the subtraction, so the right bound is (screenWidth - frame
            // width) >> 1.
            if(x > (screenWidth - dialogImage.getWidth() >> 1) - 20 && x < screenWidth - dialogImage.getWidth() >> 1 && y > screenHeight - GameCanvas2.lineHeight - 55 && y < screenHeight - GameCanvas2.lineHeight - 15) {
                owner.keyAction = 4;
                return true;
            }
            if(x > screenWidth + dialogImage.getWidth() >> 1 && x < (screenWidth + dialogImage.getWidth() >> 1) + 20 && y > screenHeight - GameCanvas2.lineHeight - 55 && y < screenHeight - GameCanvas2.lineHeight - 15) {
                owner.keyAction = 8;
                return true;
            }
            if(x > (screenWidth >> 1) - (dialogImage.getWidth() >> 1) && x < (screenWidth >> 1) + (dialogImage.getWidth() >> 1) && y > screenHeight - GameCanvas2.lineHeight - 60 && y < screenHeight - GameCanvas2.lineHeight - 10 || x > 0 && x < 30 && y > screenHeight - 30) {
                owner.keyAction = 16;
                return true;
            }
        }
        return false;
    }

    public final void onShow() {
        // Does nothing unless onHide paused first; it gets the graphics again and marks the canvas
        // busy.
        if(!paused) { return; }
        graphics = owner.getGraphics();
        GameCanvas2.canvasBusy = true;
        paused = false;
    }

    public final void onHide() {
        // Music is paused only once however many times onHide runs, until onShow clears the flag.
        if(paused) { return; }
        Music.pause();
        paused = true;
    }

    public final void onLeave() {
        GameCanvas2.canvasBusy = false;
        // Music resumes only when bit 0 of saveHeader[0] is set.
        if((GameCanvas3.saveHeader[0] & 1) != 0) {
            Music.resume();
        }
    }
}
