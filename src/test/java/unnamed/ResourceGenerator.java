package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Build-time tool (test scope, not part of the client): writes the resources under src/main/resources
 * that the client reads from its JAR, in the layouts of their loaders. The files it writes are what
 * ships; run it again after a loader's layout or the tree's localize calls change:
 *
 *     java -cp target/test-classes unnamed.ResourceGenerator [project root]
 *
 * It writes /script/sentence.txt (one record for each localize(index, key) pair of the tree), the
 * script tables of CopyerList.scriptFiles and the cutscene scripts with a few rows each, the finger
 * tutorial's battle /script/battle.rp, blank PNGs for the images loaded by name, a blank placeholder
 * in Resource.readResource's layout for every /data id the code names, the scenes' resource lists
 * /data/fief.dat and fight.dat, and a silent /music/menu.mid. /script/defautConfig.properties is kept by hand.
 */
public final class ResourceGenerator {

    /** Ids drawn as images (GameScreen2.drawImage, getTileX/getTileY, TipPanel frames...): type 1. */
    static final String SPRITES = "10,20,30,48,56,60,63-64,67-68,76,1736,2851,2869,3616,189,194,466-467,482-485,579-581,664,666-667,669-671,717-719,885-886,"
            + "1374,1376,1407,1554,1574,1578,1584,1622-1626,1636-1640,1644,1646,1648,1650-1652,1654,1656-1657,"
            + "1665-1682,1700,1723,1725,1729-1730,1740,1742-1748,1751,1753,1760,1762,1767,1785-1792,1853-1873,"
            + "1875-1876,1884-1886,1888,1890-1895,1897-1898,1919,1932-1933,1935-1939,1960-1962,1964-1975,1989,"
            + "1991-2009,2011-2020,2043-2045,2047,2067-2068,2081-2084,2086-2087,2095-2099,2121-2126,2393-2397,"
            + "2399-2403,2405-2408,2410-2413,2415-2417,2419-2421,2423-2426,2428-2457,2464,2466-2468,2470-2482,"
            + "2484-2491,2493,2495,2500-2501,2522-2523,2526,2533-2538,2544-2550,2552,2557-2558,2560,2563,2566,"
            + "2569-2570,2572-2574,2581-2582,2585,2590,2599-2601,2612,2617-2618,2622,2637-2638,2640-2641,2643,"
            + "2646-2648,2651,2655,2658-2659,2679,2682-2683,2685-2687,2689,2693-2695,2697-2698,2703,2706-2707,"
            + "2709,2714-2715,2717,2722,2726-2728,2732-2733,2737-2740,2744-2745,2748,2750-2751,2753,2763-2765,"
            + "2770-2774,2777-2781,2783-2784,2788,2790,2792,2800,2804,2807,2810-2815,2820-2821,2823-2825,"
            + "2827-2829,2832,2834-2835,2838-2839,2842,2849-2850,2852,2854,2856-2857,2861-2868,2872-2873,2879,"
            + "2882-2883,2887,2892,2894,2899-2900,2905-2908,2910-2911,2913,2916-2918,2921,2933,2975,2987,2998,"
            + "3001,3062-3065,3075-3076,3078-3079,3081,3107,3112,3120,3122,3124,3127,3132,3139,3249,3259,"
            + "3262-3268,3270,3279,3281-3282,3290-3291,3294-3295,3297,3299,3304-3306,3308,3374,3377,3404-3487,"
            + "3489-3492,3497-3499,3501-3502,3505,3520,3523,3538,3540,3542,3575,3610-3611,3622-3625,3627,"
            + "3629-3632,3643-3644,3646-3647,3654,3668,3693,3708,3711,3714,3718-3719,3731,3734-3735,3737-3743,"
            + "3773-3774,3788-3795,3814,3817-3818,3820,3841,4191,4267,4398,4400,4410,4412-4413,4415-4421,"
            + "4430-4460,4462-4466,4468,4729,4738,5523-5524,5710-5711,5716-5718,5720-5721,5724-5727,5729-5732,"
            + "5736-5737,5777,5822-5829,5832-5835,5977,5988,6077-6079,6189,6280-6289,6294-6297,6300-6303,6746,"
            + "6752-6755,6766,6783,6802,6805-6807,7143-7150,7172-7173,7561,7578-7581,7727,7752,7781-7789,"
            + "7791-7793,7795,7801-7805,7807-7816,7820-7830,7902-7903,7926-7930,7945";

