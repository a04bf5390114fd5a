package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement for the video cache library's proxy (com.danikula:videocache, which no
 * registry here serves). A server on the loopback address serves getProxyUrl(url): the first
 * request fetches url into a file in the context's cache folder while streaming it to the client,
 * and tells the listeners registered for url the percent cached as the file grows; later requests
 * are served from that file.
 */
public class HttpProxyCacheServer {
    private static final String LOG_TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    public HttpProxyCacheServer(Context context) {
        // The folder has no size limit here, while the library trims its cache to a total size.
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("The cache proxy cannot listen", e);
        }
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptClients();
            }
        }, LOG_TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Always returns the proxy address here, even for a URL already fully cached; the library's
     * one-argument getProxyUrl returns the cached file's file URI instead.
     */
    public String getProxyUrl(String url) {
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        listeners.putIfAbsent(url, new CopyOnWriteArrayList<CacheListener>());
        listeners.get(url).add(cacheListener);
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        for (List<CacheListener> urlListeners : listeners.values())
            urlListeners.remove(cacheListener);
    }

    private void acceptClients() {
        while (true) {
            final Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(client);
                }
            }, LOG_TAG).start();
        }
    }

    /**
     * Reads "GET /<encoded url> HTTP/1.1" and answers with the whole source.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            // Only the request line is read, so any Range header is ignored: every answer is 200
            // with the whole source from byte 0, while the library answers ranges with 206 and
            // partial content.
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            File cacheFile = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes("UTF-8")) + ".cache");
            OutputStream out = socket.getOutputStream();
            if (cacheFile.exists()) {
                writeHeader(out, cacheFile.length());
                copy(new FileInputStream(cacheFile), out);
            } else {
                fetch(url, cacheFile, out);
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Proxy request failed: " + e);
        }
    }

    /**
     * Streams url to out while writing it to a part file, which becomes the cache file once whole.
     * The listeners hear each new percent below 100 as the file grows, then 100.
     */
    private void fetch(String url, File cacheFile, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File partFile = new File(cacheFile.getPath() + ".download");
        try (InputStream in = connection.getInputStream(); OutputStream fileOut = new FileOutputStream(partFile)) {
            long length = connection.getContentLengthLong();
            writeHeader(out, length);
            byte[] buffer = new byte[8192];
            long cached = 0;
            int lastPercent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                fileOut.write(buffer, 0, read);
                out.write(buffer, 0, read);
                cached += read;
                int percent = length > 0 ? (int) (cached * 100 / length) : 0;
                if (percent != lastPercent && percent < 100)
                    notifyListeners(partFile, url, percent);
                lastPercent = percent;
            }
        } finally {
            connection.disconnect();
        }
        if (!partFile.renameTo(cacheFile))
            throw new IOException("Cannot keep " + cacheFile);
        notifyListeners(cacheFile, url, 100);
    }

    private static void writeHeader(OutputStream out, long length) throws IOException {
        String header = "HTTP/1.1 200 OK\r\n" + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(header.getBytes("ISO-8859-1"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    /**
     * Listeners are called on the serving thread here, not posted to the main thread as in the
     * library.
     */
    private void notifyListeners(File cacheFile, String url, int percentsAvailable) {
        List<CacheListener> urlListeners = listeners.get(url);
        if (urlListeners != null) {
            for (CacheListener cacheListener : urlListeners)
                cacheListener.onCacheAvailable(cacheFile, url, percentsAvailable);
        }
    }
}
