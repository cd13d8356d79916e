/*
 * Tracks one firmware update as a status plus an integer, and turns that pair into user-facing
 * text. isActive and isComplete let callers tell a running update from an idle or finished one.
 */
package eu.welsara.welsara.controller.dfu;

import android.content.Context;

import eu.welsara.welsara.R;

public class DfuProgress {

    /**
     * Stages of an update. NONE, COMPLETE, ABORTED and ERROR are the four that isActive reports as
     * not running.
     */
    public enum Status2 {
        STATUS_NONE,
        STATUS_QUEUED,
        STATUS_DOWNLOADING,
        STATUS_DOWNLOAD_COMPLETE,
        STATUS_UPLOADING,
        STATUS_UPLOAD_COMPLETE,
        STATUS_COMPLETE,
        STATUS_ABORTED,
        STATUS_ERROR,
    }

    public Status2 status;
    /**
     * Upload percentage. describe also formats this field into the error text, so for STATUS_ERROR
     * it holds whatever number the creator passed.
     */
    public int progress;

    /**
     * Starts progress at zero, for statuses that carry no number.
     */
    DfuProgress(final Status2 status) {
        this.status = status;
        this.progress = 0;
    }

    DfuProgress(final Status2 status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    /**
     * QUEUED and DOWNLOAD_COMPLETE share the "starting" text. Only UPLOADING and ERROR insert
     * progress through String.format. The final return is required because the compiler does not
     * treat an enum switch as exhaustive.
     */
    public String describe(Context context) {
        switch (status) {
            case STATUS_NONE:
                return "";
            case STATUS_QUEUED:
                return context.getString(R.string.dfu_notification_starting);
            case STATUS_DOWNLOADING:
                return context.getString(R.string.dfu_notification_downloading);
            case STATUS_DOWNLOAD_COMPLETE:
                return context.getString(R.string.dfu_notification_starting);
            case STATUS_UPLOADING:
                return String.format(context.getString(R.string.dfu_notification_uploading), progress);
            case STATUS_UPLOAD_COMPLETE:
                return context.getString(R.string.dfu_notification_upload_done);
            case STATUS_ABORTED:
                return context.getString(R.string.dfu_notification_aborted);
            case STATUS_COMPLETE:
                return context.getString(R.string.dfu_notification_done);
            case STATUS_ERROR:
                return String.format(context.getString(R.string.dfu_notification_error), progress);
        }
        return "";
    }

    /**
     * True for QUEUED, DOWNLOADING, DOWNLOAD_COMPLETE, UPLOADING and UPLOAD_COMPLETE.
     */
    public boolean isActive() {
        return status != Status2.STATUS_NONE && status != Status2.STATUS_COMPLETE && status != Status2.STATUS_ABORTED && status != Status2.STATUS_ERROR;
    }

    public boolean isComplete() {
        return status == Status2.STATUS_COMPLETE;
    }
}
