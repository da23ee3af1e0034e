/*
 * Holds one contact's number, display name, image path and online flag. The name getter falls back
 * to the number, so a contact known only by its number still has something to display.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 联系人数据类
 */

public class ContactInfo {
	
	private String contactNumber;
	private String contactName;
	/**
	 * Defaults to false, and no constructor sets it; only setOnlineStatus changes it.
	 */
	private boolean Online;
	private String ContactImgPath;
	
	public ContactInfo(){
		
	}
	
	public ContactInfo(String name, String number, String imgPath) {
		this.contactName = name;
		this.contactNumber = number;
		this.ContactImgPath = imgPath;
	}
	
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public String getContactName() {
		// Returns the number when no name is set. For example, new ContactInfo(null, "1001", null)
		// gives "1001", and it gives null only when both name and number are null.
		return contactName == null ? contactNumber : contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public void setOnlineStatus(boolean isOnline){
		this.Online = isOnline;
	}
	
	public boolean getOnlineStatus(){
		return Online;
	}
	
	public String getContactImgPath() {
		return ContactImgPath;
	}

	public void setContactImgPath(String imgPath) {
		this.ContactImgPath = imgPath;
	}
	
	/**
	 * Uses the getters, so the name fallback applies here too: a nameless contact with number
	 * "1001" prints "[name = 1001 num = 1001    online:false]".
	 */
	public String toString() {
		return "[name = " + getContactName() + " num = " + getContactNumber() +"    online:"+getOnlineStatus()+ "]";
	}
	
	
	
	
}
