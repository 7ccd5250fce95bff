package com.android.pba.entity;

/**
 * A chosen item of the search results, only handed on as a list. No built code reads its fields, so
 * it holds none.
 */
public class SearchChosen {
}
