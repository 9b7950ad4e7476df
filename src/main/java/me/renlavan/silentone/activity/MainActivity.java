/*
 * Shows every stored silence entry in a RecyclerView through SilentAdopter and routes the menu:
 * add opens AddEditActivity, settings opens SettingActivity, and delete removes the selected
 * entries. The adapter reports selection changes back through select and unselect, which toggle
 * isDeleteVisible and rebuild the menu so the delete item shows only while something is selected.
 * onCreate publishes the static updateUi so other screens can make the adapter reload after they
 * change the database.
 */
package me.renlavan.silentone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.renlavan.silentone.R;
import me.renlavan.silentone.adopter.SilentAdopter;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.interfaces.SelectionInterface;
import me.renlavan.silentone.interfaces.UpdateUi;
import me.renlavan.silentone.model.Silent;
import me.renlavan.silentone.util.LocalUtils;
import me.renlavan.silentone.util.NotificationUtils;
import me.renlavan.silentone.util.WeekScheduleUtils;

public class MainActivity extends AppCompatActivity implements SelectionInterface
{
	/**
	 * Reloads the list from the database; AddEditActivity and ModeUtils call it after a change.
	 */
	public static UpdateUi updateUi;

	private RecyclerView silentsRecyclerView;

	private SilentAdopter silentAdopter;
	private Context context;

	/**
	 * Read by onCreateOptionsMenu and changed only by select and unselect, each of which follows
	 * the change with invalidateOptionsMenu.
	 */
	private boolean isDeleteVisible= false;


	private void bindViews()
	{
		silentsRecyclerView= findViewById(R.id.rv_silents);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context= MainActivity.this;

		// Runs before setContentView so the layout inflates with the chosen language's strings.
		LocalUtils.loadLanguage(context);

		setContentView(R.layout.activity_main);

		bindViews();

		silentAdopter= new SilentAdopter(context, SilentDbHelper.getAllSilents(context));
		silentAdopter.setSelectionInterface(this);
		silentsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		silentsRecyclerView.setAdapter(silentAdopter);

		// Reassigned on each onCreate, so it targets the adapter of the most recently created
		// MainActivity.
		updateUi= new UpdateUi()
		{
			@Override
			public void now()
			{
				silentAdopter.updateMainList();
			}
		};

		NotificationUtils.askForNotificationPermission(context);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Runs again after every invalidateOptionsMenu, which is how select and unselect show or
		// hide the delete item.
		menu.findItem(R.id.action_delete).setVisible(isDeleteVisible);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_add:
				Intent intent= new Intent(context, AddEditActivity.class);
				intent.putExtra(Constants.IS_ADD_EXTRA, true);
				// The new entry's number, used for its default name.
				intent.putExtra(Constants.TOTAL_SILENTS_EXTRA, silentAdopter.getItemCount() + 1);
				startActivity(intent);
				return true;
			case R.id.action_settings:
				startActivity(new Intent(context, SettingActivity.class));
				return true;
			case R.id.action_delete:
				deleteSelected();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	private void deleteSelected()
	{
		WeekScheduleUtils weekScheduleUtils= new WeekScheduleUtils();
		// From the end, so removing a row does not shift the positions still to visit.
		for (int i= silentAdopter.getItemCount() - 1; i >= 0; i--)
		{
			Silent silent= silentAdopter.getSilent(i);
			if (silent.isSelect())
			{
				// For each entry, its alarms are cancelled while the Silent is still in hand, then
				// the row leaves the database, then it leaves the adapter at the same position.
				weekScheduleUtils.cancelAlarm(context, silent);
				SilentDbHelper.removeSilent(context, silent.getId());
				silentAdopter.remove(i);
			}
		}

		// Ends selection mode after the loop and puts back the app title that selection mode
		// replaced with a count.
		Constants.isSelecting= false;
		getSupportActionBar().setTitle(R.string.app_name);
		unselect();
	}


	@Override
	public void select(int count)
	{
		// The count is not used here; any selection just shows the delete item.
		isDeleteVisible= true;
		invalidateOptionsMenu();
	}


	@Override
	public void unselect()
	{
		isDeleteVisible= false;
		invalidateOptionsMenu();
	}
}