    /** Ids played as animations (GameScreen2.addTextItem/setTextTarget cast them to TileLayer2): type 3. */
    static final String LAYERS = "155,428,655,663,972,990,1170,1237,1268-1275,1379,3030-3032,3526,3702,"
            + "5104-5120,5123-5129,5135,5139-5140,5614,5660,5665-5667,5669,5820,6248-6250,6795,7898,7900,7910,"
            + "7953,7960-7964";

    /** Ids shown as maps (GameScreen2.addAnimation, Resource.getMap: RenderConfig with a TileGrid): type 4. */
    static final String MAPS = "1,656,887,5150-5152";

    /**
     * The resources of the fief and battle scenes (/data/fief.dat, fight.dat) that a device with
     * another macros.resNum than 1 or 7 downloads before it enters the scene (ResourceLoader). No
     * /data file of this JAR holds them, since the loader would read that instead of downloading.
     */
    static final String FIEF_SCENE = "8001-8012";
    static final String FIGHT_SCENE = "8101-8106";

    /** The code's own fallback frame (TipPanel.pickFrame), used as the icon of every table row. */
    static final short ICON = 2126;

    private final File resources;

    private ResourceGenerator(File resources) {
        this.resources = resources;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        ResourceGenerator g = new ResourceGenerator(new File(root, "src/main/resources"));
        g.sentences(new File(root, "src/main/java"));
        g.scripts();
        g.guides();
        g.battle();
        g.images();
        g.data();
        g.literalData(new File(root, "src/main/java"));
        g.music();
    }

    // ------------------------------------------------------------------------------------------
    // sentence.txt

