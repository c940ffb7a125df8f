// Stand-in for the Unity engine's UnityPlayer, the host that loads this plug-in. Unity is not
// rebuilt here: this class only writes each message it is sent to the log.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    private static final String TAG = "UnityPlayerStandIn";

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i(TAG, gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
