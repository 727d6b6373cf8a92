/*
 * Checks that MainActivity, when run through its lifecycle, asks for READ_PHONE_STATE alone with
 * request code 13. It also checks that it asks nothing when the package manager says a rationale
 * should be shown. Robolectric records a permission request as an activity started for result,
 * with the names in EXTRA_REQUEST_PERMISSIONS_NAMES.
 */
package com.alderix.permissionplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void asksForReadPhoneStateWithRequestCode13()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(13, request.requestCode);
        assertArrayEquals(new String[]{ Manifest.permission.READ_PHONE_STATE },
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test
    public void asksNothingWhenARationaleIsDue()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The flag is set on the shadow package manager before setup(), because setup() runs the
        // lifecycle in which the activity decides whether to ask.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        controller.setup();

        // Null means no request was started at all.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
