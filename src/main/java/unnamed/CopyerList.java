/*
 * Saves and restores the game's local state in DataReader's named stores: device settings in
 * "king_Info1.35", bundled script data and its update date in "king_script1.34", saved progress,
 * records, the item list and a mode flag in "king_game1.330314", the passport server index in
 * "tempPassportUrl", and downloaded dynamic scripts in "dynamics_scripts1.34". Every write follows
 * the same steps: build bytes in a named output stream, take the byte array, close the stream,
 * then open the store, write one numbered record and close it. Reads reverse this and skip the
 * work when the store or the record is missing. Script files map to record numbers as their
 * scriptFiles index plus 2, and storeScriptData, loadGameScripts and checkScriptUpdate all depend
 * on that mapping. Dynamic-script updates run as a polled state machine: startResourceDownload
 * queues a list request, parseResourceList stores the reply, and repeated pollResourceDownload
 * calls fetch and store each file.
 */
package unnamed;

/**
 * 数据管理
 */
public final class CopyerList {

    /** 本地设置 */
    private static byte[] settingBytes = new byte[13];

    /** 跟本地设置对应的缓存大小 */
    public static final int[] cacheSizes = {20971520, 3145728, 1572864};
    /** 跟本地设置对应的每次请求返回的数据大小 */
    private static int[] sizeLimits = {153600, 51200, 10240, 0};

    /** 所有数据资源文件名称 */
    private static String[] scriptFiles = {
        "scriptItem.sc", // 0 物品
        "scriptItemEffect.sc", // 1 物品特效
        "scriptEquip.sc", // 2 装备

        "scriptEquipType.sc", // 3 装备分类
        "scriptEquipEffect.sc", // 4 装备特效
        "scriptBuilding.sc", // 5 建筑
        "scriptTech.sc", // 6 科技
        "scriptTechEffect.sc", // 7 科技特效
        "scriptSoldier.sc", // 8 兵种
        "scriptSkill.sc", // 9 技能
        "scriptSkillEffect.sc", // 10 技能效果
        "scriptRoleProf.sc", // 11 职业
        "scriptMine.sc", // 12
        "scriptGuide.sc", // 13
        "scriptMMhelp.sc", // 14
        "scriptFreshman.sc", // 15 新手指引
        "FAQ.txt", // 16 常见问题
        "scriptFB.sc", // 17 副本
        "scriptFBEvent.sc", // 18 副本事件
        "scriptBanyou.sc", // 19

        "scriptRoleName.sc", // 20 角色姓名列表
        "sentence.txt" // 21 语句
    };
    /** 数据资源文件更新日期 */
    private static long scriptDate;

    /** 资源下载列表 */
    private static String[] resourceList;

    /** 游戏数据文件更新日期 */
    public static long gameDate = 0;
    /** 上次保存进度的玩家的角色名称 */
    public static String gameName = LocaleStrings.localize(1189, "di_无名", null);
    /** 上次保存进度的玩家的角色等级 */
    public static short gameStage = 128;

    /** 记录列表，每条为 int[ID, 标记1, 标记2, 标记3] */
    static int[][] records;
    /** 保存记录记录条数 */
    static int recordCount;

    /** 玩家物品列表存储中的物品ID列表 */
    public static short[] itemIds;
    /** 玩家物品列表存储中的拥有状态 */
    public static boolean[] itemFlags;
    /** 玩家物品列表存储中的物品个数 */
    public static int itemCount;

    /** 是否开启该模式 */
    private static boolean enabled = true; // 没有该记录时默认true
    /** 动态脚本个数 */
    private static int scriptCount;
    /** 动态脚本更新日期 */
    public static long scriptStamp = -1;
    /** 动态脚本名称 */
    private static String currentScriptName;

    /** 应用资源文件所在路径 */
    public static String basePath;
    /** 记录联网下载资源开始的时间 */
    private static long requestStart;
    /** 联网下载资源当前状态 */
    private static byte downloadState;
    /** 服务器给出的最新动态脚本名称列表 */
    private static String[] downloadList;
    /** 下载完成的动态脚本数据 */
    private static byte[][] downloadData;

    /**
     * Set and read only through setMode and getMode; no other code in this class reads it.
     */
    private static byte mode;

    static {
        // 脚本文件名称列表，未被使用
        String[] stageScripts = {"1-1-1.sc", "1-1-2.sc", "1-1-3.sc", "1-2-1.sc", "1-2-3.sc", "1-3-1.sc", "1-3-2.sc", "1-3-3.sc",
                "1-3-a.sc", "1-4-1.sc", "1-4-2.sc", "1-4-3.sc", "1-5-1.sc", "1-5-2.sc", "1-5-3.sc", "1-6-1.sc",
                "1-6-2.sc", "1-6-3.sc", "1-7-1.sc", "1-7-2.sc", "1-7-3.sc", "1-8-1.sc", "1-8-3.sc", "1-9-1.sc",
                "1-9-3.sc", "1-10-1.sc", "1-10-2.sc", "1-10-3.sc", "1-11-1.sc", "1-11-2.sc", "1-11-3.sc", "1-12-1.sc",
                "2-1-1.sc", "2-1-3.sc", "2-2-1.sc", "2-2-2.sc", "2-2-3.sc", "2-3-1.sc", "2-3-3.sc", "2-4-1.sc",
                "2-4-3.sc", "2-5-1.sc", "2-5-3.sc", "2-6-1.sc", "2-6-2.sc", "2-6-3.sc", "2-7-1.sc", "2-7-2.sc",
                "2-7-3.sc", "2-8-3.sc", "2-8-12.sc", "2-9-1.sc", "2-9-3.sc", "2-10-1.sc", "2-10-3.sc", "2-11-1.sc",
                "2-11-3.sc", "2-12-1.sc", "2-12-2.sc", "2-12-3.sc", "3-1-1.sc", "3-1-3.sc", "3-2-1.sc", "3-2-3.sc",
                "3-3-1.sc", "3-3-3.sc", "3-4-1.sc", "3-4-3.sc", "3-5-1.sc", "3-5-3.sc", "3-6-1.sc", "3-6-3.sc",
                "3-7-1.sc", "3-7-3.sc", "3-8-1.sc", "3-8-3.sc", "3-9-1.sc", "3-9-3.sc", "3-10-1.sc", "3-10-3.sc",
                "3-11-1.sc", "3-11-3.sc", "3-12-1.sc", "3-12-3.sc", "3-13-1.sc", "3-13-3.sc", "3-14-1.sc", "3-14-2.sc",
                "3-14-3.sc", "4-1-1.sc", "4-1-2.sc", "4-1-3.sc", "4-2-1.sc", "4-2-3.sc", "4-3-1.sc", "4-3-3.sc",
                "4-4-1.sc", "4-4-2.sc", "4-4-3.sc", "4-5-1.sc", "4-5-3.sc", "4-6-1.sc", "4-6-3.sc", "4-7-1.sc",
                "4-7-3.sc", "4-8-1.sc", "4-8-3.sc", "4-9-1.sc", "4-9-2.sc", "4-9-3.sc", "4-10-1.sc", "4-10-3.sc",
                "4-11-1.sc", "4-11-3.sc", "4-12-1.sc", "4-12-3.sc", "4-13-1.sc", "4-13-2.sc", "5-1-1.sc", "5-1-2.sc",
                "5-1-3.sc", "5-2-1.sc", "5-2-3.sc", "5-3-1.sc", "5-3-3.sc", "5-4-1.sc", "5-4-2.sc", "5-4-3.sc",
                "5-5-1.sc", "5-5-3.sc", "5-6-1.sc", "5-6-2.sc", "5-6-3.sc", "5-7-1.sc", "5-7-2.sc", "5-7-3.sc",
                "5-8-1.sc", "5-8-3.sc", "5-9-1.sc", "5-9-3.sc", "5-10-1.sc", "5-10-3.sc"};
    }


