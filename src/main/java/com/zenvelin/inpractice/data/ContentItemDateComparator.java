/*
 * Sorts content items newest first. It parses each item's PublicationDate with AppUtils.parseDate
 * and compares the two dates.
 */
package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.Comparator;
import java.util.Date;

final class ContentItemDateComparator implements Comparator 
{
	 @Override
	 public int compare(Object lhs, Object rhs)
	 {
	    return compareDates((ContentItem)lhs, (ContentItem)rhs);
	 }

	 public int compareDates(ContentItem lhs, ContentItem rhs)
	 {
		 Date date1 = AppUtils.parseDate(lhs.PublicationDate);
		 Date date2 = AppUtils.parseDate(rhs.PublicationDate);
		 // Returns -1 when lhs is later, so later dates sort earlier, and 0 when neither date is
		 // after the other.
		 return (date1.after(date2)) ? -1 : (date2.after(date1)) ? 1 : 0;
	 }
}
