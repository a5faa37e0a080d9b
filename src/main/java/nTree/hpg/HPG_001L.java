/*
 * Stores loan applications, CTI requests and loan-form rows through SqlMgr, each keyed by a number
 * that getNextSeq draws from a per-date counter table, and computes business days. Every add
 * method takes a number from today's counter first and returns null if that draw or its insert
 * fails; the update methods later address the same row by that number. Working days come from
 * work_day, which loads the holiday table once and steps a Calendar forward while isHoliday finds
 * a weekend, a listed solar date or a fixed lunar holiday. Each instance holds its own map of
 * per-date lock objects, which getNextSeq synchronizes on.
 */
package nTree.hpg;

import com.evnolio.common.SqlMgr;
import com.evnolio.common.StringList;
import com.evnolio.common.UtilMgr;
import com.ibm.icu.util.DangiCalendar;
import com.ibm.icu.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

// Loan applications, CTI requests and business days, in the database of the db.* settings.
public class HPG_001L {
	private static String goods_cd;
	private static HPG_001L instance = null;
	/**
	 * Maps a date string to its lock object. Entries are added per distinct date and are never
	 * removed.
	 */
	private Hashtable<String, Object> hash = null;

	public HPG_001L() {
		hash = new Hashtable<String, Object>();
	}

	/**
	 * Gives the shared instance, created on first call. The constructor is public, so other
	 * instances with their own lock maps can still exist.
	 */
	public static HPG_001L getInstance() {
		if (instance == null) {
			synchronized (HPG_001L.class) {
				if (instance == null) instance = new HPG_001L();
			}
		}
		return instance;
	}

	private Object getSyncObj(String key) {
		// one lock object per key
		return hash.computeIfAbsent(key, k -> new Object());
	}

