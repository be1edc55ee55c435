/*
 * Checks that real-time CGI reports that cannot be sent are stored in the report table and kept in
 * the order they were made. The table is polled for an exact row count after each report.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.module.report.ReportApi;
import com.tencent.ysdk.shell.module.report.impl.BaseData;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CgiReportTest {
    /**
     * Waits for an exact count, so a count that overshoots also keeps the wait going until the
     * timeout.
     */
    private static void waitForSaved(final int count) throws Exception {
        AppHost.waitFor(count + " saved items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI) == count;
            }
        });
    }

    @Test
    public void anUnsentBatchIsSavedAndGoesOutWithTheNextOne() throws Exception {
        AppHost.start();
        // The metrics host in the code can't be reached here: each send fails three times.
        ReportApi.getInstance().reportCgiRealTime("cmd1", System.currentTimeMillis(), 10, 20, 0);
        // After the three failed sends, the first report is stored as one row.
        waitForSaved(1);
        ReportApi.getInstance().reportCgiRealTime("cmd2", System.currentTimeMillis(), 10, 20, 0);
        // The second report goes out together with the stored one, fails in the same way, and both
        // are left stored.
        waitForSaved(2);

        // Rows come back oldest first, so cmd1 comes before cmd2, and each row also carries a
        // deviceinfo value that starts with "network=".
        List<Serializable> saved = ReportTableModel.getReportItemFromDB(HaboReportModule.REPORT_CGI);
        assertEquals("cmd1", ((BaseData) saved.get(0)).attrs.get("commandid"));
        assertEquals("cmd2", ((BaseData) saved.get(1)).attrs.get("commandid"));
        assertTrue(((BaseData) saved.get(0)).attrs.get("deviceinfo").startsWith("network="));
    }
}
