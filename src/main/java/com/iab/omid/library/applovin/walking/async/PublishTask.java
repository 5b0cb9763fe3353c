/*
 * Holds the inputs that both publish tasks share, fixed at construction: the target ad session
 * ids, the state JSON and its timestamp.
 */
package com.iab.omid.library.applovin.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class PublishTask extends StateTask {

    protected final HashSet<String> sessionIds;
    protected final JSONObject state;
    protected final long timestamp;

    public PublishTask(StateTask.StateProvider host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host);
        // A copy, so later changes to the caller's set don't change which sessions this task
        // publishes to.
        this.sessionIds = new HashSet<>(sessionIds);
        this.state = response;
        this.timestamp = timestamp;
    }
}
