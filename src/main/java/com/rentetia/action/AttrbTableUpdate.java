/*
 * Handles the edit page for a code table's school and program rows and fills the Velocity context
 * that renders it. When a property turns off server-side mode, the request is redirected and
 * nothing else runs. Otherwise the method reads the selected table and the copy, delete, search
 * and remove flags, and carries out the chosen action. Unless a search or copy is in effect, it
 * then reads grid rows from numbered request parameters, edits and saves them, and runs relational
 * checks. One ErrorList gathers messages from every step, and Status.postStep is called after each
 * change that succeeds.
 */
package com.rentetia.action;

import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.Properties;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.CodeTable;
import com.rentetia.model.FEFP;
import com.rentetia.model.School;
import com.rentetia.model.Status;
import com.rentetia.model.TablePgm;
import com.rentetia.model.TableSchool;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.context.Context;

/**
 * Velocity action servlet; all work happens in action, and the two private helpers turn numbered
 * request parameters into row objects.
 */
public class AttrbTableUpdate extends WebServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void action(Context context, HttpServletRequest request, UserSession userSession) {

        // Without a session, the year stays empty and the user id stays 0, and both are still
        // passed to every load and save below.
        String sessionYear = "";
        Integer sessionUser = 0;
        if (userSession != null) {
            sessionUser = userSession.getOid();
            sessionYear = userSession.getYear();
        }
        
        // Returning right after the redirect keeps the server-side logic from also running; a
        // failed redirect is only printed.
        if (!Properties.attrbTableUpdateServerSide) {
            HttpServletResponse response = (HttpServletResponse)context.get("response");
            try {
                response.sendRedirect("AttrbTableUpdateCS");
            } catch (Exception e) {
                System.out.println(e);
            }
            return;
        }

        ErrorList errList = new ErrorList();

        // Get last key from request
        String lastKey = "";
        // An absent lastKey leaves the empty string, and the check further down forces a search in
        // that case anyway.
        if (request.getParameter("lastKey") != null) {
            lastKey = request.getParameter("lastKey");
        }
        
        // The OID of table 00001 for the session year is handed to each TablePgm.edit; it stays 0
        // if that table does not load.
        Integer table00001OID = 0;
        CodeTable codeTable = null;
        codeTable = CodeTable.load(sessionYear,"00001");
        if( codeTable != null ) {
            table00001OID = codeTable.getOID();
        }
        
        Integer table = 0;
        if (request.getParameter("tableOID") != null) {
            table = EditHelper.convertInteger(request.getParameter("tableOID"));
        }
        Boolean table00001 = false;
        String tableFund = "";
        // A zero tableOID means no table is selected, so the fund stays empty and the 00001 flag
        // stays false.
        if( table != 0 ) {
            codeTable = CodeTable.load(table.intValue());
            if( codeTable != null ) {
                tableFund = codeTable.getFundType();
                context.put("tableFund",tableFund);
                // The id comparison ignores case, and a match turns on the protections applied
                // further down.
                if( codeTable.getId().equalsIgnoreCase("00001") ) {
                    table00001 = true;
                }
            }
        }

        // Did the user press copy option?
        String copyParm = request.getParameter("copy");
        // Copy needs both a source table and a target table, and the target must not already have
        // program detail for this year.
        boolean pressCopy = false;
        if ( copyParm != null && copyParm.equalsIgnoreCase("true")) {
            pressCopy = true;
            Integer copyOID = 0;
            if (request.getParameter("copyOID") != null) {
                copyOID = EditHelper.convertInteger(request.getParameter("copyOID"));
            }  
            if( table == 0 ) {
                errList.addError("TableOID", "Must specify a copy from table in order to copy records.");
            }
            if( copyOID == 0 ) {
                errList.addError("CopyOID", "Must specify a copy to table in order to copy records.");
            }
            if( TablePgm.checkDetail(sessionYear, copyOID) ) {
                errList.addError("CopyOID", "Must specify a copy to table that does not already exist.");
            }
            String copyFund = "";
            if( copyOID != 0 ) {
                codeTable = CodeTable.load(copyOID.intValue());
                if( codeTable != null ) {
                    copyFund = codeTable.getFundType();
                }
            }
            // A target whose fund type is empty is rejected, because the copy writes rows under
            // that fund.
            if( copyOID != 0 && copyFund.equalsIgnoreCase("") ) {
                errList.addError("CopyOID", "Copy to table does not have a valid fund.");
            }
            if( ! errList.hasErrors() ) {
                // Schools are copied first and programs second; if the program copy fails, both
                // target groups are deleted so no half copy is left.
                if( TableSchool.copyTableGroup(sessionYear, tableFund, table, copyFund, copyOID) ) {
                    if( TablePgm.copyTableGroup(sessionYear, tableFund, table, copyFund, copyOID) ) {
                        Status.postStep(sessionYear, 2, 2, false, sessionUser);
                        // After a successful copy, the page switches to the target table and its
                        // fund, so the new copy is displayed.
                        table = copyOID;
                        tableFund = copyFund;
                        context.put("tableFund", tableFund);
                        errList.pushWebUpdMsg(context,"Copy Successful.");
                    } else {
                        TablePgm.deleteTableGroup(sessionYear, copyOID);
                        TableSchool.deleteTableGroup(sessionYear, copyOID);
                        errList.addError("CopyOID", "Copy did not complete.");
                        errList.pushWebErrMsg(context);
                    }
                } else {
                    errList.pushWebErrMsg(context);
                }
            }
        }

