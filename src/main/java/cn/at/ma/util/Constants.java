/*
 * Declares an empty final class with no constants or methods.
 */
package cn.at.ma.util;

public final class Constants {
}
