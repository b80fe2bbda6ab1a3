/*
 * A minimal mutable wrapper around a single public string value.
 */
package com.zenvelin.inpractice.data.objects;

public class TextHolder {
    public String value;
}
