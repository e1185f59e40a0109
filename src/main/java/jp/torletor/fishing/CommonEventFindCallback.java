/*
 * Handles the result of a query for common event records. For each record it pushes the version
 * and event state through Fishing's ndk setters and copies the four date strings into Fishing
 * statics. It then saves the record, and the save callback measures the day counts, the remaining
 * time and the aggregate flag from the record's updated time. The save callback reads the shared
 * Fishing date strings rather than the record. It also switches the JVM default time zone while it
 * works and restores it before each return on the success path. Fishing.ndkAddEventLoadCount goes
 * +1 per save, -1 when each save finishes, and -1 once for this find result whatever happened.
 */
package jp.torletor.fishing;

import android.util.Log;

import com.nifty.cloud.mb.FindCallback;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBObject;
import com.nifty.cloud.mb.SaveCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 共通イベントデータ取得用のFindCallback
 */
class CommonEventFindCallback extends FindCallback<NCMBObject> {
    @Override
    public void done(List<NCMBObject> objList, NCMBException e) {
        // reciveCount and sendCount are shared static counters that this class only increments and
        // logs.
        Fishing.reciveCount++;
        System.out.println("GetNiftyTime niftycount recive:" + Fishing.reciveCount);
        Log.d("testnifty", "receive own data");

        // An empty list with no error is treated like a failed query and sets the connect error
        // flag in the else branch.
        if(e==null && objList.isEmpty() == false) {
            Fishing.ndkSetEventConnectErrorFlg(false);
            int version;
            int eventState;

            // Each record overwrites the same Fishing statics, and the save callbacks read those
            // statics when they run, so with several records a callback may see another record's
            // strings.
            for(final NCMBObject obj : objList) {
                //共通イベントデータのバージョン
                version = obj.getInt("version") % 1000;
                //イベント状態
                eventState = obj.getInt("eventState");
                //各イベントの開始日
                String startDayString = obj.getString("startDate");
                //各イベントの初日
                String firstDayString = obj.getString("firstDate");
                //各イベントの終日
                String lastDayString = obj.getString("lastDate");
                //ポイント換算日
                String pointDayString = obj.getString("pointDate");

                Fishing.startDayString = startDayString;
                Fishing.firstDayString = firstDayString;
                Fishing.lastDayString = lastDayString;
                Fishing.pointDayString = pointDayString;

                Log.d("testnifty", "GetEventStateData vesion:" + version
                        + " eventState:"+ eventState
                        + " startDayString " + Fishing.startDayString
                        + " firstDayString:" + Fishing.firstDayString
                        + " lastDayString:" + Fishing.lastDayString
                        + " pointDayString:" + Fishing.pointDayString
                );

                // version keeps only the last three digits of the stored value, e.g. 12345 becomes
                // 345.
                Fishing.ndkSetEventServerVersion(version);//ver
                Fishing.ndkSetEventStateType(eventState);//state

                // Clears the last-day value before the save; only a successful save that gets past
                // the start-date check sets it again at 128.
                Fishing.ndkSetLastDay(-1);

                // Changing a field and saving makes the record's updated time, read at 83, the
                // moment of this save; every day count below is measured from it.
                obj.put("playerName", "commonUpdate");
                // Counts the save as pending; the matching -1 comes at 176, or at 113 on the early
                // return.
                Fishing.ndkAddEventLoadCount(1);
                obj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(NCMBException e) {
                        Fishing.sendCount++;
                        System.out.println("GetNiftyTime niftycount send:" + Fishing.sendCount);
                        // On a failed save nothing is computed, the zone is never changed, and
                        // only the pending count is dropped at 176.
                        if(e == null) {
                            // Etc/GMT-4 is UTC+4 in tz naming. This changes the JVM-wide default
                            // zone, which the deprecated Date getters below read; the device's own
                            // zone is put back before this callback returns.
                            final TimeZone deviceTz = TimeZone.getDefault();
                            TimeZone tz = TimeZone.getTimeZone( "Etc/GMT-4" ) ;
                            TimeZone.setDefault(tz);

                            Date updateDate;
                            updateDate = obj.getUpdatedAt();

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            Date startDay = null;
                            Date firstDay = null;
                            Date lastDay = null;
                            Date pointDay = null;
                            try {
                                // An empty string selects a fixed fallback date; on ParseException
                                // the stack trace is printed, startDay stays null, and that null
                                // is passed into differenceDays.
                                if (!"".equals(Fishing.startDayString))
                                    startDay = formatter.parse(Fishing.startDayString);
                                else
                                    startDay = formatter.parse("2015/12/22");
                            } catch (ParseException err) {
                                err.printStackTrace();
                            }
                            // courseDay is a shared static that is read back at 109 and 145.
                            Fishing.courseDay = Fishing.differenceDays(updateDate, startDay);

                            try {
                                if (!"".equals(Fishing.firstDayString))
                                    firstDay = formatter.parse(Fishing.firstDayString);
                                else
                                    firstDay = formatter.parse("2015/12/22");
                            } catch (ParseException err) {
                                err.printStackTrace();
                            }
                            //イベント開始日より前の場合はイベント待機
                            if (Fishing.courseDay < 0) {
                                // Before the start date, state 2 is forced, the pending save is
                                // counted off and nothing after this return runs.
                                Fishing.ndkSetEventStateType(2);
                                Fishing.ndkAddEventLoadCount(-1);
                                TimeZone.setDefault(deviceTz);
                                return;
                            }
                            //最小日数にfirstDayを参照する
                            Fishing.ndkSetEventMinCourseDay(Fishing.differenceDays(firstDay, startDay));
                            try {
                                if (!"".equals(Fishing.lastDayString))
                                    lastDay = formatter.parse(Fishing.lastDayString);
                                else
                                    lastDay = formatter.parse("2020/04/03");
                            } catch (ParseException err) {
                                err.printStackTrace();
                            }
                            //最大日数もイベントの終了日を参照する
                            Fishing.ndkSetLastDay(Fishing.differenceDays(lastDay, startDay));
                            try {
                                if (!"".equals(Fishing.pointDayString))
                                    pointDay = formatter.parse(Fishing.pointDayString);
                                else
                                    pointDay = formatter.parse("2015/08/19");
                            } catch (ParseException err) {
                                err.printStackTrace();
                            }
                            // The point day is measured from the start date like the other days,
                            // each with its own fallback when its string is empty.
                            Fishing.ndkSetEventPointDay(Fishing.differenceDays(pointDay, startDay));

                            tz = TimeZone.getDefault();
                            TimeZone.setDefault( tz ) ;

                            Log.d("testnifty", "GetNiftyTime courseDay:" + Fishing.courseDay);

                            //イベントの経過日数を設定
                            Fishing.ndkSetEventCourseDay(Fishing.courseDay);

                            // Hours and leftover minutes of the same elapsed span; e.g. 90 from
                            // differenceMinutes gives allHours 1 and allHMinutes 30.
                            int allHours = Fishing.differenceMinutes(updateDate, startDay)/60;
                            int allHMinutes = Fishing.differenceMinutes(updateDate, startDay)%60;
                             //残り時間をhhmm形式で求めます
                            int remainingHours = 36-allHours-1;
                            int remainingHMinutes = 60 - allHMinutes - 1;
                            // Packs the time left in a 36-hour window as hhmm: with 1 h 30 min
                            // elapsed, remainingHours = 36-1-1 = 34 and remainingHMinutes =
                            // 60-30-1 = 29, giving 3429.
                            int remaingTime = remainingHours*100+remainingHMinutes;
                            Fishing.ndkSetEventRemainingTime(remaingTime);

                            int nowYear = updateDate.getYear();
                            int nowMonth = updateDate.getMonth();
                            int nowDay = updateDate.getDate();

                            // Etc/GMT+12 is UTC-12 in tz naming, 16 hours behind Etc/GMT-4, so the
                            // same instant falls on the same calendar day or on the day before.
                            TimeZone tz2 = TimeZone.getTimeZone( "Etc/GMT+12" ) ;
                            TimeZone.setDefault( tz2 ) ;
                            int dayYear = updateDate.getYear();
                            int dayMonth = updateDate.getMonth();
                            int dayDay = updateDate.getDate();

                            //GMT+12で見た日付とGMT-4で見た日付を比較して集計フラグを設定
                            if(dayYear >= nowYear && dayMonth >= nowMonth && dayDay >= nowDay)
                                Fishing.ndkSetEventAggregateFlg(false);
                            else {
                                // Reached when any component of the UTC-12 date is lower; e.g. if
                                // UTC+4 shows the 10th and UTC-12 shows the 9th, dayDay 9 < nowDay
                                // 10 and the flag turns true.
                                Fishing.ndkSetEventAggregateFlg(true);
                            }
                            // Restores the device's zone, saved at the top of this callback.
                            TimeZone.setDefault(deviceTz);

                            // Set only after a successful save that reaches the end; the early
                            // return at 115 skips it.
                            Fishing.ndkSetEventServerConectFlg(true);
                        }
                        // Runs after a failed save and after a finished successful one; the early
                        // return at 115 has already made its own -1.
                        Fishing.ndkAddEventLoadCount(-1);
                    }
                });

            }
        }
        else {
            Log.d("testnifty", "check failed." + e);
            Fishing.ndkSetEventConnectErrorFlg(true);
        }
        // Closes out this find result on every path, after the loop has added one pending count
        // per record.
        Fishing.ndkAddEventLoadCount(-1);
    }
}
