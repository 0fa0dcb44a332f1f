// Stand-in for the Easemob chat SDK 2.x checked exception com.easemob.exceptions.EMServiceNotReadyException.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends Exception {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
