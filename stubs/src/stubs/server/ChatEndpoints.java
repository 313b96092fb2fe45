/*
 * The school's web server (stand-in, see SchoolServer): the 1:1 and group messages. school_push.php queues a
 * message from one member to another (a group message is one push per recipient); the recipient's app, woken by a
 * C2DM push carrying the sender's code, takes them with school_recieve.php, which hands each message out once.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatEndpoints {

	/** Messages not yet handed out, by "<sender>><recipient>": rows of text, date, sender's name. */
	private final Map<String, List<String>> queues = new HashMap<String, List<String>>();

	private ChatEndpoints() {
	}

	static void register(final SchoolServer s) {
		final ChatEndpoints chat = new ChatEndpoints();

		// "1" queued and pushed to the recipient's phone, "0" queued for a recipient without a push token,
		// "2" refused (unknown sender or recipient, no text).
		s.route("/school_push.php", r -> {
			Member from = s.member(r.get("myid"));
			Member to = s.member(r.get("uid"));
			if (from == null || to == null || r.get("msg").isEmpty())
				return "2";
			String date = new SimpleDateFormat("MM/dd HH:mm").format(new Date());
			synchronized (chat) {
				chat.queues.computeIfAbsent(from.code + ">" + to.code, k -> new ArrayList<String>())
						.add(SchoolServer.row(r.get("msg"), date, from.name));
			}
			return to.token.isEmpty() ? "0" : "1";
		});

		// The queued messages from myid to uid, "<br>" between them, then forgotten; "" when there are none.
		s.route("/school_recieve.php", r -> {
			List<String> rows;
			synchronized (chat) {
				rows = chat.queues.remove(r.get("myid") + ">" + r.get("uid"));
			}
			return rows == null ? "" : String.join("<br>", rows);
		});
	}
}
