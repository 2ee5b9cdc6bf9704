/*
 * Checks how BnDownloadHelper resumes a partial file and blocks a second request for the same URL.
 * A 1000-byte partial file, named by the MD5 of the URL, is placed in the target folder first. A
 * second download started while the first is running fails at once with "fail 0". The first
 * reports "start 65536" and then completes at the file's path. A later full download into another
 * folder gives a reference copy. The comparison shows the first 999 bytes kept from the partial
 * file and bytes 999 to 65535 taken from the server.
 */
package com.jaltano.bnsmallsdk.small.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BnDownloadHelperTest {
    private static final String URL = "https://cdn.sdk-host.example/files/fruit-farm.apk";

    /** Starts a download of URL into the folder; the listener's events go to the list. */
    private static void download(File dir, List<String> events) {
        Context context = RuntimeEnvironment.getApplication();
        // A dynamic proxy records every listener call, whatever its name, as the method name
        // followed by its first argument; complete(path), for example, becomes "complete <path>".
        BnDownloadHelper.OnDownloadListener listener = (BnDownloadHelper.OnDownloadListener) Proxy.newProxyInstance(
                BnDownloadHelper.class.getClassLoader(), new Class[]{BnDownloadHelper.OnDownloadListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])));
        new BnDownloadHelper.Builder(context).setDownloadType(0).setUrl(URL).setPath(dir.getPath())
                .setOnDownloadListener(listener).build().download();
    }

    @Test
    public void aPartialFileResumesAndTheSameUrlIsNotFetchedTwiceAtOnce() throws Exception {
        SdkServer.start();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jaltano/Ad/partial");
        dir.mkdirs();
        // The file is named after the MD5 of the URL so the helper picks it up as the partial
        // download for this URL.
        File file = new File(dir, HashUtils.md5(URL));
        byte[] partial = new byte[1000];
        Arrays.fill(partial, (byte) 'x');
        Files.write(file.toPath(), partial);

        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        download(dir, first);
        download(dir, second);
        // The second call is made while the first is still running, so its only event is "fail 0".
        assertEquals(Arrays.asList("fail 0"), second);
        Host.waitFor(() -> first.contains("complete " + file.getAbsolutePath()));
        // The start event carries 65536, the full length, even though 1000 bytes were already on
        // disk.
        assertEquals("start 65536", first.get(0));

        // Once done the url may come down again: a whole copy to compare with.
        File whole = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jaltano/Ad/whole");
        List<String> again = new ArrayList<>();
        // A different folder holds no partial file, so this download fetches the whole file for
        // comparison.
        download(whole, again);
        Host.waitFor(() -> again.stream().anyMatch(event -> event.startsWith("complete")));
        byte[] resumed = Files.readAllBytes(file.toPath());
        byte[] expected = Files.readAllBytes(new File(whole, file.getName()).toPath());
        assertEquals(65536, resumed.length);
        // The last byte on disk is fetched again; those before it are kept.
        assertArrayEquals(Arrays.copyOf(partial, 999), Arrays.copyOf(resumed, 999));
        // From offset 999 to the end, the resumed file matches the full copy byte for byte, so
        // byte 999, the last of the partial bytes, was overwritten by the server's data.
        assertArrayEquals(Arrays.copyOfRange(expected, 999, 65536), Arrays.copyOfRange(resumed, 999, 65536));
    }
}
