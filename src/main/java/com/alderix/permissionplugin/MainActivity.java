package com.alderix.permissionplugin;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Standalone activity that checks READ_PHONE_STATE when created and asks for it unless a rationale
 * is due.
 */
public class MainActivity  extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String myPermission = Manifest.permission.READ_PHONE_STATE;

        // The result is only printed. The branch below runs whether or not the permission is
        // already held.
        boolean permissionCheck = checkPermissionState(myPermission);

        System.out.println("permissionCheck = " + permissionCheck);

        // This is true only after an earlier denial without "don't ask again". In that branch no
        // request is made.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, myPermission))
        {
            System.out.println("We should show explenation now");
            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
        }
        else
        {
            System.out.println("Requesting permission");
            // 13 is the request code that comes back with this request's result.
            android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{ myPermission }, 13);
        }
    }

    boolean checkPermissionState(String permission)
    {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    void shouldBeOkayToStartTheApplicationNow()
    {
    }

    // Request all dangerous permissions from the manifest that are not yet granted
    private void grantMeAllDangerousPermissions() {
        // Below API 23, permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // If Android version < 6, our work is done!
            shouldBeOkayToStartTheApplicationNow();
        }
        else {
            try {

                // Query for permissions
                PackageManager pm = this.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
                // An app that declares no permissions gets null here. The empty array makes the
                // loop run zero times and reach the "all granted" branch.
                if (packageInfo.requestedPermissions == null)
                    packageInfo.requestedPermissions = new String[0];

                List<String> permissionsToRequest = new LinkedList<String>();
                for (String permission : packageInfo.requestedPermissions) {
                    // Search for permission in manifest
                    PermissionInfo pi;
                    try {
                        pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    }
                    catch (PackageManager.NameNotFoundException ex) {
                        // The device does not define it, so there is nothing to ask for
                        continue;
                    }

                    // Check if permission is dangerous (base level == 1, flags aside), and needed (not yet granted)
                    if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS && this.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permission);
                    }
                }

                // If permissions are not yet granted, request them
                if (permissionsToRequest.isEmpty()) {
                    // All needed permissions have been granted, allow the game to start
                    shouldBeOkayToStartTheApplicationNow();
                }
                else {

                    // These are final so the anonymous fragment can capture them.
                    final FragmentManager fragmentManager = getFragmentManager();
                    final List<String> neededPermissions = permissionsToRequest;

                    // Create invisible worker fragment within this activity
                    final Fragment workerFragment = new Fragment()
                    {
                        // The request is sent from onStart, so it goes out only once the commit
                        // below has attached and started the fragment. The result comes back to
                        // this fragment.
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
                            // Results for any other request code are ignored here.
                            if(requestCode != 9613)
                                return;

                            // Remove ourselves (the worker fragment)
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // The fragment removes itself after one answer, so it asks only once.
                            fragmentTransaction.remove(this);
                            fragmentTransaction.commit();

                            // The user has answered the request, whatever the result
                            shouldBeOkayToStartTheApplicationNow();
                        }
                    };

                    // Attach the worker fragment, let the OS handle everything
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Container id 0 adds the fragment without a view, which keeps it invisible.
                    fragmentTransaction.add(0, workerFragment);
                    fragmentTransaction.commit();
                }
            }
            catch(Exception ex)
            {
                // Any failure is only logged, and no start callback follows.
                Log.w("MyApplicationTag", String.format("Unable to query for permission: %s", ex.getMessage()));
            }

        }
    }
}