    /**
     * LocaleStrings reads record N (1-based) at position N of the records split on "\r\n#", and drops
     * empty records, so every index up to the highest one holds a record; one no call asks for holds
     * only its number. A re_ key's text ends with a ${name} marker, which LocaleStrings replaces, for
     * each name that its calls pass.
     */
    private void sentences(File sources) throws IOException {
        Pattern call = Pattern.compile(
                "LocaleStrings\\s*\\.\\s*localize\\(\\s*(0x[0-9a-fA-F]+|[0-9]+)\\s*,\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
        Pattern pair = Pattern.compile("\\{\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*,");
        TreeMap<Integer, String> keys = new TreeMap<Integer, String>();
        TreeMap<Integer, java.util.Set<String>> names = new TreeMap<Integer, java.util.Set<String>>();
        List<File> files = new ArrayList<File>();
        collect(sources, files);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Matcher m = call.matcher(text);
            while (m.find()) {
                int index = Integer.decode(m.group(1));
                String key = unescape(m.group(2));
                String old = keys.put(index, key);
                if (old != null && !old.equals(key)) {
                    throw new IllegalStateException("index " + index + " has keys " + old + " and " + key);
                }
                if (!names.containsKey(index)) {
                    names.put(index, new java.util.LinkedHashSet<String>());
                }
                if (key.startsWith("re")) {
                    // the names of the replacement pairs, {"name", value}, up to the call's end
                    Matcher p = pair.matcher(arguments(text, m.end()));
                    while (p.find()) {
                        names.get(index).add(unescape(p.group(1)));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= keys.lastKey(); i++) {
            out.append(i == 1 ? "#" : "\r\n#").append(i);
            String key = keys.get(i);
            if (key != null) {
                // #1956-#1967 (di_国陈, di_国汉...) are the names LoginScreen compares with the server's
                // country names: they hold the bare name (陈, 汉...)
                int cut = i >= 1956 && i <= 1967 ? key.indexOf('国') : key.indexOf('_');
                StringBuilder value = new StringBuilder(key.substring(cut + 1).replace("\n", "\\n"));
                for (String n : names.get(i)) {
                    value.append(" ${").append(n).append('}');
                }
                out.append('\t').append(key).append('\t').append(value);
            }
        }
        out.append("\r\n");
        write("script/sentence.txt", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A call's arguments from the given position up to the parenthesis that closes the call. */
    private static String arguments(String text, int from) {
        int depth = 1;
        for (int i = from;; i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                for (i++; text.charAt(i) != c; i++) {
                    i += text.charAt(i) == '\\' ? 1 : 0;
                }
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return text.substring(from, i);
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().endsWith(".java")) {
                out.add(f);
            }
        }
    }

    /** Java string escapes as javac reads them. */
    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'u') {
                while (s.charAt(i + 1) == 'u') {
                    i++;
                }
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (n >= '0' && n <= '7') {
                int end = i;
                while (end < s.length() && end < i + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                    end++;
                }
                b.append((char) Integer.parseInt(s.substring(i, end), 8));
                i = end - 1;
            } else {
                b.append("btnfr\"'\\".indexOf(n) < 0 ? n : "\b\t\n\f\r\"'\\".charAt("btnfr\"'\\".indexOf(n)));
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------------------------------
    // script tables, each in the layout its loader reads (CopyerList.loadGameScripts names them)

    private static final String[] BUILDINGS = {"\u4e66\u9662", "\u5e02\u573a", "\u94c1\u5320\u94fa",
            "\u6821\u573a", "\u6b65\u5175\u8425", "\u5f13\u5175\u8425", "\u9a91\u5175\u8425", "\u4f24\u5175\u8425"};
    private static final byte[] BUILDING_KEYS = {0, 1, 2, 3, 4, 5, 6, 8};
    private static final String[] SOLDIERS = {"\u6b65\u5175", "\u5f13\u5175", "\u9a91\u5175"};
    // 6 and 8 move a fief (FiefScreen: 6 at random, 8 to a chosen city), 7 renames one
    private static final String[] ITEMS = {"\u4ee4\u724c", "\u5b9d\u7bb1", "\u9ec4\u91d1", "\u94dc\u94b1",
            "\u7cae\u98df", "\u968f\u673a\u8fc1\u5c01\u4ee4", "\u6539\u540d\u4ee4", "\u8fc1\u5c01\u4ee4",
            "\u5587\u53ed", "\u7389\u73ba"};
    /**
     * The ids of ITEMS; 9, the horn, is the item a world-channel line needs (ChatPanel.sendMessage),
     * 112 the seal (玉玺) that CountryScreen's founding form asks for.
     */
    private static final int[] ITEM_IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 112};
    private static final int LEVELS = 10;

    private void scripts() throws IOException {
        Out o;

        // scriptItem.sc: ItemDatabase.loadItems
        o = new Out().s(ITEMS.length);
        for (int i = 0; i < ITEMS.length; i++) {
            o.s(ITEM_IDS[i]).u(ITEMS[i]).s(i).u(ITEMS[i]).s(0).i(0).b(1).s(10 * (i + 1)).b(1).s(ICON).z(false).i(0).b(0)
                    .b(0).b(0).b(0).b(0).b(0);
        }
        write("script/scriptItem.sc", o.bytes());

        // scriptItemEffect.sc: ItemDatabase.loadItemStrings (variant code 0 carries a text)
        o = new Out().s(ITEMS.length);
        for (int i = 0; i < ITEMS.length; i++) {
            o.s(ITEM_IDS[i]).b(1).b(0).u(ITEMS[i]);
        }
        write("script/scriptItemEffect.sc", o.bytes());

        // scriptEquip.sc: GameDataStore.loadItemTable {key; name; type (scriptEquipType.sc); flag;
        // label; kind; base value; icon}
        String[] equips = {"\u88c5\u5907"};
        o = new Out().s(equips.length);
        for (int i = 0; i < equips.length; i++) {
            o.s(i + 1).u(equips[i]).s(1).b(0).u(equips[i]).b(1).s(10).s(ICON).b(0);
        }
        write("script/scriptEquip.sc", o.bytes());

        // scriptEquipType.sc: GameDataStore.loadUnitTable (group rows are placed by their 1-based index)
        o = new Out().s(1).s(1).u(equips[0]).s(1).b(1).s(ICON).b(1).b(1).s(0).s(0);
        write("script/scriptEquipType.sc", o.bytes());

        // scriptEquipEffect.sc: GameDataStore.loadEffectTable
        o = new Out().s(1).s(1).b(1).b(0).u(equips[0]);
        write("script/scriptEquipEffect.sc", o.bytes());

        // scriptBuilding.sc: GameStateLoader.loadTechTree, LEVELS rows in every section
        o = new Out().s(BUILDINGS.length);
        for (int k = 0; k < BUILDINGS.length; k++) {
            o.s(BUILDING_KEYS[k]).b(0).u(BUILDINGS[k]).b(1).s(0).u(BUILDINGS[k]);
            o.b(5).s(ICON, ICON, ICON, ICON, ICON);
            // the popup icon, then -1 for the map layer: FiefBuildMap falls back to its own table
            o.s(ICON).s(-1);
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                // -1: no building or tech is required (FiefScreen.describeBuildBlock, drawBuildPanel)
                o.b(l).s(-1).b(l).b(1).s(-1).b(0).s(-1).i(100 * l).b(0);
            }
            o.b(2);
            for (int kind = 0; kind < 2; kind++) {
                o.b(kind).b(LEVELS);
                for (int l = 1; l <= LEVELS; l++) {
                    o.b(l).i(100 * l).i(60 * l).i(1000 * l).i(10 * l);
                }
            }
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                o.b(l).i(l).i(0).i(l);
            }
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                o.b(l).b(0);
            }
        }
        write("script/scriptBuilding.sc", o.bytes());

        // scriptTech.sc: GameStateLoader.loadUnitTypes
        String[] techs = {"\u653b\u51fb", "\u653b\u51fb\u52a0\u6210"};
        o = new Out().s(techs.length);
        for (int t = 0; t < techs.length; t++) {
            // the top level (FiefScreen's "maxed"), the icon, the code of its scriptTechEffect text;
            // then one row a level in each section: the requirement, the cost and time, the effect
            o.s(t + 1).u(techs[t]).b(LEVELS).s(ICON).s(t + 1);
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                o.b(l).s(0).b(l).b(1).s(0).b(0).s(0).i(100 * l);
            }
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                o.b(l).i(100 * l).i(60 * l).i(60 * l);
            }
            o.b(1).b(0).b(LEVELS);
            for (int l = 1; l <= LEVELS; l++) {
                o.b(l).b(1).b(l);
            }
        }
        write("script/scriptTech.sc", o.bytes());

