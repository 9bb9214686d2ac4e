// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the answer of
// GamesSignInClient's isAuthenticated() and signIn().
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
