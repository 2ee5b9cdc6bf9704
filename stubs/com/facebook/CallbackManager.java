/**
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The sign-in and share stand-ins
 * answer at once on the main looper, so no activity result is theirs.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
