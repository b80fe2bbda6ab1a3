/*
 * Declares an empty package-private class with no members.
 */
package com.zenvelin.inpractice.data;

class EmptyHolder
{
}
