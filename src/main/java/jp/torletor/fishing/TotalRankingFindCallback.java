/*
 * Looks up the player's ranking point for one event and turns it into a rank. The first record's
 * "rankingPoint"+tmpEventNum value packs round and points as round*RANKING_POINT_OFFSET + point.
 * If the round matches and the value is not zero, a count over RankingPointData of larger values
 * within the same round gives the rank as count+1, which is sent with the points through
 * ndkSetTotalRankingData. An empty list, another round or a zero value sends -1 for both, while an
 * error sends nothing. ndkAddEventLoadCount goes +1 for the count, -1 when it ends, and -1 once
 * for this find.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;

import java.util.List;

class TotalRankingFindCallback extends FindCallback<NCMBObject> {
    private final int tmpEventNum;
    private final int round;

    TotalRankingFindCallback(int tmpEventNum, int round) {
        this.tmpEventNum = tmpEventNum;
        this.round = round;
    }

    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        Fishing.reciveCount++;

        if(e != null) {
            Log.d("testnifty", "check failed." + e);

        }
        else {
            if(objList.isEmpty()) {
                Log.d("testnifty", "GetRankingPointDataFromID own rank:-1");
                Fishing.ndkSetTotalRankingData(-1, "", -1, "");
            }
            else {
                Log.d("testnifty", "GetRankingPointDataFromID check found obj.");
                // 先頭の1件だけ取り出す
                final NCMBObject obj = objList.get(0);

                final long iNum = obj.getLong("rankingPoint" + tmpEventNum);
                final int point = (int)(iNum % Fishing.RANKING_POINT_OFFSET);
                // e.g. a value of 3*RANKING_POINT_OFFSET + 250 gives point 250 and objRound 3.
                final int objRound = (int)(iNum / Fishing.RANKING_POINT_OFFSET);

                // A stored zero is treated as no entry even when round is 0, and goes to the -1
                // branch.
                if ((round == objRound) && (iNum != 0)) {
                    NCMBQuery<NCMBObject> query = NCMBQuery.getQuery("RankingPointData");
                    //gtは条件より大きい(GreaterThan)
                    //その値よりも大きいというランキングにすれば降順となる
                    //同じround同士ならば正しく降順でランキングが算出される
                    query.whereGreaterThan("rankingPoint"+tmpEventNum, iNum);
                    long sortMax = (round + 1) * Fishing.RANKING_POINT_OFFSET;
                    // Together with the lower bound at the player's own value, this limits the
                    // count to the same round.
                    query.whereLessThan("rankingPoint"+tmpEventNum, sortMax);
                    Fishing.ndkAddEventLoadCount(1);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, NCMBException e) {
                            Fishing.reciveCount++;
                            System.out.println("GetEventOwnRank niftycount recive:" + Fishing.reciveCount);
                            if (e == null) {
                                Log.d("GetRankingPointDataFromID", "own rank:" + count);
                                // The empty strings fill the two string slots; e.g. 4 higher
                                // values give rank 5, sent alongside the decoded point.
                                Fishing.ndkSetTotalRankingData((count + 1), "", point, "" );
                            }
                            Fishing.ndkAddEventLoadCount(-1);
                        }
                    });

                }
                else {
                    Log.d("testnifty", "old data own rank:-1");
                    Fishing.ndkSetTotalRankingData(-1, "", -1, "");
                }
            }
        }

        // Runs on every path of this find, including error, empty and old-round results.
        Fishing.ndkAddEventLoadCount(-1);
    }
}
