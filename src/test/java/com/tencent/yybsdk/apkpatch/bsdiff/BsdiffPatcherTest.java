/*
 * Tests BsdiffPatcher.apply, which rebuilds a new file from an old file and a patch stream. After
 * an 8-byte magic and the new length, each record holds three longs (diff length, extra length and
 * old-position seek), then diff bytes that are added to old bytes and extra bytes that are copied
 * as they are. patch builds one such stream that turns OLD into NEW. Recorder, the listener, logs
 * progress after each record and each split reached, copies offsets into its resume object, and
 * can cancel or stop the patch. The tests check the output file, the reported offsets, short
 * reads, resuming after a stop and refusal of another magic.
 */
package com.tencent.yybsdk.apkpatch.bsdiff;

import static org.junit.Assert.assertEquals;

import com.tencent.yybsdk.apkpatch.v;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BsdiffPatcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String OLD = "ABCDEFGHIJ";
    /**
     * 14 bytes long, the length written in the header.
     */
    private static final String NEW = "ABCExyGHIcdef!";

    /** Old "ABCDEFGHIJ" to new "ABCExyGHIcdef!"; the second record seeks back 7 bytes. */
    private static byte[] patch(String magic) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // YYBDIFF1 is 8 bytes; badHeaderIsRefused passes another magic.
        out.writeBytes(magic);
        out.writeLong(NEW.length());
        // The header is 16 bytes and this record is 24+4+2, so the control position is 30 after
        // it.
        record(out, new byte[] {0, 0, 0, 1}, "xy", 2);       // ABCD+diff, "xy", old 4 -> 6
        // This record is 24+3+0 bytes, bringing the control position to 57, and GHI is copied
        // unchanged.
        record(out, new byte[] {0, 0, 0}, "", -7);           // GHI, old 9 -> 2
        // This record is 24+4+1 bytes, bringing the control position to 86; adding 32 to each
        // ASCII capital gives its lowercase letter.
        record(out, new byte[] {32, 32, 32, 32}, "!", 0);    // CDEF -> cdef, "!"
        return bytes.toByteArray();
    }

    private static void record(DataOutputStream out, byte[] diff, String extra, long seek) throws Exception {
        // Each record header is three 8-byte longs.
        out.writeLong(diff.length);
        out.writeLong(extra.length());
        out.writeLong(seek);
        out.write(diff);
        out.writeBytes(extra);
    }

    /** Records progress and splits (with the target's length on disk); stops as told. */
    private static class Recorder implements b {
        final List<String> events = new ArrayList<String>();
        File target;
        BsdiffPatcher cancelAt;
        int stopAt = -1;
        v resume = new v();

        @Override
        public boolean a(int newPos, int newSize, int oldPos, int controlPos) {
            events.add(newPos + "/" + newSize + " old " + oldPos + " control " + controlPos);
            // The offsets are copied into resume so that a later apply given this object can start
            // from the end of the last record.
            resume.j = newPos;
            resume.k = oldPos;
            resume.l = controlPos;
            // Cancelling from inside the callback stops the patch after this record.
            if (cancelAt != null) {
                cancelAt.cancel();
            }
            // Returning false at stopAt tells the patcher to stop.
            return newPos != stopAt;
        }

        @Override
        public void a(int splitIndex) {
            // Logs the file's length at the moment the split is reported.
            events.add("split " + splitIndex + " on disk " + target.length());
        }
    }

    private Recorder newRecorder(File target) {
        Recorder recorder = new Recorder();
        recorder.target = target;
        return recorder;
    }

    @Test
    public void applyWritesNewFileWithBackwardSeekAndReportsProgressAndSplits() throws Exception {
        File old = tmp.newFile();
        Files.write(old.toPath(), OLD.getBytes());
        File target = new File(tmp.getRoot(), "new");
        Recorder recorder = newRecorder(target);

        // Splits fall at 5, 9 and 13 new bytes.
        new BsdiffPatcher().apply(old.getPath(), target.getPath(), new ByteArrayInputStream(patch("YYBDIFF1")),
                new int[] {5, 9, 13}, recorder, new v());

        assertEquals(NEW, new String(Files.readAllBytes(target.toPath())));
        // Each split is reported after the record that passes it: split 0 at offset 5 is reported
        // with 6 bytes written, and split 2 at 13 with all 14.
        assertEquals("[6/14 old 6 control 30, split 0 on disk 6, "
                + "9/14 old 2 control 57, split 1 on disk 9, "
                + "14/14 old 6 control 86, split 2 on disk 14]", recorder.events.toString());
    }

    @Test
    public void aControlStreamThatDeliversFewBytesAtATimeGivesTheSameFile() throws Exception {
        File old = tmp.newFile();
        Files.write(old.toPath(), OLD.getBytes());
        File target = new File(tmp.getRoot(), "new");
        // As a network or inflating stream does: a read may return fewer bytes than asked for.
        FilterInputStream trickle = new FilterInputStream(new ByteArrayInputStream(patch("YYBDIFF1"))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps each array read at one byte, so the patcher must loop until every field has
                // been read in full.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        // Null splits and a null listener are accepted.
        new BsdiffPatcher().apply(old.getPath(), target.getPath(), trickle, null, null, new v());
        assertEquals(NEW, new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void cancelAndListenerStopLeaveOffsetsThatResume() throws Exception {
        File old = tmp.newFile();
        Files.write(old.toPath(), OLD.getBytes());
        File target = new File(tmp.getRoot(), "new");
        Recorder recorder = newRecorder(target);
        BsdiffPatcher patcher = new BsdiffPatcher();
        recorder.cancelAt = patcher;
        // The cancel fires in the first progress callback, which leaves only record 1's output.
        patcher.apply(old.getPath(), target.getPath(), new ByteArrayInputStream(patch("YYBDIFF1")),
                null, recorder, recorder.resume);
        assertEquals("ABCExy", new String(Files.readAllBytes(target.toPath())));

        recorder.cancelAt = null;
        // This run resumes from record 1's offsets and stops when the listener sees position 9.
        recorder.stopAt = 9;
        new BsdiffPatcher().apply(old.getPath(), target.getPath(), new ByteArrayInputStream(patch("YYBDIFF1")),
                null, recorder, recorder.resume);
        assertEquals("ABCExyGHI", new String(Files.readAllBytes(target.toPath())));

        // This run resumes from position 9 and finishes the file.
        new BsdiffPatcher().apply(old.getPath(), target.getPath(), new ByteArrayInputStream(patch("YYBDIFF1")),
                null, recorder, recorder.resume);
        assertEquals(NEW, new String(Files.readAllBytes(target.toPath())));
        // There are no split events because no splits were passed, and each run added only the
        // progress of the records it applied.
        assertEquals("[6/14 old 6 control 30, 9/14 old 2 control 57, 14/14 old 6 control 86]",
                recorder.events.toString());
    }

    @Test(expected = InvalidHeaderException.class)
    public void badHeaderIsRefused() throws Exception {
        File old = tmp.newFile();
        // The BSDIFF40 magic is refused with InvalidHeaderException.
        new BsdiffPatcher().apply(old.getPath(), new File(tmp.getRoot(), "new").getPath(),
                new ByteArrayInputStream(patch("BSDIFF40")), null, null, new v());
    }
}
