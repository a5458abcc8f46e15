/*
 * Runs the in-game screen of a MIDP game. It holds the player's flags, stats and equipment, saves
 * them per slot and in a global header record, and runs the modal dialogs, speech popups, menus
 * and screen transitions. attach builds the first level through enterLevel; the canvas then calls
 * onTimer and onPaint on each tick, and menu commands reach handleCommand, which dispatches by
 * label index and recurses for submenus. Script helpers such as the flag and stat tests,
 * setupTouch, showOptionPicker, enterMap and showIntro read and write the same flags and stats
 * arrays that saveSlot and loadSlot write and read in a fixed order. Music state and move speed
 * live in the static saveHeader and are written to storage on every change.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas3 implements Screen, Runnable, ComponentListener {
   public static StringBuffer textBuffer;
   /**
    * Display strings indexed by command id: buildLabels and handleCommand use the same byte both
    * to pick a label and to dispatch, so an entry's position is its command.
    */
   private String[] labels;
   private GameCanvas2 canvas;
   private GameCanvas gameMap;
   private byte flagByte;
   int screenWidth;
   int screenHeight;
   private MessageLog messageLog;
   private MainMenuScreen2 mainMenu;
   private Graphics graphics;
   /**
    * Only slot 0, the player, is filled by enterLevel; onTimer later resets its position and
    * frame.
    */
   private Actor[] actors;
   /**
    * Equipment ids; only the first equipCount entries are read, saved or searched, and equipCount
    * must not exceed the four entries this array holds.
    */
   private byte[] equipIds;
   byte equipCount;
   /**
    * Script flags, saved byte for byte per slot. Index 120 is set to 1 when a message unlock
    * completes, and a nonzero index 0 makes showIntro play the closing transition first.
    */
   private byte[] flags;
   /**
    * Script counters saved as ints per slot: index 0 is the money used by adjustMoney and
    * checkStat, index 5 feeds weekdayName and index 6 the half-hour slot for timeText.
    */
   int[] stats;
   /**
    * -1 means no slot is loaded; otherwise it is the slot whose store saveSlot reopens or copies
    * and that a new instance restores in its constructor.
    */
   static byte currentSlot;
   static String[] saveNames;
   private String saveKey;
   static byte[] saveHeader;
   /**
    * setMusicState replays the remembered track only once this is true.
    */
   public static boolean musicReady;
   /**
    * lastMusicId, lastMusicLoop and lastMusicName keep the last requested track even while music
    * is off, so switching music on can restart it.
    */
   private static byte lastMusicId;
   private static byte lastMusicLoop;
   private static String lastMusicName;
   private boolean mapLoaded;
   private int counter;
   /**
    * Level built on the first attach; loadSlot overwrites it with the level stored in the slot.
    */
   private byte startLevel;
   /**
    * Level currently built: saveSlot stores it, onTimer rebuilds its map by number, and refresh
    * treats 100 specially.
    */
   private byte levelIndex;
   /**
    * True while messageLog has entries to paint; onPaint clears it once the log is empty.
    */
   private boolean showMessages;
   private Popup overlay;
   private long lastGcTime;
   private String hourText;
   private String minuteText;
   private String periodText;
   private long lastDrawGcTime;
   /**
    * Null until the alternate layout measures the current sprite; the default layout resets it so
    * the next use measures again.
    */
   public int[] cachedOffsets;
   private String[] loadingLines;
   /**
    * Starts at -1 so the first drawLoading call builds loadingLines; set to 0 afterwards.
    */
   private byte loadingState;
   private long loadingTime;
   /**
    * Frame counter shared by both transitions; drawTransition sizes the cells from it and each
    * transition loop resets it to 0 when it ends.
    */
   private static int animTick;
   /**
    * Step of the running transition loop, from 0 (start) to 3 (finished); each loop resets it to 0
    * on exit so the next transition starts from the beginning.
    */
   private int transitionState;
   private static Image tempImage;
   private static Image stretchedImage;
   private byte entryFrame;
   /**
    * Height of the last speech popup, used by onPaint to keep the portrait above it.
    */
   private int textHeight;
   private ImageLoader sprite;
   /**
    * spriteId and spriteVariant identify the portrait held in sprite, so showOptionPicker reloads
    * it only when either changes.
    */
   public byte spriteId;
   private byte spriteVariant;
   /**
    * Created by the first queueByte call with 124 as its first entry.
    */
   private Vector pendingBytes;
   /**
    * 0 makes onPaint draw the world; 2, set by setPaintState(false), leaves only the message log
    * drawn.
    */
   private byte paintState;
   byte modeFlag;
   public static boolean waitingForResume;
   public static boolean exitRequested;
   /**
    * True only while setupTouch shows its choice dialog, switching onPaint to the centred sprite
    * layout.
    */
   private boolean useAltLayout;
   /**
    * Makes onHide and onShow act once per hide and show pair.
    */
   private boolean suspended;

   static {
      // Measures a glyph once when the class loads, before any instance draws text.
      GameCanvas2.textWidth("一");
      textBuffer = new StringBuffer();
      currentSlot = -1;
      // Display names of the three slots; saveSlot replaces an entry with a time stamp and
      // readSave restores them from storage.
      saveNames = new String[]{"无", "无", "无"};
      // Layout: bit 0 of byte 0 is the music switch, bytes 1 to 3 are set to 1 once save slots 0
      // to 2 hold data, byte 4 is the move speed (8 fast, 4 slow), and byte 5 is
      // cleared when no slot is loaded. The array is fixed at 6 bytes, so readSave throws on a
      // stored header longer than that.
      saveHeader = new byte[]{17, 0, 0, 0, 4, 0};
      musicReady = false;
      lastMusicLoop = -1;
      tempImage = null;
      stretchedImage = null;
      waitingForResume = false;
      exitRequested = false;
   }

   public GameCanvas3() {
      super();
      this.labels = new String[]{"人物", "物品", "技能", "系统", "保存", "加载", "选项", "退出", "", "", "", "", "", "", "声音-已开", "声音-已关", "移动速度-慢", "移动速度-快", "帮助", "", "", "", "使用", "丢弃", "装备", "购买", "攻", "商", "物", "状态", "防", "逃", "", "", "", "", "开通永久双倍经验", "开通永久三倍经验", "购买20000G游戏币", "购买避怪戒指", "取消人物等级限制", "物品掉落概率翻倍", "购买速度之靴", "角色连升3级", "战斗胜利", "开通无限心剑技能"};
      this.gameMap = null;
      this.flagByte = 0;
      this.messageLog = null;
      this.graphics = null;
      this.equipCount = 1;
      this.flags = new byte[128];
      this.stats = new int[128];
      this.saveKey = "findlove2";
      this.counter = 0;
      this.startLevel = 1;
      this.loadingState = -1;
      this.textHeight = 0;
      this.sprite = null;
      this.spriteId = 0;
      this.spriteVariant = 0;
      this.pendingBytes = null;
      this.paintState = 0;
      this.modeFlag = 0;
      this.useAltLayout = false;
      this.equipIds = new byte[4];

      // Entry 0 stays 0 and entries 1 to 3 hold -127, so with equipCount 1 a new game has a single
      // equipment id of 0.
      for(int i = 1; i < 4; ++i) {
         this.equipIds[i] = -127;
      }

      // A slot chosen before this instance was built is restored here; with no slot chosen, byte 5
      // of the header is cleared.
      if (currentSlot != -1) {
         this.loadSlot(currentSlot);
      } else {
         saveHeader[5] = 0;
      }

   }

   public static void readSave(DataInputStream input) {
      try {
         // Version byte 4 marks the layout writeSave produces; any other first byte makes the
         // stored record be rewritten from the in-memory header and names.
         if (input.readByte() == 4) {
            // The stored length decides how many header bytes are read; a shorter stored header
            // leaves the remaining bytes at their defaults.
            byte headerLength = input.readByte();

            for(int i = 0; i < headerLength; ++i) {
               saveHeader[i] = input.readByte();
            }

            // A new array, so the static defaults are replaced by the three stored names in slot
            // order.
            saveNames = new String[3];

            for(int i = 0; i < saveNames.length; ++i) {
               saveNames[i] = input.readUTF();
            }
         } else {
            writeSave();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes the same layout readSave expects, so the two must change together. It writes record 1
    * of whatever Storage has open; setMusicState, setMoveSpeed and saveSlot open "EFglobal_004"
    * first and close it afterwards.
    */
   private static void writeSave() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(bytes)).writeByte(4);
         output.writeByte(saveHeader.length);

         int i;
         for(i = 0; i < saveHeader.length; ++i) {
            output.writeByte(saveHeader[i]);
         }

         for(i = 0; i < saveNames.length; ++i) {
            output.writeUTF(saveNames[i]);
         }

         // Replaces record 1 with the whole header and all three names every time, so callers need
         // not track what changed.
         Storage.writeBytes(bytes.toByteArray(), 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static boolean isMusicOn() {
      // Only bit 0 counts; the default first byte 17 is odd, so music starts switched on.
      return (saveHeader[0] & 1) != 0;
   }

   public static boolean isFastMove() {
      // Any value other than 8, including the default 4, reads as slow.
      return saveHeader[4] == 8;
   }

   public static void setMusicState(byte state, boolean byName) {
      // The whole byte is replaced, so storing 0 or 1 also clears any other bits kept with the
      // switch.
      saveHeader[0] = state;
      // The switch is written to storage before it is acted on.
      Storage.openRecord("EFglobal_004", 1, null);
      writeSave();
      Storage.close();
      // With music on and the player ready, the remembered track restarts: byName picks the name
      // kept by playMusicName, otherwise the id kept by playMusicId. In every other case playback
      // stops.
      if ((saveHeader[0] & 1) != 0 && musicReady) {
         if (byName) {
            playMusicName(lastMusicName, lastMusicLoop);
         } else {
            playMusicId(lastMusicId, lastMusicLoop);
         }
      } else {
         Music.stop();
      }

   }

   public static void setMoveSpeed(byte speed) {
      saveHeader[4] = speed;
      Storage.openRecord("EFglobal_004", 1, null);
      writeSave();
      Storage.close();
   }

   public static void playMusicId(byte musicId, byte loop) {
      // The request is remembered even while music is off, so switching music on later can replay
      // it; id 3, for example, plays "/3.mid".
      lastMusicId = musicId;
      lastMusicLoop = loop;
      if ((saveHeader[0] & 1) != 0) {
         Music.play("/" + musicId + ".mid", loop);
      }

   }

   private static void playMusicName(String name, byte loop) {
      lastMusicName = name;
      lastMusicLoop = loop;
      if ((saveHeader[0] & 1) != 0) {
         Music.play(name, loop);
      }

   }

   public static void stopMusic(byte musicId) {
      // Stops whatever is playing; musicId is not consulted.
      Music.stop();
   }

   private void loadSlot(int slot) {
      try {
         // Each slot has its own store, named from the save key plus "_slot" and the slot number,
         // so slot 2 ends in "_slot2".
         Storage.openRecord(this.saveKey + "_" + "slot" + slot, 5, null);
         DataInputStream input;
         // A leading 1 marks a written slot; the fields after it are read in exactly the order
         // saveSlot writes them.
         if ((input = Storage.openInput(1)).readByte() == 1) {
            this.startLevel = input.readByte();

            for(int i = 0; i < this.flags.length; ++i) {
               this.flags[i] = input.readByte();
            }

            for(int i = 0; i < 128; ++i) {
               this.stats[i] = input.readInt();
            }

            this.equipCount = input.readByte();

            // equipCount comes from the record, so it has to fit the four entries of equipIds.
            for(int i = 0; i < this.equipCount; ++i) {
               this.equipIds[i] = input.readByte();
            }
         } else {
            // A record without the marker means no slot is loaded.
            currentSlot = -1;
         }

         Storage.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void saveSlot(int slot) {
      // confirm returns 0 on acceptance, so the save goes ahead when the slot is empty or the
      // player accepts overwriting it; any other answer returns without writing.
      if (saveHeader[slot + 1] != 1 || this.confirm("你确定要覆盖原来的记录吗?", (byte)0, (byte)1, true, true, true) != 1) {
         try {
            // Picks the store to write: a new one when nothing is loaded, the loaded slot's store
            // copied to the target name when saving to another slot, or the same store reopened.
            if (currentSlot == -1) {
               Storage.createRecord(this.saveKey + "_" + "slot" + slot, 5);
            } else if (currentSlot != slot) {
               Storage.copyRecord(this.saveKey + "_" + "slot" + currentSlot, this.saveKey + "_" + "slot" + slot);
            } else {
               Storage.openRecord(this.saveKey + "_" + "slot" + slot, 5, null);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(bytes)).writeByte(1);
            output.writeByte(this.levelIndex);

            int i;
            for(i = 0; i < this.flags.length; ++i) {
               output.writeByte(this.flags[i]);
            }

            for(i = 0; i < 128; ++i) {
               output.writeInt(this.stats[i]);
            }

            output.writeByte(this.equipCount);

            for(i = 0; i < this.equipCount; ++i) {
               output.writeByte(this.equipIds[i]);
            }

            Storage.writeBytes(bytes.toByteArray(), 1);
            Storage.close();
            // The slot is marked used before the header is written, so the global record lists it
            // as filled.
            saveHeader[slot + 1] = 1;
            Storage.openRecord("EFglobal_004", 1, null);
            Calendar calendar;
            // MONTH counts from 0, hence the +1. Nothing is zero-padded, so hour 9, minute 5,
            // second 7 gives "9:5:7 " followed by year-month-day.
            String year = String.valueOf((calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR));
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            String second = String.valueOf(calendar.get(Calendar.SECOND));
            String stamp = hour + ":" + minute + ":" + second + " ";
            if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
               stamp = stamp + year + "-" + month + "-" + day;
            } else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9) {
               stamp = stamp + year + "-" + month + "-" + day;
            } else if (calendar.get(Calendar.MONTH) + 1 <= 9 && calendar.get(Calendar.DAY_OF_MONTH) > 9) {
               stamp = stamp + year + "-" + month + "-" + day;
            } else if (calendar.get(Calendar.MONTH) + 1 > 9 && calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
               stamp = stamp + year + "-" + month + "-" + day;
            }

            // The stamp becomes the slot's name in the save and load lists.
            saveNames[slot] = stamp;
            writeSave();
            Storage.close();
            this.confirm("记录已经保存!", (byte)0, (byte)-1, true, true, true);
            // Later saves to another slot copy from this one.
            currentSlot = (byte)slot;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void attach(GameCanvas2 canvas) {
      this.canvas = canvas;
      this.graphics = canvas.getGraphics();
      this.screenWidth = GameCanvas2.getScreenWidth();
      this.screenHeight = GameCanvas2.getScreenHeight();
      // Only the first attach builds a level, from startLevel, which a slot restored in the
      // constructor may have set; later attaches keep the current world.
      if (this.gameMap == null) {
         this.enterLevel(this.startLevel, false);
      }

      canvas.resetState();
      canvas.setSoftKeys((byte)-1, (byte)-1);
   }

   private String[] buildLabels(byte[] ids) {
      String[] result = new String[ids.length];

      for(int i = 0; i < result.length; ++i) {
         // Each id indexes labels directly, so ids must lie within its 46 entries; ids {4, 5} give
         // the save and load labels.
         result[i] = this.labels[ids[i]];
      }

      return result;
   }

   /**
    * Order matters. Map data loads before the GameCanvas is built. Memory is freed and given a
    * pause before pieces are created. Piece.init runs before the player actor is registered.
    * Only actors[0] is created.
    */
   private void enterLevel(byte level, boolean reload) {
      Music.stop();
      this.levelIndex = level;
      // The map is named by the level's decimal number: level 3 loads "/map/s3.dat" and builds map
      // "3".
      String mapName = new StringBuffer().append(level).append("").toString();
      this.mapLoaded = true;
      this.canvas.resetState();
      MapManager.loadMap("/map/s" + level + ".dat", this);
      this.gameMap = new GameCanvas(mapName, this);
      System.gc();
      sleep(50L);
      Piece.init(this.gameMap);
      // Actors from an earlier level are dropped here; the new player actor starts with no
      // portrait.
      this.actors = new Actor[4];
      this.actors[0] = new Actor((byte)0, "韩凯", (byte)0);
      this.actors[0].portrait = null;
      Piece.register(this.actors[0]);
      // Phase 0 is set last, after the player is registered.
      MapManager.setMapPhase((byte)0);
      this.canvas.setSoftKeys((byte)-1, (byte)-1);
   }

   private void closeMainMenu() {
      this.canvas.popScreen();
      this.mainMenu = null;
   }

   private synchronized void showCompletion(String text) {
      // The speaker portrait is dropped so onPaint draws none behind the completion text.
      this.sprite = null;
      this.spriteId = 0;
      this.spriteVariant = 0;
      Popup popup;
      (popup = new Popup(this.canvas)).setListener(this);
      popup.setText(text, 2, 10);
      // On screens taller than 360 the popup is raised by half the height minus 240, so a 640 high
      // screen lifts it 80 pixels off the bottom.
      if (this.screenHeight > 360) {
         popup.setPosition(0, this.screenHeight - popup.getHeight() - ((this.screenHeight >> 1) - 240));
      } else {
         popup.setPosition(0, this.screenHeight - popup.getHeight());
      }

      popup.sticky = true;
      this.canvas.addWidget(popup);
      boolean running = true;

      // Modal loop: each pass advances the pieces, repaints, reads one key and flushes, about
      // every 20 ms, until key 16 arrives with the popup confirmed.
      while(running) {
         Piece.update();
         this.onPaint(this.graphics);
         int key;
         if ((key = this.canvas.getKey()) == 16 && popup.isConfirmed()) {
            this.canvas.popScreen();
            running = false;
         } else {
            // Key 64 abandons the text and clears the screen stack; exitRequested makes the next
            // onTimer open the main menu, and closeMainMenu is skipped.
            if (key == 64) {
               this.canvas.popScreen();
               this.canvas.clearStack();
               exitRequested = true;
               return;
            }

            popup.onKey(key);
         }

         this.canvas.flush();
         sleep(20L);
      }

      // The normal exit also pops the screen below the popup and forgets the main menu.
      this.closeMainMenu();
   }

   final void handleCommand(byte command) {
      // Cases are label indexes: a menu entry's id is both its label and its command, and each
      // submenu feeds the player's choice back into this method.
      switch (command) {
         case -3:
            this.showBonusMenu();
            return;
         case 0:
            return;
         case 1:
            return;
         case 2:
            return;
         case 3:
            // System submenu: save, load, options and exit.
            this.showMenuBytes(new byte[]{4, 5, 6, 7}, this.labels[3]);
            return;
         case 4: {
            // Save list showing the three slot names, with ids 8 to 10 standing for slots 0 to 2.
            String[] names = new String[]{saveNames[0], saveNames[1], saveNames[2]};
            byte[] ids = new byte[]{8, 9, 10};
            Dialog dialog;
            (dialog = new Dialog(Dialog.boxWidth, names.length + 1, this.labels[4], names, null, ids, this.canvas, this)).show((byte)0, (byte)1);
            // The choice is dispatched recursively; an id without a case falls to the default and
            // does nothing.
            this.handleCommand(Dialog.waitForChoice(true, dialog, this.canvas));
            return;
         }
         case 5: {
            // Load list with ids 11 to 13 standing for slots 0 to 2.
            String[] names = new String[]{saveNames[0], saveNames[1], saveNames[2]};
            byte[] ids = new byte[]{11, 12, 13};
            Dialog dialog;
            (dialog = new Dialog(Dialog.boxWidth, names.length + 1, this.labels[5], names, null, ids, this.canvas, this)).show((byte)0, (byte)1);
            this.handleCommand(Dialog.waitForChoice(true, dialog, this.canvas));
            return;
         }
         case 6:
            this.showSettingsMenu();
            return;
         case 7:
            // On acceptance two screens are popped, the close transition runs and resumeGame hides
            // the world and switches scene.
            if (this.confirm("你确定要退出游戏吗？", (byte)0, (byte)1, true, true, true) == 0) {
               this.canvas.popScreen();
               this.canvas.popScreen();
               this.playCloseTransition(this.graphics);
               this.resumeGame();
               return;
            }
            break;
         case 8:
         case 9:
         case 10: {
            // saving is unlocked by paid messages first
            Messenger messenger;
            // RandomUtil.reserve(32, total) yields how many messages are still needed; its
            // difference from total is how many were already sent.
            byte total = (messenger = new Messenger(1, this.canvas)).count;
            int remaining = RandomUtil.reserve(32, total);
            int sent = total - remaining;
            int needed = remaining;
            // With nothing remaining the save runs at once; otherwise declining the first prompt,
            // or any later one, returns without saving.
            if (remaining > 0) {
               if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + sent + "条信息，还需发送" + needed + "条，" + messenger.suffix + "是否继续？", (byte)3, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                  return;
               }

               int done = 0;
               while(done < needed) {
                  // nextItem returning 0 counts one sent message; any other result asks whether to
                  // retry, and acceptance loops again without counting.
                  if (messenger.nextItem() == 0) {
                     // Example: total 3 and remaining 2 give sent 1 and needed 2. The first
                     // success commits 2 and reports 2 sent and 1 to go; the second commits 3,
                     // shows completion and ends the loop.
                     if (++done == needed) {
                        this.confirm("发送成功，游戏进度可以随时保存！", (byte)0, (byte)1, true, true, false);
                        RandomUtil.commit(32, sent + needed);
                        continue;
                     }

                     // The running total sent + done is committed after every success, before the
                     // player is asked whether to continue.
                     RandomUtil.commit(32, sent + done);
                     if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + (sent + done) + "条信息，还需发送" + (needed - done) + "条，" + messenger.suffix + "是否继续？", (byte)0, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                        return;
                     }
                     continue;
                  }

                  if (this.confirm(messenger.item, (byte)0, (byte)1, true, true, false) != 0) {
                     return;
                  }
               }
            }

            // Command 8 saves slot 0, 9 slot 1 and 10 slot 2.
            this.saveSlot(command - 8);
            return;
         }
         case 11:
         case 12:
         case 13: {
            byte slot = (byte)(command - 11);
            // Only a slot marked in the header can be loaded; an empty slot falls through and
            // nothing happens.
            if (saveHeader[slot + 1] == 1) {
               this.canvas.popScreen();
               this.canvas.popScreen();
               // The world is torn down before loading: actors are dropped, resetWorld frees map
               // and images, and stats are zeroed so nothing from the running game carries over.
               this.playCloseTransition(this.graphics);
               this.actors = null;
               this.resetWorld();

               for(int i = 0; i < 128; ++i) {
                  this.stats[i] = 0;
               }

               // currentSlot is set before loading so later saves know which store they came from;
               // enterLevel then builds the saved level.
               currentSlot = slot;
               this.loadSlot(slot);
               this.enterLevel(this.startLevel, false);
               this.canvas.setSoftKeys((byte)-1, (byte)-1);
               return;
            }
            break;
         }
         case 14:
            // Entry 14 is offered while music is on, so choosing it turns music off, and 15 turns
            // it on; both replay by id.
            setMusicState((byte)0, false);
            return;
         case 15:
            setMusicState((byte)1, false);
            return;
         case 16:
            // 8 is the value isFastMove reads as fast; command 17 stores the slow value 4.
            setMoveSpeed((byte)8);
            return;
         case 17:
            setMoveSpeed((byte)4);
            return;
         case 18:
            // Help leaves both menu screens and the stack, then shows the game intro through
            // showText with 60 ms.
            this.canvas.popScreen();
            this.canvas.popScreen();
            this.canvas.clearStack();
            this.canvas.showText(MainMenuScreen.gameIntro, 60L);
            return;
         case 26: {
            Messenger messenger;
            // Same message loop as for saving, on counter 32, but nothing further runs once it
            // completes.
            byte total = (messenger = new Messenger(1, this.canvas)).count;
            int remaining = RandomUtil.reserve(32, total);
            int sent = total - remaining;
            int needed = remaining;
            if (remaining > 0) {
               if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + sent + "条信息，还需发送" + needed + "条，" + messenger.suffix + "是否继续？", (byte)3, (byte)1, false, this.screenWidth, this.screenHeight) == 0) {
                  int done = 0;
                  while(done < needed) {
                     if (messenger.nextItem() == 0) {
                        if (++done == needed) {
                           this.confirm("发送成功，游戏进度可以随时保存！", (byte)0, (byte)1, true, true, false);
                           RandomUtil.commit(32, sent + needed);
                           continue;
                        }

                        RandomUtil.commit(32, sent + done);
                        if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + (sent + done) + "条信息，还需发送" + (needed - done) + "条，" + messenger.suffix + "是否继续？", (byte)0, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                           return;
                        }
                        continue;
                     }

                     if (this.confirm(messenger.item, (byte)0, (byte)1, true, true, false) != 0) {
                        return;
                     }
                  }
                  break;
               }
               return;
            }
            return;
         }
         case 27:
            return;
         case 28:
            // Centres the dialog box on the canvas: a 240 wide canvas and a 200 wide box give boxX
            // 20. An axis is left alone when the canvas is not larger than the box.
            if (this.canvas.getWidth() > Dialog.boxWidth) {
               Dialog.boxX = this.canvas.getWidth() - Dialog.boxWidth >> 1;
            }

            if (this.canvas.getHeight() > Dialog.boxHeight) {
               Dialog.boxY = this.canvas.getHeight() - Dialog.boxHeight >> 1;
            }
            return;
         case 29:
            this.showProfile();
            return;
         case 30:
            return;
         case 31:
            return;
         case 32:
         case 33:
         case 34:
         case 35:
            return;
         case 36:
            return;
         case 38:
            return;
         case 45: {
            // touch feature is unlocked by paid messages
            Messenger messenger;
            // Touch unlock uses Messenger type 2 and counter 12; success also sets flags[120] and
            // commits 4 under counter 13, which setupTouch checks with reserve(13, 4) before
            // offering the same unlock.
            byte total = (messenger = new Messenger(2, this.canvas)).count;
            int remaining = RandomUtil.reserve(12, total);
            int sent = total - remaining;
            int needed = remaining;
            if (remaining > 0) {
               if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + sent + "条信息，还需发送" + needed + "条，" + messenger.suffix + "是否继续？", (byte)3, (byte)1, false, this.screenWidth, this.screenHeight) == 0) {
                  int done = 0;
                  while(done < needed) {
                     if (messenger.nextItem() == 0) {
                        if (++done == needed) {
                           this.confirm("发送成功，可以使用触摸功能！", (byte)0, (byte)1, true, true, false);
                           this.flags[120] = 1;
                           RandomUtil.commit(12, sent + needed);
                           RandomUtil.commit(13, 4);
                           continue;
                        }

                        RandomUtil.commit(12, sent + done);
                        if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + (sent + done) + "条信息，还需发送" + (needed - done) + "条，" + messenger.suffix + "是否继续？", (byte)0, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                           return;
                        }
                        continue;
                     }

                     if (this.confirm(messenger.item, (byte)0, (byte)1, true, true, false) != 0) {
                        return;
                     }
                  }
                  return;
               }
               return;
            }
            break;
         }
         default:
            break;
      }

   }

   final int confirm(String text, byte style, byte buttons, boolean showTitle, boolean showBorder, boolean modal) {
      // Only buttons and modal reach the message box, which always gets three lines and the dialog
      // box size. Returns 0 when MessageBox.show reports acceptance, else 1.
      return this.showMessageBox(3, text, (byte)0, buttons, modal, Dialog.boxWidth, Dialog.boxHeight);
   }

   private int showMessageBox(int lineCount, String text, byte style, byte buttons, boolean modal, int width, int height) {
      return MessageBox.show(text, lineCount, style, buttons, (byte)0, this.canvas, modal, width, height) ? 0 : 1;
   }

   static void sleep(long millis) {
      try {
         // An interruption is printed and the wait just ends early.
         Thread.sleep(millis);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void onConfirm(Widget widget) {
   }

   public final void onBack(Widget widget) {
      // Only the main menu or the overlay is popped; back on any other widget is ignored here.
      if (widget == this.mainMenu) {
         this.mainMenu = null;
         this.canvas.popScreen();
      } else if (widget == this.overlay) {
         this.overlay = null;
         this.canvas.popScreen();
      }

   }

   public final void onFire(Widget widget) {
   }

   public final void refresh() {
      // Level 100 resets the canvas state instead of restoring the default soft keys.
      if (this.levelIndex != 100) {
         this.canvas.setSoftKeys((byte)-1, (byte)-1);
      } else {
         this.canvas.resetState();
      }

   }

   public final void onStop() {
      this.resetWorld();
   }

   private void resetWorld() {
      // Clearing exitRequested first means onTimer no longer takes the main-menu branch.
      exitRequested = false;
      Music.stop();
      ImageLoader.releaseAll();
      ImageLoader.cache.clear();
      // Views are detached from every registered piece before Piece.clean, after the images above
      // were released.
      Enumeration pieces = Piece.registry.elements();

      while(pieces.hasMoreElements()) {
         Piece piece;
         (piece = (Piece)pieces.nextElement()).view = null;
      }

      Piece.clean();
      MapManager.unloadMap();
      // Needs a built map; gameMap stays null until enterLevel or onTimer builds another.
      this.gameMap.clear();
      this.sprite = null;
      this.spriteId = 0;
      this.spriteVariant = 0;
      this.gameMap = null;
      System.gc();
   }

   private void showMenuBytes(byte[] ids, String title) {
      String[] names = this.buildLabels(ids);
      Dialog dialog;
      (dialog = new Dialog(Dialog.boxWidth, names.length + (title != null ? 1 : 0), title, names, null, ids, this.canvas, this)).show((byte)0, (byte)1);
      this.handleCommand(Dialog.waitForChoice(true, dialog, this.canvas));
   }

   final void showSettingsMenu() {
      // Shows the label for the current sound state, whose command flips it: with music on, id 14
      // is offered and turns it off. Help, id 18, is always listed; move speed is not.
      byte[] ids = new byte[]{isMusicOn() ? (byte)14 : (byte)15, 18};
      String[] names = this.buildLabels(ids);
      Dialog dialog;
      (dialog = new Dialog(Dialog.boxWidth, names.length + 1, this.labels[6], names, null, ids, this.canvas, this)).show((byte)0, (byte)1);
      this.handleCommand(Dialog.waitForChoice(true, dialog, this.canvas));
   }

   private void showProfile() {
      ProfileScreen profile;
      (profile = new ProfileScreen(this, this.canvas, this.screenWidth, this.screenHeight)).setListener(this);
      profile.setAnchor((byte)-1, (byte)1);
      this.canvas.addWidget(profile);

      // Runs until key 64, which clears the stack and pops the profile; every other key goes to
      // the profile.
      while(profile != null) {
         int key;
         if ((key = this.canvas.getKey()) == 64) {
            this.canvas.clearStack();
            profile = null;
            this.canvas.popScreen();
         } else {
            profile.onKey(key);
         }

         this.canvas.flush();
         sleep(20L);
      }

   }

   public final boolean onPointer(int x, int y) {
      return false;
   }

   private void showBonusMenu() {
      Vector entries;
      (entries = new Vector()).addElement(new Byte((byte)44));
      byte[] ids = new byte[entries.size()];

      for(int i = 0; i < ids.length; ++i) {
         ids[i] = (Byte)entries.elementAt(i);
      }

      this.showMenuBytes(ids, "增值服务");
   }

   public final void onTimer(int key) {
      // Keys 25 and 16 trigger a collection, at most once every 2000 ms.
      if ((key == 25 || key == 16) && System.currentTimeMillis() - this.lastGcTime > 2000L) {
         this.lastGcTime = System.currentTimeMillis();
         System.gc();
      }

      // After showIntro, the first key 25 or 16 replaces the intro map with the level's own map,
      // puts the player back at 0,0 on frame 0 and registers it again.
      if (waitingForResume) {
         if (key == 25 || key == 16) {
            waitingForResume = false;
            this.messageLog = null;
            this.showMessages = false;
            this.gameMap.clear();
            this.sprite = null;
            this.spriteId = 0;
            this.spriteVariant = 0;
            this.gameMap = null;
            this.gameMap = new GameCanvas(this.levelIndex + "", this);
            Piece.init(this.gameMap);
            this.actors[0].posX = 0;
            this.actors[0].posY = 0;
            this.actors[0].setFrame(0);
            Piece.register(this.actors[0]);
            this.paintState = 0;
            MapManager.setMapPhase((byte)0);
            this.refresh();
         }
      } else if (exitRequested) {
         this.sprite = null;
         this.spriteId = 0;
         this.spriteVariant = 0;
         this.mainMenu = new MainMenuScreen2(this, this.canvas);
         this.canvas.addWidget(this.mainMenu);
         this.mainMenu.showMainMenu();
      } else {
         // Key 64 during play opens the main menu; phase 2 is set on every ordinary tick.
         if (key == 64) {
            this.sprite = null;
            this.spriteId = 0;
            this.spriteVariant = 0;
            this.mainMenu = new MainMenuScreen2(this, this.canvas);
            this.canvas.addWidget(this.mainMenu);
            this.mainMenu.showMainMenu();
         }

         MapManager.setMapPhase((byte)2);
      }

      // Each tick ends with a repaint, whichever branch ran.
      this.onPaint(this.graphics);
   }

   public final String timeText(int slot) {
      this.periodText = "PM";
      // slot counts half hours from 8:00: 0 gives 8:00AM, 7 gives 11:30AM, 8 and 9 give 12:00PM
      // and 12:30PM, 10 gives 1:00PM and 13 gives 2:30PM.
      if (slot <= 9) {
         this.hourText = new StringBuffer().append(8 + slot / 2).append("").toString();
         if (slot <= 7) {
            this.periodText = "AM";
         }
      } else {
         this.hourText = new StringBuffer().append(1 + (slot - 10) / 2).append("").toString();
      }

      this.minuteText = slot % 2 == 0 ? "00" : "30";
      return this.hourText + ":" + this.minuteText + this.periodText;
   }

   public static String weekdayName(int day) {
      // 0 is Sunday and days wrap every 7; a negative day leaves a negative remainder and falls to
      // the default, Monday.
      switch(day % 7) {
         case 0:
            return "星期日";
         case 1:
            return "星期一";
         case 2:
            return "星期二";
         case 3:
            return "星期三";
         case 4:
            return "星期四";
         case 5:
            return "星期五";
         case 6:
            return "星期六";
         default:
            return "星期一";
      }
   }

   public final void onPaint(Graphics g) {
      // Only paintState 0 draws the world; with it hidden, only the message log below is drawn.
      if (this.paintState == 0) {
         // While waiting after an intro, only the map chain and the continue prompt are drawn.
         if (waitingForResume) {
            this.gameMap.paintChain(g);
            GameCanvas2.drawText("按左功能键继续", this.screenWidth >> 1, this.screenHeight - 20, 16777215, 0, Graphics.TOP | Graphics.HCENTER, g);
         } else {
            this.gameMap.onPaint(g);
            if (this.gameMap.title != null) {
               // 16777215 is 0xFFFFFF.
               GameCanvas2.drawText(this.gameMap.title, this.screenWidth - GameCanvas2.textWidth(this.gameMap.title) - 3, 2, 20537, 16777215, Graphics.TOP | Graphics.LEFT, g);
            }

            // The weekday sits at the left; the time starts three glyph widths plus 3 pixels
            // further right.
            GameCanvas2.drawText(weekdayName(this.stats[5]), 3, 2, 20537, 16777215, Graphics.TOP | Graphics.LEFT, g);
            GameCanvas2.drawText(this.timeText(this.stats[6]), 3 + GameCanvas2.textWidth("一二三") + 3, 2, 20537, 16777215, Graphics.TOP | Graphics.LEFT, g);
            if (this.sprite != null) {
               if (this.useAltLayout) {
                  // The first frame in this layout only measures the sprite. cachedOffsets[3] then
                  // places its bottom edge.
                  if (this.cachedOffsets == null) {
                     this.cachedOffsets = this.sprite.computeOffsets(this.sprite.frame);
                  } else if (this.screenHeight > 360) {
                     // On tall screens the sprite's bottom sits 125 pixels below the centre line;
                     // elsewhere it sits on the screen bottom.
                     this.sprite.draw(this.screenWidth >> 1, (this.screenHeight >> 1) + 125 - this.cachedOffsets[3], g);
                  } else {
                     this.sprite.draw(this.screenWidth >> 1, this.screenHeight - this.cachedOffsets[3], g);
                  }
               } else {
                  // Leaving the alternate layout drops the measurement so the next use measures
                  // again.
                  if (this.cachedOffsets != null) {
                     this.cachedOffsets = null;
                  }

                  int x;
                  int bottom;
                  int lift;
                  // The default layout puts the portrait near the right edge above the popup: 40
                  // pixels in and 10 up below 320 high, otherwise 70 in with lift 70, or 116 plus
                  // (h/2 - 240) above 360, so h 640 gives 196.
                  if (this.screenHeight < 320) {
                     x = this.screenWidth - 40;
                     bottom = this.screenHeight - this.textHeight;
                     lift = 10;
                  } else {
                     x = this.screenWidth - 70;
                     bottom = this.screenHeight - this.textHeight;
                     lift = this.screenHeight > 360 ? 116 + ((this.screenHeight >> 1) - 240) : 70;
                  }

                  this.sprite.draw(x, bottom - lift, g);
               }

               // The clip is reset after the sprite so later drawing covers the whole screen.
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
         }
      }

      // Collection at most once every 500 ms, with the timer shared with drawLoading through
      // lastDrawGcTime.
      if (System.currentTimeMillis() - this.lastDrawGcTime > 500L) {
         this.lastDrawGcTime = System.currentTimeMillis();
         System.gc();
      }

      // The log draws on top of everything and keeps drawing while any message remains.
      if (this.showMessages) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         this.messageLog.paintChain(g);
         this.showMessages = this.messageLog.messages.size() > 0;
      }

   }

   final void drawLoading(int stage, int progress, int total, Image[] bars, String caption) {
      if (System.currentTimeMillis() - this.lastDrawGcTime > 500L) {
         this.lastDrawGcTime = System.currentTimeMillis();
         System.gc();
      }

      // loadingState starts at -1 and loadingTime at 0, so the first call always rebuilds
      // loadingLines and sets the state to 0; later calls keep that array.
      if (this.loadingState != 0 && System.currentTimeMillis() - this.loadingTime >= 500L) {
         Vector lines = new Vector();
         this.loadingLines = new String[lines.size()];

         for(int i = 0; i < this.loadingLines.length; ++i) {
            this.loadingLines[i] = (String)lines.elementAt(i);
         }

         this.loadingState = 0;
         this.loadingTime = System.currentTimeMillis();
      }

      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Lines are drawn from the last one upwards, starting two font heights above the bottom and
      // stepping one font height plus 1 pixel.
      int textBottom = this.screenHeight - GameCanvas2.fontHeight - GameCanvas2.fontHeight;
      this.graphics.setColor(16777215);
      int y = textBottom - 4;

      for(int i = this.loadingLines.length - 1; i >= 0; --i) {
         this.graphics.drawString(this.loadingLines[i], 4, y, Graphics.BOTTOM | Graphics.LEFT);
         y -= GameCanvas2.fontHeight + 1;
      }

      // A zero total skips the bar, which also avoids dividing by zero, and skips the flush.
      if (total != 0) {
         this.graphics.drawImage(bars[0], (this.screenWidth >> 1) - (bars[0].getWidth() >> 1), (this.screenHeight >> 1) - (bars[0].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
         // Fill width is the progress share of the bar: 3 of 10 on a 120 pixel bar shows 36 pixels
         // of bars[1] over bars[0].
         int fillWidth = progress * bars[0].getWidth() / total;
         GameCanvas2.drawImagePart(this.graphics, bars[1], (this.screenWidth >> 1) - (bars[0].getWidth() >> 1), (this.screenHeight >> 1) - (bars[0].getHeight() >> 1), 0, 0, fillWidth, bars[0].getHeight());
         GameCanvas2.drawText(caption, GameCanvas2.screenWidth >> 1, 25, 16777215, 16436145, Graphics.TOP | Graphics.HCENTER, this.graphics);
         this.canvas.flush();
      }
   }

   private void playCloseTransition(Graphics g) {
      // Each pass repaints the world, draws the growing black cells over it, flushes and waits 5
      // ms.
      while(this.transitionState < 3) {
         this.onPaint(g);
         switch(this.transitionState) {
            case 0:
               animTick = 0;
               this.transitionState = 1;
               break;
            case 1:
               // Once the cells cover the screen, the frame is blacked out and the loop ends at
               // state 3.
               if (drawTransition(g, this.screenWidth, this.screenHeight, 10, 6, 0, 10, true)) {
                  this.transitionState = 3;
                  animTick = 0;
                  g.setColor(0);
                  g.fillRect(0, 0, this.screenWidth, this.screenHeight);
               }
               break;
            case 2:
               this.transitionState = 3;
               break;
            default:
               break;
         }

         ++animTick;
         this.canvas.flush();
         sleep(5L);
      }

      // Ends on a black screen with the shared counters reset for the next transition.
      animTick = 0;
      this.transitionState = 0;
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
   }

   private void playOpenTransition(Graphics g, boolean unused) {
      while(this.transitionState < 3) {
         switch(this.transitionState) {
            case 0:
               animTick = 0;
               this.transitionState = 1;
               break;
            // State 1 paints once and blacks out; state 2 repaints the world each pass and draws
            // shrinking black cells over it until they vanish.
            case 1:
               this.onPaint(g);
               this.transitionState = 2;
               animTick = 0;
               g.setColor(0);
               g.fillRect(0, 0, this.screenWidth, this.screenHeight);
               break;
            case 2:
               this.onPaint(g);
               if (drawTransition(g, this.screenWidth, this.screenHeight, 10, 6, 0, 10, false)) {
                  this.transitionState = 3;
               }
               break;
            default:
               break;
         }

         ++animTick;
         this.canvas.flush();
         sleep(5L);
      }

      animTick = 0;
      this.transitionState = 0;
   }

   // Draws a 6x10 grid of black cells that grow (closing) or shrink (opening) with animTick.
   private static boolean drawTransition(Graphics g, int width, int height, int rows, int columns, int startX, int steps, boolean closing) {
      g.setColor(0);
      // Each cell grows or shrinks by one twentieth of its size per tick, with at least 1 pixel
      // per step.
      int cellWidth = width / 6;
      int cellHeight = height / 10;
      int stepX = cellWidth / 20;
      int stepY = cellHeight / 20;
      if (stepX <= 0) {
         stepX = 1;
      }

      if (stepY <= 0) {
         stepY = 1;
      }

      int offsetX;
      int offsetY;
      int rectWidth;
      int rectHeight;
      // Example on 240 by 320: cells are 40 by 32 with steps 2 and 1. Closing rectangles grow from
      // each cell's centre and finish at tick 16, when offsetY reaches 0; opening ones shrink to
      // the centre and also finish at tick 16, when both sizes are zero or less.
      if (closing) {
         offsetX = (cellWidth >> 1) - animTick * stepX;
         offsetY = (cellHeight >> 1) - animTick * stepY;
         rectWidth = 2 * animTick * stepX;
         rectHeight = 2 * animTick * stepY;
         if (offsetX <= 0 && offsetY <= 0) {
            return true;
         }
      } else {
         offsetX = animTick * stepX;
         offsetY = animTick * stepY;
         rectWidth = cellWidth - 2 * animTick * stepX;
         rectHeight = cellHeight - 2 * animTick * stepY;
         if (rectWidth <= 0 && rectHeight <= 0) {
            return true;
         }
      }

      // fillRect draws nothing for a width or height of zero or less, so opening cells vanish as
      // soon as one axis reaches zero, before the finish test passes.
      for(int row = 0; row < 10; ++row) {
         for(int column = 0; column < 6; ++column) {
            g.fillRect(offsetX + column * cellWidth, offsetY + row * cellHeight, rectWidth, rectHeight);
         }
      }

      return false;
   }

   public static final Image stretchImage(Image source, int width, int height) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      tempImage = null;
      // Nearest-neighbour scaling in two passes: columns into tempImage at the source height, then
      // rows into stretchedImage.
      Graphics rowGraphics = (tempImage = Image.createImage(width, sourceHeight)).getGraphics();
      stretchedImage = null;

      for(int x = 0; x < width; ++x) {
         rowGraphics.setClip(x, 0, 1, sourceHeight);
         // Clipped to one column, the source is shifted so its column x * sourceWidth / width
         // lands at x; stretching 100 to 200 puts source column 25 at x 50.
         rowGraphics.drawImage(source, x - x * sourceWidth / width, 0, Graphics.TOP | Graphics.LEFT);
      }

      Graphics columnGraphics = (stretchedImage = Image.createImage(width, height)).getGraphics();

      for(int y = 0; y < height; ++y) {
         columnGraphics.setClip(0, y, width, 1);
         columnGraphics.drawImage(tempImage, 0, y - y * sourceHeight / height, Graphics.TOP | Graphics.LEFT);
      }

      // The result lives in a static field, so each call replaces the image held there by the
      // previous call.
      return stretchedImage;
   }

   final boolean hasOption(byte id) {
      Option option;
      // True when a piece with this id is registered; the cast needs that piece to be an Option.
      if ((option = (Option)Piece.find(id)) != null) {
         return option != null;
      } else {
         return false;
      }
   }

   final boolean tryCost(String text) {
      // True when the player accepts the prompt.
      return this.confirm(text, (byte)0, (byte)1, false, false, true) == 0;
   }

   final boolean flagEquals(byte index, byte value) {
      // Flag tests compare signed bytes.
      return this.flags[index] == value;
   }

   final boolean hasEquip(byte id) {
      for(int i = 0; i < this.equipCount; ++i) {
         if (this.equipIds[i] == id) {
            return true;
         }
      }

      return false;
   }

   static boolean actorStateIs(byte id, byte state) {
      return Piece.find(id).status == state;
   }

   final boolean flagBelow(byte index, byte value) {
      return this.flags[index] < value;
   }

   final boolean flagAbove(byte index, byte value) {
      return this.flags[index] > value;
   }

   final boolean statAtLeast(byte index, byte value) {
      return this.stats[index] >= value;
   }

   final boolean spendStat(byte index, byte amount) {
      // Deducts only when enough is there: stat 5 minus 3 leaves 2 and returns true, while asking
      // 6 leaves 5 and returns false.
      if (this.stats[index] >= amount) {
         this.stats[index] -= amount;
         return true;
      } else {
         return false;
      }
   }

   final boolean hasCount(byte count) {
      // Tests the equipment count, not a stat.
      return this.equipCount >= count;
   }

   final boolean sendMessages() {
      Messenger messenger;
      // Story unlock through Messenger type 3 and counter 15. Returns true when nothing was left
      // to send or every message went through, false on any decline; completion also sets
      // flags[120].
      byte total = (messenger = new Messenger(3, this.canvas)).count;
      int remaining = RandomUtil.reserve(15, total);
      int sent = total - remaining;
      int needed = remaining;
      if (remaining > 0) {
         if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + sent + "条信息，还需发送" + needed + "条，" + messenger.suffix + "是否继续？", (byte)3, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
            return false;
         }

         int done = 0;
         while(done < needed) {
            if (messenger.nextItem() == 0) {
               if (++done == needed) {
                  this.confirm("发送成功，所有剧情已经开通！", (byte)0, (byte)1, true, true, false);
                  this.flags[120] = 1;
                  RandomUtil.commit(15, sent + needed);
                  continue;
               }

               RandomUtil.commit(15, sent + done);
               if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + (sent + done) + "条信息，还需发送" + (needed - done) + "条，" + messenger.suffix + "是否继续？", (byte)0, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                  return false;
               }
               continue;
            }

            if (this.confirm(messenger.item, (byte)0, (byte)1, true, true, false) != 0) {
               return false;
            }
         }
      }

      return true;
   }

   final boolean setFlag(byte index, byte value) {
      // Always returns true so it can stand where a condition is expected.
      this.flags[index] = value;
      return true;
   }

   final void showCompletionText(String text) {
      this.showCompletion(text);
   }

   final void enterMap(byte level, int x, int y, byte frame) {
      this.entryFrame = frame;
      // The old world is closed and torn down before the new level is built; closeMainMenu then
      // pops one more screen.
      this.canvas.clearStack();
      this.playCloseTransition(this.graphics);
      this.resetWorld();
      System.gc();
      sleep(80L);
      this.actors[0].posX = x;
      this.actors[0].posY = y;
      this.actors[0].setFrame(this.entryFrame);
      this.enterLevel(level, false);
      this.closeMainMenu();
   }

   static void addOption(String label, int id, byte type, byte level) {
      Option option;
      (option = new Option((byte)id, label, type)).level = level;
      // Type -1 registers the option hidden.
      if (type == -1) {
         option.visible = false;
      }

      Piece.register(option);
      System.gc();
   }

   final void showOptionPicker(int id, String text, byte variant) {
      Piece piece;
      // Nothing is shown for an unknown id, but closeMainMenu still runs.
      if ((piece = Piece.find(id)) != null) {
         Popup popup;
         (popup = new Popup(this.canvas)).setListener(this);
         popup.setText(text, 2, 10);
         if (this.screenHeight > 360) {
            popup.setPosition(0, this.screenHeight - popup.getHeight() - ((this.screenHeight >> 1) - 240));
         } else {
            popup.setPosition(0, this.screenHeight - popup.getHeight());
         }

         this.textHeight = popup.getHeight();
         // A portrait loads only for pieces with level above 0, and only when the speaker or the
         // variant changed, so repeated lines reuse it.
         if (piece.level > 0 && this.spriteId != piece.id) {
            this.spriteId = (byte)piece.id;
            this.spriteVariant = variant;
            this.sprite = piece.loadPortrait(variant);
         } else if (piece.level > 0 && this.spriteId == piece.id && this.spriteVariant != variant) {
            this.spriteId = (byte)piece.id;
            this.spriteVariant = variant;
            this.sprite = piece.loadPortrait(variant);
         }

         popup.sticky = true;
         this.canvas.addWidget(popup);
         boolean running = true;
         boolean keyHandled = false;

         while(running) {
            Piece.update();
            this.onPaint(this.graphics);
            int key;
            // keyHandled lets the popup receive every nonzero key, and a zero key only on the very
            // first pass.
            if ((key = this.canvas.getKey()) != 0) {
               keyHandled = false;
            }

            if (key == 16 && popup.isConfirmed()) {
               this.canvas.popScreen();
               running = false;
            } else {
               // Key 64 detaches the speaker's view, clears the stack and leaves through
               // exitRequested, skipping closeMainMenu.
               if (key == 64) {
                  piece.setView(null);
                  this.canvas.popScreen();
                  this.canvas.clearStack();
                  exitRequested = true;
                  return;
               }

               if (!keyHandled) {
                  popup.onKey(key);
                  keyHandled = true;
               }
            }

            // Name-tag colours per speaker id; ids not listed keep all three at 0.
            int[] colors = new int[3];
            switch(piece.id) {
               case 0:
                  colors[0] = 0;
                  colors[1] = 12237498;
                  colors[2] = 15724527;
                  break;
               case 1:
               case 4:
               case 5:
                  colors[0] = 11354046;
                  colors[1] = 13802457;
                  colors[2] = 16506879;
                  break;
               case 2:
               case 6:
               case 7:
                  colors[0] = 15885601;
                  colors[1] = 16563835;
                  colors[2] = 16775596;
                  break;
               case 3:
               case 8:
               case 9:
                  colors[0] = 4157118;
                  colors[1] = 10203353;
                  colors[2] = 14674687;
                  break;
               case 10:
                  colors[0] = 12488511;
                  colors[1] = 14271643;
                  colors[2] = 16774367;
                  break;
               case 11:
                  colors[0] = 12468040;
                  colors[1] = 14261150;
                  colors[2] = 16768993;
                  break;
               default:
                  break;
            }

            // The name tag sits one font height above the popup, three glyphs plus 32 pixels wide,
            // and is raised on tall screens by the same h/2 - 240 as the popup.
            if (this.screenHeight > 360) {
               Widget.drawColoredBorder(colors[0], colors[1], colors[2], 3, this.screenHeight - popup.getHeight() - GameCanvas2.fontHeight - 2 - ((this.screenHeight >> 1) - 240), GameCanvas2.textWidth("一二三") + 32, GameCanvas2.fontHeight + 3, this.graphics);
               this.graphics.setColor(colors[0]);
               this.graphics.drawString(piece.label, (GameCanvas2.textWidth("一二三") + 32 >> 1) + 3, popup.getTextY(), Graphics.BOTTOM | Graphics.HCENTER);
            } else {
               Widget.drawColoredBorder(colors[0], colors[1], colors[2], 3, this.screenHeight - popup.getHeight() - GameCanvas2.fontHeight - 3, GameCanvas2.textWidth("一二三") + 32, GameCanvas2.fontHeight + 3, this.graphics);
               this.graphics.setColor(colors[0]);
               this.graphics.drawString(piece.label, (GameCanvas2.textWidth("一二三") + 32 >> 1) + 3, popup.getTextY(), Graphics.BOTTOM | Graphics.HCENTER);
            }

            this.canvas.flush();
            sleep(20L);
         }
      }

      this.closeMainMenu();
   }

   final void closeMenu() {
      this.closeMainMenu();
   }

   final void queueByte(byte value) {
      // The first queued byte is preceded by 124 in a new vector.
      if (this.pendingBytes == null) {
         this.pendingBytes = new Vector();
         this.pendingBytes.addElement(new Byte((byte)124));
      }

      this.pendingBytes.addElement(new Byte(value));
   }

   final void setFlagValue(byte index, byte value) {
      this.flags[index] = value;
   }

   final void setPaintState(boolean visible) {
      byte previous = this.paintState;
      this.paintState = (byte)(visible ? 0 : 2);
      // The open transition plays only when the world goes from hidden to shown; hiding is
      // immediate.
      if (previous != 0 && this.paintState == 0) {
         this.playOpenTransition(this.graphics, false);
      }

   }

   final void pauseFrame(long millis) {
      try {
         // Renders one frame, then blocks for millis.
         Piece.update();
         this.onPaint(this.graphics);
         this.canvas.flush();
         Thread.sleep(millis);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static void setActorImage(byte id, byte imageId) {
      Piece piece = Piece.find(id);
      ImageLoader image;
      // Images are keyed "bq<imageId>_0"; on a miss the set is preloaded and fetched again. The id
      // must be registered, since the piece is used directly.
      if ((image = ImageLoader.get("bq" + imageId + "_0", false)) == null) {
         ImageLoader.preload("bq" + imageId, null, false, (byte)0);
         image = ImageLoader.get("bq" + imageId + "_0", false);
      }

      piece.setView(image);
   }

   static void setActorStatus(byte id, byte status) {
      Piece piece;
      // Unknown ids are ignored, as in setActorLabel and moveActor.
      if ((piece = Piece.find(id)) != null) {
         piece.setStatus(status);
      }

   }

   static void unregisterPiece(byte id) {
      Piece.remove(id);
   }

   final void showIntro(short mapId, String message) {
      // Plays "/1.mid" by name with loop -1, and logs the message only when no log exists yet.
      playMusicName("/1.mid", (byte)-1);
      this.canvas.resetState();
      if (this.messageLog == null) {
         System.out.println(message);
         this.messageLog = new MessageLog(this.canvas);
         this.messageLog.addMessage(message, "11");
      }

      // A nonzero flags[0] closes the current screen before the intro map replaces it.
      if (this.flags[0] != 0) {
         this.playCloseTransition(this.graphics);
      }

      // Pieces and images are cleared and the map rebuilt from mapId; onTimer swaps the level's
      // map back on the next key 25 or 16.
      waitingForResume = true;
      this.gameMap.clear();
      this.sprite = null;
      this.spriteId = 0;
      this.spriteVariant = 0;
      Piece.clean();
      ImageLoader.releaseAll();
      this.gameMap = null;
      sleep(80L);
      System.gc();
      this.gameMap = new GameCanvas(mapId, this);
      this.playOpenTransition(this.graphics, false);
      this.showMessages = true;
   }

   public final void run() {
   }

   final void adjustStat(byte index, byte delta) {
      // Clamps to 0..100: 3 with -5 gives 0, 95 with +10 gives 100.
      if (delta < 0) {
         int amount = -delta;
         if (amount != 0) {
            this.stats[index] -= amount;
            if (this.stats[index] < 0) {
               this.stats[index] = 0;
            }
         } else {
            this.stats[index] = 0;
         }
      } else if (this.stats[index] + delta < 100) {
         this.stats[index] += delta;
      } else {
         this.stats[index] = 100;
      }

   }

   final void adjustMoney(int delta) {
      // -999 halves the money
      if (delta == -999) {
         // Halving drops to 0 below 2: 10 becomes 5, while 3 becomes 0 because 3 >> 1 is 1.
         this.stats[0] = this.stats[0] >> 1 < 2 ? 0 : this.stats[0] >> 1;
      } else {
         this.stats[0] += delta;
      }

      // Any negative result is clamped to 0.
      if (this.stats[0] < 0) {
         this.stats[0] = 0;
      }

   }

   final void setSpeakerText(String text) {
      // onPaint right-aligns this title at the top of the screen.
      this.gameMap.title = text;
   }

   static void setActorLabel(byte id, String label) {
      Piece piece;
      if ((piece = Piece.find(id)) != null) {
         piece.label = label;
      }

   }

   final void setupTouch(byte flagIndex, byte firstId, String prompt, String options) {
      // Exactly nine characters of options selects the touch choice; otherwise a non-empty prompt
      // gives a plain list, and an empty prompt a list with a custom-touch entry first.
      if (options.length() == 9) {
         int count = 1;
         Vector parts = new Vector();
         int start = 0;

         // Splits on '#': "ab#cd#efg" gives three parts and ids firstId+1 to firstId+3; adjacent
         // '#' characters yield empty names.
         for(int i = 0; i < options.length(); ++i) {
            if (options.charAt(i) == '#') {
               ++count;
               parts.addElement(options.substring(start, i));
               start = i + 1;
            }
         }

         if (count == 1) {
            parts.addElement(options);
         } else {
            parts.addElement(options.substring(start, options.length()));
         }

         String[] names = new String[count];
         byte[] ids = new byte[count];

         for(int i = 0; i < count; ++i) {
            names[i] = (String)parts.elementAt(i);
            ids[i] = (byte)(firstId + 1 + i);
         }

         // The choice is free when reserve(13, 4) returns 0; otherwise the touch unlock loop runs
         // and the choice appears only after the last message succeeds.
         if (RandomUtil.reserve(13, 4) != 0) {
            Messenger messenger;
            byte total = (messenger = new Messenger(2, this.canvas)).count;
            int remaining = RandomUtil.reserve(12, total);
            int sent = total - remaining;
            int needed = remaining;
            if (remaining > 0 && this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + sent + "条信息，还需发送" + remaining + "条，" + messenger.suffix + "是否继续？", (byte)3, (byte)1, false, this.screenWidth, this.screenHeight) == 0) {
               int done = 0;
               while(done < needed) {
                  if (messenger.nextItem() != 0) {
                     if (this.confirm(messenger.item, (byte)0, (byte)1, true, true, false) == 0) {
                        continue;
                     }

                     return;
                  }

                  if (++done == needed) {
                     this.confirm("发送成功，可以使用触摸功能！", (byte)0, (byte)1, true, true, false);
                     this.flags[120] = 1;
                     RandomUtil.commit(12, sent + needed);
                     RandomUtil.commit(13, 4);
                     // useAltLayout switches onPaint to the centred portrait only while the choice
                     // is open; the picked value goes to flags[flagIndex].
                     this.useAltLayout = true;
                     ChoiceDialog choice;
                     (choice = new ChoiceDialog(null, names, ids, this.canvas, this)).show((byte)0, (byte)-1);
                     this.flags[flagIndex] = ChoiceDialog.pick(choice, this.canvas);
                     this.useAltLayout = false;
                     continue;
                  }

                  RandomUtil.commit(12, sent + done);
                  if (this.showMessageBox(this.screenHeight / GameCanvas2.fontHeight - 2, messenger.name + "您已成功发送" + (sent + done) + "条信息，还需发送" + (remaining - done) + "条，" + messenger.suffix + "是否继续？", (byte)0, (byte)1, false, this.screenWidth, this.screenHeight) != 0) {
                     return;
                  }
               }

               return;
            }

            return;
         }

         this.useAltLayout = true;
         ChoiceDialog choice;
         (choice = new ChoiceDialog(null, names, ids, this.canvas, this)).show((byte)0, (byte)-1);
         this.flags[flagIndex] = ChoiceDialog.pick(choice, this.canvas);
         this.useAltLayout = false;
      } else if (!prompt.equals("")) {
         this.sprite = null;
         this.spriteId = 0;
         this.spriteVariant = 0;
         int count = 1;
         Vector parts = new Vector();
         int start = 0;

         for(int i = 0; i < options.length(); ++i) {
            if (options.charAt(i) == '#') {
               ++count;
               parts.addElement(options.substring(start, i));
               start = i + 1;
            }
         }

         if (count == 1) {
            parts.addElement(options);
         } else {
            parts.addElement(options.substring(start, options.length()));
         }

         String[] names = new String[count];
         byte[] ids = new byte[count];

         for(int i = 0; i < count; ++i) {
            names[i] = (String)parts.elementAt(i);
            ids[i] = (byte)(firstId + 1 + i);
         }

         // The list starts at half the screen height minus an offset, 100 for heights 209 to 240
         // and 120 otherwise, so a 320 high screen gives y 40.
         int offset = 120;
         if (this.screenHeight > 208 && this.screenHeight <= 240) {
            offset = 100;
         }

         Dialog dialog;
         (dialog = new Dialog(2, (this.screenHeight >> 1) - offset, 7 * GameCanvas2.textWidth("一"), this.screenHeight, null, names, ids, this.canvas, null)).show((byte)0, (byte)-1);
         // Every entry shows the same prompt.
         String[] prompts = new String[ids.length];

         for(int i = 0; i < ids.length; ++i) {
            prompts[i] = prompt;
         }

         this.flags[flagIndex] = Dialog.waitForChoiceText(true, dialog, prompts, this.canvas);
      } else {
         int count = 1;
         Vector parts = new Vector();
         int start = 0;

         for(int i = 0; i < options.length(); ++i) {
            if (options.charAt(i) == '#') {
               ++count;
               parts.addElement(options.substring(start, i));
               start = i + 1;
            }
         }

         if (count == 1) {
            parts.addElement(options);
         } else {
            parts.addElement(options.substring(start, options.length()));
         }

         // One extra row: names[0] is the fixed custom-touch entry and the parsed parts follow it;
         // ids run from firstId+1 to firstId+1+count in order.
         String[] names = new String[count + 1];
         byte[] ids = new byte[count + 1];

         for(int i = 0; i < count; ++i) {
            names[i + 1] = (String)parts.elementAt(i);
            ids[i] = (byte)(firstId + 1 + i);
         }

         names[0] = "自定义触摸";
         ids[count] = (byte)(firstId + 1 + count);
         int offset = 120;
         if (this.screenHeight > 208 && this.screenHeight <= 240) {
            offset = 100;
         }

         Dialog dialog;
         (dialog = new Dialog(2, (this.screenHeight >> 1) - offset, 7 * GameCanvas2.textWidth("一"), this.screenHeight, null, names, ids, this.canvas, null)).show((byte)0, (byte)-1);
         String[] prompts = new String[ids.length];

         for(int i = 0; i < ids.length; ++i) {
            prompts[i] = "请选择接触部位！";
         }

         this.flags[flagIndex] = Dialog.waitForChoiceText(true, dialog, prompts, this.canvas);
      }
   }

   final void checkStat(short threshold, byte flagIndex, byte base) {
      // Writes base + 2 when money reaches the threshold, else base + 1.
      if (this.stats[0] >= threshold) {
         this.flags[flagIndex] = (byte)(base + 2);
      } else {
         this.flags[flagIndex] = (byte)(base + 1);
      }
   }

   final void randomFlag(byte flagIndex, byte range) {
      // nextInt % range lies within -(range-1)..range-1, so its absolute value plus 1 is 1..range;
      // range must be positive, e.g. 3 gives 1 to 3.
      int value = Math.abs((new Random()).nextInt() % range) + 1;
      this.flags[flagIndex] = (byte)value;
   }

   public final void openMenu() {
      // Opens the save list directly.
      this.handleCommand((byte)4);
   }

   public final void showToast(String text) {
      this.canvas.showText(text, 40L);
   }

   public final void resumeGame() {
      // Hides the world before switching to scene 1, so a later setPaintState(true) plays the open
      // transition.
      this.setPaintState(false);
      this.canvas.changeScene((byte)1);
   }

   static void moveActor(byte id, byte row, byte col) {
      Piece piece;
      if ((piece = Piece.find(id)) != null) {
         Piece.reposition(piece, row, col);
      }

   }

   public final void onShow() {
      // Runs once after each hide: graphics is fetched again and the canvas marked busy.
      if (this.suspended) {
         this.graphics = this.canvas.getGraphics();
         GameCanvas2.canvasBusy = true;
         this.suspended = false;
      }
   }

   public final void onHide() {
      // Pauses music once per hide.
      if (!this.suspended) {
         Music.pause();
         this.suspended = true;
      }
   }

   public final void onLeave() {
      GameCanvas2.canvasBusy = false;
      // Music resumes only when the saved switch is on.
      if ((saveHeader[0] & 1) != 0) {
         Music.resume();
      }

   }
}
