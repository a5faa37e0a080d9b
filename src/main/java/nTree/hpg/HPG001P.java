package nTree.hpg;

import com.evnolio.common.Env;
import com.evnolio.common.LogMgr;
import com.evnolio.common.SocketMgr;
import com.evnolio.common.StringMap;
import com.evnolio.common.UtilMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <pre>
 * 프로젝트명 : LOAN 프로젝트
 * 프로그램명 : HPG001P.java
 * 기능 : 서비스 서버와 통신하기 위한 Public 클래스
 * </pre>
 */

public class HPG001P {
	
	private String	server_ip         	= Env.get("service.web_server");
    private int		server_port			= Env.getInt("service.web_port");
    private int		server_timeout		= 90;
    
    /**
     * 프로그램의 실행을 위한 진입점
     * @param cmd 수행할 SERVICE CODE
     * @param data 폼에서 입력된 데이터
     * @return 결과
     */
    public StringMap doService(String cmd, StringMap data){
      	data.put("request.cmd", cmd);
      	return this.doService(data);
    }
    
    /**
     * 프로그램의 실행을 위한 진입점.
     * @param data 폼에서 입력된 데이터
     * @return 결과
     */
    public StringMap doService(StringMap data){
      	// ID numbers, signatures and certificates are not written to the logs
      	StringMap sent = (StringMap)data.clone();
      	for (String key : new String[] { "resid_no", "sign_msg", "vid_msg", "cert_pem" })
      		if (sent.containsKey(key)) sent.put(key, "****");
      	LogMgr.debug("[SEND]: "+sent.toString());
      	
      	// 1. 요청정보를 하나의 Message String 변환
      	String smsg = this.merge(data);
      	
      	// 2. SVC 서버 접속
      	SocketMgr mgr = new SocketMgr(this.server_ip, this.server_port, this.server_timeout);
      	mgr.setDebug(false);
      	
      	// 3. SEED 암호화 전송
      	String rmsg = mgr.doSEEDMsg(smsg, 10);
      	
      	// 4. 응답 Message String을 StringMap으로 변환
      	StringMap res = new StringMap();
      	if (rmsg != null && rmsg.length() > 0) {
      		res = this.parse(rmsg);
      	} else {
      		res.put("response.res_cd", 1);
      		res.put("response.res_msg", "[999] 서버에서 응답이 없습니다. 관리자에게 문의하세요.");
      	}
      	LogMgr.debug("[RECV]: "+res.toString());
      	return res;
    }
    
    /**
     * CTI 전용 데이타 전송
     * @param code service code or 거래코드
     * @param ad_no 광고번호
     * @param kwd_cd keyword cd
     * @param cookie_val cookie
     * @param agent_id agent_id
     * @return 결과
     */
    public StringMap addCTI(String code, String ad_no, String kwd_cd, String cookie_val, String agent_id){
    	LogMgr.debug("code : " + code);
    	LogMgr.debug("ad_no : " + ad_no);
    	LogMgr.debug("kwd_cd : " + kwd_cd);
    	LogMgr.debug("cookie_val : " + cookie_val);
    	LogMgr.debug("agent_id : " + agent_id);
    	
    	StringMap map = new StringMap();
    	map.put("ad_no", ad_no);                     // 광고번호
    	map.put("kwd_cd", kwd_cd);                   // 광고키워드코드
    	map.put("cookie_val", cookie_val);           // 쿠키값 
    	map.put("agent_id", agent_id);            	 // CTI 서버에 전달할 agent_id
      	return doService(code, map);
    }
    
