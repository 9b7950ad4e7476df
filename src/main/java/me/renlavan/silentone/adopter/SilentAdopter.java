/*
 * Shows scheduled silence entries as list rows, each with its description, start and end times, a
 * mode icon and the weekdays it runs on. Each row holder binds one Silent and wires its listeners:
 * tapping the icon changes the mode, saves it through SilentDbHelper and reloads the whole list
 * from the database. Tapping the row opens AddEditActivity, and a long press starts selection
 * mode. Selection state is shared by all rows through each Silent's select flag and the static
 * Constants.isSelecting. The context must be an AppCompatActivity, and setSelectionInterface must
 * be called before any row is selected.
 */
package me.renlavan.silentone.adopter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.renlavan.silentone.R;
import me.renlavan.silentone.activity.AddEditActivity;
import me.renlavan.silentone.data.Constants;
import me.renlavan.silentone.data.SilentDbHelper;
import me.renlavan.silentone.interfaces.SelectionInterface;
import me.renlavan.silentone.model.Silent;
import me.renlavan.silentone.util.ModeUtils;
import me.renlavan.silentone.util.SilentoneUtils;
import me.renlavan.silentone.util.TimeUtils;
import me.renlavan.silentone.util.WeekScheduleUtils;

/**
 * Adapter whose rows are not recycled, so every bind styles a freshly inflated view.
 */
public class SilentAdopter extends RecyclerView.Adapter<SilentAdopter.SilentViewHolder> {

    private Context context;
    /**
     * Backing list; updateMainList replaces it with a new query result, so getSilents may return a
     * different list than the one passed in.
     */
    private ArrayList<Silent> silents;
    private SelectionInterface selectionInterface;

    public void setSelectionInterface(SelectionInterface selectionInterface) {
        this.selectionInterface = selectionInterface;
    }


    public SilentAdopter(Context context, ArrayList<Silent> silents) {
        this.context = context;
        this.silents = silents;
    }

    public ArrayList<Silent> getSilents() {
        return silents;
    }

    /**
     * Counts entries whose select flag is set by scanning the whole list; selectItem relies on
     * this to decide whether selection mode ends.
     */
    private int getSelectedItems() {
        int selected = 0;
        for (Silent s : silents) {
            if (s.isSelect())
                selected++;
        }

        return selected;
    }


    public class SilentViewHolder extends RecyclerView.ViewHolder {

        private TextView descriptionTextView,
                startTimeTextView,
                endTimeTextView;
        private ImageView modeIconImageView;

        private TextView monTextView,
                tueTextView,
                wedTextView,
                thuTextView,
                friTextView,
                satTextView,
                sunTextView;

        private ConstraintLayout constraintLayout;
        private FrameLayout rowFrameLayout;

        /**
         * Entry last bound to this holder; the click listeners read and change it.
         */
        private Silent silent;

        SilentViewHolder(@NonNull View itemView) {
            super(itemView);

            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            descriptionTextView = itemView.findViewById(R.id.tv_description);
            startTimeTextView = itemView.findViewById(R.id.tv_start_time);
            endTimeTextView = itemView.findViewById(R.id.tv_end_time);
            modeIconImageView = itemView.findViewById(R.id.img_mode);

            monTextView = itemView.findViewById(R.id.Rtv_Mon);
            tueTextView = itemView.findViewById(R.id.Rtv_Tue);
            wedTextView = itemView.findViewById(R.id.Rtv_Wed);
            thuTextView = itemView.findViewById(R.id.Rtv_Thu);
            friTextView = itemView.findViewById(R.id.Rtv_Fri);
            satTextView = itemView.findViewById(R.id.Rtv_Sat);
            sunTextView = itemView.findViewById(R.id.Rtv_Sun);

            constraintLayout = itemView.findViewById(R.id.cl_row);
            rowFrameLayout = itemView.findViewById(R.id.fl_row);
        }

