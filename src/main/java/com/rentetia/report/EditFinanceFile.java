/*
 * Checks each row of the uploaded finance.csv against the year's setup tables and, in mode P,
 * stores the rows that pass as CostData before returning a Jasper report of the results.
 * fillReport drives the run: parseCSV reads the file, and for each data row it builds a
 * ReportBean, then calls defaults and then edits, which append messages to the bean's detail list.
 * In mode P, writeCostData runs only for rows with no messages, and it can add messages of its
 * own. The beans, or only those with messages when errors-only is Y, become the report's data
 * source.
 */
package com.rentetia.report;

import au.com.bytecode.opencsv.CSVReader;

import com.rentetia.framework.CSVEdit;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.Report;
import com.rentetia.framework.StringUtil;
import com.rentetia.framework.UserSession;
import com.rentetia.model.CodeTable;
import com.rentetia.model.CostData;
import com.rentetia.model.FEFP;
import com.rentetia.model.Install;
import com.rentetia.model.School;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;


public class EditFinanceFile extends Report{

	/**
	 * Taken from the session year; each row's year must equal it, and every setup lookup (FEFP,
	 * CodeTable, School, Install) is keyed by it.
	 */
	String    rqtYear = "";
	/**
	 * Only the exact value "Y" limits the report to rows that carry messages; any other value
	 * reports every data row.
	 */
	String    rqtError = "";
	/**
	 * Only the exact value "P" writes anything (year reset, CostData rows, Install flag); any
	 * other mode only validates and reports.
	 */
	String    rqtMode = "P"; 

    /**
     * The mode goes both to the Report superclass and to rqtMode, so the same value controls the
     * base report and whether this class writes data.
     */
    public EditFinanceFile( 
    						UserSession userSession,
						    String order,
						    String errorsOnly,
						    String mode
					      )
	{
		super( order,
			   "Edit Finance File",
			   "CostDistributionReports",
			   userSession, mode );

		this.rqtYear             = userSession.getYear();
		this.rqtError            = errorsOnly;
		this.rqtMode             = mode;
		System.out.println("this.rqtMode = " + rqtMode);
			
	}
    
    
    
