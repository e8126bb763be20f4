package net.lorronix.android.irplus.loader;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the HTTP IR encoder's URL once per frame. params: URL, Integer frame count. The result
 * is the last response code, or -1 when the request failed.
 */
public class HttpRequestTask extends AsyncTask<Object, Void, Integer> {
    @Override
    protected Integer doInBackground(Object... params) {
        URL url = (URL) params[0];
        int frames = Math.max(1, (Integer) params[1]);
        int responseCode = -1;
        try {
            for (int i = 0; i < frames; i++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                responseCode = connection.getResponseCode();
                InputStream stream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (stream != null) {
                    stream.close();
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
        return responseCode;
    }
}