        // Get delete button pressed
        String deleteParm = request.getParameter("delete");
        boolean delete = false;
        if ( deleteParm != null && deleteParm.equalsIgnoreCase("true")) {
            delete = true;
        }
        
        // Get search button pressed
        String searchParm = request.getParameter("search");
        boolean search = false;
        if ( searchParm != null && searchParm.equalsIgnoreCase("true")) {
            search = true;
        }

        // Did the user press remove option?
        String removeParm = request.getParameter("remove");
        boolean pressRemove = false;
        if (removeParm != null && removeParm.equalsIgnoreCase("true")) {
            pressRemove = true;
        }

        // Check last key, if this is a new key force a search
        if( ! lastKey.equalsIgnoreCase(sessionYear + table.toString() ) || request.getParameter("lastKey") == null ) {
            search = true;
        }
        
        // Table 00001 cannot be deleted or have programs removed; both requests are turned into
        // errors, and a forced search keeps its grid from being saved.
        if( table00001 ) {
            if( delete ) {
                errList.addError("tableOID", "Table 00001 can not be deleted.");
            }
            if( pressRemove ) {
                errList.addError("tableOID", "Table 00001 can not be updated.");
            }
            delete = false;
            pressRemove = false;
            search = true;
        }
        
        // Remove deletes a single program from the current table, and only when no error has been
        // gathered yet, including errors left by a copy attempt.
        if( pressRemove ) {

            Integer removePgm = 0;
            if (request.getParameter("removePgm") != null) {
                removePgm = EditHelper.convertInteger(request.getParameter("removePgm"));
            }                        
            
            if( table == 0 ) {
                errList.addError("TableOID", "Must specify a table in order to remove programs.");
            }
            if( removePgm == 0 ) {
                errList.addError("RemovePgm", "Must specify a program to remove.");
            }
            
            if( ! errList.hasErrors() ) {
                if( TablePgm.deleteTablePgm(sessionYear, table, removePgm) ) {
                    Status.postStep(sessionYear, 2, 2, false, sessionUser);
                    errList.pushWebUpdMsg(context,"Remove Successful.");
                    search = true;
                } else {
                    // A failed removal reports the program's id when the program can be loaded,
                    // and a generic message otherwise.
                    FEFP removePgmDesc = FEFP.load(removePgm.intValue());
                    if( removePgmDesc != null ) {
                        errList.addError("RemovePgm", "Program " + removePgmDesc.getId() + " not found in current table.");
                    } else {
                        errList.addError("RemovePgm", "Program not found in current table.");
                    }
                }
            }
        }
        
        // Retrieve parameter values from datagrid if not search and not copy
        Collection<TablePgm> rowPgms = new LinkedList<TablePgm>();
        // On a search or a copy, both row collections stay empty, which also skips the edit and
        // save blocks below.
        if ( search == false && pressCopy == false ) {
            rowPgms = getPgmRows(request, sessionYear, table, tableFund, table00001);
        }
   
        Collection<TableSchool> rowTimes = new LinkedList<TableSchool>();
        if ( search == false && pressCopy == false ) {
            // Program rows are passed in so that school rows whose programs are all gone can be
            // deleted.
            rowTimes = getTimeRows(request, sessionYear, table, tableFund, table00001, rowPgms);
        }
        
        // Each program row is edited with the 00001 table OID, and its errors are added to the
        // shared list; edits are skipped on a search or delete.
        if (!rowPgms.isEmpty() && request.getParameter("tableOID") != null
            && !search && !delete) {

            Iterator<TablePgm> iter = rowPgms.iterator();
            while (iter.hasNext()) {
                TablePgm tablePgm = iter.next();
                tablePgm.setYear(sessionYear);
                ErrorList trErr = tablePgm.edit(table00001OID);
                errList.addErrorList(trErr);
            }
        }

