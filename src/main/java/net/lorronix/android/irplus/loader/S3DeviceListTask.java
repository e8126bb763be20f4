/*
 * Lists the objects under the user's folder in an S3 bucket on a background thread. It groups them
 * into a map from category name to device names and passes that map to
 * AddDeviceActivity.onLibraryLoaded. Keys are read as folder/category/ or
 * folder/category/device.irplus. The TreeMap keeps categories sorted by name, and on any failure
 * the activity receives null instead of a map.
 */
package net.lorronix.android.irplus.loader;

import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.lorronix.android.irplus.AddDeviceActivity;
import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.crypto.AesDecryptor;
import net.lorronix.android.irplus.util.UserFolderHelper;

public class S3DeviceListTask extends AsyncTask<AddDeviceActivity, String, Void> {
    @Override
    protected Void doInBackground(AddDeviceActivity... params) {
        AddDeviceActivity addDeviceActivity = params[0];
        Map<String, List<String>> library = new TreeMap<>();
        try {
            BasicAWSCredentials credentials = new BasicAWSCredentials(
                    AesDecryptor.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), AppFlavor.encryptedAccessKey),
                    AesDecryptor.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), AppFlavor.encryptedSecretKey));
            AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, Region.getRegion(Regions.EU_CENTRAL_1));
            String folderName = UserFolderHelper.getFolderName(addDeviceActivity);
            // S3Objects.withPrefix pages through all matching keys lazily, so the loop may issue
            // several list requests.
            for (S3ObjectSummary objectSummary : S3Objects.withPrefix(amazonS3Client, AppFlavor.bucketName, folderName)) {
                // A key that is neither the folder marker nor a .irplus file counts as a category,
                // and its second path segment gets an empty list if not present yet; for example
                // "f/tv/" adds "tv".
                if (!objectSummary.getKey().equals(folderName + "/") && !objectSummary.getKey().endsWith(".irplus")) {
                    if (library.get(objectSummary.getKey().split("/")[1]) == null) {
                        library.put(objectSummary.getKey().split("/")[1], new ArrayList<String>());
                    }
                }
                if (objectSummary.getKey().endsWith(".irplus")) {
                    // "f/tv/sony.irplus" appends "sony" to the "tv" list; this needs the category
                    // key to have been listed first, otherwise get returns null and the resulting
                    // exception turns the whole library into null.
                    library.get(objectSummary.getKey().split("/")[1]).add(objectSummary.getKey().split("/")[2].replace(".irplus", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            library = null;
        }
        // This runs after the catch on the background thread, so the activity is notified on both
        // success and failure.
        addDeviceActivity.onLibraryLoaded(library);
        return null;
    }
}
