/*
 * Plain holder for a session's numeric id and key string.
 */
package uug.frame.data;

public class Session {
	
	public int sid;
	
	public String skey;

}
