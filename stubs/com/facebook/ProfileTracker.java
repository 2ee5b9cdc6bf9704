/** Stand-in for the Facebook SDK's com.facebook.ProfileTracker: the stand-in never changes a tracked profile. */
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
