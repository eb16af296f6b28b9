// Stand-in for the DownloadManager library: Android's DownloadManager, completion raised as <Name>_DownloadComplete.
package uk.co.martinpearman.b4a.downloadmanager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.sql.SQL;

public class B4ADownloadManager {
    public static final String COLUMN_STATUS = DownloadManager.COLUMN_STATUS,
            COLUMN_REASON = DownloadManager.COLUMN_REASON;
    public static final int STATUS_FAILED = DownloadManager.STATUS_FAILED,
            STATUS_PAUSED = DownloadManager.STATUS_PAUSED, STATUS_SUCCESSFUL = DownloadManager.STATUS_SUCCESSFUL;
    private BroadcastReceiver receiver;

    public long Enqueue(BA ba, DownloadManager.Request request) {
        return manager(ba).enqueue(request);
    }

    public SQL.CursorWrapper Query(BA ba, DownloadManager.Query query) {
        return (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), manager(ba).query(query));
    }

    /** Raises eventName_DownloadComplete(id) in the module that calls this (a code module's subs get
     * ba), on each completed download, until UnregisterReceiver. */
    public void RegisterReceiver(BA ba, String eventName) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        boolean own = ba.htSubs != null && (caller.getName().equals(ba.className)
                || ba.eventsTarget != null && ba.eventsTarget.getClass() == caller);
        final BA target = own ? ba : BA.forModule(ba, caller);
        final String event = eventName + "_DownloadComplete";
        UnregisterReceiver(ba);
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                target.raiseEvent2(B4ADownloadManager.this, true, event, false, Long.valueOf(id));
            }
        };
        BA.applicationContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void UnregisterReceiver(BA ba) {
        if (receiver != null)
            BA.applicationContext.unregisterReceiver(receiver);
        receiver = null;
    }

    private static DownloadManager manager(BA ba) {
        Context context = ba != null ? ba.context : BA.applicationContext;
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
