// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
// rebuilt here: the player is a plain ViewGroup the activity shows, and UnitySendMessage records
// each message the game script would receive, oldest first.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each entry is {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }
}
