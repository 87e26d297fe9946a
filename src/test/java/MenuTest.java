/*
 * Checks the map menu, chests and saving through the Phone helper: chest rewards paid once, skills
 * from chests, herbs, equipping, and a save and load round trip against the record store named
 * save. The menu rows are 0 items, 1 save and 2 load. Each test restarts the game first, and the
 * helpers return the chest message and close it again.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    Monster player;

    @Before
    public void start() {
        Phone.restart();
        player = GameState.player;
    }

    //Stand on a chest of the start map facing down, open it and close its message
    private static String openChest(int column) {
        Phone.place(column, 13);
        Phone.press(Phone.NUM5);
        String message = GameState.message;
        Phone.press(Phone.NUM5);
        return message;
    }

    //Open the menu and choose its entry
    private static void menu(int entry) {
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.NUM5);
    }

    @Test
    public void chestsGiveTheirRewardOnceThenAreEmpty() {
        // The chest in column 2 holds item 1. Opening it a second time gives the empty message and
        // no new piece.
        assertEquals("得到龙泉剑", openChest(2));
        assertArrayEquals(new int[] {1}, GameState.inventory);
        assertEquals("得到100两银子", openChest(6));
        assertEquals(100, GameState.gold);
        assertEquals("这是一个空箱子", openChest(2));
        assertArrayEquals(new int[] {1}, GameState.inventory);
    }

    @Test
    public void aSkillFromAChestJoinsTheSkillList() {
        openChest(15);
        assertArrayEquals(new String[] {"乾坤剑法"}, player.getItemNames());
    }

    @Test
    public void herbRestoresHpUpToTheMaximumAndOneFewerRemains() {
        // The chest in column 13 holds three herbs. Using one from hp 100 adds 50, capped at maxHp
        // 120, and the list shrinks with the inventory.
        openChest(13);
        player.hp = 100;
        menu(0);
        assertArrayEquals(new String[] {"鱼腥草", "鱼腥草", "鱼腥草"}, GameState.list);
        Phone.press(Phone.NUM5);
        assertEquals(player.maxHp, player.hp);
        assertEquals(2, GameState.inventory.length);
        assertEquals(2, GameState.list.length);
    }

    @Test
    public void equippingReplacesTheOldBonusAndRefusesTheSameOne() {
        GameState.giveItem(1, 1);
        GameState.giveItem(7, 1);
        GameState.giveItem(10, 1);
        menu(0);
        Phone.press(Phone.NUM5);
        // Attack 20 plus the weapon's 15 gives 35.
        assertEquals(35, player.attack);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.NUM5);
        assertEquals(18, player.defense);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.NUM5);
        // Defence 10 plus 20 gives 30, and the earlier 8 is gone.
        assertEquals(30, player.defense);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.NUM5);
        assertEquals("已经装备了天蚕衣", GameState.message);
        assertEquals(30, player.defense);
    }

    @Test
    public void loadBringsBackWhatWasSavedAndNothingWithNoSave() throws Exception {
        try {
            // The store is deleted so the test starts with no save. A missing store throws, and
            // that is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        Phone.place(9, 10);
        menu(2);
        assertEquals("没有存档", GameState.message);
        assertEquals(9 * 16, player.posX);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.SOFT_RIGHT);

        openChest(2);
        openChest(6);
        openChest(13);
        menu(0);
        Phone.press(Phone.NUM5);        //龙泉剑 worn
        Phone.press(Phone.NUM5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.NUM5);        //One herb used
        Phone.press(Phone.NUM5);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.place(9, 10);
        // Facing right is saved as direction 3.
        Phone.press(Phone.RIGHT);
        int x = player.posX, y = player.posY, attack = player.attack;
        menu(1);
        assertEquals("存档完成", GameState.message);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.SOFT_RIGHT);

        // The chest opened after saving and the hp lowered to 1 must both be undone by the load.
        openChest(4);
        player.hp = 1;
        Phone.place(9, 2);
        Phone.screen.keyPressed(Phone.UP);
        Phone.waitFor(() -> GameState.currentMap.mapId == 4);
        Phone.screen.keyReleased(Phone.UP);
        Phone.frames(2);
        menu(2);
        assertEquals("读档完成", GameState.message);
        assertEquals(6, GameState.currentMap.mapId);
        assertEquals(x, player.posX);
        assertEquals(y, player.posY);
        assertEquals(3, player.direction);
        assertEquals(player.maxHp, player.hp);
        assertEquals(35, attack);
        assertEquals(attack, player.attack);
        assertEquals(100, GameState.gold);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0, 1, 0, 0, 0}, GameState.chestOpened);
        // The sword and the two herbs left after one was used.
        assertArrayEquals(new int[] {1, 17, 17}, GameState.inventory);
    }

    @Test
    public void itemsWithEffect1And2CurePoweredAndDoubled() {
        GameState.giveItem(11, 1);
        GameState.giveItem(12, 1);
        player.powered = true;
        player.doubled = true;
        // applyItem(0) runs twice because the used piece leaves the inventory and the next one
        // moves to index 0. The values returned are the items' effect codes, 1 and then 2.
        assertEquals(1, player.applyItem(0));
        assertFalse(player.powered);
        assertTrue(player.doubled);
        assertEquals(2, player.applyItem(0));
        assertFalse(player.doubled);
    }
}
