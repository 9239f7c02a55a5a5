package com.rentaria.elevate.mobile.core.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.core.Navigator;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;

/**
 * Base of the activities that have a presenter. onCreate sets the layout of getLayoutResID(),
 * makes its Toolbar (R.id.toolbar, required) the action bar with an up button that goes back, and
 * creates the presenter (onCreatePresenter), which has this activity as its view until
 * onDestroy. Links the presenter or the screen opens go to the navigator given with setNavigator.
 * The screens decide how errors are shown, usually with the two dialogs below.
 */
public abstract class ViewBaseActivity<P extends BasePresenter> extends CommonBaseActivity implements View {

    protected P mPresenter;
    protected Navigator mNavigator;
    private Toolbar mToolbar;

    protected abstract int getLayoutResID();

    /**
     * Called once from onCreate, after the layout is set.
     */
    protected abstract P onCreatePresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPresenter = onCreatePresenter();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setNavigator(Navigator navigator) {
        mNavigator = navigator;
    }

    /**
     * @return false when no navigator is set or it did not handle the link
     */
    @Override
    public boolean go(String link, Object... params) {
        return mNavigator != null && mNavigator.go(link, params);
    }

    protected void shortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The network error dialog, logged under the given page.
     */
    protected void showConnectionLostErrorMessage(PageLog pageLog) {
        Dialogs.showNetworkError(this, pageLog);
    }

    /**
     * The common error dialog with the error code in its text, logged under the given page.
     */
    protected void showGeneralErrorMessage(int errorCode, PageLog pageLog) {
        Dialogs.showCommonError(this, errorCode, pageLog);
    }
}
