/*
 * Gives SQLReport the FEFP Program Report title; no behavior is added.
 */
package com.rentetia.report;

import com.rentetia.framework.SQLReport;

import javax.servlet.http.HttpSession;

/** SQL-driven FEFP Program Report.
 */

public class ReportFEFPProgram01 extends SQLReport {

  public ReportFEFPProgram01(String order, HttpSession session) {
    // Order and session pass through unchanged.
    super(order, "FEFP Program Report", "SetupReports", session);
  }
}