    /**
     * Parses first and fills the report afterwards, so in mode P all CostData writes are done
     * before Jasper reads the beans.
     */
    public JasperPrint fillReport( ServletContext context,
		   JasperReport report,
		   Map<String,Object> params
		 ) throws JRException 
	{
    	
		Collection<ReportBean> data = new LinkedList<ReportBean>();
		
		parseCSV( context, data );
		
		// Gives the report one row to print when no bean was added, that is, when errors-only is
		// set and every row passed, or when the file held only header rows.
		if ( data.isEmpty() )
			data.add( new ReportBean( " ", " ", "*No Errors         " ) );
		
		// In mode P the year's Install record has its finance-load value set to empty after
		// parsing, even if parseCSV stopped early on an exception; a missing Install record is
		// skipped.
		if ( this.rqtMode.equals("P") )
		{
 		    Install install  = Install.load(this.rqtYear);
		    
		    if ( install != null )
		    {
			   install.setFinanceLoad( "" );
			   install.save();
		    }			
		}
		
		return JasperFillManager.fillReport(report, params, new JRBeanCollectionDataSource(data));
	}

    
	/**
	 * Fills data in file order, and for some rows adds two entries. Any exception ends the loop
	 * with a single Fatal row, and in mode P rows already written stay written.
	 */
	public void parseCSV( ServletContext context,
		      			  Collection<ReportBean> data  
		      			)
	{
		   StringBuffer path = new StringBuffer( Properties.getUploadPath( context ) );
		   path.append( File.separator + "finance.csv" );
		   int  recordNbr = 0;

		   // The 15 matches the fields the ReportBean row constructor reads, line[0] through
		   // line[14].
		   CSVEdit csvEdit = new CSVEdit( 15 );
		   InputStream input         = null;
		   
		   try
		   {
			   File test                 = new File( path.toString() );
			   input                     = new FileInputStream( test );
		       // The reset runs once the file is open, so a missing finance.csv keeps the year's
		       // data, but it still happens when a later row throws.
		       if ( this.rqtMode.equals("P") )
		    	   CostData.resetYear( this.rqtYear );
		       BufferedReader is         = new BufferedReader( new InputStreamReader( input ) );
		       CSVReader reader          = new CSVReader( is );
		       String[] nextLine;
		       
		       while ( ( nextLine = reader.readNext() ) != null )
		       {
		    	  // Counts every line read, headers and rejected rows included, so the number in a
		    	  // "Line:" message is the record's position in the file.
		    	  recordNbr += 1;
		          // Only the first three records are echoed to the console, for a quick look at
		          // the layout.
		          if ( recordNbr <= 3 )
		          {
		        	  System.out.println("Record # " + recordNbr + ": ");
		        	  System.out.print( CSVEdit.printCSVString( nextLine ) );
		        	  System.out.println();
		          }
		       
		          
		          // Any row whose first field is not an integer is treated as a header and dropped
		          // with no report row, wherever it appears in the file.
		          if ( ! EditHelper.ifInteger( nextLine[0] ) )
		          {
		        	 System.out.println("<skip header>");
		        	 continue;
		          }
		          
		          // A row that CSVEdit rejects never becomes a ReportBean; it appears as two
		          // message beans, the raw line under a "Line:n" label and then the CSVEdit error
		          // text.
		          if ( csvEdit.error( nextLine ) )
		          {
		        	 data.add( new ReportBean( "Line:" + recordNbr, "**Error**", CSVEdit.printCSVString(nextLine) ) );
				     data.add( new ReportBean( " ", " ", csvEdit.getError() ) );
				     continue;
		          }
		          
		          // Order matters: the constructor truncates and reformats the fields, defaults
		          // normalizes them, and only then does edits validate the result.
		          ReportBean rcd = new ReportBean( nextLine );
		
		          defaults( rcd );
		          
		          edits( rcd );
		          
		          // Only rows with an empty detail list are written. writeCostData runs before the
		          // errors-only filter, so a duplicate or write-failure message it adds still puts
		          // the row in an errors-only report.
		          if ( this.rqtMode.equals("P") &&
		        	   rcd.detail.isEmpty()
		          )
		        	  writeCostData( rcd );
		          
		          if ( this.rqtError.equals("Y") )
		          {
		             if ( ! rcd.getDetail().isEmpty() )
		                data.add( rcd );		          		
		          }
		          else
		             data.add( rcd );		    	  
		       }    
		
		       // These closes run only when the whole file is read without an exception; on any
		       // other path only the raw stream is closed, in finally.
		       reader.close();  
		       is.close();
		       input.close();
		   }
		   catch ( FileNotFoundException e )        {  data.add( new ReportBean( "**Fatal**", "**Error**", " - finance.csv file not found.") ); }
		   catch ( NullPointerException e )         {  data.add( new ReportBean( "**Fatal**", "**Error**", " - " + e.toString() ) );  }
		   catch ( Exception e )                    {  data.add( new ReportBean( "**Fatal**", "**Error**", " - " + e.toString() ) ); }
		   finally
		   {
			   // Closing input a second time after a normal read is harmless, and any exception
			   // from that close is ignored.
			   if ( input != null )
				   try { input.close(); } catch ( Exception e ) { }
		   }
	}



	/**
	 * A fund of "0" becomes empty, so edits then reports it as an invalid fund. Trimming makes a
	 * school of only spaces count as not specified.
	 */
	private void defaults( ReportBean rcd )
	{
		   if ( rcd.fund.equalsIgnoreCase("0") )
		      rcd.fund = "";	
		   
		   rcd.school = rcd.school.trim();
		   rcd.tableNbr = rcd.tableNbr.trim();
	}
	
	
	
