/*
 * Holds a single int constant, idRes, given as a literal.
 */
package cn.at.ma.util;

public final class IdHolder {

	public static final int idRes = 2131165273;

}
