/*
 * Holds one row for MyListAdapter: icon name, display name, memo text and a comma-separated SET
 * string.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

class MyItem {
    	    String Icon;
    	    String Name;
    	    String Info;
    	    String SET;
    	    
    	    MyItem(String aIcon, String aName, String aInfo , String set)  {
    	        Icon = aIcon;
    	        Name = aName;
    	        Info = aInfo;
    	        SET = set;
    	    }
    	    
}
