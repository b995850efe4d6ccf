/*
 * Declares one method, stub, that throws NullPointerException whenever called.
 */
package com.dalvera.user.customizedialog;

public class StubDialog {

    public void stub(){
        throw new NullPointerException();
    }

}
