// Stand-in for Unity's engine interface: the engine calls these when the player unloads or quits.
// A Unity export brings the real one; the plug-in's jar leaves this out.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
