/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.List;

/**
 * The town (CityMap's class comment gives these layouts): the world map in blocks, the owners of
 * the world cities, a country's cities, the followed task and its reward; and the growth guide
 * (GuideScreen) and the pages' explanations (GameScreen's shared use-item request).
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
        // 0x1018 {byte kind} -> 0x8018 (GameScreen.handleUseItemResponse) {byte 0; UTF text}: the
        // explanation (说明) of the page that asks, by its kind (help), or {byte 1} for a kind no
        // page asks for.
        server.on(0x1018, c -> {
            String text = help(c.world(), c.player(), c.in.b());
            c.reply(text == null ? new Out().b(1) : new Out().b(0).utf(text));
        });
    }

    /**
     * The explanation of a page, by the kind its caller of GameScreen.sendUseItemRequest sends, told
     * from the rules this stand-in applies there: 1 and 2 the role panel's copper and grain
     * production (CityInfoPanel), 3 the fief screen's prison tab, 4 the army panel's help, 5 the
     * country's page of the player's office, 6 and 7 the social screen's masters and apprentices
     * and its sworn brothers, 8 its strangers, 10 the dungeons (副本说明), 11 a dungeon's team;
     * null for any other kind.
     */
    static String help(World w, World.Player p, int kind) {
        StringBuilder b = new StringBuilder();
        switch (kind) {
        case 1:
        case 2:
            String what = kind == 1 ? "\u94dc\u94b1" : "\u7cae\u98df";
            b.append(what).append("\u4ea7\u91cf\uff1a\u6bcf\u5757\u5c01\u5730\u6bcf\u5c0f\u65f6\u4ea7").append(what).append("\uff0c\u968f\u65f6\u95f4\u8ba1\u5165\uff0c\u6ee1\u4e00\u4e2a\u8ba1\u4e00\u4e2a\u3002");
            for (World.Fief f : p.fiefs) {
                b.append("\n").append(f.name).append("\uff1a\u6bcf\u5c0f\u65f6").append(kind == 1 ? f.copperPerHour : f.grainPerHour);
            }
            b.append("\n\u5408\u8ba1\uff1a\u6bcf\u5c0f\u65f6").append(kind == 1 ? Layouts.rateA(p) : Layouts.rateB(p));
            b.append("\n\u4e3b\u57ce\u6bcf\u5347\u4e00\u7ea7\u5f00\u8f9f\u4e00\u5757\u65b0\u5c01\u5730\uff0c\u6700\u591a").append(World.FIEF_LIMIT).append("\u5757\u3002\u5efa\u9020\u548c\u5347\u7ea7\u6309\u5efa\u7b51\u8868\u82b1\u8d39\u94dc\u94b1\u548c\u7cae\u98df\uff1b\u5f81\u5175\u6bcf\u540d\u58eb\u5175\u82b1\u8d39")
                    .append(what).append(kind == 1 ? World.SOLDIER_COPPER : World.SOLDIER_GRAIN).append("\uff0c\u52a0\u6025\u52a0\u500d\u3002");
            return b.toString();
        case 3:
            return "\u7262\u623f\u5173\u62bc\u6218\u6597\u4e2d\u4fd8\u83b7\u7684\u6b66\u5c06\u3002\u672c\u670d\u52a1\u5668\u7684\u6218\u6597\u4e0d\u4fd8\u83b7\u6b66\u5c06\uff0c\u7262\u623f\u603b\u662f\u7a7a\u7684\u3002"
                    + "\n\u6218\u6597\u6298\u635f\u7684\u58eb\u5175\u4e00\u534a\u8d1f\u4f24\uff0c\u7559\u5728\u6b66\u5c06\u6240\u5728\u7684\u5c01\u5730\uff0c\u5728\u4f24\u5175\u9875\u6cbb\u7597\u540e\u91cd\u65b0\u53ef\u7528\u3002";
        case 4:
            b.append("\u51fa\u5f81\uff1a\u6d3e\u6b66\u5c06\u5e26\u5175\u53bb\u8d3c\u5175\u3001\u8d44\u6e90\u6216\u57ce\u6c60\u3002\u884c\u519b\u6bcf\u683c60\u79d2\uff0c\u6bcf\u540d\u6b66\u5c06\u6bcf\u683c\u82b1\u8d39\u94dc\u94b110\u3002"
                    + "\n\u5230\u8fbe\u5373\u51b3\u80dc\u8d1f\uff1a\u58eb\u5175\u6570\u768410\u500d\u4e0d\u5c11\u4e8e\u76ee\u6807\u5175\u529b\u5373\u80dc\u3002\u80dc\u8d3c\u5175\u5f97\u5176\u94dc\u94b1\uff0c\u8d3c\u5175\u5175\u529b\u589e\u52a0\u4e00\u534a\uff1b\u80dc\u8d44\u6e90\u5219\u5360\u9886\uff0c\u76f4\u5230\u653e\u5f03\u3002"
                    + "\u8d25\u5219\u58eb\u5175\u6298\u635f\u56db\u5206\u4e4b\u4e00\uff0c\u5176\u4e2d\u4e00\u534a\u8d1f\u4f24\u7559\u5728\u5c01\u5730\u3002\u53bb\u57ce\u6c60\u53ea\u662f\u5230\u8fbe\u3002\u6218\u62a5\u53d1\u5230\u4fe1\u4ef6\u3002\n\u9644\u8fd1\u7684\u76ee\u6807\uff1a");
            for (World.Target t : w.targets) {
                b.append("\n").append(t.name).append("\uff1a\u5175\u529b").append(t.power).append(t.holder == p ? "\uff08\u4f60\u5df2\u5360\u9886\uff09" : "");
            }
            return b.toString();
        case 5:
            if (p.country == null) {
                return "\u4f60\u7684\u56fd\u5bb6\u5df2\u7ecf\u706d\u4ea1\uff1a\u7528\u7389\u73ba\u5728\u81ea\u5df1\u5c01\u5730\u6240\u5728\u7684\u57ce\u6c60\u5efa\u56fd\uff0c\u4f60\u5c31\u662f\u56fd\u738b\u3002";
            }
            b.append("\u8f6e\u9009\uff1a\u672c\u670d\u52a1\u5668\u4e0d\u8f6e\u9009\u56fd\u738b\uff0c").append(p.country.king).append("\u662f").append(p.country.name)
                    .append("\u7684\u56fd\u738b\uff0c\u76f4\u5230\u4ed6\u8ba9\u4f4d\u7ed9\u672c\u56fd\u6210\u5458\u6216\u56fd\u5bb6\u5931\u53bb\u6240\u6709\u57ce\u6c60\u800c\u706d\u4ea1\u3002\n\u56fd\u738b\u4efb\u547d\u5b98\u5458\uff1a");
            for (int rank = 1; rank <= CountryReplies.OFFICIALS; rank++) {
                for (String office : World.OFFICES[rank]) {
                    b.append(office).append(" ");
                }
            }
            b.append("\n\u5176\u4f59\u6210\u5458\u662f\u56fd\u6c11\u3002\u56fd\u738b\u548c\u4e00\u7b49\u5b98\u5458\u628a\u56fd\u5bb6\u7684\u79d1\u6280\u70b9\u52a0\u5230\u653b\u51fb\u3001\u9632\u5fa1\u548c\u8d44\u6e90\u4e0a\uff0c\u5e76\u5206\u914d\u56fd\u5e93\u3002"
                    + "\n\u706d\u4ea1\u4e4b\u56fd\u7684\u541b\u4e3b\u53ef\u4ee5\u7528\u7389\u73ba\u5728\u81ea\u5df1\u5c01\u5730\u6240\u5728\u7684\u57ce\u6c60\u5efa\u56fd\uff0c\u6210\u4e3a\u56fd\u738b\u3002");
            return b.toString();
        case 6:
            return "\u5e08\u5f92\uff1a\u5411\u53e6\u4e00\u4f4d\u541b\u4e3b\u8bf7\u6c42\u62dc\u5e08\u6216\u6536\u5f92\uff0c\u5bf9\u65b9\u5728\u8bf7\u6c42\u5217\u8868\u4e2d\u540c\u610f\u6216\u62d2\u7edd\uff0c\u540c\u610f\u5373\u7ed3\u4e3a\u5e08\u5f92\u3002"
                    + "\u4e00\u4f4d\u5e08\u7236\u6700\u591a\u6536\u5f92" + RelationReplies.SCHOOL + "\u4eba\uff0c\u5f92\u5f1f\u53ea\u6709\u4e00\u4f4d\u5e08\u7236\uff0c\u4e0d\u80fd\u518d\u6536\u5f92\u3002"
                    + "\n\u5e08\u7236\u53ef\u4ee5\u89e3\u6563\u5e08\u95e8\uff0c\u5f92\u5f1f\u53ef\u4ee5\u9000\u51fa\u3002\u5e08\u95e8\u9891\u9053\u7684\u8bdd\u53ea\u6709\u5e08\u5f92\u542c\u5230\uff1b\u7ec4\u961f\u526f\u672c\u9009\u201c\u5e08\u201d\u65f6\u53ea\u6709\u5e08\u5f92\u53ef\u4ee5\u52a0\u5165\u3002";
        case 7:
            return "\u7ed3\u62dc\uff1a\u4e24\u4f4d\u541b\u4e3b\u7ed3\u4e3a\u5144\u5f1f\u540e\u5217\u5728\u7ed3\u62dc\u9875\uff0c\u6700\u591a" + RelationReplies.BROTHERS + "\u4eba\uff0c\u4efb\u4f55\u4e00\u65b9\u90fd\u53ef\u4ee5\u9000\u51fa\u3002"
                    + "\n\u7ed3\u62dc\u9891\u9053\u7684\u8bdd\u53ea\u6709\u5144\u5f1f\u542c\u5230\uff1b\u7ec4\u961f\u526f\u672c\u9009\u201c\u4e49\u201d\u65f6\u53ea\u6709\u5144\u5f1f\u53ef\u4ee5\u52a0\u5165\u3002";
        case 8:
            return "\u964c\u751f\u4eba\uff1a\u4e0d\u662f\u4f60\u7684\u597d\u53cb\u4e5f\u4e0d\u662f\u4f60\u7684\u4ec7\u4eba\u7684\u541b\u4e3b\u3002\u672c\u670d\u52a1\u5668\u4e0d\u8bb0\u5f55\u964c\u751f\u4eba\uff0c\u8fd9\u4e00\u9875\u603b\u662f\u7a7a\u7684\u3002"
                    + "\n\u5728\u597d\u53cb\u9875\u6309\u540d\u5b57\u67e5\u627e\u541b\u4e3b\uff0c\u67e5\u770b\u4ed6\u7684\u4fe1\u606f\uff0c\u53ef\u4ee5\u52a0\u4e3a\u597d\u53cb\u3002";
        case 10:
        case 11:
            for (int i = 0; i < BattleReplies.DUNGEONS.length; i++) {
                int size = BattleReplies.SIZES[i];
                b.append("\u7b2c").append(i + 1).append("\u4e2a\u526f\u672c\uff1a").append(size == 1 ? "\u4e00\u4eba\u6311\u6218" : size + "\u4eba\u7ec4\u961f")
                        .append("\uff0c\u5b88\u519b\u4e24\u961f\u5404").append(50 * (i + 1)).append("\u5175\uff0c\u9996\u6b21\u901a\u5173\u5f97\u94dc\u94b1").append(1000 * (i + 1))
                        .append("\uff0c\u5b9d\u7bb1\u5f97\u94dc\u94b1").append(500 * (i + 1)).append("\u5230").append(1500 * (i + 1)).append("\n");
            }
            if (kind == 10) {
                b.append("\u7b2c\u4e00\u7ae0\u7684\u526f\u672c\u901a\u8fc7\u524d\u4e00\u4e2a\u624d\u5f00\u653e\u4e0b\u4e00\u4e2a\uff0c\u7b2c\u4e8c\u7ae0\u5c1a\u672a\u5f00\u653e\u3002\u6d3e\u51fa\u7684\u519b\u961f\u5728\u526f\u672c\u4e2d\u4f5c\u6218\uff0c\u6298\u635f\u7684\u58eb\u5175\u4e00\u534a\u8d1f\u4f24\u7559\u5728\u5c01\u5730\u3002"
                        + "\u8bc4\u4ef7\u6309\u6298\u635f\u8ba1\uff1a\u6298\u635f\u8d8a\u5c11\u8bc4\u4ef7\u8d8a\u9ad8\u3002");
            } else {
                b.append("\u7ec4\u961f\uff1a\u961f\u957f\u6d3e\u519b\u961f\u8fdb\u526f\u672c\u5373\u5efa\u961f\u4f0d\uff0c\u5e76\u9009\u62e9\u8c01\u80fd\u52a0\u5165\uff1a\u4e49\uff08\u7ed3\u62dc\u5144\u5f1f\uff09\u3001\u5e08\uff08\u5e08\u5f92\uff09\u3001\u519b\uff08\u540c\u519b\u56e2\uff09\u3001"
                        + "\u56fd\uff08\u540c\u56fd\u541b\u4e3b\uff09\u6216\u4e0d\u9650\u3002\u52a0\u5165\u7684\u961f\u5458\u90fd\u6d3e\u51fa\u519b\u961f\u540e\u961f\u957f\u624d\u80fd\u5f00\u542f\uff1b\u9009\u4e86\u6ee1\u5458\u5f00\u542f\u7684\u961f\u4f0d\u6ee1\u5458\u5373\u5f00\u6218\u3002\u961f\u957f\u53ef\u4ee5\u89e3\u6563\u961f\u4f0d\uff0c\u961f\u5458\u53ef\u4ee5\u9000\u51fa\u3002");
            }
            b.append("\n\u4eba\u6570\u4e0d\u8db3\u65f6\u5f00\u542f\u7b97\u72ec\u81ea\u6311\u6218\uff0c\u82b1\u8d39\u4ee4\u724c\u4e00\u4e2a\u3002");
            return b.toString();
        default:
            return null;
        }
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
