/*
 * Checks getAndroidBundleId two ways: once built, it returns the package name of
 * UnityPlayer.currentActivity, and it returns an empty string when that field is null.
 */
package com.alderix.androidbundleid;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void bundleIdIsThePackageOfUnitysCurrentActivity()
    {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("com.alderix.permissionplugin", MainActivity.getAndroidBundleId());
    }

    @Test
    public void bundleIdIsEmptyWithNoCurrentActivity()
    {
        // No activity is built here, and the field is set to null explicitly, so the result does
        // not depend on what an earlier test left in it.
        UnityPlayer.currentActivity = null;

        assertEquals("", MainActivity.getAndroidBundleId());
    }
}
