/*
 * Shows one newspaper's editions for a chosen date: a spinner picks an edition, two fields bound
 * the page range, and a grid lists editions whose PDF already exists on storage. The PaperList
 * given to newInstance is read back in onViewCreated, which binds views, sets the date and
 * sponsored content, fills the spinner and scans storage, in that order. A download first checks
 * the edition URL with UrlCheckTask and, if it exists, starts DownloaderService. A receiver
 * registered in onResume and removed in onPause rescans storage when a download completes, and the
 * date picker and swipe-to-refresh also trigger a rescan.
 */
package com.kp.epaperpdf.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kp.epaperpdf.bean.FixEPaperEditionListBean;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.bean.SynchData;
import com.kp.epaperpdf.service.DownloaderService;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.DateTokens;
import com.kp.epaperpdf.utils.Logger;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import lib.epaper.core.adapter.EditionGridAdapter;
import lib.epaper.core.adapter.EditionSpinnerAdapter;
import lib.epaper.core.callback.AdDisplayListener;
import lib.epaper.core.callback.CheckCallback;
import lib.epaper.core.task.UrlCheckTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

@SuppressLint("ValidFragment")
public class FixEditionFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Rebuilt on every storage scan, and holds only editions whose PDF exists for the current
     * date.
     */
    ArrayList<FixEPaperEditionListBean> editions;
    private ServerEpaperListBean.PaperList paperList;
    private Spinner editionSpinner;
    private ImageView dateIcon;
    private TextView dateText;
    private Button downloadButton;
    private EditText endCountInput, startCountInput;
    /**
     * date must be three dash-separated numbers with the year first, because showDatePicker parses
     * it that way. It is also part of every PDF path and of the download intent.
     */
    private String date, newspaperName;
    private View rootView;
    private RecyclerView recyclerView;
    private FirebaseAnalytics analytics;
    private SwipeRefreshLayout swipeRefresh;
    private BroadcastReceiver downloadReceiver;
    private AdDisplayListener listener;
    /**
     * Filled from the synch data's other-URL string, split on the literal separator $$.
     */
    private String[] otherUrls;
    private boolean belowSponsored;
    private int newspaperCode, extensionType;

    private FrameLayout dragPanel;
    /**
     * Starts true, so the first tap on the drag handle enlarges the panel.
     */
    private boolean panelExpanded = true;
    private ImageView dragHandle;
    private String uniqueId;

    /**
     * Stores the PaperList under the key data, the same key onViewCreated reads back.
     */
    public static FixEditionFragment newInstance(ServerEpaperListBean.PaperList data) {
        FixEditionFragment fragment = new FixEditionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showEditions() {
        // Needs at least one item. The end-count field is preset to the first item's page count,
        // matching the spinner's initial selection; otherwise only a toast is shown and the
        // spinner stays empty.
        if (paperList != null && paperList.getItems() != null && paperList.getItems().size() != 0) {
            endCountInput.setText(String.valueOf(paperList.getItems().get(0).getCount()));
            EditionSpinnerAdapter adapter = new EditionSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, paperList);
            editionSpinner.setAdapter(adapter);
        } else
            Toast.makeText(getActivity().getApplicationContext(), "No Edition Available", Toast.LENGTH_LONG).show();
    }

    private void toggleDragPanel() {
        // The expanding branch sets the panel to half the display height in pixels, and the other
        // branch sets a fixed 400 pixels. requestLayout applies the new height, and the flag flips
        // last so the next tap takes the other branch.
        if (panelExpanded) {
            dragHandle.setBackgroundResource(R.drawable.ic_action_arrow_down);
            dragPanel.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
        } else {
            dragHandle.setBackgroundResource(R.drawable.ic_action_arrow_up);
            dragPanel.getLayoutParams().height = 400;
        }
        dragPanel.requestLayout();
        panelExpanded = !panelExpanded;
    }

    private void registerDownloadReceiver() {
        // Each call creates a new receiver for the download_complete_fix action, which reloads the
        // grid so a finished download appears without a manual refresh. It is registered through
        // LocalBroadcastManager and removed again in onPause.
        IntentFilter intentFilter = new IntentFilter("download_complete_fix");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadDownloadedEditions();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, intentFilter);
    }

    private void loadSynchData() {
        // Resets the shown date to NewsUtils.formatDate(0) each time the view is created. This
        // needs bindViews to have run first, since it writes to dateText.
        date = NewsUtils.formatDate(0);
        dateText.setText(date);
        DateTokens.initDateTokens();
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // The synch data is a JSON string stored under synchdata and parsed by Gson. If it is
        // missing or parses to null, belowSponsored stays false and otherUrls stays null, so no
        // sponsored fragment is added.
        SynchData data = new Gson().fromJson(AppPrefs.getInstance(getActivity()).getString("synchdata"), SynchData.class);
        if (data != null) {
            belowSponsored = data.isBelowSponsored();
            // Other URLs count only when the redirection count is positive; a value such as a$$b
            // yields two URLs.
            if (data.getRedirectionCount() > 0 && !NewsUtils.isNullOrBlank(data.getOtherUrl()))
                otherUrls = data.getOtherUrl().split("\\$\\$");
        }
        // One URL is picked at random: with two URLs, nextInt(2) returns 0 or 1. It is passed as
        // pdfurl to a SponsoredWebFragment placed into the framelayout container, the same
        // container the drag handle resizes.
        if (belowSponsored && otherUrls != null && otherUrls.length > 0) {
            getView().findViewById(R.id.rl_webview).setVisibility(View.VISIBLE);
            String randomPdfUrl = otherUrls[new Random().nextInt(otherUrls.length)];
            Fragment fragment = new SponsoredWebFragment();
            Bundle args = new Bundle();
            args.putString("pdfurl", randomPdfUrl);
            fragment.setArguments(args);
            FragmentTransaction fmt = getChildFragmentManager().beginTransaction();
            fmt.add(R.id.framelayout, fragment);
            fmt.commit();

        }

    }

    /**
     * Every lookup goes through getView(), so this runs from onViewCreated, after onCreateView has
     * inflated the layout. The grid's column count comes from the gridview_item integer resource.
     */
    private void bindViews() {
        dateText = (TextView) getView().findViewById(R.id.dateTv);
        dateIcon = (ImageView) getView().findViewById(R.id.dateIconTv);
        dragPanel = (FrameLayout) getView().findViewById(R.id.framelayout);
        dateIcon.setOnClickListener(this);
        dragHandle = (ImageView) getView().findViewById(R.id.iv_drag);
        editionSpinner = (Spinner) getView().findViewById(R.id.spinner_edition);
        editionSpinner.setOnItemSelectedListener(this);
        endCountInput = (EditText) getView().findViewById(R.id.et_count_end);
        startCountInput = (EditText) getView().findViewById(R.id.et_count_start);
        recyclerView = (RecyclerView) getView().findViewById(R.id.home_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.gridview_item));
        recyclerView.setLayoutManager(gridLayoutManager);
        downloadButton = (Button) getView().findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        dragHandle.setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rescans storage only when NewsUtils reports storage permission.
                if (NewsUtils.hasStoragePermission(getActivity())) loadDownloadedEditions();
            }
        });
    }

    private void showDatePicker() {
        // The month is shifted down by one for the dialog, which counts months from 0.
        String[] tempDate = date.split("-");
        int year = Integer.parseInt(tempDate[0]);
        int month = Integer.parseInt(tempDate[1]);
        int day = Integer.parseInt(tempDate[2]);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                try {
                    DateTokens.setDate(selectedyear, selectedmonth, selectedday);
                    // Rebuilds date with a two-digit month and day. The dialog's zero-based month
                    // 2 and day 5 become -03-05, while month 10 and day 15 become -11-15 with no
                    // padding. selectedmonth above 8 means the real month is 10 or more.
                    boolean lesThan10 = selectedday < 10;
                    if (selectedmonth > 8) {
                        if (lesThan10)
                            date = selectedyear + "-" + (selectedmonth + 1) + "-0" + selectedday;
                        else
                            date = selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday;
                    } else {
                        if (lesThan10) {
                            date = selectedyear + "-0" + (selectedmonth + 1) + "-0" + selectedday;
                        } else {
                            date = selectedyear + "-0" + (selectedmonth + 1) + "-" + selectedday;
                        }
                    }
                    dateText.setText(date);
                    loadDownloadedEditions();
                } catch (Exception e) {
                    Logger.logError(" >> onDateSet >> Exception: " + e, e);
                }
            }
        }, year, month - 1, day);
        // The negative button only closes the dialog. Because setCancelable(false) blocks the back
        // key and outside taps, a button is the only way out.
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePicker.setCancelable(false);
        datePicker.getDatePicker().setCalendarViewShown(false);
        datePicker.show();
    }

    private void loadDownloadedEditions() {
        // Each item is looked up at the documents directory/date/paper name_display
        // title_date.pdf, and only files that exist produce a grid entry, labelled
        // newspaperName_title. The list is then sorted, the old adapter is cleared before the new
        // one is set, and the refresh spinner is stopped.
        String datePath = NewsUtils.getDocumentsDirPath() + date + "/";
        editions = new ArrayList<>();
        for (ServerEpaperListBean.Item item : paperList.getItems()) {
            File file = new File(datePath + paperList.getNewspaperName() + "_" + item.getDisplayTitle() + "_" + date + ".pdf");
            if (file.exists())
                editions.add(new FixEPaperEditionListBean(newspaperName + "_" + item.getDisplayTitle(), item.getDisplayTitle()));
        }
        Collections.sort(editions);
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(new EditionGridAdapter(editions, date, getActivity()));
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDownloadReceiver();
    }

    @Override
    public void onPause() {
        // Any exception from unregistering is ignored, so super.onPause() always runs.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {

        }
        super.onPause();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. Views must be bound before loadSynchData writes the date, and the
        // date must be set before loadDownloadedEditions builds paths from it. Items are sorted
        // first so the spinner, onItemSelected and the storage scan see the same order.
        super.onViewCreated(view, savedInstanceState);
        paperList = (ServerEpaperListBean.PaperList) getArguments().getSerializable("data");
        if (paperList != null) {
            newspaperName = paperList.getNewspaperName();
            newspaperCode = paperList.getNewspaperCode();
            extensionType = paperList.getExtensionType();
            Collections.sort(paperList.getItems());
        }
        bindViews();
        loadSynchData();
        showEditions();
        loadDownloadedEditions();
        uniqueId = AppPrefs.getInstance(getActivity()).getString("uniqueId");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_epaper_fixeditionlist, container, false);
        return rootView;
    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * true means a download request is in progress: the spinner and button are disabled and the
     * button shows a progress label. false restores them.
     */
    void setDownloadEnabled(boolean flag) {
        if (flag) {
            editionSpinner.setEnabled(false);
            downloadButton.setEnabled(false);
            downloadButton.setText("Adding Download....");
        } else {
            editionSpinner.setEnabled(true);
            downloadButton.setEnabled(true);
            downloadButton.setText("Download");
        }
    }

    public void startDownload() {
        // The ad is requested through the host's AdDisplayListener before validation, so it
        // appears even when the counts are rejected.
        if (MainApplication.getInstance().isAdsEnabled()) {
            listener.showAd();
        }
        final ServerEpaperListBean.Item selectedItem = (ServerEpaperListBean.Item) editionSpinner.getSelectedItem();
        // An empty spinner has no edition to download.
        if (selectedItem == null) return;
        String startCount = startCountInput.getText().toString();
        String endCount = endCountInput.getText().toString();

        // Blank or 0 in a field means use the default: the end count falls back to the item's own
        // count and the start count to 1. For start 3 and end 10, the item gets start count 3 and
        // count 10; start 12 with end 10 is rejected with a toast. Text that is not a number makes
        // parseInt throw NumberFormatException, which is not caught here.
        int countEndNum = selectedItem.getCount();

        if (!NewsUtils.isNullOrBlank(endCount) && !endCount.equalsIgnoreCase("0")) {
            countEndNum = Integer.parseInt(endCount);
            selectedItem.setCount(countEndNum);
        }

        int countStartNum = 1;

        if (!NewsUtils.isNullOrBlank(startCount) && !startCount.equalsIgnoreCase("0")) {
            countStartNum = Integer.parseInt(startCount);
        }
        selectedItem.setStartCount(countStartNum);

        if (countStartNum > countEndNum) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter valid start and end count", Toast.LENGTH_SHORT).show();
            return;
        }
        // The controls stay disabled until the URL check calls back.
        setDownloadEnabled(true);
        new UrlCheckTask(new CheckCallback() {
            @Override
            public void onCheckComplete(boolean exists) {
                // The callback reads and validates the fields again, so the values present when
                // the check finishes are the ones sent. The service gets the paper code, extension
                // type, date, the edited item and the paper name.
                if (exists) {
                    Intent intent = new Intent(getActivity(), DownloaderService.class);
                    String startCount = startCountInput.getText().toString();
                    String endCount = endCountInput.getText().toString();

                    int countEndNum = selectedItem.getCount();

                    if (!NewsUtils.isNullOrBlank(endCount) && !endCount.equalsIgnoreCase("0")) {
                        countEndNum = Integer.parseInt(endCount);
                        selectedItem.setCount(countEndNum);
                    }

                    int countStartNum = 1;

                    if (!NewsUtils.isNullOrBlank(startCount) && !startCount.equalsIgnoreCase("0")) {
                        countStartNum = Integer.parseInt(startCount);
                    }
                    selectedItem.setStartCount(countStartNum);

                    if (countStartNum > countEndNum) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter valid start and end count", Toast.LENGTH_SHORT).show();
                        setDownloadEnabled(false);
                        return;
                    }
                    intent.putExtra("newsPaperCode", newspaperCode);
                    intent.putExtra("newsPaperExtension", extensionType);
                    intent.putExtra("date", date);
                    intent.putExtra("bean", selectedItem);
                    intent.putExtra("npname", newspaperName);
                    getActivity().startService(intent);
                    showToast("Download Started", Toast.LENGTH_LONG);
                } else {
                    // When the URL does not exist, a level_up analytics event records the paper
                    // name, edition name and uniqueId. Any failure there is ignored so the toast
                    // still shows.
                    try {
                        Bundle params = new Bundle();
                        params.putString("name_date_failed", newspaperName);
                        params.putString("edition_name_failed", newspaperName + "_" + selectedItem.getDisplayTitle());
                        params.putString("uniqueId", uniqueId);
                        analytics.logEvent("level_up", params);
                    } catch (Exception e) {
                    }
                    showToast("file not available for download", Toast.LENGTH_LONG);
                }
                setDownloadEnabled(false);
            }
        }, newspaperCode).execute(selectedItem.getUrl());
    }

    void showToast(String msg, int length) {
        Toast.makeText(getActivity(), msg, length).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement AdDisplayListener, or this cast throws
        // ClassCastException on attach.
        listener = (AdDisplayListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                startDownload();
                break;
            case R.id.iv_drag:
                toggleDragPanel();
                break;
            case R.id.dateIconTv:
                showDatePicker();
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.spinner_edition) {
            // Choosing an edition resets the range to the whole edition: end becomes its count and
            // start becomes 1.
            endCountInput.setText(String.valueOf(paperList.getItems().get(position).getCount()));
            startCountInput.setText("1");
        }

    }

}
