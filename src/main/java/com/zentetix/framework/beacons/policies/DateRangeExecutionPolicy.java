/*
 * Lets an event's action run only inside a date window, read from the "date_range" entry of the
 * action's "schedule" map. Each call resets both bounds to the -1 sentinel and parses date_start
 * and date_end as yyyy-MM-dd into epoch milliseconds. It then compares them with the current time.
 * A missing bound or a parse error means the action does not run.
 */
package com.zentetix.framework.beacons.policies;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.objectstore.ObjectStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateRangeExecutionPolicy extends BaseExecutionPolicy {

    /**
     * Epoch-millisecond bounds, rebuilt on every isRunnable call; -1 means the bound was not
     * found.
     */
    private long date_start, date_end;
    private SimpleDateFormat simpleDateFormat;

    public DateRangeExecutionPolicy() {
        super();
    }

    @Override
    public boolean isRunnable(String action_id, ObjectStore objectStore, Event event) {
        date_start = -1;
        date_end = -1;

        if (simpleDateFormat == null) {
            // Created once and reused. It parses in the device's default time zone, so each bound
            // becomes local midnight at the start of its day.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        if (((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).containsKey("date_range") &&
                ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range") != null) {
            if (((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).containsKey("date_start") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).get("date_start") != null) {
                try {
                    this.date_start = simpleDateFormat.parse(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).get("date_start").toString()).getTime();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    return false;
                }

            }

            if (((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).containsKey("date_end") &&
                    ((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).get("date_end") != null) {
                try {
                    this.date_end = simpleDateFormat.parse(((LinkedTreeMap) ((LinkedTreeMap) event.getAction().getActionArgs().get("schedule")).get("date_range")).get("date_end").toString()).getTime();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    return false;
                }
            }
        }

        // The start day is included and the end day excluded. With date_start on the 10th and
        // date_end on the 12th of a month, the action runs from midnight starting the 10th until
        // midnight starting the 12th, so on the 10th and 11th only.
        if (date_start == -1 ||
                date_end == -1) {
            return false;
        } else if (date_start <= System.currentTimeMillis() &&
                date_end > System.currentTimeMillis()) {
            return true;
        } else return false;
    }

}
