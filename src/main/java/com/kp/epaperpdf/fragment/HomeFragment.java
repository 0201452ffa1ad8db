/*
 * Builds the home list of newspapers. The edition and banner lists come from MainApplication's
 * cache or, when absent, from the internal files edition.json and banner.json, which are then
 * cached. Papers are kept only for the languages saved in preferences and only if enabled or
 * redirecting; they are sorted, and banners are spliced in between them. The combined list goes to
 * a HomeAdapter, all from onCreateView against the freshly inflated root view.
 */
package com.kp.epaperpdf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.kp.epaperpdf.bean.BannerrListBean;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.utils.AppPrefs;
import com.kp.epaperpdf.utils.MainApplication;
import com.kp.epaperpdf.utils.NewsUtils;
import com.kp.epaperpdf7.R;

import lib.epaper.core.adapter.HomeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
        loadEditionList();
    }

    private void loadEditionList() {
        ServerEpaperListBean epaperListBean = MainApplication.getInstance().getServerEpaperList();
        BannerrListBean bannerList = MainApplication.getInstance().getBannerList();
        if (epaperListBean == null) {
            // The file contents pass through NewsUtils.decodeEpaperUrl before Gson parses them. The
            // result is cached even when null, so a failed read is tried again on the next call.
            epaperListBean = new Gson().fromJson(NewsUtils.decodeEpaperUrl(NewsUtils.readInternalFile(getActivity(), "edition.json"), getActivity()), ServerEpaperListBean.class);
            MainApplication.getInstance().setServerEpaperList(epaperListBean);
        }
        if (bannerList == null) {
            bannerList = new Gson().fromJson(NewsUtils.decodeBannerUrl(NewsUtils.readInternalFile(getActivity(), "banner.json"), getActivity()), BannerrListBean.class);
            MainApplication.getInstance().setBannerList(bannerList);
        }
        // If the list is missing or empty, the recycler view gets no layout manager or adapter and
        // shows nothing.
        if (epaperListBean != null && epaperListBean.getData() != null && epaperListBean.getData().size() != 0) {
            ArrayList<ServerEpaperListBean.PaperList> list = new ArrayList<>();
            // pref_lang_new holds comma-separated language codes. A group is kept when its
            // languageCode, as a string, is among them, so a value of 1,3 keeps groups with codes
            // 1 and 3.
            String languages = AppPrefs.getInstance(getActivity()).getString("pref_lang_new");
            List<String> multipleLanguge = new ArrayList<>(Arrays.asList(languages.split(",")));
            for (ServerEpaperListBean.Data data : epaperListBean.getData()) {
                if (multipleLanguge.contains(String.valueOf(data.getLanguageCode()))) {
                    for (ServerEpaperListBean.PaperList item : data.getPaperList())
                        if (item.isEnabled() || item.isRedirect())
                            list.add(item);
                }
            }
            // Sorting happens before banners are inserted, so banners never take part in the
            // ordering.
            Collections.sort(list);
            ArrayList<Object> arrayList = new ArrayList<>();
            arrayList.addAll(list);
            if (bannerList != null && bannerList.getBanner() != null && bannerList.getBanner().size() > 0) {
                // Insert a banner after every fifth paper, starting at position 4
                int count = 4;
                // count is checked against the number of papers but used as an index into the
                // growing mixed list. With 10 papers, banners go to indices 4 and 9, leaving four
                // papers before each; the next index, 14, exceeds 10, so the loop stops and any
                // remaining banners are dropped.
                for (BannerrListBean.Banner banner : bannerList.getBanner()) {
                    if (count <= list.size()) {
                        arrayList.add(count, banner);
                        count = count + 5;
                    } else
                        break;
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            HomeAdapter adapter = new HomeAdapter(arrayList, getActivity());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fixepaper, container, false);
        // initViews needs rootView, so it runs after inflation and before the view is returned.
        initViews();
        return rootView;
    }
}
