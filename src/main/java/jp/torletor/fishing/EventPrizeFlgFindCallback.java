/*
 * Clears prizeFlg on the first record a query returns and saves it in the background; errors and
 * empty lists only log, and any further records are ignored. The event load count rises by one
 * before the save and drops by one when the save finishes, on either outcome, while this find
 * result itself changes no count.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.SaveCallback;

import java.util.List;

class EventPrizeFlgFindCallback extends FindCallback<NCMBObject> {
    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        Fishing.reciveCount++;
        System.out.println("SetEventPrizeFlg niftycount recive:" + Fishing.reciveCount);
        Log.d("testnifty", "receive own data");
        if(e != null) {
            Log.d("testnifty", "check failed." + e);
        }
        else {
            if(objList.isEmpty() == false) {
                Log.d("testnifty", "check found obj.");
                // 先頭の1件だけ取り出す
                NCMBObject obj = objList.get(0);
                obj.put("prizeFlg", false);
                Fishing.ndkAddEventLoadCount(1);
                obj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(NCMBException e) {
                        Fishing.sendCount++;
                        System.out.println("SetEventPrizeFlg niftycount send:" + Fishing.sendCount);
                        if (e != null) {
                            Log.d("testnifty", "check update faild." + e);
                        } else {
                            Log.d("testnifty", "check update succeed.");
                        }
                        Fishing.ndkAddEventLoadCount(-1);
                    }
                });
            }
        }
    }
}
