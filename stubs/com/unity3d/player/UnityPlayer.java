// Stand-in for Unity's UnityPlayer, which no registry serves: only what the plugins call. It is
// compiled for the build, the tests and the start, and left out of the plugin jar.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /** The activity that Unity runs in; UnityPlayerActivity sets it when created. */
    public static Activity currentActivity;

    /** Unity hands the message to the named GameObject's method; here it is logged under the tag Unity. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
