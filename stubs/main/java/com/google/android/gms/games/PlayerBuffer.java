// Stand-in for Play Games Services v2 (lives in stubs/, not the real SDK): the friends loaded so
// far by PlayersClient.
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlayerBuffer extends AbstractDataBuffer<Player> {

    PlayerBuffer(List<Player> players, boolean hasNextPage) {
        super(players, hasNextPage);
    }
}
