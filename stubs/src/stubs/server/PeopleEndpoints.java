/*
 * The school's web server (stand-in, see SchoolServer): the scripts behind the friends screens (People_search,
 * People_list) and Setup's account delete: the members a member may find, whether a friend is still a member, and
 * a member leaving the school.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PeopleEndpoints {

	/** The codes of the members the server saw leave (m_delete.php). */
	private final Set<String> left = Collections.synchronizedSet(new HashSet<String>());

	private PeopleEndpoints() {
	}

	static void register(final SchoolServer s) {
		final PeopleEndpoints people = new PeopleEndpoints();

		// The approved members the caller may see, but the caller: staff (m_Mode 2, 3) see everyone, a member
		// (m_Mode 1) the staff and the members of his own class. Fields: code, name, phone, the stamp of the last
		// change, memo, relation, section, class ("전체" for staff without one: the last field may not be empty).
		s.route("/m_list.php", r -> {
			Member me = s.member(r.get("m_Code"));
			if (me == null)
				return "";
			List<Member> all;
			synchronized (s.members) {
				all = new ArrayList<Member>(s.members.values());
			}
			StringBuilder rows = new StringBuilder();
			for (Member m : all) {
				if (m == me || !"1".equals(m.status))
					continue;
				if ("1".equals(r.get("m_Mode")) && "1".equals(m.level) && !m.department.equals(me.department))
					continue;
				if (rows.length() > 0)
					rows.append("<br>");
				rows.append(SchoolServer.row(m.code, m.name, m.phone, m.updated, m.memo, m.grade, m.section,
						m.department.isEmpty() ? "전체" : m.department));
			}
			return rows.toString();
		});

		// The code back while the member exists, "no" once he left; nothing for a code the school never had.
		s.route("/m_Frend_Check.php", r -> {
			String code = r.get("sf_Code");
			if (s.member(code) != null)
				return code;
			return people.left.contains(code) ? "no" : "";
		});

		// The member leaves the school (Setup's 계정 삭제).
		s.route("/m_delete.php", r -> {
			String code = r.get("m_Code");
			if (s.members.remove(code) == null)
				return "0";
			people.left.add(code);
			return "1";
		});
	}
}
