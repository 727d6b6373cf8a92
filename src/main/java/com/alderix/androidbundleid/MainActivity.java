/*
 * Reads the running app's package name through the package manager of Unity's current activity,
 * then logs and returns it; any failure is printed and yields an empty string.
 */
package com.alderix.androidbundleid;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
    public static String getAndroidBundleId()
    {
        // Stays empty if the lookup throws, so callers get "" rather than null.
        String packageName = "";

        try
        {
            PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            packageName = info.packageName;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.d("Appirater", "PackageName: " + packageName);

        return packageName;
    }
}
