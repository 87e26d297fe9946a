/*
 * Moves one character over a tile map, draws it, and keeps its battle stats; kind 1 draws a frame
 * from the shared NPC image, and kind 8 draws from its own animated sprite. Each move call steps
 * the character by speed in its facing direction and clamps it to the map. It then pushes the
 * character back if it overlaps another character, snaps it off blocked tiles, and acts on the
 * tile in front, which can change the map or start a random battle. The battle methods change
 * attack and defense through EquipTable bonuses. useItem sets turn counters that receiveAttack
 * later uses up. saveState and loadState must write and read the same fields in the same order,
 * and much of the shared state lives in the GameState and GameScreen statics.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster {
    /**
     * Pixel position of the top-left of the collision box, which is width wide and bodyHeight
     * tall; the image is drawn higher, so only its lower bodyHeight pixels line up with the box.
     */
    public int posX, posY;
    public byte direction;       //方向
    public int speed = 4;        //速度
    public boolean active;             //是否移动
    public Sprite sprite;              //角色精灵
    public int spriteId;             //NPC形象
    public int width, height, bodyHeight = 10, frame;
    public int kind = 1;                 //类型
    public String name;
    public int level, exp, expNext, hp, maxHp, mp, maxMp, attack, defense;
    public int weapon = -1, armor = -1;                  //装备的武器编号/防具编号
    public boolean powered, doubled, useMagic;
    /**
     * doubleTurns and skipTurns are turn counters set to 3 by useItem, and receiveAttack lowers
     * each one on every hit it applies.
     */
    public byte status, doubleTurns, skipTurns;
    /**
     * Skill ids: addItem and loadState allocate 11 slots, and itemCount says how many of them are
     * in use.
     */
    public int[] items;
    public int itemCount, damage;

    /**
     * Kind 1 uses the whole image as one region. Kind 8 cuts the image into six frames, each a
     * sixth of the image width wide. Any other kind only records the height and keeps the existing
     * sprite.
     */
    public void loadSprite(Image image, int kind) {
        this.kind = kind;
        height = image.getHeight();
        if (this.kind == 1) {             //NPC
            width = image.getWidth();
            sprite = new Sprite(image, 1);
            sprite.addRegion(0, 0, width, height, 0);
        } else if (this.kind == 8) {         //玩家
            width = image.getWidth() / 6;
            sprite = new Sprite(image, 8);
            sprite.splitFrames(width, height, 6);
            sprite.addAnimation(4, 2);
            sprite.addAnimation(5, 2);
        }
    }

    /**
     * Frame index into npc.png, which draw uses for kind 1; the size is fixed at 16x32 pixels so
     * it matches those frames.
     */
    public void setSpriteId(int id) {
        spriteId = id;
        width = 16;
        height = 32;
    }

    /**
     * Clamps the column and row to at most the map's column and row counts, then converts them to
     * pixels at 16 per tile; for example, column 3 and row 5 give (48, 80).
     */
    public void setTilePosition(TileMap tiles, int column, int row) {
        column = column > tiles.columns ? tiles.columns : column;
        row = row > tiles.rows ? tiles.rows : row;
        posX = column * 16;              //根据行列号和块的大小计算位置
        posY = row * 16;
    }

    /**
     * Sets the standing frame for each direction: up 2, down 0, left 7, right 4. move then flips
     * between 2/3, 0/1, 6/7 and 4/5, so each direction starts inside its own walking pair.
     */
    public void setDirection(byte dir) {
        direction = dir;
        if (kind == 1) {
            return;
        }
        switch (dir) {
            case 0:
                frame = 2;
                break;
            case 1:
                frame = 0;
                break;
            case 2:
                frame = 7;
                break;
            case 3:
                frame = 4;
                break;
            default:
                break;
        }
    }

    public void draw(Graphics graphics, TileMap tiles) {
        // Skips drawing when the character is fully outside the view. The vertical limits are
        // widened by height - bodyHeight because the image sticks up above the collision box.
        if (posX >= tiles.scrollX + GameScreen.viewWidth || posX <= tiles.scrollX - width || posY >= (tiles.scrollY + GameScreen.viewHeight + (height - bodyHeight)) || posY <= (tiles.scrollY - bodyHeight))        //判断精灵是否在移动视角内
        {
            return;
        }
        if (kind == 1) {              //NPC
            if (GameState.npcImage == null) {
                GameState.npcImage = GameScreen.loadImage("/npc.png");
            }
            // npc.png is loaded on first use into a static field, so every NPC shares one copy.
            GameScreen.drawImageFrame(graphics, GameState.npcImage, spriteId, posX - tiles.scrollX + GameScreen.offsetX, posY - tiles.scrollY - (height - bodyHeight) + GameScreen.offsetY, width, height);
        } else                    //Player
        {
            // Lifts the image by height - bodyHeight so its bottom sits on the box; with a height
            // of 32 and a bodyHeight of 10, it is drawn 22 pixels above posY.
            sprite.paint(graphics, frame, posX - tiles.scrollX + GameScreen.offsetX, posY - tiles.scrollY - (height - bodyHeight) + GameScreen.offsetY);
        }
    }

    //自己移动
    public void move(TileMap map) {
        if (!active) {
            return;
        }
        // Any count % 1 is 0, so with a gap of 1 the frame flips on every move call.
        int moveGap = 1;              //能被整除才切换动画帧
        switch (direction)        //移动
        {
            case 0:        //上
                if (kind == 8 && (GameScreen.frameCount % moveGap) == 0) {
                    frame = frame == 2 ? 3 : 2;
                }
                posY -= speed;
                if (posY < 0) {
                    posY = 0;
                }
                break;
            case 1:        //下
                if (kind == 8 && (GameScreen.frameCount % moveGap) == 0) {
                    frame = frame == 0 ? 1 : 0;
                }
                posY += speed;
                // The lowest posY keeps the box inside the map; with 20 rows it is 320 - 10 = 310.
                if (posY > map.rows * 16 - bodyHeight) {
                    posY = map.rows * 16 - bodyHeight;
                }
                break;
            case 2:        //左
                if (kind == 8 && (GameScreen.frameCount % moveGap) == 0) {
                    frame = frame == 6 ? 7 : 6;
                }
                posX -= speed;
                if (posX < 0) {
                    posX = 0;
                }
                break;
            case 3:        //右
                if (kind == 8 && (GameScreen.frameCount % moveGap) == 0) {
                    frame = frame == 4 ? 5 : 4;
                }
                posX += speed;
                // The rightmost posX keeps the whole width inside the map's columns * 16 pixels.
                if (posX > map.columns * 16 - width) {
                    posX = map.columns * 16 - width;
                }
                break;
            default:
                break;
        }
        if (map.sprites != null && map.sprites.length > 0)        //与其他Monster碰撞
        {
            // Works on a copy, so map.sprites is left unchanged. Any entry that is this character
            // is swapped for GameState.player, so a moving NPC is tested against the player rather
            // than against itself.
            Monster[] monsters = new Monster[map.sprites.length];
            System.arraycopy(map.sprites, 0, monsters, 0, map.sprites.length);
            for (int i = 0; i < monsters.length; i++) {
                if (monsters[i] == this) {
                    monsters[i] = GameState.player;
                }
            }
            checkCollision(monsters);
            monsters = null;
        }
        // The order matters. Character pushback runs first, then tile snapping, and only then is
        // the tile in front read for doors and encounters at the final position.
        alignToTile(map);       //位置调整
        triggerTile(map);       //地图跳转
    }

    //与其他精灵碰撞,倒退之
    public Monster checkCollision(Monster[] monsters) {
        boolean collided = false;
        Monster collidSprite = null;
        int cx1 = posX + (width >> 1);
        int cy1 = posY + (bodyHeight >> 1);
        int cx2 = 0, cy2 = 0;
        for (int i = 0; i < monsters.length; i++) {
            cx2 = monsters[i].posX + (monsters[i].width >> 1);
            cy2 = monsters[i].posY + (monsters[i].bodyHeight >> 1);
            if ((monsters[i].bodyHeight > 0) &&
                    (Math.abs(cx1 - cx2) < (width + monsters[i].width >> 1) - 2) &&
                    (Math.abs(cy1 - cy2) < (bodyHeight + monsters[i].bodyHeight >> 1) - 2)) {
                collided = true;
                collidSprite = monsters[i];
                break;
            }
        }
        if (collided)             //与其他Monster碰撞
        {
            if (direction == 0)      //向上移动时碰撞,向下一个speed
            {
                posY += speed;
            } else if (direction == 1)      //向下移动时碰撞,向上一个speed
            {
                posY -= speed;
            } else if (direction == 2)      //向左移动时碰撞,向右一个speed
            {
                posX += speed;
            } else {
                posX -= speed;
            }        //向右移动时碰撞,向左一个speed
        }
        return collidSprite;
    }

    //得到人物面前的块，可走/不可走
    public byte[] getTilesInFront(TileMap map) {
        byte col1 = 0, col2 = 0, row1 = 0, row2 = 0;
        byte[] tiles = null;
        switch (direction)      //根据当前方向获取人物面前的块坐标
        {
            case 0:
                col1 = (byte) (posX / 16);
                col2 = (byte) ((posX + width - 1) / 16);
                row1 = (byte) (posY / 16);
                tiles = new byte[col2 - col1 + 1];
                for (int i = 0; i < tiles.length; i++) {
                    tiles[i] = map.collision[col1 + i][row1];
                }
                break;
            case 1:
                col1 = (byte) (posX / 16);
                col2 = (byte) ((posX + width - 1) / 16);
                row1 = (byte) ((posY + bodyHeight - 1) / 16);
                tiles = new byte[col2 - col1 + 1];
                for (int i = 0; i < tiles.length; i++) {
                    tiles[i] = map.collision[col1 + i][row1];
                }
                break;
            case 2:
                col1 = (byte) (posX / 16);
                row1 = (byte) (posY / 16);
                row2 = (byte) ((posY + bodyHeight - 1) / 16);
                byte[] collisions = new byte[row2 - row1 + 1];
                for (int i = 0; i < collisions.length; i++) {
                    collisions[i] = map.collision[col1][row1 + i];
                }
                tiles = collisions;
                break;
            case 3:
                col1 = (byte) ((posX + width - 1) / 16);
                row1 = (byte) (posY / 16);
                row2 = (byte) ((posY + bodyHeight - 1) / 16);
                tiles = new byte[row2 - row1 + 1];
                for (int i = 0; i < tiles.length; i++) {
                    tiles[i] = map.collision[col1][row1 + i];
                }
                break;
            default:
                break;
        }
        return tiles;
    }

    //微调位置，居中于格
    public void alignToTile(TileMap tiles) {
        // A value of 1 marks a blocked cell for the snap below, but the one-block slide treats any
        // value from 1 to 10 as blocking and 0 or above 10 as open.
        byte[] collisions = getTilesInFront(tiles);
        int length = collisions.length;
        int moveUnit = 4;
        int blockedCount = 0;       //前方阻挡块数
        int tileType = 0;
        for (int i = 0; i < length; i++) {
            if (collisions[i] == 1) {
                blockedCount++;
            }
        }
        for (int i = 0; i < length; i++) {
            if (collisions[i] == 1) {
                tileType = 1;
                break;
            }
        }

        //前方不可通过,前调位置
        if (1 == tileType)
        {
            switch (direction) {
                case 0:
                    posY = (posY / 16 + 1) * 16;
                    break;
                case 1:
                    posY = (posY + bodyHeight - 1) / 16 * 16 - bodyHeight;
                    break;
                case 2:
                    posX = (posX / 16 + 1) * 16;
                    break;
                case 3:
                    posX = (posX + width - 1) / 16 * 16 - width;
                    break;
                default:
                    break;
            }
        }
        // When exactly one cell equals 1, the character slides sideways past a corner if it is
        // within a few pixels. This uses the values read before the snap above.
        if (blockedCount == 1)     //仅一块阻挡时微调,防卡顿
        {
            if ((direction == 0) || (direction == 1))       //向上或向下
            {
                if ((collisions[0] != 0) && (collisions[0] <= 10))      //首块阻挡
                {
                    if ((collisions[length - 1] == 0) || (collisions[length - 1] > 10)) {
                        // The first cell blocks and the last is open, so the character slides
                        // right to the next tile boundary; posX 29 gives 16 - 13 = 3, which is 4
                        // or less, so posX becomes 32. When there is only one cell, the first and
                        // last cells are the same, so this branch never moves the character.
                        int offset = 16 - posX % 16;
                        if (offset <= moveUnit) {
                            posX += offset;
                        }
                    }
                } else
                {
                    // Slides left by the amount the right edge sticks into the next tile; posX 18
                    // with width 16 gives 34 % 16 = 2, so posX becomes 16.
                    int offset = (posX + width) % 16;
                    if (offset <= moveUnit) {
                        posX -= offset;
                    }
                }
            } else if ((direction == 2) || (direction == 3)) {
                if ((collisions[0] != 0) && (collisions[0] <= 10))      //首块阻挡
                {
                    if ((collisions[length - 1] == 0) || (collisions[length - 1] > 10)) {
                        int offset = 16 - posY % 16;
                        // The sideways slide allows one pixel more (5) than the up/down slide.
                        if (offset <= moveUnit + 1) {
                            posY += offset;
                        }
                    }
                } else
                {
                    int offset = (posY + bodyHeight) % 16;
                    if (offset <= moveUnit + 1) {
                        posY -= offset;
                    }
                }
            }
        }
    }

    //触发物品
    public void pickUpItem(TileMap map) {
        if (GameScreen.isPressed(GameScreen.KEY_FIRE))  //打开
        {
            byte[] collisions = getTilesInFront(map);     //碰撞检测
            byte tileType = -1;
            // The loop keeps only the last entry, so a wide front checks just its right or bottom
            // cell.
            for (int i = 0; i < collisions.length; i++) {
                tileType = collisions[i];
            }           //得到地图碰撞
            if (!((tileType >= 71) && (tileType <= 79))) {
                return;     //71~79为宝箱
            }
            // Values 71 to 79 become chest indexes 0 to 8, and every index has a case, so the
            // message is always set.
            tileType -= 71;
            if (GameState.chestOpened[tileType] == 1) {
                GameState.showMessage("这是一个空箱子");
                return;
            }
            String content = null;
            switch (tileType) {
                case 0:     //得到龙泉剑
                    content = "得到龙泉剑";
                    GameState.giveItem(1, 1);
                    break;
                case 1:     //得到练功服
                    content = "得到练功服";
                    GameState.giveItem(7, 1);
                    break;
                case 2:     //100两银子
                    content = "得到100两银子";
                    GameState.gold += 100;
                    break;
                case 3:     //200两银子
                    content = "得到200两银子";
                    GameState.gold += 200;
                    break;
                case 4:     //200两银子
                    content = "得到200两银子";
                    GameState.gold += 200;
                    break;
                case 5:         //3个鱼腥草
                    content = "得到3个鱼腥草";
                    GameState.giveItem(17, 3);
                    break;
                case 6:         //得到乾坤剑法秘笈
                    content = "得到乾坤剑法秘笈,学会乾坤剑法";
                    // The two manual chests give skill ids to this character through addItem
                    // instead of putting items in the inventory.
                    addItem(5);
                    break;
                case 7:         //得到天魔剑法秘笈
                    content = "得到天魔剑法秘笈,学会天魔剑法";
                    addItem(10);
                    break;
                case 8:         //得到天蚕衣
                    content = "得到天蚕衣";
                    GameState.giveItem(10, 1);
                    break;
                default:
                    break;
            }
            GameState.showMessage(content);
            // The chest is marked opened after the message, so the next press shows the
            // empty-chest message.
            GameState.chestOpened[tileType] = 1;
        }
    }

    //根据新位置新块得触发事件
    public void triggerTile(TileMap map) {
        // Like pickUpItem, this uses only the last cell in front; -1 stays only when there are no
        // cells.
        byte[] collisions = getTilesInFront(map);     //碰撞检测
        byte tileType = -1;
        for (int i = 0; i < collisions.length; i++) {
            tileType = collisions[i];
        }           //得到地图碰撞
        if (tileType == -1) {
            return;     //没有块
        } //11~70门，触发场景变换;80草地,进入危险区,有一定机会遇战斗
        // Cells 11 to 70 are doors to map value - 10, so 15 leads to map 5. The loader script is
        // started and the game state is set to 2.
        if ((tileType >= 11) && (tileType <= 70)) {
            GameState.nextMap = (byte) (tileType - 10);
            MapLoader.load("/loadmap.s");
            GameState.state = 2;
            return;
        }
        // Stepping off grass (value 80) turns encounter rolls back on.
        if (tileType != 80) {
            GameState.canEncounter = true;     //离开危险区域，恢复随机战检测
            return;
        }
        // A failed roll turns rolls off until the character steps off grass, so a stay on grass
        // gets one roll. A battle leaves rolls on, so grass keeps rolling after the battle.
        if (GameState.canEncounter) {
            Random rand = new Random();
            int rate = 10;      //触发随机战概率
            // The Random is created fresh on each check. A roll of 0 to 99 below rate starts a battle.
            if (Math.abs(rand.nextInt() % 100) < rate) {
                String enemyFileName = null;    //根据地图设定不同怪物名
                byte mapId = GameState.currentMap.mapId;
                // The enemy file is chosen from groups of map ids, and any map not listed uses the
                // third file.
                if (((mapId >= 2) && (mapId <= 5)) || (mapId == 10) || (mapId == 11) || (mapId == 13) || (mapId == 19) || (mapId == 20)) {
                    enemyFileName = "caodi.map";
                } else if ((mapId == 12) || (mapId == 15) || (mapId == 17) || (mapId == 18)) {
                    enemyFileName = "xuedi.map";
                } else {
                    enemyFileName = "midao.map";
                }
                int gridNum = 2;
                // Picks 2 or 4 with equal odds.
                if (Math.abs(rand.nextInt() % 2) == 1) {
                    gridNum = 4;
                }
                int enemyLevel = 1;
                // Sets the enemy level for each map, and any map not listed gets level 1.
                switch (mapId) {
                    case 2:
                        enemyLevel = 3;
                        break;
                    case 3:
                    case 20:
                        enemyLevel = 5;
                        break;
                    case 4:
                    case 5:
                        enemyLevel = 2;
                        break;
                    case 11:
                        enemyLevel = 8;
                        break;
                    case 12:
                    case 15:
                        enemyLevel = 10;
                        break;
                    case 13:
                    case 17:
                        enemyLevel = 15;
                        break;
                    case 23:
                        enemyLevel = 20;
                        break;
                    case 24:
                        enemyLevel = 25;
                        break;
                    default:
                        enemyLevel = 1;
                        break;
                }
                GameState.startBattle(enemyLevel, gridNum, enemyFileName, -1, false);
            } else {
                GameState.canEncounter = false;
            }
        }
    }

    /**
     * Writes position, direction, twelve ints, powered, doubled, itemCount and then that many
     * skill ids. name, kind, status, useMagic and the turn counters are not saved. Any exception
     * stops the write without reporting it.
     */
    public void saveState(DataOutputStream dos) {
        try {
            dos.writeInt(posX);
            dos.writeInt(posY);
            dos.writeByte(direction);
            dos.writeInt(level);
            dos.writeInt(exp);
            dos.writeInt(expNext);
            dos.writeInt(hp);
            dos.writeInt(maxHp);
            dos.writeInt(mp);
            dos.writeInt(maxMp);
            dos.writeInt(attack);
            dos.writeInt(defense);
            dos.writeInt(weapon);
            dos.writeInt(armor);
            dos.writeBoolean(powered);
            dos.writeBoolean(doubled);
            dos.writeInt(itemCount);
            for (int i = 0; i < itemCount; i++) {
                dos.writeInt(items[i]);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads in the same order as saveState. setDirection also restores the matching standing
     * frame. If reading fails partway, the fields read up to that point keep their new values.
     */
    public void loadState(DataInputStream dis) {
        try {
            posX = dis.readInt();
            posY = dis.readInt();
            setDirection(dis.readByte());
            level = dis.readInt();
            exp = dis.readInt();
            expNext = dis.readInt();
            hp = dis.readInt();
            maxHp = dis.readInt();
            mp = dis.readInt();
            maxMp = dis.readInt();
            attack = dis.readInt();
            defense = dis.readInt();
            weapon = dis.readInt();
            armor = dis.readInt();
            powered = dis.readBoolean();
            doubled = dis.readBoolean();
            itemCount = dis.readInt();
            items = new int[11];
            for (int i = 0; i < itemCount; i++) {
                items[i] = dis.readInt();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false for -1 or for an item that is already equipped. The old piece is taken off
     * first so its bonus does not stack: with attack 20 and a +5 weapon, attack is 25, and
     * switching to a +8 weapon gives 20, then 28. Any slot other than 1 or 2 returns true and
     * changes nothing.
     */
    public boolean equipItem(int index) {
        if (index == -1) {
            return false;
        }
        byte slotType = EquipTable.slot[index];
        if (slotType == 1)     //武器
        {
            if (weapon == index) {
                return false;
            }
            unequip((byte) 0);        //卸掉多余武器
            weapon = index;
            attack += EquipTable.attackBonus[weapon];   //加武器攻击力
        } else if (slotType == 2) {
            if (armor == index) {
                return false;
            }
            unequip((byte) 1);        //卸掉多余护甲
            armor = index;
            defense += EquipTable.defenseBonus[armor];
        }
        return true;
    }

    //卸下物品
    public void unequip(byte equipType) {
        if ((equipType == 0) && (weapon != -1))        //卸武器
        {
            // The bonus is looked up through the current index, so it has to be subtracted before
            // the index is reset to -1.
            attack -= EquipTable.attackBonus[weapon];
            weapon = -1;        //-=再重置
        } else if ((equipType == 1) && (armor != -1))        //卸护甲
        {
            defense -= EquipTable.defenseBonus[armor];
            armor = -1;
        }
    }

    //使用物品
    public byte applyItem(int index) {
        // Returns 0, or 1 when it clears powered, or 2 when it clears doubled. index points into
        // GameState.inventory, and the item id is read there before consumeItem removes it.
        byte status = 0;
        int itemIndex = GameState.inventory[index];
        hp += EquipTable.hpBonus[itemIndex];        //恢复生命
        if (hp > maxHp) {
            hp = maxHp;
        }
        mp += EquipTable.mpBonus[itemIndex];        //恢复魔法
        if (mp > maxMp) {
            mp = maxMp;
        }
        if ((EquipTable.effect[itemIndex] == 1) && powered)        //解除powered状态
        {
            powered = false;
            status = 1;
        }
        if ((EquipTable.effect[itemIndex] == 2) && doubled)        //解除伤害翻倍状态
        {
            doubled = false;
            status = 2;
        }
        GameState.consumeItem(index);
        return status;
    }

    //战斗结束升级
    public boolean tryLevelUp() {
        boolean result = false;
        if (exp >= expNext) {
            maxHp += 30;        //升级加属性
            hp = maxHp;
            maxMp += 20;
            mp = maxMp;
            attack += 8;        //进攻加力
            defense += 10;        //防御加力
            expNext += 150;        //下次升级所需经验增加150
            level++;
            result = true;       //示已升级
        }
        return result;
    }

    public void addItem(int skillId)        //新得到可用物品
    {
        // The array is allocated only when the list is empty, which keeps it at 11 slots.
        if (itemCount == 0) {
            items = new int[11];

        }
        items[itemCount] = skillId;
        itemCount++;
    }

    /**
     * Returns null when there are no skills, not an empty array.
     */
    public String[] getItemNames() {
        if (itemCount > 0) {
            String[] result = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                result[i] = ItemTable.names[items[i]];
            }
            return result;
        }
        return null;
    }

    public boolean useItem(int index)        //使用物品
    {
        // Returns false and changes nothing when mp is below the cost. Kind 7 drains all mp
        // whatever it costs.
        short cost = ItemTable.costs[index];        //魔法
        if (cost > mp) {
            return false;
        }
        byte type = ItemTable.kinds[index];
        if (type == 7)        //耗尽全部魔法
        {
            mp = 0;
        } else {
            mp -= cost;
        }
        if (type == 5)        //防御翻倍
        {
            doubleTurns = 3;        //防御翻倍回合数
        } else if (type == 8)        //免动
        {
            skipTurns = 3;
        } else if (type == 3)        //回复
        {
            // Heals 20 percent of maxHp, capped at maxHp; with a maxHp of 150 the character gains
            // 30.
            hp += maxHp * 20 / 100;
            hp = (hp > maxHp) ? maxHp : hp;
        } else if (type == 6) {
            useMagic = !useMagic;
        }   //魔攻
        return true;
    }

    //受到敌人攻击,返回是否死亡
    public boolean receiveAttack(Monster enemy, int index) {
        boolean dead = false;
        int attack = enemy.attack;
        int defense = this.defense;
        if (doubleTurns > 0)        //防御翻倍
        {
            defense = this.defense * 2;
            doubleTurns--;
        }
        if (index == -1)        //普通攻击
        {
            damage = attack - defense;
        } else        //战术攻击
        {
            byte commType = ItemTable.kinds[index];
            if (commType == 0)    //普攻
            {
                damage = attack + ItemTable.amounts[index] - defense;
            } else if (commType == 2) {
                damage = attack + ItemTable.amounts[index] - defense;
                // Kind 2 sets powered on this character unless its armor has effect 3.
                if ((armor != -1) && (EquipTable.effect[armor] == 3)) {
                } else {
                    powered = true;
                }
            } else if (commType == 4)      //伤害翻倍
            {
                damage = attack + ItemTable.amounts[index] - defense;
                doubled = true;
            } else if (commType == 1)
            {
                damage = 0;
                status = 2;
            }   //麻痹
            else if (commType == 7)
            //附加敌方最大魔法值
            {
                damage = attack + enemy.maxMp - defense;
            } else if ((commType == 3) ||
                    (commType == 5) ||
                    (commType == 8) ||
                    (commType == 6)) {
                // Kinds 3, 5, 6 and 8 return here, so the random roll, skipTurns and the flags
                // below are skipped.
                damage = 0;
                return false;
            } //无伤害技能
        }
        // Adds a random 0 to 5 after the base. A base of zero or less becomes just 0 to 5, so kind
        // 1 still does up to 5 damage. Attack 30 against defense 20 gives 10 to 15.
        if (damage <= 0)        //伤害修正值
        {
            Random rand = new Random();
            damage = Math.abs(rand.nextInt() % 6);
        } else {
            Random rand = new Random();
            damage += Math.abs(rand.nextInt() % 6);
        }
        // skipTurns zeroes the damage before the later steps, but a powered bonus is still added
        // after that.
        if (skipTurns > 0)      //免动,伤害是零
        {
            damage = 0;
            skipTurns--;
        } //伤害翻倍
        if (doubled) {
            damage *= 2;
        }   //powered状态追加伤害
        if (powered) {
            // Adds 1 percent of maxHp, and at least 1; with a maxHp of 250 the hit gains 2.
            int subDamage = maxHp / 100;
            if (subDamage == 0) {
                subDamage = 1;
            }
            damage += subDamage;
        }
        // While useMagic is on and mp is above 0, the hit comes out of mp, which can go negative.
        // Only hp decides death.
        if (useMagic && (mp > 0)) {
            mp -= damage;
        } else {
            hp -= damage;
        }           //造成了伤害
        if (hp <= 0)
        {
            dead = true;
        }
        return dead;
    }
}
