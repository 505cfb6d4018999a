/*
 * Holds the application's C2D_MESSAGE permission name as a string constant.
 */
package com.dornevex.sueca;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=/* permission name */ "com.dornevex.sueca.permission.C2D_MESSAGE";
    }
}
