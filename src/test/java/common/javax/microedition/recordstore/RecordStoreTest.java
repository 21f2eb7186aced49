package common.javax.microedition.recordstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import common.app.activity.AppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void recordsSurviveAFreshOpenAndAreEmptiedOnDelete() throws Exception {
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).get());
        RecordStore store = RecordStore.openRecordStore("tw.dat", true);
        // A new store hands out ids 1 and 2, the ids every reader uses.
        assertEquals(1, store.addRecord(null, 0, 0));
        assertEquals(2, store.addRecord(null, 0, 0));
        store.setRecord(1, new byte[] {46, 1, 2}, 0, 3);

        RecordStore reopened = RecordStore.openRecordStore("tw.dat", false);
        assertArrayEquals(new byte[] {46, 1, 2}, reopened.getRecordCopy(1));

        // Deleting empties the record, as PakUtil.deleteRecord does.
        reopened.setRecord(1, null, 0, 0);
        assertEquals(0, RecordStore.openRecordStore("tw.dat", false).getRecordSize(1));
    }
}
