package nTree.hpg;

import java.util.Calendar;
import java.util.Hashtable;

// Built against com.evnolio.common classes that could not be resolved, so every member throws.
public class HPG_001L {
	private static String goods_cd;
	private static HPG_001L instance = null;
	private Hashtable hash = null;

	public HPG_001L() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.evnolio.common.LunarCalendar cannot be resolved\n\tThe import com.evnolio.common.CreditLog cannot be resolved\n\tThe import com.evnolio.common.SqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tLunarCalendar cannot be resolved to a type\n\tLunarCalendar cannot be resolved to a type\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public static HPG_001L getInstance() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private Object getSyncObj(String key) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String addCTI(String cust_nm, String hp_no, String birth_day, String job_type, String year_income
						,String ad_no
						,String ov_key) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String addCTI2(String cust_nm, String hp_no, String job_name, String ad_no, String ov_key) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String addCTI3(String cust_nm, String hp_no, String rcmd_name, String rcmd_telno, String ad_no, String ov_key) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String addEgloanUser(String jumin,String name,String amount,String mail,String tel1,String tel2,String tel3,String zipcode
									  ,String addr1,String addr2,String htel1,String htel2,String htel3,String wedding,String dual,String lodmatch
									  ,String houseperiod,String housetype,String houseowner,String guaranty,String Income,String officename,String station
									  ,String enter,String officezip,String officeaddr1,String officeaddr2,String officetel1,String officetel2,String officetel3
									  ,String job_gu,String jobcode,String employform,String requestno,String bankcode,String prodcode
									  ,String egloan_sg,String rturl
									  ,String xmldata,String req_ip)
	{
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String addUserInfo(String goods_cd
							,String user_name,String hp_com
							,String hp_no,String job_type,int year_income
							 ,String ip_addr,String ad_no,String apply_gu,String ov_key) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public void updateUserInfo(String insp_no
						, String user_name, String resid_no, String hp_com, String hp_no
						, String rsdn_post, String rsdn_addr1, String rsdn_addr2, String home_phno
						, String year_income, String office_name, String enter_date
						, String office_dept, String office_pos, String office_post
						, String office_addr1, String office_addr2, String office_phno
						, String email_addr, String bank_cd
						, String bank_acnt, String loan_amt, String apply_route){
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public void updateApplyState(String insp_no, String state_cd) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public void updateCFSResult(String insp_no, String cfs_rslt) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public void makeConfirm(String insp_no, String goods_cd,  int loan_want_amt) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String getNextWorkDay(String today) {
		throw new Error("Unresolved compilation problem: \n\tSqlMgr cannot be resolved\n");
	}

	public String getNextWorkDay() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getWorkDay(String today) {
		throw new Error("Unresolved compilation problem: \n\tSqlMgr cannot be resolved\n");
	}

	public String getWorkDay() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isHoliday(Calendar c, String[] list) {
		throw new Error("Unresolved compilation problems: \n\tLunarCalendar cannot be resolved to a type\n\tLunarCalendar cannot be resolved to a type\n");
	}

	public String getNextSeq(String biz_dt) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public String getNextSeq() {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public int checkInsp(String insp_no) {
		throw new Error("Unresolved compilation problem: \n\tSqlMgr cannot be resolved\n");
	}

	public boolean writeAnnuVal(String insp_no, String annu_val) {
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}

	public boolean addHiLoan(String req_no,String[] data){
		throw new Error("Unresolved compilation problems: \n\tSqlMgr cannot be resolved\n\tSqlMgr cannot be resolved\n");
	}
}
