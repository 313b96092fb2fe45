/*
 * Builds the app's main screen as a TabHost with five icon-only tabs, each hosting its own
 * activity: people list, people search, messages, life and setup. After the tabs are added, their
 * indicator backgrounds are made transparent. An optional "arg" extra of "1" to "5" in the
 * launching intent picks which tab is selected first. setup_m lets other code switch to the fourth
 * tab.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class Tab extends TabActivity {	
	ProgressDialog dialog;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_view);

	    //tab1 | list
	    TabHost tabHost = getTabHost();	
		
		Drawable tk1 = this.getResources().getDrawable(R.drawable.tabbar_list);				
		// Each tab's intent carries FLAG_ACTIVITY_CLEAR_TOP. The spec gives an empty label plus a
		// drawable, so only the icon shows.
		Intent intent = new Intent().setClass(this, People_list.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// add specification for the tab and also assign a tag for identification.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1").setIndicator("",tk1).setContent(intent);
		tabHost.addTab(spec);

		//tab2 | find
		Drawable tk2 = this.getResources().getDrawable(R.drawable.tabbar_find);  
	    intent = new Intent().setClass(this, People_search.class).addFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("tab2").setIndicator("",tk2).setContent(intent);
	    tabHost.addTab(spec);
	    
	    
	    //tab3 | msg
		Drawable tk3 = this.getResources().getDrawable(R.drawable.tabbar_msg);  
	    intent = new Intent().setClass(this, Message_list.class).addFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("tab3").setIndicator("",tk3).setContent(intent);
	    tabHost.addTab(spec);
	    
	    //tab4 | life
	    Drawable tk4 = this.getResources().getDrawable(R.drawable.tabbar_life);  
	    intent = new Intent().setClass(this, Life.class).addFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("tab4").setIndicator("",tk4).setContent(intent);
	    tabHost.addTab(spec);
		
		//tab5 | setup
		Drawable tk5 = this.getResources().getDrawable(R.drawable.tabbar_setup);  
	    intent = new Intent().setClass(this, Setup.class).addFlags(
	            Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    spec = tabHost.newTabSpec("tab5").setIndicator("",tk5).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // The bound of 5 matches the five tabs added above. getChildAt returns the indicator views
	    // in the order the tabs were added.
	    for (int i = 0; i < 5; i++) {
	    	tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}   
	    

	    // A missing extra leaves the selection as TabHost set it, and values other than "1" to "5"
	    // are ignored too. For example, arg "3" selects index 2, the messages tab.
	    Intent intent1  = new Intent(getIntent());
	    String who = intent1.getStringExtra("arg");
	    if(intent1.getStringExtra("arg") != null){
	    	if(who.equals("1")){
	    		tabHost.setCurrentTab(0);
	    	}
	    	
	    	if(who.equals("2")){
	    		tabHost.setCurrentTab(1);
	    	}
	    	
	    	if(who.equals("3")){
	    		tabHost.setCurrentTab(2);
	    	}
	    	
	    	if(who.equals("4")){
	    		tabHost.setCurrentTab(3);
	    	}
	    	
	    	if(who.equals("5")){
	    		tabHost.setCurrentTab(4);
	    	}
	    	
	    }
	}
	
	public void set_m(){

	}

	public void setup_m(){
		// Index 3 is the fourth tab added, the Life activity, not the Setup tab at index 4.
		getTabHost().setCurrentTab(3);
	}
	
}
