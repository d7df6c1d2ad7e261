/*
 * Mutable data class pairing an integer image value with a name.
 */
package com.landeria.gameapp

data class Data(var image : Int, var name : String)
