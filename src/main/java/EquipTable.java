/* Items by id. slot: 1 weapon, 2 armour, else used up. effect: 1 cures powered, 2 cures doubled,
   3 on armour blocks powered */
public class EquipTable {
    /**
     * Every table here is indexed by item id and holds 18 entries, so ids 0 to 17 are valid. A
     * null name marks an id that no item uses.
     */
    public static final String[] names = {
        null, "龙泉剑", null, null, null, null, null, "练功服", null, null,
        "天蚕衣", "清心散", "定神丹", null, null, null, null, "鱼腥草"
    };
    public static final byte[] slot = {
        0, 1, 0, 0, 0, 0, 0, 2, 0, 0,
        2, 0, 0, 0, 0, 0, 0, 0
    };
    public static final int[] attackBonus = {
        0, 15, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * MenuTest expects defence 10 to become 18 with id 7 and then 30 with id 10, so a new armour's
     * bonus replaces the old one instead of adding to it.
     */
    public static final int[] defenseBonus = {
        0, 0, 0, 0, 0, 0, 0, 8, 0, 0,
        20, 0, 0, 0, 0, 0, 0, 0
    };
    public static final int[] hpBonus = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 50
    };
    public static final int[] mpBonus = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 10, 10, 0, 0, 0, 0, 0
    };
    /**
     * Only ids 10, 11 and 12 carry an effect. On id 10 the effect belongs to the armour slot.
     */
    public static final byte[] effect = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        3, 1, 2, 0, 0, 0, 0, 0
    };
}
