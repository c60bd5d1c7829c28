/*
 * Lists two security kinds, PSK and OPEN.
 */
package org.welrivel.scoring.settings.server.security;

public enum SecurityType
{
   PSK,
   OPEN
}
