/*
 * Screen that creates a new silence entry or edits one passed in the launching intent, with start
 * and end times, weekdays, a name and a silent or vibrate mode. onCreate reads the add/edit flag
 * and entry count from the intent, fills the form, then attaches listeners. The time pickers
 * replace startCalender and endCalender, while the weekday and mode controls change the shared
 * Silent object directly; time and mode changes refresh the duration label. Saving runs the
 * saveInterface callback, which rejects equal start and end times, fills a default name, inserts
 * or updates the entry and closes the screen.
 */
package me.renlavan.silentone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

import me.renlavan.silentone.R;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.dialogs.CancelDiscardSaveBottomSheetDialog;
import me.renlavan.silentone.interfaces.SaveInterface;
import me.renlavan.silentone.model.Silent;
import me.renlavan.silentone.util.GuidUtils;
import me.renlavan.silentone.util.LocalUtils;
import me.renlavan.silentone.util.SilentoneUtils;
import me.renlavan.silentone.util.TimeUtils;

public class AddEditActivity extends AppCompatActivity implements SaveInterface
{
	private TextView monTextView,
			tueTextView,
			wedTextView,
			thuTextView,
			friTextView,
			satTextView,
			sunTextView,
			modeTextView,
			cancelTextView,
			saveTextView,
			silentTimeTextView;
	private ImageView modeImageView,
			helpImageView;

	private Silent silent;
	private Context context;

	/**
	 * Entry count taken from the intent, 1 when the extra is absent; used only to number the
	 * default name, so 3 gives the app name followed by " 3".
	 */
	private int totalCount;

	private TimePicker silentTimePicker,
			toneTimePicker;

	private Calendar startCalender,
			endCalender;

	private TextInputEditText nameTextInputEditText;

	/**
	 * isAdd chooses insert over update on save; isUserChange becomes true on any time or weekday
	 * change and decides whether back opens the discard/save sheet.
	 */
	private boolean isAdd,
			isUserChange= false;

	/**
	 * Built by setSaveInterface at the end of onCreate and null before that, so the save button,
	 * the back sheet and save() all rely on that call having run.
	 */
	private SaveInterface saveInterface;


