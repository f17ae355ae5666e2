package edu.norrovo.bsm.common.comm;

/**
 * interface used signal that client has gotten a login response
 * from server and that it needs to deal with it.
 *
 */
public interface LoginStatusObserver {

    /**
     * Called with the outcome of a login response from the server.
     */
    public void updateLoginStatus(boolean isLoggedIn);
}
