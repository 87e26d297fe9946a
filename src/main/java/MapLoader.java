/*
 * Reads a text script and keeps only the lines whose second field equals GameState.nextMap: one
 * map line and any number of npc lines. From these it builds the TileMap and its NPC sprites, puts
 * the player on the entry tile, makes the map current and centres it on him. Lines with fewer than
 * five fields are skipped. GameState.player must exist before load runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/* Loads the map GameState.nextMap as a script names it. Script lines, fields split by spaces:
   map <id> <entry of /data> <entry column> <entry row>
   npc <map id> <column> <row> <npc.png frame> <name> */
public class MapLoader {
    public static void load(String script) {
        String entry = null;
        int column = 0, row = 0;
        Vector npcs = new Vector();
        String text = readText(script);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String[] fields = split(text.substring(start, end).trim());
            start = end + 1;
            // The id check runs before the keyword check, so every kept line needs a number in its
            // second field, or parseInt throws.
            if (fields.length < 5 || Integer.parseInt(fields[1]) != GameState.nextMap) {
                continue;
            }
            if (fields[0].equals("map")) {
                entry = fields[2];
                column = Integer.parseInt(fields[3]);
                row = Integer.parseInt(fields[4]);
            } else if (fields[0].equals("npc")) {
                npcs.addElement(fields);
            }
        }
        TileMap map = new TileMap(entry);
        map.sprites = new Monster[npcs.size()];
        for (int i = 0; i < npcs.size(); i++) {
            String[] fields = (String[]) npcs.elementAt(i);
            // npc fields are the column, the row, the frame and a name. Because the line is split
            // at spaces and only field 5 is used, the name must contain no space.
            map.addSprite(i, Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5]);
        }
        // The entry tile comes from the last matching map line.
        GameState.player.setTilePosition(map, column, row);
        GameState.currentMap = map;
        map.centerOn(GameState.player);
    }

    //Read a UTF-8 text resource
    private static String readText(String file) {
        try {
            InputStream in = MapLoader.class.getResourceAsStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            // Bytes are collected one at a time and decoded only once the whole resource has been
            // read.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing resource, yields empty text, so load then finds no
        // lines at all.
        return "";
    }

    //Split a line at single spaces
    private static String[] split(String line) {
        Vector parts = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            // Two spaces in a row give an empty field between them. A trailing space adds no
            // field.
            parts.addElement(line.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
