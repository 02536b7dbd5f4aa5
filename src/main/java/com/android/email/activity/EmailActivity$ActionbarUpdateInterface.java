/*
 * Empty interface with no methods, so it declares no behaviour of its own.
 */
package com.android.email.activity;

public interface EmailActivity$ActionbarUpdateInterface {
}
