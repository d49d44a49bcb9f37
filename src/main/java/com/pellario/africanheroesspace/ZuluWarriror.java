/*
 * Declares an empty class with no fields or methods.
 */
package com.pellario.africanheroesspace;

public class ZuluWarriror {}