	private void bindViews()
	{
		silentTimePicker= findViewById(R.id.tp_silent);
		toneTimePicker= findViewById(R.id.tp_tone);
		saveTextView= findViewById(R.id.tv_save);
		cancelTextView= findViewById(R.id.tv_cancel);
		nameTextInputEditText= findViewById(R.id.tiet_name);
		silentTimeTextView= findViewById(R.id.tv_silent_time);
		monTextView= findViewById(R.id.tv_Mon);
		tueTextView= findViewById(R.id.tv_Tue);
		wedTextView= findViewById(R.id.tv_Wed);
		thuTextView= findViewById(R.id.tv_Thu);
		friTextView= findViewById(R.id.tv_Fri);
		satTextView= findViewById(R.id.tv_Sat);
		sunTextView= findViewById(R.id.tv_Sun);
		modeImageView= findViewById(R.id.i_mode);
		modeTextView= findViewById(R.id.tv_mode);
		helpImageView= findViewById(R.id.img_help);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context= AddEditActivity.this;

		// Runs before setContentView, so the layout is inflated after the language is loaded.
		LocalUtils.loadLanguage(context);

		setContentView(R.layout.activity_add_edit);

		bindViews();

		isAdd= true;

		if (getIntent() != null)
		{
			Intent intent= getIntent();
			// Missing extras fall back to a count of 1 and to add mode.
			totalCount= intent.getIntExtra(Constants.TOTAL_SILENTS_EXTRA, 1);
			isAdd= intent.getBooleanExtra(Constants.IS_ADD_EXTRA, true);
		}

		initIsAddUpdate();
		nameTextInputEditText.addTextChangedListener(new EditTextLinesLimiter(nameTextInputEditText, 4));

		cancelTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		saveTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveInterface.save();
			}
		});

		helpImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GuidUtils.am_pmDialog(context);
			}
		});
		setWeekDayClickListener();

		initIsAddUpdate();

		// The pickers are filled before setTimePickersListeners attaches listeners, so loading the
		// times neither marks the form as changed nor replaces the calendars.
		setTimePickersTime();

		updateSilentFor();

		setTimePickersListeners();

		setModeImageView();

		setSaveInterface();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		GuidUtils.addActivity(context);
	}


	private void initIsAddUpdate()
	{
		startCalender= Calendar.getInstance();
		endCalender= Calendar.getInstance();

		if (!isAdd)
		{
			// In edit mode the entry, its times, weekdays and mode all come from the parcelable
			// extra.
			silent= getIntent().getParcelableExtra(Constants.SILENT_EXTRA);
			nameTextInputEditText.setText(silent.getNameSilence());
			// Puts the cursor after the loaded name.
			nameTextInputEditText.setSelection(nameTextInputEditText.getText().toString().length());

			startCalender.setTimeInMillis(silent.getStartTime());
			endCalender.setTimeInMillis(silent.getEndTime());
			setDayColor(monTextView, findViewById(R.id.fl_mon), silent.isMon());
			setDayColor(tueTextView, findViewById(R.id.fl_tue), silent.isTue());
			setDayColor(wedTextView, findViewById(R.id.fl_wed), silent.isWed());
			setDayColor(thuTextView, findViewById(R.id.fl_thu), silent.isThu());
			setDayColor(friTextView, findViewById(R.id.fl_fri), silent.isFri());
			setDayColor(satTextView, findViewById(R.id.fl_sat), silent.isSat());
			setDayColor(sunTextView, findViewById(R.id.fl_sun), silent.isSun());
			updateMode();
			// Loading the entry is not a change by the user.
			isUserChange= false;
		}
		else
		{
			// A new entry starts at the current time cut to the whole minute and ends
			// END_MINUTE_DIFFERENCE minutes later; for example 10:15:42 becomes a 10:15:00 start.
			startCalender.set(Calendar.SECOND, 0);
			startCalender.set(Calendar.MILLISECOND, 0);

			endCalender.set(Calendar.SECOND, 0);
			endCalender.set(Calendar.MILLISECOND, 0);

			silent= new Silent();
			silent.setMode(Constants.ACTION_SILENT);

			endCalender.add(Calendar.MINUTE, Constants.END_MINUTE_DIFFERENCE);
		}
	}


	private void setTimePickersTime()
	{
		int startMinute= startCalender.get(Calendar.MINUTE);
		int startHour= startCalender.get(Calendar.HOUR_OF_DAY);

		int endMinute= endCalender.get(Calendar.MINUTE);
		int endHour= endCalender.get(Calendar.HOUR_OF_DAY);

		// setHour and setMinute exist from API 23; older devices use the deprecated setCurrentHour
		// and setCurrentMinute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			silentTimePicker.setHour(startHour);
			silentTimePicker.setMinute(startMinute);

			toneTimePicker.setHour(endHour);
			toneTimePicker.setMinute(endMinute);
		}
		else
		{
			silentTimePicker.setCurrentHour(startHour);
			silentTimePicker.setCurrentMinute(startMinute);

			toneTimePicker.setCurrentHour(endHour);
			toneTimePicker.setCurrentMinute(endMinute);

		}
	}


	private void setModeImageView()
	{
		modeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Toggles between two modes: any mode other than vibration becomes vibration, with
				// a short vibration as feedback, and vibration goes back to silent.
				if (!silent.getMode().equals(Constants.ACTION_VIBRATION))
				{
					silent.setMode(Constants.ACTION_VIBRATION);
					SilentoneUtils.doVibrate(context);
				}
				else
				{
					silent.setMode(Constants.ACTION_SILENT);
				}
				updateMode();
			}
		});
	}


	private void updateMode()
	{
		// Also normalises the stored mode, so any value other than vibration is rewritten to
		// ACTION_SILENT before the label is refreshed.
		if (silent.getMode().equals(Constants.ACTION_VIBRATION))
		{
			modeImageView.setImageResource(R.drawable.ic_vibrate);
			silent.setMode(Constants.ACTION_VIBRATION);
			modeTextView.setText(R.string.vibrate);
		}
		else
		{
			modeImageView.setImageResource(R.drawable.ic_silent);
			silent.setMode(Constants.ACTION_SILENT);
			modeTextView.setText(R.string.silent);
		}

		updateSilentFor();
	}


	@Override
	public void onBackPressed()
	{
		// The sheet appears only when both the TimeUtils flag and isUserChange are true; otherwise
		// back closes the screen without saving.
		if (TimeUtils.isTimeValid && isUserChange)
		{
			new CancelDiscardSaveBottomSheetDialog(saveInterface).show(getSupportFragmentManager(), null);
		}
		else
		{
			super.onBackPressed();
		}
	}


	private void setTimePickersListeners()
	{
		TimePicker.OnTimeChangedListener onTimeChangedListener= new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute)
			{
				// One listener serves both pickers and tells them apart by view id; each change
				// builds a new Calendar from the picked hour and minute instead of editing the old
				// one.
				if (timePicker.getId() == R.id.tp_silent)
				{
					startCalender= TimeUtils.getCalender(hour, minute);
				}
				else
				{
					endCalender= TimeUtils.getCalender(hour, minute);
				}

				updateSilentFor();
				isUserChange= true;
			}
		};

		silentTimePicker.setOnTimeChangedListener(onTimeChangedListener);
		toneTimePicker.setOnTimeChangedListener(onTimeChangedListener);
	}


	private void updateSilentFor()
	{
		silentTimeTextView.setText(TimeUtils.getSilentTime(context, startCalender, endCalender, silent.getMode()));
	}


	private void setWeekDayClickListener()
	{
		View.OnClickListener onClickListener= new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each case flips one weekday flag on the entry and repaints that day's text and
				// its FrameLayout to match the new value.
				switch (view.getId())
				{
					case R.id.tv_Fri:
						silent.setFri(!silent.isFri());
						setDayColor(view, findViewById(R.id.fl_fri), silent.isFri());
						break;
					case R.id.tv_Wed:
						silent.setWed(!silent.isWed());
						setDayColor(view, findViewById(R.id.fl_wed), silent.isWed());
						break;
					case R.id.tv_Sun:
						silent.setSun(!silent.isSun());
						setDayColor(view, findViewById(R.id.fl_sun), silent.isSun());
						break;
					case R.id.tv_Mon:
						silent.setMon(!silent.isMon());
						setDayColor(view, findViewById(R.id.fl_mon), silent.isMon());
						break;
					case R.id.tv_Thu:
						silent.setThu(!silent.isThu());
						setDayColor(view, findViewById(R.id.fl_thu), silent.isThu());
						break;
					case R.id.tv_Tue:
						silent.setTue(!silent.isTue());
						setDayColor(view, findViewById(R.id.fl_tue), silent.isTue());
						break;
					case R.id.tv_Sat:
						silent.setSat(!silent.isSat());
						setDayColor(view, findViewById(R.id.fl_sat), silent.isSat());
						break;
				}
			}
		};

		monTextView.setOnClickListener(onClickListener);
		tueTextView.setOnClickListener(onClickListener);
		wedTextView.setOnClickListener(onClickListener);
		thuTextView.setOnClickListener(onClickListener);
		friTextView.setOnClickListener(onClickListener);
		satTextView.setOnClickListener(onClickListener);
		sunTextView.setOnClickListener(onClickListener);
	}


	private void setDayColor(View v, FrameLayout frameLayout, boolean status)
	{
		// Every call marks the form as changed; loading an existing entry in edit mode clears the
		// mark again afterwards.
		isUserChange= true;

		// Callers always pass one of the weekday TextViews, so the cast holds.
		TextView textView= (TextView) v;
		if (status)
		{
			// Selected days get the selected background, primary colour and bold text; unselected
			// ones the plain background, secondary colour and normal weight.
			frameLayout.setBackground(getResources().getDrawable(R.drawable.round_corner_day_select));
			textView.setTextColor(getResources().getColor(R.color.colorPrimary));
			textView.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			frameLayout.setBackground(getResources().getDrawable(R.drawable.round_corner_day));
			textView.setTextColor(getResources().getColor(R.color.secondary_text));
			textView.setTypeface(null, Typeface.NORMAL);
		}
	}


	/**
	 * Lets a discard/save sheet that the system re-created, after a rotation, save through the
	 * callback of this screen.
	 */
	@Override
	public void save()
	{
		// Hands off to the callback built in setSaveInterface, the same one the save button uses.
		saveInterface.save();
	}


	public void setSaveInterface()
	{
		saveInterface= new SaveInterface()
		{
			@Override
			public void save()
			{
				// Only hour and minute are compared, so 22:00 to 22:00 shows the toast and returns
				// without storing anything or closing the screen.
				if (startCalender.get(Calendar.HOUR_OF_DAY) == endCalender.get(Calendar.HOUR_OF_DAY) && startCalender.get(Calendar.MINUTE) == endCalender.get(Calendar.MINUTE))
				{
					SilentoneUtils.showToast(context, getString(R.string.invalid_time_message));
					return;
				}

				// Stores the full millisecond values of both calendars, date part included.
				silent.setStartTime(startCalender.getTimeInMillis());
				silent.setEndTime(endCalender.getTimeInMillis());

				// An empty name field falls back to the app name plus totalCount.
				if (nameTextInputEditText.getText().toString().isEmpty())
				{
					silent.setNameSilence(getString(R.string.app_name) + " " + totalCount);
				}
				else
				{
					silent.setNameSilence(nameTextInputEditText.getText().toString());
				}

				// isAdd from the intent decides between a new row and an update of the loaded
				// entry.
				if (isAdd)
				{
					SilentDbHelper.insertSilent(context, silent);
				}
				else
				{
					SilentDbHelper.updateSilent(context , silent);
				}
				// Calls the static updateUi hook of MainActivity before this screen closes.
				MainActivity.updateUi.now();

				finish();
			}
		};
	}

	// Restores the previous text when an edit pushes the field past maxLines
	private static class EditTextLinesLimiter implements TextWatcher {

		private EditText editText;
		/**
		 * Text as it was just before the latest edit, captured in beforeTextChanged.
		 */
		private String lastValue = "";
		private int maxLines;

		EditTextLinesLimiter(EditText editText, int maxLines) {
			this.editText = editText;
			this.maxLines = maxLines; }

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			lastValue = s.toString(); }

		@Override
		public void afterTextChanged(Editable s)
		{

			// setText below re-enters this watcher; the restored text was already accepted, so it
			// fits within maxLines and the nested call leaves it unchanged.
			if (editText.getLineCount() > maxLines)
			{
				// Puts the cursor one place before where the rejected edit left it, capped at the
				// restored length; a cursor at 21 with 15 restored characters ends at 15.
				int selectionStart= editText.getSelectionStart() -1;
				editText.setText(lastValue);
				final int editTextLength = editText.length();
				if (selectionStart >= editTextLength)
					selectionStart= editTextLength;
				editText.setSelection(selectionStart);
			}
		}
	}
}
