/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.privoria.phone2phone;

public class DataBindingInfo {}
