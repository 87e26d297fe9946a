/*
 * Holds the whole game in static fields and advances it one key step per update call, while paint
 * draws the same state. update either waits on a message, restarts after a loss, walks the player
 * on the map, or drives the open list. The menu, item list, battle commands and skills all share
 * one list, with a cursor and a kind that updateList dispatches on. A battle swaps currentMap for
 * a fresh battle map and restores worldMap once no enemy is left. Inventory, gold and chest flags
 * also live here and go into, and come back from, a single record-store record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/* Game state: walking the map, the menu and battles */
public class GameState extends GameScreen {
    public static final byte START_MAP = 6;
    public static final String[] MENU = {"物品", "存档", "读档"};
    public static final String[] COMMANDS = {"攻击", "技能", "物品"};
    //Rows a list shows at once
    public static final int LIST_ROWS = 4;
    //Box colours: fill, then outlines from inside out
    public static final int[] BOX = {0xFF202060, 0xFFFFFFFF, 0xFF000000};

    //Images
    public static Image npcImage;
    /**
     * Five 16 by 16 tiles, cut in init from one strip image.
     */
    public static Image[] tileImages;

    //Player, maps and what he has found
    public static Monster player;
    public static TileMap currentMap;
    public static TileMap worldMap;        //Map walked on before a battle
    public static byte nextMap;
    public static int state;               //0 starting, 1 menu, 2 map, 3 battle
    public static boolean canEncounter;
    /**
     * One flag per chest, nine in all. It is saved and read back as raw bytes with no length, so
     * its size must stay the same between a save and a load.
     */
    public static byte[] chestOpened;
    public static int gold;
    public static int[] inventory;         //Item ids, one entry a piece

    //Message box, shown until NUM5
    public static String message;

    //Open list, its cursor and kind: 0 menu, 1 items, 2 battle commands, 3 skills
    public static String[] list;
    /**
     * This is an index into list. updateList keeps it between 0 and list.length - 1 without
     * wrapping, and openList resets it to 0.
     */
    public static int cursor;
    public static int listKind;

    //Battle: exp of the enemies beaten, damage of the last round
    public static int battleExp;
    public static String battleText;

    /**
     * Resets everything to a new game on START_MAP. update calls it again after a loss, in state
     * 0. player must be built before MapLoader.load, because the loader places player on the entry
     * tile and then centres the map on him.
     */
    public void init() {
        tileImages = new Image[5];
        splitImage("/tiles.png", tileImages, 5, 1, 16, 16);
        player = new Monster();
        player.loadSprite(loadImage("/player.png"), 8);
        player.setDirection((byte) 1);
        player.level = 1;
        player.expNext = 100;
        player.hp = player.maxHp = 120;
        player.mp = player.maxMp = 60;
        player.attack = 20;
        player.defense = 10;
        chestOpened = new byte[9];
        gold = 0;
        inventory = new int[0];
        canEncounter = true;
        message = null;
        list = null;
        nextMap = START_MAP;
        // The loader picks its lines by nextMap, so nextMap must be set first. The loader also
        // sets currentMap.
        MapLoader.load("/loadmap.s");
        state = 2;
    }

    public void update() {
        //While a message shows nothing else moves
        if (message != null) {
            if (isPressed(KEY_FIRE)) {
                message = null;
            }
            return;
        }
        // After a loss, the message is shown first. Because a message blocks everything, init only
        // runs once NUM5 has cleared it.
        if (state == 0) {       //Lost: start anew
            init();
        } else if (state == 2) {
            updateMap();
        } else if (list != null) {
            updateList();
        }
    }

    private void updateMap() {
        if (isPressed(KEY_SOFT_LEFT)) {
            openList(MENU, 0);
            state = 1;
            return;
        }
        // Direction codes are 0 up, 1 down, 2 left and 3 right. Only one direction is taken, in
        // that priority order.
        byte dir = -1;
        if (isHeld(KEY_UP)) {
            dir = 0;
        } else if (isHeld(KEY_DOWN)) {
            dir = 1;
        } else if (isHeld(KEY_LEFT)) {
            dir = 2;
        } else if (isHeld(KEY_RIGHT)) {
            dir = 3;
        }
        // active records whether any direction key is held this step. move runs on every step
        // either way.
        player.active = dir != -1;
        //Turning sets the standing frame; walking on keeps the step animation going
        if (player.active && dir != player.direction) {
            player.setDirection(dir);
        }
        player.move(currentMap);
        if (state != 2) {
            return;     //A battle has started
        }
        player.pickUpItem(currentMap);
        // The message check means that if pickUpItem has just set a message, the same NUM5 press
        // does not also talk to an NPC.
        if (message == null && isPressed(KEY_FIRE)) {
            Monster npc = currentMap.findNeighbor(player);
            if (npc != null) {
                showMessage(npc.name);
            }
        }
        // Centring comes after the move so the camera follows the new position. MapTest expects
        // scrollX to equal posX - viewWidth / 2 away from the edges.
        currentMap.centerOn(player);
    }

