/*
 * Plain holder for a customer's contact and account data; address-type fields start as empty
 * strings while the rest start null, and toString shows the email address.
 */
package com.torvinia.dehu.reg;

import java.util.Date;

public class MyRegWebEmail {

	public String countrycode = "";
	public String language;
	public String fullname;
	public String city = "";
	public String address_1 = "";
	public String address_2 = "";
	public String zip = "";
	public String company = "";
	public String taxnumber = "";
	public String email;
	public Date createdate;
	public String password;
	public String hostlanguage;
	
	@Override
	public String toString() {
		return email;
	}
}
