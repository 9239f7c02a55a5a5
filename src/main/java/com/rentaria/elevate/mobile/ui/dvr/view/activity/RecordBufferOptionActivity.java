/*
 * Lets the user choose a start or stop buffer on its own screen. startActivity opens it for a
 * result with the buffer type and the current value; onCreate lists each value of
 * R.array.dvr_buffer_options as text and ticks the row equal to the current value, and a tap
 * returns the type with the chosen value.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.dvr.presenter.RecordingsPresenter;
import com.rentaria.elevate.mobile.ui.dvr.view.RecordingsView;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.BufferOptionUtils;
import com.rentaria.elevate.mobile.utils.PageId;

/**
 * The phone screen that picks one recording buffer from R.array.dvr_buffer_options (seconds). A
 * pick finishes it with RESULT_OK and the extras BUFFER_TYPE and BUFFER_RESULT, which
 * RecordOptionActivity reads for request code 9999; going back returns RESULT_CANCELED.
 */
public class RecordBufferOptionActivity extends ViewBaseActivity<RecordingsPresenter> implements RecordingsView, PageLog {
    /**
     * Passed to startActivityForResult; the caller must match it when handling the result.
     */
    private static final int REQUEST_CODE = 9999;
    private static final String BUFFER_TYPE = "BUFFER_TYPE";
    /**
     * Input key for the value set now; the chosen value goes back under BUFFER_RESULT instead,
     * with the type echoed under BUFFER_TYPE.
     */
    private static final String BUFFER_VALUE = "BUFFER_VALUE";
    private static final String BUFFER_RESULT = "BUFFER_RESULT";

    public static void startActivity(Activity activity, int type, int bufferValue) {
        Intent intent = new Intent(activity, RecordBufferOptionActivity.class);
        intent.putExtra(BUFFER_TYPE, type);
        intent.putExtra(BUFFER_VALUE, bufferValue);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a type extra it falls back to the start buffer; without a value, 0 ticks the row
        // whose value is 0, if the array has one.
        final int type = getIntent().getIntExtra(BUFFER_TYPE, BufferOptionUtils.TYPE_START_BUFFER);
        int current = getIntent().getIntExtra(BUFFER_VALUE, 0);
        setTitle(type == BufferOptionUtils.TYPE_START_BUFFER ? R.string.dvr_start_buffer_title : R.string.dvr_stop_buffer_title);

        // texts[i] is the label of values[i], so one list position indexes both arrays.
        final int[] values = getResources().getIntArray(R.array.dvr_buffer_options);
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = BufferOptionUtils.getBufferText(this, type, values[i]);
        }
        ListView list = (ListView) findViewById(R.id.buffer_option_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, texts));
        // A current value not in the array leaves no row ticked, e.g. 90 when the options are 0,
        // 60 and 120.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                list.setItemChecked(i, true);
            }
        }
        // The pick is returned and the screen closed at once; the ticked row only shows the value
        // set before.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(BUFFER_TYPE, type);
            result.putExtra(BUFFER_RESULT, values[position]);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(getPage());
    }

    @Override
    protected RecordingsPresenter onCreatePresenter() {
        return new RecordingsPresenter();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_record_buffer_option;
    }

    @Override
    public PageId getPage() {
        return PageId.DVR_Record_Buffer_Options;
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        showGeneralErrorMessage(errorCode, this);
    }
}
