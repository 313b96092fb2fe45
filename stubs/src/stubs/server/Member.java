/*
 * A member of the school as the replacement server (SchoolServer, a stand-in for the school's web
 * server) keeps it in memory.
 */
package stubs.server;

public class Member {
	public String code;
	public String name;
	public String phone;
	public String device;
	public String section = "0";
	/** The class (반); "" for staff without one. */
	public String department = "";
	/** The relation or position picked at the join: 학부모, 관원, 사범님, 실장님, 관장님. */
	public String grade;
	/** "1" member, "2" instructor, "3" head of the school. */
	public String level = "1";
	/** "1" approved, "0" waiting (statusText is shown), "suspended" shut out. */
	public String status = "1";
	public String statusText = "";
	public String memo = "";
	/** Changes whenever the member's details change (People_search compares it). */
	public String updated = SchoolServer.now();
	/** The push token the app registered. */
	public String token = "";

	/** The level that goes with a relation or position picked at the join. */
	public static String levelOf(String grade) {
		if ("관장님".equals(grade))
			return "3";
		if ("사범님".equals(grade) || "실장님".equals(grade))
			return "2";
		return "1";
	}
}