        if (!rowTimes.isEmpty() && request.getParameter("tableOID") != null
                && !search && !delete) {
                
                Iterator<TableSchool> iter = rowTimes.iterator();
                while (iter.hasNext()) {
                    TableSchool tableSchool = iter.next();
                    ErrorList trErr = tableSchool.edit();
                    errList.addErrorList(trErr);
                }
            }

        // Schools are deleted before programs. On success, the table resets to 0 and the row lists
        // are cleared, so nothing is saved for the deleted table.
        if (delete) {
            if( TableSchool.deleteTableGroup(sessionYear, table) ) {
                if( TablePgm.deleteTableGroup(sessionYear, table) ) {
                    Status.postStep(sessionYear, 2, 2, false, sessionUser);
                    errList.pushWebUpdMsg(context,"Record Deleted");
                    table = 0;
                    rowPgms.clear();
                    rowTimes.clear();
                } else {
                    errList.addError("tableOID", "Record did not delete.");                    
                }
            } else {
                errList.addError("tableOID", "Record did not delete.");
            }
        }

        // Save the datagrid rows
        if ( (!rowPgms.isEmpty() || !rowTimes.isEmpty()) && request.getParameter("tableOID") != null
                && !delete && !search && !pressCopy) {

            Status.postStep(sessionYear, 2, 2, false, sessionUser);
            // The update message is pushed only when no errors have been gathered up to this
            // point.
            if (!errList.hasErrors()) {
                errList.pushWebUpdMsg(context);
            }

            if (!rowPgms.isEmpty()) {
                Iterator<TablePgm> iter = rowPgms.iterator();
                while (iter.hasNext()) {
                    TablePgm tTablePgm = iter.next();
                    tTablePgm.setYear(sessionYear);
                    // The table is set again before each save, so every row is stored under the
                    // table posted in this request.
                    tTablePgm.setTable(table);
                    tTablePgm.save();
                }
            }

            if (!rowTimes.isEmpty()) {
                Iterator<TableSchool> iter = rowTimes.iterator();
                while (iter.hasNext()) {
                    TableSchool tTableSchool = iter.next();
                    tTableSchool.setYear(sessionYear);
                    tTableSchool.setTable(table);
                    tTableSchool.save();
                    // After each school row is saved, the program rows for that table and school
                    // are checked against it, and any errors join the list.
                    errList.addErrorList( TablePgm.editRelational(sessionYear, tTableSchool.getTable(), tTableSchool.getSchool()) );
                }
            }
        }

        // Validate the schools of the table
        if( request.getParameter("tableOID") != null && !delete && !pressCopy ) {
            errList.addErrorList( TableSchool.editRelational(sessionYear, table));
        }
        
        if ( errList.hasErrors() ) {
            errList.pushWebErrMsg(context);
        }
        
        // copyOID is reset to 0 so the copy selector starts empty, and lastKey is sent back for
        // comparison on the next post.
        context.put("tableOID", table);
        context.put("copyOID", 0);
        lastKey = sessionYear + table.toString();
        context.put("lastKey", lastKey);
        context.put("schools", School.loadAllSchools(sessionYear));
        context.put("codeTables", CodeTable.loadAllTables(sessionYear));
        context.put("FEFPs", FEFP.loadAllFEFPs(sessionYear));
        context.put("searchButton", search);
        