    //Cursor, NUM5 and back in the open list
    private void updateList() {
        // Each press moves the cursor by one, and it stops at the first and last entries.
        if (isPressed(KEY_UP) && cursor > 0) {
            cursor--;
        }
        if (isPressed(KEY_DOWN) && cursor < list.length - 1) {
            cursor++;
        }
        // Back always returns to the battle commands during a battle, even from the item list.
        // Outside a battle, the item list returns to the menu, and the menu closes to the map.
        if (isPressed(KEY_SOFT_RIGHT)) {
            if (state == 3) {
                openList(COMMANDS, 2);
            } else if (listKind == 1) {
                openList(MENU, 0);
            } else {
                list = null;
                state = 2;
            }
            return;
        }
        // The length check covers an empty list. For example, an empty item list still has cursor
        // 0, and NUM5 on it then does nothing.
        if (!isPressed(KEY_FIRE) || cursor >= list.length) {
            return;
        }
        switch (listKind) {
        case 0:     //Menu
            if (cursor == 0) {
                openList(itemNames(), 1);
            } else if (cursor == 1) {
                saveGame();
            } else {
                loadGame();
            }
            break;
        case 1:     //Items
            useInventory(cursor);
            break;
        case 2:     //Battle commands
            if (cursor == 0) {
                // -1 marks a plain attack with no skill.
                playerTurn(-1);
            } else if (cursor == 1) {
                String[] skills = player.getItemNames();
                if (skills == null) {
                    showMessage("还没有学会技能");
                } else {
                    openList(skills, 3);
                }
            } else {
                openList(itemNames(), 1);
            }
            break;
        case 3:     //Skills
            // The cursor indexes player.items, which holds the ids behind the skill names listed.
            int id = player.items[cursor];
            // When useItem refuses, the turn is not spent and the enemies do not act. BattleTest
            // checks this with mp 5 against a cost of 10, where mp and doubleTurns stay unchanged.
            if (player.useItem(id)) {
                playerTurn(id);
            } else {
                showMessage("魔法不足");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Replaces the open list and always puts the cursor back on the first entry.
     */
    public static void openList(String[] entries, int kind) {
        list = entries;
        listKind = kind;
        cursor = 0;
    }

    //Names of the items carried
    public static String[] itemNames() {
        // There is one row per piece, in inventory order, so a cursor index is also an inventory
        // index. Three herbs give three rows.
        String[] names = new String[inventory.length];
        for (int i = 0; i < inventory.length; i++) {
            names[i] = EquipTable.names[inventory[i]];
        }
        return names;
    }

    //Equip a weapon or armour, use anything else; in a battle that takes the turn
    private void useInventory(int index) {
        int id = inventory[index];
        boolean done = true;
        // Slots 1 and 2 are equipped, and anything else is used up. equipItem returns false when
        // that item is already worn.
        if (EquipTable.slot[id] == 1 || EquipTable.slot[id] == 2) {
            done = player.equipItem(id);
            showMessage((done ? "装备了" : "已经装备了") + EquipTable.names[id]);
        } else {
            // applyItem takes the inventory index, not the id, so the piece at that index is the
            // one consumed.
            player.applyItem(index);
            showMessage("使用了" + EquipTable.names[id]);
            // The list is rebuilt because the used piece is gone. If the cursor was on the last
            // row it steps back: three herbs with the cursor at 2 leave two rows with the cursor
            // at 1. When the last piece is used, the list is empty and the cursor stays at 0.
            list = itemNames();
            if (cursor >= list.length && cursor > 0) {
                cursor--;
            }
        }
        // In a battle, a used item or a new equip spends the turn and the enemies answer with 0
        // damage dealt. A refused equip leaves the turn with the player.
        if (done && state == 3) {
            openList(COMMANDS, 2);
            enemiesTurn(0);
        }
    }

    public static void showMessage(String text) {
        message = text;
    }

    /**
     * Appends count copies of id at the end, in a new array. A count of 0 gives an equal copy.
     */
    public static void giveItem(int id, int count) {
        int[] items = new int[inventory.length + count];
        System.arraycopy(inventory, 0, items, 0, inventory.length);
        for (int i = inventory.length; i < items.length; i++) {
            items[i] = id;
        }
        inventory = items;
    }

    /**
     * Removes one entry and shifts the later ones down: {1, 17, 17} with index 1 becomes {1, 17}.
     * index must be inside a non-empty inventory.
     */
    public static void consumeItem(int index) {
        int[] items = new int[inventory.length - 1];
        System.arraycopy(inventory, 0, items, 0, index);
        System.arraycopy(inventory, index + 1, items, index, items.length - index);
        inventory = items;
    }

    //One record: map id, player, gold, opened chests, inventory
    public static void saveGame() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(currentMap.mapId);
            player.saveState(dos);
            dos.writeInt(gold);
            dos.write(chestOpened);
            // The count is written first, so loadGame knows how many ints follow.
            dos.writeInt(inventory.length);
            for (int i = 0; i < inventory.length; i++) {
                dos.writeInt(inventory[i]);
            }
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save", true);
            // Only one record is ever kept. The first save adds it (record 1 in a new store), and
            // later saves overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            showMessage("存档完成");
        } catch (Exception e) {
            showMessage("存档失败");
        }
    }

    /**
     * If the store or record is missing, the method shows the no-save message and returns with
     * nothing changed. MenuTest checks that the player stays where he was.
     */
    public static void loadGame() {
        byte[] data;
        try {
            RecordStore rs = RecordStore.openRecordStore("save", false);
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
            showMessage("没有存档");
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // The saved map is rebuilt by running the script again, which first puts player on
            // that map's entry tile. loadState must come after this so the saved position and
            // direction win. The map is then recentred on the restored spot.
            nextMap = dis.readByte();
            MapLoader.load("/loadmap.s");
            player.loadState(dis);
            currentMap.centerOn(player);
            gold = dis.readInt();
            // Fills exactly chestOpened.length bytes, matching the raw write in saveGame.
            dis.readFully(chestOpened);
            inventory = new int[dis.readInt()];
            for (int i = 0; i < inventory.length; i++) {
                inventory[i] = dis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever list or state loading came from, the game returns to walking the map.
        list = null;
        state = 2;
        showMessage("读档完成");
    }

    //The random encounter passes -1 and false for the last two, and no caller uses them
    public static void startBattle(int enemyLevel, int gridNum, String enemyFileName, int unusedId, boolean unusedFlag) {
        // The walked map is kept in worldMap so that enemiesTurn can return to it. The battle map
        // is a new TileMap built from the given file.
        worldMap = currentMap;
        currentMap = new TileMap(enemyFileName);
        currentMap.sprites = new Monster[gridNum];
        // Enemies stand on row 4, three columns apart (columns 1, 4 and 7 for three). At level 2
        // each has hp 30, mp 10, attack 10, defence 4 and exp 40.
        for (int i = 0; i < gridNum; i++) {
            currentMap.addSprite(i, 1 + i * 3, 4, 3, "怪物");
            Monster enemy = currentMap.sprites[i];
            enemy.level = enemyLevel;
            enemy.hp = enemy.maxHp = 10 + 10 * enemyLevel;
            enemy.mp = enemy.maxMp = 5 * enemyLevel;
            enemy.attack = 4 + 3 * enemyLevel;
            enemy.defense = 2 * enemyLevel;
            enemy.exp = 20 * enemyLevel;
        }
        battleExp = 0;
        battleText = null;
        openList(COMMANDS, 2);
        state = 3;
    }

    //The player hits the first enemy with a skill id, or -1 for a plain attack
    private void playerTurn(int id) {
        // The attack always targets sprites[0]. removeSprite(0) then shifts the rest down, so the
        // next enemy becomes the target, as BattleTest checks with assertSame.
        Monster enemy = currentMap.sprites[0];
        if (enemy.receiveAttack(player, id)) {
            battleExp += enemy.exp;
            currentMap.removeSprite(0);
        }
        openList(COMMANDS, 2);
        // The local variable still holds the beaten enemy after its removal, so its damage, set by
        // receiveAttack, still reaches the battle text.
        enemiesTurn(enemy.damage);
    }

    //Every enemy left hits back, but a paralysed one loses this turn
    private void enemiesTurn(int dealt) {
        // When no enemy is left, the battle is won. In BattleTest, exp 70 plus 40 from one level-2
        // enemy gives 110, and tryLevelUp then raises the player to level 2.
        if (currentMap.sprites.length == 0) {
            player.exp += battleExp;
            String text = "战斗胜利,得到" + battleExp + "点经验";
            if (player.tryLevelUp()) {
                text += ",升到" + player.level + "级";
            }
            showMessage(text);
            currentMap = worldMap;
            list = null;
            state = 2;
            return;
        }
        int taken = 0;
        for (int i = 0; i < currentMap.sprites.length; i++) {
            Monster enemy = currentMap.sprites[i];
            // Status 2 costs the enemy exactly this one round, because it is cleared as the round
            // is skipped.
            if (enemy.status == 2) {
                enemy.status = 0;
                continue;
            }
            // Each enemy lands a plain hit. player.damage holds that single hit, and the hits are
            // summed into taken.
            player.receiveAttack(enemy, -1);
            taken += player.damage;
        }
        battleText = "造成" + dealt + "点伤害,受到" + taken + "点伤害";
        if (player.hp <= 0) {
            showMessage("你被打败了,重新开始");
            list = null;
            state = 0;
        }
    }

    /**
     * The screen is cleared to black first. In state 0 no map is drawn, so a loss message shows on
     * black.
     */
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (state != 0) {
            currentMap.drawTiles(g);
            if (state == 3) {
                // null keeps the player out of the sprite pass in a battle. He is drawn on his own
                // with frame 2, centred across the screen at half its height.
                currentMap.drawSprites(g, null);
                player.sprite.paint(g, 2, (screenWidth - player.width) / 2, screenHeight / 2);
                drawOutlinedString(g, "生命" + player.hp + "/" + player.maxHp + " 魔法" + player.mp + "/" + player.maxMp, 0, 0, 0, 2, Graphics.LEFT | Graphics.TOP);
                drawOutlinedString(g, battleText, 0, fontHeight, 0, 2, Graphics.LEFT | Graphics.TOP);
                // The right label appears only on a sub-list, not on the command list itself.
                drawFooter(g, null, listKind == 2 ? null : "返回", 0, 2);
            } else {
                currentMap.drawSprites(g, player);
                if (state == 2) {
                    drawFooter(g, "菜单", TileMap.labels[currentMap.mapId], 0, 2);
                } else {
                    drawFooter(g, null, "返回", 0, 2);
                }
            }
            if (list != null) {
                drawList(g);
            }
        }
        if (message != null) {
            drawMessage(g);
        }
    }

    //The open list in a box above the footer, with arrows where more entries are hidden
    private void drawList(Graphics g) {
        // Once the cursor passes the first four rows, the view scrolls so the cursor sits on the
        // last visible row. For example, cursor 5 shows rows 2 to 5.
        int first = cursor < LIST_ROWS ? 0 : cursor - LIST_ROWS + 1;
        int height = LIST_ROWS * fontHeight + 8;
        // The box sits directly above the footer, which is one font line high. It has 4 pixels of
        // padding at the top and bottom.
        int y = screenHeight - fontHeight - height;
        drawNestedRects(g, 0, y, screenWidth, height, BOX);
        for (int i = first; i < list.length && i < first + LIST_ROWS; i++) {
            int rowY = y + 4 + (i - first) * fontHeight;
            if (i == cursor) {
                fillRectColor(g, 3, rowY, screenWidth - 6, fontHeight, 0xFF6060C0);
            }
            drawOutlinedString(g, list[i], 8, rowY, 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (first > 0) {
            fillTriangle(g, screenWidth - 14, y + 4, 8, 6, 0xFFFFFFFF, 0);
        }
        if (first + LIST_ROWS < list.length) {
            fillTriangle(g, screenWidth - 14, y + height - 10, 8, 6, 0xFFFFFFFF, 1);
        }
    }

    //The message in a box mid-screen, broken into lines that fit
    private void drawMessage(Graphics g) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 1; i <= message.length(); i++) {
            // The wrap is greedy: a line ends at i when one more character would pass screenWidth
            // - 12 (a 6-pixel margin on each side), or at the end of the text.
            if (i == message.length() || stringWidth(message.substring(start, i + 1)) > screenWidth - 12) {
                lines.addElement(message.substring(start, i));
                start = i;
            }
        }
        int height = lines.size() * fontHeight + 8;
        // The box is centred vertically, and its height grows with the number of lines.
        int y = (screenHeight - height) / 2;
        drawNestedRects(g, 0, y, screenWidth, height, BOX);
        for (int i = 0; i < lines.size(); i++) {
            drawOutlinedString(g, (String) lines.elementAt(i), 6, y + 4 + i * fontHeight, 0xFFFFFF, 0, Graphics.LEFT | Graphics.TOP);
        }
    }
}
