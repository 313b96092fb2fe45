/*
 * The school's web server (stand-in, see SchoolServer): the scripts behind the settings screens (Setup,
 * Setup_profile): the member's profile and its change, the member's photo upload, and a question to the school.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SetupEndpoints {

	/** A question a member sent to the school (개발자 문의). */
	public static final class Question {
		public final String code, name, phone, text;

		Question(String code, String name, String phone, String text) {
			this.code = code;
			this.name = name;
			this.phone = phone;
			this.text = text;
		}
	}

	private static final Map<SchoolServer, SetupEndpoints> registered = Collections
			.synchronizedMap(new WeakHashMap<SchoolServer, SetupEndpoints>());

	private final List<Question> questions = Collections.synchronizedList(new ArrayList<Question>());

	private SetupEndpoints() {
	}

	/** The questions the members sent to this server since it started or was reset, oldest first. */
	public static List<Question> questions(SchoolServer s) {
		List<Question> list = registered.get(s).questions;
		synchronized (list) {
			return new ArrayList<Question>(list);
		}
	}

	static void register(final SchoolServer s) {
		final SetupEndpoints setup = new SetupEndpoints();
		registered.put(s, setup);

		// The member's profile, one line: name, phone, class, memo, relation; "" for a code the school does not have.
		s.route("/m_modifyCheck.php", r -> {
			Member m = s.member(r.get("m_Code"));
			return m == null ? "" : SchoolServer.row(m.name, m.phone, m.department, m.memo, m.grade);
		});

		// The member changes his profile (the level stays as the school set it); "1", or "error" for an unknown code.
		s.route("/m_modify.php", r -> {
			Member m = s.member(r.get("m_Code"));
			if (m == null)
				return "error";
			m.name = r.get("m_Name");
			m.memo = r.get("m_Memo");
			m.department = r.get("m_Department");
			m.phone = r.get("m_PH");
			m.grade = r.get("m_Grade");
			m.updated = SchoolServer.now();
			return "1";
		});

		// The member's photo: file=<code>, filename=<Base64 PNG>; served from then on at image/<code>.png.
		s.route("/m_lists.php", r -> {
			if (!"POST".equals(r.method) || s.member(r.get("file")) == null)
				return "0";
			byte[] png;
			try {
				png = Base64.getMimeDecoder().decode(r.get("filename"));
			} catch (IllegalArgumentException e) {
				return "0";
			}
			if (png.length == 0)
				return "0";
			s.files.put("/image/" + r.get("file") + ".png", png);
			return "1";
		});

		// A member's question to the school: "1" once stored.
		s.route("/m_qna_singo.php", r -> {
			if (s.member(r.get("m_Code")) == null || r.get("m_Contents").trim().isEmpty())
				return "0";
			setup.questions.add(new Question(r.get("m_Code"), r.get("m_Name"), r.get("m_Phone"), r.get("m_Contents")));
			return "1";
		});
	}
}
