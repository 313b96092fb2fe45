/*
 * Holds one post row for MysListAdapter: icon name, title, memo body, a space-separated date and
 * time, and a comma-separated Info string.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

class MysItem {
    	    String Icon;
    	    String Name;
    	    String Memo;
    	    String Date;
    	    String Info;
    	    
    	    
    	    MysItem(String img, String aName, String memo , String date , String infomation)  {
    	        
    	        
    	        Icon = img;
    	        Name = aName;
    	        Memo = memo;
    	        Date = date;
    	        Info = infomation;
    	    }
    	    
}
