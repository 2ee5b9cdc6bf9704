/** Stand-in for the Facebook SDK's com.facebook.Profile: the signed-in user's profile. */
package com.facebook;

public class Profile {

    private static Profile currentProfile;

    /** Null until a sign-in succeeds, and again after logOut. */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
