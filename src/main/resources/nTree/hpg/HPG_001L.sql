-- Schema of HPG_001L, run on each connect (db.url INIT=RUNSCRIPT): nothing is made or added twice.

-- the last number given out for each business date (getNextSeq)
CREATE TABLE IF NOT EXISTS hpg_seq (biz_dt VARCHAR(8) PRIMARY KEY, seq INT NOT NULL);

-- holidays: MMdd every year, or yyyyMMdd one day
CREATE TABLE IF NOT EXISTS hpg_holiday (hol_dt VARCHAR(8) PRIMARY KEY);
MERGE INTO hpg_holiday KEY(hol_dt) VALUES ('0101'), ('0301'), ('0505'), ('0606'), ('0815'), ('1003'), ('1009'), ('1225');

-- loan applications
CREATE TABLE IF NOT EXISTS hpg_apply (
	insp_no VARCHAR(12) PRIMARY KEY, goods_cd VARCHAR, user_name VARCHAR, resid_no VARCHAR, hp_com VARCHAR,
	hp_no VARCHAR, job_type VARCHAR, year_income VARCHAR, ip_addr VARCHAR, ad_no VARCHAR, apply_gu VARCHAR,
	ov_key VARCHAR, rsdn_post VARCHAR, rsdn_addr1 VARCHAR, rsdn_addr2 VARCHAR, home_phno VARCHAR,
	office_name VARCHAR, enter_date VARCHAR, office_dept VARCHAR, office_pos VARCHAR, office_post VARCHAR,
	office_addr1 VARCHAR, office_addr2 VARCHAR, office_phno VARCHAR, email_addr VARCHAR, bank_cd VARCHAR,
	bank_acnt VARCHAR, loan_amt VARCHAR, apply_route VARCHAR, state_cd VARCHAR, cfs_rslt VARCHAR, annu_val VARCHAR,
	reg_dt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- one confirm an application
CREATE TABLE IF NOT EXISTS hpg_confirm (
	insp_no VARCHAR(12) PRIMARY KEY, goods_cd VARCHAR, loan_want_amt INT, cfm_dt VARCHAR(8));

-- CTI requests (addCTI, addCTI2, addCTI3)
CREATE TABLE IF NOT EXISTS hpg_cti (
	req_no VARCHAR(12) PRIMARY KEY, cust_nm VARCHAR, hp_no VARCHAR, birth_day VARCHAR, job_type VARCHAR,
	year_income VARCHAR, job_name VARCHAR, rcmd_name VARCHAR, rcmd_telno VARCHAR, ad_no VARCHAR, ov_key VARCHAR,
	reg_dt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- eGloan users
CREATE TABLE IF NOT EXISTS hpg_egloan_user (
	req_no VARCHAR(12) PRIMARY KEY, jumin VARCHAR, name VARCHAR, amount VARCHAR, mail VARCHAR, tel1 VARCHAR,
	tel2 VARCHAR, tel3 VARCHAR, zipcode VARCHAR, addr1 VARCHAR, addr2 VARCHAR, htel1 VARCHAR, htel2 VARCHAR,
	htel3 VARCHAR, wedding VARCHAR, dual_yn VARCHAR, lodmatch VARCHAR, houseperiod VARCHAR, housetype VARCHAR,
	houseowner VARCHAR, guaranty VARCHAR, income VARCHAR, officename VARCHAR, station VARCHAR, enter_dt VARCHAR,
	officezip VARCHAR, officeaddr1 VARCHAR, officeaddr2 VARCHAR, officetel1 VARCHAR, officetel2 VARCHAR,
	officetel3 VARCHAR, job_gu VARCHAR, jobcode VARCHAR, employform VARCHAR, requestno VARCHAR, bankcode VARCHAR,
	prodcode VARCHAR, egloan_sg VARCHAR, rturl VARCHAR, xmldata VARCHAR, req_ip VARCHAR,
	reg_dt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- HiLoan items, by request and index
CREATE TABLE IF NOT EXISTS hpg_hiloan (req_no VARCHAR(12), item_no INT, item_val VARCHAR, PRIMARY KEY (req_no, item_no));
