/*
 * Computes the player's overall rank from the first record of a query. Its Point value carries a
 * round as Point / ROUNDOFFSET. When that equals the expected round, a count on table
 * "Overall"+dataType of records with a larger Point gives the rank as count+1. Errors, empty lists
 * and other rounds only log and set no rank. ndkAddEventLoadCount goes +1 for the count query, -1
 * when it finishes, and -1 once for this find.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;

import java.util.List;

class OverallOwnRankFindCallback extends FindCallback<NCMBObject> {
    private final int round;
    private final int dataType;
    OverallOwnRankFindCallback(int round, int dataType) {
        this.round = round;
        this.dataType = dataType;
    }
    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        Fishing.reciveCount++;
        System.out.println("GetOverallOwnRank niftycount recive:" + Fishing.reciveCount);
        Log.d("testnifty", "receive own data");
        if(e != null) {
            Log.d("testnifty", "check failed." + e);
        }
        else {
            if(objList.isEmpty()) {
                Log.d("testnifty", "overall own rank:-1");
            }
            else {
                Log.d("testnifty", "check found obj.");
                // 先頭の1件だけ取得
                final NCMBObject obj = objList.get(0);

                long numPoint = obj.getLong("Point");
                int tmpRound = (int)(numPoint/Fishing.ROUNDOFFSET);
                if(round == tmpRound) { // 同じround同士ならば正しく降順でランキングが算出される
                    NCMBQuery<NCMBObject> Query = NCMBQuery.getQuery("Overall"+dataType);
                    //gtは条件より大きい(GreaterThan)
                    Query.whereGreaterThan("Point", numPoint);
                    // Only a lower bound is set, so every record with a larger Point is counted,
                    // whatever round it encodes.
                    Fishing.ndkAddEventLoadCount(1);
                    Query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, NCMBException e) {
                            Fishing.reciveCount++;
                            System.out.println("GetOverallOwnRank niftycount recive:" + Fishing.reciveCount);
                            if (e == null) {
                                Log.d("testnifty", "overall own rank:" + count);
                                // e.g. 2 records above gives rank 3; a failed count leaves the
                                // rank untouched but still drops the load count.
                                Fishing.ndkSetOverallPlayerRank((count + 1));
                            }
                            Fishing.ndkAddEventLoadCount(-1);
                        }
                    });
                }
                else {
                    Log.d("testnifty", "old data overall own rank:-1");
                }
            }
        }
        // Reached on every path of this find, including error, empty and old-round results.
        Fishing.ndkAddEventLoadCount(-1);
    }
}
