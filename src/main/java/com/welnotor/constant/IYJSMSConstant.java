/*
 * Declares an empty interface with no constants or methods in it.
 */
package com.welnotor.constant;

public interface IYJSMSConstant {
}
