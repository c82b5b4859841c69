/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * The letters between accounts as the stand-in holds them: each letter once, with its sender and
 * recipient, whether the recipient has read it and whether either side has deleted it from their
 * box; and per user the senders whose letters they refuse. Seed letters come from seed.json
 * ("letters": from, to, title, content, daysAgo, read).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Letters {

    /** One letter. Also the seed file's format (daysAgo: sent that many days before the start). */
    public static class Letter {
        public int id;
        public int from;
        public int to;
        public String title = "";
        public String content = "";
        /** The letter this one replies to, 0 = a new letter. */
        public int pid;
        /** When it was sent (ms). */
        public long time;
        public int daysAgo;
        public boolean read;
        public boolean deletedByRecipient;
        public boolean deletedBySender;
    }

    public final List<Letter> letters = new ArrayList<>();
    /** uid -> the senders whose letters that user refuses. */
    final Map<Integer, Set<Integer>> refused = new HashMap<>();

    void load(List<Letter> seed) {
        long now = System.currentTimeMillis();
        for (Letter l : seed) {
            add(l, now - l.daysAgo * 24L * 60 * 60 * 1000);
        }
    }

    /** Stores the letter sent at the given time and gives it the next id. */
    public Letter add(Letter l, long time) {
        int max = 0;
        for (Letter other : letters) {
            max = Math.max(max, other.id);
        }
        l.id = max + 1;
        l.time = time;
        letters.add(l);
        return l;
    }

    Letter find(int id) {
        for (Letter l : letters) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    public boolean refuses(int uid, int sender) {
        Set<Integer> set = refused.get(uid);
        return set != null && set.contains(sender);
    }

    void setRefused(int uid, int sender, boolean refuse) {
        Set<Integer> set = refused.computeIfAbsent(uid, k -> new HashSet<>());
        if (refuse) {
            set.add(sender);
        } else {
            set.remove(sender);
        }
    }

    /** The letters in a user's inbox or outbox, newest first. */
    List<Letter> box(int uid, boolean inbox) {
        List<Letter> result = new ArrayList<>();
        for (Letter l : letters) {
            if (inbox ? l.to == uid && !l.deletedByRecipient : l.from == uid && !l.deletedBySender) {
                result.add(l);
            }
        }
        result.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        return result;
    }
}
