/*
 * Runnable that loads the course's chapters for the current user into ui.groups, then posts
 * message 100 to ui.handler. The groups are assigned before the message is sent, so the message's
 * handler sees the new list.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.app.entity.PageExtra;

import java.util.ArrayList;

class LoadDataTask implements Runnable {
    final DownloadUI ui;

    LoadDataTask(DownloadUI ui) {
        this.ui = ui;
    }

    public void run() {
        ui.groups = (ArrayList) (new CourseDataManager(ui.context)).loadChapters(ui.courseId, PageExtra.getUserId());
        ui.handler.sendEmptyMessage(100);
    }
}