	/**
	 * The checks do not stop at the first failure. Each failed rule appends its own message, so
	 * one row can carry several, and any message at all keeps the row from being written.
	 */
	private void edits( ReportBean rcd )
	{
		   CodeTable codeTable = null;
		   
		   if ( ! rcd.year.equalsIgnoreCase( this.rqtYear ) )
		      rcd.setDetailAdd("Year should match sign-on year of " + this.rqtYear + "." );
		   
		   // startsWith("7") accepts every four-character control beginning with 7, including 7000.
		   if ( ! rcd.controlNumber.equalsIgnoreCase("1000") &&
		    	! rcd.controlNumber.equalsIgnoreCase("2000") &&
		    	! rcd.controlNumber.equalsIgnoreCase("2001") &&
		    	! rcd.controlNumber.equalsIgnoreCase("2002") &&
		    	! rcd.controlNumber.equalsIgnoreCase("2003") &&
		    	! rcd.controlNumber.equalsIgnoreCase("3000") &&
		    	! rcd.controlNumber.equalsIgnoreCase("3001") &&
		    	! rcd.controlNumber.equalsIgnoreCase("3002") &&
		    	! rcd.controlNumber.equalsIgnoreCase("3003") &&
		    	! rcd.controlNumber.equalsIgnoreCase("6000") &&
		    	! rcd.controlNumber.equalsIgnoreCase("6001") &&
		    	! rcd.controlNumber.equalsIgnoreCase("6002") &&
		    	! rcd.controlNumber.equalsIgnoreCase("6003") &&
		    	! rcd.controlNumber.equalsIgnoreCase("7000") &&
		    	! ( rcd.controlNumber.startsWith("7") && rcd.controlNumber.length() == 4 ) &&
		    	! rcd.controlNumber.equalsIgnoreCase("8000") )
		      rcd.setDetailAdd("Invalid Control Number.");
		   
		   // the program code is the three digits following the leading 7
		   if ( rcd.controlNumber.startsWith("7") &&
			    rcd.controlNumber.length() == 4 &&
			    ! rcd.controlNumber.equalsIgnoreCase("7000") 
		   )
		   {
		      FEFP fefp = FEFP.load( this.rqtYear, rcd.controlNumber.substring(1,4) );
		      if ( fefp == null )
		         rcd.setDetailAdd("Program not defined on setup Pages.");
		   }
		   
		   // Control 8000 skips the table checks, so codeTable stays null and the later
		   // fund-against-table check cannot run for it.
		   if ( ! rcd.controlNumber.equalsIgnoreCase("8000") 
		   )
		   {      		   
			   // tableNbr has already been reformatted by the constructor, so a numeric entry such
			   // as 0 is tested here in its five-character form.
			   if ( ! rcd.tableNbr.matches("\\d\\d\\d\\d\\d") || rcd.tableNbr.matches("00000")  )
			      rcd.setDetailAdd("Invalid Table Number." );
			   
			   // The lookup runs even after an "Invalid Table Number." message, so a bad number
			   // can also get "Table not defined"; on success the table's OID is kept for
			   // writeCostData.
			   codeTable = CodeTable.load( this.rqtYear, rcd.tableNbr );
			   if ( codeTable == null )
			      rcd.setDetailAdd("Table not defined on setup Pages.");
			   else
			       rcd.setTableNbrOID( codeTable.getOID() );
		   }
		   
		   // Exact match on the one-character fund; an empty fund, including one that defaults
		   // changed from "0", fails here.
		   if ( ! rcd.fund.equals("1") && 
		        ! rcd.fund.equals("4") &&
			    ! rcd.fund.equals("5") &&
			    ! rcd.fund.equals("6") &&
			    ! rcd.fund.equals("7") &&
			    ! rcd.fund.equals("8") &&
			    ! rcd.fund.equals("9") )
		      rcd.setDetailAdd("Fund must be 1,4,5,6,7,8,or 9.");
		   
		   // Runs only when the table was found, and compares the table's fund type
		   // case-insensitively with the row's fund.
		   if ( codeTable != null &&
				! codeTable.getFundType().equalsIgnoreCase( rcd.fund )
		   )
		      rcd.setDetailAdd("Fund does not match Table setup.");    			   	  
		   
		   // A blank school is not looked up, so schoolOID keeps its default of 0.
		   if ( ! rcd.school.equalsIgnoreCase("") )
		   {
			   School school = School.load( this.rqtYear, rcd.school );
			   if ( school == null )
			      rcd.setDetailAdd("School not defined on setup Pages.");
			   else
				   rcd.setSchoolOID( school.getOID() );
		   }
		   
		   // This check and the next make school depend on the control: controls starting with 6
		   // or 7 need a school, and all others must leave it blank.
		   if ( ! rcd.controlNumber.startsWith("6") &&
				! rcd.controlNumber.startsWith("7") &&
				 ! rcd.school.equalsIgnoreCase("")
		   )
		      rcd.setDetailAdd("School should not be specified for this Control.");
		   
		   if ( (rcd.controlNumber.startsWith("6") ||
			     rcd.controlNumber.startsWith("7") )  &&		   
			     rcd.school.equalsIgnoreCase("")
		   )
		      rcd.setDetailAdd("School must be specified for this Control #.");
		   
		   // nbrAmount1 stays 0 when the constructor could not parse the text, so a non-blank
		   // value other than "0" with a zero number is reported. For example, "12x" gives 0 and
		   // fails, while "" and "0" pass.
		   if ( ! rcd.amount1.trim().equalsIgnoreCase("") &&
		        ! rcd.amount1.trim().equalsIgnoreCase("0") &&
		          rcd.nbrAmount1.longValue() == 0 )
		      rcd.setDetailAdd("Amount 1 not numeric.");
		   
		   if ( ! rcd.amount2.trim().equalsIgnoreCase("") &&
			    ! rcd.amount2.trim().equalsIgnoreCase("0") &&
			      rcd.nbrAmount2.longValue() == 0
		   )
		      rcd.setDetailAdd("Amount 2 not numeric.");
		   
           // Amounts 2 to 4 are refused only when positive and only for controls 2003 and 6003; a
           // negative amount gets no message from these checks.
           if (  rcd.nbrAmount2 > 0  &&
        		 (  rcd.controlNumber.equalsIgnoreCase("2003") ||
        		    rcd.controlNumber.equalsIgnoreCase("6003")
        		 )	
           )
              rcd.setDetailAdd("Amount 2 should not be specified for this Control.");
           
           if ( ! rcd.amount3.trim().equalsIgnoreCase("") &&
        	    ! rcd.amount3.trim().equalsIgnoreCase("0") &&
        	    rcd.nbrAmount3.longValue() == 0              )
        	  rcd.setDetailAdd("Amount 3 not numeric.");
           
           if ( rcd.nbrAmount3 > 0 &&
        	    ( rcd.controlNumber.equalsIgnoreCase("2003") ||
        	      rcd.controlNumber.equalsIgnoreCase("6003") )
           )
        	  rcd.setDetailAdd("Amount 3 should not be specified for this Control.");
           
           if ( ! rcd.amount4.trim().equalsIgnoreCase("") &&
        	    ! rcd.amount4.trim().equalsIgnoreCase("0") &&
        	    rcd.nbrAmount4.longValue() == 0                 )
        	  rcd.setDetailAdd("Amount 4 not numeric.");
           
           if ( rcd.nbrAmount4 > 0  &&
        		( rcd.controlNumber.equalsIgnoreCase("2003") ||
        		  rcd.controlNumber.equalsIgnoreCase("6003") )
           )
        	  rcd.setDetailAdd("Amount 4 should not be specified for this Control.");
           
           if ( ! rcd.amount5.trim().equalsIgnoreCase("") &&
        	    ! rcd.amount5.trim().equalsIgnoreCase("0") &&
        	    rcd.nbrAmount5.longValue() == 0                 )
        	  rcd.setDetailAdd("Amount 5 not numeric.");
           
           // A positive amount 5 or 6 is allowed only for control 1000, for controls starting with
           // 7, and for 8000.
           if ( rcd.nbrAmount5 > 0  &&
        	    ! rcd.controlNumber.equalsIgnoreCase("1000") &&
        	    ! rcd.controlNumber.startsWith("7")          &&
        	    ! rcd.controlNumber.equalsIgnoreCase("8000")	
               )
        	  rcd.setDetailAdd("Amount 5 should not be specified for this Control.");
           
           if ( ! rcd.amount6.trim().equalsIgnoreCase("") &&
        	    ! rcd.amount6.trim().equalsIgnoreCase("0") &&
        	    rcd.nbrAmount6.longValue() == 0                 )
        	  rcd.setDetailAdd("Amount 6 not numeric.");
           
           if ( rcd.nbrAmount6  > 0 &&
        	    ! rcd.controlNumber.equalsIgnoreCase("1000") &&
        	    ! rcd.controlNumber.startsWith("7")          &&
        	    ! rcd.controlNumber.equalsIgnoreCase("8000")
        	 )
        	  rcd.setDetailAdd("Amount 6 should not be specified for this Control.");
           
           if ( ! rcd.amount7.trim().equalsIgnoreCase("") &&
            	! rcd.amount7.trim().equalsIgnoreCase("0") &&
        		rcd.nbrAmount7.longValue() == 0                 )
        	  rcd.setDetailAdd("Amount 7 not numeric.");
           
           // A positive amount 7 is accepted only for control 8000, and the total check below
           // applies the same rule.
           if ( rcd.nbrAmount7 > 0  &&
        		! rcd.controlNumber.equalsIgnoreCase("8000")
        	)
        	  rcd.setDetailAdd("Amount 7 should not be specified for this Control.");
           
           if ( ! rcd.total.trim().equalsIgnoreCase("") &&
        	    ! rcd.total.trim().equalsIgnoreCase("0") &&
        	      rcd.nbrTotal.longValue() == 0                   )
        	  rcd.setDetailAdd("Total Amount not numeric.");
           
           if ( rcd.nbrTotal > 0 &&
        		! rcd.controlNumber.equalsIgnoreCase("8000")
        	)
        	  rcd.setDetailAdd("Total Amount should not be specified for this Control.");
           
           // percent is one character at most, so it must be blank or P in either case.
           if ( ! rcd.percent.trim().equals("") &&
        		! rcd.percent.equalsIgnoreCase("P")
        	)
        	  rcd.setDetailAdd("Invalid Percent field.");
           
           // Even a valid P is accepted only for controls 1000 and 7000.
           if ( ! rcd.percent.trim().equals("") &&
        		! rcd.controlNumber.equalsIgnoreCase("1000") &&
        		! rcd.controlNumber.equalsIgnoreCase("7000") 
        	)
        	  rcd.setDetailAdd("Percent should not be specified for this Control.");
	}
	
	
	
