/*
 * toString gives the value, so lists show "Goa", not "GA".
 */
package com.v2s.r1v2.models

data class KeyValue(val key: String, val value: String) {
    override fun toString() = value
}

data class Config(val data: ArrayList<KeyValue>)
