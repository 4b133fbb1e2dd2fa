// Stand-in for the app's backend: what the moment feeds keep beside the moments themselves (likes,
// comments, taken-down moments, the administrators who may take moments down). Store.feed.
// Every method is synchronized: the server thread and a test's thread share one store.
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.CommentInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MomentFeedStore {
    /**
     * Per moment_id: liker user_id to the time of the like, oldest first.
     */
    private final Map<String, LinkedHashMap<String, Long>> likes = new LinkedHashMap<>();
    /**
     * Every comment, oldest first.
     */
    private final List<CommentInfo> comments = new ArrayList<>();
    private final Set<String> takenDown = new HashSet<>();
    private final Set<String> admins = new HashSet<>();
    private long lastCommentId = 700000;
    private long lastTime;

    /**
     * Now in milliseconds, never the same twice, so it can serve as a paging cursor.
     */
    synchronized long uniqueNow() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /**
     * Whether the like state changed.
     */
    synchronized boolean setLiked(String momentId, String userId, boolean liked) {
        LinkedHashMap<String, Long> users = likes.computeIfAbsent(momentId, k -> new LinkedHashMap<>());
        if (liked == users.containsKey(userId)) {
            return false;
        }
        if (liked) {
            users.put(userId, uniqueNow());
        } else {
            users.remove(userId);
        }
        return true;
    }

    /**
     * The moment's likers with the times of their likes, oldest first.
     */
    public synchronized Map<String, Long> likes(String momentId) {
        return new LinkedHashMap<>(likes.getOrDefault(momentId, new LinkedHashMap<>()));
    }

    synchronized CommentInfo addComment(CommentInfo comment) {
        comment.comment_id = String.valueOf(++lastCommentId);
        comment.create_time = comment.target_time = uniqueNow();
        comments.add(comment);
        return comment;
    }

    /**
     * The moment's comments, oldest first.
     */
    public synchronized List<CommentInfo> comments(String momentId) {
        List<CommentInfo> list = new ArrayList<>();
        for (CommentInfo comment : comments) {
            if (comment.moment_id.equals(momentId)) {
                list.add(comment);
            }
        }
        return list;
    }

    public synchronized CommentInfo comment(String commentId) {
        for (CommentInfo comment : comments) {
            if (comment.comment_id.equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    synchronized void removeComment(CommentInfo comment) {
        comments.remove(comment);
    }

    /**
     * Drops what the feeds keep for a moment that is gone.
     */
    synchronized void forget(String momentId) {
        likes.remove(momentId);
        comments.removeIf(comment -> comment.moment_id.equals(momentId));
        takenDown.remove(momentId);
    }

    synchronized void takeDown(String momentId) {
        takenDown.add(momentId);
    }

    public synchronized boolean isTakenDown(String momentId) {
        return takenDown.contains(momentId);
    }

    /**
     * For tests: makes userId an administrator, who may take down or delete anyone's moment.
     */
    public synchronized void setAdmin(String userId) {
        admins.add(userId);
    }

    synchronized boolean isAdmin(String userId) {
        return admins.contains(userId);
    }
}
