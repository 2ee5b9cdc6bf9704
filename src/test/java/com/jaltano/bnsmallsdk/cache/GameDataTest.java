/*
 * Checks that saved game data survives on disk and on the server. Three saves are made, and only
 * the last non-empty one is kept. That save lands in a JSON file under the external files dir,
 * with its content RC4-encoded using the manager's secret. getGameData reads it back. After the 60
 * s sync, the server's copy matches the file byte for byte, and once the file is deleted
 * getGameData returns that copy. With the server stopped and no file, loading fails. A directory
 * sitting at the file's path makes saving fail.
 */
package com.jaltano.bnsmallsdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.bngame.Host;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.RC4;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    /**
     * A non-ASCII key and value, so the round trip through the encoded file and the server also
     * covers UTF-8 text.
     */
    private static final String DATA = "{\"level\":4,\"名\":\"小狐狸\"}";

    /** Saved game data: the RC4 file, the 60 s sync, the server's copy when the file is gone. */
    @Test
    public void savedDataComesBackFromTheFileThenFromTheServer() throws Exception {
        Host host = Host.inited();
        BnQdSDK sdk = BnQdSDK.getInstance();
        BnSmallManager manager = BnSmallManager.getInstance();
        Host.Answers save = new Host.Answers("save", "saveGameData");
        sdk.saveGameData("{\"level\":3}", save);
        sdk.saveGameData(DATA, save);
        sdk.saveGameData("", save);
        // One code per save in call order: both non-empty saves answer 1 and the empty one answers
        // 0.
        assertEquals(Arrays.asList(1, 1, 0), save.codes);

        // The saved file sits at syncache/<appId>/<package name>; deleting it and putting a
        // directory here are what drive the later steps.
        File file = new File(host.activity.getExternalFilesDir("jaltano/syncache"), manager.getAppId() + "/" + host.activity.getPackageName());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject saved = new JSONObject(text);
        assertEquals(2, saved.getInt("bnsycVERSION"));
        // The stored content must not be plain text; only decoding with the secret gives DATA
        // back.
        assertFalse(saved.getString("content").contains("level"));
        assertEquals(DATA, RC4.decode_RC4(saved.getString("content"), manager.getSecret()));
        Host.Answers load = new Host.Answers("load", "getGameData");
        sdk.getGameData(load);
        assertEquals(1, load.await(1));
        assertEquals(DATA, load.lastData().getString("data"));

        Host.passTime(Duration.ofSeconds(60));
        // Polls until the server holds exactly the file's text, so the sync sends the encoded JSON
        // as it is on disk.
        Host.waitFor(() -> text.equals(SdkServer.savedData(manager.getAppId(), manager.getUid())));
        // With the file gone, the matching answer below can only come from the server's copy.
        assertTrue(file.delete());
        sdk.getGameData(load);
        assertEquals(1, load.await(2));
        assertEquals(DATA, load.lastData().getString("data"));

        SdkServer.stop();
        sdk.getGameData(load);
        // No file and no server leaves no source, so the load answers 0 with a message starting
        // "[-1]".
        assertEquals(0, load.await(3));
        assertTrue(load.lastData().getString("msg").startsWith("[-1]"));

        // A file that cannot be written is no save.
        assertTrue(file.mkdir());
        sdk.saveGameData(DATA, save);
        assertEquals(0, save.await(4));
    }
}
