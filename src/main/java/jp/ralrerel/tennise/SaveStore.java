package jp.ralrerel.tennise;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Named records ("0", "1", "config") in the app's private files. A write is held until commit,
 * which puts its bytes at the offset given to openOutput and keeps the rest of the record. Only
 * one write is pending at a time.
 */
abstract class SaveStore {
    private static String pendingName;
    private static int pendingOffset;
    private static ByteArrayOutputStream pending;

    public static DataOutputStream openOutput(String name, int offset) {
        pendingName = name;
        pendingOffset = offset;
        pending = new ByteArrayOutputStream();
        return new DataOutputStream(pending);
    }

    public static void commit() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(new File(GameApp.context.getFilesDir(), pendingName), "rw")) {
            file.seek(pendingOffset);
            file.write(pending.toByteArray());
        }
    }

    /** Throws FileNotFoundException when the record was never written. */
    public static DataInputStream openInput(String name, int offset) throws IOException {
        FileInputStream in = GameApp.context.openFileInput(name);
        in.skip(offset);
        return new DataInputStream(in);
    }
}
