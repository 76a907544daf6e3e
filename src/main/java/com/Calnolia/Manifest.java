/*
 * Declares the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.Calnolia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "io.calnolia.Interattivaeditore.permission.C2D_MESSAGE";
  }
}
