/*
 * Declares an empty abstract type without any fields or methods.
 */
package jp.ralrerel.tennise;

public abstract class ReservedTypeQ {
}
