/*
 * Stand-in (test and start-command code, not part of the app): the whole replacement web site in
 * one call. It builds the binary site files (StandInSiteBuilder: module zips from stubs/words/,
 * price images) into a fresh temporary folder and starts a StandInServer that serves stubs/site/
 * and that folder, with a StandInSyncService as its sync service. It replaces the download, blog,
 * registration and sync servers of the app.
 *
 *   StandInSite site = StandInSite.start();      // build + serve on 127.0.0.1:<free port>
 *   site.getHost(), site.getPort()                // the app's http.proxyHost / http.proxyPort
 *   site.server().getRequests(...)                // what the app asked
 *   site.stop();                                  // stop and delete the built files
 *
 * stubs/ is found from the system property dehu.stubs.dir, else as "stubs" in the working folder
 * or one of its parents.
 */
package com.torvinia.dehu.standin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public final class StandInSite {

    private final File stubsDir;
    private final File outDir;
    private final StandInSiteBuilder.Result build;
    private final StandInServer server;
    private final StandInSyncService syncService = new StandInSyncService();
    private String oldProxyHost, oldProxyPort;
    private boolean proxyApplied;

    private StandInSite(File stubsDir, File outDir, StandInSiteBuilder.Result build, StandInServer server) {
        this.stubsDir = stubsDir;
        this.outDir = outDir;
        this.build = build;
        this.server = server;
        server.setCodeHandler("prgsync", syncService);
    }

    /** Builds the site into a new temporary folder and starts the server. */
    public static StandInSite start() throws Throwable {
        return start(findStubsDir(), Files.createTempDirectory("dehu-standin-site").toFile());
    }

    /** Builds the site of stubsDir (site/, words/) into outDir and starts the server. */
    public static StandInSite start(File stubsDir, File outDir) throws Throwable {
        File siteDir = new File(stubsDir, "site");
        StandInSiteBuilder.Result build = StandInSiteBuilder.build(new File(stubsDir, "words"), siteDir, outDir);
        StandInServer server = new StandInServer(Arrays.asList(siteDir, outDir)).start();
        return new StandInSite(stubsDir, outDir, build, server);
    }

    public static File findStubsDir() throws IOException {
        String prop = System.getProperty("dehu.stubs.dir");
        if (prop != null && !prop.isEmpty()) {
            File f = new File(prop);
            if (new File(f, "site").isDirectory()) return f.getCanonicalFile();
            throw new FileNotFoundException("dehu.stubs.dir has no site/ folder: " + f);
        }
        for (File d = new File(System.getProperty("user.dir")).getCanonicalFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs");
            if (new File(f, "site").isDirectory() && new File(f, "words").isDirectory()) return f;
        }
        throw new FileNotFoundException("no stubs/ folder (with site/ and words/) above "
                + System.getProperty("user.dir") + "; set -Ddehu.stubs.dir");
    }

    public StandInServer server() {
        return server;
    }

    /** The sync service (code=prgsync) the server answers with. */
    public StandInSyncService syncService() {
        return syncService;
    }

    public StandInSiteBuilder.Result build() {
        return build;
    }

    /** The folder the built files are in (served after stubs/site/). */
    public File getOutDir() {
        return outDir;
    }

    public File getStubsDir() {
        return stubsDir;
    }

    public String getHost() {
        return server.getHost();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Sets the JVM's http.proxyHost / http.proxyPort to this server directly (what
     * AppUtil.setInternetProxy does from the MySysData.db properties), remembering the old values
     * for stop().
     */
    public synchronized void applyJvmProxy() {
        if (!proxyApplied) {
            oldProxyHost = System.getProperty("http.proxyHost");
            oldProxyPort = System.getProperty("http.proxyPort");
            proxyApplied = true;
        }
        System.setProperty("http.proxyHost", getHost());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** Stops the server, restores the proxy properties if applyJvmProxy set them, deletes the built files. */
    public synchronized void stop() {
        server.stop();
        if (proxyApplied) {
            restore("http.proxyHost", oldProxyHost);
            restore("http.proxyPort", oldProxyPort);
            proxyApplied = false;
        }
        StandInSiteBuilder.deleteTree(outDir);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** Starts the site and keeps serving until the process is stopped; prints the proxy address. */
    public static void main(String[] args) throws Throwable {
        StandInSite site = start();
        Runtime.getRuntime().addShutdownHook(new Thread(site::stop));
        System.out.println("stand-in site: http.proxyHost=" + site.getHost() + " http.proxyPort=" + site.getPort()
                + " (built files in " + site.getOutDir() + ")");
        Thread.currentThread().join();
    }
}
