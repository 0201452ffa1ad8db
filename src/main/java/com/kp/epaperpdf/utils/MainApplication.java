/*
 * Keeps the process-wide edition list, banner list and ad switch in memory. onCreate stores the
 * instance before any activity starts, so screens can use getInstance. The lists start null and
 * stay null until a setter runs, and all values are lost when the process ends.
 */
package com.kp.epaperpdf.utils;

import android.app.Application;

import com.kp.epaperpdf.bean.BannerrListBean;
import com.kp.epaperpdf.bean.ServerEpaperListBean;

/** Holds the lists read at start and whether ads are on, as the synch data says. */
public class MainApplication extends Application {
    private static MainApplication instance;
    private ServerEpaperListBean serverEpaperList;
    private BannerrListBean bannerList;
    private boolean adsShown;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public ServerEpaperListBean getServerEpaperList() {
        return serverEpaperList;
    }

    public void setServerEpaperList(ServerEpaperListBean serverEpaperList) {
        this.serverEpaperList = serverEpaperList;
    }

    public BannerrListBean getBannerList() {
        return bannerList;
    }

    public void setBannerList(BannerrListBean bannerList) {
        this.bannerList = bannerList;
    }

    public void setAdsShown(boolean adsShown) {
        this.adsShown = adsShown;
    }

    public boolean isAdsEnabled() {
        // Returns the flag that setAdsShown stored; it is false until set.
        return adsShown;
    }
}
