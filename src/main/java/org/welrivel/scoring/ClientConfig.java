/*
 * Static client version numbers and edition, sent in each registration message.
 */
package org.welrivel.scoring;

public class ClientConfig {
	public static int majorVersion = 3;
	public static int minorVersion = 2;

	public static  ScoringEdition edition = ScoringEdition.FULL;

}
