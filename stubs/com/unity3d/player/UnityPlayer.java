// Stand-in for the Unity engine's UnityPlayer, which the game brings at run time. It holds only
// the member that the plug-in reads: the activity that runs the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