        // scriptTechEffect.sc: GameStateLoader.loadStrings
        o = new Out().s(techs.length);
        for (int t = 0; t < techs.length; t++) {
            o.s(t + 1).b(1).b(0).u(techs[t]);
        }
        write("script/scriptTechEffect.sc", o.bytes());

        // scriptSoldier.sc: DataTable.load (the interval byte divides 60, so it is never 0); the last
        // three shorts are image ids: two icons, then the battle animation (BattleController's 655).
        // The short after the text is the key of the building that recruits it (FiefScreen's
        // getIdsByType): the camps 4, 5 and 6
        o = new Out().s(SOLDIERS.length);
        for (int i = 0; i < SOLDIERS.length; i++) {
            o.s(i + 1).s(0).u(SOLDIERS[i]).b(0).b(0).s(0).s(10).s(10).s(10).s(100).b(30).s(1).s(10).i(10).s(10)
                    .u(SOLDIERS[i]).b(0).s(BUILDING_KEYS[4 + i]).b(i).s(0).b(0).s(i + 1).b(i + 1).s(i + 1).s(ICON, ICON, 655).b(0);
        }
        write("script/scriptSoldier.sc", o.bytes());

        // scriptSkill.sc: TextTable.loadIndex
        String[] skills = {"\u653b\u51fb"};
        o = new Out().s(1).s(1).u(skills[0]).b(0).s(1).b(0);
        write("script/scriptSkill.sc", o.bytes());

        // scriptSkillEffect.sc: TextTable.loadDetails (a type-1 column is formatMessage's template)
        o = new Out().s(1).s(1).u(skills[0]).b(0).b(0).b(0).b(1).b(1).u(skills[0]);
        write("script/scriptSkillEffect.sc", o.bytes());

        // scriptRoleProf.sc: RecordStore2.loadTitles
        String[] profs = {"\u5c06\u9886"};
        o = new Out().s(1).s(1).u(profs[0]).b(0).b(0).b(0).b(0);
        write("script/scriptRoleProf.sc", o.bytes());

        // scriptMine.sc: RecordTable.loadRewards
        o = new Out().s(1).s(1).u(ITEMS[1]).s(0).s(0).u(ITEMS[1]).s(0).s(1).b(0);
        write("script/scriptMine.sc", o.bytes());

        // scriptMMhelp.sc: MenuController.loadItems; sections 1 to 4 (MenuController's four buttons)
        // each hold one entry (type 1) whose only child is its text page (type 100)
        String[] sections = {"\u5f00\u62d3\u7586\u571f", "\u5343\u519b\u4e07\u9a6c", "\u60c5\u4ec7\u4e49\u6068",
                "\u6210\u957f\u6307\u5f15"};
        o = new Out().s(2 * sections.length);
        for (int i = 0; i < sections.length; i++) {
            o.s(11 + i).b(1).s(1 + i).u(sections[i]).s(0).s(0);
            o.s(101 + i).b(100).s(11 + i).u(sections[i]).s(0).s(0);
        }
        write("script/scriptMMhelp.sc", o.bytes());

