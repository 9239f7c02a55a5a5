/*
 * Offers the start or stop buffer choices inside a DialogFragment. getInstance puts the type and
 * current value in the arguments; onCreate reads them, onCreateView builds one row per value of
 * R.array.dvr_buffer_options and ticks the current one, and a tap stores the value and dismisses.
 * The owner reads getBufferValue from its OnDismissListener, which onDismiss calls after each
 * dismissal, with or without a pick.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.BufferOptionUtils;

/**
 * Picks one recording buffer (BufferOptionUtils.TYPE_START_BUFFER or TYPE_STOP_BUFFER) from
 * R.array.dvr_buffer_options, in seconds. A pick closes the dialog; getBufferValue then gives the
 * picked value, or the value it was opened with when it was closed without a pick.
 */
public class RecordBufferOptionDialog extends DialogFragment {
    /**
     * Argument keys; BUFFER_VALUE is also the saved state key for the picked value.
     */
    private static final String BUFFER_TYPE = "BUFFER_TYPE";
    private static final String BUFFER_VALUE = "BUFFER_VALUE";

    /**
     * Read from the arguments only, so it stays the same for the dialog's life.
     */
    private int mType;
    /**
     * The value shown ticked and returned by getBufferValue; a tap updates it before dismissing,
     * so a listener reading it sees the pick.
     */
    private int mBufferValue;
    private OnDismissListener mOnDismissListener;

    public static RecordBufferOptionDialog getInstance(int type, int bufferValue) {
        RecordBufferOptionDialog dialog = new RecordBufferOptionDialog();
        Bundle args = new Bundle();
        args.putInt(BUFFER_TYPE, type);
        args.putInt(BUFFER_VALUE, bufferValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(BUFFER_TYPE, BufferOptionUtils.TYPE_START_BUFFER);
        // A value picked before a recreation wins over the one the dialog was opened with.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        mBufferValue = state.getInt(BUFFER_VALUE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog's content is set, as Window.requestWindowFeature requires;
        // the layout shows its own title text instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_buffer_option, container, false);
        ((TextView) view.findViewById(R.id.buffer_option_title)).setText(
                mType == BufferOptionUtils.TYPE_START_BUFFER ? R.string.dvr_start_buffer_title : R.string.dvr_stop_buffer_title);

        // texts[i] labels values[i], so the tapped position picks from values directly.
        final int[] values = getResources().getIntArray(R.array.dvr_buffer_options);
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = BufferOptionUtils.getBufferText(getContext(), mType, values[i]);
        }
        ListView list = (ListView) view.findViewById(R.id.buffer_option_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, texts));
        // No row is ticked when mBufferValue is not one of the options.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == mBufferValue) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, itemView, position, id) -> {
            // Set before dismiss so onDismiss, and the listener it calls, already see the new
            // value.
            mBufferValue = values[position];
            dismiss();
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated dialog would show and return the value from its arguments
        // again.
        outState.putInt(BUFFER_VALUE, mBufferValue);
    }

    /**
     * In seconds.
     */
    public int getBufferValue() {
        return mBufferValue;
    }

    /**
     * Held only in this field, so it is lost when the dialog is recreated.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also runs when the dialog is closed by back or an outside touch; getBufferValue then
        // still gives the opening value, so the listener cannot tell that from a pick of the same
        // value.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
