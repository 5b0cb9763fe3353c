package com.iab.omid.library.applovin.b;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the measurement SDK's registry of ad sessions (a(): the instance, b(): its
 * sessions). The SDK adds a session when it starts and removes it when it ends; here the callers
 * (tests) do that with a(session) and c(session).
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final ArrayList<com.iab.omid.library.applovin.adsession.a_2> sessions = new ArrayList<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public Collection<com.iab.omid.library.applovin.adsession.a_2> b() {
        return new ArrayList<>(sessions);
    }

    public void a(com.iab.omid.library.applovin.adsession.a_2 session) {
        sessions.add(session);
    }

    public void c(com.iab.omid.library.applovin.adsession.a_2 session) {
        sessions.remove(session);
    }
}
