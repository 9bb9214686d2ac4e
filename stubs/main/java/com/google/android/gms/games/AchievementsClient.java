// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): keeps unlocks and
// steps in PlayGames, where a test reads them back.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    AchievementsClient() {}

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(PlayGames.ACTION_ACHIEVEMENTS));
    }

    public void unlock(String id) {
        PlayGames.unlocked.add(id);
    }

    public void setSteps(String id, int numSteps) {
        // Overwrites here; Play Games keeps the higher count.
        PlayGames.steps.put(id, numSteps);
    }
}