        // scriptFreshman.sc: TutorialMenu.loadScript; the flag-0 entry is the newbie resource
        // address, here this machine; categories 1, 30, 50, 70, 81 each list one entry (kind 1),
        // whose child is its text (kind 2)
        int[] categories = {1, 30, 50, 70, 81};
        String fresh = "\u65b0\u624b\u6307\u5f15";
        o = new Out().s(1 + 2 * categories.length).s(1).b(0).s(0).b(0).u("http://127.0.0.1:18080/").s(0);
        for (int i = 0; i < categories.length; i++) {
            o.s(100 + i).b(1).s(categories[i]).b(1).u(fresh).s(0);
            o.s(200 + i).b(1).s(100 + i).b(2).u(fresh).s(0);
        }
        write("script/scriptFreshman.sc", o.bytes());

        // FAQ.txt: MenuController.loadPages pages text of two lines or more, split on "\n"
        write("script/FAQ.txt", "\u5e38\u89c1\u95ee\u9898\n\u8054\u7cfb\u5ba2\u670d\n"
                .getBytes(StandardCharsets.UTF_8));

        // scriptFB.sc: ItemData.load (dungeon chapters): a dungeon of one player, and one of a
        // team of one or two (its tier), whose run alone takes one 令牌 (its link)
        String fb = "\u526f\u672c";
        String team = "\u7ec4\u961f\u526f\u672c";
        o = new Out().s(2);
        o.s(1).s(0).s(0).s(1).u(fb).s(0).u(fb).u(fb).u(fb).b(0).b(1).b(0).b(0).b(0).b(0).b(0).b(0).b(0)
                .s(0).s(0).s(0).b(0).u("").i(0).b(0).u("").u("").u("").b(0).u(fb);
        o.s(2).s(0).s(0).s(1).u(team).s(0).u(team).u(team).u(team).b(1).b(2).b(1).s(1).b(1).b(1).b(0).b(0).b(0)
                .b(0).b(0).s(0).s(0).s(0).b(0).u("").i(0).b(0).u("").u("").u("").b(0).u(team);
        write("script/scriptFB.sc", o.bytes());

        // scriptFBEvent.sc: read in CopyerList.loadGameScripts into NameLookup
        o = new Out().s(1).s(1).u(fb).b(0).b(0).b(0).b(0);
        write("script/scriptFBEvent.sc", o.bytes());

        // scriptRoleName.sc: StringTable.load; LoginScreen's random name takes a type-1 part, then
        // type 2 or 4 (avatars 4 up) or type 3 or 4
        String[][] names = {{"\u738b", "\u674e", "\u5f20"}, {"\u6708", "\u534e"}, {"\u4e91", "\u98ce"},
                {"\u5b50"}};
        int count = 0;
        for (String[] n : names) {
            count += n.length;
        }
        o = new Out().s(count);
        int id = 1;
        for (int type = 0; type < names.length; type++) {
            for (String n : names[type]) {
                o.s(id++).u(n).b(type + 1);
            }
        }
        write("script/scriptRoleName.sc", o.bytes());

        // scriptResMapping.sc: PathHelper (mode 1), no remapped id
        write("script/scriptResMapping.sc", new Out().s(0).bytes());

