/*
 * Downloads one stored device file from an Amazon S3 bucket on a background thread and parses it
 * into a Device. The object key is built from the per-user folder name and the library item name
 * plus a .irplus suffix. The parsed device, or null on failure, goes to the optional callback and
 * is also returned.
 */
package net.lorronix.android.irplus.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.crypto.AesDecryptor;
import net.lorronix.android.irplus.util.UserFolderHelper;

public class S3DeviceDownloadTask extends AsyncTask<Object, String, Device> {

    @Override
    protected Device doInBackground(Object... params) {
        Device device = null;
        DeviceCallback deviceCallback = null;
        try {
            Context context = (Context) params[0];
            String folderName = UserFolderHelper.getFolderName(context);
            // The callback slot is optional: anything that is not a DeviceCallback, null included,
            // leaves it unset, and the result is still returned.
            if (params[1] instanceof DeviceCallback) {
                deviceCallback = (DeviceCallback) params[1];
            }
            String libraryItem = (String) params[2];

            BasicAWSCredentials credentials = new BasicAWSCredentials(
                    AesDecryptor.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), AppFlavor.encryptedAccessKey),
                    AesDecryptor.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), AppFlavor.encryptedSecretKey));
            AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, Region.getRegion(Regions.EU_CENTRAL_1));
            // For example, folder "f" and item "tv" give the key "f/tv.irplus".
            S3Object object = amazonS3Client.getObject(AppFlavor.bucketName, folderName + "/" + libraryItem + ".irplus");
            DeviceStore deviceStore = new DeviceStore(context);
            device = deviceStore.parseDevice(object.getObjectContent());
            if (deviceCallback != null) {
                // The callback runs here on the background thread, not on the UI thread.
                deviceCallback.onDeviceLoaded(device);
            }
        } catch (Exception e) {
            // Any exception, whether from a bad cast of params, the network or parsing, leads
            // here, and the callback then receives null.
            if (deviceCallback != null) {
                deviceCallback.onDeviceLoaded(null);
            }
        }
        return device;
    }
}
