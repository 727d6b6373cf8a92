// Stand-in for Unity's UnityPlayerActivity, which no registry serves: an Activity that makes
// itself UnityPlayer.currentActivity. Compiled for the build and the tests, left out of the jar.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
