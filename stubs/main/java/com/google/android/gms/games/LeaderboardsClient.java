// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): keeps the local
// player's best score per leaderboard next to the other players' scores a test gives (in
// PlayGames) and answers them ranked by score, rank 1 the highest, in pages. The friends collection
// holds only the local player and the friends list; any other collection holds everyone. The time
// span is ignored: all scores are current.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }

    LeaderboardsClient() {}

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(PlayGames.ACTION_LEADERBOARDS));
    }

    /** Keeps the local player's best (highest) score. */
    public void submitScore(String leaderboardId, long score) {
        Map<String, Long> board = PlayGames.board(leaderboardId);
        Long best = board.get(PlayGames.localId);
        // Higher always wins here. Play Games follows the leaderboard's sort order, which may
        // favour lower scores.
        if (best == null || score > best) board.put(PlayGames.localId, score);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
                                                              int collection, int maxResults) {
        // maxResults is not capped here; Play Games accepts only 1 to 25.
        return page(leaderboardId, collection, 0, maxResults);
    }

    /** The buffer's rows with the next page after them added; only the next direction is served. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer,
                                                               int maxResults, int pageDirection) {
        Page page = (Page) buffer;
        return page(page.leaderboardId, page.collection, page.start, page.end + maxResults);
    }

    /** A page of up to maxResults rows with the local player in the middle (the top page if it has no score). */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
                                                                         int collection, int maxResults) {
        List<LeaderboardScore> ranked = ranked(leaderboardId, collection);
        int start = Math.max(0, Math.min(localIndex(ranked) - maxResults / 2, ranked.size() - maxResults));
        return page(leaderboardId, collection, start, start + maxResults);
    }

    /** The local player's score and rank, or AnnotatedData holding null when it has none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
                                                                                  int span, int collection) {
        List<LeaderboardScore> ranked = ranked(leaderboardId, collection);
        int at = localIndex(ranked);
        return Tasks.forResult(new AnnotatedData<>(at < 0 ? null : ranked.get(at)));
    }

    /** Where the local player stands in ranked, -1 when it has no score there. */
    private static int localIndex(List<LeaderboardScore> ranked) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getScoreHolder().getPlayerId().equals(PlayGames.localId)) return i;
        }
        return -1;
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int collection,
                                                                int start, int end) {
        List<LeaderboardScore> ranked = ranked(leaderboardId, collection);
        end = Math.min(end, ranked.size());
        Page page = new Page(ranked.subList(start, end), end < ranked.size(), leaderboardId, collection, start, end);
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(page)));
    }

    /** The collection's scores, highest first; equal scores keep the order the players first scored in. */
    private static List<LeaderboardScore> ranked(String leaderboardId, int collection) {
        List<Map.Entry<String, Long>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> row : PlayGames.board(leaderboardId).entrySet()) {
            String id = row.getKey();
            if (collection != LeaderboardVariant.COLLECTION_FRIENDS || id.equals(PlayGames.localId) || PlayGames.isFriend(id)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (Map.Entry<String, Long> row : rows) {
            String id = row.getKey();
            Player holder = id.equals(PlayGames.localId)
                    ? PlayGames.localPlayer() : PlayGames.newPlayer(PlayGames.scoreNames.get(id), id, null);
            ranked.add(new Score(holder, row.getValue(), ranked.size() + 1));
        }
        return ranked;
    }

    /** A buffer that remembers where it sits in its leaderboard, for loadMoreScores. */
    private static final class Page extends LeaderboardScoreBuffer {
        final String leaderboardId;
        final int collection;
        final int start;
        final int end;

        Page(List<LeaderboardScore> scores, boolean hasNextPage, String leaderboardId, int collection,
             int start, int end) {
            super(scores, hasNextPage);
            this.leaderboardId = leaderboardId;
            this.collection = collection;
            this.start = start;
            this.end = end;
        }
    }

    private static final class Score implements LeaderboardScore {
        private final Player holder;
        private final long score;
        private final long rank;

        Score(Player holder, long score, long rank) {
            this.holder = holder;
            this.score = score;
            this.rank = rank;
        }

        @Override
        public Player getScoreHolder() {
            return holder;
        }

        @Override
        public String getScoreHolderDisplayName() {
            return holder.getDisplayName();
        }

        @Override
        public long getRank() {
            return rank;
        }

        @Override
        public String getDisplayScore() {
            // Plain digits here. Play Games formats the score by the leaderboard's settings.
            return Long.toString(score);
        }

        @Override
        public long getRawScore() {
            return score;
        }
    }
}
