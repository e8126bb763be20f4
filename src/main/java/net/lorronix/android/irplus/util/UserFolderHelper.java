package net.lorronix.android.irplus.util;

import android.content.Context;

public class UserFolderHelper {
    /**
     * The cloud library folder of this app: its package name.
     */
    public static String getFolderName(Context context) {
        return context.getPackageName();
    }
}
