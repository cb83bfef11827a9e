/*
 * Downloads a URL with HTTP GET into a given local file. download opens a response stream through
 * openStream, copies it with writeStreamToFile and closes the stream; it returns the file on
 * success, and on a failed copy it deletes the partial file and returns null.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public FileDownloader() {
    }

    public File download(Context context, String url, File localFile) {
        Insta360Log.i("FileDownloader", "download file url:" + url + " local path:" + localFile.getAbsolutePath());
        InputStream inputStream = null;
        File result = localFile;

        try {
            inputStream = this.openStream(url);
            // When openStream returned null, the read in writeStreamToFile throws, which is caught
            // there and reported as false, so a failed response also ends here.
            if (!this.writeStreamToFile(localFile, inputStream)) {
                if (localFile.exists()) {
                    localFile.delete();
                }

                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Exceptions thrown outside the copy are only printed, and the file is still returned.
        return result;
    }

    /**
     * Returns the response stream only for a 2xx status; any other status or any exception gives
     * null.
     */
    private InputStream openStream(String url) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;

        try {
            // The URL is passed through ARURLConverter before the connection is opened.
            String encodeUrl = ARURLConverter.getURLEncoderString(url);
            Insta360Log.i("FileDownloader", "URLEncoder:" + encodeUrl);
            URL url1 = new URL(encodeUrl);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            int nCode = conn.getResponseCode();
            if (nCode >= 200 && nCode < 300) {
                inputStream = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    private boolean writeStreamToFile(File targetFile, InputStream inputStream) {
        boolean result = false;
        FileOutputStream fos = null;

        try {
            // Opening the output stream truncates any existing file.
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[10240];

            int len;
            // Loops until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.flush();
            // result becomes true only after the full copy and the flush succeed.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }
}
