package com.evvotro.gov;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the backend's stand-in (stubs/server) before the tests and stops it after; surefire
 * registers it, and the JVM's https proxy settings point the app's URLs at it. The stand-in makes
 * its TLS key in the JVM's trust store file before it listens.
 */
public class ServerRunListener extends RunListener {

    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        int port = Integer.getInteger("server.port");
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        if (listening(port)) {
            if (!new File(keystore).isFile()) {
                throw new IllegalStateException("a server listens on " + port + " but its key "
                        + keystore + " is missing: stop it, and the tests start their own");
            }
            return;
        }
        new File("target").mkdirs();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dkeystore=" + keystore, "stubs/server/GridServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/server.log"))
                .start();
        for (int i = 0; i < 150 && !listening(port); i++) {
            Thread.sleep(200);
        }
    }

    @Override
    public void testRunFinished(Result result) throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
