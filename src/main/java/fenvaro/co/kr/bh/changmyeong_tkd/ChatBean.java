/*
 * Holds one chat message: its text, the sender flag ind, a date string and two image strings, with
 * getters and no setters.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

class ChatBean {
	private String Msg,Date,MyImg,YouImg;
	private int ind;
	
	/**
	 * The other party's image comes before one's own: yimg is stored as YouImg and mimg as MyImg.
	 */
	public ChatBean(String msg, int ind, String date,String yimg,String mimg) {
		Msg = msg;
		this.ind = ind;
		Date = date;
		MyImg = mimg;
		YouImg = yimg;
		}
	public String getMsg(){
		return Msg;
	}
	public int getInd(){
		return ind;
	}
	public String getDate(){
		return Date;
	}
	public String getMyImg(){
		return MyImg;
	}
	public String getYouImg(){
		return YouImg;
	}
}
