/*
 * Passes the result of a Parse fetch of one Report, together with the block flag and report type
 * captured at construction, to ReportBlockActivity.onExistingReportChecked.
 */
package app.chat.profile;

import com.mirorex.chatl.home.profile.ReportBlockActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.model.Report;

/**
 * Bridges the generic get callback to the activity, carrying the block flag and the report type
 * from the request.
 */
public final class ReportBlockFetchCallback implements GetCallback<Report> {

    public final ReportBlockActivity activity;
    public final boolean blockRequested;
    public final String reportType;

    public ReportBlockFetchCallback(ReportBlockActivity activity,
                                    boolean blockRequested,
                                    String reportType) {
        this.activity = activity;
        this.blockRequested = blockRequested;
        this.reportType = reportType;
    }

    /**
     * Casts the ParseObject back to Report for the activity; a null object stays null through the
     * cast and is still forwarded along with the exception.
     */
    public final void onReportBlockFetched(ParseObject object, ParseException exception) {
        activity.onExistingReportChecked(blockRequested, reportType, (Report) object, exception);
    }

    @Override
    public final void done(Report object, ParseException exception) {
        // done only delegates, so both entry points give the activity the same call.
        onReportBlockFetched(object, exception);
    }
}
