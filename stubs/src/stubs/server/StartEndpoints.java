/*
 * The school's web server (stand-in, see SchoolServer): the scripts the app calls from its start (DB_check) and the
 * join (Join): the notice, the member's settings, the class and relation lists, the join key, the join itself, the
 * device models, and the push token (the intro board is in BoardEndpoints); and the school's home page (web_view).
 */
package stubs.server;

final class StartEndpoints {

	private StartEndpoints() {
	}

	static void register(final SchoolServer s) {
		// service.example: "1,<text>" when the school has a notice, "0" otherwise.
		// The school's home page: its name, notice and phone.
		s.route("/", r -> "<html><head><title>" + html(s.setting("name")) + "</title></head><body><h1>"
				+ html(s.setting("name")) + "</h1><p>" + html(s.setting("notice")) + "</p><p>전화 " + html(s.setting("phone"))
				+ "</p></body></html>");

		s.route("/m_gongjisahang.php", r -> s.setting("notice").isEmpty() ? "0" : "1," + SchoolServer.field(s.setting("notice")));

		// The member's 17 fields; "1" for a suspended member; "" for a code the school does not know.
		s.route("/m_setup_check.php", r -> {
			Member m = s.member(r.get("m_Code"));
			if (m == null)
				return "";
			if ("suspended".equals(m.status))
				return "1";
			return SchoolServer.row(s.setting("reply"), s.setting("msg"), m.level, m.name, m.department, m.status,
					m.statusText, s.setting("phone"), s.setting("version"), s.setting("lat"), s.setting("lon"),
					s.setting("view_check"), m.grade, s.setting("bus_checkan"), s.setting("admin_bar_color"),
					s.setting("say_setting"), s.setting("freeboard"));
		});

		s.route("/m_department_list.php", r -> s.setting("classes"));
		s.route("/m_grade_list.php", r -> s.setting("grades"));
		s.route("/m_auth_check.php", r -> r.get("auth_key").equals(s.setting("join_key")) ? "1" : "2");

		// A new member with a new code; the answer is the code.
		s.route("/m_join.php", r -> {
			Member m = new Member();
			m.code = s.newCode();
			m.name = r.get("m_Name");
			m.phone = r.get("m_PH");
			m.device = r.get("m_Device");
			m.section = r.get("m_Section");
			m.department = r.get("m_dep");
			m.grade = r.get("m_gd");
			m.level = Member.levelOf(m.grade);
			s.members.put(m.code, m);
			return m.code;
		});

		// www.vendor.example: the device models whose phone number the app must not read.
		s.route("/smartkids/model_name_list.php", r -> s.setting("models"));

		// "1" when the member registered a push token; m_c2dm.php stores the token.
		s.route("/m_c2dm_check.php", r -> {
			Member m = s.member(r.get("check"));
			return m != null && !m.token.isEmpty() ? "1" : "0";
		});
		s.route("/m_c2dm.php", r -> {
			Member m = s.member(r.get("sid"));
			if (m != null)
				m.token = r.get("svalue");
			return "";
		});
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
