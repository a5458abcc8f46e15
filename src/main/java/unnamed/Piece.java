/*
 * Keeps a shared static board of pieces and gives each piece a status-driven view and portrait
 * lookup. Three structures are kept in step: registry maps id to piece, grid holds one linked
 * chain per cell through next, and idIndex records ids in registration order. init must run first
 * because it creates registry and sizes grid from the map chosen by the canvas level. register,
 * remove and reposition then update those structures, and clean drops them all.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public abstract class Piece
{
    int id, row, col;
    int status;
    /**
     * Link to the next piece in the same grid cell; the cell slot holds the chain's head.
     */
    Piece next;
    ImageLoader[] cells;
    ImageLoader view;
    private byte typeCode;
    byte level;
    boolean active;
    Piece parent;
    static Hashtable registry;
    // slot 0 holds the number of registered pieces, the ids follow from slot 1
    private static Integer[] idIndex;
    /**
     * Sized by init to the current map's rows and columns; each non-null cell is the head of a
     * chain joined by next.
     */
    private static Piece[][] grid;
    String label;
    /**
     * Written by update, which leaves it holding the piece for the last id in idIndex.
     */
    private static Piece selected;
    private static GameCanvas canvas;
    
	static byte[] ages = {
		22, 22, 22, 22
	};

	static byte[] weights = {
		'A', ',', '/', '2'
	};

	static String[] hobbies = {
		"\u8fd0\u52a8", "\u505a\u996d", "\u753b\u753b"
		, "\u84dd\u7403"
	};

	static String[] zodiacSigns = {
		"\u5904\u5973\u5ea7", "\u5de8\u87f9\u5ea7", "\u5929\u874e\u5ea7", "\u5929\u79e4\u5ea7"
	};

	static int[] heights = {
		182, 165, 162, 170
	};

	static char[] bloodTypes = {
		'O', 'A', 'A', 'B'
	};
	
	static String[] names = {
		"\u97e9\u51ef", "\u9648\u7433", "\u5f20\u6893\u5a77", "\u5434\u6708\u5c9a"
	};
	
	public static byte[][] getMapData(int index)
	{
		byte[][] firstMap = {
			{0,0,0,1,1,1,1,0,0,0,0},
			{0,0,0,1,1,1,1,0,0,0,0},
			{0,0,0,1,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,3,3,3,3,3,3,3,0,0},
			{0,5,3,3,3,3,3,3,3,3,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,5,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{5,5,3,3,3,3,3,3,5,5,0},
			{5,5,3,3,3,3,3,3,5,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,4,3,3,3,3,4,4,4,5},
			{5,4,4,4,4,4,4,4,4,4,5},
			{5,4,4,4,4,4,4,4,4,4,5},
		};
		byte[][] outMap = {
			{0,0,1,1,1,1,1,1,0,0,0},
			{0,0,1,1,2,2,1,1,0,0,0},
			{0,0,1,1,2,2,2,1,0,0,0},
			{0,0,1,1,2,2,2,1,0,0,0},
			{0,0,1,1,2,2,2,1,0,0,0},
			{0,0,1,1,2,2,2,1,0,0,0},
			{0,0,3,3,3,3,1,3,5,0,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,0},
			{0,3,3,3,3,3,3,3,5,5,5},
			{0,3,3,3,3,3,3,3,3,5,5},
			{0,3,3,3,3,3,3,3,3,5,5},
			{0,3,3,3,3,3,3,3,3,5,5},
			{0,3,3,3,3,3,3,3,3,5,5},
			{0,4,4,4,4,4,4,4,4,5,5},
			{0,4,4,4,4,4,4,4,4,5,5},
			{0,4,4,4,4,4,4,4,4,5,5},
			{0,4,4,4,4,4,4,4,4,5,5},
		};
		byte[][] inMap = {
			{0,0,0,1,1,1,1,1,0,0,0,0},
			{0,0,0,1,1,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,1,0,0,0},
			{0,0,5,3,3,3,3,3,3,0,0,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{0,5,5,3,3,3,3,3,3,5,5,0},
			{5,5,5,3,3,3,3,3,3,5,5,0},
			{5,5,5,3,3,3,3,3,3,5,5,5},
			{5,5,5,3,3,3,3,3,3,5,5,5},
			{5,5,3,3,3,3,3,3,3,5,5,5},
			{5,5,3,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,3,5,5},
			{5,5,4,4,4,4,4,4,4,4,5,5},
			{5,5,4,4,4,4,4,4,4,4,5,5},
			{5,5,4,4,4,4,4,4,4,4,5,5},
		};
		byte[][] fileMap = {
			{0,0,0,1,1,1,1,0,0,0,0},
			{0,0,0,1,1,1,1,0,0,0,0},
			{0,0,0,1,2,2,1,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,0,1,2,2,2,1,0,0,0},
			{0,0,3,3,3,3,3,3,3,0,0},
			{0,5,3,3,3,3,3,3,3,3,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,5,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{0,5,3,3,3,3,3,3,3,5,0},
			{5,5,3,3,3,3,3,3,5,5,0},
			{5,5,3,3,3,3,3,3,5,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,3,3,3,3,3,3,3,5,5},
			{5,5,4,3,3,3,3,4,4,4,5},
			{5,4,4,4,4,4,4,4,4,4,5},
			{5,4,4,4,4,4,4,4,4,4,5},
		};
		// Levels 1 to 3 share firstMap, 4 to 6 outMap and 7 to 9 inMap; any other value, including
		// 0 or a negative one, falls through to fileMap, whose rows match firstMap. The maps
		// differ in size, e.g. level 8 gives inMap's 25 rows by 12 columns.
		if(index == 1 || index == 2 || index == 3)
			return firstMap;
		if(index == 4 || index == 5 || index == 6)
			return outMap;
		if(index == 7 || index == 8 || index == 9)
			return inMap;
		return fileMap;
	}
	
    protected Piece(int id, String label, byte typeCode, byte level, byte eventFlag, byte x, byte y)
    {
        this.view = null;
        this.active = true;
        this.parent = null;
        this.id = id;
        this.label = label;
        this.typeCode = typeCode;
        // row and col start at 0, so a piece registered without being moved first is chained into
        // cell [0][0].
        this.row = 0;
        this.col = 0;
        this.status = 0;
    }

    final void setView(ImageLoader image)
    {
        this.view = image;
    }

    final void touch(ImageLoader loader)
    {
        System.currentTimeMillis();
    }

    final ImageLoader loadPortrait(byte mode)
    {
        // Both names derive from typeCode, e.g. typeCode 2 and mode 1 preload "r2" and then fetch
        // "r2_1".
        ImageLoader.preload((new StringBuffer()).append("r").append(typeCode).toString(), null, true, (byte)0);
        return ImageLoader.get((new StringBuffer()).append("r").append(typeCode).append("_").append(mode).toString(), false);
    }
    
    /**
     * Recursively rebuilds the chain and returns its new head; for A->B->C, removing B sets A.next
     * to C and returns A. The victim must be in the chain, or the walk reaches a null link and
     * fails.
     */
    private Piece remove(Piece link, Piece victim)
    {
        if(link != victim)
        {
            link.next = remove(link.next, victim);
            return link;
        } else
        {
            return victim.next;
        }
    }
    
    final void setStatus(int status)
    {
        this.status = status;
        // Status 3 marks the view ready and any other value clears it; with no view only the
        // status field changes.
        if(this.view != null)
            if(this.status == 3)
            {
                this.view.ready = true;
                this.view.change((byte)0);
            } else
            {
                this.view.ready = false;
                this.view.change((byte)0);
            }
    }
    
    static void clean()
    {
        if(registry != null)
        {
            for(Enumeration enumeration = registry.elements(); enumeration.hasMoreElements();)
            {
                Piece temp = (Piece)enumeration.nextElement();
                temp.view = null;
            }

        }
        // After this, registry is null again, so init must run before the next register or find.
        registry = null;
        grid = null;
        idIndex = null;
        // A fresh index replaces the old one, and its count slot stays null until the next
        // register.
        idIndex = new Integer[20];
        System.gc();
    }
    
    static void init(GameCanvas pane)
    {
        canvas = pane;
        registry = new Hashtable();
        byte[][] map = getMapData(pane.level);
        grid = new Piece[map.length][map[0].length];
    }

    static void register(Piece piece)
    {
        registry.put(new Integer(piece.id), piece);
        // The new piece becomes the head of its cell's chain, ahead of any pieces already there.
        piece.next = grid[piece.row][piece.col];
        grid[piece.row][piece.col] = piece;
        idIndex[0] = null;
        // The count is stored in slot 0 and reused as the slot for the new id, so with 3 pieces
        // registered the new id goes to slot 3. The array has 20 slots, so it holds at most 19
        // ids.
        idIndex[0] = new Integer((byte)registry.size());
        idIndex[registry.size()] = null;
        idIndex[registry.size()] = new Integer((byte)piece.id);
    }

    static Piece find(int index)
    {
        return (Piece)registry.get(new Integer(index));
    }

    static void remove(int id)
    {
        Piece piece = find(id);
        if(piece == null)
            return;
        registry.remove(new Integer(piece.id));
        // Finds the id's slot, shifts later ids left by one, nulls the old last slot and stores
        // the new count; ids [5,7,9] with 7 removed become [5,9] with count 2. The match compares
        // byte values, so it only finds ids that survive the byte cast.
        for(int j = 1; j <= idIndex[0].byteValue(); j++)
            if(idIndex[j].byteValue() == piece.id)
            {
                for(int k = j; k < idIndex[0].byteValue(); k++)
                    idIndex[k] = idIndex[k + 1];

                idIndex[idIndex[0].byteValue()] = null;
                idIndex[0] = null;
                idIndex[0] = new Integer((byte)registry.size());
                break;
            }

        // Unlinks the piece from its own cell's chain, leaving the other pieces there in order.
        grid[piece.row][piece.col] = grid[piece.row][piece.col].remove(grid[piece.row][piece.col], piece);
    }

    static void reposition(Piece piece, int row, int col)
    {
        // Same-cell moves return early, which keeps the piece from being unlinked from the cell it
        // is already in.
        if(piece.row == row && piece.col == col)
            return;
        grid[piece.row][piece.col] = grid[piece.row][piece.col].remove(grid[piece.row][piece.col], piece);
        // next is cleared before the piece is stored as the target cell's head, so it no longer
        // points at its old neighbours.
        piece.next = null;
        grid[row][col] = piece;
        piece.row = row;
        piece.col = col;
    }

    static void update()
    {
        // Looks up every registered piece in registration order; slot 0 must already hold a count,
        // so at least one register has to run first.
        for(int j = 1; j <= idIndex[0].byteValue(); j++)
        {
            selected = null;
            selected = (Piece)registry.get(idIndex[j]);
        }
        
    }
    
    static 
    {
        String[] beasts = {
            "\u56db\u4e0d\u50cf", "\u98de\u9f99", "\u795e\u9e70"
        };
        registry = null;
        // Starts with 20 empty slots, the same size clean later restores.
        idIndex = new Integer[20];
        grid = null;
        canvas = null;
        new Random();
        selected = null;
    }
}
