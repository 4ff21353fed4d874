/*
 * Holds one row of the ReportWork table: five key fields (year, fund, table number, school,
 * program) plus many BigDecimal amounts, and loads, saves and deletes such rows through a Database
 * obtained from DataBaseUtil. Every amount setter ends in a BigDecimal overload that rounds to
 * eight decimal places half-up. Each String overload first turns rejected text into zero, so
 * amounts set through setters share one scale. isAllZeros reads all of these amounts to tell
 * whether a row carries any value. Each persistence method opens its own Database, closes it
 * through release in a finally block, prints exceptions instead of throwing them, and signals
 * failure with null, false or an empty or partial list.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;

import ejp.Database;
import ejp.Result;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Instances come both from callers and from queryObject results typed to ReportWork.class; the
 * suppressed warnings cover raw and unchecked generic use.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ReportWork {
	
	public static String tableName = "ReportWork";
	// Row identity: null until set or loaded, and delete refuses to touch the database while it is
	// null or 0.
	private Integer oid;
	// Key fields start as an empty string or 0 rather than null, and the five-argument load
	// matches on all five together.
	private String year = "";
	private String fund = "";
	private Integer tableNbr = 0;
	private Integer school = 0;
	private Integer pgm = 0;
	// Every amount starts as BigDecimal.ZERO with scale 0, so isAllZeros can run on a fresh
	// object; once set through a setter, a value carries scale 8.
	private BigDecimal dirSalary = BigDecimal.ZERO;
	private BigDecimal dirBenefit = BigDecimal.ZERO;
	private BigDecimal dirPurchase = BigDecimal.ZERO;
	private BigDecimal dirMatSup = BigDecimal.ZERO;
	private BigDecimal dirOther = BigDecimal.ZERO;
	private BigDecimal dirCapital = BigDecimal.ZERO;
	private BigDecimal sI6100 = BigDecimal.ZERO;
	private BigDecimal sI6200 = BigDecimal.ZERO;
	private BigDecimal sI6300 = BigDecimal.ZERO;
	private BigDecimal sI6400 = BigDecimal.ZERO;
	private BigDecimal sI6500 = BigDecimal.ZERO;
	private BigDecimal sI7300 = BigDecimal.ZERO;
	private BigDecimal sI7400 = BigDecimal.ZERO;
	private BigDecimal sI7600 = BigDecimal.ZERO;
	private BigDecimal sI7700 = BigDecimal.ZERO;
	private BigDecimal sI7800 = BigDecimal.ZERO;
	private BigDecimal sI7900 = BigDecimal.ZERO;
	private BigDecimal sI8100 = BigDecimal.ZERO;
	private BigDecimal sI8200 = BigDecimal.ZERO;
	private BigDecimal dI6100 = BigDecimal.ZERO;
	private BigDecimal dI6200 = BigDecimal.ZERO;
	private BigDecimal dI6300 = BigDecimal.ZERO;
	private BigDecimal dI6400 = BigDecimal.ZERO;
	private BigDecimal dI6500 = BigDecimal.ZERO;
	private BigDecimal dI7100 = BigDecimal.ZERO;
	private BigDecimal dI7200 = BigDecimal.ZERO;
	private BigDecimal dI7400 = BigDecimal.ZERO;
	private BigDecimal dI7500 = BigDecimal.ZERO;
	private BigDecimal dI7600 = BigDecimal.ZERO;
	private BigDecimal dI7700 = BigDecimal.ZERO;
	private BigDecimal dI7800 = BigDecimal.ZERO;
	private BigDecimal dI7900 = BigDecimal.ZERO;
	private BigDecimal dI8100 = BigDecimal.ZERO;
	private BigDecimal dI8200 = BigDecimal.ZERO;
	private BigDecimal other = BigDecimal.ZERO;
	private BigDecimal preK = BigDecimal.ZERO;
	private BigDecimal capital = BigDecimal.ZERO;
	private BigDecimal cmtySrvc = BigDecimal.ZERO;
	private BigDecimal debt = BigDecimal.ZERO;
	private BigDecimal fedIndirect = BigDecimal.ZERO;
	private BigDecimal charter = BigDecimal.ZERO;
	// total is stored like any other amount; no shown method derives it from the other fields.
	private BigDecimal total = BigDecimal.ZERO;
	
    public Integer getOID() {
    	
    	return oid;
    }
    
    public void setOID(Integer oid) {
    	
    	this.oid = oid;
    }
    
    // Parses only when EditHelper.ifInteger accepts the text, so "12" gives 12 while rejected text
    // such as "abc" leaves oid at 0, never null.
    public void setOID(String stringOID) {
    	if (EditHelper.ifInteger(stringOID)){
    		
    		this.oid = Integer.parseInt(stringOID);
    	} else {
    		this.oid = 0;
    	}

    }
    
    public String getYear() {
    	
    	return year;
    }
    
    public void setYear(String year) {
    	
    	this.year = year;
    }
    
    public String getFund() {
    	
    	return fund;
    }
    
    public void setFund(String fund) {
    	
    	this.fund = fund;
    }
    
    public Integer getTableNbr() {
    	
    	return tableNbr;
    }
    
    public void setTableNbr(Integer tableNbr) {
    	
    	this.tableNbr = tableNbr;
    }
    
    // Same fallback as setOID(String): rejected text becomes 0, which a later load or loadAll
    // would then match as table number 0.
    public void setTableNbr(String stringTableNbr) {
    	if (EditHelper.ifInteger(stringTableNbr)){
    		
    		this.tableNbr = Integer.parseInt(stringTableNbr);
    	} else {
    		this.tableNbr = 0;
    	}
    }
    
    public Integer getSchool() {
    	
    	return school;
    }
    
    public void setSchool(Integer school) {
    	
    	this.school = school;
    }
    
    // Rejected text stores school 0 instead of throwing, so a bad form value turns into a real
    // filter value.
    public void setSchool(String stringSchool) {
    	if (EditHelper.ifInteger(stringSchool)){
    		
    		this.school = Integer.parseInt(stringSchool);
    	} else {
    		this.school = 0;
    	}

    }

    public Integer getPgm() {
    	
    	return pgm;
    }
    
    public void setPgm(Integer pgm) {
    	
    	this.pgm = pgm;
    }
    
    // Same integer fallback for the program key: anything EditHelper.ifInteger rejects becomes 0.
    public void setPgm(String stringPgm) {
    	if (EditHelper.ifInteger(stringPgm)){
    		
    		this.pgm = Integer.parseInt(stringPgm);
    	} else {
    		this.pgm = 0;
    	}

    }

    // BigDecimal is immutable, so handing out the field itself lets no caller change the stored
    // amount.
    public BigDecimal getDirSalary() {
    	
    	return dirSalary;
    }

    // The parameter shadows the field, so it is first rebound to the rounded copy and that copy is
    // stored. A null argument throws NullPointerException at setScale.
    public void setDirSalary(BigDecimal dirSalary) {
    	
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP: 1.234567895 becomes 1.23456790, and 2.5
		// becomes 2.50000000.
		dirSalary = dirSalary.setScale(8, 4);
    	this.dirSalary = dirSalary;
    }
    
    // Text that EditHelper.ifBigDecimal rejects is replaced by zero, and both branches go through
    // the BigDecimal setter, so the stored value has scale 8 either way; invalid input is stored
    // as 0.00000000.
    public void setDirSalary(String userDirSalary) {
		if (EditHelper.ifBigDecimal(userDirSalary)) {
			setDirSalary(EditHelper.convertBigDecimal(userDirSalary));
		} else {
			setDirSalary(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDirBenefit() {
    	
    	return dirBenefit;
    }

    public void setDirBenefit(BigDecimal dirBenefit) {
    	
		dirBenefit = dirBenefit.setScale(8, 4);
    	this.dirBenefit = dirBenefit;
    }
    
    public void setDirBenefit(String userDirBenefit) {
		if (EditHelper.ifBigDecimal(userDirBenefit)) {
			setDirBenefit(EditHelper.convertBigDecimal(userDirBenefit));
		} else {
			setDirBenefit(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDirPurchase() {
    	
    	return dirPurchase;
    }

    public void setDirPurchase(BigDecimal dirPurchase) {
    	
		dirPurchase = dirPurchase.setScale(8, 4);
    	this.dirPurchase = dirPurchase;
    }
    
    public void setDirPurchase(String userDirPurchase) {
		if (EditHelper.ifBigDecimal(userDirPurchase)) {
			setDirPurchase(EditHelper.convertBigDecimal(userDirPurchase));
		} else {
			setDirPurchase(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDirMatSup() {
    	
    	return dirMatSup;
    }

    public void setDirMatSup(BigDecimal dirMatSup) {
    	
		dirMatSup = dirMatSup.setScale(8, 4);
    	this.dirMatSup = dirMatSup;
    }
    
    public void setDirMatSup(String userDirMatSup) {
		if (EditHelper.ifBigDecimal(userDirMatSup)) {
			setDirMatSup(EditHelper.convertBigDecimal(userDirMatSup));
		} else {
			setDirMatSup(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDirOther() {
    	
    	return dirOther;
    }

    public void setDirOther(BigDecimal dirOther) {
    	
		dirOther = dirOther.setScale(8, 4);
    	this.dirOther = dirOther;
    }
    
    public void setDirOther(String userDirOther) {
		if (EditHelper.ifBigDecimal(userDirOther)) {
			setDirOther(EditHelper.convertBigDecimal(userDirOther));
		} else {
			setDirOther(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDirCapital() {
    	
    	return dirCapital;
    }

    public void setDirCapital(BigDecimal dirCapital) {
    	
		dirCapital = dirCapital.setScale(8, 4);
    	this.dirCapital = dirCapital;
    }
    
    public void setDirCapital(String userDirCapital) {
		if (EditHelper.ifBigDecimal(userDirCapital)) {
			setDirCapital(EditHelper.convertBigDecimal(userDirCapital));
		} else {
			setDirCapital(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI6100() {
    	
    	return sI6100;
    }

    public void setSI6100(BigDecimal sI6100) {
    	
		// Rounding happens before assignment, so after this call the field holds no more than
		// eight decimal places; for example 0.123456789 is stored as 0.12345679.
		sI6100 = sI6100.setScale(8, 4);
    	this.sI6100 = sI6100;
    }
    
    // Delegating to the BigDecimal overload keeps one rounding rule for both typed and text input.
    public void setSI6100(String userSI6100) {
		if (EditHelper.ifBigDecimal(userSI6100)) {
			setSI6100(EditHelper.convertBigDecimal(userSI6100));
		} else {
			setSI6100(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI6200() {
    	
    	return sI6200;
    }

    public void setSI6200(BigDecimal sI6200) {
    	
		sI6200 = sI6200.setScale(8, 4);
    	this.sI6200 = sI6200;
    }
    
    public void setSI6200(String userSI6200) {
		if (EditHelper.ifBigDecimal(userSI6200)) {
			setSI6200(EditHelper.convertBigDecimal(userSI6200));
		} else {
			setSI6200(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI6300() {
    	
    	return sI6300;
    }

    public void setSI6300(BigDecimal sI6300) {
    	
		sI6300 = sI6300.setScale(8, 4);
    	this.sI6300 = sI6300;
    }
    
    public void setSI6300(String userSI6300) {
		if (EditHelper.ifBigDecimal(userSI6300)) {
			setSI6300(EditHelper.convertBigDecimal(userSI6300));
		} else {
			setSI6300(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI6400() {
    	
    	return sI6400;
    }

    public void setSI6400(BigDecimal sI6400) {
    	
		sI6400 = sI6400.setScale(8, 4);
    	this.sI6400 = sI6400;
    }
    
    public void setSI6400(String userSI6400) {
		if (EditHelper.ifBigDecimal(userSI6400)) {
			setSI6400(EditHelper.convertBigDecimal(userSI6400));
		} else {
			setSI6400(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI6500() {
    	
    	return sI6500;
    }

    public void setSI6500(BigDecimal sI6500) {
    	
		sI6500 = sI6500.setScale(8, 4);
    	this.sI6500 = sI6500;
    }
    
    public void setSI6500(String userSI6500) {
		if (EditHelper.ifBigDecimal(userSI6500)) {
			setSI6500(EditHelper.convertBigDecimal(userSI6500));
		} else {
			setSI6500(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7300() {
    	
    	return sI7300;
    }

    public void setSI7300(BigDecimal sI7300) {
    	
		sI7300 = sI7300.setScale(8, 4);
    	this.sI7300 = sI7300;
    }
    
    public void setSI7300(String userSI7300) {
		if (EditHelper.ifBigDecimal(userSI7300)) {
			setSI7300(EditHelper.convertBigDecimal(userSI7300));
		} else {
			setSI7300(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7400() {
    	
    	return sI7400;
    }

    public void setSI7400(BigDecimal sI7400) {
    	
		sI7400 = sI7400.setScale(8, 4);
    	this.sI7400 = sI7400;
    }
    
    public void setSI7400(String userSI7400) {
		if (EditHelper.ifBigDecimal(userSI7400)) {
			setSI7400(EditHelper.convertBigDecimal(userSI7400));
		} else {
			setSI7400(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7600() {
    	
    	return sI7600;
    }

    public void setSI7600(BigDecimal sI7600) {
    	
		sI7600 = sI7600.setScale(8, 4);
    	this.sI7600 = sI7600;
    }
    
    public void setSI7600(String userSI7600) {
		if (EditHelper.ifBigDecimal(userSI7600)) {
			setSI7600(EditHelper.convertBigDecimal(userSI7600));
		} else {
			setSI7600(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7700() {
    	
    	return sI7700;
    }

    public void setSI7700(BigDecimal sI7700) {
    	
		sI7700 = sI7700.setScale(8, 4);
    	this.sI7700 = sI7700;
    }
    
    public void setSI7700(String userSI7700) {
		if (EditHelper.ifBigDecimal(userSI7700)) {
			setSI7700(EditHelper.convertBigDecimal(userSI7700));
		} else {
			setSI7700(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7800() {
    	
    	return sI7800;
    }

    public void setSI7800(BigDecimal sI7800) {
    	
		sI7800 = sI7800.setScale(8, 4);
    	this.sI7800 = sI7800;
    }
    
    public void setSI7800(String userSI7800) {
		if (EditHelper.ifBigDecimal(userSI7800)) {
			setSI7800(EditHelper.convertBigDecimal(userSI7800));
		} else {
			setSI7800(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI7900() {
    	
    	return sI7900;
    }

    public void setSI7900(BigDecimal sI7900) {
    	
		sI7900 = sI7900.setScale(8, 4);
    	this.sI7900 = sI7900;
    }
    
    public void setSI7900(String userSI7900) {
		if (EditHelper.ifBigDecimal(userSI7900)) {
			setSI7900(EditHelper.convertBigDecimal(userSI7900));
		} else {
			setSI7900(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI8100() {
    	
    	return sI8100;
    }

    public void setSI8100(BigDecimal sI8100) {
    	
		sI8100 = sI8100.setScale(8, 4);
    	this.sI8100 = sI8100;
    }
    
    public void setSI8100(String userSI8100) {
		if (EditHelper.ifBigDecimal(userSI8100)) {
			setSI8100(EditHelper.convertBigDecimal(userSI8100));
		} else {
			setSI8100(new BigDecimal("0"));
		}		
	}

    public BigDecimal getSI8200() {
    	
    	return sI8200;
    }

    public void setSI8200(BigDecimal sI8200) {
    	
		sI8200 = sI8200.setScale(8, 4);
    	this.sI8200 = sI8200;
    }
    
    public void setSI8200(String userSI8200) {
		if (EditHelper.ifBigDecimal(userSI8200)) {
			setSI8200(EditHelper.convertBigDecimal(userSI8200));
		} else {
			setSI8200(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI6100() {
    	
    	return dI6100;
    }

    public void setDI6100(BigDecimal dI6100) {
    	
		// Same rounding as the other amount setters; a caller passing a value with more than eight
		// decimals loses the excess here, not at save time.
		dI6100 = dI6100.setScale(8, 4);
    	this.dI6100 = dI6100;
    }
    
    public void setDI6100(String userDI6100) {
		if (EditHelper.ifBigDecimal(userDI6100)) {
			setDI6100(EditHelper.convertBigDecimal(userDI6100));
		} else {
			setDI6100(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI6200() {
    	
    	return dI6200;
    }

    public void setDI6200(BigDecimal dI6200) {
    	
		dI6200 = dI6200.setScale(8, 4);
    	this.dI6200 = dI6200;
    }
    
    public void setDI6200(String userDI6200) {
		if (EditHelper.ifBigDecimal(userDI6200)) {
			setDI6200(EditHelper.convertBigDecimal(userDI6200));
		} else {
			setDI6200(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI6300() {
    	
    	return dI6300;
    }

    public void setDI6300(BigDecimal dI6300) {
    	
		dI6300 = dI6300.setScale(8, 4);
    	this.dI6300 = dI6300;
    }
    
    public void setDI6300(String userDI6300) {
		if (EditHelper.ifBigDecimal(userDI6300)) {
			setDI6300(EditHelper.convertBigDecimal(userDI6300));
		} else {
			setDI6300(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI6400() {
    	
    	return dI6400;
    }

    public void setDI6400(BigDecimal dI6400) {
    	
		dI6400 = dI6400.setScale(8, 4);
    	this.dI6400 = dI6400;
    }
    
    public void setDI6400(String userDI6400) {
		if (EditHelper.ifBigDecimal(userDI6400)) {
			setDI6400(EditHelper.convertBigDecimal(userDI6400));
		} else {
			setDI6400(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI6500() {
    	
    	return dI6500;
    }

    public void setDI6500(BigDecimal dI6500) {
    	
		dI6500 = dI6500.setScale(8, 4);
    	this.dI6500 = dI6500;
    }
    
    public void setDI6500(String userDI6500) {
		if (EditHelper.ifBigDecimal(userDI6500)) {
			setDI6500(EditHelper.convertBigDecimal(userDI6500));
		} else {
			setDI6500(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7100() {
    	
    	return dI7100;
    }

    public void setDI7100(BigDecimal dI7100) {
    	
		dI7100 = dI7100.setScale(8, 4);
    	this.dI7100 = dI7100;
    }
    
    public void setDI7100(String userDI7100) {
		if (EditHelper.ifBigDecimal(userDI7100)) {
			setDI7100(EditHelper.convertBigDecimal(userDI7100));
		} else {
			setDI7100(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7200() {
    	
    	return dI7200;
    }

    public void setDI7200(BigDecimal dI7200) {
    	
		dI7200 = dI7200.setScale(8, 4);
    	this.dI7200 = dI7200;
    }
    
    public void setDI7200(String userDI7200) {
		if (EditHelper.ifBigDecimal(userDI7200)) {
			setDI7200(EditHelper.convertBigDecimal(userDI7200));
		} else {
			setDI7200(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7400() {
    	
    	return dI7400;
    }

    public void setDI7400(BigDecimal dI7400) {
    	
		dI7400 = dI7400.setScale(8, 4);
    	this.dI7400 = dI7400;
    }
    
    public void setDI7400(String userDI7400) {
		if (EditHelper.ifBigDecimal(userDI7400)) {
			setDI7400(EditHelper.convertBigDecimal(userDI7400));
		} else {
			setDI7400(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7500() {
    	
    	return dI7500;
    }

    public void setDI7500(BigDecimal dI7500) {
    	
		dI7500 = dI7500.setScale(8, 4);
    	this.dI7500 = dI7500;
    }
    
    public void setDI7500(String userDI7500) {
		if (EditHelper.ifBigDecimal(userDI7500)) {
			setDI7500(EditHelper.convertBigDecimal(userDI7500));
		} else {
			setDI7500(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7600() {
    	
    	return dI7600;
    }

    public void setDI7600(BigDecimal dI7600) {
    	
		dI7600 = dI7600.setScale(8, 4);
    	this.dI7600 = dI7600;
    }
    
    public void setDI7600(String userDI7600) {
		if (EditHelper.ifBigDecimal(userDI7600)) {
			setDI7600(EditHelper.convertBigDecimal(userDI7600));
		} else {
			setDI7600(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7700() {
    	
    	return dI7700;
    }

    public void setDI7700(BigDecimal dI7700) {
    	
		dI7700 = dI7700.setScale(8, 4);
    	this.dI7700 = dI7700;
    }
    
    public void setDI7700(String userDI7700) {
		if (EditHelper.ifBigDecimal(userDI7700)) {
			setDI7700(EditHelper.convertBigDecimal(userDI7700));
		} else {
			setDI7700(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7800() {
    	
    	return dI7800;
    }

    public void setDI7800(BigDecimal dI7800) {
    	
		dI7800 = dI7800.setScale(8, 4);
    	this.dI7800 = dI7800;
    }
    
    public void setDI7800(String userDI7800) {
		if (EditHelper.ifBigDecimal(userDI7800)) {
			setDI7800(EditHelper.convertBigDecimal(userDI7800));
		} else {
			setDI7800(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI7900() {
    	
    	return dI7900;
    }

    public void setDI7900(BigDecimal dI7900) {
    	
		dI7900 = dI7900.setScale(8, 4);
    	this.dI7900 = dI7900;
    }
    
    public void setDI7900(String userDI7900) {
		if (EditHelper.ifBigDecimal(userDI7900)) {
			setDI7900(EditHelper.convertBigDecimal(userDI7900));
		} else {
			setDI7900(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI8100() {
    	
    	return dI8100;
    }

    public void setDI8100(BigDecimal dI8100) {
    	
		dI8100 = dI8100.setScale(8, 4);
    	this.dI8100 = dI8100;
    }
    
    public void setDI8100(String userDI8100) {
		if (EditHelper.ifBigDecimal(userDI8100)) {
			setDI8100(EditHelper.convertBigDecimal(userDI8100));
		} else {
			setDI8100(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDI8200() {
    	
    	return dI8200;
    }

    public void setDI8200(BigDecimal dI8200) {
    	
		dI8200 = dI8200.setScale(8, 4);
    	this.dI8200 = dI8200;
    }
    
    public void setDI8200(String userDI8200) {
		if (EditHelper.ifBigDecimal(userDI8200)) {
			setDI8200(EditHelper.convertBigDecimal(userDI8200));
		} else {
			setDI8200(new BigDecimal("0"));
		}		
	}

    public BigDecimal getOther() {
    	
    	return other;
    }

    public void setOther(BigDecimal other) {
    	
		other = other.setScale(8, 4);
    	this.other = other;
    }
    
    public void setOther(String userOther) {
		if (EditHelper.ifBigDecimal(userOther)) {
			setOther(EditHelper.convertBigDecimal(userOther));
		} else {
			setOther(new BigDecimal("0"));
		}		
	}

    public BigDecimal getPreK() {
    	
    	return preK;
    }

    // A whole number such as 100 is stored as 100.00000000; the compareTo checks in isAllZeros are
    // unaffected by that scale.
    public void setPreK(BigDecimal preK) {
    	
		preK = preK.setScale(8, 4);
    	this.preK = preK;
    }
    
    public void setPreK(String userPreK) {
		if (EditHelper.ifBigDecimal(userPreK)) {
			setPreK(EditHelper.convertBigDecimal(userPreK));
		} else {
			setPreK(new BigDecimal("0"));
		}		
	}

    public BigDecimal getCapital() {
    	
    	return capital;
    }

    public void setCapital(BigDecimal capital) {
    	
		capital = capital.setScale(8, 4);
    	this.capital = capital;
    }
    
    public void setCapital(String userCapital) {
		if (EditHelper.ifBigDecimal(userCapital)) {
			setCapital(EditHelper.convertBigDecimal(userCapital));
		} else {
			setCapital(new BigDecimal("0"));
		}		
	}

    public BigDecimal getCmtySrvc() {
    	
    	return cmtySrvc;
    }

    public void setCmtySrvc(BigDecimal cmtySrvc) {
    	
		cmtySrvc = cmtySrvc.setScale(8, 4);
    	this.cmtySrvc = cmtySrvc;
    }
    
    public void setCmtySrvc(String userCmtySrvc) {
		if (EditHelper.ifBigDecimal(userCmtySrvc)) {
			setCmtySrvc(EditHelper.convertBigDecimal(userCmtySrvc));
		} else {
			setCmtySrvc(new BigDecimal("0"));
		}		
	}

    public BigDecimal getDebt() {
    	
    	return debt;
    }

    public void setDebt(BigDecimal debt) {
    	
		debt = debt.setScale(8, 4);
    	this.debt = debt;
    }
    
    public void setDebt(String userDebt) {
		if (EditHelper.ifBigDecimal(userDebt)) {
			setDebt(EditHelper.convertBigDecimal(userDebt));
		} else {
			setDebt(new BigDecimal("0"));
		}		
	}

    public BigDecimal getFedIndirect() {
    	
    	return fedIndirect;
    }

    public void setFedIndirect(BigDecimal fedIndirect) {
    	
		fedIndirect = fedIndirect.setScale(8, 4);
    	this.fedIndirect = fedIndirect;
    }
    
    public void setFedIndirect(String userFedIndirect) {
		if (EditHelper.ifBigDecimal(userFedIndirect)) {
			setFedIndirect(EditHelper.convertBigDecimal(userFedIndirect));
		} else {
			setFedIndirect(new BigDecimal("0"));
		}		
	}

    public BigDecimal getCharter() {
    	
    	return charter;
    }

    public void setCharter(BigDecimal charter) {
    	
		charter = charter.setScale(8, 4);
    	this.charter = charter;
    }
    
    public void setCharter(String userCharter) {
		if (EditHelper.ifBigDecimal(userCharter)) {
			setCharter(EditHelper.convertBigDecimal(userCharter));
		} else {
			setCharter(new BigDecimal("0"));
		}		
	}

    public BigDecimal getTotal() {
    	
    	return total;
    }

    public void setTotal(BigDecimal total) {
    	
		// total is rounded like the parts but never checked against them, so a total that differs
		// from the sum of the other amounts is stored as given.
		total = total.setScale(8, 4);
    	this.total = total;
    }
    
    // Text input for the total follows the same zero fallback as every other amount.
    public void setTotal(String userTotal) {
		if (EditHelper.ifBigDecimal(userTotal)) {
			setTotal(EditHelper.convertBigDecimal(userTotal));
		} else {
			setTotal(new BigDecimal("0"));
		}		
	}


    // Compares each BigDecimal field with compareTo rather than equals, so scale is ignored: the
    // default ZERO and a set 0.00000000 both count as zero, where equals would treat them as
    // different. Every check runs even after one fails. Any non-zero amount, positive or negative,
    // makes the result false. A null field throws NullPointerException.
    public Boolean isAllZeros() {
    	
    	// Starts true and can only be switched to false below, so an object with no amounts set
    	// reports true.
    	Boolean status = true;
    	
    	if (dirSalary.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dirBenefit.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dirPurchase.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dirMatSup.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dirOther.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dirCapital.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	// The sI group and then the dI group are checked in field order, and none of their fields
    	// is skipped.
    	if (sI6100.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI6200.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI6300.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI6400.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI6500.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7300.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7400.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7600.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7700.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7800.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI7900.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI8100.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (sI8200.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI6100.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI6200.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI6300.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI6400.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI6500.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7100.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7200.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7400.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7500.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7600.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7700.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7800.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI7900.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI8100.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (dI8200.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (other.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (preK.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (capital.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (cmtySrvc.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (debt.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (fedIndirect.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	if (charter.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	// total is checked too, so a row whose only non-zero amount is its total still counts as
    	// non-zero.
    	if (total.compareTo(BigDecimal.ZERO) != 0) {
    		
    		status = false;
    	}
    	
    	return status;
    }
	
	// Closes the ResultSet, then the statement, then the Database, each in its own try so a
	// failure closing one still lets the later ones close. Null arguments are skipped, which lets
	// the methods that only use queryObject pass just the Database. Errors are printed, not
	// rethrown.
	private static void release(ResultSet rs, PreparedStatement stmt, Database db) {
		try { if (rs != null) rs.close(); } catch (Exception e) { System.out.println("Error: " + e.toString() + " " + e.getMessage()); }
		try { if (stmt != null) stmt.close(); } catch (Exception e) { System.out.println("Error: " + e.toString() + " " + e.getMessage()); }
		try { if (db != null) db.close(); } catch (Exception e) { System.out.println("Error: " + e.toString() + " " + e.getMessage()); }
	}

	// Returns the first ReportWork whose oid matches, or null when none matches or any exception
	// occurs, so callers can't tell a missing row from a database error.
	public static ReportWork load(int oid){
		ReportWork table = null;
		Database db = null;
		try{

			db = DataBaseUtil.getDBManager().getDatabase();
			// The oid is passed in the Object array and bound to the single ? marker; only the
			// first result is taken below.
			Result<ReportWork> rs = db.queryObject(ReportWork.class, "where :oid = ?", new Object[] { oid });
			if(rs.hasNext()){
				table = rs.next();
			}
		} catch (Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			// The Database is closed here on every path.
			release(null, null, db);
		}
		return table;	
	}
	
	// Looks up a row by all five keys together, binding them in the order year, fund, tableNbr,
	// school, pgm to the five ? markers. The first match is returned and any further rows with the
	// same keys are ignored. Null is returned on no match or on error.
	public static ReportWork load(String year, String fund, Integer tableNbr, Integer school, Integer pgm){
		ReportWork percentTable = null;
		Database db = null;
		try{
			db = DataBaseUtil.getDBManager().getDatabase();
			Result<ReportWork> rs = db.queryObject(ReportWork.class, "where :year = ? and :fund = ? and :tableNbr = ?"
					+ " and :school = ? and :pgm = ?", new Object[] { year, fund, tableNbr, school, pgm });
			if(rs.hasNext()){
				percentTable = rs.next();
			}
			
		} catch (Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		} finally {
			release(null, null, db);
		}
		return percentTable;	
	}
	
	// Hands this object to saveObject on a fresh Database and returns false only when that throws,
	// after printing the error.
	public boolean save(){
		boolean result = true;
		Database db = null;
		try{
			db = DataBaseUtil.getDBManager().getDatabase();
			db.saveObject(this);
		} catch (Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
			// Returning from the catch still runs the finally block, so the Database is released
			// before false reaches the caller.
			return false;
		} finally {
			release(null, null, db);
		}
		return result;
	}
	
	// Returns false for a null or 0 OID or when the delete throws. It returns true otherwise, even if no row
	// was removed.
	public boolean delete(){
		boolean result = true;
		// Testing null before 0 keeps the unboxing in oid == 0 from throwing, and an object never
		// given an id is not sent to deleteObject.
		if (oid == null || oid == 0) return false;
		
		Database db = null;
		try{
			db = DataBaseUtil.getDBManager().getDatabase();
			db.deleteObject(this);
		}catch (Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());			
		    result = false;
		} finally {
			release(null, null, db);
		}
		return result;

	}
	
	// Deletes every row for the year one object at a time, while iterating the query result on the
	// same Database that produced it. A year with no rows returns true. An exception partway
	// through is printed and makes the method return false.
	public static boolean deleteAll(String year){
		boolean result = true;
		
		Database db = null;
		try{
			db = DataBaseUtil.getDBManager().getDatabase();
			
			Result<ReportWork> resultPgm = db.queryObject(ReportWork.class, "where :year = ? ", new Object[] {year});
			
			if(resultPgm.hasNext()){
				for (ReportWork tablePgm : resultPgm) {
					// Each object handed to deleteObject is one that queryObject has just read, so
					// its oid is populated.
					db.deleteObject(tablePgm);
				}
			}
			
		}catch (Exception e){
			System.out.println("Error: " + e.toString() + " " + e.getMessage());			
		    result = false;
		} finally {
			release(null, null, db);
		}
		return result;

	}
	
	// Returns a single object: the first row matched for the year, or null when none matches or on
	// error. The clause sets no order, so which row comes first is not fixed by this code.
	public static ReportWork loadAll(String year){

    	ReportWork table = null;

        Database db = null;
        try{
        	
        	db = DataBaseUtil.getDBManager().getDatabase();
			Result<ReportWork> rs = db.queryObject(ReportWork.class, "where :year = ?", new Object[] { year });
			
			if(rs.hasNext()){
				table = rs.next();
			}
        }
        catch (Exception e) {
           
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }
        finally {
            release(null, null, db);
        }
		
		return table;			
		
	}
	
	// Runs raw SQL to get the oids for a year and table number in order of School.id then FEFP.id,
	// then loads each full row with load(int). The list keeps that order, skips oids whose load
	// returns null, and on an error stops with the rows gathered so far; it is never null. A null
	// tableNbr throws at toString inside the try, so the result is an empty list.
	public static Collection<ReportWork> loadAll(String year, Integer tableNbr){

		Collection<ReportWork> list = new LinkedList<ReportWork>();
        
        Database db = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try{
        	db = DataBaseUtil.getDBManager().getDatabase();

	        // The left joins bring in School and FEFP only to sort by their id columns, so a
	        // ReportWork row with no matching school or program is still returned. Only oid, read
	        // as column 1, is used from the selected columns. year is bound as a parameter, while
	        // tableNbr is concatenated as its decimal text, e.g. 3 gives "tableNbr =3".
	        String sql = "SELECT ReportWork.oid, ReportWork.year, ReportWork.school, ReportWork.pgm"
	        		+ " FROM `ReportWork` "
	        		+ "left join `FEFP` on (ReportWork.pgm = FEFP.oid) "
	        		+ "left join `School` on (ReportWork.school = School.oid) "
	        		+ "where ReportWork.year = ? and ReportWork.tableNbr =" + tableNbr.toString() + " "
	        		+ "order by School.id, FEFP.id;";
	        
            // The statement is prepared on the connection of this Database, so release must close
            // it and the ResultSet before closing that Database.
            stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
	        result = stmt.executeQuery();
	        while (result.next()){
	        	
	        	// Each row calls load(int), which opens and releases its own Database while this
	        	// one and its ResultSet are still open, so the loop holds two at once.
	        	ReportWork reportWork = ReportWork.load(result.getInt(1));
	        	if (reportWork != null){
	        		list.add(reportWork);
	        	}	
	        }
        }
        catch (Exception e) {
           
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }
        finally {
            release(result, stmt, db);
        }
		
		// An empty list means either no matching rows or an error before the first row; the two
		// are not told apart.
		return list;			
		
	}
	
	// Same as the two-key loadAll with an extra filter on school, concatenated as decimal text
	// like tableNbr; a null school or tableNbr ends in an empty list.
	public static Collection<ReportWork> loadAll(String year, Integer tableNbr, Integer school){

		Collection<ReportWork> list = new LinkedList<ReportWork>();
        
        Database db = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try{
        	db = DataBaseUtil.getDBManager().getDatabase();

	        String sql = "SELECT ReportWork.oid, ReportWork.year, ReportWork.school, ReportWork.pgm"
	        		+ " FROM `ReportWork` "
	        		+ "left join `FEFP` on (ReportWork.pgm = FEFP.oid) "
	        		+ "left join `School` on (ReportWork.school = School.oid) "
	        		+ "where ReportWork.year = ? and ReportWork.tableNbr =" + tableNbr.toString() + " "
	        		+ " and ReportWork.school =" + school.toString() + " "
	        		+ "order by School.id, FEFP.id;";
	        
            stmt = db.getConnection().prepareStatement(sql);
            stmt.setString(1, year);
	        result = stmt.executeQuery();
	        while (result.next()){
	        	
	        	// Rows are still ordered by School.id then FEFP.id, although every row now shares
	        	// one school.
	        	ReportWork reportWork = ReportWork.load(result.getInt(1));
	        	if (reportWork != null){
	        		list.add(reportWork);
	        	}	
	        }
        }
        catch (Exception e) {
           
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        }
        finally {
            // Closes all three resources even when the loop ended early on an exception.
            release(result, stmt, db);
        }
		
		// As with the two-key version, the caller gets the rows read before any error, in query
		// order.
		return list;			
		
	}
	
	
}
