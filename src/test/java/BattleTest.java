/*
 * Checks battles through the Phone helper, which restarts the game and feeds keys and frames. Some
 * tests start a battle directly with level-2 enemies (hp 30, attack 10, defence 4, exp 40 each)
 * and choose commands by key presses. Others call receiveAttack on bare Monsters to check each
 * damage rule on its own.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    Monster player;

    @Before
    public void start() {
        Phone.restart();
        player = GameState.player;
    }

    //A battle on the start map as the random encounter starts it
    private static Monster[] battle(int enemies) {
        GameState.startBattle(2, enemies, "caodi.map", -1, false);
        Phone.frames(1);
        return GameState.currentMap.sprites;
    }

    //Choose a battle command, and a skill or item from its list
    private static void command(int entry, int choice) {
        // entry counts DOWN presses from the top command. choice -1 stops after the command, while
        // any other value also picks that row of the list that opens.
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.NUM5);
        if (choice >= 0) {
            for (int i = 0; i < choice; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.NUM5);
        }
    }

    @Test
    public void grassStartsABattleAboutOneVisitInTenAndAgainAfterLeavingIt() {
        Phone.screen.keyPressed(Phone.UP);
        Phone.waitFor(() -> GameState.currentMap.mapId == 4);
        Phone.screen.keyReleased(Phone.UP);
        Phone.frames(2);
        TileMap hills = GameState.currentMap;
        int battles = 0;
        for (int i = 0; i < 2000; i++) {
            player.setTilePosition(hills, 5, 12);
            player.triggerTile(hills);          //Off the grass
            player.setTilePosition(hills, 5, 10);
            player.triggerTile(hills);
            if (GameState.state == 3) {
                battles++;
                // The walk state is restored by hand instead of fighting the battle.
                GameState.currentMap = hills;
                GameState.state = 2;
            } else {
                player.triggerTile(hills);      //Still on the grass: no second roll
                assertEquals(2, GameState.state);
            }
        }
        assertTrue("battles: " + battles, battles > 120 && battles < 280);
    }

    @Test
    public void attackHurtsTheFirstEnemyAndTheOthersHitBack() {
        Monster[] enemies = battle(2);
        int hp = player.hp;
        // After one plain attack, enemy 0 has lost exactly its damage, and the battle text sums
        // the hits from both enemies.
        command(0, -1);
        assertEquals(enemies[0].maxHp - enemies[0].damage, enemies[0].hp);
        assertEquals("造成" + enemies[0].damage + "点伤害,受到" + (hp - player.hp) + "点伤害", GameState.battleText);
        // Up to five more attacks follow, stopping as soon as one enemy is gone, and the second
        // enemy must then be first.
        for (int i = 0; i < 5 && GameState.currentMap.sprites.length == 2; i++) {
            command(0, -1);
        }
        assertEquals(1, GameState.currentMap.sprites.length);
        assertSame(enemies[1], GameState.currentMap.sprites[0]);
    }

    @Test
    public void aSkillCostsItsMpAndTooLittleMpRefusesIt() {
        player.addItem(6);                      //金钟罩: cost 10, doubles defence for 3 hits
        Monster enemy = battle(2)[0];
        command(0, -1);
        int hp = enemy.hp;
        command(1, -1);
        assertArrayEquals(new String[] {"金钟罩"}, GameState.list);
        Phone.press(Phone.NUM5);
        // mp 60 minus a cost of 10 leaves 50.
        assertEquals(50, player.mp);
        assertEquals(hp, enemy.hp);             //It hurts no enemy
        assertEquals(1, player.doubleTurns);    //Two enemies hit back
        player.mp = 5;
        command(1, 0);
        assertEquals("魔法不足", GameState.message);
        assertEquals(5, player.mp);
        assertEquals(1, player.doubleTurns);
    }

    @Test
    public void anItemWorksInBattleAsInTheMenu() {
        GameState.giveItem(17, 1);
        player.hp = 50;
        battle(2);
        // The third command opens the item list, and the first row is the herb.
        command(2, 0);
        assertEquals("使用了鱼腥草", GameState.message);
        assertEquals(0, GameState.inventory.length);
        // The margin allows for the two enemies' return hits after the item has been used.
        assertTrue(player.hp > 50 + 50 - 12);
    }

    @Test
    public void aParalysedEnemyLosesItsNextTurn() {
        player.addItem(5);                      //乾坤剑法: kind 1
        Monster enemy = battle(1)[0];
        enemy.attack = 100;
        // The skill paralyses the only enemy, so its 100-attack hit is skipped and hp stays at
        // 120.
        command(1, 0);
        assertEquals(120, player.hp);
        command(0, -1);
        assertTrue(player.hp <= 30);
    }

    @Test
    public void winningGivesExpAndALevelAndWalksOnTheSameMap() {
        player.exp = 70;
        // With hp 1, one attack wins, and the exp becomes 70 + 40.
        battle(1)[0].hp = 1;
        command(0, -1);
        assertEquals(2, GameState.state);
        assertEquals(6, GameState.currentMap.mapId);
        assertEquals(110, player.exp);
        assertEquals(2, player.level);
        assertEquals(250, player.expNext);
        assertEquals("战斗胜利,得到40点经验,升到2级", GameState.message);
    }

    @Test
    public void losingShowsAMessageThenStartsAnew() {
        player.hp = 1;
        battle(1)[0].attack = 100;
        command(0, -1);
        assertNotNull(GameState.message);
        // NUM5 clears the loss message. The next update is in state 0, which runs init and returns
        // to the start map.
        Phone.press(Phone.NUM5);
        assertEquals(2, GameState.state);
        assertEquals(120, GameState.player.hp);
        assertEquals(GameState.START_MAP, GameState.currentMap.mapId);
    }

    @Test
    public void doubledDefenceAndSkippedTurnsWearOffHitByHit() {
        Monster target = new Monster();
        target.hp = 100;
        target.defense = 10;
        Monster enemy = new Monster();
        enemy.attack = 30;
        // With defence doubled for one hit, an attack of 30 against defence 10 lands 10 to 15. The
        // doubling then wears off, so the next hit lands at least 20.
        target.doubleTurns = 1;
        target.receiveAttack(enemy, -1);
        assertTrue(target.damage >= 10 && target.damage <= 15);
        target.receiveAttack(enemy, -1);
        assertTrue(target.damage >= 20);
        // One skip turn takes a single hit to zero, and the next hit lands in full.
        target.skipTurns = 1;
        target.receiveAttack(enemy, -1);
        assertEquals(0, target.damage);
        target.receiveAttack(enemy, -1);
        assertTrue(target.damage >= 20);
    }

    @Test
    public void magicShieldTakesHitsFromMpWhileThereIsMp() {
        Monster target = new Monster();
        target.hp = 100;
        target.mp = 50;
        Monster enemy = new Monster();
        enemy.attack = 30;
        // Casting costs 5 of the 50 mp, and the following hits come out of mp until it runs out.
        assertTrue(target.useItem(7));          //护体真气: kind 6
        target.receiveAttack(enemy, -1);
        assertEquals(100, target.hp);
        assertEquals(45 - target.damage, target.mp);
        target.mp = 0;
        target.receiveAttack(enemy, -1);
        assertEquals(100 - target.damage, target.hp);
    }

    @Test
    public void armourWithEffect3BlocksPowered() {
        Monster enemy = new Monster();
        Monster target = new Monster();
        target.hp = 100;
        target.armor = 10;                      //天蚕衣
        // Armour id 10, whose effect is 3, blocks powered from skill 2. Armour id 7 has no effect,
        // so the same skill powers the target.
        target.receiveAttack(enemy, 2);                //毒砂掌: kind 2
        assertFalse(target.powered);
        target.armor = 7;                       //练功服
        target.receiveAttack(enemy, 2);
        assertTrue(target.powered);
    }
}
