import com.evnolio.common.StringMap;

import nTree.hpg.HPG001P;
import nTree.hpg.HPG_001L;

/**
 * Calls the library as a loan page would: a CTI request through HPG001P to the service server,
 * then a new application through HPG_001L and the next work day, and prints what comes back.
 */
public class Example {
	public static void main(String[] args) {
		HPG001P hpg = new HPG001P();
		StringMap res = hpg.addCTI("R01", "홍길동", "010", "1234", "5678", "", "", "상담 요청", "AD01", "KW01");
		System.out.println("CTI request: res_cd=" + res.get("response.res_cd") + " res_msg=" + res.get("response.res_msg"));

		HPG_001L loan = HPG_001L.getInstance();
		String insp_no = loan.addUserInfo("G01", "홍길동", "SKT", "01012345678", "01", 3600, "127.0.0.1", "AD01", "W", "");
		System.out.println("new application insp_no: " + insp_no + " (found " + loan.checkInsp(insp_no) + ")");
		System.out.println("work day: " + loan.getWorkDay() + ", next work day: " + loan.getNextWorkDay());
	}
}