	/**
	 * Looks up an existing CostData by year, fund, table OID, school OID, control and program OID.
	 * For program controls, those starting with 7 other than 7000, a match is reused and its
	 * amount 1 is increased; for any other control a match is refused as a duplicate.
	 */
	private void writeCostData( ReportBean rcd )
	{
		Integer fefpOID = 0;
		FEFP    fefp = null;
			
		// Program OID 0 is used for every non-program control and is part of the lookup key.
		if ( rcd.controlNumber.startsWith("7") &&
			 ! rcd.controlNumber.equalsIgnoreCase("7000") 
		)
		{
		   fefp = FEFP.load( this.rqtYear, rcd.controlNumber.substring(1,4) );
		   if ( fefp != null )
		      fefpOID = fefp.getOID();
		}
		else
			fefpOID = 0;
		
		CostData costData = CostData.load( rcd.year, rcd.fund, rcd.tableNbrOID, rcd.schoolOID, rcd.controlNumber, fefpOID );

		// For a control other than a program control, any stored row with the same key, such as
		// one written by an earlier row of this file, makes this row a duplicate, and nothing is
		// saved.
		if ( costData != null && 
			 (  ! rcd.controlNumber.startsWith("7") ||
			    rcd.controlNumber.equalsIgnoreCase("7000")
			 ) 
		)
		   rcd.setDetailAdd("Duplicate records not allowed.");
		else
		{
		   // A new CostData is made only when the lookup found nothing; otherwise the loaded row
		   // is updated in place.
		   if ( costData == null )
			   costData = new CostData();
		   costData.setYear( rcd.year );
		   costData.setFund( rcd.fund );
		   costData.setTableNbr( rcd.tableNbrOID );
		   costData.setSchool( rcd.schoolOID );
		   costData.setControlNumber( rcd.controlNumber );
		   costData.setPgm( fefpOID );
		   costData.setPercent( rcd.percent );
		   
           // For program controls, amount 1 adds onto the stored value: two 7123 rows with amounts
           // of 100 and 250 and the same other keys leave 350. Every other control takes the row's
           // own amount 1.
           if ( rcd.controlNumber.startsWith("7") &&
        		! rcd.controlNumber.equalsIgnoreCase("7000")
           )
        	  costData.setAmount1( rcd.nbrAmount1 + costData.getAmount1() );
           else
			  costData.setAmount1( rcd.amount1 );

		   // Amounts 2 to 7 and the total are always replaced by this row's values, even when
		   // amount 1 was added to a stored one.
		   costData.setAmount2( rcd.amount2 );
		   costData.setAmount3( rcd.amount3 );
		   costData.setAmount4( rcd.amount4 );
		   costData.setAmount5( rcd.amount5 );
		   costData.setAmount6( rcd.amount6 );
		   costData.setAmount7( rcd.amount7 );
		   costData.setTotal( rcd.total );		
		
		   // A failed save leaves the row in the report with a "Write Failure." message.
		   if ( ! costData.save() )
		      rcd.setDetailAdd("Write Failure.");
		}
		
	}
	
	
	
