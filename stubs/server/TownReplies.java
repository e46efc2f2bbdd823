/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.List;

/**
 * The town (CityMap's class comment gives these layouts): the world map in blocks, the owners of
 * the world cities, a country's cities, the followed task and its reward; and the growth guide
 * (GuideScreen) and the shared use-item request (GameScreen).
 */
final class TownReplies {
    private TownReplies() {
    }

    static void register(GameServer server) {
        // 0x1008 {int centreX; int centreY; byte rows; byte columns} -> 0x8008: the blocks of the
        // window around that point.
        server.on(0x1008, c -> {
            int cx = c.in.i();
            int cy = c.in.i();
            int rows = c.in.b();
            int columns = c.in.b();
            int blocks = World.MAP_CELLS * World.CELL / World.BLOCK;
            int top = clamp(cy / World.BLOCK - rows / 2, blocks - rows);
            int left = clamp(cx / World.BLOCK - columns / 2, blocks - columns);
            short[][] window = new short[rows * columns][];
            for (int r = 0; r < rows; r++) {
                for (int k = 0; k < columns; k++) {
                    window[r * columns + k] = new short[] {(short) (top + r), (short) (left + k)};
                }
            }
            c.reply(map(window));
        });
        // 0x100D {byte n; n x {short row; short column}} -> 0x800D: those blocks.
        server.on(0x100D, c -> {
            int n = c.in.b();
            short[][] asked = new short[Math.max(n, 0)][];
            for (int i = 0; i < asked.length; i++) {
                asked[i] = new short[] {(short) c.in.s(), (short) c.in.s()};
            }
            c.reply(map(asked));
        });
        // 0x1010 -> 0x8010 {short n; n x {long cityId; UTF countryTitle; short flagId}}.
        server.on(0x1010, c -> {
            List<World.City> all = c.world().cities();
            Out o = new Out().s(all.size());
            for (World.City city : all) {
                o.l(city.id).utf(CountryReplies.title(city.owner)).s(city.owner.flag);
            }
            c.reply(o);
        });
        // 0x1012 {long countryId} -> 0x8012 {byte 0; UTF title; short flag; short n; n x {long
        // cityId; UTF name; short x; short y; byte kind}} or {byte 1; UTF message}.
        server.on(0x1012, c -> {
            World.Country country = c.world().country(c.in.l());
            if (country == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u56fd\u5bb6"));
                return;
            }
            Out o = new Out().b(0).utf(CountryReplies.title(country)).s(country.flag).s(country.cities.size());
            for (World.City city : country.cities) {
                o.l(city.id).utf(city.name).s(city.x).s(city.y).b(city.kind);
            }
            c.reply(o);
        });
        // 0x1190 -> 0x8190 {long taskId (-1 none); UTF title; byte status (1 done)}.
        server.on(0x1190, c -> {
            Out o = new Out();
            followed(o, c.player());
            c.reply(o);
        });
        // 0x1192 {long taskId} -> 0x8192 {byte result (0 rewarded); UTF message}, then the next
        // task as in 0x8190.
        server.on(0x1192, c -> {
            long id = c.in.l();
            World.Player p = c.player();
            Out o = new Out();
            String message = reward(p, id);
            o.b(message == null ? 1 : 0).utf(message == null ? "\u4efb\u52a1\u5c1a\u672a\u5b8c\u6210" : message);
            followed(o, p);
            c.reply(o);
        });
        // 0x1022 -> 0x8022 (GuideScreen.loadResources) {UTF title; byte n; n x short guideId;
        // byte m; m x long taskId; byte k; k x {UTF name; UTF text}}: the guide's items and the
        // player's open tasks.
        server.on(0x1022, c -> {
            World.Player p = c.player();
            Out o = new Out().utf(p.name + "\u7684\u6210\u957f\u6307\u5f15").b(World.GUIDE_IDS.length);
            for (int id : World.GUIDE_IDS) {
                o.s(id);
            }
            int open = 0;
            for (World.Task t : p.tasks) {
                if (!t.rewarded) {
                    open++;
                }
            }
            o.b(open);
            for (World.Task t : p.tasks) {
                if (!t.rewarded) {
                    o.l(t.id);
                }
            }
            o.b(open);
            for (World.Task t : p.tasks) {
                if (!t.rewarded) {
                    o.utf(t.title).utf(t.goal + "\n\u5956\u52b1\uff1a" + t.reward);
                }
            }
            c.reply(o);
        });
        // 0x1023 {short guideId}: the guide item opened; the client waits for no reply.
        server.on(0x1023, c -> {
            GameServer.log("guide item " + c.in.s() + " opened by " + c.player().name);
        });
        // 0x1018 {byte kind} -> 0x8018 (GameScreen.handleUseItemResponse) {byte 0; UTF message},
        // or {byte 1} when the bag is empty.
        server.on(0x1018, c -> {
            int kind = c.in.b();
            World.Player p = c.player();
            if (p.bag.isEmpty()) {
                c.reply(new Out().b(1));
                return;
            }
            c.reply(new Out().b(0).utf("\u5df2\u4f7f\u7528\u9053\u5177\uff08" + kind + "\uff09"));
        });
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, Math.max(max, 0)));
    }

    /**
     * The map as RenderConfig.load reads it: {@code short width; short height; short blockWidth;
     * short blockHeight; byte layers (0: the map's layer classes are not in the client yet);
     * byte n; n x {short row; short column}; n x {byte 0}}.
     */
    static Out map(short[][] blocks) {
        int size = World.MAP_CELLS * World.CELL;
        Out o = new Out().s(size).s(size).s(World.BLOCK).s(World.BLOCK).b(0).b(blocks.length);
        for (int i = 0; i < blocks.length; i++) {
            o.s(blocks[i][0]).s(blocks[i][1]);
        }
        for (int i = 0; i < blocks.length; i++) {
            o.b(0);
        }
        return o;
    }

    static void followed(Out o, World.Player p) {
        World.checkTasks(p);
        World.Task t = World.followedTask(p);
        if (t == null) {
            o.l(-1L).utf("").b(0);
        } else {
            o.l(t.id).utf(t.title).b(t.done ? 1 : 0);
        }
    }

    /** Pays a done task's reward; the message, or null when the task is not done. */
    static String reward(World.Player p, long taskId) {
        World.checkTasks(p);
        for (World.Task t : p.tasks) {
            if (t.id == taskId && t.done && !t.rewarded) {
                t.rewarded = true;
                p.copper += t.rewardCopper;
                p.grain += t.rewardGrain;
                return t.reward;
            }
        }
        return null;
    }
}
