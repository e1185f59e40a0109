/*
 * Handles the reply to the player's own RankingPointData lookup for one rankingPoint column. If
 * the row holds a positive value from the round captured at request time, it sends the score part
 * to the core. It then counts that round's rows with a higher value, and the count plus one
 * becomes the rank. An empty result or a failed lookup sends nothing, and a value from another
 * round is only logged.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;

import java.util.List;

class RankingPointOwnRankFindCallback extends FindCallback<NCMBObject>{
	/**
	 * Index of the rankingPoint column to read, passed as the ranking_point argument by
	 * Fishing.GetRankingPointOwnRank.
	 */
	private final int tmpEventNum;
	/**
	 * Round read when the request was made, not when the reply arrives.
	 */
	private final int tmpRound;
	RankingPointOwnRankFindCallback(int tmpEventNum,int tmpRound){ this.tmpEventNum = tmpEventNum;this.tmpRound = tmpRound;}
    public void done(List<NCMBObject> objects, NCMBException e){
    	Fishing.reciveCount++;
		System.out.println("GetRankingPointOwnRank niftycount recive:"+Fishing.reciveCount);
		Log.d("testnifty","receive own data");
		if( e != null ) {
			Log.d("testnifty","check failed."+e);
		}else{
			// No row, as when no objectId has been stored yet, sends nothing to the core.
			if(objects.isEmpty()){
				Log.d("testnifty","overall own rank:-1");
			}else {
				Log.d("testnifty","check found obj.");
				NCMBObject obj = objects.get(0);
				long cmpData = obj.getLong("rankingPoint"+tmpEventNum);
				
				// 上位桁がラウンド番号、下位8桁がスコア
				int cmpRound = (int)(cmpData/Fishing.RANKING_POINT_OFFSET);
				// A value of zero or below means this player has no score for the event, so the
				// rank is reported as -1.
				if(cmpData <= 0){
					Log.d("testnifty","overall own rank:-1");
					Fishing.ndkSetTotalPlayerRank(-1);
				}else{
					// A value stored in an earlier round is treated as stale. In that case nothing
					// is set.
					if(tmpRound==cmpRound){
						// The score is set before the rank is known, so it is set even if the
						// count then fails.
						Fishing.ndkSetTotalPlayerScore((int)(cmpData%Fishing.RANKING_POINT_OFFSET));
						NCMBQuery<NCMBObject> tmpQuery = NCMBQuery.getQuery("RankingPointData");
						// Both bounds keep the count inside the player's own round: strictly
						// higher scores, below the next round's base value. The rank is this count
						// plus one.
						tmpQuery.whereGreaterThan("rankingPoint"+tmpEventNum, cmpData);
						// RANKING_POINT_OFFSET is a long, so the product stays in long. As int it
						// would overflow from round 21 on, since 22*100000000 is above 2^31-1.
						tmpQuery.whereLessThan("rankingPoint"+tmpEventNum, (tmpRound+1)*Fishing.RANKING_POINT_OFFSET);
						// The load count is raised before the outer decrement below, so it never
						// reaches zero while this count query is still pending.
						Fishing.ndkAddEventLoadCount(1);
						tmpQuery.countInBackground(new CountCallback(){
							@Override
							 public void done(int count, NCMBException e){
								Fishing.reciveCount++;
								System.out.println("GetRankingPointOwnRank niftycount recive:"+Fishing.reciveCount);
								if (e != null) {
								}else{
									Log.d("testnifty","overall own rank:"+count);
									// On error, no rank is set.
									Fishing.ndkSetTotalPlayerRank(count+1);
								}
								Fishing.ndkAddEventLoadCount(-1);
					        }
						});
					}else{
						Log.d("testnifty","old data overall own rank:-1");
					}
				}
			}
		}
		// Runs on every path, including errors, empty results and stale data.
		Fishing.ndkAddEventLoadCount(-1);
    }
}
