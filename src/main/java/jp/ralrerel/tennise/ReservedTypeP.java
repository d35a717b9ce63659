/*
 * Declares an empty abstract class with no fields or methods.
 */
package jp.ralrerel.tennise;

public abstract class ReservedTypeP {
}
