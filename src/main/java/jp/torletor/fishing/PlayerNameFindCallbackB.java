/*
 * Writes the locally held player name into the first record a query returns and saves it in the
 * background. An error or an empty list only logs. The event load count goes +1 before the save
 * and -1 when the save finishes, on either outcome, and drops once more for this find result on
 * every path.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.SaveCallback;

import java.util.List;

/**
 * 取得したデータのプレイヤー名を更新するFindCallback
 */
class PlayerNameFindCallbackB extends FindCallback<NCMBObject> {
    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        Log.d("testnifty", "receive own data");
        Fishing.reciveCount++;
        System.out.println("EventAllSetPlayerName niftycount recive:" + Fishing.reciveCount);
        if(e != null) {
            Log.d("testnifty", "check failed." + e);
        }
        else {
            // An empty result saves nothing; no new record is created here.
            if(objList.isEmpty() == true) {
                Log.d("testnifty", "check new entroy.");

            }
            else {
                Log.d("testnifty", "check found obj.");
                // 先頭の1件だけ取り出す
                NCMBObject obj = objList.get(0);
                // Fishing.localPlayerName is a shared static that is read when this callback runs,
                // not when the query was made.
                obj.put("playerName", Fishing.localPlayerName);
                Fishing.ndkAddEventLoadCount(1);
                obj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(NCMBException e) {
                        Fishing.sendCount++;
                        System.out.println("EventAllSetPlayerName niftycount send:" + Fishing.sendCount);
                        if(e != null) {
                            Log.d("testnifty", "check update faild." + e);
                        }
                        else {
                            Log.d("testnifty", "check update succeed.");
                        }

                        Fishing.ndkAddEventLoadCount(-1);
                    }
                });

            }
        }

        Fishing.ndkAddEventLoadCount(-1);

    }
}
