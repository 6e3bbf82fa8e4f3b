/*
 * Models a key press as a sealed hierarchy: a Char variant carrying text and eleven singletons
 * without fields, which FfiConverterTypeKey encodes as tags 1 to 12 in declaration order.
 */
package dev.welterex.knhom

public sealed class Key {
    
    /**
     * ch is a String, not a Kotlin Char, so it can hold more than one UTF-16 unit.
     */
    data class Char(
        val `ch`: kotlin.String) : Key() {
        companion object
    }
    
    
    object Space : Key() {
        
    }
    
    
    object Enter : Key() {
        
    }
    
    
    object Tab : Key() {
        
    }
    
    
    object ShiftTab : Key() {
        
    }
    
    
    object Left : Key() {
        
    }
    
    
    object Right : Key() {
        
    }
    
    
    object Up : Key() {
        
    }
    
    
    object Down : Key() {
        
    }
    
    
    object Esc : Key() {
        
    }
    
    
    object Backspace : Key() {
        
    }
    
    
    object Toggle : Key() {
        
    }
    
    

    companion object
}
