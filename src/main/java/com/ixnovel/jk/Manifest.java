/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.ixnovel.jk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixnovel.jk.permission.C2D_MESSAGE";
    }
}
