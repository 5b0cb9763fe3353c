package com.iab.omid.library.applovin.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b_2 {

    protected final HashSet<String> a;
    protected final JSONObject b;
    protected final long c;

    public a_2(b_2.b_3 host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host);
        // The ids are copied, so later changes to the caller's set do not change which sessions
        // this task targets.
        this.a = new HashSet<>(sessionIds);
        this.b = response;
        this.c = timestamp;
    }
}
