package unnamed;

/**
 * Entry points of the player state replies that PacketPoller dispatches; the reading itself is
 * PlayerInfo's. The layouts below are the ones the readers consume, all big-endian as written by
 * DataOutputStream (UTF = writeUTF, boolean = one byte, 0 or 1). A reader that meets an unknown id
 * reads less than a known one, so every id sent must be one the client already holds.
 *
 * <p><b>0x8004 game login</b> (LoginScreen2.handleGameLogin): {@code byte 0; byte 0; long
 * serverTime}, then the whole player state read by PlayerInfo.loadAllState, in this order:
 * <ol>
 * <li>Player record (PlayerInfo.loadState): {@code long sessionId; UTF playerName; byte level;
 * long gold (copper); long bonusPoints (grain); long cap (country id); byte -; short rank; long
 * timer; long lastTimer; long score; long -; byte count; int rateA (copper per hour); int rateB
 * (grain per hour); long pool; long tickA; long tickB (population used); long tickC (population
 * cap); byte slotA (fief limit); byte slotB (general limit); byte slotC; byte flag; byte -; short
 * index (office code); int mode; int -; int -; int -; int -; long deadline; long -; int -}.</li>
 * <li>Research (RecordTable2.initArrays): {@code byte n; n x {byte techId; byte state (0
 * running, 2 done); byte level; long ref; long holder; long endTime}}. endTime is on the
 * server clock (serverTime above). The fields after techId are read only for a tech id of
 * scriptTech.sc.</li>
 * <li>Fiefs (GameStateLoader.load): {@code byte maxSlots; byte n (at most 10); n x {long fiefId;
 * byte level; byte type; UTF name; long cityId (ItemStore uid); int copperPerHour; int
 * grainPerHour; short -; short -; byte tier (build queue size); short flag (garrison count);
 * short next (garrison limit); byte tierCount (recruit queue size); 3 x {byte m; m x {byte slot;
 * long remainingMs; byte code}}; 2 x {byte m; m x {byte type; int amount}}; byte b; b x
 * building}}}. The three timed lists are the copper boosts, the grain boosts and the build-queue
 * boost: slot is the boost's percent (the boosted queue size for the third), code the item
 * category that renews it; the third list holds at least one entry (its entry 0 is always read).
 * The two amount lists are the idle and the wounded soldiers by soldier type. A building is
 * {@code byte position; long buildingId; byte buildingKey (scriptBuilding.sc, 3 is the academy);
 * byte level; int remainingMs; int -; long stamp (positive upgrading, negative tearing down);
 * production}} and its production (SlotTable.loadSlots) is {@code byte
 * op; long buildingId} followed, for op 1, by {@code byte k; k x {long itemId; byte state; short
 * soldierType; int count; int total; int remainingMs; byte flag; int intervalMs (not 0)}}.</li>
 * <li>Slot counts (RecordStore2.loadSlotCounts): {@code byte n; n x short}.</li>
 * <li>Generals, group 0 then group 1 (RecordStore2.load): {@code byte n (at most 21); n x {long
 * generalId; UTF name; byte level; byte titleCode; short imageId (0 for the default); short;
 * byte; int; int; short; short; short rank; short growth; short loyalty; short stamina; short
 * staminaCap; short; short; int score; byte tier; byte slot; short; short; byte; short; short;
 * long fiefId; long troopKey; int; int; short; short; long expiresInMs; byte state; short exp;
 * short gold; tail}}}. The group 0 tail is {@code int multiplier; int cooldownMs; short rate} and, for state
 * 3 only, {@code int readyInMs; UTF; byte; UTF; short; short; UTF}; the group 1 tail is {@code
 * long; UTF; UTF; long parentKey; UTF; UTF hint; long deadline}.</li>
 * <li>Equipment links: {@code byte n; n x {long generalId; byte k; k x long equipId;
 * equipment}} (RecordStore2.loadLinks, for a general of group 0), where equipment is
 * GameDataStore.loadEntries: {@code byte k; k x {long equipId, then unless it is -1: short
 * typeKey (scriptEquip.sc); byte c; c x byte; short; byte; byte; short}}.</li>
 * <li>Troops (KeyValueTable.load): {@code byte n (at most 21); n x {long troopKey; long value;
 * byte soldierType; int count}}.</li>
 * <li>World cities (ItemStore.load): {@code short n; n x {long uid; byte kind | flag << 4; UTF
 * name; short x; short y}}.</li>
 * <li>{@code boolean enabledA (a master/apprentice table); boolean enabledB (sworn
 * brothers)}.</li>
 * </ol>
 *
 * <p><b>0x8110 heartbeat sync</b>, after {@code byte 1}: the player section read by readSync,
 * then the sections of the other modules in PacketPoller's order. The player section is {@code
 * long gold; long bonusPoints; int rateA; int rateB; int stored; int capacity; byte n; n x {byte
 * tag; value}} with tag 0 {@code byte level}, 1 {@code long timer}, 2 {@code long score}, 3
 * {@code long -}, 4 {@code long pool}, 5 {@code long tickA}, 6 {@code long tickB}, 7 {@code long
 * tickC}, 8 {@code byte slotA}, 9 {@code byte slotB}, 10 {@code byte -}, 11 {@code short index;
 * byte f; f x boolean}, 12 {@code long lastTimer}, 13 {@code byte slotC}, 14 {@code byte flag},
 * 15 {@code int mode}; any other tag carries no value.
 *
 * <p><b>0x8020</b> (onPacket8020): {@code long gold; long bonusPoints; int rateA; int rateB; long
 * tickB; long tickC; long stored; long capacity}.
 *
 * <p><b>0x8120</b> with a leading {@code byte 0} (onPacket8120, the byte is read by PacketPoller):
 * the player record, as in item 1 of 0x8004.
 */
public final class GameState {

    public static void readSync(String key) {
        PlayerInfo.loadExtraState(key);
    }

    public static void onPacket8020(String key) {
        PlayerInfo.loadPartialState(key);
    }

    public static void onPacket8120(String key) {
        PlayerInfo.loadState(key);
    }
}
