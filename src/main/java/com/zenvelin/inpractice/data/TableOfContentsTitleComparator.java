package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.data.objects.TableOfContents;

import java.util.Comparator;

final class TableOfContentsTitleComparator implements Comparator 
{
	 @Override
	 public int compare(Object p1, Object p2)
	 {
	    return compareTitles((TableOfContents)p1, (TableOfContents)p2);
	 }

    public int compareTitles(TableOfContents p1, TableOfContents p2)
    {
       // Ascending title order, ignoring case by lowercasing both titles. A null title throws.
       return p1.Title.toLowerCase().compareTo(p2.Title.toLowerCase());
    }

}
