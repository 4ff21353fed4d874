/*
 * Handles one request on a code table's program rows and school rows. It reads the chosen table,
 * then may copy its school and program groups to another table, remove one program, or delete the
 * whole table group. It then rebuilds the rows, either from posted form fields or from storage,
 * edits each row and collects errors per row. Rows are saved only on a plain update, meaning no
 * delete, search or copy. The lastKey parameter carries the year plus the table OID between
 * requests, so switching tables reloads stored rows instead of saving posted ones. Table 00001
 * cannot be deleted or updated here, and its OID for the year is passed into every program-row
 * edit.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.Status;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class AttrbTableUpdateCS extends WebServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Order matters: copy and remove run before the rows are built, edits run before delete, and
     * saving runs last, so each step sees the table value and the search flag left by the earlier
     * steps.
     */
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
        CodeTable codeTable = null;

        // lastKey is the year-plus-table string written to the context at the end of the previous
        // response; it is compared with the current key further down.
        String lastKey = "";
        if (request.getParameter("lastKey") != null)
            lastKey = request.getParameter("lastKey");

        // Key information.

        Integer table00001OID = 0;
        // OID of table 00001 for the session year; it stays 0 when that table is not found, and it
        // is handed to every TablePgm.edit call.
        codeTable = CodeTable.load(sessionYear, "00001");
        if (codeTable != null)
            table00001OID = codeTable.getOID();

        Integer table = 0;
        if (request.getParameter("tableOID") != null)
            table = EditHelper.convertInteger(request.getParameter("tableOID"));

        // Both stay at their defaults (false and an empty fund) when no table was chosen or the
        // table failed to load; table00001 becomes true only for the id 00001, ignoring case.
        Boolean table00001 = false;
        String tableFund = "";
        if (table.intValue() != 0) {
            codeTable = CodeTable.load(table.intValue());
            if (codeTable != null) {
                tableFund = codeTable.getFundType();
                context.put("tableFund", tableFund);
                if (codeTable.getId().equalsIgnoreCase("00001"))
                    table00001 = true;
            }
        }

        // Command parms.

        String copyParm = request.getParameter("copy");
        boolean pressCopy = false;
        if (copyParm != null && copyParm.equalsIgnoreCase("true"))
            pressCopy = true;

        // A copy needs a source table, a target table that has no detail rows yet in this year,
        // and a target with a fund type; only when all of these pass is anything copied.
        if (pressCopy) {

            Integer copyOID = 0;
            if (request.getParameter("copyOID") != null)
                copyOID = EditHelper.convertInteger(request
                        .getParameter("copyOID"));

            if (table.intValue() == 0) {
                errList.addError("TableOID",
                        "Must specify a copy from table in order to copy records.");
            }
            if (copyOID.intValue() == 0) {
                errList.addError("CopyOID",
                        "Must specify a copy to table in order to copy records.");
            }
            // checkDetail runs even when copyOID is 0, so a zero target can get both the "must
            // specify" error and this one if detail exists for it.
            if (TablePgm.checkDetail(sessionYear, copyOID)) {
                errList.addError("CopyOID",
                        "Must specify a copy to table that does not already exist.");
            }

            String copyFund = "";
            if (copyOID.intValue() != 0) {
                codeTable = CodeTable.load(copyOID.intValue());
                if (codeTable != null)
                    copyFund = codeTable.getFundType();
            }

            // copyFund is looked up only for a nonzero target, so this error can only add to a
            // real target, not duplicate the missing-target error.
            if (copyOID.intValue() != 0 && copyFund.equalsIgnoreCase(""))
                errList.addError("CopyOID", "Copy to table does not have a valid fund.");

            if (!errList.hasErrors()) {
                // The school group is copied before the program group, and && skips the program
                // copy if the school copy fails; any failure deletes both groups at the target so
                // no partial copy remains.
                if (TableSchool.copyTableGroup(sessionYear, tableFund, table,
                        copyFund, copyOID)
                        && TablePgm.copyTableGroup(sessionYear, tableFund, table,
                                copyFund, copyOID)) {
                    // The same Status.postStep call follows each change this class makes: copy,
                    // remove, delete and save.
                    Status.postStep(sessionYear, 2, 2, false, sessionUser);
                    // Switching to the target makes the rest of the request show the new table;
                    // because lastKey still holds the old table, the key check below forces a
                    // reload of the copied rows.
                    table = copyOID;
                    tableFund = copyFund;
                    context.put("tableFund", tableFund);
                    errList.pushWebUpdMsg(context, "Copy Successful.");
                } else {
                    TablePgm.deleteTableGroup(sessionYear, copyOID);
                    TableSchool.deleteTableGroup(sessionYear, copyOID);
                    errList.addError("CopyOID", "Copy did not complete.");
                    errList.pushWebErrMsg(context);
                }
            }

        }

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

        // A key mismatch means the posted rows belong to another year or table. For example, with
        // lastKey ending in 12 while table is 45, search is forced and stored rows are loaded
        // instead of the posted ones.
        if (!lastKey.equalsIgnoreCase(sessionYear + table.toString()))
            search = true;

        // For table 00001 the delete and remove requests are turned into errors and cleared, and
        // search is forced, so posted rows are never read or saved for it.
        if (table00001) {
            if (delete)
                errList.addError("tableOID", "Table 00001 can not be deleted.");
            if (pressRemove)
                errList.addError("tableOID", "Table 00001 can not be updated.");
            delete = false;
            pressRemove = false;
            search = true;

        }

        if (pressRemove) {

            Integer removePgm = 0;
            if (request.getParameter("removePgm") != null)
                removePgm = EditHelper.convertInteger(request
                        .getParameter("removePgm"));

            if (table.intValue() == 0) {
                errList.addError("TableOID",
                        "Must specify a table in order to remove programs.");
            }
            if (removePgm.intValue() == 0) {
                errList.addError("RemovePgm", "Must specify a program to remove.");
            }

            if (!errList.hasErrors()) {
                // On success search is forced so the reloaded rows no longer show the removed
                // program; on failure the message names the program's id when the FEFP record
                // loads.
                if (TablePgm.deleteTablePgm(sessionYear, table, removePgm)) {
                    Status.postStep(sessionYear, 2, 2, false, sessionUser);
                    errList.pushWebUpdMsg(context, "Remove Successful.");
                    search = true;
                } else {
                    FEFP removePgmDesc = FEFP.load(removePgm.intValue());
                    if (removePgmDesc != null) {
                        errList.addError(
                                "RemovePgm",
                                "Program " + removePgmDesc.getId()
                                        + " not found in current table.");
                    } else {
                        errList.addError("RemovePgm",
                                "Program not found in current table.");
                    }
                }
            }
        }

        // Retrieval conditions.

        Collection<TablePgm> rowPgms = new LinkedList<TablePgm>();
        // Posted rows are used only for a plain update; if none survive parsing, or on search or
        // copy, the table's stored program rows are loaded.
        if (!search && !pressCopy)
            rowPgms = getPgmRows(request, sessionYear, table, tableFund, table00001);
        if (rowPgms.isEmpty() || search)
            rowPgms = TablePgm.loadAllTablePgms(sessionYear, table);

        Collection<TableSchool> rowTimes = new LinkedList<TableSchool>();
        // The program rows are passed in so that stored school rows with no remaining program can
        // be dropped while they are parsed.
        if (!search && !pressCopy)
            rowTimes = getTimeRows(request, sessionYear, table, tableFund, table00001,
                    rowPgms);
        if (rowTimes.isEmpty() || search)
            rowTimes = TableSchool.loadAllTableSchools(sessionYear, table);

        // Edit Update Requests.

        Map<Object, Object> pgmErrList = new HashMap<Object, Object>();
        // Edits run only when tableOID was posted, which is a form submission; each row's error
        // map is keyed by the row object so the template can show errors beside that row.
        if (!rowPgms.isEmpty() && request.getParameter("tableOID") != null) {
            for (Iterator<TablePgm> iter = rowPgms.iterator(); iter.hasNext();) {
                TablePgm tablePgm = iter.next();
                ErrorList trErr = tablePgm.edit(table00001OID);
                errList.addErrorList(trErr);
                pgmErrList.put(tablePgm, trErr.getMapErr());
            }
        }

        Map<Object, Object> schoolErrList = new HashMap<Object, Object>();
        if (!rowTimes.isEmpty() && request.getParameter("tableOID") != null) {
            for (Iterator<TableSchool> iter = rowTimes.iterator(); iter.hasNext();) {
                TableSchool tableSchool = iter.next();
                ErrorList trErr = tableSchool.edit();
                errList.addErrorList(trErr);
                schoolErrList.put(tableSchool, trErr.getMapErr());
            }
        }

        // Delete runs after the edits. The school group is removed first, and the program group
        // only if that succeeds; on success the table resets to 0 and both lists are cleared, so
        // nothing is saved and the page is empty.
        if (delete) {
            if (TableSchool.deleteTableGroup(sessionYear, table)
                    && TablePgm.deleteTableGroup(sessionYear, table)) {
                Status.postStep(sessionYear, 2, 2, false, sessionUser);
                errList.pushWebUpdMsg(context, "Record Deleted");
                table = 0;
                rowPgms.clear();
                rowTimes.clear();
            } else {
                errList.addError("tableOID", "Record did not delete.");
            }
        }

        // Save input rows.

        if ((!rowPgms.isEmpty() || !rowTimes.isEmpty())
                && request.getParameter("tableOID") != null && !delete && !search
                && !pressCopy) {

            // Rows are saved even when the edits reported errors; the success message is only
            // pushed when there are none.
            Status.postStep(sessionYear, 2, 2, false, sessionUser);

            if (!errList.hasErrors())
                errList.pushWebUpdMsg(context);

            if (!rowPgms.isEmpty()) {
                for (Iterator<TablePgm> iter = rowPgms.iterator(); iter.hasNext();) {

                    TablePgm tTablePgm = iter.next();
                    tTablePgm.setYear(sessionYear);
                    // Every row is forced onto the current year and table before save, whatever
                    // the posted fields held.
                    tTablePgm.setTable(table);
                    tTablePgm.save();
                }
            }
            if (!rowTimes.isEmpty()) {
                for (Iterator<TableSchool> iter = rowTimes.iterator(); iter.hasNext();) {

                    TableSchool tTableSchool = iter.next();
                    tTableSchool.setYear(sessionYear);
                    tTableSchool.setTable(table);
                    tTableSchool.save();

                    // After each school row is saved, the table's programs are checked against
                    // that school, and any errors are added to the page.
                    errList.addErrorList(TablePgm.editRelational(sessionYear,
                            tTableSchool.getTable(), tTableSchool.getSchool()));
                }
            }

        }

        // Relational post-edit checks.

        if (request.getParameter("tableOID") != null && !delete && !pressCopy) {

            // The table-wide relational check runs on every submission except delete and copy,
            // including searches, so stored rows are checked as well.
            errList.addErrorList(TableSchool.editRelational(sessionYear, table));
        }

        // Output data.

        if (errList.hasErrors())
            errList.pushWebErrMsg(context);
        context.put("pgmErrList", pgmErrList);
        context.put("schoolErrList", schoolErrList);
        context.put("tablePgmList", rowPgms);

        // School rows are re-keyed by school OID for template lookup; if two rows share a school,
        // the later one replaces the earlier one in the map.
        Map<Object, Object> rowTimesMap = new HashMap<Object, Object>();
        if (!rowTimes.isEmpty()) {
            for (Iterator<TableSchool> iter2 = rowTimes.iterator(); iter2.hasNext();) {
                TableSchool tr2 = iter2.next();
                rowTimesMap.put(tr2.getSchool(), tr2);
            }
        }
        context.put("tableSchoolList", rowTimesMap);

        // table is the copy target after a successful copy and 0 after a delete.
        context.put("tableOID", table);

        // The copy field is always reset to 0, so a copy is never repeated by resubmitting the
        // page.
        context.put("copyOID", 0);

        // The key is rebuilt from the final table so the next request can tell whether the user
        // switched tables.
        lastKey = sessionYear + table.toString();
        context.put("lastKey", lastKey);

        context.put("schools", School.loadAllSchools(sessionYear));
        context.put("codeTables", CodeTable.loadAllTables(sessionYear));
        context.put("FEFPs", FEFP.loadAllFEFPs(sessionYear));

        // Same schools as the list above, indexed by OID so templates can resolve a school OID
        // directly.
        Map<Integer, Object> schoolMap = new HashMap<Integer, Object>();
        Collection<School> list = new LinkedList<School>();
        list = School.loadAllSchools(sessionYear);
        if (list != null) {
            for (Iterator<School> iter3 = list.iterator(); iter3.hasNext();) {
                School tr3 = iter3.next();
                schoolMap.put(tr3.getOID(), tr3);
            }
        }
        context.put("schoolMap", schoolMap);

        // FEFP records indexed by OID for lookup of a row's program.
        Map<Integer, Object> FEFPMap = new HashMap<Integer, Object>();
        Collection<FEFP> listFEFP = new LinkedList<FEFP>();
        listFEFP = FEFP.loadAllFEFPs(sessionYear);
        if (listFEFP != null) {
            for (Iterator<FEFP> iter4 = listFEFP.iterator(); iter4.hasNext();) {
                FEFP tr4 = iter4.next();
                FEFPMap.put(tr4.getOID(), tr4);
            }
        }
        context.put("FEFPMap", FEFPMap);

    }

    /**
     * Reads posted program rows tr1, tr2 and so on, stopping at the first missing trNoid field or
     * after 4999. Each row is attached to a school taken from the row fields and then stamped with
     * the year, table and fund.
     */
    private Collection<TablePgm> getPgmRows(HttpServletRequest request,
            String year, Integer table, String tableFund, Boolean table00001) {

        List<TablePgm> list = new LinkedList<TablePgm>();
        TablePgm tablePgm = null;
        String trCountString;
        for (int trCount = 1; trCount < 5000; trCount++) {
            trCountString = trCount + "";
            if (request.getParameter("tr" + trCountString + "oid") != null) {
                tablePgm = null;
                tablePgm = TablePgm.loadFromRequest("tr" + trCountString, request);

                // Three program rows per school row; fall back to the nearest earlier school row.
                int trHeader = ((trCount - 1) / 3) + 1;
                String trHeaderString = trHeader + "";
                int keySchool = EditHelper.convertInteger(request.getParameter("row"
                        + trHeaderString + "school"));
                // For example, tr7 maps to row3; if row3school gives 0, row2 and then row1 are
                // tried, and at row1 the loop stops even if the school is still 0.
                while (trHeader > 1 && keySchool == 0) {
                    trHeader--;
                    trHeaderString = trHeader + "";
                    keySchool = EditHelper.convertInteger(request
                            .getParameter("row" + trHeaderString + "school"));
                }
                tablePgm.setSchool(keySchool);
                tablePgm.setYear(year);
                tablePgm.setTable(table);
                tablePgm.setFund(tableFund);

                // The delete flag is read from the school row that was finally resolved, so
                // deleting a school row also deletes every program row mapped to it.
                String deleteRowParm = request.getParameter("row" + trHeaderString
                        + "deleteValue");
                boolean deleteRow = false;
                if (deleteRowParm != null) {
                    if (deleteRowParm.equalsIgnoreCase("true"))
                        deleteRow = true;
                }
                String deletePgmParm = request.getParameter("tr" + trCountString
                        + "deleteValue");
                boolean deletePgm = false;
                if (deletePgmParm != null) {
                    if (deletePgmParm.equalsIgnoreCase("true"))
                        deletePgm = true;
                }

                // Deletes are skipped for table 00001, and those rows are kept in the list
                // instead.
                if (!table00001 && (deleteRow || deletePgm)) {
                    tablePgm.delete();
                    tablePgm = null;
                }
                // Rows with a null or zero program are dropped from the list without being
                // deleted, which discards blank entry lines.
                if (tablePgm != null && tablePgm.getPgm() != null
                        && tablePgm.getPgm().intValue() != 0) {
                    list.add(tablePgm);
                }
            } else {

                break;
            }
        }
        return list;
    }

    /**
     * Reads posted school rows row1, row2 and so on, stopping at the first missing rowNoid field
     * or after 999, and stamps each with the year, table and fund.
     */
    private Collection<TableSchool> getTimeRows(HttpServletRequest request,
            String year, Integer table, String tableFund, Boolean table00001,
            Collection<TablePgm> rowPgms) {

        List<TableSchool> list = new LinkedList<TableSchool>();
        TableSchool tableSchool = null;
        String rowCountString;
        String trHeaderString;
        for (int rowCount = 1; rowCount < 1000; rowCount++) {
            rowCountString = rowCount + "";
            if (request.getParameter("row" + rowCountString + "oid") != null) {
                tableSchool = null;
                tableSchool = TableSchool.loadFromRequest("row"
                        + rowCountString, request);
                trHeaderString = rowCount + "";
                tableSchool.setYear(year);
                tableSchool.setTable(table);
                tableSchool.setFund(tableFund);

                String deleteRowParm = request.getParameter("row" + trHeaderString
                        + "deleteValue");
                boolean deleteRow = false;
                if (deleteRowParm != null) {
                    if (deleteRowParm.equalsIgnoreCase("true"))
                        deleteRow = true;
                }

                // Drop saved school rows that no longer have any programs.
                if (!deleteRow) {
                    Boolean inList = false;
                    // Only stored rows (nonzero OID) are considered. One is deleted when storage
                    // has no program rows for this table and school, and none of the posted
                    // program rows names the school either.
                    if (tableSchool.getOID().intValue() != 0 && !TablePgm.checkDetail(year, tableSchool.getTable(), tableSchool.getSchool())) {
                        inList = false;
                        for (Iterator iterator = rowPgms.iterator(); iterator
                                .hasNext();) {
                            TablePgm temp = (TablePgm) iterator.next();
                            if (temp.getSchool().equals(tableSchool.getSchool()))
                                inList = true;
                        }
                        if (!inList)
                            deleteRow = true;
                    }
                }

                // As with program rows, table 00001 never deletes; its rows fall through to the
                // list.
                if (!table00001 && deleteRow) {
                    tableSchool.delete();
                    tableSchool = null;
                }
                if (tableSchool != null && tableSchool.getSchool() != null
                        && tableSchool.getSchool().intValue() != 0) {
                    // Duplicate schools are removed: the first posted row for a school is kept,
                    // and later ones are neither added nor deleted.
                    Boolean inList = false;
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        TableSchool temp = (TableSchool) iterator.next();
                        if (temp.getSchool().equals(tableSchool.getSchool()))
                            inList = true;
                    }
                    if (!inList)
                        list.add(tableSchool);
                }
            } else {
                break;
            }
        }
        return list;
    }
}