    /** 获取本地设置 */
    public static int getSetting(int index) {
        // The index must lie inside settingBytes, which has at least 13 entries. Values are stored
        // as bytes, so anything above 127 comes back sign-extended: setSetting(i, 200) followed by
        // getSetting(i) returns -56.
        return settingBytes[index];
    }

    /** 更新本地设置 */
    public static void setSetting(int index, int value) {
        // The cast keeps only the low 8 bits. The change lives only in memory until saveSettings
        // writes the whole array.
        settingBytes[index] = (byte) value;
    }

    /** 加载本地设置 */
    public static void loadSettings() {
        byte[] buffer;
        // If the store does not exist, the whole read is skipped and settingBytes keeps its 13
        // default zero bytes, which the code after this block still applies.
        if (DataReader.checkBlock("king_Info1.35")) {
            DataReader.openBlock("king_Info1.35");
            // 读取本地设置
            if (DataReader.hasBlockRecord("king_Info1.35", 2)) {
                buffer = DataReader.readBlock("king_Info1.35", 2);
                if (buffer != null) {
                    String in = "king_Info1.35";
                    DataReader.openBytes(buffer, in);
                    // The record holds one count byte followed by that many setting bytes, which
                    // is the layout saveSettings writes.
                    byte size = DataReader.readByte2(in);
                    // The array is never shorter than 13, so fixed indices up to 12 stay valid
                    // when an older, shorter record was saved. A count of 10 gives 13 bytes with
                    // the last three zero, and a count of 15 gives 15. A negative count byte also
                    // gives 13, and the loop then reads nothing.
                    settingBytes = new byte[13 > size ? (byte) 13 : size];
                    for (int i = 0; i < size; i++) {
                        settingBytes[i] = DataReader.readByte2(in);
                    }
                    DataReader.closeInput("king_Info1.35");
                }
            }
            DataReader.closeBlock("king_Info1.35");
        }
        // The settings are applied whether they were loaded or left at the defaults. Index 0 sets
        // the compression mode, index 4 picks one of the three cacheSizes, and index 5 picks one
        // of the four sizeLimits. An index value outside those ranges throws
        // ArrayIndexOutOfBoundsException. With all-default zeros the first entries are used,
        // 20971520 and 153600.
        if (settingBytes != null) {
            DataReader.setCompressionMode(settingBytes[0]);
            // 根据存储大小设置来决定应用缓存大小
            GameScreen2.hideLayer(cacheSizes[settingBytes[4]]);
            // 根据数据请求量设置决定数据请求大小
            GameScreen2.showLayer(sizeLimits[settingBytes[5]]);
        }
    }

    /** 存储本地设置 */
    public static void saveSettings() {
        // One string names both the output stream and the store. This pattern repeats in every
        // writer in the class.
        String out = "king_Info1.35";
        if (settingBytes != null) {
            DataReader.createOutput(out);
            // Writes the length first and then each byte, the layout loadSettings reads back. A
            // length above 127 would read back as a negative count.
            DataReader.writeByte(out, (byte) settingBytes.length);
            for (int i = 0; i < settingBytes.length; i++) {
                DataReader.writeByte(out, (byte) settingBytes[i]);
            }
            byte[] buffer = DataReader.toByteArray(out);
            DataReader.closeOutput(out);
            // 存储本地设置
            DataReader.openBlock(out);
            DataReader.writeBlock(out, 2, buffer);
            DataReader.closeBlock(out);
        }
        // Reapplies the same settings as loadSettings so a change takes effect at once. It also
        // applies index 6, the chat receive style, which loadSettings does not apply.
        if (settingBytes != null) {
            DataReader.setCompressionMode(settingBytes[0]);
            GameScreen2.hideLayer(cacheSizes[settingBytes[4]]);
            GameScreen2.showLayer(sizeLimits[settingBytes[5]]);
            ChatPanel.setReceiveStyle(settingBytes[6]);
        }
    }

    /** 获取数据资源文件更新日期 */
    public static long getScriptDate() {
        return scriptDate;
    }