    /**
     * CTI 전용 데이타 전송
     * @param rba_cd 대출모집RBA코드
     * @param cust_nm 고객명
     * @param tel_no1 전화번호앞3자리
     * @param tel_no2 전화번호가운데3자리
     * @param tel_no3 전화번호뒤4자리
     * @param rcmd_nm 추천인명
     * @param rcmd_telno 추천인전화번호
     * @param memo 메모
     * @param ad_no 광고번호
     * @param kwd_cd 광고키워드코드
     * @param resid_no 주민등록번호 
     * @param cookie_val cookie
     * @param agent_id agent_id
     * @return 결과
     */
    public StringMap addCTI(String rba_cd, String cust_nm, String tel_no1, String tel_no2, String tel_no3, 
    		String rcmd_nm, String rcmd_telno, String memo, String ad_no, String kwd_cd, String resid_no, String cookie_val, String agent_id){
    	LogMgr.debug("rba_cd : " + rba_cd);
    	LogMgr.debug("ad_no : " + ad_no);
    	LogMgr.debug("kwd_cd : " + kwd_cd);
    	LogMgr.debug("cookie_val : " + cookie_val);
    	LogMgr.debug("agent_id : " + agent_id);
    	
    	StringMap map = new StringMap();
    	map.put("rba_cd", rba_cd);               // 대출모집RBA코드
    	map.put("cust_nm", cust_nm);             // 고객명
    	map.put("tel_no1", tel_no1);  	         // 연락처앞3자리
    	map.put("tel_no2", tel_no2);  	         // 연락처가운데3자리
    	map.put("tel_no3", tel_no3);  	         // 연락처뒤4자리
    	map.put("tel_no", tel_no1 + tel_no2 + tel_no3);  	     // 연락처전체
    	map.put("rcmd_nm", rcmd_nm); 	         // 추천인명
    	map.put("rcmd_telno", rcmd_telno); 	     // 추천인전화번호
    	map.put("memo", memo); 		 	         // 메모
    	map.put("ad_no", ad_no); 		         // 광고번호
    	map.put("kwd_cd", kwd_cd); 		         // 광고키워드코드
    	map.put("resid_no", resid_no);           // 주민번호
    	map.put("cookie_val", cookie_val); 	     // 쿠키값 
      	map.put("agent_id", agent_id);           // CTI 서버에 전달할 agent_id
      	return doService("loan_cti", map);
    }
    
    /**
     * CTI 전용 데이타 전송
     * @param rba_cd 대출모집RBA코드
     * @param cust_nm 고객명
     * @param tel_no1 전화번호앞3자리
     * @param tel_no2 전화번호가운데3자리
     * @param tel_no3 전화번호뒤4자리
     * @param rcmd_nm 추천인명
     * @param rcmd_telno 추천인전화번호
     * @param memo 메모
     * @param ad_no 광고번호
     * @param kwd_cd 광고키워드코드
     * @param resid_no 주민번호 
     * @return 결과
     */
    public StringMap addCTI(String rba_cd, String cust_nm, String tel_no1, String tel_no2, String tel_no3, 
    		String rcmd_nm, String rcmd_telno, String memo, String ad_no, String kwd_cd, String resid_no){
    	LogMgr.debug("rba_cd : " + rba_cd);
    	LogMgr.debug("ad_no : " + ad_no);
    	LogMgr.debug("kwd_cd : " + kwd_cd);
    	
    	StringMap map = new StringMap();
    	map.put("rba_cd", rba_cd);               // 대출모집RBA코드
    	map.put("cust_nm", cust_nm);             // 고객명
    	map.put("tel_no1", tel_no1);  	         // 연락처앞3자리
    	map.put("tel_no2", tel_no2);  	         // 연락처가운데3자리
    	map.put("tel_no3", tel_no3);  	         // 연락처뒤4자리
    	map.put("tel_no", tel_no1 + tel_no2 + tel_no3);  	     // 연락처전체
    	map.put("rcmd_nm", rcmd_nm); 	         // 추천인명
    	map.put("rcmd_telno", rcmd_telno); 	     // 추천인전화번호
    	map.put("memo", memo); 		 	         // 메모
    	map.put("ad_no", ad_no); 		         // 광고번호
    	map.put("kwd_cd", kwd_cd); 		         // 광고키워드코드
    	map.put("resid_no", resid_no);           // 주민번호
      	return doService("loan_cti", map);
    }
    
