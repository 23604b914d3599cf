package com.daldetec.module.datacollection;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.daldetec.module.datacollection.base.JsonConverter;
import com.daldetec.module.datacollection.base.ResultCallback;
import com.daldetec.module.datacollection.base.UploadHandler;
import com.daldetec.module.datacollection.utils.DataConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data collection hands what DataConfig names to the registered UploadHandler, per category or at once. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    private final List<Map<?, ?>> uploads = new ArrayList<>();

    private void launchAndAwait() throws InterruptedException {
        uploads.clear();
        DataCollection.getInstance().collectionLaunch();
        for (int i = 0; i < 500 && uploads.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void collectsGrantedCategoriesWithTheConfiguredIdentityAndGradesTheUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        DataConfig.initApplicationcontext(app);
        DataConfig.setBusinessType("4");
        DataConfig.setUserId("13800003333");
        DataConfig.setSpecialVersionName("3.0.0");
        DataConfig.setDateFormatPattern("yyyy/M/d H:mm:ss");
        DataConfig.setJsonConvert(new JsonConverter() {
            public String toJson(Object value) { return "converted:" + value; }
        });
        final List<String> urls = new ArrayList<>();
        DataConfig.setUploadhandler(new UploadHandler() {
            public void uploadData(Map map, String url, ResultCallback callback) {
                uploads.add(map);
                urls.add(url);
                callback.uploadSuccess("{\"Result\":0}");
            }
        });

        DataConfig.setGrade(true);
        DataConfig.setCollectionUploadTime(true);
        launchAndAwait();
        List<Object> categories = new ArrayList<>();
        for (Map<?, ?> upload : uploads) {
            categories.add(upload.get("Category"));
            assertEquals("13800003333", upload.get("UserId"));
            assertEquals("4", upload.get("BusinessType"));
            assertTrue(String.valueOf(upload.get("UploadTime")).matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}"));
            assertTrue(String.valueOf(upload.get("ExtraInfo")).startsWith("converted:") && String.valueOf(upload.get("ExtraInfo")).contains("3.0.0"));
        }
        assertEquals(Arrays.asList("device", "apps", "contacts"), categories);
        assertEquals(DataCollection.UPLOAD_PATH, urls.get(0));
        Map<?, ?> device = (Map<?, ?>) ((List<?>) uploads.get(0).get("Records")).get(0);
        assertEquals(app.getPackageName(), device.get("PackageName"));

        DataConfig.setGrade(false);
        DataConfig.setCollectionUploadTime(false);
        launchAndAwait();
        assertEquals(1, uploads.size());
        assertEquals("all", uploads.get(0).get("Category"));
        assertEquals(Arrays.asList("device", "apps", "contacts"), new ArrayList<>(((Map<?, ?>) uploads.get(0).get("Records")).keySet()));
        assertFalse(uploads.get(0).containsKey("UploadTime"));
    }
}
