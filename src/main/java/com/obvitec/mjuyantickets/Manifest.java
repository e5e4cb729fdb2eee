/*
 * Holds the app's single custom permission name as a string constant for push messaging.
 */
package com.obvitec.mjuyantickets;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.obvitec.mjuyantickets.permission.JPUSH_MESSAGE";
  }
}
