/*
 * Tests two network helpers against peers on 127.0.0.1. The FTP test starts an embedded FtpServer
 * with one user whose home is a temporary folder. It then drives MyFTPClientFunctions through a
 * login, an upload, a download, a listing and a disconnect, comparing bytes on disk. The TCP test
 * runs a TcpClient thread against a plain ServerSocket: lines the peer sends reach hasCommand,
 * sendMessage reaches the peer, and the thread ends after close() and after the peer hangs up.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minono.ru.sharedcode.TcpClient;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The FTP and TCP helpers against peers on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ftpLogsInTransfersListsAndDisconnects() throws Exception {
        File home = tmp.newFolder("ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read back from the listener
        // after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Write permission is what lets the upload store a file in the user's home.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(tmp.newFile("users.properties"));
        factory.setUserManager(users.createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        try {
            int port = factory.getListener("default").getPort();
            MyFTPClientFunctions ftp = new MyFTPClientFunctions();
            // A wrong password returns false rather than throwing, and the same object can then
            // log in.
            assertFalse(ftp.ftpConnect("127.0.0.1", "test", "wrong", port));
            assertTrue(ftp.ftpConnect("127.0.0.1", "test", "secret", port));

            File local = tmp.newFile("invent_result.txt");
            Files.write(local.toPath(), "1;10.0;\r\n".getBytes(StandardCharsets.US_ASCII));
            // The remote directory "/" is the user's home folder, so the upload lands there byte
            // for byte.
            assertTrue(ftp.ftpUpload(local.getPath(), "invent_result.txt", "/", null));
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(home, "invent_result.txt").toPath()));

            File back = new File(tmp.getRoot(), "back.txt");
            assertTrue(ftp.ftpDownload("invent_result.txt", back.getPath(), "/", null));
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));

            FTPFile[] files = ftp.ftpListFiles("/", null);
            // Only the uploaded file is in the home folder; the downloaded copy is kept outside
            // it.
            assertEquals(1, files.length);
            assertEquals("invent_result.txt", files[0].getName());
            assertTrue(ftp.ftpDisconnect());
        } finally {
            // Runs even if an assertion fails, so the server's port is released.
            server.stop();
        }
    }

    @Test
    public void tcpClientHandsOnLinesSendsAndCloses() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The client's own thread adds lines, hence the thread-safe list.
            List<String> received = new CopyOnWriteArrayList<>();
            TcpClient client = new TcpClient(new Socket("127.0.0.1", peer.getLocalPort()), null) {
                @Override
                public boolean hasCommand(String line) {
                    // A null line is skipped, so only the peer's real lines are recorded.
                    if (line != null) received.add(line);
                    return true;
                }
            };
            client.start();
            try (Socket s = peer.accept()) {
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                out.println("first");
                out.println("second");
                long end = System.currentTimeMillis() + 5000;
                while (received.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
                assertEquals(List.of("first", "second"), received);

                client.sendMessage("hello");
                assertEquals("hello", in.readLine());

                client.close();
                // join waits at most 5 s, then isAlive tells whether close() ended the read loop.
                client.join(5000);
                assertFalse(client.isAlive());
            }

            // the peer hangs up: the client's thread ends
            TcpClient hungUp = new TcpClient(new Socket("127.0.0.1", peer.getLocalPort()), null);
            hungUp.start();
            // Accepting and closing at once gives the client end of stream, which alone must stop
            // its thread.
            peer.accept().close();
            hungUp.join(5000);
            assertFalse(hungUp.isAlive());
        }
    }
}
