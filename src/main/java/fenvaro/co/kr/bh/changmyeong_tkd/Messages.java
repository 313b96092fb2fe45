package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 1:1 chat with one member. The "msg" extra is acode,name,grade[,phone,department]; only the
 * first two fields are required.
 */
public class Messages extends Activity implements View.OnClickListener {

	ChatListAdapter adapter;
	ArrayList<ChatBean> alist;
	ListView msglistview;
	EditText msg_text;
	Button msg_send;
	WordDBHelper mHelper;
	String my_Code = "";  // 나의 고유코드
	String you_Code, you_Name;
	// The open conversation, for re(); null when none is open.
	public static Context mc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		mHelper = new WordDBHelper(this);

		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor MC = db.rawQuery("SELECT ka_Code FROM kn_access", null);
		if (MC.moveToFirst()) {
			my_Code = MC.getString(0);
		}
		MC.close();
		mHelper.close();

		String m_v[] = getIntent().getStringExtra("msg").split(",");
		you_Code = m_v[0];
		you_Name = m_v.length > 1 ? m_v[1] : "";

		TextView name = (TextView)findViewById(R.id.Text_name);
		name.setText(you_Name.replace("&#44;", ","));
		// Grade, and the class when the extra carries it.
		TextView you = (TextView)findViewById(R.id.chat_you);
		you.setText((m_v.length > 2 ? m_v[2] : "") + (m_v.length > 4 ? " " + m_v[4] : ""));

		alist = new ArrayList<ChatBean>();
		adapter = new ChatListAdapter(this, alist, R.layout.chatcell);
		msglistview = (ListView)findViewById(R.id.chatListview);
		msglistview.setAdapter(adapter);

		msg_text = (EditText)findViewById(R.id.msg_text);
		msg_send = (Button)findViewById(R.id.msg_send);
		msg_send.setOnClickListener(this);

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears the new-message notification (id 1).
		notificationManager.cancel(1);

		mc = this;
		refreshList();
	}

	@Override
	protected void onDestroy() {
		if (mc == this) {
			mc = null;
		}
		super.onDestroy();
	}

	/**
	 * Called by C2dm_BroadcastReceiver on a fresh instance: reloads the open conversation, if any.
	 */
	public void re() {
		if (Messages.mc != null) {
			((Messages)Messages.mc).refreshList();
		}
	}

	/**
	 * Reloads the conversation from chat_list, oldest first, and marks it read.
	 */
	public void refreshList() {
		alist.clear();
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.execSQL("UPDATE chat_list SET chat_check=0 WHERE chat_Acode=?", new Object[]{you_Code});
		Cursor cr = db.rawQuery("SELECT chat_msg, chat_ind, chat_date FROM chat_list WHERE chat_Acode=? ORDER BY chat_Code", new String[]{you_Code});
		TextView title_name = (TextView)findViewById(R.id.main_title);
		title_name.setText(func_opt.k_name+"(쪽지)("+cr.getCount()+"건)");
		while (cr.moveToNext()) {
			alist.add(new ChatBean(cr.getString(0), cr.getInt(1), cr.getString(2), func_opt.k_html+"/image/"+you_Code+".png", func_opt.k_html+"/image/"+my_Code+".png"));
		}
		cr.close();
		mHelper.close();
		adapter.notifyDataSetChanged();
		msglistview.setSelection(alist.size() - 1);
	}

	/**
	 * Message 0: the text in obj was sent, so it is stored. Message 1: the send failed and the text
	 * goes back into the input.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String msg_data = (String)msg.obj;
			if (msg.what == 0) {
				saveMessage(msg_data);
			} else {
				msg_text.setText(msg_data);
				Toast.makeText(Messages.this, "네트워크가 불안정 합니다.\n쪽지 전송 실패", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class BackRunnable implements Runnable {
		String msg_data;

		BackRunnable(String msg_data) {
			this.msg_data = msg_data;
		}

		public void run() {
			String result = func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid="+my_Code+"&uid="+you_Code+"&msg="+func_opt.myEncoder(msg_data)).trim();
			// "1" or "0" is sent; "2", "error" or "" is a failure.
			int what = (result.equals("1") || result.equals("0")) ? 0 : 1;
			handler.sendMessage(handler.obtainMessage(what, msg_data));
		}
	}

	/**
	 * Stores my message (chat_ind 1, read) with the partner's name; commas are kept as &#44;, as
	 * the received messages are.
	 */
	private void saveMessage(String msg_data) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm", Locale.KOREA);
		String dTime = formatter.format(new Date());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.execSQL("INSERT INTO chat_list (chat_Acode,chat_Name,chat_msg,chat_ind,chat_date,chat_check) VALUES (?,?,?,1,?,0)", new Object[]{you_Code, you_Name, msg_data.replace(",", "&#44;"), dTime});
		mHelper.close();
		refreshList();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == msg_send.getId()) {
			String msg_data = msg_text.getText().toString();
			// An empty message starts no thread.
			if (msg_data.length() > 0) {
				msg_text.setText("");
				Thread tr = new Thread(new BackRunnable(msg_data));
				tr.setDaemon(true);
				tr.start();
			} else {
				Toast.makeText(Messages.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the messages tab, as the reply screens return to Tab.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent j = new Intent(Messages.this, Tab.class);
			j.putExtra("arg", "3");
			startActivity(j);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
