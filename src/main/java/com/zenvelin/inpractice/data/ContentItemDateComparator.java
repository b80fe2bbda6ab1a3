package com.zenvelin.inpractice.data;

import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.ContentItem;

import java.util.Comparator;
import java.util.Date;

final class ContentItemDateComparator implements Comparator 
{
	 @Override
	 public int compare(Object p1, Object p2)
	 {
	    return compareDates((ContentItem)p1, (ContentItem)p2);
	 }

	 public int compareDates(ContentItem p1, ContentItem p2)
	 {
		 Date date1 = AppUtils.parseDate(p1.PublicationDate);
		 Date date2 = AppUtils.parseDate(p2.PublicationDate);
		 // Newest first: later publication dates sort earlier, and equal dates compare as 0.
		 return (date1.after(date2)) ? -1 : (date2.after(date1)) ? 1 : 0;
	 }
}
