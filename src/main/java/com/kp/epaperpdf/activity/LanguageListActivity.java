/*
 * Lets the user choose one or more newspaper languages and saves their codes as a comma-separated
 * string under "pref_lang_new". Unless the activity is started with the "isForceShow" extra set to
 * true, an existing saved value sends the user straight to SplashActivity. onCreate wires the
 * Continue button before it builds the list, because restoring a saved selection enables that
 * button. Row taps toggle selection and keep selectedCount in step, which enables or disables
 * Continue. Continue saves the codes and opens MainActivity in forced mode, or
 * DeleteDaysListActivity otherwise.
 */
package com.kp.epaperpdf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epaper.core.adapter.LanguageListAdapter;
import app.epaper.core.listener.ItemClickListener;

import com.kp.epaperpdf.bean.LanguageListBean;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageListActivity extends BaseActivity implements ItemClickListener {

    private RecyclerView languageRecyclerView;
    private LanguageListAdapter languageAdapter;

    /**
     * Fixed list built by loadLanguages; onItemClick indexes it by the adapter position, so its
     * order must match the adapter's rows.
     */
    ArrayList<LanguageListBean> languages = new ArrayList<>();

    AppPrefs prefs;
    private Button continueButton;
    /**
     * Number of selected rows; after each tap, Continue is enabled exactly when this is above
     * zero.
     */
    int selectedCount = 0;
    /**
     * Taken from the "isForceShow" extra. When true, the screen is shown even if languages are
     * already saved, and leaving it returns to MainActivity.
     */
    private boolean forceShow = false;

    /**
     * Adds the languages with codes "1" to "12", then marks those whose code appears in the saved
     * string. For example, a saved "2,5" selects English and Tamil and sets selectedCount to 2.
     * Continue is enabled whenever a saved value is present.
     */
    void loadLanguages() {

        languages.add(new LanguageListBean("1", getResources().getString(R.string.language_gujarati)));

        languages.add(new LanguageListBean("2", getResources().getString(R.string.language_english)));

        languages.add(new LanguageListBean("3", getResources().getString(R.string.language_hindi)));

        languages.add(new LanguageListBean("4", getResources().getString(R.string.language_punjabi)));

        languages.add(new LanguageListBean("5", getResources().getString(R.string.language_tamil)));

        languages.add(new LanguageListBean("6", getResources().getString(R.string.language_kannada)));

        languages.add(new LanguageListBean("7", getResources().getString(R.string.language_telugu)));

        languages.add(new LanguageListBean("8", getResources().getString(R.string.language_malyalam)));

        languages.add(new LanguageListBean("9", getResources().getString(R.string.language_marathi)));

        languages.add(new LanguageListBean("10", getResources().getString(R.string.language_bengali)));

        languages.add(new LanguageListBean("11", getResources().getString(R.string.language_odia)));

        languages.add(new LanguageListBean("12", getResources().getString(R.string.language_urdu)));


        String languageListPref = prefs.getString("pref_lang_new");


        if (!NewsUtils.isNullOrBlank(languageListPref)) {
            ArrayList<String> prefSplit = new ArrayList<String>(Arrays.asList(languageListPref.split(",")));

            for (int i = 0; i < languages.size(); i++) {

                if (prefSplit.contains(languages.get(i).getLanguagecode())) {
                    languages.get(i).setSelected(true);
                    selectedCount++;
                }
            }

            continueButton.setEnabled(true);
        }

    }


    void setupRecyclerView() {

        // The list must be filled before the adapter is created below, because the adapter is
        // given this same list.
        loadLanguages();


        languageRecyclerView = findViewById(R.id.language_recyclerview);

        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(this);

        languageRecyclerView.setLayoutManager(LayoutManager);
        languageRecyclerView.setAdapter(null);
        languageAdapter = new LanguageListAdapter(languages, LanguageListActivity.this, this);
        languageRecyclerView.setAdapter(languageAdapter);

    }

    @Override
    public void onBackPressed() {


        // In forced mode, MainActivity is started before the normal back handling closes this
        // screen.
        if (forceShow) {
            startActivity(new Intent(LanguageListActivity.this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_language);

        prefs = AppPrefs.getInstance(this);

        if (getIntent().getExtras() != null) {
            forceShow = getIntent().getExtras().getBoolean("isForceShow");
        }


        // On a normal launch with languages already saved, this screen is skipped in favour of
        // SplashActivity.
        if (!forceShow) {
            if (!NewsUtils.isNullOrBlank(prefs.getString("pref_lang_new"))) {
                startActivity(new Intent(LanguageListActivity.this, SplashActivity.class));
                finish();
            }
        }

        // Must be assigned before setupRecyclerView runs, because loadLanguages may enable it.
        continueButton = findViewById(R.id.btn_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder();

                // Appends each selected code followed by a comma, in list order, then cuts the
                // string at the last comma. For example, codes 1 and 3 give "1,3,", which is saved
                // as "1,3".
                for (LanguageListBean language : languages) {

                    if (language.isSelected()) {
                        builder.append(language.getLanguagecode()).append(",");


                    }

                }

                prefs.putString("pref_lang_new", builder.toString().substring(0, builder.lastIndexOf(",")));

                if (forceShow) {
                    startActivity(new Intent(LanguageListActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(LanguageListActivity.this, DeleteDaysListActivity.class));

                }
                finish();


            }
        });

        setupRecyclerView();
    }

    @Override
    public void onItemClick(int pos) {

        // Toggles the tapped row, adjusts the count by one in the matching direction, updates
        // Continue, and redraws the whole list so the row's new state shows.
        languages.get(pos).setSelected(!languages.get(pos).isSelected());


        if (languages.get(pos).isSelected()) {
            selectedCount++;
        } else {
            selectedCount--;
        }


        if (selectedCount == 0) {
            continueButton.setEnabled(false);
        } else {
            continueButton.setEnabled(true);
        }

        languageAdapter.notifyDataSetChanged();
    }

}