    /** 加载数据资源文件信息 */
    public static void loadScriptInfo() {
        byte[] buffer;
        // Record 1 of the script store holds only the update date as a long. When the store or the
        // record is missing, scriptDate keeps its previous value, 0 at startup.
        if (DataReader.checkBlock("king_script1.34")) {
            DataReader.openBlock("king_script1.34");
            if (DataReader.hasBlockRecord("king_script1.34", 1)) {
                buffer = DataReader.readBlock("king_script1.34", 1);
                if (buffer != null) {
                    DataReader.openBytes(buffer, "king_script1.34");
                    scriptDate = DataReader.readLong2("king_script1.34");
                    DataReader.closeInput("king_script1.34");
                }
            }
            DataReader.closeBlock("king_script1.34");
        }
    }

    /** 加载本地预置数据资源文件 */
    public static void loadScriptFiles() {
        // Copies each bundled file under /script/ into the script store at its index plus 2, so
        // scriptItem.sc lands in record 2 and sentence.txt in record 23. It does not change
        // scriptDate.
        byte[] buffer;
        for (int i = 0; i < scriptFiles.length; i++) {
            DataReader.openResource("/script/" + scriptFiles[i], scriptFiles[i]);
            buffer = DataReader.readAllBytes(scriptFiles[i]);
            DataReader.closeInput(scriptFiles[i]);
            storeScriptData(i, buffer);
        }
    }

