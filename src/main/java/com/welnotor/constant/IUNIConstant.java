/*
 * Declares an empty interface, with no constants or methods so far.
 */
package com.welnotor.constant;

public interface IUNIConstant {
}
