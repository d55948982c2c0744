/*
 * Holds the custom C2D message permission name as a string constant.
 */
package com.midalor.SoulWeaponMaster;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.midalor.SoulWeaponMaster.permission.C2D_MESSAGE";
  }
}
