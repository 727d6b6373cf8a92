/*
 * Runs this class's single JUnit test from main and prints each failure's trace, exiting with 0 if
 * every test passed and 1 otherwise. The test plays Unity's part under Robolectric in a fixed
 * order. It builds the UnityPlugin activity and registers READ_PHONE_STATE as dangerous before
 * calling the static entries. It then answers the permission request that the plugin started, and
 * finally launches the permissionplugin MainActivity. The main looper is idled after the entry
 * call and after the answer, so posted work has run before anything is read.
 */
package com.alderix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.alderix.permissionplugin.UnityPlugin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Unity can't run here, so this does Unity's part on Robolectric and prints what comes
 * back. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart
{
    public static void main(String[] args)
    {
        Result result = new JUnitCore().run(UnityStart.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit code lets a shell or build step tell a passing run from a failing one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playTheGame()
    {
        // The plugin's logs (Appirater, MyApplicationTag, Unity) go to the console.
        ShadowLog.stream = System.out;

        // Unity starts its activity; the device defines READ_PHONE_STATE as dangerous.
        Activity unity = Robolectric.buildActivity(UnityPlugin.class).setup().get();
        // The permission must be defined before grantMeAllDangerousPermissions is called, because
        // the plugin skips a permission the device does not define and asks for nothing.
        PermissionInfo readPhoneState = new PermissionInfo();
        readPhoneState.name = Manifest.permission.READ_PHONE_STATE;
        readPhoneState.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(unity.getPackageManager()).addPermissionInfo(readPhoneState);

        // Unity's C# calls the static entries.
        System.out.println("Bundle id: " + com.alderix.androidbundleid.MainActivity.getAndroidBundleId());
        UnityPlugin.grantMeAllDangerousPermissions();
        // The request is only recorded once queued main-thread work has run, so without this idle
        // getNextStartedActivityForResult would find nothing.
        shadowOf(Looper.getMainLooper()).idle();

        // The permission dialog: the user allows what was asked for.
        IntentForResult dialog = shadowOf(unity).getNextStartedActivityForResult();
        String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("Permissions asked for (request code " + dialog.requestCode + "): " + Arrays.toString(asked));
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every asked
        // permission is reported as allowed.
        int[] granted = new int[asked.length];
        // The shadow application is granted the permissions too, so later permission checks agree
        // with the answer.
        shadowOf(unity.getApplication()).grantPermissions(asked);
        // The original request intent is passed back so Robolectric can match the answer to the
        // request code that started it.
        shadowOf(unity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        // Lets the result handling and the message to Unity run before the next activity starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Android launches the standalone activity, which prints its own lines.
        Robolectric.buildActivity(com.alderix.permissionplugin.MainActivity.class).setup();
    }
}
