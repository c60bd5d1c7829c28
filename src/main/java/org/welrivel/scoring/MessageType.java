/*
 * Message kinds; a kind's ordinal is sent as the first message field.
 */
package org.welrivel.scoring;

public enum MessageType {
	PING,LOGIN,REGISTRATION,SCORE
}
