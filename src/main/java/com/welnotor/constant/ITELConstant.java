/*
 * Declares an empty interface; it holds no constants or methods.
 */
package com.welnotor.constant;

public interface ITELConstant {
}
