/*
 * Declares an empty interface that holds no constants or methods.
 */
package com.welnotor.constant;

public interface IYDJDConstant {
}
