/*
 * Downloads comma-separated lines from one server path and shows each as an item under a fixed
 * title. On a tapped line that has an introduction, it offers two screens, and both receive that
 * raw line. db opens a progress dialog and starts a thread that only posts message 2. The handler
 * then does the download and the list update on the thread it belongs to. Other message codes give
 * an empty notice, a chooser over arGenerals, or a retry prompt.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class View_edu_list extends Activity{
	  
	  /**
	   * Set in onCreate to the current instance; the item click uses it as the Context for its
	   * toast.
	   */
	  public static Context this_class;
	  ArrayList<MysItem_edu> arGeneral;
	  
	  ArrayList<String> ardepat;
	  MysListAdapter_edu MyAdapter;
	  
	  ListView list;
	  ArrayAdapter<String> Adapter,Adapters;
	   
	  /**
	   * Entries shown by the chooser of message 1; the picked one becomes SelectDepartment.
	   */
	  ArrayList<String> arGenerals;
	  
	  int mPackage;
	  String view_check;
	  int diag_check;
	  
	  
	  String MyDepartment="",SelectDepartment="전체";
	  String MyName, MyLevel,Result,first="",dep_select="",SelectParents="";

	  

	    
	    
	  
	  
	  EditText f_item;
	 
	  ProgressDialog dialog ;
	  
	  String[] Alist,Blist,schoollist,edu_lines;
	  
	  TextView title_name,dep_tx;
	  
	  
	  
	  
	  String[] user_arr;
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.listview);
	       arGenerals = new ArrayList<String>();
	        
	        this_class = this;
	        arGeneral = new ArrayList<MysItem_edu>();
	        
	              
	        title_name = (TextView)findViewById(R.id.main_title);
	          
	        title_name.setText("교육생활정보");
	        
	        
	    	   MyAdapter = new MysListAdapter_edu(this,R.layout.edu_view, arGeneral);
	           list = (ListView)findViewById(R.id.list);
	           list.setAdapter(MyAdapter);
	       
		    	  SharedPreferences prefs = getSharedPreferences("PrefName",MODE_PRIVATE);
		    	   Result      = prefs.getString("code", "");
		    	   MyName      = prefs.getString("name", "");
		    	   MyDepartment = prefs.getString("department", "");
		    	   MyLevel = prefs.getString("level", "");
		    	   view_check = prefs.getString("view_check", "");
	           // Runs after the preferences are read; db shows the progress dialog, and the
	           // successful list branch closes it.
	           db();

	    
	    }
	    

	    
	    /**
	     * Empties the items, opens the progress dialog and starts a daemon thread, so that thread
	     * cannot keep the process alive.
	     */
	    public void db()
	    {
	    	arGeneral.clear();
			func_opt.pdialog_on(View_edu_list.this,"로딩 중...");
			db_se runnable = new db_se();
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			thread.start();
	    }
	    
	    class db_se implements Runnable
		{
			
			@Override
			public void run() 
			{
				
				// Code 2 selects the download branch of handleMessage.
				handler.sendEmptyMessage(2);
				
			}
			
		}
	 
	    /**
	     * The no-argument Handler binds to the looper of the thread that constructs the activity,
	     * which is the main thread. Every branch below therefore runs there, including the
	     * download in branch 2.
	     */
	    Handler handler = new Handler(){

			public void handleMessage(Message msg) {
				
				if(msg.what == 0)
				{
					arGeneral.clear();	
					
					MyAdapter.notifyDataSetChanged();
					
					Toast.makeText(View_edu_list.this, "접속이 지연되었거나. \n 내용이 없습니다.", Toast.LENGTH_SHORT).show();
					
					
				}
				
				else
				{
					if(msg.what == 1)
					{
						
						 AlertDialog.Builder chooseDlg = new AlertDialog.Builder(View_edu_list.this);
									    	
								    	chooseDlg.setTitle("조회 결과");
								    	
								    	ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(View_edu_list.this, android.R.layout.select_dialog_singlechoice, arGenerals);
								    	chooseDlg.setAdapter(arrayAdt,	new DialogInterface.OnClickListener() 
								    	{
						                        public void onClick(DialogInterface dialog, int which) 
						                        {	
						                        // The chosen entry is stored before db reloads, and
						                        // it is then shown in dep_tx.
						                        SelectDepartment = arGenerals.get(which);
						                        
						                        
						                        
						                        db();
						                        dep_tx.setText(SelectDepartment);
						                
						                    }	
						                });
						                chooseDlg.setCancelable(true);				                
						                chooseDlg.show();
						                Adapters.notifyDataSetChanged();
						                func_opt.pdialog_off();
					}
					
					else if(msg.what == 2)
			    	{
						user_arr = null;  
						// The server base comes from func_opt.k_html; the reply holds lines
						// separated by "<br>".
						String edu_list =func_opt.DownloadHtml(func_opt.k_html+"/notification/edu_info/m_edu_list.php").trim();
					
						// Empty and "error" replies both end in a dialog whose only button closes
						// this screen.
						if(edu_list.equals("")||edu_list.equals("error"))
						{
							new AlertDialog.Builder(View_edu_list.this)
							.setTitle("등록된 교육생활정보가 없습니다.")
							.setPositiveButton("확인",new DialogInterface.OnClickListener()
							 {
								@Override
								public void onClick(DialogInterface dialog, int position)
								{
									finish();

								}
											}).show();
						}
						else
						{
					
						// edu_lines is kept as a field so the click handler can reach the raw
						// line. Each line is comma separated, and fields 0, 2, 1 and 5 fill the
						// item in that order.
						edu_lines = edu_list.split("<br>");
						for(int i =0; i < edu_lines.length; i++)
						{					
							user_arr = edu_lines[i].trim().split(",");
							
							MysItem_edu mi = new MysItem_edu(user_arr[0],user_arr[2],user_arr[1],user_arr[5]);
							
							arGeneral.add(mi);
						}
						
						func_opt.pdialog_off();
						list.clearChoices();
						MyAdapter.notifyDataSetChanged();
	     
				// The listener is re-attached on every successful load and reads the current
				// edu_lines, so clicks always use the newest reply.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		        {
			
						public void onItemClick(AdapterView parent, View v, int position, long id)
						{
							
							// Every line becomes exactly one item, so position indexes edu_lines
							// directly. Field 8 must exist, so a clicked line needs at least 9
							// fields.
							String arr_Acode[] = edu_lines[position].split(",");
							
						// field 8 is "0" when no introduction has been registered
						if(arr_Acode[8].equals("0"))
						{
							Toast.makeText(this_class, "등록된 소개 자료가 없습니다.", 50).show();
						}
					else
					{					
						
						// The dialog's title and question both use field 2. Both the "소개" and "위치"
						// choices pass the whole raw line as "msg".
						new AlertDialog.Builder(View_edu_list.this)
								
								.setTitle(arr_Acode[2])
								.setMessage(arr_Acode[2]+"의 소개 및 위치정보를 보시겠습니까?")
								.setPositiveButton("소개", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton)
								{
									Intent its = new Intent(View_edu_list.this,PR_view.class);
									its.putExtra("msg", edu_lines[position]);
									View_edu_list.this.startActivity(its);
								}})
								.setNeutralButton("위치", new DialogInterface.OnClickListener() 
								{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									Intent its = new Intent(View_edu_list.this,View_info_location.class);
									its.putExtra("msg", edu_lines[position]);
									View_edu_list.this.startActivity(its);

								}})
								.setNegativeButton("취소", null).show();
						}							
					}
				});
						}
			    	}
					else if(msg.what == 3)
			    	{
						// Retry branch: empties the list and lets the user run db again.
						arGeneral.clear();			
						MyAdapter.notifyDataSetChanged();
				    	new AlertDialog.Builder(View_edu_list.this)
				    	.setTitle("접속이 지연되었습니다.")
				    	.setPositiveButton("새로고침",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int position) {
								
								db();
								
							}
						})
				    	.setNegativeButton("취소",null)
				    	.show();
			    	}
				}
			}
	    	
	    };
	  
 
	    
	}
