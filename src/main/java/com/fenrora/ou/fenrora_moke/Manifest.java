/*
 * Holds the custom permission name used for JPush messages as a compile-time constant.
 */
package com.fenrora.ou.fenrora_moke;

public final class Manifest {
    
    public static final class permission {
        
        public static final String JPUSH_MESSAGE = "com.fenrora.ou.fenrora_moke.permission.JPUSH_MESSAGE"; 
    }

}
