/*
 * Adapts a UserManager session to ConnectionManager's listener interface. It forwards every
 * connection state change, unchanged, to the session so the session can decide whether to retry
 * login.
 */
package com.calnotix.astraea.common;

import com.teldalin.astraealib.util.ConnectionManager;

final class SessionStateListener implements ConnectionManager.Listener {

    private final UserManager.Session session;

    private SessionStateListener(UserManager.Session session) {
        this.session = session;
    }

    public static ConnectionManager.Listener wrap(UserManager.Session session) {
        return new SessionStateListener(session);
    }

    @Override
    public void onStateChanged(int state) {
        session.onStateChanged(state);
    }

}
