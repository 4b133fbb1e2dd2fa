// Stand-in for the app's backend: the published moments (Store.moments), newest first, as the
// app's MomentInfo; the feeds read them from here.
// Every method is synchronized: the server thread and a test's thread share one store.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.ArrayList;
import java.util.List;

public final class MomentStore {
    private final List<MomentInfo> moments = new ArrayList<>();
    private long lastMomentId = 500000;

    /**
     * Stores moment as author's newest, with a new moment_id and the time now; the author's
     * moment count goes up by one.
     */
    public synchronized MomentInfo add(Store.User author, MomentInfo moment) {
        moment.moment_id = String.valueOf(++lastMomentId);
        moment.user_id = author.user_id;
        moment.create_time = moment.target_time = System.currentTimeMillis();
        moments.add(0, moment);
        author.moments++;
        return moment;
    }

    /**
     * Every moment, newest first (a copy of the list; the moments themselves are the stored ones).
     */
    public synchronized List<MomentInfo> all() {
        return new ArrayList<>(moments);
    }

    /**
     * Removes moment, and counts it off its author's moments.
     */
    synchronized void remove(Store.User author, MomentInfo moment) {
        if (moments.remove(moment) && author != null) {
            author.moments--;
        }
    }

    public synchronized MomentInfo moment(String momentId) {
        for (MomentInfo moment : moments) {
            if (moment.moment_id.equals(momentId)) {
                return moment;
            }
        }
        return null;
    }
}
