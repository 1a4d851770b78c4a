/*
 * Dialog that lets the user step a date by day, month or year with plus and minus buttons, or type
 * the three parts, then reports the result through OnSelectedDateListener. The Calendar being
 * edited is kept as the tag of dayLabel. Every button handler reads it from there, changes it in
 * place through doOperation and redraws all three fields with updateDisplay. The OK button merges
 * the typed text into that Calendar, notifies the listener and dismisses. Because the tag starts
 * as the same object as now, edits also change what getStartDate returns.
 */
package com.zentetix.framework.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentetix.framework.R;

import java.util.Calendar;

public class DatePicker extends Dialog {

	/**
	 * Receives the Calendar held in dayLabel's tag, which is the same instance the dialog edits.
	 */
	public interface OnSelectedDateListener {
	
		/**
		 * Callback method to get a selected date from {@link DatePicker}
		 * @param date the selected date
		 */
		public void onSelectedDate(Calendar date);
	}
	
	//start date
	
	private Calendar now = null;

	//class enumerators
	
	private enum OPERATION_TYPE {ADD, SUBTRACT};
	/**
	 * Together with OPERATION_TYPE, selects the single Calendar.add call that doOperation
	 * performs.
	 */
	private enum FIELD_TYPE {DAY, MONTH, YEAR};
	
	//class controls
	
	private Button dayPlus, dayMinus, monthPlus, monthMinus, yearPlus, yearMinus;
	private Button ok;
	private EditText dayLabel, monthLabel, yearLabel;
	
	//class callback
	private OnSelectedDateListener onSelectedDateListener;
	
	
	/**
	 * Creates an instance of {@link DatePicker}
	 * @param context the context of the activity
	 * @param theme the theme of the Dialog instance
	 */
	public DatePicker(Context context, int theme) {
		super(context, theme);
		init();
	
	}
	
	/**
	 * Creates an instance of {@link DatePicker}
	 * @param context the context of the activity
	 * @param onSelectedDateListener the callback for date selection
	 */
	public DatePicker(Context context, OnSelectedDateListener onSelectedDateListener) {
		
		// Only this constructor sets the listener before init. With the other two it stays null
		// until setOnSelectedDateListener is called, and OK then just dismisses.
		super(context);
		this.onSelectedDateListener = onSelectedDateListener;
		init();
	
	}
	
