/*
 * Names the request code used when ScoringActivity starts an activity for a result.
 */
package org.welrivel.scoring.ui;

/**
 * Request codes of the activities that ScoringActivity starts for a result.
 */
enum ActivityRequest {
	RC_REQUEST
}
