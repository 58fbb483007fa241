/*
 * Gives the installed app's version name from the package manager, and formats a version for
 * display by prefixing "Ver. ".
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.ralrerio.app.SharedApplication;

/**
 * The app's version as the settings screens show it.
 */
public class UserAgentHelper {
    public static String getVersion() {
        Context context = SharedApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the package cannot be found.
            return "";
        }
    }

    public static String formatVersion(String version) {
        return "Ver. " + version;
    }
}
