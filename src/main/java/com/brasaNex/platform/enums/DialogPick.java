/*
 * Names four dialog choices and maps any object onto one through its toString text, giving null
 * when nothing matches.
 */
package com.brasaNex.platform.enums;

public enum DialogPick{

    ok,cancel,retry, set;

    /**
     * Returns null for null input; valueOf is case-sensitive, so "OK" or "Ok" also yields null
     * instead of throwing.
     */
    public static DialogPick valueOfObject(Object object) {
        if(object  == null)return null;
        try{
            return DialogPick.valueOf(object.toString());
        }catch (Exception e){
            return null;
        }
    }


}