    /**
     * CTI 전용 데이타 전송
     * @param rba_cd 대출모집RBA코드
     * @param cust_nm 고객명
     * @param tel_no1 전화번호앞3자리
     * @param tel_no2 전화번호가운데3자리
     * @param tel_no3 전화번호뒤4자리
     * @param rcmd_nm 추천인명
     * @param rcmd_telno 추천인전화번호
     * @param memo 메모
     * @param ad_no 광고번호
     * @param kwd_cd 광고키워드코드
     * @return 결과
     */
    public StringMap addCTI(String rba_cd, String cust_nm, String tel_no1, String tel_no2, String tel_no3, 
    		String rcmd_nm, String rcmd_telno, String memo, String ad_no, String kwd_cd){
    	LogMgr.debug("rba_cd : " + rba_cd);
    	LogMgr.debug("ad_no : " + ad_no);
    	LogMgr.debug("kwd_cd : " + kwd_cd);
    	
    	StringMap map = new StringMap();
    	map.put("rba_cd", rba_cd);               // 대출모집RBA코드
    	map.put("cust_nm", cust_nm);             // 고객명
    	map.put("tel_no1", tel_no1);  	         // 연락처앞3자리
    	map.put("tel_no2", tel_no2);  	         // 연락처가운데3자리
    	map.put("tel_no3", tel_no3);  	         // 연락처뒤4자리
    	map.put("tel_no", tel_no1 + tel_no2 + tel_no3);  	     // 연락처전체
    	map.put("rcmd_nm", rcmd_nm); 	         // 추천인명
    	map.put("rcmd_telno", rcmd_telno); 	     // 추천인전화번호
    	map.put("memo", memo); 		 	         // 메모
    	map.put("ad_no", ad_no); 		         // 광고번호
    	map.put("kwd_cd", kwd_cd); 		         // 광고키워드코드
      	return doService("loan_cti", map);
    }
    
    /**
     * 전자서명 값 저장
     */
    public StringMap saveSign(String resid_no, String insp_no, String aus_cd, 
    		String sign_msg, String vid_msg, String cert_pem, String sign_dn, String sign_note){
    	
    	StringMap map = new StringMap();
    	map.put("resid_no", resid_no);
    	map.put("insp_no", insp_no);
    	map.put("aus_cd", aus_cd);
    	map.put("sign_msg", sign_msg);
    	map.put("vid_msg", vid_msg);
    	map.put("cert_pem", cert_pem);
    	map.put("sign_dn", sign_dn);
    	map.put("sign_note", sign_note);
      	return doService("save_sign", map);
    }
    
    /**
     * 사용자 로그 남기기
     * @param insp_no 심사번호
     * @param act_gu_cd 이벤트명
     * @param act_suc_yn 성공여부
     * @param act_value 측정값
     * @param act_desc 설명
     */
    public void doAction(HttpServletRequest req, HttpServletResponse res, HttpSession sess, String insp_no, String act_gu_cd, String act_suc_yn, String act_value, String act_desc){
        String fsid = getCookie(req, "fsid");
        String asid = getCookie(req, "asid");
        String sid = sess.getId();
        String ad_no = sess.getAttribute("ad_no")!=null? (String)sess.getAttribute("ad_no"):"";
        String kwd_cd = sess.getAttribute("kwd_cd")!=null? (String)sess.getAttribute("kwd_cd"):"";
        String ref_url = req.getHeader("Referer")!=null? req.getHeader("Referer"):"";
        String ip_addr = req.getRemoteAddr();
        String log_seq = (String)sess.getAttribute("log_seq");
        if (fsid == null || fsid.length() == 0) fsid = sid;
        if (asid == null || asid.length() == 0) asid = sid;
        
        // 쿠키설정
        setCookie(res, "fsid", fsid, 3);
        setCookie(res, "asid", sid, 3);
        
        // 세션로그 작성
        if (log_seq == null || log_seq.length() == 0){
        	log_seq = setVisit(fsid, asid, sid, ad_no, kwd_cd, ref_url, ip_addr);
        	if (log_seq == null) log_seq = "0";
        	sess.setAttribute("log_seq", log_seq);
        }
        // 비즈니스로그 작성
        setAction(log_seq, insp_no, act_gu_cd, act_suc_yn, act_value, act_desc, ip_addr, ref_url);
    }

    /**
     * 방문 로그 저장
     * @return 세션로그일련번호
     */
    public String setVisit(String fsid, String asid, String sid, String ad_no, String kwd_cd, String ref_url, String ip_addr){

    	StringMap map = new StringMap();
    	map.put("fsid", fsid);
    	map.put("asid", asid);
    	map.put("sid", sid);
    	map.put("ad_no", ad_no);
    	map.put("kwd_cd", kwd_cd);
    	map.put("ref_url", URLEncoder.encode(ref_url));
    	map.put("ip_addr", ip_addr);
		StringMap res = doService("set_visit", map);
		return res.get("log_seq");
    }