	/**
	 * One report row, either a parsed CSV line or a message split across its columns. It is an
	 * inner class, so it needs an EditFinanceFile instance, and the outer class reads and sets its
	 * private fields directly.
	 */
	public class ReportBean 
	{
		private String  dist  = "";
		private String  year = "";
		private String  controlNumber = "";
		private String  tableNbr = "";
        /**
         * The OIDs stay 0 until edits finds the table or school, and writeCostData stores them as
         * they are.
         */
        private Integer tableNbrOID = 0;
		private String  fund = "";
		private String  school = "";
        private Integer schoolOID = 0;
		private String  amount1 = "";
		/**
		 * Each nbr field holds the parsed value of the text field above it, or 0 when the text did
		 * not parse; edits tells a bad value from a real zero this way.
		 */
		private Long    nbrAmount1 = 0L;
		private String  amount2 = "";
		private Long    nbrAmount2 = 0L;
		private String  amount3 = "";
		private Long    nbrAmount3 = 0L;
		private String  amount4 = "";
		private Long    nbrAmount4 = 0L;
		private String  amount5 = "";
		private Long    nbrAmount5 = 0L;
		private String  amount6 = "";
		private Long    nbrAmount6 = 0L;
		private String  amount7 = "";
		private Long    nbrAmount7 = 0L;
		private String  total = "";
		private Long    nbrTotal = 0L;
		private String  percent = "";
	    /**
	     * Holds the validation messages; an empty list means the row passed every check and may be
	     * written.
	     */
	    private Collection<ReportBean2> detail = new LinkedList<ReportBean2>();
	    
