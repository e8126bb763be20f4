/*
 * Opens a connection to the given URL off the UI thread with six-second connect and read timeouts,
 * and counts a response code below 400 as success. On failure, onPostExecute shows a network error
 * toast. Any exception, including a malformed URL or a timeout, counts as failure.
 */
package net.lorronix.android.irplus.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irpluslan.R;

/**
 * Sends an HTTP_GET command: requests the URL and shows an error when that fails. params: String
 * URL, Context.
 */
public class IrCommandTask extends AsyncTask<Object, Void, Boolean> {
    private Context context;

    @Override
    protected Boolean doInBackground(Object... params) {
        // Kept in a field so onPostExecute, running on the UI thread, can build the toast with it.
        context = (Context) params[1];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            // getResponseCode sends the request and waits for the status; the body is never read.
            boolean ok = connection.getResponseCode() < 400;
            connection.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            ViewUtils.showToast(context, context.getResources().getString(R.string.error_network_operation));
        }
    }
}
