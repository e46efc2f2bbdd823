package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped /script tables read at game login (CopyerList.loadGameScripts, each file through its
 * loader) and the shipped /data placeholders read through Resource.readResource, one row each.
 */
public class ScriptTablesTest {

    @BeforeClass
    public static void start() throws IOException {
        Midp.boot();
    }

    @Test
    public void gameLoginLoadsEveryScriptTable() throws Exception {
        CopyerList.loadGameScripts();

        assertEquals("\u4ee4\u724c", ItemDatabase.getItemName(1));
        assertEquals("\u4ee4\u724c", ItemTextTable.texts[0][0]);
        assertEquals("\u88c5\u5907", IdTable.names[0]);
        assertEquals("\u88c5\u5907", SpriteIndex.names[0]);
        assertEquals("\u88c5\u5907", IndexTables.stringGrid[0][0]);
        assertEquals("\u4e66\u9662", GameStateLoader.getUnitName(0));
        assertEquals("\u653b\u51fb", GameStateLoader.getStatName(1));
        assertEquals("\u653b\u51fb", RecordTable2.names[0][0]);
        assertEquals("\u6b65\u5175", DataTable.getName(1));
        // the barracks (building 4) recruit the soldiers of their type
        assertArrayEquals(new byte[] {1}, DataTable.getIdsByType(4));
        assertEquals("\u653b\u51fb", TextTable.formatMessage(1));
        assertEquals("\u5c06\u9886", StringTable2.lookup(1));
        assertEquals("\u5b9d\u7bb1", RecordTable.getRewardName(1));
        assertEquals("\u6210\u957f\u6307\u5f15", row(GuideManager.class, "headers", 0));
        assertEquals("\u5f00\u62d3\u7586\u571f", row(MenuController.class, "itemNames", 0));
        assertEquals("\u65b0\u624b\u6307\u5f15", row(TutorialMenu.class, "labels", 1));
        assertEquals("\u5e38\u89c1\u95ee\u9898\n\u8054\u7cfb\u5ba2\u670d\n", row(MenuController.class, "pages", 0));
        assertEquals("\u526f\u672c", ItemData.getName((short) 1));
        assertEquals("\u526f\u672c", NameLookup.lookup((short) 1));
        assertEquals("\u6210\u957f\u6307\u5f15", ItemTable.getName((short) 1));
        assertEquals("\u738b", StringTable.getType1Items()[0]);
        assertEquals("\u65e0\u540d", LocaleStrings.localize(1189, "di_\u65e0\u540d", null));
    }

    /** A name table loaded again (a script update) with one type-2 name more is read whole. */
    @Test
    public void nameTableLoadedAgainWithMoreNamesIsReadWhole() throws Exception {
        CopyerList.loadGameScripts();
        assertEquals(2, StringTable.getType2Items().length);
        StringTable.load(new TestStream().s(4).s(1).u("\u738b").b(1).s(2).u("\u6708").b(2).s(3).u("\u534e").b(2)
                .s(4).u("\u661f").b(2).open("names"));
        assertArrayEquals(new String[] {"\u6708", "\u534e", "\u661f"}, StringTable.getType2Items());
    }

    /** An item whose effect list has a type-15 block before another block is read whole, and so is the next item. */
    @Test
    public void itemWithEffectBlocksAfterTypeFifteenIsReadWhole() throws Exception {
        ItemDatabase.loadItems(new TestStream().s(2)
                .s(1).u("\u4ee4\u724c").s(0).u("").s(0).i(0).b(1).s(10).b(1).s(0).z(false).i(0).b(0).b(0).b(0)
                .b(2).b(15).b(1).u("").b(0).b(1).s(7).b(0).b(0).s(0).b(0).b(1).s(1).s(2).b(0).b(0)
                .s(2).u("\u5175\u7b26").s(3).u("").s(0).i(0).b(1).s(20).b(1).s(0).z(false).i(0).b(0).b(0).b(0)
                .b(0).b(0).b(0).open("items"));
        assertEquals("\u5175\u7b26", ItemDatabase.getItemName(2));
        assertEquals(3, ItemDatabase.getItemType(2));
    }

    @Test
    public void placeholderArtLoadsThroughTheResourceReader() {
        Sprite logo = Resource.getSprite(1622);
        assertEquals(16, logo.getWidth());
        assertTrue(logo.getImage() != null);
        assertTrue(Resource.getResource(3526) instanceof TileLayer2);
        assertEquals(480, Resource.getMap(656).width);
    }

    /** A picture whose stream hands out its bytes a few at a time, as a JAR entry's may, is read whole. */
    @Test
    public void pictureReadInShortPiecesLoads() throws IOException {
        InputStream in = new FilterInputStream(ScriptTablesTest.class.getResourceAsStream("/data/1622.dat")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 16));
            }
        };
        Sprite logo = (Sprite) Resource.readResource(new DataInputStream(in));
        assertTrue(logo.getImage() != null);
        assertEquals(16, logo.getImage().getWidth());
    }

    private static Object row(Class<?> table, String name, int index) throws Exception {
        Field f = table.getDeclaredField(name);
        f.setAccessible(true);
        return ((Object[]) f.get(null))[index];
    }
}
