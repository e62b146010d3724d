/*
 * Declares an empty public class with no members.
 */
package com.sollator.activity;

public class GaldaliaFlutterActivity {
}
