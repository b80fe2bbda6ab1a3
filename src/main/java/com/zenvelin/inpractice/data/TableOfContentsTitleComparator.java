/*
 * Sorts tables of contents alphabetically by Title, ignoring case by lowercasing both titles
 * before String.compareTo. A null Title throws.
 */
package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.Comparator;

final class TableOfContentsTitleComparator implements Comparator 
{
	 @Override
	 public int compare(Object lhs, Object rhs)
	 {
	    return compareTitles((TableOfContents)lhs, (TableOfContents)rhs);
	 }

    public int compareTitles(TableOfContents lhs, TableOfContents rhs)
    {
       return lhs.Title.toLowerCase().compareTo(rhs.Title.toLowerCase());
    }

}
