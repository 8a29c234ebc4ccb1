/*
 * Declares a package-private contract with a single clear method that takes a boolean flag.
 */
package com.ixvolio.mallsdk.razerdp.basepopup;

interface ClearMemoryObject {

    void clear(boolean gc);
}
