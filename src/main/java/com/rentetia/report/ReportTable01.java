/*
 * Gives SQLReport the Table Report title; no behavior is added.
 */
package com.rentetia.report;

import com.rentetia.framework.SQLReport;

import javax.servlet.http.HttpSession;

/** SQL-driven Table Report.
 */

public class ReportTable01 extends SQLReport {

  public ReportTable01(String order, HttpSession session) {
    // Order and session pass through.
    super(order, "Table Report", "SetupReports", session);
  }
}