	/**
	 * A number is taken before the insert, so the counter has advanced even when the insert then
	 * affects no row and null is returned.
	 */
	public String addCTI(String cust_nm, String hp_no, String birth_day, String job_type, String year_income
						,String ad_no
						,String ov_key) {
		String req_no = getNextSeq();
		if (req_no == null || SqlMgr.update("INSERT INTO hpg_cti (req_no, cust_nm, hp_no, birth_day, job_type, year_income, ad_no, ov_key) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				req_no, cust_nm, hp_no, birth_day, job_type, year_income, ad_no, ov_key) < 1) return null;
		return req_no;
	}

	public String addCTI2(String cust_nm, String hp_no, String job_name, String ad_no, String ov_key) {
		String req_no = getNextSeq();
		if (req_no == null || SqlMgr.update("INSERT INTO hpg_cti (req_no, cust_nm, hp_no, job_name, ad_no, ov_key) VALUES (?, ?, ?, ?, ?, ?)",
				req_no, cust_nm, hp_no, job_name, ad_no, ov_key) < 1) return null;
		return req_no;
	}

	public String addCTI3(String cust_nm, String hp_no, String rcmd_name, String rcmd_telno, String ad_no, String ov_key) {
		String req_no = getNextSeq();
		if (req_no == null || SqlMgr.update("INSERT INTO hpg_cti (req_no, cust_nm, hp_no, rcmd_name, rcmd_telno, ad_no, ov_key) VALUES (?, ?, ?, ?, ?, ?, ?)",
				req_no, cust_nm, hp_no, rcmd_name, rcmd_telno, ad_no, ov_key) < 1) return null;
		return req_no;
	}

	/**
	 * The VALUES clause is "?" plus 40 copies of ", ?", which is 41 placeholders for the 41
	 * columns and 41 arguments. Adding a column means raising that count and keeping the argument
	 * order in step.
	 */
	public String addEgloanUser(String jumin,String name,String amount,String mail,String tel1,String tel2,String tel3,String zipcode
									  ,String addr1,String addr2,String htel1,String htel2,String htel3,String wedding,String dual,String lodmatch
									  ,String houseperiod,String housetype,String houseowner,String guaranty,String Income,String officename,String station
									  ,String enter,String officezip,String officeaddr1,String officeaddr2,String officetel1,String officetel2,String officetel3
									  ,String job_gu,String jobcode,String employform,String requestno,String bankcode,String prodcode
									  ,String egloan_sg,String rturl
									  ,String xmldata,String req_ip)
	{
		String req_no = getNextSeq();
		if (req_no == null || SqlMgr.update("INSERT INTO hpg_egloan_user (req_no, jumin, name, amount, mail, tel1, tel2, tel3, zipcode"
				+ ", addr1, addr2, htel1, htel2, htel3, wedding, dual_yn, lodmatch"
				+ ", houseperiod, housetype, houseowner, guaranty, income, officename, station"
				+ ", enter_dt, officezip, officeaddr1, officeaddr2, officetel1, officetel2, officetel3"
				+ ", job_gu, jobcode, employform, requestno, bankcode, prodcode"
				+ ", egloan_sg, rturl, xmldata, req_ip) VALUES (?" + ", ?".repeat(40) + ")",
				req_no, jumin, name, amount, mail, tel1, tel2, tel3, zipcode
				, addr1, addr2, htel1, htel2, htel3, wedding, dual, lodmatch
				, houseperiod, housetype, houseowner, guaranty, Income, officename, station
				, enter, officezip, officeaddr1, officeaddr2, officetel1, officetel2, officetel3
				, job_gu, jobcode, employform, requestno, bankcode, prodcode
				, egloan_sg, rturl, xmldata, req_ip) < 1) return null;
		return req_no;
	}

	/**
	 * The goods_cd parameter hides the static field of the same name, so the insert uses the
	 * caller's value. year_income is bound as its String form.
	 */
	public String addUserInfo(String goods_cd
							,String user_name,String hp_com
							,String hp_no,String job_type,int year_income
							 ,String ip_addr,String ad_no,String apply_gu,String ov_key) {
		String insp_no = getNextSeq();
		if (insp_no == null || SqlMgr.update("INSERT INTO hpg_apply (insp_no, goods_cd, user_name, hp_com, hp_no, job_type, year_income, ip_addr, ad_no, apply_gu, ov_key) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				insp_no, goods_cd, user_name, hp_com, hp_no, job_type, String.valueOf(year_income), ip_addr, ad_no, apply_gu, ov_key) < 1) return null;
		return insp_no;
	}

	public void updateUserInfo(String insp_no
						, String user_name, String resid_no, String hp_com, String hp_no
						, String rsdn_post, String rsdn_addr1, String rsdn_addr2, String home_phno
						, String year_income, String office_name, String enter_date
						, String office_dept, String office_pos, String office_post
						, String office_addr1, String office_addr2, String office_phno
						, String email_addr, String bank_cd
						, String bank_acnt, String loan_amt, String apply_route){
		// Arguments follow the SET order, with insp_no last for the WHERE clause. The affected-row
		// count is ignored, so an unknown insp_no passes silently.
		SqlMgr.update("UPDATE hpg_apply SET user_name = ?, resid_no = ?, hp_com = ?, hp_no = ?"
				+ ", rsdn_post = ?, rsdn_addr1 = ?, rsdn_addr2 = ?, home_phno = ?"
				+ ", year_income = ?, office_name = ?, enter_date = ?"
				+ ", office_dept = ?, office_pos = ?, office_post = ?"
				+ ", office_addr1 = ?, office_addr2 = ?, office_phno = ?"
				+ ", email_addr = ?, bank_cd = ?"
				+ ", bank_acnt = ?, loan_amt = ?, apply_route = ? WHERE insp_no = ?"
				, user_name, resid_no, hp_com, hp_no
				, rsdn_post, rsdn_addr1, rsdn_addr2, home_phno
				, year_income, office_name, enter_date
				, office_dept, office_pos, office_post
				, office_addr1, office_addr2, office_phno
				, email_addr, bank_cd
				, bank_acnt, loan_amt, apply_route, insp_no);
	}

	public void updateApplyState(String insp_no, String state_cd) {
		SqlMgr.update("UPDATE hpg_apply SET state_cd = ? WHERE insp_no = ?", state_cd, insp_no);
	}

	public void updateCFSResult(String insp_no, String cfs_rslt) {
		SqlMgr.update("UPDATE hpg_apply SET cfs_rslt = ? WHERE insp_no = ?", cfs_rslt, insp_no);
	}

	public void makeConfirm(String insp_no, String goods_cd,  int loan_want_amt) {
		// With no column list, the four values fill the table's columns in their declared order,
		// the last being today's date. An existing row with the same insp_no is overwritten.
		SqlMgr.update("MERGE INTO hpg_confirm KEY(insp_no) VALUES (?, ?, ?, ?)", insp_no, goods_cd, loan_want_amt, UtilMgr.get_date());
	}

	/**
	 * Starts from the following day, so given a Friday the weekend is skipped and the next
	 * non-holiday Monday is returned. Returns null when today is no valid yyyyMMdd.
	 */
	public String getNextWorkDay(String today) {
		Calendar c = to_calendar(today);
		if (c == null) return null;
		c.add(Calendar.DATE, 1);
		return work_day(c);
	}

	public String getNextWorkDay() {
		return getNextWorkDay(UtilMgr.get_date());
	}

	/**
	 * Unlike getNextWorkDay, the given day itself is returned when it is no holiday.
	 */
	public String getWorkDay(String today) {
		Calendar c = to_calendar(today);
		if (c == null) return null;
		return work_day(c);
	}

	public String getWorkDay() {
		return getWorkDay(UtilMgr.get_date());
	}

	public boolean isHoliday(Calendar c, String[] list) {
		int dow = c.get(Calendar.DAY_OF_WEEK);
		if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) return true;

		// solar holidays: yyyyMMdd one day, MMdd every year
		String ymd = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		for (int i = 0; i < list.length; i++) {
			// An entry matches either the exact date or, through the last four characters of ymd,
			// the same month and day in any year.
			if (ymd.equals(list[i]) || ymd.substring(4).equals(list[i])) return true;
		}

		// lunar holidays of the Korean calendar, not in a leap month
		DangiCalendar lunar = new DangiCalendar();
		// The lunar calendar uses c's time zone so both calendars fall on the same local day.
		lunar.setTimeZone(TimeZone.getTimeZone(c.getTimeZone().getID()));
		lunar.setTime(c.getTime());
		String md = lunar_md(lunar);
		if (md.equals("0101") || md.equals("0102") || md.equals("0408")
				|| md.equals("0814") || md.equals("0815") || md.equals("0816")) return true;
		// the day before 1/1
		lunar.add(DangiCalendar.DATE, 1);
		return lunar_md(lunar).equals("0101");
	}

	public String getNextSeq(String biz_dt) {
		// The merge and the read-back run under one lock per date, so two threads of this instance
		// with the same date cannot interleave and read the same value. The lock does not reach
		// other instances or processes.
		synchronized (getSyncObj(biz_dt)) {
			// Inserts 1 for a new date or raises the stored count by one. Returns null if no row
			// is affected.
			if (SqlMgr.update("MERGE INTO hpg_seq KEY(biz_dt) VALUES (?, COALESCE((SELECT seq FROM hpg_seq WHERE biz_dt = ?), 0) + 1)", biz_dt, biz_dt) < 1) return null;
			StringList seq = SqlMgr.select("SELECT seq FROM hpg_seq WHERE biz_dt = ?", biz_dt);
			if (seq.size() == 0) return null;
			// biz_dt and 4 digits, such as 202612170001
			return biz_dt + UtilMgr.msg_int(UtilMgr.to_int(seq.get(0)), 4, true, true);
		}
	}

	public String getNextSeq() {
		return getNextSeq(UtilMgr.get_date());
	}

	public int checkInsp(String insp_no) {
		StringList cnt = SqlMgr.select("SELECT COUNT(*) FROM hpg_apply WHERE insp_no = ?", insp_no);
		// Gives the number of rows with that insp_no, or 0 when the query returns nothing.
		return cnt.size() == 0 ? 0 : UtilMgr.to_int(cnt.get(0));
	}

	public boolean writeAnnuVal(String insp_no, String annu_val) {
		return SqlMgr.update("UPDATE hpg_apply SET annu_val = ? WHERE insp_no = ?", annu_val, insp_no) > 0;
	}

	/**
	 * Writes one row per element, with its index as item_no. An empty array inserts nothing and
	 * returns true. The first failed insert returns false, and rows from earlier elements are not
	 * removed here.
	 */
	public boolean addHiLoan(String req_no,String[] data){
		for (int i = 0; i < data.length; i++) {
			if (SqlMgr.update("INSERT INTO hpg_hiloan (req_no, item_no, item_val) VALUES (?, ?, ?)", req_no, i, data[i]) < 1) return false;
		}
		return true;
	}

	// c, or the first following day that is no holiday, as yyyyMMdd
	private String work_day(Calendar c) {
		// The holiday list is read once per call and reused for every day tested.
		String[] list = SqlMgr.select("SELECT hol_dt FROM hpg_holiday").toArray(new String[0]);
		// Moves c in place until the first day that isHoliday rejects.
		while (isHoliday(c, list))
			c.add(Calendar.DATE, 1);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	// yyyyMMdd as a Calendar, null when it is no date
	private static Calendar to_calendar(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects values such as month 13 or day 32 instead of rolling
			// them over. The parse error, or any other exception, is caught and becomes null.
			f.setLenient(false);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(day));
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	// MMdd of a lunar date, "" in a leap month
	private static String lunar_md(DangiCalendar lunar) {
		// Leap months give the empty string, so none of the holiday codes can match them.
		if (lunar.get(DangiCalendar.IS_LEAP_MONTH) == 1) return "";
		// DangiCalendar months count from 0, so the first lunar month becomes "01".
		return UtilMgr.msg_int(lunar.get(DangiCalendar.MONTH) + 1, 2, true, true) + UtilMgr.msg_int(lunar.get(DangiCalendar.DAY_OF_MONTH), 2, true, true);
	}
}
