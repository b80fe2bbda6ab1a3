/*
 * Orders queued requests by ascending priority; comparing priority 1 with 3 gives -2, so the first
 * runs earlier.
 */
package com.zenvelin.inpractice.data;

import java.util.Comparator;

/**
 * Priority Comparator for RequestQueue
 * 
 */

class PriorityComparator implements Comparator
{

	final RequestManager	manager;

	PriorityComparator(RequestManager requestManager)
	{
		manager = requestManager;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return comparePriority((NetworkRequest) lhs, (NetworkRequest) rhs);
	}

	public int comparePriority(NetworkRequest lhs, NetworkRequest rhs)
	{
		return lhs.priority - rhs.priority;
	}
}
