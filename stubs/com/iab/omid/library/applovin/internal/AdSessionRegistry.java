package com.iab.omid.library.applovin.internal;

import com.iab.omid.library.applovin.adsession.AdSession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the measurement SDK's registry of ad sessions. The SDK adds a session when it
 * starts and removes it when it ends; here the callers (tests) do that with add and remove.
 */
public class AdSessionRegistry {
    private static final AdSessionRegistry INSTANCE = new AdSessionRegistry();
    private final ArrayList<AdSession> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    public Collection<AdSession> getAdSessions() {
        return new ArrayList<>(sessions);
    }

    public void add(AdSession session) {
        sessions.add(session);
    }

    public void remove(AdSession session) {
        sessions.remove(session);
    }
}
