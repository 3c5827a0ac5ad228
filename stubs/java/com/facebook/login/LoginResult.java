// Stand-in for the Facebook SDK (a sign-in service that can't be had here): a successful sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "{LoginResult accessToken:" + accessToken + " granted:" + grantedPermissions + "}";
    }
}