        // carton0-2.sc: SceneController, one phase holding only its end command
        Out phase = new Out().i(1).b(8).s(0).b(0);
        byte[] p = phase.bytes();
        o = new Out().i(1).i(p.length);
        o.data.write(p);
        for (int i = 0; i < 3; i++) {
            write("script/carton" + i + ".sc", o.bytes());
        }
    }

    /**
     * The guides' tables: scriptGuide.sc, the steps that
     * GuideManager.load reads and the town shows a new role (each: a box, its text, a highlight,
     * the confirm sprite 3526, a finger 7900 or none, the menu buttons made to flicker), and
     * scriptBanyou.sc (ItemTable.loadTable), whose growth-guide item has type 1, the dungeons
     * (GuideScreen.handleAction).
     */
    private void guides() throws IOException {
        String guide = "\u6210\u957f\u6307\u5f15";
        String[] texts = {"\u6b22\u8fce\u6765\u5230\u57ce\u6c60\uff01\u65b9\u5411\u952e\u79fb\u52a8\u5730\u56fe\uff0c\u786e\u5b9a\u952e\u6253\u5f00\u5c4f\u5e55\u4e2d\u592e\u7684\u57ce\u6c60\u3002",
                "\u5de6\u8f6f\u952e\u6253\u5f00\u547d\u4ee4\u83dc\u5355\uff1a\u6210\u957f\u6307\u5f15\u3001\u9080\u8bf7\u5bc6\u53cb\u3001\u5e02\u573a\u90fd\u5728\u5176\u4e2d\u3002",
                "\u4efb\u52a1\u680f\u8ddf\u968f\u5f53\u524d\u4efb\u52a1\uff0c\u5b8c\u6210\u540e\u70b9\u5b83\u9886\u53d6\u5956\u52b1\u3002"};
        // per step: the box's top (% of the height), the highlight {x px, x %, y px, y %, w, h}
        // (the finger points 30 px right of and 10 px above its corner), the finger sprite
        int[] tops = {60, 40, 50};
        int[][] marks = {{-30, 50, -20, 50, 60, 40}, {0, 0, -30, 100, 60, 28}, {-100, 100, 75, 0, 95, 45}};
        int[] fingers = {-1, 7900, -1};
        Out o = new Out().s(texts.length);
        for (int i = 0; i < texts.length; i++) {
            o.s(i + 1).b(0).s(i + 1 < texts.length ? i + 2 : -1);
            o.s(10).b(0).s(0).b(tops[i]).s(-20).b(100).s(110).b(0);
            o.s(-1).b(0).s(3526).b(0).u(guide).u(texts[i]);
            o.s(marks[i][0]).b(marks[i][1]).s(marks[i][2]).b(marks[i][3]).s(marks[i][4]).b(0).s(marks[i][5]).b(0);
            o.s(fingers[i]).b(1).s(marks[i][0] + 30).b(marks[i][1]).s(marks[i][2] - 10).b(marks[i][3]);
            // the last step makes the task button (menu button 2) flicker
            o.b(i == 2 ? 1 : 0);
            if (i == 2) {
                o.b(2);
            }
            o.b(0).u("");
        }
        write("script/scriptGuide.sc", o.bytes());

        o = new Out().s(1).s(1).s(ICON).u(guide).u("\u526f\u672c").b(1).u("").b(0).b(0).b(0).b(0).s(0).b(0).i(0);
        write("script/scriptBanyou.sc", o.bytes());
    }

    /**
     * /script/battle.rp, the finger tutorial's battle (TutorialGuide step 20), in the spectator
     * layout of BattleController.handleWatchInfo: {byte 0; byte 4; short (-1 no reinforcement) << 8;
     * boolean false; byte 0 (the field layout); long stamp; int elapsed; short scroll x 2}, no
     * reserve, each side's empty cells {byte 3 columns; 3 x {byte 5; 5 x long -1}}, then the events
     * {short n; n x {byte type; int ms; ...}}: the unit the camera follows (102780476) and then the
     * bandits (unitIds[1]) march in (1) and take their cells (3), blows (6) bring the bandits to 50
     * or fewer, and eight seconds after that they fall (5) and the battle ends (7).
     */
    private void battle() throws IOException {
        long ours = 102780476L;
        long theirs = 102780477L;
        Out events = new Out();
        events.b(1).i(0).l(ours).b(0).u("\u5b98\u519b").s(1).i(300).z(false).i(4000).s(0);
        events.b(1).i(7000).l(theirs).b(1).u("\u9ec4\u5dfe\u8d3c").s(2).i(200).z(false).i(4000).s(0);
        events.b(3).i(4000).l(ours).b(0).b(0).b(0);
        events.b(3).i(11000).l(theirs).b(1).b(0).b(0);
        // {ms, striking side, the target's troops left}
        int[][] blows = {{12000, 0, 130}, {13500, 1, 280}, {15000, 0, 60}, {16500, 1, 262}, {18000, 0, 30}, {27000, 0, 0}};
        for (int[] blow : blows) {
            events.b(6).i(blow[0]).b(1).l(blow[1] == 0 ? ours : theirs).s(0x1000)
                    .b(1).l(blow[1] == 0 ? theirs : ours).s(0x2000).i(0).i(blow[2]);
        }
        events.b(5).i(27800).l(theirs).b(1);
        events.b(7).i(29000).b(0);
        Out o = new Out().b(0).b(4).s(0xFF00).z(false).b(0).l(1L).i(0).s(40, 40).b(0).b(0);
        for (int side = 0; side < 2; side++) {
            o.b(3);
            for (int column = 0; column < 3; column++) {
                o.b(5);
                for (int cell = 0; cell < 5; cell++) {
                    o.l(-1L);
                }
            }
        }
        write("script/battle.rp", o.s(4 + blows.length + 2).bytes(), events.bytes());
    }

    /** Big-endian writer in DataInputStream's layout. */
    private static final class Out {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(buffer);

        Out b(int... v) throws IOException {
            for (int x : v) {
                data.writeByte(x);
            }
            return this;
        }

        Out s(int... v) throws IOException {
            for (int x : v) {
                data.writeShort(x);
            }
            return this;
        }

        Out i(int v) throws IOException {
            data.writeInt(v);
            return this;
        }

        Out l(long v) throws IOException {
            data.writeLong(v);
            return this;
        }

        Out z(boolean v) throws IOException {
            data.writeBoolean(v);
            return this;
        }

        Out u(String v) throws IOException {
            data.writeUTF(v);
            return this;
        }

        byte[] bytes() throws IOException {
            data.flush();
            return buffer.toByteArray();
        }
    }

    // ------------------------------------------------------------------------------------------
    // images

    /** Images loaded by name (UiDraw.loadImage, Image.createImage): opaque blank PNGs. */
    private void images() throws IOException {
        Object[][] named = {
                {"cLogo.png", 176, 64, 0x303030}, {"gLogo.png", 176, 64, 0x303030},
                {"LOGO_TTSGFY.png", 176, 64, 0x303030}, {"LOGO_YUDING.png", 176, 64, 0x303030},
                {"logo_into.png", 176, 64, 0x303030}, {"background.png", 240, 320, 0x101820},
                {"bak_240.png", 240, 320, 0x101820}, {"bak_320.png", 320, 240, 0x101820},
                {"bak_480.png", 480, 800, 0x101820}, {"bak_640.png", 640, 360, 0x101820},
                {"bak_800.png", 800, 480, 0x101820}, {"bak_800x600.png", 800, 600, 0x101820},
                {"bak_1024.png", 1024, 768, 0x101820}, {"combak_240.png", 240, 320, 0x101820},
                {"combak_320.png", 320, 240, 0x101820}, {"combak_480.png", 480, 800, 0x101820},
                {"combak_640.png", 640, 360, 0x101820}, {"combak_800.png", 800, 480, 0x101820},
                // UiDraw cuts a 32x32 fill tile at 2,2 out of xdt.png
                {"xdt.png", 36, 36, 0x101820}, {"chatSending.png", 16, 16, 0x303030}};
        for (Object[] n : named) {
            byte[] chunks = pngChunks((Integer) n[1], (Integer) n[2], (Integer) n[3], false);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            png.write(chunks);
            png.write(chunk("IEND", new byte[0]));
            write((String) n[0], png.toByteArray());
        }
    }

    /**
     * IHDR, PLTE, tRNS (when transparent) and IDAT of a one-colour 1-bit indexed image: the part of a
     * PNG that Resource.readResource's type 1 stores (no signature, no IEND).
     */
    private static byte[] pngChunks(int w, int h, int rgb, boolean transparent) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(head);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[] {1, 3, 0, 0, 0});
        out.write(chunk("IHDR", head.toByteArray()));
        out.write(chunk("PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}));
        if (transparent) {
            out.write(chunk("tRNS", new byte[] {0}));
        }
        byte[] raw = new byte[h * (1 + (w + 7) / 8)];
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        out.write(chunk("IDAT", z.toByteArray()));
        return out.toByteArray();
    }

    private static byte[] chunk(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
        return b.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // /data/<id>.dat in Resource.readResource's layout: short id, byte type, then the type's body

    private void data() throws IOException {
        byte[] sprite = pngChunks(16, 16, 0, true);
        for (int id : ids(SPRITES)) {
            // type 1: w, h, one rect (the whole image), a skipped byte, the PNG part
            write("data/" + id + ".dat", new Out().s(id).b(1).s(16, 16).b(1).s(0, 0, 16, 16).b(0)
                    .i(sprite.length).bytes(), sprite);
        }
        for (int id : ids(LAYERS)) {
            // type 3 (TileLayer2): anchor, 8 groups of one element without tiles (Sprite2 clamps
            // its group and frame into these)
            Out o = new Out().s(id).b(3).s(16).b(8);
            for (int g = 0; g < 8; g++) {
                o.b(1).s(32, 32, 0, 0).s(0).b(0);
            }
            write("data/" + id + ".dat", o.bytes());
        }
        for (int id : ids(MAPS)) {
            // type 4 (RenderConfig): 480x480 with one layer, the TileGrid MapView reads its
            // blocking cells from: 15x15 cells of 32, each row one run of 15 free cells. The fief
            // maps are larger: the build map (1) 1280x640, its building cells (FiefBuildMap.cellPos)
            // reaching x 945; the outer map (5150) 1408x1088, its buildings (FiefMapScreen.buildRects)
            // reaching 1355 and 1056; the mode-1 battlefield (5151) 2400x960, whose front lies 500
            // left of its middle and whose rows go down to BattleController.maxScrollY.
            int w = id == 1 ? 1280 : id == 5150 ? 1408 : id == 5151 ? 2400 : 480;
            int h = id == 1 ? 640 : id == 5150 ? 1088 : id == 5151 ? 960 : 480;
            Out o = new Out().s(id).b(4).s(w, h).b(1).b(3).s(32, 32, h / 32, w / 32);
            for (int r = 0; r < h / 32; r++) {
                o.b(2).b(w / 32).b(0);
            }
            write("data/" + id + ".dat", o.bytes());
        }
        scenes();
    }

    /** /data/fief.dat and fight.dat in ResourceLoader.loadResources' layout: a count, then the ids. */
    private void scenes() throws IOException {
        String[][] scenes = {{"fief", FIEF_SCENE}, {"fight", FIGHT_SCENE}};
        for (String[] scene : scenes) {
            List<Integer> list = ids(scene[1]);
            Out o = new Out().s(list.size());
            for (int id : list) {
                o.s(id);
            }
            write("data/" + scene[0] + ".dat", o.bytes());
        }
    }

    /**
     * Every other three- or four-digit number the code names (outside comments, strings and text
     * indices) gets a blank image too: image ids also sit in tables (MainMenu2's refTable...), and a
     * missing one makes its lookup wait a minute for a download that no server is set for yet.
     */
    private void literalData(File sources) throws IOException {
        List<File> files = new ArrayList<File>();
        collect(sources, files);
        java.util.TreeSet<Integer> found = new java.util.TreeSet<Integer>();
        Pattern number = Pattern.compile("(?<![\\w.])(\\d{3,4})(?![\\w.])");
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            text = text.replaceAll("//[^\n]*+", "").replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("localize\\(\\s*\\d+", "localize(X")
                    .replaceAll("\"(?:[^\"\\\\]++|\\\\.)*+\"", "\"\"");
            Matcher m = number.matcher(text);
            while (m.find()) {
                found.add(Integer.valueOf(m.group(1)));
            }
        }
        found.removeAll(ids(SPRITES));
        found.removeAll(ids(LAYERS));
        found.removeAll(ids(MAPS));
        byte[] sprite = pngChunks(16, 16, 0, true);
        for (int id : found) {
            write("data/" + id + ".dat", new Out().s(id).b(1).s(16, 16).b(1).s(0, 0, 16, 16).b(0)
                    .i(sprite.length).bytes(), sprite);
        }
    }

    static List<Integer> ids(String ranges) {
        List<Integer> out = new ArrayList<Integer>();
        for (String part : ranges.split(",")) {
            int dash = part.indexOf('-');
            int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
            int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
            for (int i = from; i <= to; i++) {
                out.add(i);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // /music/menu.mid: format 0, one track of one silent beat

    private void music() throws IOException {
        Out track = new Out().b(0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20).b(0x83, 0x60, 0xFF, 0x2F, 0x00);
        byte[] t = track.bytes();
        Out o = new Out().b('M', 'T', 'h', 'd').i(6).s(0, 1, 480).b('M', 'T', 'r', 'k').i(t.length);
        write("music/menu.mid", o.bytes(), t);
    }

    private void write(String path, byte[]... parts) throws IOException {
        File f = new File(resources, path);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            for (byte[] p : parts) {
                out.write(p);
            }
        } finally {
            out.close();
        }
    }
}