        void bind(Silent silent) {

            this.silent = silent;

            // Weekday highlight colour: accent by default, switched to the secondary text colour
            // for volume-up entries.
            int dayColor = context.getResources().getColor(R.color.colorAccent);

            itemView.setTag(silent.getId());

            descriptionTextView.setText(silent.getNameSilence());


            startTimeTextView.setText(TimeUtils.getTimeLong(context, silent.getStartTime()));

            endTimeTextView.setText(TimeUtils.getTimeLong(context, silent.getEndTime()));

            // Chooses icon and tint from the mode; volume-up entries also grey out both times and
            // the weekdays. A mode matching no case leaves the layout's default icon.
            switch (silent.getMode()) {
                case Constants.ACTION_SILENT:
                    modeIconImageView.setImageResource(R.drawable.ic_silent);
                    modeIconImageView.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                    break;
                case Constants.ACTION_VIBRATION:
                    modeIconImageView.setImageResource(R.drawable.ic_vibrate);
                    modeIconImageView.setColorFilter(context.getResources().getColor(R.color.accent));
                    break;
                case Constants.ACTION_VOLUME_UP:
                    modeIconImageView.setImageResource(R.drawable.ic_volume_up);

                    modeIconImageView.setColorFilter(context.getResources().getColor(R.color.secondary_text));
                    dayColor = context.getResources().getColor(R.color.secondary_text);
                    startTimeTextView.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    endTimeTextView.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    break;
            }

            // Tapping the icon cycles the mode: volume up -> off -> vibration -> volume up
            modeIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While selecting, the icon acts like the row, toggling selection instead of
                    // changing the mode.
                    if (Constants.isSelecting) {
                        constraintLayout.performClick();
                        return;
                    }

                    WeekScheduleUtils weekScheduleUtils = new WeekScheduleUtils();

                    switch (silent.getMode()) {

                        // Moving from volume up to silent cancels no alarm and changes no ringer
                        // setting here.
                        case Constants.ACTION_VOLUME_UP:
                            silent.setMode(Constants.ACTION_SILENT);
                            break;

                        case Constants.ACTION_SILENT:
                            // The armed start alarm carries the old mode in its action, so it is
                            // cancelled before the entry is re-armed as vibrate.
                            weekScheduleUtils.cancelAlarm(context, silent);
                            silent.setMode(Constants.ACTION_VIBRATION);
                            SilentoneUtils.doVibrate(context);
                            break;

                        case Constants.ACTION_VIBRATION:
                            weekScheduleUtils.cancelAlarm(context, silent);
                            silent.setMode(Constants.ACTION_VOLUME_UP);
                            SilentoneUtils.doEnableSound(context);
                            ModeUtils.volumeUpOnCancel(context, silent);
                            break;
                    }

                    // Saves the new mode, then reloads every entry from the database and redraws
                    // all rows.
                    SilentDbHelper.updateSilent(context, silent);
                    updateMainList();
                }
            });

            // Only scheduled days are styled; unscheduled days keep the layout's default look,
            // which holds because rows are never reused.
            if (silent.isMon()) {
                monTextView.setTextColor(dayColor);
                monTextView.setTypeface(null, Typeface.BOLD);
            }
            if (silent.isTue()) {
                tueTextView.setTextColor(dayColor);
                tueTextView.setTypeface(null, Typeface.BOLD);
            }
            if (silent.isWed()) {
                wedTextView.setTextColor(dayColor);
                wedTextView.setTypeface(null, Typeface.BOLD);
            }
            if (silent.isThu()) {
                thuTextView.setTextColor(dayColor);
                thuTextView.setTypeface(null, Typeface.BOLD);
            }
            if (silent.isFri()) {
                friTextView.setTextColor(dayColor);
                friTextView.setTypeface(null, Typeface.BOLD);

            }
            if (silent.isSat()) {
                satTextView.setTextColor(dayColor);
                satTextView.setTypeface(null, Typeface.BOLD);

            }
            if (silent.isSun()) {
                sunTextView.setTextColor(dayColor);
                sunTextView.setTypeface(null, Typeface.BOLD);
            }

            // Outside selection mode, a tap opens the entry for editing with the add flag false;
            // inside it, the tap toggles selection.
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!Constants.isSelecting) {
                        Intent intent = new Intent(context, AddEditActivity.class);
                        intent.putExtra(Constants.IS_ADD_EXTRA, false);
                        intent.putExtra(Constants.SILENT_EXTRA, silent);
                        context.startActivity(intent);
                    } else {
                        selectItem();
                    }
                }
            });

            // selectItem runs before isSelecting is set to true; with one item now selected it
            // leaves isSelecting alone. Returning true consumes the press, so no ordinary click
            // follows.
            constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!Constants.isSelecting) {
                        selectItem();
                        Constants.isSelecting = true;
                    }

                    return true;
                }
            });


            // Only the selected background is applied; unselected rows keep the layout's default
            // background.
            if (silent.isSelect())
                rowFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_main_row_selected));

            // Turns off view reuse, so colours, bold days or a selected background from another
            // entry never carry over into this row.
            setIsRecyclable(false);

        }

        /**
         * Toggles this entry's select flag, swaps the row background to match and recounts the
         * selection. With none left, it ends selection mode, restores the app name as title and
         * calls unselect. Otherwise the title shows the count, for example "2" after a second row
         * is chosen, and the count goes to select.
         */
        void selectItem() {
            // The cast requires the adapter's context to be an AppCompatActivity.
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            silent.setSelect(!silent.isSelect());

            if (silent.isSelect()) {
                rowFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_main_row_selected));
                silent.setSelect(true);
            } else {
                rowFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.round_corner_main_row));
                silent.setSelect(false);
            }

            String title;

            if (getSelectedItems() == 0) {
                Constants.isSelecting = false;
                title = context.getString(R.string.app_name);
                selectionInterface.unselect();
            } else {
                title = String.valueOf(getSelectedItems());
                selectionInterface.select(getSelectedItems());
            }

            actionBar.setTitle(title);
        }

    }


    @NonNull
    @Override
    public SilentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View row = LayoutInflater.from(context).inflate(R.layout.activity_main_row, viewGroup, false);
        return new SilentViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SilentViewHolder silentViewHolder, int i) {
        silentViewHolder.bind(silents.get(i));
    }

    @Override
    public int getItemCount() {
        return silents.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Replaces the list with a fresh database query and notifies only when the query returned a
     * list.
     */
    public void updateMainList() {
        silents = SilentDbHelper.getAllSilents(context);
        if (silents != null)
            notifyDataSetChanged();
    }


    /**
     * Removes the entry from the in-memory list only; the database is not touched here.
     */
    public void remove(int position) {
        silents.remove(position);
        notifyDataSetChanged();
    }

    public Silent getSilent(int position) {
        return silents.get(position);
    }

}
