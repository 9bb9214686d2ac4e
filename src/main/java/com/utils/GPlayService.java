/*
 * Connects one activity to Google Play Games Services and handles sign-in, achievements,
 * leaderboards, saved games and the friends list, then reports results back through native
 * methods. Sign-in runs first: init checks for an existing session, falls back to an interactive
 * sign-in, fetches the player's name and ID, and only then marks the service signed in. Calls to
 * load cloud data or friends that arrive before sign-in ends are queued and replayed afterwards.
 * Leaderboard queries run as a chain of tasks: top scores, extra pages, the current player's
 * score, then a fallback search for the player's rank. Each link in the chain ends in one native
 * callback with an error code. The host must call init before anything else, forward activity
 * results to onActivityResult, and call setNativeInit before the sign-in callback can fire.
 */
package com.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single process-wide instance holds all state, so the sign-in state, cached player data and
 * pending callbacks are shared by every caller.
 */
public class GPlayService {

  private static GPlayService _instance;

  /**
   * Creates the instance lazily on the first call. Every later call returns that same object, so
   * the activity and sign-in state that init sets stay visible to all callers.
   */
  public static GPlayService getInstance() {
    if (_instance == null) {
      _instance = new GPlayService();
    }
    return _instance;
  }

  /**
   * Request codes passed to startActivityForResult and startIntentSenderForResult.
   * onActivityResult acts only on the saved-games code and the two consent codes. Results for the
   * other codes are ignored.
   */
  private static final int LEADERBOARD_UI_CODE = 10001;
  private static final int ACHIEVEMENTS_UI_CODE = 10002;
  private static final int SETTINGS_UI_CODE = 10003;
  private static final int SAVED_GAMES_UI_CODE = 10004;
  private static final int SHOW_SHARING_FRIENDS_CONSENT_CODE = 10005;
  private static final int SHOW_SHARING_FRIENDS_CONSENT_WITH_PHOTOS_CODE = 10006;
  private static final int SHOW_PLAYER_PROFILE_CODE = 10007;

  /**
   * These two values mark the inclusive range 10001 to 10007 covered by the request codes above.
   */
  public static final int START_OF_CODES = LEADERBOARD_UI_CODE;
  public static final int END_OF_CODES = SHOW_PLAYER_PROFILE_CODE;

  // here for native methods.
  private static volatile boolean sNativeInitialized = false;

  /**
   * Unknown holds until the first result. InProgress lasts while a signIn task is pending. Failed
   * and Succeeded are final until the next signIn. cloudLoadData and loadFriends queue their work
   * in Unknown and InProgress, and fail at once in Failed.
   */
  protected enum SigninState{
    Unknown,
    InProgress,
    Failed,
    Succeeded
  };

  /**
   * _log has an empty body, so every log call below only builds its string and discards it,
   * whatever this flag holds.
   */
  protected static final boolean mDebugLog = false;
  private static void _log(String aLog) {}

  /**
   * Set by init and used for every client lookup and activity launch. It is null until init runs.
   */
  public Activity mActivity = null;

  /**
   * Becomes Succeeded only after both player fields are filled, so isSignedIn being true implies a
   * known player ID and name.
   */
  private SigninState mSigninState = SigninState.Unknown;
  // used to save callbacks when we are signing in.
  private Vector<Runnable> mRunWhenSigninFinished = new Vector<Runnable>();
  /**
   * An empty string means the value is not fetched yet. onSignInSucceeded keeps fetching while
   * either field is empty, and signIn clears both fields before it starts.
   */
  private String mPlayerName = "";
  private String mPlayerID = "";
  /**
   * Holds the callbackID of the most recent saved-games picker launch so that onActivityResult can
   * report to it. A second picker launch before the result arrives replaces the stored ID.
   */
  public int mLastSavedGamesUILoadID = 0;
  private int mSigninErrorCode = 0;

