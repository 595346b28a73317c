/*
 * Stand-in for the ad SDK's init parameters (its short names kept): a, a number the app sets; b,
 * the app key.
 */
package uug.a;

public class e {

	public int a;

	public String b;
}
