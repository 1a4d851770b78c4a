/*
 * Lets an action run only during a daily clock window, read from the "time_range" entry of the
 * action's "schedule" map. Each call resets every hour and minute field to -1, formats the current
 * time as HH:mm and splits it at the colon, then splits start_time and end_time the same way. If
 * either bound is missing the action does not run; otherwise the three times are compared as
 * minutes of the day.
 */
package com.zentetix.framework.beacons.policies;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.objectstore.ObjectStore;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class TimeRangeExecutionPolicy extends BaseExecutionPolicy {

    private int start_h, start_m;
    private int end_h, end_m;
    private int now_h, now_m;
    /**
     * Created once and reused. It formats the current time in the device's default time zone.
     */
    private SimpleDateFormat simpleTimeFormat;
    private StringTokenizer start_time, end_time, now_time;

    public TimeRangeExecutionPolicy() {
        super();
    }

    @Override
    public boolean isRunnable(String action_id, ObjectStore objectStore, Event event) {
        start_h = -1;
        start_m = -1;

        end_h = -1;
        end_m = -1;

        now_h = -1;
        now_m = -1;

        if (simpleTimeFormat == null) {
            simpleTimeFormat = new SimpleDateFormat("HH:mm");
        }

        // Seconds are dropped, so an end of 06:00 still matches at 06:00:59.
        now_time = new StringTokenizer(simpleTimeFormat.format(System.currentTimeMillis()), ":");
        now_h=Integer.parseInt(now_time.nextToken());
        now_m=Integer.parseInt(now_time.nextToken());

        if (((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).containsKey("time_range") &&
                ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range") != null) {

            if(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).containsKey("start_time") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).get("start_time") != null){
                // Expects "hours:minutes". Single digits such as "9:5" parse as 9 and 5, but a
                // value without a colon makes nextToken throw NoSuchElementException.
                start_time = new StringTokenizer(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).get("start_time").toString(), ":");
                start_h = Integer.parseInt(start_time.nextToken());
                start_m = Integer.parseInt(start_time.nextToken());
            }

            if(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).containsKey("end_time") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).get("end_time") != null){
                end_time = new StringTokenizer(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("time_range")).get("end_time").toString(), ":");
                end_h = Integer.parseInt(end_time.nextToken());
                end_m = Integer.parseInt(end_time.nextToken());
            }

        }

        if (start_h == -1 ||
                start_m == -1 ||
                end_h == -1 ||
                end_m == -1 ||

                now_h == -1 ||
                now_m == -1) {
            return false;
        } else {//checking if now is in range
            // Times are compared as minutes of the day, bounds inclusive. A window that crosses
            // midnight (start above end) passes from start until midnight and from midnight
            // until end.
            int start = start_h * 60 + start_m, end = end_h * 60 + end_m, now = now_h * 60 + now_m;
            // Example: start 22:00 is 1320 and end 06:00 is 360. At 23:30, now is 1410 and passes
            // the second test; at 12:00, now is 720 and fails both.
            if ((start <= end && start <= now && now <= end) ||//window within one day
                    (start > end && (now >= start || now <= end))) {//window crossing midnight
                return true;
            }

            return false;
        }
    }

}