        HttpSession session = request.getSession();
        // The current table OID is kept in the HTTP session as a string under sTable.
        session.setAttribute("sTable", table.toString());
    }
    
    /**
     * Reads program rows tr1, tr2 and so on, stopping at the first missing trNoid or after tr4999.
     * Rows flagged for delete are deleted right away unless the table is 00001. Rows with no
     * program are left out without being deleted.
     */
    private Collection<TablePgm> getPgmRows(HttpServletRequest request, String year, Integer table, String tableFund, Boolean table00001) {

        List<TablePgm> list = new LinkedList<TablePgm>();
        TablePgm tablePgm = null;

        for (int trCount = 1; trCount < 5000; trCount++) {
            
            String trCountString = trCount + "";
            
            // Get header OID parameter - If null stop and return list
            if (request.getParameter("tr" + trCountString + "oid") == null) {
                break;
            }

            // Bring back row record into collection
            tablePgm = null;
            tablePgm = TablePgm.loadFromRequest("tr" + trCountString, request);
            
            // Header parameter row values
            int trHeader = ((trCount - 1)/3)+1;
            String trHeaderString = trHeader + "";
            int keySchool = EditHelper.convertInteger(request.getParameter("row" + trHeaderString + "school"));
            // When that header has school 0, the loop walks back to the nearest earlier header
            // with a school. For example, tr7 with row3 school 0 and row2 school 57 takes school
            // 57. It stops at row1 even if row1's school is 0.
            while(trHeader>1 && keySchool == 0) {
                trHeader--;
                trHeaderString = trHeader + "";
                keySchool = EditHelper.convertInteger(request.getParameter("row" + trHeaderString + "school"));
            }
            tablePgm.setSchool(keySchool);
            tablePgm.setYear(year);
            tablePgm.setTable(table);
            tablePgm.setFund(tableFund);
                
            // Get row delete button pressed
            String deleteRowParm = request.getParameter("row" + trHeaderString + "deleteValue");
            boolean deleteRow = false;
            if (deleteRowParm != null && deleteRowParm.equalsIgnoreCase("true")) {
                deleteRow = true;
            }
            
            // Get program delete button pressed
            String deletePgmParm = request.getParameter("tr" + trCountString + "deleteValue");
            boolean deletePgm = false;
            if (deletePgmParm != null && deletePgmParm.equalsIgnoreCase("true")) {
                deletePgm = true;
            }
            
            // For table 00001, delete flags are ignored and the row is kept.
            if( ! table00001 ) {
                if( deleteRow || deletePgm ) {
                    tablePgm.delete();
                    tablePgm = null;
                }
            }
        
            if (tablePgm!=null 
                && (tablePgm.getPgm() != null && tablePgm.getPgm() != 0) ) {
                list.add(tablePgm);
            }
        }
        
        return list;
    }
    
    /**
     * Reads school header rows row1, row2 and so on, stopping at the first missing rowNoid or
     * after row999. It deletes rows that are flagged or left without programs, unless the table is
     * 00001, and returns one row per school.
     */
    private Collection<TableSchool> getTimeRows(HttpServletRequest request, String year, Integer table, String tableFund, Boolean table00001, Collection<TablePgm> rowPgms) {
        
        List<TableSchool> list = new LinkedList<TableSchool>();
        TableSchool tableSchool = null;

        boolean inList = false;
        
        for (int rowCount = 1; rowCount < 1000; rowCount++) {
            
            String rowCountString = rowCount + "";
            
            // Get header OID parameter - If null stop and return list
            if (request.getParameter("row" + rowCountString + "oid") == null) {
                break;
            }

            // Bring back row record into collection
            tableSchool = null;
            tableSchool = TableSchool.loadFromRequest("row" + rowCountString, request);
            
            // Header parameter row values
            String trHeaderString = rowCount + "";
            tableSchool.setYear(year);
            tableSchool.setTable(table);
            tableSchool.setFund(tableFund);

            // Get row delete button pressed
            String deleteRowParm = request.getParameter("row" + trHeaderString + "deleteValue");
            boolean deleteRow = false;
            if ( deleteRowParm != null && deleteRowParm.equalsIgnoreCase("true")) {
                deleteRow = true;
            }

            // School not on list, delete time from table
            if( ! deleteRow ) {
                // Only stored rows (nonzero OID) are considered. A school that has no program
                // detail in the database and no program among the posted rows is marked for
                // deletion.
                if( tableSchool.getOID() != 0 && ! TablePgm.checkDetail(year, tableSchool.getTable(), tableSchool.getSchool() ) ) {
                    inList = false;
                    Iterator<TablePgm> iterProg = rowPgms.iterator();
                    while (iterProg.hasNext()) {
                        TablePgm temp = iterProg.next();
                        if ( temp.getSchool().equals(tableSchool.getSchool()) ) {
                            inList = true;
                        }
                    }
                    if( ! inList ) {
                        deleteRow = true;
                    }
                }
            }

            if( ! table00001 ) {
                if( deleteRow ) {
                    tableSchool.delete();
                    tableSchool = null;
                }
            }
        
            // Add the school unless it is already in the list
            if( tableSchool!=null) {
                // Rows with no school are dropped without being deleted.
                if( (tableSchool.getSchool() == null || tableSchool.getSchool() == 0) ) {
                    // Rows without a school are skipped
                } else {
                    // When a school appears more than once, only its first row is kept.
                    inList = false;
                    Iterator<TableSchool> iter = list.iterator();
                    while (iter.hasNext()) {
                        TableSchool temp = iter.next();
                        if ( temp.getSchool().equals(tableSchool.getSchool()) ) {
                            inList = true;
                        }
                    }                    
                    if( ! inList ) {
                        list.add(tableSchool);
                    }    
                }
            }
        }
        
        return list;
    }
}
