/*
 * Collects validation issues and keeps a separate count for the Error, Warning and Notice ranks.
 * Issues enter only through the package-private addIssue, which updates the matching count in the
 * same step. description renders every issue's text, then a separator and a summary of the
 * non-zero counts, or "No issue" when the list is empty. getIssues hands out a new array each
 * time.
 */
package com.obvovan.sdk.lmprinter.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The printer setting verification report.
 */
public final class ValidatePrintSettingsReport {

    /**
     * The constructor is package-private, so only code in this package can build a report and fill
     * it.
     */
    ValidatePrintSettingsReport()
    {
        this.issues = new ArrayList<>();
        this.errorCount = 0;
        this.warningCount = 0;
        this.noticeCount = 0;
    }

    void addIssue(ValidatePrintSettingsIssue issue)
    {
        this.issues.add(issue);
        // An issue whose rank matches none of the three cases is kept in the list but added to no
        // count.
        switch (issue.getRank()) {
            case Error:
                this.errorCount++;
                break;
            case Warning:
                this.warningCount++;
                break;
            case Notice:
                this.noticeCount++;
                break;
        }
    }

    /**
     * Returns text describing the detected issue.
     */
    public String description() {
        // For example, one Error and two Notices give the issue texts, the dashed line and then "1
        // Error(s)  2 Notice(s)  " with a newline; a zero Warning count is left out.
        var result = "";
        if (this.issues.isEmpty()) {
            result += "No issue";
        }
        else {
            for (var issue : this.issues) {
                result += issue.description();
            }
            result += "----------------\n";
            if (this.errorCount > 0) {
                result += this.errorCount + " Error(s)  ";
            }
            if (this.warningCount > 0) {
                result += this.warningCount + " Warning(s)  ";
            }
            if (this.noticeCount > 0) {
                result += this.noticeCount + " Notice(s)  ";
            }
            result += "\n";
        }
        return result;
    }
    /**
     * The number of detected {@link ValidatePrintSettingsRank#Error} issues.
     */
    public int getErrorCount() {
        return errorCount;
    }
    /**
     * Detected issues.
     */
    public ValidatePrintSettingsIssue[] getIssues() {
        // Returns a new array on each call, so changing it does not affect the stored issues.
        return issues.toArray(new ValidatePrintSettingsIssue[0]);
    }
    /**
     * The number of detected {@link ValidatePrintSettingsRank#Notice} issues.
     */
    public int getNoticeCount() {
        return noticeCount;
    }
    /**
     * The number of detected {@link ValidatePrintSettingsRank#Warning} issues.
     */
    public int getWarningCount() {
        return warningCount;
    }

    private List<ValidatePrintSettingsIssue> issues;
    private int errorCount;
    private int warningCount;
    private int noticeCount;
}
