/*
 * Downloads a remote-control definition from a URL on a background thread and turns it into a
 * Device. The whole text is read first to detect the format. A line containing <irplus> sends a
 * fresh download to DeviceStore's parser, and a line containing begin remote sends the lines to
 * WinLircParser.parseLines. The result, or null, reaches the optional callback from the finally
 * block and is also returned.
 */
package net.lorronix.android.irplus.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.util.LabelUtils;

public class UrlDeviceLoader extends AsyncTask<Object, String, Device> {
    @Override
    protected Device doInBackground(Object... params) {
        Device device = null;
        Context context = null;
        DeviceCallback deviceCallback = null;
        try {
            context = (Context) params[0];
            if (params[1] instanceof DeviceCallback) {
                deviceCallback = (DeviceCallback) params[1];
            }
            URL irplusLibraryUrl = new URL((String) params[2]);
            URLConnection urlConnection = irplusLibraryUrl.openConnection();
            // Both timeouts are 6000 ms, so a stalled server fails after six seconds per phase
            // instead of blocking the task.
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(6000);
            BufferedReader is = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            List<String> lines = LabelUtils.readLines(is);
            boolean isIrplus = false;
            boolean isWinlirc = false;
            for (String line : lines) {
                if (line.contains("<irplus>")) {
                    isIrplus = true;
                }
                if (line.contains("begin remote")) {
                    isWinlirc = true;
                }
            }
            if (isIrplus) {
                DeviceStore deviceStore = new DeviceStore(context);
                // readLines already consumed the first stream, so the XML is fetched again over a
                // new connection for the parser.
                URLConnection xmlConnection = irplusLibraryUrl.openConnection();
                xmlConnection.setConnectTimeout(6000);
                xmlConnection.setReadTimeout(6000);
                device = deviceStore.parseDevice(xmlConnection.getInputStream());
            }
            // When both markers appear, the WinLirc result replaces the irplus one because it is
            // checked second.
            if (isWinlirc) {
                device = WinLircParser.parseLines(lines, "urlDevice");
            }
        } catch (Exception e) {
        } finally {
            // Because this is in finally, the callback fires even when a step threw, and then it
            // gets null or whatever device was set before the failure.
            if (deviceCallback != null) {
                deviceCallback.onDeviceLoaded(device);
            }
        }
        return device;
    }
}
