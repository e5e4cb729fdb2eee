// Stand-in for the share service SDK (not served): the e-mail share handler.
package com.umeng.socialize.sso;

public class EmailHandler extends ShareHandler {
	public EmailHandler() {
		super("email");
	}
}
