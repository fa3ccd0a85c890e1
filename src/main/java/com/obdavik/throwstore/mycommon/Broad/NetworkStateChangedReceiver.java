/*
 * Recomputes BaseApplication.networkAvailable on each connectivity or Wi-Fi broadcast: with no
 * active or available network it clears the flag at once, otherwise it probes a fixed public host
 * through NetworkChecker and stores the outcome, so the flag reflects host reachability rather
 * than a mere link.
 */
package com.obdavik.throwstore.mycommon.Broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdavik.throwstore.mycommon.BaseApplication;

import util.NetworkChecker;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = mgr.getActiveNetworkInfo();
        if ((active != null && active.isAvailable())) { //判断当前是否有网络，包括wifi和移动网络
            // checkHost is given a Comparable whose compareTo records the Boolean result in the
            // shared flag.
            NetworkChecker.checkHost("www.baidu.com", new Comparable<Boolean>() {
                @Override
                public int compareTo(Boolean connected) {
                    if (connected) { //连通
                        BaseApplication.getInstance().networkAvailable = true;
                        //能够连通互联网
                    } else { //没有连通
                        BaseApplication.getInstance().networkAvailable = false;
                    }
                    return 0;
                }
            });
        } else {
            BaseApplication.getInstance().networkAvailable = false;
        }
    }

}
