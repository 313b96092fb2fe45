/*
 * Holds one member row (icon, name, info and a comma-separated SET string) and logs the SET value
 * at error level when built.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.util.Log;

class MysItem_member {
    	    String Icon;
    	    String Name;
    	    String Info;
    	    String SET;
    	    
    	    MysItem_member(String aIcon, String aName, String aInfo , String set)  {
    	        Icon = aIcon;
    	        Name = aName;
    	        Info = aInfo;
    	        SET = set;
    	        Log.e("set",set);
    	    }
    	    
}