    /**
     * 사용자 로그 저장
     * @param log_seq 세션로그일련번호
     * @param insp_no 심사번호
     * @param act_gu_cd 이벤트명
     * @param act_suc_yn 성공여부
     * @param act_value 측정값
     * @param act_desc 설명
     * @param ip_addr 사용자IP
     * @param ref_url Referrer
     */
    public StringMap setAction(String log_seq, String insp_no, String act_gu_cd, String act_suc_yn, String act_value, String act_desc, String ip_addr, String ref_url){

    	StringMap map = new StringMap();
    	map.put("log_seq", log_seq);
    	map.put("insp_no", insp_no);
    	map.put("act_gu_cd", act_gu_cd);
    	map.put("act_suc_yn", act_suc_yn);
    	map.put("act_value", act_value);
    	map.put("act_desc", act_desc);
    	map.put("ip_addr", ip_addr);
    	map.put("ref_url", URLEncoder.encode(ref_url));
		return doService("set_action", map);
    }
    
    /**
     * 공통코드 가져오기
     * @param cd_kind 공통코드타입
     */
    public StringMap getCodeList(String cd_kind){
    	
        StringMap map = new StringMap();
   	    map.put("request.cmd", "get_codelist");
   	    map.put("cd_kind", cd_kind);
		return doService(map);
    }
    
    /**
     * 수신한 문자열(key=value&...)을 StringMap으로 분리
     * @param msg 수신 메시지
     * @return StringMap 
     */
    public StringMap parse(String msg){
      StringMap data = new StringMap();
      if (msg == null || msg.length() == 0) return data;
      
      String[] list = UtilMgr.split(msg, "&");
      String key = "", value = "";
      for (int i=0; i<list.length; i++){
    	  int pos = list[i].indexOf("=");
    	  if (pos >= 0) {
    		  key = list[i].substring(0, pos);
    		  value = list[i].substring(pos+1).trim();
    		  data.put(key, value);
    	  }
      }
      return data;
    }
    
    /**
     * 데이터를 문자열로 전송하기 위해 StringMap을 하나의 문자열로 Merge
     * @param data Map 
     * @return String 
     */
    public String merge(StringMap data){
      String msg = "";
      String[] keys = data.getKeys();
      for (int i=0; i<keys.length; i++){
        String value = data.get(keys[i]);
        if (i>0) msg += "&";
        msg += (keys[i]+"="+value);
      }
      return msg;
    }
    
    /**
     * File을 읽어 String으로 전환
     * @param path 파일경로 
     * @return String 
     */
    public String readFile(String path){
      String text = new String();
      File f = new File(path);
		
      try {
        BufferedReader br = new BufferedReader(new FileReader(f));
  		String line = "";
		do {
		  line = br.readLine();
		  if (line == null) { break; }
		  text += line+"\r\n";
		} while (line != null);
		br.close();
      } catch (IOException e) {
        System.out.println("[ERROR on readFile()]: "+e.getMessage());
      }
      return text;
    }
    
    /**
     * 쿠키설정
     * @param name 쿠키명
     * @param value 쿠키값
     * @param days 유효기간
     */
    public void setCookie(HttpServletResponse res, String name, String value, int days){
    	Cookie c = new Cookie(name, value);
    	c.setMaxAge(60 * 60 * 24 * days);
		c.setPath("/");
    	res.addCookie(c);
	}
	
    /**
     * 쿠키값 가져오기
     * @param req Servlet HttpServletRequest
     * @param name 쿠키명
     * @return 쿠키값
     */
    public String getCookie(HttpServletRequest req, String name){
    	Cookie[] cookies = req.getCookies();
    	if (cookies == null) {
    		return null;
    	}
    	for (int i = 0; i < cookies.length; i++) {
    		if(cookies[i].getName().equalsIgnoreCase(name)){
    		  return cookies[i].getValue();
    		}
    	}
		return null;
	}
}
