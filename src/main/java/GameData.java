/*
 * Static game content and a few shared values, with no methods: story and credit text, medicines,
 * equipment, maps, enemies, drops and skills, plus tables of sprite and layout numbers. Several
 * tables are parallel and meant to be read at the same row index: medicineTable with
 * medicineEffects, equipmentNames with equipmentStats, skillTable with skillCosts, and mapTable
 * with mapSettings. A row added to one of these needs a row at the same place in its partner.
 * Every field is static, so there is one shared copy, and fields without final can be reassigned
 * or have their contents changed by any code.
 */
import javax.microedition.lcdui.Font;

public final class GameData {

    /** 开发商信息*/
    public static String publisherInfo = "发行商：\n示例发行公司\n\n客服电话：\n000-00000000\n\n客服邮箱：\nsupport@publisher\n.example\n\n网址：\nwap.publisher.example\n";
    /** 游戏故事文本 */
    public static String storyText = "萧印风 十八岁，青色头发的少年，额头有类似抽象龙纹的胎记。自幼失去双亲，由一位偏远小村庄的长老（萧剑尘）抚养长大。一日,印风与父亲刚刚采药回来,得知村中有人受魔物攻击生命垂危，其父前去施法救人,结果惨招不测。印风从生命垂危的父亲口中得知自己乃是敦煌大漠之中一对神秘旅人收养的义子，自己真正的身世需要到敦煌才能得解。于是印风踏上了解开自己身世的道路。操作说明\n左软键:\n游戏菜单\n数字键:\n2/8/4/6\n上/下/左/右\n数字键5:\n确定\n战斗说明：\n#键:使用道具\n星号键:施放魔法\n数字键0:施放连招\n数字键5:横砍\n数字键2:上挑\n数字键3:竖砍\n";
    /** 制作人员信息*/
    public static String creditsText = "程序:作者甲\n美术:作者乙\n策划:作者乙\n策划:作者丙\n";
    /**
     * Read together with moveDy at the same index, this gives four diagonal steps of two along x
     * and one along y; for example, index 0 is (+2, -1) and index 2 is (-2, +1).
     */
    public static final byte[] moveDx = {2, 2, -2, -2};
    public static final byte[] moveDy = {-1, 1, 1, -1};
    /**
     * Each of the four rows alternates two consecutive values starting at three times the row
     * number; for example, row 2 runs 6, 7, 6, 7.
     */
    public static final byte[][] animationFrames = { {0, 1, 0, 1}, {3, 4, 3, 4}, {6, 7, 6, 7}, {9, 10, 9, 10}};
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Set once when the class initialises; for example, a font height of 16 gives 18. Static
     * fields initialise in textual order, so font must stay declared above this line.
     */
    public static final byte lineHeight = (byte) (font.getHeight() + 2);
    /**
     * Unlike the final tables, menuIndex and cursorIndex are mutable, and any code that uses the
     * class shares them.
     */
    public static byte menuIndex = 0;
    public static byte cursorIndex = 0;
    /**
     * Three identical rows, each the pair 111, 167.
     */
    public static final short[][] enemyPositions = {{111,167},{111,167},{111,167}};
    public static final short[] arenaBounds = {0, 166, 176, 1};
    /**
     * Each of the 15 rows holds a name and a description and lines up with the same row of
     * medicineEffects; rows 10 to 14 are described as 任务物品 (quest item).
     */
    public static String[][] medicineTable = {{"止血草", "生命＋10"}, {"金创药", "生命＋20"}, {"还魂丹", "生命＋40"}, {"蜂王蜜", "生命＋50"}, {"玉菩提", "生命加满"}, {"雪莲子", "魔法+10"}, {"九节菖蒲", "魔法+20"}, {"天仙玉露", "魔法+40"}, {"灵山仙芝", "魔法+50"}, {"云山仙芝", "魔法加满"}, {"紫霜云芝", "任务物品"}, {"九香续命膏", "任务物品"}, {"鬼玉天香", "任务物品"}, {"紫霜云芝3", "任务物品"}, {"紫霜云芝4", "任务物品"}};
    /**
     * The first value is 0 where the description speaks of 生命 (life), 1 for 魔法 (magic) and 3 for
     * quest items. The second is the amount; for example, row 2 is {0, 40} for 生命＋40. It is -1
     * where the text reads 加满 (fill up) and for quest items.
     */
    public static short[][] medicineEffects = {{0, 10}, {0, 20}, {0, 40}, {0, 50}, {0, -1}, {1, 10}, {1, 20}, {1, 40}, {1, 50}, {1, -1}, {3, -1}, {3, -1}, {3, -1}, {3, -1}, {3, -1}};
    /**
     * 19 names, one for each row of equipmentStats.
     */
    public static String[] equipmentNames = {"草帽", "玄天帽", "冲天冠", "青龙冠", "布袍", "龙纹天恺", "真元披风", "风云锦衣", "青龙鳞甲", "七星剑", "铭文古剑", "太极剑", "风云剑", "青龙云剑", "布鞋", "铁履", "虎皮长靴", "鬼魅神靴", "青龙飞靴"};
    /**
     * The first column groups the rows: 0 for rows 0 to 3, 1 for rows 4 to 8, 2 for rows 9 to 13
     * and 3 for rows 14 to 18. Within each group the second column only rises; for example, it
     * runs 0, 3, 8, 15 over the first four rows.
     */
    public static short[][] equipmentStats = {
                    {0, 0, 2, 2, 6, 0},    // 草帽
                    {0, 3, 0, 4, 15, 5},   // 玄天帽
                    {0, 8, 4, 8, 22, 5},   // 冲天冠
                    {0, 15, 10, 15, 30, 10}, // 青龙冠
                    {1, 0, 1, 3, 5, 0},    // 布袍
                    {1, 3, 1, 8, 12, 0},   // 龙纹天恺
                    {1, 5, 3, 12, 18, 6}, // 真元披风
                    {1, 8, 5, 15, 30, 12}, // 风云锦衣
                    {1, 16, 10, 20, 50, 17}, // 青龙鳞甲
                    {2, 0, 5, 0, 0, 0},    // 七星剑
                    {2, 4, 9, 0, 0, 0},    // 铭文古剑
                    {2, 8, 17, 0, 0, 10}, // 太极剑
                    {2, 13, 28, 0, 20, 0}, // 风云剑
                    {2, 17, 36, 6, 25, 15}, // 青龙云剑
                    {3, 0, 0, 5, 0, 0},    // 布鞋
                    {3, 3, 0, 8, 0, 0},    // 铁履
                    {3, 7, 0, 12, 0, 0},   // 虎皮长靴
                    {3, 12, 5, 15, 0, 5},  // 鬼魅神靴
                    {3, 15, 5, 18, 0, 15}  // 青龙飞靴
            };
    /**
     * Row 0 is empty, and rows 1 to 17 hold eight values each. In rows 1 to 6, each row's first
     * value equals the previous row's first value plus its third; for example, row 5 has 96 and
     * 33, and row 6 starts at 129.
     */
    public static short[][] npcFrames = {{}, {0, 0, 24, 40, 2, -27, 2, -27}, {24, 0, 24, 40, 2, -27, 2, -27}, {48, 0, 24, 40, 2, -27, 2, -27}, {72, 0, 24, 40, 2, -27, 2, -27}, {96, 0, 33, 46, -2, -33, -2, -33}, {129, 0, 24, 40, 2, -27, 2, -27}, {0, 40, 28, 27, 1, -12, 1, -12}, {0, 67, 29, 35, 2, -21, 2, -21}, {29, 40, 28, 27, 1, -12, 1, -12}, {29, 67, 29, 35, 2, -21, 2, -21}, {59, 40, 28, 27, 1, -12, 1, -12}, {60, 67, 28, 35, 2, -21, 2, -21}, {86, 46, 35, 23, 7, -10, -12, -10}, {155, 0, 24, 40, 3, -28, 3, -28}, {155, 62, 24, 40, 4, -28, 4, -28}, {90, 72, 36, 22, 4, -6, -11, -6}, {122, 45, 36, 20, 4, -6, -11, -6}};
    public static final byte[] battleMenuTabs = {0, 4, 2, 1};
    /**
     * The same as battleMenuTabs with a trailing 3.
     */
    public static final byte[] mapMenuTabs = {0, 4, 2, 1, 3};
    /**
     * 28 rows of a name and a resource path, one for each file from /map0.me3 to /map26.me3, plus
     * a last row for 游戏结束 (game over) whose path is empty.
     */
    public static String[][] mapTable = {{"村庄","/map0.me3"},
            {"野外","/map1.me3"},
            {"村庄", "/map2.me3"},
            {"荒野", "/map3.me3"},
            {"小村庄", "/map4.me3"},
            {"荒山", "/map5.me3"},
            {"九黎族部落", "/map6.me3"},
            {"九黎迷城1", "/map7.me3"},
            {"九黎迷城2", "/map8.me3"},
            {"九黎迷城3", "/map9.me3"},
            {"九黎迷城4", "/map10.me3"},
            {"九黎迷城5", "/map11.me3"},
            {"沙漠", "/map12.me3"},
            {"宁夏城郊", "/map13.me3"},
            {"宁夏城", "/map14.me3"},
            {"楼兰迷城1", "/map15.me3"},
            {"楼兰迷城2", "/map16.me3"},
            {"楼兰迷城3", "/map17.me3"},
            {"丝绸之路", "/map18.me3"},
            {"敦煌迷城1", "/map19.me3"},
            {"敦煌迷城2", "/map20.me3"},
            {"敦煌迷城3", "/map21.me3"},
            {"敦煌迷城4", "/map22.me3"},
            {"敦煌迷城5", "/map23.me3"},
            {"敦煌迷城6", "/map24.me3"},
            {"敦煌迷城7", "/map25.me3"},
            {"莫高窟", "/map26.me3"},
            {"游戏结束", ""}
    };
    /**
     * There are 27 rows, so only the 27 map rows of mapTable have a settings row and the game-over
     * row has none. Columns 2 to 4 are -1 in every row, and the first value never exceeds the
     * second (row 1 has 20 and 40). The last value is -1 or a number from 1 to 7.
     */
    public static byte[][] mapSettings = {{5, 5, -1, -1, -1, -1}, {20, 40, -1, -1, -1, 7}, {10, 20, -1, -1, -1, 3}, {10, 20, -1, -1, -1, 2}, {10, 20, -1, -1, -1, 6}, {10, 20, -1, -1, -1, -1}, {10, 20, -1, -1, -1, -1}, {20, 30, -1, -1, -1, -1}, {10, 15, -1, -1, -1, -1}, {5, 15, -1, -1, -1, -1}, {3, 8, -1, -1, -1, -1}, {20, 30, -1, -1, -1, -1}, {20, 30, -1, -1, -1, 5}, {20, 30, -1, -1, -1, -1}, {20, 30, -1, -1, -1, -1}, {20, 30, -1, -1, -1, 5}, {20, 30, -1, -1, -1, 5}, {20, 30, -1, -1, -1, 5}, {20, 30, -1, -1, -1, 3}, {20, 30, -1, -1, -1, 1}, {20, 30, -1, -1, -1, 1}, {20, 30, -1, -1, -1, 1}, {20, 30, -1, -1, -1, 6}, {20, 30, -1, -1, -1, 6}, {20, 30, -1, -1, -1, 6}, {20, 30, -1, -1, -1, 6}, {20, 30, -1, -1, -1, -1}};
    public static byte[] actorSettings = {20, 20, 20, 0, 30, 5, 5, 4};
    public static byte[] startingMagics = {0, 1, 2, 3};
    public static String[] monsterNames = {"山狼", "邢天", "强盗", "骷髅", "九黎族妖将", "僵尸", "神锤王", "花妖", "楼兰", "暗岳明王"};
    /**
     * Row i holds {i, i} for each of the ten rows, which matches the ten entries of monsterNames
     * and enemyImagePaths.
     */
    public static byte[][] enemyImageIndices = {{0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}, {9, 9}};
    /**
     * Paths count from 1 while indices count from 0, e.g. index 0 gives "/e1.png". Like
     * monsterNames and enemyImageIndices, this table has 10 entries.
     */
    public static String[] enemyImagePaths = {"/e1.png", "/e2.png", "/e3.png", "/e4.png", "/e5.png", "/e6.png", "/e7.png", "/e8.png", "/e9.png", "/e10.png"};
    public static final byte[] levelRequirements = {3, 3, 4, 5};
    public static final byte[] flags = {0, 0, 0, 1, 1, 1};
    /**
     * The pattern 1, 1, 2, 2 appears twice.
     */
    public static final byte[] attackPattern = {1, 1, 2, 2, 1, 1, 2, 2};
    /**
     * Nine rows of 24 values, read as six groups of four. In row 1 each group's first value is the
     * previous group's first plus its third (0 + 56 = 56, 56 + 57 = 113, 113 + 58 = 171), and the
     * last two groups of that row are identical.
     */
    public static final short[][] enemyFrames = {
                    {0, 0, 59, 44, 59, 0, 60, 44, 119, 0, 61, 44, 181, 0, 68, 44, 249, 0, 82, 44, 249, 0, 82, 44},
                    {0, 0, 56, 73, 56, 0, 57, 73, 113, 0, 58, 73, 171, 0, 52, 73, 223, 0, 60, 73, 223, 0, 60, 73},
                    {0, 0, 25, 71, 0, 0, 25, 71, 26, 0, 32, 71, 59, 0, 38, 71, 99, 0, 57, 71, 99, 0, 57, 71},
                    {0, 0, 50, 80, 0, 0, 50, 80, 50, 0, 44, 80, 50, 0, 44, 80, 94, 0, 33, 80, 129, 0, 72, 80},
                    {0, 0, 61, 83, 61, 0, 68, 83, 130, 0, 65, 83, 130, 0, 65, 83, 198, 0, 70, 83, 270, 0, 84, 83},
                    {0, 0, 30, 60, 31, 0, 31, 60, 63, 0, 28, 60, 91, 0, 44, 60, 136, 0, 55, 60, 136, 0, 55, 60},
                    {0, 0, 55, 65, 55, 0, 54, 65, 111, 0, 54, 65, 111, 0, 54, 65, 165, 0, 59, 65, 224, 0, 73, 65},
                    {0, 0, 30, 60, 31, 0, 30, 60, 61, 0, 34, 60, 95, 0, 39, 60, 134, 0, 46, 60, 180, 0, 41, 60},
                    {0, 0, 49, 81, 49, 0, 51, 81, 0, 0, 49, 81, 104, 0, 104, 81, 210, 0, 113, 81, 210, 0, 113, 81}
            };
    /**
     * Has the same 9 rows as enemyFrames, each with 12 values, or six pairs.
     */
    public static final short[][] enemyFrameOffsets = {
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, -19, 0, -19, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 16, 0, -14, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {0, 0, 0, 0, 0, 0, -10, 0, -19, 0, -19, 0},
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -24, 0},
                    {0, 0, 0, 0, 0, 0, -7, 0, -14, 0, -11, 0},
                    {0, 0, 0, 0, 0, 0, -47, 0, -47, 0, -47, 0}
            };
    /**
     * Eleven rows of six values; the fourth value is 0, 1 or 2, and the last two are -1 in every
     * row.
     */
    public static short[][] enemyStats = {{30,30,50,0,-1,-1},{60,65,80,1,-1,-1},{60,60,80,2,-1,-1},{60,60,80,0,-1,-1},{60,60,80,1,-1,-1},{60,60,80,2,-1,-1},{80,90,80,2,-1,-1},{50,50,50,2,-1,-1},{150,150,80,0,-1,-1},{200,200,80,2,-1,-1},{30,30,30,2,-1,-1}};
    /**
     * Each row has three values, all from 0 to 9, followed by three numbers that sum to 100, such
     * as 50 + 45 + 5 in row 3. The last row is the exception and is all -1.
     */
    public static byte[][] medicineDrops = {
            {0,1,2,60,30,10},
            {5,6,7,60,30,10},
            {1,2,3,50,30,20},
            {7,8,9,50,45,5},
            {2,3,4,50,45,5},
            {6,7,9,30,65,5},
            {0,1,3,50,40,10},
            {5,7,9,50,45,5},
            {2,3,4,50,40,10},
            {-1,-1,-1,-1,-1,-1},
    };
    /**
     * The layout is the reverse of medicineDrops. In each of the 12 rows the first three values
     * sum to 100 (for example, 40 + 30 + 30), followed by three values from 0 to 18, which fall
     * inside equipmentNames' 19 rows, and a closing -1.
     */
    public static byte[][] equipmentDrops = {
            {40, 30, 30, 0, 4, 2, -1},
            {50, 40, 10, 4, 1, 7, -1},
            {50, 30, 20, 9, 6, 12, -1},
            {60, 30, 10, 14, 3, 17, -1},
            {40, 40, 20, 12, 1, 2, -1},
            {50, 40, 10, 8, 13, 18, -1},
            {50, 30, 20, 2, 1, 3, -1},
            {40, 40, 20, 6, 1, 8, -1},
            {50, 30, 20, 11, 1, 13, -1},
            {40, 30, 30, 16, 1, 18, -1},
            {50, 30, 20, 1, 1, 3, -1},
            {50, 40, 10, 15, 1, 8, -1}
    };
    /**
     * Seven rows of a name and a description, one for each row of skillCosts.
     */
    public static String[][] skillTable = {{"风之刃", "攻击值30，消耗魔法10"}, {"紫电奔雷", "攻击值50，消耗魔法20"}, {"岩浆炼狱", "攻击值20，消耗魔法8"}, {"凤凰血浴", "攻击值40，消耗魔法15"}, {"魔法4", "魔法4描述"}, {"魔法5", "魔法5描述"}, {"魔法6", "魔法6描述"}};
    /**
     * In rows 0 to 3, the second and third values match the attack value and magic cost written in
     * skillTable's text; for example, row 0 is {1, 30, 10} for 攻击值30，消耗魔法10. The first value is 1
     * in those four rows and 4 or 0 in the rest.
     */
    public static short[][] skillCosts = {{1, 30, 10}, {1, 50, 20}, {1, 20, 8}, {1, 40, 15}, {4, -1, 20}, {0, 15, 30}, {0, 10, 30}};
    /**
     * Four groups: 4 rows of four values, 14 and then 16 rows of five values, and 9 rows of four.
     * In group 0 each row's first value is the previous first plus its third plus 2, e.g. 78 + 75
     * + 2 = 155. Group 1 comes in identical pairs. Group 2 is one set of four rows repeated four
     * times, with the fifth value set to 0, -20, 10 and 0.
     */
    public static final short[][][] battleLayouts = {
            {{0, 0, 76, 144},{78, 0, 75, 144},{155, 0, 73, 144},{230, 0, 75, 144}},
            {{108, 0, 15, 163, 156},{108, 0, 15, 163, 156},{121, 0, 28, 163, 116},{121, 0, 28, 163, 116},{43, 0, 51, 163, 76},{43, 0, 51, 163, 76},{0, 0, 43, 163, 36},{0, 0, 43, 163, 36},{43, 0, 51, 163, 76},{43, 0, 51, 163, 76},{94, 0, 15, 163, 36},{94, 0, 15, 163, 36},{108, 0, 15, 163, 156},{108, 0, 15, 163, 156}},
            {{0, 30, 51, 28, 0},{51, 0, 87, 58, 0},{9, 58, 67, 140, 0},{76, 58, 62, 140, 0},{0, 30, 51, 28, -20},{51, 0, 87, 58, -20},{9, 58, 67, 140, -20},{76, 58, 62, 140, -20},{0, 30, 51, 28, 10},{51, 0, 87, 58, 10},{9, 58, 67, 140, 10},{76, 58, 62, 140, 10},{0, 30, 51, 28, 0},{51, 0, 87, 58, 0},{9, 58, 67, 140, 0},{76, 58, 62, 140, 0}},
            {{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90},{0, 0, 105, 90}}
    };
    public static short[] statFactors = {10,4,2,4};
    /** The .npp table of the loaded map, filled by GameScene.loadSceneData. */
    public static short[][] spriteTable;
}
