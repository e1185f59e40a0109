/*
 * Sets the player's total rank to count+1 from a count result (e.g. 0 records ahead gives rank 1),
 * sets nothing on error, and drops the event load count by one either way.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.NCMBException;

class TotalRankCountCallback extends CountCallback {
    TotalRankCountCallback() {
    }
    @Override
    public void done(int count, NCMBException e) {
        Fishing.reciveCount++;
        System.out.println("GetRankingPointOwnRank niftycount recive:" + Fishing.reciveCount);
        if (e == null) {
            Log.d("testnifty", "total own rank:" + count);
            Fishing.ndkSetTotalPlayerRank((count + 1));

        }
        Fishing.ndkAddEventLoadCount(-1);
    }
}
