/*
 * Robolectric tests of the screen that sends the result GIF to WeChat. With a GIF path stored in
 * the static SnowCommonUtil.result, they expect the screen to copy the file into its external
 * cache and log a send under the tag "WeChat". With no path, they expect the wait toast and no
 * log. Because the path is static, reset clears it after each test so it cannot leak into the next
 * one.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velneria.technologies.general.SnowCommon.common.util.SnowCommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @After
    public void reset() {
        SnowCommonUtil.result.setResultGifPath(null);
    }

    @Test
    public void gifIsCopiedAndSentToWeChat() throws Exception {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        File gif = new File(home.getFilesDir(), "result_1.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // Only the length is compared later, so the content just needs a GIF header and a
            // known size.
            out.write("GIF89a-frames".getBytes("US-ASCII"));
        }
        String cover = TestPhotos.save(TestPhotos.objectOnBackground(40, 40), new File(home.getFilesDir(), "cover.png").getPath());
        SnowCommonUtil.result.setResultGifPath(gif.getPath());

        Intent intent = new Intent(home, CamWeChat.class).putExtra("thumbPath", cover).putExtra("wechatid", "wx-test");
        CamWeChat screen = Robolectric.buildActivity(CamWeChat.class, intent).setup().get();
        final File copy = new File(screen.getExternalCacheDir(), gif.getName());
        // Polling lets the send finish even if it runs off the main thread; it gives up after 20
        // s.
        TestPhotos.waitFor(() -> !ShadowLog.getLogsForTag("WeChat").isEmpty());
        String sent = ShadowLog.getLogsForTag("WeChat").get(0).msg;
        // The first WeChat log must end with "emoji:" followed by the cache copy's path, and the
        // copy must be exactly as long as the source.
        assertTrue(sent, sent.endsWith("emoji:" + copy.getPath()));
        assertEquals(gif.length(), copy.length());
    }

    @Test
    public void withoutAGifItAsksToWait() {
        // No GIF path is set here, since reset clears it after the other test, so the screen must
        // only toast.
        CamWeChat screen = Robolectric.buildActivity(CamWeChat.class,
                new Intent().putExtra("thumbPath", "none.png")).setup().get();
        assertEquals(screen.getString(R.string.gif_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("WeChat").isEmpty());
    }
}
