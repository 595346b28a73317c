/*
 * Stand-in for the ad SDK's banner callback (its short names kept). b() reports the banner ready.
 */
package uug.a;

public interface d {

	void a();

	void b();
}
