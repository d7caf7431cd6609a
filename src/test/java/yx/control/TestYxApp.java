package yx.control;

import server.StubServer;

/**
 * The application Robolectric creates for every test (it looks for "Test" + the manifest's
 * application class): a fresh backend stand-in on a free loopback port, and the app pointed at it
 * through the yx.server setting.
 */
public class TestYxApp extends YxApp {
    public static StubServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("yx.server", server.baseUrl());
        // Robolectric gives the app no native library folder; Fresco's SoLoader needs one
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
