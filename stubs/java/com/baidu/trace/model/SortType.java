/* Stand-in for Baidu's trace SDK (com.baidu.trace): the order of a track's points. */
package com.baidu.trace.model;

public enum SortType { asc, desc }
