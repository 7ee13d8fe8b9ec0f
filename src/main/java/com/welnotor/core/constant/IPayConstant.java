/*
 * Declares an empty interface; it defines no constants or methods yet.
 */
package com.welnotor.core.constant;

public interface IPayConstant {
}
