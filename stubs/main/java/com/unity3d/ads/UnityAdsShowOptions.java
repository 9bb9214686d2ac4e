// Stand-in for the Unity Ads SDK (lives in stubs/, not the real SDK): show options, carries nothing here.
package com.unity3d.ads;

/**
 * Empty here; the SDK's show options can carry settings such as an object id.
 */
public class UnityAdsShowOptions {
}
