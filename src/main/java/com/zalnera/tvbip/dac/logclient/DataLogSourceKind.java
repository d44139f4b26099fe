/*
 * Kinds of log source; DataLogSource defaults to Normal and tests kinds by equality.
 */
package com.zalnera.tvbip.dac.logclient;

public enum DataLogSourceKind {
	Normal,
	RealtimeOnline
}
