/*
 * Gives SQLReport the School Report title; no behavior is added.
 */
package com.rentetia.report;

import com.rentetia.framework.SQLReport;

import javax.servlet.http.HttpSession;

/** SQL-driven School Report.
 */

public class ReportSchool01 extends SQLReport {

  public ReportSchool01(String order, HttpSession session) {
    // Order and session pass through unchanged.
    super(order, "School Report", "SetupReports", session);
  }
}
