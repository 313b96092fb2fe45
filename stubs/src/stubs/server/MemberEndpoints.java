/*
 * The school's web server (stand-in, see SchoolServer): the scripts of attendance and the roster (관원), called by the
 * check-in pad (View_InCheck), member_view, member_list, member_add, member_update and the attendance push
 * (C2dm_BroadcastReceiver): the roster with its check-in codes and pictures, the linking of a member to a parent
 * account, arrivals and goings home, the school's greeting, and the notice a parent reads of a check-in.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class MemberEndpoints {

	/** A member of the roster (관원), who is checked in by a 7-digit code. */
	static final class Pupil {
		String code;
		String name;
		/** The phone the parent is texted at; "" for none. */
		String phone = "";
		String department;
		String memo = "";
		/** The linked parent account's code; "0" for none (the parent is texted instead). */
		String parent = "0";
		/** "0": the picture is member_img/<code>.png; else the student account whose picture is image/<code>.png. */
		String account = "0";
		String checkin;
	}

	/** One arrival ("1") or going home ("2"). */
	static final class Visit {
		final String code;
		final String kind;
		final String time = SchoolServer.now();

		Visit(String code, String kind) {
			this.code = code;
			this.kind = kind;
		}
	}

	private final SchoolServer s;
	private final Map<String, Pupil> roster = new LinkedHashMap<String, Pupil>();
	private final List<Visit> visits = new ArrayList<Visit>();
	/** The student accounts already put on the roster (one deleted from it stays off). */
	private final Set<String> added = new HashSet<String>();
	private final Random random = new Random();

	private MemberEndpoints(SchoolServer s) {
		this.s = s;
	}

	static void register(final SchoolServer s) {
		final MemberEndpoints m = new MemberEndpoints(s);

		// The school's student accounts (관원) join the roster; "ok".
		s.route("/m_Taekwondo_AutoAdd.php", r -> m.autoAdd());
		// The roster of a class, or of all ("전체"): 10 fields a row; "" when nobody.
		s.route("/m_Taekwondo_list.php", r -> m.list(r.get("m_Dep")));
		// The parent accounts to link (name,phone,code); with m_Flag=2 the members of a class (name,code,check-in code).
		s.route("/m_Taekwondo_MatchList.php", r -> "2".equals(r.get("m_Flag")) ? m.ofClass(r.get("m_Dep")) : m.parents());
		s.route("/m_Taekwondo_match.php", r -> m.match(r.get("m_Code"), r.get("m_ACode"), r.get("m_PH")));
		s.route("/m_Taekwondo_del.php", r -> m.delete(r.get("m_Code")));
		// The forms of member_add and member_update; the app reads only the status line (404 refuses).
		s.route("/m_Taekwondo_add.php", r -> m.save(null, r));
		s.route("/m_Taekwondo_update.php", r -> m.save(r.get("m_Code"), r));
		s.route("/m_Taekwondo_pass.php", r -> m.pass(r.get("m_passworld")));
		s.route("/m_Taekwondo_vmatch.php", r -> m.voice(r.get("m_vmsg1"), r.get("m_vmsg2"), r.get("m_vmsg3")));
		s.route("/m_Taekwondo_InCheck.php", r -> m.check(r.get("m_Code"), r.get("m_MC")));
		// The school's greeting, which m_setup_check.php then hands every member.
		s.route("/m_Taekwondo_say_set.php", r -> {
			s.settings.setProperty("say_setting", r.get("m_Contents"));
			return "ok";
		});
		s.route("/m_Taekwondo_recieve.php", r -> m.notice(r.get("m_Code"), r.get("m_Flag")));
		s.route("/m_Taekwondo_mylist.php", r -> m.child(r.get("m_Code")));
	}

	private synchronized String autoAdd() {
		synchronized (s.members) {
			for (Member a : s.members.values()) {
				if ("관원".equals(a.grade) && added.add(a.code)) {
					Pupil p = new Pupil();
					p.code = s.newCode();
					p.name = a.name;
					p.department = a.department;
					p.account = a.code;
					p.checkin = newCheckin();
					roster.put(p.code, p);
				}
			}
		}
		return "ok";
	}

	private String newCheckin() {
		while (true) {
			String code = String.valueOf(1000000 + random.nextInt(9000000));
			boolean used = false;
			for (Pupil p : roster.values())
				used |= code.equals(p.checkin);
			if (!used)
				return code;
		}
	}

	private synchronized String list(String department) {
		List<Pupil> shown = new ArrayList<Pupil>();
		for (Pupil p : roster.values())
			if ("전체".equals(department) || p.department.equals(department))
				shown.add(p);
		StringBuilder rows = new StringBuilder();
		for (Pupil p : shown) {
			if (rows.length() > 0)
				rows.append("<br>");
			Member parent = s.member(p.parent);
			String linked = parent != null ? "1" : "0";
			// code, name, parent phone, class, linked, picture account, count, memo, parent code, parent's name
			rows.append(SchoolServer.row(p.code, p.name, p.phone, p.department, linked, p.account, shown.size(), p.memo,
					p.parent, parent != null ? parent.name : "0"));
		}
		return rows.toString();
	}

	private String parents() {
		StringBuilder rows = new StringBuilder();
		synchronized (s.members) {
			for (Member a : s.members.values()) {
				if (!"학부모".equals(a.grade))
					continue;
				if (rows.length() > 0)
					rows.append("<br>");
				rows.append(SchoolServer.row(a.name, a.phone, a.code));
			}
		}
		return rows.toString();
	}

	private synchronized String ofClass(String department) {
		StringBuilder rows = new StringBuilder();
		for (Pupil p : roster.values()) {
			if (!"전체".equals(department) && !p.department.equals(department))
				continue;
			if (rows.length() > 0)
				rows.append("<br>");
			rows.append(SchoolServer.row(p.name, p.code, p.checkin));
		}
		return rows.toString();
	}

	private synchronized String match(String code, String parent, String phone) {
		Pupil p = roster.get(code);
		if (p == null || s.member(parent) == null)
			return "error";
		p.parent = parent;
		p.phone = phone;
		return "ok";
	}

	private synchronized String delete(String code) {
		if (roster.remove(code) == null)
			return "error";
		visits.removeIf(v -> v.code.equals(code));
		s.files.remove("/member_img/" + code + ".png");
		return "ok";
	}

	/** A new member (code null) or a change to one; the picture, when sent, is served at member_img/<code>.png. */
	private synchronized Object save(String code, SchoolServer.Request r) {
		Pupil p;
		if (code == null) {
			p = new Pupil();
			p.code = s.newCode();
			p.checkin = newCheckin();
		} else {
			p = roster.get(code);
		}
		if (p == null || r.get("m_Name").isEmpty() || r.get("m_Dep").isEmpty())
			return null;
		byte[] picture = null;
		if ("1".equals(r.get("m_img"))) {
			try {
				picture = Base64.getMimeDecoder().decode(r.get("filename"));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		p.name = r.get("m_Name");
		p.memo = r.get("m_Memo");
		p.department = r.get("m_Dep");
		p.phone = r.get("m_PH");
		p.parent = r.get("m_ACode").isEmpty() ? "0" : r.get("m_ACode");
		if (picture != null) {
			s.files.put("/member_img/" + p.code + ".png", picture);
			p.account = "0";
		}
		roster.put(p.code, p);
		return "";
	}

	/** "0" not arrived today, "1" arrived, "2" gone home. */
	private String state(Pupil p) {
		String today = SchoolServer.now().substring(0, 10);
		String state = "0";
		for (Visit v : visits)
			if (v.code.equals(p.code) && v.time.startsWith(today))
				state = v.kind;
		return state;
	}

	private synchronized String pass(String checkin) {
		for (Pupil p : roster.values()) {
			if (p.checkin.equals(checkin))
				// code, name, class, parent code, parent phone, state, picture account, ID
				return SchoolServer.row(p.code, p.name, p.department, p.parent, p.phone, state(p), p.account, p.checkin);
		}
		return "";
	}

	private synchronized String voice(String... spoken) {
		StringBuilder rows = new StringBuilder();
		for (Pupil p : roster.values()) {
			String name = p.name.replace(" ", "");
			boolean heard = false;
			for (String words : spoken)
				heard |= !words.isEmpty() && !name.isEmpty() && words.replace(" ", "").contains(name);
			if (!heard)
				continue;
			if (rows.length() > 0)
				rows.append("<br>");
			rows.append(SchoolServer.row(p.name, p.checkin));
		}
		return rows.toString();
	}

	/** Arrival (kind "1") once a day, then going home ("2"). */
	private synchronized String check(String code, String kind) {
		Pupil p = roster.get(code);
		if (p == null)
			return "error";
		String state = state(p);
		if ("1".equals(kind) && "0".equals(state)) {
			visits.add(new Visit(code, "1"));
			return "in_ok";
		}
		if ("2".equals(kind) && "1".equals(state)) {
			visits.add(new Visit(code, "2"));
			return "out_ok";
		}
		return "error";
	}

	/** The latest arrival or going home of a member, as the push told the parent: picture account, name, class, time. */
	private synchronized String notice(String code, String kind) {
		Pupil p = roster.get(code);
		Visit last = null;
		for (Visit v : visits)
			if (v.code.equals(code) && v.kind.equals(kind))
				last = v;
		if (p == null || last == null)
			return "";
		return SchoolServer.row(p.account, p.name, p.department, last.time);
	}

	/** A member for the parent's notice: code, name, memo, class, parent phone, the school's phone. */
	private synchronized String child(String code) {
		Pupil p = roster.get(code);
		if (p == null)
			return "";
		return SchoolServer.row(p.code, p.name, p.memo, p.department, p.phone, s.setting("phone"));
	}
}
