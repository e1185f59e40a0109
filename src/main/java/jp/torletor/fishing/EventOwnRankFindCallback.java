/*
 * Turns the player's own event record into a rank. The first record's Sort value encodes a round
 * as Sort / Fishing.ROUNDOFFSET. When that round matches the expected one, a count query on table
 * "Event"+tmpEventNum counts the records in that round with a larger Sort, and the rank is
 * count+1. A record from another round sets rank -1, while an error or an empty list sets nothing.
 * ndkAddEventAsyncLoadCount goes +1 for the count query, and -1 when that query and this find each
 * finish.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;

import java.util.List;

/**
 * 自分より大きいSortの件数から自分の順位を取得します
 */
class EventOwnRankFindCallback extends FindCallback<NCMBObject> {
    private final int round;
    private final int tmpEventNum;
    /**
     * -1 selects ndkSetPlayerRank; any other value is the slot passed to ndkSetPlayerRankToIndex.
     */
    private final int ownRankIndex;

    EventOwnRankFindCallback(int round, int tmpEventNum, int ownRankIndex) {
        this.round = round;
        this.tmpEventNum = tmpEventNum;
        this.ownRankIndex = ownRankIndex;
    }
    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        Fishing.reciveCount++;
        System.out.println("GetEventOwnRank niftycount recive:" + Fishing.reciveCount);
        Log.d("testnifty", "receive own data");
        if(e != null) {
            Log.d("testnifty", "check failed." + e);

        }
        else {
            if(objList.isEmpty()) {
                Log.d("testnifty", "own rank:-1");
            }
            else {
                Log.d("testnifty", "check found obj.");
                // 先頭の1件だけ取り出す
                final NCMBObject obj = objList.get(0);

                final long sort = obj.getLong("Sort");

                // Integer division drops the in-round part, leaving the round the record was
                // written in.
                int tmpRound = (int)(sort/Fishing.ROUNDOFFSET);

                Log.d("testnifty", "check round:"+round + " tmpRound:"+tmpRound);

                if (round == tmpRound) {
                    NCMBQuery<NCMBObject> query = NCMBQuery.getQuery("Event" + tmpEventNum);
                    //gtは条件より大きい(GreaterThan)
                    //同じround同士ならば正しく降順でランキングが算出される
                    query.whereGreaterThan("Sort", sort);
                    int sortMax = (round + 1) * Fishing.ROUNDOFFSET;
                    // The lower bound is the player's own Sort, which is already at least
                    // round*ROUNDOFFSET, so the two bounds together keep the count inside this
                    // round.
                    query.whereLessThan("Sort", sortMax);

                    Fishing.ndkAddEventAsyncLoadCount(1);
                    query.countInBackground(new CountCallback() {
                        @Override
                        public void done(int count, NCMBException e) {
                            Fishing.reciveCount++;
                            System.out.println("GetEventOwnRank niftycount recive:" + Fishing.reciveCount);
                            if (e == null) {
                                Log.d("testnifty", "own rank:" + count);
                                Log.d("testnifty", "GetEventOwnRank prizeFlg:" + obj.getBoolean("prizeFlg"));
                                Fishing.ndkSetPrizeFlg(obj.getBoolean("prizeFlg"));
                                if (ownRankIndex != -1) {
                                    // The rank is one more than the number of higher records; e.g.
                                    // 4 higher gives rank 5 and none gives 1. A failed count sets
                                    // neither the rank nor the prize flag.
                                    Fishing.ndkSetPlayerRankToIndex(ownRankIndex, (count + 1));
                                } else {
                                    Fishing.ndkSetPlayerRank((count + 1));
                                }
                            }

                            Fishing.ndkAddEventAsyncLoadCount(-1);
                        }
                    });
                }
                else {
                    Log.d("testnifty", "old data own rank:-1");
                    if (ownRankIndex != -1) {
                        Fishing.ndkSetPlayerRankToIndex(ownRankIndex, -1);


                    } else {
                        Fishing.ndkSetPlayerRank(-1);
                    }
                }
            }
        }

        // Runs on every path of this find, including error, empty and old-round results.
        Fishing.ndkAddEventAsyncLoadCount(-1);
    }
}
