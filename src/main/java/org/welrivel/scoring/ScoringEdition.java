/*
 * Client edition; ClientConfig's value is sent by name when registering.
 */
package org.welrivel.scoring;

public enum ScoringEdition {

	LITE,
	FULL

}