	    /**
	     * Truncates each field to its width: dist 2, year 4, control 4, table 5, fund 1, school 4,
	     * each amount and the total 11, percent 1.
	     */
	    public ReportBean( String[] line )
	    {
	    	Integer value = 0;
	    	
	    	this.dist = StringUtil.truncate( line[0], 2 );
	    	this.year = StringUtil.truncate( line[1], 4 );
	    	this.controlNumber = StringUtil.truncate( line[2], 4 );
	    	
	    	//<!-- allow accounting to enter 0 or numeric or leading zero numeric number. --> 
	    	this.tableNbr = StringUtil.truncate( line[3], 5 );
	    	// Only a numeric table number is reformatted through convertInteger and formatInteger
	    	// with width 5; any other text is kept as it was truncated.
	    	if ( EditHelper.ifInteger( this.tableNbr ) )
	    	{
	    		value = EditHelper.convertInteger( this.tableNbr );
	    	    this.tableNbr = EditHelper.formatInteger( value, 5 );		   
	    	}
	    	 
	    	this.fund = StringUtil.truncate( line[4], 1 );
	    	
	    	//<!-- allow accounting to enter numeric or leading zero numeric number. -->
	    	this.school = StringUtil.truncate( line[5], 4 );
	    	if ( EditHelper.ifInteger( this.school )  )
	    	{
	    		value = EditHelper.convertInteger( this.school );
		        this.school = EditHelper.formatInteger( value, 4 );
	    	}
	    		   
	    			   
	    	// Each amount is truncated, then if it parses as a long its number is kept and its
	    	// text is replaced by the formatLong form with width 11.
	    	this.amount1 = StringUtil.truncate( line[6], 11 );
	    	if ( EditHelper.ifLong(this.amount1) )
	    	{
	    	   this.nbrAmount1 = EditHelper.convertLong( this.amount1  );	       
		       this.amount1 = EditHelper.formatLong( this.nbrAmount1, 11 );		          
	    	}
		
	    	this.amount2 = StringUtil.truncate( line[7], 11 );
	    	if ( EditHelper.ifLong( this.amount2 ) )
	    	{
	    	   this.nbrAmount2 = EditHelper.convertLong( this.amount2  );	       
    	       this.amount2 = EditHelper.formatLong( this.nbrAmount2, 11 );		   		    			   		    			   
	    	}
		
	    	this.amount3 = StringUtil.truncate( line[8], 11 );
	    	if ( EditHelper.ifLong( this.amount3 ) )
	    	{
	    	   this.nbrAmount3 = EditHelper.convertLong( this.amount3  );	       
    	       this.amount3 = EditHelper.formatLong( this.nbrAmount3, 11 );		   		    			   		    			   
	    	}
		
	    	this.amount4 = StringUtil.truncate( line[9], 11 );
	    	if ( EditHelper.ifLong( this.amount4 ) )
	    	{
	    	   this.nbrAmount4 = EditHelper.convertLong( this.amount4  );	       
    	       this.amount4 = EditHelper.formatLong( this.nbrAmount4, 11 );		   		    			   		    			   
	    	}
		
	    	this.amount5 = StringUtil.truncate( line[10], 11 );
	    	if ( EditHelper.ifLong( this.amount5 ) )
	    	{
	    	   this.nbrAmount5 = EditHelper.convertLong( this.amount5  );	       
    	       this.amount5 = EditHelper.formatLong( this.nbrAmount5, 11 );		   		    			   		    			   
	    	}
        
	    	this.amount6 = StringUtil.truncate( line[11], 11 );
	    	if ( EditHelper.ifLong( this.amount6 ) )
	    	{
	    	   this.nbrAmount6 = EditHelper.convertLong( this.amount6  );	       
    	       this.amount6 = EditHelper.formatLong( this.nbrAmount6, 11 );		   		    			   		    			   
	    	}
        
	    	this.amount7 = StringUtil.truncate( line[12], 11 );
	    	if ( EditHelper.ifLong( this.amount7 ) )
	    	{
	    	   this.nbrAmount7 = EditHelper.convertLong( this.amount7  );	       
    	       this.amount7 = EditHelper.formatLong( this.nbrAmount7, 11 );		   		    			   		    			   
	    	}
		
	    	this.total = StringUtil.truncate( line[13], 11 );
	    	if ( EditHelper.ifLong( this.total ) )
	    	{
	    	   this.nbrTotal = EditHelper.convertLong( this.total  );	       
    	       this.total = EditHelper.formatLong( this.nbrTotal, 11 );		   		    			   		    			   
	    	}
		
	    	this.percent = StringUtil.truncate( line[14], 1 );
	    }
	    
