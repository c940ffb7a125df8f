/*
 * Holds the push message permission name as a constant string.
 */
package eu.vellafen.pointblank;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "eu.vellafen.pointblank.permission.C2D_MESSAGE";
  }
}
