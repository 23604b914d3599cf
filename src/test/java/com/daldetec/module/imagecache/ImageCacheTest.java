package com.daldetec.module.imagecache;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The two-level image cache behind the loan SDK's banner images (ImageLoaderHelper). */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap bitmap(int color) {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void engineServesFromMemoryThenFromDiskForAFreshMemoryAndMissesCleanly() throws Exception {
        File dir = new File(tmp.getRoot(), "cache");
        String url = "https://img.example/banner/1.jpg";
        Bitmap red = bitmap(Color.RED);

        CacheEngine engine = new CacheEngine(new DefaultKeyGenerator(), new MemoryCache(1 << 20), new DiskCache(dir));
        engine.putBitmap(url, red);
        assertSame(red, engine.getBitmap(url));

        // the disk copy is written in the background under the 16-char key
        File file = new File(dir, new DefaultKeyGenerator().toKey(url));
        for (int i = 0; i < 200 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(16, file.getName().length());

        MemoryCache memory = new MemoryCache(1 << 20);
        CacheEngine restarted = new CacheEngine(new DefaultKeyGenerator(), memory, new DiskCache(dir));
        Bitmap fromDisk = restarted.getBitmap(url);
        assertNotNull(fromDisk);
        assertSame(fromDisk, memory.get(new DefaultKeyGenerator().toKey(url)));

        assertNull(restarted.getBitmap("https://img.example/never-stored.jpg"));
    }

    @Test
    public void memoryCacheEvictsTheLeastRecentlyUsedBitmapBeyondItsByteSize() {
        int oneBitmap = bitmap(Color.BLACK).getByteCount();
        MemoryCache memory = new MemoryCache(2 * oneBitmap);
        memory.put("a", bitmap(Color.RED));
        memory.put("b", bitmap(Color.GREEN));
        assertNotNull(memory.get("a"));
        memory.put("c", bitmap(Color.BLUE));

        assertNull(memory.get("b"));
        assertNotNull(memory.get("a"));
        assertNotNull(memory.get("c"));
    }
}
