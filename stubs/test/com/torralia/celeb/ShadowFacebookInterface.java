// Stand-in for the game's native library (FacebookInterface's native methods), kept with
// AppActivity's in ShadowAppActivity.calls.
package com.torralia.celeb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookInterface.class)
public class ShadowFacebookInterface {
    @Implementation
    protected static void nativeSetAppFriends(String dataArray) {
        ShadowAppActivity.game("nativeSetAppFriends", dataArray);
    }

    @Implementation
    protected static void nativeSetInvitableFriends(String dataArray) {
        ShadowAppActivity.game("nativeSetInvitableFriends", dataArray);
    }
}
