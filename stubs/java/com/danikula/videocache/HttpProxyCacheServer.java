// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, not served
// here): getProxyUrl gives a local file URL for a video that is cached; otherwise it gives the
// url back and caches the file in the background with OkHttp, keeping the cache within its size
// limit by dropping the least recently used files.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxCacheSize;
    private final OkHttpClient client = new OkHttpClient();
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * Unlike AndroidVideoCache, which serves a video not yet cached through a proxy on localhost
     * so the player's own request fills the cache, this stub hands back the remote url unchanged
     * and caches it with a separate download, so the first playback streams from the network.
     */
    public String getProxyUrl(String url) {
        File file = new File(cacheDir, fileName(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return "file://" + file.getAbsolutePath();
        }
        if (loading.add(url)) {
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loading.remove(url);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null && body.contentLength() <= maxCacheSize) {
                            save(body.byteStream(), file);
                        }
                    } catch (IOException ignored) {
                        // Not cached: the next request tries again.
                    } finally {
                        loading.remove(url);
                    }
                }
            });
        }
        return url;
    }

    private void save(InputStream in, File file) throws IOException {
        cacheDir.mkdirs();
        File part = new File(cacheDir, file.getName() + ".download");
        long size = 0;
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
                if (size > maxCacheSize) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        }
        if (size > maxCacheSize || !part.renameTo(file)) {
            part.delete();
            return;
        }
        trim();
    }

    /** Deletes the least recently used files until the cache fits its size limit. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > maxCacheSize) {
                f.delete();
            }
        }
    }

    private static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            String name = String.format("%032x", new BigInteger(1, digest));
            String path = url.split("[?#]")[0];
            int dot = path.lastIndexOf('.');
            return dot > path.lastIndexOf('/') ? name + path.substring(dot) : name;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheDir = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long bytes) {
            this.maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
