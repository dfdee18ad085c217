package hosts;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * Runs Debian's prosody as the local XMPP server for the tests: a fresh config and
 * data folder (by default a new temporary folder, so parallel builds do not clash; plain c2s on a
 * free port of the given address, no TLS, no s2s), accounts made with "prosodyctl register", stopped with stop().
 */
public class ProsodyRunner {
    private final File dir;
    private File config;
    private String domain;
    private int port;
    private Process process;

    public ProsodyRunner() throws IOException {
        this(Files.createTempDirectory("prosody").toFile());
    }

    public ProsodyRunner(File dir) {
        this.dir = dir.getAbsoluteFile();
    }

    /** Starts prosody on host with one virtual host; returns its c2s port. */
    public synchronized int start(String host, String domain) throws Exception {
        this.domain = domain;
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        new File(dir, "data").mkdirs();
        new File(dir, "certs").mkdirs();
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        config = new File(dir, "prosody.cfg.lua");
        try (PrintWriter w = new PrintWriter(config, "UTF-8")) {
            w.println("run_as_root = true");
            w.println("daemonize = false");
            w.println("pidfile = \"" + new File(dir, "prosody.pid") + "\"");
            w.println("data_path = \"" + new File(dir, "data") + "\"");
            w.println("certificates = \"" + new File(dir, "certs") + "\"");
            w.println("interfaces = { \"" + host + "\" }");
            w.println("c2s_ports = { " + port + " }");
            w.println("c2s_require_encryption = false");
            w.println("allow_unencrypted_plain_auth = true");
            w.println("authentication = \"internal_plain\"");
            w.println("modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\"; \"register\"; \"posix\" }");
            w.println("modules_disabled = { \"s2s\"; \"tls\" }");
            w.println("allow_registration = true");
            w.println("log = { info = \"" + new File(dir, "prosody.log") + "\" }");
            w.println("VirtualHost \"" + domain + "\"");
        }
        process = new ProcessBuilder("prosody", "--config", config.getPath())
                .directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "prosody.out")).start();
        // A test run that ends without stop() leaves no server behind.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 500);
                return port;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(200);
            }
        }
        stop();
        throw new IllegalStateException("prosody did not start, see " + dir);
    }

    /** Creates (or resets) an account on the virtual host. */
    public void register(String user, String password) throws Exception {
        Process p = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", user, domain, password)
                .directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "prosodyctl.out"))).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("prosodyctl register " + user + " failed, see " + dir);
        }
    }

    public int getPort() {
        return port;
    }

    public synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            process = null;
        }
    }
}
