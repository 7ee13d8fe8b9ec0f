/*
 * Declares an empty interface with no constants or methods yet.
 */
package com.welnotor.constant;

public interface IMMConstant {
}
