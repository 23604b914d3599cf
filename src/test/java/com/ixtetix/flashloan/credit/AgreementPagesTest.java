package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.content.Intent;

import com.ixtetix.flashloan.AppLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 协议、帮助与 PDF 页面 (JOBS 29). */
@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
    }

    /** PDFShow downloads the help guide from the server and hands the saved file to a PDF viewer. */
    @Test
    public void pdfPageDownloadsTheGuideAndOpensItInAViewer() throws Exception {
        String url = System.getProperty("flashloan.server") + "/flashloan/page/help/guide.pdf";
        Activity page = AppLauncher.launch("com.ixtetix.flashloan.main.activity.PDFShowActivity", "url=" + url);
        Intent viewer = null;
        for (int i = 0; i < 200 && viewer == null; i++) {
            AppLauncher.idle(20);
            viewer = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(viewer.getData().getPath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals("guide.pdf", pdf.getName());
    }
}
