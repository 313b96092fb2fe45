/*
 * Shows a confirmation dialog for an incoming message only when the device is locked, waking the
 * screen and drawing over the lock screen; on an unlocked device the activity closes at once. The
 * launching intent's "msg" extra is used as a kl_Acode key. Confirming looks that key up among
 * kl_Mode 1 rows of kn_list through WordDBHelper, then starts Messages with the matching row's
 * code, name and grade, and closes.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.WindowManager;

public class Message_popup extends Activity {
	
	WordDBHelper mHelper;
	SQLiteDatabase db;
	Intent messageIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver);
		
		mHelper = new WordDBHelper(this);
		
		KeyguardManager km = (KeyguardManager) getSystemService( KEYGUARD_SERVICE );
		boolean isKeyPadLock = km.inKeyguardRestrictedInputMode(); // device is locked
		if ( isKeyPadLock ) {
			
	        // show over the lock screen and turn the screen on
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	                  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	                  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			
			// The launching intent must carry extras with a "msg" string; it is captured as final
			// so the button listener can bind it into the query.
			Intent intent = new Intent( getIntent() );
	        Bundle gCMcurExtras = intent.getExtras();
			
	        final String c2dm_msg = gCMcurExtras.getString( "msg" );

			new AlertDialog.Builder(Message_popup.this)
			.setTitle(func_opt.k_name+" \ucabd\uc9c0 \uc54c\ub9bc")
			.setMessage("\ucabd\uc9c0\ub97c \ud655\uc778 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?.")
			.setPositiveButton("\ubcf4\uae30",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					db = mHelper.getReadableDatabase();
					String sql2 = "SELECT kl_Code, kl_Acode, kl_Name, kl_PH, kl_Udate , kl_Memo , kl_Mode , kl_Section,kl_Grade from kn_list" +
										" WHERE kl_Mode = 1 AND kl_Acode = ?";
					// Only the first matching row is read; any further matches are ignored.
					Cursor cursor = db.rawQuery(sql2 , new String[] { String.valueOf(c2dm_msg) });
					// No such friend (any more): the popup closes, as with 취소.
					if (!cursor.moveToFirst()) {
						cursor.close();
						db.close();
						Message_popup.this.finish();
						return;
					}
				
					messageIntent = new Intent(getBaseContext(), Messages.class);
					
					// Columns 1, 2 and 8 are kl_Acode, kl_Name and kl_Grade, joined with commas:
					// code "42", name "N" and grade "3" give "42,N,3".
					messageIntent.putExtra("msg", cursor.getString(1)+","+cursor.getString(2)+","+cursor.getString(8));
					
					// The values are already copied into the extra, so the cursor, database and
					// helper can be closed before Messages starts.
					cursor.close();
					db.close();
					mHelper.close();
					
					// Request code 0 with FLAG_ONE_SHOT; the intent is sent right away, which
					// starts Messages.
					PendingIntent pi = PendingIntent.getActivity(
							getBaseContext(),
							0,
							messageIntent,
							PendingIntent.FLAG_ONE_SHOT);

					try {
						pi.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
					Message_popup.this.finish();
				}
			}).setNegativeButton("\ucde8\uc18c",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Message_popup.this.finish();
				}
			}).show();
		}else{
			finish();
		}
	}
}
