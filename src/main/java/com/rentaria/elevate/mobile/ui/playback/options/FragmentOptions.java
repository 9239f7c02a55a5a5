package com.rentaria.elevate.mobile.ui.playback.options;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.playback.options.model.OptionWithCheckMark;

import java.util.List;

/**
 * Full-screen list of options with a check mark on the current one, under a title that the
 * subclass names. A click hands the option to the target fragment, when it is an
 * OptionsAdapter.ItemClickListener, and closes the list.
 */
public abstract class FragmentOptions extends DialogFragment
        implements OptionsAdapter.ItemClickListener<OptionWithCheckMark<Object>> {

    private OptionsAdapter<Object> mAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialog_full_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_option_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text_options_title)).setText(getTitleRes());
        view.findViewById(R.id.image_close).setOnClickListener(v -> dismiss());

        mAdapter = new OptionsAdapter<>();
        mAdapter.setItemClickListener(this);
        RecyclerView list = view.findViewById(R.id.list_options);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(mAdapter);
    }

    /**
     * @return the title shown above the options
     */
    @StringRes
    protected abstract int getTitleRes();

    /**
     * Shows the options; the subclass calls this after onViewCreated.
     */
    @SuppressWarnings("unchecked")
    protected void setOptions(List<OptionWithCheckMark> options) {
        mAdapter.setOptions((List) options);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(OptionWithCheckMark<Object> item) {
        Fragment target = getTargetFragment();
        if (target instanceof OptionsAdapter.ItemClickListener) {
            ((OptionsAdapter.ItemClickListener) target).onClick(item);
        }
        dismiss();
    }
}
