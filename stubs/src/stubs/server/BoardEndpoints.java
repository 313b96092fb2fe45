/*
 * The school's web server (stand-in, see SchoolServer): the 13 boards of the Life tab (생활) and what goes with them:
 * each board's list (newest first, pages of 10 with one look-ahead row), its search, one post, a new post and its
 * change (the picture the app uploads is decoded and served in the folders the screens read), the deletion of a post,
 * a post's comments with their change and deletion, the attachments and their download scripts; and the school's
 * education and living places (생활정보). The boards nobody writes on in the app hold what the school wrote on its
 * web site, read from stubs/school.properties (board.<board>.<n>, and intro.<n> for 도장소개).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BoardEndpoints {

	/** A post, with the fields its rows carry, its picture or file, and its comments (oldest first). */
	public static final class Post {
		public final int code;
		public final String writer, name;
		public String department, date, text;
		/** "0" nothing, "1" a picture (thumbnail and original), "2" a file (a picture shown as is, or a document). */
		public String type = "0", ext = "";
		public byte[] file;
		/** Where the post is (함께하는세상). */
		public String lat = "0", lon = "0";
		public int views;
		public final List<Comment> comments = new ArrayList<Comment>();

		Post(int code, String writer, String name, String department, String date, String text) {
			this.code = code;
			this.writer = writer;
			this.name = name;
			this.department = department;
			this.date = date;
			this.text = text;
		}
	}

	public static final class Comment {
		public final int code;
		public final String writer, name, date;
		public String text;

		Comment(int code, String writer, String name, String date, String text) {
			this.code = code;
			this.writer = writer;
			this.name = name;
			this.date = date;
			this.text = text;
		}
	}

	/** Document types the boards show an icon for (<folder><ext>.png); other files get <folder>0.png. */
	private static final List<String> ICONS = List.of("hwp", "doc", "docx", "gul", "mp3", "mp4", "pdf", "ppt", "pptx", "xls",
			"xlsx");

	/** A board: its number in the app, its scripts' name (m_<name>_...), and its folders. */
	public final class Board {
		public final int no;
		public final String name;
		/** The folders its pictures and files are read from: <stem>_img/, and <stem>_file/ for the boards of documents. */
		final List<String> folders = new ArrayList<String>();
		/** notification/<script>/download_file.php serves its documents; null for none. */
		final String script;
		/** Rows with the extension before the total (the boards opened in View_home_reply). */
		final boolean extFirst;
		private final List<Post> posts = new ArrayList<Post>();
		private int nextComment = 1;

		Board(int no, String name, String stem, boolean files, String script, boolean extFirst) {
			this.no = no;
			this.name = name;
			this.script = script;
			this.extFirst = extFirst;
			folders.add("/" + stem + "_img/");
			if (files)
				folders.add("/" + stem + "_file/");
			server.files.put(folders.get(0) + "0.png", SchoolServer.png(32, 32, 0xC0C0C0));
		}

		/** The posts, newest first. */
		public synchronized List<Post> posts() {
			List<Post> list = new ArrayList<Post>(posts);
			Collections.reverse(list);
			return list;
		}

		public synchronized Post post(int code) {
			for (Post p : posts)
				if (p.code == code)
					return p;
			return null;
		}

		/**
		 * A new post; its picture or file (type "1" or "2") when file is not null. Its code is new on this server (the
		 * school's numbers, kept across reset(): the app keeps pictures by their address).
		 */
		public Post add(String writer, String name, String department, String date, String text, String type, String ext,
				byte[] file) {
			return put(Integer.parseInt(server.newCode()), writer, name, department, date, text, type, ext, file);
		}

		synchronized Post put(int code, String writer, String name, String department, String date, String text, String type,
				String ext, byte[] file) {
			Post p = new Post(code, writer, name, department, date, text);
			posts.add(p);
			attach(p, type, ext, file);
			return p;
		}

		public synchronized Comment comment(Post p, String writer, String name, String text) {
			Comment c = new Comment(nextComment++, writer, name, SchoolServer.now(), text);
			p.comments.add(c);
			return c;
		}

		synchronized void attach(Post p, String type, String ext, byte[] file) {
			unserve(p);
			p.type = file == null ? "0" : type;
			p.ext = file == null ? "" : ext;
			p.file = file;
			if (file == null)
				return;
			String icon = ("png".equals(ext) || "jpg".equals(ext)) ? null : ICONS.contains(ext) ? ext : "0";
			for (String folder : folders) {
				for (String name : names(p))
					server.files.put(folder + name, file);
				if (icon != null && "2".equals(type))
					server.files.putIfAbsent(folder + icon + ".png", SchoolServer.png(32, 32, 0x808080 + ICONS.indexOf(icon) * 8));
			}
		}

		synchronized boolean remove(int code) {
			Post p = post(code);
			if (p != null) {
				unserve(p);
				posts.remove(p);
			}
			return p != null;
		}

		private void unserve(Post p) {
			if (p.file != null)
				for (String folder : folders)
					for (String name : names(p))
						server.files.remove(folder + name);
		}

		/** The names a post's file is read by: the download (no extension), the thumbnail and the original. */
		private String[] names(Post p) {
			return new String[] { "" + p.code, p.code + "." + p.ext, p.code + "-org." + p.ext };
		}

		/** A row as the list screens split it; mode is View_home_reply's and Write_reply's back-key mode. */
		synchronized String row(Post p, int total, String mode) {
			List<Object> f = new ArrayList<Object>(List.of(p.code, p.writer, p.name, p.department, p.date,
					p.text.replace("\r", "").replace("\n", "||"), p.type, p.comments.size(), p.views));
			f.addAll(extFirst ? List.of(p.ext, total, mode) : List.of(total, p.ext, mode));
			if (no == 11)
				f.addAll(List.of(p.lat, p.lon));
			return SchoolServer.row(f.toArray());
		}

		/** Page p (from 1) of these posts: 10 rows and the first of the next page; every post when there is no page. */
		synchronized String page(List<Post> list, String page) {
			int from = 0, to = list.size();
			if (!page.isEmpty()) {
				from = Math.max(0, (number(page) - 1) * 10);
				to = Math.min(to, from + 11);
			}
			StringBuilder rows = new StringBuilder();
			for (int i = from; i < to; i++)
				rows.append(i > from ? "<br>" : "").append(row(list.get(i), list.size(), "0"));
			return rows.toString();
		}

		synchronized Comment findComment(int code) {
			for (Post p : posts)
				for (Comment c : p.comments)
					if (c.code == code)
						return c;
			return null;
		}

		synchronized boolean removeComment(int code) {
			for (Post p : posts)
				for (Comment c : p.comments)
					if (c.code == code)
						return p.comments.remove(c);
			return false;
		}
	}

	private static final Map<SchoolServer, BoardEndpoints> registered = Collections
			.synchronizedMap(new WeakHashMap<SchoolServer, BoardEndpoints>());

	private final SchoolServer server;
	private final List<Board> boards = new ArrayList<Board>();

	private BoardEndpoints(SchoolServer server) {
		this.server = server;
		boards.add(new Board(1, "suda", "suda", false, null, false));
		boards.add(new Board(2, "Board", "Board", false, null, false));
		boards.add(new Board(3, "Notice", "Notice", false, null, false));
		boards.add(new Board(4, "Home", "Home", true, "home_correspondence", true));
		boards.add(new Board(5, "spot_study", "spot_study", false, null, false));
		boards.add(new Board(6, "weekend_study", "weekend_study", true, "weekend_study", true));
		boards.add(new Board(7, "photo", "photo", false, null, false));
		boards.add(new Board(8, "showkids", "showkids", false, "showkids", true));
		boards.add(new Board(9, "Media", "Media", true, null, true));
		boards.add(new Board(10, "document", "Document", true, "document", true));
		boards.add(new Board(11, "together", "together", false, null, false));
		boards.add(new Board(12, "freeboard", "freeboard", false, null, false));
		boards.add(new Board(13, "boss", "boss", false, "boss", true));
	}

	/** Board no (1 앨범방 ... 13 관장게시판, as the app numbers them) of this server. */
	public static Board board(SchoolServer s, int no) {
		return registered.get(s).boards.get(no - 1);
	}

	static void register(final SchoolServer s) {
		BoardEndpoints b = new BoardEndpoints(s);
		registered.put(s, b);
		// The school's own picture: the writer of its posts (member "0"), and a board's file without an icon.
		s.files.put("/image/0.png", SchoolServer.png(48, 48, 0x204080));
		b.seed();
		for (Board board : b.boards)
			b.routes(board);

		// The education and living places: no,category,name,latitude,longitude,address,page,video,introduction.
		s.route("/notification/edu_info/m_edu_list.php", r -> {
			StringBuilder rows = new StringBuilder();
			for (int n = 1; !s.setting("edu." + n).isEmpty(); n++) {
				List<Object> f = new ArrayList<Object>(List.of(n));
				f.addAll(List.of(s.setting("edu." + n).split("\\|")));
				rows.append(n > 1 ? "<br>" : "").append(SchoolServer.row(f.toArray()));
			}
			return rows.toString();
		});
	}

	/** The posts the school wrote on its web site: writer|date|text|attachment|extension. */
	private void seed() {
		for (Board board : boards) {
			String key = board.no == 8 ? "intro." : "board." + board.name + ".";
			for (int n = 1; !server.setting(key + n).isEmpty(); n++) {
				String[] f = server.setting(key + n).split("\\|", -1);
				String type = board.no == 8 ? "1" : f[3], ext = board.no == 8 ? f[3] : f[4];
				byte[] file = "0".equals(type) ? null
						: "pdf".equals(ext) ? document(f[2]) : SchoolServer.png(64, 48, 0x40A040 + board.no * 0x100820 + n * 0x2010);
				board.put(n, "0", f[0], "전체", f[1], f[2], type, ext, file);
			}
		}
	}

	private void routes(final Board b) {
		String m = "/m_" + b.name;
		// The list (the album by class: m_Mode 2 is one class, 1 and 3 every class); m_Contents_no: that post alone.
		server.route(b.no == 1 ? "/m_sudaContents_list.php" : m + "_Contents_list.php", r -> {
			if (!r.get("m_Contents_no").isEmpty()) {
				Post p = b.post(number(r.get("m_Contents_no")));
				return p == null ? "" : b.row(p, b.posts().size(), "1");
			}
			List<Post> list = b.posts();
			if ("2".equals(r.get("m_Mode")))
				list.removeIf(p -> !p.department.equals(r.get("m_Department")));
			return b.page(list, r.get("m_Page"));
		});
		// The hits, paged as the list is; every hit in one answer when no m_Page is asked (the first search of 앨범방 and
		// 어플소식).
		server.route(m + "_search.php", r -> {
			List<Post> list = b.posts();
			list.removeIf(p -> r.get("n").trim().isEmpty() || !(p.text.contains(r.get("n")) || p.name.contains(r.get("n"))));
			return list.isEmpty() ? "nosearch" : b.page(list, r.get("m_Page"));
		});
		// m_Type=1: the post goes; else (m_MCode, "0" and the post) the comment m_Code goes.
		server.route(m + "_del.php", r -> "1".equals(r.get("m_Type")) ? answer(b.remove(number(r.get("m_Code"))))
				: answer(b.removeComment(number(r.get("m_Code")))));
		server.route(m + "_content.php", r -> {
			Member writer = server.member(r.get("m_UC"));
			if (writer == null || r.get("m_Content").trim().isEmpty())
				return "error";
			byte[] picture = "1".equals(r.get("m_IC")) ? picture(r.get("filename")) : null;
			Post p = b.add(writer.code, r.get("m_UN"), r.get("m_Department"), SchoolServer.now(), r.get("m_Content"), "1",
					"png", picture);
			place(b, p, r);
			return "1";
		});
		// m_type=1 (a form): the post m_UC changes; m_Type=0: the comment m_Code changes.
		server.route(m + "_update.php", r -> {
			if ("0".equals(r.get("m_Type"))) {
				Comment c = b.findComment(number(r.get("m_Code")));
				if (c != null)
					c.text = r.get("m_Content");
				return answer(c != null);
			}
			Post p = b.post(number(r.get("m_UC")));
			if (p == null || !"1".equals(r.get("m_type")) || r.get("m_Content").trim().isEmpty())
				return "error";
			synchronized (b) {
				p.text = r.get("m_Content");
				if (!r.get("m_Department").isEmpty())
					p.department = r.get("m_Department");
				if ("1".equals(r.get("m_IC")) && picture(r.get("filename")) != null)
					b.attach(p, "1", "png", picture(r.get("filename")));
				place(b, p, r);
			}
			return "1";
		});
		// A post's comments: code,post,writer,name,text,date,board, each row followed by <br>.
		server.route(m + "Reply_list.php", r -> {
			Post p = b.post(number(r.get("m_Code")));
			StringBuilder rows = new StringBuilder();
			if (p != null)
				synchronized (b) {
					for (Comment c : p.comments)
						rows.append(SchoolServer.row(c.code, p.code, c.writer, c.name, c.text, c.date, b.no)).append("<br>");
				}
			return rows.toString();
		});
		// A comment, when the school lets members comment ("reply").
		server.route(m + "_reply.php", r -> {
			Post p = b.post(number(r.get("m_MC")));
			if (p == null || !"1".equals(server.setting("reply")) || r.get("m_Reply").trim().isEmpty())
				return "0";
			b.comment(p, r.get("m_UC"), r.get("m_UN"), r.get("m_Reply"));
			return "1";
		});
		// The document of a post: c=<post>, <post>.<ext> or <post>-org.<ext>.
		if (b.script != null)
			server.route("/notification/" + b.script + "/download_file.php", r -> {
				Post p = b.post(number(r.get("c").replaceAll("^(\\d+).*", "$1")));
				return p == null ? null : p.file;
			});
	}

	/** Where a post of 함께하는세상 is: the coordinates the app found, or 0 when it found none. */
	private static void place(Board b, Post p, SchoolServer.Request r) {
		if (b.no == 11 && !r.get("add_lat").isEmpty() && !r.get("add_long").isEmpty()) {
			p.lat = r.get("add_lat");
			p.lon = r.get("add_long");
		}
	}

	/** The PNG the app sends in Base64 (lines of 76), or null for none or no PNG. */
	private static byte[] picture(String base64) {
		try {
			byte[] png = Base64.getMimeDecoder().decode(base64);
			return png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G' ? png : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String answer(boolean done) {
		return done ? "1" : "0";
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A one-page PDF whose title is the post's text (the school's letters and plans are PDF documents). */
	static byte[] document(String title) {
		StringBuilder hex = new StringBuilder("FEFF");
		for (char ch : title.toCharArray())
			hex.append(String.format("%04X", (int) ch));
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>", "<< /Title <" + hex + "> >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R /Info 4 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