  // call this method to connect to google play games api and get user data
  public void init(Activity activity) {
    _log("init...");
    mActivity = activity;
    // The SDK must be initialized with the activity before any PlayGames client is requested
    // below.
    PlayGamesSdk.initialize(activity);


    GamesSignInClient gamesSignInClient =
            PlayGames.getGamesSignInClient(mActivity);

    // isAuthenticated checks for an existing session without showing UI. If it succeeds, the code
    // goes straight to fetching the player. Otherwise it falls through to a full signIn.
    gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
      // getResult is reached only when the task succeeded, because the && stops on an unsuccessful
      // task. This avoids the exception that getResult throws on a failed task.
      boolean isAuthenticated =
              (isAuthenticatedTask.isSuccessful() &&
                      isAuthenticatedTask.getResult().isAuthenticated());

      if (isAuthenticated) {
        _log("isAuthenticated Succeeded");
        onSignInSucceeded();
      } else {
        // signIn returns early only for InProgress or Succeeded. Marking Failed lets the signIn
        // call below proceed, and signIn immediately replaces the state with InProgress.
        mSigninState = SigninState.Failed;
        _log("isAuthenticated Failed");
        // The boolean only appears in signIn's log message. The sign-in request is the same
        // whatever value is passed.
        signIn(true);
      }
    });
  }

  /**
   * This is true only after onSignInSucceeded has stored a player name and ID. A successful
   * authentication alone does not make it true.
   */
  protected boolean isSignedIn(){
    return mSigninState == SigninState.Succeeded;
  }
  /**
   * The guard means repeated calls during a pending or finished sign-in do nothing. The listener
   * is attached with the activity, so the Tasks library removes it when that activity stops.
   */
  private void signIn(boolean doSilentSignin){
    _log("signIn useUIIfNeeded:" + doSilentSignin + " state:" + mSigninState);
    if (mSigninState == SigninState.InProgress || mSigninState == SigninState.Succeeded) return;
    _log("signing in...");
    mSigninState = SigninState.InProgress;
    // Clearing the cached player forces onSignInSucceeded to fetch fresh player data for whoever
    // signs in.
    mPlayerName = "";
    mPlayerID = "";
    PlayGames.getGamesSignInClient(mActivity)
      .signIn()
      .addOnCompleteListener(mActivity, new OnCompleteListener<AuthenticationResult>() {
        @Override
        public void onComplete(Task<AuthenticationResult> task) {
          boolean isAuthenticated =
                  (task.isSuccessful() &&
                          task.getResult().isAuthenticated());

          if (isAuthenticated) {
            _log("SignInTask Succeeded");
            onSignInSucceeded();
          } else {
            _log("SignInTask Failed");
            onSignInFailed();
          }
        }
      });
  }
  /**
   * This runs in two passes. With an empty name or ID, it requests the current player, stores the
   * fields and calls itself again. On the second pass both fields are set, so it marks Succeeded,
   * replays queued work and starts the wait for the native side.
   */
  private void onSignInSucceeded(){
    if (mPlayerName == null || mPlayerID == null || mPlayerName.equals("") || mPlayerID.equals("")) {
      _log("signed in. getting user infos.");
      // This listener is not tied to the activity, so it still runs if the activity stops before
      // the player arrives.
      PlayGames.getPlayersClient(mActivity).getCurrentPlayer()
        .addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
              _log("getCurrentPlayer() onComplete success:" + task.isSuccessful());
              if (task.isSuccessful()) {
                Player player = task.getResult();
                // A null display name or ID leaves the old value, which is empty after signIn, in
                // place.
                if (player.getDisplayName() != null)
                  mPlayerName = player.getDisplayName();
                if (player.getPlayerId() != null)
                  mPlayerID = player.getPlayerId();
                _log("Player Name: " + mPlayerName);
                _log("Player Id: " + mPlayerID);

                // The re-entry now finds both fields filled and takes the else branch.
                onSignInSucceeded();
              } else{
                onSignInFailed();
              }
            }
        });
    } else {
      _log("signed in successfully. and have user info.");
      // The state is set before the queued callbacks run. Those callbacks call cloudLoadData or
      // loadFriends again, and seeing isSignedIn true makes them proceed instead of queuing
      // themselves once more.
      mSigninState = SigninState.Succeeded;
      callSigninFinishedCallbacks();
      // wait for the native side before reporting the sign-in
      new Thread(
        new Runnable() {
          // Runs on its own background thread, so onSignedInCallback is delivered off the thread
          // that finished sign-in.
          public void run() {
            try{
              // The field is volatile, so the write in setNativeInit is seen by this loop. The
              // loop checks it every 250 ms. An interrupt during sleep lands in the empty catch
              // and ends the wait without the callback.
              while (!sNativeInitialized) {
                Thread.sleep(250);
              }
              onSignedInCallback();
            }catch(Exception ex){

            }
          }
        }).start();
    }
  }
  /**
   * Queued callbacks run after the state becomes Failed. Each one then reports its own failure
   * code, 2002 for friends and mSigninErrorCode for cloud loads.
   */
  private void onSignInFailed(){
    mSigninState = SigninState.Failed;
    callSigninFinishedCallbacks();
  }
  private void callSigninFinishedCallbacks(){
    // clone the list. and empty the actual list so if a callback calls signIn instead
    // of executing it. another instance of function gets add to list.
    Vector<Runnable> toExec = (Vector<Runnable>)mRunWhenSigninFinished.clone();
    mRunWhenSigninFinished.clear();
    for (int i = 0; i < toExec.size(); ++i) {
      // The callbacks run on whatever thread delivered the sign-in task result, one after another,
      // in the order they were queued.
      toExec.get(i).run();
    }
  }

  /**
   * Instance native method, called once per successful sign-in pass after setNativeInit has been
   * called.
   */
  public native void onSignedInCallback();

  // ------------------------ ACHIEVEMENTS
  public void showAchievements() {
    try {
      // When signed out, this only starts sign-in. The achievements screen does not open after
      // sign-in completes, so the caller must call this method again.
      if (!isSignedIn()) {
        signIn(true);
      } else {
        PlayGames.getAchievementsClient(mActivity).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                  @Override
                  public void onSuccess(Intent intent) {
                    try{
                      // The result for this request code reaches onActivityResult, which does
                      // nothing with it.
                      mActivity.startActivityForResult(intent, ACHIEVEMENTS_UI_CODE);
                    }
                    catch(Exception ex){
                      _log("showAchievements - excp: " + ex.toString());
                    }
                  }
                })
                .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                          _log("showAchievements failed - excp: " + e.toString());
                        }
                    });
      }
    }
    catch(Exception ex){
      _log("showAchievements - excp: " + ex.toString());
    }
  }

  /**
   * Sends the absolute step count without watching the returned task. Calls made while signed out
   * are dropped without notice.
   */
  public void setAchievementCounter(String achievementId, int totalSteps){
    _log("setAchievementCounter - " + achievementId + " " + totalSteps);
    try{
      if (isSignedIn())
        PlayGames.getAchievementsClient(mActivity).setSteps(achievementId, totalSteps);
    }catch(Exception ex){
      _log("setAchProgress - excp: " + ex.toString());
    }
  }

  public void unlockAchievement(String achievementId){
    try{
      // Fire-and-forget as well. The outcome of the unlock task is never checked, and nothing is
      // sent while signed out.
      if (isSignedIn())
        PlayGames.getAchievementsClient(mActivity).unlock(achievementId);
    }catch(Exception ex){
      _log("unlockAchievement - excp: " + ex.toString());
    }
  }

  /**
   * Returns silently when signed out. No failure listener is attached, so a failed profile-intent
   * request produces no callback or log.
   */
  public void showFriendRequestUI(String playerId) {
    if (!isSignedIn()) return;

    PlayGames.getPlayersClient(mActivity).getCompareProfileIntent(playerId)
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
              @Override
              public void onSuccess(Intent intent) {
                mActivity.startActivityForResult(intent, SHOW_PLAYER_PROFILE_CODE);
              }
            });
  }

  // ------------------------ LEADERBOARD

  public void showLeaderboards() {
    try{
      // Same pattern as showAchievements: when signed out, only sign-in starts, and the
      // leaderboard UI is not opened afterwards.
      if (!isSignedIn()) {
        signIn(true);
      }
      else{
        PlayGames.getLeaderboardsClient(mActivity).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                  @Override
                  public void onSuccess(Intent intent) {
                    try{
                      mActivity.startActivityForResult(intent, LEADERBOARD_UI_CODE);
                    }
                    catch(Exception ex){
                      _log("showLeaderboards - excp: " + ex.toString());
                    }
                  }
                });
      }
    }
    catch(Exception ex){
      _log("showLeaderboards - excp: " + ex.toString());
    }
  }

  public void setHighScore(String leaderboardId, int highScore) {
    try{
      if (isSignedIn()){
        // The int score widens to the long the API takes. Scores sent while signed out are
        // dropped.
        PlayGames.getLeaderboardsClient(mActivity).submitScore(leaderboardId, highScore);
      }
    }catch(Exception ex){
      _log("setHighScore - excp: " + ex.toString());
    }
  }

  /**
   * Bits of getScoresParams: 1 selects friends, 2 adds the local player, 4 selects daily and 8
   * selects weekly. They combine with bitwise OR.
   */
  private final int Flag_FriendsOnly 	= 1 << 0;
  private final int Flag_AddLocalPlayer = 1 << 1;
  private final int Flag_LastDay = 1 << 2;
  private final int Flag_LastWeek = 1 << 3;
  GPLeaderboardEntry entry = new GPLeaderboardEntry();
  /**
   * Copies one API score into a plain entry. getRank and getRawScore return long, and the int
   * casts keep only the low 32 bits.
   */
  GPLeaderboardEntry parseScore(LeaderboardScore score) {
    GPLeaderboardEntry entry = new GPLeaderboardEntry();
    entry.mPlayerID = score.getScoreHolder().getPlayerId();
    entry.mPlayerName = score.getScoreHolderDisplayName();
    entry.mRank = (int)score.getRank();
    entry.mFormattedScore = score.getDisplayScore();
    entry.mScore = (int)score.getRawScore();
    return entry;
  }

  /**
   * Runs when the player's own score has no rank. It loads up to 25 scores around the player and
   * takes the rank of the player's own row if present. Otherwise it uses the row whose score is
   * closest to the player's. It reports code 11 for an empty page, 12 for a failed task and 13 for
   * an exception.
   */
  private void continueWithLeaderboardCurrentPlayerScoreFallback(final String leaderboardId,
                                                                final int timeSpan,
                                                                final int collection,
                                                                final Vector<GPLeaderboardEntry> scores,
                                                                final GPLeaderboardEntry localPlayerLeaderboardScore) {
    try{
      _log("continueWithLeaderboardCurrentPlayerScore: calling loadPlayerCenteredScores");
      PlayGames.getLeaderboardsClient(mActivity).loadPlayerCenteredScores(leaderboardId,
        timeSpan, collection, 25).addOnCompleteListener(
              new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                @Override
                public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                  try{
                    _log("continueWithLeaderboardCurrentPlayerScore success:" + task.isSuccessful());
                    if (task.isSuccessful()){
                      LeaderboardsClient.LeaderboardScores buffer = task.getResult().get();
                      _log("loadPlayerCenteredScores count:" + buffer.getScores().getCount());
                      // make sure Leader scores entry list has the current player.
                      String localPlayerID = getLoggedInPlayerID();
                      GPLeaderboardEntry nearestEntry = null;
                      // try to add the player with real entry
                      for (LeaderboardScore entry : buffer.getScores()){
                        GPLeaderboardEntry gentry = parseScore(entry);

                        // getLoggedInPlayerID returns an empty string when signed out, so no row
                        // can match then and only the nearest-score search applies.
                        if (gentry.mPlayerID.equals(localPlayerID)){
                          // found player.
                          _log("found score for current player");
                          nearestEntry = gentry;
                          break;
                        }
                        else {
                          // The comparison is strict, so ties keep the earlier row. For example,
                          // with a player score of 500, a row of 520 at rank 4 and a row of 490 at
                          // rank 5, the distances are 20 and 10, so rank 5 is chosen.
                          if (nearestEntry == null || Math.abs(gentry.mScore - localPlayerLeaderboardScore.mScore) <
                                  Math.abs(nearestEntry.mScore - localPlayerLeaderboardScore.mScore)){
                            nearestEntry = gentry;
                          }
                        }
                      }
                      if (nearestEntry != null) {
                        // this is the player's rank
                        _log("settings rank from nearest entry. rank:" + nearestEntry.mRank);
                        // Only the rank is replaced. The name, ID and scores stay as
                        // loadCurrentPlayerLeaderboardScore returned them, and the entry is
                        // appended after the already collected rows.
                        localPlayerLeaderboardScore.mRank = nearestEntry.mRank;
                        scores.add(localPlayerLeaderboardScore);
                        onGetLeaderboardScoresFinished(leaderboardId, 0, scores.toArray());
                      }
                      else{
                        onGetLeaderboardScoresFinished(leaderboardId, 11, null);
                      }
                    }
                    else {
                      onGetLeaderboardScoresFinished(leaderboardId, 12, null);
                    }
                  }
                  catch(Exception ex){
                    onGetLeaderboardScoresFinished(leaderboardId, 13, null);
                    _log("loadPlayerCenteredScores - excp: " + ex.toString());
                  }
                }
              });
    }
    catch(Exception ex){
      _log("loadPlayerCenteredScores - excp: " + ex.toString());
      onGetLeaderboardScoresFinished(leaderboardId, 13, null);
    }
  }

  /**
   * Guarantees the reported list includes the local player. If the list already holds the player's
   * ID, it is reported unchanged. Otherwise the player's own score is loaded and appended when
   * ranked, or passed to the fallback. It reports code 11 for a failed task, 12 for an exception
   * in the listener and 13 for an exception while starting the load.
   */
  private void continueWithLeaderboardCurrentPlayerScore(final String leaderboardId,
                                                         final int timeSpan,
                                                         final int collection,
                                                         final Vector<GPLeaderboardEntry> scores) {
    try{
      // try to add the player with real entry.
      if (scores != null){
        String localPlayerID = getLoggedInPlayerID();

        for (GPLeaderboardEntry entry : scores){
          if (entry.mPlayerID.equals(localPlayerID)){
            // found player.
            _log("continueWithLeaderboardCurrentPlayerScore: found current player in list.");
            onGetLeaderboardScoresFinished(leaderboardId, 0, scores.toArray());
            return;
          }
        }
      }
      _log("continueWithLeaderboardCurrentPlayerScore: calling loadPlayerCenteredScores");
      // The log text above names loadPlayerCenteredScores, but the call made here is
      // loadCurrentPlayerLeaderboardScore. The player-centered load happens only in the fallback.
      PlayGames.getLeaderboardsClient(mActivity).loadCurrentPlayerLeaderboardScore(leaderboardId,
       timeSpan, collection).addOnCompleteListener(
               new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                 @Override
                 public void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
                   try{
                     _log("continueWithLeaderboardCurrentPlayerScore success:" + task.isSuccessful());
                     if (task.isSuccessful()){
                       LeaderboardScore buffer = task.getResult().get();
                       GPLeaderboardEntry gentry = parseScore(buffer);

                       // A rank of zero or less is treated as having no rank. That case goes to
                       // the fallback, which searches for the player's row or the nearest score.
                       if (gentry.mRank > 0) {
                         // this is the player's rank
                         scores.add(gentry);
                         onGetLeaderboardScoresFinished(leaderboardId, 0, scores.toArray());
                       }
                       else{
                         //here we will get the current player score nearest to it and return it's rank
                         continueWithLeaderboardCurrentPlayerScoreFallback(leaderboardId, timeSpan, collection, scores, gentry);
                       }
                     }
                     else {
                       onGetLeaderboardScoresFinished(leaderboardId, 11, null);
                     }
                   }
                   catch(Exception ex){
                     onGetLeaderboardScoresFinished(leaderboardId, 12, null);
                     _log("loadCurrentPlayerLeaderboardScore - excp: " + ex.toString());
                   }
                 }
               });
    }
    catch(Exception ex){
      _log("getLeaderboardScores - excp: " + ex.toString());
      onGetLeaderboardScoresFinished(leaderboardId, 13, null);
    }
  }
  /**
   * Fetches further pages until enough rows are collected or a page comes back short. Then it
   * hands the whole buffer on to the same finish path as getLeaderboardScores. It reports code 21
   * for a failed task, 22 for an exception in the listener and 23 for an exception while starting
   * the load.
   */
  private void continueWithLeaderboardMoreScores(final String leaderboardId, final int timeSpan, final int collection, LeaderboardScoreBuffer buffer, final int scoreCount, final boolean addLocalPlayerScore) {
    try {
      _log("continueWithLeaderboardMoreScores");
      // This is captured before the request, so the subtraction below measures only the newly
      // added page.
      final int loadedCount = buffer.getCount();
      // pages hold at most 25 scores
      PlayGames.getLeaderboardsClient(mActivity).loadMoreScores(buffer,
              Math.min(25, scoreCount), 0)
              .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                @Override
                public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                  try{
                    _log("loadMoreScores success:" + task.isSuccessful());
                    if (task.isSuccessful()){
                      LeaderboardsClient.LeaderboardScores scoresRes = task.getResult().get();
                      int cnt = scoresRes.getScores().getCount() - loadedCount;
                      _log("loadMoreScores count:" + cnt);
                      // The returned buffer holds the earlier pages too: the page just loaded is its
                      // count less the handed-in buffer's, and the whole buffer is turned into entries.
                      if ((scoreCount - cnt) <= 0 || cnt != 25){
                        Vector<GPLeaderboardEntry> scores = new Vector<GPLeaderboardEntry>();
                        for (LeaderboardScore entry : scoresRes.getScores()){
                          scores.add(parseScore(entry));
                        }

                        if (addLocalPlayerScore){
                          continueWithLeaderboardCurrentPlayerScore(leaderboardId, timeSpan, collection, scores);
                        }
                        else{
                          onGetLeaderboardScoresFinished(leaderboardId, 0, scores.toArray());
                        }
                      }
                      else{
                        continueWithLeaderboardMoreScores(leaderboardId, timeSpan, collection, scoresRes.getScores(), scoreCount - cnt, addLocalPlayerScore);
                      }
                      // The rows are copied into GPLeaderboardEntry objects before this call, so
                      // the array reported on the finish path does not refer to the buffer.
                      scoresRes.release();
                    }
                    else{
                      onGetLeaderboardScoresFinished(leaderboardId, 21, null);
                    }
                  }
                  catch(Exception ex){
                    onGetLeaderboardScoresFinished(leaderboardId, 22, null);
                    _log("loadMoreScores - excp: " + ex.toString());
                  }
                }
              });
    }
    catch(Exception ex){
      _log("loadMoreScores - excp: " + ex.toString());
      onGetLeaderboardScoresFinished(leaderboardId, 23, null);
    }
  }
  /**
   * Get the leaderboard scores by time span and instance
   * @param leaderboardId - the leaderboard to query from
   * @param neededCount - number of scores to get
   * @param getScoresParams - ways to filter the leaderboard scores.
   */
  public boolean getLeaderboardScores(final String leaderboardId, final int neededCount, int getScoresParams){
    // Returns true once a request has started. The rows arrive later through
    // onGetLeaderboardScoresFinished. It returns false when signed out, when neededCount is zero
    // or less without the local-player flag, or when starting the load throws.
    if (!isSignedIn())
      return false;
    _log("getLeaderboardsData leaderboardId:"+leaderboardId);

    // The friends collection is used only when bit 1 is set. Every other value queries the public
    // collection.
    final int collection 	= (getScoresParams & Flag_FriendsOnly) != 0 ? LeaderboardVariant.COLLECTION_FRIENDS : LeaderboardVariant.COLLECTION_PUBLIC;
    // Week takes priority over day. With no time flag the span is all time. For example, params
    // 0b1101 give the friends collection and the weekly span.
    final int timeSpan 		= (getScoresParams & Flag_LastWeek) != 0 ? LeaderboardVariant.TIME_SPAN_WEEKLY : ((getScoresParams & Flag_LastDay) != 0 ? LeaderboardVariant.TIME_SPAN_DAILY : LeaderboardVariant.TIME_SPAN_ALL_TIME);
    // Bit 2 routes the finished list through continueWithLeaderboardCurrentPlayerScore, so the
    // local player is present even when outside the loaded range.
    final boolean addLocalPlayerScore = ((getScoresParams & Flag_AddLocalPlayer)) != 0;
    // With no rows requested but the local-player flag set, the list starts empty, and the result
    // holds only the player's own entry.
    if (neededCount <= 0){
      if (addLocalPlayerScore){
        continueWithLeaderboardCurrentPlayerScore(leaderboardId, timeSpan, collection, new Vector<GPLeaderboardEntry>());
        return true;
      }
      else{
        return false;
      }
    }
    try{
      PlayGames.getLeaderboardsClient(mActivity).loadTopScores(
              leaderboardId,
              timeSpan,
              collection,
              Math.min(25, neededCount))
              .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                @Override
                public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                  try{
                    _log("loadTopScores success:" + task.isSuccessful());
                    if (task.isSuccessful()){
                      LeaderboardsClient.LeaderboardScores scoresRes = task.getResult().get();
                      int cnt = scoresRes.getScores().getCount();
                      _log("loadTopScores count:" + cnt);
                      // A page shorter than 25 means the board has no more rows. Example:
                      // neededCount 40 on a 30-row board returns 25 here, so 15 more are
                      // requested, only 5 arrive, and the second function stops because 5 is not
                      // 25.
                      if ((neededCount - cnt) <= 0 || cnt != 25){
                        Vector<GPLeaderboardEntry> scores = new Vector<GPLeaderboardEntry>();
                        for (LeaderboardScore entry : scoresRes.getScores()){
                          scores.add(parseScore(entry));
                        }

                        if (addLocalPlayerScore){
                          continueWithLeaderboardCurrentPlayerScore(leaderboardId, timeSpan, collection, scores);
                        }
                        else{
                          onGetLeaderboardScoresFinished(leaderboardId, 0, scores.toArray());
                        }
                      }
                      else{
                        continueWithLeaderboardMoreScores(leaderboardId, timeSpan, collection, scoresRes.getScores(), neededCount - cnt, addLocalPlayerScore);
                      }
                      scoresRes.release();
                    }
                    else {
                      // Code 1 reports a failed top-scores task, and code 2 below reports an
                      // exception while handling its result.
                      onGetLeaderboardScoresFinished(leaderboardId, 1, null);
                    }
                  }
                  catch(Exception ex){
                    onGetLeaderboardScoresFinished(leaderboardId, 2, null);
                    _log("loadTopScores - excp: " + ex.toString());
                  }
                }
              });

      return true;
    }
    catch(Exception ex){
      _log("getLeaderboardScores - excp: " + ex.toString());
      return false;
    }
  }

  // ------------------------ PLAYER
  public String getLoggedInPlayerID(){
    String playerId = "";
    try{
      if (isSignedIn()){
        return mPlayerID;
      }
    }
    catch(Exception ex){
      _log("getLoggedInPlayerID - excp: " + ex.toString());
    }
    return playerId;
  }
  /**
   * Same rule as getLoggedInPlayerID: it returns an empty string unless sign-in has fully
   * succeeded.
   */
  public String getLoggedInPlayerName(){
    String playerName = "";
    try{
      _log("getLoggedInPlayerName returns:" + mPlayerName);
      if (isSignedIn()){
        return mPlayerName;
      }
    }
    catch(Exception ex){
      _log("getLoggedInPlayerName - excp: " + ex.toString());
    }
    return playerName;
  }


  // ------------------------ CSYNC
  public void cloudLoadData(final String dataName, final int callbackID){
    _log("cloudLoadData name: '" + dataName +"' id = " + callbackID);
    if (!isSignedIn()){
      // After a failed sign-in it reports at once with mSigninErrorCode. Before sign-in finishes,
      // the whole call is queued and replayed by callSigninFinishedCallbacks with the same
      // arguments.
      if (mSigninState == SigninState.Failed){
        _log("cloudLoadData signin failed. cloudloaddata failed too.");
        onCloudDataLoadedCallback(callbackID, false, null, mSigninErrorCode, "");
      }
      else {
        _log("cloudLoadData was called before gplay is initialized. delaying call");
        mRunWhenSigninFinished.add(new Runnable(){
          public void run(){
            cloudLoadData(dataName, callbackID);
          }
        });
      }
      return;
    }
    _log("cloudLoadData signIn succeeded");
    // show saved games UI

    if (dataName.isEmpty()){
      // The picker is titled My Saves and disallows adding and deleting saves. DISPLAY_LIMIT_NONE
      // shows every existing save.
      PlayGames.getSnapshotsClient(mActivity).getSelectSnapshotIntent("My Saves",
    		  false, false, SnapshotsClient.DISPLAY_LIMIT_NONE).addOnSuccessListener(new OnSuccessListener<Intent>() {
                  @Override
                  public void onSuccess(Intent intent) {
                    try {
                      // Stored before launching the picker, so the result handler knows which
                      // callback the chosen save belongs to.
                      mLastSavedGamesUILoadID = callbackID;
                      mActivity.startActivityForResult(intent, SAVED_GAMES_UI_CODE);
                    }
                    catch(Exception ex){
                      _log("settings - excp: " + ex.toString());
                    }
                  }
      });
    }
    else{
      // Named loads always start in manual conflict mode. _doCloudLoadData switches to the
      // automatic policy only on its single retry.
      _doCloudLoadData(dataName, callbackID, SnapshotsClient.RESOLUTION_POLICY_MANUAL);
    }
  }

  private void _doCloudLoadData(final String dataName, final int callbackID, final int conflictResolutionPolicy){
    // open the snapshot, creating if necessary
    SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(mActivity);
    // The most-recently-modified policy is the retry after a manual-mode exception. A successful
    // load under it reports 790300 instead of 0, so the native side can tell an auto-resolved load
    // apart.
    final int successErrorCode = (conflictResolutionPolicy == SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED) ? 790300 : 0;
    _log("opening Snapshot.");
    // A failed open is reported by this failure listener alone (code 101). It also fails the
    // chained task, so the complete listener then returns without retrying or reporting again.
    final AtomicBoolean openFailed = new AtomicBoolean(false);
    // The create flag makes open produce a new snapshot when none exists under this name, instead
    // of failing.
    snapshotsClient.open(dataName, true /* create */, conflictResolutionPolicy)
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                _log("Error while opening Snapshot." + e);
                openFailed.set(true);
                onCloudDataLoadedCallback(callbackID, false, null, 101, "");
              }
            })
            .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, CloudLoadDataAndDeviceName>() {
                    @Override
                    public CloudLoadDataAndDeviceName then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                      // In manual mode a conflict throws inside the continuation. That surfaces as
                      // an exception from task.getResult() in the complete listener, which retries
                      // once with the most-recently-modified policy. Under that policy a throw
                      // reports 103 instead of retrying, so there is no loop.
                      if (task.getResult().isConflict() && conflictResolutionPolicy == SnapshotsClient.RESOLUTION_POLICY_MANUAL){
                        // we have conflict.
                        _log("snapshotsClient data is in conflict");
                        throw new Exception();
                      }
                      // Read the byte content of the saved game.
                      _log("reading Snapshot data");
                      // Reached either with no conflict or under the automatic policy. In both
                      // cases the data is read from getData.
                      Snapshot data = task.getResult().getData();
                      CloudLoadDataAndDeviceName retval = new CloudLoadDataAndDeviceName();
                      // readFully reads the snapshot's entire contents into one byte array, which
                      // is passed to the native callback unchanged.
                      retval.mData = data.getSnapshotContents().readFully();
                      retval.mDeviceName = "";
                      SnapshotMetadata meta = data.getMetadata();
                      if (meta != null) {
                        _log("reading Snapshot device name:" + meta.getDeviceName());
                        // The device name stays empty when the snapshot has no metadata.
                        retval.mDeviceName = meta.getDeviceName();
                      }
                      return retval;
                    }
                  }
            )
            .addOnCompleteListener(new OnCompleteListener<CloudLoadDataAndDeviceName>() {
                @Override
                public void onComplete(Task<CloudLoadDataAndDeviceName> task) {
                  if (openFailed.get()) return;
                  try {
                    // getResult throws when the continuation threw, including on a manual-mode
                    // conflict. That sends control to the catch below, which holds the retry
                    // decision.
                    CloudLoadDataAndDeviceName taskRes = task.getResult();
                    _log("CloudLoad onComplete:" + taskRes.mDeviceName);
                    if (task.isSuccessful()){
                      _log("snapshotsClient OnCompleteListener success:" + task.isSuccessful() + " size:" + task.getResult().mData.length);
                      onCloudDataLoadedCallback(callbackID, task.isSuccessful(), taskRes.mData, successErrorCode, taskRes.mDeviceName);
                    }
                    else{
                      _log("snapshotsClient OnCompleteListener failed");
                      onCloudDataLoadedCallback(callbackID, false, null, 102, "");
                    }
                  }
                  catch(Exception ex){
                    if (conflictResolutionPolicy == SnapshotsClient.RESOLUTION_POLICY_MANUAL){
                      _log("cloud load data exception with manual mode. maybe conflict. re-trying with auto merge" + ex);
                      _doCloudLoadData(dataName, callbackID, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
                    }
                    else{
                      _log("Error while getting result:" + ex);
                      onCloudDataLoadedCallback(callbackID, false, null, 103, "");
                    }
                  }
                }
              });
  }
  /**
   * The result is reported through onCloudDataSavedCallback, but only once the open is attempted.
   * When signed out, this returns without any callback, and unlike loads it is not queued before
   * sign-in ends.
   */
  public void cloudSaveData(final String dataName, final String description, final int callbackID, final byte[] data){
    _log("cloudSaveData name: '" + dataName +"' desc = '"+ description +"' id = " + callbackID);
    if (!isSignedIn()){
      _log("cloudSave skipped because not logged in");
      return;
    }
    SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(mActivity);
		 // Saves always open with the most-recently-modified policy, so a conflict is resolved by the
		 // library instead of by the manual path that loads use.
		 snapshotsClient.open(dataName, true /* create */, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
         .addOnFailureListener(new OnFailureListener() {
           @Override
           public void onFailure(Exception e) {
             _log("Error while opening Snapshot." + e);
             onCloudDataSavedCallback(callbackID, false);
           }
         })
         .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
           @Override
           public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
             // a failed open was reported by the failure listener
             if (!task.isSuccessful()) return;
             try {
               // The failure listener above handles unsuccessful opens, so getResult here runs
               // only on a successful task.
               Snapshot snapshot = task.getResult().getData();

               // Set the data payload for the snapshot.
               snapshot.getSnapshotContents().writeBytes(data);

               _log("cloudSaveData writeBytes");
               // Save the snapshot.
               SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                       .setDescription(description)
                       .build();
               // commitAndClose writes the new contents and the description in one step. The
               // native callback receives whether that commit succeeded.
               snapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                 @Override
                 public void onComplete(Task<SnapshotMetadata> metadataTask) {
                   onCloudDataSavedCallback(callbackID, metadataTask.isSuccessful());
                   _log("cloudSaveData finished success = " + metadataTask.isSuccessful());
                 }
               });
             } catch (Exception ex) {
               _log("Error while getting result:" + ex);
               // An exception while writing or building the metadata reports a failed save for the
               // same callbackID.
               onCloudDataSavedCallback(callbackID, false);
             }
           }
         });
  }
  /**
   * Static native entry points. Each is called on whatever thread the Play Games listener that
   * reaches it runs on.
   */
  private static native void onCloudDataLoadedCallback(int callbackID, boolean success, byte[] data, int errCode, String devName);
  private static native void onCloudDataSavedCallback(int callbackID, boolean success);
  private static native void onGetLeaderboardScoresFinished(String leaderboardId, int errCode, Object[] scoresArray);
  private static native void onLoadFriendsFinished(int errCode, Object[] playersArray);

  // ------------------------ PROFILES
  public void loadFriends(boolean forceShowConsentUIIfNeeded, boolean loadPhotos){
    _log("loadFriends forceShowConsentUIIfNeeded="+forceShowConsentUIIfNeeded+" loadPhotos="+loadPhotos);
    if (!isSignedIn()) {
      if (mSigninState == SigninState.Failed){
        _log("gplay signin failed. loadFriends failed too.");
        onLoadFriendsFinished(2002, null);
      }
      else {
        _log("loadFriends was called before gplay is initialized. delaying call");
        mRunWhenSigninFinished.add(new Runnable(){
          public void run(){
            loadFriends(forceShowConsentUIIfNeeded, loadPhotos);
          }
        });
      }
      return;
    }
    // The shared listener reads these fields across pages and consent retries. A new call before
    // an earlier one finishes replaces the flags the earlier one relies on.
    loadFriendsForceShowConsentUIIfNeeded = forceShowConsentUIIfNeeded;
    loadFriendsLoadPhotos = loadPhotos;


    // Requests the first page of 200 friends without forcing a reload. Further pages are fetched
    // by onLoadFriendsCompleteListener itself.
    PlayGames.getPlayersClient(mActivity).loadFriends(LOAD_FRIENDS_PAGE_SIZE, false).addOnCompleteListener(onLoadFriendsCompleteListener);
  }

  /**
   * Attaches avatar bitmaps to the entries, then reports the whole list once every entry has been
   * accounted for. An exception while starting the image loads reports 2002.
   */
  private void downloadPhotos(final Vector<GPPlayerEntry> entries){
    try{
      //TODO - figure alternative to this
      ImageManager imageManager = ImageManager.create(mActivity);
      // The counter starts at the entry count, so every entry must decrement it exactly once,
      // whether it has a URI or not. The last decrement reports the list. An empty list has
      // nothing to decrement, so it is reported at once, as without photos.
      final AtomicInteger toLoad = new AtomicInteger(entries.size());
      if (entries.isEmpty()) {
        onLoadFriendsFinished(0, entries.toArray());
      }
      for (final GPPlayerEntry entry : entries){
        if (entry.mBitmapUri != null){
          imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean allOK) {
              for (GPPlayerEntry entry : entries){
                // This compares URIs by reference. An entry is only marked loaded when the
                // listener is handed the same Uri instance that was passed to loadImage.
                // An avatar that failed to load comes with no drawable and stays not loaded.
                if (entry.mBitmapUri == uri && drawable != null){
                  entry.mBitmapLoaded = true;
                  // The drawable is turned into a Bitmap, so the native side receives a bitmap
                  // even when the image does not arrive as a BitmapDrawable.
                  entry.mBitmap = drawableToBitmap(drawable);
                }
              }
              if (toLoad.decrementAndGet() == 0){
                // done. loaded all.
                onLoadFriendsFinished(0, entries.toArray());
              }
            }
          }, entry.mBitmapUri);
        }
        else if (toLoad.decrementAndGet() == 0){
          // done. loaded all.
          onLoadFriendsFinished(0, entries.toArray());
        }
      }
    }
    catch(Exception ex){
      onLoadFriendsFinished(2002, null);
      _log("loadPhotos - excp: " + ex.toString());
    }
  }

  /**
   * Copies of the last loadFriends arguments, read by the completion listener and the consent
   * flow.
   */
  private boolean loadFriendsForceShowConsentUIIfNeeded = false;
  private boolean loadFriendsLoadPhotos = false;
  private final int LOAD_FRIENDS_PAGE_SIZE = 200;

  /**
   * Handles every friends page. While another page exists, it requests the next one and reattaches
   * itself. The entries are then built only from the buffer handed to the last completed task.
   */
  private OnCompleteListener<AnnotatedData<PlayerBuffer>> onLoadFriendsCompleteListener = new OnCompleteListener<AnnotatedData<PlayerBuffer>>() {
    @Override
    public void onComplete(Task<AnnotatedData<PlayerBuffer>> task) {
      _log("loadFriends() onComplete success:" + task.isSuccessful());
      try{
        if (task.isSuccessful()){
          AnnotatedData<PlayerBuffer> annotatedPlayers = task.getResult();
          PlayerBuffer playerBuffer = annotatedPlayers.get();
          _log("loadFriends() playerBuffer size:"+playerBuffer.getCount());
          if (DataBufferUtils.hasNextPage(playerBuffer)){
            _log("loadFriends() loadMore");

            // Later pages attach the listener with the activity, so they stop being delivered once
            // that activity stops. The first page's listener is not tied to the activity.
            PlayGames.getPlayersClient(mActivity).loadMoreFriends(LOAD_FRIENDS_PAGE_SIZE)
              .addOnCompleteListener(mActivity, onLoadFriendsCompleteListener);
          }
          else {
            Vector<GPPlayerEntry> entries = new Vector<GPPlayerEntry>();
            for (Player entry : playerBuffer) {
              GPPlayerEntry newEntry = new GPPlayerEntry();
              newEntry.mPlayerID = entry.getPlayerId();
              newEntry.mPlayerName = entry.getDisplayName();
              // The icon URI is kept for downloadPhotos. mBitmapLoaded starts false and turns true
              // only when a matching image arrives.
              newEntry.mBitmapUri = entry.getIconImageUri();
              newEntry.mBitmapLoaded = false;
              entries.add(newEntry);
            }

            if (loadFriendsLoadPhotos) {
              downloadPhotos(entries);
            } else {
              onLoadFriendsFinished(0, entries.toArray());
            }
          }
        }
        else{
          _log("loadFriends failed ex:"+task.getException().toString());
          // failure. show consent UI if exception is resolvable
          if (task.getException() instanceof FriendsResolutionRequiredException) {
            FriendsResolutionRequiredException friendsEx = (FriendsResolutionRequiredException)task.getException();

            // This preference is written by onActivityResult each time the consent screen returns,
            // whatever the user chose.
            int askedContensent = mActivity.getPreferences(Activity.MODE_PRIVATE).getInt(SOCIAL_GAMING_ASKED_FRIEND_LIST_CONSENT, 0);
            _log("loadFriends consent needed forceShowConsentUIIfNeeded= "+loadFriendsForceShowConsentUIIfNeeded+" asked= "+askedContensent);

            // If consent was already asked and this call does not force it, the list fails with
            // 2042 and no UI is shown.
            if (!loadFriendsForceShowConsentUIIfNeeded && askedContensent != 0) {
              onLoadFriendsFinished(2042, null);
            }
            else {
              PendingIntent friendsConsentIntent = friendsEx.getResolution();
              // The request code records whether photos were wanted. onActivityResult can then
              // rebuild the call, because the consent result carries no other state.
              mActivity.startIntentSenderForResult(friendsConsentIntent.getIntentSender(),
                      loadFriendsLoadPhotos ? SHOW_SHARING_FRIENDS_CONSENT_WITH_PHOTOS_CODE : SHOW_SHARING_FRIENDS_CONSENT_CODE,
                      null, 0, 0, 0, null);
            }
          }
          else {
            if (task.getException() != null)
              _log("loadFriends() exception" + task.getException().toString());
            // Any non-consent failure reports 2001. An exception anywhere in this listener reports
            // 2010.
            onLoadFriendsFinished(2001, null);
          }
        }
      }
      catch(Exception ex){
        _log("loadFriends ex:"+ex.toString());
        onLoadFriendsFinished(2010, null);
      }
    }
  };

  // ------------------------ SETTINGS

  /**
   * Activity Result Handling
   */
  private static final String SOCIAL_GAMING_ASKED_FRIEND_LIST_CONSENT = "SocialGaming_askedFriendListContensent";
  /**
   * Only the saved-games picker and the two consent codes are acted on. Results for all other
   * request codes are ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    _log("onActivityResult: " + requestCode + " , " + resultCode);
    
    if (requestCode == SAVED_GAMES_UI_CODE){
      try{
        // The result carries metadata only when a save was picked. When the picker is cancelled,
        // the stored ID's load fails with 104.
        if (data != null && data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
          // Load a snapshot.
          SnapshotMetadata snapshotMetadata =
                  data.getParcelableExtra(
                          SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
          // The unique name is the snapshot's identifier. Passing it back into cloudLoadData takes
          // the named-load path under the stored callbackID.
          String currentSaveName = snapshotMetadata.getUniqueName();
          _log("currentSaveName:"+currentSaveName);
          _log("currentSave loadID:"+mLastSavedGamesUILoadID);
          cloudLoadData(currentSaveName, mLastSavedGamesUILoadID);
        }
        else {
          onCloudDataLoadedCallback(mLastSavedGamesUILoadID, false, null, 104, "");
        }
      }
      catch(Exception ex){
        _log("onActivityResult saved games ui failed: " + ex.getMessage());
      }
    }
    else if (requestCode == SHOW_SHARING_FRIENDS_CONSENT_CODE || requestCode == SHOW_SHARING_FRIENDS_CONSENT_WITH_PHOTOS_CODE){
      _log("onActivityResult show sharing friends");
      // make a note that we asked friend contensent. to prevent asking in future if user did not want to
      SharedPreferences settings = mActivity.getPreferences(Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putInt(SOCIAL_GAMING_ASKED_FRIEND_LIST_CONSENT, 1);
      editor.apply();

      if (resultCode == Activity.RESULT_OK) {
        // user consented. retry loadFriends
        _log("onActivityResult loadFriends called");
        // Passing false for the force flag means that if consent is still missing, the retry ends
        // with 2042 instead of reopening the consent screen.
        loadFriends(false, requestCode == SHOW_SHARING_FRIENDS_CONSENT_WITH_PHOTOS_CODE);
      }
      else {
        // A cancelled or refused consent screen reports 2004.
        onLoadFriendsFinished(2004, null);
      }
    }
  }
  /**
   * Utility method to convert a Drawable to a Bitmap
   */
  private static Bitmap drawableToBitmap(Drawable drawable){

    Bitmap bitmap = null;

    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      return bitmapDrawable.getBitmap();
    }

    int width = drawable.getIntrinsicWidth();
    // Bitmap.createBitmap rejects zero or negative sizes. An intrinsic size of -1, as a drawable
    // with no fixed size reports, becomes 1, giving a 1x1 bitmap.
    width = width > 0 ? width : 1;
    int height = drawable.getIntrinsicHeight();
    height = height > 0 ? height : 1;

    bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return bitmap;
  }

  /**
   * Refreshes the cached name and ID with a forced reload, only when already signed in. A failed
   * task or null field leaves the previous values in place.
   */
  public void onStart() {
    try{
      if (isSignedIn()){
        PlayGames.getPlayersClient(mActivity).getCurrentPlayer(true)
          .addOnCompleteListener(new OnCompleteListener<AnnotatedData<Player>>() {
            @Override
            public void onComplete(Task<AnnotatedData<Player>> task) {
              _log("getCurrentPlayer() onComplete success:" + task.isSuccessful());
              if (task.isSuccessful()) {
                Player player = task.getResult().get();
                if (player.getDisplayName() != null)
                  mPlayerName = player.getDisplayName();
                if (player.getPlayerId() != null)
                  mPlayerID = player.getPlayerId();
                _log("Player Name: " + mPlayerName);
                _log("Player Id: " + mPlayerID);
              }
            }
          });
      }
    }
    catch(Exception ex){
      _log("showSignIn - excp: " + ex.toString());
    }
  }
  /**
   * Goes through signIn's guard, so calling it during a pending sign-in does nothing. The boolean
   * argument has no effect.
   */
  public void showSignIn() {
    try{
      if (!isSignedIn()){
        signIn(true);
      }
    }
    catch(Exception ex){
      _log("showSignIn - excp: " + ex.toString());
    }
  }

  /**
   * Releases the background thread started in onSignInSucceeded within one 250 ms poll. If this is
   * called before sign-in, the thread finds the flag set and reports at once.
   */
  public void setNativeInit(){
    sNativeInitialized = true;
    _log("setNativeInit");
  }
}
