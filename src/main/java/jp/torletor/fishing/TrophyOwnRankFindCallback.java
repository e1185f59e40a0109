/*
 * Handles the answer to the lookup of the player's own profile row and turns that row's
 * onlineAchievement into a total rank by starting a count query on ProfileData. This callback and
 * the nested count callback both raise Fishing.reciveCount. The nested callback holds one unit of
 * the shared event load count from before its query starts until its answer arrives. Code that
 * waits on that count therefore sees loading end only after the rank is set or dropped.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.CountCallback;
import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.NCMBQuery;

import java.util.List;

// プレイヤーのオーバーオール順位取得。ランキング降順に並べて自身を保持するデータがいくつ上にいるかを取得。
class TrophyOwnRankFindCallback extends FindCallback<NCMBObject>{
    public void done(List<NCMBObject> objects, NCMBException e){
    	Fishing.reciveCount++;
		System.out.println("GetRankingPointOwnRank niftycount recive:"+Fishing.reciveCount);
		Log.d("testnifty","receive own data");
		if( e != null ) {
			Log.d("testnifty","check failed."+e);
		}else{
			if(objects.isEmpty()){
				Log.d("testnifty","overall own rank:-1");
			}else {
				Log.d("testnifty","check found obj.");
				// Only the first returned row is read, and any further rows are ignored.
				NCMBObject obj = objects.get(0);
				// Example: with an own value of 60 and other profiles at 80, 50 and 1000000001,
				// only 80 is counted, so the rank sent is 1 + 1 = 2.
				long cmpData = obj.getLong("onlineAchievement");
				
				{
					NCMBQuery<NCMBObject> tmpQuery = NCMBQuery.getQuery("ProfileData");
					// Counts profiles with a higher onlineAchievement but below 1000000000. Values
					// at or above that limit are never counted. The rank is this count plus one.
					tmpQuery.whereGreaterThan("onlineAchievement", cmpData);
					tmpQuery.whereLessThan("onlineAchievement", Fishing.ACHIEVEMENT_MAX);
					// The load count is raised before the outer decrement below, so it stays above
					// zero until the count query answers.
					Fishing.ndkAddEventLoadCount(1);
					tmpQuery.countInBackground(new CountCallback(){
						@Override
						 public void done(int count, NCMBException e){
							Fishing.reciveCount++;
							System.out.println("GetRankingPointOwnRank niftycount recive:"+Fishing.reciveCount);
							if (e != null) {
							}else{
								Log.d("testnifty","total own rank:"+count);
								// On error, no rank is set.
								Fishing.ndkSetTotalPlayerRank(count+1);
							}
							Fishing.ndkAddEventLoadCount(-1);
				        }
					});
				}
			}
		}
		// Runs on every path, including error and empty results.
		Fishing.ndkAddEventLoadCount(-1);
    }
}
