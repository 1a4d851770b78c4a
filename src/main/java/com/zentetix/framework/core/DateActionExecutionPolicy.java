/*
 * Decides whether a scheduled action may run, using an optional repeat rule, time window and date
 * window read from a parsed schedule map, plus the time of the last run. The constructor fills the
 * three rule maps and last_execution, and canExecute combines them. A stored last run without a
 * usable repeat rule blocks execution; otherwise any one satisfied rule allows it. The format
 * checks and date arithmetic are delegated to ActionsDateUtils.
 */
package com.zentetix.framework.core;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;

@SuppressWarnings("serial")
public class DateActionExecutionPolicy extends ActionExecutionPolicy {

	/**
	 * Single-letter codes that checkRule matches, ignoring case, against the repeat rule's "type"
	 * entry.
	 */
	public static String REPETE_RULE_TYPE_SECONDS = "s",REPETE_RULE_TYPE_MINUTES = "i",REPETE_RULE_TYPE_HOURS = "h",REPETE_RULE_TYPE_DAYLY = "d", REPETE_RULE_TYPE_MONTHLY = "m", REPETE_RULE_TYPE_WEEKLY = "w", REPETE_RULE_TYPE_YEARLY = "y";
	public static String DATE_START = "date_start", DATE_END = "date_end";
	public static String TIME_START = "start_time", TIME_END = "end_time";
	
	public LinkedTreeMap<String, String> repeat_rule = new LinkedTreeMap<String,String>();
	public LinkedTreeMap<String, String> date_range = new LinkedTreeMap<String,String>();
	public LinkedTreeMap<String, String> time_range = new LinkedTreeMap<String,String>();
	public long last_execution = 0;
	
	/**
	 * Each map is read in its own try, so one bad entry keeps the others. A value of the wrong
	 * class leaves the empty default map, while a missing key stores null, which the isValid
	 * checks treat as no rule. A null or non-numeric last_execution string leaves the field at 0,
	 * which counts as never run.
	 */
	public DateActionExecutionPolicy(Context context, LinkedTreeMap<String, Object> schedule, String last_execution) {
		super(context);
		
		try {
			repeat_rule = (LinkedTreeMap<String, String>) schedule.get(REPEAT_RULE_NAME); //REPEAT TYPE
		} catch(Exception e) {}
		try {
			date_range = (LinkedTreeMap<String, String>) schedule.get(DATE_RANGE_NAME); //DATE RANGE
		} catch(Exception e) {}
		try {
			time_range = (LinkedTreeMap<String, String>) schedule.get(TIME_RANGE_NAME); //TIME RANGE
		} catch(Exception e) {}
		
		this.last_execution = 0;
		try {
			this.last_execution = Long.valueOf(last_execution); // LAST EXECUTION
		}catch(Exception e){}
	}
	
	//EXECUTION POLICY
	public boolean canExecute() {
		
		// Example: with no valid repeat rule and last_execution 0 the else branch runs, so a valid
		// time range containing the current time alone returns true. The same policy with
		// last_execution 5 returns false whatever its ranges say.
		boolean ret = false;
		if(!isValidRepeatRule() && last_execution>0)
			ret = false;
		else {
			if(isValidRepeatRule() && checkRule())
				ret = true;
			if(isValidRangeTime() && ActionsDateUtils.isInTimeRange(this.time_range.get(TIME_START), this.time_range.get(TIME_END)))
				ret = true;
			if(isValidRangeDate() && ActionsDateUtils.isInDateRange(this.date_range.get(DATE_START), this.date_range.get(DATE_END)))
				ret = true;
		}
		return ret;
			
	}

	/**
	 * Only called after isValidRepeatRule has passed, so type and value are non-null. An
	 * unrecognised type matches no branch and returns false.
	 */
	private boolean checkRule() {
		
		String type = repeat_rule.get("type");
		String value = repeat_rule.get("value");
		boolean date_check = false;
		
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_WEEKLY) == 0)
			date_check = ActionsDateUtils.canExecuteWeekly(this.last_execution, value);
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_MONTHLY) == 0)
			date_check = ActionsDateUtils.canExecuteMonthly(this.last_execution, value);
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_DAYLY) == 0)
			date_check = ActionsDateUtils.canExecuteDayly(this.last_execution, value);
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_HOURS) == 0)
			date_check = ActionsDateUtils.canExecuteInHourRange(this.last_execution, value);
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_MINUTES) == 0)
			date_check = ActionsDateUtils.canExecuteInMinutesRange(this.last_execution, value);
		if(type.compareToIgnoreCase(REPETE_RULE_TYPE_SECONDS) == 0)
			date_check = ActionsDateUtils.canExecuteInSecondsRange(this.last_execution, value);
		
		return date_check;
		
	}

	/**
	 * A range counts only when both ends are present and non-empty; one blank end disables the
	 * whole check.
	 */
	private boolean isValidRangeTime() {
		return (this.time_range != null && this.time_range.get(TIME_START) != null && this.time_range.get(TIME_START).length() > 0 &&
				this.time_range.get(TIME_END) != null && this.time_range.get(TIME_END).length() > 0) ? true : false;
	}
	
	private boolean isValidRangeDate() {
		return (this.date_range != null && this.date_range.get(DATE_START) != null && this.date_range.get(DATE_START).length() > 0 &&
				this.date_range.get(DATE_END) != null && this.date_range.get(DATE_END).length() > 0) ? true : false;
	}
	
	private boolean isValidRepeatRule() {
		return (this.repeat_rule != null && this.repeat_rule.get("type") != null && this.repeat_rule.get("type").length() > 0 && 
				this.repeat_rule.get("value") != null && this.repeat_rule.get("value").length() > 0) ? true : false;
	}
	
	
	//GETTER AND SETTER
	public LinkedTreeMap<String, String> getRepeat_rule() {
		return repeat_rule;
	}

	public void setRepeat_rule(LinkedTreeMap<String, String> repeat_rule) {
		this.repeat_rule = repeat_rule;
	}

	public LinkedTreeMap<String, String> getDate_range() {
		return date_range;
	}

	public void setDate_range(LinkedTreeMap<String, String> date_range) {
		this.date_range = date_range;
	}

	public LinkedTreeMap<String, String> getTime_range() {
		return time_range;
	}

	public void setTime_range(LinkedTreeMap<String, String> time_range) {
		this.time_range = time_range;
	}

	public long getLast_execution() {
		return last_execution;
	}

	public void setLast_execution(long last_execution) {
		this.last_execution = last_execution;
	}
}
