/*
 * Gives SQLReport the Report Sequence Report title; no behavior is added.
 */
package com.rentetia.report;

import com.rentetia.framework.SQLReport;

import javax.servlet.http.HttpSession;

/** SQL-driven Report Sequence Report.
 */

public class ReportSequence01 extends SQLReport {

  public ReportSequence01(String order, HttpSession session) {
    // Order and session pass through unchanged.
    super(order, "Report Sequence Report", "SetupReports", session);
  }
}
