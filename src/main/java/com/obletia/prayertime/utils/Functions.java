/*
 * Declares an empty utility class with no fields or methods.
 */
package com.obletia.prayertime.utils;

public class Functions{
}
