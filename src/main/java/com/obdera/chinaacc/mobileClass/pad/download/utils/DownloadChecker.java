/*
 * Static pre-download gate used by the list's click handlers. It checks, in order, for an SD card,
 * enough free space at the configured download folder, a network connection, and whether settings
 * block a non-Wi-Fi link. At the first failure it shows a toast and returns false.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinaacc.mobileClass.pad.app.config.AppSettings;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StorageUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;

public class DownloadChecker {
    public static boolean checkDownloadEnvironment(Context context) {
        if (!StorageUtil.hasSdCard()) {
            ToastUtil.show(context, "请插入SD卡");
            return false;
        }
        // The folder is the external storage root plus the "downloadpath" config property, passed
        // through resolveStoragePath.
        String downloadPath = AppSettings.getInstance().resolveStoragePath(
                Environment.getExternalStorageDirectory().getPath()
                        + File.separator
                        + BaseConfig.getInstance().getConfig().getProperty("downloadpath"));
        File file = new File(downloadPath);
        // If the folder does not exist yet, the size stays 0 and the check below fails with the
        // low-space toast.
        long sdCardSize = 0;
        if (file.exists()) {
            sdCardSize = StorageUtil.getAvailableSize(downloadPath);
        }
        // A reported size of 50 or less counts as too little space.
        if (sdCardSize <= 50) {
            ToastUtil.show(context, "SD卡存储空间不足");
            return false;
        }

        if (!NetUtil.isConnected(context)) {
            ToastUtil.show(context, "请连接网络");
            return false;
        }
        // Mobile data passes unless isCellularBlocked is set; Wi-Fi always passes this step.
        if (!NetUtil.isWifi(context)
                && AppSettings.getInstance().isCellularBlocked()) {
            ToastUtil.show(context, "请修改网络环境");
            return false;
        }
        return true;
    }

}
