/*
 * Handles the per-school program attribute page. It reads the school from the request, then may
 * remove one program from that school or delete all of the school's attribute rows. Rows are then
 * rebuilt from posted fields or from storage and edited, and a student-to-staff ratio is computed
 * per program. Rows are saved only when no row reports an error. lastKey carries the year plus the
 * school OID between requests, so switching schools reloads stored rows instead of saving posted
 * ones.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.AttributeBase;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.Status;
import com.rentetia.model.TablePgm;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class AttrbUpdate extends WebServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void action(Context context, HttpServletRequest request,
            UserSession userSession) {

        String sessionYear = "";
        Integer sessionUser = 0;
        if (userSession != null) {
            sessionUser = userSession.getOid();
            sessionYear = userSession.getYear();
        }
        ErrorList errList = new ErrorList();

        String lastKey = "";
        if (request.getParameter("lastKey") != null)
            lastKey = request.getParameter("lastKey");

        // Key information.

        Integer school = 0;
        if (request.getParameter("schoolOID") != null)
            school = EditHelper.convertInteger(request
                    .getParameter("schoolOID"));

        String deleteParm = request.getParameter("delete");
        boolean delete = false;
        if (deleteParm != null && deleteParm.equalsIgnoreCase("true"))
            delete = true;

        String searchParm = request.getParameter("search");
        boolean search = false;
        if (searchParm != null && searchParm.equalsIgnoreCase("true"))
            search = true;

        String removeParm = request.getParameter("remove");
        boolean pressRemove = false;
        if (removeParm != null && removeParm.equalsIgnoreCase("true"))
            pressRemove = true;

        // Unlike a search, a delete request is not turned into a search by a changed key, so the
        // delete flag keeps the posted rows out of the save.
        if (!delete && !lastKey.equalsIgnoreCase(sessionYear + school.toString()))
            search = true;

        if (pressRemove) {

            Integer removePgm = 0;
            if (request.getParameter("removePgm") != null)
                removePgm = EditHelper.convertInteger(request
                        .getParameter("removePgm"));

            if (school.intValue() == 0) {
                errList.addError("School",
                        "Must specify a school in order to remove programs.");
            }
            if (removePgm.intValue() == 0) {
                errList.addError("RemovePgm", "Must specify a program to remove.");
            }

            if (!errList.hasErrors()) {
                // The attribute row is removed first; only when that succeeds are the cost data
                // and table-program entries for the same school and program deleted.
                if (AttributeBase.delete(sessionYear, school, removePgm)) {
                    CostData.deleteSchoolPgm(sessionYear, school, removePgm);
                    TablePgm.deleteSchoolPgm(sessionYear, school, removePgm);
                    Status.postStep(sessionYear, 1, 15, false, sessionUser);
                    errList.pushWebUpdMsg(context, "Remove Successful.");
                    // Forcing search makes the page reload stored rows, so the removed program
                    // disappears.
                    search = true;
                } else {
                    FEFP removePgmDesc = FEFP.load(removePgm.intValue());
                    if (removePgmDesc != null) {
                        errList.addError(
                                "RemovePgm",
                                "Program " + removePgmDesc.getId()
                                        + " not found at current school.");
                    } else {
                        errList.addError("RemovePgm",
                                "Program not found at current school.");
                    }
                }
            }
        }

        // Retrieval conditions.

        Collection<AttributeBase> rows = new LinkedList<AttributeBase>();
        // Posted rows are used unless searching; if none survive parsing, the school's stored rows
        // are loaded.
        if (!search)
            rows = getRows(request, school);
        if (rows.isEmpty() || search)
            rows = AttributeBase.loadAllAttributeBases(sessionYear, school);

        // Edit Update Requests.

        Map<Object, Object> pgmErrList = new HashMap<Object, Object>();
        Map<Integer, BigDecimal> ratioList = new HashMap<Integer, BigDecimal>();
        if (!rows.isEmpty() && request.getParameter("schoolOID") != null) {
            for (Iterator<AttributeBase> iter = rows.iterator(); iter.hasNext();) {
                AttributeBase attributeBase = iter.next();
                ErrorList trErr = attributeBase.edit();
                errList.addErrorList(trErr);
                pgmErrList.put(attributeBase, trErr.getMapErr());
                // Save ratio.
                BigDecimal ratio = BigDecimal.ZERO;
                // Ratio is students divided by staff, rounded half-up to one decimal: 25 and 2
                // give 12.5, and 23 and 3 give 7.7. Zero staff leaves the ratio at 0 instead of
                // dividing, and a repeated program keeps the last row's ratio.
                if (attributeBase.getStaff().compareTo(BigDecimal.ZERO) != 0) {
                    ratio = attributeBase.getStudent();
                    ratio = ratio.divide(attributeBase.getStaff(), 1,
                            BigDecimal.ROUND_HALF_UP);
                }
                ratioList.put(attributeBase.getPgm(), ratio);
            }
        }

        if (delete) {
            // On success the school resets to 0 and the rows are cleared, so the save block below
            // is skipped.
            if (AttributeBase.deleteAllSchool(sessionYear, school)) {
                Status.postStep(sessionYear, 1, 15, false, sessionUser);
                errList.pushWebUpdMsg(context, "Record Deleted");
                school = 0;
                rows.clear();
            } else {
                errList.addError("tableOID", "Record did not delete.");
                errList.pushWebErrMsg(context);
            }
        }

        // Save input rows.

        if (!rows.isEmpty() && request.getParameter("schoolOID") != null
                && school.intValue() != 0 && !delete && !search) {

            // The step is posted for any qualifying submission, even when errors then block the
            // save below.
            Status.postStep(sessionYear, 1, 15, false, sessionUser);

            if (!errList.hasErrors())
                errList.pushWebUpdMsg(context);

            // Saving is all or nothing: one row with an error prevents every row from being saved.
            if (!rows.isEmpty() && !errList.hasErrors()) {
                for (Iterator<AttributeBase> iter = rows.iterator(); iter.hasNext();) {
                    AttributeBase tAttributeBase = iter.next();
                    tAttributeBase.setSchool(school);
                    tAttributeBase.setYear(sessionYear);
                    tAttributeBase.save();
                }
            }
        }

        // A failed delete has already pushed its errors, so they are not pushed twice.
        if (errList.hasErrors() && !delete)
            errList.pushWebErrMsg(context);
        context.put("pgmErrList", pgmErrList);
        context.put("ratioList", ratioList);
        context.put("attributeBaseList", rows);

        context.put("schoolOID", school);

        lastKey = sessionYear + school.toString();
        context.put("lastKey", lastKey);

        context.put("schools", School.loadAllSchools(sessionYear));
        context.put("codeTables", CodeTable.loadAllTables(sessionYear));
        context.put("FEFPs", FEFP.loadAllFEFPs(sessionYear));
    }

    /**
     * Reads posted rows tr1, tr2 and so on, stopping at the first missing trNoid field or after
     * 999. Rows without a school take the page's school.
     */
    private Collection<AttributeBase> getRows(HttpServletRequest request,
            Integer school) {

        List<AttributeBase> list = new LinkedList<AttributeBase>();
        AttributeBase row = null;
        String trCountString;
        for (int trCount = 1; trCount < 1000; trCount++) {
            trCountString = trCount + "";
            if (request.getParameter("tr" + trCountString + "oid") != null) {
                row = null;
                row = AttributeBase.loadFromRequest("tr" + trCountString, request);
                if (row.getSchool().intValue() == 0)
                    row.setSchool(school);
                // Saved rows with all values cleared are deleted.
                if (row.getOID().intValue() != 0
                        && row.getStaff().compareTo(new BigDecimal("0.00")) == 0
                        && row.getSpace().intValue() == 0
                        && row.getStudent().compareTo(new BigDecimal("0.00")) == 0) {
                    // compareTo ignores scale, so posted zeros such as 0 or 0.00 both count as
                    // cleared. New rows (OID 0) with every value at zero are kept rather than
                    // deleted.
                    row.delete();
                    row = null;
                }
                if (row != null) {
                    list.add(row);
                }
            } else {

                break;
            }
        }
        return list;
    }
}
