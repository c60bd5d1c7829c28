/*
 * Enumerates four kinds of scoring event in a fixed declaration order.
 */
package org.welrivel.scoring;

public enum ScoringEventType {

	EVENT_TYPE_1,
	EVENT_TYPE_2,
	EVENT_TYPE_1L,
	EVENT_TYPE_2L
}