    /** 存储数据资源文件更新日期 */
    public static void setScriptDate(long scriptDate) {
        // Updates the field first, then persists the date to record 1, the record loadScriptInfo
        // reads.
        CopyerList.scriptDate = scriptDate;
        String out = "king_script1.34";
        DataReader.createOutput(out);
        DataReader.writeLong(out, scriptDate);
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存储数据资源文件更新日期
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 1, buffer);
        DataReader.closeBlock(out);
    }

    /** 存储数据资源文件 */
    public static void storeScriptFile(String name, byte[] data) {
        // A name not in scriptFiles leaves the index at -1, which storeScriptData ignores, so
        // nothing is written for it.
        int fileIndex = -1;
        for (int i = 0; i < scriptFiles.length; i++) {
            if (scriptFiles[i].equals(name)) {
                fileIndex = i;
                break;
            }
        }
        storeScriptData(fileIndex, data);
    }

    /** 存储数据资源文件 */
    private static void storeScriptData(int fileIndex, byte[] data) {
        if (fileIndex >= 0) {
            // Adds 2 because record 1 of the same store holds the update date. Script file 0
            // therefore starts at record 2.
            fileIndex += 2;
            String out = "king_script1.34";
            DataReader.openBlock(out);
            DataReader.writeBlock(out, fileIndex, data);
            DataReader.closeBlock(out);
        }
    }

    /** 检查数据更新 */
    static void checkScriptUpdate() {

        byte[] buffer;
        // True when the timestamp held by ServerConfig is newer than the saved script date. In
        // that case the bundled resource is read directly, even if no script store exists yet.
        boolean usePlatform = ServerConfig.getStoredTimestamp() > scriptDate ? true : false;
        if (usePlatform || DataReader.checkBlock("king_script1.34")) {
            // 立即进行了数据更新或者已经存在已更新的数据文件
            DataReader.openBlock("king_script1.34");
            if (usePlatform) {
                // 从应用资源中读取数据资源文件
                DataReader.openResource("/script/" + scriptFiles[20], "king_script1.34");
            } else {
                if (DataReader.hasBlockRecord("king_script1.34", 22)) {
                    buffer = DataReader.readBlock("king_script1.34", 22);
                    if (buffer != null) {
                        DataReader.openBytes(buffer, "king_script1.34");
                    }
                }
            }
            // StringTable reads from whatever was opened under the shared stream name, whether the
            // bundled resource or the stored record.
            StringTable.load("king_script1.34");
            DataReader.closeInput("king_script1.34");
            DataReader.closeBlock("king_script1.34");
        }
    }

    /** 加载语句 */
    public static void loadSentences() {
        // Prefers the stored copy in record 23 (sentence.txt, index 21 plus 2) and falls back to
        // the bundled resource. LocaleStrings.init receives whatever readBlock returned; other
        // readers in this class check that value for null.
        DataReader.openBlock("king_script1.34");
        byte[] buffer = null;
        if (DataReader.hasBlockRecord("king_script1.34", 23)) {
            buffer = DataReader.readBlock("king_script1.34", 23);
        } else {
            DataReader.openResource("/script/" + scriptFiles[21], scriptFiles[21]);
            buffer = DataReader.readAllBytes(scriptFiles[21]);
            // This closes the stream that the resource above was opened under, the file's own
            // name.
            DataReader.closeInput(scriptFiles[21]);
        }
        DataReader.closeBlock("king_script1.34");
        LocaleStrings.init(buffer);
    }

	/**
	 * Loads every script file in scriptFiles order. For each one it opens either the bundled
	 * resource or stored record index plus 2 under the shared stream name, hands the stream to the
	 * loader chosen by record number, then closes the stream before the next file. Because the
	 * loaders are matched by position, inserting or reordering a scriptFiles entry shifts which
	 * loader parses which file. The bundled-versus-stored choice is the same timestamp test used
	 * by checkScriptUpdate.
	 */
	static void loadGameScripts() {

		boolean usePlatform = ServerConfig.getStoredTimestamp() > scriptDate ? true
				: false;
        byte[] buffer;
        if (usePlatform || DataReader.checkBlock("king_script1.34")) {
            // 立即进行了数据更新或者已经存在已更新的数据文件
            DataReader.openBlock("king_script1.34");
            // 初始化各种脚本数据
            for (int i = 0; i < scriptFiles.length; i++) {
                // Uses the same index-plus-2 mapping as storeScriptData, so each loader reads the
                // record that was written for its file.
                int blockIndex = i + 2;
                if (usePlatform) {
                    // 从应用资源中读取数据资源文件
                    DataReader.openResource("/script/" + scriptFiles[i], "king_script1.34");
                } else {
                    if (DataReader.hasBlockRecord("king_script1.34", blockIndex)) {
                        buffer = DataReader.readBlock("king_script1.34", blockIndex);
                        if (buffer != null) {
                            DataReader.openBytes(buffer, "king_script1.34");
                        }
                    }
                }
                // Record numbers here are file indices plus 2. Block 2 is scriptItem.sc and block
                // 22 is scriptRoleName.sc, the same file checkScriptUpdate gives to StringTable.
                // Block 23 (sentence.txt) has no branch, so its stream is only opened and closed;
                // loadSentences loads it separately.
                if (blockIndex == 2) {
                    ItemDatabase.loadItems("king_script1.34");
                } else if (blockIndex == 3) {
                    ItemDatabase.loadItemStrings("king_script1.34");
                } else if (blockIndex == 4) {
                    GameDataStore.loadItemTable("king_script1.34");
                } else if (blockIndex == 5) {
                    GameDataStore.loadUnitTable("king_script1.34");
                } else if (blockIndex == 6) {
                    GameDataStore.loadEffectTable("king_script1.34");
                } else if (blockIndex == 7) {
                    GameStateLoader.loadTechTree("king_script1.34");
                } else if (blockIndex == 8) {
                    GameStateLoader.loadUnitTypes("king_script1.34");
                } else if (blockIndex == 9) {
                    GameStateLoader.loadStrings("king_script1.34");
                } else if (blockIndex == 10) {
                    DataTable.load("king_script1.34");
                } else if (blockIndex == 11) {
                    TextTable.loadIndex("king_script1.34");
                } else if (blockIndex == 12) {
                    TextTable.loadDetails("king_script1.34");
                } else if (blockIndex == 13) {
                    RecordStore2.loadTitles("king_script1.34");
                } else if (blockIndex == 14) {
                    RecordTable.loadRewards("king_script1.34");
                } else if (blockIndex == 15) {
                    GuideManager.load("king_script1.34");
                } else if (blockIndex == 16) {
                    MenuController.loadItems("king_script1.34");
                } else if (blockIndex == 17) {
                    TutorialMenu.loadScript("king_script1.34");
                } else if (blockIndex == 18) {
                    MenuController.loadPages("king_script1.34");
                } else if (blockIndex == 19) {
                    ItemData.load("king_script1.34");
                } else if (blockIndex == 20) {
                    // 只保留ID和名称，其余字段读取后丢弃
                    String in = "king_script1.34";
                    // Block 20 is scriptFBEvent.sc. Each entry is a short key, a UTF name, two
                    // byte-counted lists of shorts, one byte, and a byte-counted list of typed
                    // groups. Only the key and name go into NameLookup. Every other field must
                    // still be read so the stream position lines up with the next entry. This read
                    // uses the literal store name, which has the same value as the in variable.
                    short count = DataReader.readShort2("king_script1.34");
                    NameLookup.keys = new short[count];
                    NameLookup.values = new String[count];
                    for (int entry = 0; entry < count; entry++) {
                        NameLookup.keys[entry] = DataReader.readShort2(in);
                        NameLookup.values[entry] = DataReader.readUTF2(in);
                        byte firstCount = DataReader.readByte2(in);
                        for (int k = 0; k < firstCount; k++) {
                            DataReader.readShort2(in);
                        }
                        byte secondCount = DataReader.readByte2(in);
                        for (int k = 0; k < secondCount; k++) {
                            DataReader.readShort2(in);
                        }
                        DataReader.readByte2(in);
                        byte groupCount = DataReader.readByte2(in);
                        for (int k = 0; k < groupCount; k++) {
                            // The type byte decides each group's value shape: type 0 is pairs of
                            // bytes, type 1 is a short and a byte, type 2 is single shorts. Any
                            // other type consumes only its type byte.
                            byte groupType = DataReader.readByte2(in);
                            if (groupType == 0) {
                                byte valueCount = DataReader.readByte2(in);
                                for (int v = 0; v < valueCount; v++) {
                                    DataReader.readByte2(in);
                                    DataReader.readByte2(in);
                                }
                            } else if (groupType == 1) {
                                byte valueCount = DataReader.readByte2(in);
                                for (int v = 0; v < valueCount; v++) {
                                    DataReader.readShort2(in);
                                    DataReader.readByte2(in);
                                }
                            } else if (groupType == 2) {
                                byte valueCount = DataReader.readByte2(in);
                                for (int v = 0; v < valueCount; v++) {
                                    DataReader.readShort2(in);
                                }
                            }
                        }
                    }
                } else if (blockIndex == 21) {
                    ItemTable.loadTable("king_script1.34");
                } else if (blockIndex == 22) {
                    StringTable.load("king_script1.34");
                }
                DataReader.closeInput("king_script1.34");
            }
            DataReader.closeBlock("king_script1.34");
        }
    }

    /** 获取联网资源列表 */
    public static String[] takeResourceList() {
        // Hands the parsed list over and clears it, so each reply is consumed once. A null result
        // means no reply has been parsed yet, and pollResourceDownload waits on that.
        String[] list = resourceList;
        resourceList = null;
        return list;
    }

    /** 请求获取联网资源列表 */
    static void requestResourceList(String path) {
        // Sends the later of the two timestamps as the date. For example, a platform value of 5
        // and a scriptDate of 8 send 8. The request is queued with tag 91, the same tag
        // startResourceDownload uses.
        long platformDate = ServerConfig.getStoredTimestamp();
        long currentDate = scriptDate;
        // Clears any earlier list so that takeResourceList returns null until a new reply is
        // parsed.
        resourceList = null;
        PassportSession.queueRequest(91, "resource/list.action?path=" + path + "&pageSize="
                + 30 + "&date=" + (platformDate > currentDate ? platformDate : currentDate) + "&target=2,3,4,5");
    }

    /** 解析联网资源列表 */
    public static void parseResourceList(String raw) {
        // Both "-1" and a reply with four or fewer backtick-separated fields give an empty array
        // rather than null, which pollResourceDownload treats as nothing to download. The first
        // four fields are skipped, so "a`b`c`d`x/y.sc" gives ["x/y.sc"].
        if (!raw.equals("-1")) {
            String[] s = TextWrapper.splitText(raw, "`", true);
            // 没有文件则不初始化数组
            if (s.length > 4) {
                resourceList = new String[s.length - 4];
                for (int i = 0; i < resourceList.length; i++) {
                    resourceList[i] = s[i + 4];
                }
                return;
            }
        }
        resourceList = new String[0];
    }

    /** 加载保存的passport服务器地址 */
    public static void loadPassportUrl() {
        // Record 1 holds a channel string followed by a server index byte. The index is restored
        // only when the channel matches the current one and the index is inside serverHosts, so a
        // save from another channel or from a longer host list is ignored.
        if (DataReader.checkBlock("tempPassportUrl")) {
            DataReader.openBlock("tempPassportUrl");
            // 读取保存的服务器地址索引
            if (DataReader.hasBlockRecord("tempPassportUrl", 1)) {
                byte[] buffer = DataReader.readBlock("tempPassportUrl", 1);
                if (buffer != null) {
                    String in = "tempPassportUrl";
                    DataReader.openBytes(buffer, in);
                    String lastChannelNum = DataReader.readUTF2(in);
                    byte index = DataReader.readByte2(in);
                    if (lastChannelNum.equals(AppConfig.getChannelNum()) && index >= 0 && index < ServerConfig.serverHosts.length) {
                        ServerConfig.currentHost = ServerConfig.serverHosts[index];
                        PassportSession.setListIndex(index);
                    }
                    DataReader.closeInput("tempPassportUrl");
                }
            }
            DataReader.closeBlock("tempPassportUrl");
        }
    }

    /** 存储用过的passport服务器地址 */
    public static void savePassportUrl() {
        // Writes the channel and index in the layout loadPassportUrl reads. The index is cast to a
        // byte, so it must stay within 0..127 to read back as a valid non-negative value.
        String out = "tempPassportUrl";
        DataReader.createOutput(out);
        DataReader.writeUTF(out, AppConfig.getChannelNum());
        DataReader.writeByte(out, (byte) PassportSession.getListIndex());
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存储服务器地址索引
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 1, buffer);
        DataReader.closeBlock(out);
    }

    /** 检查进度 */
    public static void loadGameData() {
        byte[] buffer;
        // Record 1 holds the save date, and record 2 holds a flag, the role name and the stage.
        // Records 3 and 6 each hold one boolean. Of everything read here, only gameDate, gameName
        // and gameStage are stored in fields.
        if (DataReader.checkBlock("king_game1.330314")) {
            DataReader.openBlock("king_game1.330314");
            if (DataReader.hasBlockRecord("king_game1.330314", 1)) {
                buffer = DataReader.readBlock("king_game1.330314", 1);
                if (buffer != null) {
                    DataReader.openBytes(buffer, "king_game1.330314");
                    gameDate = DataReader.readLong2("king_game1.330314");
                    DataReader.closeInput("king_game1.330314");
                }
            }
            if (DataReader.hasBlockRecord("king_game1.330314", 2)) {
                buffer = DataReader.readBlock("king_game1.330314", 2);
                if (buffer != null) {
                    DataReader.openBytes(buffer, "king_game1.330314");
                    // The leading boolean matches the one setGameInfo writes, which it always
                    // writes as false. It must be read so the name and stage that follow line up.
                    boolean finish = DataReader.readBoolean2("king_game1.330314");
                    gameName = DataReader.readUTF2("king_game1.330314");
                    gameStage = DataReader.readShort2("king_game1.330314");
                    DataReader.closeInput("king_game1.330314");
                }
            }
            if (DataReader.hasBlockRecord("king_game1.330314", 3)) {
                buffer = DataReader.readBlock("king_game1.330314", 3);
                if (buffer != null) {
                    DataReader.openBytes(buffer, "king_game1.330314");
                    boolean firstLogin = DataReader.readBoolean2("king_game1.330314");
                    DataReader.closeInput("king_game1.330314");
                }
            }

            if (DataReader.hasBlockRecord("king_game1.330314", 6)) {
                buffer = DataReader.readBlock("king_game1.330314", 6);
                if (buffer != null) {
                    DataReader.openBytes(buffer, "king_game1.330314");
                    boolean isQQGameLogin = DataReader.readBoolean2("king_game1.330314");
					DataReader.closeInput("king_game1.330314");
				}
			}
			DataReader.closeBlock("king_game1.330314");
        }
    }

    /** 存储进度的存储时间 */
    public static void setGameDate(long gameDate) {
        // Updates the field, then persists the date to record 1, the record loadGameData reads.
        CopyerList.gameDate = gameDate;
        String out = "king_game1.330314";
        DataReader.createOutput(out);
        DataReader.writeLong(out, gameDate);
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存储进度时间
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 1, buffer);
        DataReader.closeBlock(out);
    }

    /**
     * Both paths return false, so callers get false whatever AppConfig.getOs() reports.
     */
    public static boolean isJ2meBuild() {
        if (!AppConfig.getOs().equals("j2me")) {
            return false;
        }
        return false;
    }

    /** 存储进度的玩家信息 */
    public static void setGameInfo(String gameName, short gameStage) {
        // Updates the fields, then writes record 2 in the order loadGameData reads it: a false
        // flag, the name, then the stage.
        CopyerList.gameName = gameName;
        CopyerList.gameStage = gameStage;
        String out = "king_game1.330314";
        DataReader.createOutput(out);
        DataReader.writeBoolean(out, false);
        DataReader.writeUTF(out, gameName);
        DataReader.writeShort(out, gameStage);
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存储玩家信息
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 2, buffer);
        DataReader.closeBlock(out);
    }

    /**
     * 更新紀錄
     * @param flag 记录ID
     * @param values 现有记录
     * @param index 要标记的列
     * @param length 现有记录条数
     */
    public static void updateRecords(int flag, int[][] values, int index, int length) {
        // Builds the new records table and writes it to record 4 as an int count followed by four
        // ints per row, the layout loadRecords reads. Only the first length rows of values are
        // considered. recordCount is not changed here.
        String out = "king_game1.330314";
        DataReader.createOutput(out);
        boolean updated = false; // 新记录是否已写入
        boolean needAdd = false; // 该记录是否已存在
        // Despite its name, needAdd ends true only when one of the first length rows already has
        // ID flag; the loop breaks at the first match.
        for (int i = 0; i < length; i++) {
            if (flag == values[i][0]) {
                needAdd = true;
                break;
            }
            needAdd = false;
        }
        // Existing-ID branch: records becomes the caller's values array itself, so setting the
        // flag also changes the caller's row. The count written is length. When length is 0,
        // neither branch writes anything, not even the count, and records is left as it was.
        if (needAdd) {
            for (int i = 0; i < length; i++) {
                // When the ID is already present, the caller's array becomes the records and
                // column index is set to 1 on the matching row only.
                records = values;
                if (records[i][0] == flag) {
                    records[i][index] = 1;
                }
                // 存入记录数量
                if (i == 0) {
                    DataReader.writeInt(out, length);
                }
                for (int j = 0; j < 4; j++) {
                    DataReader.writeInt(out, records[i][j]);
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    // New-ID branch: the table grows by one row. The existing rows are copied and
                    // the new row is appended after the last copy. For example, length 2, flag 7
                    // and index 2 give a count of 3 and a last row of [7, 0, 1, 0].
                    records = new int[length + 1][4];
                    DataReader.writeInt(out, length + 1);
                }
                for (int j = 0; j < 4; j++) {
                    records[i][j] = values[i][j];
                    DataReader.writeInt(out, records[i][j]);
                }
                if (i == length - 1 && !updated) {
                    records[length][0] = flag;
                    DataReader.writeInt(out, records[length][0]);
                    for (int j = 1; j < 4; j++) {
                        // Only columns 1 to 3 can be set to 1 here. An index of 0 leaves every
                        // flag at 0, and column 0 holds the ID.
                        if (j == index) {
                            records[length][j] = 1;
                        } else {
                            records[length][j] = 0;
                        }
                        DataReader.writeInt(out, records[length][j]);
                    }
                    updated = true;
                }
            }
        }
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存儲記錄
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 4, buffer);
        DataReader.closeBlock(out);
    }

    /** 加载记录 */
    public static void loadRecords() {
        // When the record is missing, one all-zero row is created so callers always see at least
        // one row. When the whole store is missing, records and recordCount keep their previous
        // values.
        byte[] buffer;
        if (DataReader.checkBlock("king_game1.330314")) {
            DataReader.openBlock("king_game1.330314");
            if (DataReader.hasBlockRecord("king_game1.330314", 4)) {
                buffer = DataReader.readBlock("king_game1.330314", 4);
                if (buffer != null) {
                    String in = "king_game1.330314";
                    DataReader.openBytes(buffer, in);
                    recordCount = DataReader.readInt2(in);
                    records = new int[recordCount][4];
                    for (int i = 0; i < recordCount; i++) {
                        for (int j = 0; j < 4; j++) {
                            records[i][j] = DataReader.readInt2(in);
                        }
                    }
                    DataReader.closeInput("king_game1.330314");
                }
            } else {
                records = new int[1][4];
                recordCount = 1;
                for (int i = 0; i < recordCount; i++) {
                    for (int j = 0; j < 4; j++) {
                        records[i][j] = 0;
                    }
                }
            }
            DataReader.closeBlock("king_game1.330314");
        }
    }
    /** 存储物品列表 */
    public static void saveItems(boolean[] flags, int count, short[] ids) {
        // Writes an int count and then a short ID and a boolean for each item. Both arrays must
        // hold at least count entries. Only itemCount is updated in memory; itemIds and itemFlags
        // keep their old arrays until loadItems runs.
        String out = "king_game1.330314";
        DataReader.createOutput(out);
        DataReader.writeInt(out, count);
        itemCount = count;
        for (int i = 0; i < count; i++) {
            DataReader.writeShort(out, ids[i]);
            DataReader.writeBoolean(out, flags[i]);
        }
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 5, buffer);
        DataReader.closeBlock(out);
    }

    /** 加载物品列表 */
    public static void loadItems() {
        // Reads the layout saveItems writes. When the record is missing, one default entry with ID
        // 0 and flag false is created, so itemCount is at least 1 after a successful store check.
        if (DataReader.checkBlock("king_game1.330314")) {
            DataReader.openBlock("king_game1.330314");
            if (DataReader.hasBlockRecord("king_game1.330314", 5)) {
                byte[] buffer = DataReader.readBlock("king_game1.330314", 5);
                if (buffer != null) {
                    String in = "king_game1.330314";
                    DataReader.openBytes(buffer, in);
                    itemCount = DataReader.readInt2(in);
                    CopyerList.itemIds = new short[itemCount];
                    CopyerList.itemFlags = new boolean[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        CopyerList.itemIds[i] = DataReader.readShort2(in);
                        CopyerList.itemFlags[i] = DataReader.readBoolean2(in);
                    }
                    DataReader.closeInput("king_game1.330314");
                }
            } else {
                CopyerList.itemIds = new short[1];
                CopyerList.itemFlags = new boolean[1];
                itemCount = 1;
                CopyerList.itemIds[0] = 0;
                CopyerList.itemFlags[0] = false;
            }
            DataReader.closeBlock("king_game1.330314");
        }
    }

        /**
     * 是否開啟這個模式
     * @return {boolean}
     */
    public static boolean isEnabled() {
        // Stays true until loadEnabled finds a stored value in record 6.
        return enabled;
    }

    /**
     * 保存是否開啟這個模式，始终写入false
     */
    public static void saveEnabled(boolean b) {
        // The argument is ignored and the in-memory enabled field is not changed. The boolean goes
        // to record 6, which loadEnabled reads into enabled and loadGameData also reads.
        String out = "king_game1.330314";
        DataReader.createOutput(out);
        DataReader.writeBoolean(out, false);
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        // 存储模式开关
        DataReader.openBlock(out);
        DataReader.writeBlock(out, 6, buffer);
        DataReader.closeBlock(out);
    }

    /**
     * 加载這個模式是否開啟
     */
    public static void loadEnabled() {
        byte[] buffer;
        // When the store exists but record 6 does not, the field is reset to true. When the store
        // is missing, the field keeps its current value.
        if (DataReader.checkBlock("king_game1.330314")) {
            DataReader.openBlock("king_game1.330314");
            if (DataReader.hasBlockRecord("king_game1.330314", 6)) {
                buffer = DataReader.readBlock("king_game1.330314", 6);
                if (buffer != null) {
                    String out = "king_game1.330314";
                    DataReader.openBytes(buffer, out);
                    enabled = DataReader.readBoolean2(out);
                    DataReader.closeInput(out);
                }
            } else {
                enabled = true;
            }
            DataReader.closeBlock("king_game1.330314");
        }
    }
    /** 在本地存储中寻找指定名称的动态脚本，找到则返回其索引，没找到则返回-1 */
    public static int selectDynamicScript(String name) {
        // Record 1 of the dynamic store holds the script count. Records 2 to count plus 1 each
        // begin with a UTF name and a long stamp. The scan stops at the first name match and
        // returns that record number, which is always 2 or more. On a match, currentScriptName and
        // scriptStamp hold that record's values. On a miss they are set to the requested name and
        // -1. If the store is missing, scriptCount is not refreshed.
        int foundIndex = -1;
        byte[] buffer;
        if (DataReader.checkBlock("dynamics_scripts1.34")) {
            DataReader.openBlock("dynamics_scripts1.34");
            String in = "dynamics_scHead";
            // Record 1 is the count header that bumpScriptCount writes. It is read here without
            // the hasBlockRecord check used elsewhere.
            buffer = DataReader.readBlock("dynamics_scripts1.34", 1);
            DataReader.openBytes(buffer, in);
            scriptCount = DataReader.readInt2(in);
            DataReader.closeInput(in);
            for (int i = 0; i < scriptCount; i++) {
                int blockIndex = i + 2;
                buffer = DataReader.readBlock("dynamics_scripts1.34", blockIndex);
                if (buffer != null) {
                    in = "dynamics_sc";
                    DataReader.openBytes(buffer, in);
                    // Each record scanned overwrites currentScriptName and scriptStamp. That is
                    // why a miss resets them after the loop.
                    currentScriptName = DataReader.readUTF2(in);
                    scriptStamp = DataReader.readLong2(in);
                    if (currentScriptName != null && currentScriptName.equals(name)) {
                        foundIndex = blockIndex;
                        DataReader.closeInput(in);
                        break;
                    }
                    DataReader.closeInput(in);
                }
            }
            DataReader.closeBlock("dynamics_scripts1.34");
        }
        if (foundIndex != -1) { // 找到了
            return foundIndex;
        }
        // 没找到
        currentScriptName = name;
        scriptStamp = -1;
        return foundIndex;
    }

    /** 加载动态资源脚本并返回 */
    public static byte[] loadDynamicScript(int index) {
        // The index should be a record number returned by selectDynamicScript. The stored name and
        // stamp are read into the fields, and the remaining bytes are returned as the script.
        // Returns null when readBlock gives nothing.
        DataReader.openBlock("dynamics_scripts1.34");
        byte[] buffer = DataReader.readBlock("dynamics_scripts1.34", index);
        DataReader.closeBlock("dynamics_scripts1.34");
        if (buffer != null) {
            String in = "dynamics_sc";
            DataReader.openBytes(buffer, in);
            currentScriptName = DataReader.readUTF2(in);
            scriptStamp = DataReader.readLong2(in);
            byte[] scriptData = DataReader.readAllBytes(in);
            DataReader.closeInput(in);
            return scriptData;
        }
        return null;
    }

    /**
     * 增加动态脚本个数并存储
     */
    private static void bumpScriptCount() {
        // New scripts are stored at scriptCount plus 2 before this runs, so entries fill records 2
        // to count plus 1 with no gaps. For example, a count of 3 puts the new script in record 5,
        // and the count becomes 4. This depends on scriptCount being current, which
        // selectDynamicScript refreshes from the store.
        scriptCount++;
        String out = "dynamics_sc";
        DataReader.createOutput(out);
        DataReader.writeInt(out, scriptCount);
        byte[] buffer = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        DataReader.openBlock("dynamics_scripts1.34");
        DataReader.writeBlock("dynamics_scripts1.34", 1, buffer);
        DataReader.closeBlock("dynamics_scripts1.34");
    }

    /** 添加动态脚本资源 */
    public static void addDynamicScript(String scriptName) {
        // Copies a bundled /script/ resource into the dynamic store as a new entry stamped with
        // the ServerConfig timestamp. No name lookup is done, so each successful call appends
        // another entry. A null, empty or missing name does nothing.
        if (scriptName != null && !scriptName.equals("")) {
            if (DataReader.resourceExists("/script/" + scriptName)) {
                String in = "dy_script";
                DataReader.openResource("/script/" + scriptName, in);
                byte[] scriptData = DataReader.readAllBytes(in);
                DataReader.closeInput(in);
                long newScriptStamp = ServerConfig.getStoredTimestamp();
                storeScript(scriptName, scriptData, newScriptStamp, scriptCount + 2);
                bumpScriptCount();
                scriptStamp = newScriptStamp;
            }
        }
    }

    /** 开始更新动态脚本 */
    public static void startResourceDownload(String scriptName, long currentScriptStamp, int pageSize) {
        // Clearing downloadList and setting state 1 make pollResourceDownload wait for a fresh
        // reply. The dialog gets a 60-second timeout, and requestStart begins the 30-second wait
        // that the poll checks.
        downloadList = null;
        downloadState = 1;
        PassportSession.queueRequest(91, "resource/list.action?path=" + basePath + "&name=" + scriptName + "&pageSize=" + 30 + "&date=" + currentScriptStamp + "&target=2,3,4,5");
        TipPanel.showInfoDialog(LocaleStrings.localize(1190, "di_联网资源版本", null));
        TipPanel.setTipVisible(false);
        TipPanel.setTimeout(60000);
        requestStart = GameStateMachine.getElapsed();
    }

    /** 更新动态脚本 */
    public static int pollResourceDownload() {
        // Return codes: -1 means still working, 0 means every file was stored, 1 means the server
        // listed nothing, and 3 means a timeout dialog was shown. State 1 waits for the list and
        // state 2 fetches the files.
        if (downloadState == 1) { // 等待响应
            downloadList = takeResourceList();
            if (downloadList != null) {
                // 收到了资源列表
                if (downloadList.length == 0) {
                    return 1;
                }
                // Finds the name after the last "/" by reversing each path and taking the first
                // "/" in the reversed string. For "a/b/c.sc" (length 8), the reversed string
                // "cs.c/b/a" has "/" at 4, the split is 8 - 4 = 4, and the name is "c.sc". Each
                // listed path must contain a "/".
                String[] revDownloadList = new String[downloadList.length];
                String[] nameDownloadList = new String[downloadList.length];
                int[] splitPositions = new int[downloadList.length];
                for (int i = 0; i < downloadList.length; i++) {
                    // 反转路径以找到最后一个"/"，取其后的文件名
                    revDownloadList[i] = "";
                    for (int j = downloadList[i].length() - 1; j >= 0; j--) {
                        revDownloadList[i] = revDownloadList[i] + downloadList[i].substring(j, j + 1);
                    }
                    splitPositions[i] = downloadList[i].length() - revDownloadList[i].indexOf("/");
                    nameDownloadList[i] = downloadList[i].substring(splitPositions[i], downloadList[i].length());
                }
                downloadList = nameDownloadList;
                TipPanel.showInfoDialog(LocaleStrings.localize(1192, "re_联网更新脚本", new String[][]{{"脚本数", "0/" + downloadList.length}}));
                TipPanel.setTipVisible(false);
                // The dialog allows 40 seconds per file, while the poll below gives up after 30
                // seconds per file.
                TipPanel.setTimeout(downloadList.length * 40 * 1000); // 根据资源数量计算超时
                downloadState = 2;
                requestStart = GameStateMachine.getElapsed();
                downloadData = new byte[downloadList.length][];
            } else {
                // 等待联网回复
                TipPanel.checkTipResult();
                // 超过30秒算超时
                if (GameStateMachine.getElapsed() - requestStart >= 30000) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1191, "di_提示资源超时", null));
                    return 3;
                }
            }
        } else if (downloadState == 2) {
            TipPanel.checkTipResult();
            // The limit scales with the file count, measured from when the list arrived. Three
            // files allow 90000 ms.
            if (GameStateMachine.getElapsed() - requestStart >= downloadList.length * 30 * 1000) {
                TipPanel.showSureDialog(LocaleStrings.localize(1193, "di_提示下载超时", null));
                return 3;
            }
            int dataReceiveNum = 0;
            // Each poll retries only the entries that are still null, so files already received
            // are not fetched again. A null result is tried again on the next call.
            for (int i = 0; i < downloadList.length; i++) {
                if (downloadData[i] == null) {
                    downloadData[i] = GameScreen2.loadBinaryData(ServerConfig.platformId, basePath, downloadList[i], false);
                }
                if (downloadData[i] != null) {
                    dataReceiveNum++;
                }
            }
            TipPanel.setTipMessage(LocaleStrings.localize(1192, "re_联网更新脚本", new String[][]{{"脚本数", dataReceiveNum + "/" + downloadList.length}}));
            if (dataReceiveNum == downloadList.length) {
                String scriptName;
                int index;
                byte[] scriptBytes;
                for (int i = 0; i < downloadList.length; i++) {
                    if (downloadData[i] == null) {
                        downloadData[i] = GameScreen2.loadBinaryData(ServerConfig.platformId, basePath, downloadList[i], false);
                    }
                    // The stamp comes from GameStateMachine.getElapsed(), split by
                    // ThreadUtil.getDateField with fields 1, 2 and 5. These are combined as
                    // year*10000 + month*100 + day, so the stamp reads as a decimal yyyymmdd
                    // number.
                    long currentDate = GameStateMachine.getElapsed();
                    int year = ThreadUtil.getDateField(currentDate, 1);
                    int month = ThreadUtil.getDateField(currentDate, 2);
                    int day = ThreadUtil.getDateField(currentDate, 5);
                    long date = year * 10000 + month * 100 + day;
                    scriptName = downloadList[i];
                    scriptBytes = downloadData[i];
                    // A match returns 2 or more, and that record is overwritten in place. A miss
                    // returns -1, so the file is appended after the last entry and the count
                    // header is bumped.
                    index = selectDynamicScript(scriptName);
                    if (index >= 2) {
                        storeScript(scriptName, scriptBytes, date, index);
                    } else {
                        storeScript(scriptName, scriptBytes, date, scriptCount + 2);
                        bumpScriptCount();
                    }
                }
                // Drops the buffers once every file is stored. The next download must start again
                // with startResourceDownload.
                downloadList = null;
                downloadData = null;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Writes a UTF name, a long stamp and then the raw bytes into the given record number. This is
     * the layout selectDynamicScript and loadDynamicScript read.
     */
    private static void storeScript(String scriptName, byte[] scriptBytes, long date, int section) {
        String out = "dynamics_sc";
        DataReader.createOutput(out);
        DataReader.writeUTF(out, scriptName);
        DataReader.writeLong(out, date);
        DataReader.writeBytes(out, scriptBytes);
        byte[] storeData = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        DataReader.openBlock("dynamics_scripts1.34");
        DataReader.writeBlock("dynamics_scripts1.34", section, storeData);
        DataReader.closeBlock("dynamics_scripts1.34");
    }

    /** 绘制更新动态脚本的面板 */
    public static void drawPanel() {
        // Only delegates to TipPanel, which draws the dialogs that the download methods open and
        // update.
        TipPanel.drawTip();
    }

    /** 清理所有数据存储 */
    public static void clearAllStores() {
        // Runs openBlock and closeBlockSection on each of the five named stores.
        // "king_guide_1321313" is not read or written anywhere else in this class. In-memory
        // fields such as settingBytes, scriptDate and records keep their values.
        String out = "dynamics_scripts1.34";
        DataReader.openBlock(out);
        DataReader.closeBlockSection(out);
        out = "king_game1.330314";
        DataReader.openBlock(out);
        DataReader.closeBlockSection(out);
        out = "king_script1.34";
        DataReader.openBlock(out);
        DataReader.closeBlockSection(out);
        out = "king_Info1.35";
        DataReader.openBlock(out);
        DataReader.closeBlockSection(out);
        out = "king_guide_1321313";
        DataReader.openBlock(out);
        DataReader.closeBlockSection(out);
    }

    public static void setMode(byte n) {
        mode = n;
    }
    public static byte getMode() {
        return mode;
    }

}
