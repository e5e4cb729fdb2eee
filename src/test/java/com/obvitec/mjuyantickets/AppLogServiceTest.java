/*
 * Prepares three kinds of pending logs, starts AppLogService once and waits until each one has
 * reached the test backend and its file is gone. The common log file is uploaded byte for byte, a
 * saved device report is re-sent to clientinfo, and a crash log is re-sent to exceptionlog. The
 * sent helper searches the reports the server has recorded for one endpoint.
 */
package com.obvitec.mjuyantickets;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;

import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.custom.MobileLogDao;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.service.AppLogService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The log upload service. */
public class AppLogServiceTest extends AppTestBase {

	@Test // common logs uploaded and deleted; a saved mobile log and the crash log of an uncaught exception re-sent and deleted
	public void uploadsAndResendsLogs() throws Exception {
		// Marks external storage as mounted before any log directory is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(AppConstants.COMMON_LOG_DIR);
		dir.mkdirs();
		File common = new File(dir, "app-1.log");
		FileOutputStream out = new FileOutputStream(common);
		out.write("打开 CaptureActivity\n".getBytes("UTF-8"));
		out.close();
		// a device report that failed earlier, saved as WelcomeActivity's task does
		MobileLogBean mobile = new MobileLogBean();
		mobile.setMobileType("Pixel");
		new MobileLogDao(mobile).write();
		// an uncaught exception reaches the handler MyApplication installed
		Thread t = new Thread(() -> { throw new IllegalStateException("扫描崩溃"); });
		t.start();
		// Joining makes sure the crash log exists before the service starts.
		t.join();

		Robolectric.buildService(AppLogService.class).create().startCommand(0, 1);
		waitFor(() -> !common.exists() && sent("clientinfo", r -> "Pixel".equals(r.get("mobiletype")))
				&& sent("exceptionlog", r -> "2".equals(r.get("apptype")) && r.get("errortext").contains("IllegalStateException: 扫描崩溃")));
		// Compared as UTF-8 bytes, so the upload must not re-encode the Chinese text.
		assertArrayEquals("打开 CaptureActivity\n".getBytes("UTF-8"), server.uploads.get("app-1.log"));
		waitFor(() -> new File(AppConstants.OTHER_LOG_DIR).listFiles((d, n) -> n.startsWith("mobile-")).length == 0);
		waitFor(() -> new File(AppConstants.OTHER_LOG_DIR).listFiles((d, n) -> n.startsWith("crash-")).length == 0);
	}

	private boolean sent(String endpoint, Predicate<Map<String, String>> report) {
		List<Map<String, String>> l = server.reports.get(endpoint);
		// Streams over a copy, because the server's threads may still be adding reports while this
		// runs.
		return l != null && new ArrayList<Map<String, String>>(l).stream().anyMatch(report);
	}
}
