package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Runs a level's event script, /map/s<level>.dat: UTF-8 text, one entry a line.
 *   name|arg|arg...  an op: the name of a GameCanvas3 method and its arguments in order
 *   :label           a jump target (the op after it)
 *   # text           a comment; blank lines are skipped too
 * Numbers are decimal; texts run to the next '|' or the line's end; setPaintState takes 1 (shown)
 * or 0 (hidden). The conditions (hasOption .. setFlag) take one more argument, a label, and jump
 * there when the condition is false. goto|label jumps, end stops, cmd|id calls handleCommand(id).
 * An unknown op name makes loadMap throw IllegalArgumentException.
 * Example:  flagEquals|1|2|library  goes on when flags[1] is 2, else jumps to ":library".
 */
public final class MapManager {
    // 0..11 are the conditions
    private static final String[] names = {
        "hasOption", "tryCost", "flagEquals", "hasEquip", "actorStateIs", "flagBelow", "flagAbove",
        "statAtLeast", "spendStat", "hasCount", "sendMessages", "setFlag",
        "showCompletionText", "enterMap", "addOption", "showOptionPicker", "closeMenu", "queueByte",
        "setFlagValue", "setPaintState", "pauseFrame", "setActorImage", "setActorStatus",
        "unregisterPiece", "showIntro", "adjustStat", "adjustMoney", "setSpeakerText",
        "setActorLabel", "setupTouch", "checkStat", "randomFlag", "openMenu", "showToast",
        "resumeGame", "moveActor", "cmd", "goto", "end"
    };
    private static Image[] bars;
    private static GameCanvas3 game;
    // each op is its line split at '|'
    private static Vector script;
    private static Hashtable labels;
    private static int pc;

    static void loadMap(String path, GameCanvas3 game) {
        if (bars == null) {
            bars = new Image[] { GameCanvas2.loadImage("/bar0.png"), GameCanvas2.loadImage("/bar1.png") };
        }
        Vector lines;
        try {
            lines = GameCanvas2.loadLines(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(path + ": " + e);
        }
        MapManager.game = game;
        script = new Vector();
        labels = new Hashtable();
        int lineNo = 0;
        while (lineNo < lines.size()) {
            String line = (String) lines.elementAt(lineNo);
            lineNo++;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == ':') {
                labels.put(line.substring(1), new Integer(script.size()));
                continue;
            }
            String[] op = split(line);
            if (indexOf(op[0]) < 0) {
                throw new IllegalArgumentException(path + " line " + lineNo + ": unknown op " + op[0]);
            }
            script.addElement(op);
            if (script.size() % 16 == 0) {
                game.drawLoading(0, lineNo, lines.size(), bars, "载入中...");
            }
        }
        game.drawLoading(0, lines.size(), lines.size(), bars, "载入中...");
        pc = 0;
    }

    static void unloadMap() {
        script = null;
        labels = null;
        game = null;
    }

    /**
     * Phase 0 starts the script from its top; phase 2 runs its next op. The counter moves on before
     * the op runs, since an op such as enterMap loads a new script and starts it itself.
     */
    static void setMapPhase(byte phase) {
        if (phase == 0) {
            pc = 0;
            return;
        }
        if (script == null || pc >= script.size()) {
            return;
        }
        String[] op = (String[])script.elementAt(pc++);
        boolean ok = true;
        switch (indexOf(op[0])) {
            case 0: ok = game.hasOption(toByte(op[1])); break;
            case 1: ok = game.tryCost(op[1]); break;
            case 2: ok = game.flagEquals(toByte(op[1]), toByte(op[2])); break;
            case 3: ok = game.hasEquip(toByte(op[1])); break;
            case 4: ok = GameCanvas3.actorStateIs(toByte(op[1]), toByte(op[2])); break;
            case 5: ok = game.flagBelow(toByte(op[1]), toByte(op[2])); break;
            case 6: ok = game.flagAbove(toByte(op[1]), toByte(op[2])); break;
            case 7: ok = game.statAtLeast(toByte(op[1]), toByte(op[2])); break;
            case 8: ok = game.spendStat(toByte(op[1]), toByte(op[2])); break;
            case 9: ok = game.hasCount(toByte(op[1])); break;
            case 10: ok = game.sendMessages(); break;
            case 11: ok = game.setFlag(toByte(op[1]), toByte(op[2])); break;
            case 12: game.showCompletionText(op[1]); break;
            case 13: game.enterMap(toByte(op[1]), Integer.parseInt(op[2]), Integer.parseInt(op[3]), toByte(op[4])); break;
            case 14: GameCanvas3.addOption(op[1], Integer.parseInt(op[2]), toByte(op[3]), toByte(op[4])); break;
            case 15: game.showOptionPicker(Integer.parseInt(op[1]), op[2], toByte(op[3])); break;
            case 16: game.closeMenu(); break;
            case 17: game.queueByte(toByte(op[1])); break;
            case 18: game.setFlagValue(toByte(op[1]), toByte(op[2])); break;
            case 19: game.setPaintState(!op[1].equals("0")); break;
            case 20: game.pauseFrame(Long.parseLong(op[1])); break;
            case 21: GameCanvas3.setActorImage(toByte(op[1]), toByte(op[2])); break;
            case 22: GameCanvas3.setActorStatus(toByte(op[1]), toByte(op[2])); break;
            case 23: GameCanvas3.unregisterPiece(toByte(op[1])); break;
            case 24: game.showIntro((short)Integer.parseInt(op[1]), op[2]); break;
            case 25: game.adjustStat(toByte(op[1]), toByte(op[2])); break;
            case 26: game.adjustMoney(Integer.parseInt(op[1])); break;
            case 27: game.setSpeakerText(op[1]); break;
            case 28: GameCanvas3.setActorLabel(toByte(op[1]), op[2]); break;
            case 29: game.setupTouch(toByte(op[1]), toByte(op[2]), op[3], op[4]); break;
            case 30: game.checkStat((short)Integer.parseInt(op[1]), toByte(op[2]), toByte(op[3])); break;
            case 31: game.randomFlag(toByte(op[1]), toByte(op[2])); break;
            case 32: game.openMenu(); break;
            case 33: game.showToast(op[1]); break;
            case 34: game.resumeGame(); break;
            case 35: GameCanvas3.moveActor(toByte(op[1]), toByte(op[2]), toByte(op[3])); break;
            case 36: game.handleCommand(toByte(op[1])); break;
            case 37: pc = label(op[1]); break;
            default: pc = script.size(); break;
        }
        if (!ok) {
            pc = label(op[op.length - 1]);
        }
    }

    private static int label(String name) {
        Integer at = (Integer)labels.get(name);
        if (at == null) {
            throw new IllegalArgumentException("no label :" + name);
        }
        return at.intValue();
    }

    private static int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static byte toByte(String number) {
        return (byte)Integer.parseInt(number);
    }

    private static String[] split(String line) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = line.indexOf('|', start)) >= 0) {
            parts.addElement(line.substring(start, i));
            start = i + 1;
        }
        parts.addElement(line.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