	/**
	 * Creates an instance of {@link DatePicker}
	 * @param context the context of the activity
	 * @param cancelable whether the dialog can be cancelled
	 * @param cancelListener the listener called when the dialog is cancelled
	 */
	public DatePicker(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	/**
	 * Initialize the dialog
	 * 
	 */
	private void init() {
		
		setTitle(this.getContext().getString(R.string.select_date));
		
		// Keeps a start date given through setStartDate; the current date is used only when none
		// was set.
		if(now == null)
			now= Calendar.getInstance();
		
		setContentView(R.layout.calendar_view);

		//retrieves all controls
		
		dayPlus = (Button) findViewById(R.id.dayPlus);
		dayMinus = (Button) findViewById(R.id.dayMinus);
		dayLabel = (EditText) findViewById(R.id.displayDayValue);

		monthPlus = (Button) findViewById(R.id.monthPlus);
		monthMinus = (Button) findViewById(R.id.monthMinus);
		monthLabel = (EditText) findViewById(R.id.displayMonth);

		yearPlus = (Button) findViewById(R.id.yearPlus);
		yearMinus = (Button) findViewById(R.id.yearMinus);
		yearLabel = (EditText) findViewById(R.id.displayYear);
		ok = (Button) findViewById(R.id.ok);
		
		//only for month
		monthLabel.addTextChangedListener(new TextWatcher() {

			// Clamps typed months into 1..12. The setText call re-enters this method with the
			// clamped value, which is in range, so it stops after one extra pass.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length() >0) {
					int val =  Integer.parseInt(s.toString())	;
					if(val > 12)
						monthLabel.setText("12");
					if(val < 1)
						monthLabel.setText("1");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		yearMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add carries into the larger fields, so stepping the year from a leap
				// day lands on the last day of February.
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.YEAR,OPERATION_TYPE.SUBTRACT);
				updateDisplay(updatedDate);
			}
		});
		yearPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.YEAR,OPERATION_TYPE.ADD);
				updateDisplay(updatedDate);
			}
		});
		monthMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.MONTH,OPERATION_TYPE.SUBTRACT);
				updateDisplay(updatedDate);
			}
		});
		monthPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.MONTH,OPERATION_TYPE.ADD);
				updateDisplay(updatedDate);
			}
		});
		dayPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding on DAY_OF_YEAR rolls over: one day past a month's last day becomes the
				// first day of the next month, and the year advances the same way.
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.DAY,OPERATION_TYPE.ADD);
				updateDisplay(updatedDate);
			}
		});
		dayMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar updatedDate = doOperation((Calendar)dayLabel.getTag(), FIELD_TYPE.DAY,OPERATION_TYPE.SUBTRACT);
				updateDisplay(updatedDate);
			}
		});		
		
		ok.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// An empty field falls back to the tagged Calendar's own value, so clearing a
				// field keeps that part unchanged. The month is converted between the 1-based text
				// and Calendar's 0-based MONTH.
				Calendar calendar = (Calendar) dayLabel.getTag();

				String day = dayLabel.getText().toString();
				int day_i;
				if(day.length()>0)
					day_i = Integer.parseInt(day);
				else
					day_i =  calendar.get(Calendar.DAY_OF_MONTH);

				String month = monthLabel.getText().toString();
				int month_i;
				if(month.length()>0)
					month_i = Integer.parseInt(month);
				else
					month_i =  calendar.get(Calendar.MONTH) + 1;


				String year = yearLabel.getText().toString();
				int year_i;
				if(year.length()>0)
					year_i = Integer.parseInt(year);
				else
					year_i =  calendar.get(Calendar.YEAR);

				// Calendar is lenient by default and recomputes only after all three sets, so
				// their order does not matter. An out-of-range day carries over, e.g. day 30 with
				// month 2 resolves to a day in March.
				calendar.set(Calendar.DAY_OF_MONTH, day_i);
				calendar.set(Calendar.MONTH, month_i-1);
				calendar.set(Calendar.YEAR, year_i);
						
				dayLabel.setTag( calendar);

				if(onSelectedDateListener!=null)
					onSelectedDateListener.onSelectedDate((Calendar) dayLabel.getTag());

				dismiss();
			}
		});
		// Shows the start date and makes it the tag that the button handlers edit.
		updateDisplay(now);
	}

	private void updateDisplay(Calendar updatedDate) {
		
		int day = updatedDate.get(Calendar.DAY_OF_MONTH);
		int month = updatedDate.get(Calendar.MONTH)+1;
		int year = updatedDate.get(Calendar.YEAR);
		
		String day_s = String.valueOf(day);
		String month_s = String.valueOf(month);
		String year_s = String.valueOf(year);
		
		dayLabel.setText(day_s);
		// All three labels share one Calendar as tag, but the handlers read back only dayLabel's
		// tag.
		dayLabel.setTag(updatedDate);
		
		monthLabel.setText(month_s);
		monthLabel.setTag(updatedDate);
		
		yearLabel.setText(year_s);
		yearLabel.setTag(updatedDate); 
	}
	
	/**
	 * Changes and returns the same Calendar it was given, so the caller's tag is already updated
	 * before updateDisplay runs.
	 */
	private Calendar doOperation(Calendar cal, FIELD_TYPE field_type, OPERATION_TYPE operation_type) {

		if(field_type == FIELD_TYPE.DAY && operation_type == OPERATION_TYPE.ADD)
			cal.add(Calendar.DAY_OF_YEAR, 1);
		
		if(field_type == FIELD_TYPE.DAY && operation_type == OPERATION_TYPE.SUBTRACT)
			cal.add(Calendar.DAY_OF_YEAR, -1);
		
		if(field_type == FIELD_TYPE.MONTH && operation_type == OPERATION_TYPE.ADD)
			cal.add(Calendar.MONTH, 1);

		if(field_type == FIELD_TYPE.MONTH && operation_type == OPERATION_TYPE.SUBTRACT)
			cal.add(Calendar.MONTH, -1);
		
		if(field_type == FIELD_TYPE.YEAR && operation_type == OPERATION_TYPE.ADD)
			cal.add(Calendar.YEAR, 1);

		if(field_type == FIELD_TYPE.YEAR && operation_type == OPERATION_TYPE.SUBTRACT)
			cal.add(Calendar.YEAR, -1);
		
		return cal;
	}
	
	/**
	 * Returns the starting date of the date picker
	 * @return the starting date
	 */
	public Calendar getStartDate() {
		return now;
	}

	/**
	 * Re-runs init so the new date is displayed; init sets the content view again and re-attaches
	 * every listener.
	 */
	public void setStartDate(Calendar now) {
		this.now = now;
		init();
	}

	public OnSelectedDateListener getOnSelectedDateListener() {
		return onSelectedDateListener;
	}

	/**
	 * Sets the callback for date selection
	 * @param onSelectedDateListener the onSelectedDateListener to set
	 * @see OnSelectedDateListener
	 */
	public void setOnSelectedDateListener(
			OnSelectedDateListener onSelectedDateListener) {
		this.onSelectedDateListener = onSelectedDateListener;
	}
}
