/*
 * Declares an empty class named login with no fields or methods.
 */
package com.jalmerio.utils;

public class login {
}
