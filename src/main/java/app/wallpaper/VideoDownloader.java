package app.wallpaper;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide downloader holding one OkHttpClient so calls share its connection pool.
 */
public class VideoDownloader {

    private static VideoDownloader instance;
    private final OkHttpClient client;

    private VideoDownloader() {
        client = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazy init without synchronization; two threads calling at once can each build an instance.
     */
    public static VideoDownloader getInstance() {
        if (instance == null) {
            instance = new VideoDownloader();
        }
        return instance;
    }

    /**
     * Download a url to a local file, resuming from the file's current length
     */
    public void download(String url, String filePath, boolean resume, DownloadListener listener) {

      // Only http and https style urls pass; null or other schemes fail at once with progress 0.
      if (url  == null || !url.startsWith("http")) {
          if (listener != null) {
              listener.onFailure(0, "download:url error");
          }
          return;
        }

        File file = new File(filePath);
        final RandomAccessFile raf;
        try {
            // "rw" creates the file if absent, so file.length() is 0 for a fresh download.
            raf = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onFailure(0, e.getMessage());
            }
            return;
        }
        // Asks for bytes from the current file length onward; a 500-byte partial file sends
        // "bytes=500-".
        String range = String.format(Locale.CHINESE, "bytes=%d-", file.length());
        Request request = new Request.Builder()
                .url(url)
                .header("range", range)
                .build();
        client.newCall(request).enqueue(new Callback() {
            /** This download's own percentage, so downloads running at once keep apart. */
            private int progress;

            @Override
            public void onResponse(Call call, Response response) {
                long total;
                InputStream is = null;
                byte[] buffer = new byte[1024];
                int len;
                long sum = 0;
                try {
                    ResponseBody body = response.body();
                    // An error status brings an error page, not media: it fails as a read error does.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    if (body == null){
                        if (listener != null) {
                            listener.onFailure(0, "body == null");
                        }
                        Log.e("LWP-DDD","body == null"+"-delete file:" + file.delete());
                        return;
                    }
                    total = body.contentLength();
                    // A fresh download whose body is under 1024 bytes is treated as an error page,
                    // not media, and the file is deleted. An unknown length (-1) is not checked.
                    if (!resume && file.length() == 0 && total >= 0 && total < 1024) {
                            if(listener != null){
                                listener.onFailure(0,"Quota has been exceeded");
                            }
                            Log.e("LWP-DDD","Quota has been exceeded"+"-delete file:" + file.delete());
                            return;

                    }
                    // Appends after existing bytes so a resumed range continues the file. A server
                    // that ignores the range sends the whole file (200), which starts it over.
                    if (response.code() != 206) {
                        raf.setLength(0);
                    }
                    raf.seek(file.length());
                    is = body.byteStream();
                    len = is.read(buffer);
                    while (len > 0){
                        raf.write(buffer, 0, len);
                        sum += len;
                        double fraction = (double) sum / total;
                        progress = (int) (fraction * 100);
                        if (listener != null) {
                            listener.onProgress(fraction, progress);
                        }
                        len = is.read(buffer);
                    }
                    progress = 100;
                    if (listener != null) {
                        // Reports the final file length, which for a resume includes the earlier
                        // bytes while total covers only this range.
                        listener.onComplete(raf.getFilePointer(), total);
                    }
                }catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(progress, e.getMessage());
                    }
                    // On a resume that got past 90 percent the partial file is kept for a retry;
                    // otherwise it is deleted.
                    if(progress<91 || !resume)
                        Log.e("LWP-DDD", "delete file:" + file.delete()+":"+e.getMessage());
                }finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        response.close();

                        raf.close();
                        // A resume that stopped between 91 and 99 percent retries once as a
                        // non-resume from the kept length, so it cannot loop.
                        if (progress > 90 && progress < 100 && resume) {
                            download(url, filePath, false, listener);
                        }
                    } catch (Exception e) {
                        if(progress<91 || !resume)
                            Log.e("LWP-DDD", "delete file:" + file.delete()+":"+e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(progress, e.getMessage());
                }
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
                // Network failure before any response uses the same keep-or-delete rule as read
                // errors.
                if(progress<91 || !resume)
                Log.e("LWP-DDD","delete file:" + file.delete()+":"+e.getMessage());
            }
        });
    }

    public interface DownloadListener {

        /**
         * Failed to download
         * @param error message
         */
        void onFailure(int progress, String error);

        /**
         * Downloading
         * @param fraction share of the body received, 0 to 1
         * @param percent the same as a whole percentage
         */
        void onProgress(double fraction, int percent);

        /**
         * Download completed
         * @param pos Current position
         * @param total Total bytes
         */
        void onComplete(long pos, long total);
    }
}
