/*
 * Declares an empty abstract class without any members at all.
 */
package jp.ralrerel.tennise;

public abstract class ReservedTypeR {
}
