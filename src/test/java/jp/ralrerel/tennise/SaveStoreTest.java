/*
 * Checks that writing to a SaveStore record at a byte offset overwrites only those bytes: record
 * "0" gets three ints, then one int at offset 4, and reads at offsets 0 and 8 show the result.
 */
package jp.ralrerel.tennise;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveStoreTest {
    @Test
    public void writeAtOffsetReplacesOnlyThoseBytes() throws Exception {
        DataOutputStream out = SaveStore.openOutput("0", 0);
        out.writeInt(11);
        out.writeInt(22);
        out.writeInt(33);
        SaveStore.commit();
        // Each writeInt takes four bytes, so offset 4 is where the second int sits: bytes 4 to 7
        // become 99, and 11 and 33 stay.
        out = SaveStore.openOutput("0", 4);
        out.writeInt(99);
        SaveStore.commit();

        DataInputStream in = SaveStore.openInput("0", 0);
        assertEquals(11, in.readInt());
        assertEquals(99, in.readInt());
        assertEquals(33, in.readInt());
        // Offset 8 starts the read at the third int, past 11 and 99.
        assertEquals(33, SaveStore.openInput("0", 8).readInt());
    }
}
