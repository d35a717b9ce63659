/*
 * Declares an empty abstract type with no fields or methods.
 */
package jp.ralrerel.tennise;

public abstract class ReservedTypeO {
}
