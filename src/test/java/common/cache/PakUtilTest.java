/*
 * Checks PakUtil and the record store under Robolectric: a save written, read back and deleted, a
 * raw resource found by name, and a hand-built IGL archive split into entries that are read,
 * probed and deleted. setUp gives AppContext a fresh activity before each test, and the raw
 * resource test reads that activity's resources to get its expected bytes.
 */
package common.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import common.TigerWoodsPGATOUR07.EASports.R;
import common.app.activity.AppContext;
import common.javax.microedition.recordstore.RecordStore;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.Deflater;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PakUtilTest {

    @Before
    public void setUp() {
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void recordStoreIsSavedReadBackFromAFreshOpenAndDeleted() {
        // Non-zero first and last bytes make a shifted or truncated load fail the comparison.
        byte[] save = new byte[549];
        save[0] = 46;
        save[548] = 7;
        // The first save of a new store must already land (record ids 1 and 2).
        assertTrue(PakUtil.savePak("tw.dat", save, save.length, false));
        assertArrayEquals(save, PakUtil.loadEntry("tw.dat"));
        assertTrue(PakUtil.deletePak("tw.dat"));
        assertFalse(PakUtil.exists("tw.dat"));
    }

    @Test
    public void aNewStoreOpensAgainAndARecordIsReadIntoABufferAtAnOffset() throws Exception {
        RecordStore.openRecordStore("fresh", true);
        RecordStore store = RecordStore.openRecordStore("fresh", false);
        assertEquals(0, store.getNumRecords());
        store.addRecord(new byte[] {5, 6}, 0, 2);
        byte[] buffer = new byte[4];
        // Record ids start at 1; read through a newly opened handle, the two bytes land from
        // offset 1 of the buffer, leaving {0, 5, 6, 0}.
        assertEquals(2, RecordStore.openRecordStore("fresh", false).getRecord(1, buffer, 1));
        assertArrayEquals(new byte[] {0, 5, 6, 0}, buffer);
    }

    @Test
    public void rawResourceIsFoundAndReadByName() throws Exception {
        byte[] expected = AppContext.getActivity().getResources().openRawResource(R.raw.jad).readAllBytes();
        assertTrue(PakUtil.exists("jad"));
        assertArrayEquals(expected, PakUtil.loadEntry("jad"));
    }

    @Test
    public void downloadedPakIsStoredReadBackByNameAndDeleted() throws Exception {
        byte[] iron = "iron frames".getBytes("US-ASCII");
        byte[] putt = "putt frames, putt frames, putt frames, putt frames".getBytes("US-ASCII");
        // Level 9 with nowrap true gives raw deflate data, with no zlib header or checksum.
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(putt);
        deflater.finish();
        byte[] packed = new byte[200];
        int packedLength = deflater.deflate(packed);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream pak = new DataOutputStream(bytes);
        // The layout GameServer.Packs.pak writes; the iron entry is stored as is (11 stored, 11
        // raw) while the putt entry is deflated (packedLength stored, 50 raw), and the assertions
        // below expect both originals back.
        pak.writeBytes("IGL");
        pak.write(new byte[] {1, 1, 0});
        pak.writeShort(2);
        for (String name : new String[] {"vs_iron", "vs_putt"}) {
            pak.writeByte(name.length());
            pak.writeBytes(name);
            pak.writeInt(0);
        }
        pak.writeInt(iron.length);
        pak.writeInt(iron.length);
        pak.write(iron);
        pak.writeInt(packedLength);
        pak.writeInt(putt.length);
        pak.write(packed, 0, packedLength);
        byte[] data = bytes.toByteArray();

        assertTrue(PakUtil.savePak("vs.pak", data, data.length, false));
        // An entry is addressed by the pak name without its extension, a slash and the entry name.
        assertArrayEquals(iron, PakUtil.loadEntry("vs/vs_iron"));
        assertArrayEquals(putt, PakUtil.loadEntry("vs/vs_putt"));
        // The golfer unlock check probes the entry's store name.
        assertTrue(PakUtil.exists("z9qvsvs_iron"));

        // Deleting the pak removes its entry stores too, as the probe below shows.
        assertTrue(PakUtil.deletePak("vs.pak"));
        assertFalse(PakUtil.exists("z9qvsvs_iron"));
        assertFalse(PakUtil.exists("vs.pak"));
    }
}
