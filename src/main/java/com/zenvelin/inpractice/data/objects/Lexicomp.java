/*
 * A serializable class that holds only a version UID and no fields.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class Lexicomp implements Serializable {
    private static final long serialVersionUID = 4145839339087788424L;
}
