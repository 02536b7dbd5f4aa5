/*
 * Declares a final class whose only member is an empty nested class, permission.
 */
package com.eldaren.email;

public final class Manifest {
	public static final class permission {
	}
}
