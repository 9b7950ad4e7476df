/*
 * Shows a bottom sheet with cancel, discard and save choices for leaving a screen. Cancel only
 * closes the sheet, discard finishes the host activity, and save calls SaveInterface.save() and
 * then finishes the activity. The callback comes either from the constructor that takes it or,
 * when the system rebuilt the sheet through the empty constructor, from the host activity in
 * onAttach.
 */
package me.renlavan.silentone.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import me.renlavan.silentone.R;
import me.renlavan.silentone.interfaces.SaveInterface;

/**
 * The lint check being suppressed concerns the constructor that takes an argument; the empty
 * constructor below is the one the system can use.
 */
@SuppressLint("ValidFragment")
public class CancelDiscardSaveBottomSheetDialog extends BottomSheetDialogFragment {
    private View rootView;

    private TextView saveTextView;
    private TextView cancelTextView;
    private TextView discardTextView;

    /**
     * This is null after the system re-creates the sheet, until onAttach fills it in.
     */
    private SaveInterface saveInterface;

    public CancelDiscardSaveBottomSheetDialog(SaveInterface saveInterface) {
        this.saveInterface = saveInterface;
    }

    /**
     * Used when the system re-creates the sheet, after a rotation or a process restore. The host
     * activity then serves as the callback.
     */
    public CancelDiscardSaveBottomSheetDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the constructor supplied no callback, the host must implement SaveInterface, or this
        // cast throws ClassCastException.
        if (saveInterface == null)
            saveInterface = (SaveInterface) context;
    }

    private void bindViews(View rootView) {
        saveTextView = rootView.findViewById(R.id.tv_save);
        cancelTextView = rootView.findViewById(R.id.tv_cancel);
        // The discard choice is bound through the id tv_distract.
        discardTextView = rootView.findViewById(R.id.tv_distract);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_cancel_discard_save, container);

        bindViews(rootView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        discardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host without saving, which drops whatever the user changed there.
                getActivity().finish();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save() runs before finish(), so the host activity still exists while save() is
                // working.
                saveInterface.save();
                getActivity().finish();
            }
        });


        return rootView;
    }
}
