/*
 * Screen where the user types a place name, picks a suggestion and returns it to the caller. It
 * reads the city from the launching intent, creates a PositionSearcher with itself as the callback
 * and first shows the saved history. Each text change goes to the searcher, and results or errors
 * come back through the SearchCallback methods, which refresh one shared adapter. Clicking a row
 * saves the tip to history, cancels waiting queries and finishes with the tip as the result.
 */
package com.zenlavex.homemate.user.family.position;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.InputMethodUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

public class SearchPositionActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , PositionCallbacks.SearchCallback {

    private EditTextWithCompound editText;
    private NavigationBar navigationBar;
    private ListView listView;
    private PositionTipAdapter tipAdapter;
    private PositionSearcher positionSearcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_position);
        navigationBar = findViewById(R.id.bar);
        editText = findViewById(R.id.et_position);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        setupSearchInput();

        listView = findViewById(R.id.lv_positions);
        listView.setOnItemClickListener(this);
        // A missing city extra is passed to the searcher as null.
        String city = getIntent().getStringExtra("city");
        positionSearcher = new PositionSearcher(mContext, this, city);
        positionSearcher.showHistoryTips();
    }

    private void setupSearchInput() {
        editText.setOnTextChangeListener(new EditTextWithCompound.OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The progress bar is shown only when a query was scheduled. Clearing the field
                // shows the history instead.
                if (positionSearcher.onInputChanged(editable.toString())) {
                    navigationBar.showLoadProgressBar();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Go and Done only hide the keyboard and consume the action. Typing has
                // already triggered the query, so none is started here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }

        });
        editText.setWhiteBackground();
    }

    private boolean isInputEmpty() {
        // Gives false when editText is not set, so incoming results are then shown instead of the
        // history.
        return editText != null ? TextUtils.isEmpty(editText.getText().toString()) : false;
    }


    @Override
    public void onSearchResult(List<HmPositionTip> tips) {
        // Callbacks can arrive after the screen starts closing, so each one checks
        // isFinishingOrDestroyed before it touches views.
        if (!isFinishingOrDestroyed()) {
            showTips(tips);
        }
    }

    @Override
    public void onEmptyInputResult(List<HmPositionTip> tips) {
        if (!isFinishingOrDestroyed()) {
            navigationBar.cancelLoadProgressBar(true);
            // A map result can arrive after the user has cleared the field. In that case the
            // history is shown instead of suggestions for the old text.
            if (isInputEmpty()) {
                positionSearcher.showHistoryTips();
            } else {
                showTips(tips);
            }
        }
    }

    private void showTips(List<HmPositionTip> tips) {
        // The adapter is created with the first list and reused afterwards, so later lists only
        // replace its data.
        if(tipAdapter == null) {
            tipAdapter = new PositionTipAdapter(mContext, tips);
            listView.setAdapter(tipAdapter);
        }else {
            tipAdapter.setTips(tips);
        }
    }

    @Override
    public void onSearchError(int errorCode) {
        DebugLog.getHmDebug().warn("Fail to search position.errorCode:" + errorCode);
        if (!isFinishingOrDestroyed()) {
            // An error only hides the progress bar, and the list keeps what it showed before.
            navigationBar.cancelLoadProgressBar(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tip is read from the tag that PositionTipAdapter set on the row, not looked up by
        // position.
        HmPositionTip tip = (HmPositionTip) view.getTag(R.id.tag_amap_tip);
        DebugLog.getHmDebug().debug("Select " + tip);
        positionSearcher.saveTip(tip);
        // Waiting queries are dropped before finishing, so none starts after the screen is gone.
        positionSearcher.cancelPendingSearch();
        Intent result = new Intent();
        result.putExtra("HmPositionTip", tip);
        // The caller receives result code 1, with the tip under the "HmPositionTip" extra.
        // putExtra needs the tip type to be Parcelable or Serializable.
        setResult(1, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any soft keyboard still open for the search field.
        InputMethodUtil.hideSoftInput(editText);
    }
}
