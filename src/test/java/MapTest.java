/*
 * Checks walking on the map through the Phone helper. It covers the start position and drawing,
 * walls, NPCs and the edge stopping the player, the camera following, doors between maps 6 and 4,
 * NPC talk under a message, short key taps, and a missing pack entry. Positions are in pixels with
 * 16-pixel tiles, so column 9 is x 144.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MapTest {
    Monster player;

    @Before
    public void start() {
        Phone.restart();
        player = GameState.player;
    }

    /**
     * Reads one pixel of the image and drops its alpha byte.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void showsTheStartMapWithPlayerNpcsAndFooter() {
        TileMap map = GameState.currentMap;
        assertEquals(GameState.START_MAP, map.mapId);
        assertEquals(144, player.posX);
        assertEquals(112, player.posY);
        Image shot = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        Phone.screen.paint(shot.getGraphics());
        // A pixel picked relative to each sprite's screen position must show the player's or the
        // NPC's own colour.
        assertEquals(0x2040C0, pixel(shot, player.posX - map.scrollX + 8, player.posY - map.scrollY - 6));
        Monster npc = map.sprites[0];
        assertEquals(0xC04040, pixel(shot, npc.posX - map.scrollX + 8, npc.posY - map.scrollY - 6));
        boolean footer = false;
        // White footer text must appear in the bottom-left 30 pixels of the footer row.
        for (int x = 0; x < 30; x++) {
            for (int y = GameScreen.screenHeight - GameScreen.fontHeight; y < GameScreen.screenHeight; y++) {
                footer |= pixel(shot, x, y) == 0xFFFFFF;
            }
        }
        assertTrue(footer);
    }

    @Test
    public void wallsNpcsAndTheEdgeStopThePlayerAndTheCameraFollows() {
        Phone.place(8, 4);
        Phone.hold(Phone.LEFT, 10);
        assertEquals(112, player.posX);     //House wall in column 6
        Phone.place(8, 8);
        Phone.hold(Phone.LEFT, 15);
        assertEquals(96, player.posX);      //NPC at column 5
        Phone.place(1, 10);
        Phone.hold(Phone.LEFT, 10);
        assertEquals(0, player.posX);
        Phone.place(9, 10);
        Phone.hold(Phone.RIGHT, 8);
        assertTrue(player.posX > 160);
        // Away from the edge, the camera keeps the player at the middle of the view.
        assertEquals(player.posX - GameScreen.viewWidth / 2, GameState.currentMap.scrollX);
    }

    @Test
    public void doorsLeadToTheOtherMapAndBack() {
        Phone.screen.keyPressed(Phone.UP);
        Phone.waitFor(() -> GameState.currentMap.mapId == 4);
        Phone.screen.keyReleased(Phone.UP);
        // The player arrives at column 7 (x 112), within half a tile of row 13.
        assertEquals(7 * 16, player.posX);
        assertTrue(player.posY >= 13 * 16 - 8);
        Phone.screen.keyPressed(Phone.DOWN);
        Phone.waitFor(() -> GameState.currentMap.mapId == 6);
        Phone.screen.keyReleased(Phone.DOWN);
        assertEquals(9 * 16, player.posX);
        assertTrue(player.posY <= 7 * 16 + 8);
    }

    @Test
    public void num5FacingAnNpcShowsItsWordsUntilNum5() {
        Phone.place(5, 9);
        Phone.press(Phone.UP);
        Phone.press(Phone.NUM5);
        assertEquals(GameState.currentMap.sprites[0].name, GameState.message);
        int y = player.posY;
        Phone.press(Phone.UP);
        assertEquals(y, player.posY);       //Nothing moves under the message
        Phone.press(Phone.NUM5);
        assertNull(GameState.message);
        // Facing down there is no NPC, so NUM5 shows nothing.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.NUM5);
        assertNull(GameState.message);
    }

    @Test
    public void aKeyTappedWithinOneFrameStillCountsAsPressed() {
        Phone.place(5, 9);
        Phone.press(Phone.UP);
        // A press and release that both fall between two frames must still count as a press.
        Phone.screen.keyPressed(Phone.NUM5);
        Phone.screen.keyReleased(Phone.NUM5);
        Phone.frames(2);
        assertNotNull(GameState.message);
        Phone.press(Phone.NUM5);
        Phone.press(Phone.SOFT_LEFT);
        Phone.screen.keyPressed(Phone.DOWN);
        Phone.frames(2);
        Phone.screen.keyPressed(49);            //A tap of NUM1 while DOWN is held
        Phone.screen.keyReleased(49);
        Phone.frames(2);
        Phone.screen.keyReleased(Phone.DOWN);
        // The held DOWN counts as one press, from 0 to 1, and the tap of another key must not make
        // it count again.
        assertEquals(1, GameState.cursor);
    }

    @Test
    public void readResourceGivesNullForAnEntryNotInThePack() {
        assertNull(GameScreen.readResource("/data", "nosuch.map"));
    }
}