	    /**
	     * Puts a message into the report's columns: msg1 goes to the control column, msg2 to the
	     * school column, and msg3 is cut into ten-character pieces across amount1 to amount5. msg3
	     * text past 50 characters is dropped.
	     */
	    public ReportBean( String msg1, String msg2, String msg3 ) 
	    {
	    	Integer length = 0;

	    	this.controlNumber = msg1;
	    	this.school = msg2;
	    	
	    	length = msg3.length();
	    	this.amount1 = msg3.substring( 0, 10 );
	    	
	    	// The last piece is cut at the message's end. For example, a 25-character message
	    	// fills amount1 with characters 0 to 9, amount2 with 10 to 19 and amount3 with 20 to
	    	// 24, and a message of 19 characters or fewer ends in amount2.
	    	if ( msg3.length() > 19 )
	    	{
	    	     this.amount2 = msg3.substring( 10, 20 );
	    	     if ( msg3.length() > 29 )
	    	     {
	    	    	  this.amount3 = msg3.substring( 20, 30 );
	    	    	  if ( msg3.length() > 39 )
	    	    	  {
	    	    	       this.amount4 = msg3.substring( 30, 40 );
	    	    	       if ( msg3.length() > 49 )
	    	    		         this.amount5 = msg3.substring( 40, 50 );
	    	    	       else
	    	    		         this.amount5 = msg3.substring( 40, length );
	    	    	  }
	    	    	  else
	    	    	     this.amount4 = msg3.substring( 30, length );
	    	     }
	    	     else
	    	    	    this.amount3 = msg3.substring( 20, length );
	    	}
	    	else
	    	     this.amount2 = msg3.substring( 10, length );	    	
	    }
	    
	    
	    /**
	     * Under JavaBeans naming this gives the row a property "me", so a report expression can
	     * reach the whole bean.
	     */
	    public ReportBean getMe()
	    {
	    	return this;
	    }
	     

	    
		public String getDist() 
		{
			return dist;
		}


		public void setDist(String dist) 
		{
			this.dist = dist;
		}

	    
		public String getYear() 
		{
			return year;
		}


		public void setYear(String year) 
		{
			this.year = year;
		}


		public String getControlNumber() 
		{
			return controlNumber;
		}


		public void setControlNumber(String controlNumber) 
		{
			this.controlNumber = controlNumber;
		}




		public String getTableNbr() 
		{
			return tableNbr;
		}


		public void setTableNbr(String tableNbr) 
		{
			this.tableNbr = tableNbr;
		}


		public Integer getTableNbrOID() 
		{
			return tableNbrOID;
		}


		public void setTableNbrOID(Integer tableNbrOID) 
		{
			this.tableNbrOID = tableNbrOID;
		}


