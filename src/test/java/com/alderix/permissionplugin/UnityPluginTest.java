/*
 * Tests UnityPlugin.grantMeAllDangerousPermissions against a fresh Robolectric-built UnityPlugin
 * activity. The tests cover which permissions it asks for and that request code 9613 is used. They
 * check that the fragment it adds handles only that code and then removes itself. They also check
 * that Unity is told exactly once, whether the permission is granted, denied, already held or not
 * defined on the device. Messages to Unity are counted through the Unity log tag that the
 * UnityPlayer stub writes. Each test defines the permission as needed, calls the entry and idles
 * the main looper before asserting.
 */
package com.alderix.permissionplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest
{
    private UnityPlugin activity;

    @Before
    public void startUnity()
    {
        // A new activity for every test, so fragments, started requests and logs do not carry over
        // between tests.
        activity = Robolectric.buildActivity(UnityPlugin.class).setup().get();
    }

    /** The device's part: READ_PHONE_STATE is a dangerous permission. */
    private void defineReadPhoneState()
    {
        defineReadPhoneState(PermissionInfo.PROTECTION_DANGEROUS);
    }

    private void defineReadPhoneState(int protectionLevel)
    {
        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.READ_PHONE_STATE;
        info.protectionLevel = protectionLevel;
        // Adding the PermissionInfo is what makes the device define the permission; without it,
        // the plugin treats READ_PHONE_STATE as unknown.
        shadowOf(activity.getPackageManager()).addPermissionInfo(info);
    }

    private int messagesToUnity()
    {
        // Each UnitySendMessage call logs one entry under this tag, so the count of entries is the
        // number of messages sent to Unity.
        return ShadowLog.getLogsForTag("Unity").size();
    }

    @Test
    public void asksForDangerousPermissionsThenTellsUnityOnce()
    {
        defineReadPhoneState();
        UnityPlugin.grantMeAllDangerousPermissions();
        shadowOf(Looper.getMainLooper()).idle();

        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9613, request.requestCode);
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{ Manifest.permission.READ_PHONE_STATE }, asked);
        // Nothing may reach Unity while the request is still unanswered.
        assertEquals(0, messagesToUnity());

        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{ PackageManager.PERMISSION_DENIED });
        // Even a denial ends the flow, so after this call Unity must get exactly one message, with
        // an empty string as its argument.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();

        // The worker fragment removes itself once it has handled its result.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        assertEquals("PermissionCheckManager.ShouldBeOkayToStartTheApplicationNow(\"\")",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals(1, messagesToUnity());
    }

    @Test
    public void asksForDangerousPermissionsThatCarryFlags()
    {
        // The level is PROTECTION_DANGEROUS with an extra flag bit, so a plain equality test with
        // PROTECTION_DANGEROUS would fail; the plugin must still ask.
        defineReadPhoneState(PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT);
        UnityPlugin.grantMeAllDangerousPermissions();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9613, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void tellsUnityAtOnceWhenAllIsGranted()
    {
        defineReadPhoneState();
        // With the permission already held, no dialog is expected and Unity is told at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        UnityPlugin.grantMeAllDangerousPermissions();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, messagesToUnity());
    }

    @Test
    public void ignoresResultsForOtherRequestCodes()
    {
        defineReadPhoneState();
        UnityPlugin.grantMeAllDangerousPermissions();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment that the plugin added to handle the answer.
        Fragment worker = activity.getFragmentManager().getFragments().get(0);

        // 13 is not 9613, so the fragment must neither remove itself nor tell Unity.
        worker.onRequestPermissionsResult(13, new String[0], new int[0]);

        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertEquals(0, messagesToUnity());
    }

    @Test
    public void permissionTheDeviceDoesNotDefineIsSkippedAndUnityIsTold()
    {
        // READ_PHONE_STATE is never defined here, so nothing is asked, yet Unity still gets its
        // one message.
        UnityPlugin.grantMeAllDangerousPermissions();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, messagesToUnity());
    }
}
