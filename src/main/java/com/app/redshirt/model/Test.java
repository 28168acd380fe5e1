/*
 * Empty public class with no fields or methods, so it holds no state.
 */
package com.app.redshirt.model;

public class Test {

}