		public String getFund() 
		{
			return fund;
		}


		public void setFund(String fund) 
		{
			this.fund = fund;
		}


		public String getSchool() 
		{
			return school;
		}


		public void setSchool(String school) 
		{
			this.school = school;
		}


		public Integer getSchoolOID() 
		{
			return schoolOID;
		}


		public void setSchoolOID(Integer schoolOID) 
		{
			this.schoolOID = schoolOID;
		}


		public String getAmount1() 
		{
			return amount1;
		}


		public void setAmount1(String amount1) 
		{
			this.amount1 = amount1;
		}


		public Long getNbrAmount1() 
		{
			return nbrAmount1;
		}


		public void setNbrAmount1(Long nbrAmount1) 
		{
			this.nbrAmount1 = nbrAmount1;
		}


		public String getAmount2() 
		{
			return amount2;
		}


		public void setAmount2(String amount2) 
		{
			this.amount2 = amount2;
		}


		public Long getNbrAmount2() 
		{
			return nbrAmount2;
		}


		public void setNbrAmount2(Long nbrAmount2) 
		{
			this.nbrAmount2 = nbrAmount2;
		}


		public String getAmount3() 
		{
			return amount3;
		}


		public void setAmount3(String amount3) 
		{
			this.amount3 = amount3;
		}


		public Long getNbrAmount3() 
		{
			return nbrAmount3;
		}


		public void setNbrAmount3(Long nbrAmount3) 
		{
			this.nbrAmount3 = nbrAmount3;
		}


		public String getAmount4() 
		{
			return amount4;
		}


		public void setAmount4(String amount4) 
		{
			this.amount4 = amount4;
		}


		public Long getNbrAmount4() 
		{
			return nbrAmount4;
		}


		public void setNbrAmount4(Long nbrAmount4) 
		{
			this.nbrAmount4 = nbrAmount4;
		}


		public String getAmount5() 
		{
			return amount5;
		}


		public void setAmount5(String amount5) 
		{
			this.amount5 = amount5;
		}


		public Long getNbrAmount5() 
		{
			return nbrAmount5;
		}


		public void setNbrAmount5(Long nbrAmount5) 
		{
			this.nbrAmount5 = nbrAmount5;
		}


		public String getAmount6() 
		{
			return amount6;
		}


		public void setAmount6(String amount6) 
		{
			this.amount6 = amount6;
		}


		public Long getNbrAmount6() 
		{
			return nbrAmount6;
		}


		public void setNbrAmount6(Long nbrAmount6) 
		{
			this.nbrAmount6 = nbrAmount6;
		}


		public String getAmount7() 
		{
			return amount7;
		}


		public void setAmount7(String amount7) 
		{
			this.amount7 = amount7;
		}


		public Long getNbrAmount7() 
		{
			return nbrAmount7;
		}


		public void setNbrAmount7(Long nbrAmount7) 
		{
			this.nbrAmount7 = nbrAmount7;
		}


		public String getTotal() 
		{
			return total;
		}


		public void setTotal(String total) 
		{
			this.total = total;
		}


		public Long getNbrTotal() 
		{
			return nbrTotal;
		}


		public void setNbrTotal(Long nbrTotal) 
		{
			this.nbrTotal = nbrTotal;
		}


		public String getPercent() 
		{
			return percent;
		}


		public void setPercent(String percent) 
		{
			this.percent = percent;
		}

		public Collection<ReportBean2> getDetail() 
		{
			return detail;
		}


		public void setDetail(Collection<ReportBean2> detail) 
		{
			this.detail = detail;
		}
		
		/**
		 * Adds an existing message bean to the detail list as it is.
		 */
		public void setDetailAdd(ReportBean2 line)
		{
			detail.add( line );
		}


		/**
		 * Wraps the text in a new ReportBean2, so each call adds one message even when the same
		 * text was already added.
		 */
		public void setDetailAdd( String line ) 
		{
			ReportBean2 lineDetail = new ReportBean2();
			lineDetail.setMsg(line);
			detail.add( lineDetail );
		}
	}
	
	
	
    /**
     * Holds one validation message for the detail list; like ReportBean, it needs an enclosing
     * EditFinanceFile instance.
     */
    public class ReportBean2 
    {
		private String  msg = "";

    	
		public String getMsg() 
		{
			return msg;
		}


		public void setMsg(String msg) 
		{
			this.msg = msg;
		}
    }

	

}
