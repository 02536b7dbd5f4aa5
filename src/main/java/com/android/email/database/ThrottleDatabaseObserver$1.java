/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.android.email.database;

class ThrottleDatabaseObserver$1 {
}
