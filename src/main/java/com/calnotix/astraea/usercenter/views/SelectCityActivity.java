/*
 * Lets the user pick a city, either from the full list with a side letter index or from search
 * results. The chosen name goes back to the caller as the "city" extra with RESULT_OK, and the
 * activity finishes. Typing in the search box shows matches over the full list. Clearing the box,
 * or tapping the clear button, hides the results again. Cancel finishes without setting a result.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.citylist.CityListAdapter;
import com.calnotix.astraea.common.citylist.CitySearchResultAdapter;
import com.calnotix.astraea.common.citylist.CityManager;
import com.calnotix.astraea.common.citylist.SideLetterBar;
import com.calnotix.astraea.model.entity.City;

import java.util.List;

/**
 * 选择城市Activity
 */
public class SelectCityActivity extends BaseTitleActivity implements View.OnClickListener {
    @BindView(R.id.iv_search_clear)
    ImageView mClearBtn;
    @BindView(R.id.tv_letter_overlay)
    TextView mOverlay;
    @BindView(R.id.et_search)
    EditText mSearchBox;
    @BindView(R.id.listview_all_city)
    ListView mListView;
    @BindView(R.id.listview_search_result)
    ListView mResultListView;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.side_letter_bar)
    SideLetterBar mLetterBar;

    /**
     * The full city list from CityManager, loaded once in initAdapters.
     */
    private List<City> cities;
    private CityManager cityManager;
    private CityListAdapter cityAdapter;
    private CitySearchResultAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ButterKnife.bind(this);
        setToolbarTitle("选择城市");
        setMoreText("取消");
        // initAdapters must run first, because setupListeners attaches the adapters it creates.
        initAdapters();
        setupListeners();
    }

    private void setupListeners() {
        mListView.setAdapter(cityAdapter);

        mLetterBar.setOverlay(mOverlay);
        // Touching a letter on the side bar scrolls the full list to that letter's position.
        mLetterBar.setOnLetterChangeListener(this::scrollToLetter);

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword hides the clear button, the no-match view and the results list,
                // which uncovers the full list.
                if (TextUtils.isEmpty(keyword)) {
                    mClearBtn.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    mResultListView.setVisibility(View.GONE);
                } else {
                    mClearBtn.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.VISIBLE);

                    List<City> result = cityManager.search(keyword);
                    // A null or empty search result shows the no-match view. The results adapter
                    // is not updated, so it keeps the previous matches.
                    if (result == null || result.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        searchAdapter.setCities(result);
                    }
                }
            }
        });

        mResultListView.setAdapter(searchAdapter);
        // Tapping a search result returns that city's name, just as a tap in the full list does.
        mResultListView.setOnItemClickListener(this::onResultItemClick);

        mClearBtn.setOnClickListener(this);
    }

    final void scrollToLetter(String letter) {
        // The adapter maps the letter to the list position of its first city.
        int position = cityAdapter.getPositionForLetter(letter);
        mListView.setSelection(position);
    }

    final void onResultItemClick(AdapterView<?> parent, View view, int position, long id) {
        String cityName = searchAdapter.getCity(position).getName();
        returnCity(cityName);
    }

    private void initAdapters() {
        // The cities are loaded before the full-list adapter is built from them.
        cityManager = new CityManager(this);
        cityManager.load();
        cities = cityManager.getCities();

        cityAdapter = new CityListAdapter(this, cities);
        cityAdapter.setOnCityClickListener(this::returnCity);

        // Starts with no cities; it is filled by the search watcher.
        searchAdapter = new CitySearchResultAdapter(this, null);
    }

    final void returnCity(String city) {
        // Puts the city name in the "city" extra, sets RESULT_OK and closes this screen.
        Intent intent = new Intent();
        intent.putExtra("city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_clear:
                // Clearing the text also fires afterTextChanged, which hides the same views, so
                // the explicit hides below repeat that outcome.
                mSearchBox.setText("");
                mClearBtn.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mResultListView.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * The toolbar's more text reads "取消" here. Tapping it closes the screen with no result set, so
     * the caller gets RESULT_CANCELED.
     */
    @OnClick(R.id.toolbar_tv_more)
    public void onClickCancel() {
        finish();
    }
}
