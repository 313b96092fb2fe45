/*
 * Holds the icon, name, memo and date strings for one row, each taken straight from the
 * constructor arguments.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

class MysItemr {
    	    String Icon;
    	    String Name;
    	    String Memo;
    	    String Date;
    	    
    	    
    	    MysItemr(String img, String aName, String memo , String date , String infomation)  {
    	        
    	        
    	        Icon = img;
    	        Name = aName;
    	        Memo = memo;
    	        Date = date;
    	    
    	    }
    	    
}
