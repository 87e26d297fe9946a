/* Skills by id. kinds: 0 hit, 1 paralyse, 2 powered, 3 heal, 4 doubled, 5 double defence,
   6 magic shield, 7 all mp into the hit, 8 no damage taken */
public class ItemTable {
    /**
     * These skill tables are indexed by skill id 0 to 10. Ids 0 and 9 have null names and no cost.
     */
    public static final String[] names = {
        null, "疾风剑", "毒砂掌", "运功疗伤", "破甲拳", "乾坤剑法", "金钟罩", "护体真气", "轻身术", null,
        "天魔剑法"
    };
    /**
     * This is the mp spent per use. BattleTest expects id 6 to take mp from 60 to 50.
     */
    public static final short[] costs = {
        0, 5, 8, 10, 12, 10, 10, 5, 15, 0,
        30
    };
    public static final byte[] kinds = {
        0, 0, 2, 3, 4, 1, 5, 6, 8, 0,
        7
    };
    public static final int[] amounts = {
        0, 10, 5, 0, 5, 0, 0, 0, 0, 0,
        0
    };
}
