/*
 * Holds one row for MysListAdapter_edu: icon, name, an Info type key that picks the drawable, and
 * Set text shown as is.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

class MysItem_edu {
    	    String Icon;
    	    String Name;
    	    String Info;
    	    String Set;
    	    
    	    MysItem_edu(String aIcon, String aName, String aInfo , String aSet)  {
    	        Icon = aIcon;
    	        Name = aName;
    	        Info = aInfo;
    	        Set = aSet;
    	    }
    	    
}
