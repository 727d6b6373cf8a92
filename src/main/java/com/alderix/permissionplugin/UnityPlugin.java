package com.alderix.permissionplugin;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Static entry points for Unity. All the work uses UnityPlayer.currentActivity.
 */
public class UnityPlugin extends UnityPlayerActivity
{
    static void shouldBeOkayToStartTheApplicationNow()
    {
        System.out.println("shouldBeOkayToStartTheApplicationNow");
        // The object and method names must match a GameObject and method in the Unity scene. The
        // argument is empty.
        UnityPlayer.UnitySendMessage("PermissionCheckManager", "ShouldBeOkayToStartTheApplicationNow", "");
    }


    /**
     * Invisible worker fragment. From API 26 on, FragmentTransaction.add takes only a public static
     * Fragment class.
     */
    public static class WorkerFragment extends Fragment
    {
        FragmentManager fragmentManager;
        List<String> neededPermissions;

        @Override
        public void onStart()
        {
            super.onStart();
            // 9613 is a magic number, it has no meaning other than signalling back to this fragment
            requestPermissions(neededPermissions.toArray(new String[0]), 9613);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            // Results for any other request code are ignored.
            if (requestCode != 9613)
                return;

            // Remove ourselves (the worker fragment)
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();

            // The user has answered the request, whatever the result
            shouldBeOkayToStartTheApplicationNow();
        }
    }

    /**
     * Sends the start message once on every path except when the query throws.
     */
    public static void grantMeAllDangerousPermissions()
    {
        System.out.println("grantMeAllDangerousPermissions");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // If Android version < 6, our work is done!
            shouldBeOkayToStartTheApplicationNow();
        }
        else
        {
            try
            {
                // Query for permissions
                PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
                // A manifest without permissions gives null. The empty array leads to the "all
                // granted" branch.
                if (packageInfo.requestedPermissions == null)
                {
                    packageInfo.requestedPermissions = new String[0];
                }

                List<String> permissionsToRequest = new LinkedList<String>();
                for (String permission : packageInfo.requestedPermissions)
                {
                    // Search for permission in manifest
                    PermissionInfo pi;
                    try
                    {
                        pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    }
                    catch (PackageManager.NameNotFoundException ex)
                    {
                        // The device does not define it, so there is nothing to ask for
                        continue;
                    }

                    // Check if permission is dangerous (base level == 1, flags aside), and needed (not yet granted)
                    if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS && UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissionsToRequest.add(permission);
                    }
                }

                // If permissions are not yet granted, request them
                if (permissionsToRequest.isEmpty())
                {
                    // All needed permissions have been granted, allow the game to start
                    shouldBeOkayToStartTheApplicationNow();
                }
                else
                {
                    // The worker is attached to whichever activity Unity reports as current at
                    // call time.
                    final FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();

                    // Create invisible worker fragment within unity activity
                    final WorkerFragment workerFragment = new WorkerFragment();
                    workerFragment.fragmentManager = fragmentManager;
                    workerFragment.neededPermissions = permissionsToRequest;

                    // Attach the worker fragment, let the OS handle everything
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Container id 0 adds the fragment without a view.
                    fragmentTransaction.add(0, workerFragment);
                    fragmentTransaction.commit();
                }
            }
            catch (Exception ex)
            {
                // Only logged, so Unity receives no message on this path.
                Log.w("MyApplicationTag", String.format("Unable to query for permission: %s", ex.getMessage()));
            }
        }
    }
}
