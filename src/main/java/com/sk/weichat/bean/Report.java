package com.sk.weichat.bean;

/**
 * A reason to report a user or a group, as the report dialog offers it.
 */
public class Report {
    private final int reportId;
    private final String reportName;

    public Report(int reportId, String reportName) {
        this.reportId = reportId;
        this.reportName = reportName;
    }

    /** The reason's id, sent to the server as the report's reason. */
    public int getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }
}
